/*
 * Requests an access token over HTTPS from the auth host that
 * C2DMAndroidUtils.GetPandoraURLService supplies. The username is built from the package name plus
 * GLGame.getUserId_2. A token that comes back non-empty is stored as the offline user credential.
 * Every failure, from building the URL to the request, is swallowed, so nothing is stored and no
 * error reaches the caller.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.util.Log;

import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;

import java.net.MalformedURLException;
import java.net.URL;

final class JanusTokenFetcher implements Runnable {
	
	private GLGame game;
	
	JanusTokenFetcher(GLGame game) {
		this.game = game;
	}
	
	@Override
	public final void run() {
		try {
			String username = "com.solsatra.android.ANMP.GloftD3HM" + GLGame.getUserId_2();
			URL testTokenURL = new URL("https://" + C2DMAndroidUtils.GetPandoraURLService("auth") + "/authorize?client_id=YOUR_CLIENT_ID&username=" + username + "&password=YOUR_PASSWORD&credential_type=android&scope=message&access_token_only=true");
			try {
				String token = GLGame.getHTTPSRequest(testTokenURL);
				Log.d("janustoken = Sam.smith====================== ", "token request finished");
				// Both null and empty tokens are skipped.
				if (token != null && !"".equals(token)) {
					Log.d("janustoken 2222222222=Sam.smith ====================== ", "token received");
					C2DMAndroidUtils.SetOfflineUserCredential(username, token);
				}
			} catch (Exception e2) {	
			}
		} catch (MalformedURLException e) {	
		}
	}
}
