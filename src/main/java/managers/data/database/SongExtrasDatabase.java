/*
 * Stores per-song extras in one SQLite table with a text id primary key and six text columns,
 * behind one shared helper. Reads turn each row into a six-string array ordered by COLUMNS, either
 * for all songs in a map keyed by id or for a single id. createSongExtra writes a full row, while
 * insertSongArt and insertSongGenre change one column through upsertColumn and leave the other
 * columns as they are.
 */
package managers.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Per-song extras (art, genre and edited tags) keyed by the MediaStore song id. Callers open and
 * commit the transaction, so every method works on the database it is given.
 */
public class SongExtrasDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "song_extras_db";
    private static final String TABLE_NAME = "song_extras";
    private static final String ID = "id";
    /**
     * Columns in the order of the arrays handed out: 0 art, 1 genre, 2 title, 3 artist, 4 album,
     * 5 track number.
     */
    private static final String[] COLUMNS = new String[]{"art", "genre", "title", "artist", "album", "number"};
    private static SongExtrasDatabase instance = null;

    private SongExtrasDatabase(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * The context and version only matter on the first call; later calls return the existing
     * helper whatever version they pass.
     */
    public static synchronized SongExtrasDatabase getInstance(Context context, int version) {
        if (instance == null)
            instance = new SongExtrasDatabase(context.getApplicationContext(), version);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID + " TEXT PRIMARY KEY, art TEXT, genre TEXT, title TEXT, artist TEXT, album TEXT, number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every saved extra is lost and the table starts
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public HashMap<String, String[]> getAllExtras(SQLiteDatabase db) {
        HashMap<String, String[]> extras = new HashMap<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // The id is the primary key, so each song appears once in the map.
            extras.put(cursor.getString(cursor.getColumnIndexOrThrow(ID)), readExtras(cursor));
        }
        cursor.close();
        return extras;
    }

    /**
     * Null when the song has no row.
     */
    public String[] getAllExtrasFromId(String id, SQLiteDatabase db) {
        String[] extras = null;
        Cursor cursor = db.query(TABLE_NAME, null, ID + "=?", new String[]{id}, null, null, null);
        if (cursor.moveToFirst()) {
            extras = readExtras(cursor);
        }
        cursor.close();
        return extras;
    }

    private String[] readExtras(Cursor cursor) {
        // Columns that were never set come back as null, so a row made only by insertSongGenre
        // gives {null, genre, null, null, null, null}.
        String[] extras = new String[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
            extras[i] = cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[i]));
        }
        return extras;
    }

    /**
     * Writes the whole row, replacing any row the song already has.
     */
    public void createSongExtra(String id, String title, String artist, String album, String number, String art, String genre, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put("art", art);
        values.put("genre", genre);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("number", number);
        // CONFLICT_REPLACE removes the old row and inserts this one, so any argument passed as
        // null clears that column.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertSongArt(String id, String art, SQLiteDatabase db) {
        upsertColumn(id, "art", art, db);
    }

    public void insertSongGenre(String id, String genre, SQLiteDatabase db) {
        upsertColumn(id, "genre", genre, db);
    }

    /**
     * Sets one column, creating the song's row when it has none.
     */
    private void upsertColumn(String id, String column, String value, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The update runs first so other columns survive; update returns 0 when no row has this
        // id, and only then is the id added and a row inserted with just this column set.
        if (db.update(TABLE_NAME, values, ID + "=?", new String[]{id}) == 0) {
            values.put(ID, id);
            db.insert(TABLE_NAME, null, values);
        }
    }
}
