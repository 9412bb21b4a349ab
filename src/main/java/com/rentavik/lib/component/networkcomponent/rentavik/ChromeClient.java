/*
 * Supplies the WebView chrome callbacks for the fullscreen script page: it logs console messages
 * and load progress, and swaps the page for a fullscreen custom view and back. onShowCustomView
 * hides the host's webView and adds the given view to the host's rootLayout, remembering the view
 * and its callback. onHideCustomView undoes this only while the static
 * ScriptFullscreen.customViewShown flag is set, so the two calls pair up. When the custom view
 * holds a VideoView as its focused child, a VideoMediaController is attached and the player is
 * exposed through videoView so the host can pause it.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

final class ChromeClient extends WebChromeClient {

    /**
     * Built on the first request and returned unchanged on every later one.
     */
    private View loadingView;

    private ScriptFullscreen fullscreen;

    private View customView;

    private CustomViewCallback callback;

    /**
     * Null unless the last custom view had a focused VideoView; ScriptFullscreen.onPause reads it
     * to pause playback.
     */
    VideoView videoView;

    ChromeClient(final ScriptFullscreen screen) {
        super();
        fullscreen = screen;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        if (loadingView == null) {
            LinearLayout layout = new LinearLayout(fullscreen.activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            layout.setLayoutParams(layoutParams);
            ProgressBar progressBar = new ProgressBar(fullscreen.activity,
                    null,
                    android.R.attr.progressBarStyleLarge);
            FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            progressBar.setLayoutParams(childParams);
            layout.addView(progressBar);
            progressBar.willNotCacheDrawing();
            loadingView = layout;
        }
        return loadingView;
    }

    @Override
    public final void onConsoleMessage(final String message, final int lineNumber,
            final String sourceID) {
        // Only the message text and line are logged; sourceID is not used.
        ScriptFullscreen.logger.c("ScriptFullscreen",
                "Web console: {0}, line: {1}", message, lineNumber);
    }

    @Override
    public final void onHideCustomView() {
        // The flag makes a second hide a no-op, so the view is not removed and the callback is not
        // notified twice.
        if (ScriptFullscreen.customViewShown) {
            ScriptFullscreen.customViewShown = false;
            fullscreen.webView.setVisibility(View.VISIBLE);
            fullscreen.rootLayout.removeView(customView);
            // Uses the callback stored by the matching onShowCustomView call.
            callback.onCustomViewHidden();
            ScriptFullscreen.logger.c("ScriptFullscreen", "Video hidden");
        }
    }

    @Override
    public final void onProgressChanged(final WebView view, final int newProgress) {
        ScriptFullscreen.logger.c("ScriptFullscreen",
                "Page load progress: {0}%", newProgress);
    }

    @Override
    public final void onShowCustomView(final View view,
            final CustomViewCallback callback) {
        // Set first, because this static flag is what onHideCustomView and
        // ScriptFullscreen.onKeyDown check.
        ScriptFullscreen.customViewShown = true;
        this.customView = view;
        videoView = ChromeClient.getVideoView(customView);
        if (videoView != null) {
            Context ctx = fullscreen.activity;
            MediaController controller = new VideoMediaController(ctx);
            videoView.setMediaController(controller);
        }
        // The page is hidden rather than removed, so onHideCustomView only has to make it visible
        // again.
        fullscreen.webView.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
        fullscreen.rootLayout.addView(view, layoutParams);
        this.callback = callback;
    }

    /**
     * Finds the player only as the focused direct child of a FrameLayout; any other layout yields
     * null, and then no controller is attached.
     */
    private static VideoView getVideoView(final View view) {
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            View focused = frame.getFocusedChild();
            return focused != null && focused instanceof VideoView
                    ? (VideoView) focused : null;
        } else {
            return null;
        }
    }
}
