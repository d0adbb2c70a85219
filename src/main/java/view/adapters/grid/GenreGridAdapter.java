/*
 * Shows genres as text tiles in a RecyclerView, each with its name and, unless mini, a song count.
 * The parent adapter is handed an empty string list, and rows are read from the genres list
 * through getSimpleItem. onCreateViewHolder inflates the song tile layout and sizes it through
 * decideDimensions. onBindViewHolder lets the parent bind first, then overwrites the name, the
 * count and the handlers. A tap reaches the listener's onItemClick, while a long press and the
 * more button both reach onItemLongClick.
 */
package view.adapters.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Genre;
import objects.Song;

public class GenreGridAdapter extends AdvancedGridAdapter {

    public GenreGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Genre> genres) {
        // Row data comes from genres through getSimpleItem, not from the empty list handed to the
        // parent; this form builds full-size tiles with mini set to false.
        super(context,listener,new LinkedList<String>());
        this.mini = false;
        this.genres = genres;
    }

    public GenreGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Genre> genres,boolean mini) {
        // With mini true the song count is hidden and decideDimensions switches to fixed dimension
        // sizes.
        super(context,listener,new LinkedList<String>());
        this.mini = mini;
        this.genres = genres;
    }

    @Override
    public AdvancedGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_tile, parent, false);
        // decideDimensions does not read its second argument in this class, so sizing depends only
        // on mini and showAsList.
        decideDimensions(result,viewType);
        return new ViewHolder(result,viewType);
    }

    @Override
    public void onBindViewHolder(final AdvancedGridAdapter.ViewHolder holder, final int position) {
        try {
            // The parent binds first, and the lines after it override what it set for this row, so
            // they must stay after this call.
            super.onBindViewHolder(holder, position);

            holder.moreButtonAltContainer.setVisibility(View.GONE);
            holder.songText.setText(getSimpleItem(position).getName());

            holder.count.setVisibility(!mini ? View.VISIBLE : View.GONE);
            int count = getSimpleItem(position).getCount();
            // With 3 the text is "3 songs"; with 1 it is "1 song", since only counts above 1 take
            // the plural.
            holder.count.setText("" + count + ((count > 1) ? " songs" : " song"));
            holder.count.setTextColor(Constants.primaryColor);

            // Each handler captures the bound position and looks up the genre only when clicked;
            // the null check lets the adapter run with no listener.
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onItemClick(GenreGridAdapter.this,position,getSimpleItem(position));
                    }
                }
            });

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener!=null){
                        listener.onItemLongClick(GenreGridAdapter.this,position,getSimpleItem(position));
                    }
                    return true;
                }
            });

            holder.moreButtonAlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        // The more button reports a long click, taking the same path as a long
                        // press on the row.
                        listener.onItemLongClick(GenreGridAdapter.this,position,getSimpleItem(position));
                    }
                }
            });

        }catch (Exception ex){
            // Any failure while binding is printed, and the row keeps whatever had been set before
            // it.
            ex.printStackTrace();
        }
    }


    public Genre getSimpleItem(int position){
        // A position outside genres throws IndexOutOfBoundsException; onBindViewHolder and
        // getSectionText catch it.
        return genres.get(position);
    }

    @Override
    public void setOneTimeViewAlbumCover(ImageView songAlbumArt, Song song) {
        // Genre tiles show no artwork, so the cover view is hidden whatever song is passed.
        songAlbumArt.setVisibility(View.GONE);
    }

    @Override
    public void decideDimensions(View view, int position) {
        // Because showAsList returns true here, mini tiles get the fixed height and width of the
        // list branch; full tiles take the parent's width with wrapped height and cleared margins
        // and padding.
        if (mini){
            if (!showAsList()){
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onmiddle_size);
                view.setLayoutParams(layoutParams);
            }else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.alert_button_height);
                layoutParams.width = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_full_height);
                view.setLayoutParams(layoutParams);
            }
        }else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            view.setLayoutParams(layoutParams);
            view.setPadding(0,0,0,0);
        }
    }

    @Override
    public String getSectionText(int position) {
        try {
            // The label is the first character of the name; an empty or null name throws and falls
            // to the catch, which returns an empty string.
            return getSimpleItem(position).getName().substring(0, 1);
        } catch (Exception ex)  {
            ex.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean showAsList() {
        // Fixed to true, so in this class decideDimensions always takes the list sizing for mini
        // tiles.
        return true;
    }
}
