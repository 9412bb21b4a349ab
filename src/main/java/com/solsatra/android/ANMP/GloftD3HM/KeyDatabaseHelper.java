/*
 * Opens glshare.db and creates a glshare table of key/value text pairs on first use. The UNIQUE
 * constraint rejects a second row with the same key. Raising DATABASE_VERSION drops the table,
 * losing every stored pair, and recreates it empty.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "glshare.db";
    private static final int DATABASE_VERSION = 1;

    public KeyDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE glshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS glshare");
        onCreate(db);
    }
}
