/*
 * Shows every album as a tile in the grid or list layout that BasePage picks. A click stores the
 * album's id in the shared Constants.currentlySelectedAlbum and asks PlayerUiHelper to show the
 * albums view, and a long press opens the album menu.
 */
package view.pages;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.adapters.grid.AlbumGridAdapter;

/**
 * Page 1: one tile per album; a tile opens the album's songs in the inner list.
 */
public class AlbumsPage extends BasePage {

    public AlbumsPage(Context context) {
        super(context);
    }

    @Override
    public void restartViews() {
        try {
            AlbumGridAdapter adapter = new AlbumGridAdapter(getContext(), this, R.layout.item_song_tile, ArrayHelper.createAlbumGridList());
            recyclerContainer.showRecycler(adapter, getGridLayoutManager(adapter));
            // Puts back the scroll position that BasePage.onPause saved before the page was
            // rebuilt.
            recyclerContainer.restoreState(bundleRecyclerViewState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            Constants.currentlySelectedAlbum = ((Song) item).getAlbumId();
            PlayerUiHelper.setAlbums(getContext(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            AlertHelper.showAlbumContextMenu(getContext(), (Song) item, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when the menu failed, so the long press is always treated as handled.
        return true;
    }
}
