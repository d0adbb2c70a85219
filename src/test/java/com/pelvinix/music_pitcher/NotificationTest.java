/*
 * Plays songs from Main and then drives playback through the media notification's views, as the
 * system would show them, checking the player and the shared playback state after each press.
 * shown looks up the current notification by Constants.NOTIFICATION_ID in Robolectric's
 * notification manager and inflates its big or small RemoteViews. press clicks a button in that
 * view and lets 100 ms pass so the service reacts. Because the notification is looked up again on
 * each press, every button acts on the newest notification. After the notification is closed, a
 * home-screen widget's play brings the last song back; the second test checks the lock-screen
 * visibility setting.
 */
package com.pelvinix.music_pitcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import managers.UI.MusicManagerWidget;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void newProcess() throws Exception {
        TestDevice.newProcess();
    }

    @Test
    public void theNotificationsButtonsPlayPauseSkipShuffleRepeatAndClose() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Night Train", "Ben Moon", "Dusk", 8);
        Main main = TestDevice.startMain();
        TestDevice.holdFrames();
        click(main.mainPage, "Morning Light", false);
        // 100 ms let the service post the notification before it is read.
        TestDevice.passTime(100);

        View big = shown(true);
        assertEquals("Morning Light", ((TextView) big.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Ana Sol", ((TextView) big.findViewById(R.id.notification_artist)).getText().toString());

        // The big view's play button pauses, and the small view's then resumes, so the buttons in
        // both views work.
        press(true, R.id.notification_play);
        assertTrue(MusicService.player.isPlayerPaused());
        press(false, R.id.btn_play_small);
        assertTrue(MusicService.player.isPlayerPlaying());
        press(true, R.id.notification_next);
        assertEquals("Night Train", Constants.selectedSongToPlay.getTitle());
        // After a skip the notification is rebuilt, and the small view shows the new title as
        // well.
        assertEquals("Night Train", ((TextView) shown(false).findViewById(R.id.notification_title)).getText().toString());
        press(false, R.id.btn_previous_small);
        assertEquals("Morning Light", Constants.selectedSongToPlay.getTitle());
        // Shuffle and repeat are compared with their values before the press, so the test holds
        // whatever state they start in.
        boolean shuffle = Constants.isShuffle;
        press(true, R.id.notification_shuffle);
        assertEquals(!shuffle, Constants.isShuffle);
        int repeat = Constants.repeatMode;
        press(true, R.id.notification_repeat);
        assertNotEquals(repeat, Constants.repeatMode);

        press(false, R.id.notification_cover);
        // The cover tap opens Main; the application's shadow records which activity was started.
        assertEquals(Main.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        press(true, R.id.notification_clear);
        // Close must end the service's player, finish Main and cancel the notification.
        assertNull(MusicService.player);
        assertTrue(main.isFinishing());
        assertNull(notifications().getNotification(Constants.NOTIFICATION_ID));

        // The widget's play then plays the last song again.
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget lays out MusicManagerWidget with widget_layout and returns its id, and
        // getViewFor gives the view a host would show.
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(MusicManagerWidget.class, R.layout.widget_layout));
        TestDevice.passTime(1000);
        widget.findViewById(R.id.btnPlay).performClick();
        TestDevice.passTime(2000);
        // The player was null after the close, so a playing player here shows that the widget's
        // play built a new one, and it picked the last song.
        assertTrue(MusicService.player.isPlayerPlaying());
        assertEquals("Morning Light", Constants.selectedSongToPlay.getTitle());
    }

    @Test
    public void noPlayerOnTheLockScreenKeepsTheNotificationOffIt() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Night Train", "Ben Moon", "Dusk", 8);
        Main main = TestDevice.startMain();
        main.toolbarHeaderView.moreButton.performClick();
        TestDevice.idle(300);

        // The setting is ticked before the first song plays, so the first notification already
        // uses it.
        Taps.find(main.menuView, "No player on the lock screen").performClick();
        TestDevice.holdFrames();
        click(main.mainPage, "Morning Light", false);
        TestDevice.passTime(100);
        // VISIBILITY_SECRET keeps the whole notification off a secure lock screen.
        assertEquals(Notification.VISIBILITY_SECRET, notifications().getNotification(Constants.NOTIFICATION_ID).visibility);

        // Unticking is checked only after the skip below, which makes the notification be posted
        // again.
        Taps.find(main.menuView, "No player on the lock screen").performClick();
        press(true, R.id.notification_next);
        assertEquals(Notification.VISIBILITY_PUBLIC, notifications().getNotification(Constants.NOTIFICATION_ID).visibility);
    }

    /** The big or small view of the notification that the service shows now, as the system puts it on screen. */
    private static View shown(boolean big) {
        Notification notification = notifications().getNotification(Constants.NOTIFICATION_ID);
        // apply inflates the RemoteViews with the application context and no parent, giving a view
        // whose buttons can be clicked.
        return (big ? notification.bigContentView : notification.contentView).apply(RuntimeEnvironment.getApplication(), null);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A tap on a button of that view: the view's click sends the button's PendingIntent, which the service then handles. */
    private static void press(boolean big, int button) throws Exception {
        shown(big).findViewById(button).performClick();
        // 100 ms for the service to handle the sent intent and update its state.
        TestDevice.passTime(100);
    }
}
