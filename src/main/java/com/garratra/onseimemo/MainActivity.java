/*
 * Lists every stored memo from MemoContentProvider, newest update first, in a two-line row of
 * title and updated time, and routes the user to FormActivity or SettingActivity. A tapped row
 * passes its provider row id to the form, while the new button starts the form with no id. Every
 * way out finishes this screen, and the tests show the other screens return by starting a fresh
 * MainActivity, so each visit runs a new query. The cursor opened in onCreate feeds the adapter
 * for the whole life of the screen and is closed only in onDestroy.
 */
package com.garratra.onseimemo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.garratra.onseimemo.MemoContract.Memos;

/**
 * Memo list: the stored memos with their updated time. A tap opens the memo in FormActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Opened in onCreate and read by the adapter while the list is shown, so it must stay open
     * until onDestroy closes it.
     */
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The _ID column must be in the projection because CursorAdapter needs "_id", and it
        // supplies the id handed to onItemClick. The sort compares the updated column as text, so
        // a fixed-width, year-first format such as the tests store keeps the newest row on top.
        cursor = getContentResolver().query(MemoContentProvider.CONTENT_URI,
                new String[]{Memos._ID, Memos.COL_TITLE, Memos.COL_UPDATED},
                null, null, Memos.COL_UPDATED + " desc");
        ListView memoList = findViewById(R.id.memoList);
        // Flags 0 register no content observer, so the list never refreshes itself and only a new
        // instance shows changed rows.
        memoList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{Memos.COL_TITLE, Memos.COL_UPDATED},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
        memoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, FormActivity.class);
                // id is the row's _id from the cursor. FormActivity opens that memo for editing,
                // and with no extra (the new button) it starts a blank memo.
                intent.putExtra("com.garratra.onseimemo.MYID", id);
                startActivity(intent);
                // Finishing here means the form's way back is to start a new list, which queries
                // again and shows the saved changes.
                finish();
            }
        });

        findViewById(R.id.newButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FormActivity.class));
                finish();
            }
        });
        findViewById(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.putExtra("qStPage", 1);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closed here because the adapter reads this cursor until the screen goes away.
        cursor.close();
        super.onDestroy();
    }
}
