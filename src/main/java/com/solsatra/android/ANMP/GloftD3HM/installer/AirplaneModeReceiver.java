/*
 * Reads the current setting through GameInstaller.isAirplaneModeOn on each broadcast, instead of
 * relying on the intent's extras, and stores it in the installer's field.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Keeps the installer's airplane mode flag current.
final class AirplaneModeReceiver extends BroadcastReceiver {
	private GameInstaller installer;

	AirplaneModeReceiver(GameInstaller installer) {
		this.installer = installer;
	}

	public final void onReceive(Context context, Intent intent) {
		installer.airplaneMode = GameInstaller.isAirplaneModeOn(context);
	}
}
