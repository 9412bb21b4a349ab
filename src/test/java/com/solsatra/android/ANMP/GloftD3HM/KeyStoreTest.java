package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreTest
{
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    private String valueOf(String key)
    {
        Cursor c = resolver.query(KeyProvider.CONTENT_URI, new String[] {"key", "value"}, "key=?", new String[] {key}, null);
        try {
            return c.moveToFirst() ? c.getString(1) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletes()
    {
        ContentValues values = new ContentValues();
        values.put("key", "user");
        values.put("value", "alice");
        Uri row = resolver.insert(KeyProvider.CONTENT_URI, values);
        assertNotNull(row);
        assertEquals("alice", valueOf("user"));

        ContentValues changed = new ContentValues();
        changed.put("value", "bob");
        assertEquals(1, resolver.update(KeyProvider.CONTENT_URI, changed, "key=?", new String[] {"user"}));
        assertEquals("bob", valueOf("user"));
        assertEquals(KeyProvider.CONTENT_TYPE, resolver.getType(KeyProvider.CONTENT_URI));

        assertEquals(1, resolver.delete(KeyProvider.CONTENT_URI, "key=?", new String[] {"user"}));
        assertNull(valueOf("user"));
    }

    @Test
    public void providerRejectsUnknownUri()
    {
        Uri other = Uri.parse("content://com.solsatra.android.ANMP.GloftD3HM.KeyProvider/other");
        assertNull(resolver.getType(other));
        try {
            resolver.query(other, null, null, null, null);
            fail("query of an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.delete(other, null, null);
            fail("delete of an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void dataSharingSetsGetsUpdatesAndDeletes()
    {
        DataSharing.init(context);
        assertFalse(DataSharing.isSharedValue("password"));

        DataSharing.setSharedValue("password", "first");
        assertEquals("first", DataSharing.getSharedValue("password"));
        assertTrue(DataSharing.isSharedValue("password"));

        DataSharing.setSharedValue("password", "second");
        assertEquals("second", DataSharing.getSharedValue("password"));
        Cursor all = resolver.query(KeyProvider.CONTENT_URI, null, "key=?", new String[] {"password"}, null);
        assertEquals(1, all.getCount());
        all.close();

        DataSharing.deleteSharedValue("password");
        assertEquals("", DataSharing.getSharedValue("password"));
        assertFalse(DataSharing.isSharedValue("password"));
    }
}
