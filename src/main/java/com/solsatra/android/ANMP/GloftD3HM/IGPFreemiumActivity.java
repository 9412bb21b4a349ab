/*
 * Shows a promotional web page in a frame drawn over the game and sends the player back to the
 * game when it closes. onCreate returns straight to the game if no game instance exists. Otherwise
 * it measures the screen, builds the views and calls setupAdView, which fills the request URL with
 * language, country, a device identifier, model and firmware. It then places the frame, web view
 * and close button, scaled from an 800x480 layout. Views, flags and the language are static so
 * other classes can read them. The back key, the close button, and resuming after a pause all lead
 * back to GLGame, while an off-hook call state in exitMode sends the task to the background.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class IGPFreemiumActivity extends Activity
{
	public static RelativeLayout rootLayout;
	public static WebView webView;
	public static RelativeLayout backgroundLayout;
	public static ImageButton closeButton;

	/**
	 * Set true once the page is set up or resumed, and cleared by returnToGame.
	 */
	public static boolean gameRunning = false;
	/**
	 * Read only by the back key handler here, which goes back in the web view when it is true and
	 * otherwise leaves the page.
	 */
	public static boolean webCanGoBack = false;

	/**
	 * Kept between launches, so an intent without extras reuses the last language index.
	 */
	public static int language = 0;
	public static boolean hasFocus = false;
	/**
	 * Taken from the intent's "nolostcontext" extra and reset to 0 in every onPause. While it is
	 * 0, onResume sends the player back to the game.
	 */
	private static int noLostContext = 0;

	private static TelephonyManager telephonyManager = null;

	private Display display;
	/**
	 * The defaults match the 800x480 layout that all pixel offsets in setupAdView assume, until
	 * onCreate reads the real display.
	 */
	private static int screenWidth = 800;
	private static int screenHeight = 480;
	private static float widthScale;
	private static float heightScale;

	/**
	 * The upper-case words are placeholders that setupAdView replaces. VERSION appears twice, and
	 * replace swaps both.
	 */
	private static String urlTemplate = "http://ingameads.publisher.example/redir/freemium/hdfreemium.php?from=GAME_CODE&country=COUNTRY_DETECTED&lg=LANG&udid=UDIDPHONE&ver=VERSION&d=DEVICE&f=FIRMWARE&game_ver=VERSION";
	private static String adUrl = "";
    public static String signalBackUrl = "http://signal-back.example";
	public static String gameInfoUrl = "http://ingameads.publisher.example/redir/android/index.php?page=gameinformation";
	public static String redirUrlPrefix = "http://ingameads.publisher.example/redir/?from=";

	public IGPFreemiumActivity()
	{
		// Passes this activity to SUtils when the object is built, which is before onCreate.
		SUtils.setContext(this);
	}

	/**
	 * Each instance gets its own listener holding this activity. onCreate registers it and
	 * onDestroy unregisters it.
	 */
	private PhoneStateListener phoneStateListener = new PhoneCallStateListener(this);
	/**
	 * This array, windowDrawableIds and languageCodes are parallel and indexed by the same
	 * language value, so all three need ten entries in the same order.
	 */
	public static int[] loadingTextIds = {R.string.IGP_LOADING_EN,
										  R.string.IGP_LOADING_FR,
										  R.string.IGP_LOADING_DE,
										  R.string.IGP_LOADING_IT,
										  R.string.IGP_LOADING_SP,
										  R.string.IGP_LOADING_JP,
										  R.string.IGP_LOADING_KR,
										  R.string.IGP_LOADING_CN,
										  R.string.IGP_LOADING_BR,
										  R.string.IGP_LOADING_RU};

	private static int[] 	    windowDrawableIds  = { R.drawable.window_en,
										   	   	   	   R.drawable.window_fr,
										   	   	   	   R.drawable.window_de,
										   	   	   	   R.drawable.window_it,
										   	   	   	   R.drawable.window_sp,
										   	   	   	   R.drawable.window_jp,
										   	   	   	   R.drawable.window_kr,
										   	   	   	   R.drawable.window_cn,
										   	   	   	   R.drawable.window_br,
										   	   	   	   R.drawable.window_ru };

	private static String[] languageCodes = {"EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU"};

	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without a running game there is nothing to show the page over, so the activity leaves
		// before any view or listener is created.
		if(GLGame.instance ==null)
		{
			returnToGame();
			return;
		}

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// The scales compare the screen to 800x480. On a 1280x720 screen, widthScale is 1.6 and
		// heightScale is 1.5.
		widthScale = screenWidth / 800f;
		heightScale = screenHeight / 480f;

		rootLayout = new RelativeLayout(this);
		webView = new WebView(this);
		backgroundLayout = new RelativeLayout(this);
		closeButton = new ImageButton(this);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new AdWebViewClient(this));
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

		setContentView(rootLayout);

		Intent intent = getIntent();

		int lang = 0;
		if(intent.getExtras()!=null)
		{
			// getInt gives 0 when a key is missing, so an intent with extras but no language shows
			// English.
			lang = intent.getExtras().getInt("language");
			noLostContext = intent.getExtras().getInt("nolostcontext");
		}
		else
		{
			lang = language;
		}

		// Clamped because lang indexes the three parallel arrays. A value of 10 or -1 becomes 0.
		if(	lang	<	0	||	lang>=	languageCodes.length)
			lang	=	0;

		setupAdView(lang, "D3HM");

		if(GL2JNIActivity.reverseLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

		gameRunning = true;
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try
		{
			if(telephonyManager!=null)
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

			telephonyManager = null;
		}catch(Exception e) { }

		// The views are static: they go with this screen, unless a newer one has made its own.
		if(rootLayout!=null && rootLayout.getContext()==this)
		{
			rootLayout = null;
			webView = null;
			backgroundLayout = null;
			closeButton = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			event.startTracking();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		 if (keyCode == KeyEvent.KEYCODE_BACK) //WebBack
		 {
		    	if(webCanGoBack)
		    	{
		    		// Go back in the web view
		    		webView.goBack();
		    	}
		    	else
		    	{
			    	returnToGame();
		    	}
		    	return false;
		 }
		 return true;
	}

	public static native void nativeInit();

	private void setupAdView(int lang, String gameCode)
	{
		hasFocus = true;
		language = lang;
		// Looks up the telephony service and discards the result. getImei makes its own lookup.
		getSystemService(TELEPHONY_SERVICE);

		String udid = getImei();
		// The fallbacks run in order: IMEI, then Build.SERIAL (API 9 and up, unless "unknown"),
		// then the ro.serialno property, then the Wi-Fi MAC without colons, then ANDROID_ID. A
		// fixed default is used if every one fails.
		if (udid == null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				udid = Build.SERIAL;
			else
				udid = null;
			if ("unknown".equals(udid))
				udid = null;
			if (udid == null)
			{
				udid = getSerialNo();

				if(udid == null)
				{
					udid = getMacAddress2();
					if (udid == null)
					{
					    udid = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
					    if (udid == null || udid.length() <= 0)
					    	udid = null;
					}
				}
			}
		}

		if (udid == null)
					udid = "DEFAULT_EMU_001";

		String devLang = Locale.getDefault().getCountry();
		String device = Build.MANUFACTURER + "_" + Build.MODEL;
		String firmware = Build.VERSION.RELEASE;

		// On Android 3.x the height shrinks by 48 pixels unless the width is 1280 or 1024. An
		// 800x480 screen becomes 800x432 with a heightScale of 0.9.
		if(firmware.startsWith("3") && screenWidth !=1280 && screenWidth!=1024)	// Android 3.x: reduce the usable height by 48 pixels
		{
			screenHeight -=48;
			heightScale = screenHeight / 480f;
		}


		// LANG is replaced first, then the other placeholders. Spaces are removed afterwards
		// because the manufacturer and model may contain them.
		adUrl = urlTemplate.replace("LANG", languageCodes[language]);
		adUrl = adUrl.replace("GAME_CODE",	gameCode);
		adUrl = adUrl.replace("COUNTRY_DETECTED", devLang);
		adUrl = adUrl.replace("UDIDPHONE", udid);
		adUrl = adUrl.replace("DEVICE", device);
		adUrl = adUrl.replace("FIRMWARE", firmware);
		adUrl = adUrl.replace("VERSION", "1.0.8");

		adUrl = adUrl.replaceAll(" ", "");
		adUrl += "&type=GOOGLEMP";

		float wScale=1.0f;
		float hScale=1.0f;

		// A user agent without "Mobile" keeps both scales at 1.0, so the 800x480 offsets are used
		// unscaled, unless the width is 1280 or 1024.
		boolean emulating = webView.getSettings().getUserAgentString().contains("Mobile") == false;

		if(!emulating || screenWidth==1280 || screenWidth==1024 )
		{
			wScale = widthScale;
			hScale = heightScale;
		}

		backgroundLayout.setBackgroundResource(windowDrawableIds[language]);
		// The frame is inset 20 layout pixels on each side. At 1280x720 it is 1216x660, with
		// margins 32, 30, 32 and 30 (for example, 1280 - (int)(780*1.6) = 32).
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(screenWidth - (int)(40 * wScale), screenHeight - (int)(40 * hScale));
		layoutParams.setMargins(	screenWidth - (int)(780* wScale), (int)(20 * hScale),
		 (int)(20 * wScale), screenHeight - (int)(460 * hScale));
		backgroundLayout.setPadding(screenWidth - (int)(780* wScale), (int)(20 * hScale),
									(int)(20 * wScale), screenHeight - (int)(460 * hScale));
		rootLayout.addView(backgroundLayout, layoutParams);

		webView.loadUrl(adUrl);

		android.widget.RelativeLayout.LayoutParams layoutParamsWebView = new android.widget.RelativeLayout.LayoutParams(screenWidth, screenHeight);
		// The web view is sized to the full screen, but its margins and padding place the page
		// inside the frame, below the frame's top strip.
		layoutParamsWebView.setMargins(screenWidth - (int)(759 * wScale), (int)(92 * hScale),
				 (int)(39 * wScale), screenHeight - (int)(442 * hScale));
		webView.setPadding(screenWidth - (int)(759 * wScale), (int)(92 * hScale),
								 (int)(39 * wScale), screenHeight - (int)(442 * hScale));
		rootLayout.addView(webView, layoutParamsWebView);

		closeButton.setBackgroundResource(R.drawable.close_but);

		// The close button is 74x60 in layout pixels and sits 6 pixels from the right edge, over
		// the frame's top-right corner.
		android.widget.RelativeLayout.LayoutParams layoutParamsButton = new android.widget.RelativeLayout.LayoutParams((int)(74 * wScale), (int)(60 * hScale));
		layoutParamsButton.setMargins(	screenWidth - (int)(110 * wScale), (int)(22 * hScale),
		 (int)(6 * wScale), screenHeight - (int)(89 * hScale));
		closeButton.setPadding(screenWidth - (int)(110 * wScale), (int)(22 * hScale),
				(int)(6 * wScale), screenHeight - (int)(89 * hScale));
		closeButton.setOnClickListener(new ExitToGameClickListener(this));

		rootLayout.addView(closeButton, layoutParamsButton);
	}

	void openMarketLink(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		List<ResolveInfo>list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list.size() ==0)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/" + url.replace("market://", "")));
		startActivity(intent);
	}

	void openYoutubeLink(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Same fallback as openMarketLink. "vnd.youtube:abc" becomes a YouTube watch page with
		// v=abc when no app resolves the scheme.
		List<ResolveInfo>list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list.size() ==0)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + url.replace("vnd.youtube:", "")));
		startActivity(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		noLostContext = 0;
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	    // The activity is no longer visible (it is now "stopped")
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// exitMode equal to CALL_STATE_OFFHOOK (2) means a call is active, so the task moves back
		// instead of showing the page or the game. Otherwise, after any pause, noLostContext is 0
		// and the game is restarted in front.
		if(exitMode==TelephonyManager.CALL_STATE_OFFHOOK)
			moveTaskToBack(true);
		else if(noLostContext == 0)
		{
			Intent intent = new Intent(this, GLGame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			gameRunning = true;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The activity is either being restarted or started for the first time
	}

	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		// When focus returns during an active call, the task goes to the background and hasFocus
		// stays unchanged.
		if(focused && exitMode==TelephonyManager.CALL_STATE_OFFHOOK)
			moveTaskToBack(true);
		else
			hasFocus = focused;
	}

	//Device Identifier
	private String getDeviceId2()
	{
		// Uses the same fallback chain as setupAdView but returns null instead of a default when
		// every source fails.
		String deviceId = getImei(); // get IMEI

		if(deviceId==null)
		{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
				deviceId = android.os.Build.SERIAL;
			else
				deviceId = null;

			if( "unknown".equals(deviceId))
				deviceId = null;

			if(deviceId==null)
			{
				deviceId = getSerialNo();

				if(deviceId==null)
				{
					deviceId = getMacAddress2();
					if (deviceId == null)
					{
						deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
						if (deviceId.length() <= 0)
							deviceId = null;
					}
				}
			}
		}

		return deviceId;
	}

	private String getImei()
	{
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String str_DeviceID = telephonyManager.getDeviceId();
			// A null ID throws inside the try and, like a missing service or permission, ends in
			// null.
			if (str_DeviceID.length() > 0)
				return str_DeviceID;

		} catch (Exception e)
		{
		}
		return null;
	}

	private String getAndroidId()
	{
		String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (android_id.length() > 0)
			return android_id;
		return null;
	}

	private String getMacAddress2()
	{
		try
		{
			WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			String macAddress = wifiInf.getMacAddress();
			if (macAddress != null && macAddress.length() > 0)
				return macAddress.replaceAll("[:]", "");
		} catch (Exception e)
		{
		}
		return null;
	}

	private static String getSerialNo()
	{
		try
		{

			// SystemProperties is reached through reflection. Any failure to find or call it, or a
			// null result, ends in null.
			Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
			Method get = propertiesClass.getMethod("get", String.class);
			String serialnum = (String) (get.invoke(propertiesClass, "ro.serialno"));
			if (serialnum.length() > 0 && !"unknown".equals(serialnum))
				return serialnum;

		} catch (Exception ignored)
		{
		}
		return null;
	}

	private static String getSerial()
	{
		String serial = null;
		// Below API 9 serial stays null. The value "unknown" is also turned into null.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			serial = android.os.Build.SERIAL;
		}

		if ("unknown".equals(serial))
			return null;
		return serial;
	}

	public final void returnToGame()
	{
		try
		{
			gameRunning = false;
			Intent intent = new Intent(this, GLGame.class);
			// CLEAR_TOP brings an existing GLGame to the front and closes the activities above it.
			// This activity is then finished, and any exception is swallowed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			rootLayout.removeView(webView);
		} catch (Exception ex)
		{
		}
	}

	/**
	 * exitMode is compared with TelephonyManager.CALL_STATE_OFFHOOK in onResume and
	 * onWindowFocusChanged. Nothing here assigns either field.
	 */
	static boolean shouldFinish = false;
	static int exitMode = 0;// 2: move the game to the background

}
