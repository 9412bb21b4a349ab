package com.rentavik.lib.currency.pipeline;

import android.os.Handler;

import com.rentavik.lib.currency.PublisherUser;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.List;

public class PipelineHandler extends Handler {

          private static final LoggerExt logger = LoggerExt.getInstance();
          private static final String TAG = "PipelineHandler";
          /**
           * Static, so duplicate detection spans every handler instance. The 5 is only the initial
           * capacity.
           */
          private static final List<PublisherUser> pendingRequests = new ArrayList<PublisherUser>(5);

          public final void resetBalance(final PublisherUser publisherUser, final Runnable service) {
                   // Relies on PublisherUser equality. A reset for a user that is already queued
                   // or running is dropped and logged. The list is locked, as ResetTask locks it.
                   synchronized (pendingRequests) {
                   if (!pendingRequests.contains(publisherUser)) {
                            pendingRequests.add(publisherUser);
                            // Posted at the front so the reset runs before other queued messages.
                            postAtFrontOfQueue(new ResetTask(service, publisherUser, pendingRequests));
                   } else {
                            logger.logWarning(TAG, "Reset request for publisher id {0} and user id {1} is already running. Skipped reset balance request.", publisherUser.getPublisherId(), publisherUser.getUserId());
                   }
                   }
          }

}
