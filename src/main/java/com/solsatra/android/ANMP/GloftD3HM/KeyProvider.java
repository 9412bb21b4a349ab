/*
 * Content provider behind the shared key/value store. A single path, key under this authority,
 * maps to the glshare table of the database from KeyDatabaseHelper. query, insert, update and
 * delete pass the caller's selection straight to SQLite, and writes notify observers of the URI.
 * Any other URI is rejected with IllegalArgumentException, while getType returns null for it.
 * DataSharing reaches this provider, and its peers in other packages, through these methods.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider
{
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/mt-key";

    private static final String AUTHORITY = "com.solsatra.android.ANMP.GloftD3HM.KeyProvider";
    private static final String KEY_PATH = "key";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + KEY_PATH);

    public static final int MATCH_KEY = 1;
    private static final UriMatcher uriMatcher;

    static 
    {
        // MATCH_KEY is the only code registered; every other URI matches as NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, KEY_PATH, MATCH_KEY);
    }


    private KeyDatabaseHelper databaseHelper;
	
	/**
	 * Returns the number of rows removed; a null where clause deletes every row, as
	 * SQLiteDatabase.delete does.
	 */
	@Override
	public int delete(Uri uri, String whereClause, String[] selectionArgs) {
		int count = 0;
	    int uriType = uriMatcher.match(uri);
	    SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();

	    switch (uriType) 
	    {
		    case MATCH_KEY:
		      count = sqlDB.delete("glshare", whereClause, selectionArgs);
		      getContext().getContentResolver().notifyChange(uri, null);
		      break;
		    default:
		      throw new IllegalArgumentException("Unknown or Invalid URI " + uri);

	    }

		return count;
		 
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		 switch(uriMatcher.match(uri))
		 {
		     case MATCH_KEY:
		         type = CONTENT_TYPE;
		         break;
		    
		     default:
		         type = null;
		         break;
		 }
		 return type;  
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
	    if (uriMatcher.match(uri) != MATCH_KEY)
	    {
	        throw new IllegalArgumentException("Invalid URI for insert");
	    }

	    SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();

	    // SQLite returns -1 when the insert fails, which the check below turns into SQLException.
	    long newId = sqlDB.insert("glshare", null, values);

	    if (newId > 0) {
	        // The new row id is appended to the URI, so row 7 gives .../key/7.
	        Uri newKeyUri = ContentUris.withAppendedId(uri, newId);
	        getContext().getContentResolver().notifyChange(uri, null);
	        return newKeyUri;
	    } else
	        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		// Every other method depends on databaseHelper, so onCreate has to run first; the database
		// itself opens on the first get*Database call.
		databaseHelper = new KeyDatabaseHelper(getContext());
	    return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables("glshare");

	    Cursor cursor = null;

	    switch (uriMatcher.match(uri)) 
	    {
		    case MATCH_KEY:
			  cursor = queryBuilder.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
			  // Lets the returned cursor observe the notifyChange calls made by later writes.
			  cursor.setNotificationUri(getContext().getContentResolver(), uri);
			  break;
		    default:
		    throw new IllegalArgumentException("Unknown URI");
	    }
	    
	    return cursor;
	}

	/**
	 * Returns the number of rows changed; DataSharing.AddOrUpdate inserts a new row when this is
	 * 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values,
			String whereClause, String[] selectionArgs) {
		 int count = 0;
		 int uriType = uriMatcher.match(uri);
	     SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();

	     switch (uriType) {
		     case MATCH_KEY:
		        count = sqlDB.update("glshare", values, whereClause, selectionArgs);
		        getContext().getContentResolver().notifyChange(uri, null);
		        break;
		     default:
		      throw new IllegalArgumentException("Unknown URI");
	    }

		return count;
	}

}
