/*
 * Turns playback commands into actions on the shared MusicService player and on global state in
 * Constants, then tells the app, widgets and notification about the change. Song commands act on
 * MusicService.player only when it exists. Radio commands hand off to MediaBroadcastManager, and
 * the started and stopped radio events refresh widgets and the service through IntentManager.
 * Shuffle and repeat flip global settings, save them to MusicService.localDataBase, broadcast to
 * the app only when it is open, and always update widgets.
 */
package managers.data;

import android.content.Context;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicService;

import managers.UI.MediaBroadcastManager;
import managers.audioFx.MediaActionHelper;
import managers.other.IntentManager;

import objects.Constants;

public class MusicEventsManager {
    private static String TAG = MusicEventsManager.class.getName();

    /**
     * Pauses before stopping; with no player nothing happens.
     */
    public static void stopEvent(Context context, boolean updateNotification, boolean closeNotification) {
        Log.d(TAG, "stopEvent");
        if (MusicService.player != null) {
            MusicService.player.pause(context);
            MusicService.player.stopPlaying();
        }
    }

    public static void pauseEvent(Context context, boolean updateNotification, boolean closeNotification) {
        Log.d(TAG, "pauseEvent");
        if (MusicService.player != null) {
            MusicService.player.pause(context);
            Log.d(TAG, "pause player");
        }
    }

    public static void pauseRadioEvent(Context context) {
        Log.d(TAG, "pauseRadioEvent");
        MediaBroadcastManager.stopRadio(context);
    }

    public static void stoppedRadioEvent(Context context) {
        Log.d(TAG, "stoppedRadioEvent");
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
        IntentManager.startMusicServiceWithSpecificUpdate(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue(), TAG);
    }

