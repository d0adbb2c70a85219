/*
 * Robolectric tests that drive Main's playlists page through the Taps helpers: creating a
 * playlist, filling it from a song's options or from a folder picker, clearing the empty
 * favourites, deleting, and reopening the app after a new process. Each test starts from a fresh
 * process with the app's own playlist setting switched on. rowCount reads the count text that sits
 * beside a playlist's name.
 */
package com.pelvinix.music_pitcher;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import managers.data.database.LocalDataBase;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.find;
import static com.pelvinix.music_pitcher.Taps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlaylistsTest {

    @Before
    public void newProcess() throws Exception {
        // The process is renewed first and the setting written afterwards; commit() writes
        // synchronously, so the value is already stored when a test body starts the app.
        TestDevice.newProcess();
        // The app's own playlist store (setting "alt_playlists"): the host's media store keeps no playlist members.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("alt_playlists", true).commit();
    }

    @Test
    public void aNewPlaylistIsListedWithTheSongsAddedToItUntilItIsDeleted() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.PLAYLISTS);

        Taps.createPlaylist(main, "Road Trip");
        // A freshly created playlist's row reads "Songs - 0"; rowCount trims the text before
        // comparing.
        assertEquals("Songs - 0", rowCount(main, "Road Trip"));

        // With true, the tap opens the song's options, and choose then picks one of them.
        click(show(main, Constants.TYPE_FRAGMENT.ALL_SONGS).mainPage, "Morning Light", true);
        choose("Add to playlist");
        // The list of playlists to add to appears in extraViewContainer, not on the playlists
        // page.
        click(main.extraViewContainer, "Road Trip", false);
        // The playlists page is shown again so its row is bound anew with the updated count.
        assertEquals("Songs - 1", rowCount(show(main, Constants.TYPE_FRAGMENT.PLAYLISTS), "Road Trip"));

        click(main.playListPage, "Road Trip", true);
        choose("Delete");
        // find gives null once no view on the page shows the name.
        assertNull(find(main.playListPage, "Road Trip"));
    }

    @Test
    public void aPlaylistCreatedAfterClearingEmptyFavouritesIsStillThereAfterARestart() throws Exception {
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.PLAYLISTS);
        // Favourites have no stored row yet; clearing them left the store's transaction open.
        click(main.playListPage, "FAVOURITES", true);
        choose("Clear");
        Taps.createPlaylist(main, "Road Trip");

        // A second newProcess stands for a restart, so the row can only come back from what the
        // store kept.
        TestDevice.newProcess();
        main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.PLAYLISTS);
        assertEquals("Songs - 0", rowCount(main, "Road Trip"));
    }

    @Test
    public void aFolderTickedUntickedAndTickedAgainInAPlaylistsAddFoldersGivesItTheFoldersSongs() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.PLAYLISTS);
        Taps.createPlaylist(main, "Road Trip");

        click(main.playListPage, "Road Trip", true);
        choose("Add folders");
        // Three taps tick, untick and tick again; the odd count leaves Music ticked.
        for (int i = 0; i < 3; i++) {
            click(main.extraViewContainer, "Music", false);
        }
        click(main.extraViewContainer, "Done", false);
        // The one song added earlier lies in the Music folder, so the count becomes 1.
        assertEquals("Songs - 1", rowCount(show(main, Constants.TYPE_FRAGMENT.PLAYLISTS), "Road Trip"));
    }

    /**
     * The shown texts serve as the assertion message when the name is missing. The count view is
     * looked up from the name's direct parent, so the name must sit right inside the row.
     */
    private static String rowCount(Main main, String playlist) {
        View name = find(main.playListPage, playlist);
        assertNotNull(TestDevice.shownTexts(main.playListPage), name);
        View row = (View) name.getParent();
        return TestDevice.shownTexts(row.findViewById(R.id.playListCount)).trim();
    }
}
