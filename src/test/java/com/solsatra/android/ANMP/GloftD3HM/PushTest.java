/*
 * Drives the push-notification code end to end under Robolectric, covering received messages,
 * locally scheduled pushes, credentials and the rotating notification slots. Each test starts a
 * local server and points the PANDORA_URL constant at it. It then runs the installer-then-game
 * init sequence before acting. A received message goes as a broadcast to the GCM receiver, which
 * starts GCMIntentService; receive builds that service from the started intent and drains its
 * worker looper, so the notification exists before any assert. Results are read back from the
 * shadow NotificationManager by slot id, through the ticker text and the intent saved in the
 * content PendingIntent.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.c2dm.C2DMessaging;
import com.google.android.gcm.GCMBaseIntentService;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.ANMP.GloftD3HM.PushNotification.Prefs;

import engine.Engine;
import server.PushServices;
import server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    /**
     * Started fresh for every test and stopped in tearDown; a test that needs the services
     * unreachable stops it early.
     */
    private StandInServer server;
    /**
     * Records what reached the server, read back as endpoints keyed by registration id and as
     * messages keyed by message id.
     */
    private PushServices services;
    private Activity activity;
    /**
     * Captured after Init, so every test reads notifications from the same shadow by their slot
     * id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception
    {
        Engine.reset();
        server = StandInServer.start();
        services = new PushServices(server);
        ReflectionHelpers.setStaticField(C2DMAndroidUtils.class, "PANDORA_URL",
                ((String) ReflectionHelpers.getStaticField(C2DMAndroidUtils.class, "PANDORA_URL"))
                        .replaceFirst("^https://[^/]+", "https://" + server.httpsHost()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the init calls below, so any identifier derived from ANDROID_ID is the same
        // on every run.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // push's start as the installer and then the game make it
        SUtils.setContext(activity);
        C2DMAndroidUtils.InstallerInit(activity);
        C2DMAndroidUtils.InstallerOnCreate(activity.getIntent());
        C2DMAndroidUtils.InstallerOnFinish();
        // Init runs after InstallerOnFinish, in the order the game itself runs; the credentials
        // test calls it a second time to act out the next launch.
        C2DMAndroidUtils.Init(activity);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /**
     * Returns only after the message is fully handled. The broadcast is queued on the main looper,
     * so idling it lets the receiver run and start the service. The service is then built from
     * that start intent. Its private mServiceLooper is idled so that the handling work has
     * finished before the caller asserts.
     */
    private void receive(String data)
    {
        // As a device delivers it: the messaging service's broadcast, which the GCM receiver hands on.
        activity.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("data", data));
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes one entry off the started-service queue, so every receive handles
        // exactly its own message.
        Intent intent = shadowOf(activity).getNextStartedService();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    private Intent launchOf(int id)
    {
        // The saved intent is what tapping the notification would launch; getNotification gives
        // null for an unused slot, so asking for one throws here.
        return shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
    }

    private String tickerOf(int id)
    {
        return notifications.getNotification(id).tickerText.toString();
    }

    @Test
    public void gcmMessageShowsNotificationThatStartsGameOrOpensUrl()
    {
        // The same id p1 arrives twice but leaves one notification in slot 0, and the url message
        // after it lands in slot 1, so the repeat took no slot. The message text arrives
        // URL-encoded and the ticker shows it decoded, with %20 as a space.
        receive("{\"id\":\"p1\",\"type\":\"play\",\"body\":\"Raid\",\"message\":\"Come%20back\"}");
        receive("{\"id\":\"p1\",\"type\":\"play\",\"body\":\"Raid\",\"message\":\"Come%20back\"}");
        assertEquals(1, notifications.size());
        assertEquals("Come back", tickerOf(0));
        assertEquals("com.solsatra.android.ANMP.GloftD3HM.GLGame", launchOf(0).getComponent().getClassName());
        assertTrue(launchOf(0).getBooleanExtra("autoStartGame", false));

        // A url-type message launches ACTION_VIEW on its decoded url instead of starting the game.
        receive("{\"id\":\"u1\",\"type\":\"url\",\"body\":\"News\",\"message\":\"Read\",\"url\":\"http%3A%2F%2Fnews.example%2F\"}");
        assertEquals(Intent.ACTION_VIEW, launchOf(1).getAction());
        assertEquals("http://news.example/", launchOf(1).getDataString());
    }

    @Test
    public void gcmMessageTextFallsBackAndDisabledPushShowsNothing()
    {
        // The ticker falls back from message to title, and to the app name when neither is
        // present.
        receive("{\"id\":\"t1\",\"type\":\"launch\",\"body\":\"B\",\"title\":\"Title\"}");
        receive("{\"id\":\"t2\",\"type\":\"launch\",\"body\":\"B\"}");
        assertEquals("Title", tickerOf(0));
        assertEquals(activity.getString(R.string.app_name), tickerOf(1));

        // With push disabled (0), a received message adds nothing, so the count stays at the two
        // above.
        C2DMAndroidUtils.EnableDisablePushNotifications(0);
        receive("{\"id\":\"t3\",\"type\":\"launch\",\"body\":\"B\",\"message\":\"M\"}");
        assertEquals(2, notifications.size());
    }

    @Test
    public void pushToMyselfSetsAlarmThatShowsNotificationAndDeleteCancelsIt()
    {
        // Init has already reached the engine's nativeInit by the time the test body runs.
        assertTrue(Engine.count("nativeInit") > 0);
        // Returns 1 when the services answer, and 0 when they can't be reached (see
        // unreachableServicesStoreNoCredential).
        assertEquals(1, C2DMAndroidUtils.SetOfflineDeviceCredential());
        Bundle data = new Bundle();
        data.putString("body", "Energy full");
        data.putString("type", "play");
        // The delay is seconds given as a string: "5" gives an alarm about 5000 ms from now,
        // checked with a 1000 ms tolerance. The returned local id starts with PN_LID_.
        String id = C2DMAndroidUtils.SendPushToMyself(data, "5", null);
        assertTrue(id.startsWith("PN_LID_"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 5000, alarm.triggerAtTime, 1000);

        // Firing the alarm posts work to the main looper, which must be idled before the
        // notification appears.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        assertTrue(launchOf(0).getBooleanExtra("autoStartGame", false));

        // A second schedule gets its own id. Deleting it returns 1 and cancels its alarm, leaving
        // none, since the first alarm was already consumed by fireAlarm.
        String later = C2DMAndroidUtils.SendPushToMyself(data, "60", null);
        assertNotEquals(id, later);
        assertEquals(1, C2DMAndroidUtils.DeletePush(later));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A delay of "0" schedules nothing and returns an empty id.
        assertEquals("", C2DMAndroidUtils.SendPushToMyself(data, "0", null));
    }

    @Test
    public void credentialsThenSendAndDeleteThroughTheServices()
    {
        assertEquals(1, C2DMAndroidUtils.SetOfflineDeviceCredential());
        SharedPreferences prefs = Prefs.get(activity);
        // The offline credential stores a RandomUserID with the android: prefix.
        assertTrue(prefs.getString("RandomUserID", "").startsWith("android:"));
        // Getting a token alone does not set the user; GetUserID reports user_not_found until
        // SetOnlineUserCredential stores it.
        String token = C2DMAndroidUtils.GetJanusToken("hero", "secret", "gllive");
        assertEquals("user_not_found", C2DMAndroidUtils.GetUserID());
        C2DMAndroidUtils.SetOnlineUserCredential("hero", token);
        // The stored UserID joins the credential type given to GetJanusToken with the name, so
        // hero becomes gllive:hero; it and the token survive the re-Init below.
        assertEquals("gllive:hero", prefs.getString("UserID", null));
        assertEquals("gllive:hero", C2DMAndroidUtils.GetUserID());
        C2DMAndroidUtils.Init(activity); // the next start
        assertEquals("gllive:hero", C2DMAndroidUtils.GetUserID());
        assertEquals(token, prefs.getString("UserIDToken", null));
        // Once both credentials are set, the services hold two endpoints under this device's
        // registration id.
        assertEquals(2, services.endpoints.get(C2DMessaging.getRegistrationId(activity)).size());

        Bundle data = new Bundle();
        data.putString("username", "gllive:friend");
        data.putString("body", "Help me");
        data.putString("type", "play");
        // A delay of "0" sends at once to the bundle's username and returns the server's message
        // id; the type is forwarded under X_type.
        String messageId = C2DMAndroidUtils.SendPush(data, "0", null);
        assertEquals("gllive:friend", services.messages.get(messageId).get("to"));
        assertEquals("play", services.messages.get(messageId).get("X_type"));
        // Deleting returns 1 the first time and 0 once the message is gone.
        assertEquals(1, C2DMAndroidUtils.DeletePush(messageId));
        assertEquals(0, C2DMAndroidUtils.DeletePush(messageId));
    }

    @Test
    public void unreachableServicesStoreNoCredential()
    {
        // Stopping the server first makes the credential call return 0 and leave RandomUserToken
        // unset.
        server.stop();
        assertEquals(0, C2DMAndroidUtils.SetOfflineDeviceCredential());
        assertNull(Prefs.get(activity).getString("RandomUserToken", null));
    }

    @Test
    public void notificationIdsCycleThroughThirtyTwo()
    {
        // Thirty-three notifications go into 32 slots: the 33rd wraps to slot 0 and replaces m0,
        // so slot 0 shows m32 while slot 31 still holds m31.
        Intent launch = C2DMAndroidUtils.getLaunchIntent(activity, "App", "launch", null);
        for (int i = 0; i < 33; i++)
            C2DMAndroidUtils.generateNotification(activity, "App", "m" + i, launch);
        assertEquals(32, notifications.size());
        assertEquals("m32", tickerOf(0));
        assertEquals("m31", tickerOf(31));
    }
}
