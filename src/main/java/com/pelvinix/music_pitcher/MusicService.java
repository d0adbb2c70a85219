/*
 * Runs playback as a started service whose state sits in public statics that other classes read
 * and change directly. onCreate restores the saved shuffle, repeat and pitch settings into
 * Constants, creates the notification channel and media session, and registers the noisy-audio
 * receiver. Each onStartCommand turns its action extra into a call on MediaActionHelper,
 * MusicEventsManager or IntentManager, then rebuilds the notification and enters the foreground.
 * As the player's listener, the service answers starts, pauses, ends, pitch changes and errors
 * with inner broadcasts, media session and widget updates and a redrawn notification, checking
 * MusicPlayingHelper.isRadioActive each time to tell radio from songs.
 */
package com.pelvinix.music_pitcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import managers.UI.MediaBroadcastManager;
import managers.audioFx.MediaActionHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.OnPlayerChangedListener;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.database.LocalDataBase;
import managers.other.IntentManager;
import managers.receivers.NoisyReceiver;

import objects.Constants;
import objects.PlayList;
import objects.Song;

/**
 * Foreground playback service: owns the player, the media session and the notification, and
 * keeps the song lists every other class reads. Each start carries at most the int extra
 * "music_service_action" (a TYPE_CALLBACK or TYPE_NOTIFICATION_UPDATE_CALLBACK value).
 */
public class MusicService extends Service implements OnPlayerChangedListener {

    private static String TAG = MusicService.class.getName();
    /**
     * The channel id created in onCreate; buildNotification must use the same id, or its
     * notifications would be posted to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "music_pitcher_playback";

    /**
     * Static, so it outlives a single service instance; onCreate builds it only when it is still
     * null. buildNotification reads "lockscreen_off" from it, and AlertHelper reads the favourite
     * stations from it.
     */
    public static LocalDataBase localDataBase;
    public static AudioPlayer432 player;

    /**
     * All songs, and the same songs by id.
     */
    public static LinkedList<Song> songsList;
    public static LinkedHashMap<String, Song> songsMap;
    public static Map<String, String[]> songsExtrasMap;

    /**
     * Song ids: the list on screen, the list being played (often the same object), the shuffled
     * order, the "play next" queue and the recently added songs.
     */
    public static LinkedList<String> currentSongsList;
    public static LinkedList<String> playingSongsList;
    public static LinkedList<String> songsShuffle;
    /**
     * Created up front, unlike the other lists, so that contains and clear calls from the menus
     * work before any songs have been loaded.
     */
    public static LinkedList<String> queueList = new LinkedList<>();
    public static LinkedList<String> recentSongsList;

    public static LinkedList<PlayList> playLists;
    /**
     * Set in onCreate and cleared in onDestroy; updateNotification checks it so that a player
     * callback arriving after destruction does not post the notification again.
     */
    public static boolean isServiceActive = false;

    /**
     * Kept in a field because onDestroy must unregister this same receiver instance.
     */
    private NoisyReceiver noisyReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        isServiceActive = true;

        if (localDataBase == null) {
            localDataBase = new LocalDataBase(this);
        }
        // Loaded before the first notification is built, because buildNotification draws the
        // shuffle and repeat icons from these values, and the player's pitch choice reads
        // whichPitch.
        Constants.isShuffle = localDataBase.getBoolean("shuffle");
        Constants.repeatMode = localDataBase.getInt("repeat");
        Constants.whichPitch = localDataBase.getInt("which_pitch");
        MusicPlayingHelper.initBasicConfigurations(this);

        // IMPORTANCE_LOW keeps playback notifications silent. Creating a channel whose id already
        // exists does not add a second one, so running this on every onCreate is harmless.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

        // The session is stored globally in Constants, and it receives only a weak reference to
        // the service.
        Constants.mediaSessionCompat = MediaActionHelper.initMediaSession(new WeakReference<>(this));

