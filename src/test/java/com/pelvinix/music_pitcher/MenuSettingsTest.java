/*
 * Drives the side menu's settings rows by their shown labels and checks what each one changes on
 * the pages: list sort order, a hidden label, header colour, album layout, a size limit for the
 * rescan, the folder tree, the folders filter indicator and the portrait lock. Before each test,
 * newInstall calls TestDevice.newProcess so that a setting stored by an earlier test is not read
 * back. The menu is opened with the more button, and rows are found by their text through Taps.
 * pick taps a row and then chooses a value from the choice that follows. tick clicks a checkbox
 * row's view directly and lets 300 ms pass so the change reaches the pages.
 */
package com.pelvinix.music_pitcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import managers.data.database.LocalDataBase;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MenuSettingsTest {

    @Test
    public void theSideMenuSortsListsHidesTheLabelPaintsTheHeaderAndFiltersTheRescanBySize() throws Exception {
        // Only the first song's media-store id is kept, because it is the only song whose size is
        // changed below.
        String big = TestDevice.addSong("Alpha", "Zed", "Last", 7);
        TestDevice.addSong("Beta", "Amy", "First", 8);
        ContentValues size = new ContentValues();
        // 2,000,000 bytes is above the 500 KB limit picked later (512,000 bytes if 1 KB is 1024),
        // so Alpha survives the rescan. For the last assertion to hold, Beta's own size must be
        // under that limit.
        size.put(MediaStore.Audio.Media.SIZE, 2000000);
        // The row is addressed by appending the id to the external audio URI, the same form the
        // other tests use.
        RuntimeEnvironment.getApplication().getContentResolver().update(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, big), size, null, null);
        Main main = TestDevice.startMain();
        main.findViewById(R.id.more_button).performClick();
        TestDevice.idle(300);

        String songs = TestDevice.shownTexts(main.mainPage);
        // Before the sort setting changes, Alpha is listed above Beta and the text 528 is on
        // screen; the failure message is the whole shown text.
        assertTrue(songs, songs.indexOf("Alpha") < songs.indexOf("Beta") && songs.contains("528"));
        pick("Sort songs by", "Artist", main);
        tick("Hide the bypass button in lists", main);
        songs = TestDevice.shownTexts(main.mainPage);
        // Sorted by artist, Beta (artist Amy) now comes before Alpha (artist Zed), and ticking the
        // hide setting removed every 528 from the page.
        assertTrue(songs, songs.indexOf("Beta") < songs.indexOf("Alpha") && !songs.contains("528"));

        pick("Main colour", "Blue", main);
        // The cast needs the header background to be a ColorDrawable; 0xFF2196F3 is the opaque
        // colour expected for Blue.
        assertEquals(0xFF2196F3, ((ColorDrawable) main.toolbarHeaderView.headerContainer.getBackground()).getColor());

        show(main, Constants.TYPE_FRAGMENT.ALBUMS);
        // Albums start as a grid, and the setting swaps the recycler's layout manager while the
        // page stays open.
        assertTrue(main.albumsPage.recyclerContainer.recycler.getLayoutManager() instanceof GridLayoutManager);
        tick("Albums as a list", main);
        assertFalse(main.albumsPage.recyclerContainer.recycler.getLayoutManager() instanceof GridLayoutManager);

        pick("Skip songs smaller than", "500 KB", main);
        click(main.menuView, "Rescan the library", false);
        // Polls up to 100 times at 50 ms each (about five seconds) until scanning stops and
        // exactly one song is left. On a timeout the loop just ends, and the assertion below
        // reports the texts.
        for (int i = 0; i < 100 && (Constants.isScanning || MusicService.songsList == null || MusicService.songsList.size() != 1); i++) {
            TestDevice.idle(50);
        }
        show(main, Constants.TYPE_FRAGMENT.ALL_SONGS);
        songs = TestDevice.shownTexts(main.mainPage);
        assertTrue(songs, songs.contains("Alpha") && !songs.contains("Beta"));
    }

    @Test
    public void theFoldersTreeSettingRebuildsTheShownFoldersPageBothWays() throws Exception {
        // The song lies in Music/Sunrise: as a tree the root lists Music, else the folder that holds the song.
        String id = TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        // The song's file is moved into a Sunrise subfolder of its own folder, and its DATA path
        // in the media store is updated, so the app finds it in the new place.
        File file = TestDevice.file(id), moved = new File(file.getParentFile(), "Sunrise/" + file.getName());
        // mkdir returns false if the folder already exists, so this needs the fresh data that
        // newInstall gives.
        assertTrue(moved.getParentFile().mkdir() && file.renameTo(moved));
        ContentValues data = new ContentValues();
        data.put(MediaStore.Audio.Media.DATA, moved.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().update(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), data, null, null);
        Main main = TestDevice.startMain();
        show(main, Constants.TYPE_FRAGMENT.FOLDERS);
        main.findViewById(R.id.more_button).performClick();

        // tick toggles the box, and the expected results show it starts off: the first pass turns
        // the tree on and the second turns it off again.
        for (boolean tree : new boolean[]{true, false}) {
            tick("Folders as a directory tree", main);
            // The folders page is rebuilt through queued work, which has to run before its texts
            // are read.
            TestDevice.runEnqueuedWork();
            String folders = TestDevice.shownTexts(main.foldersPage);
            // shownTexts separates texts with line breaks, so a leading newline matches a text
            // that begins with the name rather than any text that merely contains it.
            assertTrue(folders, folders.contains("\nMusic") == tree && folders.contains("\nSunrise") != tree);
        }
    }

    @Test
    public void theFoldersFilterIndicatorSaysSoOpensThePanelAndHidesUntilTheMenuBringsItBack() throws Exception {
        // getParent() is the folder that holds the new song's file. It is stored as a one-entry
        // JSON array under folders_to_scan, and commit() writes it synchronously, before Main
        // starts.
        String folder = TestDevice.file(TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7)).getParent();
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("folders_to_scan", new JSONArray(Collections.singletonList(folder)).toString()).commit();
        Main main = TestDevice.startMain();
        TextView indicator = main.toolbarHeaderView.getFoldersFilterIndicator();

        // The indicator carries this text while a folder filter is stored, and tapping it opens
        // the folders panel; the Done text shows the panel is open.
        click(main.toolbarHeaderView, "Only songs from the chosen folders", false);
        assertTrue(TestDevice.shownTexts(main.extraViewContainer).contains("Done"));
        // Back closes the panel before the indicator's own button is tried.
        main.onBackPressed();
        TestDevice.idle(300);

        // A tap on the drawable at its end.
        indicator.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, indicator.getWidth() - 2, indicator.getHeight() / 2f, 0));
        assertFalse(indicator.isShown());
        // The dismissal is stored under hide_folder_filter, so it holds beyond this view.
        assertTrue(MusicService.localDataBase.getBoolean("hide_folder_filter"));

        main.findViewById(R.id.more_button).performClick();
        TestDevice.idle(300);
        click(main.menuView, "Show the folders filter again", false);
        assertTrue(indicator.isShown());
    }

    @Test
    public void portraitOnlyIsAskedForAgainWhenANewProcessStartsMain() throws Exception {
        Main main = TestDevice.startMain();
        main.findViewById(R.id.more_button).performClick();
        TestDevice.idle(300);
        tick("Portrait only", main);
        // Main is started again after newProcess, so the portrait request must come from what the
        // new Main reads at its start, not from the activity where the box was ticked.
        TestDevice.newProcess();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, TestDevice.startMain().getRequestedOrientation());
    }

    private static void pick(String row, String value, Main main) throws Exception {
        click(main.menuView, row, false);
        choose(value);
    }

    private static void tick(String box, Main main) throws Exception {
        // Taps.find returns the row's view and performClick acts on it directly; the 300 ms let
        // the setting reach the pages before the next check.
        Taps.find(main.menuView, box).performClick();
        TestDevice.idle(300);
    }

    /** The settings stay in the app's data, which a later test's start must not find. */
    @Before
    public void newInstall() throws Exception {
        TestDevice.newProcess();
    }
}
