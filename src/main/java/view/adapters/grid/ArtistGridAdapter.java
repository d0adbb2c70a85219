/*
 * Shows artists as tiles on the base adapter with isArtists true, so list mode follows
 * artist_as_list. Each tile is sized when it is created, from the position passed as the view
 * type. Each bind runs the base styling, hides the more button in every mode and sets the artist
 * name. The fast-scroll label is the first character of the artist name.
 */
package view.adapters.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

public class ArtistGridAdapter extends AdvancedGridAdapter{

    public ArtistGridAdapter(Context context,
                             OnItemClickListener requestListener,
                             int layout,
                             LinkedList<String> items) {
        super(context, requestListener, layout, items, true);
        mini = false;
    }

    public ArtistGridAdapter(Context context,
                             OnItemClickListener requestListener,
                             int layout,
                             LinkedList<String> items,
                             boolean mini) {
        super(context, requestListener, layout, items, true);
        this.mini = mini;
    }

    @Override
    public AdvancedGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_tile, parent, false);
        // viewType is the position, which decideDimensions uses for staggered heights.
        decideDimensions(itemView, viewType);
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(AdvancedGridAdapter.ViewHolder holder, final int position) {
        try {

            super.onBindViewHolder(holder, position);
            // Hidden whether or not mini is set, unlike the album tiles. A null item throws at
            // getArtist, and the catch logs it.
            holder.moreButtonAltContainer.setVisibility(View.GONE);
            holder.songText.setText(getItem(position).getArtist());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setOneTimeViewAlbumCover(ImageView songAlbumArt, Song album) {

        //check if artists as list is active hide the album cover
        if (MusicService.localDataBase.getBoolean("artist_as_list")) {
            songAlbumArt.setVisibility(View.GONE);
        } else if (MusicService.player != null && MusicService.player.isPlayerPlaying()) {
            songAlbumArt.setVisibility(View.VISIBLE);
        }
        super.setOneTimeViewAlbumCover(songAlbumArt, album);
    }

    @Override
    public String getSectionText(int position) {
        try {
            // A null artist or an empty name throws and gives the empty label.
            return getItem(position).getArtist().substring(0, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
