/*
 * Runs GLGame under Robolectric with the Engine class recording the native calls it receives, so
 * tests can count and compare them. setUp starts a server, attaches PushServices, resets Engine,
 * creates the game's SD folder and points the push URL at the server. startGame clears the
 * process-wide flags, performs the installer's hand-over on a plain Activity and drives GLGame
 * through create, start and resume. Tests then check the view tree, engine start-up, key, touch
 * and keyboard routing, alerts, ids, trophies and launched activities. tearDown clears sbStarted
 * so that a test which never calls startGame sees the redirect to the installer.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.GLiveHTML.GLLiveActivity;
import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.ANMP.GloftD3HM.PushNotification.Prefs;
import com.solsatra.android.ANMP.GloftD3HM.installer.GameInstaller;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowBuild;

import engine.Engine;
import server.PushServices;
import server.StandInServer;

/** GLGame from the installer's hand-over: start, input and the engine's calls back. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
    private StandInServer server;
    /**
     * Kept so tests can pause and resume the same activity instance.
     */
    private ActivityController<GLGame> controller;
    private GLGame game;

    @Before
    public void setUp() throws Exception
    {
        server = StandInServer.start();
        new PushServices(server);
        // The exact call counts asserted below, such as one Init, rely on the record starting
        // empty in each test.
        Engine.reset();
        // getSDFolder returns this path, and notifyTrophy writes its file into it.
        new File("/sdcard/gameloft/games/GloftD3HM").mkdirs();
        // Only the scheme and host are replaced; the path is kept.
        ReflectionHelpers.setStaticField(C2DMAndroidUtils.class, "PANDORA_URL",
                ((String) ReflectionHelpers.getStaticField(C2DMAndroidUtils.class, "PANDORA_URL"))
                        .replaceFirst("^https://[^/]+", "https://" + server.httpsHost()));
    }

    @After
    public void tearDown()
    {
        server.stop();
        // Without this reset, a later test that never calls startGame would skip the redirect to
        // the installer.
        GameInstaller.sbStarted = false;
    }

    /** The game's statics as a new process has them (the game ends its process on destroy). */
    static void newProcess()
    {
        ReflectionHelpers.setStaticField(GL2JNIActivity.class, "gameStarted", false);
        ReflectionHelpers.setStaticField(GLGame.class, "facebook_initiated", false);
        // Resetting these makes each startGame run the first-start path, so Init is counted once
        // per test.
        ReflectionHelpers.setStaticField(GLGame.class, "gameStartState", 0);
        GLGame.startOpenKeyboard = false;
    }

    private GLGame startGame()
    {
        newProcess();
        // the installer's hand-over: its context, push registered, and started
        android.app.Activity installer = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The context is set to the installer activity before the push calls that follow.
        SUtils.setContext(installer);
        // The hand-over calls run in order: init, then the installer's create with its intent,
        // then its finish.
        C2DMAndroidUtils.InstallerInit(installer);
        C2DMAndroidUtils.InstallerOnCreate(installer.getIntent());
        C2DMAndroidUtils.InstallerOnFinish();
        GameInstaller.sbStarted = true;
        // Uses create, start and resume rather than setup(), and keeps the controller for later
        // pause and resume.
        controller = Robolectric.buildActivity(GLGame.class).create().start().resume();
        game = controller.get();
        // Runs whatever create and resume posted to the main looper, so tests see the finished
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private void keyUp(int keyCode)
    {
        // Only release events are sent; key presses are never delivered.
        game.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void beforeTheInstallerTheGameStartsIt()
    {
        // With sbStarted false, create alone starts GameInstaller and finishes the game before the
        // engine is touched.
        GLGame redirected = Robolectric.buildActivity(GLGame.class).create().get();
        Intent next = shadowOf(redirected).getNextStartedActivity();
        assertEquals(GameInstaller.class.getName(), next.getComponent().getClassName());
        assertTrue(redirected.isFinishing());
        assertEquals(0, Engine.count("Init"));
    }

    @Test
    public void afterTheInstallerTheGameBuildsItsViewAndStartsTheEngine() throws Exception
    {
        startGame();
        AbsoluteLayout main = GL2JNILib.mainLayout;
        // The game's AbsoluteLayout hangs directly under the content frame and holds the GL view,
        // the ad layout and the logo, in that order.
        assertSame(game.findViewById(android.R.id.content), main.getParent());
        assertSame(game.glView, main.getChildAt(0));
        assertSame(GL2JNILib.adLayout, main.getChildAt(1));
        assertSame(GL2JNILib.staticLogo, main.getChildAt(2));
        AbsoluteLayout.LayoutParams ad = (AbsoluteLayout.LayoutParams) GL2JNILib.adLayout.getLayoutParams();
        // The ad layout's AbsoluteLayout params take their width and y from GL2JNILib.adWidth and
        // adY.
        assertEquals(GL2JNILib.adWidth, ad.width);
        assertEquals(GL2JNILib.adY, ad.y);
        assertEquals(1, Engine.count("Init"));
        assertEquals(1, Engine.count("init"));
        assertTrue(GL2JNIActivity.IsGameStarted());
        assertEquals(1, Engine.count("nativeGetUDID"));

        // A pause and resume does not start the engine again (Init stays at 1), but each resume
        // asks for the UDID again (2).
        controller.pause().resume();
        assertEquals(1, Engine.count("Init"));
        assertEquals(2, Engine.count("nativeGetUDID"));

        // the Janus token thread signs the game in with the stand-in service
        for (int i = 0; i < 100 && Prefs.get(game).getString("RandomUserID", null) == null; i++)
            Thread.sleep(50);
        // RandomUserID is the package-prefixed string with getUserId_2 appended.
        assertEquals("android:com.solsatra.android.ANMP.GloftD3HM" + GLGame.getUserId_2(),
                Prefs.get(game).getString("RandomUserID", null));
    }

    @Test
    public void aResumeWakesTheRenderThreadThatKeptItsSurface() throws Exception
    {
        startGame();
        // The thread is captured before the pause so the test can join it later.
        Thread render = ReflectionHelpers.getField(game.glView, "renderThread");
        controller.pause();
        // The surface changes while the game is paused. The 200 ms sleep lets the render thread
        // reach its wait before the resume wakes it.
        game.glView.surfaceChanged(game.glView.getHolder(), 0, 1280, 720);
        Thread.sleep(200);
        controller.resume();
        // woken, it goes on to make its EGL surface, which Robolectric can't: the thread ends there
        render.join(5000);
        // Reaching TERMINATED proves the resume woke the thread.
        assertEquals(Thread.State.TERMINATED, render.getState());
    }

    @Test
    public void backAndMenuReleasesInsideTheirWindowsAreDropped()
    {
        startGame();
        // Drops the calls made during start-up so only the key events are compared.
        Engine.calls.clear();
        // Back and Menu released right after start fall inside their windows and are dropped.
        // After 510 ms of looper time, one Back passes and the second Back falls inside its new
        // window; Menu passes once, giving keyEvent 4 and keyEvent 82.
        keyUp(KeyEvent.KEYCODE_BACK);
        keyUp(KeyEvent.KEYCODE_MENU);
        assertEquals(0, Engine.count("keyEvent"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(510));
        keyUp(KeyEvent.KEYCODE_BACK);
        keyUp(KeyEvent.KEYCODE_BACK);
        keyUp(KeyEvent.KEYCODE_MENU);
        assertEquals("[keyEvent(4, false), keyEvent(82, false)]", Engine.calls.toString());
    }

    @Test
    public void typingGoesIntoTheEditBoxUpToTheEngineLimit()
    {
        startGame();
        // The engine caps the edit box at three characters.
        Engine.keyboardLimit = 3;
        // Message 7 opens the edit box; the assertion shows it sets startOpenKeyboard.
        game.viewHandler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GLGame.startOpenKeyboard);
        // Four letters are typed, and the limit of 3 keeps "abc".
        for (int key : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D})
            keyUp(key);
        assertEquals("abc", game.m_EditBox.getText().toString());
        // Delete removes the last character.
        keyUp(KeyEvent.KEYCODE_DEL);
        assertEquals("ab", game.m_EditBox.getText().toString());
        // Enter reports the editor action to the engine and clears the keyboard flag.
        keyUp(KeyEvent.KEYCODE_ENTER);
        assertEquals(1, Engine.count("nativeonEditorAction"));
        assertFalse(GLGame.startOpenKeyboard);
        String entered = game.m_EditBox.getText().toString();
        // Once the keyboard is closed, further keys no longer reach the edit box.
        keyUp(KeyEvent.KEYCODE_E);
        assertEquals(entered, game.m_EditBox.getText().toString());
    }

    @Test
    public void characterCreationKeepsAlphanumericsOnly()
    {
        startGame();
        // In character creation the edit box drops every non-alphanumeric character: "a-b c!9"
        // becomes "abc9", and the filtered text is passed to nativeGetKeyString with 0.
        Engine.characterCreation = true;
        game.m_EditBox.setText("a-b c!9");
        assertEquals("abc9", game.m_EditBox.getText().toString());
        assertTrue(Engine.calls.contains("nativeGetKeyString(abc9, 0)"));
    }

    @Test
    public void editorActionAndImeHideReachTheEngineAndClearTheFlag()
    {
        startGame();
        GLGame.startOpenKeyboard = true;
        // 6 is EditorInfo.IME_ACTION_DONE.
        game.m_EditBox.onEditorAction(6);
        assertEquals(1, Engine.count("nativeonEditorAction"));
        assertFalse(GLGame.startOpenKeyboard);

        GLGame.startOpenKeyboard = true;
        // A private IME command whose name ends in hideSoftInputView reports nativeHideKeyboard
        // and clears the flag.
        game.m_EditBox.onPrivateIMECommand("com.example.hideSoftInputView", null);
        assertEquals(1, Engine.count("nativeHideKeyboard"));
        assertFalse(GLGame.startOpenKeyboard);
    }

    @Test
    public void touchesReachTheEngine()
    {
        startGame();
        // An ACTION_DOWN at (10, 20) reaches the engine as touchEvent with action 0 and the same
        // coordinates.
        game.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertTrue(Engine.calls.contains("touchEvent(0, 10, 20, 0)"));
    }

    @Test
    public void alertsShowTheirDialogInTheGamesLanguage()
    {
        startGame();
        // The dialog is built on the main looper, so the test idles before reading it.
        GLGame.showAlert("Title", "Message", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Type 0 with language 1 fills the count 5 into the French message.
        GLGame.showAlertByType(0, 1, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Grâce à Tapjoy, vous obtenez 5 gemme(s)", GLGame.alertMessage);
        // Types 1 and 3 both give the English no-connection text; language 42 falls back to
        // English as well.
        GLGame.showAlertByType(1, 42, 0);
        assertTrue(GLGame.alertMessage.startsWith("No Internet connection"));
        GLGame.showAlertByType(3, 0, 0);
        assertTrue(GLGame.alertMessage.startsWith("No Internet connection"));
    }

    @Test
    public void idsStayAcrossCalls()
    {
        startGame();
        String user = GLGame.getUserId_2();
        // The id is 20 characters long and the same on every call.
        assertEquals(20, user.length());
        assertEquals(user, GLGame.getUserId_2());
        // Eight characters are drawn from GLGame.alphabet and must all be letters or digits.
        assertTrue(GLGame.generateRandomUserId(GLGame.alphabet, 8).matches("[a-zA-Z0-9]{8}"));
        assertNotNull(GLGame.getIMEI());
        // An IMEI is still returned after phone-state permission is withdrawn.
        shadowOf((TelephonyManager) game.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertNotNull(GLGame.getIMEI());
    }

    @Test
    public void notifyTrophyWritesOneLinePerTrophy() throws Exception
    {
        startGame();
        // Resets the trophy string before this test's notifications.
        GLLiveActivity.trophies = "0000";
        File file = new File(GL2JNILib.getSDFolder() + "/androidTrophy.dat");
        // Deleted first so the file holds only this test's lines.
        file.delete();
        GL2JNILib.notifyTrophy(2);
        GL2JNILib.notifyTrophy(0);
        assertEquals("1\n127\n1\n127\n", new String(Files.readAllBytes(file.toPath())));
        GL2JNILib.notifyTrophy(-1);
        assertEquals("1\n127\n1\n127\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void browserLogoPathsResourcesAndAccelerometer()
    {
        startGame();
        // An empty URL starts no activity, while a real URL starts an ACTION_VIEW intent.
        GL2JNILib.openBrowser("");
        assertNull(shadowOf(game).getNextStartedActivity());
        GL2JNILib.openBrowser("http://127.0.0.1/news");
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

        // The logo is hidden on the main looper, hence the idle before the check.
        GL2JNILib.removeStaticLogo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, GL2JNILib.staticLogo.getVisibility());

        assertEquals("/sdcard/gameloft/games/GloftD3HM", GL2JNILib.getSDFolder());
        // setPaths was called exactly once, during start-up.
        assertEquals(1, Engine.count("setPaths"));
        assertNull(GL2JNILib.getResource("./no/such/resource"));

        // Turning the accelerometer on registers the game as a sensor listener, and turning it off
        // unregisters it.
        GL2JNILib.enableAccelerometer(true, 0.1f);
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(android.content.Context.SENSOR_SERVICE));
        assertTrue(sensors.hasListener(game));
        GL2JNILib.enableAccelerometer(false, 0.1f);
        assertFalse(sensors.hasListener(game));
    }

    @Test
    public void fullScreenToggles()
    {
        startGame();
        // Both toggles leave FLAG_FULLSCREEN set. The second is checked after the manufacturer
        // changes and the flag is cleared first.
        GLGame.FullScreenToggleShowBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        ShadowBuild.setManufacturer("Amazon");
        game.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GLGame.FullScreenToggleHideBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void theEngineOpensThePortalWithTheExtrasItReads()
    {
        startGame();
        // openGLLive passes language 2. openGLLiveCreateAccount(-1) then reuses that 2 and adds
        // createaccount.
        GL2JNILib.openGLLive(2);
        Intent portal = shadowOf(game).getNextStartedActivity();
        assertEquals(GLLiveActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals(2, portal.getIntExtra("language", -1));
        assertFalse(portal.getBooleanExtra("createaccount", false));
        GL2JNILib.openGLLiveCreateAccount(-1);
        portal = shadowOf(game).getNextStartedActivity();
        assertEquals(2, portal.getIntExtra("language", -1));
        assertTrue(portal.getBooleanExtra("createaccount", false));
    }

    @Test
    public void theGameEnablesBeamWhereTheDeviceHasNfc()
    {
        // NFC hardware and the NFC system feature are both set before startGame, so they are
        // present while the game starts.
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        startGame();
        assertTrue(shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(game)).getNdefPushMessageCallback() instanceof BeamSender);
    }

    @Test
    public void logoVideoReturnsToTheGame()
    {
        // The video_name extra names the clip for the video activity to play.
        Intent intent = new Intent().putExtra("video_name", "android.resource://com.solsatra.android.ANMP.GloftD3HM/raw/logo");
        MyVideoView video = Robolectric.buildActivity(MyVideoView.class, intent).create().get();
        // The completed flag reads 0 before completion and 1 after. Completion then starts GLGame
        // and finishes the video activity.
        assertEquals(0, MyVideoView.isVideoCompleted());
        video.onCompletion(null);
        assertEquals(1, MyVideoView.isVideoCompleted());
        assertEquals(GLGame.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
    }
}
