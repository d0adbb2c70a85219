/*
 * Extends the library countdown widget with a bottom-centred row of fixed durations. A tap on a
 * duration sets and starts the countdown, then asks the container to hide this view.
 */
package view.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alexfu.countdownview.widget.CountDownView;

import view.containers.ExtraViewContainer;

/**
 * The sleep timer: the remaining time and a row of durations; a tap on one starts the timer and
 * closes the panel.
 */
public class CustomCountDownView extends CountDownView {

    /**
     * Durations in minutes, one tap target each, shown in this order.
     */
    private static final int[] MINUTES = {15, 30, 45, 60, 90};

    public CustomCountDownView(Context context, final ExtraViewContainer extraViewContainer) {
        super(context);
        LinearLayout durations = new LinearLayout(context);
        for (final int minutes : MINUTES) {
            TextView duration = new TextView(context);
            duration.setText(minutes + " min");
            duration.setPadding(24, 24, 24, 24);
            duration.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converted to milliseconds: 15 minutes gives 15 * 60000 = 900000.
                    setInitialTime(minutes * 60000L);
                    start();
                    extraViewContainer.hideView(null, CustomCountDownView.this);
                }
            });
            durations.addView(duration);
        }
        // Rules centre the row horizontally and pin it to the bottom edge of the countdown view.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(durations, params);
    }
}
