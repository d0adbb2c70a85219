package view.custom;

import android.content.Context;
import android.util.AttributeSet;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

/**
 * The bars on the playing row, a VuMeterView under the names the list adapters call.
 */
public class VisualiserBarsView extends VuMeterView {

    public VisualiserBarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateBars() {
        resume(true);
    }

    public void stopBars() {
        stop(false);
    }
}
