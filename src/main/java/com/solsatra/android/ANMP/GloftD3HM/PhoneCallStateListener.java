package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Intent;
import android.telephony.PhoneStateListener;

/**
 * Sends the game to the background when the phone rings. When the line goes idle again, it
 * relaunches the game if the activity was active.
 */
final class PhoneCallStateListener extends PhoneStateListener {
    private IGPFreemiumActivity activity;

    PhoneCallStateListener(IGPFreemiumActivity iGPFreemiumActivity) {
        this.activity = iGPFreemiumActivity;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            // CALL_STATE_IDLE. The flag is cleared first, so repeated idle events never relaunch
            // more than once per call.
            case 0:
                if (IGPFreemiumActivity.shouldFinish) {
                    IGPFreemiumActivity.shouldFinish = false;
                    // Only bring the game back after a ringing or off-hook state
                    if (IGPFreemiumActivity.exitMode != 1 && IGPFreemiumActivity.exitMode != 2) {
                        break;
                    }
                    // Waits three seconds before relaunching. This blocks the callback thread for
                    // that time, and an interruption only shortens the wait.
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(this.activity, GLGame.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing GLGame instance and closes the
                    // activities above it.
                    intent.setFlags(67108864);
                    this.activity.startActivity(intent);
                    break;
                }
                break;
            // CALL_STATE_RINGING. It remembers whether the activity was active before it moves the
            // task to the back.
            case 1:
                String stateString = "Ringing (" + incomingNumber + ")";
                IGPFreemiumActivity.shouldFinish = IGPFreemiumActivity.hasFocus;
                this.activity.moveTaskToBack(true);
                break;
            default:
                break;
        }
        // Recorded after the switch, so the idle branch compares against the previous state. Every
        // break above still reaches this line.
        IGPFreemiumActivity.exitMode = state;
        super.onCallStateChanged(state, incomingNumber);
    }
}
