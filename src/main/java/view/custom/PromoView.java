/*
 * Builds a panel with a short text about the pro features and a Subscribe button that asks the
 * container to open the subscription view.
 */
package view.custom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import view.containers.ExtraViewContainer;

/**
 * Tells what the pro version adds and leads to the subscription.
 */
public class PromoView extends ExtraPanelView {

    public PromoView(Context context, ExtraViewContainer extraViewContainer) {
        super(context, extraViewContainer, "Go Pro");
        TextView promo = new TextView(context);
        promo.setText("No ads, the equaliser, the sleep timer and every radio station.");
        content.addView(promo);
        addButton("Subscribe", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the container passed to the constructor, which the listener captures.
                extraViewContainer.initSubscriptionView();
            }
        });
    }
}
