/*
 * Shows a cover screen with a tappable link, asks for contacts, SMS and storage permissions, and
 * moves on to MainActivity. When external write access is already granted, a Handler posts
 * splashHandler to open MainActivity after 900 ms, and onDestroy cancels it if the screen goes
 * away first. The start button opens MainActivity only if write access is granted at the moment it
 * is tapped, and the close button just finishes.
 */
package com.garratra.onseimemo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CoverActivity extends AppCompatActivity {
    Button Startbtn;
    Button Closebtn;
    TextView linkText;
    /**
     * Set only when write access is already granted in onCreate; it stays null otherwise, which is
     * why onDestroy checks it.
     */
    Handler handler;
    Context activity;
    /**
     * Application context taken once when the class loads; the start button handlers check the
     * permission against it rather than against the activity.
     */
    static Context context=MyApplication.getInstance().getApplicationContext();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        linkText = findViewById(R.id.textView4);
        Startbtn = findViewById(R.id.Startbtn);
        Closebtn = findViewById(R.id.Closebtn);

        // LinkMovementMethod makes the link span in linkText respond to taps; without it the text
        // shows but tapping does not open the address.
        MovementMethod movementMethod = LinkMovementMethod.getInstance();
        linkText.setMovementMethod(movementMethod);

        // The coverAPP string becomes the visible link text, while the href is fixed here.
        Spanned spanned = Html.fromHtml("<a href=\"http://memo-app.example/%e3%83%97%e3%83%a9%e3%82%a4%e3%83%90%e3%82%b7%e3%83%bc%e3%83%9d%e3%83%aa%e3%82%b7%e3%83%bc-4/\">"+ getResources().getString(R.string.coverAPP)+"</a>");
        linkText.setText(spanned);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // すでにパーミッションが許可されている場合の処理
            handler = new Handler();
            // After a 900 ms delay, splashHandler runs on the main thread and replaces this screen
            // with MainActivity.
            handler.postDelayed(new splashHandler(), 900);
        }else {
            // パーミッションがまだ許可されていない場合の処理
            String[] permissions = {
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.WRITE_CONTACTS,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_SMS
            };

            // Asks only if at least one of the four is missing, because hasPermissions stops at
            // the first one that is not granted.
            if (!hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }

            findViewById(R.id.Startbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // すでにパーミッションが許可されている場合の処理
                        Intent intent = new Intent(getApplication(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            findViewById(R.id.Closebtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finish();
                }
            });
        }


        // Runs on both branches, so even with the splash scheduled the dialog can still appear if
        // any of these four, such as READ_EXTERNAL_STORAGE, is missing.
        String[] permissions = {
                android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_SMS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
        };


        if(!hasPermissions(this, permissions)){
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        // A view holds one click listener, so these registrations replace any set in the else
        // branch and are the ones in effect.
        findViewById(R.id.Startbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Checked again at tap time, since the user may answer the dialog after onCreate;
                // if write access is denied, the tap does nothing.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // すでにパーミッションが許可されている場合の処理
                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.Closebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending move to the list when the cover is left or recreated before 900 ms.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // 全ての許可状態を確認する isEmpty(contextNull)回避
    public boolean hasPermissions(@Nullable Context context, @Nullable String ... permissions){
        // A null context, a null array or an empty array yields true; otherwise the first
        // permission not granted returns false, so if only READ_SMS is denied the result is false.
        if(context != null && permissions != null){
            for(final String permission : permissions){
                final int self = ActivityCompat.checkSelfPermission( context, permission);
                if(PackageManager.PERMISSION_GRANTED != self){
                    return false;
                }
            }
        } return true;
    }

    /**
     * Runnable posted by onCreate; finish() after startActivity removes the cover from the back
     * stack, so Back does not return to it.
     */
    class splashHandler implements Runnable {
        @Override
        public void run() {
            Intent intent = new Intent(CoverActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
