/*
 * Every caller opens the same private preferences file by name; isEnabled reads its switch and
 * returns true while the key has never been written.
 */
package com.solsatra.android.ANMP.GloftD3HM.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

// The push notifications' preference file: the on/off switch, the notification id counter and the
// device and user credentials.
public class Prefs {
	private static final String PREFS_NAME = "PushNotificationPrefs";

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// On until the game turns it off.
	public static boolean isEnabled(Context context) {
		return get(context).getBoolean("enablePushNotification", true);
	}
}
