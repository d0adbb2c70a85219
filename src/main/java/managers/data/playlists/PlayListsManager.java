/*
 * Loads, looks up, counts, edits and opens playlists for the player, keeping the results in the
 * shared MusicService.playLists cache. Most operations branch on the "alt_playlists" flag and
 * either call InnerDatabase or read and write MediaStore playlist rows through the content
 * resolver. Removals and deletes find a MediaStore playlist by name through getPlayListIdFromName,
 * which reads the cache, so getAllPlayLists must have filled it first. Streaming playlists are
 * files parsed by StreamingPlaylistParser into item URLs or radio Song objects. After a change,
 * the code either redraws the playlist list or reopens the current inner playlist, depending on
 * Constants.whichFragment and Constants.currentlySelectedPlayList.
 */
package managers.data.playlists;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.StreamingMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import managers.UI.PlayerUiHelper;
import managers.background.ThreadPoolManager;
import managers.data.ArrayHelper;
import managers.data.FoldersHelper;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.StreamingPlaylistParser;

import objects.Constants;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylist;

/**
 * Playlist storage is chosen by the "alt_playlists" flag. When it is set, InnerDatabase is
 * used; otherwise the MediaStore playlist tables are used. Favorites are always kept in
 * InnerDatabase, whichever store is active.
 */
public class PlayListsManager
{
    private static final String TAG = PlayListsManager.class.getName();

    /**
     * Reserved name that serves as the favorites key in InnerDatabase and as a cache entry name.
     * Store entries with this name are dropped in getAllPlayLists so that only the synthetic
     * favorites entry remains.
     */
    public static final String FAVORITES_TAG = "PITCHER_FAVORITES_PLAYLIST";

    /**
     * Rebuilds MusicService.playLists from the active store, removes entries whose names match the
     * reserved ones, sorts the rest, and puts three synthetic entries in front. Example: with
     * store playlists "Rock" and "Jazz", the result is favorites, play next, create, then the two
     * sorted user playlists.
     */
    public static void getAllPlayLists(Context context)
    {
        try
        {
            Log.d(TAG, "getAllPlayLists");
            // The cache is replaced before loading starts. If an exception occurs later, the cache
            // keeps whatever was added so far, and the reserved entries may be missing.
            MusicService.playLists = new LinkedList<PlayList>();

            if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
            {
                getPlayListsFromDb(context);
            } else {
                getPlayListsFromDevice(context);
            }

            // The loop walks backwards so that removing index i does not shift entries that have
            // not been checked yet. The name comparisons ignore case, which also catches the
            // upper-cased names this method itself gives the reserved entries.
            for(int i = MusicService.playLists.size() - 1; i >= 0 ; i--)
            {
                if(MusicService.playLists.get(i).getName().equalsIgnoreCase(FAVORITES_TAG))
                {
                    MusicService.playLists.remove(i);
                }
                else if(MusicService.playLists.get(i).getName().equalsIgnoreCase(getStringByVersion(context, R.string.create_playlist)))
                {
                    MusicService.playLists.remove(i);
                }
                else if(MusicService.playLists.get(i).getName().equalsIgnoreCase(getStringByVersion(context, R.string.play_next_playlist)))
                {
                    MusicService.playLists.remove(i);
                }
            }
            // The type sort runs last, so type sets the main order. Titles stay ascending within
            // each type only if that sort keeps equal elements in their current order.
            MusicService.playLists = ArrayHelper.sortPlayLists(MusicService.playLists, PlayList.SortParameter.TITLE_ASCENDING);
            MusicService.playLists = ArrayHelper.sortPlayLists(MusicService.playLists, PlayList.SortParameter.TYPE);

            // Reserved entries always lead the list: favorites, play next, create.
            PlayList favorites = new PlayList
                    (
                            FAVORITES_TAG,
                            getPlayListCount(context, FAVORITES_TAG, null),
                            String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()),
                            null
                    );
            // The favorites count above passes FAVORITES_TAG as the id. Without alt mode,
            // getPlayListCount routes that to the InnerDatabase favorites count. In alt mode the
            // tag goes straight to the alternate database.
            favorites.setType(PlayList.TYPE_PLAYLIST.FAVORITES.getValue());

            // The play-next and create entries carry a count of 0 and no location. Their names
            // come from resources after getStringByVersion, then upper-cased.
            PlayList playNext = new PlayList
                    (
                            getStringByVersion(context, R.string.play_next_playlist).toUpperCase(),
                            0,
                            String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()),
                            null
                    );
            playNext.setType(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue());

