package com.solsatra.android.ANMP.GloftD3HM.installer.utils;

// The installer as its helpers know it (GameInstaller).
public interface InstallerCallbacks {
}
