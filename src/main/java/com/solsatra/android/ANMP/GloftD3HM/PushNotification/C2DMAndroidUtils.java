/*
 * Connects the game to a C2DM push service. It fetches and posts access tokens, sends, schedules
 * and deletes push messages, and builds the notifications and launch intents for pushes that
 * arrive. Every member is static and shares state: a weak reference to the current activity, which
 * Init or InstallerInit must set before most other calls; a cache of service hosts; and flags read
 * by native code. Credentials flow in a fixed order: SetOfflineDeviceCredential makes a device id,
 * GetJanusToken fetches its token, and PostJanusToken binds the token to the registration id. Only
 * after that can SetOnlineUserCredential and SendPush find the stored tokens they need.
 */
package com.solsatra.android.ANMP.GloftD3HM.PushNotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.R;
import com.google.android.c2dm.C2DMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class C2DMAndroidUtils {
	private static String TAG = "C2DMAndroidUtils";
	/**
	 * Weak, so holding it does not keep a finished activity alive. Calls made after the activity
	 * is collected pass null to Prefs and C2DMessaging.
	 */
	private static WeakReference<Activity> activityRef;
	/**
	 * Maps a service name such as auth or message to the host returned by the locator. The cache
	 * lasts until Init replaces it.
	 */
	private static HashMap<String, String> pandoraUrlCache;

	private static String SENDER_EMAIL = "push-sender@mail.example";

	private static final String PACKAGE_NAME = "com.solsatra.android.ANMP.GloftD3HM";
	private static final String GAME_CLASS_NAME = "com.solsatra.android.ANMP.GloftD3HM.GLGame";
	private static String TYPE_PLAY = "play";
	private static String TYPE_URL = "url";
	private static String TYPE_INFO = "info";
	private static String TYPE_LAUNCH = "launch";

	private static int ENABLE_FLAG = 1;

	private static int notificationCounter = 0;

	/**
	 * Applies only to opening the connection; reading the response has no timeout set here.
	 */
	private static int CONNECT_TIMEOUT_MS = 500;

	private static String PANDORA_URL = "https://service-locator.example:20000";
	private static String CLIENT_ID = "YOUR_CLIENT_ID";

	private static String SERVICE_AUTH = "auth";
	private static String SERVICE_MESSAGE = "message";

	private static String CREDENTIAL_TYPE_ANDROID = "android";

	private static String PREFIX_LIVE = "gllive";
	private static String TRANSPORT_C2DM = "c2dm";

	private static String KEY_SUBJECT = "subject";
	private static String KEY_USERNAME = "username";
	private static String KEY_TYPE = "type";
	private static String KEY_BODY = "body";
	private static String KEY_URL = "url";

	private static Bundle bundleData;
	private static String lidTag="lID";
	
	public static boolean debugMode = false;
	/**
	 * Set by InstallerOnCreate from the autoStartGame extra or by getLaunchIntent, and reported to
	 * native code by LaunchGamebyNotification.
	 */
	private static boolean launchedByNotification = false;
	public static boolean pushEnabled = false;

	/**
	 * Switches SendPush to the device's own offline id and token. It is set only for the length of
	 * a SendPushToMyself call.
	 */
	private static boolean sendingToSelf = false;
	private static boolean googleTokenReady = false;

	/**
	 * Restores the signed-in user id from preferences, initializes local pushes and starts with an
	 * empty host cache before the native side is initialized.
	 */
	public static void Init(Activity mActivity) {
		activityRef = new WeakReference<Activity>(mActivity);
		C2DMReceiver.userId = Prefs.get(mActivity).getString("UserID", null);
		
		LocalPushManager.Init();
		
		pandoraUrlCache = new HashMap<String, String>();
		nativeInit();
	}

	public static native void nativeInit();

	public static void InstallerInit(Activity mActivity) {
		activityRef = new WeakReference<Activity>(mActivity);
	}

	public static void VideoOnCreate() {
		try {
			EnableDisablePushNotifications(activityRef.get(), 1);

		} catch (Exception e) {
		}
	}

	/**
	 * Push notifications stay disabled while the installer runs, and InstallerOnFinish turns them
	 * back on. The device registers with C2DM here only if it has no registration id yet.
	 */
	public static void InstallerOnCreate(Intent intent) {
		// Disable push notifications.
		EnableDisablePushNotifications(activityRef.get(), 0);

		if (intent != null && intent.getExtras() != null)
			launchedByNotification = intent.getExtras().getBoolean(
					"autoStartGame");

		// if not registered yet
		if (isEmptyOrNull(C2DMessaging.getRegistrationId(activityRef.get())))
			C2DMessaging.register(activityRef.get(), SENDER_EMAIL);
	}

	public static void InstallerOnFinish() {
		// Enable push notifications
		EnableDisablePushNotifications(activityRef.get(), 1);
		if (isEmptyOrNull(C2DMessaging.getRegistrationId(activityRef.get()))) {
		}

	}

	public static void ResetLaunchStatus() {
		launchedByNotification = false;
	}

	public static int LaunchGamebyNotification() {
		if (launchedByNotification) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int HasPushNotification() {
		return 0;
	}

	public static void ShowAlert() {
	}

	public static void ResetNotificationStatus() {
	}

	public static void EnableDisablePushNotifications(int what) {
		EnableDisablePushNotifications(activityRef.get(), what);
	}

	/**
	 * The preference is written through activityRef, not the context argument. A value other than
	 * 0 or 1 leaves the flag unchanged, though the editor still commits.
	 */
	public static void EnableDisablePushNotifications(Context context, int what) {
		SharedPreferences.Editor myPrefs = Prefs.get(activityRef.get()).edit();

		if (what == 1) {
			myPrefs.putBoolean("enablePushNotification", true);
		} else if (what == 0) {
			myPrefs.putBoolean("enablePushNotification", false);
		}

		myPrefs.commit();
	}

	/**
	 * Reuses a stored device id or makes a random one, then fetches and posts its token. Returns 1
	 * only if an id is stored afterwards, which SetOfflineUserCredential does only after the
	 * server accepts the token.
	 */
	public static int SetOfflineDeviceCredential() {
		SharedPreferences myPref = Prefs.get(activityRef.get());
		String applicationID = myPref.getString("RandomUserID", null);

		if (isEmptyOrNull(applicationID))
			applicationID = getRandomCredential();

		String janusToken = GetJanusToken(applicationID, applicationID,
				"android");

		if (!isEmptyOrNull(janusToken))
			SetOfflineUserCredential(applicationID, janusToken);
		else {
			// Failed getting a Janus token
			return 0;
		}

		applicationID = myPref.getString("RandomUserID", null);

		return isEmptyOrNull(applicationID) ? 0 : 1;
	}

	/**
	 * Returns the cached host, or asks the locator and caches its body. A missing body is cached
	 * as an empty string, while a failed request returns an empty string and is not cached, so it
	 * is retried on the next call.
	 */
	public static String GetPandoraURLService(String sService) {
		String url = PANDORA_URL;
		String result = "";
		HttpClient httpclient = null;

		try {
			if (pandoraUrlCache == null) {
				pandoraUrlCache = new HashMap<String, String>();
			}
			result = pandoraUrlCache.get(sService);

			if (result == null) {
				url = url + "/" + "locate?service=" + sService;

				httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					result = EntityUtils.toString(entity);
				} else {
					result = "";
				}

				pandoraUrlCache.put(sService, result);
			}
		} catch (Exception e) {
			result = "";
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		return result;
	}

	public static String encodeString(String sRaw) {
		String result = "";

		try {
			result = URLEncoder.encode(sRaw, "UTF-8");
		} catch (Exception e) {
			result = "";
		}

		return result;
	}

	public static String decodeString(String sEncoded) {
		String result = "";

		try {
			result = URLDecoder.decode(sEncoded, "UTF-8");
		} catch (Exception e) {
			result = "";
		}

		return result;
	}

	/**
	 * Sends the id and token as username and password and keeps only the last line of the response
	 * body as the access token. Any failure returns an empty string.
	 */
	public static String GetJanusToken(String id, String token,
			String credentialType) {
		String result = "";
		HttpsURLConnection conn = null;

		try {
			String url = "https://" + GetPandoraURLService(SERVICE_AUTH);

			// The values go into the query without encodeString, so they are sent exactly as
			// given.
			url = url + "/" + "authorize?client_id=" + CLIENT_ID + "&username="
					+ id + "&password=" + token + "&credential_type="
					+ credentialType + "&scope=message&access_token_only=true";

			URL postURL = new URL(url);
			conn = (HttpsURLConnection) postURL.openConnection();

			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			String line = null;

			while ((line = reader.readLine()) != null) {
				result = line;
			}
			reader.close();

			if (isEmptyOrNull(result)) {
				result = "";
			}

		} catch (Exception e) {
			result = "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		return result;
	}

	/**
	 * Binds the access token to this device's registration id, sending the locale and a replace
	 * label. Returns true only when the HTTP reason phrase is exactly OK; with no registration id,
	 * nothing is sent.
	 */
	public static boolean PostJanusToken(String janusToken, String replaceLabel) {
		boolean result = false;
		// Make registering call

		try {
			String myRegistrationID = C2DMessaging
					.getRegistrationId(activityRef.get());

			if (isEmptyOrNull(myRegistrationID)) {
				result = false;
			} else {
				String url = "https://" + GetPandoraURLService(SERVICE_MESSAGE);
				url = url + "/" + "transports/c2dm/endpoints/"
						+ myRegistrationID;

				URL postURL = new URL(url);
				HttpsURLConnection conn = (HttpsURLConnection) postURL
						.openConnection();

				conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				// setFollowRedirects is static on HttpURLConnection, so it changes the default for
				// every connection in the process.
				HttpsURLConnection.setFollowRedirects(true);
				conn.setRequestProperty("Connection", "Keep-Alive");

				String locale = Locale.getDefault().toString();
				String myMessage = "access_token=" + janusToken;
				myMessage += "&locale=" + encodeString(locale);
				myMessage += "&replace_label=" + encodeString(replaceLabel);
				// Send data
				DataOutputStream wr = new DataOutputStream(
						conn.getOutputStream());
				wr.writeBytes(myMessage);
				wr.close();

				if ("OK".equals(conn.getResponseMessage())) {
					result = true;
				} else {
					result = false;
				}

			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	public static void OpenBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		try {
			if (activityRef.get() != null) {
				activityRef.get().startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Yields android: followed by the registration id, or just android: when the device is not
	 * registered.
	 */
	public static String GetTokenID() {
		String registrationID = C2DMessaging.getRegistrationId(activityRef
				.get());

		if (!isEmptyOrNull(registrationID)) {
			return "android" + ":" + registrationID;
		} else {
			return "android" + ":";
		}
	}

	public static String GetUserID() {
		if (!isEmptyOrNull(C2DMReceiver.userId)) {
			return C2DMReceiver.userId;
		} else {
			return "user_not_found";
		}
	}

	/**
	 * Builds an id shaped like G_ID_<activity>_T_h-m-s_D_day-month-year_RN_<random>0. The month is
	 * shifted by one because Calendar months start at zero, and @ in the activity's text form
	 * becomes -.
	 */
	private static String getRandomCredential() {
		Calendar calendar = Calendar.getInstance();
		String timeDevice = "T_" + calendar.get(Calendar.HOUR_OF_DAY)
				+ "-" + calendar.get(Calendar.MINUTE) + "-"
				+ calendar.get(Calendar.SECOND) + "_";
		String dateDevice = "D_" + calendar.get(Calendar.DAY_OF_MONTH)
				+ "-" + (1 + calendar.get(Calendar.MONTH)) + "-"
				+ calendar.get(Calendar.YEAR) + "_";

		Random generator = new SecureRandom();
		String guidDevice = ("G_ID_" + activityRef.get() + "_")
				.replace("@", "-");
		String randomNumberDevice = "RN_" + generator.nextInt() + "0";

		return guidDevice + timeDevice + dateDevice + randomNumberDevice;
	}

	/**
	 * Posts the token with the device id as the replace label. The id is stored only if that post
	 * succeeds, prefixed with android: unless it already has the prefix. The prefix check matters
	 * because SetOfflineDeviceCredential passes back an id it read from preferences, which already
	 * carries the prefix.
	 */
	public static void SetOfflineUserCredential(String id, String janusToken) {
		SUtils.setContext(activityRef.get());
		String deviceID = Device.getDeviceId();

		if (isEmptyOrNull(id) || isEmptyOrNull(janusToken)
				|| isEmptyOrNull(deviceID))
			return;

		if (!PostJanusToken(janusToken, deviceID)) {
			return;
		}

		// set offline credential info
		if (!id.startsWith("android:"))
			id = "android" + ":" + id;

		SharedPreferences.Editor myPrefs = Prefs.get(activityRef.get()).edit();
		myPrefs.putString("RandomUserID", id);
		myPrefs.putString("RandomUserToken", janusToken);
		myPrefs.commit();
	}

	/**
	 * Needs the offline RandomUserID to exist first, since it serves as the replace label. The
	 * user id is stored as gllive:<userID>, and C2DMReceiver.userId is updated so GetUserID sees
	 * it at once.
	 */
	public static void SetOnlineUserCredential(String userID, String janusToken) {
		SharedPreferences info = Prefs.get(activityRef.get());
		String applicationID = info.getString("RandomUserID", null);

		if (isEmptyOrNull(userID) || isEmptyOrNull(janusToken)
				|| isEmptyOrNull(applicationID))
			return;

		if (!PostJanusToken(janusToken, applicationID)) {
			return;
		}

		// set online credential info
		userID = PREFIX_LIVE + ":" + userID;

		SharedPreferences.Editor myPrefs = info.edit();
		myPrefs.putString("UserID", userID);
		myPrefs.putString("UserIDToken", janusToken);
		myPrefs.commit();
		C2DMReceiver.userId = userID;
	}

	private static boolean isEmptyOrNull(String s) {
		return ((s == null) || (s.length() == 0));
	}

	static public void generateNotification(Context context, String appName,
			String message, Intent notificationIntent) {

		int icon = R.drawable.pn_status_icon;
		Notification notification;
		long now = System.currentTimeMillis();

		// Request code and notify id both come from the stored counter, so each of the 32 slots
		// keeps its own pending intent and extras.
		notification = new Notification(icon, message, now);

		RemoteViews contentView = new RemoteViews(PACKAGE_NAME,
				R.layout.custom_notification_layout);
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.text, appName);
		notification.contentView = contentView;
		// Each notification id has its own intent, with this notification's extras.
		notification.contentIntent = PendingIntent.getActivity(context,
				Prefs.get(context).getInt("notificationID", 0), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Notification IDs cycle through 0..31
		SharedPreferences myPref = Prefs.get(context);
		int notificationID = myPref.getInt("notificationID", 0);
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				notificationID, notification);
		SharedPreferences.Editor myPrefs = myPref.edit();
		// After id 31, the stored value wraps to 0, so the 33rd notification replaces the first
		// one if it is still shown.
		myPrefs.putInt("notificationID", (notificationID + 1) % 32);
		myPrefs.commit();
	}

	/**
	 * A url type gives a view intent only for a non-empty url. Play and launch open the game
	 * class, and play also adds autoStartGame. Any other type returns null. Building a play or
	 * launch intent also marks the game as launched by notification, even before the user taps it.
	 */
	public static Intent getLaunchIntent(Context context, String appName,
			String actionString, String url) {

		Intent launchActionIntent = null;

		if (actionString.equals(TYPE_URL)) {
			if (!isEmptyOrNull(url)) {
				try {
					launchActionIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					launchActionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (Exception e) {
				}
			}
		} else if (actionString.equals(TYPE_PLAY)
				|| actionString.equals(TYPE_LAUNCH)) {
			launchedByNotification = true;
			launchActionIntent = new Intent();
			launchActionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchActionIntent.setClassName(PACKAGE_NAME, GAME_CLASS_NAME);

			if (actionString.equals(TYPE_PLAY))
				launchActionIntent.putExtra("autoStartGame", true);
		}

		return launchActionIntent;
	}

	// The launch intent of a received push, carrying the push's values.
	public static Intent getLaunchIntent(Context context, String appName,
			String actionString, String url, Bundle extras) {
		Intent launchActionIntent = getLaunchIntent(context, appName,
				actionString, url);

		if (launchActionIntent != null && extras != null)
			launchActionIntent.putExtras(extras);

		return launchActionIntent;
	}

	// A type that getLaunchIntent has no action for shows no notification.
	public static boolean isTypeBlock(String actionString) {
		return !(actionString.equals(TYPE_PLAY) || actionString.equals(TYPE_URL)
				|| actionString.equals(TYPE_LAUNCH));
	}

	// GCM has given the device its registration id.
	public static void setGoogleTokenReady() {
		googleTokenReady = true;
	}

	/**
	 * Returns the server's push id, an alarm result for a delayed push to self, or an empty string
	 * when nothing is sent. Bundle values are cast to String, so every value must be a String.
	 * delay must be null, empty or a decimal integer, because Integer.parseInt runs outside any
	 * try.
	 */
	public static String SendPush(Bundle data, String delay, String replaceLabel) {
		String result = "";

		if (data != null) {
			String userName = "";
			String messageBody = "";
			int delaySeconds;
			String extraParams = "";
			Set<String> dataKeys = data.keySet();

			for (String key : dataKeys) {
				if (key.equals(KEY_BODY)) {
					messageBody = (String) data.get(KEY_BODY);
				} else if (key.equals(KEY_USERNAME)) {
					userName = (String) data.get(KEY_USERNAME);
				} else {
					if (!isEmptyOrNull(key)) {
						// Every key other than body and username is forwarded as an X_-prefixed
						// form field; a key subject with value hi becomes &X_subject=hi.
						extraParams += "&X_" + key + "="
								+ encodeString((String) data.get(key));
					}
				}
			}

			String accessToken = "";
			SharedPreferences myPref = Prefs.get(activityRef.get());

			// A push to self goes to the device's own offline id. Otherwise the username comes
			// from the bundle, and the signed-in user's token is used.
			if (sendingToSelf) {
				userName = myPref.getString("RandomUserID", null);
				accessToken = myPref.getString("RandomUserToken", null);
			} else {
				accessToken = myPref.getString("UserIDToken", null);
			}

			if (!isEmptyOrNull(userName) && !isEmptyOrNull(accessToken)) {
				if (isEmptyOrNull(delay)) {
					delay = "0";
				}

				delaySeconds = Integer.parseInt(delay);
				// Only pushes to self with a delay from 1 second to one day become local alarms.
				// For example, a delay of 90000 to self still goes through the server.
				if (sendingToSelf && delaySeconds > 0 && delaySeconds <= 86400) {
					// Use alarm to send the push.
					result = LocalPushManager.SetAlarm(data, delaySeconds);
				} else if (sendingToSelf && delaySeconds == 0)// If delay is 0 and we
															// are sending the push
															// to ourselves just
															// bail out.
				{
					result = "";
				} else {
					try {
						String url = "https://";
						url = url + GetPandoraURLService(SERVICE_MESSAGE);
						url = url + "/" + "messages/c2dm/" + userName;

						URL postURL;
						HttpsURLConnection postConn;

						postURL = new URL(url);
						postConn = (HttpsURLConnection) postURL.openConnection();
						postConn.setConnectTimeout(CONNECT_TIMEOUT_MS);

						postConn.setDoInput(true);
						postConn.setDoOutput(true);
						postConn.setUseCaches(false);
						postConn.setRequestMethod("POST");
						HttpsURLConnection.setFollowRedirects(true);
						postConn.setRequestProperty("Connection", "Keep-Alive");

						String myMessage = "";
						if (!isEmptyOrNull(replaceLabel)) {
							myMessage = "body=" + encodeString(messageBody) + "&delay="
									+ delay + "&replace_label="
									+ encodeString(replaceLabel)
									+ "&access_token=" + accessToken + extraParams;
						} else {
							myMessage = "body=" + encodeString(messageBody) + "&delay="
									+ delay + "&access_token=" + accessToken
									+ extraParams;
						}

						// Send data
						DataOutputStream wr = new DataOutputStream(
								postConn.getOutputStream());
						wr.writeBytes(myMessage);
						wr.close();

						String response = postConn.getResponseMessage();

						if ("OK".equals(response)) {
							InputStream is = postConn.getInputStream();

							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is));
							String line = null;

							StringBuffer pushResponse = new StringBuffer();
							try {
								while ((line = reader.readLine()) != null) {
									pushResponse.append(line);
									pushResponse.append('\r');
								}
							} finally {
								reader.close();
							}

							// Reads the value after the 7-character marker "id": " up to the next
							// quote. From {"id": "abc"} this yields abc.
							int start = pushResponse.indexOf("\"id\": \"");
							int end = pushResponse.indexOf("\"", start + 7);
							result = pushResponse.substring(start + 7, end);
						} else {
							result = "";
						}
					} catch (Exception e) {
						result = "";
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns 1 on success, else 0. Ids starting with PN_LID_ name local alarms and are cancelled
	 * on the device; others are deleted on the server. A stored offline token is required even for
	 * local alarms.
	 */
	public static int DeletePush(String pushID) {
		int retVal = 0;

		try {
			SharedPreferences myPref = Prefs.get(activityRef.get());
			String accessToken = myPref.getString("RandomUserToken", null);

			if (isEmptyOrNull(accessToken) || isEmptyOrNull(pushID))
				return 0;

			if (pushID.startsWith("PN_LID_")) {
				LocalPushManager.CancelAlarm(pushID);
				retVal = 1;
			} else {
				String url = "https://";
				url = url + GetPandoraURLService(SERVICE_MESSAGE);
				url = url + "/" + "messages/c2dm/me/" + pushID;

				URL postURL;
				HttpsURLConnection postConn;

				postURL = new URL(url);
				postConn = (HttpsURLConnection) postURL.openConnection();
				postConn.setConnectTimeout(CONNECT_TIMEOUT_MS);
				postConn.setDoInput(true);
				postConn.setDoOutput(true);
				postConn.setUseCaches(false);
				postConn.setRequestMethod("POST");
				HttpsURLConnection.setFollowRedirects(true);
				postConn.setRequestProperty("Connection", "Keep-Alive");

				String myMessage = "access_token=" + accessToken;

				// Send data
				DataOutputStream wr = new DataOutputStream(
						postConn.getOutputStream());
				wr.writeBytes(myMessage);
				wr.close();

				String response = postConn.getResponseMessage();

				if ("OK".equals(response)) {
					retVal = 1;
				}
			}

		} catch (Exception e) {
			retVal = 0;
		}

		return (retVal);
	}

	/**
	 * A null bundle is ignored, so the previously stored bundle stays readable through
	 * GetBundleData.
	 */
	public static void SetBundleData(Bundle data) {
		if (data != null) {
			bundleData = data;
		}
	}

	public static Bundle GetBundleData() {
		if (bundleData != null) {
			return bundleData;
		} else {
			return null;
		}
	}

	public static String SendPushToMyself(Bundle data, String delay,
			String replaceLabel) {
		String result = "";

		sendingToSelf = true;
		result = SendPush(data, delay, replaceLabel);
		sendingToSelf = false;

		return result;
	}

	/**
	 * Plays the default notification ringtone on the notification stream. Nothing plays if no
	 * default exists.
	 */
	public static void playNotificationSound(Context vContext) {
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (soundUri != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(vContext, soundUri);
			if (ringtone != null) {
				ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
				ringtone.play();
			}
		}
	}
}
