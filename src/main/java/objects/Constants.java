/*
 * Holds static values shared across the app: query fragments and arguments for MediaStore audio
 * lookups, folder names and File handles, mutable runtime flags and selections, request codes,
 * intent action and extra keys, and enums that each map a constant to a fixed code through
 * getValue. Only the request codes, NOTIFICATION_ID and the INTENT_ strings are final, so any
 * class can read and overwrite every other field, and the value it writes stays in place for as
 * long as the class is loaded. Fields with no initializer start at null, false or 0 until
 * something assigns them.
 */
package objects;

import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;

import java.io.File;

import managers.data.StorageHelper;

@SuppressWarnings("SpellCheckingInspection")
public class Constants {

	/**
	 * The spaces on both sides let clauses be joined by plain concatenation without adding
	 * separators.
	 */
	public static String AND = " AND ";
	public static String OR = " OR ";

	public static String IN = " IN ";
	/**
	 * Carries its own "?" placeholder, so each use in a selection takes one selection argument,
	 * bound by position.
	 */
	public static String LIKE = " LIKE ? ";

    public static String GREATER = " > ";

    public static String liveQueryPrefix = "live432://";

    public static String KEY_RECYCLER_STATE = "recycler_state";

    /**
     * Builds "_id LIKE ? " from the MediaStore id column, so a caller supplies the id as the
     * single argument.
     */
    public static String idSelection = MediaStore.Audio.Media._ID + LIKE;

    /**
     * Builds "mime_type LIKE ? " as one clause that mediaExtensionsMimeSelection repeats.
     */
    public static String specialExtensionMimeSelection = MediaStore.Audio.Media.MIME_TYPE + LIKE;
    /**
     * Entries keep their leading dot, so they are compared against the end of a name that includes
     * the dot.
     */
    public static String[] imageExtensions = new String[]{".jpg", ".jpeg", ".png", ".gif"};
    public static String[] mediaExtensions = new String[]{".mp3", ".ogg", ".aac", ".flac", ".m4a", ".wav", ".opus", ".ape", ".wma"};

    /**
     * Filled once, during class initialization, by calling StorageHelper for each extension. Its
     * eight entries follow the order of the first eight mediaExtensions and bind one to one to the
     * eight placeholders in mediaExtensionsMimeSelection. Adding a type here needs a matching
     * clause there, or the argument and placeholder counts stop matching.
     */
    public static String[] mediaExtensionsMimeArgs = new String[]{
            StorageHelper.getMimeTypeFromExtension(".mp3"),
            StorageHelper.getMimeTypeFromExtension(".ogg"),
            StorageHelper.getMimeTypeFromExtension(".aac"),
            StorageHelper.getMimeTypeFromExtension(".flac"),
            StorageHelper.getMimeTypeFromExtension(".m4a"),
            StorageHelper.getMimeTypeFromExtension(".wav"),
            StorageHelper.getMimeTypeFromExtension(".opus"),
            StorageHelper.getMimeTypeFromExtension(".ape")};

    /**
     * After the leading "path" entry come eight LIKE patterns in which "%" matches any run of
     * characters, so "%.mp3%" matches any value that contains ".mp3" anywhere, not only at the
     * end.
     */
    public static String[] mediaWithPathExtensionsArgs = new String[]{
            "path",
            "%.mp3%",
            "%.ogg%",
            "%.aac%",
            "%.flac%",
            "%.m4a%",
            "%.wav%",
            "%.opus%",
            "%.ape%"};
    /**
     * Eight copies of the mime clause joined by OR, for example "mime_type LIKE ?  OR mime_type
     * LIKE ? ..."; the doubled space where the two fragments meet does no harm in SQL.
     */
    public static String mediaExtensionsMimeSelection = specialExtensionMimeSelection +
            OR + specialExtensionMimeSelection +
            OR + specialExtensionMimeSelection +
            OR + specialExtensionMimeSelection +
            OR + specialExtensionMimeSelection +
            OR + specialExtensionMimeSelection +
            OR + specialExtensionMimeSelection +
            OR + specialExtensionMimeSelection;
    /**
     * Left null; as a ContentResolver projection, null asks for every column.
     */
    public static String[] mediaWithPathExtensionsProjection = null;

