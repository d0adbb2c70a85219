/*
 * Plays three songs through Main's small and big players and checks position, order, pitch,
 * repeat, shuffle, the play-next queue and the sleep timer by reading MusicService's player and
 * Constants. After startWithThreeSongs has held the frames, the clock moves only through
 * TestDevice.passTime, so positions can be compared with the milliseconds passed, within a second
 * either way. The helpers build on each other: play taps a row, tap clicks a view, seek touches
 * the seek bar at a fraction, and playToTheEnd seeks to 0.9 and then passes the rest of the song
 * plus 1.5 s. Each test starts with newProcess, and framesRunFreely unpauses the Choreographer
 * afterwards.
 */
package com.pelvinix.music_pitcher;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import managers.data.database.LocalDataBase;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing three songs of three minutes on the host's clock, as a user taps the players' buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PlaybackTest {

    @Test
    public void aTappedSongPlaysShiftedTo432WithThePurePitchSetting() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        // which_pitch is stored with commit() before Main starts, so the first song plays with
        // PURE already set.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt("which_pitch", Constants.SWITCH_PITCH.PURE.getValue()).commit();
        Main main = TestDevice.startMain();

        click(main.mainPage, "Morning Light", false);
        assertEquals("Morning Light", Constants.selectedSongToPlay.getTitle());
        // With PURE the player's ratio is pitchRatio432Change, and the delta of 0 requires an
        // exact match.
        assertEquals(Constants.pitchRatio432Change, pitch(), 0);
    }

    @Test
    public void thePlayButtonPausesTheSongWhereItIsAndResumesItFromThere() throws Exception {
        Main main = startWithThreeSongs();
        play(main, "Amber Sky");
        TestDevice.passTime(10000);

        tap(main.playerView.btnPlay);
        // The pause comes about 10 s into the song, and pausedAt records where it stopped.
        long pausedAt = position();
        TestDevice.passTime(30000);
        assertFalse(MusicService.player.isPlayerPlaying());
        // Thirty seconds later the position has not moved.
        assertEquals(pausedAt, position());

        tap(main.playerView.btnPlay);
        TestDevice.passTime(5000);
        // Playback resumes from pausedAt, so five seconds later it reads pausedAt + 5000, about
        // 15000.
        assertPlaying("Amber Sky", pausedAt + 5000);
    }

    @Test
    public void nextAndPreviousMoveThroughTheSongsList() throws Exception {
        Main main = startWithThreeSongs();
        play(main, "Amber Sky");
        // The next and previous buttons are on the big player, which has to be slid up first.
        openBigPlayer(main);

        tap(main.findViewById(R.id.carNext_Button));
        // Next starts the following song at 0: Amber Sky, then Blue River, then Coral Reef, and
        // previous goes back to Blue River.
        assertPlaying("Blue River", 0);
        tap(main.findViewById(R.id.carNext_Button));
        assertPlaying("Coral Reef", 0);
        tap(main.findViewById(R.id.carPrevious_Button));
        assertPlaying("Blue River", 0);
    }

    @Test
    public void aSongsEndMovesOnOrRepeatsItOrTheListAsTheRepeatButtonSays() throws Exception {
        Main main = startWithThreeSongs();
        play(main, "Amber Sky");
        playToTheEnd(main);
        // playToTheEnd passes 1.5 s beyond the end, so the next song is read about a second in,
        // with the check allowing 1000 ms either way.
        assertPlaying("Blue River", 1000);

        // After one tap the song repeats, so Blue River's end starts Blue River again.
        tap(main.playerView.btnRepeat);
        playToTheEnd(main);
        assertPlaying("Blue River", 1000);

        // After a second tap the list repeats, so the end of the last song, Coral Reef, wraps
        // round to Amber Sky.
        tap(main.playerView.btnRepeat);
        play(main, "Coral Reef");
        playToTheEnd(main);
        assertPlaying("Amber Sky", 1000);
    }

    @Test
    public void withShuffleOnTheSongsEndsPlayEachSongOnceInTheShuffledOrder() throws Exception {
        Main main = startWithThreeSongs();
        play(main, "Amber Sky");
        tap(main.playerView.btnShuffle);
        assertTrue(Constants.isShuffle);

        List<String> played = new LinkedList<>();
        for (int i = 0; i < 3; i++) {
            played.add(Constants.selectedSongToPlay.getId());
            playToTheEnd(main);
            assertTrue(MusicService.player.isPlayerPlaying());
        }
        // songsShuffle holds the ids in shuffled order. The played ids must follow it from the
        // first one, wrapping with % 3; for example, a first song at index 2 gives 2, 0, 1.
        int first = MusicService.songsShuffle.indexOf(played.get(0));
        for (int i = 0; i < 3; i++) {
            assertEquals(MusicService.songsShuffle.get((first + i) % 3), played.get(i));
        }
        // After three ends the list has come round to the first song again, and it is still
        // playing.
        assertEquals(played.get(0), Constants.selectedSongToPlay.getId());
    }

    @Test
    public void theSeekBarMovesTheSongToWhereItIsTouched() throws Exception {
        Main main = startWithThreeSongs();
        play(main, "Amber Sky");

        seek(main, 0.5f);
        TestDevice.passTime(2000);
        // Half of a three-minute song is 90000 ms; the check accepts 90000 to 92000.
        assertPlaying("Amber Sky", 91000);
    }

    @Test
    public void theBypassButtonKeepsTheSongsOwnPitchWhileOtherSongsPlayShifted() throws Exception {
        Main main = startWithThreeSongs();
        play(main, "Amber Sky");
        // With no pitch stored, a song plays with pitchRatio528Change.
        assertEquals(Constants.pitchRatio528Change, pitch(), 0);

        tap(main.playerView.bypass);
        // Bypass sets the playing song's ratio to 1, its own pitch.
        assertEquals(1f, pitch(), 0);
        openBigPlayer(main);
        tap(main.findViewById(R.id.carNext_Button));
        assertEquals(Constants.pitchRatio528Change, pitch(), 0);
        tap(main.findViewById(R.id.carPrevious_Button));
        assertPlaying("Amber Sky", 0);
        // The next song was still shifted, and back on Amber Sky the ratio is 1 again, so the
        // bypass is kept for each song.
        assertEquals(1f, pitch(), 0);
    }

    @Test
    public void aSongPutToPlayNextComesBeforeTheRestOfTheList() throws Exception {
        Main main = startWithThreeSongs();
        play(main, "Amber Sky");

        click(main.mainPage, "Coral Reef", true);
        choose("Play next");
        openBigPlayer(main);
        tap(main.findViewById(R.id.carNext_Button));
        assertPlaying("Coral Reef", 0);
        // Playing the queued song takes it off the queue.
        assertTrue(MusicService.queueList.isEmpty());
    }

    @Test
    public void theSleepTimerPausesTheMusicWhenItEnds() throws Exception {
        Main main = startWithThreeSongs();
        tap(main.menuView.findViewById(R.id.menu_sleep_timer));
        click(main.extraViewContainer, "15 min", false);
        // Fourteen of the timer's fifteen minutes pass before any song plays, so about a minute is
        // left when Amber Sky starts: it still plays at 58 s and has paused by 61 s.
        TestDevice.passTime(14 * 60000);

        play(main, "Amber Sky");
        TestDevice.passTime(58000);
        assertPlaying("Amber Sky", 58000);
        TestDevice.passTime(3000);
        assertFalse(MusicService.player.isPlayerPlaying());
    }

    /** Three songs of three minutes, Main started and frames held to the host's clock. */
    static Main startWithThreeSongs() throws Exception {
        TestDevice.addSong("Amber Sky", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Blue River", "Ben Mar", "Harbour", 8);
        TestDevice.addSong("Coral Reef", "Cy Deep", "Oceans", 9);
        Main main = TestDevice.startMain();
        TestDevice.holdFrames();
        // The songs' rows are laid out in a frame, once the clock moves.
        for (int i = 0; i < 100 && Taps.find(main.mainPage, "Amber Sky") == null; i++) {
            // Up to 100 rounds of 50 ms idle and 100 ms of clock; if the row never appears, the
            // later click fails.
            TestDevice.idle(50);
            TestDevice.passTime(100);
        }
        return main;
    }

    /** Taps a song's row on the songs page and lets it start. */
    static void play(Main main, String title) throws Exception {
        click(main.mainPage, title, false);
        TestDevice.passTime(100);
    }

    static void tap(View view) throws Exception {
        view.performClick();
        TestDevice.passTime(100);
    }

    /** The given song is selected and playing at about the given position (ms). */
    static void assertPlaying(String title, long at) {
        assertEquals(title, Constants.selectedSongToPlay.getTitle());
        assertTrue(MusicService.player.isPlayerPlaying());
        // The position may differ from at by up to 1000 ms either way.
        assertEquals(at, position(), 1000);
    }

    /** Seeks the playing song to nine tenths on the small player's bar and moves the clock past its end, and a second on. */
    static void playToTheEnd(Main main) throws Exception {
        seek(main, 0.9f);
        // After the seek, the clock passes the rest of the song plus 1.5 s; for example, 180000 −
        // 162000 + 1500 = 19500 ms.
        TestDevice.passTime(AudioPlayer432.getDuration() - position() + 1500);
    }

    /** Touches the small player's seek bar at a fraction of its length, once the bar knows the song's length (from the player's progress, each second). */
    static void seek(Main main, float fraction) throws Exception {
        TestDevice.passTime(1000);
        SeekBar bar = main.playerView.songProgressBar;
        // The point is measured inside the padding; for example, a 0.5 on a 1000 px bar with 20 px
        // padding on each side gives 20 + 0.5 × 960 = 500.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the same point with the same times, so the bar takes it as a tap,
            // not a drag.
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
        }
        TestDevice.passTime(100);
    }

    static long position() {
        return MusicService.player.getPlayedDuration();
    }

    /** A tap on the small player slides the big player up. */
    private static void openBigPlayer(Main main) {
        main.playerView.performClick();
        for (int i = 0; i < 50; i++) {
            // The sliding layout advances its scroll in computeScroll; 50 rounds with 20 ms of
            // looper time each (one second) let the slide finish.
            main.slidingLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The pitch ratio the player last gave its MediaPlayer (the host's MediaPlayer keeps none). */
    static float pitch() throws Exception {
        Field pitch = AudioPlayer432.class.getDeclaredField("pitch");
        pitch.setAccessible(true);
        // The field is read on the current MusicService.player, so a song must have been played
        // first.
        return pitch.getFloat(MusicService.player);
    }

    /** A new process: what the last test left in static fields is gone, the stored data is the new device's. */
    @Before
    public void newProcess() throws Exception {
        TestDevice.newProcess();
    }

    @After
    public void framesRunFreely() {
        // Unpauses frames that the test may have held, so the next test's frames run.
        ShadowChoreographer.setPaused(false);
    }
}
