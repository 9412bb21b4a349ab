/*
 * Sends tracking requests for a video: a middle-point request from a background thread, and end
 * requests when asked. The constructor makes a WatchTask only when middle URLs exist, and
 * startWatch runs it on a new thread named after those URLs. The thread reads the duration and
 * then polls the playback position each second. pause, resume and cancel set the volatile paused
 * and cancelled flags that the thread reads; once set, cancelled is never cleared, and it ends the
 * loop.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.widget.VideoView;

import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;

import java.util.Arrays;

final class VideoTracker {
  private static final String LOG_TAG = "VideoTracker";
  private static final int POLL_INTERVAL_MS = 1000;

  /**
   * Volatile because the UI thread writes these flags and the watch thread reads them.
   */
  volatile boolean cancelled;
  volatile boolean paused;
  final VideoView videoView;
  final String[] trackingUrls;
  private Runnable watchTask;


  static final LoggerExt logger = LoggerExt.getInstance();

  VideoTracker(final VideoView videoView, final String[] trackingUrls) {
    this.videoView = videoView;
    this.trackingUrls = trackingUrls;
    // With null or empty URLs there is no task, so startWatch does nothing.
    if (trackingUrls != null && trackingUrls.length > 0) {
      watchTask = new WatchTask(this);
    } else {
      logger.logWarning(LOG_TAG, "Track video middle request will not be sent because of the url is null.");
    }
  }

  private void setPaused(boolean pause) {
    if (watchTask != null) {
      logger.logInfo(LOG_TAG, (pause ? "Pause" : "Unpause") + " video watch thread.");
    }
    paused = pause;
  }

  private Runnable createWatchTask() {
    return new WatchTask(this);
  }

  private static void sendRequest(final String url,
                                  final String threadName,
                                  final String alternateMessage) {
    // A null URL is logged with the given message instead of being sent.
    if (url != null) {
      RequestManager.makeTrackEventRequest(url, threadName);
    } else {
      logger.logWarning(LOG_TAG, alternateMessage);
    }
  }

  /**
   * An interruption is swallowed, so the sleep may end early.
   */
  static void sleep(int msecs) {
    try {
      Thread.sleep(msecs);
    } catch (InterruptedException ignored) {
    }
  }

  static void trackVideoEnd(final String[] trackEndUrls) {
    // Sends one request per entry; null entries only log a warning.
    for (String url : trackEndUrls) {
      sendRequest(url, "VideoTracker TrackEnd",
          "Can not send watch-to-the-end track request because of urls are null");
    }
  }

  final void startWatch() {
    if (watchTask != null) {
      logger.logInfo(LOG_TAG, "Started middle point tracker...");
      // Each call starts a separate thread running the same task.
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

  final void cancel() {
    // Repeat calls do nothing. Clearing watchTask stops later startWatch calls, while a running
    // thread stops when it sees cancelled.
    if (!cancelled) {
      setPaused(true);
      if (watchTask != null) {
        logger.logInfo(LOG_TAG, "Cancel video watch thread.");
        watchTask = null;
      }
      cancelled = true;
    }
  }

  // Sends the middle-point track request once playback passes half of the video duration.
  static final class WatchTask implements Runnable
  {
      private VideoTracker tracker;

      WatchTask(VideoTracker videoTracker)
      {
          this.tracker = videoTracker;
      }

      private int pollDuration()
      {
          int duration = 0;
          for (int i = 0; i < 3; i++)
          {
              VideoTracker.sleep(300);
              duration = this.tracker.videoView.getDuration();
              if (duration > 0)
                  break;
          }
          return duration;
      }

      private static void sendRequest(String[] urls, String threadName)
      {
          for (String url : urls)
              RequestManager.makeTrackEventRequest(url, threadName);
      }

      @Override
      public final void run()
      {
          int totalDuration = 0;
          // The duration may not be known yet, so it is read up to three times, 300 ms apart.
          for (int j = 0; j < 3; j++) {
            VideoTracker.sleep(300);
            totalDuration = this.tracker.videoView.getDuration();
            if (totalDuration > 0) {
              break;
            }
          }
          VideoTracker.logger.logDebug("VideoTracker", "Video duration: {0}", Integer.valueOf(totalDuration));
          // A 30000 ms video gives a middle of 15000.
          int middle = totalDuration / 2;
          int position = 0;
          while (!this.tracker.cancelled)
          {
            // If the duration stayed 0, this check fails every time and the loop only sleeps until
            // cancelled.
            if (!this.tracker.paused && position < totalDuration)
            {
              position = this.tracker.videoView.getCurrentPosition();
              // With a 30000 ms duration, position 15200 sends the request; a position at or past
              // 30000 does not.
              if (position >= middle && position < totalDuration)
              {
                VideoTracker.logger.logDebug("VideoTracker", "Sending track video middle request...");
                sendRequest(this.tracker.trackingUrls, "VideoTracker TrackMiddle");
                // Setting cancelled makes continue leave the loop, so the middle request goes out
                // once.
                this.tracker.cancel();
                continue;
              }
            }
            // Also runs while paused, so the flags are rechecked once a second.
            VideoTracker.sleep(1000);
          }
      }
  }
}
