/*
 * A bare static holder; nothing in this class sets or clears userId.
 */
package com.solsatra.android.ANMP.GloftD3HM.PushNotification;

public class C2DMReceiver {
	// The user id that C2DMAndroidUtils.GetUserID reports: the signed-in user that
	// SetOnlineUserCredential stores as UserID.
	public static String userId;
}
