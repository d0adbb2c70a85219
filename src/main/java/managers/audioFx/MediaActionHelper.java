/*
 * Controls playback through static entry points, plus one instance that adds long-press seeking to
 * two views. playSong stores the chosen Song in Constants.selectedSongToPlay and starts the music
 * service with a handle-player extra. handlePlayer then starts either streaming or local playback
 * for the selected song. nextCommand and previousCommand find the neighbouring track and pass it
 * back through playSong. Shared state lives in statics: MusicService.player, the song lists on
 * MusicService, and Constants.mediaSessionCompat. initMediaSession must create the session before
 * setMediaPlaybackState and the metadata updates can reach it.
 */
package managers.audioFx;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.StreamingMediaPlayer;

import java.lang.ref.WeakReference;

import managers.UI.MediaBroadcastManager;
import managers.UI.PlayerUiHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MediaSessionCallback;
import managers.callbacks.OnPlayerChangedListener;
import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.StorageHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

/**
 * Holds the seek runnables for the two buttons given to its constructor; every other member is
 * static and works on shared state in MusicService and Constants.
 */
public class MediaActionHelper {

    /**
     * Used both as the log tag and as the tag passed to the MediaSessionCompat constructor in
     * initMediaSession.
     */
    private static final String TAG = MediaActionHelper.class.getCanonicalName();

    //region - Fast Forward / Rewind handlers
    private final int seekForwardTime = 10000;
    /**
     * Both steps are in milliseconds, so each repeat moves 10 s and the toast text reads "+10s" or
     * "-10s" after the division by 1000.
     */
    private final int seekBackwardTime = 10000;
    /**
     * Created lazily on the first long press and reused afterwards, so the same instance is both
     * posted and removed; removeCallbacks only cancels a pending post of that exact object.
     */
    private Runnable seekForwardRunnable;
    private Runnable seekBackwardRunnable;

    /**
     * Attaches touch and long-click listeners to both views as soon as the helper is built, so
     * callers only need to keep the instance alive.
     */
    public MediaActionHelper(View viewForward, View viewBackward) {
        //FF/RW handlers
        initNextButton(viewForward);
        initPrevButton(viewBackward);
    }

    //endregion

