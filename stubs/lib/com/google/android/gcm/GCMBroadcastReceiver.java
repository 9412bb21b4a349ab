/*
 * Stand-in for the GCM client library's broadcast receiver: it takes the messages and registration
 * answers the messaging service broadcasts to the app and hands each to the app's GCMIntentService
 * (see GCMBaseIntentService).
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // Unlike the library's receiver, no wake lock is held and no result is set.
        context.startService(intent);
    }
}