    /**
     * Does nothing while radio is active. With no selected song it starts fresh; with a song and a
     * player it resumes; with a song but no player it clears the selection and starts fresh.
     */
    public static void playEvent(Context context, boolean updateNotification) {
        Log.d(TAG, "playEvent");
        try {
            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                if (Constants.selectedSongToPlay == null) {
                    Log.d(TAG, "Play First Song");
                    playCompletelyNewSongAndPlayer(context);
                } else {
                    if (MusicService.player != null) {
                        Log.w(TAG, "play Event (resume): " + Constants.selectedSongToPlay.getPath());
                        MusicService.player.resumePlaying(context);
                    } else {
                        Log.w(TAG, "play Event and reset song");
                        // Clearing the selection is what lets the fresh start pick the saved
                        // song_id or the first song, since that branch requires no selected song.
                        Constants.selectedSongToPlay = null;//there is no player, so start over with a new song and player
                        playCompletelyNewSongAndPlayer(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the song lists, then plays the saved song_id when nothing is selected, otherwise
     * the first id of currentSongsList.
     */
    private static void playCompletelyNewSongAndPlayer(Context context) {
        // Starting the service does not stop this method; playback below still depends on lists
        // already held in MusicService.
        if (MusicService.songsList == null || MusicService.songsList.isEmpty() || !MusicService.isServiceActive) {
            Log.d(TAG, "service is off");
            IntentManager.startMusicService(context, TAG);
        } else if (MusicService.currentSongsList == null || MusicService.currentSongsList.isEmpty()) {
            // Rebuilds the id list from the loaded songs when it is missing.
            MusicService.currentSongsList = ArrayHelper.getIdsFromSongs(MusicService.songsList);
        }
        if (MusicService.playingSongsList == null ||
                MusicService.playingSongsList.isEmpty()) {
            // Assigns the same list object, so later changes to one list show in the other.
            MusicService.playingSongsList = MusicService.currentSongsList;
        }
        if (MusicService.currentSongsList == null) {
            Log.d(TAG, "currentSongsList is null");
        } else if (MusicService.currentSongsList.isEmpty()) {
            Log.d(TAG, "currentSongsList is empty");
        } else if (Constants.selectedSongToPlay == null &&
                MusicService.localDataBase.getString("song_id") != null &&
                MusicService.localDataBase.getString("song_id").length() > 0) {
            Log.d(TAG, "we have song from localDataBase - " + MusicService.localDataBase.getString("song_id"));
            // Set before playSong in both playing branches so the widget is refreshed for the new
            // song.
            Constants.forceUpdateWidget=true;
            MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(MusicService.localDataBase.getString("song_id")));
        } else {
            Log.d(TAG, "we dont have song from localDataBase - play first song possible");
            Constants.forceUpdateWidget=true;
            MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(MusicService.currentSongsList.get(0)));
        }
    }

    public static void playRadioEvent(Context context) {
        Log.d(TAG, "playRadioEvent");
        MediaBroadcastManager.startRadio(context);
    }

    /**
     * Refreshes the widget helper and service with UPDATE_ACTION, marks widgets playing and
     * bypassed, resumes the player UI and passes null metadata to the media session.
     */
    public static void startedRadioEvent(Context context) {
        Log.d(TAG, "startedRadioEvent");

        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
        IntentManager.startMusicServiceWithSpecificUpdate(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue(), TAG);
        MediaBroadcastManager.playWidgets(context, true);
        MediaBroadcastManager.bypassWidgets(context, true);
        MediaBroadcastManager.continuePlayerUI(context);

        MediaActionHelper.initMediaSessionMetadata(context, null);
    }

    /**
     * Flips the selected song's override432 flag and pushes the new value to the player; a live
     * radio object is also re-pitched. Needs both a selected song and a player, otherwise nothing
     * changes.
     */
    public static void bypassEvent(Context context, boolean updateNotification) {
        Log.d(TAG, "bypassEvent");
        try {
            if (Constants.selectedSongToPlay != null && MusicService.player != null) {
                if (Constants.selectedSongToPlay.isOverride432()) {
                    Constants.selectedSongToPlay.setOverride432(false);
                } else {
                    Constants.selectedSongToPlay.setOverride432(true);
                }
                MusicService.player.setOverridePitch(Constants.selectedSongToPlay.isOverride432(), updateNotification);
                if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                    MediaBroadcastManager.pitchRadio(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bypassRadioEvent(Context context) {
        Log.d(TAG, "bypassRadioEvent");
        MediaBroadcastManager.bypassWidgets(context, true);
    }

    public static void shuffleEvent(Context context, boolean updateNotification) {
        try {
            Log.d(TAG, "shuffleEvent");
            // The new value is saved under "shuffle" before the arrays are reordered.
            Constants.isShuffle = !Constants.isShuffle;
            MusicService.localDataBase.putBoolean("shuffle", Constants.isShuffle);
            ArrayHelper.handleShuffleArray(context);
            if (MusicPlayingHelper.checkIfAppOpened(context)) {
                MediaBroadcastManager.shuffleBroadcast(context);
            }
            MediaBroadcastManager.shuffleWidgets(context, updateNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void repeatEvent(Context context, boolean updateNotification) {
        Log.d(TAG, "repeatEvent");
        // Cycles 0, 1, 2, 0; any value of 2 or more, such as 5, resets to 0, and negatives step up
        // by one.
        if (Constants.repeatMode < 2) {
            Constants.repeatMode++;
        } else {
            Constants.repeatMode = 0;
        }
        MusicService.localDataBase.putInt("repeat", Constants.repeatMode);
        if (MusicPlayingHelper.checkIfAppOpened(context)) {
            MediaBroadcastManager.repeatBroadcast(context);
        }
        MediaBroadcastManager.repeatWidgets(context, updateNotification);
    }


    public static void nextEvent(Context context) {
        Log.d(TAG, "nextEvent");
        MediaActionHelper.nextCommand(context, false);
    }

    public static void previousEvent(Context context) {
        Log.d(TAG, "previousEvent");
        MediaActionHelper.previousCommand(context);
    }
}
