/*
 * Holds one song's metadata and art references, starting from the Constants defaults until setters
 * fill them. Art is resolved lazily: loadAlbumArtLink looks for a saved local file, and
 * getAlbumArtForDisplay picks the display model once and caches it, so later changes to the link
 * or URI do not show until setAlbumArtForDisplay resets the cache. loadGenre asks MediaStore using
 * the numeric id and falls back to the file's tag, and getQueueId reads MusicService's shared
 * queue list.
 */
package objects;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvinix.music_pitcher.AlbumCoversAutoFind;
import com.pelvinix.music_pitcher.MusicService;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import java.io.File;
import java.util.Date;

import managers.UI.ImagesHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;

/**
 * One playable item: a MediaStore track or a radio / stream item.
 */
public class Song {

    /**
     * Stays "-1" until setId; loadGenre parses it as an integer, so a non-numeric id makes the
     * MediaStore lookup throw and go straight to the tag fallback.
     */
    private String id = "-1";
    private String path;
    private String title = Constants.songTitleDefaultValue;
    private String artist = Constants.songArtistDefaultValue;
    private String album = Constants.songAlbumDefaultValue;
    private String genre;
    /**
     * The value -1 here and in albumId marks an unset value.
     */
    private int number = -1;
    private long albumId = -1;
    private String albumArtLink;
    private Uri albumArtUri;
    /**
     * Null means not yet computed; when link and URI are both null it stays null and is recomputed
     * on each call.
     */
    private Object albumArtForDisplay;
    private boolean override432;
    private int bitrate;
    private String votes;
    private String format;
    private String onlinePath;
    private Date lastPlayed;
    private Date lastAdded;
    private int sortIndex;
    private String subItemPath;
    private boolean selected;

    public Song(String path) {
        this.path = path;
    }

    /**
     * The id stays "-1" for items built this way.
     */
    public Song(String title, String artist, String onlinePath, String path, String album) {
        this.title = title;
        this.artist = artist;
        this.onlinePath = onlinePath;
        this.path = path;
        this.album = album;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumArtLink() {
        return albumArtLink;
    }

    public void setAlbumArtLink(String albumArtLink) {
        this.albumArtLink = albumArtLink;
    }

    /**
     * A bundled resource path such as "/2130837611" becomes a full android.resource URI.
     */
    public void setAlbumArtLink(Context context, String albumArtLink) {
        this.albumArtLink = albumArtLink.contains("http") ? albumArtLink
                : ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + albumArtLink;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    public Uri getCleanAlbumArtUri() {
        return albumArtUri;
    }

    public void setAlbumArtUri(Uri albumArtUri) {
        this.albumArtUri = albumArtUri;
    }

    /**
     * The art link when it names an existing local file, otherwise null.
     */
    public String getCleanAlbumArt() {
        // Links containing "http" and paths whose file no longer exists both give null; the file
        // check touches storage on every call.
        return albumArtLink != null && !albumArtLink.contains("http") && new File(albumArtLink).exists() ? albumArtLink : null;
    }

    /**
     * The Glide model for this song's art, computed once: local art file, then art link, then art
     * URI. Null when the song has none.
     */
    public Object getAlbumArtForDisplay() {
        if (albumArtForDisplay == null) {
            if (getCleanAlbumArt() != null) {
                albumArtForDisplay = getCleanAlbumArt();
            } else if (albumArtLink != null) {
                albumArtForDisplay = albumArtLink;
            } else {
                albumArtForDisplay = albumArtUri;
            }
        }
        return albumArtForDisplay;
    }

    /**
     * Returns the cache without computing it, so it is null until getAlbumArtForDisplay or
     * setAlbumArtForDisplay has run.
     */
    public Object getCleanAlbumArtForDisplay() {
        return albumArtForDisplay;
    }

    public void setAlbumArtForDisplay(Object albumArtForDisplay) {
        this.albumArtForDisplay = albumArtForDisplay;
    }

    public Bitmap getThumbAlbumArtBitmap(Context context) {
        return ImagesHelper.getSongBitmap(context, this, true);
    }

    /**
     * Looks for art saved under this song's art file name, else under the name the online album
     * art search saves it (AlbumCoversAutoFind), and uses it as the art link.
     */
    public void loadAlbumArtLink(Context context) {
        // The non-PNG name is tried before the PNG name, and the first existing file wins.
        for (boolean isPng : new boolean[]{false, true}) {
            File art = StorageHelper.createInternalFile(context, SongsQueryManager.generateAlbumArtFileName(this, isPng));
            if (art.exists()) {
                albumArtLink = art.getPath();
                return;
            }
        }
        // Reached only when neither named file exists; if this one is missing too, albumArtLink
        // keeps its earlier value.
        File found = StorageHelper.createInternalFile(context, AlbumCoversAutoFind.foundArtFileName(this));
        if (found.exists()) {
            albumArtLink = found.getPath();
        }
    }

    /**
     * Reads the first MediaStore genre of this song, else the genre of its file's tag.
     */
    public void loadGenre(Context context) {
        Cursor cursor = null;
        try {
            // A NumberFormatException from the id, or a failed query, is caught so the code can
            // still try the tag fallback, and the cursor is closed after the try either way.
            cursor = context.getContentResolver().query(MediaStore.Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(id)),
                    new String[]{MediaStore.Audio.Genres.NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                genre = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        // A genre that was already set and not empty is kept when MediaStore has none, because the
        // fallback only runs on null or empty.
        if (genre == null || genre.isEmpty()) {
            try {
                // If the file cannot be read, the exception is caught and genre keeps whatever
                // value it had.
                genre = SongsQueryManager.getAudioTag(AudioFileIO.read(new File(path)), path).getFirst(FieldKey.GENRE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The set format, else the extension of the path (without the dot).
     */
    public String getFormat() {
        return format != null ? format : StorageHelper.getExtension(path);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getOnlinePath() {
        return onlinePath;
    }

    public void setOnlinePath(String onlinePath) {
        this.onlinePath = onlinePath;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getVotes() {
        return votes;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    /**
     * 1-based position in the play-next queue, 0 when not queued.
     */
    public int getQueueId() {
        // indexOf gives -1 for an id not in the queue, which the +1 turns into 0, and the head of
        // the queue gives 1.
        return MusicService.queueList != null ? MusicService.queueList.indexOf(id) + 1 : 0;
    }

    public boolean isOverride432() {
        return override432;
    }

    public void setOverride432(boolean override432) {
        this.override432 = override432;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLastPlayed(Date lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public void setLastAdded(Date lastAdded) {
        this.lastAdded = lastAdded;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setSubItemPath(String subItemPath) {
        this.subItemPath = subItemPath;
    }
}
