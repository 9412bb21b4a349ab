/*
 * Sets only the adStatus of the task's server; the loading itself happens wherever that status is
 * read.
 */
package com.solsatra.android.ANMP.GloftD3HM;

/**
 * The ad list named Rentavik: marks the banner as a Rentavik one, so the banner thread loads and
 * adds the Rentavik banner view once the house page it loads meanwhile has finished.
 */
final class ShowRentavikRunnable implements Runnable {

	private AdRequestTask task;

	ShowRentavikRunnable(AdRequestTask aTask) {
		this.task = aTask;
	}

	@Override
	public final void run() {
		this.task.server.adStatus = "RENTAVIK_LOADING";
	}
}
