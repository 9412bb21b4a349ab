/*
 * Stand-in for the installer's launch and install-referrer tracking service, which can't be had:
 * it keeps each event it is given in a list (and the log) instead of sending it.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private static String operator = "";

	static void record(String event) {
		events.add(event);
		Log.i("Tracking", event);
	}

	public static void init(TelephonyManager telephony) {
		operator = telephony.getNetworkOperator();
		record("init operator=" + operator);
	}

	// The game's own launch (GLGame), as against the installer's (a launch type).
	public static void onLaunchGame() {
		record("launch game operator=" + operator);
	}

	public static void onLaunchGame(int type) {
		record("launch type=" + type + " operator=" + operator);
	}

	public static void SendInstallReferrer() {
		record("install referrer operator=" + operator);
	}
}
