/*
 * Runnable that builds and shows an alert dialog on GLGame.instance, taking its title, message and
 * single neutral button label from GLGame's static fields.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.AlertDialog;

final class ErrorDialogRunnable implements Runnable {
    ErrorDialogRunnable() {
    }

    @Override
    public final void run() {
        // A null listener means the neutral button just dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(GLGame.instance).setNeutralButton(GLGame.alertButton, null).create();
        dialog.setMessage(GLGame.alertMessage);
        dialog.setTitle(GLGame.alertTitle);
        dialog.show();
    }
}
