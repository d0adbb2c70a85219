// Stand-in for the VuMeter library (not served by the registry): bars in one colour that bounce while resumed.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {

    private static final int BARS = 3;
    private static final float STOP = 0.1f;
    private static final float STEP = 0.05f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] heights = new float[BARS];
    private final float[] targets = new float[BARS];
    private boolean running;
    private boolean animating;

    public VuMeterView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only View, so XML settings such as bar count or colour have no effect
     * here, unlike the library, which reads them; bars stay three and white until setColor.
     */
    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < BARS; i++) {
            heights[i] = targets[i] = STOP;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void resume(boolean withAnimation) {
        running = true;
        for (int i = 0; i < BARS; i++) {
            targets[i] = random.nextFloat();
            if (!withAnimation) heights[i] = targets[i];
        }
        play(true);
    }

    public void stop(boolean withAnimation) {
        running = false;
        for (int i = 0; i < BARS; i++) {
            targets[i] = STOP;
            if (!withAnimation) heights[i] = STOP;
        }
        play(withAnimation);
    }

    private void play(boolean on) {
        invalidate();
        if (on && !animating) {
            animating = true;
            postOnAnimation(this::step);
        }
    }

    // Moves each bar towards its target; a resumed meter picks a new target once one is reached.
    private void step() {
        boolean moving = false;
        for (int i = 0; i < BARS; i++) {
            float d = targets[i] - heights[i];
            if (Math.abs(d) <= STEP) {
                heights[i] = targets[i];
                if (running) targets[i] = random.nextFloat();
            } else {
                heights[i] += Math.signum(d) * STEP;
            }
            moving |= heights[i] != targets[i];
        }
        invalidate();
        animating = moving;
        if (animating) postOnAnimation(this::step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (BARS * 2f - 1);
        int h = getHeight();
        for (int i = 0; i < BARS; i++) {
            canvas.drawRect(i * 2 * w, h - h * heights[i], i * 2 * w + w, h, paint);
        }
    }
}
