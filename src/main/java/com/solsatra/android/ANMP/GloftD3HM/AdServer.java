/*
 * Builds the banner views once in createAds. After that, onShow starts one ShowBannerThread per
 * showing, and onHide or destroyAds stops it. The thread, the page client and the listeners
 * coordinate through the shared status fields and by interrupting the thread's wait. Free cash
 * offers are fetched on their own thread into currentOffer and shown through Tapjoy, and the
 * request URLs are filled from the templates by token replacement.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentavik.lib.ui.BannerView;
import com.tapjoy.TJCDisplayAd;
import com.tapjoy.TJCOffersWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * The game's ads: the banner on the game's ad layer (the house web banner, the Rentavik banner when
 * the ad list names it, the Tapjoy banner when enabled and the house one fails) and the free cash
 * offer.
 */
public class AdServer {

	// Address of the ad list, banner and offer services; a run points it at its own server.
	static String adHost = "http://ingameads.publisher.example";
	public static boolean tapjoyBannerEnabled = false;

	final Activity activity;
	int languageIndex = 0;
	/**
	 * Indexed by languageIndex, which must stay in 0..9 or the offer fetch throws on the lookup.
	 */
	final String[] languageCodes = {"EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU"};
	final String gameCode = "D3HM";
	final String gameVersion = "1.0.8";
	/**
	 * These are instance fields, so adHost is read when an AdServer is built; changing it
	 * afterwards does not alter an existing server's templates.
	 */
	final String adRequestUrlTemplate = adHost + "/ads/list?game=GAME_CODE&lg=LANGUAGE&udid=UDID&d=DEVICE_NAME&f=FIRMWARE&v=GAMEVERSION";
	final String viewUrlTemplate = adHost + "/ads/banner?game=GAME_CODE&lg=LANGUAGE&udid=UDID&d=DEVICE_NAME&f=FIRMWARE&v=GAMEVERSION";
	final String freeCashUrlTemplate = adHost + "/ads/freecash?game=GAME_CODE&lg=LANGUAGE&udid=UDID&d=DEVICE_NAME&f=FIRMWARE&v=GAMEVERSION";
	String adRequestUrl, viewUrl, freeCashUrl;

	/**
	 * Compared with == against string literals in ShowBannerThread and BannerWebViewClient, so
	 * only those same literal instances match.
	 */
	volatile String adStatus = "";
	volatile boolean offerwallLoading, offerAvailable, tapjoyAdReady, rentavikInterstitialReady, rentavikBusy;
	String currentOffer;

	WebView webView;
	View adView;
	BannerView bannerRentavikView;
	ViewGroup.LayoutParams bannerLayoutParams;
	ShowBannerThread bannerThread;

	AdServer(Activity anActivity) {
		this.activity = anActivity;
	}

	/**
	 * Must run before onShow, pauseAds, resumeAds and destroyAds, which all use the views made
	 * here; the WebView starts hidden.
	 */
	public void createAds(ViewGroup adLayout) {
		bannerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new BannerWebViewClient(this));
		webView.setVisibility(View.GONE);
		adLayout.addView(webView, bannerLayoutParams);
		bannerRentavikView = new BannerView(activity, new AdServerRentavikListener(this));
	}

	// The ad layer is shown: start a banner unless one runs for the same language.
	public void onShow(View view) {
		// A running thread is kept unless GL2JNILib.adsChanged asks for a fresh banner; the flag
		// is cleared before restarting.
		if (bannerThread != null && !GL2JNILib.adsChanged)
			return;
		GL2JNILib.adsChanged = false;
		onHide(view);
		bannerThread = new ShowBannerThread(this, (ViewGroup) view);
		bannerThread.start();
	}

	public void onHide(View view) {
		stopBanner();
		new AdViewRemoveRunnable(this, (ViewGroup) view).run();
	}

	private void stopBanner() {
		if (bannerThread != null) {
			// stopped is set before the interrupt so that the woken pause() already sees it and
			// returns false.
			bannerThread.stopped = true;
			bannerThread.interrupt();
			bannerThread = null;
		}
	}

	public void pauseAds() {
		webView.onPause();
		bannerRentavikView.onPause();
	}

	public void resumeAds() {
		webView.onResume();
		bannerRentavikView.onResume();
	}

	public void destroyAds() {
		stopBanner();
		webView.destroy();
		bannerRentavikView.destroy();
	}

	public void refreshOffers() {
		new Thread(new FreeCashOfferFetcher(this)).start();
	}

	public void showOffer() {
		TJCOffersWebView.showOffers(activity, currentOffer, new NoOpAdListener(this));
	}

	// The body of the page at url, its lines joined, or null when it can't be had.
	static String getHttpResponse(String url) {
		// Any failure, a bad URL or an I/O error alike, yields null; line breaks are dropped, so a
		// body with the lines "a" and "b" comes back as "ab".
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line);
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * One banner: asks for the ad list, loads the house banner, then shows the Rentavik banner if
	 * the list named it, else the house banner if it loaded, else the Tapjoy banner if enabled. It
	 * sleeps while a banner loads; the page client and the listeners interrupt it when one is done.
	 */
	static final class ShowBannerThread extends Thread {

		private static final long LOAD_WAIT = 15000;

		final AdServer server;
		final ViewGroup bannerGroup;
		volatile boolean stopped = false;

		ShowBannerThread(AdServer aServer, ViewGroup aGroup) {
			this.server = aServer;
			this.bannerGroup = aGroup;
		}

		// Waits for a load to report; false once the banner was hidden.
		private boolean pause() {
			try {
				sleep(LOAD_WAIT);
			} catch (InterruptedException e) {
			}
			return !stopped;
		}

		private void post(Runnable r) {
			if (!stopped)
				server.activity.runOnUiThread(r);
		}

		@Override
		public final void run() {
			// The loading status lets BannerWebViewClient report the house page, and tapjoyAdReady
			// is cleared so only this run's load can set it.
			server.adStatus = "SOLSATRA_LOADING";
			server.tapjoyAdReady = false;
			// A RENTAVIK entry posts ShowRentavikRunnable, which runs before the load posted next.
			new AdRequestTask(server).run();
			post(new LoadBannerUrlRunnable(this));
			if (!pause())
				return;
			// The house page has already been waited for here; the Rentavik step runs only when
			// the status is that literal.
			if (server.adStatus == "RENTAVIK_LOADING") {
				server.rentavikInterstitialReady = false;
				post(new LoadRentavikBannerRunnable(this));
				boolean shown = pause();
				// Cleared whether the Rentavik wait ended by a report, by timeout or by a stop.
				server.rentavikBusy = false;
				if (!shown)
					return;
				if (server.rentavikInterstitialReady) {
					server.adStatus = "RENTAVIK";
					post(new AddRentavikBannerRunnable(this));
					return;
				}
			}
			// Set by the page client when the house page finished without error; an unready
			// Rentavik banner also falls through to here.
			if (server.tapjoyAdReady) {
				server.adStatus = "SOLSATRA";
				post(new ShowSolsatraBannerRunnable(this));
			} else if (tapjoyBannerEnabled) {
				// Called on this thread; the following pause gives the load up to LOAD_WAIT, and
				// tapjoyAdReady is read again afterwards.
				TJCDisplayAd.loadDisplayAd(server.activity, new AdViewListener(server));
				if (pause() && server.tapjoyAdReady)
					post(new AddTapjoyBannerRunnable(this));
			}
		}
	}
}
