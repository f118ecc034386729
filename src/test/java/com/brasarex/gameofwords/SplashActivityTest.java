/*
 * A Robolectric test for the splash screen. It drives the main looper directly and checks that the
 * letter keys switch to their pressed images in turn with a key sound, and that the bell plays at
 * the end. It then checks that home is opened and the splash screen finishes.
 */
package com.brasarex.gameofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void revealsTheLettersOneByOneThenOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView first = splash.findViewById(R.id.iv1);
        ImageView second = splash.findViewById(R.id.iv2);
        ImageView last = splash.findViewById(R.id.iv11);

        // After 600 ms only the first letter has switched to its pressed image and the key sound
        // has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(R.drawable.letter_g_pressed, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.letter_a, shadowOf(second.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(splash.soundPool).wasResourcePlayed(R.raw.key));

        // Seven more seconds let the reveal finish at the eleventh letter and the bell play, and
        // the screen then opens home and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(R.drawable.letter_s_pressed, shadowOf(last.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(splash.soundPool).wasResourcePlayed(R.raw.bell));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
