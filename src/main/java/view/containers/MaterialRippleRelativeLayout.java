/*
 * A RelativeLayout that draws a touch ripple as its foreground, set once by every constructor
 * through init, so the background stays free for row colours.
 */
package view.containers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Row container with a touch ripple. The ripple is the foreground, so setBackgroundColor on the
 * row keeps it.
 */
public class MaterialRippleRelativeLayout extends RelativeLayout {

    public MaterialRippleRelativeLayout(Context context) {
        super(context);
        init();
    }

    public MaterialRippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialRippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The ripple colour is ARGB white with alpha 0x33 out of 0xFF; with no content drawable,
        // the white ColorDrawable acts only as a mask that keeps the ripple inside the view's
        // bounds.
        setForeground(new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), null, new ColorDrawable(Color.WHITE)));
    }
}
