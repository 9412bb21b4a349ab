/*
 * Uses GONE rather than INVISIBLE, so a hidden view also gives up its space; an id missing from
 * the current screen makes the run do nothing.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.view.View;

// Shows (true) or hides (false) one view of the current screen.
class ShowViewTask implements Runnable {
	private GameInstaller installer;
	private int viewId;
	private boolean visible;

	ShowViewTask(GameInstaller installer, int viewId, boolean visible) {
		this.installer = installer;
		this.viewId = viewId;
		this.visible = visible;
	}

	public final void run() {
		View view = installer.findViewById(viewId);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
