/*
 * Empty class with no members, fields or behaviour of its own.
 */
package com.dallevio.travelbank.activity;

public class MapActivity2 {}
