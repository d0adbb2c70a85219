/*
 * Runs the app's background jobs as a JobIntentService: callers enqueue an Intent whose integer
 * action extra selects one task, with string and boolean array extras as its arguments, and
 * onHandleWork dispatches it. Most tasks read and write static shared state in Constants and
 * MusicService, such as the song lists, the selected song, the scan flags and the local list
 * store. They then report to the UI through a MediaBroadcastManager broadcast. Scanning covers
 * device songs, extra tag data, playlists and folders. Other tasks fetch radio track data, lyrics
 * and album art over the network, write lyrics and pitch bookmarks, keep the recent-song and
 * recent-radio lists, shuffle, and build a combined playlist header image. Failures are caught and
 * printed, so a task either broadcasts a default result or sends nothing.
 */
package managers.other;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.glidebitmappool.GlideBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import managers.UI.MediaBroadcastManager;
import managers.UI.ImagesHelper;
import managers.UI.WidgetUiHelper;
import managers.data.ArrayHelper;
import managers.data.Id3Helper;
import managers.data.MusicPlayingHelper;
import managers.data.playlists.PlayListsManager;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.XmlHelper;

import objects.Constants;
import objects.MediaFolder;
import objects.PlayList;
import objects.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * JobIntentService runs onHandleWork on a background worker thread, one intent after another, so
 * the tasks here may block on network, file and media store I/O.
 */
public class AsyncManager extends JobIntentService {

    /**
     * Log tag for this class; it is also passed to MusicPlayingHelper.isRadioActive.
     */
    private static String TAG = "managers.other.AsyncManager";
    /**
     * Unique job ID used by jobs of the information asyncManager
     */
    public static final int JOB_ID = 528;

