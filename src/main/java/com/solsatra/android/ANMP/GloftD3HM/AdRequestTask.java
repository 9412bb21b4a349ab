/*
 * Builds the ad-request and view URLs from device details and AdServer settings, fetches the ad
 * list, and starts a Rentavik display when the list names it. run fills the placeholder tokens in
 * two server-held templates and stores both results back on the server. It then downloads the
 * ad-request URL and scans the reply. The last step of run clears server.offerwallLoading, whether
 * or not a reply arrived.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.os.Build;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;

final class AdRequestTask implements Runnable {
	
	final AdServer server;
	
	AdRequestTask(AdServer aServer) {
		this.server = aServer;
	}
	
	/**
	 * Only an exact, case-sensitive "RENTAVIK" entry posts ShowRentavikRunnable to the UI thread.
	 */
	private boolean handleRentavikResponse(String adType) {
		boolean useRentavik;
		if (adType.equals("RENTAVIK")) {
			this.server.activity.runOnUiThread(new ShowRentavikRunnable(this));
			useRentavik = true;
		} else {
			useRentavik = false;
		}
		return useRentavik;
	}
	
	@Override
	public final void run() {
		String udID = Device.getDeviceId();
		String deviceModel = Build.MANUFACTURER + "_" + Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		String language = this.server.languageCodes[this.server.languageIndex];
		// Tokens are replaced literally, in this order, so a value put in by an earlier replace
		// can itself be matched by a later token.
		String paramsAd = this.server.adRequestUrlTemplate.replace("LANGUAGE", language);
		paramsAd = paramsAd.replace("GAME_CODE", this.server.gameCode);
		paramsAd = paramsAd.replace("UDID", udID);
		paramsAd = paramsAd.replace("DEVICE_NAME", deviceModel);
		paramsAd = paramsAd.replace("FIRMWARE", osVersion);
		paramsAd = paramsAd.replace("GAMEVERSION", this.server.gameVersion);
		// The single-space regex strips every space, including those inside manufacturer or model
		// names; for example, "Acme_Tab 7" becomes "Acme_Tab7".
		paramsAd = paramsAd.replaceAll(" ", "");
		this.server.adRequestUrl = paramsAd;
		
		// The view URL gets the same substitutions; LoadBannerUrlRunnable later reads
		// server.viewUrl.
		paramsAd = this.server.viewUrlTemplate.replace("LANGUAGE", this.server.languageCodes[this.server.languageIndex]);
		paramsAd = paramsAd.replace("GAME_CODE", this.server.gameCode);
		paramsAd = paramsAd.replace("UDID", udID);
		paramsAd = paramsAd.replace("DEVICE_NAME", deviceModel);
		paramsAd = paramsAd.replace("FIRMWARE", osVersion);
		paramsAd = paramsAd.replace("GAMEVERSION", this.server.gameVersion);
		paramsAd = paramsAd.replaceAll(" ", "");
		this.server.viewUrl = paramsAd;
		
		// A null response skips the scan entirely.
		String strServersList = AdServer.getHttpResponse(this.server.adRequestUrl);
		if (strServersList != null) {
			// Entries are '|'-separated and scanned in order; the first RENTAVIK entry stops the
			// scan.
			String[] afterParse = strServersList.split("\\|");
			for (int pos = 0; pos < afterParse.length; pos++) {
				boolean usedSucessfully = handleRentavikResponse(afterParse[pos]);
				if (usedSucessfully) {
					break;
				}   
			}	
		}
		this.server.offerwallLoading = false;
	}
}
