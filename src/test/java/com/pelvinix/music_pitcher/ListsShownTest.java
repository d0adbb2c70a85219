/*
 * Checks what Main's pages and the song search show. The cases are search results for artist,
 * album and song; taps on results while a newer search is still being found; the playlists page's
 * fixed rows and count; the recently added row; and the songs page's fast scroller dragged by
 * touch events. Searches finish off the main looper, so tests idle it or sleep in real time before
 * reading or tapping results. Each test starts in a new process.
 */
package com.pelvinix.music_pitcher;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import managers.data.database.LocalDataBase;

import objects.Constants;

import view.containers.RecyclerContainer;

import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.find;
import static com.pelvinix.music_pitcher.Taps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsShownTest {

    /** Each test is a new process: the songs and the playlist entered, kept in statics, are gone. */
    @Before
    public void newProcess() throws Exception {
        TestDevice.newProcess();
    }

    @Test
    public void theSearchShowsTheArtistsAlbumsAndSongsFound() throws Exception {
        TestDevice.addSong("Sunny Day", "Sunny Band", "Sunny Hits", 7);
        Main main = TestDevice.startMain();

        main.findViewById(R.id.search_button).performClick();
        TestDevice.idle(200);
        // false sets the query without submitting it, as typing does.
        main.extraViewContainer.getSongSearchView().searchView.setQuery("sunny", false);
        TestDevice.idle(300);
        // One second of main-looper time lets the search's results be posted and shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View search = main.extraViewContainer.getSongSearchView();
        // Each result is looked up by its text, and the search view's texts become the failure
        // message.
        assertNotNull(TestDevice.shownTexts(search), find(search, "Sunny Band"));
        assertNotNull(TestDevice.shownTexts(search), find(search, "Sunny Hits"));
        assertNotNull(TestDevice.shownTexts(search), find(search, "Sunny Day"));
    }

    /** A row or tile tapped while the next letters' lists are found, before a frame shows them, opens what it shows. */
    @Test
    public void aSearchResultTappedWhileTheNextLettersAreSoughtOpensWhatItShows() throws Exception {
        TestDevice.addSong("Moon River", "Moon Choir", "Night Tales", 7);
        TestDevice.addSong("Sunny Day", "Sunny Band", "Sunny Hits", 8);
        // Fifteen filler songs, Song 10 to Song 24, lengthen the songs list. Sunny Day sorts after
        // every Song row, so it is the last row.
        for (int i = 10; i < 25; i++) {
            TestDevice.addSong("Song " + i, "Band " + i, "Album " + i, 1);
        }
        Main main = TestDevice.startMain();

        // The songs page scrolls to the song tapped, its last row.
        main.findViewById(R.id.search_button).performClick();
        TestDevice.idle(300);
        main.extraViewContainer.getSongSearchView().searchView.setQuery("sunny", false);
        TestDevice.idle(300);
        main.extraViewContainer.getSongSearchView().searchView.setQuery("moon", false);
        // The real-time sleep lets the moon search run on its own thread while the main looper is
        // not idled, so the rows still show sunny's results when tapped.
        Thread.sleep(500);
        click(main.extraViewContainer.getSongSearchView(), "Sunny Day", false);
        // Idling after the tap lets the songs page scroll to the tapped song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(TestDevice.shownTexts(main.mainPage), find(main.mainPage, "Sunny Day"));

        // Opened again with "moon", then "sunny" is typed.
        main.findViewById(R.id.search_button).performClick();
        TestDevice.idle(300);
        main.extraViewContainer.getSongSearchView().searchView.setQuery("sunny", false);
        Thread.sleep(500);
        // Moon Choir is still shown from the earlier moon results while sunny is being sought.
        click(main.extraViewContainer.getSongSearchView(), "Moon Choir", false);
        // The tapped artist becomes the selected one, not a sunny result.
        assertEquals("Moon Choir", Constants.currentlySelectedArtist);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void thePlaylistsPageShowsEachFixedRowOnceAndCountsTheUsersPlaylists() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        // commit writes alt_playlists synchronously, so the value is stored before Main starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("alt_playlists", true).commit();
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.PLAYLISTS);
        Taps.createPlaylist(main, "Road Trip");

        String page = TestDevice.shownTexts(main.playListPage);
        // Wrapping a label in newlines matches it only as a whole text, so each fixed row must
        // appear exactly once.
        assertEquals(page, 1, count(page, "\nFAVOURITES\n"));
        assertEquals(page, 1, count(page, "\nPLAY NEXT\n"));
        assertEquals(page, 1, count(page, "\nCREATE PLAYLIST\n"));
        assertEquals(page, 1, count(page, "\nRoad Trip\n"));
        // Playlists: 1 counts Road Trip alone, not the fixed rows.
        assertNotNull(page, find(main.playListPage, "Playlists: 1"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theRecentlyAddedRowIsLabelledAsWhatItLists() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.PLAYLISTS);

        Taps.click(main.playListPage, "RECENTLY ADDED", false);

        // The row opens a list holding the only song added.
        assertNotNull(TestDevice.shownTexts(main.innerContainerView), find(main.innerContainerView, "Morning Light"));
    }

    @Test
    public void draggingTheFastScrollerScrollsTheSongsAndShowsTheRowsLetter() throws Exception {
        // Eight songs, A song to H song, so the list starts at A with H song not shown.
        for (char letter = 'A'; letter <= 'H'; letter++) {
            TestDevice.addSong(letter + " song", "Ana Sol", "Sunrise", 7);
        }
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.ALL_SONGS);
        RecyclerContainer list = main.mainPage.recyclerContainer;
        assertNotNull(find(list, "A song"));
        assertNull(find(list, "H song"));

        // The touches land 4 px from the list's right edge, where the fast scroller is dragged.
        float x = list.getWidth() - 4;
        long now = SystemClock.uptimeMillis();
        // The touch goes down near the top, then moves to 2 px above the bottom, dragging to the
        // end of the list.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 4, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, list.getHeight() - 2, 0));
        TestDevice.idle(100);

        // While dragging, the bubble shows H, the letter of the row reached.
        assertNotNull(TestDevice.shownTexts(list), find(list, "H"));
        assertNotNull(TestDevice.shownTexts(list), find(list, "H song"));
        assertNull(find(list, "A song"));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, list.getHeight() - 2, 0));
        TestDevice.idle(100);
        // Once the touch ends and 100 ms pass, the letter is no longer shown.
        assertNull(find(list, "H"));
    }

    private static int count(String texts, String text) {
        // Appending a newline lets a text that ends the string match, and split with limit -1
        // keeps trailing empty parts, so parts minus one counts the matches. For example, "x\nRoad
        // Trip" + "\n" split on "\nRoad Trip\n" gives ["x", ""], length 2, count 1.
        return (texts + "\n").split(text, -1).length - 1;
    }
}
