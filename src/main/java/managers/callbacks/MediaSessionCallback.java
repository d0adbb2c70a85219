/*
 * Turns media-session transport controls and media buttons into actions for MusicService. Play,
 * pause, next and previous are sent as TYPE_CALLBACK values through
 * IntentManager.startMusicServiceWithExtra. Seek goes straight to the static player, and stop
 * calls MusicEventsManager directly. Once the service has been collected, service-bound commands
 * are dropped without error.
 */
package managers.callbacks;

import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicService;

import java.lang.ref.WeakReference;

import managers.data.MusicEventsManager;
import managers.other.IntentManager;

import objects.Constants;

/**
 * Transport controls and media buttons of the session. Play, pause, next and previous go to the
 * service as the notification buttons do.
 */
public class MediaSessionCallback extends MediaSessionCompat.Callback {

    private static String TAG = MediaSessionCallback.class.getName();
    /**
     * Held weakly so the session callback does not keep the service alive.
     */
    private WeakReference<MusicService> musicServiceWeakReference;

    public MediaSessionCallback(WeakReference<MusicService> musicServiceWeakReference) {
        this.musicServiceWeakReference = musicServiceWeakReference;
    }

    private void sendToService(int action) {
        Log.d(TAG, "sendToService: " + action);
        if (musicServiceWeakReference.get() != null) {
            IntentManager.startMusicServiceWithExtra(musicServiceWeakReference.get(), action);
        }
    }

    @Override
    public void onPlay() {
        sendToService(Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
    }

    @Override
    public void onPause() {
        sendToService(Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
    }

    @Override
    public void onSkipToNext() {
        sendToService(Constants.TYPE_CALLBACK.NEXT_ACTION.getValue());
    }

    @Override
    public void onSkipToPrevious() {
        sendToService(Constants.TYPE_CALLBACK.PREV_ACTION.getValue());
    }

    @Override
    public void onSeekTo(long pos) {
        // Seeking bypasses the service intent and is ignored while no player exists.
        if (MusicService.player != null) {
            MusicService.player.seekTo(pos, true);
        }
    }

    @Override
    public void onStop() {
        if (musicServiceWeakReference.get() != null) {
            // Stop is handled in place rather than sent as an intent action.
            MusicEventsManager.stopEvent(musicServiceWeakReference.get(), true, false);
        }
    }
}
