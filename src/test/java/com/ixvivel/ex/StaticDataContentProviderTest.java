/*
 * Exercises StaticDataContentProvider through the application's ContentResolver, taking one row
 * keyed by funid 104 through insert, update, read and delete in that order. Each step depends on
 * the one before it: the update needs the inserted row, and the second query only returns null
 * after the first query has handed the data out.
 */
package com.ixvivel.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaticDataContentProviderTest {

    @Test
    public void insertsQueriesUpdatesAndDeletesStatistics() {
        // The manifest registers it under the authority the app gives the statistics SDK.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("funid", 104);
        values.put("data", "104||first");

        // The insert returns the provider's base contentUri itself, not a per-row URI, so the
        // assertion compares it with the same constant.
        assertEquals(StaticDataContentProvider.contentUri, resolver.insert(StaticDataContentProvider.contentUri, values));
        values.put("data", "104||second");
        // The same ContentValues is reused, with funid still 104, so the selection matches exactly
        // the inserted row and the count is 1.
        assertEquals(1, resolver.update(StaticDataContentProvider.contentUri, values, "funid = ?", new String[] {"104"}));
        try (Cursor cursor = resolver.query(StaticDataContentProvider.contentUri, new String[] {"data"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("104||second", cursor.getString(0));
            // A count of 1 shows the update replaced the row rather than adding a second one.
            assertEquals(1, cursor.getCount());
        }
        // Data already handed out is not handed out again within 10 seconds.
        assertNull(resolver.query(StaticDataContentProvider.contentUri, null, null, null, null));
        // Delete still finds the row and returns 1, even though the query before it returned null.
        assertEquals(1, resolver.delete(StaticDataContentProvider.contentUri, "funid = ?", new String[] {"104"}));
    }
}
