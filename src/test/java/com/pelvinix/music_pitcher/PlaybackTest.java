package com.pelvinix.music_pitcher;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import managers.data.database.LocalDataBase;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void aTappedSongPlaysShiftedTo432WithThePurePitchSetting() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt("which_pitch", Constants.SWITCH_PITCH.PURE.getValue()).commit();
        Main main = TestDevice.startMain();

        click(main.mainPage, "Morning Light", false);
        assertEquals("Morning Light", Constants.selectedSongToPlay.getTitle());
        assertEquals(Constants.pitchRatio432Change, pitch(), 0);
    }

    /** The pitch ratio the player last gave its MediaPlayer (the host's MediaPlayer keeps none). */
    private static float pitch() throws Exception {
        Field pitch = AudioPlayer432.class.getDeclaredField("pitch");
        pitch.setAccessible(true);
        return pitch.getFloat(MusicService.player);
    }
}
