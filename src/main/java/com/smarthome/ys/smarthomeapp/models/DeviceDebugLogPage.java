/*
 * Declares a class with no fields or methods, holding no state.
 */
package com.smarthome.ys.smarthomeapp.models;

public class DeviceDebugLogPage {
}
