/*
 * Stores user playlists in a single SQLite table, one row per playlist, where a playlist's songs
 * are held as one text column of song ids joined by "__,__" next to a separate count column. Every
 * read and write goes through the one helper returned by getInstance. Reads build PlayList objects
 * from a row's id, title and count, or return the raw id list. Single-song adds and all removals
 * read the current id list by playlist title, edit it in memory, then write the joined string and
 * its new size back to the row matched by _id, while the bulk insert replaces the list outright.
 * Static helpers convert between id lists, the joined string and Song objects resolved through
 * ArrayHelper.
 */
package managers.data.playlists;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import managers.data.ArrayHelper;

import objects.PlayList;
import objects.Song;

/**
 * As a SQLiteOpenHelper subclass, the table is built when the database file is first opened and
 * rebuilt through onUpgrade when DATABASE_VERSION rises.
 */
public class InnerDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "playlists_db";
    /**
     * Raising this value makes onUpgrade run on the next open, which drops the playlists table and
     * every stored playlist with it.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * Android's CursorAdapter classes require a column named _id, so cursors over this table can
     * be bound to them directly.
     */
    public static final String UID = "_id";
    /**
     * Holds a playlist's song ids in order, joined by "__,__", e.g. "a__,__b"; an empty playlist
     * stores "".
     */
    public static final String SONGS = "songs";
    public static final String PATH = "path";
    public static final String TITLE = "title";
    /**
     * Declared TEXT and written as String.valueOf(size), yet read back with getInt, which SQLite
     * converts from the numeric text.
     */
    public static final String COUNT = "count";
    private static final String TAG = InnerDatabase.class.getName();
    private static final String TABLE_NAME = "playlists";
    /**
     * Title carries no UNIQUE constraint, so several rows can share a name; lookups by title then
     * use only the first row the cursor returns.
     */
    private static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + UID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TITLE
            + " TEXT, "
            + COUNT
            + " TEXT, "
            + SONGS
            + " TEXT, "
            + PATH
            + " TEXT"
            + ");";
    /**
     * Path is left out, so rows created through this statement have a NULL path.
     */
    private static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME
            + " (" + TITLE + ", " + COUNT + ", " + SONGS + ")" + " VALUES (?, ?, ?)";
    private static final String SQL_COUNT = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + TITLE + "=?";
    private static final String SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Shared helper handed out by getInstance; being public, it can also be read or reassigned
     * directly.
     */
    public static InnerDatabase instance = null;

    private InnerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call only; the context passed on any later call is ignored.
     */
    public static InnerDatabase getInstance(Context context) {
        if (instance == null)
            instance = new InnerDatabase(context);
        return instance;
    }

    /**
     * Collects the id of each non-null song in list order and joins them with convertListToString.
     * A null list throws inside the try, is printed, and yields "".
     */
    public static String convertSongsListToString(LinkedList<Song> songsList) {
        String songsInPlaylist = "";
        try {
            Log.d(TAG, "convertSongsListToString: " + songsList.size());
            List<String> songIds = new ArrayList<>();
            for (Song songObject : songsList) {
                if (songObject == null)
                    continue;
                Log.d(TAG, "convertSongsListToString: " + songObject.getId());
                songIds.add(songObject.getId());
            }
            Log.d(TAG, "convertSongsListToString: " + songIds.size());
            songsInPlaylist = InnerDatabase.convertListToString(songIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songsInPlaylist;
    }

    /**
     * Appends each id followed by the separator, then cuts off the final separator: ["a","b"]
     * builds "a__,__b__,__" and the five-character trim leaves "a__,__b". A single id "x" gives
     * "x".
     */
    public static String convertListToString(List<String> songIds) {
        String songsInPlaylist = "";
        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (songIds != null && !songIds.isEmpty()) {
                for (String songId : songIds) {
                    stringBuilder.append(songId);
                    stringBuilder.append("__,__");
                }
            } else {
                // Appending a lone separator keeps the unconditional trim below from setting a
                // negative length, so a null or empty list ends as "".
                stringBuilder.append("");
                stringBuilder.append("__,__");
            }
            // The separator is five characters long, so exactly the trailing one is removed.
            stringBuilder.setLength(stringBuilder.length() - "__,__".length());
            songsInPlaylist = stringBuilder.toString();
            Log.d(TAG, "songsInPlaylist: " + songsInPlaylist);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songsInPlaylist;
    }

    /**
     * Splits the stored string on the separator and resolves each id to a Song through
     * ArrayHelper.getSongFromId, keeping list order and adding whatever that lookup returns. Any
     * exception, including one from a null input, resets the result to an empty list rather than
     * returning a partial one.
     */
    public static LinkedList<Song> convertStringToSongList(String string) {
        LinkedList<Song> songsList = new LinkedList<>();
        try {
            Log.d(TAG, "convertStringToSongList: " + string);
            // The separator contains no regex metacharacters, so split matches it literally; an
            // input of "" still yields one empty id, which is looked up as well.
            List<String> idsList = Arrays.asList(string.split("__,__"));
            songsList = new LinkedList<Song>();
            Log.d(TAG, "Song Ids - " + idsList.size());
            for (int i = 0; i < idsList.size(); i++) {
                Log.d(TAG, "getSongFromId - " + idsList.get(i));
                Song song = ArrayHelper.getSongFromId(idsList.get(i));
                songsList.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
            songsList = new LinkedList<>();
        }
        return songsList;
    }

    /**
     * Unlike the other converters this has no try, so a null string throws to the caller; the list
     * from Arrays.asList is fixed-size, so callers copy it before adding or removing.
     */
    public static List<String> convertStringToList(String string) {
        return Arrays.asList(string.split("__,__"));
    }

    /**
     * Runs only when the database file is first created, building the single playlists table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        SQLiteStatement statement = null;
        statement = db.compileStatement(CREATE_TABLE);
        statement.execute();
    }

    /**
     * Every stored playlist is discarded: the table is dropped and recreated empty, with no rows
     * carried across.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int iOld, int iNew) {

        SQLiteStatement statement = null;
        statement = db.compileStatement(DROP_TABLE);
        statement.execute();
        onCreate(db);
    }

    /**
     * Drops the table inside a transaction without recreating it. Because onCreate runs only for a
     * new database file and onUpgrade only on a version rise, the table stays absent until one of
     * those happens.
     */
    public void dropDB() {

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = null;
        statement = db.compileStatement(DROP_TABLE);
        statement.execute();
        statement.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads every row and maps each to a REGULAR PlayList holding its id, title and stored count,
     * with null as the fourth constructor argument. Only SQLiteException is caught, in which case
     * the playlists added before the failure are returned.
     */
    public LinkedList<PlayList> getAllPlayLists() {
        LinkedList<PlayList> listPlaylist = new LinkedList<>();
        Cursor queryAllPlaylistsCursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            queryAllPlaylistsCursor = db.query(TABLE_NAME, // a. table
                    null, // b. column names
                    null, // c. selections
                    null, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit


            // An empty table makes moveToFirst false, so the loop is skipped and an empty list is
            // returned.
            if (queryAllPlaylistsCursor != null && queryAllPlaylistsCursor.moveToFirst()) {

                Log.d(TAG, "Query Playlists:" + queryAllPlaylistsCursor.getCount());
                do {

                    // The positions follow the column order in CREATE_TABLE, because a null
                    // column list returns every column: 0 _id, 1 title, 2 count, 3 songs, 4 path.
                    String title = queryAllPlaylistsCursor.getString(1);
                    int songCount = queryAllPlaylistsCursor.getInt(2);
                    int id = queryAllPlaylistsCursor.getInt(0);

                    // The integer key becomes the PlayList's string id, which the update methods
                    // later paste into their _id where clause.
                    PlayList playList = new PlayList(title, songCount, String.valueOf(id), null);
                    playList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());

                    listPlaylist.add(playList);
                }
                while (queryAllPlaylistsCursor.moveToNext());
            }

            queryAllPlaylistsCursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Query Return Playlists:" + listPlaylist.size());
        return listPlaylist;
    }

    /**
     * Matches on the exact title and builds the PlayList from the first matching row only; returns
     * null when no row matches or the query throws.
     */
    public PlayList getPlayListFromName(String name) {

        Log.d(TAG, "getPlayListFromName:" + name);
        PlayList playList = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor queryCursor = null;
        try {
            queryCursor = db.query(TABLE_NAME, // a. table
                    null, // b. column names
                    TITLE + " =? ", // c. selections
                    new String[]{name}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit

            if (queryCursor != null && queryCursor.moveToFirst()) {

                Log.d(TAG, "Query Playlist by Name:" + name);
                String title = queryCursor.getString(1);
                int count = queryCursor.getInt(2);
                int id = queryCursor.getInt(0);
                playList = new PlayList(title, count, String.valueOf(id), null);
                playList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
            }
            queryCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Query Return Playlist by Name: " + ((playList != null) ? playList.getId() : "failed"));
        return playList;
    }

    /**
     * Same mapping as getPlayListFromName but keyed on _id, with the id bound as a string
     * argument.
     */
    public PlayList getPlayListFromId(String id) {

        Log.d(TAG, "getPlayListFromId:" + id);
        PlayList playList = null;

        Cursor queryCursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            queryCursor = db.query(TABLE_NAME, // a. table
                    null, // b. column names
                    UID + " =? ", // c. selections
                    new String[]{id}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit

            if (queryCursor != null && queryCursor.moveToFirst()) {

                Log.d(TAG, "Query Playlist by Id:" + id);

                String title = queryCursor.getString(1);
                int count = queryCursor.getInt(2);
                int playlistId = queryCursor.getInt(0);
                playList = new PlayList(title, count, String.valueOf(playlistId), null);
                playList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());

            }
            queryCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Query Return Playlist by Id: " + ((playList != null) ? playList.getId() : "failed"));
        return playList;
    }

    /**
     * Matching either title or _id lets one argument serve both: "5" finds the row whose _id is 5
     * as well as a row titled "5", and the first matching row supplies the count.
     */
    public int getPlayListCount(String name) {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Log.d(TAG, "Query Playlist Count by Name:" + name);

            Cursor queryCursor = db.query(TABLE_NAME, // a. table
                    null, // b. column names
                    TITLE + " =? OR " + UID + " =? ", // c. selections
                    new String[]{name, name}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit

            // The stored song count of the playlist with this title or id, 0 when there is none.
            if (queryCursor.moveToFirst()) {
                count = queryCursor.getInt(2);
            }

            queryCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Query Return Playlist by Name:" + count);
        return count;

    }

    /**
     * Returns the _id of the first row with exactly this title, or -1 when none matches or the
     * query throws.
     */
    public int getPlayListIdByName(String name) {
        int id = -1;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Log.d(TAG, "Query Playlist by Name:" + name);

            Cursor queryCursor = db.query(TABLE_NAME, // a. table
                    null, // b. column names
                    TITLE + " =? ", // c. selections
                    new String[]{name}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit

            if (queryCursor != null && queryCursor.moveToFirst()) {

                Log.d(TAG, "Query Playlist by Name:" + name);

                // The key is read as a double and narrowed to int; for any _id within int range
                // this gives the same number as getInt.
                id = (int) queryCursor.getDouble(0);
                Log.d(TAG, "id:" + id);

            }
            queryCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns the stored song ids of the playlist with this title, in order; a missing title gives
     * an empty list. The split result is copied into a new LinkedList, so the caller may add or
     * remove freely.
     */
    public LinkedList<String> getAllPlaylistSongs(String name) {

        Log.d(TAG, "Query Playlist Songs:" + name);
        LinkedList<String> songList = new LinkedList<>();

        Cursor queryCursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            queryCursor = db.query(TABLE_NAME, // a. table
                    null, // b. column names
                    TITLE + " =? ", // c. selections
                    new String[]{name}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit

            if (queryCursor != null && queryCursor.moveToFirst()) {

                Log.d(TAG, "Query Playlist by Name:" + name);
                String songsInPlaylist = queryCursor.getString(3);
                songList.addAll(convertStringToList(songsInPlaylist));
                // An empty playlist is stored as "", which splits into one empty id.
                songList.remove("");
            }
            queryCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Query Return Playlist Songs:" + songList.size());
        return songList;
    }

    /**
     * Inserts a row with count "0" and songs "", leaving path NULL. It does not look for an
     * existing title, so calling it twice makes two rows with the same name, which is why the
     * name-based insert methods check first.
     */
    public void createEmptyPlaylist(String playlistName) {
        try {
            Log.d(TAG, "createEmptyPlaylist:" + playlistName);

            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            SQLiteStatement statement = null;
            ///Insert new row on table playlists
            statement = db.compileStatement(SQL_INSERT);
            statement.bindString(1, playlistName);
            statement.bindString(2, String.valueOf(0));
            statement.bindString(3, "");
            statement.execute();
            statement.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null name takes precedence and deletes every row with that title; id is used only when
     * name is null.
     */
    public void deletePlaylist(String name, String id) {
        try {
            Log.d(TAG, "deletePlaylist:" + name);
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();

            String whereClause;
            String[] whereArgs;
            if (name != null) {
                whereClause = TITLE + " = ?";
                whereArgs = new String[]{name};
            } else {
                whereClause = UID + " = ?";
                whereArgs = new String[]{id};
            }
            db.delete(TABLE_NAME, whereClause, whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row has exactly this title, since getPlayListFromName returns null
     * only when none matches or the query fails.
     */
    public boolean checkIfPlaylistExists(String name) {
        PlayList playlist = getPlayListFromName(name);
        boolean exists = (playlist != null);
        Log.d(TAG, "checkIfPlaylistExists:" + exists);
        return exists;
    }

    /**
     * Ensures a row exists, then fetches it again so the PlayList carries the _id generated by the
     * insert, which the update in the overload needs.
     */
    public void insertSongToPlayList(String name, String song) {
        if (getPlayListFromName(name) == null) {
            createEmptyPlaylist(name);
        }
        PlayList playList = null;
        playList = getPlayListFromName(name);
        insertSongToPlayList(playList, song);
    }

    /**
     * Appends one id to the end of the stored list and rewrites both songs and count; duplicates
     * are kept, so adding "a" to [a] stores "a__,__a" with count 2. The current list is read by
     * the playlist's name while the update targets its id, so both must refer to the same row.
     */
    public void insertSongToPlayList(PlayList playList, String song) {
        try {

            Log.d(TAG, "insertSongToPlayList:" + playList.getName());
            Log.d(TAG, "insertSongToPlayList:" + song);
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();

            LinkedList<String> songsInPlaylist = new LinkedList<>();
            songsInPlaylist.addAll(getAllPlaylistSongs(playList.getName()));
            Log.d(TAG, "insertSongToPlayList songs already in playlist:" + songsInPlaylist.size());
            songsInPlaylist.add(song);
            Log.d(TAG, "insertSongToPlayList songs now in playlist:" + songsInPlaylist.size());

            ContentValues values = new ContentValues();
            values.put(COUNT, String.valueOf(songsInPlaylist.size()));
            values.put(SONGS, convertListToString(songsInPlaylist));
            // The where clause is built from the text of playList.getId(), and the null argument
            // array means nothing is bound.
            db.update(TABLE_NAME, values, UID + " = " + playList.getId(), null);

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the playlist when missing, then passes the freshly fetched PlayList, with its
     * generated id, to the overload that stores the list.
     */
    public void insertSongsToPlayList(String name, LinkedList<String> songs) {
        if (getPlayListFromName(name) == null) {
            createEmptyPlaylist(name);
        }
        insertSongsToPlayList(getPlayListFromName(name), songs);
    }

    /**
     * Replaces the stored list rather than appending: for a playlist holding [a, b], passing [c]
     * stores "c" with count 1. A null or empty list leaves the row untouched, though the empty
     * transaction still commits.
     */
    public void insertSongsToPlayList(PlayList playList, LinkedList<String> songs) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();

            if (songs != null) {
                if (songs.size() > 0) {
                    Log.d(TAG, "insertSongsToPlayList: " + songs.size());

                    ContentValues values = new ContentValues();
                    values.put(COUNT, String.valueOf(songs.size()));
                    values.put(SONGS, convertListToString(songs));

                    db.update(TABLE_NAME, values, UID + " = " + playList.getId(), null);
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A title with no row gives a null PlayList, which the overload treats as a no-op.
     */
    public void removeSongFromPlaylist(String name, String song) {
        PlayList playList = null;
        playList = getPlayListFromName(name);
        removeSongFromPlaylist(playList, song);
    }

    /**
     * LinkedList.remove drops only the first occurrence, so removing "a" from [a, b, a] stores
     * "b__,__a" with count 2; the count is recomputed from what remains.
     */
    public void removeSongFromPlaylist(PlayList playList, String song) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();

            if (song != null && playList != null) {
                Log.d(TAG, "removeSongFromPlaylist: " + song);
                LinkedList<String> songsInPlaylist = new LinkedList<>();
                songsInPlaylist.addAll(getAllPlaylistSongs(playList.getName()));

                songsInPlaylist.remove(song);

                ContentValues values = new ContentValues();
                values.put(COUNT, String.valueOf(songsInPlaylist.size()));
                values.put(SONGS, convertListToString(songsInPlaylist));

                db.update(TABLE_NAME, values, UID + " = " + playList.getId(), null);

            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A title with no row gives a null PlayList, and the overload then changes nothing.
     */
    public void removeSongsFromPlaylist(String name, LinkedList<String> songsToRemove) {
        PlayList playList = null;
        playList = getPlayListFromName(name);
        removeSongsFromPlaylist(playList, songsToRemove);
    }

    /**
     * removeAll drops every occurrence of each listed id: removing [a] from [a, b, a, c] stores
     * "b__,__c" with count 2, and when nothing remains the row gets "" with count 0.
     */
    public void removeSongsFromPlaylist(PlayList playList, LinkedList<String> songsToRemove) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();

            if (songsToRemove != null && playList != null) {
                Log.d(TAG, "removeSongsFromPlaylist: " + songsToRemove.size());
                LinkedList<String> songsInPlaylist = new LinkedList<>();
                songsInPlaylist.addAll(getAllPlaylistSongs(playList.getName()));

                songsInPlaylist.removeAll(songsToRemove);

                ContentValues values = new ContentValues();
                values.put(COUNT, String.valueOf(songsInPlaylist.size()));
                values.put(SONGS, convertListToString(songsInPlaylist));

                db.update(TABLE_NAME, values, UID + " = " + playList.getId(), null);

            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current ids by title and removes them all, leaving songs "" and count 0; for a
     * title with no row both steps find nothing and the row set is unchanged.
     */
    public void clearPlaylist(String name) {
        removeSongsFromPlaylist(name, getAllPlaylistSongs(name));
    }

    /**
     * Returns an open cursor over every row and column, which the caller owns and must close;
     * calling getCount makes the query run before the cursor is returned.
     */
    public Cursor getLocalDataQuery() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor queryCursor = null;
        queryCursor = db.query(TABLE_NAME, // a. table
                null, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit
        Log.d(TAG, "DB Values - " + queryCursor.getCount());
        return queryCursor;
    }

}
