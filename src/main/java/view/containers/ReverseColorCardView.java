/*
 * A CardView that tints the same gradient as the custom card but with the opposite contrast. The
 * dark theme gets a very light tint, and any other theme value gets a very dark one. Each
 * constructor calls a single helper that picks the tint. The helper first creates the shared
 * LocalDataBase if needed, then clears the card color to transparent and sets the tinted drawable
 * as the background.
 */
package view.containers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import managers.data.database.LocalDataBase;

public class ReverseColorCardView extends CardView {

    public ReverseColorCardView(Context context) {
        super(context);
        setBackColor(context);

    }

    public ReverseColorCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackColor(context);
    }

    public ReverseColorCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackColor(context);
    }

    /**
     * No setter re-tints this card, so a theme change shows only on cards created afterwards.
     */
    private void setBackColor(Context context) {
        if (MusicService.localDataBase == null)
            MusicService.localDataBase = new LocalDataBase(context);

        Drawable backDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.light_gradient));
        // theme value 0 is the dark theme, so the tint is the light one
        if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
            DrawableCompat.setTint(backDrawable, ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.lighten_screen_very_light));
        } else {
            DrawableCompat.setTint(backDrawable, ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.darken_screen_very_light));
        }

        setCardBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        setBackground(backDrawable);

    }
}
