package view.custom;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvinix.music_pitcher.AudioPlayer432;

import view.containers.ExtraViewContainer;

/**
 * A button per preset and a slider per band of an equaliser on the player's audio session. The
 * equaliser outlives the panel and moves to each new player, so the levels stay while the app runs.
 */
public class EqualizerControlsView extends ExtraPanelView {

    private static Equalizer equalizer;

    public EqualizerControlsView(Context context, ExtraViewContainer extraViewContainer) {
        super(context, extraViewContainer, "Equaliser");
    }

    /**
     * Once the panel has made the equaliser, a new player's session gets one with the same settings.
     */
    public static void followPlayer(int audioSession) {
        if (equalizer == null) {
            return;
        }
        Equalizer old = equalizer;
        try {
            equalizer = new Equalizer(0, audioSession);
            equalizer.setEnabled(true);
            equalizer.setProperties(old.getProperties());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (equalizer != old) {
            old.release();
        }
    }

    public void initEqualizer() {
        if (equalizer == null) {
            equalizer = new Equalizer(0, AudioPlayer432.getAudioSessionId());
            equalizer.setEnabled(true);
        }
        for (short preset = 0; preset < equalizer.getNumberOfPresets(); preset++) {
            final short thisPreset = preset;
            addButton(equalizer.getPresetName(preset), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is filled again, so the sliders show the preset's levels.
                    equalizer.usePreset(thisPreset);
                    content.removeAllViews();
                    initEqualizer();
                }
            });
        }
        final short minLevel = equalizer.getBandLevelRange()[0];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView frequency = new TextView(getContext());
            frequency.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            content.addView(frequency);

            final short thisBand = band;
            SeekBar level = new SeekBar(getContext());
            level.setMax(equalizer.getBandLevelRange()[1] - minLevel);
            level.setProgress(equalizer.getBandLevel(band) - minLevel);
            level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            content.addView(level);
        }
    }
}
