/*
 * Draws a small orange badge reading PRO. The constructor sets text, size, colour, gravity,
 * padding and background after the XML attributes are applied, so those attributes can't change
 * them.
 */
package view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.R;

/**
 * A small badge marking a feature that needs the pro version.
 */
public class ProLabelView extends AppCompatTextView {

    public ProLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("PRO");
        setTextSize(8);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(4, 0, 4, 0);
        setBackgroundColor(ContextCompat.getColor(context, R.color.orange_color));
    }
}
