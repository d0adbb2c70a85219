/*
 * Opens the album, artist and folder pages with two songs on different albums, and checks that a
 * tap lists only that group's songs and that back undoes it; the last test checks the header's
 * search. Each song has its own artist and album, so a list that holds one title and not the other
 * proves the grouping. startWithTwoAlbums adds the songs before Main starts, and texts are read
 * with TestDevice.shownTexts.
 */
package com.pelvinix.music_pitcher;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private Main startWithTwoAlbums() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8);
        return TestDevice.startMain();
    }

    @Test
    public void anAlbumTileOpensItsSongsUnderItsHeaderAndBackClosesThem() throws Exception {
        Main main = startWithTwoAlbums();
        show(main, Constants.TYPE_FRAGMENT.ALBUMS);

        click(main.albumsPage, "Sunrise", false);
        String inner = TestDevice.shownTexts(main.innerContainerView);
        // The inner view shows the album's name and only its own song.
        assertTrue(inner, inner.contains("Sunrise") && inner.contains("Morning Light") && !inner.contains("Evening Tide"));

        main.onBackPressed();
        TestDevice.idle(200);
        assertFalse(main.innerContainerView.isShown());
        // -1 is the value for no selected album once back has closed the inner view.
        assertEquals(-1, Constants.currentlySelectedAlbum);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void anArtistTileOpensTheArtistsSongs() throws Exception {
        Main main = startWithTwoAlbums();
        show(main, Constants.TYPE_FRAGMENT.ARTISTS);

        click(main.artistsPage, "Ben Mar", false);
        String inner = TestDevice.shownTexts(main.innerContainerView);
        assertTrue(inner, inner.contains("Evening Tide") && !inner.contains("Morning Light"));
    }

    @Test
    public void theFoldersPageOpensTheFolderThatHoldsTheSongsAndBackGoesUp() throws Exception {
        Main main = startWithTwoAlbums();
        show(main, Constants.TYPE_FRAGMENT.FOLDERS);
        // The folders page fills through queued work, which is run before each read.
        TestDevice.runEnqueuedWork();
        assertTrue(TestDevice.shownTexts(main.foldersPage), TestDevice.shownTexts(main.foldersPage).contains("Music"));

        click(main.foldersPage, "Music", false);
        TestDevice.runEnqueuedWork();
        String folder = TestDevice.shownTexts(main.foldersPage);
        assertTrue(folder, folder.contains("Morning Light") && folder.contains("Evening Tide"));

        main.onBackPressed();
        TestDevice.runEnqueuedWork();
        folder = TestDevice.shownTexts(main.foldersPage);
        // Back goes up to the level that lists Music, and the songs are gone from the page.
        assertTrue(folder, folder.contains("Music") && !folder.contains("Morning Light"));
    }

    @Test
    public void theSearchFromTheHeaderFindsASongByItsTitle() throws Exception {
        Main main = startWithTwoAlbums();

        main.findViewById(R.id.search_button).performClick();
        TestDevice.idle(200);
        // With false the query is not submitted, so the results come from the typed text alone.
        main.extraViewContainer.getSongSearchView().searchView.setQuery("tide", false);
        TestDevice.idle(300);
        // A further second on the main looper lets the search deliver results before the adapter
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        view.adapters.list.GenericListAdapter results = main.extraViewContainer.getSongSearchView().songsListAdapter;
        // Lower-case tide finds Evening Tide, so the match ignores case, and it finds that song
        // only.
        assertEquals(1, results.getItemCount());
        assertEquals("Evening Tide", results.getItem(0).getTitle());
    }
}
