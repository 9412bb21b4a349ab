/*
 * On the positive button it opens failUrl, which LiveWebViewClient set from the package link just
 * before the launch was tried. An empty failUrl is passed to openUrl as it is.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.content.DialogInterface;

// The install-game dialog (a game the page links to is not installed): yes opens failUrl, the page
// where the game can be had; no keeps the portal.
final class LaunchFailListener implements DialogInterface.OnClickListener {
	final GLLiveActivity activity;

	LaunchFailListener(GLLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			this.activity.openUrl(this.activity.failUrl);
		}
	}
}
