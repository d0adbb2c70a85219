/*
 * Checks that songs added to the host's media store before Main starts both appear as texts on the
 * songs page.
 */
package com.pelvinix.music_pitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void theSongsPageListsTheSongsOnTheDevice() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8);

        Main main = TestDevice.startMain();

        // The page's texts double as the failure message, so a miss shows what was listed.
        String songsPage = TestDevice.shownTexts(main.mainPage);
        assertTrue(songsPage, songsPage.contains("Morning Light") && songsPage.contains("Evening Tide"));
    }
}
