/*
 * Shows text capped at four lines with an ellipsis, under an arrow that toggles between the cap
 * and unlimited lines. The collapsed field tracks the fold state for callers, and the arrow flips
 * 180 degrees when the text is open.
 */
package view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinix.music_pitcher.R;

/**
 * A text shown in a few lines until its toggle arrow is clicked, which shows it whole; a second
 * click folds it again.
 */
public class ExpandableTextView extends LinearLayout {

    /**
     * Lines shown while folded; the rest is cut off with an ellipsis at the end.
     */
    private static final int COLLAPSED_LINES = 4;

    private TextView textView;
    private ImageView toggleView;
    private boolean collapsed = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        textView = new TextView(context);
        textView.setMaxLines(COLLAPSED_LINES);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView);

        toggleView = new ImageView(context);
        toggleView.setImageResource(R.drawable.ic_arrow_down);
        addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                // Integer.MAX_VALUE removes the line cap so the whole text shows.
                textView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
                // The arrow image points down; 180 degrees turns it up while the text is open.
                toggleView.setRotation(collapsed ? 0 : 180);
            }
        });
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public View getToggleView() {
        return toggleView;
    }
}
