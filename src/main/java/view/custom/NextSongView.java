/*
 * Builds the row in code: an icon with the next_playlist id and a one-line white text.
 * decideNextSong starts the LOAD_NEXT_SONG async task. finishDecidingNextSong takes the suggested
 * id, writes that song's title and artist, and makes the parent view visible. A click toggles the
 * big player's expandable layout and sets the next-list adapter just before expanding it.
 */
package view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;

import fragments.BigPlayerFragment;
import managers.data.ArrayHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

/**
 * The "up next" row of the big player. A click opens or closes the list of the next songs.
 */
public class NextSongView extends LinearLayout {

    private TextView nextSongText;

    public NextSongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageView nextPlaylist = new ImageView(context);
        nextPlaylist.setId(R.id.next_playlist);
        nextPlaylist.setImageResource(R.drawable.play_list_next);
        // The dimension resource is a float in pixels, cast to int and used for both width and
        // height, so the icon is square.
        int size = (int) getResources().getDimension(R.dimen.icon_hight_with_padding);
        addView(nextPlaylist, new LayoutParams(size, size));

        nextSongText = new TextView(context);
        nextSongText.setTextColor(Color.WHITE);
        // Keeps the title and artist text to one line.
        nextSongText.setMaxLines(1);
        addView(nextSongText);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BigPlayerFragment bigPlayerFragment = ((Main) getContext()).bigPlayerFragment;
                // Collapsing needs no adapter work. The adapter is set only right before
                // expanding, so the list shows the next songs as of that click.
                if (bigPlayerFragment.bigInnerContainerExpandableLayout.isExpanded()) {
                    bigPlayerFragment.bigInnerContainerExpandableLayout.collapse();
                } else {
                    bigPlayerFragment.bigInnerContainerView.setNextListAdapter();
                    bigPlayerFragment.bigInnerContainerExpandableLayout.expand();
                }
            }
        });
    }

    /**
     * The answer comes back through finishDecidingNextSong.
     */
    public void decideNextSong() {
        IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue(), null, null);
    }

    public void finishDecidingNextSong(WeakReference<Main> mainWeakReference, String suggestId) {
        // The suggested id is resolved to a song through ArrayHelper.
        Song nextSong = ArrayHelper.getSongFromId(suggestId);
        // Shown as title, a dash, then artist. The parent is made visible only after the text is
        // set.
        nextSongText.setText(nextSong.getTitle() + " - " + nextSong.getArtist());
        ((View) getParent()).setVisibility(VISIBLE);
    }
}
