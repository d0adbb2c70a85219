/*
 * Lists every genre returned by ArrayHelper.getAllGenres. A click stores the genre name in
 * Constants.currentlySelectedGenre and asks PlayerUiHelper to show the genres view, and a long
 * press opens the genre menu.
 */
package view.pages;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Genre;

import view.adapters.grid.GenreGridAdapter;

/**
 * Page 3: one row per genre with its song count; a row opens the genre's songs in the inner list.
 */
public class GenrePage extends BasePage {

    public GenrePage(Context context) {
        super(context);
    }

    @Override
    public void restartViews() {
        try {
            // Unlike the albums and artists pages, this page passes no layout manager, leaving
            // that choice to RecyclerContainer.showRecycler.
            recyclerContainer.showRecycler(new GenreGridAdapter(getContext(), this, R.layout.item_song_tile, ArrayHelper.getAllGenres(getContext(), true), false));
            recyclerContainer.restoreState(bundleRecyclerViewState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            // The name, not the Genre object, is what is kept.
            Constants.currentlySelectedGenre = ((Genre) item).getName();
            PlayerUiHelper.setGenres(getContext(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            AlertHelper.showGenreContextMenu(getContext(), ((Genre) item).getName(), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when the menu failed, so the long press counts as handled.
        return true;
    }
}
