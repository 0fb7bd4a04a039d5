/*
 * Declares a public class with no fields or methods.
 */
package com.smarthome.ys.smarthomeapp.noyify;

public class FastNotifyUtils {

}
