/*
 * Checks that the splash screen stays up only while GLGame.instance exists, loads its page with
 * the query encrypted into the data parameter, and routes link taps through SplashWebViewClient.
 * Also checks that Beam messages carry a menu number between two copies of the game. The tests
 * share static state: GLGame.instance, GL2JNIActivity.gameStarted, GameInstaller.sbStarted,
 * GLSurfaceView flags and Engine's recorded calls. setUp and tearDown reset the ones each test
 * relies on. BeamSender builds the outgoing message from Engine.currentMenu, and BeamReceiver
 * either forwards the menu to the running game or launches GameInstaller.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftD3HM.installer.GameInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import engine.Engine;

/** The splash ad screen the engine opens, and NFC Beam between two games. */
@RunWith(RobolectricTestRunner.class)
public class SplashBeamTest
{
    @Before
    public void setUp()
    {
        Engine.reset();
        GLGame.instance = null;
        ReflectionHelpers.setStaticField(GL2JNIActivity.class, "gameStarted", false);
    }

    @After
    public void tearDown()
    {
        GLGame.instance = null;
        GameInstaller.sbStarted = false;
    }

    @Test
    public void splashLoadsItsEncryptedPageAndOpensItsLinks() throws Exception
    {
        GLGame.instance = new GLGame();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent().putExtra("language", 1)).create().get();
        // Rewritten before the main looper is idled, so the load the test then waits for goes to
        // the local host.
        splash.splashUrl = splash.splashUrl.replace("https://ingameads.example", "https://127.0.0.1:9");
        shadowOf(Looper.getMainLooper()).idle();
        String url = AdsTest.waitFor(() -> shadowOf(SplashScreenActivity.webView).getLastLoadedUrl());
        assertTrue(url, url.startsWith("https://127.0.0.1:9/redir/ads/splashscreen_view.php?data="));
        assertTrue(url.endsWith("&enc=1"));
        // The encrypted query sits between "data=" (five characters) and "&enc=1". Decrypting it
        // gives plain text, where the language extra 1 shows up as lg=FR and the size fields match
        // the activity's static width and height.
        String query = Encrypter.decrypt(url.substring(url.indexOf("data=") + 5, url.indexOf("&enc=1")));
        assertTrue(query, query.startsWith("from=D3HM&"));
        assertTrue(query.contains("&lg=FR&"));
        assertTrue(query.contains("&width=" + SplashScreenActivity.width + "&height=" + SplashScreenActivity.height));

        SplashWebViewClient links = new SplashWebViewClient(splash);
        // Store and video scheme links are turned into http URLs, opened as new activities and
        // reported handled (true). A plain http link is left to the WebView (false). close:
        // finishes the splash and clears adShowing.
        assertTrue(links.shouldOverrideUrlLoading(SplashScreenActivity.webView, "market://details?id=com.example.game"));
        assertEquals("http://market.android.com/details?id=com.example.game",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(links.shouldOverrideUrlLoading(SplashScreenActivity.webView, "vnd.youtube:abc"));
        assertEquals("http://www.youtube.com/watch?v=abc", shadowOf(splash).getNextStartedActivity().getDataString());
        assertFalse(links.shouldOverrideUrlLoading(SplashScreenActivity.webView, "http://127.0.0.1:9/more"));
        assertTrue(links.shouldOverrideUrlLoading(SplashScreenActivity.webView, "close:"));
        assertTrue(splash.isFinishing());
        assertFalse(SplashScreenActivity.adShowing);
    }

    @Test
    public void splashWithoutTheGameFinishesAndBackClosesIt()
    {
        // Without GLGame.instance, the splash finishes during create.
        assertTrue(Robolectric.buildActivity(SplashScreenActivity.class).create().get().isFinishing());

        GLGame.instance = new GLGame();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    /**
     * Wraps a payload in a MIME-media NDEF record of the game's own type, inside the
     * NDEF_DISCOVERED intent that NFC dispatch delivers.
     */
    private Intent beam(byte[] payload)
    {
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                "application/com.solsatra.android.anmp.gloftd3hm".getBytes(), new byte[0], payload);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(record)});
    }

    @Test
    public void beamCarriesTheMenuToTheOtherGame()
    {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Engine.currentMenu = 3;
        // Menu number 3 becomes the payload "Menu3".
        NdefMessage message = new BeamSender().createNdefMessage(null);
        assertEquals("Menu3", new String(message.getRecords()[0].getPayload()));

        // With the game marked started and in the foreground, the receiver passes the menu to the
        // engine; a suffix that isn't a number, as in "Menux", comes through as menu 0.
        ReflectionHelpers.setStaticField(GL2JNIActivity.class, "gameStarted", true);
        GLSurfaceView.isForeground = true;
        Robolectric.buildActivity(BeamReceiver.class, beam(message.getRecords()[0].getPayload())).setup();
        Robolectric.buildActivity(BeamReceiver.class, beam("Menux".getBytes())).setup();
        assertEquals("[nativeBeamMoveUserToMultiPlayerMenu(3), nativeBeamMoveUserToMultiPlayerMenu(0)]",
                Engine.calls.toString());
    }

    @Test
    public void beamWithoutTheGameStartsIt()
    {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // gameStarted is false after setUp, so the receiver launches GameInstaller, finishes, and
        // never calls the engine.
        BeamReceiver receiver = Robolectric.buildActivity(BeamReceiver.class, beam("Menu2".getBytes())).setup().get();
        Intent launch = shadowOf(receiver).getNextStartedActivity();
        assertEquals(GameInstaller.class.getName(), launch.getComponent().getClassName());
        assertTrue(receiver.isFinishing());
        assertEquals(0, Engine.count("nativeBeamMoveUserToMultiPlayerMenu"));
    }
}
