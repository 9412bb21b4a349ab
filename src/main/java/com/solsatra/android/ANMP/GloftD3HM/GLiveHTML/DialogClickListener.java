/*
 * Only BUTTON_POSITIVE acts, calling showExitDialog(false) on the activity. Any other button falls
 * through, and the dialog closes as an AlertDialog button normally closes it.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.content.DialogInterface;

// The exit dialog's buttons: yes leaves the portal; no keeps it.
final class DialogClickListener implements DialogInterface.OnClickListener {
	final GLLiveActivity activity;

	DialogClickListener(GLLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			this.activity.showExitDialog(false);
		}
	}
}
