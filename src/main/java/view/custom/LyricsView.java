package view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

/**
 * The lyrics of the playing song: first the file's lyrics tag, else an online search, whose
 * result is kept in the file's tag. It can be opened editable, for the tag editor.
 */
public class LyricsView extends RelativeLayout {

    public ScrollView lyricsInnerContainer;
    private EditText lyricsText;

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
     * The loaders read and keep the lyrics of Constants.selectedSongToPlay.
     */
    public void showLyrics(Song song, boolean editable) {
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
            // Kept in the file's lyrics tag, where the next load reads them.
            IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue(), new String[]{lyrics}, null);
        }
    }

    public void finishUpdatingLyrics(String lyrics) {
        lyricsText.setText(lyrics);
    }

    public String getLyrics() {
        return lyricsText.getText().toString();
    }
}
