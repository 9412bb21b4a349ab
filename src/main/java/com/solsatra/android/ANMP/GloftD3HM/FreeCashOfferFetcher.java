/*
 * Runs on the thread refreshOffers starts. It fills the free cash URL template with this device's
 * values and fetches it with a blocking request. The result is published through the server's
 * offerAvailable and currentOffer fields.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.os.Build;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;

final class FreeCashOfferFetcher implements Runnable {

	private AdServer server;
	
	FreeCashOfferFetcher(AdServer aServer) {
		this.server = aServer;
	}
	
	@Override
	public final void run() {
		String udID = Device.getDeviceId();
		String deviceModel = Build.MANUFACTURER + "_" + Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		// languageIndex must be within languageCodes, 0 to 9.
		String language = this.server.languageCodes[this.server.languageIndex];
		
		// Same token substitution as AdRequestTask; a substituted value that contains a later
		// token name is replaced too.
		String paramsFC = this.server.freeCashUrlTemplate.replace("LANGUAGE", language);
		paramsFC = paramsFC.replace("GAME_CODE", this.server.gameCode);
		paramsFC = paramsFC.replace("UDID", udID);
		paramsFC = paramsFC.replace("DEVICE_NAME", deviceModel);
		paramsFC = paramsFC.replace("FIRMWARE", osVersion);
		paramsFC = paramsFC.replace("GAMEVERSION", this.server.gameVersion);
		// Drops spaces, such as those in a model name: "Maker_Phone X" becomes "Maker_PhoneX".
		paramsFC = paramsFC.replaceAll(" ", "");
		this.server.freeCashUrl = paramsFC;
		
		String offerJSON = AdServer.getHttpResponse(this.server.freeCashUrl);
		// Cleared first so a failed fetch never leaves an older offer in place.
		this.server.currentOffer = null;
		// Null, empty or "0" all mean no offer; any other body is stored raw.
		if (offerJSON == null || offerJSON.equals("") || offerJSON.equals("0")) {
			this.server.offerAvailable = false;
			this.server.currentOffer = null;
			return;
		}
		
		this.server.offerAvailable = true;
		this.server.currentOffer = offerJSON;
	}
}
