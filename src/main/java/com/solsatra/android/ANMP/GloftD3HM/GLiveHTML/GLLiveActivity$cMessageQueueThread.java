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

  public void addMessage(Activity activity, RelativeLayout layout, String message, boolean trophy, Bitmap icon, Bitmap header)
  {
    try
    {
      this.queue.offer(new PopupMessage(this, activity, layout, message, trophy, icon, header));
      if (!this.running)
        new Thread(this.workerThread).start();
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void run()
  {
    this.running = true;
    while (!this.queue.isEmpty())
    {
      PopupMessage popup = (PopupMessage)this.queue.poll();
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
    this.running = false;
  }
}
