/*
 * Stand-in for the game's Facebook social library (a sign-in service that can't be had here):
 * it only keeps the activity the game hands it, for Facebook's dialog.
 */
package com.solsatra.android.ANMP.GloftD3HM.glsociallib.facebook;

import android.app.Activity;

public class FacebookAndroidGLSocialLib
{
	static Activity activity;

	public FacebookAndroidGLSocialLib(Activity game, Activity context)
	{
		activity = game;
	}
}
