/*
 * Hands one splash-page load to the UI thread: run may be called from any thread, and it posts a
 * call to the activity's loadAdPage with the stored language and the fixed game code.
 */
package com.solsatra.android.ANMP.GloftD3HM;

/**
 * Loads the splash page for the language on the UI thread.
 */
final class AdLoaderTask implements Runnable {
	// The game the splash is shown from, as the ad pages name it.
	private static final String FROM = "D3HM";

	private SplashScreenActivity activity;
	private int language;

	AdLoaderTask(SplashScreenActivity activity, int language) {
		this.activity = activity;
		this.language = language;
	}

	@Override
	public final void run() {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.loadAdPage(language, FROM);
			}
		});
	}
}
