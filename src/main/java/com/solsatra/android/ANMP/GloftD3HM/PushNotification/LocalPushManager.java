/*
 * SetAlarm stores the push bundle in a broadcast PendingIntent aimed at this receiver and sets an
 * RTC wakeup alarm for it. CancelAlarm finds that PendingIntent again by its id, and onReceive
 * posts the notification when the alarm fires. Init must run before SetAlarm or CancelAlarm, which
 * use the application context it stores.
 */
package com.solsatra.android.ANMP.GloftD3HM.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.R;

// Pushes the game sends to itself with a delay: an alarm per push, whose firing (this receiver)
// shows the push's notification.
public class LocalPushManager extends BroadcastReceiver {
	private static final String ID_PREFIX = "PN_LID_";
	private static Context context;

	public static void Init() {
		context = SUtils.getContext().getApplicationContext();
	}

	// The intent of push id's alarm; the id in its data tells the alarms apart.
	private static Intent alarmIntent(String id) {
		// PendingIntent matching compares the data URI but not the extras, so each id keeps its
		// own PendingIntent even though all of them use request code 0.
		return new Intent(context, LocalPushManager.class).setData(Uri.parse("localpush:" + id));
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public static String SetAlarm(Bundle data, int delaySeconds) {
		// The counter is kept in the push preferences and committed at once, so ids keep rising
		// across restarts: a stored 4 gives PN_LID_5.
		int number = Prefs.get(context).getInt("localPushID", 0) + 1;
		Prefs.get(context).edit().putInt("localPushID", number).commit();
		String id = ID_PREFIX + number;

		PendingIntent operation = PendingIntent.getBroadcast(context, 0,
				alarmIntent(id).putExtra("data", data), PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		alarmManager().set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + delaySeconds * 1000L, operation);
		return id;
	}

	public static void CancelAlarm(String id) {
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmIntent(id),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (operation != null) {
			alarmManager().cancel(operation);
			operation.cancel();
		}
	}

	// The alarm fired: show the push as GCMIntentService shows a received one.
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getBundleExtra("data");
		// Uses the context parameter rather than the static field, so it works even if Init never
		// ran.
		if (!Prefs.isEnabled(context))
			return;

		String message = data.getString("message");
		if (message == null || message.length() == 0)
			message = context.getString(R.string.app_name);
		String type = data.getString("type");
		if (type == null)
			type = "launch";
		if (C2DMAndroidUtils.isTypeBlock(type))
			return;

		String body = data.getString("body");
		Intent launch = C2DMAndroidUtils.getLaunchIntent(context, body, type,
				data.getString("url"), data);
		C2DMAndroidUtils.generateNotification(context, body, message, launch);
	}
}
