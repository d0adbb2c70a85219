package com.pelvinix.music_pitcher;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        String big = TestDevice.addSong("Alpha", "Zed", "Last", 7);
        TestDevice.addSong("Beta", "Amy", "First", 8);
        ContentValues size = new ContentValues();
        size.put(MediaStore.Audio.Media.SIZE, 2000000);
        RuntimeEnvironment.getApplication().getContentResolver().update(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, big), size, null, null);
        Main main = TestDevice.startMain();
        main.findViewById(R.id.more_button).performClick();
        TestDevice.idle(300);

        String songs = TestDevice.shownTexts(main.mainPage);
        assertTrue(songs, songs.indexOf("Alpha") < songs.indexOf("Beta") && songs.contains("528"));
        pick("Sort songs by", "Artist", main);
        tick("Hide the bypass button in lists", main);
        songs = TestDevice.shownTexts(main.mainPage);
        assertTrue(songs, songs.indexOf("Beta") < songs.indexOf("Alpha") && !songs.contains("528"));

        pick("Main colour", "Blue", main);
        assertEquals(0xFF2196F3, ((ColorDrawable) main.toolbarHeaderView.headerContainer.getBackground()).getColor());

        show(main, Constants.TYPE_FRAGMENT.ALBUMS);
        assertTrue(main.albumsPage.recyclerContainer.recycler.getLayoutManager() instanceof GridLayoutManager);
        tick("Albums as a list", main);
        assertFalse(main.albumsPage.recyclerContainer.recycler.getLayoutManager() instanceof GridLayoutManager);

        pick("Skip songs smaller than", "500 KB", main);
        click(main.menuView, "Rescan the library", false);
        for (int i = 0; i < 100 && (Constants.isScanning || MusicService.songsList == null || MusicService.songsList.size() != 1); i++) {
            TestDevice.idle(50);
        }
        show(main, Constants.TYPE_FRAGMENT.ALL_SONGS);
        songs = TestDevice.shownTexts(main.mainPage);
        assertTrue(songs, songs.contains("Alpha") && !songs.contains("Beta"));
    }

    private static void pick(String row, String value, Main main) throws Exception {
        click(main.menuView, row, false);
        choose(value);
    }

    private static void tick(String box, Main main) throws Exception {
        Taps.find(main.menuView, box).performClick();
        TestDevice.idle(300);
    }

    /** The settings stay in the app's data, which a later test's start must not find. */
    @After
    public void newInstall() {
        MusicService.localDataBase = null;
        MusicService.songsList = null;
        MusicService.songsMap = null;
    }
}
