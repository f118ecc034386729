/*
 * Shows a splash screen that reveals eleven letter images one by one on a half-second timer, then
 * opens HomeActivity and closes itself. onCreate reads the effects preference and collects the
 * image views, in reveal order, into imageViews. It takes the playback volume from the music
 * stream and loads the key and bell sounds only when effects are on. It then starts a 6.5-second
 * countdown. Each tick uses counter as an index into imageViews, and the finish callback rings the
 * bell and moves on. Any exception during setup skips the animation and goes straight to
 * HomeActivity.
 */
package com.brasarex.gameofwords;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brasarex.gameofwords.common.Common;
import com.brasarex.gameofwords.common.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    SoundPool soundPool;
    int soundKeyID, soundBellID;
    float volume;
    /**
     * Starts at -1 because CountDownTimer fires its first tick as soon as it starts, so that tick
     * reveals nothing and the next eleven ticks use indexes 0 to 10.
     */
    int counter = -1;
    List<ImageView> imageViews;
    /**
     * Defaults to on when no preference is stored; it also guards every soundPool call, because
     * soundPool is only created when this is true.
     */
    boolean playEffectsSound = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView, because the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        try {
            //hide action bar
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            //read game effects value from preference
            playEffectsSound = SharedPrefs.readPrefValues(this, SharedPrefs.EffectsKey, true);
            SharedPrefs.savePrefKeys(this, SharedPrefs.SeekKey, 0);

            imageViews = new ArrayList<>();

            // The order of these calls fixes the reveal order, since each call appends its view to
            // imageViews.
            initializeImageView(R.id.iv1);
            initializeImageView(R.id.iv2);
            initializeImageView(R.id.iv3);
            initializeImageView(R.id.iv4);
            initializeImageView(R.id.iv5);
            initializeImageView(R.id.iv6);
            initializeImageView(R.id.iv7);
            initializeImageView(R.id.iv8);
            initializeImageView(R.id.iv9);
            initializeImageView(R.id.iv10);
            initializeImageView(R.id.iv11);

            //control the volume, used hardware volume button
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Gives a 0 to 1 ratio for SoundPool.play, for example 7 of 15 steps gives about 0.47,
            // used for both channels.
            volume = actualVolume / maxVolume;

            if (playEffectsSound) {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                soundKeyID = soundPool.load(this, R.raw.key, 1);
                soundBellID = soundPool.load(this, R.raw.bell, 1);
            }


            // 6500 ms at 500 ms steps gives about thirteen ticks, enough for the skipped first
            // tick plus eleven reveals.
            new CountDownTimer(6500, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // Skips the first tick (-1) and any tick past the last index, since
                        // imageViews holds exactly eleven views.
                        if (counter < 0 || counter > 10) {
                            //do nothing
                        } else {
                            ImageView imageView = imageViews.get(counter);
                            // Swaps in the image that Common.getImageByLetter returns for the
                            // view's tag letter with the flag set to true.
                            imageView.setImageResource(Common.getImageByLetter(imageView.getTag().toString(), true));

                            if (playEffectsSound) {
                                soundPool.play(soundKeyID, volume, volume, 1, 0, 1f);
                            }
                        }

                        // Runs on skipped ticks too, so -1 advances to 0 for the first reveal.
                        counter++;
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFinish() {
                    if (playEffectsSound) {
                        soundPool.play(soundBellID, volume, volume, 1, 0, 1f);
                    }

                    //go to home activity
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                }
            }.start();
        } catch (Exception ex) {
            // This branch is reached when setup throws, so the bell only plays if the sounds were
            // loaded before the failure.
            if (playEffectsSound) {
                soundPool.play(soundBellID, volume, volume, 1, 0, 1f);
            }

            //go to home activity
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Appends to imageViews, so the list index equals the call order in onCreate.
     */
    private ImageView initializeImageView(int rID) {
        ImageView iv = findViewById(rID);
        imageViews.add(iv);

        return iv;
    }

    /**
     * Ignores back so the splash cannot be left before the timer hands over to HomeActivity.
     */
    @Override
    public void onBackPressed() {
        //Do nothing;
    }
}
