package view.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A badge like ProLabelView for features that need the subscription; its host opens the
 * subscription view on click.
 */
public class SubLabelView extends ProLabelView {

    public SubLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("SUBSCRIBE");
    }
}
