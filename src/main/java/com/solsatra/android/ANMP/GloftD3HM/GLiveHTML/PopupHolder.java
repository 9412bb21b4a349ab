/*
 * Holds a Dialog and a shown flag as package fields; the constructor keeps nothing from the
 * activity.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.app.Dialog;

// The dialog the portal has open over its page; onStop dismisses it and drops the web view.
final class PopupHolder {
	Dialog dialog;
	boolean shown;

	PopupHolder(GLLiveActivity activity) {
	}
}
