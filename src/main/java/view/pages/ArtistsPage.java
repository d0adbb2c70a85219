/*
 * Shows every artist as a tile. A click clears the selected album filters, stores the artist in
 * Constants and asks PlayerUiHelper for the inner artist list. setArtistListAdapter fills the
 * inner list with the artist's sorted song ids.
 */
package view.pages;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.adapters.grid.ArtistGridAdapter;
import view.adapters.list.AlbumArtistArrayAdapter;
import view.containers.InnerContainerView;

/**
 * Page 2: one tile per artist; a tile opens the artist's songs in the inner list.
 */
public class ArtistsPage extends BasePage {

    /**
     * The same list the grid adapter was given on the last restartViews.
     */
    public LinkedList<String> localSongsGrid;

    public ArtistsPage(Context context) {
        super(context);
    }

    @Override
    public void restartViews() {
        try {
            localSongsGrid = ArrayHelper.createArtistGridList();
            ArtistGridAdapter adapter = new ArtistGridAdapter(getContext(), this, R.layout.item_song_tile, localSongsGrid);
            recyclerContainer.showRecycler(adapter, getGridLayoutManager(adapter));
            recyclerContainer.restoreState(bundleRecyclerViewState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the songs of the artist in the inner list: all of them when albumInArtist is -1, else
     * only that album's.
     */
    public void setArtistListAdapter(String artist, long albumInArtist, boolean b) {
        try {
            // The sort key depends on the album filter: -1 uses sort_inner_artist_by, and any
            // other id, such as 7, uses sort_inner_artist_album_by.
            LinkedList<String> songs = ArrayHelper.sortList(PlayerUiHelper.getSongIds(artist, albumInArtist),
                    MusicService.localDataBase.getString(albumInArtist == -1 ? "sort_inner_artist_by" : "sort_inner_artist_album_by"));
            InnerContainerView innerContainerView = getInnerContainerView();
            // The inner container gets the same list twice, as its contents and inside the
            // adapter, tagged with Constants.artistTag.
            innerContainerView.showList(Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue(), songs,
                    new AlbumArtistArrayAdapter(getContext(), innerContainerView, R.layout.item_song, songs, Constants.artistTag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            Constants.currentlySelectedArtist = ((Song) item).getArtist();
            // Both album selections reset to -1 so the inner list shows all of the artist's songs
            // rather than one album's.
            Constants.currentlySelectedAlbumInArtist = -1;
            Constants.currentlySelectedAlbum = -1;
            PlayerUiHelper.setArtists(getContext(), Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            AlertHelper.showArtistContextMenu(getContext(), ((Song) item).getArtist());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even if the menu failed.
        return true;
    }
}
