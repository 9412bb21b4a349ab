/*
 * After a half-second pause, compares GLiveMain.currentUrl with checkedUrl and posts either a
 * URL-changed or a URL-unchanged runnable to GLiveMain.handler. Two static flags keep each one
 * from being posted again.
 */
package com.solsatra.android.ANMP.GloftD3HM;

final class DelayedPageCheckRunnable implements Runnable {
	private GLiveMain.HelloWebViewClient client;
	
	DelayedPageCheckRunnable(GLiveMain.HelloWebViewClient client)
	{		
		this.client = client;
	}
	
	@Override
	public final void run()
	{
		try
		{
			// If the sleep is interrupted, the check simply runs early.
			Thread.sleep(500L);
		}
		catch (Exception e)
		{
		}

		// Each outcome is posted to the UI handler at most once.
		if (!GLiveMain.currentUrl.equals(GLiveMain.checkedUrl))
		{
			if (!GLiveMain.urlChangedHandled)
			{
				GLiveMain.urlChangedHandled = true;
				GLiveMain.handler.post(new UrlChangedRunnable(this));
			}
		}
		else if (!GLiveMain.urlUnchangedHandled)
		{
			GLiveMain.urlUnchangedHandled = true;
			GLiveMain.handler.post(new UrlUnchangedRunnable(this));
		}
	}
}
