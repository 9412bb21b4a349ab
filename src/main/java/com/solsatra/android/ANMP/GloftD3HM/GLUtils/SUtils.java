/*
 * Static helpers built around one shared Android Context. They read and write private
 * SharedPreferences by type, read and write whole files as UTF-8 text, look up a KEY=value
 * override from such a file, and report device identifiers from Build. setContext must run before
 * any preference call or resource read, because those calls dereference the stored context.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SUtils {
	/**
	 * Null until setContext runs. getPreferences dereferences it directly, so a preference call
	 * made before setContext throws NullPointerException.
	 */
	private static Context context = null;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context aContext) {
		context = aContext;
	}

	private static SharedPreferences getPreferences(String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Chooses the typed put from the value's runtime class. Integer and Boolean keep their types;
	 * anything else is stored as its String.valueOf text, so a Long 5 comes back as "5" through
	 * getPreferenceString, and a null value is stored as the text "null". commit writes
	 * synchronously before returning.
	 */
	public static void setPreference(String key, Object value, String prefsName) {
		SharedPreferences.Editor editor = getPreferences(prefsName).edit();
		if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, String.valueOf(value));
		editor.commit();
	}

	/**
	 * SharedPreferences.getInt throws ClassCastException when the key holds a value that was
	 * stored under another type.
	 */
	public static int getPreferenceInt(String key, int defaultValue, String prefsName) {
		return getPreferences(prefsName).getInt(key, defaultValue);
	}

	public static boolean getPreferenceBoolean(String key, boolean defaultValue, String prefsName) {
		return getPreferences(prefsName).getBoolean(key, defaultValue);
	}

	// An absent key gives the same "" constant that the callers compare with ==.
	public static String getPreferenceString(String key, String prefsName) {
		return getPreferenceString(key, "", prefsName);
	}

	public static String getPreferenceString(String key, String defaultValue, String prefsName) {
		return getPreferences(prefsName).getString(key, defaultValue);
	}

	// The stream's text, read to its end; the stream is closed.
	static String readStream(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies chunk by chunk until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			// Decoding once, after all bytes are collected, keeps a multi-byte UTF-8 character
			// intact when it straddles two 4096-byte reads.
			return out.toString("UTF-8");
		} finally {
			// In finally, so the stream is closed even when a read throws.
			in.close();
		}
	}

	// The file's text, or null when it can't be read.
	public static String ReadFile(String path) {
		try {
			return readStream(new FileInputStream(path));
		} catch (Exception e) {
			return null;
		}
	}

	// A raw resource's text, or null when it can't be read.
	public static String ReadFile(int resourceId) {
		try {
			return readStream(context.getResources().openRawResource(resourceId));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean WriteFile(String path, String text) {
		try {
			// Creates any missing parent folders first. For a bare name such as "a.txt",
			// getParentFile is null and no folder is made.
			File parent = new File(path).getParentFile();
			if (parent != null)
				parent.mkdirs();
			// FileOutputStream truncates an existing file, so the text replaces the old content
			// instead of appending to it.
			FileOutputStream out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// The QA override file holds one KEY=value a line; null when the file or the key is absent.
	public static String getOverriddenSetting(String path, String key) {
		String text = ReadFile(path);
		if (text == null)
			return null;
		// The split accepts both \n and \r\n line ends. Example: for the line " LEVEL = 3 " and
		// key "LEVEL", eq is 7, the part before it trims to LEVEL, and "3" is returned. The first
		// matching line wins.
		for (String line : text.split("\r?\n")) {
			int eq = line.indexOf('=');
			// Requiring eq > 0 skips lines that have no '=' and lines that start with '=' and so
			// have an empty key.
			if (eq > 0 && line.substring(0, eq).trim().equals(key))
				return line.substring(eq + 1).trim();
		}
		return null;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneDevice() {
		return Build.DEVICE;
	}

	public static String GetSerialKey() {
		return Build.SERIAL;
	}
}
