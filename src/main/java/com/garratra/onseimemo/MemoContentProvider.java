/*
 * Exposes the memos table to content resolvers through two URI forms: the whole table and a single
 * row by numeric id. Queries accept both forms, inserts accept only the table form, and updates
 * and deletes accept only the single-row form; any other URI throws IllegalArgumentException. Each
 * write notifies observers of the affected URI, and query cursors watch their URI, so they learn
 * of those changes.
 */
package com.garratra.onseimemo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.garratra.onseimemo.MemoContract.Memos;

public class MemoContentProvider extends ContentProvider {
    public static final String AUTHORITY =
            "com.garratra.onseimemo.MemoContentProvider";

    // コンテントURI
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + Memos.TABLE_NAME);

    // URIマッチコード
    private static final int MEMOS = 1;
    private static final int MEMO_ITEM = 2;

    // ウリマッチャー
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, Memos.TABLE_NAME, MEMOS);
        uriMatcher.addURI(AUTHORITY, Memos.TABLE_NAME + "/#", MEMO_ITEM);
    }

    /**
     * Created in onCreate; the database file is opened lazily the first time a readable or
     * writable handle is requested.
     */
    private MemoOpenHelper memoOpenHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case MEMO_ITEM:
                SQLiteDatabase db = memoOpenHelper.getWritableDatabase();
                // The id in the URI is added to the selection, so only that row can be removed.
                selection = DatabaseUtils.concatenateWhere(selection, Memos._ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                int deletedRowCount = db.delete(Memos.TABLE_NAME,
                        selection, selectionArgs);
                // The notification uses the item URI; observers registered on the table URI with
                // descendants, such as query cursors, also receive it.
                getContext().getContentResolver().notifyChange(uri, null);
                return deletedRowCount;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case MEMOS:
                SQLiteDatabase db = memoOpenHelper.getWritableDatabase();
                // Values missing created or updated get current_timestamp from the table defaults;
                // on failure insert returns -1, so the returned URI then ends in -1.
                long rowId = db.insert(Memos.TABLE_NAME, null, values);
                Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(rowUri, null);
                return rowUri;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        memoOpenHelper = new MemoOpenHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            // Both URI forms run the same query; for an item the id in the path is added to the selection.
            case MEMO_ITEM:
                selection = DatabaseUtils.concatenateWhere(selection, Memos._ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            case MEMOS:
                SQLiteDatabase db = memoOpenHelper.getReadableDatabase();
                Cursor cursor = db.query(Memos.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                // The cursor registers for its URI and its descendants, so a list cursor on
                // CONTENT_URI reloads after notifyChange on any item URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case MEMO_ITEM:
                SQLiteDatabase db = memoOpenHelper.getWritableDatabase();
                selection = DatabaseUtils.concatenateWhere(selection, Memos._ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                // Returns how many rows matched, which is 0 if the id does not exist, yet
                // observers are still notified; the updated column keeps its old value unless
                // values sets it, since its default applies only on insert.
                int updatedRowCount = db.update(Memos.TABLE_NAME, values,
                        selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return updatedRowCount;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }

    }
}
