/*
 * Drives FormActivity the way a user reaches it, either from the list's new button or by storing a
 * row through the provider and tapping it, and checks results by querying provider columns
 * directly. The tests cover save and update, the default title, delete confirmation, the title
 * colour, voice input and the buffer editing buttons, read-aloud with saved speed and pitch,
 * export to external storage, and navigation to settings, back and home. The click helpers idle
 * the main looper so dialogs, toasts and started screens exist before the assertions run.
 */
package com.garratra.onseimemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {
    @Before
    public void setUp() {
        Screens.useThisApplication();
    }

    private static FormActivity openNew() {
        return Screens.fromList(R.id.newButton, FormActivity.class);
    }

    /** Stores a memo, then opens it from the list as a user does. */
    private static FormActivity openStored(String title, String body, String tcolor) {
        // Only title, body, tcolor and updated are set. The tap then starts the form with this
        // row's id, and follow opens it with that intent.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("tcolor", tcolor);
        values.put("updated", "2026-12-01 10:00");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MemoContentProvider.CONTENT_URI, values);
        MainActivity list = Screens.openList();
        shadowOf(list.<android.widget.ListView>findViewById(R.id.memoList)).clickFirstItemContainingText(title);
        return Screens.follow(list, FormActivity.class);
    }

    /**
     * Returns one column for every memo ordered by _id, so index 0 is the oldest row. An empty
     * table gives a zero-length array, which the delete and export tests count.
     */
    private static String[] row(String column) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MemoContentProvider.CONTENT_URI, new String[]{column}, null, null, "_id");
        String[] values = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            values[cursor.getPosition()] = cursor.getString(0);
        }
        cursor.close();
        return values;
    }

    private static void type(Activity activity, int id, String text) {
        activity.<EditText>findViewById(id).setText(text);
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /**
     * Idling runs work the click posted, such as showing dialogs or starting screens, before the
     * caller looks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button on the most recently shown AlertDialog, then idles so its handler's effects
     * are visible.
     */
    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index n picks the string resources color_n for the background and color_na for the text,
     * both parsed with Color.parseColor. The title field's background must be a ColorDrawable, or
     * the cast fails.
     */
    private static void assertTitleColour(FormActivity form, int n) {
        EditText title = form.findViewById(R.id.titleText);
        int[] backgrounds = {R.string.color_0, R.string.color_1, R.string.color_2, R.string.color_3, R.string.color_4, R.string.color_5};
        int[] texts = {R.string.color_0a, R.string.color_1a, R.string.color_2a, R.string.color_3a, R.string.color_4a, R.string.color_5a};
        assertEquals(Color.parseColor(form.getString(backgrounds[n])), ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(Color.parseColor(form.getString(texts[n])), title.getCurrentTextColor());
    }

    @Test
    public void newMemoIsSavedAndTheListComesBack() {
        FormActivity form = openNew();
        assertEquals("新規作成", text(form, R.id.ptitleText));
        type(form, R.id.titleText, "買い物");
        type(form, R.id.bodyText, "牛乳とパン");
        click(form, R.id.saveButton);

        Screens.follow(form, MainActivity.class);
        assertEquals(Arrays.asList("買い物"), Arrays.asList(row("title")));
        assertEquals(Arrays.asList("牛乳とパン"), Arrays.asList(row("body")));
        // A new memo saved with no colour button pressed stores tcolor "0".
        assertEquals(Arrays.asList("0"), Arrays.asList(row("tcolor")));
    }

    @Test
    public void emptyTitleTakesTheBodysFirst15Chars() {
        FormActivity form = openNew();
        type(form, R.id.bodyText, "あいうえおかきくけこさしすせそたちつてと");
        click(form, R.id.saveButton);
        // The body has 20 characters, so the title keeps the first 15 and ends with "...".
        assertEquals("あいうえおかきくけこさしすせそ...", row("title")[0]);
    }

    @Test
    public void storedMemoOpensForEditAndSavesAsAnUpdate() {
        FormActivity form = openStored("会議", "十時から", "2");
        assertEquals("メモ編集", text(form, R.id.ptitleText));
        assertEquals("会議", text(form, R.id.titleText));
        assertEquals("十時から", text(form, R.id.bodyText));
        // The updated label shows a prefix followed by the stored updated text.
        assertEquals("更新: 2026-12-01 10:00", text(form, R.id.updatedText));
        // tcolor "2" is shown with colour pair 2.
        assertTitleColour(form, 2);

        type(form, R.id.bodyText, "十一時から");
        click(form, R.id.saveButton);
        Screens.follow(form, MainActivity.class);
        assertEquals(Arrays.asList("十一時から"), Arrays.asList(row("body")));
        // With no colour pressed, an update keeps the stored tcolor.
        assertEquals(Arrays.asList("2"), Arrays.asList(row("tcolor")));
    }

    @Test
    public void deleteAsksFirst() {
        FormActivity form = openStored("会議", "十時から", "0");
        click(form, R.id.deleteButton);
        assertEquals("メモを削除します。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The positive button keeps the memo: one row remains and no screen is started.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, row("title").length);
        assertNull(shadowOf(form).getNextStartedActivity());

        click(form, R.id.deleteButton);
        // The negative button deletes the row, and the form then starts the list.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, row("title").length);
        Screens.follow(form, MainActivity.class);
    }

    @Test
    public void titleColourIsSavedAndShownOnReopen() {
        FormActivity form = openNew();
        type(form, R.id.titleText, "色");
        click(form, R.id.color4Button);
        assertTitleColour(form, 4);
        click(form, R.id.saveButton);
        // Pressing color4Button and saving stores tcolor "4".
        assertEquals("4", row("tcolor")[0]);

        MainActivity list = Screens.follow(form, MainActivity.class);
        shadowOf(list.<android.widget.ListView>findViewById(R.id.memoList)).clickFirstItemContainingText("色");
        assertTitleColour(Screens.follow(list, FormActivity.class), 4);
    }

    @Test
    public void unknownColourIndexShowsColour0() {
        // tcolor "9" has no colour pair, so the title falls back to pair 0.
        assertTitleColour(openStored("会議", "十時から", "9"), 0);
    }

    @Test
    public void voiceInputAddsTheFirstResultToTheBuffer() {
        FormActivity form = openNew();
        click(form, R.id.voiceButton);
        // With no activity resolving ACTION_RECOGNIZE_SPEECH, the voice button starts nothing.
        assertNull(shadowOf(form).peekNextStartedActivity());

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "recognizer";
        recognizer.activityInfo.name = "Recognizer";
        // Registering a fake recognizer through the package manager shadow makes the intent
        // resolvable, so the next press starts it.
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        click(form, R.id.voiceButton);
        Intent request = shadowOf(form).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("こんにちは", "今日は")));
        // The results reach the form's activity-result handling, and only the first candidate is
        // put in voice_memo.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("こんにちは", text(form, R.id.voice_memo));
    }

    @Test
    public void bufferTools() {
        FormActivity form = openNew();
        type(form, R.id.titleText, "題");
        type(form, R.id.bodyText, "本文");
        type(form, R.id.voice_memo, "あ");
        click(form, R.id.commaButton);
        click(form, R.id.periodButton);
        click(form, R.id.newlineButton);
        // Trace: the buffer "あ" gets a comma, a period and a newline appended, giving four
        // characters.
        assertEquals("あ、。\n", text(form, R.id.voice_memo));
        click(form, R.id.backspaceButton);
        click(form, R.id.backspaceButton);
        // Each backspace drops the last character, so the two presses remove the newline and the
        // period.
        assertEquals("あ、", text(form, R.id.voice_memo));
        click(form, R.id.addButton);
        // Add appends the buffer to the end of the body and then empties the buffer.
        assertEquals("本文あ、", text(form, R.id.bodyText));
        assertEquals("", text(form, R.id.voice_memo));

        type(form, R.id.voice_memo, "い");
        click(form, R.id.clearVoiceButton);
        click(form, R.id.clearTitleButton);
        click(form, R.id.clearBodyButton);
        // The three fields are joined, so an empty result proves all three were cleared.
        assertEquals("", text(form, R.id.voice_memo) + text(form, R.id.titleText) + text(form, R.id.bodyText));
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void readAloudUsesTheSavedSpeedAndPitchAndAPressWhileSpeakingStops() {
        // commit writes synchronously before the form opens and reads the levels. Speed 10 and
        // pitch 0 give rate 200 and pitch 50, the same values SettingActivityTest sees.
        RuntimeEnvironment.getApplication().getSharedPreferences("TDATA", Activity.MODE_PRIVATE).edit()
                .putInt("qvSpeed", 10).putInt("qvPitch", 0).commit();
        FormActivity form = openNew();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        click(form, R.id.yomiButton);
        // An empty body speaks nothing.
        assertNull(tts.getLastSpokenText());

        type(form, R.id.bodyText, "読んでください");
        click(form, R.id.yomiButton);
        assertEquals("読んでください", tts.getLastSpokenText());
        // The shadow does not expose rate and pitch, so they are read from the engine's mParams
        // bundle as percentages.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        click(form, R.id.yomiButton);
        assertTrue(tts.isStopped());
        // The press while speaking stops the engine, and the spoken list still holds the single
        // utterance.
        assertEquals(1, tts.getSpokenTextList().size());
    }

    /**
     * Types the name into the export dialog's EditText and presses its negative button, which is
     * the one that writes. Returns the expected file data/<name>.txt under external storage.
     */
    private static File export(FormActivity form, String name) {
        click(form, R.id.exportButton);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        return new File(Environment.getExternalStorageDirectory(), "data/" + name + ".txt");
    }

    @Test
    public void exportWritesTheBodyAndSavesTheFileName() throws Exception {
        FormActivity form = openNew();
        type(form, R.id.titleText, "書き出し");
        type(form, R.id.bodyText, "日本語の本文");
        File file = export(form, "memo1");
        assertEquals("日本語の本文", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("ファイルを作成しました。", ShadowToast.getTextOfLatestToast());
        // Exporting also stores the memo, since one row with this sdata exists before save is
        // pressed.
        assertEquals(Arrays.asList("memo1"), Arrays.asList(row("sdata")));

        click(form, R.id.saveButton);
        // Saving afterwards updates that row instead of inserting a second one.
        assertEquals(Arrays.asList("memo1"), Arrays.asList(row("sdata")));
    }

    @Test
    public void exportAsksBeforeOverwritingAndNeedsAName() throws Exception {
        FormActivity form = openNew();
        File file = new File(Environment.getExternalStorageDirectory(), "data/old.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "前".getBytes(StandardCharsets.UTF_8));
        type(form, R.id.bodyText, "後");

        export(form, "old");
        // Because the file already exists, the write button opens an overwrite dialog.
        assertEquals("上書き保存します。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Positive in the overwrite dialog leaves the old content and stores no row.
        assertEquals("前", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(0, row("sdata").length);

        export(form, "old");
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // Negative overwrites the file with the current body.
        assertEquals("後", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("ファイルを上書きしました。", ShadowToast.getTextOfLatestToast());

        export(form, "");
        // An empty name writes nothing and asks for a name by toast.
        assertEquals("ファイル名を入力してください。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsCarryTheDraftAndBackBringsItHome() {
        FormActivity form = openNew();
        type(form, R.id.titleText, "下書き");
        type(form, R.id.bodyText, "途中");
        click(form, R.id.settingButton);
        SettingActivity setting = Screens.follow(form, SettingActivity.class);

        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from settings starts a new form that shows the draft typed before leaving.
        form = Screens.follow(setting, FormActivity.class);
        assertEquals("下書き", text(form, R.id.titleText));
        assertEquals("途中", text(form, R.id.bodyText));
    }

    @Test
    public void backReturnsToTheListAndHomeClosesTheForm() {
        FormActivity form = openNew();
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.follow(form, MainActivity.class);

        form = openNew();
        assertFalse(form.isFinishing());
        // This broadcast is sent when home is pressed. The form finishes on it after the idle
        // delivers it.
        form.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void formHoldsTheAdBanner() {
        assertTrue(openNew().findViewById(R.id.adView) instanceof AdView);
    }
}
