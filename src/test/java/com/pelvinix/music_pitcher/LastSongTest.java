/*
 * Plays a song from the Music folder, then restarts the process with stored data kept. It checks
 * that the small and big players bring back the song and a folder source, and that play resumes
 * it. newProcess clears state before and after each test.
 */
package com.pelvinix.music_pitcher;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LastSongTest {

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
    public void theLastSongAndWhereItPlayedFromComeBackOnANewStartAndPlay() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8);
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.FOLDERS);
        // Folder lists load as enqueued work, run here after showing the page and again after
        // opening the folder.
        TestDevice.runEnqueuedWork();
        click(main.foldersPage, "Music", false);
        TestDevice.runEnqueuedWork();
        TestDevice.holdFrames();
        click(main.foldersPage, "Evening Tide", false);
        TestDevice.passTime(3000);
        // The big player names the folder the song was played from.
        assertEquals("Playing from folder Music", text(main, R.id.car_from_text));

        // The restart keeps stored data, so Main restores the last song from it.
        TestDevice.newProcess();
        main = TestDevice.startMain();
        // Polls up to 40 times 500 ms (20 s) of host time for the small player to show the song.
        for (int i = 0; i < 40 && !smallPlayer(main).contains("Evening Tide"); i++) {
            TestDevice.passTime(500);
        }
        assertTrue(smallPlayer(main), smallPlayer(main).contains("Evening Tide"));
        assertEquals("Evening Tide", text(main, R.id.carSong_Text));
        // The folder itself is not saved: the folders page opens at its top.
        assertEquals(Constants.TYPE_FRAGMENT.FOLDERS.getValue(), main.viewPager.getCurrentItem());
        assertTrue(text(main, R.id.car_from_text), text(main, R.id.car_from_text).startsWith("Playing from folder"));

        main.playerView.btnPlay.performClick();
        TestDevice.passTime(5000);
        assertEquals("Evening Tide", Constants.selectedSongToPlay.getTitle());
        assertTrue(MusicService.player.isPlayerPlaying());
        // Five seconds pass after pressing play; at least 4 s played allows for the start.
        assertTrue(String.valueOf(MusicService.player.getPlayedDuration()), MusicService.player.getPlayedDuration() >= 4000);
    }

    private static String smallPlayer(Main main) {
        // playerView is null until Main builds it, and the empty string keeps the loop polling.
        return main.playerView == null ? "" : TestDevice.shownTexts(main.playerView);
    }

    private static String text(Main main, int id) {
        return ((TextView) main.bigPlayerFragment.getView().findViewById(id)).getText().toString();
    }
}
