/*
 * Checks that a song just put on the device turns up in the recents playlist. It starts Main with
 * one song, turns to the playlists page, opens the recent playlist and reads the texts that the
 * inner container then shows.
 */
package com.pelvinix.music_pitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.show;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RecentsTest {

    @Test
    public void theRecentsPlaylistHoldsTheNewestSongs() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.PLAYLISTS);

        // The row shows the playlist's name in capitals, and find matches text exactly, so the
        // string is upper-cased first.
        click(main.playListPage, main.getString(R.string.recent_playlist).toUpperCase(), false);

        String recents = TestDevice.shownTexts(main.innerContainerView);
        assertTrue(recents, recents.contains("Morning Light"));
    }
}
