/*
 * Settings screen where the user picks text-to-speech speed and pitch on two seek bars with levels
 * 0 to 10, saves them in the "TDATA" preferences and plays a sample sentence to hear the result.
 * onCreate reads the intent extras and the stored levels, maps each level to an engine rate or
 * pitch through a switch, and attaches listeners that apply every change at once but save only
 * when dragging stops. A TextToSpeech engine and a receiver for the close-system-dialogs broadcast
 * are created in onCreate and released in onDestroy. The back key opens either the main screen or
 * the form screen, handing the memo data it was given back to the form.
 */
package com.garratra.onseimemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Implements OnInitListener so the activity itself can be passed as the engine's initialization
 * callback when the engine is constructed in onCreate.
 */
public class SettingActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    private static final String TAG = "TestTTS";
    /**
     * Resolved once, when the class is loaded, through the application singleton rather than
     * through any activity instance.
     */
    static Context context = MyApplication.getInstance().getApplicationContext();

    private TextView linkText;
    private long memoId;
    SeekBar speedSeekBar,pitchSeekBar;
    private static TextView vLevel1,vLevel1m,vLevel2,vLevel2m;
    /**
     * Levels run from 0 to 10, with 5 meaning standard; these are static, so the value is shared
     * across all instances of this screen.
     */
    static int vSpeed,vPitch,appProg;
    /**
     * Chooses where the back key leads: 1 opens MainActivity, and any other value, including the
     * default 0, opens FormActivity.
     */
    int StPage;
    /**
     * Memo text received in the intent and passed back to FormActivity unchanged; it is null when
     * the extra was not supplied.
     */
    String tBun,eBun;
    private TextToSpeech tts;

    private HomeButtonReceive m_HomeButtonReceive;

    /**
     * Finishes the enclosing activity on any broadcast it receives; the filter in onCreate limits
     * this to the close-system-dialogs action.
     */
    public class HomeButtonReceive extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, final Intent intent) {
            SettingActivity.this.finish();
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // ホームボタン押下(システムダイアログを閉じる通知)で画面を閉じる
        m_HomeButtonReceive = new HomeButtonReceive();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The receiver is registered on every onCreate and unregistered in onDestroy.
        registerReceiver(m_HomeButtonReceive, filter);

        final Intent intent = this.getIntent();
        // Falls back to 0 when the extra is missing; the value is only forwarded to FormActivity
        // on back navigation.
        memoId = intent.getLongExtra("com.garratra.onseimemo.MYID",0);
        StPage = intent.getIntExtra("qStPage",0);
        eBun = intent.getStringExtra("qeBun");
        tBun = intent.getStringExtra("qtBun");

        // The engine is constructed here, before the rate and pitch switches below run, so those
        // calls pass the null check in setSpeechRate and setSpeechPitch instead of being skipped.
        tts = new TextToSpeech(this, this);

        //リンク
        linkText = findViewById(R.id.textp);
        MovementMethod movementMethod = LinkMovementMethod.getInstance();
        linkText.setMovementMethod(movementMethod);

        // Wraps the string resource in an anchor; the LinkMovementMethod set above is what makes
        // tapping the text follow the link.
        Spanned spanned = Html.fromHtml(
                "<a href=\"http://apps.example/privacy-policy/\">"
                        + getResources().getString(R.string.coverAPP)
                        + "</a>");
        linkText.setText(spanned);


        vLevel1 = findViewById(R.id.vLevel1);
        vLevel1m = findViewById(R.id.vLevel1m);
        vLevel2 = findViewById(R.id.vLevel2);
        vLevel2m = findViewById(R.id.vLevel2m);

//読み上げ速度・高さの取得・設定
        SharedPreferences preferences = getSharedPreferences("TDATA", MODE_PRIVATE);

        // With nothing saved yet, both levels default to 5, which the switches map to standard
        // rate and pitch of 1.0.
        vSpeed=preferences.getInt("qvSpeed",5);
        vPitch=preferences.getInt("qvPitch",5);

        // Level to rate: 0 gives 0.1, then 0.2 through 0.8 in steps of 0.2, 5 gives 1.0, and each
        // level above adds 0.2 up to 2.0; for example, level 7 gives 1.4. The label counts steps
        // away from standard, so level 3 is "ゆっくり 2", and any value outside 0 to 10 falls back to
        // 1.0.
        switch (vSpeed) {
            case 0:
                setSpeechRate(0.1f);
                vLevel1m.setText("ゆっくり 5");
                break;
            case 1:
                setSpeechRate(0.2f);
                vLevel1m.setText("ゆっくり 4");
                break;
            case 2:
                setSpeechRate(0.4f);
                vLevel1m.setText("ゆっくり 3");
                break;
            case 3:
                setSpeechRate(0.6f);
                vLevel1m.setText("ゆっくり 2");
                break;
            case 4:
                setSpeechRate(0.8f);
                vLevel1m.setText("ゆっくり 1");
                break;
            case 5:
                setSpeechRate(1.0f);
                vLevel1m.setText("標準");
                break;
            case 6:
                setSpeechRate(1.2f);
                vLevel1m.setText("はやい 1");
                break;
            case 7:
                setSpeechRate(1.4f);
                vLevel1m.setText("はやい 2");
                break;
            case 8:
                setSpeechRate(1.6f);
                vLevel1m.setText("はやい 3");
                break;
            case 9:
                setSpeechRate(1.8f);
                vLevel1m.setText("はやい 4");
                break;
            case 10:
                setSpeechRate(2.0f);
                vLevel1m.setText("はやい 5");
                break;
            default:
                setSpeechRate(1.0f);
                vLevel1m.setText("標準");
                break;
        }

        // Level to pitch is 0.5 plus 0.1 per level, so 0 gives 0.5, 8 gives 1.3 and 10 gives 1.5.
        // The label counts steps away from 5, and any value outside 0 to 10 falls back to 1.0.
        switch (vPitch) {
            case 0:
                setSpeechPitch(0.5f);
                vLevel2m.setText("低い 5");
                break;
            case 1:
                setSpeechPitch(0.6f);
                vLevel2m.setText("低い 4");
                break;
            case 2:
                setSpeechPitch(0.7f);
                vLevel2m.setText("低い 3");
                break;
            case 3:
                setSpeechPitch(0.8f);
                vLevel2m.setText("低い 2");
                break;
            case 4:
                setSpeechPitch(0.9f);
                vLevel2m.setText("低い 1");
                break;
            case 5:
                setSpeechPitch(1.0f);
                vLevel2m.setText("標準");
                break;
            case 6:
                setSpeechPitch(1.1f);
                vLevel2m.setText("高い 1");
                break;
            case 7:
                setSpeechPitch(1.2f);
                vLevel2m.setText("高い 2");
                break;
            case 8:
                setSpeechPitch(1.3f);
                vLevel2m.setText("高い 3");
                break;
            case 9:
                setSpeechPitch(1.4f);
                vLevel2m.setText("高い 4");
                break;
            case 10:
                setSpeechPitch(1.5f);
                vLevel2m.setText("高い 5");
                break;
            default:
                setSpeechPitch(1.0f);
                vLevel2m.setText("標準");
                break;
        }
// 読み上げ速度調節のシークバー
        speedSeekBar = findViewById(R.id.ringVolSeekBar1);
        // The listener is not attached yet at this point, so this initial setProgress triggers no
        // change callback; the switch above has already applied the rate.
        speedSeekBar.setProgress(vSpeed);
// シークバーの値が変わった時の処理
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromTouch) {
                // Every move applies the new rate at once, so the next sample uses it, but the
                // preference is written only when the touch is released.
                vSpeed = progressValue;
                switch (vSpeed) {
                    case 0:
                        setSpeechRate(0.1f);
                        vLevel1m.setText("ゆっくり 5");
                        break;
                    case 1:
                        setSpeechRate(0.2f);
                        vLevel1m.setText("ゆっくり 4");
                        break;
                    case 2:
                        setSpeechRate(0.4f);
                        vLevel1m.setText("ゆっくり 3");
                        break;
                    case 3:
                        setSpeechRate(0.6f);
                        vLevel1m.setText("ゆっくり 2");
                        break;
                    case 4:
                        setSpeechRate(0.8f);
                        vLevel1m.setText("ゆっくり 1");
                        break;
                    case 5:
                        setSpeechRate(1.0f);
                        vLevel1m.setText("標準");
                        break;
                    case 6:
                        setSpeechRate(1.2f);
                        vLevel1m.setText("はやい 1");
                        break;
                    case 7:
                        setSpeechRate(1.4f);
                        vLevel1m.setText("はやい 2");
                        break;
                    case 8:
                        setSpeechRate(1.6f);
                        vLevel1m.setText("はやい 3");
                        break;
                    case 9:
                        setSpeechRate(1.8f);
                        vLevel1m.setText("はやい 4");
                        break;
                    case 10:
                        setSpeechRate(2.0f);
                        vLevel1m.setText("はやい 5");
                        break;
                    default:
                        setSpeechRate(1.0f);
                        vLevel1m.setText("標準");
                        break;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs only when the user lets go of the bar; programmatic setProgress calls never
                // reach this method, which is why onClick2 writes the preferences itself.
                SharedPreferences.Editor editor = getSharedPreferences("TDATA", MODE_PRIVATE).edit();
                editor.putInt("qvSpeed", vSpeed);
                editor.apply();
            }
            // 触り始めた時の動作
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

// 読み上げ高さ調節のシークバー
        pitchSeekBar = findViewById(R.id.ringVolSeekBar2);
        pitchSeekBar.setProgress(vPitch);
// シークバーの値が変わった時の処理
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromTouch) {
                // Same immediate-apply, save-on-release pattern as the speed bar, using the pitch
                // mapping from onCreate.
                vPitch = progressValue;
                switch (vPitch) {
                    case 0:
                        setSpeechPitch(0.5f);
                        vLevel2m.setText("低い 5");
                        break;
                    case 1:
                        setSpeechPitch(0.6f);
                        vLevel2m.setText("低い 4");
                        break;
                    case 2:
                        setSpeechPitch(0.7f);
                        vLevel2m.setText("低い 3");
                        break;
                    case 3:
                        setSpeechPitch(0.8f);
                        vLevel2m.setText("低い 2");
                        break;
                    case 4:
                        setSpeechPitch(0.9f);
                        vLevel2m.setText("低い 1");
                        break;
                    case 5:
                        setSpeechPitch(1.0f);
                        vLevel2m.setText("標準");
                        break;
                    case 6:
                        setSpeechPitch(1.1f);
                        vLevel2m.setText("高い 1");
                        break;
                    case 7:
                        setSpeechPitch(1.2f);
                        vLevel2m.setText("高い 2");
                        break;
                    case 8:
                        setSpeechPitch(1.3f);
                        vLevel2m.setText("高い 3");
                        break;
                    case 9:
                        setSpeechPitch(1.4f);
                        vLevel2m.setText("高い 4");
                        break;
                    case 10:
                        setSpeechPitch(1.5f);
                        vLevel2m.setText("高い 5");
                        break;
                    default:
                        setSpeechPitch(1.0f);
                        vLevel2m.setText("標準");
                        break;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = getSharedPreferences("TDATA", MODE_PRIVATE).edit();
                editor.putInt("qvPitch", vPitch);
                editor.apply();
            }
            // 触り始めた時の動作
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 初期化時のリスナ
     */
    @Override
    public void onInit(int status) {
        // Either outcome is only logged; the screen stays usable, and speechText still calls the
        // engine whatever the status was.
        if (status == TextToSpeech.SUCCESS) {
            Log.d(TAG, "initialized");
        } else {
            Log.e(TAG, "failed to initialize");
        }
    }

    /**
     * 音声再生ボタンのリスナ
     *
     * @param v view
     */
    public void onClick(View v) {
        // Acts as a toggle: if a sample is playing it is stopped; otherwise the sample sentence is
        // spoken from the start.
        speechText();
    }
    public void onClick2(View v) {
        // Moving the bars to 5 fires onProgressChanged when the value changes, which applies rate
        // and pitch 1.0 and the standard labels; the touch-release save does not run, so both keys
        // are stored directly below.
        speedSeekBar.setProgress(5);
        pitchSeekBar.setProgress(5);
        vSpeed=5;
        vPitch=5;
        SharedPreferences.Editor editor = getSharedPreferences("TDATA", MODE_PRIVATE).edit();
        editor.putInt("qvSpeed", 5);
        editor.putInt("qvPitch", 5);
        editor.apply();
    }

    /**
     * 終了処理
     */
    private void shutDown() {
        // Guards against releasing an engine that was never created.
        if (tts != null) {
            tts.shutdown();
        }
    }

    /**
     * 再生の実行
     */
    private void speechText() {
        // A tap while speech is playing stops it and returns without restarting, so two taps in a
        // row end in silence.
        if (tts.isSpeaking()) {
            tts.stop();
            return;
        }
        String testText = "読み上げ音声のテストです。";
        // API 21 and later take the utterance id as an argument; older versions receive the same
        // id through a parameter map. QUEUE_FLUSH drops anything already queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(testText, TextToSpeech.QUEUE_FLUSH, null, "messageID");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
            tts.speak(testText, TextToSpeech.QUEUE_FLUSH, map);
        }

        // Registered after each speak call; setting the listener again replaces the previous one,
        // so only one is ever attached.
        setTtsListener();
    }
    private void setSpeechRate(float rate) {
        // Before the engine exists the requested rate is simply ignored; the seek bar listeners
        // rely on this guard.
        if (tts != null) {
            tts.setSpeechRate(rate);
        }
    }
    private void setSpeechPitch(float pitch) {
        if (tts != null) {
            tts.setPitch(pitch);
        }
    }

    /**
     * 再生時のリスナを設定
     */
    private void setTtsListener() {
        // 再生状態を取得するリスナを登録する
        int listenerResult = TextToSpeech.SUCCESS;
        // Below API 15, only the version message is logged and the failure message below is not.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // The callbacks only log the utterance id, which is "messageID" for every sample.
            listenerResult = tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    Log.d(TAG, "progress on Start " + s);
                }

                @Override
                public void onDone(String s) {
                    Log.d(TAG, "progress on Done " + s);
                }

                @Override
                public void onError(String s) {
                    Log.d(TAG, "progress on Error " + s);
                }
            });
        } else {
            Log.e(TAG, "Build VERSION is less than API 15");
        }

        // Also catches a failure returned by the engine when the listener is registered on newer
        // versions.
        if (listenerResult != TextToSpeech.SUCCESS) {
            Log.e(TAG, "failed to add utterance progress listener");
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on ACTION_DOWN, so each back press opens one screen rather than one for the
        // press and another for the release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if( event.getAction() == KeyEvent.ACTION_DOWN ){
                if (StPage == 1){
                    // Starts a new main screen and closes this one instead of returning to
                    // whatever screen sat underneath.
                    Intent intent = new Intent(getApplication(),MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Sends the memo id and both texts so the form screen can restore the memo the
                    // user was editing.
                    Intent intent = new Intent(getApplication(),FormActivity.class);
                    intent.putExtra("com.garratra.onseimemo.MYID", memoId);
                    intent.putExtra("qtBun",tBun);
                    intent.putExtra("qeBun",eBun);
                    startActivity(intent);
                    finish();
                }
            }
        }
        // The key event is still passed to the default handling after any navigation above.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        // Releases the engine and removes the receiver registered in onCreate, so each activity
        // instance registers and unregisters it exactly once.
        super.onDestroy();
        shutDown();
        unregisterReceiver(m_HomeButtonReceive);
    }


}
