/*
 * Tests KeyProvider through the ContentResolver and through DataSharing, the helper built on it.
 * valueOf reads one key's value column back, so every test checks results through a real query.
 * Tests cover insert, update, type and delete on the provider, and the rejection of an unknown
 * URI. They also check that DataSharing keeps one row per key and returns empty after a delete.
 * The last test registers another package's provider that answers every key, and shows DataSharing
 * ignoring it.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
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
        // Selects rows by key and returns the second projected column, value, or null when no row
        // matches. The cursor is closed in finally even if reading throws.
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
        // A successful insert returns the new row's Uri.
        Uri row = resolver.insert(KeyProvider.CONTENT_URI, values);
        assertNotNull(row);
        assertEquals("alice", valueOf("user"));

        ContentValues changed = new ContentValues();
        changed.put("value", "bob");
        // The update matches exactly one row.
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
        // For an unknown path getType returns null, while query and delete throw
        // IllegalArgumentException.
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
        // Before any set, the key is not present.
        assertFalse(DataSharing.isSharedValue("password"));

        DataSharing.setSharedValue("password", "first");
        assertEquals("first", DataSharing.getSharedValue("password"));
        assertTrue(DataSharing.isSharedValue("password"));

        // A second set replaces the value instead of adding a row, as the count of 1 below shows.
        DataSharing.setSharedValue("password", "second");
        assertEquals("second", DataSharing.getSharedValue("password"));
        Cursor all = resolver.query(KeyProvider.CONTENT_URI, null, "key=?", new String[] {"password"}, null);
        assertEquals(1, all.getCount());
        all.close();

        DataSharing.deleteSharedValue("password");
        // After delete, get returns an empty string rather than null, and isSharedValue is false.
        assertEquals("", DataSharing.getSharedValue("password"));
        assertFalse(DataSharing.isSharedValue("password"));
    }

    /** Another app's provider under the family's prefix, which answers every key. */
    public static class OtherAppProvider extends ContentProvider
    {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
            // Echoes the requested key with the value "other", so any lookup that reaches this
            // provider returns non-empty.
            cursor.addRow(new Object[] {args[0], "other"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void dataSharingLeavesOutProvidersOfAppsWithoutThePermission()
    {
        // The package declares a provider whose authority ends in KeyProvider but requests no
        // permission.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.solsatra.other.KeyProvider";
        provider.packageName = "com.solsatra.other";
        PackageInfo other = new PackageInfo();
        other.packageName = provider.packageName;
        other.providers = new ProviderInfo[] {provider};
        shadowOf(context.getPackageManager()).installPackage(other);
        // The provider is created under that ProviderInfo, so its authority resolves to
        // OtherAppProvider.
        Robolectric.buildContentProvider(OtherAppProvider.class).create(provider);

        // init runs after the install so it can see the package. An empty result for user-2 shows
        // the provider was skipped, because it would have answered "other".
        DataSharing.init(context);
        assertEquals("", DataSharing.getSharedValue("user-2"));
    }
}
