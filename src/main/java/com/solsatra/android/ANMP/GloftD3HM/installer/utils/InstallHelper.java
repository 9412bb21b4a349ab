/*
 * installer stays null until init is called; a later call replaces it.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

// Keeps the installer that the install's helpers belong to.
public class InstallHelper {
	private InstallerCallbacks installer;

	public void init(InstallerCallbacks installer) {
		this.installer = installer;
	}
}
