/*
 * Starts Main with three songs through PlaybackTest's helpers and then drives the player only from
 * outside it. The drivers are clicks on a widget view built by Robolectric's app widget manager,
 * reflective calls into the media session's system-side callback, the noisy-audio broadcast, and a
 * view intent delivered to the running activity. Each step is followed by passing time on the
 * host's clock, so the service acts before assertions read MusicService.player. Every test begins
 * in a new process and ends with the choreographer unpaused.
 */
package com.pelvinix.music_pitcher;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import managers.UI.MusicManagerWidget;

import objects.Constants;

import static com.pelvinix.music_pitcher.PlaybackTest.assertPlaying;
import static com.pelvinix.music_pitcher.PlaybackTest.play;
import static com.pelvinix.music_pitcher.PlaybackTest.position;
import static com.pelvinix.music_pitcher.PlaybackTest.startWithThreeSongs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Playback driven from outside Main: the home-screen widget, the media session, the headphones and other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EntryPointsTest {

    @Test
    public void theWidgetsButtonsSkipToTheNextSongAndPauseIt() throws Exception {
        Main main = startWithThreeSongs();
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget inflates widget_layout for the MusicManagerWidget provider and returns an
        // id. getViewFor gives the view whose buttons are pressed below.
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(MusicManagerWidget.class, R.layout.widget_layout));
        play(main, "Amber Sky");

        press(widget.findViewById(R.id.btnNext));
        assertPlaying("Blue River", 1000);
        // With a song playing, the play button pauses it.
        press(widget.findViewById(R.id.btnPlay));
        assertFalse(MusicService.player.isPlayerPlaying());
    }

    @Test
    public void theMediaSessionsCommandsPauseAndSkipAsTheSystemSendsThem() throws Exception {
        Main main = startWithThreeSongs();
        play(main, "Amber Sky");
        // Five seconds of play put the position well past zero before the pause.
        TestDevice.passTime(5000);

        session("onPause");
        long pausedAt = position();
        TestDevice.passTime(3000);
        assertFalse(MusicService.player.isPlayerPlaying());
        // Equal positions after 3 s show that the playback clock stopped, not just the playing
        // flag.
        assertEquals(pausedAt, position());
        session("onNext");
        assertPlaying("Blue River", 1000);
    }

    @Test
    public void unpluggedHeadphonesPauseTheMusicWithTheSettingOn() throws Exception {
        Main main = startWithThreeSongs();
        // The menu item turns on pausing when headphones are unplugged.
        main.menuView.findViewById(R.id.menu_listen_earphones).performClick();
        play(main, "Amber Sky");

        // The system sends this broadcast when audio is about to move to the speaker, as on
        // unplugging headphones.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        TestDevice.passTime(1000);
        // The selection is kept; only playing ends.
        assertEquals("Amber Sky", Constants.selectedSongToPlay.getTitle());
        assertFalse(MusicService.player.isPlayerPlaying());
    }

    @Test
    public void anAudioFileOpenedFromAnotherAppPlaysInTheRunningMain() throws Exception {
        // Added before Main starts, the file is among the songs Main loads.
        String id = TestDevice.addSong("Dune Wind", "Di Sand", "Deserts", 10);
        Main main = startWithThreeSongs();

        // Main is singleTask: the system pauses it, hands it the intent and resumes it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), "audio/mpeg");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, view);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Main finds the file among its songs on a background thread.
        for (int i = 0; i < 100 && (MusicService.player == null || !MusicService.player.isPlayerPlaying()); i++) {
            TestDevice.idle(50);
            TestDevice.passTime(100);
        }
        assertPlaying("Dune Wind", 0);
    }

    /** Calls the media session as the system does when a controller or a media button sends a command. */
    private static void session(String command) throws Exception {
        MediaSession session = (MediaSession) Constants.mediaSessionCompat.getMediaSession();
        // mCbStub is MediaSession's private binder callback, the object the system calls, so
        // reaching it by reflection takes the same path a controller's command takes.
        Field stub = MediaSession.class.getDeclaredField("mCbStub");
        stub.setAccessible(true);
        Object callback = stub.get(session);
        // The command's method takes a calling package and two ints, and the system UI package is
        // passed as caller.
        callback.getClass().getMethod(command, String.class, int.class, int.class).invoke(callback, "com.android.systemui", 0, 1000);
        // Two seconds let the service carry out the command.
        TestDevice.passTime(2000);
    }

    /** A widget button: its broadcast reaches the widget in the first second, the service it starts runs in the next. */
    private static void press(View button) throws Exception {
        button.performClick();
        TestDevice.passTime(2000);
    }

    @Before
    public void newProcess() throws Exception {
        TestDevice.newProcess();
    }

    @After
    public void framesRunFreely() {
        // Unpausing after each test keeps a paused choreographer from holding the next test's
        // frames in this JVM.
        ShadowChoreographer.setPaused(false);
    }
}
