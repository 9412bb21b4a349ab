/*
 * The start command (README, "Start"): plays the device's part for a first-time user under
 * Robolectric. It starts the stand-in data server with a small data folder, launches the launcher
 * (installer.GameInstaller), presses the buttons a first-time user would (yes to the download, OK
 * after it) and prints each screen shown and the activity started at the end. The installer's tests
 * use its device helpers.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD3HM.R;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.XPlayer;
import com.solsatra.android.ANMP.GloftD3HM.installer.GameInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    public static final String SD_FOLDER = "/sdcard/gameloft/games/GloftD3HM";
    public static final String APP_FOLDER = "/data/data/com.solsatra.android.ANMP.GloftD3HM";

    /** A device without the game's data: no SD folder, the QA settings in the app's folder, SD card
     *  mounted with room, wifi connected, and no installer of an earlier run in this process. */
    public static void prepareDevice(String... settings) throws IOException
    {
        delete(new File(SD_FOLDER));
        delete(new File(APP_FOLDER));
        new File(APP_FOLDER).mkdirs();
        write(new File(APP_FOLDER, "qaTestingConfigs.txt"), String.join("\n", settings).getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        setWifi(true);
        GameInstaller.sbStarted = false;
        GameInstaller.s_isPauseGame = false;
        GameInstaller.m_pDownloader = null;
        GameInstaller.m_iDownloadedSize = 0;
        GameInstaller.isReached = null;
    }

    /** Wifi connected, or only mobile data. */
    public static void setWifi(boolean connected)
    {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : mobile);
    }

    /** Runs the main looper until the condition holds; false after 30 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    public static void write(File file, byte[] bytes) throws IOException
    {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    public static void writeRandom(File file, int size) throws IOException
    {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        write(file, bytes);
    }

    public static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    private static String describe(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof Button)
            return " [" + ((Button) view).getText() + "]";
        if (view instanceof TextView)
            return " " + ((TextView) view).getText();
        String text = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text += describe(((ViewGroup) view).getChildAt(i));
        return text;
    }

    private static void press(GameInstaller installer, int id)
    {
        View button = installer.findViewById(id);
        if (button != null && button.getVisibility() == View.VISIBLE) {
            System.out.println("  press [" + ((Button) button).getText() + "]");
            button.performClick();
        }
    }

    @Test
    public void firstRun() throws Exception
    {
        File data = Files.createTempDirectory("data").toFile();
        write(new File(data, "config.txt"), "difficulty=normal\nlanguage=en\n".getBytes("UTF-8"));
        writeRandom(new File(data, "levels/level1.dat"), 60000);
        writeRandom(new File(data, "sounds/theme.ogg"), 90000);
        StandInServer server = StandInServer.start();
        new DataServer(server, data, "1.0.8");
        XPlayer.WIFI_MODE_URL = server.httpBase() + DataServer.WIFI_MODE;
        prepareDevice("DATA_LINK=" + server.httpBase() + DataServer.PACK);
        System.out.println("data server: " + server.httpBase() + DataServer.PACK);

        GameInstaller installer = Robolectric.buildActivity(GameInstaller.class).setup().get();
        ViewGroup content = (ViewGroup) installer.findViewById(android.R.id.content);
        View[] shown = new View[2];
        long[] shownAt = new long[1];
        ComponentName[] started = new ComponentName[1];
        waitFor(() -> {
            View screen = content.getChildAt(0);
            if (screen != shown[0]) {
                shown[0] = screen;
                shownAt[0] = System.currentTimeMillis();
                if (!describe(screen).isEmpty())
                    System.out.println("screen:" + describe(screen));
            }
            // a user reads the screen before pressing its button
            if (screen != shown[1] && System.currentTimeMillis() - shownAt[0] > 500) {
                shown[1] = screen;
                press(installer, R.id.bt_ly_download_files_question_yes);
                press(installer, R.id.bt_ly_success_downloaded_ok);
            }
            Intent intent = shadowOf(installer).getNextStartedActivity();
            if (intent != null)
                started[0] = intent.getComponent();
            return started[0] != null;
        });
        server.stop();
        delete(data);
        if (started[0] == null)
            throw new AssertionError("the installer started no activity");
        System.out.println("started: " + started[0].getClassName());
    }
}
