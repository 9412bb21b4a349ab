/*
 * Works as a polled step. sendRequest replaces the shared HTTP object and starts a GET. The caller
 * then polls handleRequest until inProgress clears and reads the answer through getWHTTP. The HTTP
 * object and the error code are static, so every instance shares one request and one code.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

// Asks the game's server which connections the data download may use, for this device and its
// network operator. The answer (WIFI_ONLY, WIFI_3G or WIFI_3G_ORANGE_IL) is getWHTTP().response.
public class XPlayer {
	// the wifi-mode service; a run points it at its own server
	public static String WIFI_MODE_URL = "https://wifimode.example/wifimode";

	private static HTTP whttp = new HTTP();
	private static int lastErrorCode = 0;
	private Device device;

	public XPlayer(Device device) {
		this.device = device;
	}

	public void sendRequest() {
		// A fresh HTTP object for each call, so handleRequest never reads the finished state of an
		// earlier request.
		whttp = new HTTP();
		whttp.sendByGet(WIFI_MODE_URL + "?model=" + Device.ValidateStringforURL(Device.getPhoneModel())
				+ "&device=" + Device.ValidateStringforURL(Device.getDevice())
				+ "&operator=" + Device.ValidateStringforURL(Device.getNetworkOperator())
				+ "&country=" + Device.ValidateStringforURL(Device.getNetworkCountryIso()));
	}

	// true once the answer is in
	public boolean handleRequest() {
		if (whttp.inProgress) {
			return false;
		}
		// The code is copied only after the request ends, so while a request is running
		// getLastErrorCode still gives the previous request's code.
		lastErrorCode = whttp.errorCode;
		return true;
	}

	public static HTTP getWHTTP() {
		return whttp;
	}

	public static int getLastErrorCode() {
		return lastErrorCode;
	}
}
