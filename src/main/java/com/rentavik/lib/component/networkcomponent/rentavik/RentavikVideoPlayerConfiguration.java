/*
 * Static map from video URL to player params, with every access synchronized on the map so one
 * thread can store params and another can read or remove them. Setting a URL again replaces its
 * params, and a get for an unknown URL returns null.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows set up of {@link VideoPlayerParams} object for
 * video playback in different thread.
 */
final class RentavikVideoPlayerConfiguration {

    private static final Map<String, VideoPlayerParams> params =
        new HashMap<String, VideoPlayerParams>(10);

    static VideoPlayerParams getVideoPlayerParams(final String videoUrl) {
        synchronized (params) {
            return params.get(videoUrl);
        }
    }

    static void removeVideoPlayerParams(final String videoUrl) {
        synchronized (params) {
            params.remove(videoUrl);
        }
    }

    static void setVideoPlayerParams(final String videoUrl,
            final VideoPlayerParams value) {
        synchronized (params) {
            params.put(videoUrl, value);
        }
    }
}
