/*
 * Ad adaptor that shows a script creative either as an inline WebView banner or, when the response
 * or ad config marks it interstitial or the creative is an offer wall, as a fullscreen
 * ScriptFullscreen page. applyAdParams must run first: it decides the mode and fills url, content,
 * dataToPost and the showtime that createIntent copies into the launch intent. Handoff to the
 * fullscreen page goes through static state: prepareShow stores this adaptor in pendingAdaptor and
 * sets ScriptFullscreen.active, ScriptFullscreen.createView takes and clears pendingAdaptor, and
 * onDismissed clears both. isReady reads the same flag, so only one script fullscreen is open at a
 * time.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rentavik.lib.component.AdaptorFactory;
import com.rentavik.lib.component.IRentavikAdaptor.RentavikAdType;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * The class implements display of Rentavik scripts
 */
final class RentavikScriptAdaptor extends RentavikAdaptorBase {

    /**
     * Default HTML content used for show scripts without html tags wrapping it
     */
    private static final String DEFAULT_HTML = "<html><head><style>"
        + "html, body {padding: 0; margin: 0; border: 0; text-align: center; background-color: #000000;}"
        + "</style></head><body>?</body></html>";

    private static int counter = 0;

    WebView webView;

    /**
     * Script URL. If set then used instead of {@link #content}
     */
    String url;
    /**
     * Script html
     */
    String content;

    /**
     * Decided in applyAdParams; it selects both getAdType and the branch taken in getView.
     */
    boolean interstitial;

    String dataToPost;

    private static String scriptName = "rentavikScript";

    private static int ARG_INTERSTITIAL = 1;
    private static int ARG_PRELOAD = 2;

    /**
     * Set by prepareShow and taken by ScriptFullscreen.createView, which gives the adaptor's
     * notifier to its web client.
     */
    static RentavikScriptAdaptor pendingAdaptor;

    private Handler handler;

    private ActivtyLauncher launcher;

    /**
     * Seconds the fullscreen page stays open before closing itself; 1800 when the response gives
     * none.
     */
    private Integer interstitialShowtime;

    /** a logger implementation */
    static final LoggerExt logger = LoggerExt.getInstance();

    /**
     *
     * @param ctx context
     * @param id unique identifier of the adaptor
     */
    RentavikScriptAdaptor(final Context ctx, final String id) {
        super(ctx, id);
        tag = "RentavikScriptAdaptor" + id;
        // Messages posted by getView and preload go to this handler, which is built around this
        // adaptor.
        handler = new AdaptorHandler(this);
    }

    /**
     * Handle interstitial param
     *
     * @param data response data
     */
    private void resolveInterstitial(final ResponseData data) {
        // The response flag wins; the ad config is consulted only when the response does not give
        // exactly 1, so a null or 0 there falls back to the config.
        final Integer flag = data.getInterstitial();
        interstitial = flag != null && flag.intValue() == 1;
        if (!interstitial) {
            final Integer configFlag = getAdConfig().getInterstitial();
            interstitial = configFlag != null && configFlag.intValue() == 1;
        }
    }

    /**
     * Content with neither "<html" nor "<HTML" is placed into DEFAULT_HTML in place of its "?",
     * e.g. "<script>x()</script>" ends up inside the black, margin-free body; content with either
     * tag is returned unchanged, and mixed case such as "<Html" is not detected.
     */
    private static String removeDefaultMargins(final String content) {
        /*
         * if there is no html tag, wrap content to html
         */
        if (content.indexOf("<html") == -1 && content.indexOf("<HTML") == -1) {
            return DEFAULT_HTML.replace("?", content);
        } else {
            return content;
        }
    }

    /**
     * Runs after resolveInterstitial, so an offer wall forces fullscreen even when both flags say
     * banner.
     */
    private void checkOfferWall() {
        if (Utils.getDataTypeByCode(getResponseData().getDataTypeCode())
                == CreativeDataType.OfferWall) {
            interstitial = true;
        }
    }

