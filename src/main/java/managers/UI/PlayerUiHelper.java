/*
 * Static UI glue for Main, with no state of its own. Selection lives in the
 * Constants.currentlySelected* fields and Constants.whichFragment, and songs come from
 * MusicService's lists. Navigation methods write the selection first and then switch the pager, so
 * the page that opens reads the new values. Most methods cast the Context to Main or read a
 * WeakReference inside a try block that only prints the stack trace. A non-Main context or a
 * cleared reference therefore leaves the UI unchanged.
 */
package managers.UI;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;
import objects.StreamingPlaylistItem;

import view.adapters.list.AlbumArtistArrayAdapter;
import view.adapters.list.GenreSongsListAdapter;
import view.adapters.list.PlayListSongsListAdapter;
import view.containers.ExtraViewContainer;
import view.containers.InnerContainerView;
import view.pages.BasePage;

/**
 * Glue between the data managers and Main's UI: opens page overviews and inner lists, moves the
 * pager to a selected album, artist, genre, song or station and keeps the lists' selection state
 * up to date.
 */
public final class PlayerUiHelper {

    /**
     * Only static members, so the class is never instantiated.
     */
    private PlayerUiHelper() {
    }

    public static void showSpecialToast(Context context, String text) {
        showSpecialToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT/LONG, or a time in ms after which the toast is cancelled.
     */
    public static void showSpecialToast(Context context, String text, int duration) {
        // Toast.LENGTH_SHORT and LENGTH_LONG are 0 and 1, so any larger value is read as
        // milliseconds. For example, 1500 shows a short toast and cancels it 1500 ms later on the
        // main looper.
        final Toast toast = Toast.makeText(context, text, duration > Toast.LENGTH_LONG ? Toast.LENGTH_SHORT : duration);
        toast.show();
        if (duration > Toast.LENGTH_LONG) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, duration);
        }
    }

    /**
     * Ids of the songs of an artist (any artist when null), of one album of it (any album when -1).
     */
    public static LinkedList<String> getSongIds(String artist, long albumId) {
        // A linear scan of MusicService.songsList that keeps library order. With null and -1 it
        // returns every song id; getSongIds("X", 7) returns only artist X's songs in album 7.
        LinkedList<String> ids = new LinkedList<>();
        for (Song song : MusicService.songsList) {
            // The comparison is written as artist.equals(...), so a song with a null artist does
            // not throw.
            if ((artist == null || artist.equals(song.getArtist())) && (albumId == -1 || albumId == song.getAlbumId())) {
                ids.add(song.getId());
            }
        }
        return ids;
    }

    /**
     * true: the albums grid; false: the songs of Constants.currentlySelectedAlbum in the inner list.
     */
    public static void setAlbums(Context context, boolean showOverview) {
        try {
            Main main = (Main) context;
            if (showOverview) {
                showOverview(main, main.albumsPage, Constants.TYPE_FRAGMENT.ALBUMS.getValue());
            } else {
                // Any artist's songs in the selected album, sorted by ArrayHelper under the
                // "number" key.
                LinkedList<String> songs = ArrayHelper.sortList(getSongIds(null, Constants.currentlySelectedAlbum), "number");
                // The inner list and its adapter share the same songs list.
                main.innerContainerView.showList(Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue(), songs,
                        new AlbumArtistArrayAdapter(context, main.innerContainerView, R.layout.item_song, songs, Constants.albumTag));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setArtists(Context context, int whichFragment) {
        try {
            Main main = (Main) context;
            // Only ARTISTS_INNER opens the artist's own list; every other value shows the artists
            // overview.
            if (whichFragment == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                main.artistsPage.setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, true);
            } else {
                showOverview(main, main.artistsPage, Constants.TYPE_FRAGMENT.ARTISTS.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setGenres(Context context, boolean showOverview) {
        try {
            Main main = (Main) context;
            if (showOverview) {
                showOverview(main, main.genrePage, Constants.TYPE_FRAGMENT.GENRES.getValue());
            } else {
                // The genre's song ids come from ArrayHelper rather than getSongIds.
                LinkedList<String> songs = ArrayHelper.createInnerGenreList(context, Constants.currentlySelectedGenre);
                main.innerContainerView.showList(Constants.TYPE_FRAGMENT.GENRES_INNER.getValue(), songs,
                        new GenreSongsListAdapter(context, main.innerContainerView, R.layout.item_song, songs));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inner list is hidden and whichFragment is set before restartViews, so the rebuild runs
     * with the overview already selected.
     */
    private static void showOverview(Main main, BasePage page, int whichFragment) {
        main.innerContainerView.hide();
        Constants.whichFragment = whichFragment;
        page.restartViews();
    }

    public static void setPlayLists(Context context) {
        setPlayLists(context, false);
    }

    /**
     * Redraws the playlists page; with the play-next playlist selected, shows the queue instead.
     */
    public static void setPlayLists(Context context, boolean setPlayList) {
        try {
            // The play-next playlist is recognised by an id equal to the string form of
            // PLAY_NEXT's value. It is shown from MusicService.queueList, not from stored tracks.
            // A null selection falls to the else branch.
            if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getId()
                    .equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
                setInnerPlayList(context, Constants.currentlySelectedPlayList.getId(), MusicService.queueList, setPlayList);
            } else {
                Constants.whichFragment = Constants.TYPE_FRAGMENT.PLAYLISTS.getValue();
                ((Main) context).playListPage.initPlayLists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setInnerPlayList(Context context, String id, LinkedList<String> tracks, boolean setPlayList) {
        try {
            InnerContainerView innerContainerView = ((Main) context).innerContainerView;
            // The same tracks list backs both the container and the adapter.
            innerContainerView.showList(Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue(), tracks,
                    new PlayListSongsListAdapter(context, innerContainerView, R.layout.item_song, tracks));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSongSelected(WeakReference<Main> mainWeakReference) {
        notifyAllAdapters(mainWeakReference);
    }

    /**
     * Redraws the album and artist tiles, which mark the playing album.
     */
    public static void updateGridItemIfNeeded(WeakReference<Main> mainWeakReference, LinkedList<String> playingSongsList) {
        try {
            Main main = mainWeakReference.get();
            // Only the albums and artists pages are notified; null pages and pages without an
            // adapter are skipped.
            for (BasePage page : new BasePage[]{main.albumsPage, main.artistsPage}) {
                if (page != null && page.recyclerContainer.getAdapter() != null) {
                    page.recyclerContainer.getAdapter().notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts started songs; every 50th start shows the promo to users without pro or subscription.
     */
    public static void countSongPlays(WeakReference<Main> mainWeakReference, ExtraViewContainer extraViewContainer) {
        try {
            // The counter is read, incremented and stored back under "song_plays_count". For
            // example, stored 49 becomes 50, and since 50 % 50 == 0 the promo opens if neither pro
            // nor subscription is active.
            int plays = MusicService.localDataBase.getInt("song_plays_count") + 1;
            MusicService.localDataBase.putInt("song_plays_count", plays);
            if (plays % 50 == 0 && !Constants.proActivated && !Constants.subscriptionActivated) {
                extraViewContainer.initPromoView(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyAllAdapters(WeakReference<Main> mainWeakReference) {
        try {
            Main main = mainWeakReference.get();
            // Covers all six pager pages; a null page or a page without an adapter is skipped.
            for (BasePage page : new BasePage[]{main.mainPage, main.albumsPage, main.artistsPage, main.genrePage, main.playListPage, main.foldersPage}) {
                if (page != null && page.recyclerContainer.getAdapter() != null) {
                    page.recyclerContainer.getAdapter().notifyDataSetChanged();
                }
            }
            // Covers both song lists: the main inner container and the one inside the big player.
            for (InnerContainerView innerContainerView : new InnerContainerView[]{main.innerContainerView, main.bigPlayerFragment.bigInnerContainerView}) {
                if (innerContainerView != null && innerContainerView.songListAdapter != null) {
                    innerContainerView.songListAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers load when a row is created, so the pages are built again rather than notified.
     */
    public static void notifyAllAdaptersAlbumRefresh(WeakReference<Main> mainWeakReference) {
        try {
            Main main = mainWeakReference.get();
            // Only these four pages are rebuilt; playlists and folders are left as they are.
            for (BasePage page : new BasePage[]{main.mainPage, main.albumsPage, main.artistsPage, main.genrePage}) {
                if (page != null) {
                    page.restartViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSongListBypasses(WeakReference<Main> mainWeakReference, boolean override432) {
        try {
            // Also notifies every list.
            mainWeakReference.get().bigPlayerFragment.handleSmallPlayerSongBypassUi(false, override432);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a library scan: builds the pager if it is missing, else rebuilds the pages.
     */
    public static void finishScanningMedia(final WeakReference<Main> mainWeakReference) {
        // Returns at once if Main is gone; otherwise the work is posted to Main's UI thread, so it
        // can be called from a scanning thread.
        final Main main = mainWeakReference.get();
        if (main == null) {
            return;
        }
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pager is initialised before the pages are rebuilt, and the loading
                    // indicator is decided last.
                    main.initFragmentPager();
                    notifyAllAdaptersAlbumRefresh(mainWeakReference);
                    main.toolbarHeaderView.decideLoadingIndicatorContainer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the page; selectPage then opens what the Constants.currentlySelected* fields name.
     */
    private static void goPage(Main main, int page) {
        // Setting the pager to the page already shown does not change pages, so selectPage is
        // called directly to open the new selection. Otherwise the pager moves without the scroll
        // animation.
        if (main.viewPager.getCurrentItem() == page) {
            main.selectPage(page);
        } else {
            main.viewPager.setCurrentItem(page, false);
        }
    }

    public static void goSelectedRadioStation(WeakReference<Main> mainWeakReference, StreamingPlaylistItem streamingPlaylistItem) {
        try {
            Main main = mainWeakReference.get();
            // The pager switches to the radio page before the station is handed to it.
            main.viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.RADIO.getValue(), false);
            main.radioPage.playSelectedStation(streamingPlaylistItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goSelectedSongInAllSongs(WeakReference<Main> mainWeakReference, Song song) {
        try {
            Main main = mainWeakReference.get();
            // The inner list is hidden first, so the all-songs page is visible under the scroll.
            main.innerContainerView.hide();
            main.viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.ALL_SONGS.getValue(), false);
            main.mainPage.scrollToSong(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goSelectedSongAlbum(WeakReference<Main> mainWeakReference, Song song, boolean fromSearch) {
        goSelectedSongAlbum(mainWeakReference, song.getAlbumId(), fromSearch);
    }

    public static void goSelectedSongAlbum(WeakReference<Main> mainWeakReference, long albumId, boolean fromSearch) {
        try {
            // The album id is stored before goPage, so the albums page opens that album.
            Constants.currentlySelectedAlbum = albumId;
            goPage(mainWeakReference.get(), Constants.TYPE_FRAGMENT.ALBUMS.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goSelectedSongArtist(WeakReference<Main> mainWeakReference, Song song, boolean fromSearch) {
        // Starting from a song resets the album-in-artist choice to -1, so the artist opens with
        // no album chosen.
        Constants.currentlySelectedAlbumInArtist = -1;
        goSelectedSongArtist(mainWeakReference, song.getArtist(), fromSearch);
    }

    public static void goSelectedSongArtist(WeakReference<Main> mainWeakReference, String artist, boolean fromSearch) {
        try {
            // Any selected album is cleared to -1 before the artist is set.
            Constants.currentlySelectedAlbum = -1;
            Constants.currentlySelectedArtist = artist;
            goPage(mainWeakReference.get(), Constants.TYPE_FRAGMENT.ARTISTS.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goSelectedSongGenre(WeakReference<Main> mainWeakReference, Song song, boolean fromSearch) {
        goSelectedSongGenre(mainWeakReference, song.getGenre(), fromSearch);
    }

    public static void goSelectedSongGenre(WeakReference<Main> mainWeakReference, String genre, boolean fromSearch) {
        try {
            // The genre is stored before switching, so the genres page opens it.
            Constants.currentlySelectedGenre = genre;
            goPage(mainWeakReference.get(), Constants.TYPE_FRAGMENT.GENRES.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
