package com.pelvinix.music_pitcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the player shows around the playing song: its equaliser, its cover, its colours and its file's audio details.
 * Images are decoded for real (native graphics), so covers and colours are true pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
public class PlayerLooksTest {

    @Test
    @Config(shadows = SessionEqualizer.class)
    public void theEqualiserSitsOnThePlayingSongsSessionAndMovesToTheNextSong() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8);
        Main main = TestDevice.startMain();
        TestDevice.holdFrames();

        click(main.mainPage, "Morning Light", false);
        main.findViewById(R.id.equalizer_button).performClick();
        TestDevice.passTime(100);
        assertEquals(Collections.singletonList(AudioPlayer432.getAudioSessionId()), SessionEqualizer.sessions);

        click(main.mainPage, "Evening Tide", false);
        TestDevice.passTime(100);
        assertEquals(Collections.singletonList(AudioPlayer432.getAudioSessionId()), SessionEqualizer.sessions);
    }

    @Test
    public void theDefaultCoverChosenInTheMenuShowsForASongWithoutArt() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();
        main.menuView.findViewById(R.id.menu_default_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage(Color.BLUE)));
        TestDevice.idle(300);

        // Main recreates itself with the chosen cover; the app is opened again as after a restart.
        MusicService.songsList = null;
        MusicService.songsMap = null;
        main = TestDevice.startMain();
        TestDevice.holdFrames();
        click(main.mainPage, "Morning Light", false);
        ImageView cover = main.playerView.albumCover;
        until(() -> middleColour(cover) == Color.BLUE);

        assertEquals(Color.BLUE, middleColour(cover));
    }

    @Test
    public void untickingAdaptiveColoursBringsBackTheThemeColours() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();
        TestDevice.holdFrames();
        click(main.mainPage, "Morning Light", false);
        int themeColour = MusicService.localDataBase.getInt(main, "primary_color");

        // The song's colours come from its cover's palette, worked out on a background thread.
        main.menuView.findViewById(R.id.menu_adaptive_colors).performClick();
        until(() -> headerColour(main) != themeColour);
        assertNotEquals(themeColour, headerColour(main));

        main.menuView.findViewById(R.id.menu_adaptive_colors).performClick();
        until(() -> headerColour(main) == themeColour);
        assertEquals(themeColour, headerColour(main));
    }

    @Test
    public void theBigPlayerShowsTheBitRateSampleRateAndFormatOfTheSongsFile() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();
        TestDevice.holdFrames();

        click(main.mainPage, "Morning Light", false);
        until(() -> main.bigPlayerFragment.carKbps.length() > 0);

        assertEquals("8 kbps", main.bigPlayerFragment.carKbps.getText().toString());
        assertEquals("16000 Hz", main.bigPlayerFragment.carRate.getText().toString());
        assertEquals("Mp3", main.bigPlayerFragment.carExtension.getText().toString());
    }

    /** A new device: the song list, selection, player and settings store of an earlier test are gone. */
    @Before
    public void newDevice() throws Exception {
        SessionEqualizer.sessions.clear();
        TestDevice.newProcess();
    }

    /** The host's equaliser, keeping the audio sessions of those not released (Robolectric's keeps none on SDK 35). */
    @Implements(Equalizer.class)
    public static class SessionEqualizer extends ShadowEqualizer {
        static final List<Integer> sessions = new ArrayList<>();
        @RealObject
        private Equalizer equalizer;
        private int audioSession;

        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            this.audioSession = audioSession;
            sessions.add(audioSession);
            Shadow.invokeConstructor(Equalizer.class, equalizer, ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
        }

        @Implementation
        protected void native_release() {
            sessions.remove((Integer) audioSession);
        }
    }

    /** Puts a one-colour picture in the device's gallery, as a camera would. */
    private static Uri galleryImage(int colour) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return TestDevice.galleryImage("cover.png", "image/png", png.toByteArray());
    }

    /**
     * Lets the app's background threads and the host's clock run, a second at a time and ten at most, until the
     * condition holds: the results those threads post wait for the held frames.
     */
    private static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            TestDevice.idle(100);
            TestDevice.passTime(1000);
        }
    }

    /** The colour in the middle of what an image view shows, 0 while it shows nothing. */
    static int middleColour(ImageView view) {
        Drawable shown = view.getDrawable();
        if (shown == null) {
            return 0;
        }
        Bitmap pixels = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 20, 20);
        shown.draw(new Canvas(pixels));
        return pixels.getPixel(10, 10);
    }

    private static int headerColour(Main main) {
        return ((ColorDrawable) main.toolbarHeaderView.headerContainer.getBackground()).getColor();
    }
}
