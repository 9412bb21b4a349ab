/*
 * Robolectric tests of the game's ad layer. A local HTTP server answers banner, ad-list and offer
 * requests from maps that each test fills through AdServices. Each test builds a fresh GLGame,
 * drives the GL2JNILib entry points and waits for the banners' WebViews to change. Shared statics
 * (ad URLs, engine flag, ad server) are set before and reset after every test so no test leaks
 * into the next.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.inmobi.androidsdk.impl.animation.TranslateAnimation2;
import com.rentavik.lib.ui.BannerView;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.installer.GameInstaller;
import com.tapjoy.TJCDisplayAd;
import com.tapjoy.TJCOffersWebView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import engine.Engine;
import server.AdServices;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * Started once for the whole class; every test reaches it through httpBase().
     */
    private static StandInServer server;
    private static AdServices ads;
    private ActivityController<GLGame> game;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = StandInServer.start();
        ads = new AdServices(server);
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Before
    public void startGame()
    {
        // The ad endpoints must point at the local server before the activity is built, because
        // setup() takes it through create, start and resume.
        AdServer.adHost = server.httpBase();
        BannerView.adUrl = server.httpBase() + "/ads/banner/rentavik";
        TJCDisplayAd.adUrl = server.httpBase() + "/ads/banner/tapjoy";
        // the installer's hand-over
        SUtils.setContext(RuntimeEnvironment.getApplication());
        GameInstaller.sbStarted = true;
        GameTest.newProcess();
        game = Robolectric.buildActivity(GLGame.class).setup();
    }

    @After
    public void stopAds()
    {
        // Destroys the banners first, then restores the flags and empties the maps that the next
        // test fills.
        GL2JNILib.adServer.destroyAds();
        AdServer.tapjoyBannerEnabled = false;
        Engine.canShow = 1;
        ads.adLists.clear();
        ads.banners.clear();
        ads.requests.clear();
    }

    static <T> T waitFor(Callable<T> check) throws Exception
    {
        // 1,500 rounds of idling the main looper, checking and sleeping 20 ms give up after
        // roughly 30 seconds.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            // Any value other than null or Boolean.FALSE ends the wait, so a Boolean check waits
            // for true and any other check waits for a non-null result.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static int layerCount()
    {
        // Counts how often adLayout appears in mainLayout, so a layout added twice shows up as 2.
        int n = 0;
        for (int i = 0; i < GL2JNILib.mainLayout.getChildCount(); i++)
            if (GL2JNILib.mainLayout.getChildAt(i) == GL2JNILib.adLayout)
                n++;
        return n;
    }

    private static String bannerUrl(String language) throws Exception
    {
        WebView web = GL2JNILib.adServer.webView;
        // Polls the ad WebView's last loaded URL until it carries the wanted lg= code; the tests
        // expect showAds(1) to give FR, showAds(2) DE and showAds(3) IT.
        return waitFor(() -> {
            String url = shadowOf(web).getLastLoadedUrl();
            return url != null && url.contains("lg=" + language) ? url : null;
        });
    }

    @Test
    public void showAdsLoadsTheHouseBannerShownOnlyWhenTheEngineAllowsAndHideAdsRemovesIt() throws Exception
    {
        ads.adLists.put("FR", "ADMOB|rentavik");
        AdServer ad = GL2JNILib.adServer;
        // Makes the ad WebView's page report a finished load before any ads are requested.
        shadowOf(ad.webView).performSuccessfulPageLoadClientCallbacks();
        Engine.canShow = 0;
        GL2JNILib.showAds(1);
        // Called twice to show that a repeat does not add the ad layer a second time.
        GL2JNILib.showAds(1);
        String url = bannerUrl("FR");
        assertTrue(url, url.startsWith(server.httpBase() + "/ads/banner?game=D3HM&lg=FR&udid=" + Device.getDeviceId()
                + "&d=" + (Build.MANUFACTURER + "_" + Build.MODEL).replace(" ", "") + "&f=" + Build.VERSION.RELEASE + "&v=1.0.8"));
        assertEquals(1, layerCount());

        waitFor(() -> ad.adStatus == "SOLSATRA");
        // A short pause and another idle let posted visibility changes run before checking that
        // the banner stays hidden while the engine forbids it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.webView.getVisibility());

        GL2JNILib.hideAds();
        Engine.canShow = 1;
        GL2JNILib.showAds(2);
        // No list is set for DE here, so the test expects only the house banner, with
        // bannerRentavikView left unattached.
        bannerUrl("DE");
        waitFor(() -> ad.webView.getVisibility() == View.VISIBLE);
        assertEquals(1, layerCount());
        assertNull(ad.bannerRentavikView.getParent());

        GL2JNILib.hideAds();
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding takes the ad layer out of mainLayout as well as hiding the WebView.
        assertEquals(View.GONE, ad.webView.getVisibility());
        assertEquals(0, layerCount());
    }

    @Test
    public void anAdListNamingRentavikShowsTheRentavikBanner() throws Exception
    {
        // The DE list names RENTAVIK, so showAds(2) should end with bannerRentavikView in
        // adLayout, holding the HTML served for rentavik.
        ads.adLists.put("DE", "ADMOB|RENTAVIK|TAPJOY");
        ads.banners.put("rentavik", "<p>rentavik banner</p>");
        AdServer ad = GL2JNILib.adServer;
        shadowOf(ad.webView).performSuccessfulPageLoadClientCallbacks();
        GL2JNILib.showAds(2);
        waitFor(() -> ad.bannerRentavikView.getParent() == GL2JNILib.adLayout);
        assertEquals("<p>rentavik banner</p>", shadowOf(ad.bannerRentavikView).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, ad.webView.getVisibility());

        GL2JNILib.hideAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ad.bannerRentavikView.getParent());
    }

    @Test
    public void theTapjoyBannerStandsInWhenTheHouseBannerFails() throws Exception
    {
        AdServer.tapjoyBannerEnabled = true;
        ads.banners.put("tapjoy", "<p>tapjoy banner</p>");
        GL2JNILib.showAds(3);
        AdServer ad = GL2JNILib.adServer;
        String url = bannerUrl("IT");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error followed by onPageFinished marks the
        // house banner as failed, so the TJCDisplayAd banner is fetched instead.
        shadowOf(ad.webView).getWebViewClient().onReceivedError(ad.webView, -2, "unreachable", url);
        shadowOf(ad.webView).getWebViewClient().onPageFinished(ad.webView, url);
        View banner = waitFor(() -> ad.adView != null && ad.adView.getParent() == GL2JNILib.adLayout ? ad.adView : null);
        assertEquals("<p>tapjoy banner</p>", shadowOf((WebView) banner).getLastLoadDataWithBaseURL().data);

        GL2JNILib.hideAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner.getParent());
    }

    @Test
    public void loadFreeCashMakesAnOfferReadyAndShowFreeCashShowsIt() throws Exception
    {
        String offer = "{\"offer\":\"50 gems\"}";
        // Both "0" and an empty body must read as no offer; each round makes an offer ready and
        // then clears it.
        for (String none : new String[] {"0", ""}) {
            ads.offers.put("KR", offer);
            GL2JNILib.loadFreeCash(6);
            waitFor(() -> GL2JNILib.checkFreeCashReady());
            ads.offers.put("KR", none);
            GL2JNILib.loadFreeCash(6);
            waitFor(() -> !GL2JNILib.checkFreeCashReady());
        }
        ads.offers.put("KR", offer);
        GL2JNILib.loadFreeCash(6);
        waitFor(() -> GL2JNILib.checkFreeCashReady());
        GL2JNILib.showFreeCash();
        // showFreeCash is expected to start TJCOffersWebView, carrying the offer JSON as its
        // "offer" extra.
        Intent shown = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(TJCOffersWebView.class.getName(), shown.getComponent().getClassName());
        assertEquals(offer, shown.getStringExtra("offer"));
    }

    @Test
    public void pauseResumeAndDestroyReachTheBanners() throws Exception
    {
        AdServer ad = GL2JNILib.adServer;
        game.pause();
        // The game's pause, resume and destroy must each reach both the house WebView and
        // bannerRentavikView.
        assertTrue(shadowOf(ad.webView).wasOnPauseCalled() && shadowOf(ad.bannerRentavikView).wasOnPauseCalled());
        game.resume();
        assertTrue(shadowOf(ad.webView).wasOnResumeCalled() && shadowOf(ad.bannerRentavikView).wasOnResumeCalled());
        game.pause().stop().destroy();
        assertTrue(shadowOf(ad.webView).wasDestroyCalled() && shadowOf(ad.bannerRentavikView).wasDestroyCalled());
    }

    @Test
    public void theBannerSlideKeepsItsGivenTypesAndVerticalValues()
    {
        TranslateAnimation2 slide = new TranslateAnimation2(Animation.ABSOLUTE, 30, Animation.ABSOLUTE, 30,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0.5f);
        // A 100 × 50 view inside a 200 × 100 parent.
        slide.initialize(100, 50, 200, 100);
        Transformation t = new Transformation();
        slide.getTransformation(0, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        // X stays at the absolute 30. The expected Y of 50 at time 0 is 0.5 of the parent height
        // 100, not of the view's own height 50.
        assertEquals(50, values[Matrix.MTRANS_Y], 0.01);
    }
}
