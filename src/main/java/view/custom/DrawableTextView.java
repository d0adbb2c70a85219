/*
 * Overrides touch handling so an ACTION_UP within a compound drawable's width from the left or
 * right edge calls that side's listener and consumes the event. Any other touch goes through the
 * normal TextView handling.
 */
package view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose left and right compound drawables take their own clicks; a touch anywhere
 * else is a normal click.
 */
public class DrawableTextView extends AppCompatTextView {

    private DrawableRightClickListener drawableRightClickListener;
    private DrawableLeftClickListener drawableLeftClickListener;

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableRightClickListener(DrawableRightClickListener drawableRightClickListener) {
        this.drawableRightClickListener = drawableRightClickListener;
    }

    public void setDrawableLeftClickListener(DrawableLeftClickListener drawableLeftClickListener) {
        this.drawableLeftClickListener = drawableLeftClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked, so a press that began elsewhere still counts if it ends on
        // a drawable.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Array order is left, top, right, bottom, hence indexes 0 and 2.
            Drawable[] drawables = getCompoundDrawables();
            // The left zone runs to the padding plus the drawable width: padding 16 and width 48
            // accept x up to 64. It is tested before the right zone.
            if (drawableLeftClickListener != null && drawables[0] != null
                    && event.getX() <= getPaddingLeft() + drawables[0].getBounds().width()) {
                drawableLeftClickListener.onDrawableLeftClickListener(this);
                return true;
            }
            if (drawableRightClickListener != null && drawables[2] != null
                    && event.getX() >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                drawableRightClickListener.onDrawableRightClickListener(this);
                return true;
            }
        }
        // Events outside both zones, and events with no listener set, keep normal click and press
        // behaviour.
        return super.onTouchEvent(event);
    }

    public interface DrawableRightClickListener {
        void onDrawableRightClickListener(View view);
    }

    public interface DrawableLeftClickListener {
        void onDrawableLeftClickListener(View view);
    }
}
