/*
 * Runs the bell as a bound service. onCreate builds the TorchController player and an active media
 * session whose callback does the ringing, and setState publishes each playback state on that
 * session. Clients reach the service through LocalBinder. The stop path runs when the player
 * reports that the sound has ended, and onDestroy also runs it before it releases the session.
 */
package com.valbetor.classtimetable.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

import app.flashlight.TorchController;
import app.timetable.ui.ScheduleStorage;
import app.timetable.ui.TimetableManager;

/**
 * The bell player. TimetableManager binds it and plays the bell through the media session, whose
 * playback states it turns into BELL_EVENT broadcasts.
 */
public class PlayerService extends Service {
    public final LocalBinder binder = new LocalBinder();
    public MediaSessionCompat mediaSession;
    /**
     * Plays the sound and also drives the vibrator and torch; its kind is taken from
     * storage.playerType once, in onCreate.
     */
    public TorchController player;

    /**
     * Play rings the bundled bell sound and, by the settings, vibrates and blinks the torch; stop
     * ends all of it. The state goes back to stopped when the sound ends.
     */
    public final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            TimetableManager manager = TimetableManager.instance;
            ScheduleStorage storage = manager.storage;
            // A bell that is still ringing is stopped first, so a new play starts the sound from
            // the beginning.
            if (player.isPlaying())
                player.stop();
            player.loadSource(Uri.parse("asset:///alert.mp3"));
            player.play();
            if (storage.bellVibro)
                player.vibrate(manager.alarmPattern, false);
            if (storage.bellFlash)
                player.startFlash(true, false);
            // PLAYING is published only after the sound, vibration and torch have been started.
            setState(PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        public void onStop() {
            player.stop();
            // Vibration is cancelled on every stop, while the torch is reset only when the flash
            // setting is on.
            player.vibrator.cancel();
            if (TimetableManager.instance.storage.bellFlash)
                player.resetActive();
            setState(PlaybackStateCompat.STATE_STOPPED);
        }
    };

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new TorchController(this, TimetableManager.instance.storage.playerType);
        player.stateListener = new TorchController.StateListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only STATE_ENDED is acted on, and other player states leave the session
                // unchanged.
                if (playbackState == Player.STATE_ENDED)
                    sessionCallback.onStop();
            }
        };
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        mediaSession.setCallback(sessionCallback);
        // The session is made active and given STOPPED inside onCreate, so it has a defined state
        // before any client binds.
        mediaSession.setActive(true);
        setState(PlaybackStateCompat.STATE_STOPPED);
    }

    public void setState(int state) {
        // Every state keeps play and stop available, has no known position and a speed of 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The stop path runs first, while the session still exists to take the STOPPED state.
        sessionCallback.onStop();
        mediaSession.release();
        player.setMode(-1);
        super.onDestroy();
    }
}
