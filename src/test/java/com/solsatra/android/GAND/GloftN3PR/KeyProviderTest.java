/*
 * Checks KeyProvider as a content provider reached only through a ContentResolver. Rows of
 * key/value pairs under the "/key" path can be inserted, queried by key, updated and deleted, and
 * any other path is refused.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyProviderTest {

    private static final String AUTHORITY = "com.solsatra.android.GAND.GloftN3PR.KeyProvider";
    private final Uri keys = Uri.parse("content://" + AUTHORITY + "/key");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider so that resolver calls for AUTHORITY reach a new instance in
        // every test.
        Robolectric.setupContentProvider(KeyProvider.class, AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private String valueOf(String key) {
        // Returns the value column of the first row whose key matches, or null when no row
        // matches. try-with-resources closes the cursor either way.
        try (Cursor cursor = resolver.query(keys, new String[] {"value"}, "key = ?", new String[] {key}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void keysAreInsertedQueriedUpdatedAndDeletedThroughTheResolver() {
        ContentValues values = new ContentValues();
        values.put("key", "unlock");
        values.put("value", "48213");
        Uri row = resolver.insert(keys, values);
        // The first insert into the empty table gets row id 1, carried at the end of the returned
        // uri.
        assertEquals(1, ContentUris.parseId(row));
        assertEquals("48213", valueOf("unlock"));

        ContentValues changed = new ContentValues();
        changed.put("value", "5");
        // update returns the number of changed rows, and only the "unlock" row matches.
        assertEquals(1, resolver.update(keys, changed, "key = ?", new String[] {"unlock"}));
        assertEquals("5", valueOf("unlock"));

        assertEquals(1, resolver.delete(keys, "key = ?", new String[] {"unlock"}));
        // After the delete, the query finds no row, so valueOf gives null.
        assertEquals(null, valueOf("unlock"));
        // The collection path reports a directory MIME type.
        assertEquals("vnd.android.cursor.dir/mt-key", resolver.getType(keys));
    }

    @Test
    public void otherPathsAreRefused() {
        Uri other = Uri.parse("content://" + AUTHORITY + "/other");
        // Insert, query and delete on an unknown path each throw IllegalArgumentException. The
        // counter must reach 3, so none of them can succeed silently.
        int refused = 0;
        try {
            resolver.insert(other, new ContentValues());
        } catch (IllegalArgumentException e) {
            refused++;
        }
        try {
            resolver.query(other, null, null, null, null);
        } catch (IllegalArgumentException e) {
            refused++;
        }
        try {
            resolver.delete(other, null, null);
        } catch (IllegalArgumentException e) {
            refused++;
        }
        assertEquals(3, refused);
        // For the same path, getType returns null instead of throwing.
        assertTrue(resolver.getType(other) == null);
    }
}
