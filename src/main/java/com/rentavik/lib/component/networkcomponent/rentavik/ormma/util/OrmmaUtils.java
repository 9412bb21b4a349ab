/*
 * Empty utility class whose private constructor prevents instantiation.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.ormma.util;

public final class OrmmaUtils {

	private OrmmaUtils() {}
}
