/*
 * Defines the memos table name and column names shared by the open helper and the content
 * provider. BaseColumns supplies the _id key used for single-row URIs.
 */
package com.garratra.onseimemo;

import android.provider.BaseColumns;

public final class MemoContract {
    public MemoContract() {
    }

    // メモテーブル
    public static abstract class Memos implements BaseColumns {
        // テーブル名
        public final static String TABLE_NAME = "memos";

        // カラム名
        public final static String COL_TITLE = "title";
        public final static String COL_BODY = "body";
        public final static String COL_CREATE = "created";
        public final static String COL_UPDATED = "updated";
        public final static String COL_SDATA = "sdata";
        public final static String COL_TCOLOR = "tcolor";

    }
}
