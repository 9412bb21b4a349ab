/*
 * Interstitial-only adaptor that plays a video creative in RentavikFullscreenActivity, preferring
 * a copy from the sdcard cache. applyAdParams reads the video URL and close delay; handleAction
 * and getView swap videoUrl for the cached file path when one exists, so that same string later
 * keys the player params and goes into the intent. Before launch, prepareShow stores
 * VideoPlayerParams in RentavikVideoPlayerConfiguration under videoUrl and marks
 * VideoFullscreen.active, which isReady and onDismissed use to allow only one video fullscreen at
 * a time.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor.AdaptorAction;
import com.rentavik.lib.component.IRentavikAdaptor.RentavikAdType;
import com.rentavik.lib.component.activitylauncher.ActivityLauncherClient;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.service.SdCardWatchingService;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The class implements displaying of video ads in Rentavik only format.
 */
final class RentavikVideoAdaptor extends RentavikAdaptorBase {
    private static final String ADAPTOR_NAME = "rentavikVideo";

    /**
     * Video url
     */
    private String videoUrl;

    /**
     * Whether the video is played from the sdcard cache
     */
    private boolean cached;

    /**
     * Video cache manager
     */
    private VideoCache cache;

    /**
     * Delay before close button will be available
     * in video player in milliseconds
     */
    private Integer showCloseAfter;

    RentavikVideoAdaptor(final Context context, final String id) {
        super(context, id);
        tag = id + " VideoAdaptor";
        SdCardWatchingService.startWatching(context);
        // cache is fetched only after initCache has run with this context.
        VideoCache.initCache(context);
        cache = VideoCache.getInstance();
    }

    /**
     * Launch video activity
     *
     * @param context context to use
     * @param tag current {@link RentavikVideoAdaptor} tag
     * @param listener listener for activity events
     */
    static void showActivity(final Context context,
            final String tag,
            final ActivityLauncherClient listener) {
        // Starts the activity through an ActivtyLauncher with the given listener, unlike the
        // overload below, which starts it directly.
        new ActivtyLauncher(listener, context)
            .setAdaptorName(ADAPTOR_NAME)
            .setTag(tag)
            .launch();
    }

    /**
     * Launch video activity
     *
     * @param context
     * @param videoUrl video url
     * @param params player configuration
     * @return <code>true</code> if activity start is successfull
     * <code>false</code> otherwise
     */
    static boolean showActivity(final Context context,
            final String videoUrl,
            final VideoPlayerParams params,
            final String tag) {
        boolean succeed;
        try {
            // Marked active before starting so isReady turns false at once; the catch resets it
            // when no matching activity exists.
            VideoFullscreen.active = true;

            // Params are stored under the same URL the intent carries, so they can be looked up by
            // it.
            RentavikVideoPlayerConfiguration
                .setVideoPlayerParams(videoUrl, params);
            // finally launch rentavik video player
            final Intent intent = new Intent(context.getApplicationContext(),
                    RentavikFullscreenActivity.class);
            intent.putExtra("imlementationIdKey",
                    VideoFullscreen.SKIP_BUTTON_ID);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("hideCloseAfter", 5000); // default value
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            succeed = true;
        } catch (final ActivityNotFoundException e) {
            VideoFullscreen.active = false;
            LOG.b(tag,
                    "Cannot load Rentavik video player. Did you add com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity activity to your manifest file?");
            succeed = false;
        }
        return succeed;
    }

    private VideoPlayerParams createParams(final boolean cached) {
        final VideoPlayerParams result = new VideoPlayerParams();
        // Held weakly so the static params map does not keep the adaptor from being garbage
        // collected.
        result.adaptor = new WeakReference<>(this);
        result.cached = cached;
        final ResponseData data = getResponseData();
        result.creativeValue = data.getCreativeValue();
        result.responseValue = data.getResponseValue();
        return result;
    }

    /**
     * Launch video player activity
     *
     * @param cached true if video is in sdcard cache
     */
    private void launchVideo(final boolean cached) {
        // Remembered for prepareShow, which builds the params from this field.
        this.cached = cached;
        showActivity(getContext(), tag, this);
    }

    @Override
    public final Intent createIntent() {
        // finally launch rentavik video player
        Intent intent = new Intent(getContext().getApplicationContext(),
                RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey",
                VideoFullscreen.SKIP_BUTTON_ID);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("hideCloseAfter", 5000); // default value
        // Unlike the static showActivity, this intent also carries showCloseAfter, 4000 ms unless
        // the response gave a value.
        intent.putExtra("showCloseAfter", showCloseAfter);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @Override
    public final void onDismissed(final String reason) {
        VideoFullscreen.active = false;
    }

    @Override
    protected final void applyAdParams(final Map<String, ?> adParams) {
        super.applyAdParams(adParams);
        ResponseData data = getResponseData();
        videoUrl = data.getVideoUrl();
        showCloseAfter = data.getShowCloseAfter();
        if (showCloseAfter == null) {
            showCloseAfter = 4000; // default value
        }

        // Checked after the close delay is set, so a null or empty URL rejects the ad with an
        // IllegalArgumentException.
        if (videoUrl == null || videoUrl.length() == 0) {
            throw new IllegalArgumentException("video url can not be null");
        }
    }

    @Override
    public final boolean isReady() {
        return !VideoFullscreen.active;
    }

    @Override
    public final boolean handleAction(final String action) {
        boolean ready = true;
        // A cached copy replaces the remote URL and the ad is ready. Without one, a
        // PRECACHE_INTERSTITIAL action starts caching and returns false, while any other action
        // returns true and keeps the remote URL.
        String path = VideoCache.hasFileInCache(videoUrl);
        if (path != null) {
            videoUrl = path;
        } else {
            if (action.equals(AdaptorAction.PRECACHE_INTERSTITIAL.getValue())) {
                cache.cacheVideo(videoUrl);
                ready = false;
            }
        }
        return ready;
    }

    @Override
    public final void prepareShow() {
        // The flag is set first so isReady reports busy from here on; params are keyed by the
        // current videoUrl, which may already be a cache path.
        VideoFullscreen.active = true;
        RentavikVideoPlayerConfiguration
            .setVideoPlayerParams(videoUrl, createParams(cached));
    }

    @Override
    public final RentavikAdType getAdType() {
        return RentavikAdType.INTERSTITIAL_AD_TYPE;
    }

    @Override
    public final String getAdaptorId() {
        return ADAPTOR_NAME;
    }

    @Override
    public final View getBannerView() {
        return null;
    }

    @Override
    public final View getView() {
        // Checks the cache again at display time; a hit switches videoUrl to the local path and
        // marks the launch as cached. No view is returned, since playback goes through
        // launchVideo.
        String cachedVideo = VideoCache.hasFileInCache(videoUrl);
        boolean cached = cachedVideo != null;
        if (cached) {
            videoUrl = cachedVideo;
        }
        launchVideo(cached);
        return null;
    }

    @Override
    public final void preload() {
        // Reports loaded at once without fetching anything; downloading only starts through the
        // precache action in handleAction.
        getNotifier().notifyLoaded(ADAPTOR_NAME, true);
    }

    @Override
    public final void show() {
        // as getView: cached only when the cache holds the video, and then played from there
        getView();
    }
}
