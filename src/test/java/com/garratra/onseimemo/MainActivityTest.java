/*
 * Tests the memo list: stored rows show their title and updated text, a tap starts FormActivity
 * carrying that row's provider id, the new button starts the form with no id, and the settings
 * button passes qStPage 1. Back from settings returns to a new list. Rows are inserted straight
 * through the provider before the list is opened, because the list queries only in onCreate.
 */
package com.garratra.onseimemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Screens.useThisApplication();
    }

    @Test
    public void listsStoredMemosAndATapOpensTheMemo() {
        ContentValues values = new ContentValues();
        values.put("title", "買い物");
        // Only title and updated are set, which is enough for both row lines.
        values.put("updated", "2026-12-01 10:00");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MemoContentProvider.CONTENT_URI, values);

        MainActivity list = Screens.openList();
        ListView memoList = list.findViewById(R.id.memoList);
        View row = shadowOf(memoList).findItemContainingText("買い物");
        // text2 is the second line of simple_list_item_2, bound to the updated column.
        TextView updated = row.findViewById(android.R.id.text2);
        assertEquals("2026-12-01 10:00", updated.getText().toString());

        shadowOf(memoList).clickFirstItemContainingText("買い物");
        FormActivity form = Screens.follow(list, FormActivity.class);
        // The MYID extra equals the id in the URI that insert returned, so the tap passes the
        // row's _id.
        assertEquals(ContentUris.parseId(uri), form.getIntent().getLongExtra("com.garratra.onseimemo.MYID", 0));
    }

    @Test
    public void newMemoAndSettingsButtons() {
        FormActivity form = Screens.fromList(R.id.newButton, FormActivity.class);
        // The new button sends no id, which the form treats as a new memo.
        assertFalse(form.getIntent().hasExtra("com.garratra.onseimemo.MYID"));

        SettingActivity setting = Screens.fromList(R.id.settingButton, SettingActivity.class);
        assertEquals(1, setting.getIntent().getIntExtra("qStPage", 0));
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.follow(setting, MainActivity.class);
    }
}
