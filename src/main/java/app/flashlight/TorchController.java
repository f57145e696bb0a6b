/*
 * Holds one audio player, a vibrator and the flashlight state for a caller. The mode field picks
 * the player: 0 builds an ExoPlayer and 1 builds a notification-stream MediaPlayer. play, stop,
 * loadSource and isPlaying each act only on the player for the current mode, and setMode releases
 * both players before building the new one. startFlash picks a camera and hands it to a worker
 * task: BlinkTask on API 23 and up, CameraFlashTask below it. The task and this class share the
 * active flag, read under the handler lock, and clearing it stops the run.
 */
package app.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.valbetor.callschedule.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class TorchController {

    /**
     * 0 selects ExoPlayer and 1 selects MediaPlayer; any other value leaves both players null, so
     * the playback methods do nothing and isPlaying returns false.
     */
    public int mode = 0;
    public Context context;
    public StateListener stateListener;
    public SimpleExoPlayer exoPlayer;
    public MediaPlayer mediaPlayer;
    public Vibrator vibrator;

    /**
     *  Flashlight relevant vars
     */
    public boolean active = false;
    /**
     * In the shown code this handler is used only as the lock that the flash tasks and the legacy
     * camera search hold while they read active.
     */
    public final Handler handler = new Handler();
    /**
     * Set by the camera2 search in startFlash and read by BlinkTask; it is kept across runs rather
     * than cleared.
     */
    public String cameraId = null;
    /**
     * Opened by the legacy path of startFlash; CameraFlashTask releases it and sets it back to
     * null when its run ends.
     */
    public Camera camera = null;

    /**
     * Only the latest task and thread are kept; a call that starts no run leaves the previous ones
     * in place.
     */
    public Runnable flashTask;
    public Thread flashThread;

    public TorchController(Context context, int mode) {
        this.context = context;
        // setMode runs first so the chosen player exists before any playback call.
        setMode(mode);
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * In mode 0 this reports the play-when-ready flag, not whether sound is coming out, so it is
     * already true while buffering. In mode 1, an exception from the player reads as false.
     */
    public boolean isPlaying() {
        boolean result = false;
        if (this.mode == 0)
            result = this.exoPlayer.getPlayWhenReady();
        if (this.mode == 1) {
            try {
                result = this.mediaPlayer.isPlaying();
            } catch (Exception ignore) {}
        }
        return result;
    }

    public void play() {
        if (this.mode == 0) {
            // Setting play-when-ready and then seeking to 0 restarts the loaded item from its
            // beginning even after an earlier play; a source must already be prepared through
            // loadSource.
            this.exoPlayer.setPlayWhenReady(true);
            this.exoPlayer.seekTo(0);
        }
        if (this.mode == 1) {
            this.mediaPlayer.start();
        }
    }

    public void loadSource(Uri source) {
        if (this.mode == 0) {
            // Create dataSourceFactory
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                    this.context, Util.getUserAgent(this.context, "Notification Player")
            );

            // Create extractorsFactory
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory()
                    .setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_INDEX_SEEKING);

            // Create MediaSource
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource
                    .Factory(dataSourceFactory, extractorsFactory);

            ProgressiveMediaSource mediaSource = factory.createMediaSource(MediaItem.fromUri(source));

            // Load media source
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();
        }

        if (this.mode == 1) {
            try {
                String sourceString = source.toString();
                if (sourceString.startsWith("asset:///")) {
                    sourceString = sourceString.replace("asset:///", "");
                    // try-with-resources closes the descriptor once setDataSource has taken the
                    // asset's start offset and length inside the package file.
                    try (AssetFileDescriptor afd = this.context.getResources().getAssets().openFd(sourceString)) {
                        this.mediaPlayer.setDataSource(
                                afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()
                        );
                    }
                } else {
                    this.mediaPlayer.setDataSource(this.context, source);
                }
                this.mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // reset returns the player to its idle state, so a later loadSource can set a new
                // source.
                this.mediaPlayer.reset();
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;

        // Both players are released before either is built, so calling this with the current mode
        // still gives a fresh player and drops any loaded source.
        if (this.exoPlayer != null) {
            this.exoPlayer.release();
            this.exoPlayer = null;
        }

        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        if (this.mode == 0) {
            this.exoPlayer = new SimpleExoPlayer.Builder(this.context).build();

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .build();
            // The true argument lets ExoPlayer manage audio focus for this player.
            this.exoPlayer.setAudioAttributes(audioAttributes, true);

            Player.EventListener playerEventListener = new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    error.printStackTrace();
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // stateListener is read at each event, so a listener assigned after setMode
                    // still receives the events.
                    if (stateListener != null)
                        stateListener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            };

            this.exoPlayer.addListener(playerEventListener);
        }

        if (this.mode == 1) {

            this.mediaPlayer = new MediaPlayer();

            // Setup audio settings
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            // Set audio stream to notification sounds
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

            // Setup listeners
            MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Reset puts the player back to idle, so each sound must be loaded again
                    // before the next play. The listener then gets STATE_ENDED in the same form
                    // that ExoPlayer reports it.
                    mediaPlayer.reset();

                    if (stateListener != null) {
                        stateListener.onPlayerStateChanged(true, Player.STATE_ENDED);
                    }
                }
            };

            MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.stop();
                    mediaPlayer.start();
                }
            };

            this.mediaPlayer.setOnCompletionListener(onCompletionListener);
            this.mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            this.mediaPlayer.setVolume(currentVolume, currentVolume);
        }
    }

    /**
     * Returns at once while a run is active; the running task clears active when it finishes, and
     * a call that starts no run clears it at once.
     * morzeSpeed sets the toggle count (100 or 16) and morzeMode halves the step time.
     */
    public void startFlash(boolean morzeMode, boolean morzeSpeed) {

        // A call made while the flag is set returns without starting another task.
        if (this.active) { return; }
        this.active = true;

        CameraManager cameraManager;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {

                Toast.makeText(this.context, R.string.toast_camera_permission, Toast.LENGTH_LONG).show();
                // No run starts, so a later call may try again.
                this.active = false;
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    // Example: if a back camera with flash is listed first and a front one with
                    // flash later, the loop keeps the back id, then takes the front id and stops.
                    // With only the back camera present, its id stays.
                    String[] CamIDS = cameraManager.getCameraIdList();
                    for (String CamID : CamIDS) {
                        try {
                            CameraCharacteristics camChar = cameraManager.getCameraCharacteristics(CamID);
                            // A front camera with flash ends the search; a back one is kept until then
                            if (camChar.get(CameraCharacteristics.LENS_FACING)
                                    == CameraCharacteristics.LENS_FACING_FRONT &&
                                    camChar.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                                this.cameraId = CamID;
                                break;
                            } else if (camChar.get(CameraCharacteristics.LENS_FACING)
                                    == CameraCharacteristics.LENS_FACING_BACK &&
                                    camChar.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                                this.cameraId = CamID;
                            }

                            // A flag cleared elsewhere, for example by resetActive, ends the
                            // search early.
                            if (!this.active) { break; }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A task starts only when some camera with a flash was found; otherwise the flag
                // is cleared so a later call can try again.
                if (this.cameraId != null) {
                    this.flashTask = new BlinkTask(this, morzeSpeed, morzeMode);
                    this.flashThread = new Thread(this.flashTask);
                    this.flashThread.start();
                } else {
                    this.active = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Without request permission - if run under API 23
                PackageManager packageManager = this.context.getPackageManager();
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ||
                        packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // The device must report both a camera and a flash feature before any camera
                    // is opened.
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        if (this.camera == null) {
                            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                                Camera.getCameraInfo(i, info);
                                // Only the first back-facing camera is tried; the loop breaks
                                // after it whether or not the open succeeded.
                                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                    try {
                                        this.camera = Camera.open(i);
                                    } catch (Exception ignore) {
                                        ignore.printStackTrace();
                                    }
                                    break;
                                }

                                synchronized (this.handler) {
                                    if (!this.active) { break; }
                                }
                            }
                        }

                        // CameraFlashTask takes over the opened camera and releases it when its
                        // run ends.
                        if (this.camera != null) {
                            Camera.Parameters flashParam = this.camera.getParameters();
                            if (flashParam != null) {
                                this.flashTask = new CameraFlashTask(this, morzeSpeed, flashParam, morzeMode);
                                this.flashThread = new Thread(this.flashTask);
                                this.flashThread.start();
                            }
                        } else {
                            this.active = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (this.mode == 0) {
            // Acts only while play-when-ready is set. Seeking to 0 first leaves the player at the
            // start for the next play.
            if (this.exoPlayer != null && this.exoPlayer.getPlayWhenReady()) {
                this.exoPlayer.seekTo(0); // return back
                this.exoPlayer.setPlayWhenReady(false);
                this.exoPlayer.stop();
            }
        }

        if (this.mode == 1) {
            try {
                if (this.mediaPlayer != null) {
                    // Reset returns the MediaPlayer to idle, so the next sound needs loadSource
                    // again.
                    this.mediaPlayer.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing active makes a running flash task stop after its current sleep and ends a camera
     * search in progress. The permission check that follows does not change the flag.
     */
    public void resetActive() {
        this.active = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {

                Toast.makeText(this.context, R.string.toast_camera_permission, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    public void vibrate(long[] pattern, boolean repeat) {
        try {
            // Cancelling first makes the new pattern replace any running one. A repeat index of 0
            // loops the whole pattern, and -1 plays it once. Pattern entries alternate off and on
            // durations in milliseconds, starting with an off delay.
            this.vibrator.cancel();
            int repeatIndex = repeat ? 0 : -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeatIndex));
            } else {
                this.vibrator.vibrate(pattern, repeatIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives ExoPlayer state changes in mode 0, and in mode 1 a STATE_ENDED report each time a
     * sound completes.
     */
    public interface StateListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
