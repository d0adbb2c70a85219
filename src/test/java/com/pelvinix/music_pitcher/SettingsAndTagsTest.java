/*
 * Drives Main through the song editor and the side menu, and checks what outlasts a restart:
 * edited tags and the sort order in the library, lyrics written into the file's tag and shown in
 * the big player, and the theme, pitch and earphones settings. Each test starts from
 * TestDevice.newProcess, and restart calls it again before starting Main, so only stored data
 * carries over. Edits go through openEditor and a tap on save, then runEnqueuedWork, so the job
 * services' writes are done before anything is asserted.
 */
package com.pelvinix.music_pitcher;

import android.os.Looper;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import objects.Constants;

import view.custom.LyricsView;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndTagsTest {

    @Test
    public void editedDetailsShowInTheLibrary() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Night Train", "Ben Moon", "Dusk", 8);
        Main main = TestDevice.startMain();

        // The track number becomes 9, while Night Train keeps track 1.
        editDetails(main, "Morning Light", "Noon Light", "Ana Sun", "9");
        // Both songs were track 1: sorted by track number at once, the edited one comes last.
        main.toolbarHeaderView.moreButton.performClick();
        // click finds only shown rows, so the menu is given time to appear first.
        TestDevice.idle(300);
        click(main.menuView, "Sort songs by", false);
        choose("Track number");
        String sorted = TestDevice.shownTexts(main.mainPage);
        // shownTexts lists texts from the top down, so a smaller index means a higher row: track 1
        // comes before track 9.
        assertTrue(sorted, sorted.indexOf("Night Train") < sorted.indexOf("Noon Light"));
        // The lists in memory are dropped here, so the next check reads only what was stored.
        main = restart();

        String songsPage = TestDevice.shownTexts(main.mainPage);
        // The old title must be gone as well, not shown beside the new one.
        assertTrue(songsPage, songsPage.contains("Noon Light") && songsPage.contains("Ana Sun") && !songsPage.contains("Morning Light"));
    }

    @Test
    public void lyricsSavedInTheEditorAreWrittenToTheFileAndShownForThePlayingSong() throws Exception {
        // The media store's copy of the song, which the app edits, not the temporary file it was
        // made from.
        File file = TestDevice.file(TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7));
        Main main = TestDevice.startMain();
        // A plain tap on the row makes it the playing song.
        click(main.mainPage, "Morning Light", false);

        openEditor(main, "Morning Light");
        ((EditText) ((LyricsView) main.extraViewContainer.findViewById(R.id.meta_lyrics)).lyricsInnerContainer.getChildAt(0)).setText("la la la");
        // Empties the queue of work from opening the editor, so the next run handles only the
        // save's work.
        TestDevice.runEnqueuedWork();
        main.extraViewContainer.findViewById(R.id.meta_save).performClick();
        TestDevice.runEnqueuedWork();
        // Reads the tag straight from the file, not from the app's lists.
        assertEquals("la la la", AudioFileIO.read(file).getTag().getFirst(FieldKey.LYRICS));

        main.playerView.performClick();
        // The frames the system draws let the panel slide open.
        for (int i = 0; i < 50; i++) {
            main.slidingLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Opens the lyrics view, which reads the lyrics for the playing song.
        main.bigPlayerFragment.lyricsBig.performClick();
        TestDevice.runEnqueuedWork();
        assertTrue(TestDevice.shownTexts(main.bigPlayerFragment.songLyricsView).contains("la la la"));

        // Lyrics that can't be written, the file being gone, are not shown as the song's.
        openEditor(main, "Morning Light");
        TestDevice.runEnqueuedWork();
        // The delete must succeed, or the save below would write the file and prove nothing.
        assertTrue(file.delete());
        ((EditText) ((LyricsView) main.extraViewContainer.findViewById(R.id.meta_lyrics)).lyricsInnerContainer.getChildAt(0)).setText("lo lo lo");
        main.extraViewContainer.findViewById(R.id.meta_save).performClick();
        TestDevice.runEnqueuedWork();
        // The view still holds the lyrics that were saved before, not the ones typed since.
        assertEquals("la la la", main.bigPlayerFragment.songLyricsView.getLyrics());
    }

    @Test
    public void theMenuSwitchesToTheLightThemeAndThe432PitchAfterARestart() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();

        // Each tap flips a menu setting: the dark theme off, the pure pitch on, and earphones-only
        // listening on.
        main.menuView.findViewById(R.id.menu_dark_theme).performClick();
        main.menuView.findViewById(R.id.menu_pure_pitch).performClick();
        main.menuView.findViewById(R.id.menu_listen_earphones).performClick();
        main = restart();

        TypedValue light = new TypedValue();
        main.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        // A resolved isLightTheme of zero would mean the dark theme.
        assertTrue(light.data != 0);
        // The pitch is stored under which_pitch as the enum's integer value.
        assertEquals(Constants.SWITCH_PITCH.PURE.getValue(), MusicService.localDataBase.getInt("which_pitch"));
        assertTrue(((CheckBox) main.menuView.findViewById(R.id.menu_listen_earphones)).isChecked());
    }

    @Before
    public void newProcess() throws Exception {
        // Clears what earlier tests left in the app's static fields.
        TestDevice.newProcess();
    }

    /** A new process: the app's state in memory is gone, the stored data stays. */
    private Main restart() throws Exception {
        TestDevice.newProcess();
        return TestDevice.startMain();
    }

    private static void openEditor(Main main, String title) throws Exception {
        // The long press opens the row's menu, and choose then picks from it.
        click(main.mainPage, title, true);
        choose("Edit details");
    }

    private static void editDetails(Main main, String title, String newTitle, String newArtist, String newNumber) throws Exception {
        // newNumber is the track number as text, and the save's queued work has run before this
        // returns.
        openEditor(main, title);
        ((EditText) main.extraViewContainer.findViewById(R.id.meta_title)).setText(newTitle);
        ((EditText) main.extraViewContainer.findViewById(R.id.meta_artist)).setText(newArtist);
        ((EditText) main.extraViewContainer.findViewById(R.id.meta_number)).setText(newNumber);
        main.extraViewContainer.findViewById(R.id.meta_save).performClick();
        TestDevice.runEnqueuedWork();
    }
}
