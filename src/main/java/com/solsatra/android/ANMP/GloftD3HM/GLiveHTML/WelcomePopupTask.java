/*
 * Runs off the UI thread. A saved name and a saved password must both be present before it calls
 * the check-login service.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.app.Activity;
import android.widget.RelativeLayout;

// Greets the saved user: the portal's service checks the login (checkLoginUrl) and answers "OK" and
// the greeting, one a line; the greeting is queued as a popup. Without a saved user it does nothing.
final class WelcomePopupTask implements Runnable {
	final Activity activity;
	final RelativeLayout layout;

	WelcomePopupTask(Activity activity, RelativeLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void run() {
		if (GLLiveActivity.getUsername().length() == 0 || GLLiveActivity.getPassword().length() == 0) {
			return;
		}

		String answer = GLLiveActivity.getHttpResponse(LoginRunnable.fill(GLLiveActivity.checkLoginUrl));

		if (answer != null && answer.startsWith("OK\n")) {
			// substring(3) skips the OK\n status, so OK\nWelcome back\n queues Welcome back. Any
			// other answer, or no answer, shows nothing.
			PopupMessage.queue(this.activity, this.layout, answer.substring(3).trim());
		}
	}
}
