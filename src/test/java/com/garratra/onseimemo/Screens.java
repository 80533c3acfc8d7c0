/*
 * Lets tests move between screens the way the app does: open a screen with an intent, press a
 * button, then open whatever that screen started. follow idles the main looper, takes the next
 * started intent, checks its target class and builds that activity through create, start and
 * resume, so the extras the app passes reach the new screen. Tests call useThisApplication in
 * @Before, before opening any screen.
 */
package com.garratra.onseimemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Moves a test through the screens as the app joins them. */
final class Screens {
    private Screens() {
    }

    /** The screens' static context fields keep the first test's Application: point them at this one. */
    static void useThisApplication() {
        CoverActivity.context = RuntimeEnvironment.getApplication();
        FormActivity.context = RuntimeEnvironment.getApplication();
        SettingActivity.context = RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that {@code from} started last, checking that it is {@code screen}. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent, so successive calls walk the screens started
        // in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static MainActivity openList() {
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Opens the list, presses {@code button} there and opens the screen it starts. */
    static <T extends Activity> T fromList(int button, Class<T> screen) {
        MainActivity list = openList();
        list.findViewById(button).performClick();
        return follow(list, screen);
    }
}
