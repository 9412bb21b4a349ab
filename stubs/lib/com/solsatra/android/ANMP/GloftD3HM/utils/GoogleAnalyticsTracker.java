/*
 * Stand-in for the analytics tracker wrapper (its service can't be had here): screens report when
 * they start and stop; it keeps the names of the screens in view.
 */
package com.solsatra.android.ANMP.GloftD3HM.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker
{
	public static final List<String> screens = new ArrayList<String>();

	public static synchronized void activityStart(Activity activity)
	{
		screens.add(activity.getClass().getName());
	}

	public static synchronized void activityStop(Activity activity)
	{
		screens.remove(activity.getClass().getName());
	}
}
