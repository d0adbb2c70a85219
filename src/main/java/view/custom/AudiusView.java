/*
 * Stacks a short text and two buttons vertically: one opens the Audius web address, the other
 * stores a flag in the app's shared store.
 */
package view.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinix.music_pitcher.MusicService;

/**
 * Shown in a dialog: points to the Audius streaming service, or hides its banner for good.
 */
public class AudiusView extends LinearLayout {

    public AudiusView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Padding is in raw pixels, not density-scaled.
        setPadding(32, 32, 32, 32);

        TextView description = new TextView(context);
        description.setText("Stream free music from independent artists on Audius.");
        addView(description);

        Button open = new Button(context);
        open.setText("Open Audius");
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the web address to whatever app handles it, usually a browser.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://audius.co")));
            }
        });
        addView(open);

        Button hide = new Button(context);
        hide.setText("Don't show again");
        hide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is written; this view neither closes its dialog nor hides itself.
                MusicService.localDataBase.putBoolean("hide_audius", true);
            }
        });
        addView(hide);
    }
}
