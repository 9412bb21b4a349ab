/*
 * Stands in for the Tapjoy SDK's display ad listener (outside client library): told the banner view
 * when a display ad loads, a() when none does.
 */
package com.tapjoy;

import android.view.View;

public interface bi {
	void a();

	void a(View view);
}
