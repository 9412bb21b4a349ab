/*
 * Runs the installer activity that, before the game starts, reads a pack header from the data
 * server, finds listed files that are missing or corrupt, asks how to connect, downloads and
 * unzips those files, and then launches the game activity. A worker thread started in onStart
 * loops in run(), advancing state (a screen) and subState (a step inside it) every 20 to 50 ms.
 * Clicks and back keys on the UI thread move state through handleButtonClick and setState.
 * setState resets subState to stepReset, so each state's entry work runs on the next worker pass
 * after its layout is posted.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.solsatra.android.ANMP.GloftD3HM.R;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.XPlayer;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.ZipFile;
import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.CRC;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.Downloader;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.HttpClient;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.InstallHelper;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.InstallerCallbacks;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.PackEntry;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.PackLoader;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.Tracker;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.Tracking;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Implements Runnable so that onStart can give this same instance to a Thread; run() then drives
 * the state machine, while the UI thread only posts layouts and handles input.
 */
public class GameInstaller extends Activity implements InstallerCallbacks,
		Runnable {
	/**
	 * Set in onCreate and read by detectWifiMode and Tracking.init, so it must be assigned before
	 * the worker reaches stateLogo.
	 */
	public static TelephonyManager mDeviceInfo;
	private static AlertDialog m_Dialog;
	/**
	 * Byte count reported by m_pDownloader, refreshed on every stepDownloading pass and shifted
	 * right by 10 into downloadedKb.
	 */
	public static int m_iDownloadedSize;

	/**
	 * Sum of the packed sizes of the required files, rebuilt by prepareRequiredFiles;
	 * stepStartDownloader copies it into requiredBytes before starting the download.
	 */
	public static int m_iRealRequiredSize;
	/**
	 * Static, so one downloader created on the first download is reused through setFiles for later
	 * downloads, including by a later activity instance.
	 */
	public static Downloader m_pDownloader;

	/**
	 * Set just before the game activity starts; it ends the worker loop and tells onDestroy not to
	 * kill the process. A new version search clears it.
	 */
	public static boolean sbStarted = false;
	public static boolean sbFinished = false;
	/**
	 * True while the window lacks focus; run() waits on it so the game is launched only once the
	 * installer is in front.
	 */
	public static boolean s_isPauseGame = false;
	public static GameInstaller m_sInstance = null;
	public static String mPreferencesName = "GLGamePrefs";
	public static String m_portalCode = "";
	static String INSTALLER_ADS_URL = "http://ads.example/redir/androidwebnews.php?lg=#LANG#&from=#GAME#&udid=#ID#&version=100";
	public static String sd_folder = "/sdcard/gameloft/games/GloftD3HM";
	static String DATA_PATH = sd_folder + "/";
	public static String LIBS_PATH = "/data/data/com.solsatra.android.ANMP.GloftD3HM/libs/";
	// the QA settings (data link, wifi mode, skipped validation) live in the app's own folder,
	// which no other app writes
	static String QA_CONFIGS_PATH = "/data/data/com.solsatra.android.ANMP.GloftD3HM/qaTestingConfigs.txt";
	/**
	 * Byte offset within the pack data at which the open download stream is reading; downloadChunk
	 * reopens the stream only when a file's offset differs from it.
	 */
	static long slLastIndex = 0;
	/**
	 * Three-valued answer for checkReachable: null means no answer yet, and checkReachable turns a
	 * null that lasts past its two-second wait into false.
	 */
	public static volatile Boolean isReached = null;
	/**
	 * Set by onPause and cleared by onResume; while it is set, the worker idles most states and
	 * download progress goes to a notification instead of the screen.
	 */
	public static boolean bIsPaused = false;
	/**
	 * Time of the last counted corner tap; onTouchEvent drops a tap sequence once m_delayTime
	 * (1500 ms) has passed since it.
	 */
	private static long startTime = 0;
	private static int leftTapCount = 0;
	private static int rightTapCount = 0;
	private static int TAP_COUNT_MAX = 3;
	/**
	 * Side length in pixels of the touch corners, computed on the first touch from a dimension
	 * string.
	 */
	private static int m_cornerSize = 0;
	private static int m_delayTime = 1500;
	private static int m_cornerExtra = 20;
	/**
	 * Guards additions to m_errorMessage, which the worker thread and the downloader path both
	 * append to.
	 */
	private static Object m_errorMessageLock = new Object();
	/**
	 * Space-separated error codes collected since the last clearErrorHistory; setState moves them
	 * to m_prevErrorMessage when it enters an error or question screen.
	 */
	private static String m_errorMessage = "";
	/**
	 * The codes shown by the three-tap error dialog, which onTouchEvent offers only while one of
	 * the screens that saved them is current.
	 */
	private static String m_prevErrorMessage = "";
	/**
	 * Progress through the corner tap sequence left, right, left, right that opens the
	 * installation info dialog.
	 */
	private static boolean statePressA = false;
	private static boolean statePressB = false;
	private static boolean statePressC = false;
	/**
	 * Both stay -1 until loadPackInfo succeeds; the info dialog leaves their lines blank while
	 * they are -1.
	 */
	private static long pack_biggestFile = -1;
	private static int pack_NoFiles = -1;
	/**
	 * Names of .so files that isRequiredFile found present and of the right size; run() loads each
	 * from LIBS_PATH before starting the game.
	 */
	private static ArrayList<String> sNativeLibs = new ArrayList<String>();
	private NotificationManager notificationManager;
	private DecimalFormat decimalFormat;
	private AssetManager assetManager;
	private HttpClient httpClient;
	/**
	 * Entries parsed from pack.info; null when no header has been loaded, which stateStart and
	 * stateLogo take as a reason to fetch one.
	 */
	Vector<PackEntry> fileList;
	/**
	 * Step within the current state; setState sets it to stepReset, and each loop pass resolves or
	 * advances it.
	 */
	private int subState;
	/**
	 * The step that was running when the cancel question opened, restored if the user answers no.
	 */
	private int savedSubState;
	private String currentFileName;
	private int previousState;
	private int unusedState;
	private PackLoader packLoader;
	private InstallHelper installHelper;
	/**
	 * Candidate folders paired with their free megabytes, filled only when chooseSdFolder finds no
	 * folder that already holds data; prepareRequiredFiles picks from it while sd_folder is empty.
	 */
	private Vector<Pair<String, Long>> sdFolderSizes;
	private ArrayList<Button> buttons;
	private Notification notification;
	private PendingIntent contentIntent;
	private Handler mainHandler;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	private WifiManager.WifiLock wifiLock;
	private DataInputStream inputStream;
	private String deviceModel;
	private Device device;
	private XPlayer player;
	public int state;
	/**
	 * -1 means no version has been stored, which isFirstInstall reports as check 4; the header
	 * step replaces it with the server's x-gl-version.
	 */
	private int currentVersion = -1;
	/**
	 * Taken from the x-gl-generic header; together with check 4 a generic build sends the flow to
	 * the unsupported-device screen.
	 */
	private boolean isGenericBuild = true;
	/**
	 * True when the QA config supplies DATA_LINK; the header request is then skipped and the link
	 * is used as given.
	 */
	private boolean overrideDataLink = false;
	/**
	 * Local copy of the pack header; onCreate deletes it when isVersionChanged reports a change so
	 * that a stale list is not reused.
	 */
	private final String packInfoPath = "/data/data/com.solsatra.android.ANMP.GloftD3HM/pack.info";
	private boolean checkedFlag = false;
	int counter = 0;
	private final boolean skipDownload = false;
	private final boolean skipChecks = false;
	private final boolean allowDefault = true;
	private int maxRetries = 7;
	private final int modeAny = 0;
	private final int modeWifiOnly = 1;
	private final int modeWifi3gOrangeIl = 2;
	/**
	 * One of modeAny, modeWifiOnly or modeWifi3gOrangeIl, set on entering stateLogo by
	 * detectWifiMode; it decides whether mobile data may be offered.
	 */
	int wifiMode = 0;
	/**
	 * Set when the Wi-Fi settings screen was opened or the task was sent back; onResume and
	 * stateWifiStep start the download once Wi-Fi is connected.
	 */
	private boolean resumeAfterWifi = false;
	/**
	 * Largest number of bytes read and written per step, so that one loop pass copies at most
	 * 32768 bytes of the header or of a file.
	 */
	private final int bufferSize = 32768;
	private final int notificationId = 7176;
	private final String gameClassName = "com.solsatra.android.ANMP.GloftD3HM.GLGame";
	private String serverUrl = "";
	/**
	 * The fileList entries that isRequiredFile reported missing or corrupt, in pack order;
	 * downloadIndex points into it.
	 */
	private Vector<PackEntry> requiredFiles = new Vector<PackEntry>();
	/**
	 * Unpacked bytes of the required files plus the largest packed file, the space needed to hold
	 * one archive while unzipping; at download start it is replaced by the packed total.
	 */
	private long requiredBytes = 0;
	/**
	 * Free megabytes last measured by getFreeSpaceMb or checkFreeSpace, compared with requiredMb
	 * to set check 1.
	 */
	int freeSpaceMb = 0;
	int requiredMb = 0;
	/**
	 * When true, isRequiredFile also compares CRCs, which only the verifying state asks for
	 * because it reads every file.
	 */
	private boolean checkingRequired = false;
	/**
	 * Packed bytes of all entries; unrequiredSize holds the packed bytes of entries already
	 * present, which the progress text counts as done.
	 */
	long totalSize = 0;
	long unrequiredSize = 0;
	/**
	 * Result codes kept in lastResult; run() launches the game only if it still equals codeNone
	 * when the loop ends.
	 */
	private final int codeNone = 0;
	private final int codeNetError = -1;
	private final int codeNotFound = -2;
	private final int codeUnknownError = -3;
	private final int codeRetry = -4;
	private final int codeInProgress = -5;
	private int lastResult = codeNone;
	private boolean started = false;
	private final int launchDelayMillis = 3000;
	private final int waitingTimeoutMillis = 30000;
	private long logoStartTime = 0;
	private long waitingStartTime = 0;
	/**
	 * State ids dispatched by setState and the worker loop; reaching stateDone ends the loop, and
	 * ids with no case below only wait for a button.
	 */
	private final int stateInit = 0;
	private final int stateLicense = 1;
	private final int stateStart = 2;
	private final int stateLogo = 3;
	private final int stateSdSpace = 4;
	private final int stateNoWifiQuestion = 5;
	private final int stateWifiStep = 6;
	private final int stateWaitingWifi = 7;
	private final int stateConfirmWaitingWifi = 8;
	private final int stateDownloadQuestion = 9;
	private final int stateConfirm3g = 10;
	private final int stateNoDataConnection = 11;
	private final int stateDownloading = 12;
	private final int stateSuccess = 13;
	private final int stateDownloadError = 14;
	private final int stateDownloadAnytime = 19;
	private final int stateVerifying = 20;
	private final int stateDone = 21;
	private final int stateCheckInsTime = 23;
	private final int stateSearchingVersion = 24;
	private final int stateParseVersion = 25;
	private final int stateUnused26 = 26;
	private final int stateConfirmUpdate = 27;
	private final int stateRetryUpdate = 28;
	private final int stateSuccessDownloaded = 29;
	private final int stateConfirmUpdateYes = 30;
	private final int stateDeviceUnsupported = 31;
	private final int stateUnused32 = 32;
	private final int stateUnused33 = 33;
	/**
	 * Step ids for subState; stepReset is what setState leaves, and the next pass turns it into
	 * stepEnter or stepStartDownloader.
	 */
	private final int stepReset = -1;
	private final int stepEnter = 0;
	private final int stepIdle = 1;
	private final int stepConnect = 2;
	private final int stepReadPack = 3;
	private final int stepProcessFile = 4;
	private final int stepCancelQuestion = 5;
	private final int stepStartDownloader = 6;
	private final int stepDownloading = 7;
	private final int stepVerify = 8;
	private final int stepFinish = 9;
	private final int stepFetchHeader = 10;
	/**
	 * Number of required files at the moment the downloader starts; the per-file path finishes
	 * when downloadIndex reaches it.
	 */
	private int pendingFileCount = 0;
	private int phaseNone = 0;
	private int phaseOne = 1;
	private int phaseTwo = 2;
	private int phaseThree = 3;
	private int slotZero = 0;
	private int slotOne = 1;
	private int slotTwo = 2;
	private int slotThree = 3;
	private int slotFour = 4;
	// 0: no SD card, 1: not enough space, 2: files missing, 3: version changed, 4: no known version
	private int[] checkFlags = { 0, 0, 0, 0, 0 };
	/**
	 * Connection chosen for the download: -1 undecided, 0 mobile data, 1 Wi-Fi; the download is
	 * abandoned when the chosen kind is lost.
	 */
	int connMode = -1;
	/**
	 * These record whether the installer itself changed the Wi-Fi setting, so that run() can
	 * switch it back before launching the game.
	 */
	private boolean wifiTurnedOnByUs = false;
	private boolean wifiTurnedOffByUs = false;
	/**
	 * Archive file being written by downloadChunk; null between files, which is how downloadChunk
	 * knows to open the next one.
	 */
	private FileOutputStream currentOutput = null;
	/**
	 * Bytes of the current archive still to read from the stream.
	 */
	private int remainingBytes = 0;
	/**
	 * Bytes written but not yet counted into downloadedKb, always kept below 1024.
	 */
	private int bufferedBytes = 0;
	private PackEntry currentFile = null;
	private int currentFileSize = 0;
	private boolean busy = false;
	private boolean installDone = false;
	/**
	 * Cleared when the user declines or cancels; it stops setState from redirecting stateDone to
	 * the update check and stops the game from being launched.
	 */
	private boolean autoContinue = true;
	private int wifiCheckTries = 0;
	private int wifiStepIndex = 0;
	private int wifiWaitCount = 0;
	private int maxWifiWaitSecs = 30;
	/**
	 * Set once the download start has been tracked, so the tracker fires only once; the success
	 * state reports the finish and clears it.
	 */
	public boolean downloadFinished = false;
	/**
	 * Makes the local checks in stateStart run only once per activity instance.
	 */
	private boolean validationDone = false;
	/**
	 * Kilobytes downloaded so far; in the verifying state it is reused as the number of files
	 * checked.
	 */
	int downloadedKb = 0;
	private NetworkInfo activeNetwork = null;
	/**
	 * Set when an update search has started, so later passes through stateCheckInsTime do not
	 * search again.
	 */
	private boolean insTimeChecked = false;
	boolean airplaneMode = false;
	private final int netUnknown = 0;
	private final int netWifi = 1;
	private final int net3g = 2;
	private final int netNone = 3;
	/**
	 * Mirrors window focus; when false, finished and failed downloads are reported through a
	 * notification instead of the screen.
	 */
	private boolean windowFocused = false;
	private BroadcastReceiver airplaneReceiver = null;
	private BroadcastReceiver wifiReceiver = null;
	/**
	 * True while a Wi-Fi receiver should bring the installer back; it also routes stateWifiStep
	 * through the waiting screen.
	 */
	private boolean waitingForWifi = false;
	private boolean unusedFlag = false;
	public boolean wifiReceiverActive = true;
	private int unusedLayoutNo = 0;
	/**
	 * Layout id last shown, matched by cancelCurrentLayout and onKeyUp to pick the dismiss button.
	 */
	int currentLayout = 0;
	int unusedCount = 0;
	public View.OnClickListener clickListener;
	/**
	 * Time of the last progress notification, used to post at most one per notifyIntervalMillis
	 * (1000 ms).
	 */
	private long lastNotifyTime = 0;
	private long notifyIntervalMillis = 1000;
	/**
	 * Length of pack.info as read from the first int of the data stream; later ranged requests
	 * pass headerSize + 4 so they can skip that int and the header.
	 */
	private int headerSize = 0;
	/**
	 * Index into requiredFiles of the file being fetched on the per-file path; it is reset to 0
	 * whenever a check or retry starts over.
	 */
	private int downloadIndex = 0;

	public GameInstaller() {
		clickListener = new ButtonClickListener(this);
		// Gives SUtils a context as soon as the activity object exists, before onCreate reads
		// preferences through it.
		SUtils.setContext(this);
	}

	private void startWifiListener() {
		// waitingForWifi is set on every call, but the receiver is registered only once, because
		// registering a second one would leave the first unreferenced and impossible to
		// unregister.
		waitingForWifi = true;
		if (wifiReceiver == null) {
			wifiReceiverActive = true;
			wifiReceiver = new WifiStateReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(wifiReceiver, filter);
		}
	}

	private void stopWifiListener() {
		// Nulling the field after unregistering lets startWifiListener register a fresh receiver
		// later and stops a second call from unregistering twice.
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	private void cancelCurrentLayout() {
		// Each case presses the button that dismisses or declines the current screen, so leaving
		// any screen takes the same route as a user tap.
		switch (currentLayout) {
		case R.layout.gi_layout_confirm_3g:
			handleButtonClick(R.id.bt_ly_confirm_3g_no);
			break;
		case R.layout.gi_layout_confirm_update:
			handleButtonClick(R.id.bt_ly_confirm_update_no);
			break;
		case R.layout.gi_layout_confirm_waiting_for_wifi:
			handleButtonClick(R.id.bt_ly_confirm_waiting_for_wifi_cancel);
			break;
		case R.layout.gi_layout_download_anytime:
			handleButtonClick(R.id.bt_ly_download_anytime_ok);
			break;
		case R.layout.gi_layout_download_files:
		case R.layout.gi_layout_download_files_ads:
			handleButtonClick(R.id.bt_ly_download_files_cancel);
			break;
		case R.layout.gi_layout_download_files_cancel_question:
			handleButtonClick(R.id.bt_ly_download_files_cancel_question_no);
			break;
		case R.layout.gi_layout_download_files_error:
			handleButtonClick(R.id.bt_ly_download_files_error_no);
			break;
		case R.layout.gi_layout_download_files_no_wifi_question:
			// On this screen "no" means switch to mobile data unless the mode is Wi-Fi only, so it
			// is pressed automatically only in that mode.
			if (wifiMode == modeWifiOnly) {
				handleButtonClick(R.id.bt_ly_download_files_no_wifi_question_no);
			}
			break;
		case R.layout.gi_layout_download_files_question:
			handleButtonClick(R.id.bt_ly_download_files_question_no);
			break;
		case R.layout.gi_layout_license_info:
			handleButtonClick(R.id.bt_ly_license_info_ok);
			break;
		case R.layout.gi_layout_mkp_device_not_supported:
			handleButtonClick(R.id.bt_ly_mkp_device_not_supported_ok);
			break;
		case R.layout.gi_layout_no_data_connection_found:
			handleButtonClick(R.id.bt_ly_no_data_connection_found_no);
			break;
		case R.layout.gi_layout_retry_update_version:
			handleButtonClick(R.id.bt_ly_retry_update_no);
			break;
		case R.layout.gi_layout_sd_space_info:
			handleButtonClick(R.id.bt_ly_sd_space_ok);
			break;
		case R.layout.gi_layout_searching_for_wifi:
			handleButtonClick(R.id.bt_ly_searching_for_wifi_cancel);
			break;
		case R.layout.gi_layout_success_downloaded:
			handleButtonClick(R.id.bt_ly_success_downloaded_ok);
			break;
		case R.layout.gi_layout_waiting_for_wifi:
			handleButtonClick(R.id.bt_ly_waiting_for_wifi_cancel);
			break;
		default:
			break;
		}
	}

	private void initNotification() {
		if (notificationManager == null) {
			notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		}
		// Single-top makes a tap on the notification bring back the running installer instead of
		// stacking a new one.
		Intent intent = new Intent(this, GameInstaller.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

		notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.when = System.currentTimeMillis();
		notification.contentIntent = contentIntent;
	}

	// true once a week since the last saved update check
	private boolean isUpdateCheckDue() {
		// InsTime holds the seconds of the last check followed by "/", so "1000/" splits to
		// ["1000"]. A file with more than two parts is rewritten with the current time; otherwise
		// the result is true once 604800 seconds (7 × 86400) have passed, and the time is saved
		// again. A missing file only starts the clock and returns false.
		boolean result = false;
		if (!new File(DATA_PATH + "InsTime").exists()) {
			SaveDateLastUpdate();
		} else {
			String data = SUtils
					.ReadFile(new StringBuilder().append(DATA_PATH)
							.append("InsTime").toString());
			String[] updateDate = data.split("/");
			long lastUpdateTs = Long.parseLong(updateDate[0]);
			long now = System.currentTimeMillis() / 1000L;
			if (updateDate.length > 2) {
				SaveDateLastUpdate();
			} else if (now - lastUpdateTs >= 604800L) {
				result = true;
				SaveDateLastUpdate();
			}

		}

		return result;
	}

	public static void Exit() {
		// On SDK levels above 7 the process is killed by its own pid; older levels use
		// System.exit.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			System.exit(0);
		}
	}

	private void loadPackInfo() {
		// The manufacturer and model are stored before the load, so they are set even if parsing
		// pack.info fails.
		this.deviceModel = (Build.MANUFACTURER + Build.MODEL);
		this.packLoader = null;
		this.packLoader = new PackLoader(this);
		// Any failure leaves fileList null and the pack statistics unchanged, which the callers
		// read as no header loaded.
		try {
			this.fileList = null;
			this.fileList = this.packLoader.load(packInfoPath);
			pack_biggestFile = this.packLoader.getBiggestFileSize();
			pack_NoFiles = this.fileList.size();

		} catch (Exception e) {
		}
	}

	/**
	 * The stream starts with a big-endian int giving the header length, followed by that many
	 * header bytes. They are copied to pack.info in pieces of at most 32768 bytes; a 70000-byte
	 * header is written as 32768, 32768 and 4464. A null stream or any read error, such as a
	 * stream that ends early, returns false.
	 */
	private boolean downloadPackInfo() {
		if (inputStream == null)
			return false;

		boolean result = false;
		try {
			this.headerSize = inputStream.readInt();

			File packInfoFile = new File(packInfoPath);

			// The file is deleted and recreated so that a shorter new header never keeps trailing
			// bytes from an older one.
			if (packInfoFile.exists())
				packInfoFile.delete();

			packInfoFile.createNewFile();

			FileOutputStream outputStream = new FileOutputStream(
					packInfoPath);

			try {
				int offset = 0;
				while (offset < headerSize) {
					int remaining = headerSize - offset;
					if (remaining > bufferSize)
						remaining = bufferSize;
					byte[] buffer = new byte[remaining];

					inputStream.readFully(buffer);
					outputStream.write(buffer);
					outputStream.flush();
					offset += remaining;
				}
			} finally {
				outputStream.close();
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	private static String GetCurrentVersion(String data) {
		// Returned unchanged whenever the split or substring throws.
		String version = "3.1.4";
		try {
			// Takes the five characters two places after VERSION_AVAILABLE in the text before
			// SERVER_URL; for "VERSION_AVAILABLE: 1.2.3\nSERVER_URL" the piece after the marker is
			// ": 1.2.3\n" and substring(2, 7) gives "1.2.3".
			String beforeServerUrl = data.split("SERVER_URL")[0];
			version = beforeServerUrl.split("VERSION_AVAILABLE")[1].substring(2, 7);
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Maps a layout id to its resource name for messages; any other id becomes "Unknown
	 * Layout(<id>)".
	 */
	private static String GetLayoutName(int layoutId) {
		String result;

		switch (layoutId) {
		case R.layout.gi_layout_checking_required_files:
			result = "gi_layout_checking_required_files";
			break;
		case R.layout.gi_layout_confirm_3g:
			result = "gi_layout_confirm_3g";
			break;
		case R.layout.gi_layout_confirm_update:
			result = "gi_layout_confirm_update";
			break;
		case R.layout.gi_layout_confirm_waiting_for_wifi:
			result = "gi_layout_confirm_waiting_for_wifi";
			break;
		case R.layout.gi_layout_download_anytime:
			result = "gi_layout_download_anytime";
			break;
		case R.layout.gi_layout_download_files:
			result = "gi_layout_download_files";
			break;
		case R.layout.gi_layout_download_files_ads:
			result = "gi_layout_download_files_ads";
			break;
		case R.layout.gi_layout_download_files_cancel_question:
			result = "gi_layout_download_files_cancel_question";
			break;
		case R.layout.gi_layout_download_files_error:
			result = "gi_layout_download_files_error";
			break;
		case R.layout.gi_layout_download_files_no_wifi_question:
			result = "gi_layout_download_files_no_wifi_question";
			break;
		case R.layout.gi_layout_download_files_question:
			result = "gi_layout_download_files_question";
			break;
		case R.layout.gi_layout_license_info:
			result = "gi_layout_license_info";
			break;
		case R.layout.gi_layout_logo:
			result = "gi_layout_logo";
			break;
		case R.layout.gi_layout_mkp_device_not_supported:
			result = "gi_layout_mkp_device_not_supported";
			break;
		case R.layout.gi_layout_no_data_connection_found:
			result = "gi_layout_no_data_connection_found";
			break;
		case R.layout.gi_layout_retry_update_version:
			result = "gi_layout_retry_update_version";
			break;
		case R.layout.gi_layout_sd_space_info:
			result = "gi_layout_sd_space_info";
			break;
		case R.layout.gi_layout_searching_for_new_version:
			result = "gi_layout_searching_for_new_version";
			break;
		case R.layout.gi_layout_searching_for_wifi:
			result = "gi_layout_searching_for_wifi";
			break;
		case R.layout.gi_layout_success_downloaded:
			result = "gi_layout_success_downloaded";
			break;
		case R.layout.gi_layout_verifying_files:
			result = "gi_layout_verifying_files";
			break;
		case R.layout.gi_layout_waiting_for_wifi:
			result = "gi_layout_waiting_for_wifi";
			break;
		case R.layout.gi_main:
			result = "gi_main";
			break;
		default:
			result = (new StringBuilder())
					.append("Unknown Layout(")
					.append(layoutId)
					.append(")")
					.toString();
		}

		return result;
	}

	private static String GetUrl(String data) {
		// Returns the text from the first "http" onward; when "http" does not occur, indexOf gives
		// -1 and substring throws StringIndexOutOfBoundsException.
		int index = data.indexOf("http");
		return data.substring(index);
	}

	private static boolean isInsideFolder(String base, String path) {
		// Canonical paths resolve ".." and symbolic links before the prefix test, so a pack path
		// such as "../x" cannot pass as inside the base.
		try {
			String basePath = new File(base).getCanonicalPath();
			// The trailing separator keeps "/a/bc" from counting as inside "/a/b".
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private int isFirstInstall() {
		// Returns 1 (check 4 set) while no version is known, which sends stateStart straight to
		// the logo and a header fetch.
		int result = 0;
		if (currentVersion < 0)
			result = 1;
		return result;
	}

	private static boolean SaveDateLastUpdate() {
		// Stores the time in seconds followed by "/", the format isUpdateCheckDue splits.
		long time = System.currentTimeMillis() / 1000L;
		String insTime = String.format("%d/", time);
		SUtils.WriteFile(new StringBuilder().append(DATA_PATH)
				.append("InsTime").toString(), insTime);
		return true;
	}

	private void setCheckFlag(int check, int flag) {
		checkFlags[check] = flag;
	}

	private void showProgressNotification(int state, String message,
			int progressMax, int progressCurrent) {
		try {
			// progress updates are throttled, final messages are not
			if ((state != stateDownloading)
					|| (System.currentTimeMillis() - lastNotifyTime > notifyIntervalMillis)) {
				// Built lazily because the activity can reach this path through onPause before
				// initNotification has run.
				if (notification == null) {

					if (notificationManager == null) {
						notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
					}
					Intent notificationIntent = new Intent(this,
							GameInstaller.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					contentIntent = PendingIntent.getActivity(this, 0,
							notificationIntent, 0);

					notification = new Notification();
					notification.icon = R.drawable.icon;
					notification.when = System.currentTimeMillis();
					notification.contentIntent = contentIntent;
				}
				switch (state) {
				// The progress layout is rebuilt each time; the ongoing flag keeps it in the shade
				// while bytes are still arriving.
				case stateDownloading:
					notification.contentView = new RemoteViews(
							getApplicationContext().getPackageName(),
							R.layout.gi_notification_progress_bar);
					notification.contentView.setProgressBar(
							R.id.notification_progress, progressMax,
							progressCurrent, false);
					notification.contentView.setTextViewText(
							R.id.txDownloading_notif, message);
					notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
					break;
				// Finished and failed downloads use the plain message layout, can be dismissed,
				// and also pass their text to postMessage.
				case stateSuccess:
					notification.contentView = new RemoteViews(
							getApplicationContext().getPackageName(),
							R.layout.gi_notification_message);
					notification.contentView.setTextViewText(
							R.id.txDownloading_notif,
							getString(R.string.NOTIFY_MESSAGE_OK));
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					postMessage(getString(R.string.NOTIFY_MESSAGE_OK));
					break;
				case stateDownloadError:
					notification.contentView = new RemoteViews(
							getApplicationContext().getPackageName(),
							R.layout.gi_notification_message);
					notification.contentView.setTextViewText(
							R.id.txDownloading_notif,
							getString(R.string.NOTIFY_MESSAGE_FAIL));
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					postMessage(getString(R.string.NOTIFY_MESSAGE_FAIL));
					break;
				default:
					break;
				}
				// Icon and title are set after the switch because every layout used above shares
				// these views.
				notification.contentView.setImageViewResource(
						R.id.ImageView_notif, R.drawable.icon);
				notification.contentView.setTextViewText(R.id.title_notif,
						getString(R.string.app_name));
				// The time is recorded only after a post, so calls skipped by the throttle do not
				// push the next post back.
				lastNotifyTime = System.currentTimeMillis();
				notificationManager.notify(notificationId, notification);
			}
		} catch (Exception e) {
		}
	}

	private void showViewOnUi(int viewId) {
		// Runs on the UI thread because views may only be changed there, while this is called from
		// the worker.
		runOnUiThread(new ShowViewTask(this, viewId, true));
	}

	private void registerWifiReceiver(Context context) {
		// Unlike startWifiListener, this registers on the given context each time without checking
		// for an existing receiver.
		wifiReceiver = new WifiStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(wifiReceiver, filter);
	}

	private void postLocalizedMessage(String key, String message) {
		mainHandler.post(new MessagePoster(this, message, null));
	}

	private void setButtons(ArrayList<Button> buttons) {
		this.buttons = buttons;
	}

	/**
	 * Opens a ranged request on serverUrl starting at offset and covering length bytes, passing
	 * headerSize + 4 so the four-byte length int and the header are accounted for. It reuses the
	 * HttpClient after disconnecting it, swaps in the new stream, and on failure records a
	 * distinct error code, sets lastResult and closes every stream.
	 */
	private boolean openDownloadStream(long offset, long length) {
		try {
			if (httpClient == null) {
				httpClient = new HttpClient();
			} else {
				httpClient.disconnect();
			}
			InputStream stream = httpClient.getInputStream(this.serverUrl, offset, this.headerSize + 4, length);
			// A null stream means the server gave no body, treated as not found rather than as a
			// network error.
			if (stream == null) {
				addErrorNumber(515);
				lastResult = codeNotFound;
				return false;
			}
			// The old stream is closed only after the new one opened, so a failed attempt leaves
			// nothing half replaced before closeStreams runs.
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			inputStream = new DataInputStream(stream);
			return true;
		} catch (SocketException e) {
			addErrorNumber(510);
			lastResult = codeNetError;
		} catch (SocketTimeoutException e) {
			addErrorNumber(511);
			lastResult = codeNetError;
			// Raises the shared timeout so later requests wait longer before giving up.
			HttpClient.incrementConnectionTimeout();
		} catch (FileNotFoundException e) {
			addErrorNumber(512);
			lastResult = codeNotFound;
		} catch (IOException e) {
			addErrorNumber(513);
			lastResult = codeNetError;
		} catch (Exception e) {
			addErrorNumber(514);
			lastResult = codeNetError;
		}

		closeStreams();
		return false;
	}

	/**
	 * Opens a plain request on url with the existing HttpClient; callers must have created one.
	 * Failures record a code and close all streams, and a timeout only raises the connection
	 * timeout without changing lastResult.
	 */
	private boolean openStream(String url) {
		try {
			InputStream stream = httpClient.getInputStream(url);
			if (stream == null) {
				lastResult = codeNotFound;
				addErrorNumber(220);
				return false;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			inputStream = new DataInputStream(stream);
			return true;
		} catch (SocketTimeoutException e) {
			addErrorNumber(221);
			HttpClient.incrementConnectionTimeout();
		} catch (FileNotFoundException e) {
			addErrorNumber(222);
			lastResult = codeNotFound;
		} catch (Exception e) {
			addErrorNumber(223);
			lastResult = codeNetError;
		}

		closeStreams();
		return false;
	}

	public static void addErrorNumber(int errorNumber) {
		// The check is on the text, so a code whose digits already appear in the list, including
		// as part of a longer code, is not added again.
		synchronized (m_errorMessageLock) {
			if (!m_errorMessage.contains("" + errorNumber)) {
				m_errorMessage = m_errorMessage + " " + errorNumber;
			}
		}
	}

	public static void addNativeLib(String libName) {
		GameInstaller.sNativeLibs.add(libName);
	}

	private void hideWaitingBar() {
		runOnUiThread(new HideWaitingBarTask(this, R.id.WaitingBar01, false));
	}

	/**
	 * Starts a ReachabilityChecker thread and then spins without sleeping until isReached is
	 * non-null or 2000 ms have passed; a missing answer is stored as false, and the stored value
	 * is what is returned.
	 */
	private boolean checkReachable(String url) {
		long startTime = System.currentTimeMillis();
		ReachabilityChecker checker = new ReachabilityChecker(this, url);
		checker.start();
		// wait up to two seconds for the checker thread to answer
		while (GameInstaller.isReached == null
				&& System.currentTimeMillis() - startTime < 2000L) {
		}
		if (GameInstaller.isReached == null) {
			GameInstaller.isReached = false;
		}
		return GameInstaller.isReached;
	}

	// writes the next chunk of a file; -1 while in progress, 1 when unzipped, 0 on failure
	private int downloadChunk(int index) {
		try {
			// A null output stream means the previous file finished, so index selects a new file.
			if (currentOutput == null) {
				currentFile = requiredFiles.get(index);
				// Pack folders use Windows separators: a folder ".\data\gfx" loses its leading
				// ".\" and becomes "data/gfx", giving DATA_PATH + "data/gfx/" + archive name.
				String filePath = (currentFile.getFolder().replace(".\\\\", "")
						.replace(".\\", "").replace("\\", "/")
						+ "/" + currentFile.getArchiveName());
				int position = currentFile.getOffset();
				currentFileSize = currentFile.getPackedSize();
				filePath = GameInstaller.DATA_PATH + filePath;
				// A path that escapes DATA_PATH is rejected by throwing FileNotFoundException,
				// which the catch below turns into error 505 and codeNotFound.
				if (!isInsideFolder(GameInstaller.DATA_PATH, filePath)) {
					throw new FileNotFoundException(filePath);
				}
				File outFile = new File(filePath);
				// A new file also gets its folder created with a .nomedia marker; an existing file
				// is deleted and recreated so the new bytes never mix with old ones.
				if (!outFile.exists()) {
					GameInstaller.createNoMedia(outFile.getParent());
					outFile.createNewFile();
				} else {
					outFile.delete();
					outFile.createNewFile();
				}
				remainingBytes = currentFileSize;
				currentOutput = new FileOutputStream(filePath);
				// The stream is reopened only when it is not already positioned at this file. The
				// range covers this file and all later ones: packed sizes 100, 200 and 300
				// starting at the second file give 500.
				if (GameInstaller.slLastIndex != position) {
					int maxAvailable = 0;
					for (; index < requiredFiles.size(); index++) {
						maxAvailable += requiredFiles.get(index).getPackedSize();
					}
					GameInstaller.slLastIndex = position;
					openDownloadStream(position, maxAvailable);
				}
			}
			// Copies at most bufferSize bytes per call and returns -1 while bytes remain;
			// readFully throws if the stream ends early.
			if (remainingBytes > 0) {
				int chunkSize = Math.min(remainingBytes, bufferSize);
				remainingBytes -= chunkSize;

				byte[] buffer = new byte[chunkSize];
				inputStream.readFully(buffer);
				currentOutput.write(buffer);
				currentOutput.flush();

				// Whole kilobytes move into downloadedKb and the remainder carries over: a
				// 32768-byte chunk adds 32 with remainder 0, and a further 1500 bytes add 1 with
				// remainder 476.
				bufferedBytes += chunkSize;
				downloadedKb += bufferedBytes / 1024;
				bufferedBytes %= 1024;

				addErrorNumber(501);

				return -1;
			}
			// With all bytes written, the file is closed and the stream position advances by its
			// size, so the next file in the same run needs no new request.
			currentOutput.close();
			currentOutput = null;

			remainingBytes = 0;
			GameInstaller.slLastIndex += currentFileSize;
			// Returns 1 only when the archive unzips into DATA_PATH; a failed unzip returns 0
			// after recording an error.
			if (ZipFile.unZip(currentFile, GameInstaller.DATA_PATH)) {
				return 1;
			}

			addErrorNumber(502);
			return 0;
		} catch (SocketException e) {
			addErrorNumber(503);
			lastResult = codeNetError;
		} catch (SocketTimeoutException e) {
			addErrorNumber(504);
			HttpClient.incrementConnectionTimeout();
			lastResult = codeNetError;
		} catch (FileNotFoundException e) {
			addErrorNumber(505);
			lastResult = codeNotFound;
		} catch (IOException e) {
			addErrorNumber(506);
			lastResult = codeNetError;
		} catch (NullPointerException e) {
			addErrorNumber(507);
			lastResult = codeNotFound;
		} catch (Exception e) {
			addErrorNumber(508);
			lastResult = codeNotFound;
		}
		// Every exception path closes the input, output and connection, so the next call starts a
		// fresh file and request.
		closeStreams();
		return 0;
	}

	/**
	 * Measures free megabytes at path, creating the folder first if needed so StatFs has something
	 * to read, and stores the figure in freeSpaceMb. Example: 4096-byte blocks × 262144 available
	 * blocks = 1073741824 bytes = 1024 MB. Any exception returns 0.
	 */
	private long getFreeSpaceMb(String path) {
		long result = 0L;
		try {
			File dir = new File(path + "/");
			boolean dirCreated = false;
			if (!dir.exists()) {
				dirCreated = true;
				dir.mkdirs();
			}
			StatFs stat = new StatFs(path);
			long bytesPerBlock = stat.getBlockSize();
			long blockCount = stat.getAvailableBlocks();

			freeSpaceMb = (int) (bytesPerBlock * blockCount / 1048576L);

			// remove the probe folder again if it is empty
			if (dirCreated || dir.list().length == 0) {
				String absPath = dir.getAbsolutePath();
				if (absPath.endsWith("/files") || absPath.endsWith("/files/")) {
					dir.delete();
					dir = new File(dir
							.getAbsolutePath()
							.substring(
									0,
									dir.getAbsolutePath().lastIndexOf(
											"/files")));
					dir.delete();
				} else {
					dir.delete();
				}
			}
		} catch (Exception e) {
			return result;
		}
		result = freeSpaceMb;
		return result;
	}

	private void clearCheckFlags() {
		for (int i = 0; i < checkFlags.length; i++) {
			checkFlags[i] = 0;
		}
	}

	private static void cancelDialog() {
		if (m_Dialog != null) {
			m_Dialog.cancel();
		}
	}

	private static void clearErrorHistory() {
		m_prevErrorMessage = m_errorMessage;
		m_errorMessage = "";
	}

	private static void createNoMedia(String path) {
		if (path != null)
			try {
				File dir = new File(path);
				if (!dir.exists())
					dir.mkdirs();

				File nomedia = new File(path + "/.nomedia");
				if (!nomedia.exists()) {
					nomedia.createNewFile();
				}
			} catch (Exception e) {
			}
	}

	/**
	 * Rebuilds requiredFiles, the size totals and requiredMb from fileList, and picks sd_folder
	 * when none has been chosen. Returns 1 (check 2 set) when files are required or when there is
	 * no list at all, and 0 when every file is present.
	 */
	private int prepareRequiredFiles() {
		if (fileList == null) {
			return 1;
		}

		int fileCount = fileList.size();
		if (fileCount <= 0) {
			return 1;
		}
		requiredFiles.clear();
		requiredBytes = 0L;
		unrequiredSize = 0L;
		m_iRealRequiredSize = 0;

		int largestFileSize = 0;

		for (int i = 0; i < fileCount; i++) {
			PackEntry entry = fileList.get(i);
			// isRequiredFile deletes missing or corrupt files as it goes, so this call has side
			// effects on disk.
			if (isRequiredFile(entry, checkingRequired)) {
				requiredFiles.add(entry);
				requiredBytes += entry.getSize();

				m_iRealRequiredSize += entry.getPackedSize();

				if (entry.getPackedSize() > largestFileSize) {
					largestFileSize = entry.getPackedSize();
				}
			} else {
				unrequiredSize += entry.getPackedSize();
			}

			// During verification, downloadedKb holds the number of files checked so far, so the
			// progress bar advances per file.
			if (checkingRequired && state == stateVerifying) {
				downloadedKb = i;
				updateProgressUi();
			}
		}

		if (state == stateVerifying) {
			downloadedKb = requiredFiles.size();
			updateProgressUi();
		}
		// totalSize counts every entry's packed size, whether it is required or already present.
		totalSize = (m_iRealRequiredSize + unrequiredSize);

		// Adds the largest packed file because one archive is on disk alongside its unpacked
		// contents while it is unzipped.
		requiredBytes += largestFileSize;

		// Example: 10000000 unpacked bytes plus a 3000000-byte largest archive gives 13000000
		// bytes; shifted right by 20 that is 12, plus 1 gives requiredMb 13.
		requiredMb = (int) ((requiredBytes >> 20) + 1L);

		// When chooseSdFolder found no folder with data, the first candidate with at least
		// requiredMb free is chosen and saved as the SDFolder preference.
		if (sd_folder.equals("")) {
			for (Pair<String, Long> entry : sdFolderSizes) {
				if (entry.second >= requiredMb) {
					sd_folder = entry.first;
					SUtils.setPreference("SDFolder", sd_folder,
							mPreferencesName);
					DATA_PATH = (sd_folder + "/");
					break;
				}
			}
		}

		// Falls back to the default folder when no candidate had room.
		if (sd_folder.equals("")) {
			sd_folder = "/sdcard/gameloft/games/GloftD3HM";
			DATA_PATH = (sd_folder + "/");
		}
		return requiredFiles.size() > 0 ? 1 : 0;
	}

	/**
	 * Downloads one step of requiredFiles[index] and maps the outcome to lastResult: codeNone when
	 * the file is done, codeInProgress while bytes remain, and codeRetry on failure or when the
	 * chosen connection was lost.
	 */
	private int processFile(int index) {
		// The chunk is fetched before the connection check below, so a step can complete just
		// before a lost connection is noticed.
		int chunkResult = downloadChunk(index);
		this.currentFileName = requiredFiles.get(index).getName();

		// abort when the chosen connection type is no longer available
		if (((connMode == 1) && (!isWifiConnected()))
				|| ((connMode == 0)
						&& (isWifiConnected() || !isMobileConnected()))) {
			closeHttp();
			lastResult = codeRetry;
			return lastResult;
		}

		if (chunkResult == 0) {
			lastResult = codeRetry;
		} else if (chunkResult == 1) {
			lastResult = codeNone;
		} else if (chunkResult == -1) {
			lastResult = codeInProgress;
		}

		// A failed file is deleted so the next attempt does not find a partial archive.
		if (lastResult == codeRetry) {
			try {
				PackEntry entry = requiredFiles.get(index);
				String filePath = (GameInstaller.DATA_PATH
						+ entry.getFolder().replace(".\\\\", "").replace(".\\", "")
								.replace("\\", "/") + "/" + entry.getArchiveName());

				File file = new File(filePath);
				if (isInsideFolder(GameInstaller.DATA_PATH, filePath) && file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				addErrorNumber(509);
			}
		}

		return lastResult;
	}

	private String substituteSize(String format) {
		// Replaces every "$" with the required megabytes rounded up by adding 1: 5242880 bytes
		// gives 5 + 1 = 6.
		return format.replace("$", "" + (requiredBytes / 1048576L + 1L));
	}

	private void setState(int newState) {
		// The loop exists only so stateDone can be redirected to stateCheckInsTime with continue;
		// every other path returns after one pass.
		while (true) {
			// Entering license, download error, no-Wi-Fi question or unsupported device saves the
			// collected error codes for the hidden error dialog and starts a fresh list.
			if (newState == 1 || newState == 14 || newState == 5
					|| newState == 31) {
				clearErrorHistory();
			}

			// Layouts are posted here, before state changes, so the screen already shows when the
			// worker runs the new state's entry step.
			switch (newState) {
			case 1:
				showLayout(R.layout.gi_layout_license_info);
				break;
			case stateLogo:
				logoStartTime = System.currentTimeMillis();
				showLayout(R.layout.gi_layout_logo);
				// The server link is resolved when the logo first shows, so the later checks have
				// a URL to use.
				if (serverUrl == "")
					this.resolveServerUrl();
				Tracking.onLaunchGame(1);
				// detectWifiMode can block while it waits for the server's answer, so the logo
				// stays on screen during that wait.
				wifiMode = detectWifiMode();
				Tracker.launchInstallerTracker(wifiMode, true);
				break;
			case stateSdSpace:
				showLayout(R.layout.gi_layout_sd_space_info);
				break;
			case stateNoWifiQuestion:
				showLayout(R.layout.gi_layout_download_files_no_wifi_question);
				break;
			case stateWifiStep:
				// In Wi-Fi-only mode the user is sent to the system Wi-Fi settings, or on Kindle
				// models the task moves to the back; resumeAfterWifi makes onResume and the worker
				// continue once Wi-Fi is up.
				if (wifiMode == modeWifiOnly) {
					if (Build.MODEL.toLowerCase().contains("kindle")) {
						moveTaskToBack(true);
					} else {
						Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(settingsIntent);
					}
					resumeAfterWifi = true;
					break;
				}
				showLayout(R.layout.gi_layout_searching_for_wifi);
				break;
			case stateWaitingWifi:
				// The receiver lets a Wi-Fi connection made while the installer waits in the
				// background bring it back.
				waitingForWifi = true;
				if (wifiReceiver == null) {
					wifiReceiverActive = true;
					wifiReceiver = new WifiStateReceiver(this);
					IntentFilter filter = new IntentFilter();
					filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
					registerReceiver(wifiReceiver, filter);
				}
				waitingStartTime = System.currentTimeMillis();
				showLayout(R.layout.gi_layout_waiting_for_wifi);
				break;
			case stateConfirmWaitingWifi:
				showLayout(R.layout.gi_layout_confirm_waiting_for_wifi);
				break;
			case stateDownloadQuestion:
				showLayout(R.layout.gi_layout_download_files_question);
				break;
			case stateConfirm3g:
				showLayout(R.layout.gi_layout_confirm_3g);
				break;
			case stateNoDataConnection:
				showLayout(R.layout.gi_layout_no_data_connection_found);
				break;
			case stateSuccess:
				showLayout(R.layout.gi_layout_success_downloaded);
				// When the user is elsewhere, success is announced by a notification if the window
				// is unfocused, or by bringing this activity to the front if it is focused but
				// waiting for Wi-Fi.
				if ((waitingForWifi) || (!windowFocused)) {
					if (!windowFocused) {
						showProgressNotification(stateSuccess, "", 0, 0);
					} else {
						Intent myIntent = getIntent();
						myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(myIntent);
					}
				}
				// After a verification caused by a version change, the version marker is saved so
				// the next start skips the full check.
				if (isFlagged(3)) {
					saveVersion("108");
				}
				break;
			case stateDownloadError:
				// An error is not shown over the download-anytime screen, because the user has
				// already chosen to stop.
				if (currentLayout != R.layout.gi_layout_download_anytime) {
					showLayout(R.layout.gi_layout_download_files_error);
					new ErrorThread(this).start();

					if ((waitingForWifi) || (!windowFocused)) {
						if (!windowFocused) {
							showProgressNotification(stateDownloadError, "", 0, 0);
						} else {
							Intent myIntent = getIntent();
							myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(myIntent);
						}
					}
				}
				break;
			case stateDownloadAnytime:
				showLayout(R.layout.gi_layout_download_anytime);
				break;
			case stateVerifying:
				showLayout(R.layout.gi_layout_verifying_files);
				break;
			case stateDone:
				// look for a new version first, unless that was already done
				if (!installDone && autoContinue) {
					newState = stateCheckInsTime;
					continue;
				}
				break;
			case stateSearchingVersion:
				showLayout(R.layout.gi_layout_searching_for_new_version);
				break;
			case stateConfirmUpdate:
				showLayout(R.layout.gi_layout_confirm_update);
				break;
			case stateRetryUpdate:
				showLayout(R.layout.gi_layout_retry_update_version);
				break;
			case stateSuccessDownloaded:
				// This sets state before the common assignments below, so previousState also
				// becomes stateSuccessDownloaded.
				state = stateSuccessDownloaded;
				showLayout(R.layout.gi_layout_success_downloaded);
				break;
			case stateDeviceUnsupported:
				showLayout(R.layout.gi_layout_mkp_device_not_supported);
				break;
			default:
				break;
			}
			// previousState is what the next pass reads to decide whether a download entered from
			// a question should start the downloader directly.
			previousState = state;
			state = newState;
			subState = stepReset;
			return;
		}
	}

	private void postMessage(String message) {
		this.mainHandler.post(new MessagePoster(this, message, null));
	}

	/**
	 * True when the data folder exists and the gl_ver file is missing or differs from "108"; a
	 * missing data folder returns false, since there is nothing stale to replace.
	 */
	private boolean isVersionChanged() {
		File base = new File(DATA_PATH);
		boolean result = base.exists();
		if (result) {
			String value = SUtils.ReadFile("/data/data/com.solsatra.android.ANMP.GloftD3HM/prefs/gl_ver");
			if ((value != null) && (value.length() > 0)
					&& (value.compareTo("108") == 0))
				result = false;
		}
		return result;
	}

	private void markVersionCurrent() {
		saveVersion("108");
	}

	/**
	 * Starts a fresh button list for the new screen, then posts the layout to the UI thread with
	 * the application context.
	 */
	private void showLayout(int layoutResId) {
		buttons = new ArrayList<Button>();
		buttons.clear();
		Context appContext = getApplicationContext();
		runOnUiThread(new LayoutRunnable(this, layoutResId, appContext));
	}

	private void loadPrefs(String prefFile) {
		// Reads the stored version (-1 when absent) and build kind (true when absent) from
		// prefFile.
		this.currentVersion = SUtils.getPreferenceInt("CurrentVersion", -1,
				prefFile);
		this.isGenericBuild = SUtils.getPreferenceBoolean("IsGenericBuild",
				true, prefFile);
	}

	private void closeHttp() {
		try {
			if (httpClient != null) {
				httpClient.disconnect();
			}
		} catch (Exception err) {
			addErrorNumber(516);
		}
	}

	/**
	 * Reads a header as a flag: "no" or "0" give false and "yes" or "1" give true, ignoring case;
	 * any other value gives defaultValue.
	 */
	private static boolean getHeaderBoolean(HttpClient headers, String key,
			boolean defaultValue) {
		return headers.getHeaderField(key).compareToIgnoreCase("no") == 0 ? false
				: headers.getHeaderField(key).compareToIgnoreCase("0") == 0 ? false
						: headers.getHeaderField(key).compareToIgnoreCase("yes") == 0 ? true
								: headers.getHeaderField(key).compareToIgnoreCase("1") == 0 ? true
										: defaultValue;
	}

	/**
	 * Removes every dot and parses the rest, so "2.3" becomes 23; an empty value gives
	 * defaultValue and non-numeric text throws NumberFormatException.
	 */
	private static int getHeaderInt(HttpClient headers, String key,
			int defaultValue) {
		String value = headers.getHeaderField(key);
		return value.compareTo("") != 0 ? Integer.parseInt(value.replace(".",
				"")) : defaultValue;
	}

	private static String getSDFolder() {
		return sd_folder;
	}

	/**
	 * Closes the input stream, the current archive and the connection, nulling the streams so
	 * later steps know to open new ones; close errors are ignored.
	 */
	private void closeStreams() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (currentOutput != null) {
				currentOutput.close();
				currentOutput = null;
			}
			if (httpClient != null) {
				httpClient.disconnect();
			}
		} catch (Exception e) {
		}
	}

	private static int isSDCardMissing() {
		// Returns 1 (check 0 set) unless external storage is mounted; a read-only mount counts as
		// present.
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state)) || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) ? 0 : 1;
	}

	/**
	 * Uses the QA DATA_LINK setting as the link when it exists. Otherwise it builds one from the
	 * raw data resource: the text after "DYNAMIC:" up to the first carriage return, followed by
	 * model, device, product and version parameters and the portal code.
	 */
	private void resolveServerUrl() {
		String override = SUtils.getOverriddenSetting(QA_CONFIGS_PATH, "DATA_LINK");

		if (override != null) {
			this.overrideDataLink = true;
		} else {
			this.overrideDataLink = false;

			String rawData = SUtils.ReadFile(R.raw.data);

			// Adding 8 skips the eight characters of "DYNAMIC:".
			int headerIdx = rawData.indexOf("DYNAMIC:") + 8;
			int endIdx = rawData.indexOf('\r', headerIdx);

			String baseUrl = rawData.substring(headerIdx,
					endIdx == -1 ? rawData.length() : endIdx)
					+ "?model=" + SUtils.getPhoneModel() + "&device="
					+ SUtils.getPhoneDevice() + "&product=1202&version=1.0.8";

			override = baseUrl + "&portal=" + m_portalCode;
		}
		this.serverUrl = override;
	}

	public static boolean isAirplaneModeOn(Context context) {
		// Reads the global airplane-mode setting, treating a missing value as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	private static boolean isEnoughInternalSpace() {
		File dataDir = Environment.getDataDirectory();
		StatFs stat = new StatFs(dataDir.getPath());
		stat.getBlockSize();
		stat.getAvailableBlocks();
		return true;
	}

	/**
	 * Returns true when an entry must be downloaded, deleting any bad copy on the way. .so files
	 * are checked under LIBS_PATH by name alone; other files live under DATA_PATH in their folder.
	 * libnativedummy.so is never required.
	 */
	private static boolean isRequiredFile(PackEntry entry,
			boolean integrityCheck) {
		boolean required = false;
		String path = null;
		if (!(entry.getName()).endsWith("libnativedummy.so")) {
			String base;
			if ((entry.getName()).endsWith(".so")) {
				base = GameInstaller.LIBS_PATH;
				path = GameInstaller.LIBS_PATH + entry.getName();
			} else {
				base = GameInstaller.DATA_PATH;
				path = (GameInstaller.DATA_PATH
						+ entry.getFolder().replace(".\\\\", "").replace(".\\", "")
								.replace("\\", "/") + "/" + entry.getName());
			}
			// A path outside its base is reported as required without touching the disk;
			// downloadChunk then refuses to write it.
			if (!isInsideFolder(base, path)) {
				return true;
			}
			long expectedChecksum = entry.getChecksum();

			File file = new File(path);
			// A wrong length marks the file missing; the CRC is read only for files of the right
			// length and only when integrityCheck is true, so a normal start avoids reading every
			// file.
			boolean missing = !file.exists() || file.length() != entry.getSize();
			boolean corrupt = !missing && integrityCheck
					&& !CRC.isValidChecksum(path, expectedChecksum);
			// Only libraries that passed are queued for loading before the game starts.
			if ((entry.getName()).endsWith(".so") && !missing && !corrupt) {
				GameInstaller.addNativeLib(entry.getName());
			}
			try {
				if ((missing || corrupt) && file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
			}
			required = missing || corrupt;
		}
		return required;
	}

	/**
	 * Performs one pass of the dispatch that run() carries out inline: resolves stepReset, or runs
	 * the current state's step once.
	 */
	private void runStateMachine() {
		if (this.subState == stepReset) {
			if (state == stateDownloading) {
				// Coming from the download question, the 3G confirmation or the unsupported screen
				// means the header and file list are already known, so the downloader starts at
				// once with the current required files.
				if ((previousState != stateDownloadQuestion) && (previousState != stateConfirm3g)
						&& (previousState != stateDeviceUnsupported)) {
					subState = stepEnter;
				} else {
					pendingFileCount = this.requiredFiles.size();
					subState = stepStartDownloader;
				}
			} else {
				subState = stepEnter;
				// Other states pause 50 ms on entry, giving the posted layout time to appear
				// before their step runs.
				try {
					Thread.sleep(50L);
				} catch (Exception e) {
				}
			}
		} else {
			switch (state) {
			case stateInit:
				setState(stateStart);
				break;
			case stateStart:
				if (!validationDone) {
					validationDone = true;
					// Clears all checks so results from an earlier pass cannot leak into this one.
					for (int i = 0; i < checkFlags.length; i++) {
						checkFlags[i] = 0;
					}

					String qaOverride = SUtils.getOverriddenSetting(
							QA_CONFIGS_PATH, "SKIP_VALIDATION");
					// The QA SKIP_VALIDATION value "1" jumps straight to the end with installDone
					// set, so the update check is skipped too.
					if ((qaOverride != null) && (qaOverride.equals("1"))) {
						setState(stateDone);
						lastResult = codeNone;
						installDone = true;
						autoContinue = true;
						break;
					}
					currentVersion = SUtils.getPreferenceInt(
							"CurrentVersion", -1, mPreferencesName);
					isGenericBuild = SUtils.getPreferenceBoolean(
							"IsGenericBuild", true, mPreferencesName);
					checkFlags[4] = isFirstInstall();
					downloadIndex = 0;
					// With no known version the local checks are skipped; the download path
					// fetches the header first.
					if (isFlagged(4)) {
						setState(stateLogo);
						break;
					}
					if ((fileList != null) && (fileList.size() > 0)) {
						checkFlags[0] = isSDCardMissing();
						checkFlags[3] = isVersionChanged() ? 1 : 0;
						checkFlags[2] = prepareRequiredFiles();
						if (isFlagged(2)) {
							// Free space is measured only when files are missing, because
							// requiredMb is meaningful only then.
							checkFlags[1] = checkFreeSpace();
						}
						// All checks clear means the install is complete, and stateDone then
						// redirects to the update check.
						if (!isFlagged(0) && !isFlagged(1) && !isFlagged(2)
								&& !isFlagged(3)) {
							setState(stateDone);
							break;
						}
						setState(stateLogo);
						break;
					}
					setState(stateLogo);
				}
				break;
			case stateLogo:
				// The logo stays at least launchDelayMillis (3000 ms) before any decision.
				if (System.currentTimeMillis() - logoStartTime > launchDelayMillis) {
					if ((fileList != null) && (fileList.size() > 0)) {
						if (!isFlagged(0) && !isFlagged(1)) {
							// A version change goes to full verification with CRC checks instead
							// of a plain download.
							if (isFlagged(3)) {
								setState(stateVerifying);
								break;
							}
							if (!isWifiConnected()) {
								addErrorNumber(240);
								setState(stateNoWifiQuestion);
								break;
							}
							// A Wi-Fi link that cannot reach the server is reported as a download
							// error rather than a missing connection.
							if (isWifiConnected() && !checkReachable(serverUrl)) {
								addErrorNumber(260);
								setState(stateDownloadError);
								break;
							}
							setState(stateDownloading);
							break;
						}
						setState(stateSdSpace);
						break;
					}
					if (!isWifiConnected()) {
						addErrorNumber(241);
						setState(stateNoWifiQuestion);
						break;
					}
					if (isWifiConnected() && !checkReachable(serverUrl)) {
						addErrorNumber(261);
						setState(stateDownloadError);
						break;
					}
					setState(stateDownloading);
				}
				break;
			case stateNoWifiQuestion:
				if (this.subState == stepEnter) {
					Tracker.launchInstallerTracker(this.wifiMode, false);
					// In modes that allow mobile data the hidden "no" button, which switches to
					// mobile, is revealed.
					if ((this.wifiMode == modeAny) || (this.wifiMode == modeWifi3gOrangeIl)) {
						showViewOnUi(R.id.bt_ly_download_files_no_wifi_question_no);
						hideWaitingBar();
					}
					subState = stepIdle;
				}
				break;
			case stateWifiStep: {
				// In Wi-Fi-only mode nothing is turned on here; the state waits for the user to
				// return from settings with Wi-Fi connected.
				if ((wifiMode != modeAny) && (wifiMode != modeWifi3gOrangeIl)) {
					if ((resumeAfterWifi) && (isWifiConnected())) {
						setState(stateDownloading);
						resumeAfterWifi = false;
					}
					break;
				}
				int step = waitForWifi();
				// When a background listener is waiting, success unregisters it and a timeout
				// shows the waiting screen instead of asking again.
				if (waitingForWifi) {
					if (step > 0) {
						if (wifiReceiver != null) {
							unregisterReceiver(wifiReceiver);
							wifiReceiver = null;
						}
						break;
					}
					if (step < 0) {
						setState(stateWaitingWifi);
					}
					break;
				}
				// After a timeout the user is asked once whether to keep waiting; a second timeout
				// right after that question goes to the waiting screen.
				if (step < 0) {
					if (previousState == stateConfirmWaitingWifi) {
						setState(stateWaitingWifi);
						break;
					}
					setState(stateConfirmWaitingWifi);
				}
				break;
			}
			case stateWaitingWifi:
				// After 30 seconds of waiting with the window focused, the task is sent to the
				// back so the receiver can call it forward later.
				if (windowFocused
						&& System.currentTimeMillis() - waitingStartTime > waitingTimeoutMillis) {
					moveTaskToBack(true);
				}
				break;
			case stateDownloading:
				// Resets the counters, then the download steps run from stepConnect onward.
				if (this.subState == stepEnter) {
					downloadedKb = 0;
					bufferedBytes = 0;
					subState = stepConnect;
					break;
				}
				runDownloadStep();
				break;
			case stateSuccess:
				if (this.subState == stepEnter) {
					// downloadFinished doubles as a started flag: only a download that was tracked
					// at its start reports its finish and releases the Wi-Fi lock.
					if (downloadFinished) {
						Tracker.downloadFinishTracker(wifiMode, connMode == 0);
						showViewOnUi(R.id.bt_ly_success_downloaded_ok);
						hideWaitingBar();
						downloadFinished = false;
						releaseWifiLock();
					}
					subState = stepIdle;
				}
				break;
			case stateVerifying: {
				// Requests the CRC check, so this pass reads every present file once.
				this.checkingRequired = true;
				int requiredFilesRes = prepareRequiredFiles();
				if (requiredFiles.size() > 0) {
					checkingRequired = false;
					// The version marker is saved before downloading begins, so an interrupted
					// download is resumed by an ordinary missing-file check instead of another
					// full CRC pass.
					saveVersion("108");
					checkFlags[0] = isSDCardMissing();
					checkFlags[2] = requiredFilesRes;
					checkFlags[1] = checkFreeSpace();
					if (!isFlagged(0) && !isFlagged(1)) {
						if ((isGenericBuild) && (isFlagged(4))) {
							addErrorNumber(183);
							setState(stateDeviceUnsupported);
							break;
						}
						setState(stateDownloadQuestion);
						break;
					}
					setState(stateSdSpace);
					break;
				}
				saveVersion("108");
				setState(stateDone);
				break;
			}
			case stateCheckInsTime:
			case stateSearchingVersion:
			case stateParseVersion:
			case stateConfirmUpdate:
			case stateRetryUpdate:
			case stateSuccessDownloaded:
			case stateConfirmUpdateYes:
				runCheckStates();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs one download step per call. The normal order is stepConnect, stepFetchHeader,
	 * stepReadPack, stepVerify, and then either a question state or stepFinish. A confirmed
	 * download enters at stepStartDownloader and polls at stepDownloading until it finishes or
	 * fails.
	 */
	private void runDownloadStep() {
		switch (subState) {
		case stepConnect:
			acquireWifiLock();
			httpClient = new HttpClient();
			lastResult = codeNone;
			// The header request is left to the next pass so that the checking layout is posted
			// first.
			subState = stepFetchHeader;
			showLayout(R.layout.gi_layout_checking_required_files);
			break;
		case stepReadPack:
			if (openStream(this.serverUrl)) {
				// The stream is still positioned after the header, but loadPackInfo parses the
				// file copy, and stepVerify decides what is needed.
				if (downloadPackInfo()) {
					loadPackInfo();
					subState = stepVerify;
					break;
				}
				// When no pack could be read on a first install of a generic build, the device is
				// treated as unsupported rather than as a network failure.
				if ((this.isGenericBuild) && (isFlagged(4))) {
					addErrorNumber(180);
					setState(stateDeviceUnsupported);
					break;
				}
				addErrorNumber(203);
				setState(stateDownloadError);
				break;
			}
			addErrorNumber(204);
			setState(stateDownloadError);
			if (httpClient != null) {
				httpClient.disconnect();
				httpClient = null;
			}
			break;
		case stepProcessFile: {
			int res = processFile(this.downloadIndex);
			if (res == codeNone) {
				this.downloadIndex += 1;
				// The sequential path finishes once every pending file has returned codeNone;
				// codeInProgress simply continues on the next pass.
				if (this.downloadIndex == this.pendingFileCount) {
					closeHttp();
					subState = stepFinish;
				}
				break;
			}
			if (res == codeRetry) {
				addErrorNumber(500);
				setState(stateDownloadError);
				if (httpClient != null) {
					httpClient.disconnect();
					httpClient = null;
				}
			}
			break;
		}
		case stepCancelQuestion:
		// The downloader keeps being polled while the cancel question is open, so the download
		// goes on until the user confirms.
		case stepDownloading:
			// the chosen connection type was lost
			if (((connMode == 1) && (!isWifiConnected()))
					|| ((connMode == 0)
							&& (isWifiConnected() || !isMobileConnected()))) {
				// Marking the downloader failed before switching states keeps a stale finished
				// flag from counting on a later poll.
				m_pDownloader.failed = true;
				addErrorNumber(246);
				setState(stateDownloadError);
				return;
			}
			m_pDownloader.update();
			m_iDownloadedSize = (int) m_pDownloader.getDownloadedSize();
			// Bytes shifted right by 10 give kilobytes: 3145728 bytes become 3072 KB.
			downloadedKb = m_iDownloadedSize >> 10;
			if (m_pDownloader.finished) {
				setState(stateSuccess);
			}
			if (m_pDownloader.failed) {
				addErrorNumber(550);
				setState(stateDownloadError);
			}
			break;
		case stepStartDownloader:
			acquireWifiLock();
			// From here the progress total uses the packed bytes of the required files, the amount
			// actually transferred.
			this.requiredBytes = m_iRealRequiredSize;
			if (m_pDownloader == null) {
				m_pDownloader = new Downloader(this.serverUrl, sd_folder, this.requiredFiles, this.headerSize + 4);
			} else {
				m_pDownloader.setFiles(this.requiredFiles);
			}
			try {
				m_pDownloader.startDownload();
			} catch (Exception e) {
			}
			// The version and build kind are stored once the download starts, when they differ
			// from the stored ones.
			if (this.currentVersion != SUtils.getPreferenceInt(
					"CurrentVersion", 0, mPreferencesName)) {
				SUtils.setPreference("CurrentVersion", this.currentVersion,
						mPreferencesName);
				SUtils.setPreference("IsGenericBuild", this.isGenericBuild,
						mPreferencesName);
			}
			subState = stepDownloading;
			break;
		case stepVerify:
			downloadIndex = 0;
			checkFlags[0] = isSDCardMissing();
			checkFlags[3] = isVersionChanged() ? 1 : 0;
			checkFlags[2] = prepareRequiredFiles();
			if (isFlagged(2)) {
				checkFlags[1] = checkFreeSpace();
			}
			// A generic build on a first install stops here even when files could be fetched.
			if ((isGenericBuild) && (isFlagged(4))) {
				addErrorNumber(181);
				setState(stateDeviceUnsupported);
				break;
			}
			if ((fileList != null) && (fileList.size() > 0)) {
				if (!isFlagged(0) && !isFlagged(1)) {
					if (isFlagged(3)) {
						setState(stateVerifying);
						break;
					}
					// Check 2 set with an empty required list means the pack could not be read,
					// reported as error 201.
					if (isFlagged(2)) {
						if (requiredFiles.size() <= 0) {
							addErrorNumber(201);
							setState(stateDownloadError);
							break;
						}
						setState(stateDownloadQuestion);
						break;
					}
					// Nothing is missing, so the step finishes without a download.
					subState = stepFinish;
					break;
				}
				setState(stateSdSpace);
				break;
			}
			addErrorNumber(202);
			setState(stateDownloadError);
			break;
		case stepFinish:
			// Saving the version, the build kind and the check time marks the install complete;
			// installDone stops stateDone from searching for an update in this run.
			SUtils.setPreference("CurrentVersion", this.currentVersion,
					mPreferencesName);
			SUtils.setPreference("IsGenericBuild", this.isGenericBuild,
					mPreferencesName);
			SaveDateLastUpdate();
			installDone = true;
			setState(stateSuccess);
			break;
		case stepFetchHeader:
			// A QA link is treated as a known, non-generic version 1, so the unsupported-device
			// path can never trigger.
			if (this.overrideDataLink) {
				setCheckFlag(4, 0);
				this.currentVersion = 1;
				this.isGenericBuild = false;
				SUtils.setPreference("CurrentVersion",
						this.currentVersion, mPreferencesName);
				SUtils.setPreference("IsGenericBuild",
						this.isGenericBuild, mPreferencesName);
				subState = stepReadPack;
				break;
			}
			// The "&head=1" request returns only headers; x-gl-version defaults to -1, so a
			// missing header keeps check 4 set.
			if (openStream(this.serverUrl + "&head=1")) {
				int remoteVersion = getHeaderInt(this.httpClient,
						"x-gl-version", -1);
				this.isGenericBuild = getHeaderBoolean(this.httpClient,
						"x-gl-generic", true);

				if (this.currentVersion != remoteVersion) {
					this.currentVersion = remoteVersion;
					SUtils.setPreference("CurrentVersion",
							this.currentVersion, mPreferencesName);
					SUtils.setPreference("IsGenericBuild",
							this.isGenericBuild, mPreferencesName);
				}
				checkFlags[4] = isFirstInstall();
				subState = stepReadPack;
				break;
			}
			addErrorNumber(184);
			setState(stateDownloadError);
			if (httpClient != null) {
				httpClient.disconnect();
				httpClient = null;
			}
			break;
		default:
			break;
		}

		// While the user is elsewhere waiting for Wi-Fi, a failure recomputes the required files
		// and returns to waiting, so the next connection retries without any input.
		if ((this.waitingForWifi) && (!this.windowFocused)
				&& (this.state == stateDownloadError)) {
			this.downloadIndex = 0;
			prepareRequiredFiles();
			closeStreams();
			setState(stateWaitingWifi);
		}
		updateProgressUi();
		updateDownloadProgress();
	}

	private void acquireWifiLock() {
		// The Wi-Fi lock is taken unless mobile data was chosen; connMode -1 also takes it.
		// Airplane mode is recorded at the same time.
		if (connMode != 0) {
			airplaneMode = isAirplaneModeOn(this);
			if (wifiLock == null) {
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Installer");
			}
			if (!wifiLock.isHeld()) {
				wifiLock.acquire();
			}
		}
	}

	/**
	 * Releases the lock if held and drops it, so the next acquire creates a new one.
	 */
	final void releaseWifiLock() {
		if (wifiLock != null) {
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
			wifiLock = null;
		}
	}

	public static void makeLibExecutable(String file) {
		// From SDK 9 File.setExecutable is used; older levels run chmod on the libs folder and on
		// the file, ignoring failures.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			File f = new File(file);
			f.setExecutable(true);
		} else {
			try {
				Runtime.getRuntime().exec("/system/bin/chmod u+x " + LIBS_PATH);
				Runtime.getRuntime().exec("/system/bin/chmod u+x " + file);
			} catch (Exception e) {
			}
		}
	}

	private void updateProgressUi() {
		// The progress task is posted only while downloading at stepDownloading or while
		// verifying, with no cancel question open and the app in front.
		if (((state == stateDownloading) || (state == stateVerifying)) && (subState != stepCancelQuestion)
				&& ((state != stateDownloading) || (subState == stepDownloading)) && (!bIsPaused)) {
			runOnUiThread(new UpdateProgressTask(this));
		}
	}

	private void updateDownloadProgress() {
		if ((state == stateDownloading)
				&& ((state != stateDownloading) || (subState == stepDownloading) || ((subState == stepCancelQuestion) && (bIsPaused)))) {
			// Files already present count as done: 10485760 present bytes are 10240 KB, plus 5120
			// KB downloaded gives 15360 / 1024 = 15 MB, shown against totalSize in MB and capped
			// at it.
			float progress = (float) ((unrequiredSize / 1024.0D + downloadedKb) / 1024.0D);
			float total = (float) (totalSize / 1048576.0D);
			if (progress > total) {
				progress = total;
			}
			String fmt = getString(R.string.DOWNLOADING).replace(
					"{SIZE}", "" + decimalFormat.format(progress));

			fmt = fmt.replace("{TOTAL_SIZE}",
					"" + decimalFormat.format(total));
			// In front the text goes to the screen; while paused the same figures go to the
			// progress notification in kilobytes, with 1 added to the maximum so it is never 0.
			if (!bIsPaused && subState != stepCancelQuestion) {
				runOnUiThread(new ProgressTextTask(this, fmt));
			} else if (bIsPaused) {
				showProgressNotification(stateDownloading, fmt, (int) (totalSize / 1024L + 1L),
						(int) (unrequiredSize / 1024L) + downloadedKb);
			}
		}
	}

	private static String getOverriddenWifiMode() {
		// Returns the QA WIFI_MODE value, or null when it is not set.
		String override = SUtils.getOverriddenSetting(QA_CONFIGS_PATH, "WIFI_MODE");

		return override == null ? null : override;
	}

	/**
	 * Runs the update-check states. stateCheckInsTime decides whether to search,
	 * stateSearchingVersion opens the header request, stateParseVersion compares versions, and
	 * stateConfirmUpdateYes starts a download. The confirm, retry and success states wait for
	 * buttons.
	 */
	private void runCheckStates() {
		switch (state) {
		case stateCheckInsTime:
			if (serverUrl == "")
				this.resolveServerUrl();

			// Unless it is a first install, the search is skipped once an install finished or a
			// search started in this run, or until a week has passed since the last check.
			checkVersion: {
				if (!isFlagged(4)) {
					if (installDone || insTimeChecked) {
						setState(stateDone);
						break checkVersion;
					}
					if (!isUpdateCheckDue()) {
						setState(stateDone);
						break checkVersion;
					}
				}
				sbStarted = false;
				lastResult = codeNone;
				insTimeChecked = true;
				setState(stateSearchingVersion);
			}
			// installDone is set after the block, so a stateDone that setState redirected back
			// here ends the run on the following pass.
			installDone = true;
			break;
		case stateSearchingVersion:
			this.httpClient = new HttpClient();
			// With a QA link the full link is requested; otherwise only headers are requested.
			if (openStream(overrideDataLink ? serverUrl : serverUrl + "&head=1")) {
				setState(stateParseVersion);
				break;
			}
			setState(stateRetryUpdate);
			break;
		case stateParseVersion: {
			int remoteVersion = getHeaderInt(this.httpClient,
					"x-gl-version", 0);
			this.isGenericBuild = getHeaderBoolean(this.httpClient, "x-gl-generic", true);
			// An update is offered when the server moves from a generic build to a non-generic
			// one, or when its version is higher than the stored one.
			if (!this.isGenericBuild
					&& SUtils.getPreferenceBoolean("IsGenericBuild", false, mPreferencesName)) {
				this.currentVersion = remoteVersion;
				setState(stateConfirmUpdate);
				break;
			}
			if (remoteVersion > SUtils.getPreferenceInt("CurrentVersion", 0, mPreferencesName)) {
				this.currentVersion = remoteVersion;
				setState(stateConfirmUpdate);
				break;
			}
			// No newer version: the check time is saved and the success screen is shown.
			SaveDateLastUpdate();
			setState(stateSuccessDownloaded);
			break;
		}
		case stateConfirmUpdateYes:
			setState(stateDownloading);
			break;
		default:
			break;
		}
		// If no search has started, the run goes straight to its end.
		if (!insTimeChecked) {
			setState(stateDone);
		}
	}

	private void startCheck() {
		setState(stateStart);
	}

	/**
	 * Returns the connection mode: the QA WIFI_MODE value when set, otherwise modeAny for CDMA
	 * phones, modeWifiOnly without a usable SIM, and otherwise the server's answer. That request
	 * is polled every 50 ms until it completes, blocking the worker; no response, an error code or
	 * an unknown answer gives modeAny.
	 */
	private int detectWifiMode() {
		String override = SUtils.getOverriddenSetting(QA_CONFIGS_PATH, "WIFI_MODE");

		if (override != null) {
			if ((override.equals("WIFI_ONLY"))
					|| (override.equals("TRUE"))) {
				return modeWifiOnly;
			}
			if ((override.equals("WIFI_3G"))
					|| (override.equals("FALSE"))) {
				return modeAny;
			}
			if (override.equals("WIFI_3G_ORANGE_IL")) {
				return modeWifi3gOrangeIl;
			}
		}

		int result;
		if (mDeviceInfo.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			result = modeAny;
		} else if ((mDeviceInfo.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
				&& (mDeviceInfo.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN)) {
			// ask the server which connection types are allowed
			this.device = new Device();
			this.player = new XPlayer(this.device);
			this.player.sendRequest();
			while (!this.player.handleRequest()) {
				try {
					Thread.sleep(50L);
				} catch (Exception e) {
				}
			}

			if (XPlayer.getWHTTP().response == null) {
				result = modeAny;
			} else {
				if (XPlayer.getLastErrorCode() == 0) {
					if (XPlayer.getWHTTP().response.equals("WIFI_ONLY"))
						return modeWifiOnly;
					if (XPlayer.getWHTTP().response.equals("WIFI_3G"))
						return modeAny;
					if (XPlayer.getWHTTP().response.equals("WIFI_3G_ORANGE_IL"))
						return modeWifi3gOrangeIl;
				}
				result = modeAny;
			}
		} else {
			result = modeWifiOnly;
		}

		return result;
	}

	/**
	 * Returns the text of the gl_ver file through SUtils.
	 */
	private static String readVersion() {
		return SUtils.ReadFile("/data/data/com.solsatra.android.ANMP.GloftD3HM/prefs/gl_ver");
	}

	/**
	 * Requires both that Wi-Fi is enabled and that the Wi-Fi network reports a connection.
	 */
	private boolean isWifiConnected() {
		boolean result = false;
		if (this.connectivityManager != null) {
			NetworkInfo wifi = this.connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null) {
				result = wifi.isConnected();
			}
		}
		return (wifiManager.isWifiEnabled()) && (result);
	}

	/**
	 * Writes version to gl_ver, creating the prefs folder when the file is new and deleting the
	 * old file otherwise; errors are ignored.
	 */
	private static void saveVersion(String version) {
		try {
			File ver = new File("/data/data/com.solsatra.android.ANMP.GloftD3HM/prefs/gl_ver");
			if (!ver.exists()) {
				File dir = new File(ver.getParent());
				dir.mkdirs();
			} else {
				ver.delete();
			}

			SUtils.WriteFile(
					"/data/data/com.solsatra.android.ANMP.GloftD3HM/prefs/gl_ver",
					version);
		} catch (Exception e) {
		}
	}

	// one step of turning wifi on and waiting for it; 1 when connected, -1 on timeout
	private int waitForWifi() {
		// Each case lowers wifiStepIndex when it acts, and the increment at the end cancels that
		// out, so the same step repeats until its condition holds and only then moves on. Enabling
		// Wi-Fi, for example, stays at step 0 until the next call sees it enabled.
		int result = 0;
		switch (this.wifiStepIndex) {
		case 0:
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
				// the game's start turns it off again
				wifiTurnedOnByUs = true;
				this.wifiStepIndex -= 1;
			}
			break;
		case 1:
			if (wifiLock == null) {
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Installer");
				this.wifiStepIndex -= 1;
			}
			break;
		case 2:
			if (!wifiLock.isHeld()) {
				wifiLock.acquire();
				this.wifiStepIndex -= 1;
			}
			break;
		// Waits about one second per call for connection info, giving up after maxWifiWaitSecs
		// (30) calls.
		case 3:
			if (this.wifiManager.getConnectionInfo() == null) {
				this.wifiStepIndex -= 1;
				this.wifiWaitCount += 1;
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
				}
				if (this.wifiWaitCount > maxWifiWaitSecs) {
					if (httpClient != null) {
						httpClient.disconnect();
						httpClient = null;
					}
					result = -1;
				}
			} else {
				this.wifiWaitCount = 0;
			}
			break;
		case 4:
			if (!isWifiConnected()) {
				this.wifiStepIndex -= 1;
				this.wifiWaitCount += 1;
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
				}
				if (this.wifiWaitCount > maxWifiWaitSecs) {
					// On timeout the connection is dropped only when no mobile network was seen;
					// the index returns to 0 for the next attempt.
					if (activeNetwork == null) {
						if (httpClient != null) {
							httpClient.disconnect();
							httpClient = null;
						}
					}
					result = -1;
					this.wifiStepIndex = -1;
					this.wifiWaitCount = 0;
				}
			} else {
				// Once connected, Wi-Fi becomes the chosen connection and the download starts; the
				// index restarts at step 1 because Wi-Fi is already on.
				this.wifiWaitCount = -1;
				this.wifiStepIndex = 0;
				this.connMode = 1;
				setState(stateDownloading);
				result = 1;
			}
			break;
		default:
			break;
		}

		this.wifiStepIndex += 1;
		return result;
	}

	/**
	 * Always false in Wi-Fi-only mode. Otherwise it stores the active network, which waitForWifi
	 * also reads, and requires a connected network that is not Wi-Fi.
	 */
	private boolean isMobileConnected() {
		if (this.wifiMode == modeWifiOnly) {
			return false;
		}
		activeNetwork = this.connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null
				&& activeNetwork.getType() != ConnectivityManager.TYPE_WIFI
				&& activeNetwork.isConnected();
	}

	/**
	 * Lists candidate data folders in order of preference: the app's external files folder, then
	 * one app folder for each /mnt/sdcard mount in /proc/mounts, then the default folder.
	 */
	private Vector<String> getStorageCandidates() {
		Vector<String> candidates = new Vector<String>();
		try {
			File externalFilesDir = getExternalFilesDir(null);
			if (externalFilesDir != null) {
				candidates.add(externalFilesDir.getAbsolutePath());
				// getExternalFilesDir creates the folder; deleting it and its parent afterwards
				// removes only empty folders, because File.delete does not remove a folder that
				// has contents.
				if (externalFilesDir.exists() || externalFilesDir.list().length == 0) {
					externalFilesDir.delete();
					new File(externalFilesDir.getAbsolutePath()
							.substring(0, externalFilesDir.getAbsolutePath().lastIndexOf("/files"))).delete();
				}
			}
		} catch (Exception e) {
		}
		try {
			FileInputStream mountsStream = new FileInputStream("/proc/mounts");
			DataInputStream dataStream = new DataInputStream(mountsStream);
			BufferedReader reader = new BufferedReader(new InputStreamReader(dataStream));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				if (line.contains("/mnt/sdcard") && !line.contains("android_secure")) {
					// The mount point is the second space-separated field: "dev /mnt/sdcard vfat
					// rw" gives "/mnt/sdcard", and the app's files path is appended.
					String mountPoint = line.substring(line.indexOf(' ') + 1);
					candidates.add(mountPoint.substring(0, mountPoint.indexOf(' '))
							+ "/Android/data/com.solsatra.android.ANMP.GloftD3HM/files");
				}
			}
			reader.close();
			dataStream.close();
		} catch (Exception e) {
		}
		candidates.add("/sdcard/gameloft/games/GloftD3HM");
		return candidates;
	}

	// returns a folder that already holds data, or "" after measuring the free space of every candidate
	private String chooseSdFolder() {
		int sdkVersion = Build.VERSION.SDK_INT;
		String folder;
		try {
			if (sdkVersion >= Build.VERSION_CODES.FROYO) {
				new Vector<String>().add("/sdcard/gameloft/games/GloftD3HM");
				Vector<String> candidates = getStorageCandidates();
				for (String candidate : candidates) {
					File file = new File(candidate);
					if (file.exists() && file.list().length > 0) {
						return candidate;
					}
				}
				sdFolderSizes = new Vector<Pair<String, Long>>();
				for (String candidate : candidates) {
					sdFolderSizes.add(new Pair<String, Long>(candidate, getFreeSpaceMb(candidate)));
				}
				return "";
			}
			folder = "/sdcard/gameloft/games/GloftD3HM";
		} catch (Exception e) {
			folder = "/sdcard/gameloft/games/GloftD3HM";
		}
		return folder;
	}

	/**
	 * Builds the same link as resolveServerUrl and sets overrideDataLink the same way, but returns
	 * the link instead of storing it.
	 */
	private String buildServerUrl() {
		String qaOverride = SUtils
				.getOverriddenSetting(QA_CONFIGS_PATH, "DATA_LINK");
		if (qaOverride != null) {
			overrideDataLink = true;
		} else {
			overrideDataLink = false;
			String liveData = SUtils.ReadFile(R.raw.data);

			int pos = liveData.indexOf("DYNAMIC:") + 8;
			int nlPos = liveData.indexOf('\r', pos);

			String baseData = liveData.substring(
					pos,
					nlPos == -1 ? liveData
							.length() : nlPos)
					+ "?model=" + SUtils.getPhoneModel() + "&device="
					+ SUtils.getPhoneDevice() + "&product=1202&version=1.0.8";

			qaOverride = baseData + "&portal=" + m_portalCode;
		}
		return qaOverride;
	}

	/**
	 * Returns 1 (check 1 set) when free space at the data folder's volume is below requiredMb or
	 * cannot be read. App-specific folders are measured at the text before the package name, and
	 * the default folder at /sdcard/.
	 */
	private int checkFreeSpace() {
		int result = 1;
		try {
			File mountPoint;
			if (sd_folder.contains("com.solsatra.android.ANMP.GloftD3HM")) {
				mountPoint = new File(sd_folder.substring(0, sd_folder.indexOf("com.solsatra.android.ANMP.GloftD3HM")));
			} else if (sd_folder == "/sdcard/gameloft/games/GloftD3HM") {
				mountPoint = new File("/sdcard/");
			} else {
				mountPoint = new File(sd_folder);
			}

			if (!mountPoint.exists())
				mountPoint.mkdirs();

			String mountPath = mountPoint.getAbsolutePath();
			StatFs stats = new StatFs(mountPath);
			long blockSize = stats.getBlockSize();
			this.freeSpaceMb = (int) (stats.getAvailableBlocks() * blockSize / 1048576L);

			// A reading of 0 MB is taken as a sign the card may be missing, so check 0 is
			// re-tested if it was clear.
			if (this.freeSpaceMb == 0 && !isFlagged(0)) {
				checkFlags[0] = isSDCardMissing();
			}
		} catch (Exception e) {
			return result;
		}
		return this.freeSpaceMb >= this.requiredMb ? 0 : 1;
	}

	/**
	 * Builds the configuration text for the info dialogs: "11110", a digit for the Wi-Fi mode (1
	 * any, 0 Wi-Fi only, 2 the third mode, x otherwise), then the portal and product suffixes;
	 * Wi-Fi only gives "111100-google_market-1202".
	 */
	private String buildConfigString() {
		String config = "1111" + "0";
		String wifiFlag;
		switch (wifiMode) {
		case modeAny:
			wifiFlag = "1";
			break;
		case modeWifiOnly:
			wifiFlag = "0";
			break;
		case modeWifi3gOrangeIl:
			wifiFlag = "2";
			break;
		default:
			wifiFlag = "x";
			break;
		}
		config += wifiFlag;
		config += "-google_market";
		config += "-1202";
		return config;
	}

	public final String formatString(int resId, String placeholder,
			String replacement) {
		// A null placeholder means "{SIZE}".
		if (placeholder == null) {
			placeholder = "{SIZE}";
		}
		return getString(resId).replace(placeholder, replacement);
	}

	public final ArrayList<Button> getButtons() {
		return buttons;
	}

	/**
	 * Only a value of exactly 1 counts as set.
	 */
	public final boolean isFlagged(int check) {
		return this.checkFlags[check] == 1;
	}

	final void cancelNotification() {
		// Fetches the manager again so the cancel works even if no notification was ever built.
		notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		notificationManager.cancel(notificationId);
	}

	/**
	 * Applies a button press or its back-key equivalent. Each case sets the fields the next state
	 * needs and calls setState, so the worker carries out the change on its next pass.
	 */
	public final void handleButtonClick(int buttonId) {
		switch (buttonId) {
		case R.id.bt_ly_confirm_3g_yes:
		case R.id.bt_ly_confirm_waiting_for_wifi_carrier:
			// Choosing mobile data turns Wi-Fi off first, since an active Wi-Fi network would be
			// used instead; wifiTurnedOffByUs makes run() switch it back on before the game
			// starts.
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
				try {
					Thread.sleep(50L);
				} catch (Exception e) {
				}
				wifiTurnedOffByUs = true;
			}
			if (isMobileConnected()) {
				this.connMode = 0;
				setState(stateDownloading);
			} else {
				setState(stateNoDataConnection);
			}
			break;
		case R.id.bt_ly_confirm_3g_no:
		case R.id.bt_ly_download_files_question_no:
			setState(stateDownloadAnytime);
			break;
		case R.id.bt_ly_confirm_update_yes:
			// The version marker is overwritten so that a failed update is verified in full on the
			// next start.
			saveVersion("0.0.1");
			setState(stateConfirmUpdateYes);
			break;
		case R.id.bt_ly_confirm_update_no:
			setState(stateDone);
			break;
		case R.id.bt_ly_confirm_waiting_for_wifi_retry:
		case R.id.bt_ly_download_files_no_wifi_question_yes:
		case R.id.bt_ly_no_data_connection_found_yes:
			setState(stateWifiStep);
			break;
		case R.id.bt_ly_waiting_for_wifi_cancel:
			// Cancelling the waiting screen also stops the background retry and falls through to
			// the common cancel.
			waitingForWifi = false;
			// fall through
		case R.id.bt_ly_confirm_waiting_for_wifi_cancel:
		case R.id.bt_ly_download_files_error_no:
		case R.id.bt_ly_no_data_connection_found_no:
		case R.id.bt_ly_searching_for_wifi_cancel:
			if (httpClient != null) {
				httpClient.disconnect();
				httpClient = null;
			}
			autoContinue = false;
			setState(stateDownloadAnytime);
			break;
		case R.id.bt_ly_download_anytime_ok:
		case R.id.bt_ly_license_info_ok:
		case R.id.bt_ly_sd_space_ok:
			// With autoContinue cleared, stateDone is not redirected, the worker loop ends without
			// launching the game, and the activity finishes.
			autoContinue = false;
			setState(21);
			finish();
			break;
		case R.id.bt_ly_download_files_cancel:
			// Only during a download: the current step is saved and replaced by
			// stepCancelQuestion, which keeps polling the downloader while the question is shown.
			if (state == stateDownloading) {
				this.savedSubState = this.subState;
				this.subState = stepCancelQuestion;
				showLayout(R.layout.gi_layout_download_files_cancel_question);
			}
			break;
		case R.id.bt_ly_download_files_cancel_question_yes:
			// The downloader is stopped on its own thread, then the partial archive at
			// downloadIndex is deleted so it is not mistaken for a finished file.
			new CancelDownloadThread().start();
			setState(stateDownloadAnytime);
			try {
				this.autoContinue = false;
				closeStreams();

				PackEntry entry = requiredFiles.get(this.downloadIndex);
				String filePath = DATA_PATH + entry.getFolder().replace(".\\\\", "").replace(".\\", "").replace("\\", "/") + "/" + entry.getArchiveName();

				File file = new File(filePath);
				if (isInsideFolder(DATA_PATH, filePath) && file.exists())
					file.delete();
			} catch (Exception e) {
			}
			break;
		case R.id.bt_ly_download_files_cancel_question_no:
			if (this.state == stateDownloading) {
				this.subState = savedSubState;
				showLayout(R.layout.gi_layout_download_files_ads);
			}
			break;
		case R.id.bt_ly_download_files_error_yes:
			// A retry restarts from the first required file with all streams closed.
			this.downloadIndex = 0;
			closeStreams();
			if (!isWifiConnected()) {
				addErrorNumber(244);
				setState(stateNoWifiQuestion);
				break;
			}
			setState(stateDownloading);
			break;
		case R.id.bt_ly_download_files_no_wifi_question_no:
			if (wifiMode == modeWifiOnly) {
				setState(stateDownloadAnytime);
				break;
			}
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
				try {
					Thread.sleep(50L);
				} catch (Exception e) {
				}
				wifiTurnedOffByUs = true;
			}
			if (isMobileConnected()) {
				this.connMode = 0;
				setState(stateDownloading);
			} else {
				setState(stateNoDataConnection);
			}
			break;
		case R.id.bt_ly_download_files_question_yes:
			// Unless mobile data was chosen, Wi-Fi is required and is recorded as the connection;
			// if mobile was chosen but Wi-Fi is now up, error 517 is reported, matching the
			// network check in processFile.
			if (this.connMode != 0) {
				this.connMode = 1;
				if (!isWifiConnected()) {
					addErrorNumber(245);
					setState(stateNoWifiQuestion);
					break;
				}
			} else if (isWifiConnected()) {
				this.connMode = 1;
				addErrorNumber(517);
				setState(stateDownloadError);
				break;
			}

			// The start is tracked only once, and downloadFinished later tells the success state
			// to report the finish.
			if (!downloadFinished) {
				Tracker.downloadStartTracker(wifiMode, connMode == 0);
				downloadFinished = true;
			}
			GameInstaller.createNoMedia(GameInstaller.DATA_PATH);

			this.lastResult = codeNone;
			// The download state is set before its layout, so previousState is the question and
			// the next pass starts the downloader directly.
			setState(stateDownloading);
			showLayout(R.layout.gi_layout_download_files_ads);
			break;
		case R.id.bt_ly_mkp_device_not_supported_ok:
			autoContinue = false;
			setState(stateDone);
			break;
		case R.id.bt_ly_retry_update_yes:
			setState(stateSearchingVersion);
			break;
		case R.id.bt_ly_retry_update_no:
			lastResult = codeNone;
			setState(stateDone);
			break;
		case R.id.bt_ly_success_downloaded_ok:
			this.autoContinue = true;
			this.lastResult = codeNone;
			setState(stateDone);
			break;
		case R.id.bt_ly_waiting_for_wifi_ok:
			moveTaskToBack(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launchIntent = getIntent();
		// The data folder is chosen once and remembered in SDFolder; DATA_PATH follows it before
		// anything else reads paths.
		if (SUtils.getPreferenceString("SDFolder", "", mPreferencesName) == "") {
			sd_folder = chooseSdFolder();
			SUtils.setPreference("SDFolder", sd_folder, mPreferencesName);
		} else {
			sd_folder = SUtils
					.getPreferenceString("SDFolder", "", mPreferencesName);
		}

		DATA_PATH = sd_folder + "/";
		// A launch carrying finishGame closes the installer at once, before any service or
		// receiver is set up.
		if ((launchIntent != null)
				&& (launchIntent.getExtras() != null)
				&& (launchIntent.getExtras().getBoolean("finishGame"))) {
			finish();
			return;
		}

		// A handler on the main looper lets the worker post messages to the UI thread.
		this.mainHandler = new Handler(Looper.getMainLooper());

		C2DMAndroidUtils.InstallerInit(this);
		C2DMAndroidUtils.InstallerOnCreate(getIntent());

		// A centered spinner is shown until the worker posts the first real layout.
		RelativeLayout mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ProgressBar progress = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);

		mainLayout.addView(progress, lp);
		setContentView(mainLayout);

		m_portalCode = "google_market";

		this.wifiManager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
		mDeviceInfo = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		this.connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));

		installHelper = new InstallHelper();
		installHelper.init(this);

		// A changed version makes the local pack header stale, so it is deleted and the list
		// cleared before loadPackInfo runs.
		if (isVersionChanged()) {
			File packInfoFile = new File(
					packInfoPath);
			if (packInfoFile.exists()) {
				packInfoFile.delete();
			}
			this.fileList = null;
		}

		loadPackInfo();

		lastResult = codeNone;
		// autoContinue stays false until run() starts, so a button path taken before that cannot
		// launch the game.
		autoContinue = false;

		Tracking.init(mDeviceInfo);

		IntentFilter filter = new IntentFilter(
				Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// The airplane-mode receiver is unregistered again in onDestroy.
		airplaneReceiver = new AirplaneModeReceiver(this);
		registerReceiver(airplaneReceiver, filter);

		m_sInstance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (httpClient != null) {
			httpClient.disconnect();
			httpClient = null;
		}

		releaseWifiLock();
		stopWifiListener();

		if (airplaneReceiver != null) {
			unregisterReceiver(airplaneReceiver);
			airplaneReceiver = null;
		}

		m_sInstance = null;
		assetManager = null;

		if (!sbStarted) {
			Exit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key except volume and camera is consumed, so back is handled only in onKeyUp.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_CAMERA:
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on each screen presses that screen's dismiss button; on the no-Wi-Fi question it
		// does so only in Wi-Fi-only mode.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			switch (currentLayout) {
			case R.layout.gi_layout_confirm_waiting_for_wifi:
				handleButtonClick(R.id.bt_ly_confirm_waiting_for_wifi_cancel);
				break;
			case R.layout.gi_layout_sd_space_info:
				handleButtonClick(R.id.bt_ly_sd_space_ok);
				break;
			case R.layout.gi_layout_license_info:
				handleButtonClick(R.id.bt_ly_license_info_ok);
				break;
			case R.layout.gi_layout_download_files_question:
				handleButtonClick(R.id.bt_ly_download_files_question_no);
				break;
			case R.layout.gi_layout_download_anytime:
				handleButtonClick(R.id.bt_ly_download_anytime_ok);
				break;
			case R.layout.gi_layout_searching_for_wifi:
				handleButtonClick(R.id.bt_ly_searching_for_wifi_cancel);
				break;
			case R.layout.gi_layout_waiting_for_wifi:
				handleButtonClick(R.id.bt_ly_waiting_for_wifi_cancel);
				break;
			case R.layout.gi_layout_confirm_3g:
				handleButtonClick(R.id.bt_ly_confirm_3g_no);
				break;
			case R.layout.gi_layout_no_data_connection_found:
				handleButtonClick(R.id.bt_ly_no_data_connection_found_no);
				break;
			case R.layout.gi_layout_download_files_no_wifi_question:
				if (wifiMode == modeWifiOnly) {
					handleButtonClick(R.id.bt_ly_download_files_no_wifi_question_no);
				}
				break;
			case R.layout.gi_layout_download_files:
				handleButtonClick(R.id.bt_ly_download_files_cancel);
				break;
			case R.layout.gi_layout_download_files_ads:
				handleButtonClick(R.id.bt_ly_download_files_cancel);
				break;
			case R.layout.gi_layout_success_downloaded:
				handleButtonClick(R.id.bt_ly_success_downloaded_ok);
				break;
			case R.layout.gi_layout_confirm_update:
				handleButtonClick(R.id.bt_ly_confirm_update_no);
				break;
			case R.layout.gi_layout_retry_update_version:
				handleButtonClick(R.id.bt_ly_retry_update_no);
				break;
			case R.layout.gi_layout_mkp_device_not_supported:
				handleButtonClick(R.id.bt_ly_mkp_device_not_supported_ok);
				break;
			case R.layout.gi_layout_download_files_cancel_question:
				handleButtonClick(R.id.bt_ly_download_files_cancel_question_no);
				break;
			case R.layout.gi_layout_download_files_error:
				handleButtonClick(R.id.bt_ly_download_files_error_no);
				break;
			}
			return true;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_CAMERA:
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		C2DMAndroidUtils.pushEnabled = false;

		super.onPause();

		// The worker reads this flag to idle screens and to route download progress to the
		// notification.
		bIsPaused = true;

		if (GameInstaller.m_Dialog != null) {
			GameInstaller.m_Dialog.cancel();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		bIsPaused = false;

		// Returning from the Wi-Fi settings in Wi-Fi-only mode starts the download if Wi-Fi is now
		// connected; the flag is cleared either way.
		if ((wifiMode == modeWifiOnly) && (resumeAfterWifi)) {
			if (isWifiConnected()) {
				setState(stateDownloading);
			}
			resumeAfterWifi = false;
		}
		// Any progress notification is removed because the screen shows progress again.
		cancelNotification();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// started keeps a second onStart from creating another worker thread on the same state.
		if (!started) {
			started = true;
			this.assetManager = getAssets();
			new Thread(this).start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// hidden info dialogs: three taps in the top-left corner, or top-left then top-right taps
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (GameInstaller.m_cornerSize == 0) {
			// The dimension text loses its unit letters before parsing, so "48dip" becomes 48;
			// adding 25 and m_cornerExtra (20) gives a 93-pixel corner.
			GameInstaller.m_cornerSize = Integer.parseInt(getString(
					R.dimen.gi_tittle_bar_size_h).replaceAll(
					"[\\D]+[^.]", ""))
					+ 25
					+ GameInstaller.m_cornerExtra;
		}

		int action = event.getAction();
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		if ((event.getX() < GameInstaller.m_cornerSize)
				&& (event.getY() < GameInstaller.m_cornerSize)) {
			switch (action) {
			case MotionEvent.ACTION_UP:
				// A tap more than m_delayTime after the previous one starts over instead of
				// counting.
				if (leftTapCount != 0
						&& System.currentTimeMillis() - startTime >= GameInstaller.m_delayTime) {
					leftTapCount = 0;
					break;
				}
				leftTapCount++;
				startTime = System.currentTimeMillis();
				if (!statePressA && !statePressB && !statePressC) {
					statePressA = true;
				} else if (statePressA && statePressB && !statePressC) {
					statePressC = true;
				} else {
					statePressC = statePressB = false;
					statePressA = true;
				}

				// The third quick tap opens the error dialog only when codes were saved and the
				// current screen is one of those whose entry saved them.
				if (leftTapCount == TAP_COUNT_MAX) {
					leftTapCount = 0;
					if ((m_prevErrorMessage != "")
							&& ((this.state == 1)
									|| (this.state == 14)
									|| (this.state == 5) || (this.state == 31))) {
						GameInstaller.m_Dialog = new AlertDialog.Builder(
								this)
								.setNeutralButton("Close", null).create();
						String info = "Configuration: "
								+ buildConfigString() + "\nDevice: "
								+ Build.MANUFACTURER + " "
								+ Build.MODEL + " "
								+ Build.VERSION.RELEASE + "\nGame: "
								+ getString(R.string.app_name)
								+ " 1.0.8"
								+ "\nError:"
								+ GameInstaller.m_prevErrorMessage;
						GameInstaller.m_Dialog.setMessage(info);
						GameInstaller.m_Dialog
								.setTitle("Installer version 3.4.1792");
						GameInstaller.m_Dialog.show();
						return true;
					}
				}
				break;
			default:
				break;
			}
		} else if ((event.getX() < screenWidth)
				&& (event.getX() > screenWidth - GameInstaller.m_cornerSize)
				&& (event.getY() < GameInstaller.m_cornerSize)) {
			// A tap in the right corner always restarts the left-corner count.
			leftTapCount = 0;
			switch (action) {
			case MotionEvent.ACTION_UP:
				// The right taps must follow within m_delayTime; the second right tap after left,
				// right, left opens the installation info.
				if (System.currentTimeMillis() - startTime < GameInstaller.m_delayTime) {
					if (statePressA && !statePressB) {
						startTime = System.currentTimeMillis();
						statePressB = true;
					} else if (statePressA && statePressB && statePressC) {
						statePressA = statePressB = statePressC = false;
						GameInstaller.m_Dialog = new AlertDialog.Builder(this)
								.setNeutralButton("Close", null).create();

						String info = new StringBuilder()
								.append("Configuration: "
										+ buildConfigString())
								.append("\nInstallation Path: "
										+ GameInstaller.DATA_PATH)
								.append("\nBiggest file: "
										+ (GameInstaller.pack_biggestFile != -1L
												? new DecimalFormat("#,##0.00")
														.format((GameInstaller.pack_biggestFile >> 10) / 1024.0D)
														+ " MB"
												: ""))
								.append("\nNumber of files: "
										+ (GameInstaller.pack_NoFiles != -1
												? GameInstaller.pack_NoFiles
												: ""))
								.toString();

						GameInstaller.m_Dialog.setMessage(info);
						GameInstaller.m_Dialog
								.setTitle("Installer version 3.4.1792");
						GameInstaller.m_Dialog.show();
						return true;
					} else {
						statePressC = statePressB = statePressA = false;
					}
				} else {
					statePressC = statePressB = statePressA = false;
					rightTapCount = 0;
				}
				break;
			default:
				break;
			}
		} else {
			// A touch outside both corners clears the sequence.
			statePressC = statePressB = statePressA = false;
			rightTapCount = 0;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// windowFocused chooses between a notification and bringing the activity forward, and
		// s_isPauseGame holds the game launch.
		this.windowFocused = hasFocus;

		s_isPauseGame = !hasFocus;

		// Resetting the wait start makes the 30-second timeout in stateWaitingWifi count from the
		// latest focus change.
		this.waitingStartTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		// The worker thread gets its own Looper before any state runs.
		Looper.prepare();
		this.state = stateInit;
		this.subState = stepEnter;
		lastResult = codeNone;
		autoContinue = true;
		downloadFinished = false;
		decimalFormat = new DecimalFormat("#,##0.00");

		// Runs until the install finishes or the game has been launched elsewhere; each pass
		// resolves stepReset or runs one step of the current state.
		while ((this.state != stateDone) && (!sbStarted)) {
			this.busy = false;
			long runStartTime = System.currentTimeMillis();
			if (bIsPaused) {
				// only downloading and verifying go on while paused
				if (((state != stateDownloading) && (state != stateVerifying))
						|| ((state == stateDownloading) && (subState != stepDownloading)
								&& (subState != stepCancelQuestion) && (subState != stepProcessFile))) {
					try {
						Thread.sleep(50L);
					} catch (Exception e) {
					}
					continue;
				}
				// A paused download polls at least 100 ms apart, since its progress goes to a
				// throttled notification.
				if ((state == stateDownloading) && (subState == stepDownloading)) {
					try {
						Thread.sleep(100L);
					} catch (Exception e) {
					}
				}
			}

			// Same entry rule as runStateMachine: a download confirmed from a question starts the
			// downloader, and any other state begins at stepEnter.
			if (this.subState == stepReset) {
				if (state == stateDownloading) {
					if ((previousState != stateDownloadQuestion) && (previousState != stateConfirm3g)
							&& (previousState != stateDeviceUnsupported)) {
						subState = stepEnter;
					} else {
						pendingFileCount = requiredFiles.size();
						subState = stepStartDownloader;
					}
				} else {
					subState = stepEnter;
					try {
						Thread.sleep(50L);
					} catch (Exception e) {
					}
				}
			} else {
				switch (state) {
				case stateInit:
					setState(stateStart);
					break;
				case stateStart:
					if (!validationDone) {
						validationDone = true;
						clearCheckFlags();

						String qaOverride = SUtils.getOverriddenSetting(
								QA_CONFIGS_PATH, "SKIP_VALIDATION");
						if ((qaOverride != null) && (qaOverride.equals("1"))) {
							setState(stateDone);
							lastResult = codeNone;
							installDone = true;
							autoContinue = true;
							break;
						}
						currentVersion = SUtils.getPreferenceInt(
								"CurrentVersion", -1, mPreferencesName);
						isGenericBuild = SUtils.getPreferenceBoolean(
								"IsGenericBuild", true, mPreferencesName);
						checkFlags[4] = isFirstInstall();
						downloadIndex = 0;
						if (isFlagged(4)) {
							setState(stateLogo);
							break;
						}
						if ((fileList != null) && (fileList.size() > 0)) {
							checkFlags[0] = isSDCardMissing();
							checkFlags[3] = isVersionChanged() ? 1 : 0;
							// Check 2 is computed without the CRC test, so a start only compares
							// lengths.
							checkFlags[2] = prepareRequiredFiles();
							if (isFlagged(2)) {
								checkFlags[1] = checkFreeSpace();
							}
							if (!isFlagged(0) && !isFlagged(1) && !isFlagged(2)
									&& !isFlagged(3)) {
								setState(stateDone);
								break;
							}
							setState(stateLogo);
							break;
						}
						setState(stateLogo);
					}
					break;
				case stateLogo:
					if (System.currentTimeMillis() - logoStartTime > launchDelayMillis) {
						if ((fileList != null) && (fileList.size() > 0)) {
							if (!isFlagged(0) && !isFlagged(1)) {
								// A version change leads to full verification before any download
								// question.
								if (isFlagged(3)) {
									setState(stateVerifying);
									break;
								}
								if (!isWifiConnected()) {
									addErrorNumber(240);
									setState(stateNoWifiQuestion);
									break;
								}
								if (isWifiConnected() && !checkReachable(serverUrl)) {
									addErrorNumber(260);
									setState(stateDownloadError);
									break;
								}
								setState(stateDownloading);
								break;
							}
							setState(stateSdSpace);
							break;
						}
						if (!isWifiConnected()) {
							addErrorNumber(241);
							setState(stateNoWifiQuestion);
							break;
						}
						if (isWifiConnected() && !checkReachable(serverUrl)) {
							addErrorNumber(261);
							setState(stateDownloadError);
							break;
						}
						setState(stateDownloading);
					}
					break;
				case stateNoWifiQuestion:
					if (this.subState == stepEnter) {
						Tracker.launchInstallerTracker(this.wifiMode, false);
						if ((this.wifiMode == modeAny) || (this.wifiMode == modeWifi3gOrangeIl)) {
							showViewOnUi(R.id.bt_ly_download_files_no_wifi_question_no);
							hideWaitingBar();
						}
						subState = stepIdle;
					}
					break;
				case stateWifiStep: {
					// Wi-Fi-only devices never toggle Wi-Fi themselves; they only watch for the
					// user's return.
					if ((wifiMode != modeAny) && (wifiMode != modeWifi3gOrangeIl)) {
						if ((resumeAfterWifi) && (isWifiConnected())) {
							setState(stateDownloading);
							resumeAfterWifi = false;
						}
						break;
					}
					// One step of waitForWifi per pass, so the one-second waits inside it are
					// spread over passes.
					int step = waitForWifi();
					if (waitingForWifi) {
						if (step > 0) {
							if (wifiReceiver != null) {
								unregisterReceiver(wifiReceiver);
								this.wifiReceiver = null;
							}
							break;
						}
						if (step < 0) {
							setState(stateWaitingWifi);
						}
						break;
					}
					if (step < 0) {
						if (previousState == stateConfirmWaitingWifi) {
							setState(stateWaitingWifi);
							break;
						}
						setState(stateConfirmWaitingWifi);
					}
					break;
				}
				case stateWaitingWifi:
					if (windowFocused
							&& System.currentTimeMillis() - waitingStartTime > waitingTimeoutMillis) {
						moveTaskToBack(true);
					}
					break;
				case stateDownloading:
					if (this.subState == stepEnter) {
						downloadedKb = 0;
						bufferedBytes = 0;
						subState = stepConnect;
						break;
					}
					runDownloadStep();
					break;
				case stateSuccess:
					if (this.subState == stepEnter) {
						if (downloadFinished) {
							Tracker.downloadFinishTracker(wifiMode, connMode == 0);
							showViewOnUi(R.id.bt_ly_success_downloaded_ok);
							hideWaitingBar();
							downloadFinished = false;
							releaseWifiLock();
						}
						subState = stepIdle;
					}
					break;
				case stateVerifying: {
					// Full verification with CRC; the flag is cleared again only when files turn
					// out to be missing.
					this.checkingRequired = true;
					int requiredFilesRes = prepareRequiredFiles();
					if (requiredFiles.size() > 0) {
						checkingRequired = false;
						saveVersion("108");
						checkFlags[0] = isSDCardMissing();
						checkFlags[2] = requiredFilesRes;
						checkFlags[1] = checkFreeSpace();
						if (!isFlagged(0) && !isFlagged(1)) {
							if ((isGenericBuild) && (isFlagged(4))) {
								addErrorNumber(183);
								setState(stateDeviceUnsupported);
								break;
							}
							setState(stateDownloadQuestion);
							break;
						}
						setState(stateSdSpace);
						break;
					}
					saveVersion("108");
					setState(stateDone);
					break;
				}
				case stateCheckInsTime:
				case stateSearchingVersion:
				case stateParseVersion:
				case stateConfirmUpdate:
				case stateRetryUpdate:
				case stateSuccessDownloaded:
				case stateConfirmUpdateYes:
					// Same update-check handling as runCheckStates, kept inline in the loop.
					switch (state) {
					case stateCheckInsTime:
						if (serverUrl == "")
							this.resolveServerUrl();

						checkVersion: {
							if (!isFlagged(4)) {
								if (installDone || insTimeChecked) {
									setState(stateDone);
									break checkVersion;
								}
								if (!isUpdateCheckDue()) {
									setState(stateDone);
									break checkVersion;
								}
							}
							sbStarted = false;
							lastResult = codeNone;
							insTimeChecked = true;
							setState(stateSearchingVersion);
						}
						installDone = true;
						break;
					case stateSearchingVersion:
						this.httpClient = new HttpClient();
						if (openStream(overrideDataLink ? serverUrl : serverUrl + "&head=1")) {
							setState(stateParseVersion);
							break;
						}
						setState(stateRetryUpdate);
						break;
					case stateParseVersion: {
						int remoteVersion = getHeaderInt(this.httpClient,
								"x-gl-version", 0);
						this.isGenericBuild = getHeaderBoolean(this.httpClient, "x-gl-generic", true);
						if (!this.isGenericBuild
								&& SUtils.getPreferenceBoolean("IsGenericBuild", false, mPreferencesName)) {
							this.currentVersion = remoteVersion;
							setState(stateConfirmUpdate);
							break;
						}
						if (remoteVersion > SUtils.getPreferenceInt(
								"CurrentVersion", 0, mPreferencesName)) {
							this.currentVersion = remoteVersion;
							setState(stateConfirmUpdate);
							break;
						}
						SaveDateLastUpdate();
						setState(stateSuccessDownloaded);
						break;
					}
					case stateConfirmUpdateYes:
						setState(stateDownloading);
						break;
					default:
						break;
					}
					if (!this.insTimeChecked) {
						setState(stateDone);
					}
					break;
				default:
					break;
				}
			}

			// Download passes sleep 50 divided by the time the pass took: a 10 ms pass sleeps 5
			// ms, a pass over 50 ms sleeps 0, and a pass under 1 ms sleeps 50 ms.
			if ((state == stateDownloading) && (subState == stepDownloading)) {
				long elapsed = System.currentTimeMillis() - runStartTime;
				if (elapsed == 0L)
					try {
						Thread.sleep(50L);
					} catch (Exception e) {
					}
				else {
					try {
						Thread.sleep(50L / elapsed);
					} catch (Exception e) {
					}
				}

			} else {
				// Other states sleep 20 ms between passes.
				try {
					Thread.sleep(20L);
				} catch (Exception e) {
				}
			}

			busy = true;
		}

		// The game is launched only after a clean finish that the user did not stop.
		if ((lastResult == codeNone) && (autoContinue)) {
			Tracking.SendInstallReferrer();
			try {
				if (sNativeLibs.size() > 0) {
					// Libraries confirmed by isRequiredFile are loaded from LIBS_PATH before the
					// game activity starts; a load failure stops the remaining loads.
					for (String lib : sNativeLibs) {
						System.load(GameInstaller.LIBS_PATH + lib);
					}
				}
			} catch (Exception e) {
			}
			// Wi-Fi is put back the way the user had it, undoing whichever change the installer
			// made.
			if (this.wifiTurnedOnByUs)
				wifiManager.setWifiEnabled(false);
			else if (this.wifiTurnedOffByUs) {
				wifiManager.setWifiEnabled(true);
			}
			GameInstaller.createNoMedia(GameInstaller.DATA_PATH);

			// sbStarted is set before the launch so onDestroy does not kill the process that is
			// starting the game.
			sbStarted = true;
			Intent gameIntent = new Intent();
			gameIntent.setClassName(getPackageName(), gameClassName);
			// Waits until the installer has focus again, so the game starts in the foreground.
			while (GameInstaller.s_isPauseGame) {
				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}
			}
			startActivity(gameIntent);
		}

		// The installer always finishes here, whether or not the game was launched.
		sbFinished = true;
		C2DMAndroidUtils.InstallerOnFinish();
		finish();
	}
}
