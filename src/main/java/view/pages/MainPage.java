/*
 * Shows all songs as a list of ids sorted by the sort_by setting, with a strip of recent songs
 * above it when there are any. A click on the list plays the song with this page's list as the
 * queue, and a click on a recent tile goes to that song's album. checkIfMainPageActive closes the
 * inner list and scrolls to the playing song when page 0 is showing.
 */
package view.pages;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.adapters.grid.RecentGridAdapter;
import view.adapters.list.SongListAdapter;

/**
 * Page 0: every song, sorted by the "sort_by" setting, under a strip of recent songs.
 */
public class MainPage extends BasePage {

    private LinkedList<String> songs;

    public MainPage(Context context) {
        super(context);
    }

    @Override
    public void restartViews() {
        try {
            // The list is rebuilt from MusicService.songsList on each restartViews, so new songs
            // and a changed sort order show up on resume.
            songs = ArrayHelper.sortList(ArrayHelper.getIdsFromSongs(MusicService.songsList), MusicService.localDataBase.getString("sort_by"));
            recyclerContainer.showRecycler(new SongListAdapter(getContext(), this, 0, songs));
            recyclerContainer.restoreState(bundleRecyclerViewState);
            // Once closed, the strip stays closed until the page is built again; a shown one takes the new recents.
            if ((recyclerContainer.recentView == null || recyclerContainer.recentView.getVisibility() == VISIBLE) && MusicService.recentSongsList != null && !MusicService.recentSongsList.isEmpty()) {
                recyclerContainer.showRecentView(new RecentGridAdapter(getContext(), this, R.layout.item_recent_tile, MusicService.recentSongsList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On page 0 the song list is on top: an open inner list closes and the playing song is
     * scrolled into view.
     */
    public void checkIfMainPageActive() {
        // Compares the pager's current item with the ALL_SONGS page value; on any other page
        // nothing happens.
        if (((Main) getContext()).viewPager.getCurrentItem() == Constants.TYPE_FRAGMENT.ALL_SONGS.getValue()) {
            getInnerContainerView().hide();
            scrollToSong(Constants.selectedSongToPlay);
        }
    }

    public void scrollToSong(Song song) {
        // songs is null until the first restartViews, and indexOf gives -1 for a song not in it; a
        // song at index 12 scrolls to row 12.
        if (song != null && songs != null && songs.indexOf(song.getId()) >= 0) {
            recyclerContainer.recycler.scrollToPosition(songs.indexOf(song.getId()));
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            // The adapter decides the action, since both the list and the recent strip report to
            // this page.
            if (adapter instanceof RecentGridAdapter) {
                PlayerUiHelper.goSelectedSongAlbum(new WeakReference<>((Main) getContext()), (Song) item, true);
            } else {
                // The queue is this page's list itself; restartViews assigns a new list, so a
                // rebuild leaves the playing queue unchanged.
                MusicService.currentSongsList = songs;
                MusicService.playingSongsList = MusicService.currentSongsList;
                Constants.whichFragment = Constants.TYPE_FRAGMENT.ALL_SONGS.getValue();
                MediaActionHelper.playSong(getContext(), (Song) item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            AlertHelper.showSongContextMenu(new WeakReference<>((Main) getContext()), (Song) item, adapter, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
