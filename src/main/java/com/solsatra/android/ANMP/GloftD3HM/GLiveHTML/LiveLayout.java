/*
 * A plain RelativeLayout; the constructor passes only the context to the superclass.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.content.Context;
import android.widget.RelativeLayout;

// The portal's content view: holds the web view, the soft keyboard's panel and the popups.
final class LiveLayout extends RelativeLayout {

	LiveLayout(GLLiveActivity activity, Context context) {
		super(context);
	}
}
