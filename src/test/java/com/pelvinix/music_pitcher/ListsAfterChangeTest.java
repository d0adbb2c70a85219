/*
 * Changes the song library while Main runs and checks that Main's lists, the media store and the
 * file follow. The changes are a song added after start, edited details, lyrics typed for an
 * untagged file, and a genre found only in a file's tag. Queued work is run with runEnqueuedWork
 * before results are read. Each test starts on a new device.
 */
package com.pelvinix.music_pitcher;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import objects.Constants;

import view.custom.LyricsView;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ListsAfterChangeTest {

    @Test
    public void aSongAddedBeforeTheFolderFilterIsSavedShowsOnTheSongsPageAndInTheRecentStrip() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();
        // Added after Main started, so the lists hold it only once Main reloads them.
        TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8);

        main.menuView.findViewById(R.id.menu_folders).performClick();
        TestDevice.idle(200);
        // Done closes and saves the folder filter, which makes Main list the songs again.
        click(main.extraViewContainer, "Done", false);
        TestDevice.idle(1000);

        String songsPage = TestDevice.shownTexts(main.mainPage);
        assertTrue(songsPage, songsPage.contains("Evening Tide"));
        String recents = TestDevice.shownTexts(main.mainPage.recyclerContainer.recentView);
        // The recent strip is checked for the new song's album, Harbour.
        assertTrue(recents, recents.contains("Harbour"));
    }

    @Test
    public void editedDetailsShowInTheListsAtOnceAndGoToTheMediaStore() throws Exception {
        String id = TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();

        click(main.mainPage, "Morning Light", true);
        choose("Edit details");
        ((EditText) main.extraViewContainer.findViewById(R.id.meta_title)).setText("Noon Light");
        ((EditText) main.extraViewContainer.findViewById(R.id.meta_album)).setText("Noon");
        main.extraViewContainer.findViewById(R.id.meta_save).performClick();
        // The save's queued work is run before the lists are read.
        TestDevice.runEnqueuedWork();

        String songsPage = TestDevice.shownTexts(main.mainPage);
        assertTrue(songsPage, songsPage.contains("Noon Light") && !songsPage.contains("Morning Light"));
        String albums = TestDevice.shownTexts(show(main, Constants.TYPE_FRAGMENT.ALBUMS).albumsPage);
        assertTrue(albums, albums.contains("Noon") && !albums.contains("Sunrise"));
        // try-with-resources closes the cursor even when the assertion fails.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Noon Light", cursor.getString(0));
        }
    }

    @Test
    public void lyricsTypedForAFileWithoutATagAreWrittenToIt() throws Exception {
        File file = TestDevice.file(TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7));
        // Removes the file's tag, so the save must create one to hold the lyrics.
        AudioFileIO.delete(AudioFileIO.read(file));
        Main main = TestDevice.startMain();
        // The song plays: the host's clock moves only when the test moves it.
        TestDevice.holdFrames();
        // The song is started before its details are edited.
        click(main.mainPage, "Morning Light", false);

        click(main.mainPage, "Morning Light", true);
        choose("Edit details");
        ((EditText) ((LyricsView) main.extraViewContainer.findViewById(R.id.meta_lyrics)).lyricsInnerContainer.getChildAt(0)).setText("la la la");
        TestDevice.runEnqueuedWork();
        main.extraViewContainer.findViewById(R.id.meta_save).performClick();
        // Work queued by the edit and by the save is run before the file is read back.
        TestDevice.runEnqueuedWork();

        // Reading the file again shows the LYRICS field in the new tag.
        assertEquals("la la la", AudioFileIO.read(file).getTag().getFirst(FieldKey.LYRICS));
    }

    @Test
    public void theGenresPageShowsTheGenreTaggedInTheSongsFile() throws Exception {
        // makeSong writes Jazz as the file's genre, and the genres page must read it from there.
        TestDevice.putOnDevice(TestDevice.makeSong("Morning Light", "Ana Sol", "Sunrise", "Jazz", 1, 180), 7);
        Main main = TestDevice.startMain();
        // Queued work is run so the genres are loaded before the page is shown.
        TestDevice.runEnqueuedWork();

        String genres = TestDevice.shownTexts(show(main, Constants.TYPE_FRAGMENT.GENRES).genrePage);
        assertTrue(genres, genres.contains("Jazz"));
    }


    /** A new device for each test: the app's song list, selection, player and extras store (ids start again at 1) are gone. */
    @Before
    public void newDevice() throws Exception {
        TestDevice.newProcess();
    }
}
