/*
 * Runnable posted by PipelineHandler that runs a reset service for one publisher user. Afterwards
 * it removes that user from the shared pending list, whether or not the service throws. This lets
 * the next reset request for that user be queued again.
 */
package com.rentavik.lib.currency.pipeline;

import com.rentavik.lib.currency.PublisherUser;

import java.util.Collection;

final class ResetTask implements Runnable {

           private final PublisherUser request;
           /**
            * The same list that PipelineHandler checks and adds to under its own lock.
            */
           private final Collection<PublisherUser> pending;
           private final Runnable task;

           /**
            * The user passed here must equal the entry added to pending, or the remove in run
            * leaves it queued.
            */
           ResetTask(final Runnable service, final PublisherUser request, final Collection<PublisherUser> pending) {
                    this.task = service;
                    this.request = request;
                    this.pending = pending;
           }

          @Override
          public void run() {
                   try {
                            task.run();
                   } finally {
                            // release the request so it can be queued again
                            synchronized (pending) {
                                     pending.remove(request);
                            }
                   }
          }

}
