/*
 * Robolectric tests for the settings screen's three toggles. Each toggle stores a flag in
 * SharedPrefs and shows matching text and a top icon. The music toggle also stops or starts
 * MusicService. The tests map index i of KEYS to row i of BUTTONS, so the two arrays must stay in
 * the same order.
 */
package com.brasarex.gameofwords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.brasarex.gameofwords.common.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String[] KEYS = {SharedPrefs.HintKey, SharedPrefs.MusicKey, SharedPrefs.EffectsKey};
    private static final int[][] BUTTONS = { // id, text on, text off, icon on, icon off
            {R.id.btnHint, R.string.hint_on, R.string.hint_off, R.drawable.ic_hint_on, R.drawable.ic_hint_off},
            {R.id.btnMusic, R.string.music_on, R.string.music_off, R.drawable.ic_music_on, R.drawable.ic_music_off},
            {R.id.btnEffects, R.string.effects_on, R.string.effects_off, R.drawable.ic_music_on, R.drawable.ic_music_off}};
    private SettingsActivity settings;

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void assertSetting(int i, boolean on) {
        Button button = settings.findViewById(BUTTONS[i][0]);
        // The default is the opposite of the expected value, so a missing key fails the check
        // instead of passing by default.
        assertEquals(on, SharedPrefs.readPrefValues(settings, KEYS[i], !on));
        assertEquals(settings.getString(BUTTONS[i][on ? 1 : 2]), button.getText().toString());
        // Index 1 of the compound drawables is the top icon. The effects toggle reuses the music
        // icons.
        assertEquals(BUTTONS[i][on ? 3 : 4], shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void firstVisitStoresEverySettingOn() {
        // Opening the screen stores every setting on and shows its on text and icon.
        for (int i = 0; i < 3; i++) assertSetting(i, true);
    }

    @Test
    public void eachButtonFlipsItsSetting() {
        for (int i = 0; i < 3; i++) {
            settings.findViewById(BUTTONS[i][0]).performClick();
            assertSetting(i, false);
            settings.findViewById(BUTTONS[i][0]).performClick();
            assertSetting(i, true);
        }
    }

    @Test
    public void musicOffStopsTheMusicServiceAndOnStartsIt() {
        ShadowApplication app = shadowOf(settings.getApplication());
        // The start recorded when the screen opened is cleared, so only starts caused by the
        // clicks remain.
        app.clearStartedServices();
        settings.findViewById(R.id.btnMusic).performClick();
        assertEquals(MusicService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // Turning music off records a stop and no start; turning it on again records a start.
        assertNull(app.getNextStartedService());
        settings.findViewById(R.id.btnMusic).performClick();
        assertEquals(MusicService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }
}
