/*
 * Phone state listener for the freemium activity: a ringing call sends the task to the background
 * and records whether the activity had focus, and a later idle state relaunches GLGame. exitMode
 * holds the previous call state during the switch because it is only updated after it.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallStateListener extends PhoneStateListener {
    private IGPFreemiumActivity activity;

    PhoneCallStateListener(IGPFreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (IGPFreemiumActivity.shouldFinish) {
                    IGPFreemiumActivity.shouldFinish = false;
                    // Only bring the game back after a ringing or off-hook state
                    if (IGPFreemiumActivity.exitMode != TelephonyManager.CALL_STATE_RINGING
                            && IGPFreemiumActivity.exitMode != TelephonyManager.CALL_STATE_OFFHOOK) {
                        break;
                    }
                    try {
                        // Waits three seconds on the listener's thread before relaunching; an
                        // interrupt just skips the rest of the wait.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(this.activity, GLGame.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.activity.startActivity(intent);
                    break;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // shouldFinish copies hasFocus, so a call that rings while the activity lacks
                // focus never triggers the relaunch.
                IGPFreemiumActivity.shouldFinish = IGPFreemiumActivity.hasFocus;
                this.activity.moveTaskToBack(true);
                break;
            default:
                break;
        }
        // Example: RINGING with focus stores exitMode 1 and shouldFinish true; the next IDLE
        // passes the check, sleeps and starts GLGame, then stores 0. The early break also reaches
        // here.
        IGPFreemiumActivity.exitMode = state;
        super.onCallStateChanged(state, incomingNumber);
    }
}