    public static String albumArtInAndroid = "content://media/external/audio/albumart";
    /**
     * The folder names end in "/" so that a file name can be appended directly.
     */
    public static String artFolder = "AlbumArt/";
    public static String extraFolder = "Extras/";
    public static String tempFolder = "Temp/";
    public static String plsFolder = "Pls/";
    public static String m3uFolder = "M3U/";
    /**
     * These File handles have no initializer and stay null until code elsewhere sets them.
     */
    public static File mostParentSDPath;
    public static File mostParentPath;
    public static File currentFolder;

    public static File mainFolderFile;
    public static File artFolderFile;
    public static File extraFolderFile;
    public static File tempFolderFile;
    public static File plsFolderFile;
    public static File m3uFolderFile;


    public static boolean disableGestures = false;
    public static boolean isActivityRunning;

    /**
     * Both start at 0 and are overwritten at runtime.
     */
    public static int whichPitch = 0;
    public static int whichFragment = 0;

    public static boolean onlyPreparePlayer = false;
    public static boolean needScanExtras = false;
    public static boolean isScanningExtras = false;

    public static float tempo432Change = 0.9818182f;
    public static float tempo528Change = 1.0090909f;
    public static float pitch432Change = -0.32f;
    public static float pitch528Change = 0.156f;

    public static float tempoRatio432Change = 1.33f;
    public static float tempoRatio528Change = 1.81f;
    public static float pitchRatio432Change = 0.98181818181818f;
    public static float pitchRatio528Change = 1.0090909090909f;


    /**
     * 0 until set, so a 0 here means no launch time has been recorded yet.
     */
    public static long launchTime = 0;
    public static Song selectedSongToPlay;
    public static PlayList currentlySelectedPlayList;
    public static boolean forceUpdateWidget;

    public static String BROADCAST_INTENT_ACTION = "com.pelvinix.music_pitcher.LOCAL.BROADCAST.RECEIVE";
    public static String CAST_INTENT_ACTION = "com.pelvinix.music_pitcher.LOCAL.CAST.RECEIVE";
    public static String EXTERNAL_INTENT_ACTION = "com.pelvinix.music_pitcher.intent.external";

	/**
	 * Each request code in this block differs from the others, so a result callback can tell the
	 * requests apart by code alone.
	 */
	public static final int APP_PERMISSION_REQUEST = 1234;
	public static final int APP_BACKUP_PERMISSION_REQUEST = 9933;
	public static final int APP_RESTORE_PERMISSION_REQUEST = 3399;
	public static final int APP_METADATA_PERMISSION_REQUEST = 9630;
	public static final int APP_RUNTIME_PERMISSION_REQUEST = 45678;
    public static final int ARTIST_IMAGE_REQUEST_CODE = 6789;
    public static final int THUMB_IMAGE_REQUEST_CODE = 68772;
    public static final int BACK_IMAGE_REQUEST_CODE = 27786;
    public static final int IMAGE_PICK_REQUEST_CODE = 7331;
	public static final int SHARE_REQUEST_CODE = 12345;

    /**
     * Action names used to route intents; the INTENT_INNER_ASYNC_ keys below name the typed extras
     * that travel with them.
     */
    public final static String INTENT_ACTION = "music_service_action";
    public final static String INTENT_INNER_ACTION = "inner_callback_action";
    public final static String INTENT_INNER_WIDGET_ACTION = "inner_widget_callback_action";
    public final static String INTENT_INNER_ASYNC_ACTION = "inner_async_callback_action";
    public final static String INTENT_INNER_ALBUM_FETCHER_ACTION = "inner_album_art_callback_action";
    public final static String INTENT_INNER_ARTIST_FETCHER_ACTION = "inner_artist_art_callback_action";

    public final static String INTENT_INNER_ASYNC_STRING = "inner_async_callback_string";
    public final static String INTENT_INNER_ASYNC_BOOLEAN = "inner_async_callback_boolean";
    public final static String INTENT_INNER_ASYNC_INT = "inner_async_callback_int";
    public final static String INTENT_INNER_ASYNC_ARRAY = "inner_async_callback_array";
    public final static String INTENT_INNER_ASYNC_SECOND_ARRAY = "inner_async_callback_second_array";
    public final static String INTENT_INNER_ASYNC_BOOLEANS = "inner_async_callback_booleans";
    public final static String INTENT_INNER_ASYNC_STRINGS = "inner_async_callback_strings";
    public final static String INTENT_INNER_ASYNC_BYTES = "inner_async_callback_bytes";
    public final static String INTENT_INNER_ASYNC_LONG = "inner_async_callback_long";
    public final static String INTENT_INNER_ASYNC_PARACELABLE = "inner_async_callback_paracelable";

