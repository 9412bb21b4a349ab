/*
 * Carries one popup's activity, layout, text and images for GLLiveActivity's message queue thread.
 * The static queue method is the entry point that TrophyPopupTask and WelcomePopupTask use.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

// A popup waiting in the message queue.
final class PopupMessage {
	final Activity activity;
	final RelativeLayout layout;
	final String message;
	final Bitmap icon;
	final Bitmap header;

	/**
	 * Only the activity, layout, message and the two images are stored; the queue and trophy
	 * arguments are not kept.
	 */
	PopupMessage(GLLiveActivity.cMessageQueueThread queue, Activity activity, RelativeLayout layout, String message,
			boolean trophy, Bitmap icon, Bitmap header) {
		this.activity = activity;
		this.layout = layout;
		this.message = message;
		this.icon = icon;
		this.header = header;
	}

	// Queues a service's message with the cached images, while the portal's settings have popups on.
	static void queue(Activity activity, RelativeLayout layout, String message) {
		// With popups turned off by the settings, the message is dropped, not held for later.
		if (!GLLiveActivity.enabled) {
			return;
		}

		if (GLLiveActivity.icon == null) {
			GLLiveActivity.icon = GLLiveActivity.readFromCache("GLIcon.png");
		}

		if (GLLiveActivity.header == null) {
			GLLiveActivity.header = GLLiveActivity.readFromCache("GLHeader.png");
		}

		// Always passes true as the trophy flag, whatever the message is.
		GLLiveActivity.messageQueueThread.addMessage(activity, layout, message, true, GLLiveActivity.icon,
				GLLiveActivity.header);
	}
}
