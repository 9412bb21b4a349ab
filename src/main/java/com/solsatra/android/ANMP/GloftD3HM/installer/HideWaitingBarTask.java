/*
 * Adds nothing to ShowViewTask; the caller passes the waiting bar's view id.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

// Hides (false) or shows (true) the waiting bar of the current screen.
final class HideWaitingBarTask extends ShowViewTask {
	HideWaitingBarTask(GameInstaller installer, int viewId, boolean visible) {
		super(installer, viewId, visible);
	}
}
