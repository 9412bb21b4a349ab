/*
 * Runs GameInstaller end to end against a local DataServer. setUp writes a random data tree
 * (main.dat and levels/level1.dat), serves it as version 1.0.8, points XPlayer's wifi-mode check
 * at the same server and prepares the device with a DATA_LINK to the pack. Download and checks run
 * on other threads, so each test walks the screens by waiting for currentLayout to reach a layout,
 * then clicking its buttons. assertInstalled compares every served file byte for byte with its
 * copy under DATA_PATH. assertGameStarted waits for the GLGame launch, and installData lays down
 * an earlier install so the update and verify paths can be reached without a first download.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD3HM.R;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.XPlayer;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.ZipFile;
import com.solsatra.android.ANMP.GloftD3HM.installer.utils.PackLoader;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.DataServer;
import server.StandInServer;
import server.Start;

@RunWith(RobolectricTestRunner.class)
public class InstallerTest
{
    /**
     * The source tree served as the pack; each file's path relative to it is where assertInstalled
     * looks under DATA_PATH.
     */
    private File data;
    private StandInServer server;
    /**
     * Its requests list shows what the installer fetched; tests clear it or count entries in it.
     */
    private DataServer dataServer;
    private GameInstaller installer;

    @Before
    public void setUp() throws Exception
    {
        data = Files.createTempDirectory("pack").toFile();
        Start.writeRandom(new File(data, "main.dat"), 40000);
        Start.writeRandom(new File(data, "levels/level1.dat"), 30000);
        server = StandInServer.start();
        // The served version 1.0.8 lines up with the 108 that installData writes to gl_ver; the
        // operator string is the same one launchWithoutWifi gives the SIM.
        dataServer = new DataServer(server, data, "1.0.8", "310260");
        // A static field, so it is pointed at this test's server every time.
        XPlayer.WIFI_MODE_URL = server.httpBase() + DataServer.WIFI_MODE;
        Start.prepareDevice("DATA_LINK=" + server.httpBase() + DataServer.PACK);
    }

    @After
    public void tearDown()
    {
        server.stop();
        Start.delete(data);
    }

    private void launch()
    {
        installer = Robolectric.buildActivity(GameInstaller.class).setup().get();
    }

    private void waitFor(int layout) throws Exception
    {
        // The wait alone doesn't fail on timeout; the assert after it does, naming the expected
        // layout's resource.
        Start.waitFor(() -> installer.currentLayout == layout);
        assertEquals(installer.getResources().getResourceEntryName(layout), layout, installer.currentLayout);
    }

    // as a user does, some time after the screen shows
    private void click(int id) throws Exception
    {
        Thread.sleep(100);
        installer.findViewById(id).performClick();
    }

    private void assertGameStarted() throws Exception
    {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it polled; getNextStartedActivity consumes
        // entries, so the one that ended the wait is the one checked.
        Start.waitFor(() -> (started[0] = shadowOf(installer).getNextStartedActivity()) != null);
        assertEquals("com.solsatra.android.ANMP.GloftD3HM.GLGame", started[0].getComponent().getClassName());
        assertTrue(GameInstaller.sbStarted);
    }

    private List<Path> dataFiles() throws Exception
    {
        try (Stream<Path> files = Files.walk(data.toPath())) {
            return files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    private void assertInstalled() throws Exception
    {
        for (Path file : dataFiles()) {
            // A file at levels/level1.dat under data is expected at levels/level1.dat under
            // DATA_PATH, with no .zip left beside it.
            File installed = new File(GameInstaller.DATA_PATH, data.toPath().relativize(file).toString());
            assertArrayEquals(installed.getPath(), Files.readAllBytes(file), Files.readAllBytes(installed.toPath()));
            assertFalse(new File(installed.getPath() + ".zip").exists());
        }
    }

    // the data, pack.info and the saved version of an earlier install
    private void installData(int savedVersion, long lastCheck) throws Exception
    {
        for (Path file : dataFiles())
            Start.write(new File(Start.SD_FOLDER, data.toPath().relativize(file).toString()), Files.readAllBytes(file));
        // The pack starts with a big-endian int length followed by that many bytes of pack info,
        // and only those bytes go to pack.info.
        DataInputStream pack = new DataInputStream(new ByteArrayInputStream(dataServer.pack()));
        byte[] info = new byte[pack.readInt()];
        pack.readFully(info);
        Start.write(new File(Start.APP_FOLDER, "pack.info"), info);
        // Tests pass 108 with a recent check to get a start with no requests, or 107 with a check
        // eight days old to get the update question; InsTime holds that check time in seconds
        // followed by a slash.
        Start.write(new File(Start.APP_FOLDER, "prefs/gl_ver"), "108".getBytes());
        Start.write(new File(Start.SD_FOLDER, "InsTime"), (lastCheck / 1000 + "/").getBytes());
        RuntimeEnvironment.getApplication().getSharedPreferences("GLGamePrefs", 0).edit()
                .putInt("CurrentVersion", savedVersion).putBoolean("IsGenericBuild", false).commit();
        // Cleared so that only requests made after launch are seen.
        dataServer.requests.clear();
    }

    @Test
    public void firstRunDownloadsThePackAndStartsTheGame() throws Exception
    {
        launch();
        waitFor(R.layout.gi_layout_download_files_question);
        String message = ((TextView) installer.findViewById(R.id.txMessage)).getText().toString();
        // The question shows m_iRealRequiredSize in MB with two decimals; 1048576 bytes, for
        // example, shows as 1.00 MB.
        assertTrue(message, message.contains(String.format("%.2f MB", GameInstaller.m_iRealRequiredSize / 1048576.0)));
        click(R.id.bt_ly_download_files_question_yes);
        waitFor(R.layout.gi_layout_success_downloaded);
        assertInstalled();
        click(R.id.bt_ly_success_downloaded_ok);
        assertGameStarted();
    }

    @Test
    public void whilePausedTheDownloadGoesOnInANotification() throws Exception
    {
        // A 1,000,000-byte file keeps the download running long enough to pause it midway.
        Start.writeRandom(new File(data, "big.dat"), 1000000);
        ActivityController<GameInstaller> controller = Robolectric.buildActivity(GameInstaller.class).setup();
        installer = controller.get();
        waitFor(R.layout.gi_layout_download_files_question);
        click(R.id.bt_ly_download_files_question_yes);
        assertTrue(Start.waitFor(() -> GameInstaller.m_iDownloadedSize > 0));
        // Pausing and losing focus move progress into notification 7176 with the progress-bar
        // layout; when the download ends, the same id switches to the message layout.
        controller.pause();
        installer.onWindowFocusChanged(false);
        android.app.NotificationManager manager =
                (android.app.NotificationManager) installer.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Start.waitFor(() -> shadowOf(manager).getNotification(7176) != null
                && shadowOf(manager).getNotification(7176).contentView.getLayoutId() == R.layout.gi_notification_progress_bar));
        waitFor(R.layout.gi_layout_success_downloaded);
        assertTrue(Start.waitFor(() -> shadowOf(manager).getNotification(7176).contentView.getLayoutId()
                == R.layout.gi_notification_message));
        controller.resume();
        installer.onWindowFocusChanged(true);
        click(R.id.bt_ly_success_downloaded_ok);
        assertGameStarted();
        assertInstalled();
    }

    @Test
    public void secondRunStartsTheGameWithoutDownloading() throws Exception
    {
        installData(108, System.currentTimeMillis());
        launch();
        assertGameStarted();
        // A current version with a recent check starts the game with no request to the server.
        assertEquals(List.of(), dataServer.requests);
    }

    @Test
    public void weeklyCheckAsksForANewerVersionAndBackGoesOnToTheGame() throws Exception
    {
        // Saved version 107 and a last check 8 days ago (8*24*3600*1000 ms) bring up the update
        // question; back from it starts the game anyway.
        installData(107, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        launch();
        waitFor(R.layout.gi_layout_confirm_update);
        installer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertGameStarted();
    }

    @Test
    public void unreachableServerShowsTheErrorAndItsDiagnosticsAndRetryDownloads() throws Exception
    {
        int port;
        // Binding port 0 gets a free port, which is closed again so DATA_LINK points at a port
        // with nothing listening; the server started later reuses it, so retry needs no new
        // DATA_LINK.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Start.prepareDevice("DATA_LINK=http://127.0.0.1:" + port + DataServer.PACK);
        launch();
        waitFor(R.layout.gi_layout_download_files_error);
        // Three touch-ups on the error screen open a dialog whose message carries the diagnostics,
        // including the error code.
        for (int i = 0; i < 3; i++)
            installer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        String diagnostics = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(diagnostics, diagnostics.contains("Error: 261"));

        StandInServer up = StandInServer.start(port);
        new DataServer(up, data, "1.0.8");
        click(R.id.bt_ly_download_files_error_yes);
        waitFor(R.layout.gi_layout_download_files_question);
        click(R.id.bt_ly_download_files_question_yes);
        waitFor(R.layout.gi_layout_success_downloaded);
        assertInstalled();
        click(R.id.bt_ly_success_downloaded_ok);
        assertGameStarted();
        up.stop();
    }

    @Test
    public void cancelStopsTheDownloadAndDeletesThePartialArchive() throws Exception
    {
        Start.writeRandom(new File(data, "levels/z_big.dat"), 1000000);
        launch();
        waitFor(R.layout.gi_layout_download_files_question);
        click(R.id.bt_ly_download_files_question_yes);
        // Waits for more than 200000 bytes, so the cancel hits a download still in progress.
        Start.waitFor(() -> GameInstaller.m_iDownloadedSize > 200000);
        click(R.id.bt_ly_download_files_cancel);
        waitFor(R.layout.gi_layout_download_files_cancel_question);
        click(R.id.bt_ly_download_files_cancel_question_yes);
        waitFor(R.layout.gi_layout_download_anytime);
        File archive = new File(GameInstaller.DATA_PATH, "levels/z_big.dat.zip");
        assertTrue(Start.waitFor(() -> !archive.exists()));
        // The downloaded size doesn't change over 200 ms, which shows the download thread has
        // stopped.
        long downloaded = GameInstaller.m_pDownloader.getDownloadedSize();
        Thread.sleep(200);
        assertEquals(downloaded, GameInstaller.m_pDownloader.getDownloadedSize());
        assertFalse(new File(GameInstaller.DATA_PATH, "levels/z_big.dat").exists());
        click(R.id.bt_ly_download_anytime_ok);
        assertTrue(installer.isFinishing());
    }

    // wifi off, a SIM of an operator whose mobile data the server allows; up to the no-wifi question
    private void launchWithoutWifi() throws Exception
    {
        Start.setWifi(false);
        // Only create runs here, so the SIM state and operator are set on the TelephonyManager
        // before the remaining lifecycle steps.
        ActivityController<GameInstaller> controller = Robolectric.buildActivity(GameInstaller.class).create();
        installer = controller.get();
        TelephonyManager phone = (TelephonyManager) installer.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setNetworkOperator("310260");
        controller.start().postCreate(null).resume().visible();
        waitFor(R.layout.gi_layout_download_files_no_wifi_question);
    }

    @Test
    public void withoutWifiTheServerAllowsMobileDataAndTheDownloadUsesIt() throws Exception
    {
        launchWithoutWifi();
        View mobileData = installer.findViewById(R.id.bt_ly_download_files_no_wifi_question_no);
        // The mobile-data choice appears once the server's answer has come back, so its visibility
        // is polled instead of read once.
        assertTrue(Start.waitFor(() -> mobileData.getVisibility() == View.VISIBLE));
        assertEquals(0, installer.wifiMode);
        click(R.id.bt_ly_download_files_no_wifi_question_no);
        waitFor(R.layout.gi_layout_download_files_question);
        click(R.id.bt_ly_download_files_question_yes);
        waitFor(R.layout.gi_layout_success_downloaded);
        assertEquals(0, installer.connMode);
        assertInstalled();
    }

    @Test
    public void wifiThatWasOnWhileItConnectedStaysOnWhenTheGameStarts() throws Exception
    {
        launchWithoutWifi();
        click(R.id.bt_ly_download_files_no_wifi_question_yes);
        // Wifi is switched on after choosing it; the last assert checks it is still enabled once
        // the game has started.
        Start.setWifi(true);
        waitFor(R.layout.gi_layout_download_files_question);
        click(R.id.bt_ly_download_files_question_yes);
        waitFor(R.layout.gi_layout_success_downloaded);
        click(R.id.bt_ly_success_downloaded_ok);
        assertGameStarted();
        assertTrue(((WifiManager) installer.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
    }

    @Test
    public void corruptFileFoundWhileVerifyingIsDownloadedAgain() throws Exception
    {
        installData(108, System.currentTimeMillis());
        // Without gl_ver, the installer verifies the files already present; flipping one bit at
        // byte 100 of level1.dat makes that file fail, and it is fetched again in exactly one
        // request carrying "bytes=".
        new File(Start.APP_FOLDER, "prefs/gl_ver").delete();
        File level = new File(Start.SD_FOLDER, "levels/level1.dat");
        byte[] corrupt = Files.readAllBytes(level.toPath());
        corrupt[100] ^= 1;
        Start.write(level, corrupt);
        launch();
        waitFor(R.layout.gi_layout_download_files_question);
        click(R.id.bt_ly_download_files_question_yes);
        waitFor(R.layout.gi_layout_success_downloaded);
        assertInstalled();
        assertEquals(1, dataServer.requests.stream().filter(r -> r.contains("bytes=")).count());
    }

    @Test
    public void archivesWithFoldersUnpackIntoThem() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A directory entry maps/ followed by maps/a.dat holding one byte.
            zip.putNextEntry(new ZipEntry("maps/"));
            zip.putNextEntry(new ZipEntry("maps/a.dat"));
            zip.write(1);
        }
        File archive = new File(Start.SD_FOLDER, "levels/maps.zip");
        Start.write(archive, bytes.toByteArray());
        // A one-line tab-separated entry for maps.zip under levels, read by PackLoader; unZip of
        // that entry expands into SD_FOLDER/levels and keeps the maps folder.
        Start.write(new File(Start.APP_FOLDER, "maps.info"), "maps\tlevels\t1\t0\tmaps.zip\t0\t1\n".getBytes());
        assertTrue(ZipFile.unZip(new PackLoader(null).load(Start.APP_FOLDER + "/maps.info").get(0), Start.SD_FOLDER));
        assertEquals(1, new File(Start.SD_FOLDER, "levels/maps/a.dat").length());

        Start.write(archive, bytes.toByteArray());
        // extract into APP_FOLDER/maps keeps the archive's own folder, which gives
        // maps/maps/a.dat.
        ZipFile.extract(archive.getPath(), Start.APP_FOLDER + "/maps");
        assertEquals(1, new File(Start.APP_FOLDER, "maps/maps/a.dat").length());
    }
}