    public final static String INTENT_CALLBACK_ASYNC_ACTION = "callback_async_callback_action";
    /**
     * Null until a session is created and stored here.
     */
    public static MediaSessionCompat mediaSessionCompat;
	public static final int NOTIFICATION_ID = 9;

    /**
     * Seven, the same as the count of TYPE_FRAGMENT entries numbered 0 through 6.
     */
    public static int NUM_PAGES = 7;
    public static int repeatMode = 0;
    public static int primaryColor;
    public static int primaryBottomColor;
    public static int primaryWidgetColor;
    /**
     * Both album selections start at -1 rather than 0.
     */
    public static long currentlySelectedAlbum = -1;
    public static long currentlySelectedAlbumInArtist = -1;

    /**
     * The artist starts as an empty string while the genre starts null, so checks for "nothing
     * selected" differ between the two.
     */
    public static String currentlySelectedArtist = "";
    public static String currentlySelectedGenre;

	public static boolean playAfterArtistSelect = false;
	public static boolean playAfterAlbumSelect = false;
	public static boolean playAfterGenreSelect = false;

    public static boolean autoPlay;
    public static boolean isShuffle = false;
    public static boolean isEarphonesPlugged = false;
    public static boolean isKeepScreen;
    public static boolean isScanning = false;
    public static boolean searchingAlbums = false;
    public static boolean subscriptionActivated = false;
    public static boolean proActivated = false;
    public static boolean extraViewShown = false;
    public static boolean isInScreenShotMode = false;
    public static boolean addToPlaylistAfterOpen = false;




    public static int trialStationsMax = 5;
    public static int trialFavStationsMax = 3;
    public static int stationsMax = 1000;
    public static boolean isInSD;

	/**
	 * All three fall back to the same "<Unknown>" text.
	 */
	public static String songTitleDefaultValue = "<Unknown>";
	public static String songArtistDefaultValue = "<Unknown>";
	public static String songAlbumDefaultValue = "<Unknown>";


    public static String artistTag = "artist";
    public static String albumTag = "album";
	public static String artistAlbumTag = "artistAlbum";
    public static String genreTag = "genre";

    /**
     * Each constant stores a fixed int that getValue returns; here the codes run 10000 to 10004 in
     * declaration order.
     */
    public enum PLAY_STATE {
        PLAY(10000),
        PAUSE(10001),
        NEXT(10002),
        PREVIOUS(10003),
        STOPPED(10004);
        private int mValue;
        PLAY_STATE(int i) {
            mValue = i;
        }
        public int getValue() {
            return mValue;
        }
    }

    public enum SWITCH_PITCH {
        NONE(0),
        PURE(1),
        LOVE(2);
        private int mValue;
        SWITCH_PITCH(int i) {
            mValue = i;
        }
        public int getValue() {
            return mValue;
        }
    }

    public enum EXTRA_VIEW_ACTION {
        /**
         * HIDE is the negation of META_SHOW, and the show actions count up from 900000 to 900007.
         */
        HIDE(-900000),
        META_SHOW(900000),
        SEARCH_SHOW(900001),
        COUNT_DOWN_SHOW(900002),
        CREATE_PLAYLIST_SHOW(900003),
        EDIT_PLAYLIST_SHOW(900004),
        EQUALIZER_SHOW(900005),
        PROMO_SHOW(900006),
        CREDITS_SHOW(900007);
        private int mValue;
        EXTRA_VIEW_ACTION(int i) {
            mValue = i;
        }
        public int getValue() {
            return mValue;
        }
    }


    /**
     * The special lists use negative codes and REGULAR uses 0.
     */
    public enum PLAYLIST_IDS {

        CREATE(-1),
        PLAY_NEXT(-2),
        FAVORITES(-3),
        RECENTS(-4),
        STREAMING(-5),
        REGULAR(0);
        private int mValue;
        PLAYLIST_IDS(int i) {
            mValue = i;
        }
        public int getValue() {
            return mValue;
        }
    }

    /**
     * The codes run 0 to 48 in declaration order, so getValue equals ordinal() for every entry;
     * inserting or reordering entries without renumbering breaks that match.
     */
    public enum TYPE_CALLBACK {

