/*
 * Stands in for the Tapjoy SDK's display ad listener (outside client library): told the banner view
 * when a display ad loads (onDisplayAdLoaded), onDisplayAdFailed() when none does.
 */
package com.tapjoy;

import android.view.View;

public interface DisplayAdListener {
	void onDisplayAdFailed();

	void onDisplayAdLoaded(View view);
}
