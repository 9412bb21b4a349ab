/*
 * Only the view's id is passed on, so handleButtonClick decides by id which button of the current
 * screen was pressed.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.view.View;

// The installer's buttons: a click hands the button's id to the installer.
final class ButtonClickListener implements View.OnClickListener {
	private GameInstaller installer;

	ButtonClickListener(GameInstaller installer) {
		this.installer = installer;
	}

	public final void onClick(View view) {
		installer.handleButtonClick(view.getId());
	}
}
