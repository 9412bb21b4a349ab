/*
 * Stand-in for the C2DM client library's registration calls. The device's messaging service that
 * hands out registration ids can't be had here: register makes the id itself (a random one, once)
 * and keeps it in the library's own preference file, where getRegistrationId reads it.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging
{
    private static final String PREFERENCES = "com.google.android.c2dm";
    private static final String REGISTRATION_ID = "dm_registration";

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The id register stored, or "" before registering. */
    public static String getRegistrationId(Context context)
    {
        return prefs(context).getString(REGISTRATION_ID, "");
    }

    public static void register(Context context, String senderId)
    {
        // senderId goes unused here; the library sends it in a registration request on every call,
        // and the id comes back later by broadcast.
        if (getRegistrationId(context).length() == 0)
            prefs(context).edit().putString(REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
    }
}
