/*
 * Robolectric tests for the home screen. setUp pauses the choreographer and builds the activity.
 * Each test then moves the clock through TestSupport.idle and checks the button enabling after the
 * entry animation, where each menu button leads, the share chooser and the double-back exit. It
 * also checks that music starts on launch, stops when the last screen is destroyed, and stays off
 * when the setting is off.
 */
package com.brasarex.gameofwords;

import static com.brasarex.gameofwords.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brasarex.gameofwords.common.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final int[] BUTTONS = {R.id.btnStart, R.id.btnRules, R.id.btnSettings, R.id.btnShare, R.id.btnExit};
    private HomeActivity home;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // else setup() plays the 1 s entry animation, moving the clock
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Waits out the 1500 ms during which the buttons are disabled, calls the activity's click
     * handler directly, and returns the intent that the click started, or null.
     */
    private Intent click(int id) {
        idle(1500);
        home.btnClick(home.findViewById(id));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void buttonsAreEnabledOnlyAfterTheEntryAnimation() {
        // 1499 ms is one millisecond short of the enabling time, so every button is still
        // disabled; one more millisecond enables all of them.
        idle(1499);
        for (int id : BUTTONS) assertFalse(home.findViewById(id).isEnabled());
        idle(1);
        for (int id : BUTTONS) assertTrue(home.findViewById(id).isEnabled());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        assertEquals(StartActivity.class.getName(), click(R.id.btnStart).getComponent().getClassName());
        assertEquals(HowToPlayActivity.class.getName(), click(R.id.btnRules).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), click(R.id.btnSettings).getComponent().getClassName());
    }

    @Test
    public void shareOffersTheAppLinkInAChooser() {
        Intent chooser = click(R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share_app_desc string with the app's store link filled in.
        assertEquals(home.getString(R.string.share_app_desc, home.getString(R.string.app_url)),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The first back press only shows a toast. After 3000 ms a press through the exit button
     * counts as a first press again, so a second toast appears and the activity stays open. A back
     * press 2999 ms later is inside the window and finishes it.
     */
    @Test
    public void exitNeedsASecondPressWithinThreeSeconds() {
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        idle(3000);
        home.btnClick(home.findViewById(R.id.btnExit));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        idle(2999);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void musicPlaysWhileItIsOnAndStopsWhenTheAppIsLeft() {
        // setUp's launch is the first screen to start, and the music setting defaults to on, so it
        // starts MusicService.
        assertEquals(MusicService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        // A second home screen is pressed back twice to finish, then destroyed; being the
        // finishing task root, it stops the service, and the stop is read through home's shadow.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().onBackPressed();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(MusicService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());

        // With the setting stored as off and the recorded starts cleared, a new screen starts no
        // service.
        SharedPrefs.savePrefKeys(home, SharedPrefs.MusicKey, false);
        shadowOf(home).clearStartedServices();
        HomeActivity quiet = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(quiet).getNextStartedService());
    }
}
