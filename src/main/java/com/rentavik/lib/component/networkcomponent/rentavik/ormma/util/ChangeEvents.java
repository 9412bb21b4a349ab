/*
 * Declares the event names a component can report as change events, with one helper reference
 * taken at construction. The names are fixed strings such as "sizeChange" and "shake". The private
 * constructor means instances can only come from within this class.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.ormma.util;

public final class ChangeEvents {

	private static String ORIENTATION_CHANGE = "orientationChange";
	private static String SIZE_CHANGE = "sizeChange";
	private static String NETWORK_CHANGE = "networkChange";
	private static String HEADING_CHANGE = "headingChange";
	private static String KEYBOARD_CHANGE = "keyboardChange";
	private static String LOCATION_CHANGE = "locationChange";
	private static String SCREEN_CHANGE = "screenChange";
	private static String STATE_CHANGE = "stateChange";
	private static String TILT_CHANGE = "tiltChange";
	private static String SHAKE = "shake";
	/**
	 * Set once by the constructor and read nowhere in this class.
	 */
	private OrmmaUtils helper;

	private ChangeEvents(OrmmaUtils helper) {
		this.helper = helper;
	}
}
