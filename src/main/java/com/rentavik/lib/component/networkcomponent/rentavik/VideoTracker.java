package com.rentavik.lib.component.networkcomponent.rentavik;

import android.widget.VideoView;

import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;

import java.util.Arrays;

/**
 * Tracks the middle point of playback on its own thread. The flags are volatile because the UI
 * thread writes them while the watch thread reads them.
 */
final class VideoTracker {
  private static final String LOG_TAG = "VideoTracker";
  private static final int POLL_INTERVAL_MS = 1000;

  volatile boolean cancelled;
  volatile boolean paused;
  final VideoView videoView;
  final String[] trackingUrls;
  private Runnable watchTask;


  static final LoggerExt logger = LoggerExt.getInstance();

  VideoTracker(final VideoView videoView, final String[] trackingUrls) {
    this.videoView = videoView;
    this.trackingUrls = trackingUrls;
    // With no middle URLs, no task is created and startWatch does nothing.
    if (trackingUrls != null && trackingUrls.length > 0) {
      watchTask = new VideoTracker$1(this);
    } else {
      logger.logWarning(LOG_TAG, "Track video middle request will not be sent because of the url is null.");
    }
  }

  private void setPaused(boolean p) {
    if (watchTask != null) {
      logger.logInfo(LOG_TAG, (p ? "Pause" : "Unpause") + " video watch thread.");
    }
    paused = p;
  }

  private Runnable createWatchTask() {
    return new VideoTracker$1(this);
  }

  private static void sendRequest(final String url,
                                  final String threadName,
                                  final String alternateMessage) {
    if (url != null) {
      RequestManager.makeTrackEventRequest(url, threadName);
    } else {
      logger.logWarning(LOG_TAG, alternateMessage);
    }
  }

  /**
   * Interruption is swallowed, and Thread.sleep clears the interrupt flag when it throws, so the
   * caller just wakes early.
   */
  static void sleep(int msecs) {
    try {
      Thread.sleep(msecs);
    } catch (InterruptedException ignored) {
    }
  }

  /**
   * Null entries are logged and skipped, but the array itself must not be null.
   */
  static void trackVideoEnd(final String[] trackEndUrls) {
    for (String url : trackEndUrls) {
      sendRequest(url, "VideoTracker TrackEnd",
          "Can not send watch-to-the-end track request because of urls are null");
    }
  }

  /**
   * Every call starts a new thread running the same task.
   */
  final void startWatch() {
    if (watchTask != null) {
      logger.logInfo(LOG_TAG, "Started middle point tracker...");
      Thread watchThread = new Thread(watchTask);
      watchThread.setName(Arrays.toString(trackingUrls) + " tracker");
      watchThread.start();
    }
  }

  final void pause() {
    setPaused(true);
  }

  final void resume() {
    setPaused(false);
  }

  /**
   * Idempotent. Clearing watchTask turns later startWatch calls into no-ops, and setting cancelled
   * ends the running loop.
   */
  final void cancel() {
    if (!cancelled) {
      setPaused(true);
      if (watchTask != null) {
        logger.logInfo(LOG_TAG, "Cancel video watch thread.");
        watchTask = null;
      }
      cancelled = true;
    }
  }
}