            PlayList create = new PlayList
                    (
                            getStringByVersion(context, R.string.create_playlist).toUpperCase(),
                            0,
                            String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue()),
                            null
                    );
            create.setType(PlayList.TYPE_PLAYLIST.CREATE.getValue());

            // These fixed positions are relied on elsewhere: enterPlaylist takes index 1 as the
            // play-next entry. The inserts must happen after the sorts, or the synthetic entries
            // would be reordered.
            MusicService.playLists.add(0, favorites);
            MusicService.playLists.add(1, playNext);
            MusicService.playLists.add(2, create);

            Log.d(TAG, "playlists: " + MusicService.playLists.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one REGULAR PlayList per MediaStore playlist row to the cache, without clearing it
     * first. Each kept row also triggers a member-count query through getPlayListCount.
     */
    public static void getPlayListsFromDevice(Context context) {
        Cursor tempCursor = SongsQueryManager
                .getSimplePlayListsCursor(
                context,
                StorageHelper.PLAYLIST_URI,
                new String[] {"name", "_id", "_data"}, "name");
        // A null cursor has nothing to close. An empty cursor is closed before returning. In both
        // cases the cache is left unchanged.
        if (tempCursor == null)
        {
            Log.d(TAG, "getPlayListsFromDevice: Found no playlists." );
            return;
        }
        else if (tempCursor.getCount() == 0)
        {
            Log.d(TAG, "getPlayListsFromDevice: Found no playlists." );
            tempCursor.close();
            return;
        } else {
            boolean hasMore = tempCursor.moveToFirst();
            while (hasMore) {
                try {
                    String playListName = tempCursor.getString(tempCursor.getColumnIndex("name"));
                    // Rows whose name or _data is null, the literal text "null", or empty are
                    // skipped. Only playlists with a file location reach the cache.
                    if(playListName != null && !playListName.equals("null") && playListName.length() != 0)
                    {
                        String playListId = tempCursor.getString(tempCursor.getColumnIndex("_id"));
                        String location = tempCursor.getString(tempCursor.getColumnIndex("_data"));
                        if(location != null && !location.equals("null") && location.length() != 0)
                        {
                            Log.d(TAG, "Playlist in Device: " + location);
                            PlayList playList = new PlayList(playListName, 0, playListId, location);
                            int playListCount = getPlayListCount(context, playListId, location);
                            playList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                            playList.setNumber(playListCount);
                            MusicService.playLists.add(playList);
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading one row is logged, and the loop continues with the
                    // next row.
                    e.printStackTrace();
                }
                hasMore = tempCursor.moveToNext();
            }
            if(tempCursor != null)
            {
                tempCursor.close();
            }
        }
    }

    private static void getPlayListsFromDb(Context context) {
        try
        {
            InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

            MusicService.playLists.addAll(altPlaylistDatabase.getAllPlayLists());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the playlist rows behind the given URI and returns one REGULAR PlayList with its
     * member count. It returns null when the cursor is null or empty, or when an exception escapes
     * the outer try.
     */
    public static PlayList getPlaylistFromUri(Context context, Uri uri) {
        PlayList playList = null;
        Cursor tempCursor = null;
        try {
                tempCursor = SongsQueryManager.getSimplePlayListsCursor(context, uri, new String[] {"name", "_id", "_data"}, "name");

            if (tempCursor == null || tempCursor.getCount() == 0)
            {
                Log.d(TAG, "Found no playlists with uri: " + uri);
                return null;
            } else {
                boolean hasMore = tempCursor.moveToFirst();
                while (hasMore) {
                    try
                    {
                        String playListName = tempCursor.getString(tempCursor.getColumnIndex("name"));
                        String playListId = tempCursor.getString(tempCursor.getColumnIndex("_id"));
                        String location = tempCursor.getString(tempCursor.getColumnIndex("_data"));
                        // Each row overwrites playList, so when the URI matches several rows, the
                        // last one read is returned.
                        playList = new PlayList(playListName, 0, playListId, location);
                        int playListCount = getPlayListCount(context, playListId, location);
                        playList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                        playList.setNumber(playListCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hasMore = tempCursor.moveToNext();
                }
                if(tempCursor != null) {
                    tempCursor.close();
                }
                Log.d(TAG, "Found Playlist? " + playList.getId());
                return playList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the id of the first cached entry whose name equals tag, ignoring case, while
     * skipping the CREATE entry. When tag is null, the name test is skipped, so the first
     * non-CREATE entry wins; after getAllPlayLists that is favorites at index 0. When nothing
     * matches, it returns "", which later makes Long.parseLong throw in callers.
     */
    public static String getPlayListIdFromName(String tag)
    {
        for (PlayList playlist : MusicService.playLists) {
            if(tag != null && playlist.getName() != null && ! playlist.getName().equalsIgnoreCase(tag))   {
                continue;
            } else if(playlist.getPlaylistType() == PlayList.TYPE_PLAYLIST.CREATE.getValue()) {
                continue;
            }
            else {
                return playlist.getId();
            }
        }
        return "";
    }

    /**
     * Looks in the cache first, then falls back to the store through getPlaylistByIdInner when the
     * cache is null or holds no entry with that id.
     */
    public static PlayList getPlayListFromId(Context context, String id)
    {
        Log.d(TAG, "getPlayListFromId: " + id);

        if (MusicService.playLists == null)
        {
            Log.d(TAG, "playLists are null");
            return getPlaylistByIdInner(context, id);
        }

        for (PlayList playlist : MusicService.playLists) {
            // Ids are compared with equals, so the match is exact and case-sensitive. This assumes
            // every cached entry has a non-null id.
            if(playlist.getId().equals(id)) {
                return playlist;
            }
        }
        return getPlaylistByIdInner(context, id);
    }

    /**
     * In alt mode the database answers alone. Otherwise a non-numeric id makes Long.parseLong
     * throw to the caller, and ids of zero or below return null.
     */
    private static PlayList getPlaylistByIdInner(Context context, String id) {
        // The alt branch below queries the database twice and returns the result of the second
        // call.
        Log.d(TAG, "getPlaylistByIdInner: " + id);

        if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
        {
            InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

            PlayList playList = altPlaylistDatabase.getPlayListFromId(id);
            if(playList != null)
                Log.d(TAG, "getPlaylistByIdInner: " + playList.getId());

            return altPlaylistDatabase.getPlayListFromId(id);
        }

        // The favorites id number, as a string, is mapped to the favorites playlist stored under
        // FAVORITES_TAG in InnerDatabase, because favorites have no MediaStore row.
        if (id.equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue())))
        {
            InnerDatabase db = InnerDatabase.getInstance(context);
            return db.getPlayListFromName(PlayListsManager.FAVORITES_TAG);
        }
        else {
            long playListId = Long.parseLong(id);

            // An id of 0 or below skips the query and ends in the null return at the bottom.
            if (playListId > 0)
            {
                Uri uri = ContentUris.withAppendedId(StorageHelper.PLAYLIST_URI, playListId);
                Cursor tempCursor = SongsQueryManager.getSimplePlayListsCursor(context, uri, null, null);

                try
                {
                    String playListName = tempCursor.getString(tempCursor.getColumnIndex("name"));
                    String playListId1 = tempCursor.getString(tempCursor.getColumnIndex("_id"));
                    String location = tempCursor.getString(tempCursor.getColumnIndex("_data"));

                    PlayList playList = new PlayList(playListName, 0, playListId1, location);
                    int playListCount = getPlayListCount(context, playListId1, location);
                    playList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                    playList.setNumber(playListCount);
                    Log.d(TAG, "getPlaylistByIdInner: " + playList.getId());

                    return playList;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on both the success and the exception path. After an
                    // exception, control falls through to the null return.
                    if (tempCursor != null)
                        tempCursor.close();
                }
            }
        }
        Log.d(TAG, "getPlaylistByIdInner also null");
        return null;
    }

    /**
     * Counts the members of a playlist. In alt mode the alternate database answers. FAVORITES_TAG
     * goes to InnerDatabase. A numeric id above 0 gets the MediaStore member count, or the item
     * count of a streaming playlist file when there are no members. Non-numeric ids make parseLong
     * throw, which is caught, as are all other failures, and 0 is returned.
     */
    public static int getPlayListCount(Context context, String id, String path)
    {
        try
        {
            if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
            {
                InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

                return altPlaylistDatabase.getPlayListCount(id);
            }

            // This branch expects the tag itself, not the numeric favorites id that
            // getPlaylistByIdInner checks for.
            if(id.equals(FAVORITES_TAG))
            {
                InnerDatabase db = InnerDatabase.getInstance(context);
                return db.getPlayListCount(FAVORITES_TAG);
            }
            else {
                long playListId = Long.parseLong(id);
                if (playListId > 0)
                {
                    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
                    Cursor tempCursor = SongsQueryManager.getSimplePlayListsCursor(context, uri, null, null);

                    // Only the row count of the members cursor is used. Its columns are never
                    // read.
                    if(tempCursor != null && tempCursor.getCount() > 0)
                    {
                        int length = tempCursor.getCount();
                        try {
                            tempCursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return length;
                    }
                    if(tempCursor != null) {
                        tempCursor.close();
                    }
                    // Empty media-store playlists may be streaming playlist files; count their items instead.
                    int number = 0;
                    // The path is parsed as a streaming playlist only when isLiveRadioPath accepts
                    // it. Otherwise an empty MediaStore playlist counts as 0.
                    if(MusicPlayingHelper.isLiveRadioPath(path)) {
                        StreamingPlaylist streamingPlayList = new StreamingPlaylistParser(context).parseStreamingFile(new File(path));
                        if(streamingPlayList.getPlaylistItems() != null)
                        {
                            number = streamingPlayList.getPlaylistItems().size();
                        }
                    }
                    return number;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Loads all favorite song ids and checks them with a linear contains on the list. Each call
     * queries the store again.
     */
    public static boolean isSongInFavorites(Context context, String songId)
    {
        LinkedList<String> favoritesSongs = getAllPlaylistSongs(context, FAVORITES_TAG);
        return favoritesSongs.contains(songId);
    }

    /**
     * Returns the ordered, de-duplicated song ids of the playlist named tag. The method is
     * synchronized on the class, so concurrent loads of any playlist run one after another. Every
     * failure returns an empty list, never null.
     */
    public static synchronized LinkedList<String> getAllPlaylistSongs(Context context, String tag)
    {
        try
        {
            if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
            {
                InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

                LinkedList<String> tempList = new LinkedList<String>(altPlaylistDatabase.getAllPlaylistSongs(tag));

                // A LinkedHashSet keeps the first occurrence of each id in list order. Example:
                // [5, 3, 5, 7] becomes [5, 3, 7].
                Set<String> uniqueIds = new LinkedHashSet<String>(tempList);

                return new LinkedList<String>(uniqueIds);
            }

            if(tag.equals(FAVORITES_TAG))
            {
                InnerDatabase db = InnerDatabase.getInstance(context);

                LinkedList<String> tempList = new LinkedList<String>(db.getAllPlaylistSongs(FAVORITES_TAG));

                Set<String> uniqueIds = new LinkedHashSet<String>(tempList);

                return new LinkedList<String>(uniqueIds);
            } else {
                LinkedList<String> tempSongsIdsList = new LinkedList<String>();

                Cursor tempCursor = null;

                ArrayList<String> foldersToScan = new ArrayList<>();
                // With "filter_playlists" on and a non-empty "folders_to_scan" list, that list
                // replaces the empty default passed to the folder check below.
                if(MusicService.localDataBase.getBoolean("filter_playlists"))
                {
                    if(MusicService.localDataBase.getList("folders_to_scan") != null && MusicService.localDataBase.getList("folders_to_scan").size() > 0) {
                        foldersToScan = MusicService.localDataBase.getList("folders_to_scan");
                        Log.d(TAG, "Filter Playlists ON");
                    }
                }

                // Despite the name, a song is kept only while noMedia is true. It starts true and
                // is recomputed by FoldersHelper.noMediaCheck for each new parent folder.
                boolean noMedia = true;
                File currentParent = null;
                try
                {
                    Log.d(TAG, "Load Songs From PlayList, Look For ID - " + PlayListsManager.getPlayListIdFromName(tag));

                    // The name is resolved to an id through the cached MusicService.playLists. An
                    // unknown name gives an empty id, Long.parseLong throws, and the catch below
                    // returns an empty list.
                    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(PlayListsManager.getPlayListIdFromName(tag)));

                    // Rows come back ordered by play_order, so the returned ids follow the
                    // playlist order.
                    String sortOrder = "play_order";

                    tempCursor = SongsQueryManager.getPlayListsCursor
                            (
                                    context,
                                    uri,
                                    null,
                                    sortOrder
                            );

                    if (tempCursor != null)
                    {
                        Log.d(TAG, "Load Songs From PlayList, Songs Count - " + tempCursor.getCount());
                        boolean mHasMore = tempCursor.moveToFirst();
                        while (mHasMore)
                        {
                            String songPath = tempCursor.getString(tempCursor.getColumnIndex("_data"));
                            // The size from the cursor is compared against
                            // StorageHelper.getFileSizeFilter() below. Only files strictly larger
                            // than that filter are kept.
                            long fileSize = tempCursor.getLong(tempCursor.getColumnIndex("_size"));

                            File tempFile = new File(songPath);

                            // The .nomedia check is only repeated when the parent folder changes.
                            try
                            {
                                if (currentParent == null || ! currentParent.getPath().equalsIgnoreCase(tempFile.getParentFile().getPath()))
                                {
                                    currentParent = tempFile.getParentFile();

                                    noMedia = FoldersHelper.noMediaCheck(tempFile);
                                }
                            } catch (Exception e) {
                                // When the check fails, for example because the path has no parent
                                // folder, the song is treated as allowed rather than dropped.
                                e.printStackTrace();
                                noMedia = true;
                            }

                            // All of these must hold: the file exists on disk, its folder passed
                            // the media check, and its size is over the filter. Example: with
                            // songs /a/x.mp3, /a/y.mp3 and /b/z.mp3, the media check runs once for
                            // /a and once for /b.
                            if (tempFile.exists() && noMedia && fileSize > StorageHelper.getFileSizeFilter())
                            {
                                Song song = SongsQueryManager.assembleSong(tempCursor, songPath, true);
                                if(song != null)
                                {
                                    // Songs that assembleSong cannot build, or that lie outside
                                    // the selected folders, are dropped without affecting the
                                    // order of the rest.
                                    if(FoldersHelper.decideIfSongIsInSelectedFoldersPaths(songPath, foldersToScan))
                                    {
                                        song.setSortIndex(tempSongsIdsList.size() - 1);
                                        tempSongsIdsList.add(song.getId());
                                    }
                                }
                            }
                            mHasMore = tempCursor.moveToNext();
                        }
                    }
                    if (tempCursor != null)
                    {
                        tempCursor.close();
                    }
                    // The same id can appear more than once in one playlist. Only its first
                    // position is kept.
                    LinkedHashSet uniqueIds = new LinkedHashSet();
                    uniqueIds.addAll(tempSongsIdsList);
                    tempSongsIdsList.clear();
                    tempSongsIdsList.addAll(uniqueIds);

                } catch (Exception e) {
                    // The cursor is closed here because the normal close above is skipped when an
                    // exception interrupts the loop.
                    e.printStackTrace();
                    if (tempCursor != null)
                    {
                        tempCursor.close();
                    }
                    return new LinkedList<String>();
                }
                return tempSongsIdsList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<String>();
        }
    }

    /**
     * Resolves tag as a playlist id, parses the playlist file at that playlist's location, and
     * returns the item URLs in file order. Any exception, for example when no playlist has that
     * id, gives an empty list.
     */
    public static synchronized LinkedList<String> getAllStreamingPlaylistSongsPaths(Context context, String tag) {
        LinkedList<String> tempSongsList = new LinkedList<String>();

        try
        {
            Log.d(TAG, "Load Songs From Streaming PlayList, Look For ID - " + tag);

            StreamingPlaylistParser streamingPlaylistParser = new StreamingPlaylistParser(context);
            File playListFile = new File(PlayListsManager.getPlayListFromId(context, tag).getLocation());

            StreamingPlaylist playListItems = streamingPlaylistParser.parseStreamingFile(playListFile);

            // URLs are collected only when StreamingMediaPlayer.isStreamingPossible accepts the
            // parsed playlist. Otherwise the list stays empty.
            if(StreamingMediaPlayer.isStreamingPossible(null, playListItems)) {
                for (int i = 0; i < playListItems.getPlaylistItems().size(); i++) {
                    tempSongsList.add(playListItems.getPlaylistItems().get(i).getItemUrl());
                }
            }
            Log.d(TAG, "Load Songs From Streaming PlayList, Found: " + tempSongsList.size());
            return tempSongsList;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new LinkedList<String>();
        }
    }

    /**
     * Like getAllStreamingPlaylistSongsPaths, but it builds one Song per item. Items whose URL is
     * a song on the device reuse that song's details. All others become radio songs built from the
     * playlist file.
     */
    public static synchronized LinkedList<Song> getAllStreamingPlaylistSongs(Context context, String tag)
    {
        LinkedList<Song> tempSongsList = new LinkedList<Song>();

        try
        {
            Log.d(TAG, "Load Songs From Streaming PlayList, Look For ID - " + tag);

            StreamingPlaylistParser streamingPlaylistParser = new StreamingPlaylistParser(context);
            File playListFile = new File(PlayListsManager.getPlayListFromId(context, tag).getLocation());

            StreamingPlaylist playListItems = streamingPlaylistParser.parseStreamingFile(playListFile);

            if(StreamingMediaPlayer.isStreamingPossible(null, playListItems))
            {
                for (int i = 0; i < playListItems.getPlaylistItems().size(); i++)
                {
                    Song song;
                    // checkIfSongPathExistsInDevice decides whether the item URL is an on-device
                    // song. If so, its details are loaded from the path.
                    if (SongsQueryManager.checkIfSongPathExistsInDevice(context, playListItems.getPlaylistItems().get(i).getItemUrl()))
                    {
                        song = SongsQueryManager.getDetailsForSongFromPath(context, playListItems.getPlaylistItems().get(i).getItemUrl());
                    } else {
                        // The default art path is the path part of an android.resource URI, that
                        // is "/" followed by the resource id of default_art. An item icon, when
                        // present, replaces it.
                        String sIconPath = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                + context.getPackageName() + "/" + R.drawable.default_art).getPath();

                        song = SongsQueryManager.createRadioSong(context, playListFile.getPath());
                        song.setSubItemPath(playListItems.getPlaylistItems().get(i).getItemUrl());
                        // Radio songs take the item name as title, or "Live Media" when the item
                        // has none. Artist and album both repeat the song path.
                        song.setTitle(playListItems.getPlaylistItems().get(i).getItemName() != null ? playListItems.getPlaylistItems().get(i).getItemName() : "Live Media");
                        song.setArtist(song.getPath());
                        song.setAlbum(song.getPath());
                        sIconPath = playListItems.getPlaylistItems().get(i).getItemIcon() != null ? playListItems.getPlaylistItems().get(i).getItemIcon() : sIconPath;
                        song.setAlbumArtLink(context, sIconPath);
                        // Every radio item gets the playlist id as its song id and its item index
                        // as number. Items are told apart by number and sub-item path, not by id.
                        song.setId(tag);
                        song.setNumber(i);
                    }
                    tempSongsList.add(song);
                }
            }
            Log.d(TAG, "Load Songs From Streaming PlayList, Found: " + tempSongsList.size());
            return tempSongsList;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new LinkedList<Song>();
        }
    }

    public static Song getStreamingPlaylistSong(Context context, String tag)
    {
        try
        {
            Log.d(TAG, "Load Songs From Streaming PlayList, Look For ID - " + tag);

            StreamingPlaylistParser streamingPlaylistParser = new StreamingPlaylistParser(context);
            File playListFile = new File(PlayListsManager.getPlayListFromId(context, tag).getLocation());

            StreamingPlaylist playListItems = streamingPlaylistParser.parseStreamingFile(playListFile);

            if(StreamingMediaPlayer.isStreamingPossible(null, playListItems)) {
                for (int i = 0; i < playListItems.getPlaylistItems().size(); i++)
                {
                    boolean songFoundInDevice = SongsQueryManager.checkIfSongPathExistsInDevice(context, playListItems.getPlaylistItems().get(i).getItemUrl());
                    if(songFoundInDevice)
                    {
                        SongsQueryManager.getDetailsForSongFromPath(context, playListItems.getPlaylistItems().get(i).getItemUrl());
                    } else {
                        String sIconPath = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                + context.getPackageName() + "/" + R.drawable.default_art).getPath();
                        Song song = SongsQueryManager.createRadioSong(context, playListFile.getPath());
                        song.setSubItemPath(playListItems.getPlaylistItems().get(i).getItemUrl());
                        song.setTitle(playListItems.getPlaylistItems().get(i).getItemName() != null ? playListItems.getPlaylistItems().get(i).getItemName() : "Live Media");
                        song.setArtist(song.getPath());
                        song.setAlbum(song.getPath());
                        sIconPath = playListItems.getPlaylistItems().get(i).getItemIcon() != null ? playListItems.getPlaylistItems().get(i).getItemIcon() : sIconPath;
                        song.setAlbumArtLink(context, sIconPath);
                        song.setId(tag);
                        song.setNumber(i);
                    }
                }
            }
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null or empty names are ignored. Otherwise tracks are added with a UI refresh and a toast.
     */
    public static void savePlayList(Context context, String name, LinkedList<String> tracks) {
        if (name != null && name.length() > 0) {
            Log.d(TAG, "Send Song To Save to playlist - " + name);
            insertSongsToPlayList(context, name, tracks, true, true);
        }
    }

    /**
     * The id is resolved from the cache before deleting. Without alt mode, a name missing from the
     * cache gives "", and Long.parseLong throws NumberFormatException to the caller, since nothing
     * here catches it.
     */
    public static void deletePlaylist(Context context, String name, boolean refresh) {
        String playListId = getPlayListIdFromName(name);
        if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
        {
            InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

            altPlaylistDatabase.deletePlaylist(name, playListId);
        } else {
            // Member rows are deleted first, then the playlist row whose _id matches.
            Uri deleteUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playListId));
            context.getContentResolver().delete(deleteUri, null, null);
            context.getContentResolver().delete(
                    StorageHelper.PLAYLIST_URI,
                    BaseColumns._ID + "=?"
                    ,
                    new String[]
                            {
                                    playListId
                            }
            );
        }

        // A refresh clears the current selection and redraws the playlist list.
        if (refresh) {
            Constants.currentlySelectedPlayList = null;
            PlayerUiHelper.setPlayLists(context, false);
        }
    }

    /**
     * Creates a playlist with no songs and returns it as read back from the store. A null name
     * returns null.
     */
    public static PlayList createEmptyPlaylist(Context context, String name) {
        if (name != null) {
            if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
            {
                InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

                altPlaylistDatabase.createEmptyPlaylist(name);

                return altPlaylistDatabase.getPlayListFromName(name);
            } else {
                ContentValues mContentValues = new ContentValues(1);
                mContentValues.put("name", name);
                // The content resolver returns the URI of the new playlist row. That row is then
                // read back to build the PlayList with its id.
                Uri mUri = context.getContentResolver().insert(StorageHelper.PLAYLIST_URI, mContentValues);
                Log.d(TAG, "Creating Empty playlist - " + name);
                Log.d(TAG, "Creating Empty playlist - " + mUri.toString());

                return getPlaylistFromUri(context, mUri);
            }
        }
        return null;
    }

    /**
     * In MediaStore mode, scans every playlist row and compares names while ignoring case. The
     * cursor is closed on each exit path.
     */
    public static boolean checkIfPlaylistExists(Context context, String name) {
        if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
        {
            InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

            return altPlaylistDatabase.checkIfPlaylistExists(name);
        } else {
            Cursor tempCursor = SongsQueryManager.getSimplePlayListsCursor(context, StorageHelper.PLAYLIST_URI,
                    new String[]{"name", "_id", "_data"},
                    "name");
            if (tempCursor == null || tempCursor.getCount() == 0) {
                Log.d(TAG, "Found no playlists with that name: " + name);

                if (tempCursor != null) {
                    tempCursor.close();
                }

                return false;
            } else {

                boolean mHasMore = tempCursor.moveToFirst();
                while (mHasMore) {
                    try {
                        String playListName = tempCursor.getString(tempCursor.getColumnIndex("name"));
                        String playListId = tempCursor.getString(tempCursor.getColumnIndex("_id"));

                        // A row with a null name throws here. The catch below logs it and moves on
                        // to the next row.
                        if (playListName.equalsIgnoreCase(name)) {
                            tempCursor.close();
                            return true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHasMore = tempCursor.moveToNext();
                }
                if (tempCursor != null) {
                    tempCursor.close();
                }
                return false;
            }
        }
    }

    /**
     * Adds songs, given as audio ids, to the playlist with the given name, and creates it first in
     * MediaStore mode when the cache has no id for it. Nothing happens for a null name, a null
     * list or an empty list. After storing, the method optionally shows a toast and refreshes the
     * UI.
     */
    public static void insertSongsToPlayList(Context context, String name, LinkedList<String> songs, boolean doRefresh, boolean showToast)
    {
        Log.d(TAG, "insertSongsToPlayList " + name);
        Log.d(TAG, "insertSongsToPlayList " + songs.size());

        if (name != null && songs != null && ! songs.isEmpty()) {
            if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
            {
                // The playlist's current song ids are appended to the caller's list, and this list
                // is mutated in place. The combined list is what the database receives.
                songs.addAll(getAllPlaylistSongs(context, name));

                InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

                altPlaylistDatabase.insertSongsToPlayList(name, songs);
            }
            else if(name.equals(FAVORITES_TAG))
            {
                songs.addAll(getAllPlaylistSongs(context, FAVORITES_TAG));

                InnerDatabase db = InnerDatabase.getInstance(context);

                db.insertSongsToPlayList(FAVORITES_TAG, songs);

            }
            else
            {
                // Without write permission, nothing is saved and no toast or refresh happens. On
                // Android M and above, permission is requested with code
                // APP_RUNTIME_PERMISSION_REQUEST, which needs context to be an Activity.
                int permissionCheck = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.APP_RUNTIME_PERMISSION_REQUEST);
                    }
                    return;
                }

                // -1 marks "not in cache". An empty or non-numeric id from getPlayListIdFromName
                // fails Integer.parseInt and leaves it at -1.
                int id = -1;

                try {
                    id = Integer.parseInt(PlayListsManager.getPlayListIdFromName(name));
                } catch (Exception ignored) {
                }

                // The playlist is created on the spot when missing, and its new id replaces -1.
                // The play_order lookup below then finds no rows, so base stays 1.
                if (id == -1) {
                    Log.d(TAG, "insertSongsToPlayList create");
                    PlayList newPlayList = createEmptyPlaylist(context, name);
                    id = Integer.parseInt(newPlayList.getId());
                }

                Log.d(TAG, "insertSongsToPlayList existing: " + id);


                if (id != -1) {
                    Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);

                    int base = 1;

                    Cursor mCursor = SongsQueryManager.getSimplePlayListsCursor(
                            context,
                            mUri,
                            new String[]{"play_order"},
                            "play_order");

                    if (mCursor != null) {
                        if (mCursor.moveToLast()) {
                            // New rows continue after the highest play_order. Example: existing
                            // orders 1 to 4 give base 5, so three new songs get 5, 6 and 7. An
                            // empty playlist starts at 1.
                            base = mCursor.getInt(0) + 1;
                        }
                        mCursor.close();
                    }
                    Log.d(TAG, "Writing playlist - " + name);
                    Log.d(TAG, "Writing playlist with id - " + id);
                    Log.d(TAG, "insertSongsToPlayList uri " + mUri);
                    if (mUri != null) {
                        try {
                            ContentValues[] value = new ContentValues[songs.size()];
                            for (int i = 0; i < songs.size(); i++) {
                                Log.d(TAG, "Writing trackID - " + songs.get(i));
                                value[i] = new ContentValues();

                                value[i].put("play_order", Integer.valueOf(base + i));

                                value[i].put("audio_id", songs.get(i));

                                // Each song is inserted in its own call. An exception stops the
                                // remaining inserts, but the rows already written stay.
                                context.getApplicationContext().getContentResolver().insert(mUri, value[i]);
                            }
                        } catch (Exception ex) {
                            try {
                                ex.printStackTrace();
                            } catch (Exception ignore) {
                                ignore.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The toast and the refresh also run in the alt and favorites branches. They are
            // skipped only by the permission return above.
            if (showToast) {
                PlayerUiHelper.showSpecialToast(context, getStringByVersion(context, R.string.playlist_playing) + " " +  name + " Was Saved");
            }
            // When a playlist is selected, it is reopened only if the inner playlist fragment is
            // showing. Otherwise nothing is redrawn. With no selection, the playlist list is
            // redrawn.
            if (Constants.currentlySelectedPlayList != null && doRefresh) {
                if(Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue())
                {
                    PlayListsManager.enterPlaylist(context, Constants.currentlySelectedPlayList.getId(), false, doRefresh);
                }
            } else if (doRefresh) {
                PlayerUiHelper.setPlayLists(context, false);
            }
        }
    }

    /**
     * Adds one audio id to the named playlist. It does not run the permission check, toast or UI
     * refresh that insertSongsToPlayList does.
     */
    public static void insertSongToPlayList(Context context, String name, String track) {
        if (name != null && track != null) {
            Log.d(TAG, "insertSongToPlayList: " + track);

            if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
            {
                InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

                altPlaylistDatabase.insertSongToPlayList(name, track);

            }
            else if(name.equals(FAVORITES_TAG))
            {
                InnerDatabase db = InnerDatabase.getInstance(context);

                db.insertSongToPlayList(FAVORITES_TAG, track);
            }
            else
            {
                int id = -1;

                try {
                    id = Integer.parseInt(PlayListsManager.getPlayListIdFromName(name));
                } catch (Exception ignored) {
                }

                int base = 1;
                Uri mUri = null;
                // When the name is not in the cache, a playlist row is inserted directly. Its id,
                // parsed from the returned URI, gives the members URI, and the song gets
                // play_order 1.
                if (id == -1) {
                    ContentValues mContentValues = new ContentValues(1);
                    mContentValues.put("name", name);
                    mUri = context.getContentResolver().insert(StorageHelper.PLAYLIST_URI, mContentValues);
                    if (mUri != null)
                        mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(mUri));
                    base = 1;
                } else {
                    mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
                    Cursor mCursor = SongsQueryManager.getSimplePlayListsCursor(
                            context,
                            mUri,
                            new String[]{"play_order"},
                            "play_order");

                    if (mCursor != null) {
                        if (mCursor.moveToLast()) {
                            base = mCursor.getInt(0) + 1;
                        }
                        mCursor.close();
                    }
                    Log.d(TAG, "Writing playlist - " + name);
                    Log.d(TAG, "Writing playlist with id - " + id);
                }

                if (mUri != null) {
                    try {
                        ContentValues[] value = new ContentValues[1];
                        Log.d(TAG, "Writing trackID - " + track);
                        value[0] = new ContentValues();

                        value[0].put("play_order", Integer.valueOf(base));

                        value[0].put("audio_id", track);

                        context.getApplicationContext().getContentResolver().insert(mUri, value[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes a track from the named playlist and refreshes the matching view. The returned count
     * comes only from the MediaStore delete. It stays 0 in the alt and favorites branches and when
     * an exception is caught.
     */
    public static int removeSongFromPlaylist(Context context, String name, String track) {
        int tracksDeleted = 0;
        try {
            if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
            {
                InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

                altPlaylistDatabase.removeSongFromPlaylist(name, track);
            }
            else if(name.equals(FAVORITES_TAG))
            {
                InnerDatabase db = InnerDatabase.getInstance(context);

                db.removeSongFromPlaylist(FAVORITES_TAG, track);
            }
            else
            {
                Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(PlayListsManager.getPlayListIdFromName(name)));
                // The delete matches on audio id, so every row holding that track is removed,
                // including repeats.
                String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?";
                String[] selargs = {track};
                tracksDeleted = context.getContentResolver().delete(mUri, where, selargs);
                Log.d(TAG, "removeSongFromPlaylist, whichFragment - " + Constants.whichFragment);
            }

            // With no selection, only the playlist list view is redrawn. With a selection, the
            // named playlist is reopened only when the inner playlist fragment is showing.
            if (Constants.currentlySelectedPlayList == null)
            {
                if (Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue())
                    PlayerUiHelper.setPlayLists(context, false);
            } else {
                if(Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue())
                {
                    PlayListsManager.enterPlaylist(context, PlayListsManager.getPlayListIdFromName(name), false, true);
                }
            }
            Log.d(TAG, "tracks deleted=" + tracksDeleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracksDeleted;
    }

    /**
     * Removes several tracks from the named playlist and then refreshes the view. The database
     * branches receive a copy of tracks, so they work on their own list.
     */
    public static int removeSongsFromPlaylist(Context context, String name, LinkedList<String> tracks, boolean refreshSource) {
        int tracksDeleted = 0;
        try {
            if(MusicService.localDataBase != null && MusicService.localDataBase.getBoolean("alt_playlists"))
            {
                InnerDatabase altPlaylistDatabase = InnerDatabase.getInstance(context);

                altPlaylistDatabase.removeSongsFromPlaylist(name, new LinkedList<String>(tracks));
            }
            else if(name.equals(FAVORITES_TAG))
            {
                InnerDatabase db = InnerDatabase.getInstance(context);

                db.removeSongsFromPlaylist(FAVORITES_TAG, new LinkedList<String>(tracks));
            }
            else {
                Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(PlayListsManager.getPlayListIdFromName(name)));
                for (int i = 0; i < tracks.size(); i++) {
                    String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?";
                    String[] selargs = {tracks.get(i)};
                    tracksDeleted = context.getContentResolver().delete(mUri, where, selargs);
                }
            }
            Log.d(TAG, "tracks deleted=" + tracksDeleted);

            // With refreshSource set, the same tracks are then inserted into the currently
            // selected playlist by name, with no refresh and no toast.
            if(refreshSource)
                insertSongsToPlayList(context, Constants.currentlySelectedPlayList.getName(), tracks, false, false);

            // The playlist list is redrawn only when nothing is selected and the playlists
            // fragment is showing. Otherwise the named playlist is reopened if the inner fragment
            // is showing.
            if (Constants.currentlySelectedPlayList == null
                    && Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue())
            {
                Constants.currentlySelectedPlayList = null;
                PlayerUiHelper.setPlayLists(context, false);
            } else if(Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue())
            {
                PlayListsManager.enterPlaylist(context, PlayListsManager.getPlayListIdFromName(name), false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracksDeleted;
    }

    /**
     * Favorites are cleared in InnerDatabase whichever store is active, and the cached
     * entry's count is set to 0 to match. The method always returns 0.
     */
    public static int clearFavorites(Context context)
    {
        try
        {
            InnerDatabase db = InnerDatabase.getInstance(context);
            db.clearPlaylist(FAVORITES_TAG);

            // The cached count is reset without reloading, and the name match ignores case, as in
            // getAllPlayLists.
            for(int i = MusicService.playLists.size() - 1; i >= 0 ; i--)
            {
                if(MusicService.playLists.get(i).getName().equalsIgnoreCase(FAVORITES_TAG))
                {
                    MusicService.playLists.get(i).setNumber(0);
                }
            }

            if (Constants.currentlySelectedPlayList == null
                    && Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue())
            {
                PlayerUiHelper.setPlayLists(context, false);
            } else if(Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue())
            {
                PlayListsManager.enterPlaylist(context, PlayListsManager.getPlayListIdFromName(FAVORITES_TAG), false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Same as the four-argument form with refresh off.
     */
    public static void enterPlaylist(Context context, String id, boolean setPlayList) {
        enterPlaylist(context, id, setPlayList, false);
    }

    /**
     * Opens a playlist's inner view. Play next and recents are handled at once on the calling
     * thread. Every other id has its song ids loaded on a pool thread and is then shown on the
     * main thread. With setPlayList set, PlayerUiHelper receives the flag together with the ids.
     */
    public static void enterPlaylist(Context context, String id, boolean setPlayList, boolean refresh) {
        Log.d(TAG, "enterPlaylist: " + id);
        Log.d(TAG, "enterPlaylist create: " + setPlayList);
        try
        {
            // Play next only marks cache index 1 as selected and redraws the list. This depends on
            // getAllPlayLists having put the play-next entry at index 1.
            if (id.equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue())))
            {
                Constants.currentlySelectedPlayList = MusicService.playLists.get(1);
                PlayerUiHelper.setPlayLists(context, false);
            }
            else if (id.equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue())))
            {
                // Recents come from the in-memory MusicService.recentSongsList, so no store query
                // is needed.
                PlayerUiHelper.setInnerPlayList(context, id, MusicService.recentSongsList, setPlayList);
            }
            else
            {
                ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The effectively final one-element array holds the id list read later
                            // by the main-thread runnable.
                            final LinkedList<String>[] tracks = new LinkedList[] { new LinkedList<String>() };

                            // When setPlayList is off and the playlist is neither REGULAR nor
                            // FAVORITES, as with streaming playlists, no ids are loaded and the
                            // inner view receives an empty list. Each getPlayListFromId call here
                            // may repeat a store lookup when the id is not cached.
                            if(!setPlayList && !PlayListsManager.getPlayListFromId(context, id).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.REGULAR.getValue())
                                    && ! PlayListsManager.getPlayListFromId(context, id).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue()))
                            {
                                Log.d(TAG, "Streaming Playlist Inner Songs");
                            }
                            else
                            {
                                if(PlayListsManager.getPlayListFromId(context, id).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue()))
                                {
                                    Log.d(TAG, "get Favorites Playlist Inner Songs");
                                    tracks[0].addAll(PlayListsManager.getAllPlaylistSongs(context, PlayListsManager.FAVORITES_TAG));
                                    Log.d(TAG, "Favorites Playlist Inner Songs: " + tracks[0].size());
                                } else {
                                    tracks[0].addAll(getAllPlaylistSongs(context, PlayListsManager.getPlayListFromId(context, id).getName()));
                                }
                            }

                            // UI work is posted to the main-thread executor. If loading throws,
                            // nothing is posted and the view stays unchanged.
                            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // With refresh on, the context must be the Main activity,
                                        // because it is cast to hide the inner container before
                                        // the list is set again.
                                        if (refresh) {
                                            Log.d(TAG, "Refresh before entering playlist");
                                            ((Main) context).getInnerContainerView().hide();
                                        }
                                        Log.d(TAG, "Entering playlist");
                                        PlayerUiHelper.setInnerPlayList(context, id, tracks[0], setPlayList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a string resource and replaces every "432" with "528" when Constants.whichPitch is
     * NONE or LOVE. Other pitch settings return the text unchanged.
     */
    private static String getStringByVersion(Context context, int id) {
        String tempString = context.getString(id);
        if(Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            tempString = tempString.replaceAll("432", "528");
        } else if(Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue())  {
            tempString = tempString.replaceAll("432", "528");
        }
        return tempString;
    }
}
