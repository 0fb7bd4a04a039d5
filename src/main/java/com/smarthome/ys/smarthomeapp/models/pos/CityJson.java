/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.smarthome.ys.smarthomeapp.models.pos;

public class CityJson {

}
