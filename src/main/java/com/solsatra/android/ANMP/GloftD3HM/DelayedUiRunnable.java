/*
 * Asks the ad server for free cash, blocks the running thread for three seconds, then posts a
 * toast runnable to the UI thread.
 */
package com.solsatra.android.ANMP.GloftD3HM;

final class DelayedUiRunnable implements Runnable {
	
	final AdRequestClickListener listener;
	
	DelayedUiRunnable(AdRequestClickListener aListener) {
		this.listener = aListener;
	}
	
	@Override
	public final void run() {
		this.listener.activity.adServer.requestFreeCash();
		try {
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
				
		}
		this.listener.activity.runOnUiThread(new FreeCashToastRunnable(this));
	}
}
