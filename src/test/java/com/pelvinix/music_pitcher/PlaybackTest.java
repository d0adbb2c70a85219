package com.pelvinix.music_pitcher;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import managers.data.database.LocalDataBase;

import objects.Constants;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void aTappedSongPlaysShiftedTo432WithThePurePitchSetting() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt("which_pitch", Constants.SWITCH_PITCH.PURE.getValue()).commit();
        Main main = TestDevice.startMain();

        tap(row(main, "Morning Light").findViewById(R.id.song_rl));
        assertEquals("Morning Light", Constants.selectedSongToPlay.getTitle());
        assertEquals(Constants.pitchRatio432Change, pitch(), 0);
    }

    /** The pitch ratio the player last gave its MediaPlayer (the host's MediaPlayer keeps none). */
    private static float pitch() throws Exception {
        Field pitch = AudioPlayer432.class.getDeclaredField("pitch");
        pitch.setAccessible(true);
        return pitch.getFloat(MusicService.player);
    }

    private static View row(Main main, String title) {
        RecyclerView list = main.mainPage.recyclerContainer.recycler;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.songTitle)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(title + " is not on the songs page");
    }

    /** Taps the view, then lets the app and its service act on it. */
    private static void tap(View view) throws Exception {
        view.performClick();
        TestDevice.runStartedServices();
        TestDevice.idle(300);
    }
}
