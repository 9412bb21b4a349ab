/*
 * Runs off the UI thread because getHttpResponse waits for the answer. NUMTROPHY is replaced with
 * the trophy number before fill expands the remaining tokens. The result goes to the listener, and
 * on success the text also goes to PopupMessage.queue.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.app.Activity;
import android.widget.RelativeLayout;

// Reports an unlocked trophy to the portal's service (unlockUrl). The service answers "OK" and the
// text to show, one a line, or what went wrong. The result goes to the game's NotifyTrophyInterface;
// an accepted trophy is queued as a popup.
final class TrophyPopupTask implements Runnable {
	final Activity activity;
	final int trophy;
	final RelativeLayout layout;
	final GLLiveActivity.NotifyTrophyInterface listener;

	TrophyPopupTask(Activity activity, int trophy, RelativeLayout layout, GLLiveActivity.NotifyTrophyInterface listener) {
		this.activity = activity;
		this.trophy = trophy;
		this.layout = layout;
		this.listener = listener;
	}

	@Override
	public final void run() {
		String answer = GLLiveActivity.getHttpResponse(
				LoginRunnable.fill(GLLiveActivity.unlockUrl.replace("NUMTROPHY", String.valueOf(this.trophy))));

		if (answer == null) {
			// A null answer means the service could not be reached; the listener gets the
			// localised network error text.
			this.listener.onTrophyNotifyFailed(this.activity, this.trophy,
					this.activity.getString(GLLiveActivity.netErrorStrings[GLLiveActivity.languageIndex]));
			return;
		}

		// Takes everything after the first line break, so OK\nTrophy won\n gives Trophy won. With
		// no line break, indexOf gives -1 and the whole answer becomes the failure text.
		String text = answer.substring(answer.indexOf('\n') + 1).trim();

		// The status must be exactly OK followed by \n. An OK\r\n answer is reported as a failure.
		if (answer.startsWith("OK\n")) {
			this.listener.onTrophyNotifySuccess(this.activity, this.trophy);
			PopupMessage.queue(this.activity, this.layout, text);
		} else {
			this.listener.onTrophyNotifyFailed(this.activity, this.trophy, text);
		}
	}
}
