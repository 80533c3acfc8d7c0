/*
 * Shadow of TextToSpeech whose isSpeaking is true after any speak until stop is called. Tests
 * apply it through @Config so that a second press finds the engine busy and stops it.
 */
package com.garratra.onseimemo;

import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Robolectric's engine never reports speaking: this one speaks from its first speak until stop. */
@Implements(TextToSpeech.class)
public class SpeakingTextToSpeech extends ShadowTextToSpeech {
    @Implementation
    protected boolean isSpeaking() {
        return !getSpokenTextList().isEmpty() && !isStopped();
    }
}