        // This broadcast does not reach a receiver declared only in the manifest.
        noisyReceiver = new NoisyReceiver();
        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // RECEIVER_NOT_EXPORTED exists only from Android 13 (TIRAMISU), so older versions use the
        // two-argument overload. System broadcasts such as this one are still delivered to a
        // receiver that is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noisyReceiver, noisyFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noisyReceiver, noisyFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent and a missing extra both become -1, which is treated as a plain start
        // and only triggers a song scan.
        int action = intent != null ? intent.getIntExtra(Constants.INTENT_ACTION, -1) : -1;
        Log.d(TAG, "onStartCommand: " + action);

        try {
            if (action == -1) {
                scanSongsIfNeeded();
            } else if (action == Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue()) {
                // The order matters: the player is handled first, then the session metadata and
                // the widgets are refreshed to match, and the session is marked as playing last.
                MediaActionHelper.handlePlayer(this, this);
                MediaActionHelper.initMediaSessionMetadata(this, null);
                IntentManager.startWidgetUiHelper(this, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
                MediaActionHelper.handlePlayState(Constants.PLAY_STATE.PLAY.getValue());
            } else if (action == Constants.TYPE_CALLBACK.PLAY_ACTION.getValue()) {
                // A paused radio stream is resumed through the radio path. Anything else,
                // including a radio stream that is still playing, goes through the ordinary play
                // event.
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                    MusicEventsManager.playRadioEvent(this);
                } else {
                    MusicEventsManager.playEvent(this, true);
                }
            } else if (action == Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue()) {
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    MusicEventsManager.pauseRadioEvent(this);
                } else {
                    MusicEventsManager.pauseEvent(this, true, false);
                }
                // The session is marked as paused after both the radio pause and the song pause.
                MediaActionHelper.handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
            } else if (action == Constants.TYPE_CALLBACK.NEXT_ACTION.getValue()) {
                MusicEventsManager.nextEvent(this);
            } else if (action == Constants.TYPE_CALLBACK.PREV_ACTION.getValue()) {
                MusicEventsManager.previousEvent(this);
            } else if (action == Constants.TYPE_CALLBACK.SHUFFLE.getValue()) {
                MusicEventsManager.shuffleEvent(this, true);
            } else if (action == Constants.TYPE_CALLBACK.REPEAT.getValue()) {
                MusicEventsManager.repeatEvent(this, true);
            } else if (action == Constants.TYPE_CALLBACK.MAIN_ACTION.getValue()) {
                IntentManager.startMainActivity(this, null);
            } else if (action == Constants.TYPE_CALLBACK.EXIT.getValue()) {
                // The early return skips the startForeground call below; otherwise the service
                // would go back to the foreground right after exit has removed its notification.
                exit();
                return START_NOT_STICKY;
            }
            // UPDATE_ACTION and the TYPE_NOTIFICATION_UPDATE_CALLBACK values only redraw the
            // notification, which every start does below.
        } catch (Exception e) {
            // Errors are only logged, so that the startForeground call below still runs for every
            // action except EXIT.
            e.printStackTrace();
        }

        // A start through startForegroundService must always reach startForeground.
        startForeground(Constants.NOTIFICATION_ID, buildNotification());
        // If the process is killed, the system does not recreate the service; it runs again only
        // on the next explicit start.
        return START_NOT_STICKY;
    }

    /**
     * With the app closed nobody else scans, so songs appear only if the service does it.
     */
    private void scanSongsIfNeeded() {
        // A scan runs only if no songs are loaded yet, no scan is already running, and the app is
        // not open (an open app does its own scanning).
        if (songsList == null && !Constants.isScanning && !MusicPlayingHelper.checkIfAppOpened(this)) {
            ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the worker thread, because a scan may have begun between
                    // posting the task and the task running.
                    if (!Constants.isScanning) {
                        Constants.isScanning = true;
                        SongsQueryManager.getAllMusicInDevice(MusicService.this, false);
                        Constants.isScanning = false;
                    }
                }
            });
        }
    }

    /**
     * Teardown order: the helper and the media session are stopped, the app is told to close
     * through the EXIT broadcast, and then the service leaves the foreground. stopForeground(true)
     * also removes the notification, and stopSelf leads to onDestroy.
     */
    private void exit() {
        Log.d(TAG, "exit");
        MediaActionHelper.finish();
        MediaActionHelper.stopMediaSession();
        MediaBroadcastManager.sendInnerBroadcast(this, Constants.TYPE_CALLBACK.EXIT.getValue());
        // Entering the foreground here still satisfies a start made through
        // startForegroundService, even though the service leaves the foreground on the next line.
        startForeground(Constants.NOTIFICATION_ID, buildNotification());
        stopForeground(true);
        stopSelf();
    }

    private Notification buildNotification() {
        boolean isRadio = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
        // Both flags are computed once per build, so the play button, the arrows and the cover all
        // reflect the same moment.
        boolean isPlaying = MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG);

        // The app's own big and small views: setNotificationListeners binds their buttons, the state is shown here.
        RemoteViews big = new RemoteViews(getPackageName(), R.layout.notification_big);
        RemoteViews small = new RemoteViews(getPackageName(), R.layout.notification_small);
        IntentManager.setNotificationListeners(this, big, small);
        big.setImageViewResource(R.id.notification_play, isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
        small.setImageViewResource(R.id.btn_play_small, isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
        big.setImageViewResource(R.id.notification_shuffle, Constants.isShuffle ? R.drawable.btn_shuffle_focused : R.drawable.btn_shuffle);
        // repeatMode 1 shows the repeat-one icon and 2 the focused repeat icon; 0 and any other
        // value keep the plain icon.
        int repeatIcon = R.drawable.btn_repeat;
        if (Constants.repeatMode == 1) {
            repeatIcon = R.drawable.img_btn_repeat_1;
        } else if (Constants.repeatMode == 2) {
            repeatIcon = R.drawable.btn_repeat_focused;
        }
        big.setImageViewResource(R.id.notification_repeat, repeatIcon);
        // Previous and next are offered only for songs, as in the notification listeners.
        big.setViewVisibility(R.id.notification_previous, isRadio ? View.GONE : View.VISIBLE);
        big.setViewVisibility(R.id.notification_next, isRadio ? View.GONE : View.VISIBLE);
        small.setViewVisibility(R.id.btn_previous_small, isRadio ? View.GONE : View.VISIBLE);
        small.setViewVisibility(R.id.btn_next_small, isRadio ? View.GONE : View.VISIBLE);
        // A station's art may be a link, which loads only off the main thread: stations keep the layout's icon.
        Bitmap cover = isRadio ? null : StorageHelper.getCurrentSongBitmap(this, true);
        // Both layouts get the same title, artist and cover. Without a selected song the title
        // falls back to the app name and the artist is empty.
        for (RemoteViews views : new RemoteViews[]{big, small}) {
            views.setTextViewText(R.id.notification_title, Constants.selectedSongToPlay != null ? Constants.selectedSongToPlay.getTitle() : getString(R.string.app_name));
            views.setTextViewText(R.id.notification_artist, Constants.selectedSongToPlay != null ? Constants.selectedSongToPlay.getArtist() : "");
            // When no cover bitmap is available, the image the layout already shows is kept.
            if (cover != null) {
                views.setImageViewBitmap(R.id.notification_cover, cover);
            }
        }

        // Tapping the notification opens the app; dismissing it sends the exit intent. With
        // "lockscreen_off" set, VISIBILITY_SECRET hides it on the lock screen. setOnlyAlertOnce
        // stops the frequent redraws from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.player_icon_small_color)
                .setContentTitle(Constants.selectedSongToPlay != null ? Constants.selectedSongToPlay.getTitle() : getString(R.string.app_name))
                .setContentText(Constants.selectedSongToPlay != null ? Constants.selectedSongToPlay.getArtist() : "")
                .setContentIntent(IntentManager.getActivityPendingIntent(this))
                .setDeleteIntent(IntentManager.getExitPendingIntent(this))
                .setCustomContentView(small)
                .setCustomBigContentView(big)
                .setVisibility(localDataBase.getBoolean("lockscreen_off") ? NotificationCompat.VISIBILITY_SECRET : NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);
        return builder.build();
    }

    private void updateNotification() {
        // Posting under the same NOTIFICATION_ID replaces the foreground notification instead of
        // adding a new one.
        if (isServiceActive) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(Constants.NOTIFICATION_ID, buildNotification());
        }
    }

    //region - OnPlayerChangedListener
    @Override
    public void onTrackStarted() {
        Log.d(TAG, "onTrackStarted");
        // Only songs send TRACK_STARTED to the app; for radio, just the session, widgets and
        // notification are updated.
        if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            MediaBroadcastManager.sendInnerBroadcast(this, Constants.TYPE_CALLBACK.TRACK_STARTED.getValue());
        }
        MediaActionHelper.handlePlayState(Constants.PLAY_STATE.PLAY.getValue());
        MediaBroadcastManager.playWidgets(this, false);
        updateNotification();
    }

    @Override
    public void onTrackPaused() {
        Log.d(TAG, "onTrackPaused");
        // A radio pause reaches the app as PAUSE_ACTION instead of TRACK_PAUSED.
        if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            MediaBroadcastManager.sendInnerBroadcast(this, Constants.TYPE_CALLBACK.TRACK_PAUSED.getValue());
        } else {
            MediaBroadcastManager.sendInnerBroadcast(this, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
        }
        MediaActionHelper.handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
        MediaBroadcastManager.playWidgets(this, false);
        updateNotification();
    }

    /**
     * A radio stream goes on with the next item of its playlist or stops. A song moves to the
     * next one: through the open app's receiver (TRACK_END), or here when the app is closed.
     */
    @Override
    public void onTrackEnded() {
        Log.d(TAG, "onTrackEnded");
        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            if (StreamingMediaPlayer.getInstance().canContinuePlaylist()) {
                StreamingMediaPlayer.getInstance().continueStreamingNextInPlaylist();
            } else {
                MediaBroadcastManager.stoppedRadio(this);
            }
        } else if (MusicPlayingHelper.checkIfAppOpened(this)) {
            MediaBroadcastManager.sendInnerBroadcast(this, Constants.TYPE_CALLBACK.TRACK_END.getValue());
        } else {
            MediaActionHelper.nextCommand(this, true);
        }
    }

    /**
     * Radio announces its pitch through MediaBroadcastManager.pitchRadio.
     */
    @Override
    public void onPitchChanged(boolean bypassed, boolean updateNotification) {
        Log.d(TAG, "onPitchChanged: " + bypassed);
        // For songs, the app is told through TRACK_PITCH and the widgets redraw their bypass
        // state; for radio, nothing is done here.
        if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            MediaBroadcastManager.sendInnerBroadcast(this, Constants.TYPE_CALLBACK.TRACK_PITCH.getValue());
            MediaBroadcastManager.bypassWidgets(this, updateNotification);
        }
    }

    /**
     * A failed stream is handled like its end; a failed song stays paused.
     */
    @Override
    public void onPlayerError(String path) {
        Log.e(TAG, "onPlayerError: " + path);
        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            onTrackEnded();
        } else {
            onTrackPaused();
        }
    }
    //endregion

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cleared first, so that callbacks arriving during teardown skip updateNotification.
        isServiceActive = false;
        try {
            // unregisterReceiver throws when the receiver is not registered; the exception is
            // caught so that the session and the helper are still stopped.
            unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaActionHelper.stopMediaSession();
        MediaActionHelper.finish();
        super.onDestroy();
    }
}
