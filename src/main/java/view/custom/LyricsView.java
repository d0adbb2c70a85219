package view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import managers.data.SongsQueryManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

/**
 * The lyrics of the playing song: first the file's lyrics tag, else an online search, whose
 * result is kept for the song. It can be opened editable, for the tag editor.
 */
public class LyricsView extends RelativeLayout {

    public ScrollView lyricsInnerContainer;
    private EditText lyricsText;
    private Song song;

    public LyricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lyricsText = new EditText(context);
        lyricsText.setGravity(Gravity.CENTER_HORIZONTAL);
        lyricsText.setTextColor(Color.WHITE);
        lyricsText.setBackground(null);
        lyricsInnerContainer = new ScrollView(context);
        lyricsInnerContainer.addView(lyricsText);
        addView(lyricsInnerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The loaders read the lyrics of Constants.selectedSongToPlay; the song is the one found
     * lyrics are stored for.
     */
    public void showLyrics(Song song, boolean editable) {
        this.song = song;
        Constants.disableGestures = true;
        lyricsText.setEnabled(editable);
        lyricsText.setText("");
        lyricsText.setHint("Loading lyrics..");
        setVisibility(VISIBLE);
        IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.LYRICS_LOAD.getValue(), null, null);
    }

    public void hideLyrics() {
        setVisibility(GONE);
        Constants.disableGestures = false;
    }

    public void finishExistingLyricsLoad(String lyrics) {
        if (lyrics == null || lyrics.isEmpty()) {
            IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.LYRICS_SEARCH.getValue(), null, null);
        } else {
            lyricsText.setText(lyrics);
        }
    }

    public void finishLookingForLyricsOnline(String lyrics) {
        lyricsText.setHint("No lyrics found");
        lyricsText.setText(lyrics);
        if (!lyrics.isEmpty()) {
            SongsQueryManager.updateSongLyrics(getContext(), song, lyrics);
        }
    }

    public void finishUpdatingLyrics(String lyrics) {
        lyricsText.setText(lyrics);
    }

    public String getLyrics() {
        return lyricsText.getText().toString();
    }
}
