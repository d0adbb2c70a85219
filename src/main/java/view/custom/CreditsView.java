/*
 * Adds a single text listing three data sources to the content area that ExtraPanelView provides
 * under the title given to super.
 */
package view.custom;

import android.content.Context;
import android.widget.TextView;

import view.containers.ExtraViewContainer;

/**
 * Names the services the app takes its data from.
 */
public class CreditsView extends ExtraPanelView {

    public CreditsView(Context context, ExtraViewContainer extraViewContainer) {
        super(context, extraViewContainer, "Credits");
        TextView credits = new TextView(context);
        credits.setText("Album art: Last.fm\n\nLyrics: CajunLyrics\n\nRadio stations: radio-browser.info");
        content.addView(credits);
    }
}
