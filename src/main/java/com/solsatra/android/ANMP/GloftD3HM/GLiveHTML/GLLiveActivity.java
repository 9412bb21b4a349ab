/*
 * Builds a web page address from device, locale, screen, trophy and stored credential data, loads
 * it into a web view, and handles exit, relaunch of the game activity and reloads after
 * orientation changes or stops. Credentials are kept encrypted in DataSharing under user-2 and
 * pass-2. saveUsername and savePassword write them, and getUsername and getPassword read them back
 * whenever loadUrl gets no credentials of its own. Static state such as activeInstance,
 * languageIndex, screenWidth, screenHeight and currentUrl is shared by the static helpers and by
 * the helper objects built from this activity, so onCreate sets the screen size and activeInstance
 * before the first loadUrl. Popup messages pass through cMessageQueueThread, which starts them one
 * at a time from a single worker thread.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftD3HM.DataSharing;
import com.solsatra.android.ANMP.GloftD3HM.GLGame;
import com.solsatra.android.ANMP.GloftD3HM.R;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.utils.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GLLiveActivity extends Activity {
	/**
	 * Display width and height in pixels, refreshed in onCreate and onConfigurationChanged.
	 * loadUrl writes them into the WIDTH and HEIGHT placeholders, so they must be set before any
	 * page load.
	 */
	static int screenWidth;
	private static int screenHeight;

	/**
	 * Values of popupState. onConfigurationChanged reloads the page only for certain pairs of this
	 * state and the previous orientation.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_POPUP = 1;
	private static final int STATE_HIDDEN = 2;
	/**
	 * Name of the preferences file. The code below uses the same literal directly when it reads
	 * and writes the mplogout flag.
	 */
	public static final String PREFS_NAME = "GLPrefsFile";

	static Bitmap icon = null;
	static Bitmap header = null;
	/**
	 * Popup size in pixels. onCreate recomputes it as 60 density units, for example 120 at density
	 * 2.0, so 70 applies only until then.
	 */
	static int popupSize = 70;

	/**
	 * The current activity. onCreate finishes any other instance before taking its place and
	 * onResume sets it again, so loadUrl and getBillingQuery work through the most recently
	 * resumed one.
	 */
	static GLLiveActivity activeInstance = null;

	/**
	 * Template whose upper-case placeholders loadUrl replaces one by one. Extra query parameters
	 * are then appended after the final parameter.
	 */
	private static String liveUrlTemplate = "https://livewebapp.vendor.example/glive3d/?udid=UDID&lg=LANG&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&apptype=_html5&GGI=GGI_GAME&game_ver=GAMEVERSION&height=HEIGHT&width=WIDTH&leftframe=yes";
	static String currentUrl = "";

	/**
	 * Further address templates in the same placeholder style, with added _USER_, _PASS_ and
	 * NUMTROPHY slots.
	 */
	static String settingsUrl = "https://livewebapp.vendor.example/scripts/settings.php?udid=UDID&lg=LANG&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&version=1.0.1";
	static String checkLoginUrl = "https://livewebapp.vendor.example/scripts/ckecklogin.php?identifier=UDID&lg=LANG&version=1.0.1&username=_USER_&password=_PASS_&GGI=GGI_GAME";

	static String unlockUrl = "https://livewebapp.vendor.example/scripts/unlock.php?trophy=NUMTROPHY&identifier=UDID&lg=LANG&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&GGI=GGI_GAME&igp_code=GLIA&game_ver=GAMEVERSION&username=_USER_&password=_PASS_";
	/**
	 * Index into every localized string array below. loadUrl sets it from the device locale, and
	 * it keeps its previous value, initially 0, when the locale matches nothing.
	 */
	static int languageIndex = 0;
	static String ggiName = "";
	static String gameVersion = "1.5.2";

	/**
	 * In-memory credentials returned by getUsername and getPassword once a session has started
	 * without autoLogin. In every other case the encrypted stored values are read instead.
	 */
	static String savedUsername = "";
	static String savedPassword = "";
	static boolean autoLogin = false;
	static String userId = "";
	/**
	 * Trophy list from the launching intent's trophies extra, or empty. It is URL-encoded into
	 * every page address.
	 */
	public static String trophies = "";
	/**
	 * Set at the end of onCreate and not cleared in this class, so only the first onCreate in a
	 * process reads credentials from storage whatever autoLogin is.
	 */
	private static boolean sessionStarted = false;

	/**
	 * alive is true from onCreate until onDestroy.
	 */
	public static boolean alive = false;
	public static boolean openOnResume = false;

	static cMessageQueueThread messageQueueThread = new cMessageQueueThread();
	static boolean enabled = true;

	/**
	 * Taken from the quicklogin intent extra. loadUrl appends quicklogin=yes or quicklogin=no to
	 * match it.
	 */
	private static boolean quickLogin = false;

	/**
	 * Every localized string array below is indexed by a code's position here, so all eleven
	 * arrays must keep this order and length. Some entries, such as SP, JP, KR and BR, are not ISO
	 * language codes, which is why loadUrl has a fallback mapping.
	 */
	private static String[] languageCodes = { "EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU", "ZT" };
	static int[] loadingStrings = { R.string.GLIVE_EMBED_LOADING_EN, R.string.GLIVE_EMBED_LOADING_FR,
			R.string.GLIVE_EMBED_LOADING_DE, R.string.GLIVE_EMBED_LOADING_IT, R.string.GLIVE_EMBED_LOADING_SP,
			R.string.GLIVE_EMBED_LOADING_JP, R.string.GLIVE_EMBED_LOADING_KR, R.string.GLIVE_EMBED_LOADING_CN,
			R.string.GLIVE_EMBED_LOADING_BR, R.string.GLIVE_EMBED_LOADING_RU, R.string.GLIVE_EMBED_LOADING_ZT };
	static int[] netErrorStrings = { R.string.GLIVE_EMBED_NET_ERROR_EN, R.string.GLIVE_EMBED_NET_ERROR_FR,
			R.string.GLIVE_EMBED_NET_ERROR_DE, R.string.GLIVE_EMBED_NET_ERROR_IT, R.string.GLIVE_EMBED_NET_ERROR_SP,
			R.string.GLIVE_EMBED_NET_ERROR_JP, R.string.GLIVE_EMBED_NET_ERROR_KR, R.string.GLIVE_EMBED_NET_ERROR_CN,
			R.string.GLIVE_EMBED_NET_ERROR_BR, R.string.GLIVE_EMBED_NET_ERROR_RU, R.string.GLIVE_EMBED_NET_ERROR_ZT };
	static int[] yesStrings = { R.string.GLIVE_EMBED_YES_EN, R.string.GLIVE_EMBED_YES_FR, R.string.GLIVE_EMBED_YES_DE,
			R.string.GLIVE_EMBED_YES_IT, R.string.GLIVE_EMBED_YES_SP, R.string.GLIVE_EMBED_YES_JP,
			R.string.GLIVE_EMBED_YES_KR, R.string.GLIVE_EMBED_YES_CN, R.string.GLIVE_EMBED_YES_BR,
			R.string.GLIVE_EMBED_YES_RU, R.string.GLIVE_EMBED_YES_ZT };
	static int[] noStrings = { R.string.GLIVE_EMBED_NO_EN, R.string.GLIVE_EMBED_NO_FR, R.string.GLIVE_EMBED_NO_DE,
			R.string.GLIVE_EMBED_NO_IT, R.string.GLIVE_EMBED_NO_SP, R.string.GLIVE_EMBED_NO_JP,
			R.string.GLIVE_EMBED_NO_KR, R.string.GLIVE_EMBED_NO_CN, R.string.GLIVE_EMBED_NO_BR,
			R.string.GLIVE_EMBED_NO_RU, R.string.GLIVE_EMBED_NO_ZT };
	private static int[] buyOkStrings = { R.string.GLIVE_EMBED_BUY_OK_EN, R.string.GLIVE_EMBED_BUY_OK_FR,
			R.string.GLIVE_EMBED_BUY_OK_DE, R.string.GLIVE_EMBED_BUY_OK_IT, R.string.GLIVE_EMBED_BUY_OK_SP,
			R.string.GLIVE_EMBED_BUY_OK_JP, R.string.GLIVE_EMBED_BUY_OK_KR, R.string.GLIVE_EMBED_BUY_OK_CN,
			R.string.GLIVE_EMBED_BUY_OK_BR, R.string.GLIVE_EMBED_BUY_OK_RU, R.string.GLIVE_EMBED_BUY_OK_ZT };
	private static int[] buyFailStrings = { R.string.GLIVE_EMBED_BUY_FAIL_EN, R.string.GLIVE_EMBED_BUY_FAIL_FR,
			R.string.GLIVE_EMBED_BUY_FAIL_DE, R.string.GLIVE_EMBED_BUY_FAIL_IT, R.string.GLIVE_EMBED_BUY_FAIL_SP,
			R.string.GLIVE_EMBED_BUY_FAIL_JP, R.string.GLIVE_EMBED_BUY_FAIL_KR, R.string.GLIVE_EMBED_BUY_FAIL_CN,
			R.string.GLIVE_EMBED_BUY_FAIL_BR, R.string.GLIVE_EMBED_BUY_FAIL_RU, R.string.GLIVE_EMBED_BUY_FAIL_ZT };
	private static int[] okStrings = { R.string.GLIVE_EMBED_OK_EN, R.string.GLIVE_EMBED_OK_FR,
			R.string.GLIVE_EMBED_OK_DE, R.string.GLIVE_EMBED_OK_IT, R.string.GLIVE_EMBED_OK_SP,
			R.string.GLIVE_EMBED_OK_JP, R.string.GLIVE_EMBED_OK_KR, R.string.GLIVE_EMBED_OK_CN,
			R.string.GLIVE_EMBED_OK_BR, R.string.GLIVE_EMBED_OK_RU, R.string.GLIVE_EMBED_OK_ZT };
	private static int[] exitConfirmStrings = { R.string.GLIVE_EMBED_EXIT_CONFIRM_EN,
			R.string.GLIVE_EMBED_EXIT_CONFIRM_FR, R.string.GLIVE_EMBED_EXIT_CONFIRM_DE,
			R.string.GLIVE_EMBED_EXIT_CONFIRM_IT, R.string.GLIVE_EMBED_EXIT_CONFIRM_SP,
			R.string.GLIVE_EMBED_EXIT_CONFIRM_JP, R.string.GLIVE_EMBED_EXIT_CONFIRM_KR,
			R.string.GLIVE_EMBED_EXIT_CONFIRM_CN, R.string.GLIVE_EMBED_EXIT_CONFIRM_BR,
			R.string.GLIVE_EMBED_EXIT_CONFIRM_RU, R.string.GLIVE_EMBED_EXIT_CONFIRM_ZT };
	private static int[] b2gConfirmStrings = { R.string.GLIVE_EMBED_B2G_CONFIRM_EN,
			R.string.GLIVE_EMBED_B2G_CONFIRM_FR, R.string.GLIVE_EMBED_B2G_CONFIRM_DE,
			R.string.GLIVE_EMBED_B2G_CONFIRM_IT, R.string.GLIVE_EMBED_B2G_CONFIRM_SP,
			R.string.GLIVE_EMBED_B2G_CONFIRM_JP, R.string.GLIVE_EMBED_B2G_CONFIRM_KR,
			R.string.GLIVE_EMBED_B2G_CONFIRM_CN, R.string.GLIVE_EMBED_B2G_CONFIRM_BR,
			R.string.GLIVE_EMBED_B2G_CONFIRM_RU, R.string.GLIVE_EMBED_B2G_CONFIRM_ZT };
	static int[] installGameStrings = { R.string.GLIVE_EMBED_INSTALL_GAME_EN, R.string.GLIVE_EMBED_INSTALL_GAME_FR,
			R.string.GLIVE_EMBED_INSTALL_GAME_DE, R.string.GLIVE_EMBED_INSTALL_GAME_IT,
			R.string.GLIVE_EMBED_INSTALL_GAME_SP, R.string.GLIVE_EMBED_INSTALL_GAME_JP,
			R.string.GLIVE_EMBED_INSTALL_GAME_KR, R.string.GLIVE_EMBED_INSTALL_GAME_CN,
			R.string.GLIVE_EMBED_INSTALL_GAME_BR, R.string.GLIVE_EMBED_INSTALL_GAME_RU,
			R.string.GLIVE_EMBED_INSTALL_GAME_ZT };
	private static int[] processingStrings = { R.string.GLIVE_EMBED_PROCESSING_EN,
			R.string.GLIVE_EMBED_PROCESSING_FR, R.string.GLIVE_EMBED_PROCESSING_DE,
			R.string.GLIVE_EMBED_PROCESSING_IT, R.string.GLIVE_EMBED_PROCESSING_SP,
			R.string.GLIVE_EMBED_PROCESSING_JP, R.string.GLIVE_EMBED_PROCESSING_KR,
			R.string.GLIVE_EMBED_PROCESSING_CN, R.string.GLIVE_EMBED_PROCESSING_BR,
			R.string.GLIVE_EMBED_PROCESSING_RU, R.string.GLIVE_EMBED_PROCESSING_ZT };

	static int[] retryStrings = { R.string.GLIVE_EMBED_RETRY_EN, R.string.GLIVE_EMBED_RETRY_FR,
			R.string.GLIVE_EMBED_RETRY_DE, R.string.GLIVE_EMBED_RETRY_IT, R.string.GLIVE_EMBED_RETRY_SP,
			R.string.GLIVE_EMBED_RETRY_JP, R.string.GLIVE_EMBED_RETRY_KR, R.string.GLIVE_EMBED_RETRY_CN,
			R.string.GLIVE_EMBED_RETRY_BR, R.string.GLIVE_EMBED_RETRY_RU, R.string.GLIVE_EMBED_RETRY_ZT };
	static int[] exitStrings = { R.string.GLIVE_EMBED_EXIT_EN, R.string.GLIVE_EMBED_EXIT_FR,
			R.string.GLIVE_EMBED_EXIT_DE, R.string.GLIVE_EMBED_EXIT_IT, R.string.GLIVE_EMBED_EXIT_SP,
			R.string.GLIVE_EMBED_EXIT_JP, R.string.GLIVE_EMBED_EXIT_KR, R.string.GLIVE_EMBED_EXIT_CN,
			R.string.GLIVE_EMBED_EXIT_BR, R.string.GLIVE_EMBED_EXIT_RU, R.string.GLIVE_EMBED_EXIT_ZT };
	static int[] doneStrings = { R.string.GLIVE_EMBED_DONE_EN, R.string.GLIVE_EMBED_DONE_FR,
			R.string.GLIVE_EMBED_DONE_DE, R.string.GLIVE_EMBED_DONE_IT, R.string.GLIVE_EMBED_DONE_SP,
			R.string.GLIVE_EMBED_DONE_JP, R.string.GLIVE_EMBED_DONE_KR, R.string.GLIVE_EMBED_DONE_CN,
			R.string.GLIVE_EMBED_DONE_BR, R.string.GLIVE_EMBED_DONE_RU, R.string.GLIVE_EMBED_DONE_ZT };

	/**
	 * Outcomes that showExitDialog(false) writes to loginState just before the activity finishes.
	 */
	public static int LOGIN_NONE = 0;
	public static int LOGIN_NO_CREDENTIALS = 1;
	public static int LOGIN_AUTO = 2;
	public static int LOGIN_MANUAL = 3;

	public static int loginState = LOGIN_NONE;

	LiveLayout layout;
	WebView webView;
	PopupHolder popupHolder;
	SoftKeyboard softKeyboard;

	/**
	 * 0 after a change to landscape and 1 after a change to portrait. It starts at 0.
	 */
	private Display display;
	private int lastOrientation;
	/**
	 * Set only when onStop runs with the screen on. onStart then reloads the page and clears it,
	 * and while it is set onConfigurationChanged does not reload.
	 */
	private boolean wasStopped;

	/**
	 * Compared with the running package name to choose between the two exit-dialog messages.
	 */
	private String gamePackage = "com.solsatra.android.GLiveHTML";
	/**
	 * launchPackage offers its install prompt only when this is non-empty.
	 */
	String failUrl;
	String pendingUrl;

	boolean popupShown;
	boolean pendingLoad;
	int popupState;

	public GLLiveActivity() {
		this.webView = null;

		this.failUrl = "";
		this.pendingUrl = "";

		this.popupShown = false;
		this.wasStopped = false;
		this.pendingLoad = false;
		this.popupState = STATE_NONE;

		this.lastOrientation = 0;
		this.popupHolder = null;
		// Registered during construction, before onCreate, so static helpers that call
		// SUtils.getContext() already see this activity.
		SUtils.setContext(this);
	}

	/**
	 * Runs LoginRunnable on a new thread so its work stays off the UI thread. onCreate starts it
	 * before the first page load.
	 */
	final void startBackgroundTask() {
		new Thread(new LoginRunnable(this)).start();
	}

	/**
	 * Null credentials make loadUrl fall back to the stored ones.
	 */
	private void loadPage(String url) {
		loadUrl(url, null, null);
	}

	/**
	 * An empty suffix with explicit credentials. If one of them is null, loadUrl sends no
	 * credentials at all.
	 */
	private void loadPageWithUser(String user, String pass) {
		loadUrl("", user, pass);
	}

	/**
	 * Builds the full page address into the static currentUrl and then posts a PageLoader to
	 * activeInstance's UI thread. urlSuffix goes after the trophies parameter, and user and pass
	 * choose the credentials as traced below.
	 */
	final void loadUrl(String urlSuffix, String user, String pass) {
		String lang = Locale.getDefault().getLanguage().toUpperCase();
		boolean langFound = false;
		int i = 0;

		// The upper-cased locale language is matched against languageCodes. If nothing matches,
		// ISO codes are mapped by hand: PT gives 8, ES gives 4, JA gives 5, KO gives 6, and ZH or
		// CH gives 7. The LANG placeholder always receives the raw upper-cased language, not the
		// matched code.
		while (i < GLLiveActivity.languageCodes.length) {
			if (lang.equals(GLLiveActivity.languageCodes[i])) {
				GLLiveActivity.languageIndex = i;
				langFound = true;
				break;
			}

			++i;
		}

		if (!langFound) {
			if (lang.equals("PT")) {
				GLLiveActivity.languageIndex = 8;
			}

			if (lang.equals("ES")) {
				GLLiveActivity.languageIndex = 4;
			} else if (lang.equals("JA")) {
				GLLiveActivity.languageIndex = 5;
			} else if (lang.equals("KO")) {
				GLLiveActivity.languageIndex = 6;
			}

			if (lang.equals("CH") || lang.equals("ZH")) {
				GLLiveActivity.languageIndex = 7;
			}
		}

		String username;
		String password;

		// Both null means the stored credentials are used. Exactly one null means none are sent.
		// Both non-null are used as given. They are saved and appended only when both end up
		// non-empty.
		if (user == null || pass == null) {
			if (user == null && pass == null) {
				username = GLLiveActivity.getUsername();
				password = GLLiveActivity.getPassword();
			} else {
				username = "";
				password = "";
			}
		} else {
			username = user;
			password = pass;
		}

		// A numeric id equal to zero is replaced by the secure android_id setting. A non-numeric
		// id makes parseLong throw, and the catch keeps the id unchanged.
		String udid = Device.getDeviceId();

		try {
			if (Long.parseLong(udid) == 0) {
				udid = Settings.Secure.getString(this.getContentResolver(), "android_id");
			}
		} catch (Exception e) {
			;
		}

		// The id is encrypted before insertion, so the address does not carry it as read from the
		// device.
		udid = Encrypter.crypt(udid);
		GLLiveActivity.currentUrl = GLLiveActivity.liveUrlTemplate;
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl.replace("UDID", udid);
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl.replace("LANG", lang);
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl
				.replace("DEVICE_ANDROID", Build.MANUFACTURER + "_" + Build.MODEL);
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl.replace("FIRMWARE_ANDROID", Build.VERSION.RELEASE);
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl.replace("GGI_GAME", GLLiveActivity.ggiName);
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl.replace("GAMEVERSION", GLLiveActivity.gameVersion);
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl.replace("WIDTH", String.valueOf(GLLiveActivity.screenWidth));
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl.replace("HEIGHT", String.valueOf(GLLiveActivity.screenHeight));

		// Non-empty credentials are first persisted, encrypted, through saveUsername and
		// savePassword, and then appended in encrypted form too.
		if (!username.equals("") && !password.equals("")) {
			GLLiveActivity.saveUsername(username);
			GLLiveActivity.savePassword(password);

			String cryptUser = Encrypter.crypt(username);
			String cryptPassword = Encrypter.crypt(password);
			GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + "&username=" + cryptUser;
			GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + "&password=" + cryptPassword;
		}

		if (GLLiveActivity.quickLogin) {
			GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + "&quicklogin=yes";
		} else {
			GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + "&quicklogin=no";
		}

		String trophiesString = "";

		// If the encoding fails, the address carries an empty trophies value.
		try {
			trophiesString = URLEncoder.encode(trophies, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + "&trophies=" + trophiesString;

		if (urlSuffix != null) {
			GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + urlSuffix;
		}

		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + "&type=GOOGLEMP";
		// setMPLogout writes this flag. While it is yes, every address carries ismplogout=yes.
		SharedPreferences settings = this.getSharedPreferences("GLPrefsFile", 0);
		String mpLogout = settings.getString("mplogout", "");

		if (mpLogout.equals("yes")) {
			GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + "&ismplogout=yes";
		}

		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl + "&enc=1";
		// Spaces are stripped last because the manufacturer, model and release strings can contain
		// them. The same pass also removes spaces from the suffix and from the encoded values.
		GLLiveActivity.currentUrl = GLLiveActivity.currentUrl.replaceAll(" ", "");
		// The load runs on activeInstance's UI thread, so this method can be reached from a worker
		// thread. PageLoader receives this activity, and the address waits for it in currentUrl.
		activeInstance.runOnUiThread(new PageLoader(this));
	}

	/**
	 * With true, the user is asked to confirm through a dialog whose listeners are built from this
	 * activity. With false, the method records the login state, clears cookies, brings the game
	 * activity back when it is singleInstance, and finishes.
	 */
	void showExitDialog(boolean hasErrors) {
		if (hasErrors) {
			DialogClickListener listener = new DialogClickListener(this);

			try {
				AlertDialog dlg = new AlertDialog.Builder(this)
						.setNegativeButton(this.getString(GLLiveActivity.noStrings[GLLiveActivity.languageIndex]),
								listener)
						.setPositiveButton(this.getString(GLLiveActivity.yesStrings[GLLiveActivity.languageIndex]),
								listener)
						.setTitle("Game LIVE!").setMessage(
								this.getPackageName().equals(this.gamePackage)
										? this.getString(GLLiveActivity.exitConfirmStrings[GLLiveActivity.languageIndex])
										: this.getString(
												GLLiveActivity.b2gConfirmStrings[GLLiveActivity.languageIndex]))
						.setOnCancelListener(new DialogCancelListener(this))
						.setOnKeyListener(new DialogKeyListener(this)).create();

				// Touches outside the dialog are ignored, so only the buttons and the cancel and
				// key listeners can close it.
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			} catch (Exception e) {
				;
			}
		} else {
			// For example, a stored user with an empty password gives LOGIN_NO_CREDENTIALS. When
			// both are present, the result is LOGIN_AUTO if autoLogin is set and LOGIN_MANUAL
			// otherwise. Each check reads the credentials again through the getters.
			if (GLLiveActivity.getUsername().length() == 0 || GLLiveActivity.getPassword().length() == 0) {
				GLLiveActivity.loginState = LOGIN_NO_CREDENTIALS;
			}

			if (GLLiveActivity.getUsername().length() > 0 && GLLiveActivity.getPassword().length() > 0) {
				GLLiveActivity.loginState = GLLiveActivity.autoLogin ? LOGIN_AUTO : LOGIN_MANUAL;
			}

			// Clears every cookie held by the web view's cookie store before leaving, so the next
			// page session starts without them.
			CookieManager.getInstance().removeAllCookie();

			try {
				// If the game activity cannot be found, the exception is ignored and this activity
				// simply finishes.
				PackageManager pm = this.getPackageManager();
				ComponentName cn = new ComponentName("com.solsatra.android.ANMP.GloftD3HM",
						"com.solsatra.android.ANMP.GloftD3HM.GLGame");
				ActivityInfo info = pm.getActivityInfo(cn, 0);

				// singleInstance: the game has to be brought back explicitly
				if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
					Intent intent = new Intent(this, GLGame.class);
					this.startActivity(intent);
				}
			} catch (PackageManager.NameNotFoundException e) {
				;
			}

			this.finish();
		}
	}

	private void reloadPage() {
		loadUrl("", null, null);
	}

	/**
	 * getLaunchIntentForPackage returns null when the package is absent or has no launcher entry.
	 * addCategory then throws, and the catch offers the install dialog, but only when failUrl is
	 * set.
	 */
	void launchPackage(String address) {
		try {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent = this.getPackageManager().getLaunchIntentForPackage(address);
			intent.addCategory("android.intent.category.LAUNCHER");
			this.startActivity(intent);
		} catch (Exception e) {
			if (!this.failUrl.equals("")) {
				LaunchFailListener listener = new LaunchFailListener(this);
				AlertDialog dlg = new AlertDialog.Builder(this)
						.setNegativeButton(this.getString(GLLiveActivity.noStrings[GLLiveActivity.languageIndex]),
								listener)
						.setPositiveButton(this.getString(GLLiveActivity.yesStrings[GLLiveActivity.languageIndex]),
								listener)
						.setTitle("Game LIVE!")
						.setMessage(this.getString(GLLiveActivity.installGameStrings[GLLiveActivity.languageIndex]))
						.setOnKeyListener(new ActivityKeyListener(this)).show();
			}
		}

	}

	/**
	 * Null or empty addresses are ignored. A failed start, such as no app able to handle the
	 * address, is swallowed.
	 */
	void openUrl(String url) {
		if (url != null && url.length() > 0) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				this.startActivity(intent);
			} catch (Exception e) {
				;
			}
		}

	}

	/**
	 * If no installed app can handle the original URI, the vnd.youtube: prefix is removed and the
	 * rest is used as the v parameter of the web watch page. For example, vnd.youtube:abc becomes
	 * watch?v=abc.
	 */
	void openYoutube(String url) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

		if (getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {

			String id = url.replace("vnd.youtube:", "");
			intent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://www.youtube.com/watch?v=" + id));
		}

		this.startActivity(intent);
	}

	/**
	 * Looks only in the app's cache directory. Entries written by saveToCache show up here.
	 */
	static boolean existsInCache(String fileName) {
		File path = SUtils.getContext().getCacheDir();
		File file = new File(path, fileName);
		return file.exists();
	}

	/**
	 * Returns the decoded bitmap, or null after a malformed address or an I/O failure.
	 * BitmapFactory also returns null for data it cannot decode.
	 */
	static Bitmap fetchImage(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return bitmap;
		} catch (MalformedURLException e) {
			;
		} catch (IOException e) {
			;
		}

		return null;
	}

	public static Activity getActivityContext() {
		return GLLiveActivity.activeInstance;
	}

	/**
	 * Builds a query string of game, network, SIM, device, version and language fields. It uses
	 * activeInstance, so an activity must already exist. If the package info is missing,
	 * versionCode stays 0.
	 */
	private static String getBillingQuery(String gamecode) {
		Device device = new Device();
		Locale current = Locale.getDefault();
		int versionCode = 0;

		try {
			versionCode = activeInstance.getPackageManager().getPackageInfo(activeInstance.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { }

		return "game=" + Device.ValidateStringforURL(gamecode) + "&network_country_ISO="
				+ Device.ValidateStringforURL(Device.getNetworkCountryIso()) + "&network_operator="
				+ Device.ValidateStringforURL(Device.getNetworkOperator()) + "&network_operator_name="
				+ Device.getNetworkOperatorName() + "&sim_country_iso="
				+ Device.ValidateStringforURL(Device.getSimCountryIso()) + "&sim_operator="
				+ Device.ValidateStringforURL(Device.getSimOperator()) + "&sim_operator_name="
				+ Device.getSimOperatorName() + "&line_number=" + Device.ValidateStringforURL(Device.getLineNumber())
				+ "&is_network_roaming=" + Device.getIsRoaming() + "&android_build_device=" + Device.getDevice()
				+ "&android_build_model=" + Device.getPhoneModel() + "&supportswap=" + "1" + "&supports_sms=" + "1"
				+ "&d=" + SUtils.GetSerialKey() + "&game_version=" + 15221
				+ "&lang=" + Device.ValidateStringforURL(current.getLanguage().toLowerCase());
	}

	/**
	 * Returns the whole body with a newline after every line, so a body of a, newline, b comes
	 * back as a, newline, b, newline. content is set only after reading ends, so any failure
	 * returns null. The finally block closes the reader and shuts down the client's connection
	 * manager on every path.
	 */
	static String getHttpResponse(String url) {
		BufferedReader reader = null;
		String content = null;
		HttpClient client = null;

		try {
			client = new DefaultHttpClient();

			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer stringBuffer = new StringBuffer("");
			String line = "";

			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line + "\n");
			}

			reader.close();
			content = stringBuffer.toString();
		} catch (Exception e) {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e1) {
				return content;
			}

			return content;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				;
			}
			if (client != null)
				client.getConnectionManager().shutdown();
		}

		return content;
	}

	/**
	 * During a session started without autoLogin, this returns the in-memory value. Otherwise it
	 * lazily initialises DataSharing, decrypts the stored pass-2 value and removes spaces. A
	 * decryption failure yields an empty string.
	 */
	public static String getPassword() {
		String pass;

		if (GLLiveActivity.sessionStarted && !GLLiveActivity.autoLogin) {
			pass = GLLiveActivity.savedPassword;
		} else {
			if (DataSharing.getContext() == null) {
				DataSharing.init(SUtils.getContext());
			}

			pass = DataSharing.getSharedValue("pass-2");

			try {
				if (!pass.equals("")) {
					pass = Encrypter.decrypt(pass);
					pass = pass.replaceAll(" ", "");
				}
			} catch (Exception e) {
				pass = "";
			}
		}

		return pass;
	}

	public static String getUserId_2() {
		return GLLiveActivity.userId;
	}

	/**
	 * Same rules as getPassword, applied to the user-2 value and savedUsername.
	 */
	public static String getUsername() {
		String user;

		if (GLLiveActivity.sessionStarted && !GLLiveActivity.autoLogin) {
			user = GLLiveActivity.savedUsername;
		} else {
			if (DataSharing.getContext() == null) {
				DataSharing.init(SUtils.getContext());
			}

			user = DataSharing.getSharedValue("user-2");

			try {
				if (!user.equals("")) {
					user = Encrypter.decrypt(user);
					user = user.replaceAll(" ", "");
				}
			} catch (Exception e) {
				user = "";
			}
		}

		return user;
	}

	/**
	 * Hands the work to TrophyPopupTask on a new thread. iface receives the success or failure
	 * callback.
	 */
	public static void popupTrophy(Activity activity, RelativeLayout layout, int trophy,
			NotifyTrophyInterface iface) {
		new Thread(new TrophyPopupTask(activity, trophy, layout, iface)).start();
	}

	public static void popupWelcomeUser(Activity activity, RelativeLayout layout) {
		new Thread(new WelcomePopupTask(activity, layout)).start();
	}

	/**
	 * Returns null when the file is missing or cannot be read or decoded.
	 */
	static Bitmap readFromCache(String fileName) {
		Bitmap bitmap = null;

		try {
			File path = SUtils.getContext().getCacheDir();
			File file = new File(path, fileName);
			if (file.exists()) {
				InputStream input = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			}
		} catch (Exception e) {
			;
		}

		return bitmap;
	}

	/**
	 * A non-null password is stored encrypted. Null deletes the stored value and also turns off
	 * autoLogin.
	 */
	static void savePassword(String password) {
		if (DataSharing.getContext() == null) {
			DataSharing.init(SUtils.getContext());
		}

		if (password != null) {
			DataSharing.setSharedValue("pass-2", Encrypter.crypt(password));
		} else {
			DataSharing.deleteSharedValue("pass-2");
			GLLiveActivity.autoLogin = false;
		}

	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect. Any error, including a null
	 * image, is swallowed, and the cache entry may then be missing.
	 */
	static void saveToCache(Bitmap image, String fileName) {
		try {
			File path = SUtils.getContext().getCacheDir();
			File file = new File(path, fileName);
			FileOutputStream stream = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Same contract as savePassword, for the user-2 value.
	 */
	static void saveUsername(String username) {
		if (DataSharing.getContext() == null) {
			DataSharing.init(SUtils.getContext());
		}

		if (username != null) {
			DataSharing.setSharedValue("user-2", Encrypter.crypt(username));
		} else {
			DataSharing.deleteSharedValue("user-2");
			GLLiveActivity.autoLogin = false;
		}

	}

	/**
	 * Clears both stored credentials, which also disables autoLogin. commit writes the flag
	 * synchronously, so a following loadUrl already adds ismplogout=yes.
	 */
	public static void setMPLogout() {
		GLLiveActivity.saveUsername(null);
		GLLiveActivity.savePassword(null);
		SharedPreferences settings = SUtils.getContext().getSharedPreferences("GLPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mplogout", "yes");
		editor.commit();
	}

	/**
	 * Starts one PopupMessageTask thread for each message. cMessageQueueThread calls this to space
	 * its messages out.
	 */
	static void showPopupMessage(Activity activity, RelativeLayout layout, String message, boolean trophy, Bitmap icon,
			Bitmap header) {
		new Thread(new PopupMessageTask(activity, icon, header, trophy, message, layout)).start();
	}

	/**
	 * Returning true consumes every trackball event, so none reach the web view or the layout.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The screen size is refreshed first because any reload below writes it into the address.
		this.display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
		GLLiveActivity.screenWidth = this.display.getWidth();
		GLLiveActivity.screenHeight = this.display.getHeight();

		// Landscape after portrait, with no popup or a hidden one: hide the keyboard and reload
		// with popup=no.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!this.wasStopped && this.lastOrientation == 1
					&& (this.popupState == STATE_NONE || this.popupState == STATE_HIDDEN)) {
				this.softKeyboard.hide();
				if (this.popupState == STATE_HIDDEN || this.popupState == STATE_NONE) {
					this.loadUrl("&popup=no", null, null);
				}
			}

			this.lastOrientation = 0;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait after landscape: the keyboard is hidden when a popup is showing or hidden,
			// but the page reloads only in the hidden state.
			if (!this.wasStopped && this.lastOrientation == 0
					&& (this.popupState == STATE_POPUP || this.popupState == STATE_HIDDEN)) {
				this.softKeyboard.hide();
				if (this.popupState == STATE_HIDDEN) {
					this.loadUrl("&popup=no", null, null);
				}
			}

			this.lastOrientation = 1;
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only one instance stays alive. An older one is finished, and a failure to finish it is
		// ignored.
		if (GLLiveActivity.activeInstance != null && GLLiveActivity.activeInstance != this) {
			try {
				GLLiveActivity.activeInstance.finish();
			} catch (Exception e) {
				;
			}
		}

		GLLiveActivity.activeInstance = this;
		GLLiveActivity.alive = true;

		if (DataSharing.getContext() == null) {
			DataSharing.init(this);
		}

		Intent intent = this.getIntent();
		// Missing trophies and gginame extras get defaults, so loadUrl always has strings to put
		// into the address.
		GLLiveActivity.trophies = intent.getStringExtra("trophies");

		if (GLLiveActivity.trophies == null) {
			GLLiveActivity.trophies = "";
		}

		GLLiveActivity.ggiName = intent.getStringExtra("gginame");
		if (GLLiveActivity.ggiName == null) {
			GLLiveActivity.ggiName = "YOUR_GGI_ID";
		}

		// An explicit createaccount extra makes goto_page be ignored.
		boolean createAccount = intent.getBooleanExtra("createaccount", false);
		boolean resetPassword = false;
		String gotoPage;
		if (!createAccount) {
			gotoPage = intent.getStringExtra("goto_page");
		} else {
			gotoPage = null;
		}

		// Only the friends, wall and trophies pages can be scrolled to
		if (gotoPage != null && !gotoPage.equals("myfriends") && !gotoPage.equals("mywall")
				&& !gotoPage.equals("mytrophies")) {
			// A value that is not a scroll target is turned into a flag when it is createaccount
			// or resetpassword, and dropped otherwise. For example, goto_page=resetpassword leads
			// to the resetpassword load below, using stored credentials.
			if (gotoPage.equals("createaccount")) {
				createAccount = true;
			} else if (gotoPage.equals("resetpassword")) {
				resetPassword = true;
			}
			gotoPage = null;
		}

		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		GLLiveActivity.quickLogin = intent.getBooleanExtra("quicklogin", false);
		// The screen size must be known before loadUrl, because the address carries it.
		this.display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
		GLLiveActivity.screenWidth = this.display.getWidth();
		GLLiveActivity.screenHeight = this.display.getHeight();
		this.startBackgroundTask();

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// For example, density 1.5 gives 90 pixels.
		GLLiveActivity.popupSize = (int) (60.0f * this.getResources().getDisplayMetrics().density);
		this.layout = new LiveLayout(this, this);
		this.layout.setBackgroundResource(R.drawable.gl_background);
		this.popupHolder = new PopupHolder(this);
		this.setContentView(this.layout);

		// Exactly one address is loaded. The createaccount flag wins, then resetpassword, then a
		// scroll target, and last the plain page. Only the last two pass the username and password
		// extras.
		if (createAccount) {
			this.loadUrl("&createaccount=yes&ismplogout=yes", null, null);
		} else if (resetPassword) {
			this.loadUrl("&resetpassword=yes&ismplogout=yes", null, null);
		} else if (gotoPage != null) {
			this.loadUrl("&scrollto=" + gotoPage, username, password);
		} else {
			this.loadUrl("", username, password);
		}

		// Created after the first load. onStop and onConfigurationChanged call hide on it and so
		// rely on onCreate having finished.
		this.softKeyboard = new SoftKeyboard(this, GLLiveActivity.activeInstance, this.layout);
		// Set last, so the loadUrl above reads stored credentials during the first session in the
		// process.
		GLLiveActivity.sessionStarted = true;
	}

	@Override
	public void onDestroy() {
		GLLiveActivity.alive = false;
		layout.removeAllViews();
		// Views are detached before the web view is destroyed. The gc call is only a hint to the
		// runtime.
		layout.destroyDrawingCache();

		if (webView != null) {
			webView.destroy();
			webView.destroyDrawingCache();
			System.gc(); // tells the gc to work
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = true;

		// Tracking the menu key lets the framework report a long press to onKeyLongPress, which
		// consumes it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			event.startTracking();
		} else if (keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_CAMERA) { // CALL and CAMERA are swallowed
			rv = super.onKeyDown(keyCode, event);
		}

		return rv;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyLongPress(keyCode, event);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rv = true;

		// Back is handled on key-up. The exit confirmation is shown and the key never reaches
		// super.onKeyUp, so the default back action does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog(true);
		} else if (keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_CAMERA) { // CALL and CAMERA are swallowed
			rv = super.onKeyUp(keyCode, event);
		}

		return rv;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reasserted on every resume so static helpers and loadUrl's UI-thread hop reach the
		// activity in front.
		GLLiveActivity.activeInstance = this;
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalyticsTracker.activityStart(this);
		// After a stop with the screen on, the page is reloaded with popup=no unless the activity
		// was opened to create an account.
		if (this.wasStopped) {
			boolean createAccount = this.getIntent().getBooleanExtra("createaccount", false);

			if (!createAccount) {
				this.loadUrl("&popup=no", null, null);
			}
		}

		this.wasStopped = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalyticsTracker.activityStop(this);
		PowerManager pm = (PowerManager) this.getSystemService("power");

		// Only a stop with the screen on counts as leaving the activity. A stop caused by the
		// screen turning off keeps everything and schedules no reload.
		if (pm.isScreenOn()) {
			this.wasStopped = true;
			this.softKeyboard.hide();

			// The web view is torn down only when a popup dialog exists. onStart reloads the page
			// in either case because wasStopped is set.
			if (this.popupHolder.dialog != null) {
				try {
					this.popupHolder.dialog.dismiss();
				} catch (Exception e) {
					;
				}

				this.popupHolder.dialog = null;
				this.popupHolder.shown = false;
				this.layout.removeAllViews();

				if (this.webView != null) {
					this.webView.destroy(); // getting rid of webview
				}

				this.webView = null;

				System.gc(); // tells the gc to work
			}
		}
	}

	/**
	 * Callbacks passed to TrophyPopupTask by popupTrophy, one for a failed trophy notice with its
	 * message and one for a successful notice.
	 */
	public interface NotifyTrophyInterface {
		void onTrophyNotifyFailed(Activity activity, int trophy, String message);

		void onTrophyNotifySuccess(Activity activity, int trophy);
	}

	/**
	 * Queues popup messages and starts them one at a time, four seconds apart, from a single
	 * worker. running is true exactly while a worker may still poll the queue.
	 */
	static class cMessageQueueThread implements Runnable {
		boolean running = false;
		Queue queue = new LinkedList();
		cMessageQueueThread workerThread = this;

		public cMessageQueueThread() {
		}

		/**
		 * Enqueues under the object's lock and starts a worker only if none is running, so any
		 * number of callers produce at most one worker.
		 */
		public synchronized void addMessage(Activity activity, RelativeLayout layout, String message, boolean trophy, Bitmap icon, Bitmap header) {
			try {
				this.queue.offer(new PopupMessage(this, activity, layout, message, trophy, icon, header));
				if (!this.running) {
					// the one worker runs from here until it finds the queue empty
					this.running = true;
					new Thread(this.workerThread).start();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {
			PopupMessage popup;
			do {
				// Polling and clearing running happen under the same lock as addMessage. A message
				// added after the queue empties therefore sees running false and starts a new
				// worker, and no message is left behind.
				synchronized (this) {
					popup = (PopupMessage) this.queue.poll();
					this.running = popup != null;
				}
				if (popup != null) {
					GLLiveActivity.showPopupMessage(popup.activity, popup.layout, popup.message, true, popup.icon, popup.header);

					try {
						// showPopupMessage returns at once on its own thread, so this sleep is
						// what spaces consecutive popups.
						Thread.sleep(4000L);
					} catch (InterruptedException e) {
					}
				}
			} while (popup != null);
		}
	}
}
