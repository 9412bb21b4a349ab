/*
 * Holds five private static resource ID constants with consecutive values.
 */
package com.solsatra.android.ANMP.GloftD3HM;

public final class ResourceIds {
	private static int resourceId1 = 2130968576;

	private static int resourceId2 = 2130968577;

	private static int resourceId3 = 2130968578;

	private static int resourceId4 = 2130968579;

	private static int resourceId5 = 2130968580;
}
