/*
 * Gives the game a device id and telephony facts. getDeviceId tries hardware and system ids in
 * turn, rejecting null, empty and "unknown" values. When all fail it keeps a random id in a
 * .nomedia file under the game's SD folder, so later calls read the same value back. The other
 * getters read Build or the telephony service directly.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.UUID;

public class Device {
	private static TelephonyManager getTelephony() {
		return (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static boolean usable(String id) {
		return id != null && id.length() > 0 && !"unknown".equals(id);
	}

	// Telephony device id, then Build.SERIAL, then ro.serialno, then ANDROID_ID, then the id file in
	// the SD folder, then a new random id written to that file.
	public static String getDeviceId() {
		String result = null;
		// Thrown when the telephony permission is missing; the next source is tried.
		try {
			result = getTelephony().getDeviceId();
		} catch (SecurityException e) {
		}
		// Only null falls through here; any non-null telephony id is returned.
		if (result != null)
			return result;
		if (usable(Build.SERIAL))
			return Build.SERIAL;
		try {
			// SystemProperties is reached by reflection; any failure moves on to ANDROID_ID.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			result = (String) get.invoke(systemProperties, "ro.serialno");
			if (usable(result))
				return result;
		} catch (Exception ignored) {
		}
		result = Settings.Secure.getString(SUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (result != null && result.length() > 0)
			return result;
		String sdFolder = SUtils.getPreferenceString("SDFolder", "GLGamePrefs"); // the installer's preference file
		if (sdFolder == "")
			sdFolder = "/sdcard/gameloft/games/GloftD3HM";
		String nomediaPath = sdFolder + "/.nomedia";
		result = SUtils.ReadFile(nomediaPath);
		if (result == null || result.length() == 0) {
			// The 36-character UUID text minus its 4 dashes gives a 32-character hex id.
			result = UUID.randomUUID().toString().replaceAll("-", "");
			SUtils.WriteFile(nomediaPath, result);
			new File(nomediaPath).setReadOnly();
		}
		return result;
	}

	public static String ValidateStringforURL(String value) {
		if (value == null)
			return "";
		try {
			// For example "a b&c" becomes "a+b%26c"; null or a failed encode gives an empty
			// string.
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDevice() {
		return Build.DEVICE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getNetworkCountryIso() {
		return getTelephony().getNetworkCountryIso();
	}

	public static String getNetworkOperator() {
		return getTelephony().getNetworkOperator();
	}

	public static String getNetworkOperatorName() {
		return getTelephony().getNetworkOperatorName();
	}

	public static String getSimCountryIso() {
		return getTelephony().getSimCountryIso();
	}

	public static String getSimOperator() {
		return getTelephony().getSimOperator();
	}

	public static String getSimOperatorName() {
		return getTelephony().getSimOperatorName();
	}

	public static String getLineNumber() {
		try {
			// Returns null when reading the number is denied.
			return getTelephony().getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean getIsRoaming() {
		return getTelephony().isNetworkRoaming();
	}
}