        UPDATE_ACTION(0),
        MAIN_ACTION(1),
        PLAY_ACTION(2),
        PAUSE_ACTION(3),
        NEXT_ACTION(4),
        PREV_ACTION(5),
        SHUFFLE(6),
        REPEAT(7),
        BYPASS(8),
        TRACK_STARTED(9),
        TRACK_END(10),
        TRACK_PAUSED(11),
        TRACK_PITCH(12),
        RADIO_STOP(13),
        RADIO_START(14),
        RADIO_PITCH(15),
        RADIO_STARTED(16),
        RADIO_STOPPED(17),
        RADIO_SEARCH(18),
        RADIO_TOP(19),
        RADIO_DATA(20),
        RADIO_VOTED(21),
        RE_SCAN(22),
        ALBUM_COVER(23),
        TITLE(24),
        EXTRAS(25),
        HANDLE_PLAYER(26),
        CLOSE_NOTIFICATION(27),
        START_FOREGROUND(28),
        STOP_FOREGROUND(29),
        CHANGE_VISUALISER(30),
        LOADED_FILES(31),
        SHOW_META(32),
        ADD_REMOVE_QUEUE(33),
        SELECT_SONG(34),
        NEW_PLAYER(35),
        LOCKSCREEN_SHOW(36),
        LOCKSCREEN_HIDE(37),
        RESTART_AUDIO_MANAGER(38),
        CAST_DEVICE_SELECTED(39),
        CAST_DEVICE_CONNECT(40),
        CAST_DEVICE_DISCONNECT(41),
        RADIO_SELECTED(42),
        RADIO_FAV_CHANGE(43),
        RADIO_REC_CHANGE(44),
        RADIO_DATA_CHANGED(45),
        RADIO_FAV_LOADED(46),
        RADIO_REC_LOADED(47),
        EXIT(48);


        private int mValue;
        TYPE_CALLBACK(int i) {
            mValue = i;
        }
        public int getValue() {
            return mValue;
        }
    }


    /**
     * The codes are multiples of 90, from 90 up to 540.
     */
    public enum TYPE_NOTIFICATION_UPDATE_CALLBACK {

        PLAY_ACTION(90),
        PAUSE_ACTION(180),
        SHUFFLE(270),
        REPEAT(360),
        BYPASS(450),
        LOAD(540);


        private int mValue;
        TYPE_NOTIFICATION_UPDATE_CALLBACK(int i) {
            mValue = i;
        }
        public int getValue() {
            return mValue;
        }
    }
    /**
     * An inner view takes its parent's code times ten: ALBUMS 1 gives ALBUMS_INNER 10, ARTISTS 2
     * gives 20, and ARTISTS_ALBUMS_INNER is 20 times ten, 200. Declaration order does not follow
     * the codes, so ordinal() and getValue differ.
     */
    public enum TYPE_FRAGMENT {
        ALL_SONGS(0),
        ALBUMS(1),
        ALBUMS_INNER(10),
        ARTISTS(2),
        ARTISTS_ALBUMS_INNER(200),
        ARTISTS_INNER(20),
        GENRES(3),
        GENRES_INNER(30),
        PLAYLISTS(4),
        PLAYLISTS_INNER(40),
        FOLDERS(5),
        RADIO(6);

        private int mValue;
        TYPE_FRAGMENT(int i) {
            mValue = i;
        }
        public int getValue() {
            return mValue;
        }
    }

    /**
     * The codes start at 1000 and rise roughly in declaration order.
     */
    public enum ASYNC_TYPE {
        SONG_SCAN(1000),
        PLAYLIST_SCAN(1001),
        PLAYLIST_CREATION_SCAN(1002),
        RADIO_SCAN(1003),
        LYRICS_LOAD(1004),
        LYRICS_UPDATE(1005),
        LYRICS_SEARCH(1006),
        SONG_SELECT(1007),
        FILES_SCAN(1008),
        LOAD_NEXT_SONG(1009),
        RECENT_INSERT(1010),
        ALBUM_ART_SEARCH(1011),
        ALBUM_ART_GET_FROM_URL(1012),
        SONG_LIST_PITCH(1013),
        SONG_LIST_SHUFFLE(1014),
        SONG_LOCK_SCREEN_SHOW(1015),
        COMBINE_ALBUM_ART(1016),
        START_PLAYING_RADIO(1017),
        RADIO_RECENT_INSERT(1018),
        RADIO_FAV_INSERT(1018),
        SONGS_EXTRA_SCAN(1019),
        ARTIST_ALBUM_ART_SEARCH(1020),
        ARTIST_ALBUM_ART_UPDATE(1021),
        SONG_ALBUM_ART_SAVE(1022);


        private int mValue;
        ASYNC_TYPE(int i) {
            mValue = i;
        }
        public int getValue() {
            return mValue;
        }
    }
}
