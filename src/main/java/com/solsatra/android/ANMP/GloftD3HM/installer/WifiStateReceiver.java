/*
 * EXTRA_NETWORK_INFO comes with network state broadcasts. Other broadcasts give null and are
 * ignored, as are all broadcasts while wifiReceiverActive is not set.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solsatra.android.ANMP.GloftD3HM.R;

// While the installer waits for wifi: once wifi connects, it goes back to the wifi step, which
// resumes the download.
final class WifiStateReceiver extends BroadcastReceiver {
	private GameInstaller installer;

	WifiStateReceiver(GameInstaller installer) {
		this.installer = installer;
	}

	public final void onReceive(Context context, Intent intent) {
		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if (installer.wifiReceiverActive && info != null && info.isConnected()) {
			// The flag is cleared before the retry, so further connected broadcasts cause no
			// second retry until the installer sets it again.
			installer.wifiReceiverActive = false;
			installer.handleButtonClick(R.id.bt_ly_confirm_waiting_for_wifi_retry);
		}
	}
}
