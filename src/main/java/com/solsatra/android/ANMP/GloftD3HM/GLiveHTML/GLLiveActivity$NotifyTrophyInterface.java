package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.app.Activity;

public interface GLLiveActivity$NotifyTrophyInterface
{
  void onTrophyNotifyFailed(Activity activity, int trophy, String message);

  void onTrophyNotifySuccess(Activity activity, int trophy);
}
