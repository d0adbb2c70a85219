/*
 * Shows genre names as tiles or list rows, reusing the AdvancedGridAdapter binding and then
 * replacing the row text with the item's genre. A mini flag, set by the constructors, hides the
 * more-button container and makes decideDimensions give each row a fixed size.
 * setOneTimeViewAlbumCover hides whatever cover image it is given.
 */
package view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Song;

/**
 * Genre implementation of {@link AdvancedGridAdapter}
 */
public class GenreGridAdapter extends AdvancedGridAdapter {

    /**
     * Builds a full-size adapter; both constructors pass false as the last superclass argument.
     */
    public GenreGridAdapter(Context context, OnItemClickListener listener, int columns, LinkedList<String> dataSet) {
        super(context, listener, columns, dataSet, false);
        mini = false;
    }

    public GenreGridAdapter(Context context, OnItemClickListener listener, int columns, LinkedList<String> dataSet, boolean mini) {
        super(context, listener, columns, dataSet, false);
        this.mini = mini;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_tile, parent, false);
        // The row's size is set from its layout params before the holder is built; inflating
        // against the parent supplies the RecyclerView.LayoutParams that decideDimensions casts
        // to.
        decideDimensions(v, viewType);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        try {
            // The superclass binds first, so the genre text and more-container visibility set
            // below override whatever it set.
            super.onBindViewHolder(holder, position);
            Log.d("onBindViewHolder", "genre: " + getItem(position).getGenre());
            holder.moreButtonAltContainer.setVisibility(mini ? View.GONE : View.VISIBLE);
            holder.songText.setText(getItem(position).getGenre());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOneTimeViewAlbumCover(ImageView image, Song song) {
        image.setVisibility(View.GONE);
    }

    @Override
    public void decideDimensions(View view, int viewType) {
        if (mini) {
            // showAsList here always returns true, so mini rows always take the list branch; the
            // tile sizes apply only if a subclass returns false.
            if (!showAsList()) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                lp.height = (int) (getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_half_height));
                lp.width = (int) (getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onmiddle_size));
                view.setLayoutParams(lp);
            } else {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                lp.height = (int) (getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.alert_button_height));
                lp.width = (int) (getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_full_height));
                view.setLayoutParams(lp);
            }
        } else {
            // Outside mini mode only the width changes, to fill the parent; the height stays as
            // inflated.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(lp);
        }
    }

    @Override
    public String getSectionText(int position) {
        try {
            // Gives the first character of the genre, so "Rock" gives "R"; an empty or null genre
            // throws and falls back to an empty string.
            return getItem(position).getGenre().substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean showAsList() {
        return true;
    }
}
