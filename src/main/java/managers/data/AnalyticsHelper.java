/*
 * Sends Google Analytics event hits for share and rate presses, song plays, page visits and the
 * bypass button. Each method gets the shared GoogleAnalytics instance, builds a new tracker from
 * the app's analytics id string resource, sends one event with a value of 1, and writes a log
 * line. Share, visit and bypass events use the category held in the static field below, while song
 * plays use their own fixed category.
 */
package managers.data;

import android.content.Context;
import android.util.Log;

import com.pelvinix.music_pitcher.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import objects.Constants;

public class AnalyticsHelper {

    private static String TAG = "managers.data.AnalyticsHelper";

    /**
     * Category that ShareRateEvent, visitsEvent and bypassEvent send their events under.
     */
    private static String specificAppumNameCategory = "UX"; // specific app name category


    public static void ShareRateEvent(Context context, int buttonType) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        // buttonType is an index into this array: 0 is Facebook and 4 is Rated. Any value outside
        // 0 to 4 throws ArrayIndexOutOfBoundsException while the event is being built, so no hit
        // is sent.
        String[] labels = {"Facebook","WhatsApp", "Message", "Email", "Rated"};


        Tracker tracker = analytics.newTracker(context.getString(R.string.app_analytics_id));

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(specificAppumNameCategory)
                .setAction("ShareRatePage")
                .setLabel(labels[buttonType])
                .setValue(1)
                .build());

        Log.i(TAG,"ShareRateEvent - " + labels[buttonType]);
    }

    public static void SongPlayedEvent(Context context, String artistName, String songName) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        // A play is only reported when neither the title nor the artist still equals its default
        // placeholder, compared ignoring case. A null name throws NullPointerException here.
        if (!songName.equalsIgnoreCase(Constants.songTitleDefaultValue) && !artistName.equalsIgnoreCase(Constants.songArtistDefaultValue)) {
            Tracker tracker = analytics.newTracker(context.getString(R.string.app_analytics_id));

            // Action and label are lowercased, so the same song sent with different casing is
            // counted as a single action and label pair.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("SongPlayed")
                    .setAction(songName.toLowerCase())
                    .setLabel(artistName.toLowerCase())
                    .setValue(1)
                    .build());

            Log.i(TAG,"SongPlayedEvent - " + artistName);
        }
    }

    public static void visitsEvent(Context context, String pageName) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        Tracker tracker = analytics.newTracker(context.getString(R.string.app_analytics_id));

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(specificAppumNameCategory)
                .setAction("PelvinixPage")
                .setLabel(pageName + "_Pressed")
                .setValue(1)
                .build());

        Log.i(TAG,"Visits Event");
    }

    public static void bypassEvent(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        Tracker tracker = analytics.newTracker(context.getString(R.string.app_analytics_id));

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(specificAppumNameCategory)
                .setAction("MainPlayerPage")
                .setLabel("BypassPressed")
                .setValue(1)
                .build());

        Log.i(TAG,"Visits Event");
    }
}
