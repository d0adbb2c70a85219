/*
 * Robolectric tests of the radio page against the web services that WebServices.start runs,
 * covering the top list, playing and stopping, stream titles, subscription limits, search,
 * favourites and recents, votes, a .pls URL and an offline device. The setup resets the radio's
 * statics and registers each stream with the media player shadow, so those streams prepare without
 * being fetched. startOnTheRadio pauses frames and waits for the list. waitUntil repeatedly runs
 * started services, background work and the main looper until a condition holds, and fails
 * otherwise. playing and field read the player's private fields by reflection.
 */
package com.pelvinix.music_pitcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import managers.data.database.LocalDataBase;

import objects.Constants;

import view.custom.SongSearchView;
import view.pages.RadioPage;

import webservices.WebServices;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radio page against the web services' stand-in (stubs/webservices), which is this JVM's HTTP
 * proxy. Its directory lists eight stations; by votes: Jazz 432, Nocturne FM (a .pls), Love 528,
 * Talk Now (a stream without titles), Pure 432, Blue Harbour, Folk Road, Lounge Bay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class RadioTest {

    /**
     * The stream URLs that playing() compares with the player's private "path" field.
     */
    private static final String JAZZ = "http://jazz.radio432.test/jazz.mp3";
    private static final String NOCTURNE = "http://nocturne.radio432.test/nocturne.mp3";
    private static final String TALK = "http://talk.radio432.test/talk.mp3";
    private static final String PURE = "http://stream.radio432.test/radio432.mp3";

    /** A new process with the stand-in running: the radio's state in statics is gone. */
    @Before
    public void standIn() throws Exception {
        // The services are started before newProcess, so the app of each test talks to a running
        // server.
        WebServices.start(0);
        // The host's media player plays the stand-in's live streams (an hour each) without fetching them.
        for (String stream : new String[]{JAZZ, NOCTURNE, TALK, PURE}) {
            // MediaInfo takes a duration of 3,600,000 ms and a preparation delay of 0, so prepare
            // completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        // These statics survive between tests in the same JVM, so scanning, subscription and the
        // streaming item are reset by hand.
        Constants.isScanning = false;
        Constants.subscriptionActivated = false;
        RadioPage.currentStreamingPlaylistItem = null;
        TestDevice.newProcess();
    }

    @Test
    public void theTopListLoadsAndAStationPlaysItsStreamAtThePitchSettingThenStops() throws Exception {
        // The pitch setting is stored before the app starts, so the first station plays with it.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt("which_pitch", Constants.SWITCH_PITCH.PURE.getValue()).commit();
        Main main = startOnTheRadio();

        click(main.radioPage, "Jazz 432", false);
        waitUntil(() -> playing(JAZZ));
        // A delta of 0 demands the exact float ratio.
        assertEquals(Constants.pitchRatio432Change, (float) field(MusicService.player, "pitch"), 0);

        // With a station playing, the player's play button pauses it.
        main.playerView.findViewById(R.id.player_play).performClick();
        TestDevice.idle(300);
        assertFalse(MusicService.player.isPlayerPlaying());
    }

    @Test
    public void thePagesStopButtonShowsBesidePlayAndStopsTheStation() throws Exception {
        Main main = startOnTheRadio();
        click(main.radioPage, "Jazz 432", false);
        waitUntil(() -> playing(JAZZ));

        View stop = main.radioPage.findViewById(R.id.pause_radio);
        // isShown alone would accept a view laid out with no width; width > 0 proves it really
        // takes space beside play.
        assertTrue(stop.isShown() && stop.getWidth() > 0);
        stop.performClick();
        TestDevice.idle(300);
        // A player that was released to null counts as stopped too.
        assertFalse(MusicService.player != null && MusicService.player.isPlayerPlaying());
    }

    @Test
    public void theNowPlayingTitleComesFromTheStreamAndAStreamWithoutTitlesKeepsTheStationsName() throws Exception {
        Main main = startOnTheRadio();

        click(main.radioPage, "Jazz 432", false);
        // The Jazz stream reports the title "Morning Light", which the player view picks up.
        waitUntil(() -> TestDevice.shownTexts(main.playerView).contains("Morning Light"));

        click(main.radioPage, "Talk Now", false);
        waitUntil(() -> playing(TALK));
        // A second on, the page checks its play UI; then the system runs the work the app queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestDevice.runEnqueuedWork();
        // The selected item keeps the station's name because the stream sent no title to replace
        // it.
        assertEquals("Talk Now", Constants.selectedSongToPlay.getTitle());
        assertTrue(TestDevice.shownTexts(main.playerView).contains("Talk Now"));
    }

    @Test
    public void aFreeUsersTapPastTheAllowedStationsOpensTheSubscriptionView() throws Exception {
        Main main = startOnTheRadio();

        // Folk Road comes after the stations a free user may tap, so the tap opens a dialog
        // instead of playing.
        click(main.radioPage, "Folk Road", false);

        assertTrue(TestDevice.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Subscribe for every radio station"));
        // No station was selected, so nothing started.
        assertNull(Constants.selectedSongToPlay);
    }

    @Test
    public void aSubscriberSearchesStationsByNameAndByTag() throws Exception {
        // Only subscribers may search stations, so the flag is set before the page is built.
        Constants.subscriptionActivated = true;
        Main main = startOnTheRadio();

        ((SearchView) main.radioPage.findViewById(R.id.stream_url)).setQuery("jazz", true);

        View results = main.radioPage.findViewById(R.id.top_radio_container);
        // Lounge Bay has no "jazz" in its name, so waiting for it means the tag results have
        // arrived as well.
        waitUntil(() -> TestDevice.shownTexts(results).contains("Lounge Bay"));
        String shown = TestDevice.shownTexts(results);
        assertTrue(shown, shown.contains("Jazz 432") && !shown.contains("Folk Road"));
    }

    @Test
    public void aSubscribersLibrarySearchThatNoStationMatchesRebuildsItsListsOnce() throws Exception {
        Constants.subscriptionActivated = true;
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();
        main.findViewById(R.id.search_button).performClick();
        TestDevice.idle(200);

        // The library search is opened from Main, not from the radio page, with a query that no
        // station matches.
        SongSearchView search = main.extraViewContainer.getSongSearchView();
        search.searchView.setQuery("zzzq", false);
        TestDevice.idle(3000);
        // The adapter is captured after 3 s; the same object a second later shows that no further
        // rebuild replaced it.
        Object shown = search.songsListAdapter;
        TestDevice.idle(1000);
        assertSame(shown, search.songsListAdapter);
    }

    @Test
    public void aFavouriteAndARecentStationShowInTheirListsWhichTheMenusBoxesHideAndShowAgain() throws Exception {
        Constants.subscriptionActivated = true;
        Main main = startOnTheRadio();

        // The long press opens the station's options; the plain tap that follows plays Pure 432,
        // which makes it a recent station.
        click(main.radioPage, "Jazz 432", true);
        choose("Add to favourites");
        click(main.radioPage, "Pure 432", false);

        View favourites = main.radioPage.findViewById(R.id.favourite_container);
        View recents = main.radioPage.findViewById(R.id.recent_stations_container);
        waitUntil(() -> TestDevice.shownTexts(favourites).contains("Jazz 432") && TestDevice.shownTexts(recents).contains("Pure 432"));
        // Each list holds only its own station: the favourite is not a recent, and the recent is
        // not a favourite.
        assertFalse(TestDevice.shownTexts(favourites).contains("Pure 432"));
        assertFalse(TestDevice.shownTexts(recents).contains("Jazz 432"));

        // The same menu entry toggles its list, so each entry is tapped twice, first to hide and
        // then to show again.
        main.findViewById(R.id.more_button).performClick();
        Taps.find(main.menuView, "Hide favourite stations").performClick();
        waitUntil(() -> !favourites.isShown());
        Taps.find(main.menuView, "Hide favourite stations").performClick();
        waitUntil(() -> TestDevice.shownTexts(favourites).contains("Jazz 432"));
        Taps.find(main.menuView, "Hide recent stations").performClick();
        waitUntil(() -> !recents.isShown());
        Taps.find(main.menuView, "Hide recent stations").performClick();
        waitUntil(() -> TestDevice.shownTexts(recents).contains("Pure 432"));
    }

    @Test
    public void aVoteRaisesTheStationsCount() throws Exception {
        Main main = startOnTheRadio();
        // Read before voting; -1 would mean the tile is not showing yet.
        int votes = votes(main, "Love 528");

        click(main.radioPage, "Love 528", true);
        choose("Vote");

        // The count is read again from the tile until the server's new total is bound.
        waitUntil(() -> votes(main, "Love 528") == votes + 1);
        assertEquals("Thanks for your vote", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlsStationGivenAsAUrlPlaysItsStreamShowsItsTitleAndIsAmongTheRecents() throws Exception {
        Constants.subscriptionActivated = true;
        Main main = startOnTheRadio();

        ((SearchView) main.radioPage.findViewById(R.id.stream_url)).setQuery("http://nocturne.radio432.test/nocturne.pls", true);
        // Entering the .pls address in the box plays the stream it points to, which is the
        // Nocturne mp3.
        waitUntil(() -> playing(NOCTURNE));
        // What the page's 10-second poll of the playing stream runs.
        StreamingMediaPlayer.loadExtraSongDataIfNeeded(main.radioPage);

        // The title comes from the poll just run, not from the station list.
        waitUntil(() -> TestDevice.shownTexts(main.playerView).contains("Nocturne in Blue"));
        // The recent entry is listed under the name "Radio 432".
        waitUntil(() -> TestDevice.shownTexts(main.radioPage.findViewById(R.id.recent_stations_container)).contains("Radio 432"));
    }

    @Test
    public void withTheDeviceOfflineTheRadioSaysSo() throws Exception {
        Main main = startOnTheRadio();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, so no network type is left reporting a
        // connection.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }

        click(main.radioPage, "Jazz 432", false);

        assertEquals("Network Offline..", ShadowToast.getTextOfLatestToast());
        // The offline check ends the tap before any player is created.
        assertNull(MusicService.player);
    }

    private static Main startOnTheRadio() throws Exception {
        Main main = TestDevice.startMain();
        // A playing station's bars ask for a frame on every frame: frames run as the tests move the clock.
        ShadowChoreographer.setPaused(true);
        Taps.show(main, Constants.TYPE_FRAGMENT.RADIO);
        waitUntil(() -> TestDevice.shownTexts(main.radioPage).contains("Jazz 432"));
        return main;
    }

    /** The votes the station's tile shows (-1 while it shows none). */
    private static int votes(Main main, String station) {
        View name = Taps.find(main.radioPage, station);
        // The votes view is looked up from the name's direct parent; a non-numeric text would make
        // parseInt throw.
        return name == null ? -1 : Integer.parseInt(((TextView) ((View) name.getParent()).findViewById(R.id.radio_station_votes)).getText().toString());
    }

    private static boolean playing(String stream) {
        try {
            // BooleanSupplier cannot throw checked exceptions, so reflection failures are turned
            // into AssertionError.
            return MusicService.player != null && MusicService.player.isPlayerPlaying() && stream.equals(field(MusicService.player, "path"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the services the app starts and draws frames while its requests to the stand-in come back, up to 10 s. */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Each round runs started services, lets background work go for 80 ms, then moves the main
        // looper by 17 ms; 100 rounds make up the limit.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            TestDevice.runStartedServices();
            TestDevice.idle(80);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** A station's tile, bound again by a vote after another station took over, shows its votes now and no bars. */
    @Test
    public void aStationVotedForAfterAnotherStartedShowsItsVotesAndNoBars() throws Exception {
        Main main = startOnTheRadio();
        // The starting count, read before any tap rebinds the tile.
        int votes = topTileVotes(main, "Jazz 432");
        // Each tap plays the station again and binds its tile again; the tile's change fades out.
        for (int i = 0; i < 3; i++) {
            topTile(main, "Jazz 432").findViewById(R.id.radio_song_layout).performClick();
            waitUntil(() -> playing(JAZZ));
            // One second lets the tile's fade finish before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Talk Now takes over, so Jazz 432 is no longer the playing station when its tile is bound
        // again.
        click(main.radioPage, "Talk Now", false);
        waitUntil(() -> playing(TALK));

        topTile(main, "Jazz 432").findViewById(R.id.radio_song_layout).performLongClick();
        choose("Vote");
        waitUntil(() -> topTileVotes(main, "Jazz 432") == votes + 1);
        // Another second lets any fade settle before the bars are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(topTile(main, "Jazz 432").findViewById(R.id.radio_visualiser).isShown());
    }

    /** The station's tile in the top list, once the list has laid out its tiles. */
    private static View topTile(Main main, String station) throws Exception {
        // The wait makes sure the list has bound a tile showing the name before it is looked up
        // again.
        waitUntil(() -> Taps.find(main.radioPage.findViewById(R.id.top_100_radio_stations), station) != null);
        View tile = Taps.find(main.radioPage.findViewById(R.id.top_100_radio_stations), station);
        // Climbs from the name to the enclosing tile; the name must sit inside a
        // radio_station_view.
        while (tile.getId() != R.id.radio_station_view) {
            tile = (View) tile.getParent();
        }
        return tile;
    }

    private static int topTileVotes(Main main, String station) {
        try {
            // topTile throws checked exceptions, which become AssertionError so this can be used
            // inside a lambda.
            return Integer.parseInt(((TextView) topTile(main, station).findViewById(R.id.radio_station_votes)).getText().toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
