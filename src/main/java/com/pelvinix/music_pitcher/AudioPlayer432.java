package com.pelvinix.music_pitcher;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import java.lang.ref.WeakReference;

import managers.callbacks.OnPlayerChangedListener;
import managers.callbacks.OnPlayerUIChangedListener;
import managers.data.MusicPlayingHelper;

import objects.Constants;

import view.custom.EqualizerControlsView;

/**
 * Plays one local file or stream URL with MediaPlayer and shifts its pitch, without changing the
 * tempo, to 432 Hz tuning (PURE) or to 528 Hz tuning (NONE, LOVE). A bypassed song keeps its
 * original 440 Hz pitch. The current player, the listeners and isLoading are shared statics.
 */
public class AudioPlayer432 {

    private static String TAG = AudioPlayer432.class.getName();
    private static final long PROGRESS_INTERVAL = 1000;

    /**
     * True while a player prepares its source.
     */
    public static boolean isLoading = false;

    private static AudioPlayer432 currentPlayer;
    private static OnPlayerChangedListener onPlayerChangedListener;
    private static WeakReference<OnPlayerUIChangedListener> onPlayerUIChangedListener;
    private static final Handler progressHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String path;
    private MediaPlayer mediaPlayer;
    private boolean isPrepared;
    private boolean isPaused;
    private boolean startWhenPrepared;
    private boolean overridePitch;
    // the pitch ratio last given to the player
    private float pitch = 1f;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isPlayerPlaying()) {
                    OnPlayerUIChangedListener listener = onPlayerUIChangedListener != null ? onPlayerUIChangedListener.get() : null;
                    if (listener != null) {
                        long duration = mediaPlayer.getDuration();
                        long position = mediaPlayer.getCurrentPosition();
                        listener.onTrackProgressChanged(duration, position, duration > 0 ? position * 100.0 / duration : 0);
                    }
                    progressHandler.postDelayed(this, PROGRESS_INTERVAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private AudioPlayer432(Context context, String path) {
        this.context = context.getApplicationContext();
        this.path = path;
        this.overridePitch = Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.isOverride432();
    }

    /**
     * Creates the player for the path and starts it, or only prepares it when
     * Constants.onlyPreparePlayer is set (restoring the last song), which holds for this player only.
     */
    public static AudioPlayer432 getInstance(Context context, String path) {
        Log.d(TAG, "getInstance: " + path);
        currentPlayer = new AudioPlayer432(context, path);
        currentPlayer.preparePlayer(!Constants.onlyPreparePlayer);
        Constants.onlyPreparePlayer = false;
        return currentPlayer;
    }

    public static void setOnPlayerChangedListener(OnPlayerChangedListener listener) {
        onPlayerChangedListener = listener;
    }

    /**
     * Held weakly, since the listener is the Main activity.
     */
    public static void setOnPlayerUIChangedListener(OnPlayerUIChangedListener listener) {
        onPlayerUIChangedListener = new WeakReference<>(listener);
    }

    /**
     * Duration of the current track in ms, 0 while nothing is prepared.
     */
    public static long getDuration() {
        if (currentPlayer != null && currentPlayer.isPrepared) {
            return currentPlayer.mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * The audio session of the current MediaPlayer, which the equaliser sits on; 0 (the output mix) without one.
     */
    public static int getAudioSessionId() {
        return currentPlayer != null && currentPlayer.mediaPlayer != null ? currentPlayer.mediaPlayer.getAudioSessionId() : 0;
    }

    public static void stopPlayingCompletely() {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
    }

    private void preparePlayer(boolean startWhenPrepared) {
        this.startWhenPrepared = startWhenPrepared;
        isPaused = !startWhenPrepared;
        isPrepared = false;
        isLoading = true;
        try {
            mediaPlayer = new MediaPlayer();
            EqualizerControlsView.followPlayer(mediaPlayer.getAudioSessionId());
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(TAG, "onPrepared: " + path);
                    isPrepared = true;
                    isLoading = false;
                    if (AudioPlayer432.this.startWhenPrepared) {
                        startPlayer();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "onCompletion: " + path);
                    progressHandler.removeCallbacks(progressRunnable);
                    isPaused = true;
                    if (onPlayerChangedListener != null) {
                        onPlayerChangedListener.onTrackEnded();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "onError: " + what + " / " + extra + " - " + path);
                    playerError();
                    return true;
                }
            });
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            playerError();
        }
    }

    private void playerError() {
        release();
        isPaused = true;
        if (onPlayerChangedListener != null) {
            onPlayerChangedListener.onPlayerError(path);
        }
    }

    private void startPlayer() {
        MusicPlayingHelper.initAudioManager(context);
        mediaPlayer.start();
        applyPitch();
        isPaused = false;
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
        if (onPlayerChangedListener != null) {
            onPlayerChangedListener.onTrackStarted();
        }
    }

    /**
     * Pitch only, at normal speed. The ratio is 432/440 for PURE and 444/440 (528 Hz tuning)
     * otherwise; a bypassed song keeps 1.
     */
    private void applyPitch() {
        pitch = 1f;
        if (!overridePitch) {
            if (Constants.whichPitch == Constants.SWITCH_PITCH.PURE.getValue()) {
                pitch = Constants.pitchRatio432Change;
            } else {
                pitch = Constants.pitchRatio528Change;
            }
        }
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(1f).setPitch(pitch));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void release() {
        progressHandler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        isPrepared = false;
        isLoading = false;
    }

    /**
     * Hard stop without any callback, used before a player is replaced.
     */
    public void stopImmediate() {
        Log.d(TAG, "stopImmediate");
        release();
        isPaused = true;
    }

    public void stopPlaying() {
        Log.d(TAG, "stopPlaying");
        release();
        isPaused = true;
        if (onPlayerChangedListener != null) {
            onPlayerChangedListener.onTrackPaused();
        }
    }

    /**
     * A player still preparing is dropped; resumePlaying prepares it again.
     */
    public void pause(Context context) {
        Log.d(TAG, "pause");
        if (isPlayerPlaying()) {
            mediaPlayer.pause();
        } else if (!isPrepared) {
            release();
        }
        progressHandler.removeCallbacks(progressRunnable);
        isPaused = true;
        if (onPlayerChangedListener != null) {
            onPlayerChangedListener.onTrackPaused();
        }
    }

    public void resumePlaying(Context context) {
        Log.d(TAG, "resumePlaying");
        if (mediaPlayer == null) {
            preparePlayer(true);
        } else if (isPrepared) {
            startPlayer();
        } else {
            startWhenPrepared = true;
            isPaused = false;
        }
    }

    public boolean isPlayerPlaying() {
        try {
            return mediaPlayer != null && isPrepared && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Paused, stopped, finished or only prepared. A player that is preparing to play is neither
     * playing nor paused.
     */
    public boolean isPlayerPaused() {
        return isPaused;
    }

    /**
     * Position in ms.
     */
    public long getPlayedDuration() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Seeks to ms; with play set a paused player goes on playing from there.
     */
    public void seekTo(long ms, boolean play) {
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.seekTo((int) ms);
            if (play && !isPlayerPlaying()) {
                startPlayer();
            }
        }
    }

    /**
     * override true plays the original 440 Hz pitch. A paused player takes the new pitch when it
     * starts again.
     */
    public void setOverridePitch(boolean override, boolean updateNotification) {
        Log.d(TAG, "setOverridePitch: " + override);
        overridePitch = override;
        if (isPlayerPlaying()) {
            applyPitch();
        }
        if (onPlayerChangedListener != null) {
            onPlayerChangedListener.onPitchChanged(override, updateNotification);
        }
    }

    public boolean isBypassedPitch() {
        return overridePitch;
    }
}
