package managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvinix.music_pitcher.Main;

import java.lang.ref.WeakReference;

import managers.audioFx.MediaActionHelper;
import managers.data.MusicPlayingHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

/**
 * Commands from other apps. The command is the action or the extra under
 * Constants.EXTERNAL_INTENT_ACTION and ends in PLAY_SONG, ALBUM, ARTIST, GENRE or PLAYLIST (e.g.
 * "com.pelvinix.music_pitcher.intent.external.PLAY_SONG"); the caller's extras give song_id or
 * song_path, album_id, artist, genre or playlist_id.
 */
public class ExternalIntentReceiver extends BroadcastReceiver {

    private static String TAG = ExternalIntentReceiver.class.getName();

    /**
     * A broadcast from another app goes to the open app in the local form Main builds itself, or
     * starts Main with it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent.getAction());
        if (MusicPlayingHelper.checkIfAppOpened(context)) {
            Intent localIntent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            localIntent.putExtra(Constants.EXTERNAL_INTENT_ACTION, intent.getAction());
            localIntent.putExtras(intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        } else {
            Intent mainIntent = new Intent(intent);
            mainIntent.setClass(context, Main.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }

    public static void handleExternalIntent(WeakReference<Main> mainWeakReference, Intent intent) {
        String action = intent.getStringExtra(Constants.EXTERNAL_INTENT_ACTION);
        Log.d(TAG, "handleExternalIntent: " + action);
        if (action == null || mainWeakReference.get() == null) {
            return;
        }
        try {
            if (action.endsWith("PLAY_SONG")) {
                Song song = IntentManager.getSong(intent);
                if (song != null) {
                    MediaActionHelper.playSong(mainWeakReference.get(), song);
                }
            } else if (action.endsWith("ALBUM")) {
                IntentManager.goAlbum(mainWeakReference, intent);
            } else if (action.endsWith("ARTIST")) {
                IntentManager.goArtist(mainWeakReference, intent);
            } else if (action.endsWith("GENRE")) {
                IntentManager.goGenre(mainWeakReference, intent);
            } else if (action.endsWith("PLAYLIST")) {
                IntentManager.goPlaylist(mainWeakReference, intent, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
