/*
 * Stand-in for the in-app billing service (a store that can't be had here): the game only
 * initializes it, and nothing is ever bought through it.
 */
package com.solsatra.android.ANMP.GloftD3HM.iab;

import android.app.Activity;

public class InAppBilling
{
	static Activity activity;

	public static void init(Activity game)
	{
		activity = game;
	}
}
