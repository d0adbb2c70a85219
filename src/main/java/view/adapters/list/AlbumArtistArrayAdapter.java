/*
 * Lists the songs of an album or artist on AdvancedArrayAdapter, adds a track number to each row
 * and passes this adapter to the listener on taps and long taps. albumOrArtist, set at
 * construction, decides how the fast-scroll label is built. Artist lists read stored sort
 * preferences, and other lists use the sortBy field.
 */
package view.adapters.list;

import android.content.Context;
import android.view.View;

import com.pelvinix.music_pitcher.MusicService;
import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;

public class AlbumArtistArrayAdapter extends AdvancedArrayAdapter {

    /**
     * Stays "name" in the shown code, so non-artist lists are labelled by the first letter of the
     * title.
     */
    private String sortBy = "name";
    /**
     * Compared with Constants.artistTag, ignoring case; any other value takes the album branch.
     */
    private String albumOrArtist;


    public AlbumArtistArrayAdapter(Context context,
                                   OnItemClickListener requestListener,
                                   int layout,
                                   LinkedList<String> items,
                                   String albumOrArtist) {
        super(context, requestListener, layout, items, true);
        this.albumOrArtist = albumOrArtist;
    }

    @Override
    public void onBindViewHolder(AdvancedArrayAdapter.ViewHolder holder, final int position) {
        try {

            super.onBindViewHolder(holder, position);

            // Numbers -1 and 0 show no number. setText runs only when the shown text differs.
            holder.track_number.setVisibility(View.VISIBLE);
            //set the text for the number
            if (getItem(position).getNumber() != -1
                    && getItem(position).getNumber() != 0) {
                if (!holder.track_number.getText().toString().equalsIgnoreCase(
                        String.valueOf(getItem(position).getNumber()))) {
                    holder.track_number.setText(String.valueOf(getItem(position).getNumber()));
                }
            } else {
                holder.track_number.setText("");
            }

            // Set again after the base bind so the listener receives this adapter as the source,
            // with the position kept from this bind.
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onItemClick(AlbumArtistArrayAdapter.this, position, getItem(position));
                    }
                }
            });

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(AlbumArtistArrayAdapter.this, position, getItem(position));
                    }
                    return true;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Artist lists choose the preference by tab: sort_inner_artist_album_by when an album inside
     * the artist is selected (index above -1), otherwise sort_inner_artist_by. "number" gives the
     * track number with negatives shown as 0, so -1 gives "0" and 7 gives "7". "name" gives the
     * first letter of the title, and on the artist tab the album tag gives the first letter of the
     * album. Any other preference falls back to the title's first letter, and any exception, such
     * as from an empty title, gives the empty label.
     */
    @Override
    public String getSectionText(int position) {
        try {
            //get section letter for sorting data
            if (albumOrArtist.equalsIgnoreCase(Constants.artistTag)) {
                //in artist we need to infer to selected tab: artists or albums
                if (Constants.currentlySelectedAlbumInArtist > -1) {
                    if (MusicService.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("number")) {
                        return String.valueOf(getItem(position).getNumber() >= 0 ? getItem(position).getNumber() : 0);
                    } else if (MusicService.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("name")) {
                        return getItem(position).getTitle().substring(0, 1);
                    }
                } else {
                    if (MusicService.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("number")) {
                        return String.valueOf(getItem(position).getNumber() >= 0 ? getItem(position).getNumber() : 0);
                    } else if (MusicService.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("name")) {
                        return getItem(position).getTitle().substring(0, 1);
                    } else if (MusicService.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase(Constants.albumTag)) {
                        return getItem(position).getAlbum().substring(0, 1);
                    }
                }
            } else {
                //album
                if (sortBy.equalsIgnoreCase("number")) {
                    return String.valueOf(getItem(position).getNumber() >= 0 ? getItem(position).getNumber() : 0);
                } else if (sortBy.equalsIgnoreCase("name")) {
                    return getItem(position).getTitle().substring(0, 1);
                }
            }
            return getItem(position).getTitle().substring(0, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
