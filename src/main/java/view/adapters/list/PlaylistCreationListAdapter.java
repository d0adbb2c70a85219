/*
 * Adapts AdvancedArrayAdapter for picking songs while building a playlist, by overriding how a row
 * shows its selected state. A selected song gets an empty queue label, the primary colour as
 * background, light text and a fresh album-art load. An unselected song gets a transparent
 * background, with text colour and the arrow and more-button images chosen by the main_theme_color
 * setting. Both paths stop the row's visualiser.
 */
package view.adapters.list;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

public class PlaylistCreationListAdapter extends AdvancedArrayAdapter {
    private final String TAG = PlaylistCreationListAdapter.class.getName();

    /**
     * The songs are given as strings and handed unchanged, with the row layout id and a false
     * flag, to the base constructor.
     */
    public PlaylistCreationListAdapter(Context context, OnItemClickListener listener, int rowLayoutId, LinkedList<String> songs) {
        super(context, listener, rowLayoutId, songs, false);
    }

    @Override
    public void setSongSelected(ViewHolder holder, Song song) {

        if (song.isSelected()) {
            Log.d(TAG, "setSongSelected: " + song.getTitle());
            holder.songQueue.setText("");
            holder.songMainLayout.setBackgroundColor(Constants.primaryColor);
            holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            setOneTimeViewAlbumCover(holder.songAlbumArt, song);
        } else {
            // A main_theme_color of 0 chooses light text and the light arrow and more images; any
            // other value chooses dark text and the black variants.
            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {
                holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }
            holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }

        // Stopping the visualiser runs on both paths, so a reused row stops any bars it was
        // animating for a previous song.
        hideVisualizer(holder);

    }

}
