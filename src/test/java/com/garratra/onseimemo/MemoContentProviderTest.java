/*
 * Tests MemoContentProvider through a ContentResolver. The collection URI serves query and insert,
 * an item URI (collection plus id) serves query, update and delete, and any other URI or operation
 * throws IllegalArgumentException. New rows get consecutive ids, and an item URI with no selection
 * reaches only its own row. No activity runs here, so the static contexts are not repointed.
 */
package com.garratra.onseimemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues title(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return values;
    }

    private String titleOf(Uri uri, long id) {
        Cursor cursor = resolver.query(uri, new String[]{"title"}, "_id = ?", new String[]{Long.toString(id)}, null);
        // Returns null when no row matches, which is how a delete is confirmed.
        String title = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return title;
    }

    @Test
    public void insertQueryUpdateDeleteReachTheMemosTable() {
        Uri first = resolver.insert(MemoContentProvider.CONTENT_URI, title("一"));
        Uri second = resolver.insert(MemoContentProvider.CONTENT_URI, title("二"));
        long id = ContentUris.parseId(second);
        // Two inserts in a row get ids one apart.
        assertEquals(ContentUris.parseId(first) + 1, id);
        assertEquals("二", titleOf(MemoContentProvider.CONTENT_URI, id));

        String[] byId = {Long.toString(id)};
        // Update and delete take the item URI together with an explicit _id selection, and each
        // reports one row changed.
        assertEquals(1, resolver.update(second, title("三"), "_id = ?", byId));
        assertEquals("三", titleOf(second, id));
        assertEquals(1, resolver.delete(second, "_id = ?", byId));
        assertEquals(null, titleOf(second, id));
        assertEquals("一", titleOf(first, ContentUris.parseId(first)));
    }

    @Test
    public void anItemUriWithNoSelectionReachesOnlyItsRow() {
        long other = ContentUris.parseId(resolver.insert(MemoContentProvider.CONTENT_URI, title("一")));
        Uri item = resolver.insert(MemoContentProvider.CONTENT_URI, title("二"));
        Cursor cursor = resolver.query(item, new String[]{"title"}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        // Two rows exist, yet the update and delete through the item URI each change exactly one
        // row, and the other row keeps its title.
        assertEquals(1, resolver.update(item, title("三"), null, null));
        assertEquals(1, resolver.delete(item, null, null));
        assertEquals("一", titleOf(MemoContentProvider.CONTENT_URI, other));
    }

    @Test
    public void otherUrisAreRefused() {
        Uri other = Uri.parse("content://" + MemoContentProvider.AUTHORITY + "/other");
        Uri item = ContentUris.withAppendedId(MemoContentProvider.CONTENT_URI, 1);
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        // Insert is allowed only on the collection URI.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(item, title("x")));
        // Update and delete are refused on the collection URI, so the provider never changes the
        // whole table in one call.
        assertThrows(IllegalArgumentException.class, () -> resolver.update(MemoContentProvider.CONTENT_URI, title("x"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(MemoContentProvider.CONTENT_URI, null, null));
    }
}
