/*
 * A started service that owns one looping MediaPlayer. The first start command creates and starts
 * it, and later start commands leave it untouched. Destroying the service stops, releases and
 * clears it, so a later start builds a new player.
 */
package com.brasarex.gameofwords;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the background music in a loop from its start until it is stopped.
 */
public class MusicService extends Service {
    MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again by every screen, so only the first start creates the player.
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.music);
            player.setLooping(true);
            player.start();
        }
        // START_STICKY asks the system to recreate a killed service; the new instance starts with
        // player null, so the music restarts from the beginning.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
