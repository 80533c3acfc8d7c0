/*
 * Creates and versions the SQLite file holding the memos table. SQLiteOpenHelper calls onCreate
 * when the file is first made and onUpgrade when DB_VERSION is above the stored version.
 */
package com.garratra.onseimemo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garratra.onseimemo.MemoContract.Memos;

public class MemoOpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "myapp2.db";
    public static final int DB_VERSION = 1;

    public MemoOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * With autoincrement, ids are not reused after deletes; created and updated fill with
     * current_timestamp, UTC text in YYYY-MM-DD HH:MM:SS form, when an insert omits them.
     */
    public static final String CREATE_TABLE =
            "create table " + Memos.TABLE_NAME + " (" +
                    Memos._ID + " integer primary key autoincrement, " +
                    Memos.COL_TITLE + " text, " +
                    Memos.COL_BODY + " text, " +
                    Memos.COL_SDATA + " text, " +
                    Memos.COL_TCOLOR + " text, " +
                    Memos.COL_CREATE + " datetime default current_timestamp, " +
                    Memos.COL_UPDATED + " datetime default current_timestamp)";

    public static final String DROP_TABLE =
            "drop table if exists " + Memos.TABLE_NAME;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION deletes every stored memo, since the table is dropped and then
        // recreated empty.
        db.execSQL(DROP_TABLE);
        onCreate(db);
    }
}
