/*
 * Tests the settings screen. Two seek bars run from 0 to 10 with 5 as the standard level, and each
 * level sets a label, the speech engine's rate or pitch, and the qvSpeed or qvPitch value in the
 * TDATA preferences. Saved levels come back on the next visit, and saved values outside 0 to 10
 * fall back to standard. The test button speaks and then stops, reset returns both bars to 5, and
 * the home broadcast finishes the screen. Destroying the screen shuts the engine down and removes
 * the receiver.
 */
package com.garratra.onseimemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Before
    public void setUp() {
        Screens.useThisApplication();
    }

    private static SettingActivity openFromList() {
        return Screens.fromList(R.id.settingButton, SettingActivity.class);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TDATA", Activity.MODE_PRIVATE);
    }

    /** Rate and pitch that the screen's speech engine holds, as percentages. */
    private static String engine() {
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        return params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE) + "/" + params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH);
    }

    private static String labels(SettingActivity setting) {
        return setting.<TextView>findViewById(R.id.vLevel1m).getText() + "/"
                + setting.<TextView>findViewById(R.id.vLevel2m).getText();
    }

    /**
     * Calls the listener's start callback, sets the progress (which fires the change callback),
     * then calls the stop callback, so work in any of the three runs as on a real drag.
     */
    private static void drag(SettingActivity setting, int bar, int level) {
        SeekBar seekBar = setting.findViewById(bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(level);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void barsSetLabelsAndSpeechAndTheLevelsAreSavedAndRestored() {
        SettingActivity setting = openFromList();
        assertEquals("標準/標準", labels(setting));
        drag(setting, R.id.ringVolSeekBar1, 10);
        drag(setting, R.id.ringVolSeekBar2, 0);
        // The labels give the distance from 5: speed 10 is five steps fast and pitch 0 is five
        // steps low.
        assertEquals("はやい 5/低い 5", labels(setting));
        // Speed 10 gives rate 200 and pitch 0 gives pitch 50, both percentages of normal.
        assertEquals("200/50", engine());
        // Both levels are saved as soon as the drags end.
        assertEquals(10, prefs().getInt("qvSpeed", -1));
        assertEquals(0, prefs().getInt("qvPitch", -1));

        setting = openFromList();
        // A new screen reads the saved levels back onto the bars and labels.
        assertEquals(10, setting.<SeekBar>findViewById(R.id.ringVolSeekBar1).getProgress());
        assertEquals(0, setting.<SeekBar>findViewById(R.id.ringVolSeekBar2).getProgress());
        assertEquals("はやい 5/低い 5", labels(setting));
    }

    @Test
    public void savedLevelsMapAtTheEndsAndOutOfRangeFallsBackToStandard() {
        prefs().edit().putInt("qvSpeed", 0).putInt("qvPitch", 10).commit();
        assertEquals("ゆっくり 5/高い 5", labels(openFromList()));
        // At the other ends, speed 0 gives rate 10 and pitch 10 gives pitch 150, while standard
        // level 5 gives 100.
        assertEquals("10/150", engine());

        prefs().edit().putInt("qvSpeed", 11).putInt("qvPitch", -1).commit();
        // 11 and -1 lie outside 0 to 10, so both show the standard label and the engine gets
        // 100/100.
        assertEquals("標準/標準", labels(openFromList()));
        assertEquals("100/100", engine());
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void testSpeechTogglesAndResetSavesStandard() {
        SettingActivity setting = openFromList();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        setting.findViewById(R.id.testButton).performClick();
        assertEquals("読み上げ音声のテストです。", tts.getLastSpokenText());
        setting.findViewById(R.id.testButton).performClick();
        assertTrue(tts.isStopped());

        drag(setting, R.id.ringVolSeekBar1, 2);
        drag(setting, R.id.ringVolSeekBar2, 8);
        // Reset puts both bars back to 5, shows the standard labels and saves 5 for both levels.
        setting.findViewById(R.id.resetButton).performClick();
        assertEquals("標準/標準", labels(setting));
        assertEquals(5, setting.<SeekBar>findViewById(R.id.ringVolSeekBar1).getProgress());
        assertEquals(5, prefs().getInt("qvSpeed", -1));
        assertEquals(5, prefs().getInt("qvPitch", -1));
    }

    @Test
    public void linkShowsTheCoverTextAndHomeClosesTheScreen() {
        // The controller is built here, not through Screens, so the test can destroy the screen
        // itself. The qStPage extra is the same one the list passes.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("qStPage", 1)).setup();
        SettingActivity setting = controller.get();
        TextView link = setting.findViewById(R.id.textp);
        assertEquals(setting.getString(R.string.coverAPP), link.getText().toString());
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);

        setting.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        // The home broadcast makes the screen finish once the idle delivers it.
        assertTrue(setting.isFinishing());
        controller.destroy();
        // Destroying the screen shuts the speech engine down and unregisters the close-dialogs
        // receiver, so no receiver is left behind.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
    }
}
