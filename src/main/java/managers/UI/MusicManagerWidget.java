/*
 * Receives the home-screen widget's button presses and update requests. A press arrives with
 * Constants.INTENT_ACTION set and is handled here without calling super. Broadcasts without that
 * extra fall through to AppWidgetProvider, which dispatches onUpdate. Both paths hand their work
 * to the music service or the widget UI helper.
 */
package managers.UI;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import managers.data.MusicPlayingHelper;
import managers.other.IntentManager;

import objects.Constants;

/**
 * Home-screen widget. Its buttons broadcast "music_service_action" here (see
 * IntentManager.setWidgetListeners) with the update action, so the extra is checked first.
 */
public class MusicManagerWidget extends AppWidgetProvider {

    private static String TAG = MusicManagerWidget.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without this extra the intent is a standard widget broadcast and goes to super at the
        // end.
        if (intent.hasExtra(Constants.INTENT_ACTION)) {
            int action = intent.getIntExtra(Constants.INTENT_ACTION, -1);
            Log.d(TAG, "onReceive: " + action);
            if (action == Constants.TYPE_CALLBACK.MAIN_ACTION.getValue()) {
                IntentManager.startMainActivity(context, null);
            } else {
                // The single play button toggles.
                if (action == Constants.TYPE_CALLBACK.PLAY_ACTION.getValue() && MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                    // For example, PLAY_ACTION pressed while a song plays is sent to the service
                    // as PAUSE_ACTION.
                    action = Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue();
                }
                IntentManager.startMusicServiceWithExtra(context, action);
            }
            // Returning here keeps button intents away from AppWidgetProvider's own dispatch.
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids are not used; the helper is asked for a general UPDATE_ACTION redraw.
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
    }
}
