/*
 * Each screen that extends this class starts MusicService on every onStart when the stored music
 * setting is on (it defaults to on when nothing is stored). Only the finishing root screen of the
 * task stops the service.
 */
package com.brasarex.gameofwords;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.brasarex.gameofwords.common.SharedPrefs;

/**
 * Base of the game's screens. Keeps the background music in step with the music setting: it
 * plays while the setting is on and stops when the app's last screen is left.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        if (SharedPrefs.readPrefValues(this, SharedPrefs.MusicKey, true)) {
            startService(new Intent(this, MusicService.class));
        }
    }

    @Override
    protected void onDestroy() {
        // A screen recreated on rotation is not finishing, and a screen above the root is not the
        // task root, so neither stops the music.
        if (isFinishing() && isTaskRoot()) {
            stopService(new Intent(this, MusicService.class));
        }
        super.onDestroy();
    }
}
