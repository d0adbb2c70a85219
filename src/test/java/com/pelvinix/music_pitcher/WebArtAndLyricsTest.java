package com.pelvinix.music_pitcher;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.function.ToIntFunction;

import managers.data.SongsMetaDataHelper;
import managers.data.StorageHelper;
import managers.data.database.LocalDataBase;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

import webservices.WebServices;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Album art, artist art and lyrics from last.fm's and cajunlyrics' stand-in (stubs/webservices), which
 * is this JVM's HTTP proxy. It knows Ana Sol's album Sunrise, her picture and bio, and the lyrics
 * of Morning Light.
 */
@RunWith(RobolectricTestRunner.class)
public class WebArtAndLyricsTest {

    private static final String COVER = "http://img.webservices.test/large/sunrise.png";

    /** A new process with the stand-in running, once the last one's reading of the library has ended. */
    @Before
    public void standIn() throws Exception {
        WebServices.start(0);
        for (int i = 0; i < 200 && Constants.isScanning; i++) {
            Thread.sleep(50);
        }
        TestDevice.newProcess();
        SongsMetaDataHelper.artistImagesMap.clear();
    }

    @Test
    public void theEditorsAlbumArtSearchFindsTheAlbumsCover() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = startWithTheSong();

        click(main.mainPage, "Morning Light", true);
        choose("Edit details");
        main.extraViewContainer.findViewById(R.id.meta_art_search).performClick();
        TestDevice.runEnqueuedWork();
        TestDevice.idle(300);

