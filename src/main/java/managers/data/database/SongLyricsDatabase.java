/*
 * Keeps one lyrics text per song id in a SQLite table, through a single shared helper. Unlike
 * SongExtrasDatabase, the save method opens the writable database itself instead of taking one
 * from the caller. The version is fixed at 1.
 */
package managers.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Lyrics saved by the user, one row per song id.
 */
public class SongLyricsDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "song_lyrics_db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "song_lyrics";
    private static SongLyricsDatabase instance = null;

    private SongLyricsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call's application context is kept; later contexts are ignored.
     */
    public static synchronized SongLyricsDatabase getInstance(Context context) {
        if (instance == null)
            instance = new SongLyricsDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id TEXT PRIMARY KEY, lyrics TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every saved lyric and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Saves the lyrics of a song, replacing earlier ones.
     */
    public void saveSongLyrics(String songId, String lyrics) {
        ContentValues values = new ContentValues();
        values.put("id", songId);
        values.put("lyrics", lyrics);
        // getWritableDatabase may run onCreate on first use, and a row with the same id is
        // replaced as a whole.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
