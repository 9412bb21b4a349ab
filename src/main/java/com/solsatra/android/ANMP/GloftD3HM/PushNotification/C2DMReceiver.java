package com.solsatra.android.ANMP.GloftD3HM.PushNotification;

public class C2DMReceiver {
	// The user id that C2DMAndroidUtils.GetUserID reports.
	public static String userId;
}
