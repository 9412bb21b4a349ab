/*
 * Runs the game's main activity. On creation it opens the installer activity if the installer has
 * not run; otherwise it builds the text-entry box and starts the native game, after a logo video
 * on old API levels. startGame sets up native code, the social, billing and push helpers, and a
 * token-fetch thread once per process, and onResume then passes the device id to native code. Key
 * events pass through dispatchKeyEvent to onKeyDown and onKeyUp, which type into the edit box
 * while startOpenKeyboard is set and debounce back and menu before forwarding. Static helpers
 * reach the activity through the shared instance field to show localized alerts, toggle
 * fullscreen, hide the keyboard and derive persistent user and device ids.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.GLiveHTML.GLLiveActivity;
import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.ANMP.GloftD3HM.glsociallib.facebook.Facebook;
import com.solsatra.android.ANMP.GloftD3HM.glsociallib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftD3HM.iab.InAppBilling;
import com.solsatra.android.ANMP.GloftD3HM.installer.GameInstaller;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.Tracking;
import com.tapjoy.TJCOffersWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class GLGame extends GL2JNIActivity
{
	/**
	 * Default display width in pixels, cached in onCreate and refreshed by updateScreenWidth.
	 */
	public static int g_DeviceWidth;
	/**
	 * Created at most once per process and left null if its constructor throws, which is why
	 * ShowFacebookDialog and HideFacebookDialog test it before use.
	 */
	private static FacebookAndroidGLSocialLib facebook;
	/**
	 * Static, so Init and the social library run only once per process, even when the activity is
	 * created again.
	 */
	private static boolean facebook_initiated = false;
	/**
	 * Set early in onCreate; the static helpers that act on the activity read it here, so they
	 * must not run before onCreate has set it.
	 */
	public static GLGame instance;
	/**
	 * Alert text stored by showAlert just before it posts alertRunnable.
	 */
	static String alertTitle;
	static String alertMessage;
	static String alertButton;
	private static int windowFlags = Integer.MIN_VALUE;
	static final int FULLSCREEN_WINDOW_FLAGS = -2147482624;
	// The edit box.
	public EditText m_EditBox = null;
	public TextView m_TextView;
	public TextWatcher m_TextWatcher;
	public Handler viewHandler;
	/**
	 * While true, onKeyUp types key characters into m_EditBox and onPause hides the soft keyboard;
	 * an Enter key-up clears it.
	 */
	static boolean startOpenKeyboard = false;
    public static boolean isResumed = false;
    public static boolean press_volume = false;
    /**
     * Becomes 1 on the first startGame call; onResume sends the device id to native code only once
     * this is 1 and the game reports started.
     */
    private static int gameStartState = 0;
    private static Runnable alertRunnable = new ErrorDialogRunnable();
    /**
     * ShowFacebookDialog shows the dialog only while this is set, then clears it, so each request
     * shows the dialog at most once.
     */
    public static boolean facebookDialogPending = false;
    public  static boolean debugPause = false;
    private static boolean facebookDialogHidden = false;
    /**
     * Time in ms of the last accepted back key-up; onResume resets it and m_LastMenuKeyTime to the
     * current time.
     */
    private long m_LastBackKeyTime = 0L;
    private long timerBetweenGestures = 0L;
    private long timerForDPad = 0L;
    private long m_LastMenuKeyTime = 0L;
    /**
     * Minimum gaps in ms between accepted back (250) and menu (500) key-ups on non-touchpad
     * devices.
     */
    private int backKeyDelay = 250;
    private int menuKeyDelay = 500;
    /**
     * Run on a new thread from startGame, only on the call that first starts the game.
     */
    private Runnable tokenFetcher = new JanusTokenFetcher(this);
    /**
     * A Handler built without a looper binds to the constructing thread, which for an activity is
     * the main thread, so posted alerts run on the UI thread.
     */
    private Handler handler = new Handler();

    public GLGame() {
        // Sets the game name on the parent activity as soon as the object is constructed, before
        // onCreate runs.
        setGameName("DH3");
    }
   
    // start game
    
    @Override
    protected final void startGame(boolean asynInit) {
        // Skips setup when the game has already started, but the lines after this block still run
        // on every call.
        if(!IsGameStarted()){
            super.startGame(asynInit);
            if (!facebook_initiated) {
                // Native initialisation runs before the social library is created, and only once
                // per process, because of facebook_initiated.
                Init();
                try
                {
                    Log.i("Alex.Morgan", "======================START INIT FACEBOOK!");
                    facebook = new FacebookAndroidGLSocialLib(this, this);
                    Log.i("Alex.Morgan", "======================FINISHED INIT FACEBOOK!");
                }
                catch(Exception _ex) { }
                facebook_initiated = true;
            }
            // Initialize In app billing.
            InAppBilling.init(this);
            // Billing and push setup run after the parent start, on each first start of the game,
            // not just once per process.
            C2DMAndroidUtils.Init(this);
            Thread th = new Thread(tokenFetcher);
            th.start();
        }
        // Set even when the game was already started, so onResume can pass the device id to native
        // code from now on.
        gameStartState = 1;
        trackingLaunchGame();
    }

	public native void Init();

	public native boolean nativeIsInCharacterCreationMenu();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Until the installer has run, this activity only launches it by class name and finishes.
		if (!GameInstaller.sbStarted) {
			Log.i("Game", "------- Game::onCreate(), start installer ------");
			// If the installer cannot be launched, the exception is swallowed and creation carries
			// on as if it had run.
			try {
				Intent intent = new Intent();
				intent.setClassName(getPackageName(),
						getPackageName() + ".installer.GameInstaller");
				startActivity(intent);
				finish();
				return;
			} catch (Exception err) {
			}
		}
		// Reset so onUserInteraction registers the touchpad pointer once for this activity
		// instance.
		interactionHandled=false;
		// Published before the edit box and handlers are built, because the static helpers use
		// instance.
		instance = this;

		Log.d("GL2JNIActivity", "DungeonHunter3 - onCreate");

		// create global handle to talk with GUI (eg, view)
		viewHandler = new GameMessageHandler(this);

		// Initialize the edit box and its listener.
		m_EditBox = new KeyboardEditText(this, this);
		// The editor action listener, the text watcher and onKeyUp all write to or read this same
		// box.
		m_EditBox.setOnEditorActionListener(new EditorActionListener(this));
		m_TextWatcher = new EditBoxTextWatcher(this);
		m_EditBox.addTextChangedListener(m_TextWatcher);

		// API 8 and below: the logo video must finish before the game starts.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
			Log.d("GLGame",
					"=====Build.VERSION.SDK_INT logo <="
							+ android.os.Build.VERSION.SDK_INT);
			if (MyVideoView.isVideoCompleted() == 0) {
				Log.d("GLGame", "MyVideoView.isVideoCompleted() == 0");
				// Returns before the width is cached and before startGame, so on this path the
				// game is not started here.
				playLogoVideo();
				return;
			}
		}
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		g_DeviceWidth = wm.getDefaultDisplay().getWidth();
		// Synchronous start: false is passed as the asynchronous-init flag.
		startGame(false);
		Log.d("GL2JNIActivity", "DungeonHunter - onCreate - End" + " Build.VERSION.SDK_INT=" + android.os.Build.VERSION.SDK_INT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Ads are destroyed before the parent teardown, while the activity is still intact.
		if (GL2JNILib.adServer != null)
			GL2JNILib.adServer.destroyAds();
		super.onDestroy();
		// Once the installer has run, destroying this activity also ends the whole process,
		// including native state.
		if (GameInstaller.sbStarted)
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onStop() {
		Log.e("JORDAN-FIX-OK","onStop of Main Activity");
		super.onStop();
	}

	public static void Exit()
	{
		try {
			// The offer web view is closed before the app moves to the background.
			if (TJCOffersWebView.isActive)
				TJCOffersWebView.killOffer();
			sendAppToBackground();
			// Killing the current process normally does not return, so System.exit below runs only
			// if this or an earlier step fails.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
		System.exit(0);
	}

	public static void sendAppToBackground()
	{
		// Keeps the task alive but sends it behind other apps; instance must already be set.
		instance.moveTaskToBack(true);
	}

	public static void hidesoftkeyboard()
	{
		// Any failure is swallowed, for example when instance or the edit box is null.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) instance
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(instance.m_EditBox.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	public static boolean isGPUDynamicShahowGroup()
	{
		Log.e("Sam ", "Detect MODEL  = " + Build.MODEL);
		Log.e("Sam ", "Detect DEVICE = " + Build.DEVICE);
		// glGetString returns null without a current GL context, so this must run on the GL thread
		// or toLowerCase throws.
		String renderer = GLES10.glGetString(GLES10.GL_RENDERER).toLowerCase();
		Log.e("Sam ", "Detect GPU = " + renderer);
		// True when the lowercased renderer string contains either of the two checked GPU names.
		return renderer.indexOf("adreno (tm) 220") != -1 || renderer.indexOf("mali-400") != -1;
	}

	public static boolean isTapjoyBanner()
	{
		return AdServer.tapjoyBannerEnabled;
	}

	final static String alphabet  = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
	public static String generateRandomUserId(String alphabet, int size) {
		  // Each character is drawn independently and uniformly from the given alphabet; a size of
		  // 0 gives an empty string.
		  Random rand = new Random();
		  char[] ret = new char[size];
		  for(int i = 0; i < size; i++)
		   ret[i] = alphabet.charAt(rand.nextInt(alphabet.length()));
		  return new String(ret);
	}
	
	public static synchronized String getUserId_2()
	{
		// Needs SUtils to hold a context, which getActivityContext sets.
		final SharedPreferences prefs = SUtils.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
		String result = prefs.getString("userId", "");
		// Only a missing or empty stored id makes a new one, so the same 20-character id is
		// returned on every later call.
		if (result == null || "".equals(result))
		{
			// Each of the 20 characters comes from the 62 letters and digits of alphabet.
			result = generateRandomUserId(alphabet, 20);
			final SharedPreferences.Editor editer = prefs.edit();
			editer.putString("userId", result);
			// commit writes synchronously, and the method is synchronized, so two first callers
			// cannot store different ids.
			editer.commit();
		}
		return result;
	}
	
	public static String getIMEI() {
		// With no context set yet, nothing can be queried, so null is returned instead of an id.
		if (SUtils.getContext() == null) {
			return null;
		}
		final TelephonyManager tm = (TelephonyManager) SUtils.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Fallback order: telephony device id, then Build.SERIAL (API 9 and later), then
		// ro.serialno, then ANDROID_ID, then an id file in the SD folder, then a new random id.
		// The first usable value wins, and "unknown" counts as unusable. A refused phone-state
		// permission counts as no device id.
		String result = null;
		try {
			// A non-null device id is returned as is, skipping every fallback below.
			result = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		// for Tablet or any device without phone feature, use simple ID
		if (result == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// Build.SERIAL exists from API 9; if it is "unknown", result is overwritten by the
				// steps that follow.
				result = Build.SERIAL;
				if (result != null && !"unknown".equals(result)) {
					return result;
				}
			}
			try {
				Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				Method get = systemProperties.getMethod("get", String.class);
				// get is a static method, so the class object passed as receiver is ignored.
				result = (String) (get.invoke(systemProperties, "ro.serialno"));
				if (result != null && result.length() > 0
						&& !"unknown".equals(result)) {
					return result;
				}
			} catch (Exception ignored) {
			}
			// A non-empty ANDROID_ID ends the chain and is returned at the bottom.
			result = Settings.Secure.getString(SUtils.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (result == null || result.length() <= 0) {
				// fall back to an id stored on the SD card
				String nomediaPath = GL2JNILib.getSDFolder() + "/.nomedia";
				// An id written by an earlier run is reused, so the value stays stable once the
				// file exists.
				result = SUtils.ReadFile(nomediaPath);
				if (result == null || result.length() == 0) {
					UUID uuid = UUID.randomUUID();
					// A random UUID without dashes, 32 hex characters, stored so that later runs
					// read the same value.
					result = uuid.toString().replaceAll("-", "");
					SUtils.WriteFile(nomediaPath, result);
					// make the id file read-only
					try {
						File setReadOnlyFile = new File(
								nomediaPath);
						if (setReadOnlyFile.exists()) {
							// Read-only so later writes through the file API cannot replace the
							// stored id.
							setReadOnlyFile.setReadOnly();
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
		
	}

	public static String getHTTPSRequest(URL url)
   {
	   try
	   {
	       SSLContext sslcontext = SSLContext.getInstance("TLS");
	       // default trust managers: the server certificate is verified
	       sslcontext.init(null, null, null);
	       // This changes the process-wide default factory, so every later HttpsURLConnection uses
	       // it too.
	       HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
	       HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
	       try {
	           InputStream is = urlConnection.getInputStream();
	           InputStreamReader isr = new InputStreamReader(is);
	           BufferedReader rd = new BufferedReader(isr);

	           try {
	               // Only the first line of the response body is returned; an empty body gives
	               // null.
	               return rd.readLine();
	           } finally {
	               rd.close();
	           }
	       } finally {
	           // The connection is closed whether reading succeeds or throws.
	           urlConnection.disconnect();
	       }
	   } catch (IOException e) {
	       // Each checked exception leaves this method unchanged through rethrowUnchecked; the
	       // throw keyword only satisfies the compiler.
	       throw GLGame.<RuntimeException>rethrowUnchecked(e);
	   } catch (NoSuchAlgorithmException e) {
	       throw GLGame.<RuntimeException>rethrowUnchecked(e);
	   } catch (KeyManagementException e) {
	       throw GLGame.<RuntimeException>rethrowUnchecked(e);
	   }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
       // T is erased, so the cast does nothing at run time and the original checked exception
       // propagates unwrapped.
       throw (T) thrown;
   }
   
   private static native void nativeGetUDID(String udid);
   static native void nativeTTVDActiveIGM();
   
	@Override
	protected void onPause() {
		Log.e("JORDAN-FIX-OK","onPause of Main Activity, startOpenKeyboard = " + startOpenKeyboard);
		Log.i("GLGame","onPause()");
		super.onPause();
		// Push is off while paused and turned back on in onResume, unless GLLive is being opened.
		C2DMAndroidUtils.pushEnabled=false;
		if(C2DMAndroidUtils.debugMode)
		{
			// Debug mode is cleared only for this call and then restored, so onResume can still
			// act on it.
			C2DMAndroidUtils.debugMode=false;
			showPendingNotification(false);
			C2DMAndroidUtils.debugMode=true;
		}
		if(startOpenKeyboard)
		{
			Log.e("JORDAN-FIX-OK","onPause of main Activity,startOpenKeyboard = " + startOpenKeyboard);
			InputMethodManager inputMethodManager = (InputMethodManager) this
            .getSystemService(Context.INPUT_METHOD_SERVICE);
			
	        // Closes the keyboard opened for text entry before the activity loses focus.
	        inputMethodManager.hideSoftInputFromWindow(m_EditBox
	            .getWindowToken(), 0);
		}
		
		if (GL2JNILib.adServer != null)
			GL2JNILib.adServer.pauseAds();
	}

	@Override
	protected void onResume() {
		Log.e("JORDAN-FIX-OK","onResume of Main Activity");
		isResumed=true;
		if (GL2JNILib.adServer != null)
			GL2JNILib.adServer.resumeAds();
		// Resetting both timestamps makes onKeyUp ignore back for 250 ms and menu for 500 ms after
		// resuming.
		m_LastBackKeyTime = System.currentTimeMillis();
		m_LastMenuKeyTime = System.currentTimeMillis();
		super.onResume();
		// When GLLive should reopen, push stays disabled and pending notifications are not shown.
		if(GLLiveActivity.openOnResume)
		{
			GL2JNILib.openGLLive(-1);
		}
		else
		{
			C2DMAndroidUtils.pushEnabled=true;
			if(C2DMAndroidUtils.debugMode)
			{
				// Unlike in onPause, debug mode is not restored here, so it is handled once per
				// session.
				C2DMAndroidUtils.debugMode=false;
				showPendingNotification(true);
			}
			
		}
		if(TJCOffersWebView.isActive)
		{
			GL2JNILib.showFreeCash();
			Log.i("TTVD", "TJCOffersWebView.isActive 111111111111111111111111111111111111111111111111");
		}
		
		// Requires both that startGame has run and that the game reports started.
		if (gameStartState == 1 && IsGameStarted()) {
			nativeGetUDID(Device.getDeviceId());
		}
	}

	/* native functions */
	public native void nativeRetrieveItems();

	private static void RetrieveItems() {
		// instance must be set, since the native call goes through the activity object.
		instance.nativeRetrieveItems();
	}

	public static void ShowFacebookDialog()
	{
		if(facebook != null && facebookDialogPending)
		{
			Facebook.ShowDialog();
			facebookDialogPending = false;
		}
	}

	public static void HideFacebookDialog()
	{
		if(facebook != null)
		{
			// Marks the dialog hidden; nothing in this class reads the flag back.
			Facebook.HideDialog();
			facebookDialogHidden = true;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.e("JORDAN-FIX-OK","onKeyDown OF GLGame.java");
        // Returning false lets the system handle volume and focus keys.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_FOCUS)
        {
            return false;
        }       
        // On non-touchpad devices, back is left unhandled on key-down and acted on in onKeyUp,
        // with debounce.
        if (!isTouchpadDevice && keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else if (KeyEvent.KEYCODE_SEARCH == keyCode) {

			// Search and menu are consumed on key-down; onKeyUp acts on menu and swallows search.
			return true;
		}
		else if (KeyEvent.KEYCODE_MENU == keyCode) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
         if(startOpenKeyboard)
		    {
		    	// Native code sets the maximum text length.
		    	int maxKeyCount = nativeGetKeyboardMaximumKeyCount();
		    	// Keys with no Unicode character, such as DEL or Enter, insert nothing.
		    	if(event.getUnicodeChar()!=0)
		    	{
		    		try
			    	{
		    			Editable value = m_EditBox.getText();
		    			// With a maximum of 12, a box already holding 12 characters takes no more.
		    			if(value.length() < maxKeyCount)
						{
		    				// Inserts at the cursor, then the cursor is moved to the end of the
		    				// text.
		    				value.insert(m_EditBox.getSelectionStart(), Character.toString((char)event.getUnicodeChar()));
		    				
		    				m_EditBox.setText(value);
		    			    m_EditBox.setSelection(value.length());
						}

					}
			    	catch(Exception e)
			    	{

			    	}
		    	}

		    	if (keyCode == KeyEvent.KEYCODE_ENTER) {
					try
					{
						Log.e("JORDAN-FIX-OK","I'm in KeyEvent.KEYCODE_ENTER");
						// Enter hands the text view to native code as an editor action and ends
						// keyboard mode, even if the box is empty.
						nativeonEditorAction(m_TextView, keyCode, event);
						startOpenKeyboard = false;
					}
					catch(Exception e)
					{
		    			Log.e("onKeyDown","========false interupt=======");
					}

				}

				if (keyCode == KeyEvent.KEYCODE_DEL) {
					Editable value = m_EditBox.getText();
					// DEL always removes the last character, not the one before the cursor.
					int currentIndex = value.length()-1;
		    		if (currentIndex >= 0) {
		    			value.replace(currentIndex, currentIndex + 1, "", 0, 0);
		    			m_EditBox.setText(value);
		    			m_EditBox.setSelection(value.length());
		    		}
		    	}
		    }
       
       // ----------send other keycodes to .so library----------
       if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_FOCUS && GL2JNILib.isNativeLoaded())
       {
       		// Reached only when native code is loaded and the key is not a volume or focus key;
       		// characters typed above are forwarded too.
       		if (KeyEvent.KEYCODE_SEARCH == keyCode)
       			return true;
       		// ignore back and menu presses that follow too quickly
       		if (!isTouchpadDevice) {
       			if (keyCode == KeyEvent.KEYCODE_BACK) {
       				// Example: with the last accepted back at 1000 ms, a key-up at 1100 ms is 100
       				// ms later, under 250, so it is dropped and the timestamp stays at 1000.
       				if (System.currentTimeMillis() - m_LastBackKeyTime < backKeyDelay)
       					return false;
       				m_LastBackKeyTime = System.currentTimeMillis();
       			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
       				if (System.currentTimeMillis() - m_LastMenuKeyTime < menuKeyDelay)
       					return false;
       				m_LastMenuKeyTime = System.currentTimeMillis();
       			}
       		}
       		// Accepted keys go to the parent activity's key-up handler.
       		return super.onKeyUp(keyCode, event);
       }
       // Volume and focus key-ups, and every key before native code loads, go unhandled.
       return false;
    }

    @Override
    public void onUserInteraction()
    {
    	// On touchpad devices, the first user interaction registers the window's root parent as a
    	// touchpad pointer.
    	if (isTouchpadDevice && !interactionHandled) {
			interactionHandled = true;
			try
	    	{
    			View win_view = getWindow().getDecorView().getRootView();
    			if (win_view != null) {
    				ViewParent parent = win_view.getParent();
    				if (parent != null) {
    					// The call's return value only chooses whether to log; failures are
    					// ignored.
    					if (GL2JNILib.processTouchpadAsPointer(0, parent, true)) {
    						Log.d("Pat.Rivers","success processTouchpadAsPointer");
    					}
    				}
    			}
	    	}
	    	catch(Exception ex)
	    	{
	    		
	    	}
		}
		super.onUserInteraction();
    }

    /* volume key fix */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    // Volume keys return false here without calling super, so neither the views nor onKeyDown and
    // onKeyUp see them.
    if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
    {
        // press_volume is set only on key-down, for API 11 to 13 or three specific device models,
        // and is never cleared here.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1&&Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH
                		|| Build.MODEL.equals("ADR6330VW")
                		|| Build.MODEL.equals("Sony Tablet S")
                		|| Build.MODEL.equals("Transformer TF101G"))) {
            Log.e("TTVD", "SET press_volume = true");
            press_volume = true;
        }
        return false;
    }

			Log.e("JORDAN-FIX-OK", "ON dispatchKeyEvent OF GLGame.java" );
            // When a web view has focus, its key events are routed to this activity's own handlers
            // instead.
            if (getCurrentFocus() instanceof WebView) {
				Log.e("JORDAN-FIX-OK", "ON dispatchKeyEvent OF GLGame.java" + " && v instanceof WebView" );
                
                Log.d("GLGame", "not main view -> send to main view ");
                // Other actions, such as ACTION_MULTIPLE, reach no handler but are still consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.e("JORDAN-FIX-OK", "ON dispatchKeyEvent OF GLGame.java"
							+ " && v instanceof WebView"
							+ " && event.getAction() == KeyEvent.ACTION_DOWN"
							+ " && will go on onKeyDown(event.getKeyCode(), event)");
					Log.e("JORDAN-FIX-OK", "event.getKeyCode() = " + event.getKeyCode());
                    onKeyDown(event.getKeyCode(), event);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
					Log.e("JORDAN-FIX-OK", "ON dispatchKeyEvent OF GLGame.java"
							+ " && v instanceof WebView"
							+ " && event.getAction() == KeyEvent.ACTION_UP"
							+ " && will go on event.getAction() == KeyEvent.ACTION_UP");
					Log.e("JORDAN-FIX-OK", "event.getKeyCode() = " + event.getKeyCode());
                    onKeyUp(event.getKeyCode(), event);
                }
                // The key is consumed, so the focused web view never receives it.
                return true;
            }
            else
            	 return super.dispatchKeyEvent(event);
    }

	public native boolean nativeonEditorAction(TextView v, int actionId,
			KeyEvent event);

	public native void nativeHideKeyboard();

	public native void nativeGetKeyString(String s, int iScreenMode);

	/**
	 * Maximum text length for the edit box, read on each key-up in keyboard mode.
	 */
	public native int nativeGetKeyboardMaximumKeyCount();
	
	public native void nativeHandleMessage(Message msg);
	
	public static GLGame getActivityContext()
	{
		Log.d("Sam - Debug", " ###########################  Game.getActivityContext" + instance );
		// Side effect: stores the activity in SUtils, which getUserId_2 and getIMEI read their
		// context from.
		SUtils.setContext(instance);
		return instance;
	}

	public static void showAlert(String title, String msg, String btnLabel)
	{
		alertTitle = title;
		alertMessage = msg;
		alertButton = btnLabel;
		Log.i("Sam.Carter","doShowProgress");
		// The text is stored in static fields first, then the alert runnable is posted to the
		// main-thread handler.
		instance.handler.post(alertRunnable);
		
	}
	
	public static void FullScreenToggleHideBar()
	{
		// Hides the bar only on such devices, and does nothing elsewhere.
		if (IsAmazonKindleFire())
			instance.runOnUiThread(new HideBarRunnable());
	}

	public static void FullScreenToggleShowBar()
	{
		// Unlike FullScreenToggleHideBar, this runs on every device.
		instance.runOnUiThread(new FullscreenRunnable());
	}

	public static boolean IsAmazonKindleFire()
	{
		// Only the manufacturer decides; the check is a lowercase substring match.
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		String model = Build.MODEL.toLowerCase();
		if (manufacturer.indexOf("amazon") != -1)
		{
			return true;
		} // Amazon Kindle Fire
		else
		{
			return false;
		}
	}
	
	/**
	* Trackings
	*/
	public static void trackingLaunchGame()
	{
		Tracking.onLaunchGame();
	}
	
	public static void showAlertByType(int typeAlert, int stringIndex,int count) {
                // Three rows (gem reward, no connection, server busy), each with ten language
                // columns in the order of the trailing notes.
                String[][] listString={
                		{
                			"You earned %d gem(s) from Tapjoy",//English
                			"Grâce à Tapjoy, vous obtenez %d gemme(s)",//French
                			"Du hast %d Edelstein(e) von Tapjoy verdient.",//German
                			"Hai ottenuto %d gemma/e da Tapjoy",//Italian
                			"タップジョイから%dGemをゲットしました",//Japanese
                			"Tapjoy로부터 보석 %d개를 받았습니다.",//Korean
                			"Has recibido %d gema(s) de Tapjoy",//Spanish
                			"Ваши бриллианты от Tapjoy - %d",//Russian
                			"你从Tapjoy中获得了%d个宝石",//Chinese
                			"Você ganhou %d joia(s) da Tapjoy"//Portuguese
                			
                		},
                		{
                			"No Internet connection available. Please make sure your device is connected to the Internet.",//English
                			"Aucune connexion Internet disponible. Veuillez vous assurer que votre appareil est connecté à Internet.",//French
                			"Keine Internetverbindung verfügbar. Versichere dich bitte, dass dein Gerät mit dem Internet verbunden ist.",//German
                			"Nessuna connessione disponibile. Assicurati che il dispositivo sia connesso a internet.",//Italian
                			"インターネット接続を利用できません Wi-Fiネットワークに接続されているかご確認ください",//Japanese 
                			"인터넷에 연결할 수 없습니다. 장치가 인터넷에 연결되어 있는지 확인하세요.",//Korean
                			"No hay ninguna conexión a internet disponible. Por favor, asegúrate de que tu dispositivo esté conectado a internet.",//Spanish
                			"Нет соединения с Интернетом. Пожалуйста, удостоверьтесь, что ваше устройство подключено к Интернету.",//Russian
                			"无可用网络连接。请确保您的设备已连入网络。",//Chinese
                			"Conexão indisponível. Certifique-se de que seu aparelho esteja conectado à internet."//Portuguese
                		}
                		,
                		{
                			"Server busy ! Please try again later",//English
                			"Serveur occupé! S'il vous plaît réessayer plus tard",//French
                			"Server ist ausgelastet! Bitte versuchen Sie es später erneut",//German
                			"Server occupato! Riprova più tardi",//Italian
                			"サーバービジー！後でもう一度やり直してください",//Japanese 
                			"서버 작업 중! 나중에 다시 시도하십시오",//Korean
                			"Servidor ocupado! Por favor, inténtelo de nuevo más tarde",//Spanish
                			"Сервер занят! Пожалуйста, повторите попытку позже",//Russian
                			"服务器忙！请稍后再试",//Chinese
                			"Server busy ! Please try again later"//Portuguese
                			
                		}
                				
                			
                		};
			// The count is substituted only into the first row, in all ten languages. The table is
			// rebuilt on every call, so the substitution does not carry over to later calls.
			// Example: count=5 gives "You earned 5 gem(s) from Tapjoy".
			if (count != 0) {
				for (int i = 0; i < 10; i++)
					listString[0][i] = listString[0][i].replace("%d", String.valueOf(count));
			}
			// typeAlert picks the row and stringIndex the language column; a typeAlert other than
			// 0 to 2 shows nothing, and the title is always "Tapjoy".
			switch (typeAlert) {
			case 0:
				switch (stringIndex) {
				case 0:
					showAlert("Tapjoy", listString[typeAlert][0], "OK");
					break;
				case 1:
					showAlert("Tapjoy", listString[typeAlert][1], "OK");
					break;
				case 2:
					showAlert("Tapjoy", listString[typeAlert][2], "OK");
					break;
				case 3:
					showAlert("Tapjoy", listString[typeAlert][3], "OK");
					break;
				case 4:
					showAlert("Tapjoy", listString[typeAlert][4], "OK");
					break;
				case 5:
					showAlert("Tapjoy", listString[typeAlert][5], "OK");
					break;
				case 6:
					showAlert("Tapjoy", listString[typeAlert][6], "OK");
					break;
				case 7:
					showAlert("Tapjoy", listString[typeAlert][7], "OK");
					break;
				case 8:
					showAlert("Tapjoy", listString[typeAlert][8], "OK");
					break;
				case 9:
					showAlert("Tapjoy", listString[typeAlert][9], "OK");
					break;
				default:
					// A stringIndex outside 0 to 9 falls back to the English text of the same row.
					showAlert("Tapjoy", listString[0][0], "OK");
					break;
				}
				break;

			case 1:
				switch (stringIndex) {
				case 0:
					showAlert("Tapjoy", listString[typeAlert][0], "OK");
					break;
				case 1:
					showAlert("Tapjoy", listString[typeAlert][1], "OK");
					break;
				case 2:
					showAlert("Tapjoy", listString[typeAlert][2], "OK");
					break;
				case 3:
					showAlert("Tapjoy", listString[typeAlert][3], "OK");
					break;
				case 4:
					showAlert("Tapjoy", listString[typeAlert][4], "OK");
					break;
				case 5:
					showAlert("Tapjoy", listString[typeAlert][5], "OK");
					break;
				case 6:
					showAlert("Tapjoy", listString[typeAlert][6], "OK");
					break;
				case 7:
					showAlert("Tapjoy", listString[typeAlert][7], "OK");
					break;
				case 8:
					showAlert("Tapjoy", listString[typeAlert][8], "OK");
					break;
				case 9:
					showAlert("Tapjoy", listString[typeAlert][9], "OK");
					break;
				default:
					showAlert("Tapjoy", listString[1][0], "OK");
					break;
				}
				break;
			case 2:
				switch (stringIndex) {
				case 0:
					showAlert("Tapjoy", listString[typeAlert][0], "OK");
					break;
				case 1:
					showAlert("Tapjoy", listString[typeAlert][1], "OK");
					break;
				case 2:
					showAlert("Tapjoy", listString[typeAlert][2], "OK");
					break;
				case 3:
					showAlert("Tapjoy", listString[typeAlert][3], "OK");
					break;
				case 4:
					showAlert("Tapjoy", listString[typeAlert][4], "OK");
					break;
				case 5:
					showAlert("Tapjoy", listString[typeAlert][5], "OK");
					break;
				case 6:
					showAlert("Tapjoy", listString[typeAlert][6], "OK");
					break;
				case 7:
					showAlert("Tapjoy", listString[typeAlert][7], "OK");
					break;
				case 8:
					showAlert("Tapjoy", listString[typeAlert][8], "OK");
					break;
				case 9:
					showAlert("Tapjoy", listString[typeAlert][9], "OK");
					break;
				default:
					showAlert("Tapjoy", listString[2][0], "OK");
					break;
				}
				break;
			}
		
	}
	
	/**
	 * Accepts only ASCII digits and letters, the same 62 characters as alphabet.
	 */
	static boolean IsValidChar(char c){ return (c>='0' && c<='9') || (c>='A' && c<='Z') || (c>='a' && c<='z');}
	private void updateScreenWidth() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Recomputes the width cached by onCreate.
		g_DeviceWidth = wm.getDefaultDisplay().getWidth();
	}
	
	private void enableTouchpadPointer(boolean enable){
		try{
			View win_view = getWindow().getDecorView().getRootView();
			if (win_view != null) {
				ViewParent parent = win_view.getParent();
				if (parent != null) {
					// The same registration onUserInteraction performs, without the once-only
					// interactionHandled check.
					if (GL2JNILib.processTouchpadAsPointer(0, parent, true)) {
						Log.d("Pat.Rivers","success processTouchpadAsPointer");
					}
				}
			}
		} catch(Exception ex) {
			
		}
	}
	private boolean playLogoVideo(){
		boolean ret = false;
		
		try {
			Log.i("GS3", "playLogo...");
	        
			Intent intent = new Intent();
			intent.setClassName(this.getPackageName(), this.getPackageName() + ".MyVideoView");
			// The video is the raw resource named logo, passed to MyVideoView as a resource URI.
			intent.putExtra("video_name", "android.resource://" + getPackageName() + "/raw/logo");
			this.startActivity(intent);
			ret = true;
			
		} catch (Throwable e) {
			// Catches any Throwable, so a failed launch returns false instead of crashing.
			e.printStackTrace();
		}
		
		return ret;
	}

}
