package com.pelvinix.music_pitcher;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import managers.data.database.SongExtrasDatabase;

import objects.Constants;

import view.custom.LyricsView;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ListsAfterChangeTest {

    @Test
    public void aSongAddedBeforeTheFolderFilterIsSavedShowsOnTheSongsPageAndInTheRecentStrip() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();
        TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8);

        main.menuView.findViewById(R.id.menu_folders).performClick();
        TestDevice.idle(200);
        click(main.extraViewContainer, "Done", false);
        TestDevice.idle(1000);

        String songsPage = TestDevice.shownTexts(main.mainPage);
        assertTrue(songsPage, songsPage.contains("Evening Tide"));
        String recents = TestDevice.shownTexts(main.mainPage.recyclerContainer.recentView);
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
        TestDevice.runEnqueuedWork();

        String songsPage = TestDevice.shownTexts(main.mainPage);
        assertTrue(songsPage, songsPage.contains("Noon Light") && !songsPage.contains("Morning Light"));
        String albums = TestDevice.shownTexts(show(main, Constants.TYPE_FRAGMENT.ALBUMS).albumsPage);
        assertTrue(albums, albums.contains("Noon") && !albums.contains("Sunrise"));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Noon Light", cursor.getString(0));
        }
    }

    @Test
    public void lyricsTypedForAFileWithoutATagAreWrittenToIt() throws Exception {
        File file = mp3(TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7), null);
        Main main = TestDevice.startMain();
        // The song plays: the host's clock moves only when the test moves it.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(main.mainPage, "Morning Light", false);

        click(main.mainPage, "Morning Light", true);
        choose("Edit details");
        ((EditText) ((LyricsView) main.extraViewContainer.findViewById(R.id.meta_lyrics)).lyricsInnerContainer.getChildAt(0)).setText("la la la");
        TestDevice.runEnqueuedWork();
        main.extraViewContainer.findViewById(R.id.meta_save).performClick();
        TestDevice.runEnqueuedWork();

        assertEquals("la la la", AudioFileIO.read(file).getTag().getFirst(FieldKey.LYRICS));
    }

    @Test
    public void theGenresPageShowsTheGenreTaggedInTheSongsFile() throws Exception {
        mp3(TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7), "Jazz");
        Main main = TestDevice.startMain();
        TestDevice.runEnqueuedWork();

        String genres = TestDevice.shownTexts(show(main, Constants.TYPE_FRAGMENT.GENRES).genrePage);
        assertTrue(genres, genres.contains("Jazz"));
    }

    /** Overwrites the song's file with MPEG-1 layer III frames, under an ID3v2 tag holding the genre when one is given. */
    private static File mp3(String id, String genre) throws Exception {
        File file;
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            for (int i = 0; i < 40; i++) {
                out.write(frame);
            }
        }
        if (genre != null) {
            AudioFile audioFile = AudioFileIO.read(file);
            audioFile.setTag(audioFile.createDefaultTag());
            audioFile.getTag().setField(FieldKey.GENRE, genre);
            audioFile.commit();
        }
        return file;
    }

    /** A new device for each test: the app's song list, selection, player and extras store (ids start again at 1) are gone. */
    @Before
    public void newDevice() throws Exception {
        MusicService.player = null;
        MusicService.songsList = null;
        MusicService.songsMap = null;
        Constants.selectedSongToPlay = null;
        Field extras = SongExtrasDatabase.class.getDeclaredField("instance");
        extras.setAccessible(true);
        extras.set(null, null);
    }
}
