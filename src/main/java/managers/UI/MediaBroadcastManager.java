/*
 * Static helpers that send the app's player and scan events to its UI. In-app messages go out as
 * local broadcasts on Constants.BROADCAST_INTENT_ACTION. Inner callbacks put an int TYPE_CALLBACK
 * value under INTENT_INNER_ACTION, with an optional string array. Async results put an ASYNC_TYPE
 * value under INTENT_CALLBACK_ASYNC_ACTION, with their payload under one of the
 * INTENT_INNER_ASYNC_* keys. Widget and notification refreshes do not broadcast; they go through
 * IntentManager. The radio started, stopped and pitch helpers also record a MusicEventsManager
 * event after broadcasting.
 */
package managers.UI;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedList;

import managers.audioFx.MediaActionHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.MediaFolder;

/**
 * Local broadcasts to the open app (LocalMusicBroadcastReceiver) and refresh requests for the
 * widget and the notification. Inner callbacks carry "inner_callback_action", async results
 * "callback_async_callback_action".
 */
public class MediaBroadcastManager {

    /**
     * The fully qualified class name, used as the log tag and passed to helpers that take a caller
     * tag.
     */
    private static String TAG = MediaBroadcastManager.class.getName();

    /**
     * The convenience form for callbacks that carry only their type and no strings.
     */
    public static void sendInnerBroadcast(Context context, int typeCallback) {
        sendInnerBroadcast(context, typeCallback, null);
    }

    /**
     * Every inner callback, with or without strings, is built and sent here.
     */
    private static void sendInnerBroadcast(Context context, int typeCallback, String[] extraStrings) {
        Log.d(TAG, "sendInnerBroadcast: " + typeCallback);
        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // this action.
        Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
        intent.putExtra(Constants.INTENT_INNER_ACTION, typeCallback);
        // With no strings, the "extra_strings" key is left out entirely, so receivers must cope
        // with it being absent.
        if (extraStrings != null) {
            intent.putExtra("extra_strings", extraStrings);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Starts every async result intent with its type; callers add the payload themselves before
     * sending.
     */
    private static Intent createAsyncIntent(int asyncType) {
        Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
        intent.putExtra(Constants.INTENT_CALLBACK_ASYNC_ACTION, asyncType);
        return intent;
    }

    private static void sendAsyncBroadcast(Context context, Intent intent) {
        // The -1 default shows up in the log only for an intent not built by createAsyncIntent.
        Log.d(TAG, "sendAsyncBroadcast: " + intent.getIntExtra(Constants.INTENT_CALLBACK_ASYNC_ACTION, -1));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //region - Player and radio
    public static void newPlayerBroadcast(Context context) {
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.NEW_PLAYER.getValue());
    }

    public static void startedRadio(Context context) {
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_STARTED.getValue());
        // The UI broadcast goes out before the event is recorded.
        MusicEventsManager.startedRadioEvent(context);
    }

    public static void stoppedRadio(Context context) {
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_STOPPED.getValue());
        MusicEventsManager.stoppedRadioEvent(context);
    }

