/*
 * Robolectric tests of the cover screen. With storage permission granted, it starts MainActivity
 * after a delay and finishes. Without the permission, it asks for it, and its start button does
 * nothing until the permission is granted. Its link shows the cover text, and its close button
 * finishes it. Each test first repoints the screens' static contexts through Screens.
 */
package com.garratra.onseimemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
    @Before
    public void setUp() {
        Screens.useThisApplication();
    }

    /** Starts the cover and drops the permission requests it starts, which getLastRequestedPermission keeps. */
    private CoverActivity launch() {
        CoverActivity cover = Screens.open(CoverActivity.class, new Intent(RuntimeEnvironment.getApplication(), CoverActivity.class));
        // Without this, the permission request would be the first started activity, and
        // Screens.follow would find it instead of MainActivity.
        shadowOf(cover).clearNextStartedActivities();
        return cover;
    }

    @Test
    public void withStorageGrantedOpensTheListAfter900ms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CoverActivity cover = launch();

        // Idling 850 ms and then 50 ms more shows that the start comes after 850 ms and no later
        // than 900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
        assertNull(shadowOf(cover).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Screens.follow(cover, MainActivity.class);
        assertTrue(cover.isFinishing());
    }

    @Test
    public void withoutStorageAsksAndStartWaitsForTheGrant() {
        CoverActivity cover = launch();
        assertTrue(Arrays.asList(shadowOf(cover).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Clicking before the grant and idling a full second, longer than the 900 ms delay, shows
        // that neither an immediate nor a delayed start happens.
        cover.findViewById(R.id.Startbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity consumes the entry, so a later follow sees only what the second
        // click starts.
        assertNull(shadowOf(cover).getNextStartedActivity());
        assertFalse(cover.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same button, pressed once the permission is held, now starts the list.
        cover.findViewById(R.id.Startbtn).performClick();
        Screens.follow(cover, MainActivity.class);
    }

    @Test
    public void closeFinishesAndTheLinkShowsTheCoverText() {
        CoverActivity cover = launch();
        TextView link = cover.findViewById(R.id.textView4);
        assertEquals(cover.getString(R.string.coverAPP), link.getText().toString());
        // Exactly one URLSpan means the text carries a single clickable link.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);

        cover.findViewById(R.id.Closebtn).performClick();
        assertTrue(cover.isFinishing());
    }
}
