/*
 * Dedicated thread that runs an Android Looper and exposes a PipelineHandler bound to it. start
 * launches the thread and blocks until run has created the handler, with a one-shot latch as the
 * handshake. Once start returns, getHandler normally returns a handler that posts work onto this
 * thread.
 */
package com.rentavik.lib.currency.pipeline;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class PipelineThread extends Thread {

           public PipelineThread() {
                    super("CurrencyManager pipeline thread");
           }

           /**
            * Volatile so that the handler written on the pipeline thread is visible to the thread
            * calling start and getHandler.
            */
           private volatile PipelineHandler handler;
           private CountDownLatch readyLatch = new CountDownLatch(1);

           public PipelineHandler getHandler() {
                    return this.handler;
           }

          @Override
          public void run() {
                   // Must precede creating the handler, which binds to the looper of the current
                   // thread.
                   Looper.prepare();
                    // taken before the handler exists: start drops its field once it sees the handler
                    final CountDownLatch latch = readyLatch;
                    handler = new PipelineHandler();
                    latch.countDown();
                   // Blocks here processing posted messages for the rest of the thread's life.
                   Looper.loop();
          }

          @Override
          public synchronized void start() {
                   super.start();
                   // wait until the looper thread has created its handler
                   if (handler == null) {
                           try {
                                    // Waits at most 500 seconds and swallows interruption, so
                                    // after a timeout or an interrupt getHandler may still return
                                    // null.
                                    readyLatch.await(500, TimeUnit.SECONDS);
                           } catch (InterruptedException e) {
                           }
                   }
                    // Dropped because the handshake happens once, and run keeps its own local
                    // reference.
                    readyLatch = null;
          }

}
