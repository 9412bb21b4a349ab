package com.solsatra.android.ANMP.GloftD3HM;

final class DelayedUiRunnable implements Runnable {
	
	final AdRequestClickListener owner;
	
	DelayedUiRunnable(AdRequestClickListener aListener) {
		this.owner = aListener;
	}
	
	@Override
	public final void run() {
		this.owner.activity.adServer.requestFreeCash();
		try {
			// Blocks this thread for 3 s; an interrupt ends the wait early, and the toast is still
			// posted.
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
				
		}
		this.owner.activity.runOnUiThread(new FreeCashToastRunnable(this));
	}
}