    /**
     * Convenience method for enqueuing work in to this IntentService
     *
     * @param context application context
     * @param intent  the intent
     */
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService requires all work for one service class to use the same job ID, so
        // every enqueue for this class goes through JOB_ID.
        enqueueWork(context, AsyncManager.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        try {
            // The async action extra takes precedence; the widget action is read only when an
            // intent carries no async action.
            if (intent.hasExtra(Constants.INTENT_INNER_ASYNC_ACTION)) {


                int action = intent.getIntExtra(Constants.INTENT_INNER_ASYNC_ACTION, -1);
                // Either array may be null when the sender did not attach it; a branch that
                // indexes a null or too short array throws, and the outer catch drops the job.
                String[] strings = intent.getStringArrayExtra(Constants.INTENT_INNER_ASYNC_STRINGS);
                boolean[] booleans = intent.getBooleanArrayExtra(Constants.INTENT_INNER_ASYNC_BOOLEANS);

                // The isScanning check here skips a new scan early; songsScanTask checks the flag
                // again itself.
                if (action == Constants.ASYNC_TYPE.SONG_SCAN.getValue() && !Constants.isScanning) {
                    songsScanTask();
                } else if (action == Constants.ASYNC_TYPE.PLAYLIST_SCAN.getValue()) {
                    playlistSongsScanTask(strings[0]);
                } else if (action == Constants.ASYNC_TYPE.PLAYLIST_CREATION_SCAN.getValue()) {
                    // The second string is optional: with a single element, the playlist id passed
                    // on is null.
                    if (strings.length > 1)
                        playListCreationViewSongsScanTask(strings[0], strings[1]);
                    else
                        playListCreationViewSongsScanTask(strings[0], null);
                } else if (action == Constants.ASYNC_TYPE.FILES_SCAN.getValue()) {
                    loadMusicInFoldersTask();
                } else if (action == Constants.ASYNC_TYPE.RADIO_SCAN.getValue()) {
                    radioStreamDataTask(strings[0]);
                } else if (action == Constants.ASYNC_TYPE.SONG_SELECT.getValue()) {
                    listItemSelectedTask();
                } else if (action == Constants.ASYNC_TYPE.LYRICS_LOAD.getValue()) {
                    lyricsLoadTask();
                } else if (action == Constants.ASYNC_TYPE.LYRICS_SEARCH.getValue()) {
                    lyricsSearchTask();
                } else if (action == Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue()) {
                    lyricsUpdateTask(strings[0]);
                } else if (action == Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue()) {
                    // The next song is worked out only when there is a selected song that has an
                    // id and is not radio.
                    if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getId() != null && !MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                        nextSongTask();
                    }
                } else if (action == Constants.ASYNC_TYPE.RECENT_INSERT.getValue()) {
                    recentInsertTask(strings[0]);
                } else if (action == Constants.ASYNC_TYPE.RADIO_RECENT_INSERT.getValue()) {
                    radioRecentInsertTask(strings[0]);
                } else if (action == Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue()) {
                    searchAlbumArtTask(strings[0]);
                } else if (action == Constants.ASYNC_TYPE.ALBUM_ART_GET_FROM_URL.getValue()) {
                    // The second string is optional and becomes null when absent.
                    if (strings.length > 1)
                        albumArtUpdateTask(strings[0], strings[1]);
                    else
                        albumArtUpdateTask(strings[0], null);
                } else if (action == Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue()) {
                    updateSongsListDataTask(booleans[0]);
                } else if (action == Constants.ASYNC_TYPE.SONG_LIST_SHUFFLE.getValue()) {
                    songsShuffleTask();
                } else if (action == Constants.ASYNC_TYPE.SONG_LOCK_SCREEN_SHOW.getValue()) {
                    // nothing is done for the lock screen action
                } else if (action == Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue()) {
                    tryCreatePlayListHeader();
                } else if (action == Constants.ASYNC_TYPE.SONGS_EXTRA_SCAN.getValue()) {
                    songsExtraScanTask();
                }
            } else if (intent.hasExtra(Constants.INTENT_INNER_WIDGET_ACTION)) {
                // The widget action id is handed to WidgetUiHelper together with this service as
                // the Context.
                int action = intent.getIntExtra(Constants.INTENT_INNER_WIDGET_ACTION, -1);
                WidgetUiHelper.updateWidget(this, action);
            }

        } catch (Exception e) {
            // An Exception from any task is printed here instead of propagating out of the job.
            e.printStackTrace();
        }
    }


    //loads the songs of the device into the songs list
    public synchronized void songsScanTask() {

        // The synchronized modifier and the isScanning flag together allow one scan at a time on
        // this instance; the flag also lets onHandleWork see a scan that is in progress.
        try {
            //in case there is already a task on, return
            if (Constants.isScanning) {
                Log.d(TAG, "songsScanTask - already scanning");
                return;
            }

            Log.d(TAG, "Start Songs Scan");

            // Set before the query, so a second request arriving meanwhile returns at the check
            // above.
            Constants.isScanning = true;

            //refresh the songs list and load it from the device
            SongsQueryManager.getAllMusicInDevice(this, false);

            //remove duplicate and reorder
            LinkedHashSet<Song> hashSet = new LinkedHashSet<>(MusicService.songsList);
            // LinkedHashSet keeps the first occurrence of each song by Song equality, in list
            // order, so [A, B, A, C] becomes [A, B, C]; the result replaces the shared list
            // object.
            MusicService.songsList = new LinkedList<>(hashSet);


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared outside the try, so a failed query still releases the flag; the UI broadcast
        // below is likewise sent on success or failure.
        Constants.isScanning = false;

        //send a broadcast to the player ui to stop the refresh and load the data
        MediaBroadcastManager.songScanUIBroadcast(this);
    }

    /**
     * Loads the extra data (art, genre, edited tags) of all songs and tells the UI whether its
     * lists need a refresh.
     */
    public void songsExtraScanTask() {
        // The returned flag says whether the UI must repopulate its lists, and it is forwarded
        // unchanged.
        boolean needsPopulate = SongsQueryManager.getSongsExtraData(this, MusicService.songsList);
        // Both flags are reset here after the scan returns, whatever the result.
        Constants.isScanningExtras = false;
        Constants.needScanExtras = false;
        MediaBroadcastManager.songsExtraScanUIBroadcast(this, needsPopulate);
    }


    /**
     * Sends the songs of the named playlist to the UI; a null or empty name sends nothing.
     */
    public void playlistSongsScanTask(String playListName) {
        try {
            // This reads Constants.currentlySelectedPlayList, not the argument. If it is null, the
            // catch below swallows the exception and no broadcast is sent.
            Log.i(TAG, "Load Play List - " + Constants.currentlySelectedPlayList.getName());

            //instantiate all the items in the playlist and change first to first playlist
            if (playListName != null && playListName.length() > 0) {

                // songs stays null when the playlist read fails, and the broadcast below still
                // goes out, carrying null.
                LinkedList<String> songs = null;
                try {
                    songs = new LinkedList<>(PlayListsManager.getAllPlaylistSongs(this, playListName));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MediaBroadcastManager.playlistSongScanUIBroadcast(this, songs);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This task is responsible for song list inside a play list
     */
    public void playListCreationViewSongsScanTask(String operation, String playListId) {

        // operation only gates the work: any non-empty value loads the playlist chosen by
        // playListId, and its value is not used otherwise.
        try {


            //instantiate all the items in the playlist and change first to first playlist
            if (operation != null && operation.length() > 0) {

                LinkedList<String> songs = null;
                // When no playlist is found for the id, songs stays null and the UI receives null
                // rather than an empty list.
                PlayList playListModel = PlayListsManager.getPlayListFromId(this, playListId);
                if (playListModel != null) {
                    Log.i(TAG, "Load Play List - " + playListModel.getName());
                    songs = new LinkedList<>(PlayListsManager.getAllPlaylistSongs(this, playListModel.getId()));
                }

                MediaBroadcastManager.playlistCreationSongScanUIBroadcast(this, songs);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This task is responsible for song list inside a folder
     */
    public void loadMusicInFoldersTask() {
        try {
            // Works on the shared currentFolder and isInSD state; the folders page gets the result.
            LinkedList<Object> result = SongsQueryManager.getAllSongsInSpecificFolder(this, Constants.currentFolder, false, Constants.isInSD);
            // The folder query returns a two-element list: index 0 is cast to a list of
            // MediaFolder and index 1 to a list of String.
            MediaBroadcastManager.filesScanUIBroadcast(this, (LinkedList<MediaFolder>) result.get(0), (LinkedList<String>) result.get(1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This task is responsible to retrieve radio stream data
     */
    public void radioStreamDataTask(String url) {
        Log.d(TAG, "radioStreamDataTask");
        try {

            // A malformed url throws here; the catch skips the metadata update, but the broadcast
            // at the end is still sent.
            URL streamUrl = new URL(url);
            Id3Helper.RadioStreamParser parser = new Id3Helper.RadioStreamParser();
            Id3Helper.RadioStreamParser.TrackData trackData = parser.getTrackDetails(streamUrl);

            // Track data is written into the selected song only when it is a live radio object, so
            // a song picked while the stream was being read is left alone.
            if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getPath() != null && MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {

                try {
                    Constants.selectedSongToPlay.setTitle(trackData.title);
                    Constants.selectedSongToPlay.setArtist(trackData.artist);
                    Constants.selectedSongToPlay.setAlbum(trackData.artist);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        //send a broadcast to the player ui to stop the refresh and load the data
        MediaBroadcastManager.radioScanUIBroadcast(this);
    }

    /**
     * This method is for handling a list item selected event
     */
    public void listItemSelectedTask() {

        try {
            // -1 means not found and suppresses the broadcast.
            int selectedIndex = -1;

            //search through the list.
            if (MusicService.currentSongsList != null) {

                try {
                    // currentSongsList holds ids, so they are mapped to Song objects before the
                    // search for the selected song.
                    selectedIndex = ArrayHelper.indexOf(ArrayHelper.getSongsFromIds(MusicService.currentSongsList), Constants.selectedSongToPlay);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            //send a broadcast if the selected index is inside the list
            if (selectedIndex >= 0) {
                MediaBroadcastManager.selectSongUIBroadcast(this, selectedIndex);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This task loads the lyrics of a song
     */
    public void lyricsLoadTask() {

        // Stays null if the file cannot be read or has no tag, and the UI then receives null.
        String result = null;
        try {
            File lFile = new File(Constants.selectedSongToPlay.getPath());
            AudioFile lAudioFile;
            lAudioFile = AudioFileIO.read(lFile);


            result = lAudioFile.getTag().getFirst(FieldKey.LYRICS);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //send a broadcast to the player ui to stop the refresh and load the data
        MediaBroadcastManager.lyricsScanUIBroadcast(this, result);
    }


    public void lyricsSearchTask() {

        // An empty string, not null, is broadcast when the search fails.
        String lyrics = "";
        try {
            String artist = Constants.selectedSongToPlay.getArtist();
            String title = Constants.selectedSongToPlay.getTitle();

            //replace " " with +
            String url = "http://api.cajunlyrics.com/LyricDirectSearch.php?artist=" + artist.replaceAll(" ", "+") + "&title=" + title.replaceAll(" ", "+");
            Log.d("checkForMissingLyricsTask", "URL - " + url);

            // Only spaces are replaced in the query; all other characters go into the url
            // unchanged. The response is a two-element array: element 0 is checked for the word
            // error, and element 1 holds the body that gets parsed.
            String[] response = NetworkHelper.createGETRequest(url, null);

            if (response != null && !response[0].equalsIgnoreCase("error")) {
                try {


                    Log.d("Response From Server On Existing Detilas", response[1]);

                    lyrics = Id3Helper.parseLyricsAnswer(response[1]);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //this will send a broadcast with the lyrics result
        MediaBroadcastManager.lyricsSearchUIBroadcast(this, lyrics);
    }

    public void lyricsUpdateTask(String lyrics) {


        try {
            // The lyrics go into the selected song's file; a null selected song or an unreadable
            // file lands in the catch, and no broadcast is sent.
            File lFile = new File(Constants.selectedSongToPlay.getPath());
            AudioFile lAudioFile = AudioFileIO.read(lFile);

            Log.d(TAG, lyrics);

            //write new lyrics to the file, in a new tag when it has none
            Tag lTag = SongsQueryManager.getAudioTag(lAudioFile, lFile.getPath());
            lTag.setField(FieldKey.LYRICS, lyrics);
            lAudioFile.setTag(lTag);

            // The success broadcast below is sent only after both save calls return without
            // throwing.
            lAudioFile.commit();
            AudioFileIO.write(lAudioFile);

            //send a broadcast to the player ui to stop the refresh and load the data
            MediaBroadcastManager.lyricsUpdateUIBroadcast(this, lyrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void nextSongTask() {


        try {
            // A null result makes getId throw, so the catch runs and no broadcast is sent.
            Song nextSong = SongsQueryManager.decideNextSongIfExists(this);
            MediaBroadcastManager.nextSongUIBroadcast(this, nextSong.getId());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert a new song into recent list to continue
     */
    public void recentInsertTask(String songToPlayId) {
        LinkedList<Song> songs = new LinkedList<>();

        // An unknown id returns early without touching the stored list.
        Song songToPlay = ArrayHelper.getSongFromId(songToPlayId);
        if (songToPlay == null) {
            return;
        }

        try {
            // recent_songs_paths stores file paths with the newest first; an absent or empty list
            // is seeded with this song alone.
            if (MusicService.localDataBase.getList("recent_songs_paths") == null || MusicService.localDataBase.getList("recent_songs_paths").isEmpty()) {

                try {

                    LinkedList<String> temp = new LinkedList<>();
                    temp.add(songToPlay.getPath());

                    MusicService.localDataBase.putList("recent_songs_paths", new ArrayList<>(temp));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {

                    // The stored paths are resolved back to Song objects and deduplicated in order
                    // before the album check.
                    songs = StorageHelper.getRecentMusicTracks(this);
                    LinkedHashSet<Song> hashSet = new LinkedHashSet<>(songs);
                    LinkedList<Song> tempSongs = new LinkedList<>(hashSet);

                    //search for the exact album name and see if it exists in the db, if not - add the new entry, if yes, ignore
                    boolean wasFound = false;

                    Iterator<Song> iterator = tempSongs.iterator();
                    while (iterator.hasNext()) {
                        Song songToCheck = iterator.next();
                        Log.d(TAG, "Previous Recent - " + songToCheck.getAlbum());
                        Log.d(TAG, "Check New Recent - " + songToPlay.getAlbum());

                        // Matching is by album id, not by song, so playing another track from an
                        // album already in the list leaves the list unchanged.
                        if (songToCheck.getAlbumId() == songToPlay.getAlbumId()) {
                            wasFound = true;
                            Log.d(TAG, "New Recent Already in List - " + songToPlay.getAlbum());
                            break;
                        }
                    }


                    if (wasFound) {
                        return;
                    }

                    //check if we are passing the maximum length and if we should replace other items in the array
                    ArrayList<String> recentSongs = MusicService.localDataBase.getList("recent_songs_paths");
                    // The list is trimmed to its first three paths before the new one is
                    // prepended, so it tops out at four. For example, a list of 5 keeps indices 0
                    // to 2, and the insert at 0 makes 4; a list of 3 is not trimmed and also grows
                    // to 4.
                    if (recentSongs.size() > 3) {

                        for (int i = recentSongs.size() - 1; i >= 0; i--) {
                            if (i > 2) {
                                recentSongs.remove(i);
                            }
                        }
                    }


                    Log.d(TAG, "Add Recent - " + songToPlay.getAlbum());
                    // Index 0 holds the newest entry.
                    recentSongs.add(0, songToPlay.getPath());
                    MusicService.localDataBase.putList("recent_songs_paths", new ArrayList<>(recentSongs));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Insert a new radio station into the recent list
     */
    public void radioRecentInsertTask(String station) {

        try {
            Log.d("radioRecentInsertTask", station + "");
            // recent_radio_stations holds station strings with the newest first; an absent or
            // empty list is seeded with this station alone.
            if (MusicService.localDataBase.getList("recent_radio_stations") == null || MusicService.localDataBase.getList("recent_radio_stations").isEmpty()) {

                try {

                    LinkedList<String> temp = new LinkedList<>();
                    temp.add(station);

                    MusicService.localDataBase.putList("recent_radio_stations", new ArrayList<>(temp));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {

                    // Edits work on a new LinkedList copy, and the stored list changes only
                    // through putList below.
                    LinkedList<String> recentTempStrings = new LinkedList<>(MusicService.localDataBase.getList("recent_radio_stations"));
                    //if the station is already in the recent list, ignore it

                    if (recentTempStrings.contains(station)) {
                        Log.d(TAG, "Radio Already in Recent - " + station);
                        return;
                    }


                    //check if we are passing the maximum length and if we should replace other items in the array
                    if (recentTempStrings.size() > 10) {

                        for (int i = recentTempStrings.size() - 1; i >= 0; i--) {
                            if (i > 9) {
                                recentTempStrings.remove(i);
                            }
                        }
                    }


                    Log.d(TAG, "Add Radio Recent - " + station);
                    recentTempStrings.add(0, station);

                    // The station is known not to be in the list, so this pass only removes
                    // duplicates that were already stored, keeping the first, newest copy of each.
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(recentTempStrings);
                    LinkedList<String> tempStrings = new LinkedList<>(hashSet);

                    MusicService.localDataBase.putList("recent_radio_stations", new ArrayList<>(tempStrings));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This task is for searching the album art
     */
    public void searchAlbumArtTask(String songToDownloadArtForId) {

        // An unknown id gives a null song; the first getter call then throws, urlForArt stays
        // null, and nothing is broadcast.
        Song currentSong = ArrayHelper.getSongFromId(songToDownloadArtForId);
        String result = null;
        String urlForArt = null;
        try {
            String album = currentSong.getAlbum();

            Log.d("RetrieveAlbumTask", "albumName = " + album);

            String artistName = currentSong.getArtist();
            Log.d("RetrieveAlbumTask", "artistName = " + artistName);

            // Bracketed parts are removed before the cleanup, so "Album [Deluxe]" becomes "Album".
            // The lazy .*? stops at the first closing bracket, so "A [x] B [y]" becomes "A  B"
            // after trim.
            String newAlbum = Id3Helper.getOnlyStrings(album.replaceAll("\\[.*?\\]", "").trim());
            Log.d("RetrieveAlbumTask", "new albumName = " + newAlbum);


            // Artist and album are URL-encoded as UTF-8 for the query, and the reply is parsed as
            // XML below.
            urlForArt = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LAST_FM_API_KEY&artist=" + URLEncoder.encode(artistName, "UTF-8") + "&album=" + URLEncoder.encode(newAlbum, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RetrieveAlbumTask", "urlForArt null");
        }


        if (urlForArt != null) {

            try {
                XmlHelper xmlHelper = new XmlHelper();
                String xmlString = xmlHelper.getXmlFromUrl(urlForArt);

                if (xmlString != null && xmlString.length() > 0) {
                    Document elementDoc = xmlHelper.getDomElement(xmlString);
                    // Every image element in the reply is scanned.
                    NodeList imageList = elementDoc.getElementsByTagName("image");

                    for (int i = 0; i < imageList.getLength(); i++) {

                        Element image = (Element) imageList.item(i);
                        Log.d("RetrieveAlbumTask", "Size = " + image.getAttribute("size") + " = " + xmlHelper.getElementValue(image));
                        // The size preference is large, then medium, then extralarge; within one
                        // size the last matching element wins, because the loop does not break.
                        if (image.getAttribute("size").contentEquals("large")) {
                            result = xmlHelper.getElementValue(image);
                        }
                    }

                    if (result == null) {
                        for (int i = 0; i < imageList.getLength(); i++) {

                            Element image = (Element) imageList.item(i);
                            Log.d("RetrieveAlbumTask", "Size = " + image.getAttribute("size") + " = " + xmlHelper.getElementValue(image));
                            if (image.getAttribute("size").contentEquals("medium")) {
                                result = xmlHelper.getElementValue(image);
                            }
                        }
                    }

                    if (result == null) {
                        for (int i = 0; i < imageList.getLength(); i++) {

                            Element image = (Element) imageList.item(i);
                            Log.d("RetrieveAlbumTask", "Size = " + image.getAttribute("size") + " = " + xmlHelper.getElementValue(image));
                            if (image.getAttribute("size").contentEquals("extralarge")) {
                                result = xmlHelper.getElementValue(image);
                            }
                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // result may still be null here, and in that case null is broadcast to the UI.
            Log.d("RetrieveAlbumTask", "albumArtUrl = " + result);

            // send the found art url to the ui
            MediaBroadcastManager.artSearchUIBroadcast(this, result);


        } else {
            Log.d("RetrieveAlbumTask", "urlForArt null");

        }

    }

    /**
     * This task is for updating the album art
     */
    public void albumArtUpdateTask(String oldUrl, String newUrl) {

        // Saving the image for the given locations is left to StorageHelper; the UI update
        // broadcast is sent after it returns.
        StorageHelper.saveImageToInternalStorage(this, oldUrl, newUrl);

        MediaBroadcastManager.artUpdateUIBroadcast(this);


    }


    /**
     * This task is for updating the songs part in list to 432 / do not override 432
     */
    public void updateSongsListDataTask(boolean toOverride432) {

        // The work runs in two passes: the first looks up each song's media store id and sets its
        // override flag, and the second writes the matching bookmark value for every id.
        try {


            try {

                //get the media ids
                int[] songsIdList = new int[MusicService.currentSongsList.size()];
                for (int songNum = 0; songNum < MusicService.currentSongsList.size(); songNum++) {
                    String[] proj = new String[]{MediaStore.Audio.Media._ID};

                    Cursor songCursor = SongsQueryManager.getSpecificSongCursor(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, ArrayHelper.getSongFromId(MusicService.currentSongsList.get(songNum)).getPath());
                    // A song with no media store row returns from the whole method: songs before
                    // it keep their new flag, no bookmark is written, and no broadcast is sent.
                    if (songCursor == null || songCursor.getCount() == 0) {
                        if (songCursor != null) songCursor.close();
                        return;

                    }

                    songCursor.moveToFirst();
                    int id = songCursor.getInt(songCursor.getColumnIndex(MediaStore.Audio.Media._ID));

                    songCursor.close();

                    songsIdList[songNum] = id;

                    //update the main selected song only after everything is actually working
                    if (Constants.selectedSongToPlay == null || !Constants.selectedSongToPlay.getId().equals(MusicService.currentSongsList.get(songNum))) {
                        if (!toOverride432) {
                            ArrayHelper.getSongFromId(MusicService.currentSongsList.get(songNum)).setOverride432(false);
                        } else {
                            ArrayHelper.getSongFromId(MusicService.currentSongsList.get(songNum)).setOverride432(true);

                        }

                    }
                }


                for (int i = 0; i < songsIdList.length; i++) {

                    Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songsIdList[i]);


                    //change the bookmark data in the media database
                    ContentValues values = new ContentValues();
                    // The bookmark column stores the choice as one of two text values in the
                    // shared media database.
                    if (!toOverride432) {
                        values.put(MediaStore.Audio.Media.BOOKMARK, "DONT_OVERRIDE_432");
                    } else {
                        values.put(MediaStore.Audio.Media.BOOKMARK, "OVERRIDE_432");
                    }
                    getContentResolver().update(trackUri, values, null, null);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached after both passes finish or after an exception, but not after the early return
        // above.
        MediaBroadcastManager.updateSongListPitchUIBroadcast(this, toOverride432);

    }


    /**
     * This task is for shuffling the songs array
     */
    public void songsShuffleTask() {

        try {


            //fall back to the current or the full songs list when no list is selected
            if (MusicService.playingSongsList == null) {

                if (MusicService.currentSongsList != null) {
                    MusicService.playingSongsList = MusicService.currentSongsList;

                } else if (MusicService.songsList != null) {
                    MusicService.currentSongsList = ArrayHelper.getIdsFromSongs(MusicService.songsList);
                    MusicService.playingSongsList = MusicService.currentSongsList;

                }
            }

            //remove duplicate and reorder
            LinkedHashSet<String> hashSet = new LinkedHashSet<>(MusicService.playingSongsList);

            // Shuffling works on a deduplicated copy, so playingSongsList keeps its order.
            MusicService.songsShuffle = new LinkedList<>(hashSet);
            // shuffleArray's result replaces the deduplicated copy; if every list was null, the
            // set constructor throws first and songsShuffle keeps its old value.
            MusicService.songsShuffle = ArrayHelper.shuffleArray(MusicService.songsShuffle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads the current song's bitmap with the flag set to false and only logs its byte count;
     * nothing is stored or broadcast.
     */
    public synchronized void getCurrentSongLockScreenBitMap() {

        try {
            Log.d(TAG, "getCurrentSongLockScreenBitMap");

            Bitmap songArt = StorageHelper.getCurrentSongBitmap(this, false);

            if (songArt != null) {

                Log.d(TAG, "thisSongArt: " + songArt.getByteCount());


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * This task tries to create combined album art for playlist header
     */
    private synchronized void tryCreatePlayListHeader() {

        try {
            // Sends the UI a combined image of the album art of up to the first four songs in
            // currentSongsList, as JPEG bytes, or null on failure.
            ArrayList<Bitmap> playListsAlbumArtList = new ArrayList<>(MusicService.currentSongsList.size());
            int numOfAlbums = 4;
            // Lists shorter than four use every song; an empty list gathers no art, and the result
            // then depends on combineAlbumArt.
            if (MusicService.currentSongsList.size() < 4) {
                numOfAlbums = MusicService.currentSongsList.size();

            }
            for (int songNum = 0; songNum < numOfAlbums; songNum++) {

                Bitmap thisSongArt;
                try {
                    Uri albumImagePath = ArrayHelper.getSongFromId(MusicService.currentSongsList.get(songNum)).getAlbumArtUri();
                    // If reading the art throws, the app icon at 100 by 100 is used instead; if
                    // that also throws, the song is skipped.
                    thisSongArt = StorageHelper.getBitmap(this, getContentResolver(), albumImagePath, true);
                } catch (Exception e) {
                    //use the app icon when the album art can't be read
                    try {
                        thisSongArt = GlideBitmapFactory.decodeResource(getResources(), R.mipmap.player_icon_small_color, 100, 100);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        continue;
                    }
                }

                try {

                    // A null or empty bitmap is also replaced by the icon.
                    if (thisSongArt == null || thisSongArt.getByteCount() <= 0) {
                        thisSongArt = GlideBitmapFactory.decodeResource(getResources(), R.mipmap.player_icon_small_color, 100, 100);
                    }

                    if (thisSongArt != null && thisSongArt.getByteCount() > 0) {

                        Log.d(TAG, "Song Art - " + thisSongArt.getByteCount());

                        //resize the bitmap if too large for binder
                        Log.d(TAG, "Song Art Part - " + thisSongArt.getByteCount());

                        // Each pass halves width and height, so the byte count drops to about a
                        // quarter. At 4 bytes per pixel, a 500 by 500 art is 1,000,000 bytes; it
                        // becomes 250 by 250 at 250,000, then 125 by 125 at 62,500, and the third
                        // check is skipped. At most three passes run.
                        if (thisSongArt.getByteCount() > 100000) {
                            thisSongArt = Bitmap.createScaledBitmap(thisSongArt, thisSongArt.getWidth() / 2, thisSongArt.getHeight() / 2, true);
                            Log.d(TAG, "Song Art Part Down Sample 1");
                        }

                        if (thisSongArt.getByteCount() > 100000) {
                            thisSongArt = Bitmap.createScaledBitmap(thisSongArt, thisSongArt.getWidth() / 2, thisSongArt.getHeight() / 2, true);
                            Log.d(TAG, "Song Art Part Down Sample 2");
                        }

                        if (thisSongArt.getByteCount() > 100000) {
                            thisSongArt = Bitmap.createScaledBitmap(thisSongArt, thisSongArt.getWidth() / 2, thisSongArt.getHeight() / 2, true);
                            Log.d(TAG, "Song Art Part Down Sample 3");
                        }
                        Log.d(TAG, "Song Art Part (Resized)- " + thisSongArt.getByteCount());


                        playListsAlbumArtList.add(thisSongArt);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            Bitmap combinedAlbum = ImagesHelper.combineAlbumArt(playListsAlbumArtList);

            // The combined image gets the same halving as each part, but with a 120,000 byte
            // limit, again at most three times.
            Log.d(TAG, "Combined Album - " + combinedAlbum.getByteCount());

            //resize in case of the binder byte size
            if (combinedAlbum.getByteCount() > 120000) {
                combinedAlbum = Bitmap.createScaledBitmap(combinedAlbum, combinedAlbum.getWidth() / 2, combinedAlbum.getHeight() / 2, true);
                Log.d(TAG, "Combined Art Down Sample 1");

            }

            if (combinedAlbum.getByteCount() > 120000) {
                combinedAlbum = Bitmap.createScaledBitmap(combinedAlbum, combinedAlbum.getWidth() / 2, combinedAlbum.getHeight() / 2, true);
                Log.d(TAG, "Combined Art Down Sample 2");
            }

            if (combinedAlbum.getByteCount() > 120000) {
                combinedAlbum = Bitmap.createScaledBitmap(combinedAlbum, combinedAlbum.getWidth() / 2, combinedAlbum.getHeight() / 2, true);
                Log.d(TAG, "Combined Art Down Sample 3");
            }
            Log.d(TAG, "Combined Album (Resized)- " + combinedAlbum.getByteCount());

            if (combinedAlbum != null && combinedAlbum.getByteCount() > 0) {
                ByteArrayOutputStream sendAlbumArt = new ByteArrayOutputStream();
                // The image is compressed as JPEG at quality 100 into memory, and the resulting
                // bytes are broadcast.
                combinedAlbum.compress(Bitmap.CompressFormat.JPEG, 100, sendAlbumArt);
                MediaBroadcastManager.combinedPlaylistAlbumsUIBroadcast(this, sendAlbumArt.toByteArray());

            } else {
                MediaBroadcastManager.combinedPlaylistAlbumsUIBroadcast(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null combined image, still sends a broadcast carrying null.
            MediaBroadcastManager.combinedPlaylistAlbumsUIBroadcast(this, null);

        }

    }

}
