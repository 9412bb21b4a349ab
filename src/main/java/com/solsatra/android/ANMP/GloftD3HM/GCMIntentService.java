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
			    json = new JSONObject(extras.get("data").toString());
			    String id = json.getString("id");
			    if (recentIds.contains(id)) { return;}
			    if (recentIds.size() > 5) recentIds.clear();
			    recentIds.add(id);  
	    	} catch (JSONException e) 
	    	{

	    	}
           
	    	if (Prefs.isEnabled(context) == false ) return;

	    	final Bundle b = new Bundle();
	    	

	    	if (json!=null) {
		    	try{
		    		Iterator<String> x = json.keys();
		    		while (x.hasNext()){
		    			String key = (String) x.next();
		    			String value = json.getString(key);
		    			value = C2DMAndroidUtils.decodeString(value);
		    			b.putString(key, value);
		    		}
		    	}catch(JSONException e){

		    	}
	    	}
    	

    	if ( b.isEmpty() == false )
	    	{
	
	    		String msg = (String)b.get("message"); 
	    		String username = (String)b.get("username"); 
	    		String title = (String)b.get("title");
	    		String type = (String) b.get("type"); 
	    		String notificationid = (String) b.get("body"); 
	    		String url = (String) b.get("url"); 
	
	
	    		if (msg==null || msg.length()==0)
	    		{
	    			if (title!=null && title.length()>0)
	    				msg = title;
	    			else
	    				msg = context.getString(R.string.app_name);
	    		}
	    		
	    		if (type == null || notificationid == null) { return; }
	    		if (C2DMAndroidUtils.isTypeBlock(type)) return;
	    		
	    		b.putString("friend_id", username);
	    		Intent in = C2DMAndroidUtils.getLaunchIntent(context, notificationid, type, url, b);

	    		C2DMAndroidUtils.generateNotification(context, notificationid, msg, in);
			

    	}
      }
   }	


	@Override
    protected final void onRegistered(String registrationId) {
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
