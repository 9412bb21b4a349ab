/*
 * Handles push messages. onMessage parses the JSON in the data extra and drops a message whose id
 * was seen recently. It stops when notifications are off in Prefs, and otherwise decodes every
 * field into a Bundle. When type and body are present and the type isn't blocked, it builds a
 * launch intent and posts a notification. Registration only marks the token as ready through
 * C2DMAndroidUtils.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.ANMP.GloftD3HM.PushNotification.Prefs;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
        super("push.sender@mail.example");
        // recentIds is static and shared by all instances, so only the first construction creates
        // it and later ones keep its contents.
        if (recentIds == null) recentIds = new Vector<String>();
    }
	@Override
	protected final void onDeletedMessages()
	{

	}

	@Override
	
    protected final void onUnregistered(Context context) {
        GCMRegistrar.isRegisteredOnServer(context);
    }

	static Vector recentIds;
	@Override
	
    protected final void onMessage(Context context, Intent intent) {
   	 Bundle extras = intent.getExtras();
      if (extras != null)
      {
      		JSONObject json = null;
	   	 	try {
			    // If the payload isn't valid JSON, or has no id, the error is swallowed and the
			    // message goes on without the duplicate check; json stays null only when parsing
			    // itself failed.
			    json = new JSONObject(extras.get("data").toString());
			    String id = json.getString("id");
			    if (recentIds.contains(id)) { return;}
			    // Ids are kept until the list holds six; the seventh distinct id clears it first,
			    // so an id repeated after that point is shown again.
			    if (recentIds.size() > 5) recentIds.clear();
			    recentIds.add(id);  
	    	} catch (JSONException e) 
	    	{

	    	}
           
	    	if (Prefs.isEnabled(context) == false ) return;

	    	final Bundle data = new Bundle();
	    	

	    	if (json!=null) {
		    	try{
		    		Iterator<String> keys = json.keys();
		    		while (keys.hasNext()){
		    			String key = keys.next();
		    			String value = json.getString(key);
		    			value = C2DMAndroidUtils.decodeString(value);
		    			data.putString(key, value);
		    		}
		    	}catch(JSONException e){

		    	}
	    	}
    	

    	if ( data.isEmpty() == false )
	    	{
	
	    		String msg = (String)data.get("message"); 
	    		String username = (String)data.get("username"); 
	    		String title = (String)data.get("title");
	    		String type = (String) data.get("type"); 
	    		String body = (String) data.get("body"); 
	    		String url = (String) data.get("url"); 
	
	
	    		// Notification text falls back from message, to title, to the app name.
	    		if (msg==null || msg.length()==0)
	    		{
	    			if (title!=null && title.length()>0)
	    				msg = title;
	    			else
	    				msg = context.getString(R.string.app_name);
	    		}
	    		
	    		// type and body are both required; a payload lacking either shows nothing.
	    		if (type == null || body == null) { return; }
	    		if (C2DMAndroidUtils.isTypeBlock(type)) return;
	    		
	    		// username is passed on under friend_id in the data handed to the launch intent.
	    		data.putString("friend_id", username);
	    		Intent launch = C2DMAndroidUtils.getLaunchIntent(context, body, type, url, data);

	    		C2DMAndroidUtils.generateNotification(context, body, msg, launch);
			

    	}
      }
   }	


	@Override
    protected final void onRegistered(String registrationId) {
        // Only a non-empty registration id marks the token ready.
        if (registrationId != null &&  registrationId.length()>0) {
        	C2DMAndroidUtils.setGoogleTokenReady();
        }
    }

	@Override
    public final void onError() {
    }

	@Override
    protected final boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }
}
