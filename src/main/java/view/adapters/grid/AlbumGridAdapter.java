/*
 * Shows albums as tiles on the base adapter with isArtists false, so list mode follows
 * album_as_list. Each tile is sized when it is created, from the position that arrives as the view
 * type. Each bind runs the base styling, sets the album name and hides the more button in mini
 * mode. The fast-scroll label is the first character of the album name.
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

public class AlbumGridAdapter extends AdvancedGridAdapter{

    public AlbumGridAdapter(Context context,
                            OnItemClickListener requestListener,
                            int layout,
                            LinkedList<String> items) {
        super(context, requestListener, layout, items, false);
        mini = false;
    }

    public AlbumGridAdapter(Context context,
                            OnItemClickListener requestListener,
                            int layout,
                            LinkedList<String> items,
                            boolean mini) {
        super(context, requestListener, layout, items, false);
        this.mini = mini;
    }

    @Override
    public AdvancedGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_tile, parent, false);
        // viewType equals the position here, which decideDimensions needs for staggered heights.
        decideDimensions(itemView, viewType);
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(AdvancedGridAdapter.ViewHolder holder, final int position) {
        try {

            // If getItem returns null, getAlbum throws; the catch logs it and the title stays
            // unset.
            super.onBindViewHolder(holder, position);
            holder.moreButtonAltContainer.setVisibility(mini ? View.GONE : View.VISIBLE);
            holder.songText.setText(getItem(position).getAlbum());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setOneTimeViewAlbumCover(ImageView songAlbumArt, Song album) {

        //check if albums as list is active hide the album cover
        if (MusicService.localDataBase.getBoolean("album_as_list")) {
            songAlbumArt.setVisibility(View.GONE);
        } else if (MusicService.player != null && MusicService.player.isPlayerPlaying()) {
            songAlbumArt.setVisibility(View.VISIBLE);
        }
        super.setOneTimeViewAlbumCover(songAlbumArt, album);
    }

    @Override
    public String getSectionText(int position) {
        try {
            // An empty album name throws on substring and falls through to the empty label.
            return getItem(position).getAlbum().substring(0, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
