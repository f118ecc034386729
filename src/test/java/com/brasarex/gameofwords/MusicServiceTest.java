/*
 * Robolectric tests for MusicService's player lifecycle. setUp creates the service and delivers
 * one start command. The tests check that the player loops and plays, that a second start keeps
 * the same player, and that destroy releases it and clears the field.
 */
package com.brasarex.gameofwords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private ServiceController<MusicService> service;

    @Before
    public void setUp() {
        // Media is allowed before the service is built, because the first start command in setUp
        // creates and starts the player.
        TestSupport.allowMedia();
        // Flags 0 and start id 1. A later start uses id 2 to stand for another screen starting the
        // service.
        service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
    }

    @Test
    public void playsTheMusicInALoop() {
        assertTrue(service.get().player.isPlaying());
        assertTrue(service.get().player.isLooping());
    }

    @Test
    public void anotherStartKeepsThePlayingPlayer() {
        MediaPlayer player = service.get().player;
        service.startCommand(0, 2);
        assertSame(player, service.get().player);
        assertTrue(player.isPlaying());
    }

    @Test
    public void destroyReleasesThePlayer() {
        MediaPlayer player = service.get().player;
        service.destroy();
        assertNull(service.get().player);
        // The player is released, so it ends in the END state while the service's field is null.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
