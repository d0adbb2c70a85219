/*
 * A CardView whose background is a tinted gradient drawable rather than the card's own fill. Every
 * constructor tints the gradient from the stored theme setting. The two public setters can later
 * replace it with a caller-chosen tint, either on the same gradient or on a plain rounded shape.
 * All three paths first create the shared LocalDataBase on MusicService if it is still null. They
 * then clear the card color to transparent and install the drawable as the view background.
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

public class CustomCardView extends CardView {

    public CustomCardView(Context context) {
        super(context);
        setBackColor(context);

    }

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackColor(context);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackColor(context);
    }

    /**
     * Runs from every constructor, so the theme is read once, when the view is built. A later
     * theme change shows only after the view is rebuilt or a setter is called.
     */
    private void setBackColor(Context context) {
        if (MusicService.localDataBase == null)
            MusicService.localDataBase = new LocalDataBase(context);

        // DrawableCompat.wrap makes the drawable tintable through DrawableCompat on all API levels
        // before setTint is applied.
        Drawable backDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.light_gradient));
        // theme value 0 is the dark theme
        if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
            DrawableCompat.setTint(backDrawable, ContextCompat.getColor(getContext(), R.color.darken_screen));
        } else {
            DrawableCompat.setTint(backDrawable, ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.lighten_gray_screen));
        }

        setCardBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        setBackground(backDrawable);

    }

    /**
     * Takes a resolved color int, not a resource id, and passes it straight to setTint without
     * consulting the theme.
     */
    public void setBackColor(int color) {
        if (MusicService.localDataBase == null)
            MusicService.localDataBase = new LocalDataBase(getContext());

        Drawable backDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.light_gradient));
        DrawableCompat.setTint(backDrawable, color);

        setCardBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        setBackground(backDrawable);
    }

    @SuppressWarnings("SameParameterValue")
    public void setPlainBackColor(int color) {

        if (MusicService.localDataBase == null)
            MusicService.localDataBase = new LocalDataBase(getContext());

        Drawable backDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.white_rounded_no_padding));
        DrawableCompat.setTint(backDrawable, color);

        setCardBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        setBackground(backDrawable);
    }

}
