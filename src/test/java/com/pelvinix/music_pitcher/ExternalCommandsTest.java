package com.pelvinix.music_pitcher;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import managers.receivers.ExternalIntentReceiver;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Commands that other apps send: the external action ending in PLAY_SONG, ALBUM, ARTIST, GENRE or PLAYLIST. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ExternalCommandsTest {

    private static final String COMMAND = "com.pelvinix.music_pitcher.intent.external.";

    /**
     * Each test is a new install and leaves no stored data or playing song to the next test in this JVM, where
     * statics survive (BUILD-NOTES): a song playing on would keep the next test's frames running.
     */
    @Before
    @After
    public void newInstall() throws Exception {
        TestDevice.newProcess();
    }

    @Test
    public void songAlbumArtistAndGenreCommandsBroadcastByAnotherAppReachTheOpenApp() throws Exception {
        String tide = TestDevice.putOnDevice(TestDevice.makeSong("Evening Tide", "Ben Mar", "Harbour", "Jazz", 1, 180), 8);
        TestDevice.putOnDevice(TestDevice.makeSong("Morning Light", "Ana Sol", "Sunrise", "Pop", 1, 180), 7);
        Main main = TestDevice.startMain();

        broadcast(new Intent(COMMAND + "ALBUM").putExtra("album_id", 7L));
        assertShows(main, Constants.TYPE_FRAGMENT.ALBUMS, "Morning Light", "Evening Tide");

        broadcast(new Intent(COMMAND + "ARTIST").putExtra("artist", "Ben Mar"));
        assertShows(main, Constants.TYPE_FRAGMENT.ARTISTS, "Evening Tide", "Morning Light");

        // The host's media store names no song's genre (BUILD-NOTES), so the genre's list opens empty here.
        broadcast(new Intent(COMMAND + "GENRE").putExtra("genre", "Pop"));
        assertShows(main, Constants.TYPE_FRAGMENT.GENRES, "Genre Pop", "Evening Tide");

        TestDevice.holdFrames();
        broadcast(new Intent(COMMAND + "PLAY_SONG").putExtra("song_id", tide));
        assertEquals("Evening Tide", Constants.selectedSongToPlay.getTitle());
        assertTrue(MusicService.player.isPlayerPlaying());
    }

    @Test
    public void aPlaylistCommandStartsTheAppOnThatPlaylist() throws Exception {
        TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8);
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();
        TestDevice.holdFrames();
        for (int i = 0; i < 20 && Taps.find(main.mainPage, "Evening Tide") == null; i++) {
            TestDevice.passTime(500);
        }
        click(main.mainPage, "Evening Tide", false);
        TestDevice.passTime(1000);
        main.bigPlayerFragment.getView().findViewById(R.id.car_favorites).performClick();

        // A new process (the stored data stays): another app opens the favourites playlist, before any playlist is loaded.
        TestDevice.newProcess();
        Intent command = new Intent(COMMAND + "PLAYLIST").putExtra("playlist_id", String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()));
        List<ResolveInfo> activities = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(command, 0);
        assertEquals(1, activities.size());
        assertEquals(Main.class.getName(), activities.get(0).activityInfo.name);
        main = start(command.setClassName(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name));

        for (int i = 0; i < 20 && !TestDevice.shownTexts(main.innerContainerView).contains("Evening Tide"); i++) {
            TestDevice.passTime(500);
        }
        String inner = TestDevice.shownTexts(main.innerContainerView);
        assertTrue(inner, inner.contains("Evening Tide") && !inner.contains("Morning Light"));
    }

    /** Sends the command to the app's receiver as another app does: a broadcast to the app's package, taken by the manifest's filter. */
    private static void broadcast(Intent command) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        command.setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(command, 0);
        assertEquals(command.getAction(), 1, receivers.size());
        assertEquals(ExternalIntentReceiver.class.getName(), receivers.get(0).activityInfo.name);
        app.sendBroadcast(command);
        TestDevice.passTime(2000);
    }

    private static void assertShows(Main main, Constants.TYPE_FRAGMENT page, String shown, String notShown) {
        assertEquals(page.getValue(), main.viewPager.getCurrentItem());
        String inner = TestDevice.shownTexts(main.innerContainerView);
        assertTrue(inner, inner.contains(shown) && !inner.contains(notShown));
    }

    /** Main started by the system with the command, in TestDevice.startMain's steps. */
    private static Main start(Intent intent) throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).create();
        TestDevice.runStartedServices();
        Main main = controller.start().postCreate(null).resume().visible().get();
        TestDevice.runStartedServices();
        for (int i = 0; i < 100 && ((ViewPager) main.findViewById(R.id.pager)).getAdapter() == null; i++) {
            TestDevice.idle(50);
        }
        return main;
    }
}
