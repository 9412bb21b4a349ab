/*
 * Stand-in for the GCM client library's registrar: the device counts as registered once it holds
 * a registration id (see C2DMessaging, which keeps it).
 */
package com.google.android.gcm;

import android.content.Context;

import com.google.android.c2dm.C2DMessaging;

public final class GCMRegistrar
{
    public static boolean isRegisteredOnServer(Context context)
    {
        // The library reads a flag set by setRegisteredOnServer instead.
        return C2DMessaging.getRegistrationId(context).length() > 0;
    }
}
