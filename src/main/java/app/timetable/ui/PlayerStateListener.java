package app.timetable.ui;

import com.google.android.exoplayer2.Player;

import app.flashlight.TorchController;

public final class PlayerStateListener implements TorchController.StateListener {
    public final TimetableManager controller;
    public final TorchController player;

    public PlayerStateListener(TimetableManager controller, TorchController player) {
        this.controller = controller;
        this.player = player;
    }

    /**
     * In STATE_ENDED with playWhenReady set, the player restarts only if repeat is enabled.
     * Its vibration is cancelled either way.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady) {
            if (playbackState == Player.STATE_ENDED) {
                if (controller.storage.repeatEnabled) {
                    player.play();
                }
                player.vibrator.cancel();
            }
        }
    }
}
