package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.Queue;

class GLLiveActivity$cMessageQueueThread
  implements Runnable
{
  boolean running = false;
  Queue queue = new LinkedList();
  GLLiveActivity$cMessageQueueThread workerThread = this;

  public GLLiveActivity$cMessageQueueThread()
  {
  }

  public synchronized void addMessage(Activity activity, RelativeLayout layout, String message, boolean trophy, Bitmap icon, Bitmap header)
  {
    try
    {
      this.queue.offer(new PopupMessage(this, activity, layout, message, trophy, icon, header));
      if (!this.running)
      {
        // the one worker runs from here until it finds the queue empty
        this.running = true;
        new Thread(this.workerThread).start();
      }
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void run()
  {
    PopupMessage popup;
    do
    {
      synchronized (this)
      {
        popup = (PopupMessage)this.queue.poll();
        this.running = popup != null;
      }
      if (popup != null)
      {
        GLLiveActivity.showPopupMessage(popup.activity, popup.layout, popup.message, true, popup.icon, popup.header);

        try
        {
          Thread.sleep(4000L);
        }
        catch (InterruptedException e)
        {
        }
      }
    }
    while (popup != null);
  }
}
