/*
 * Stand-in for the GCM client library's base service. It takes the intents the messaging service
 * sends to the app and hands each to the method the app's service overrides:
 * a message to onMessage, deleted messages to onDeletedMessages, a new registration id to
 * onRegistered, an unregistration to onUnregistered, a recoverable error to onRecoverableError, any
 * other error to onError.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String senderId)
    {
        super("GCMIntentService-" + senderId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type")))
                onDeletedMessages();
            else
                onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            // Nothing is stored here, and the answer of onRecoverableError goes unused. The
            // library saves the new id, or clears it on unregistration, before calling back, and
            // retries when that answer is true.
            if (intent.getStringExtra("registration_id") != null)
                onRegistered(intent.getStringExtra("registration_id"));
            else if (intent.getStringExtra("unregistered") != null)
                onUnregistered(this);
            else if ("SERVICE_NOT_AVAILABLE".equals(error))
                onRecoverableError(this, error);
            else if (error != null)
                onError();
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    /** Messages were deleted on the server before delivery. */
    protected abstract void onDeletedMessages();

    /** The device was unregistered. */
    protected abstract void onUnregistered(Context context);

    /** The device got its registration id. */
    protected abstract void onRegistered(String registrationId);

    /** Registration failed for good. */
    protected abstract void onError();

    /** A registration error that may pass; true to retry. */
    protected boolean onRecoverableError(Context context, String errorId)
    {
        return true;
    }
}
