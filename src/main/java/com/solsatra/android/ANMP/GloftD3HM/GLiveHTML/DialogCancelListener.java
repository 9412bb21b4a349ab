/*
 * onCancel only dismisses the dialog and calls nothing on the activity, so cancelling changes no
 * portal state.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.content.DialogInterface;

// The exit dialog cancelled (back on it) counts as no: the portal stays.
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final GLLiveActivity activity;

	DialogCancelListener(GLLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