    //region - Player Actions Region
    public static void handlePlayer(Context context, OnPlayerChangedListener onPlayerChangedListener) {
        // Does nothing unless a song is selected and its path is non-empty; any exception is
        // printed rather than thrown to the caller.
        try {
            Log.d(TAG, "handlePlayer");
            if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getPath().length() > 0) {
                Log.d(TAG, "Play from: " + Constants.selectedSongToPlay.getPath());
                // The listener is registered on AudioPlayer432 before playback starts, so it is
                // already in place for whatever the new player reports.
                AudioPlayer432.setOnPlayerChangedListener(onPlayerChangedListener);
                // Live radio entries are handed to StreamingMediaPlayer; all other songs are
                // played by path through startPlaying.
                if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                    initStreaming(context, Constants.selectedSongToPlay.getPath());
                } else {
                    startPlaying(context, Constants.selectedSongToPlay.getPath());
                }

            } else {
                Log.d(TAG, "handlePlayer - no song");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so two callers cannot interleave the setContext and
     * startStreaming calls on the shared streaming instance.
     */
    public static synchronized void initStreaming(Context context, String selectedSongUrl) {
        Log.d(TAG, "Start Streaming");
        // The context is set on the singleton before streaming starts, so startStreaming runs with
        // the caller's current context.
        StreamingMediaPlayer.getInstance(context).setContext(context);
        StreamingMediaPlayer.getInstance(context).startStreaming(selectedSongUrl, 0, 1f, 0f);
    }

    public static void startPlaying(Context context, String itemPath) {
        try {
            Log.d(TAG, "startPlaying");
            Log.d(TAG, "path " + itemPath);
            // The previous player is stopped immediately before the static reference is replaced,
            // so the old instance is halted and not left running unreferenced.
            if (MusicService.player != null) MusicService.player.stopImmediate();
            MusicService.player = AudioPlayer432.getInstance(context, itemPath);
            // The broadcast depends on the selected song rather than on itemPath: a normal track
            // sends a new-player broadcast, and active radio sends a started-radio broadcast.
            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                MediaBroadcastManager.newPlayerBroadcast(context);
            } else {
                MediaBroadcastManager.startedRadio(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to startPlaying and, if an exception reaches this method, retries the same path
     * through initStreaming.
     */
    public static synchronized void startActualStreamPlaying(Context context, String itemPath) {
        try {
            Log.d(TAG, "startActualStreamPlaying");
            Log.d(TAG, "" + itemPath);
            startPlaying(context, itemPath);
        } catch (Exception e) {
            e.printStackTrace();
            initStreaming(context, itemPath);
        }
    }

    /**
     * Both log lines use the caller's tag.
     */
    public static void stopPlaying(String callerTag) {
        try {
            Log.d(callerTag, "Stop Playing - " + callerTag);
            if (MusicService.player != null) {
                MusicService.player.stopPlaying();
                Log.d(callerTag, "Stopped Playing");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the shared player only when the selected song counts as active radio; updateUI decides
     * whether the stopped-radio broadcast goes out, independently of that check.
     */
    public static void stopStreaming(Context context, boolean updateUI) {
        Log.d(TAG, "Stop Streaming");
        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            Log.d(TAG, "Stop Streaming - also stop playing..");
            if (MusicService.player != null) {
                MusicService.player.stopImmediate();
                Log.d(TAG, "Stopped Playing");
            }
        }
        if (updateUI) MediaBroadcastManager.stoppedRadio(context);
    }


    //endregion

    //region - Play Action Helpers
    public static synchronized void handlePlayState(int state)
    {
        Log.d(TAG, "mediaSessionCompat handlePlayState: " + state);
        try {

            // Starts as STATE_PLAYING, so any state value that matches none of the five PLAY_STATE
            // constants is reported as playing.
            int playbackState = PlaybackStateCompat.STATE_PLAYING;
            // The app's PLAY_STATE values are translated into PlaybackStateCompat codes: for
            // example, the PAUSE value becomes STATE_PAUSED and the NEXT value becomes
            // STATE_SKIPPING_TO_NEXT.
            if(state==Constants.PLAY_STATE.PLAY.getValue()) playbackState = PlaybackStateCompat.STATE_PLAYING;
            else if(state==Constants.PLAY_STATE.PAUSE.getValue()) playbackState = PlaybackStateCompat.STATE_PAUSED;
            else if(state==Constants.PLAY_STATE.NEXT.getValue()) playbackState = PlaybackStateCompat.STATE_SKIPPING_TO_NEXT;
            else if(state==Constants.PLAY_STATE.PREVIOUS.getValue()) playbackState = PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS;
            else if(state==Constants.PLAY_STATE.STOPPED.getValue()) playbackState = PlaybackStateCompat.STATE_STOPPED;
            setMediaPlaybackState(playbackState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays, pauses or resumes a song depending on whether it is already selected; nested try
     * blocks keep any failure inside this method.
     */
    public static boolean playSong(Context context, Song song) {
        try {
            Log.d(TAG, "playSong: " + song.getPath());
            // The radio pause event is sent first, whether the new song is radio or not.
            MusicEventsManager.pauseRadioEvent(context);
            if (MusicPlayingHelper.isLiveRadioObject(song)) {
                // Remembers the station id only for live radio entries; any other song overwrites
                // the stored id with an empty string.
                MusicService.localDataBase.putString("last_radio_station_id", song.getId());
            } else {
                MusicService.localDataBase.putString("last_radio_station_id", "");
            }
            try {
                Log.d(TAG, "playSong selectedSong - " + song.getTitle());
                Log.d(TAG, "playSong selectedSong - " + song.getId());

                // The song is removed from the play queue before anything else, so choosing a
                // queued track does not leave it to be played again from the queue.
                ArrayHelper.removeSongFromQueue(song);
                // Selecting the song that is already selected toggles it: if something is playing
                // it is paused, otherwise it is resumed through playEvent.
                if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getId().equals(song.getId())) {
                    if(MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                        Log.d(TAG, "pause - " + Constants.selectedSongToPlay.getTitle());
                        MusicEventsManager.pauseEvent(context, true, false);
                    } else {
                        Log.d(TAG, "resume - " + Constants.selectedSongToPlay.getTitle());
                        MusicEventsManager.playEvent(context, true);
                    }
                } else {
                    // The selection must be stored before the service is started, because the
                    // service's handle-player path (see handlePlayer) reads
                    // Constants.selectedSongToPlay and not a parameter.
                    Constants.selectedSongToPlay = song; // select song before
                    // Clearing this flag asks for real playback of the new selection rather than
                    // only preparing the player.
                    Constants.onlyPreparePlayer = false;
                    Log.d(TAG, "playSong selectedSongToPlay - " + Constants.selectedSongToPlay.getTitle());
                    Log.d(TAG, "playSong selectedSongToPlay - " + Constants.selectedSongToPlay.getId());
                    // Playback is started indirectly, by sending the service the HANDLE_PLAYER
                    // callback value as an extra.
                    IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
                    StorageHelper.putRecentMusicTrack(context, Constants.selectedSongToPlay);
                    StorageHelper.addSongPlays();
                    // The old saved state is cleared before the new song's state is saved, so the
                    // two storage calls must keep this order.
                    StorageHelper.clearLastSongState();
                    StorageHelper.saveLastSongState();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The source of the next track is tried in a fixed order: queue, shuffle list, selected list,
     * current list, then all songs. Each branch hands its result to playSong.
     */
    public static void nextCommand(Context context, boolean fromEnded) {
        Log.d(TAG, "nextCommand");
        try {

            // With repeat mode 1 and a natural end of track, the same song is replayed instead of
            // advancing; a manual skip, where fromEnded is false, still moves on.
            if (Constants.repeatMode == 1 && fromEnded) {
                Song replaySong = Constants.selectedSongToPlay;
                // The selection is cleared before calling playSong, so its same-id check fails and
                // the song restarts from its path instead of being paused or resumed.
                Constants.selectedSongToPlay = null;
                playSong(context, replaySong);
                return;
            }

            // Every track choice needs a non-empty song library; otherwise control falls through
            // to the pause block after the try.
            if (MusicService.songsList != null && MusicService.songsList.size() > 0) {

                // A queued id always wins: the head of MusicService.queueList is played, and
                // playSong removes it from the queue.
                if (ArrayHelper.checkIfQueue()) {
                    Log.d(TAG, "nextCommand queue");
                    // If addToQueue play next song and get out
                    playSong(context, ArrayHelper.getSongFromId(MusicService.queueList.get(0)));
                } else if (ArrayHelper.checkIfShuffle() && MusicService.songsShuffle != null) {
                    // From shuffle
                    Log.d(TAG, "nextCommand shuffle");
                    // The shuffle order is a list of song ids; the adjacent index is looked up in
                    // it and the id is resolved to a Song.
                    int songCurNo = ArrayHelper.adjacentShuffleIndex(true);
                    playSong(context, ArrayHelper.getSongFromId(MusicService.songsShuffle.get(songCurNo)));
                } else if (ArrayHelper.checkIfSelectedList()) {
                    // From selected item
                    Log.d(TAG, "nextCommand selected");
                    Log.d(TAG, "nextCommand which fragment - " + Constants.whichFragment);

                    // For the selected and current lists, a negative index from ArrayHelper means
                    // there is no further song. Playback is then paused, and the session is marked
                    // paused before pauseEvent runs.
                    int songCurNo = ArrayHelper.adjacentSelectedIndex(true);

                    if (songCurNo >= 0) {
                        playSong(context, ArrayHelper.getSongFromId(MusicService.playingSongsList.get(songCurNo)));
                    } else {
                        handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                }
                else if (ArrayHelper.checkIfCurrentList()) {
                    // From current list
                    Log.d(TAG, "nextCommand current");

                    int songCurNo = ArrayHelper.adjacentCurrentIndex(true);

                    if (songCurNo >= 0) {
                        playSong(context, ArrayHelper.getSongFromId(MusicService.currentSongsList.get(songCurNo)));
                    } else {
                        handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                } else {
                    Log.d(TAG, "nextCommand all");

                    // When there is no current list, it is rebuilt from the ids of all songs so
                    // adjacentAllIndex has something to walk.
                    if (MusicService.currentSongsList == null || MusicService.currentSongsList.isEmpty()) {
                        Log.d(TAG, "nextCommand currentSongsList null");
                        // The rebuilt list holds ids taken from MusicService.songsList.
                        MusicService.currentSongsList = ArrayHelper.getIdsFromSongs(MusicService.songsList);
                    }

                    // A negative index means there is no next song, so pause
                    int songCurNo = ArrayHelper.adjacentAllIndex(true);
                    if (songCurNo >= 0) {
                        // In this branch the index points straight into MusicService.songsList, so
                        // the Song is taken without an id lookup.
                        playSong(context, MusicService.songsList.get(songCurNo));
                    } else {
                        handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        MusicEventsManager.pauseEvent(context, true, false);

                    }
                }
                // Returning here skips the pause block below. An exception in any branch still
                // reaches that block, because the catch does not return.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If we got no songs lists go to pause
            handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
            MusicEventsManager.pauseEvent(context, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Go to previous song
    public static void previousCommand(Context context) {
        // Follows the same route as nextCommand with fewer sources: there are no queue or
        // current-list branches, and no repeat handling.
        Log.d(TAG, "previousCommand");
        try {
            if (MusicService.songsList != null && MusicService.songsList.size() > 0) {

                if (ArrayHelper.checkIfShuffle() && MusicService.songsShuffle != null) {
                    // From shuffle
                    Log.d(TAG, "previousCommand shuffle");
                    // Unlike the other branches, this shuffle index is used without a negative
                    // check.
                    int songCurNo = ArrayHelper.adjacentShuffleIndex(false);

                    playSong(context, ArrayHelper.getSongFromId(MusicService.songsShuffle.get(songCurNo)));
                } else if (ArrayHelper.checkIfSelectedList()) {
                    // From selected item
                    Log.d(TAG, "previousCommand selected");
                    Log.d(TAG, "previousCommand which fragment - " + Constants.whichFragment);

                    int songCurNo = ArrayHelper.adjacentSelectedIndex(false);

                    if (songCurNo >= 0) {
                        playSong(context, ArrayHelper.getSongFromId(MusicService.playingSongsList.get(songCurNo)));
                    } else {
                        // On a negative index this method only sends the pause event; it does not
                        // call handlePlayState as nextCommand does.
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                } else {
                    Log.d(TAG, "previousCommand all");
                    int songCurNo = ArrayHelper.adjacentAllIndex(false);
                    if (songCurNo >= 0) {
                        playSong(context, MusicService.songsList.get(songCurNo));
                    } else {
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MusicEventsManager.pauseEvent(context, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // region - Ffwd -Rwd
    //Go forward 10 seconds in current song while long pressed
    public void initNextButton(final View view) {

        // Cancels the repeating seek when the finger lifts or the gesture is cancelled. Returning
        // false leaves the event unconsumed, so the view can still detect the long press.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "Remove callback");
                        view.removeCallbacks(seekForwardRunnable);
                        break;
                }
                return false;
            }
        });

        // Returning true consumes the long click. It returns true even when there is no player,
        // and false only if an exception is caught.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (MusicService.player != null) {
                        // Any pending post is removed before posting again, so a repeated long
                        // press does not run two seek loops at double the rate.
                        view.removeCallbacks(seekForwardRunnable);

                        if (seekForwardRunnable == null) {
                            seekForwardRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (MusicService.player != null) {
                                            // Worked example: at 175000 ms played with a 180000 ms
                                            // track, newPos is 185000. That is past the end, so
                                            // the else branch seeks to 180000 and stops repeating.
                                            long newPos = MusicService.player.getPlayedDuration() + seekForwardTime;
                                            // Uses <=, so a jump that lands exactly on the
                                            // duration still seeks, shows the toast and schedules
                                            // another step.
                                            if (newPos <= AudioPlayer432.getDuration()) {

                                                MusicService.player.seekTo(newPos, true);
                                                PlayerUiHelper.showSpecialToast(view.getContext(), "+" + (seekForwardTime / 1000) + "s", 500);
                                                // While the button stays pressed, this posts itself
                                                // again so the track jumps another 10 s every 1000
                                                // ms until ACTION_UP or ACTION_CANCEL removes it.
                                                view.postDelayed(seekForwardRunnable, 1000);
                                            } else {
                                                view.removeCallbacks(seekForwardRunnable);
                                                // The final jump clamps to the track duration
                                                // instead of skipping the step, and no further post
                                                // is scheduled.
                                                MusicService.player.seekTo(AudioPlayer432.getDuration(), true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        view.post(seekForwardRunnable);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    // Go backward 10 seconds in current song while long pressed
    public void initPrevButton(final View view) {
        // Mirrors the forward button's touch handling, removing only the backward runnable on lift
        // or cancel.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "Remove callback");
                        view.removeCallbacks(seekBackwardRunnable);
                        break;
                }
                return false;
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                try {

                    if (MusicService.player != null) {
                        // Cleared first, for the same reason as on the forward button: only one
                        // backward loop can be pending at a time.
                        view.removeCallbacks(seekBackwardRunnable);

                        if (seekBackwardRunnable == null) {
                            seekBackwardRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (MusicService.player != null) {
                                            // Worked example: at 7000 ms played, newPos is -3000.
                                            // That is below zero, so the else branch seeks to 0
                                            // and the loop ends.
                                            long newPos = MusicService.player.getPlayedDuration() - seekBackwardTime;
                                            if (newPos >= 0) {
                                                MusicService.player.seekTo(newPos, true);
                                                // The toast is shown for 200 ms here against 500 ms
                                                // for the forward toast; the repeat interval is 1000
                                                // ms in both directions.
                                                PlayerUiHelper.showSpecialToast(view.getContext(), "-" + (seekBackwardTime / 1000) + "s", 200);
                                                // Reposts itself every second while pressed,
                                                // stepping back another 10 s until the touch
                                                // listener removes it or position zero is reached.
                                                view.postDelayed(seekBackwardRunnable, 1000);
                                            } else {
                                                view.removeCallbacks(seekBackwardRunnable);
                                                MusicService.player.seekTo(0, true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        view.post(seekBackwardRunnable);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }


    //endregion - Ffwd -Rwd
    //endregion - Play Action Helpers

    //region - Media Session Related
    public static MediaSessionCompat initMediaSession(final WeakReference<MusicService> musicServiceWeakReference) {

        MediaSessionCompat mediaSessionCompat = null;
        try {

            // The audio manager is set up from the service before the session exists.
            MusicPlayingHelper.initAudioManager(musicServiceWeakReference.get());

            mediaSessionCompat = new MediaSessionCompat(musicServiceWeakReference.get(), TAG);
            // The flags ask for both transport controls and media buttons; setMediaPlaybackState
            // drops to transport controls only if activation fails.
            mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
            // The callback gets the weak reference rather than the service itself, so it can only
            // reach the service through get().
            mediaSessionCompat.setCallback(new MediaSessionCallback(musicServiceWeakReference));
            mediaSessionCompat.setSessionActivity(IntentManager.getActivityPendingIntent(musicServiceWeakReference.get()));
            // The session must be stored in Constants before the next call, because
            // setMediaPlaybackState returns at once while Constants.mediaSessionCompat is null.
            Constants.mediaSessionCompat = mediaSessionCompat;
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            Log.d(TAG, "initMediaSession - " + mediaSessionCompat.getSessionToken().toString());
            return mediaSessionCompat;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the method returns null, and Constants.mediaSessionCompat keeps whatever
            // value it had before.
            return null;
        }
    }

    /**
     * Publishes a new PlaybackStateCompat on the shared session and marks it active; this is a
     * no-op while no session exists.
     */
    public static void setMediaPlaybackState(int state) {
        if (Constants.mediaSessionCompat == null) return;
        try {
            Log.d(TAG, "mediaSessionCompat setMediaPlaybackState: " + state);
            PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
            // The same action mask is advertised for every state, so controllers always see play,
            // pause, skip and seek as available.
            playbackStateBuilder.setActions(
                    PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_SEEK_TO);

            // Stays 0 if reading the played duration throws; with no player it becomes
            // PLAYBACK_POSITION_UNKNOWN instead.
            long position = 0;
            try {
                if (MusicService.player != null) {

                    position = MusicService.player.getPlayedDuration();
                } else {
                    position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The playback speed is fixed at 1, so controllers will extrapolate the position at
            // normal speed from this snapshot.
            playbackStateBuilder.setState(state, position, 1);

            Constants.mediaSessionCompat.setPlaybackState(playbackStateBuilder.build());
            try {
                Constants.mediaSessionCompat.setActive(true);
            } catch (Exception e) {
                e.printStackTrace();
                // If activation throws, the session is turned off, its flags are reduced to
                // transport controls only, and activation is tried once more; an exception here
                // goes to the outer catch.
                Constants.mediaSessionCompat.setActive(false);
                Constants.mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                Constants.mediaSessionCompat.setActive(true);
            }
            Log.d(TAG, "mediaSessionCompat is Active: " + Constants.mediaSessionCompat.isActive());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports STOPPED rather than PAUSED to the session; nothing happens if no session exists.
     */
    public static void pauseMediaSession() {
        try {
            if (Constants.mediaSessionCompat != null) {

                handlePlayState(Constants.PLAY_STATE.STOPPED.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopMediaSession() {
        try {
            if (Constants.mediaSessionCompat != null) {

                // The callback is detached before deactivating and releasing, so no transport
                // command reaches the service during teardown.
                Constants.mediaSessionCompat.setCallback(null);
                Constants.mediaSessionCompat.setActive(false);

                Constants.mediaSessionCompat.release();

                // Clearing the static makes later setMediaPlaybackState calls return early instead
                // of touching the released session.
                Constants.mediaSessionCompat = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the lockscreen_off setting is on or no song is selected, the session is set to STOPPED
     * and no metadata is sent. Otherwise the work is scheduled on the thread pool 300 ms later.
     */
    public static void initMediaSessionMetadata(final Context context, Bitmap songArt) {
        try {
            Log.d(TAG, "initMediaSessionMetadata");

            if(MusicService.localDataBase.getBoolean("lockscreen_off") || Constants.selectedSongToPlay==null) {
                Log.d(TAG, "lockscreen_off");
                handlePlayState(Constants.PLAY_STATE.STOPPED.getValue());
                return;
            }

            Runnable runnable = new Runnable() {
                public void run() {
                    try {

                        // A placeholder bitmap from resources is used as the display icon, while
                        // the song's own thumbnail supplies the album art.
                        Bitmap dummyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_empty);
                        Bitmap songArt = Constants.selectedSongToPlay.getThumbAlbumArtBitmap(context);
                        // The art is read from the song selected when the task runs, not from the
                        // songArt argument, which the delayed task never uses.
                        setSongMetadataAfterBitmapLoading(context, songArt, dummyBitmap);

                        try {
                            Log.d(TAG, "initMediaSessionMetadata onResourceReady");

                            setSongMetadataAfterBitmapLoading(context, songArt, dummyBitmap);
                            // The Bluetooth broadcast is sent only after the metadata work has
                            // been handed to the main thread.
                            onBluetoothTrackChanged(context);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            ThreadPoolManager.getThreadPoolManager().runDelayedTask(runnable, 300);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Reads Constants.selectedSongToPlay without a null check, so a song must still be selected
     * when the delayed task reaches this call.
     */
    private static void onBluetoothTrackChanged(Context context){
        // Update all the stuff we expose to bluetooth devices.

        Intent i = new Intent("com.android.music.metachanged");
        // The title, artist, album and album_id extras are sent under the
        // "com.android.music.metachanged" action.
        i.putExtra("title", Constants.selectedSongToPlay.getTitle());
        i.putExtra("artist", Constants.selectedSongToPlay.getArtist());
        i.putExtra("album", Constants.selectedSongToPlay.getAlbum());
        i.putExtra("album_id", Constants.selectedSongToPlay.getAlbumId());


        context.sendBroadcast(i);
    }

    /**
     * Does the bitmap logging on the calling thread, then builds and applies the metadata on the
     * main-thread executor from ThreadPoolManager.
     */
    private static void setSongMetadataAfterBitmapLoading(final Context context, final Bitmap songArt, final Bitmap dummyBitmap) {
        try {

            Log.d(TAG, "setSongMetadataAfterBitmapLoading");
            if (songArt == null) Log.d(TAG, "lock Screen bitmap is null");
            else Log.d(TAG, "lock Screen bitmap: " + songArt.getByteCount());
            Runnable futureRunnablePost = new Runnable() {
                @Override
                public void run() {
                    try {

                        final MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Constants.selectedSongToPlay.getTitle());
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Constants.selectedSongToPlay.getTitle());
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, Constants.selectedSongToPlay.getArtist());
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Constants.selectedSongToPlay.getArtist());
                        metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Constants.selectedSongToPlay.getAlbum());
                        metadata.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, Constants.selectedSongToPlay.getNumber());
                        try {
                            long duration = Math.abs(Long.MIN_VALUE);
                            if(MusicService.player!=null) {
                                // The duration comes from the static AudioPlayer432.getDuration(),
                                // and only when MusicService.player exists.
                                duration = AudioPlayer432.getDuration();
                            }

                            metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The track count is the size of playingSongsList, or 1 when that list is
                        // null.
                        metadata.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, MusicService.playingSongsList!=null?MusicService.playingSongsList.size():1);

                        // The placeholder goes into the display icon, and the song art fills both
                        // the album art and the art keys; a null songArt is passed through as is.
                        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, dummyBitmap);
                        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, songArt);
                        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, songArt);

                        try {
                            // The art URI is added only when album art exists for the song's album
                            // id. It is built by appending that id to Constants.albumArtInAndroid,
                            // and any failure in the check is ignored.
                            if (StorageHelper.albumArtExistsForId(context, Constants.selectedSongToPlay.getAlbumId())) {
                                Log.d(TAG, "Load Song art uri");
                                metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, ContentUris.withAppendedId(Uri.parse(Constants.albumArtInAndroid), Constants.selectedSongToPlay.getAlbumId()).toString());
                            }
                        } catch (Exception e) {

                        }

                        // Throws if the session is null; the exception is caught below and
                        // printed. On success the state is set to STATE_PLAYING right after the
                        // metadata.
                        Constants.mediaSessionCompat.setMetadata(metadata.build());
                        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

                        Log.d(TAG, "setMetadata mediaSessionCompat");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(futureRunnablePost);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback fully through AudioPlayer432, then clears MusicService.player so later null
     * checks treat the app as having no player.
     */
    public static void finish() {
        try {
            Log.d(TAG, "stopPlayingCompletely");
            AudioPlayer432.stopPlayingCompletely();
            MusicService.player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion - Media Session Related
}
