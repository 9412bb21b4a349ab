/*
 * Opens IGPFreemiumActivity through GL2JNILib.openIGP from a GLGame built with sbStarted already
 * set, so the game does not redirect to the installer. openIGP builds the IGP activity from the
 * very intent the game started, and assertBackInGame checks that leaving starts GLGame with
 * FLAG_ACTIVITY_CLEAR_TOP. The screen's web view, close button and flags are static fields read
 * straight off the class. Tests cover the promo URL, the close button, the back key without web
 * history, and a phone call sending the screen back and then returning to the game.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.solsatra.android.ANMP.GloftD3HM.installer.GameInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGPTest
{
    private GLGame game;

    @Before
    public void startGame()
    {
        // Set before the game is built so its create does not start the installer instead.
        GameInstaller.sbStarted = true;
        game = Robolectric.buildActivity(GLGame.class).setup().get();
    }

    // Opens the IGP screen as the engine does and returns it, started from the intent GLGame sent.
    private IGPFreemiumActivity openIGP(int language)
    {
        // Language 1 is what yields lg=FR in the promo URL.
        GL2JNILib.openIGP(language);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(IGPFreemiumActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IGPFreemiumActivity.class, intent).setup().get();
    }

    private void assertBackInGame(IGPFreemiumActivity igp)
    {
        Intent back = shadowOf(igp).getNextStartedActivity();
        assertEquals(GLGame.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the running GLGame instead of stacking a new one over the IGP
        // screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void openIGPLoadsThePromoPageAndTheCloseButtonReturnsToTheGame()
    {
        IGPFreemiumActivity igp = openIGP(1);
        String url = shadowOf(IGPFreemiumActivity.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("from=D3HM") && url.contains("&lg=FR&") && url.contains("&ver=1.0.8&")
                && url.contains("&d=" + (Build.MANUFACTURER + "_" + Build.MODEL).replace(" ", "") + "&")
                && url.endsWith("&game_ver=1.0.8&type=GOOGLEMP"));
        assertTrue(IGPFreemiumActivity.gameRunning);

        // Closing finishes the screen, clears gameRunning and detaches the web view from its
        // parent.
        IGPFreemiumActivity.closeButton.performClick();
        assertBackInGame(igp);
        assertTrue(igp.isFinishing());
        assertFalse(IGPFreemiumActivity.gameRunning);
        assertNull(IGPFreemiumActivity.webView.getParent());
    }

    @Test
    public void backWithoutWebHistoryReturnsToTheGame()
    {
        IGPFreemiumActivity igp = openIGP(0);
        // A freshly loaded page has no history, so back leaves the screen instead of navigating in
        // the page.
        assertFalse(IGPFreemiumActivity.webCanGoBack);
        igp.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertBackInGame(igp);
        assertTrue(igp.isFinishing());
    }

    @Test
    public void aRingingCallSendsTheScreenBackAndTheEndOfTheCallBringsTheGameBack()
    {
        IGPFreemiumActivity igp = openIGP(0);
        TelephonyManager phone = (TelephonyManager) igp.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call moves the task to the back without starting anything. Returning to idle
        // then starts GLGame.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(shadowOf(igp).isTaskMovedToBack());
        assertNull(shadowOf(igp).getNextStartedActivity());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertBackInGame(igp);
    }
}
