package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.network.request.RequestManager;

// Sends the middle-point track request once playback passes half of the video duration.
final class VideoTracker$1 implements Runnable
{
    private VideoTracker tracker;

    VideoTracker$1(VideoTracker videoTracker)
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
        // The URLs are non-null here because the task is only created for a non-empty array.
        for (String url : urls)
            RequestManager.makeTrackEventRequest(url, threadName);
    }

    /**
     * The duration is polled up to three times, 300 ms apart, because it is not positive until the
     * player knows it. For example, a duration of 30000 gives a middle of 15000.
     */
    @Override
    public final void run()
    {
        int totalDuration = 0;
        for (int j = 0; j < 3; j++) {
          VideoTracker.sleep(300);
          totalDuration = this.tracker.videoView.getDuration();
          if (totalDuration > 0) {
            break;
          }
        }
        VideoTracker.logger.logDebug("VideoTracker", "Video duration: {0}", Integer.valueOf(totalDuration));
        int middle = totalDuration / 2;
        int position = 0;
        // If the duration stays 0, position < totalDuration never holds, so the loop only sleeps
        // until cancelled.
        while (!this.tracker.cancelled)
        {
          if (!this.tracker.paused && position < totalDuration)
          {
            position = this.tracker.videoView.getCurrentPosition();
            if (position >= middle && position < totalDuration)
            {
              VideoTracker.logger.logDebug("VideoTracker", "Sending track video middle request...");
              sendRequest(this.tracker.trackingUrls, "VideoTracker TrackMiddle");
              // Cancelling sends the request once only. The continue then re-checks cancelled and
              // exits without sleeping.
              this.tracker.cancel();
              continue;
            }
          }
          VideoTracker.sleep(1000);
        }
    }
}
