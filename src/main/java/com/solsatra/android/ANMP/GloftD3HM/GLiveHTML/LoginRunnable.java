/*
 * fill expands the placeholder tokens in a service address. run uses it to fetch the portal
 * settings, then parses name=value lines into the static enabled flag and two cached images.
 * PopupMessage and the page's showPopupMessage read that flag and those images later.
 * TrophyPopupTask and WelcomePopupTask reuse fill for their own requests.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.graphics.Bitmap;
import android.os.Build;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;

import java.net.URLEncoder;
import java.util.Locale;

// The portal's background task at its start: reads the portal's settings (settingsUrl), one a line
// as name=value: "enabled" (1 or 0) turns the popups on or off, "icon" and "header" give the
// addresses of the popups' images, which are kept in the cache.
final class LoginRunnable implements Runnable {
	final GLLiveActivity activity;

	LoginRunnable(GLLiveActivity activity) {
		this.activity = activity;
	}

	// Fills a service address with this device, language, game and the saved user, as loadUrl does
	// for the portal (these services take the values plain).
	static String fill(String url) {
		try {
			// String.replace swaps every occurrence of each token. The language goes in
			// upper-cased, en as EN, and neither the language nor the game version is URL-encoded.
			// Any exception, such as URLEncoder receiving a null value, returns the address with
			// no token filled.
			return url.replace("UDID", URLEncoder.encode(Device.getDeviceId(), "UTF-8"))
					.replace("LANG", Locale.getDefault().getLanguage().toUpperCase())
					.replace("DEVICE_ANDROID", URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8"))
					.replace("FIRMWARE_ANDROID", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"))
					.replace("GGI_GAME", URLEncoder.encode(GLLiveActivity.ggiName, "UTF-8"))
					.replace("GAMEVERSION", GLLiveActivity.gameVersion)
					.replace("_USER_", URLEncoder.encode(GLLiveActivity.getUsername(), "UTF-8"))
					.replace("_PASS_", URLEncoder.encode(GLLiveActivity.getPassword(), "UTF-8"));
		} catch (Exception e) {
			return url;
		}
	}

	private static void cache(String url, String fileName) {
		// Downloads only when no file with that name is cached, so a changed image address in the
		// settings does not replace an image already stored.
		if (!GLLiveActivity.existsInCache(fileName)) {
			Bitmap image = GLLiveActivity.fetchImage(url);
			if (image != null) {
				GLLiveActivity.saveToCache(image, fileName);
			}
		}
	}

	@Override
	public final void run() {
		String answer = GLLiveActivity.getHttpResponse(fill(GLLiveActivity.settingsUrl));

		// With no answer, enabled and the cache stay as they were.
		if (answer == null) {
			return;
		}

		for (String line : answer.split("\n")) {
			// trim drops a trailing \r from CRLF answers. The limit of 2 keeps a value that
			// contains '=' whole, so icon=a=b gives the name icon and the value a=b, while a line
			// with no '=' has length 1 and is skipped.
			String[] setting = line.trim().split("=", 2);
			if (setting.length < 2) {
				continue;
			}

			if (setting[0].equals("enabled")) {
				// Any value other than "1" turns the popups off.
				GLLiveActivity.enabled = setting[1].equals("1");
			} else if (setting[0].equals("icon")) {
				cache(setting[1], "GLIcon.png");
			} else if (setting[0].equals("header")) {
				cache(setting[1], "GLHeader.png");
			}
		}
	}
}
