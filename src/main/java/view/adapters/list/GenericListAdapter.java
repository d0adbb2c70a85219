/*
 * Binds list rows from AdvancedArrayAdapter for several screens, and whichAdapter chooses which
 * field fills the main text: artist, album, genre, or title with artist for plain song lists. A
 * row whose path is "special_432_param" is drawn as a marker instead, with its containers hidden
 * and underlined bold text in the primary color. Ordinary rows undo the marker styling, set text
 * colors from the stored theme and send taps and long presses to the listener.
 */
package view.adapters.list;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.MusicService;
import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;

/**
 * Generic Class implementation of {@link AdvancedArrayAdapter}
 */
public class GenericListAdapter extends AdvancedArrayAdapter {

    private int whichAdapter = Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue();

    /**
     * whichAdapter is compared against TYPE_FRAGMENT values; any value other than the three inner
     * types gives the song-list layout.
     */
    public GenericListAdapter(Context context, OnItemClickListener listener, int layout, LinkedList<String> dataSet, int whichAdapter) {
        super(context, listener, layout, dataSet);
        this.whichAdapter = whichAdapter;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        try {
            // The superclass binds first; everything below overrides its visibility, text and
            // listeners for this row.
            super.onBindViewHolder(holder, position);

            //Special 432 item - just hide the containers
            if (getItem(position).getPath().equalsIgnoreCase("special_432_param")) {
                // The marker row keeps only its text fields; the more buttons and album art are
                // hidden.
                holder.moreContainer.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.GONE);
                holder.songAlbumArtContainer.setVisibility(View.GONE);
                holder.songText.setPaintFlags(holder.songText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG); // For the underline and bold
                holder.songText.setTextColor(Constants.primaryColor);
                holder.songText.setText(getItem(position).getTitle());
                holder.songArtist.setText(getItem(position).getArtist());
            } else {
                // When "hide_album_art" is set, the album art container keeps whatever visibility
                // the superclass or an earlier binding gave it.
                if (!MusicService.localDataBase.getBoolean("hide_album_art")) {
                    holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
                }
                // Clears the underline and fake bold a recycled marker row may carry, keeping the
                // other paint flags.
                holder.songText.setPaintFlags(holder.songText.getPaintFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG)); // For disabling the underline
                // Each of the three inner screens shows a single name in songText, an empty
                // songArtist and no more buttons.
                if (whichAdapter == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                    holder.moreContainer.setVisibility(View.GONE);
                    holder.moreAltContainer.setVisibility(View.GONE);
                    holder.songText.setText(getItem(position).getArtist());
                    holder.songArtist.setText("");
                } else if (whichAdapter == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                    holder.moreContainer.setVisibility(View.GONE);
                    holder.moreAltContainer.setVisibility(View.GONE);
                    holder.songText.setText(getItem(position).getAlbum());
                    holder.songArtist.setText("");
                } else if (whichAdapter == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                    holder.moreContainer.setVisibility(View.GONE);
                    holder.moreAltContainer.setVisibility(View.GONE);
                    holder.songText.setText(getItem(position).getGenre());
                    holder.songArtist.setText("");
                } else {
                    // For song rows, "hide_bypass" decides which of the two more containers is
                    // shown; exactly one is visible either way.
                    if (MusicService.localDataBase.getBoolean("hide_bypass")) {
                        holder.moreContainer.setVisibility(View.GONE);
                        holder.moreAltContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.moreContainer.setVisibility(View.VISIBLE);
                        holder.moreAltContainer.setVisibility(View.GONE);
                    }
                    holder.songText.setText(getItem(position).getTitle());
                    holder.songArtist.setText(getItem(position).getArtist());
                }
                holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The click passes whichAdapter as the third argument instead of the
                            // item, while a long press passes the item.
                            listener.onItemClick(GenericListAdapter.this, position, whichAdapter);
                        }
                    }
                });
                holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick(GenericListAdapter.this, position, getItem(position));
                        }
                        return true;
                    }
                });
                // Resetting both text colors here also replaces the primary color that a recycled
                // marker row set on songText.
                if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                    holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                } else {
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                    holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                }
            }
            // Every row, marker or not, ends with a transparent background.
            holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        } catch (Exception e) {
            // Binding errors are printed and swallowed, so the row may stay partly bound.
            e.printStackTrace();
        }
    }

}