    /**
     * Stops the radio stream itself. It never sends RADIO_STOP: the receiver answers that by
     * pressing the radio stop button, which calls this again.
     */
    public static void stopRadio(Context context) {
        // Does nothing unless the selected item is an active radio stream.
        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            MediaActionHelper.stopStreaming(context, true);
        }
    }

    /**
     * With the app open the radio page restarts the station (RADIO_START); otherwise the service
     * plays the selected station again.
     */
    public static void startRadio(Context context) {
        // If the app is not open and the selected item is not live radio, neither branch runs and
        // nothing happens.
        if (MusicPlayingHelper.checkIfAppOpened(context)) {
            sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_START.getValue());
        } else if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
        }
    }

    public static void pitchRadio(Context context) {
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_PITCH.getValue());
        MusicEventsManager.bypassRadioEvent(context);
    }

    public static void votedRadio(Context context, String stationId, int position) {
        Log.d(TAG, "votedRadio: " + position);
        // The position is only logged; receivers get the station id as the sole entry of
        // extra_strings.
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_VOTED.getValue(), new String[]{stationId});
    }

    public static void continuePlayerUI(Context context) {
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
    }

    public static void shuffleBroadcast(Context context) {
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
    }

    public static void repeatBroadcast(Context context) {
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.REPEAT.getValue());
    }
    //endregion

    //region - Widgets and notification
    public static void playWidgets(Context context, boolean updateNotification) {
        // Widget and notification use separate enums, so each refresh passes both matching values.
        updateWidgets(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue(), updateNotification);
    }

    public static void shuffleWidgets(Context context, boolean updateNotification) {
        updateWidgets(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.SHUFFLE.getValue(), updateNotification);
    }

    public static void repeatWidgets(Context context, boolean updateNotification) {
        updateWidgets(context, Constants.TYPE_CALLBACK.REPEAT.getValue(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.REPEAT.getValue(), updateNotification);
    }

    public static void bypassWidgets(Context context, boolean updateNotification) {
        updateWidgets(context, Constants.TYPE_CALLBACK.BYPASS.getValue(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.BYPASS.getValue(), updateNotification);
    }

    /**
     * The widget refresh always happens; the notification refresh only when the flag is true. For
     * example, shuffleWidgets(context, false) updates only the widgets.
     */
    private static void updateWidgets(Context context, int widgetCallback, int notificationCallback, boolean updateNotification) {
        IntentManager.startWidgetUiHelper(context, widgetCallback);
        if (updateNotification) {
            IntentManager.startMusicServiceWithSpecificUpdate(context, notificationCallback, TAG);
        }
    }
    //endregion

    //region - Async results
    public static void songScanUIBroadcast(Context context) {
        sendAsyncBroadcast(context, createAsyncIntent(Constants.ASYNC_TYPE.SONG_SCAN.getValue()));
    }

    public static void songsExtraScanUIBroadcast(Context context, boolean needsPopulate) {
        Intent intent = createAsyncIntent(Constants.ASYNC_TYPE.SONGS_EXTRA_SCAN.getValue());
        // The flag travels under the shared INTENT_INNER_ASYNC_BOOLEAN key; receivers must use
        // ASYNC_TYPE to tell what it means.
        intent.putExtra(Constants.INTENT_INNER_ASYNC_BOOLEAN, needsPopulate);
        sendAsyncBroadcast(context, intent);
    }

    public static void playlistSongScanUIBroadcast(Context context, LinkedList<String> songs) {
        Intent intent = createAsyncIntent(Constants.ASYNC_TYPE.PLAYLIST_SCAN.getValue());
        // putStringArrayListExtra needs an ArrayList, so the LinkedList is copied into one; a null
        // list stays a null extra.
        intent.putStringArrayListExtra(Constants.INTENT_INNER_ASYNC_ARRAY, songs != null ? new ArrayList<>(songs) : null);
        sendAsyncBroadcast(context, intent);
    }

    public static void playlistCreationSongScanUIBroadcast(Context context, LinkedList<String> songs) {
        Intent intent = createAsyncIntent(Constants.ASYNC_TYPE.PLAYLIST_CREATION_SCAN.getValue());
        intent.putStringArrayListExtra(Constants.INTENT_INNER_ASYNC_ARRAY, songs != null ? new ArrayList<>(songs) : null);
        sendAsyncBroadcast(context, intent);
    }

    public static void filesScanUIBroadcast(Context context, LinkedList<MediaFolder> folders, LinkedList<String> files) {
        Intent intent = createAsyncIntent(Constants.ASYNC_TYPE.FILES_SCAN.getValue());
        // Folders and file names go under separate parcelable and string keys, each copied into an
        // ArrayList for the Intent API.
        intent.putParcelableArrayListExtra(Constants.INTENT_INNER_ASYNC_PARACELABLE, new ArrayList<>(folders));
        intent.putStringArrayListExtra(Constants.INTENT_INNER_ASYNC_ARRAY, new ArrayList<>(files));
        sendAsyncBroadcast(context, intent);
    }

    public static void radioScanUIBroadcast(Context context) {
        sendAsyncBroadcast(context, createAsyncIntent(Constants.ASYNC_TYPE.RADIO_SCAN.getValue()));
    }

    public static void selectSongUIBroadcast(Context context, int index) {
        Intent intent = createAsyncIntent(Constants.ASYNC_TYPE.SONG_SELECT.getValue());
        // The index goes under INTENT_INNER_ASYNC_INT.
        intent.putExtra(Constants.INTENT_INNER_ASYNC_INT, index);
        sendAsyncBroadcast(context, intent);
    }

    public static void lyricsScanUIBroadcast(Context context, String lyrics) {
        // The three lyrics results share the string key and differ only in ASYNC_TYPE.
        sendAsyncStringBroadcast(context, Constants.ASYNC_TYPE.LYRICS_LOAD.getValue(), lyrics);
    }

    public static void lyricsSearchUIBroadcast(Context context, String lyrics) {
        sendAsyncStringBroadcast(context, Constants.ASYNC_TYPE.LYRICS_SEARCH.getValue(), lyrics);
    }

    public static void lyricsUpdateUIBroadcast(Context context, String lyrics) {
        sendAsyncStringBroadcast(context, Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue(), lyrics);
    }

    public static void nextSongUIBroadcast(Context context, String songId) {
        sendAsyncStringBroadcast(context, Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue(), songId);
    }

    /**
     * url is a found cover, or "FINISHED" when a whole search has ended.
     */
    public static void artSearchUIBroadcast(Context context, String url) {
        // The "FINISHED" marker shares the INTENT_INNER_ASYNC_STRING key with real URLs, so
        // receivers have to compare against it.
        sendAsyncStringBroadcast(context, Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue(), url);
    }

    public static void artUpdateUIBroadcast(Context context) {
        // Only the type is sent; receivers must reload the saved art themselves.
        sendAsyncBroadcast(context, createAsyncIntent(Constants.ASYNC_TYPE.SONG_ALBUM_ART_SAVE.getValue()));
    }

    public static void artistArtUIBroadcast(Context context, boolean refreshArtists) {
        Intent intent = createAsyncIntent(Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue());
        intent.putExtra(Constants.INTENT_INNER_ASYNC_BOOLEAN, refreshArtists);
        sendAsyncBroadcast(context, intent);
    }

    public static void updateSongListPitchUIBroadcast(Context context, boolean override432) {
        Intent intent = createAsyncIntent(Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue());
        intent.putExtra(Constants.INTENT_INNER_ASYNC_BOOLEAN, override432);
        sendAsyncBroadcast(context, intent);
    }

    public static void combinedPlaylistAlbumsUIBroadcast(Context context, byte[] albumArt) {
        Intent intent = createAsyncIntent(Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue());
        // The raw image bytes go in the intent itself, under INTENT_INNER_ASYNC_BYTES.
        intent.putExtra(Constants.INTENT_INNER_ASYNC_BYTES, albumArt);
        sendAsyncBroadcast(context, intent);
    }

    /**
     * Used by every async result whose payload is one string; a null value is stored as a null
     * extra.
     */
    private static void sendAsyncStringBroadcast(Context context, int asyncType, String value) {
        Intent intent = createAsyncIntent(asyncType);
        intent.putExtra(Constants.INTENT_INNER_ASYNC_STRING, value);
        sendAsyncBroadcast(context, intent);
    }
    //endregion
}
