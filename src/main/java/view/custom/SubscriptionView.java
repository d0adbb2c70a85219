/*
 * Lays out a vertical column in code: a description and two buttons, each starting a different
 * purchase through the billing manager of the hosting Main activity.
 */
package view.custom;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinix.music_pitcher.Main;

/**
 * Shown in a dialog: what the subscription and the pro version give, with a button to buy each.
 */
public class SubscriptionView extends LinearLayout {

    public SubscriptionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(32, 32, 32, 32);

        TextView description = new TextView(context);
        description.setText("Subscribe for every radio station and the radio search, or go pro once for no ads.");
        addView(description);

        Button subscribe = new Button(context);
        subscribe.setText("Subscribe");
        // Both buttons cast the view's context to Main when clicked, so this view must be built
        // with the Main activity as its context; Subscribe calls requestSubAndInAppPayment and Go
        // Pro calls requestPayment.
        subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main) getContext()).billingManager.requestSubAndInAppPayment();
            }
        });
        addView(subscribe);

        Button goPro = new Button(context);
        goPro.setText("Go Pro");
        goPro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main) getContext()).billingManager.requestPayment();
            }
        });
        addView(goPro);
    }
}