    private WebView createWebView() {
        WebView view = new WebView(getContext());
        view.setClickable(true);
        view.setHorizontalScrollbarOverlay(true);
        view.setVerticalScrollbarOverlay(true);
        view.setWebViewClient(new AdaptorWebClient(RentavikScriptAdaptor.this));
        WebSettings settings = view.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        // Width and other params come from the layout provider; only the height is forced to wrap
        // the page.
        ViewGroup.LayoutParams params = getLayoutProvider().createLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        return view;
    }

    @Override
    protected final void applyAdParams(final Map<String, ?> adParams) {
        super.applyAdParams(adParams);
        final ResponseData data = getResponseData();
        resolveInterstitial(data);
        this.url = data.getScriptUrl();
        this.content = data.getScriptContent();
        this.dataToPost = data.getScriptContent();
        // A script URL takes precedence; content is required and wrapped only when no URL is
        // given.
        if (url == null) {
            Utils.checkNotNull(this.content, "Script content is null");
            this.content = removeDefaultMargins(content);
        }
        checkOfferWall();
        interstitialShowtime = data.getInterstitialShowtime();
        // 1800 seconds is the 30 minutes ScriptFullscreen also falls back to.
        if (interstitialShowtime == null) {
            interstitialShowtime = Integer.valueOf(1800); // default 30 minutes
        }
    }

    @Override
    public final Intent createIntent() {
        Intent intent = new Intent(getContext().getApplicationContext(),
                RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey",
                ScriptFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        intent.putExtra("dataToPost", dataToPost);
        intent.putExtra("interstitialShowtime", interstitialShowtime);
        // content is dropped once handed to the intent, so a later reloadContent on this adaptor
        // does nothing.
        content = null;
        return intent;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (webView != null) {
            webView.destroy();
        }

        // References are cleared so a destroyed adaptor does not keep the WebView or launcher
        // reachable.
        webView = null;
        handler = null;
        launcher = null;
    }

    @Override
    public final RentavikAdType getAdType() {
        return interstitial ? RentavikAdType.INTERSTITIAL_AD_TYPE :
            RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    protected final AdaptorFactory createFactory() {
        return new ScriptAdaptorFactory(getContext(), adaptorId, url);
    }

    @Override
    public final String getAdaptorId() {
        return "rentavikScript";
    }

    @Override
    public final View getBannerView() {
        return getView();
    }

    @Override
    public final View getView() {
        // In interstitial mode no WebView is built and null is returned; in banner mode a fresh
        // WebView replaces any earlier one in webView. Either way the handler gets a message 100
        // ms later, with arg1 1 for interstitial or 0 for banner.
        View view = null;
        Message msg = handler.obtainMessage();
        if (interstitial) {
            msg.arg1 = ARG_INTERSTITIAL;
            handler.sendMessageDelayed(msg, 100);
        } else {
            view = createWebView();
            webView = (WebView) view;
            msg.arg1 = 0;
            handler.sendMessageDelayed(msg, 100);
        }
        return view;
    }

    @Override
    public final boolean handleAction(final String action) {
        return true;
    }

    @Override
    public final boolean isReady() {
        // The flag is static, so every script adaptor reports not ready while any script
        // fullscreen is marked active.
        return !ScriptFullscreen.active;
    }

    @Override
    public final void onDismissed(final String reason) {
        ScriptFullscreen.active = false;
        pendingAdaptor = null;
    }

    @Override
    public final void preload() {
        // Preloading is deferred to the handler as a message with arg1 2, 100 ms later.
        Message msg = handler.obtainMessage();
        msg.arg1 = ARG_PRELOAD;
        handler.sendMessageDelayed(msg, 100);
    }

    @Override
    public final void prepareShow() {
        pendingAdaptor = this;
        ScriptFullscreen.active = true;
    }

    @Override
    public final void reloadContent() {
        // Needs both a banner WebView from getView and content still held; URL-based scripts are
        // not reloaded here.
        if (webView != null && content != null) {
            webView.loadDataWithBaseURL(null, content,
                    "text/html", "utf-8", null);
        }
    }

    @Override
    public final void show() {
        launchActivity();
    }

    final void launchActivity() {
        // Built once and reused for every show of this adaptor.
        if (launcher == null) {
            launcher = new ActivtyLauncher(this, getContext())
                .setAdaptorName("rentavikScript")
                .setTag(tag);
        }
        launcher.launch();
    }
}
