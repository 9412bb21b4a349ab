/*
 * Stand-in for the Facebook dialog of the game's social library: ShowDialog shows a plain dialog
 * on the activity the library was made with, HideDialog dismisses it.
 */
package com.solsatra.android.ANMP.GloftD3HM.glsociallib.facebook;

import android.app.AlertDialog;

public class Facebook
{
	static AlertDialog dialog;

	public static void ShowDialog()
	{
		dialog = new AlertDialog.Builder(FacebookAndroidGLSocialLib.activity).setTitle("Facebook").create();
		dialog.show();
	}

	public static void HideDialog()
	{
		if (dialog != null)
			dialog.dismiss();
	}
}
