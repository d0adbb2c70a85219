// Stand-in for the CountDownView library module (not served by the registry): shows and counts down the remaining time.
package com.alexfu.countdownview.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alexfu.countdownview.core.TimerConstants;
import com.alexfu.countdownview.core.TimerListener;

public class CountDownView extends RelativeLayout {

    // One timer for the app: it outlives the view that started it, and a new start() replaces it.
    private static CountDownTimer timer;

    private final TextView timeText;
    private TimerListener listener;
    private long initialTime;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeText = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        timeText.setGravity(Gravity.CENTER);
        addView(timeText, params);
        showTime(0L);
    }

    public void setInitialTime(long millis) {
        initialTime = millis;
        showTime(millis);
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (timer != null) timer.cancel();
        TimerConstants.isTimerRunning = true;
        TimerConstants.currentMillis = initialTime;
        timer = new CountDownTimer(initialTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                TimerConstants.currentMillis = millisUntilFinished;
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                TimerConstants.isTimerRunning = false;
                TimerConstants.currentMillis = 0L;
                showTime(0L);
                if (listener != null) listener.timerElapsed();
            }
        };
        timer.start();
    }

    private void showTime(long millis) {
        timeText.setText(DateUtils.formatElapsedTime((millis + 999) / 1000));
    }
}
