/*
 * Keeps key/value strings in step across content providers. init records the authorities of
 * installed providers that start with the shared prefix and whose package holds the sharing
 * permission. setSharedValue and deleteSharedValue then write to each of those providers.
 * getSharedValue reads this package's own KeyProvider first, then falls back to the recorded
 * providers and copies any hit back locally. Every method uses the static context, so init has to
 * run before any other call.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class DataSharing
{

    /**
     * Raw list of authority Strings filled by init; init appends without clearing, so a second
     * call lists each authority again.
     */
    private static ArrayList providerAuthorities = new ArrayList();
    private static Context context = null;



    /**
     * Update-then-insert: it first updates the value column of rows whose key matches, and only
     * when no row changed does it insert a row with both columns. Any exception, such as a missing
     * provider, is swallowed, so the caller gets no signal of failure.
     */
    public static void AddOrUpdate(Uri uri, String key, String value) {
    	try
        {
			ContentValues values = new ContentValues();
			values.put("value", value);
	
	        int updateCount = context.getContentResolver().update(uri, values, "key=?", new String[] {String.valueOf(key)});
	        if (updateCount <= 0)
	        {
	            values.put("key", key);
	            values.put("value", value);
	
	            context.getContentResolver().insert(uri, values);
	        }
		}catch(Exception ex){};
    }


    /**
     * Deletes the key from every recorded provider, which includes this package's own only if init
     * recorded it. Each provider's failure is caught on its own, so the remaining providers are
     * still tried.
     */
    public static void deleteSharedValue(String key)
    {
        int count = providerAuthorities.size();
        for(int i=0; i< count;++i)
        {
            String authority = (String)providerAuthorities.get(i);
            Uri uri = Uri.parse("content://"+authority+ "/key/");
            try
            {
                context.getContentResolver().delete(uri, "key=?", new String[] {String.valueOf(key)});
            }catch(Exception e){}
        }
    }


    public static void doNativeInit()
    {
        nativeInit();
    }
    
    public static native void nativeInit();

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the value, or the empty string when no provider has the key. On a local miss it
     * walks the recorded authorities in order and the first row found wins. That value is stored
     * locally through AddOrUpdate, so the next lookup is answered locally. Example: the key is
     * absent locally and held by the second recorded provider; the first query misses, the second
     * hits, and the value is written locally and returned.
     */
    public static String getSharedValue(String key)
    {
    	String value="";
        final String[] KEYS_PROJECTION = new String[] {"key", "value"};
        
        String packageName = context.getPackageName();

        Uri uri = Uri.parse("content://"+ packageName +".KeyProvider/key/");
        try
        {
         // When one key has several rows, the ascending sort makes the smallest value the one
         // read.
         Cursor cursor = context.getContentResolver().query(uri, KEYS_PROJECTION, "key=?", new String[] {String.valueOf(key)}, "value ASC " );     

	        if(cursor != null)
	        {
	            if(cursor.moveToFirst())
	            {
	                value = cursor.getString(cursor.getColumnIndex("value"));
	            	cursor.close();
	                return value;
	            }
	            cursor.close();
	        }
        }catch (Exception e){}

        int count = providerAuthorities.size();
        for(int i=0; i< count;++i)
        {
            String authority = (String)providerAuthorities.get(i);

            uri = Uri.parse("content://"+authority+ "/key/");
            try
            {
    	        Cursor cursor = context.getContentResolver().query(uri, KEYS_PROJECTION, "key=?", new String[] {String.valueOf(key)}, "value ASC " );     
    	
    	        if(cursor != null)
    	        {
    	            if(cursor.moveToFirst())
    	            {
    	                value = cursor.getString(cursor.getColumnIndex("value"));
    	                cursor.close();
    	            	AddOrUpdate(Uri.parse("content://"+ packageName +".KeyProvider/key/"), key, value);
    	                return value;
    	            }
    	            cursor.close();
    	        }
            }catch (Exception e){}
        }
        
        
        return value;

    }


    /**
     * res is this package's own check of the permission; when it isn't granted, no provider is
     * recorded at all. In that case set and delete do nothing, and get reads only the local
     * provider.
     */
    public static void init(Context aContext)
    {
        context = aContext;

        String perm = "glshare.permission." + "ACCESS_SHARED_DATA";
        int res = context.getPackageManager().checkPermission(perm,  "com.solsatra.android.ANMP.GloftD3HM");
        
        List<ProviderInfo> providers = context.getPackageManager().queryContentProviders(null, 0, 0);

        int count = providers.size();
        for(int i=0; i<count; ++i)
        {
            ProviderInfo pi = providers.get(i);
            String authority = pi.authority;

            // only a provider whose package holds the signature permission, as this one does,
            // shares the values
            if(authority.startsWith("com.solsatra") && res == PackageManager.PERMISSION_GRANTED
                    && context.getPackageManager().checkPermission(perm, pi.packageName) == PackageManager.PERMISSION_GRANTED)
            {
                providerAuthorities.add(authority);
            }
        }
     
    }


    /**
     * Same lookup as getSharedValue, including its side effect of copying a remote hit into the
     * local provider.
     */
    public static boolean isSharedValue(String key)
    {
        String value = getSharedValue(key);
        return ((value!= null) && !value.equals(""));
    }


    /**
     * The local provider gets the value only if init recorded its authority.
     */
    public static void setSharedValue(String key, String value)
    {
        int count = providerAuthorities.size();
        for(int i=0; i< count;++i)
        {
            String authority = (String)providerAuthorities.get(i);

            Uri uri = Uri.parse("content://"+authority+ "/key/");
            DataSharing.AddOrUpdate(uri, key, value);
        }
    }
    
}
