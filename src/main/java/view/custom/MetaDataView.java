package view.custom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvinix.music_pitcher.R;

import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

import view.containers.ExtraViewContainer;

/**
 * The tag editor of one song: its texts, its cover (from the gallery or found online) and, for
 * the playing song, its lyrics.
 */
public class MetaDataView extends ExtraPanelView {

    public LyricsView songLyricsView;
    private ImageView albumArt;
    private EditText title, artist, album, genre, number;
    private Song song;

    public MetaDataView(Context context, ExtraViewContainer extraViewContainer) {
        super(context, extraViewContainer, "Edit song");
        LayoutInflater.from(context).inflate(R.layout.view_meta_data, content, true);
        albumArt = findViewById(R.id.meta_album_art);
        title = findViewById(R.id.meta_title);
        artist = findViewById(R.id.meta_artist);
        album = findViewById(R.id.meta_album);
        genre = findViewById(R.id.meta_genre);
        number = findViewById(R.id.meta_number);
        songLyricsView = findViewById(R.id.meta_lyrics);

        findViewById(R.id.meta_art_gallery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.startImagePickActivity((Activity) getContext(), Constants.IMAGE_PICK_REQUEST_CODE);
            }
        });
        findViewById(R.id.meta_art_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.searchSingleAlbumArt(getContext(), new String[]{song.getId()});
            }
        });
        findViewById(R.id.meta_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMetaData();
            }
        });
    }

    /**
     * The lyrics tasks work on the playing song, so only its lyrics can be edited here.
     */
    public void setExistMetaData(Song song) {
        this.song = song;
        title.setText(song.getTitle());
        artist.setText(song.getArtist());
        album.setText(song.getAlbum());
        genre.setText(song.getGenre());
        number.setText(String.valueOf(Math.max(song.getNumber(), 0)));
        Glide.with(getContext()).load(song.getAlbumArtForDisplay()).error(R.mipmap.player_icon_small_color).into(albumArt);
        if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getId().equals(song.getId())) {
            songLyricsView.showLyrics(song, true);
        }
    }

    /**
     * Reads the fields again each time, as it is also the retry after write consent.
     */
    public void saveMetaData() {
        if (songLyricsView.getVisibility() == VISIBLE) {
            IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue(), new String[]{songLyricsView.getLyrics()}, null);
        }
        SongsQueryManager.updateSongMetaData(this, song, title.getText().toString(), artist.getText().toString(),
                album.getText().toString(), genre.getText().toString(), number.getText().toString());
    }

    public void saveAlbumArtFromGallery(Uri uri) {
        StorageHelper.saveLocalImageToStorage(getContext(), uri, SongsQueryManager.generateAlbumArtFileName(song, false));
        song.loadAlbumArtLink(getContext());
        song.setAlbumArtForDisplay(null);
        Glide.with(getContext()).load(song.getAlbumArtForDisplay()).into(albumArt);
    }

    /**
     * Shows a found cover; saving the song keeps its link.
     */
    public void newArtworkFromLocalOrNetwork(String url) {
        // A null url is a search that found nothing.
        if (url != null) {
            song.setAlbumArtLink(url);
            song.setAlbumArtForDisplay(null);
            Glide.with(getContext()).load(url).into(albumArt);
        }
    }

    public void hideMeta() {
        hidePanel();
    }

    /**
     * However the panel closes, the lyrics editor gives the gestures back.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        songLyricsView.hideLyrics();
    }
}
