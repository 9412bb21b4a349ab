/*
 * Fullscreen component that shows a script creative in a WebView filling a FrameLayout and closes
 * itself after a set showtime. createView must come first: it takes the pending
 * RentavikScriptAdaptor from a static field, reads content, url, dataToPost and
 * interstitialShowtime from the activity's intent, builds the page and schedules the close. Pause
 * and resume stop and restart that timer and the WebView, while ChromeClient uses webView,
 * rootLayout and activity to show fullscreen custom views. The static active and customViewShown
 * flags are shared with the adaptor and ChromeClient, and release clears active.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

final class ScriptFullscreen implements FullscreenComponent, FullscreenHost {

    private static final String JS_INTERFACE_NAME = "ScriptActivity";

    static final Integer IMPLEMENTATION_ID = 1;

    private static final String LOG_TAG = "ScriptFullscreen";

    /** a logger implementation */
    static final LoggerExt logger = LoggerExt.getInstance();

    static boolean active;

    /**
     * Set and cleared by ChromeClient; onKeyDown reads it to decide where the back key goes.
     */
    static boolean customViewShown;

    Activity activity;

    private String url;

    private String content;

    private String dataToPost;

    private ScriptWebClient webClient;

    WebView webView;

    FrameLayout rootLayout;

    private Handler handler;

    private Runnable closeTask;

    /**
     * Whole seconds; 1800 when the intent lacks the extra.
     */
    private int showtimeSeconds;

    private ChromeClient chromeClient;

    private RentavikScriptAdaptor adaptor;

    private void scheduleClose(final Integer secondsFromNow) {
        // one close task at a time: the one created with the view is replaced at resume
        if (handler != null) {
            handler.removeCallbacks(closeTask);
        }
        handler = new Handler();
        closeTask = new CloseActivityRunnable(this);
        // Seconds become milliseconds: the default 1800 gives a 1,800,000 ms (30 minute) delay.
        // Each call restarts the full period, so pause and resume do not keep the time already
        // shown.
        handler.postDelayed(closeTask, secondsFromNow.intValue() * 1000);
    }

    private void postOrLoad(final String url, final String data) {
        // With no data nothing is posted; otherwise the body is built from the data string by
        // Utils.getParamsBytes.
        byte[] postData = data != null ? Utils.getParamsBytes(data) : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // ECLAIR and later send the data as a POST body; older releases append it to the URL
            // as a query string.
            webView.postUrl(url, postData);
        } else {
            webView.loadUrl(url + '?' + data);
        }
    }

    @Override
    public final View createView(final Activity activity) {
        this.activity = activity;
        // Takes the adaptor once and clears the static slot so a later page does not reuse it;
        // without one the web client gets a null notifier.
        if (RentavikScriptAdaptor.pendingAdaptor != null) {
            this.adaptor = RentavikScriptAdaptor.pendingAdaptor;
            RentavikScriptAdaptor.pendingAdaptor = null;
        }
        webClient = new ScriptWebClient(this, adaptor != null ? adaptor.getNotifier() : null);
        final Intent intent = activity.getIntent();
        this.content = intent.getStringExtra("content");
        this.url = intent.getStringExtra("url");
        this.dataToPost = intent.getStringExtra("dataToPost");
        // buildWebView relies on webClient and the intent values already being set.
        buildWebView();
        this.showtimeSeconds = intent.getIntExtra("interstitialShowtime", 1800);
        scheduleClose(showtimeSeconds);
        return rootLayout;
    }

    private void buildWebView() {
        webView = createWebView();
        // Inline content is loaded with no base URL; a script URL is posted or loaded along with
        // dataToPost.
        if (url == null) {
            webView.loadDataWithBaseURL(null, content,
                    "text/html", "utf-8", null);
        } else {
            postOrLoad(url, dataToPost);
        }
        rootLayout = new FrameLayout(activity);
        rootLayout.addView(webView);
    }

    private WebView createWebView() {
        WebView view = new WebView(activity);
        view.setHorizontalScrollbarOverlay(true);
        view.setVerticalScrollbarOverlay(true);
        view.setWebViewClient(webClient);
        // Before Jelly Bean MR1 a page reaches every public method of the bridged object through
        // reflection; from it on only the marked ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.addJavascriptInterface(this, JS_INTERFACE_NAME);
        }
        view.setClickable(true);
        WebSettings settings = view.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setPluginsEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        // Below ECLAIR_MR1 no chrome client is set and chromeClient stays null, which onPause and
        // onKeyDown check for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            chromeClient = new ChromeClient(this);
            view.setWebChromeClient(chromeClient);
        }

        view.setLayoutParams(getLayoutParams());
        return view;
    }

    @Override
    public final ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT,
                Gravity.CENTER);
    }

    @Override
    public final boolean handleTap() {
        return false;
    }

    @Override
    public final void onPause() {
        // The close timer stops while paused; onResume schedules it again from the start.
        handler.removeCallbacks(closeTask);

        if (chromeClient != null) {
            if (chromeClient.videoView != null) {
                chromeClient.videoView.pause();
            }
        }
        // WebView.onPause and onResume are only called above GINGERBREAD_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            webView.onPause();
        }
    }

    @Override
    public final void onResume() {
        scheduleClose(showtimeSeconds);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            webView.onResume();
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode) {
        // Back only hides a shown custom view and is consumed; otherwise false leaves the key to
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && customViewShown && chromeClient != null) {
            // stop video playback
            chromeClient.onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    @JavascriptInterface
    public final void openWindow(final String urlToOpen) {
        logger.a(LOG_TAG,
                "Url to open in new window {0}",
                urlToOpen != null ? urlToOpen : "null");
        // A null URL is only logged; any other is opened through an ACTION_VIEW intent outside
        // this page.
        if (urlToOpen != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(urlToOpen)));
        }
    }

    @Override
    @JavascriptInterface
    public final void refreshLayout() {
        logger.a(LOG_TAG, "Closing activity from javascript...");
        // Runs the close task immediately on the UI thread, because calls from JavaScript arrive
        // on another thread.
        activity.runOnUiThread(closeTask);
    }

    @Override
    public final void release() {
        // Cancels the pending close and frees the WebView; clearing active lets script adaptors
        // report ready again.
        handler.removeCallbacks(closeTask);
        webView.destroy();
        handler = null;
        closeTask = null;
        active = false;
    }
}
