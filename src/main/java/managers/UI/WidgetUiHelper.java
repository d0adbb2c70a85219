/*
 * Pushes one partial RemoteViews update to every placed instance of the music widget. Play,
 * shuffle and repeat images are taken from Constants and MusicPlayingHelper, and next/previous are
 * hidden while a radio stream is selected. The album cover is kept in widgetArt between calls and
 * is rebuilt from StorageHelper only when there is none, when Constants.forceUpdateWidget is set,
 * or for an UPDATE_ACTION update. The click listeners are installed through IntentManager before
 * this state is sent.
 */
package managers.UI;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvinix.music_pitcher.R;

import managers.data.MusicPlayingHelper;
import managers.data.StorageHelper;
import managers.other.IntentManager;

import objects.Constants;

/**
 * Redraws every home-screen widget from the current state. Runs on the AsyncManager thread.
 */
public class WidgetUiHelper {

    private static String TAG = WidgetUiHelper.class.getName();
    private static final int MAX_ART_SIZE = 256;

    // the cover last shown, reloaded for a new song or when Constants.forceUpdateWidget is set
    private static Bitmap widgetArt;

    public static void updateWidget(Context context, int updateType) {
        Log.d(TAG, "updateWidget: " + updateType);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Widgets are looked up by their provider class. With none placed, the method returns
        // before any work, including loading the cover.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));
        if (ids.length == 0) {
            return;
        }

        // The listeners replace the whole widget views, so the state below is applied after them.
        IntentManager.setWidgetListeners(context);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        boolean isRadio = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
        remoteViews.setImageViewResource(R.id.btnPlay, MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG) ? R.drawable.btn_pause : R.drawable.btn_play);
        remoteViews.setImageViewResource(R.id.btnShuffle, Constants.isShuffle ? R.drawable.btn_shuffle_focused : R.drawable.btn_shuffle);
        // A repeatMode of 1 shows the repeat-one image and 2 shows the focused repeat image. Any
        // other value, such as 0, shows the plain one.
        if (Constants.repeatMode == 1) {
            remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.img_btn_repeat_1);
        } else if (Constants.repeatMode == 2) {
            remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.btn_repeat_focused);
        } else {
            remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.btn_repeat);
        }
        remoteViews.setViewVisibility(R.id.btnNext, isRadio ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.btnPrevious, isRadio ? View.GONE : View.VISIBLE);

        // The flag and the cache are both cleared before the load. If loading fails or returns
        // null, no bitmap is set in this update, and the partial update leaves whatever image the
        // widget already shows.
        if (widgetArt == null || Constants.forceUpdateWidget || updateType == Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue()) {
            Constants.forceUpdateWidget = false;
            widgetArt = null;
            try {
                Bitmap songArt = StorageHelper.getCurrentSongBitmap(context, false);
                if (songArt != null) {
                    // RemoteViews travel through the binder, so the cover is kept small.
                    float scale = Math.min(1f, (float) MAX_ART_SIZE / Math.max(songArt.getWidth(), songArt.getHeight()));
                    widgetArt = Bitmap.createScaledBitmap(songArt, Math.round(songArt.getWidth() * scale), Math.round(songArt.getHeight() * scale), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (widgetArt != null) {
            remoteViews.setImageViewBitmap(R.id.albumCover, widgetArt);
        }

        // A partial update changes only the views set above and keeps the rest of each widget as
        // it was.
        appWidgetManager.partiallyUpdateAppWidget(ids, remoteViews);
    }
}
