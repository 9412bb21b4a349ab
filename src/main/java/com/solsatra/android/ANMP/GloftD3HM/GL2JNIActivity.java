/*
 * Hosts the native engine. onCreate records the display rotation and input traits, and a subclass
 * calls startGame to set paths, init the engine and create its view. Lifecycle calls flip
 * GLSurfaceView's static isForeground and running flags, which the render thread waits on, and
 * call resumeVox or suspendVox. Keys, touches and accelerometer readings go straight to GL2JNILib.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;

/**
 * The game's base activity: starts the engine and its view, and forwards keys, touches,
 * accelerometer values, pause and resume to the engine.
 */
public class GL2JNIActivity extends Activity implements SensorEventListener
{
	/**
	 * Set by each onCreate, so it points at the most recently created activity.
	 */
	public static GL2JNIActivity instance;
	/**
	 * Fixed at onCreate: true when the display was rotated 180 or 270 degrees from its natural
	 * orientation.
	 */
	public static boolean reverseLandscape = false;
	// Set by every resume; the renderer clears it once it has acted on it.
	public static boolean resumed = false;
	/**
	 * Static and set by startGame; onDestroy calls GL2JNILib.destroy only once it is true.
	 */
	private static boolean gameStarted = false;

	public GL2JNIView glView;
	/**
	 * True when any attached input device reports the touchpad source.
	 */
	protected boolean isTouchpadDevice = false;
	protected boolean interactionHandled = false;
	private String gameName;
	private SensorManager sensorManager;

	public static boolean IsGameStarted() {
		return gameStarted;
	}

	protected final void setGameName(String name) {
		gameName = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		reverseLandscape = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null && (device.getSources() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD)
				isTouchpadDevice = true;
		}
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
			new BeamSender().enableBeam(this);
	}

	/** Paths, engine init and the game's view; the engine init runs on its own thread when asked. */
	protected void startGame(boolean asynInit) {
		Log.d("GL2JNIActivity", gameName + " startGame");
		GL2JNILib.setupPaths();
		// With asynInit, createView runs and gameStarted becomes true without waiting for init to
		// finish.
		if (asynInit) {
			new Thread(new Runnable() {
				public void run() {
					GL2JNILib.init();
				}
			}).start();
		} else {
			GL2JNILib.init();
		}
		GL2JNILib.createView();
		gameStarted = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These flags open the render thread's wait, and glView.onResume then wakes it; glView
		// stays null until a subclass sets it.
		GLSurfaceView.isForeground = true;
		GLSurfaceView.running = true;
		if (glView != null)
			glView.onResume();
		resumed = true;
		GL2JNILib.resumeVox();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The render thread sees isForeground false at its next check and waits; the view itself
		// is not paused.
		GLSurfaceView.isForeground = false;
		GLSurfaceView.running = false;
		GL2JNILib.suspendVox();
	}

	@Override
	protected void onDestroy() {
		setAccelerometerEnabled(false);
		if (gameStarted)
			GL2JNILib.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GL2JNILib.keyEvent(keyCode, true);
		// Every key, back and volume included, is reported as handled, so the system's own
		// handling does not run.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		GL2JNILib.keyEvent(keyCode, false);
		return true;
	}

	/** Each pointer goes to the engine as (id, x, y, type): 0 down, 1 up, 2 move. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// ACTION_POINTER_DOWN and any other action that is neither a move nor an up map to 0.
		// Example: with two fingers down the second lifts, giving ACTION_POINTER_UP with action
		// index 1, so only pointer 1 is sent, with type 1.
		int type = action == MotionEvent.ACTION_MOVE ? 2
				: (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
						|| action == MotionEvent.ACTION_CANCEL) ? 1 : 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			// Down and up concern only the pointer that changed; every pointer moves.
			if (type != 2 && i != event.getActionIndex())
				continue;
			GL2JNILib.touchEvent(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i), type);
		}
		return true;
	}

	public void setAccelerometerEnabled(boolean enable) {
		if (sensorManager == null)
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The sensor manager is fetched once and kept; readings arrive at SENSOR_DELAY_GAME rate.
		if (enable)
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		else
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The raw x, y and z values are passed as they come, with no adjustment for
		// reverseLandscape.
		GL2JNILib.accelerometerEvent(event.values[0], event.values[1], event.values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public boolean isUserMusicPlaying() {
		return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
	}

	/**
	 * The push the engine left pending (C2DMAndroidUtils.SetBundleData): with the game in front it
	 * only sounds, otherwise it is posted as a notification that opens the game.
	 */
	public void showPendingNotification(boolean inFront) {
		Bundle data = C2DMAndroidUtils.GetBundleData();
		if (data == null)
			return;
		if (inFront) {
			C2DMAndroidUtils.playNotificationSound(this);
			return;
		}
		String appName = getString(R.string.app_name);
		Intent launch = C2DMAndroidUtils.getLaunchIntent(this, appName, "launch", null);
		// The message extra falls back to the app name when the push has none.
		C2DMAndroidUtils.generateNotification(this, appName, data.getString("message", appName), launch);
	}
}
