/*
 * Builds a card from the view_extra_panel layout, with a header tinted in Constants.primaryColor
 * and a close button that calls hidePanel. Subclasses get the content area to fill and addButton
 * to append buttons to it. hidePanel hands this card to the container's hideView, so an override
 * of hidePanel also changes what the close button does.
 */
package view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pelvinix.music_pitcher.R;

import objects.Constants;

import view.containers.ExtraViewContainer;

/**
 * A panel for the ExtraViewContainer: a card with a title bar, whose close button hides the
 * panel, over a content area the subclass fills.
 */
public class ExtraPanelView extends CardView {

    /**
     * Set once in the constructor and read only by hidePanel, which passes this card to hideView
     * with a null first argument.
     */
    protected ExtraViewContainer extraViewContainer;
    /**
     * Found in the inflated layout before a subclass constructor body runs, so subclasses can add
     * views to it right after super().
     */
    protected LinearLayout content;

    public ExtraPanelView(Context context, ExtraViewContainer extraViewContainer, String title) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        // attachToRoot is true, so the layout's views become children of this card and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_extra_panel, this, true);
        findViewById(R.id.panel_header).setBackgroundColor(Constants.primaryColor);
        ((TextView) findViewById(R.id.panel_title)).setText(title);
        content = findViewById(R.id.panel_content);
        findViewById(R.id.panel_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });
    }

    protected void hidePanel() {
        extraViewContainer.hideView(null, this);
    }

    protected void addButton(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button);
    }
}
