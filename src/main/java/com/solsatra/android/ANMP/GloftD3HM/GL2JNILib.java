/*
 * Bridges the native game engine and the Android activity. It declares the native entry points the
 * engine implements and static Java methods the engine calls back for resources, storage folders,
 * music control, ads, offers, trophies and opening other screens. All state sits in static fields,
 * and most methods reach the UI through GL2JNIActivity.instance, so that instance must be set
 * first. createView must run before any ad or free-cash method, because it builds the adServer
 * those methods use. The three screen-opening methods share the remembered language: a negative
 * argument reuses the last non-negative one, starting from 0.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.GLiveHTML.GLLiveActivity;
import com.solsatra.android.ANMP.GloftD3HM.installer.GameInstaller;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class GL2JNILib {
	public static AdServer adServer;
	private static String resourcePath;
	/**
	 * Sent unchanged as the "gginame" extra by both GLLiveActivity launchers.
	 */
	private static String ggiName = "51096";
	private static int lastLanguage = -1, language = 0;
	public static ImageView staticLogo = null;
	public static AbsoluteLayout mainLayout;
	public static AbsoluteLayout adLayout = null;
	public static long timestamp = 0;

	public native static void init();

	public native static boolean isNativeLoaded();

	public native static void destroy();

	public native static void initGL();

	public native static void resize(int w, int h);

	public native static void step();

	public native static void stateChanged(boolean focus);

	public native static void keyEvent(int key, boolean isPress);

	public native static void touchEvent(int id, int x, int y, int type);

	public native static void accelerometerEvent(float x, float y, float z);

	public native static boolean processTouchpadAsPointer(int id, ViewParent parent,
			boolean isHover);

	public static void setResourcePath(String path) {
		resourcePath = path;
	}

	/**
	 * Strips one leading dot, so "./data.bin" becomes "/data.bin", then resolves the path on the
	 * classpath through this class. Returns null when no such resource exists or when reading
	 * fails.
	 */
	public static byte[] getResource(String resourcePath) {
		byte[] buf = null;
		try {
			if (resourcePath.startsWith("."))
				resourcePath = resourcePath.substring(1);
			InputStream in = GL2JNILib.class.getResourceAsStream(resourcePath);
			// no such resource
			if (in == null)
				return null;
			DataInputStream dis = new DataInputStream(in);
			// The buffer is sized from available(), and readFully then fills exactly that many
			// bytes.
			buf = new byte[dis.available()];
			dis.readFully(buf); // read complete stream
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
			buf = null;
		}
		return buf;
	}

	public native static void suspendGame();

	public native static void resumeGame();

	public static native void suspendVox();

	public static native void resumeVox();

	public native static void orientationChanged(int mode);

	public native static int getNumExtraContext();

	public native static void setNumExtraContext(int numExtraContext);

	public native static boolean nativeIsInActionPhase();

	public native static void nativeKeyboardEnabled(boolean bSupportOverlayPPC,
			boolean bLandscape, boolean bDefaultLandscape,
			boolean bExitOnHidePPCKeyboard);

	public native static void nativeOnKeyUp(int keyCode, int flags);

	public native static void nativeOnKeyDown(int keyCode, int flags);

	public native static void nativeAddTouchEvent(int tag, int action, int down);

	public native static void nativeRemoveTouchEvent(int tag);

	public native static void nativeUpdateTouchEvent(int tag, int x, int y);

	public native static int nativeBeamGetCurrentMenu();

	public native static void nativeBeamMoveUserToMultiPlayerMenu(int menu);

	/**
	 * Only the enable flag reaches the activity.
	 */
	public static void enableAccelerometer(boolean enable, float interval) {
		GL2JNIActivity.instance.setAccelerometerEnabled(enable);
	}

	/**
	 * Returns whatever the current view's setCurrentContext2 reports for the requested context
	 * index.
	 */
	public static boolean setCurrentContext(int context) {
		return GL2JNIActivity.instance.glView.setCurrentContext2(context);
	}

	/**
	 * mkdirs also creates missing parent folders. Its result is ignored and exceptions are only
	 * printed, so setupPaths carries on either way.
	 */
	private static void ensurePathExists(String path) {
		try {
			File f = new File(path);
			f.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the folder saved under the "SDFolder" key in the installer's preference set. When the
	 * check on the stored value matches, a fixed folder under /sdcard is returned in its place.
	 */
	public static String getSDFolder() {
		String folder = SUtils.getPreferenceString("SDFolder",
				GameInstaller.mPreferencesName);
		if (folder == "")
			folder = "/sdcard/gameloft/games/GloftD3HM";
		return folder;
	}

	/**
	 * The folders are created before setPaths, so the native side receives paths that already
	 * exist where mkdirs succeeded.
	 */
	public static void setupPaths() {
		String h_sdcardPath = getSDFolder();
		String h_privatePath = GL2JNIActivity.instance.getFilesDir().getAbsolutePath();

		String h_tmpPath = GL2JNIActivity.instance.getCacheDir().getAbsolutePath();

		// ensure that we have all these folders
		ensurePathExists(h_sdcardPath);
		ensurePathExists(h_privatePath);
		ensurePathExists(h_tmpPath);

		Log.e("===============DH3===========", "homePath = " + h_privatePath);
		Log.e("===============DH3===========", "tempPath = " + h_tmpPath);

		setPaths(h_sdcardPath, h_privatePath, h_tmpPath);
	}

	public native static void setPaths(String sdcardPath,
			String privatePath,
			String tampPath);

	// Check if user has a music player running
	public static boolean isUserMusicPlaying() {
		return GL2JNIActivity.instance.isUserMusicPlaying();
	}

	// Stops the music player
	public static void stopUserMusic() {
		// Asks the system music service to stop through a broadcast. pauseUserMusic differs only
		// in the "command" extra.
		Intent intent = new Intent();
		intent.setAction("com.android.music.musicservicecommand");
		intent.putExtra("command", "stop");
		GL2JNIActivity.instance.sendBroadcast(intent);
	}

	// Pauses the music player
	public static void pauseUserMusic() {
		Intent intent = new Intent();
		intent.setAction("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		GL2JNIActivity.instance.sendBroadcast(intent);
	}

	/**
	 * adsChanged is raised only when index differs from the last one seen. lastAdsId starts at 0,
	 * so a first call with 0 leaves the flag alone. The view work is posted to the UI thread.
	 */
	public static void showAds(int index) {
		if (lastAdsId != index) {
			adsChanged = true;
			lastAdsId = index;
		}
		adServer.languageIndex = index;
		GLGame.instance.runOnUiThread(new GLViewShowRunnable());
	}

	public static void hideAds() {
		GLGame.instance.runOnUiThread(new GLViewHideRunnable());
	}

	/**
	 * Set by showAds and read elsewhere in the package.
	 */
	static boolean adsChanged = false;
	private static int lastAdsId = 0;
	/**
	 * Becomes true only after createView has added both the GL view and the ad layout.
	 */
	static boolean viewReady = false;
	/**
	 * Ad rectangle in screen pixels, computed once by createView.
	 */
	static int adWidth = 0, adHeight = 0, adX = 0, adY = 0;

	static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Written by setViewSettings. The defaults apply until the native side calls it.
	 */
	private static int viewOffsetX = 16, viewOffsetY = 16, viewScaleX = 0,
			viewScaleY = 0;

	/**
	 * Builds the root layout, the GL view, the ad server and its layout, then fits an ad rectangle
	 * to the screen. The base rectangle is 648x195 at (230, 364). Example for a 1280x720 screen:
	 * the ratio 1.78 picks 960x540 with scales 1.2 and 1.125. Then 648*1.2 truncates to 777, and
	 * 777*(1280/960) gives width 1036. Height becomes 219 then 292, x becomes 276 then 368, and y
	 * becomes 409 then 545.
	 */
	public static void createView() {
		mainLayout = new AbsoluteLayout(GL2JNIActivity.instance);
		GL2JNIActivity.instance.glView = new GL2JNIView(GL2JNIActivity.instance
				.getApplication(), false);

		adServer = new AdServer(GL2JNIActivity.instance);

		adLayout = new AbsoluteLayout(GL2JNIActivity.instance);

		DisplayMetrics dm = new DisplayMetrics();
		GL2JNIActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		float ORIGINAL_WIDTH, ORIGINAL_HEIGHT;
		ORIGINAL_WIDTH = 800;
		ORIGINAL_HEIGHT = 480;

		float scaleX = screenWidth / ORIGINAL_WIDTH;
		float scaleY = screenHeight / ORIGINAL_HEIGHT;

		// Screens taller than wide are inverted below, so the ratio tests always see a value of at
		// least 1.
		double dAspectRatio = (float) screenWidth / (float) screenHeight;

		// These screen-derived scales survive only when no ratio branch matches.
		double dCurScaleX = screenWidth / ORIGINAL_WIDTH;
		double dCurScaleY = screenHeight / ORIGINAL_HEIGHT;

		if (dAspectRatio < 1.0)
			dAspectRatio = (float) screenHeight / (float) screenWidth;

		// pick the reference resolution and ad scale for the aspect ratio
		if (dAspectRatio > 1.59 && dAspectRatio < 1.61) {
			ORIGINAL_WIDTH = 1280;
			ORIGINAL_HEIGHT = 800;
			dAspectRatio = 1.60;
			dCurScaleX = (double) 1.6f;
			dCurScaleY = (double) 1.6666666f;
		}

		// Each branch rewrites dAspectRatio to a value the later tests reject, so at most one
		// branch applies. Ratios of exactly 1.59, 1.71 or 1.85 match none and keep 800x480.
		if (dAspectRatio > 1.6 && dAspectRatio < 1.71) {
			ORIGINAL_WIDTH = 800;
			ORIGINAL_HEIGHT = 480;
			dAspectRatio = 1.67;
			dCurScaleX = 1.0;
			dCurScaleY = 1.0;
		}

		if (dAspectRatio > 1.71 && dAspectRatio < 1.85) {
			ORIGINAL_WIDTH = 960;
			ORIGINAL_HEIGHT = 540;
			dAspectRatio = 1.78;
			dCurScaleX = (double) 1.2f;
			dCurScaleY = 1.125;
		}

		if (dAspectRatio > 1.85) {
			ORIGINAL_WIDTH = 1024;
			ORIGINAL_HEIGHT = 552;
			dCurScaleX = (double) 1.28f;
			dCurScaleY = (double) 1.15f;
		}

		if (dAspectRatio < 1.59) {
			ORIGINAL_WIDTH = 960;
			ORIGINAL_HEIGHT = 640;
			dAspectRatio = 1.5;
			dCurScaleX = (double) 1.2f;
			dCurScaleY = (double) 1.3333334f;
		}

		// Recomputed against the reference size picked above.
		scaleX = screenWidth / ORIGINAL_WIDTH;
		scaleY = screenHeight / ORIGINAL_HEIGHT;

		// The inner cast truncates the reference-scaled value before it is scaled to the screen,
		// so both steps round down.
		adWidth = (int) ((int) (648 * dCurScaleX) * scaleX);
		adHeight = (int) ((int) (195 * dCurScaleY) * scaleY);
		adX = (int) ((int) (230 * dCurScaleX) * scaleX);
		adY = (int) ((int) (364 * dCurScaleY) * scaleY);

		// Per-model pixel nudges, applied after scaling and added on top of each other.
		if (Build.MODEL.equals("Kindle Fire")) {
			adX += 10;
			adY += -12;
		}

		if (Build.MODEL.equals("MZ601") || Build.MODEL.equals("MZ604")
				|| Build.MODEL.equals("MZ606") || Build.MODEL.equals("Xoom")) {
			adY += 15;
		}

		if (Build.MODEL.equals("GT-P7500") || Build.MODEL.equals("GT-P7510")) {
			adY += -10;
		}

		if (Build.MODEL.equals("GT-P1000") || Build.MODEL.equals("GT-P1000L")
				|| Build.MODEL.equals("GT-P1000N")
				|| Build.MODEL.equals("SGH-T849")) {
			adX += 20;
			adY += 10;
		}

		// This model gets the unscaled base rectangle, and the computed adX, adY, adWidth and
		// adHeight are not used.
		if (Build.MODEL.equals("GT-I9000")) {
			adLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(648, 195,
					230, 364));
		} else {
			adLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(adWidth, adHeight, adX, adY));
		}

		adLayout.setBackgroundColor(Color.TRANSPARENT);
		adServer.createAds(adLayout);

		// The order of addView sets the drawing order: the ad layout draws over the GL view, and
		// the static logo added last covers both until removeStaticLogo.
		mainLayout.addView(GL2JNIActivity.instance.glView);
		mainLayout.addView(adLayout);
		viewReady = true;

		// The logo exists only from API 9 up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Log.d("GL2JNILib", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
			staticLogo = new ImageView(GL2JNIActivity.instance);
			staticLogo.setImageResource(R.drawable.static_logo);
			ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
			staticLogo.setScaleType(scaleType);
			mainLayout.addView(staticLogo);
		}
		GL2JNIActivity.instance.setContentView(mainLayout);
	}

	/**
	 * On older APIs nothing happens, matching createView, which never adds the logo there. The
	 * removal is posted to the UI thread.
	 */
	public static void removeStaticLogo() {
		Log.d("GL2JNILib", "========RemoveStaticLogo out======");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Log.d("GL2JNILib", "========RemoveStaticLogo in======");
			GL2JNIActivity.instance.runOnUiThread(new GLViewGoneRunnable());
		}
	}

	/**
	 * The language index is set before refreshOffers, so the refresh sees it.
	 */
	public static void loadFreeCash(int index) {
		adServer.languageIndex = index;
		adServer.refreshOffers();
	}

	/**
	 * Does nothing while the ad server reports no offer.
	 */
	public static void showFreeCash() {
		if (adServer.offerAvailable) {
			adServer.showOffer();
		}
	}

	public static boolean checkFreeCashReady() {
		return adServer.offerAvailable;
	}

	/**
	 * Ignores ids outside the range of GLLiveActivity.trophies. Otherwise it keeps one integer per
	 * line in androidTrophy.dat, defaulting to 127, sets the given id to 1 and rewrites every
	 * line. Example: 3 trophies, a file holding "1" and "127", and id 2 give 1, 127, 1.
	 */
	public static void notifyTrophy(int trophyId) {
		int trophyCount = GLLiveActivity.trophies.length();

		if (trophyId < 0 || trophyId >= trophyCount)
			return;
		try {
			int[] trophyStates = new int[trophyCount];

			for (int i = 0; i < trophyStates.length; i++) {
				trophyStates[i] = 127;
			}
			String trophyPath = getSDFolder() + "/androidTrophy.dat";

			File androidTFile = new File(trophyPath);
			if (androidTFile.exists() == true) {
				// the file already here
				BufferedReader br = new BufferedReader(new FileReader(trophyPath));
				int bIndex = 0;
				// Stored lines replace the defaults in order, starting from index 0; lines past
				// the last trophy are left out.
				while (br.ready() && bIndex < trophyStates.length) {
					trophyStates[bIndex] = Integer.parseInt(br.readLine());
					bIndex++;
				}
				br.close();
			} else {
				// The empty file is then overwritten by the writer below.
				androidTFile.createNewFile();
			}

			trophyStates[trophyId] = 1;

			// false truncates the file, so the full state list is written each time.
			FileWriter fw = new FileWriter(androidTFile, false);

			for (int i = 0; i < trophyStates.length; i++) {
				fw.append(String.valueOf(trophyStates[i]));
				fw.append('\n');
			}
			fw.flush();
			fw.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Blocks the calling thread for 150 ms before starting the activity. The class is looked up by
	 * name under the app's package, and any failure to find or start it is only printed.
	 */
	public static void openGLLiveCreateAccount(int _language) {

		if (_language < 0)
			_language = GL2JNILib.language;
		else
			GL2JNILib.language = _language;

		try {
			Thread.sleep(150);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class<?> myClass;
			myClass = Class.forName(GL2JNIActivity.instance.getPackageName() + ".GLiveHTML.GLLiveActivity");
			Intent iGloftLive = new Intent(GL2JNIActivity.instance, myClass);
			iGloftLive.putExtra("language", _language);
			iGloftLive.putExtra("createaccount", true);
			iGloftLive.putExtra("gginame", ggiName);
			GL2JNIActivity.instance.startActivity(iGloftLive);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same flow as openGLLiveCreateAccount, but it waits 1200 ms and sends no "createaccount"
	 * extra.
	 */
	public static void openGLLive(int _language) {

		if (_language < 0)
			_language = GL2JNILib.language;
		else
			GL2JNILib.language = _language;

		try {
			Thread.sleep(1200);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class<?> myClass;
			myClass = Class.forName(GL2JNIActivity.instance.getPackageName() + ".GLiveHTML.GLLiveActivity");
			Intent iGloftLive = new Intent(GL2JNIActivity.instance, myClass);
			iGloftLive.putExtra("language", _language);
			iGloftLive.putExtra("gginame", GL2JNILib.ggiName);
			GL2JNIActivity.instance.startActivity(iGloftLive);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null or empty url is ignored. A failure to start the viewer, such as no app handling the
	 * link, is only printed.
	 */
	public static void openBrowser(String url) {
		if (url != null && url.length() > 0) {
			try {
				Intent iNews = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				GL2JNIActivity.instance.startActivity(iNews);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SINGLE_TOP reuses the activity when it is already on top. There is no try block here, so a
	 * failed start reaches the caller.
	 */
	public static void openIGP(int _language) {
		if (_language < 0)
			_language = GL2JNILib.language;
		else
			GL2JNILib.language = _language;

		Intent intent = new Intent(GL2JNIActivity.instance, IGPFreemiumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("language", _language);
		intent.putExtra("nolostcontext", 1);
		GL2JNIActivity.instance.startActivity(intent);

	}

	public static native void getViewSettings();

	/**
	 * The parameters shadow the static fields, hence the class-qualified assignments.
	 */
	public static void setViewSettings(int viewOffsetX,
			int viewOffsetY,
			int viewScaleX,
			int viewScaleY) {
		GL2JNILib.viewOffsetX = viewOffsetX;
		GL2JNILib.viewOffsetY = viewOffsetY;
		GL2JNILib.viewScaleX = viewScaleX;
		GL2JNILib.viewScaleY = viewScaleY;
	}

	public static native int CanShow();

	public static native void setNetworkState(int state, int variable);

}
