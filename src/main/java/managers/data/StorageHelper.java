package managers.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import managers.UI.ImagesHelper;
import managers.audioFx.MediaActionHelper;
import managers.background.ThreadPoolManager;
import managers.data.database.LocalDataBase;
import managers.data.playlists.PlayListsManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import view.pages.RadioPage;

/**
 * Storage, MediaStore and persistence helpers: saved images, last-played state, recent and
 * favourite lists, and backup to the folder the user picked.
 */
public class StorageHelper {

    public static Uri MEDIA_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static Uri PLAYLIST_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    private static final String PREFERENCES_BACKUP = "432_preferences.json";
    private static final String PLAYLISTS_BACKUP = "432_playlists.json";

    public static Uri getAudioMediaUri() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Takes the extension with its dot, e.g. ".mp3". Runs while Constants loads, so it reads no
     * app state.
     */
    public static String getMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
    }

    /**
     * The extension without the dot, e.g. "mp3" for "/m/a.mp3".
     */
    public static String getExtension(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * The minimum song size in bytes, set in KB under "file_size_filter"; 0 when unset.
     */
    public static long getFileSizeFilter() {
        return MusicService.localDataBase.getInt("file_size_filter") * 1024L;
    }

    public static boolean albumArtExistsForId(Context context, long albumId) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(ContentUris.withAppendedId(Uri.parse(Constants.albumArtInAndroid), albumId));
            inputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Bitmap getBitmap(Context context, ContentResolver contentResolver, Uri uri, boolean clampSize) {
        return ImagesHelper.getBitmap(contentResolver, uri, clampSize);
    }

    public static Bitmap getCurrentSongBitmap(Context context, boolean clampSize) {
        return ImagesHelper.getSongBitmap(context, Constants.selectedSongToPlay, clampSize);
    }

    /**
     * The file of that name in the app's art folder; the file itself is not created.
     */
    public static File createInternalFile(Context context, String fileName) {
        if (Constants.artFolderFile == null) {
            MusicPlayingHelper.initBasicConfigurations(context);
        }
        return new File(Constants.artFolderFile, fileName);
    }

    /**
     * Downloads the image into the art folder; false when that failed.
     */
    public static boolean saveImageToInternalStorage(Context context, String url, String fileName) {
        try {
            copy(new URL(url).openStream(), new FileOutputStream(createInternalFile(context, fileName)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a picked image into the art folder and returns its path, or null when that failed.
     */
    public static String saveLocalImageToStorage(Context context, Uri uri, String fileName) {
        try {
            File file = createInternalFile(context, fileName);
            copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the song through the media store and makes the copy the default ringtone. The media
     * store refuses _data since Android 10, so the copy is named by its display name and the
     * song's folder (relative path).
     */
    public static void copyFileForRingtone(Context context, File source, String title, File destination) {
        try {
            Cursor cursor = context.getContentResolver().query(MEDIA_CONTENT_URI, new String[]{MediaStore.MediaColumns.RELATIVE_PATH},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{source.getPath()}, null);
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, destination.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, cursor.getString(0));
            cursor.close();
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeTypeFromExtension("." + getExtension(destination.getPath())));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri uri = context.getContentResolver().insert(MEDIA_CONTENT_URI, values);
            copy(new FileInputStream(source), context.getContentResolver().openOutputStream(uri));
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws Exception {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        inputStream.close();
        outputStream.close();
    }

    /**
     * Empties the app's cache folder.
     */
    public static void deleteCache(Context context) {
        deleteFiles(context.getCacheDir());
    }

    private static void deleteFiles(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFiles(file);
                file.delete();
            }
        }
    }

    /**
     * Makes sure the folder radio playlists are downloaded to exists.
     */
    public static void setDefaultRadioBuffer() {
        try {
            Constants.m3uFolderFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whatever plays and starts this song from its beginning.
     */
    public static void forceStopPlayerBeforeNewSong(Context context, Song song) {
        if (MusicService.player != null) {
            MusicService.player.stopImmediate();
        }
        // With no selection playSong starts the song instead of toggling pause.
        Constants.selectedSongToPlay = null;
        MediaActionHelper.playSong(context, song);
    }

    /**
     * Plays an audio file another app asked to open, once it is found among the loaded songs.
     */
    public static void initSpecificFileFromDevice(final Context context, Uri uri) {
        String path = uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        final String songPath = path;
        ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
            @Override
            public void run() {
                SongsQueryManager.loadSingleSongFromFoldersNoMediaScan(context, songPath);
            }
        });
    }

    /**
     * Puts the song first in "recent_songs_ids", keeping the 30 newest.
     */
    public static void putRecentMusicTrack(Context context, Song song) {
        ArrayList<String> recents = MusicService.localDataBase.getList("recent_songs_ids");
        recents.remove(song.getId());
        recents.add(0, song.getId());
        while (recents.size() > 30) {
            recents.remove(recents.size() - 1);
        }
        MusicService.localDataBase.putList("recent_songs_ids", recents);
    }

    /**
     * Never null.
     */
    public static LinkedList<Song> getRecentMusicTracks(Context context) {
        LinkedList<String> recents = SongsQueryManager.getRecentMusicTracks(context);
        return recents != null ? ArrayHelper.getSongsFromIds(recents) : new LinkedList<Song>();
    }

    public static void addSongPlays() {
        MusicService.localDataBase.putInt("song_plays", MusicService.localDataBase.getInt("song_plays") + 1);
    }

    public static void saveLastSongState() {
        MusicService.localDataBase.putString("song_id", Constants.selectedSongToPlay.getId());
        MusicService.localDataBase.putString("song_path", Constants.selectedSongToPlay.getPath());
        MusicService.localDataBase.putInt("which_fragment", Constants.whichFragment);
    }

    public static void clearLastSongState() {
        MusicService.localDataBase.putString("song_id", "");
        MusicService.localDataBase.putString("song_path", "");
    }

    /**
     * Selects the last song again and has the service prepare it without playing, or plays it when
     * play is set. A radio station is rebuilt from its saved path.
     */
    public static void loadLastSongState(WeakReference<Main> mainWeakReference, boolean play) {
        try {
            Song song = ArrayHelper.getSongFromId(MusicService.localDataBase.getString("song_id"));
            String radioId = MusicService.localDataBase.getString("last_radio_station_id");
            if (song == null && radioId.length() > 0) {
                song = SongsQueryManager.createRadioSong(mainWeakReference.get(), MusicService.localDataBase.getString("song_path"));
                song.setId(radioId);
            }
            if (song == null) {
                return;
            }
            if (play) {
                MediaActionHelper.playSong(mainWeakReference.get(), song);
            } else {
                Constants.selectedSongToPlay = song;
                Constants.onlyPreparePlayer = true;
                IntentManager.startMusicServiceWithExtra(mainWeakReference.get(), Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the saved fragment; inner screens (codes 10 and up) open their top-level page.
     */
    public static void loadLastUIState(WeakReference<Main> mainWeakReference) {
        try {
            Constants.whichFragment = MusicService.localDataBase.getInt("which_fragment");
            int page = Constants.whichFragment;
            while (page >= Constants.NUM_PAGES) {
                page = page / 10;
            }
            mainWeakReference.get().viewPager.setCurrentItem(page, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearLastUIState() {
        MusicService.localDataBase.putInt("which_fragment", 0);
    }

    /**
     * Saves the station's uuid first in "favourite_radio_stations" and shows it on the radio page.
     * Without a subscription at most Constants.trialFavStationsMax stations are kept.
     */
    public static void putFavouriteRadioStation(Activity activity, StreamingPlaylistItem item, RadioPage radioPage) {
        try {
            ArrayList<String> uuids = MusicService.localDataBase.getList("favourite_radio_stations");
            if (!Constants.subscriptionActivated && uuids.size() >= Constants.trialFavStationsMax) {
                return;
            }
            String uuid = item.getItemJson().optString("stationuuid");
            uuids.remove(uuid);
            uuids.add(0, uuid);
            MusicService.localDataBase.putList("favourite_radio_stations", uuids);
            radioPage.continueLoad(Constants.TYPE_CALLBACK.RADIO_FAV_CHANGE.getValue(), changeStations(radioPage.streamingFavouritePlaylist, item, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeFavouriteRadioStation(Activity activity, StreamingPlaylistItem item, RadioPage radioPage) {
        try {
            ArrayList<String> uuids = MusicService.localDataBase.getList("favourite_radio_stations");
            uuids.remove(item.getItemJson().optString("stationuuid"));
            MusicService.localDataBase.putList("favourite_radio_stations", uuids);
            radioPage.continueLoad(Constants.TYPE_CALLBACK.RADIO_FAV_CHANGE.getValue(), changeStations(radioPage.streamingFavouritePlaylist, item, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the station's uuid (its URL for a station given as a URL) first in
     * "recent_radio_stations", keeping the 10 newest, and shows it on the radio page.
     */
    public static void putRecentRadioStation(Context context, StreamingPlaylistItem item, RadioPage radioPage) {
        try {
            ArrayList<String> uuids = MusicService.localDataBase.getList("recent_radio_stations");
            String uuid = stationKey(item);
            uuids.remove(uuid);
            uuids.add(0, uuid);
            while (uuids.size() > 10) {
                uuids.remove(uuids.size() - 1);
            }
            MusicService.localDataBase.putList("recent_radio_stations", uuids);
            radioPage.continueLoad(Constants.TYPE_CALLBACK.RADIO_REC_CHANGE.getValue(), changeStations(radioPage.streamingRecentPlaylist, item, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shown stations with the item put first (add) or taken out. Null while none are shown,
     * so the page loads them from the saved uuids.
     */
    private static StreamingPlaylist changeStations(StreamingPlaylist shown, StreamingPlaylistItem item, boolean add) {
        if (shown == null) {
            return null;
        }
        String uuid = stationKey(item);
        List<StreamingPlaylistItem> items = new ArrayList<>();
        if (add) {
            items.add(item);
        }
        for (StreamingPlaylistItem station : shown.getPlaylistItems()) {
            if (!uuid.equals(stationKey(station))) {
                items.add(station);
            }
        }
        StreamingPlaylist stations = new StreamingPlaylist();
        stations.setPlaylistName(shown.getPlaylistName());
        stations.setPlaylistItems(items);
        return stations;
    }

    /**
     * A directory station's uuid; a station given as a URL (.pls, .m3u, live432://) has no JSON
     * and is known by its URL.
     */
    private static String stationKey(StreamingPlaylistItem item) {
        return item.getItemJson() != null ? item.getItemJson().optString("stationuuid") : item.getItemUrl();
    }

    /**
     * The files in the most recently picked backup folder, by name.
     */
    private static Map<String, Uri> getBackupFiles(Context context) {
        Uri tree = null;
        long time = -1;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getPersistedTime() > time) {
                time = permission.getPersistedTime();
                tree = permission.getUri();
            }
        }
        Map<String, Uri> files = new LinkedHashMap<>();
        files.put("", DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)));
        Cursor cursor = context.getContentResolver().query(DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)),
                new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                files.put(cursor.getString(1), DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0)));
            }
            cursor.close();
        }
        return files;
    }

    /**
     * Writes a file into the backup folder, replacing one of the same name.
     */
    private static void writeBackupFile(Context context, String name, InputStream inputStream) throws Exception {
        Map<String, Uri> files = getBackupFiles(context);
        Uri uri = files.containsKey(name) ? files.get(name)
                : DocumentsContract.createDocument(context.getContentResolver(), files.get(""), "application/octet-stream", name);
        copy(inputStream, context.getContentResolver().openOutputStream(uri, "wt"));
    }

    private static String readBackupFile(Context context, String name) throws Exception {
        InputStream inputStream = context.getContentResolver().openInputStream(getBackupFiles(context).get(name));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copy(inputStream, outputStream);
        return outputStream.toString("UTF-8");
    }

    /**
     * Saves every setting as JSON.
     */
    public static void saveSharedPreferencesToFile(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE);
            JSONObject settings = new JSONObject(preferences.getAll());
            writeBackupFile(context, PREFERENCES_BACKUP, new ByteArrayInputStream(settings.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSharedPreferencesFromFile(Context context) {
        try {
            JSONObject settings = new JSONObject(readBackupFile(context, PREFERENCES_BACKUP));
            SharedPreferences.Editor editor = context.getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
            Iterator<String> keys = settings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = settings.get(key);
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else {
                    editor.putString(key, value.toString());
                }
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves favourites and every regular playlist as lists of song paths.
     */
    public static void savePlaylistsToFile(Context context) {
        try {
            PlayListsManager.getAllPlayLists(context);
            JSONObject playLists = new JSONObject();
            for (PlayList playList : MusicService.playLists) {
                if (playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.REGULAR.getValue())
                        || playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                    JSONArray paths = new JSONArray();
                    for (Song song : ArrayHelper.getSongsFromIds(PlayListsManager.getAllPlaylistSongs(context, playList.getName()))) {
                        paths.put(song.getPath());
                    }
                    playLists.put(playList.getName(), paths);
                }
            }
            writeBackupFile(context, PLAYLISTS_BACKUP, new ByteArrayInputStream(playLists.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the saved songs that are on this device to playlists of the same names.
     */
    public static void loadPlaylistsFromFile(Context context) {
        try {
            JSONObject playLists = new JSONObject(readBackupFile(context, PLAYLISTS_BACKUP));
            Iterator<String> names = playLists.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray paths = playLists.getJSONArray(name);
                LinkedList<String> ids = new LinkedList<>();
                for (int i = 0; i < paths.length(); i++) {
                    Song song = ArrayHelper.getSongFromPath(paths.getString(i));
                    if (song != null) {
                        ids.add(song.getId());
                    }
                }
                PlayListsManager.insertSongsToPlayList(context, name, ids, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the saved art images into the backup folder.
     */
    public static void backupFolders(Context context) {
        try {
            File[] files = createInternalFile(context, "").listFiles();
            if (files != null) {
                for (File file : files) {
                    writeBackupFile(context, file.getName(), new FileInputStream(file));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the images of the backup folder back into the art folder.
     */
    public static void restoreFolders(Context context) {
        try {
            for (Map.Entry<String, Uri> file : getBackupFiles(context).entrySet()) {
                if (file.getKey().length() > 0 && !file.getKey().equals(PREFERENCES_BACKUP) && !file.getKey().equals(PLAYLISTS_BACKUP)) {
                    copy(context.getContentResolver().openInputStream(file.getValue()), new FileOutputStream(createInternalFile(context, file.getKey())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
