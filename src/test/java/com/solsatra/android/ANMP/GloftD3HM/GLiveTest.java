/*
 * Drives GLLiveActivity under Robolectric against a server started per test. setUp attaches a
 * PortalServer to that server and rewrites the activity's static portal URLs to the server's HTTPS
 * host. It also resets the static session fields and gives DataSharing and ANDROID_ID known state.
 * start builds the activity from the extras the engine passes. The helpers find, text, layout, web
 * and waitFor walk its view tree, and page reflects into the WebView's GLive JavaScript interface
 * to call it as the page would. Every field touched is static, so each test relies on setUp having
 * run first, and tearDown stops the server.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftD3HM.GLiveHTML.GLLiveActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.PortalServer;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GLiveTest
{
    /**
     * Shared by setUp and tearDown; its httpsHost and httpBase feed both the rewritten URLs and
     * the tests' assertions.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        // Must start before the URL rewrite below, because the rewrite reads httpsHost from it.
        server = StandInServer.start();
        // The reference is dropped; the constructor is called only for its effect on server.
        new PortalServer(server);
        // The portal's addresses are static fields: point them at the stand-in.
        for (String field : new String[] {"liveUrlTemplate", "settingsUrl", "checkLoginUrl", "unlockUrl"})
            set(field, ((String) ReflectionHelpers.getStaticField(GLLiveActivity.class, field))
                    .replaceFirst("^https://[^/]+", "https://" + server.httpsHost()));
        // A new process: no session yet.
        for (String field : new String[] {"sessionStarted", "autoLogin"})
            set(field, false);
        // Static fields outlive a single test, so values written by an earlier test are cleared
        // here before the next activity reads them.
        for (String field : new String[] {"savedUsername", "savedPassword"})
            set(field, "");
        // Gives the device a fixed ANDROID_ID before any activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "glivedevice");
        // Every test here reads or writes user-2 and pass-2 through DataSharing, so it is
        // initialised once per test against the application context.
        DataSharing.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown()
    {
        // JUnit runs @After even when the test fails, so the server never outlives its test.
        server.stop();
    }

    private static void set(String field, Object value)
    {
        // Private static fields are reachable this way; a misspelt name fails only at run time.
        ReflectionHelpers.setStaticField(GLLiveActivity.class, field, value);
    }

    /** Starts the portal with the extras GL2JNILib's openGLLive / openGLLiveCreateAccount pass. */
    private static GLLiveActivity start(boolean createAccount)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GLLiveActivity.class);
        // Language 0 is what gives lg=EN in the first test's URL.
        intent.putExtra("language", 0);
        // Comes back in the portal URL as the GGI query parameter.
        intent.putExtra("gginame", "51096");
        // start(false) leaves the extra out entirely rather than setting it to false.
        if (createAccount)
            intent.putExtra("createaccount", true);
        // setup() runs create through resume and visible, so the WebView has already loaded its
        // first URL when this returns.
        return Robolectric.buildActivity(GLLiveActivity.class, intent).setup().get();
    }

    private static View find(View view, Predicate<View> match)
    {
        // Pre-order depth-first search: the view is tested before its children, so the first match
        // in layout order wins and a matching root returns itself.
        if (match.test(view))
            return view;
        // For a view that is not a ViewGroup the loop condition is false at once, which ends the
        // recursion at leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null)
                return found;
        }
        // Null when nothing in the subtree matches; callers cast it unchanged, so assertNull can
        // test for absence.
        return null;
    }

    private static TextView text(View view, String text)
    {
        // Whole-string equality on getText().toString(); a TextView holding the text plus anything
        // else is not found.
        return (TextView) find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static RelativeLayout layout(Activity activity)
    {
        // Assumes the activity's root view is a RelativeLayout placed as the first child of the
        // content frame; any other root throws ClassCastException.
        return (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Idles the main looper until the text shows in the layout (popups come from worker threads). */
    private static TextView waitFor(Activity activity, String message) throws InterruptedException
    {
        // 200 rounds with a 50 ms sleep each give the popup about ten seconds to appear.
        for (int i = 0; i < 200; i++) {
            // Idling first runs the messages worker threads posted to the main thread, so the
            // popup is in the tree before the search.
            shadowOf(Looper.getMainLooper()).idle();
            TextView found = text(layout(activity), message);
            if (found != null)
                return found;
            Thread.sleep(50);
        }
        throw new AssertionError("no popup: " + message);
    }

    private static WebView web(Activity activity)
    {
        return (WebView) find(layout(activity), v -> v instanceof WebView);
    }

    /** Calls the JavaScript interface as the page does. */
    private static void page(Activity activity, String name, Object... args) throws Exception
    {
        // Returns the object the activity registered with the WebView under the name GLive.
        Object page = shadowOf(web(activity)).getJavascriptInterface("GLive");
        // getMethods sees only public methods. Every one with this name is invoked with the same
        // arguments, so a mismatched overload would throw.
        for (Method method : page.getClass().getMethods())
            if (method.getName().equals(name)) {
                // Needed when the interface class itself isn't public, since invoke would
                // otherwise be refused.
                method.setAccessible(true);
                method.invoke(page, args);
            }
    }

    @Test
    public void portalLoadsWithDeviceAndSavedUserAndCreateAccountPage()
    {
        // Credentials are stored encrypted under user-2 and pass-2 before the activity starts, so
        // the portal can put them in its first URL.
        DataSharing.setSharedValue("user-2", Encrypter.crypt("alice"));
        DataSharing.setSharedValue("pass-2", Encrypter.crypt("secret"));
        GLLiveActivity activity = start(false);
        Uri url = Uri.parse(shadowOf(web(activity)).getLastLoadedUrl());
        Display display = activity.getWindowManager().getDefaultDisplay();
        assertEquals(server.httpsHost(), url.getAuthority());
        assertEquals(Encrypter.crypt(Device.getDeviceId()), url.getQueryParameter("udid"));
        assertEquals("EN", url.getQueryParameter("lg"));
        // Manufacturer and model are joined by an underscore, with every space removed.
        assertEquals((Build.MANUFACTURER + "_" + Build.MODEL).replace(" ", ""), url.getQueryParameter("d"));
        assertEquals("51096", url.getQueryParameter("GGI"));
        assertEquals("1.5.2", url.getQueryParameter("game_ver"));
        assertEquals(String.valueOf(display.getWidth()), url.getQueryParameter("width"));
        assertEquals(String.valueOf(display.getHeight()), url.getQueryParameter("height"));
        assertEquals("no", url.getQueryParameter("quicklogin"));
        // The credentials travel in the URL still encrypted, identical to what was stored.
        assertEquals(Encrypter.crypt("alice"), url.getQueryParameter("username"));
        assertEquals(Encrypter.crypt("secret"), url.getQueryParameter("password"));

        // A second portal started with createaccount adds both createaccount=yes and
        // ismplogout=yes to its URL.
        url = Uri.parse(shadowOf(web(start(true))).getLastLoadedUrl());
        assertEquals("yes", url.getQueryParameter("createaccount"));
        assertEquals("yes", url.getQueryParameter("ismplogout"));
    }

    @Test
    public void pageStoresUserWithAutoLoginAndLogOffClearsIt() throws Exception
    {
        GLLiveActivity activity = start(false);
        // The page passes auto-login as "1", then the password, then the user name. With
        // auto-login on, the pair ends up encrypted in DataSharing.
        page(activity, "getAutoLogin", "1");
        page(activity, "getPassword", "pw1");
        page(activity, "getUserName", "Bob");
        // The user name is stored lower-cased ("Bob" reads back "bob"), while the password keeps
        // its case.
        assertEquals("bob", Encrypter.decrypt(DataSharing.getSharedValue("user-2")));
        assertEquals("pw1", Encrypter.decrypt(DataSharing.getSharedValue("pass-2")));

        // Passing "yes" here logs off: both stored values read back empty afterwards.
        page(activity, "getLoginPage", "yes");
        assertEquals("", DataSharing.getSharedValue("user-2"));
        assertEquals("", DataSharing.getSharedValue("pass-2"));
    }

    @Test
    public void showKeyboardTakesTextBackToPageOnDoneOrEnter() throws Exception
    {
        GLLiveActivity activity = start(false);
        InputMethodManager ime = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The arguments are the current text, the field's name and its kind. The Password kind
        // gives input type 129 and prefills the old text.
        page(activity, "ShowKeyboard", "old", "password", "Password");
        EditText field = (EditText) find(layout(activity), v -> v instanceof EditText);
        assertEquals(129, field.getInputType());
        assertEquals("old", field.getText().toString());
        assertTrue(shadowOf(ime).isSoftInputVisible());

        // The apostrophe checks escaping: it comes back as \' inside the single-quoted JavaScript
        // argument.
        field.setText("it's");
        // The first Button in the layout is the done button. Clicking it sends the text to the
        // page, hides the soft input and removes the EditText.
        find(layout(activity), v -> v instanceof Button).performClick();
        assertEquals("javascript:setKeyboardText('password', 'it\\'s')", shadowOf(web(activity)).getLastLoadedUrl());
        assertFalse(shadowOf(ime).isSoftInputVisible());
        assertNull(find(layout(activity), v -> v instanceof EditText));

        // find now returns null, so the test keeps the old field reference. The assertions below
        // therefore pass only if the activity reuses that same EditText object.
        page(activity, "ShowKeyboard", "", "username", "");
        assertEquals(177, field.getInputType());
        field.setText("carol");
        // 6 is EditorInfo.IME_ACTION_DONE; the editor action sends the text just as the button
        // does.
        field.onEditorAction(6);
        assertEquals("javascript:setKeyboardText('username', 'carol')", shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void pageLinksOpenVideoStoreAndGamesOrWhereTheGameCanBeHad()
    {
        GLLiveActivity activity = start(false);
        WebView web = web(activity);
        // The client is called directly, the way the WebView calls it for each navigation; true
        // means the WebView will not load the URL itself.
        android.webkit.WebViewClient links = shadowOf(web).getWebViewClient();
        // A video-scheme link is rewritten to a web watch URL carrying the same id, abc, and
        // started as an activity.
        assertTrue(links.shouldOverrideUrlLoading(web, "vnd.youtube:abc"));
        assertEquals("http://www.youtube.com/watch?v=abc", shadowOf(activity).getNextStartedActivity().getDataString());
        // Store links are started unchanged.
        assertTrue(links.shouldOverrideUrlLoading(web, "market://details?id=com.example.other"));
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
        // The portal's own pages return false, so the WebView loads them itself.
        assertFalse(links.shouldOverrideUrlLoading(web, server.httpBase() + "/mywall"));

        // For a package: link to a package the test never installs, an install prompt is shown.
        // Its positive button opens the address given in the fail parameter.
        assertTrue(links.shouldOverrideUrlLoading(web, "package:com.example.other?fail=http://127.0.0.1:9/get"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.GLIVE_EMBED_INSTALL_GAME_EN), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:9/get", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksAndYesLeavesThePortal()
    {
        GLLiveActivity activity = start(false);
        // The back key asks for confirmation instead of leaving at once.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.GLIVE_EMBED_B2G_CONFIRM_EN), shadowOf(dialog).getMessage());
        // The negative answer only dismisses the dialog; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The positive answer finishes the activity and sets loginState to LOGIN_NO_CREDENTIALS.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(GLLiveActivity.LOGIN_NO_CREDENTIALS, GLLiveActivity.loginState);
    }

    @Test
    public void pagePopupShowsAndClosesWhenTouched() throws Exception
    {
        GLLiveActivity activity = start(false);
        // The popup arrives through the main looper, so waitFor polls for it instead of looking
        // once.
        page(activity, "showPopupMessage", "Hello", true);
        ((View) waitFor(activity, "Hello").getParent()).performClick();
        // Tapping the popup's container removes its text from the layout.
        assertNull(text(layout(activity), "Hello"));
    }

    @Test
    public void trophiesAreReportedAndTheirPopupsShowInTurn() throws Exception
    {
        GLLiveActivity activity = start(false);
        // Synchronized because the callbacks run on worker threads while the test thread reads the
        // list.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        // Success is recorded as "ok N", and a failure as the message it carries.
        GLLiveActivity.NotifyTrophyInterface game = new GLLiveActivity.NotifyTrophyInterface() {
            public void onTrophyNotifySuccess(Activity a, int trophy) { results.add("ok " + trophy); }
            public void onTrophyNotifyFailed(Activity a, int trophy, String message) { results.add(message); }
        };

        // A first unlock of trophy 3 shows its popup and reports success.
        GLLiveActivity.popupTrophy(activity, layout(activity), 3, game);
        waitFor(activity, "Trophy 3 unlocked");
        assertEquals("ok 3", results.get(0));
        // Trophies 4 and 3 are queued back to back. While 4's popup shows, none shows for 3, which
        // fails with its already-unlocked message; the two results may land in either order.
        GLLiveActivity.popupTrophy(activity, layout(activity), 4, game);
        GLLiveActivity.popupTrophy(activity, layout(activity), 3, game);
        waitFor(activity, "Trophy 4 unlocked");
        assertNull(text(layout(activity), "Trophy 3 unlocked"));
        assertTrue(results.contains("ok 4"));
        assertTrue(results.contains("Trophy 3 already unlocked"));

        set("unlockUrl", "http://127.0.0.1:1/scripts/unlock.php?trophy=NUMTROPHY");
        // With unlockUrl pointed where no connection succeeds, trophy 5 fails and reports the
        // network-error string.
        GLLiveActivity.popupTrophy(activity, layout(activity), 5, game);
        // Waits up to about five seconds for the fourth result to arrive.
        for (int i = 0; i < 100 && results.size() < 4; i++)
            Thread.sleep(50);
        // Index 3 is the fourth result: ok 3, then ok 4 and the already-unlocked message in either
        // order, then this error.
        assertEquals(activity.getString(R.string.GLIVE_EMBED_NET_ERROR_EN), results.get(3));
    }
}
