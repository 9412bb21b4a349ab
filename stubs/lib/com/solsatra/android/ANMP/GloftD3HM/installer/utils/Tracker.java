/*
 * Stand-in for the installer's download tracker, a service that can't be had: it keeps each event
 * (with the wifi mode and whether mobile data is used) in Tracking's list instead of sending it.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

public class Tracker {
	public static void launchInstallerTracker(int wifiMode, boolean atStart) {
		Tracking.record("installer launch wifiMode=" + wifiMode + " atStart=" + atStart);
	}

	public static void downloadStartTracker(int wifiMode, boolean mobileData) {
		Tracking.record("download start wifiMode=" + wifiMode + " mobile=" + mobileData);
	}

	public static void downloadFinishTracker(int wifiMode, boolean mobileData) {
		Tracking.record("download finish wifiMode=" + wifiMode + " mobile=" + mobileData);
	}
}
