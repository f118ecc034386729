/*
 * Shows three on/off settings, hints, music and sound effects, each stored as a boolean in
 * SharedPrefs with true as the default. onCreate reads each value, writes it back so it is stored
 * explicitly, and sets the button's label and top icon to match. btnClick flips the stored value
 * and updates the same button. The music setting also starts or stops MusicService, so the service
 * follows the saved choice both on entering the screen and on every toggle.
 */
package com.brasarex.gameofwords;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.brasarex.gameofwords.common.SharedPrefs;

public class SettingsActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // One animation object is shared by several buttons, so buttons using the same animation
        // move together.
        Animation bounce = AnimationUtils.loadAnimation(this,R.anim.bounce);
        Animation bounceRight = AnimationUtils.loadAnimation(this,R.anim.bounce_right);

        Button btn_hint = findViewById(R.id.btnHint);
        btn_hint.setAnimation(bounceRight);
        if (SharedPrefs.readPrefValues(this,SharedPrefs.HintKey,true)) {
            // Writing back the value just read stores an explicit true on first launch, when the
            // key did not exist yet.
            SharedPrefs.savePrefKeys(this,SharedPrefs.HintKey,true);
            btn_hint.setText(R.string.hint_on);
            btn_hint.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hint_on, 0, 0);
        }
        else {
            SharedPrefs.savePrefKeys(this,SharedPrefs.HintKey,false);
            btn_hint.setText(R.string.hint_off);
            btn_hint.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_hint_off,0,0);
        }

        Button btn_music = findViewById(R.id.btnMusic);
        btn_music.setAnimation(bounce);
        if (SharedPrefs.readPrefValues(this,SharedPrefs.MusicKey,true)) {
            SharedPrefs.savePrefKeys(this,SharedPrefs.MusicKey,true);
            btn_music.setText(R.string.music_on);
            btn_music.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_music_on,0,0);
            //start background music
            startService(new Intent(this, MusicService.class));
        }
        else {
            SharedPrefs.savePrefKeys(this,SharedPrefs.MusicKey,false);
            btn_music.setText(R.string.music_off);
            btn_music.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_music_off,0,0);
            //stop background music
            stopService(new Intent(this, MusicService.class));
        }

        Button btn_effects = findViewById(R.id.btnEffects);
        btn_effects.setAnimation(bounceRight);
        if (SharedPrefs.readPrefValues(this,SharedPrefs.EffectsKey,true)) {
            SharedPrefs.savePrefKeys(this,SharedPrefs.EffectsKey,true);
            btn_effects.setText(R.string.effects_on);
            btn_effects.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_music_on,0,0);
        }
        else {
            SharedPrefs.savePrefKeys(this,SharedPrefs.EffectsKey,false);
            btn_effects.setText(R.string.effects_off);
            btn_effects.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_music_off,0,0);
        }
    }

    /**
     * Flips the setting of the tapped button: it reads the current value with default true, saves
     * the opposite, then updates that button's text and icon. Example: music stored as true is
     * saved as false, the label becomes music_off and MusicService is stopped. The cast requires
     * every view wired to this handler to be a Button. Ids other than the three listed do nothing.
     */
    public void btnClick(View v) {
        Button mybtn = (Button)v;
        switch (v.getId()) {
            case R.id.btnHint:
                if (SharedPrefs.readPrefValues(this, SharedPrefs.HintKey, true)) {
                    SharedPrefs.savePrefKeys(this, SharedPrefs.HintKey, false);
                    mybtn.setText(R.string.hint_off);
                    mybtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hint_off, 0, 0);
                } else {
                    SharedPrefs.savePrefKeys(this, SharedPrefs.HintKey, true);
                    mybtn.setText(R.string.hint_on);
                    mybtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hint_on, 0, 0);
                }
                break;
            case R.id.btnMusic:
                if (SharedPrefs.readPrefValues(this, SharedPrefs.MusicKey, true)){
                    SharedPrefs.savePrefKeys(this,SharedPrefs.MusicKey,false);
                    mybtn.setText(R.string.music_off);
                    mybtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_music_off,0,0);
                    //stop background music
                    stopService(new Intent(this, MusicService.class));
                }
                else {
                    SharedPrefs.savePrefKeys(this,SharedPrefs.MusicKey,true);
                    mybtn.setText(R.string.music_on);
                    mybtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_music_on,0,0);
                    //start background music
                    startService(new Intent(this, MusicService.class));
                }
                break;
            case R.id.btnEffects:
                if (SharedPrefs.readPrefValues(this, SharedPrefs.EffectsKey, true)){
                    SharedPrefs.savePrefKeys(this,SharedPrefs.EffectsKey,false);
                    mybtn.setText(R.string.effects_off);
                    mybtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_music_off,0,0);
                }
                else {
                    SharedPrefs.savePrefKeys(this,SharedPrefs.EffectsKey,true);
                    mybtn.setText(R.string.effects_on);
                    mybtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_music_on,0,0);
                }
                break;

        }
    }
}
