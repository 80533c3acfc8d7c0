/*
 * An editing screen for a single memo. onCreate either starts a blank memo or loads the title,
 * body, sdata value and colour index from the memo content provider. Text passed in the launch
 * intent is filled in on top of either. Speech recognition results build up in a scratch field,
 * which buttons can edit and then append to the body. Text-to-speech reads the body aloud at a
 * rate and pitch taken from two 0–10 preference levels. saveMemo stores the row and returns to the
 * list, while the file dialog writes the body to a .txt file and then calls saveMemo2 to store the
 * row without leaving the screen; memoId, tcolor, fname and sdataText are the state these paths
 * share.
 */
package com.garratra.onseimemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FormActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Created in onCreate with this activity as its init listener, and released in onDestroy
     * through shutDown.
     */
    private TextToSpeech tts;
    private static final String TAG = "TestTTS";
    private EditText titleText;
    private EditText bodyText;
    private TextView updatedText;
    private TextView ptitleText;
    private EditText voicememo;
    /**
     * Row id of the memo being edited, read from the launch extra; 0 means a new memo. saveMemo2
     * replaces 0 with the id of the row it inserts.
     */
    private long memoId;
    /**
     * File name typed in the file dialog, set only after its file is written. When it is non-null,
     * saveMemo stores it as sdata instead of the value loaded from the row.
     */
    String fname;
    /**
     * Value written to the sdata column by both save methods.
     */
    private String sdata;
    /**
     * Input field for the file name, created anew each time sdataDialog opens.
     */
    private EditText fnameText;
    /**
     * Body text taken when OK is pressed in the file dialog, so the overwrite confirmation writes
     * the text as it was at that moment.
     */
    private String bodyString;
    /**
     * The typed file name with ".txt" appended.
     */
    String fileName;
    File file;
    File f;
    /**
     * The sdata column as loaded in onCreate. It stays null for a new memo, and nothing here
     * changes it after loading.
     */
    private String sdataText;
    private AdView mAdView;
    /**
     * Top recognition candidate, held only until onActivityResult appends it to the scratch field
     * and resets it to empty.
     */
    private String voiceResult = "";
    /**
     * Speed and pitch levels read from the "TDATA" preferences, defaulting to 5. speechText maps
     * levels 0–10 to engine values and uses 1.0 for any other level.
     */
    static int vSpeed ;
    static int vPitch ;
    String textToSpeak;
    /**
     * Colour index string from the row, replaced by "0" when null so that the title colours can be
     * chosen.
     */
    private String tColorText;
    private String titleBackColor;
    private String titleTextColor;
    private TextView test;
    /**
     * Colour index saved with the memo. onCreate copies the raw row value into it, which may be
     * null, and the onClickC handlers overwrite it.
     */
    private String tcolor ;
    private String tWord;
    String tmpvWord;
    /**
     * Application context taken once when the class is initialised, and used for intents, toasts
     * and media scans.
     */
    static Context context = MyApplication.getInstance().getApplicationContext();
    private HomeButtonReceive m_HomeButtonReceive;
    /**
     * Body and title carried in the "qeBun" and "qtBun" extras. When present at launch they
     * replace the text shown, including text loaded from the row; onClickS fills them before
     * opening the settings screen.
     */
    String eBun;
    String tBun;


    /**
     * Loads the ad, registers the home-button receiver, binds the views and reads the speech
     * levels and launch extras. It then fills the form either as a new memo or from the stored
     * row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //ホームボタンでシステムダイアログが閉じられたら画面を終了する
        m_HomeButtonReceive = new HomeButtonReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered here and unregistered in onDestroy; the receiver finishes this activity when
        // the broadcast arrives.
        registerReceiver(m_HomeButtonReceive, intentFilter);

        titleText = findViewById(R.id.titleText);
        bodyText = findViewById(R.id.bodyText);
        updatedText = findViewById(R.id.updatedText);
        ptitleText = findViewById(R.id.ptitleText);
        voicememo = findViewById(R.id.voice_memo);
        test = findViewById(R.id.test);
        // The engine reports readiness asynchronously through onInit, which only logs the status.
        tts = new TextToSpeech(this, this);

        SharedPreferences prefs = getSharedPreferences("TDATA", Context.MODE_PRIVATE);
        vSpeed = prefs.getInt("qvSpeed", 5);
        vPitch = prefs.getInt("qvPitch", 5);
        Intent intent = getIntent();
        // A missing extra yields 0, which selects the new-memo branch below.
        memoId = intent.getLongExtra("com.garratra.onseimemo.MYID", 0);
        eBun = intent.getStringExtra("qeBun");
        tBun = intent.getStringExtra("qtBun");
        //■■■■■■■■メモを新規作成にするか、メモを編集するかの判断
        if (memoId == 0) {
            //title,bodyのみ照会
            //引数:なし


            if(eBun!=null){
                // Launch extras fill the otherwise empty new form.
                bodyText.setText(eBun);
            }

            if(tBun!=null){
                titleText.setText(tBun);
            }

            ptitleText.setText("新規作成");
            updatedText.setText("更新: " + "-------");
        } else {
            //title,body照会
            //引数:memoId
            ptitleText.setText("メモ編集");

            // The id is both appended to the URI and passed as the selection argument.
            Uri singleUri = ContentUris.withAppendedId(MemoContentProvider.CONTENT_URI, memoId);

            String[] columns = new String[]{
                    "title",
                    "body",
                    "sdata",
                    "tcolor",
                    "updated"
            };

            Cursor cursor = getContentResolver().query(
                    singleUri,
                    columns,
                    "_id = ?",
                    new String[]{Long.toString(memoId)},
                    null);

            cursor.moveToFirst();
            //background color
            sdataText = cursor.getString(cursor.getColumnIndex("sdata"));
            // sdataText is read just above. tcolor keeps the raw value, which may be null, while
            // tColorText is defaulted to "0" only for choosing the colours.
            tColorText = cursor.getString(cursor.getColumnIndex("tcolor"));
            tcolor = tColorText;
            if (tColorText == null) {
                tColorText = "0";
            }

            // Maps the stored string to an index. Any value other than "0" to "5" leaves n at -1
            // and falls through to the colour 0 pair. Example: "3" gives n=3, so color_3 becomes
            // the background and color_3a the text colour.
            int n=-1;
            switch (tColorText) {
                case "0":
                    n=0;
                    break;
                case "1":
                    n=1;
                    break;
                case "2":
                    n=2;
                    break;
                case "3":
                    n=3;
                    break;
                case "4":
                    n=4;
                    break;
                case "5":
                    n=5;
                    break;
            }
            if (n==0) {
                titleBackColor = getResources().getString(R.string.color_0);
                titleText.setBackgroundColor(Color.parseColor(titleBackColor));
                titleTextColor = getResources().getString(R.string.color_0a);
                titleText.setTextColor(Color.parseColor(titleTextColor));
            } else if (n==1) {
                titleBackColor = getResources().getString(R.string.color_1);
                titleText.setBackgroundColor(Color.parseColor(titleBackColor));
                titleTextColor = getResources().getString(R.string.color_1a);
                titleText.setTextColor(Color.parseColor(titleTextColor));
            } else if (n==2) {
                titleBackColor = getResources().getString(R.string.color_2);
                titleText.setBackgroundColor(Color.parseColor(titleBackColor));
                titleTextColor = getResources().getString(R.string.color_2a);
                titleText.setTextColor(Color.parseColor(titleTextColor));
            } else if (n==3) {
                titleBackColor = getResources().getString(R.string.color_3);
                titleText.setBackgroundColor(Color.parseColor(titleBackColor));
                titleTextColor = getResources().getString(R.string.color_3a);
                titleText.setTextColor(Color.parseColor(titleTextColor));
            } else if (n==4) {
                titleBackColor = getResources().getString(R.string.color_4);
                titleText.setBackgroundColor(Color.parseColor(titleBackColor));
                titleTextColor = getResources().getString(R.string.color_4a);
                titleText.setTextColor(Color.parseColor(titleTextColor));
            } else if (n==5) {
                titleBackColor = getResources().getString(R.string.color_5);
                titleText.setBackgroundColor(Color.parseColor(titleBackColor));
                titleTextColor = getResources().getString(R.string.color_5a);
                titleText.setTextColor(Color.parseColor(titleTextColor));
            } else {
                titleBackColor = getResources().getString(R.string.color_0);
                titleText.setBackgroundColor(Color.parseColor(titleBackColor));
                titleTextColor = getResources().getString(R.string.color_0a);
                titleText.setTextColor(Color.parseColor(titleTextColor));
            }

            // The row's text is shown first and may then be replaced by the launch extras below.
            titleText.setText(cursor.getString(cursor.getColumnIndex("title")));
            bodyText.setText(cursor.getString(cursor.getColumnIndex("body")));
            updatedText.setText("更新: " + cursor.getString(cursor.getColumnIndex("updated")));
            cursor.close();

            if(eBun!=null){
                bodyText.setText(eBun);
            }

            if(tBun!=null){
                titleText.setText(tBun);
            }
        }
    }
    /**
     * First checks that some activity can handle speech recognition, and only logs and returns if
     * none can. It then launches recognition with a Japanese prompt and a "ja_JP" language hint.
     * Request code 0 is the code onActivityResult checks for.
     */
    public void onClick(View v) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        if (activities.size() == 0) {
            Log.d("tag", "Voice Input is not supported.");
            return;
        }
        // 音声認識のIntentインスタンス生成
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Promptの設定
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "お話しください");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.JAPAN.toString());
        startActivityForResult(intent, 0);
    }
    // voice results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The append after this block runs for every result, including cancelled ones. In those
        // cases voiceResult is still empty, so the field is rewritten unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
                ArrayList<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first candidate is kept; recognizers list candidates in order of
                // confidence.
                if (candidates.size() > 0) {
                    if(candidates.get(0) != null) {
                        voiceResult = candidates.get(0);
                    }
                }
            }
        }
        // Appends rather than replaces, so repeated dictation builds up the scratch text. Clearing
        // voiceResult stops a later cancelled result from appending the same words again.
        tmpvWord = voicememo.getText().toString();
        tmpvWord+=voiceResult;
        voiceResult="";
        voicememo.setText(tmpvWord);
    }
    /**
     * Moves the scratch text to the end of the body and empties the scratch field. Nothing is
     * stored until a save path runs.
     */
    public void onClick2(View v) {
        voicememo.selectAll();
        tWord = voicememo.getText().toString();
        bodyText.setText(bodyText.getText() + tWord);
        voicememo.getEditableText().clear(); // 初期化
    }
    public void onClick3(View v) {
        voicememo.getEditableText().clear(); // 初期化
    }

    /**
     * This handler, onClick6 and onClick8 append a Japanese comma, a full stop and a newline,
     * respectively, to the end of the scratch text.
     */
    public void onClick5(View v){
        tmpvWord = voicememo.getText().toString();
        tmpvWord+="、";
        voicememo.setText(tmpvWord);
    }

    public void onClick6(View v){
        tmpvWord = voicememo.getText().toString();
        tmpvWord+="。";
        voicememo.setText(tmpvWord);
    }

    public void onClick8(View v){
        tmpvWord = voicememo.getText().toString();
        tmpvWord+="\n";
        voicememo.setText(tmpvWord);
    }

    /**
     * Opens the file-name dialog, whose OK writes the body to a file and saves the memo.
     */
    public void onClick9(View v) {
        sdataDialog();
    }

    /**
     * Writes to app-private internal storage using the platform default charset, replacing any
     * existing file of that name. IO errors are only printed.
     */
    public void saveFile(String fileName, String saveData) {
        try (FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(saveData.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onClick7(View v) {
        bodyText.getEditableText().clear(); // 初期化

    }

    public void onClick4(View v) {
        titleText.getEditableText().clear(); // 初期化
    }

    /**
     * Saves the memo and returns to the list.
     */
    public void onClick10(View v) {
        saveMemo();
    }

    /**
     * Asks for confirmation before deleting the memo.
     */
    public void onClick11(View v) {
        deleteMemo();
    }

    /**
     * Backspace for the scratch field: it removes the last UTF-16 char and does nothing when the
     * field is empty. Example: "あい。" becomes "あい".
     */
    public void onClick12(View v) {
        tmpvWord = voicememo.getText().toString();
        if (tmpvWord.length() > 0) {
            tmpvWord = tmpvWord.substring(0, tmpvWord.length() - 1);
            voicememo.setText(tmpvWord);
        }
    }

    /**
     * Each onClickC handler recolours the title from a pair of colour string resources and records
     * the index. The colour is stored only when a save runs.
     */
    public void onClickC0(View view) {
        titleText.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_0)));
        titleText.setTextColor(Color.parseColor(getResources().getString(R.string.color_0a)));
        tcolor = "0";
    }

    public void onClickC1(View view) {
        titleText.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_1)));
        titleText.setTextColor(Color.parseColor(getResources().getString(R.string.color_1a)));
        tcolor = "1";
    }

    public void onClickC2(View view) {
        titleText.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_2)));
        titleText.setTextColor(Color.parseColor(getResources().getString(R.string.color_2a)));
        tcolor = "2";
    }

    public void onClickC3(View view) {
        titleText.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_3)));
        titleText.setTextColor(Color.parseColor(getResources().getString(R.string.color_3a)));
        tcolor = "3";
    }

    public void onClickC4(View view) {
        titleText.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_4)));
        titleText.setTextColor(Color.parseColor(getResources().getString(R.string.color_4a)));
        tcolor = "4";
    }

    public void onClickC5(View view) {
        titleText.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color_5)));
        titleText.setTextColor(Color.parseColor(getResources().getString(R.string.color_5a)));
        tcolor = "5";
    }

    /**
     * Passes the current unsaved title and body, plus memoId, to the settings screen and finishes
     * this one. The extra keys match the ones onCreate reads.
     */
    public void onClickS(View view) {
        tBun = titleText.getText().toString();
        eBun = bodyText.getText().toString();
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("com.garratra.onseimemo.MYID", memoId);
        intent.putExtra("qtBun",tBun);
        intent.putExtra("qeBun",eBun);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onInit(int status) {
        // Only logs the status; speechText does not check it before speaking.
        if (TextToSpeech.SUCCESS == status) {
            Log.d(TAG, "initialized");
        } else {
            Log.e(TAG, "failed to initialize");
        }
    }

    // ボタン（読み上げ）をクリックするとonYomiClickメソッドが呼び出される（アプリ開始時にレイアウトで設定）
    public void onYomiClick(View view) {
        // Reads the body aloud, or stops speech that is already playing.
        speechText();
    }


    // アプリ終了時の Text To Speech オブジェクト解放
    private void shutDown() {
        // Guards against calls before onCreate has created the engine.
        if (tts != null) {
            tts.shutdown();
        }

    }

    /**
     * Finishes the activity when the close-system-dialogs broadcast registered in onCreate
     * arrives.
     */
    public class HomeButtonReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    // Text To Speech にテキストを設定して読み上げ
    private void speechText() {
        // Highlights the whole body. The text read aloud is the full field content either way.
        bodyText.selectAll();
        textToSpeak = bodyText.getText().toString();

        // Level 0 maps to 0.1, and levels 1–10 map to 0.2 per step. Example: level 5 gives 1.0 and
        // level 10 gives 2.0.
        switch (vSpeed) {
            case 0: {
                setSpeechRate(0.1f);
                break;
            }
            case 1: {
                setSpeechRate(0.2f);
                break;
            }
            case 2: {
                setSpeechRate(0.4f);
                break;
            }
            case 3: {
                setSpeechRate(0.6f);
                break;
            }
            case 4: {
                setSpeechRate(0.8f);
                break;
            }
            case 5: {
                setSpeechRate(1.0f);
                break;
            }
            case 6: {
                setSpeechRate(1.2f);
                break;
            }
            case 7: {
                setSpeechRate(1.4f);
                break;
            }
            case 8: {
                setSpeechRate(1.6f);
                break;
            }
            case 9: {
                setSpeechRate(1.8f);
                break;
            }
            case 10: {
                setSpeechRate(2.0f);
                break;
            }
            default: {
                setSpeechRate(1.0f);
                break;
            }
        }
        // Pitch rises 0.1 per level from 0.5 at level 0. Example: level 5 gives 1.0 and level 10
        // gives 1.5; levels outside 0–10 fall back to 1.0.
        switch (vPitch) {
            case 0: {
                setSpeechPitch(0.5f);
                break;
            }
            case 1: {
                setSpeechPitch(0.6f);
                break;
            }
            case 2: {
                setSpeechPitch(0.7f);
                break;
            }
            case 3: {
                setSpeechPitch(0.8f);
                break;
            }
            case 4: {
                setSpeechPitch(0.9f);
                break;
            }
            case 5: {
                setSpeechPitch(1.0f);
                break;
            }
            case 6: {
                setSpeechPitch(1.1f);
                break;
            }
            case 7: {
                setSpeechPitch(1.2f);
                break;
            }
            case 8: {
                setSpeechPitch(1.3f);
                break;
            }
            case 9: {
                setSpeechPitch(1.4f);
                break;
            }
            case 10: {
                setSpeechPitch(1.5f);
                break;
            }
            default: {
                setSpeechPitch(1.0f);
                break;
            }
        }

        // An empty body does nothing. If speech is already playing, this call stops it instead of
        // restarting, so the same button toggles playback.
        if (textToSpeak.length() > 0) {
            if (tts.isSpeaking()) {
                tts.stop();
                return;
            }

            // QUEUE_FLUSH drops anything already queued, and both branches use the same utterance
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // String パラメータが必要
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "messageID");
            } else {
                // HashMap パラメータが必要
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, params);
            }

            // Text To Speech Listener の設定
            setTtsListener();
        }
    }

    // Speaking速度の設定
    private void setSpeechRate(float rate) {
        if (null != tts) {
            tts.setSpeechRate(rate);
        }
    }

    // Speaking音程の設定
    private void setSpeechPitch(float pitch) {
        if (null != tts) {
            tts.setPitch(pitch);
        }
    }

    // Text To Speech Listener の設定
    // Speakingイベント取得
    private void setTtsListener() {
        // API 15以上か？
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            // Sets the progress listener again on every speak, replacing the previous one; its
            // callbacks only log.
            int listenerResult = tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    // 読み上げの終了タイミングでログ出力
                    Log.d(TAG, "progress on Done " + utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    // 読み上げのエラータイミングでログ出力
                    Log.d(TAG, "progress on Error " + utteranceId);
                }

                @Override
                public void onStart(String utteranceId) {
                    // 読み上げの開始タイミングでログ出力
                    Log.d(TAG, "progress on Start " + utteranceId);
                }
            });
            // 動作チェック
            if (listenerResult != TextToSpeech.SUCCESS) {
                Log.e(TAG, "failed to add utterance progress listener");
            }
        } else {
            Log.e(TAG, "Build VERSION is less than API 15");
        }
    }

    /**
     * The confirming action sits on the negative button labelled OK, and the positive button is
     * the cancel. After the delete it opens the list screen and finishes this one.
     */
    private void deleteMemo() {
        new AlertDialog.Builder(this)
                .setTitle("メモを削除します。")
                .setMessage("よろしいですか?")
                .setPositiveButton("キャンセル", null)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The id is both appended to the URI and passed as the selection argument,
                        // as in onCreate.
                        Uri uri = ContentUris.withAppendedId(MemoContentProvider.CONTENT_URI, memoId);
                        getContentResolver().delete(
                                uri,
                                "_id = ?",
                                new String[]{Long.toString(memoId)});


                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);


                    }
                })
                .show();
    }

    /**
     * Trims the title and body, and defaults a null colour to "0". For sdata it uses the file name
     * set in this session if there is one, and otherwise the value loaded with the row, which is
     * null for a new memo. It inserts when memoId is 0, otherwise updates, and then opens the list
     * and finishes.
     */
    private void saveMemo() {
        String title = titleText.getText().toString().trim();
        String body = bodyText.getText().toString().trim();

        if(tcolor==null){
            tcolor="0";
        }

        if(fname==null){
            sdata=sdataText;
        }else {
            sdata=fname;
        }

        // Locale.US keeps the digits ASCII. kk is the 1–24 hour field, so midnight is shown as
        // 24:00.
        String updated = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US).format(new Date());
        ContentValues values;
        //■■■■■■■titleが空の時■■■■■■■■■■■■■■■■■■
        if (title.isEmpty()) {
            // body is never null here, because trim returns a string, so this branch runs whenever
            // the title is empty. An empty body then gives an empty title.
            if (body != null) {
                //■■■■■■■■■■titleに15文字を代入
                if (body.length() > 15) {
                    // The shortened body becomes the title. Example: a 20-character body gives its
                    // first 15 characters followed by "...", while a 10-character body is used
                    // whole.
                    body = body.substring(0, 15) + "...";
                }
                values = new ContentValues();
                values.put("title", body);
                // The body column always gets the full trimmed text, not the shortened copy.
                values.put("body", bodyText.getText().toString().trim());
                values.put("sdata", sdata);
                values.put("tcolor", tcolor);//色番号
                values.put("updated", updated);

                //■■■■■■■■■■データベースに保存
                if (memoId == 0) {
                    getContentResolver().insert(
                            MemoContentProvider.CONTENT_URI,
                            values);
                } else {
                    Uri uri = ContentUris.withAppendedId(MemoContentProvider.CONTENT_URI, memoId);
                    getContentResolver().update(
                            uri,
                            values,
                            "_id = ?",
                            new String[]{Long.toString(memoId)});
                }
                // Leaves only after the write, so the list screen is opened after the change has
                // been sent to the provider.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);

            }
        } else {
            values = new ContentValues();
            values.put("title", title);
            values.put("body", bodyText.getText().toString().trim());
            values.put("sdata", sdata);
            values.put("tcolor", tcolor);//色番号
            values.put("updated", updated);
            if (memoId == 0) {
                getContentResolver().insert(
                        MemoContentProvider.CONTENT_URI,
                        values);
            } else {
                Uri uri = ContentUris.withAppendedId(MemoContentProvider.CONTENT_URI, memoId);
                getContentResolver().update(
                        uri,
                        values,
                        "_id = ?",
                        new String[]{Long.toString(memoId)});
            }

            // Same navigation as the empty-title branch.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Saves the same columns as saveMemo but stays on this screen; a new memo keeps the id of the
     * row inserted here, so later saves update it. sdata is always fname, and
     * tcolor is not defaulted, so a null colour is stored as null; onCreate reads a null colour as
     * index 0.
     */
    private void saveMemo2() {
        String title = titleText.getText().toString().trim();
        String body = bodyText.getText().toString().trim();
        sdata=fname;
        String updated = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US).format(new Date());
        ContentValues values;
        //■■■■■■■titleが空の時■■■■■■■■■■■■■■■■■■
        if (title.isEmpty()) {
            if (body != null) {
                //■■■■■■■■■■titleに15文字を代入
                if (body.length() > 15) {
                    body = body.substring(0, 15) + "...";
                }
                values = new ContentValues();
                values.put("title", body);
                values.put("body", bodyText.getText().toString().trim());
                values.put("sdata", sdata);
                values.put("tcolor", tcolor);//色番号
                values.put("updated", updated);

                //■■■■■■■■■■データベースに保存
                if (memoId == 0) {
                    // parseId reads the id from the last path segment of the URI returned by
                    // insert.
                    memoId = ContentUris.parseId(getContentResolver().insert(
                            MemoContentProvider.CONTENT_URI,
                            values));
                } else {
                    Uri uri = ContentUris.withAppendedId(MemoContentProvider.CONTENT_URI, memoId);
                    getContentResolver().update(
                            uri,
                            values,
                            "_id = ?",
                            new String[]{Long.toString(memoId)});
                }

            }
        } else {
            values = new ContentValues();
            values.put("title", title);
            values.put("body", bodyText.getText().toString().trim());
            values.put("sdata", sdata);
            values.put("tcolor", tcolor);//色番号
            values.put("updated", updated);
            if (memoId == 0) {
                memoId = ContentUris.parseId(getContentResolver().insert(
                        MemoContentProvider.CONTENT_URI,
                        values));
            } else {
                Uri uri = ContentUris.withAppendedId(MemoContentProvider.CONTENT_URI, memoId);
                getContentResolver().update(
                        uri,
                        values,
                        "_id = ?",
                        new String[]{Long.toString(memoId)});
            }

        }
    }

    /**
     * Prefills the name field with the memo's stored name if it has one, otherwise with the name
     * set in this session. OK writes the body as UTF-8 to the external storage root plus "/data/"
     * plus the name and ".txt", asking first if that file already exists. It then asks the media
     * scanner to index the file and calls saveMemo2. An empty name only shows a toast.
     */
    @SuppressLint("SdCardPath")
    private void sdataDialog() {
        fnameText = new EditText(this);
        fnameText.setSingleLine();
        fnameText.setTextSize(40);//文字サイズ
        fnameText.setGravity(Gravity.CENTER);//font中央
        // The email-address variation gives a keyboard suited to ASCII letters and digits; it does
        // not restrict which characters can be entered.
        fnameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        //■■■■■■■ファイル名に10文字制限■■■■■■■
        // Limits the typed name only; the ".txt" suffix added later is not counted.
        fnameText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        //●●●●●●●■ファイル名を入力■●●●●●●●
        if (sdataText == null) {
            // Since sdataText is never updated here, a memo loaded with a stored name keeps
            // offering that name even after another name is saved in this session.
            if (fname != null) {
                fnameText.setText(fname);
            }
        } else {//●●●●●●●■登録済みファイル名を入力■●●●●●●
            fnameText.setText(sdataText);
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle("ファイル名を入力してください")
                .setMessage("　(半角英数字 10文字以内)")
                // テキストの設定
                .setView(fnameText)
                .setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // fname takes the typed name only once its file is written.
                        final String name = fnameText.getText().toString();

                        // Example: typing "memo1" makes fileName "memo1.txt".
                        if (name.length() > 0) {
                            fileName = name + ".txt";
                            bodyString = bodyText.getText().toString();
                            String filePath = Environment.getExternalStorageDirectory().getPath() + "/data/" + fileName;
                            // Only an existing file triggers the overwrite confirmation; in that
                            // case nothing is written until its OK is pressed.
                            if (new File(filePath).exists()) {
                                new AlertDialog.Builder(FormActivity.this, R.style.MyAlertDialogStyle)
                                        .setTitle("上書き保存します。")
                                        .setMessage("よろしいですか？")
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    file = new File(Environment.getExternalStorageDirectory().getPath() + "/data/" + fileName);
                                                    // The stream truncates the existing file before
                                                    // writing.
                                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                                    fileOutputStream.write(bodyString.getBytes(StandardCharsets.UTF_8));
                                                    fileOutputStream.close();

                                                    // The MIME type passed is "text/txt".
                                                    MediaScannerConnection.scanFile(
                                                            context,
                                                            new String[]{file.getPath()},
                                                            new String[]{"text/txt"},
                                                            null);
                                                    Toast.makeText(context, "ファイルを上書きしました。", Toast.LENGTH_LONG).show();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    // On a write failure, returning here skips recording
                                                    // the name and saving the memo.
                                                    return;
                                                }
                                                fname = name;
                                                sdata = fname;
                                                saveMemo2();
                                            }
                                        })
                                        .setPositiveButton("キャンセル", null)
                                        .show();
                            } else {
                                try {
                                    file = new File(Environment.getExternalStorageDirectory().getPath() + "/data/" + fileName);
                                    // Creates the data folder if it is missing. A failure there
                                    // shows up as an IOException when the stream opens.
                                    file.getParentFile().mkdirs();
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    fileOutputStream.write(bodyString.getBytes(StandardCharsets.UTF_8));
                                    fileOutputStream.close();

                                    MediaScannerConnection.scanFile(
                                            context,
                                            new String[]{file.getPath()},
                                            new String[]{"text/txt"},
                                            null);
                                    Toast.makeText(context, "ファイルを作成しました。", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                fname = name;
                                sdata = fname;
                                saveMemo2();
                            }
                        } else {
                            Toast.makeText(FormActivity.this, "ファイル名を入力してください。", Toast.LENGTH_LONG).show();
                        }
                    }
                }).create();
        //■■■■■■■■■■ダイアログを表示■■■■■■■■■■■■
        fnameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Asks for the soft keyboard to stay visible once the name field has focus
                    // inside the dialog.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Back explicitly opens the list screen and finishes this one; the call to super still runs
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //「戻る」が押された時の処理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(FormActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The ad view is paused before super.onPause and resumed after super.onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // Frees the ad view, the speech engine and the receiver registered in onCreate.
            mAdView.destroy();
        }
        super.onDestroy();
        // 終了処理
        shutDown();
        if (m_HomeButtonReceive != null) {
            unregisterReceiver(m_HomeButtonReceive);
        }
    }

}
