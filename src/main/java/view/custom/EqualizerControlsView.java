package view.custom;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import view.containers.ExtraViewContainer;

/**
 * One slider per band of an equaliser on the output mix. The equaliser outlives the panel, so
 * the levels stay while the app runs.
 */
public class EqualizerControlsView extends ExtraPanelView {

    private static Equalizer equalizer;

    public EqualizerControlsView(Context context, ExtraViewContainer extraViewContainer) {
        super(context, extraViewContainer, "Equaliser");
    }

    public void initEqualizer() {
        if (equalizer == null) {
            equalizer = new Equalizer(0, 0);
            equalizer.setEnabled(true);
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