        // The cover the editor shows, and keeps when the song is saved.
        assertEquals(COVER, MusicService.songsList.get(0).getAlbumArtLink());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLibrarysAlbumArtSearchWritesTheCoverIntoTheSongsFileAndTheRowsAndTilesShowIt() throws Exception {
        File file = mp3(TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7), "Morning Light");
        mp3(TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8), "Evening Tide");
        Main main = TestDevice.startMain();
        LinkedList<Song> songs = MusicService.songsList;
        // The middle pixel of the cover that a song's row or an album's tile shows, as it is drawn.
        ToIntFunction<View> cover = shown -> {
            View tile = shown;
            while (tile.findViewById(R.id.song_icon) == null) {
                tile = (View) tile.getParent();
            }
            return PlayerLooksTest.middleColour(tile.findViewById(R.id.song_icon));
        };
        int defaultRow = cover.applyAsInt(Taps.find(main.mainPage, "Evening Tide"));
        int defaultTile = cover.applyAsInt(Taps.find(main.albumsPage, "Harbour"));

        // What the side menu's search_albums setting does.
        MusicService.localDataBase.putBoolean("search_albums", true);
        IntentManager.startAlbumArtFetcher(main);
        TestDevice.runEnqueuedWork();

        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/webservices/images/sunrise.png")),
                AudioFileIO.read(file).getTag().getFirstArtwork().getBinaryData());
        // Two seconds after a cover was found, the app reads the library again and queues its scan of the songs'
        // art, which runs as the system runs queued work: the test lets both happen, until a song has art.
        for (int i = 0; i < 100 && (MusicService.songsList == null || MusicService.songsList == songs
                || MusicService.songsList.stream().allMatch(song -> song.getAlbumArtLink() == null)); i++) {
            TestDevice.runEnqueuedWork();
            TestDevice.idle(100);
        }
        TestDevice.idle(1000);

        int found = BitmapFactory.decodeFile("stubs/webservices/images/sunrise.png").getPixel(32, 32);
        for (boolean restarted : new boolean[]{false, true}) {
            if (restarted) {
                TestDevice.newProcess();
                main = TestDevice.startMain();
                TestDevice.idle(1000);
            }
            assertEquals(found, cover.applyAsInt(Taps.find(main.mainPage, "Morning Light")));
            assertEquals(defaultRow, cover.applyAsInt(Taps.find(main.mainPage, "Evening Tide")));
            Taps.show(main, Constants.TYPE_FRAGMENT.ALBUMS);
            assertEquals(found, cover.applyAsInt(Taps.find(main.albumsPage, "Sunrise")));
            assertEquals(defaultTile, cover.applyAsInt(Taps.find(main.albumsPage, "Harbour")));
        }
    }

    @Test
    public void aCoverFoundBeforeASongCameIsStoredForItByTheArtScanAfterTheNextStart() throws Exception {
        TestDevice.addSong("Low Tide Hymn", "Ana Sol", "Sunrise", 7);
        // The cover that an earlier search found for the album.
        File cover = StorageHelper.createInternalFile(RuntimeEnvironment.getApplication(), "albumart_Ana_Sol&Sunrise");
        cover.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/webservices/images/sunrise.png"), cover.toPath());
        // The first start's art scan finds it and stores the song's row; the second start's scan stores the art.
        for (int start = 0; start < 2; start++) {
            TestDevice.newProcess();
            TestDevice.startMain();
            TestDevice.runEnqueuedWork();
            TestDevice.idle(300);
        }

        TestDevice.newProcess();
        TestDevice.startMain();
        assertEquals(cover.getPath(), MusicService.songsList.get(0).getAlbumArtLink());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void theArtistsPageShowsTheArtistsBioFoundOnline() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("artist_art_search", true).commit();
        Main main = TestDevice.startMain();
        TestDevice.runEnqueuedWork();

        Taps.show(main, Constants.TYPE_FRAGMENT.ARTISTS);
        click(main.artistsPage, "Ana Sol", false);

        String inner = TestDevice.shownTexts(main.innerContainerView);
        assertTrue(inner, inner.contains("Ana Sol is a singer from Lisbon"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/webservices/images/ana-sol.png")),
                Files.readAllBytes(Paths.get(SongsMetaDataHelper.artistImagesMap.get("ana sol")[0])));
    }

    @Test
    public void theLyricsSearchShowsTheSongsLyricsLineByLineAndKeepsThemInTheFilesTag() throws Exception {
        String id = TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = startWithTheSong();
        ShadowChoreographer.setPaused(true);
        click(main.mainPage, "Morning Light", false);

        main.playerView.performClick();
        for (int i = 0; i < 50; i++) {
            main.slidingLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        main.bigPlayerFragment.lyricsBig.performClick();
        // The file's tag holds no lyrics, so the lyrics view searches online; frames run meanwhile.
        for (int i = 0; i < 3; i++) {
            TestDevice.runEnqueuedWork();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String lyrics = main.bigPlayerFragment.songLyricsView.getLyrics();
        assertTrue(lyrics.startsWith("First light on the water\nMorning comes to me\n\nSun on"));
        assertEquals(lyrics, AudioFileIO.read(TestDevice.file(id)).getTag().getFirst(FieldKey.LYRICS));

        // Closed and opened again with the stand-in out of reach: a second search would find nothing.
        main.bigPlayerFragment.lyricsBig.performClick();
        System.setProperty("http.proxyPort", "9");
        try {
            main.bigPlayerFragment.lyricsBig.performClick();
            for (int i = 0; i < 3; i++) {
                TestDevice.runEnqueuedWork();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(WebServices.start(0)));
        }
        assertEquals(lyrics, main.bigPlayerFragment.songLyricsView.getLyrics());
    }

    /** Starts Main and waits until the songs page lists the song. */
    private static Main startWithTheSong() throws Exception {
        Main main = TestDevice.startMain();
        for (int i = 0; i < 50 && Taps.find(main.mainPage, "Morning Light") == null; i++) {
            TestDevice.idle(100);
        }
        return main;
    }

    /** Overwrites the song's file with a real mp3 of 1.1 MB: an ID3v2 tag (title, genre, track) over MPEG-1 layer III frames. */
    private static File mp3(String id, String title) throws Exception {
        File file = TestDevice.file(id);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] frame = Arrays.copyOf(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90}, 417);
            for (int i = 0; i < 2700; i++) {
                out.write(frame);
            }
        }
        AudioFile audioFile = AudioFileIO.read(file);
        audioFile.setTag(audioFile.createDefaultTag());
        audioFile.getTag().setField(FieldKey.TITLE, title);
        audioFile.getTag().setField(FieldKey.GENRE, "Pop");
        audioFile.getTag().setField(FieldKey.TRACK, "1");
        audioFile.commit();
        return file;
    }
}
