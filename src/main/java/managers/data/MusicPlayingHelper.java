package managers.data;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.StreamingMediaPlayer;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

import java.io.File;
import java.lang.ref.WeakReference;

import fragments.BigPlayerFragment;

import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

/**
 * Static answers about what is playing, plus audio focus and first-run folder setup.
 */
public final class MusicPlayingHelper {

    private static String TAG = MusicPlayingHelper.class.getName();

    private static AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
    // set when a transient focus loss paused the player, so focus gain resumes it
    private static boolean pausedByFocusLoss = false;

    private MusicPlayingHelper() {
    }

    /**
     * A radio source: a "live432://" query, an http(s) stream or a .pls/.m3u list.
     */
    public static boolean isLiveRadioPath(String path) {
        if (path == null) {
            return false;
        }
        return path.contains(Constants.liveQueryPrefix) || path.startsWith("http://") || path.startsWith("https://")
                || path.contains(".pls") || path.contains(".m3u");
    }

    public static boolean isLiveRadioObject(Song song) {
        return song != null && isLiveRadioPath(song.getPath());
    }

    /**
     * The selected item is live radio, whether it plays or not. The tag is only logged.
     */
    public static boolean isRadioActive(Song song, String tag) {
        boolean radioActive = isLiveRadioObject(song);
        Log.v(TAG, "isRadioActive from " + tag + ": " + radioActive);
        return radioActive;
    }

    /**
     * Radio is selected but neither playing nor loading.
     */
    public static boolean isRadioPaused(Song song) {
        return isLiveRadioObject(song) && !AudioPlayer432.isLoading && !StreamingMediaPlayer.isBuffering
                && (MusicService.player == null || !MusicService.player.isPlayerPlaying());
    }

    public static boolean isSomethingPlaying(Song song, String tag) {
        if (MusicService.player != null && MusicService.player.isPlayerPlaying()) {
            return true;
        }
        return isRadioActive(song, tag) && !isRadioPaused(song);
    }

    public static boolean checkIfAppOpened(Context context) {
        return Constants.isActivityRunning;
    }

    /**
     * After playback starts: the next song to come and, in the big player, the bit rate, sample rate
     * and format from the song file's audio header. A radio stream's track data comes from the radio
     * page's own poll (StreamingMediaPlayer.loadExtraSongDataIfNeeded).
     */
    public static void getExtraMediaInfo(WeakReference<Main> mainWeakReference) {
        if (mainWeakReference.get() == null || Constants.selectedSongToPlay == null) {
            return;
        }
        if (!isRadioActive(Constants.selectedSongToPlay, TAG)) {
            IntentManager.startAsyncManager(mainWeakReference.get(), Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue(), null, null);
            try {
                AudioHeader header = AudioFileIO.read(new File(Constants.selectedSongToPlay.getPath())).getAudioHeader();
                BigPlayerFragment bigPlayer = mainWeakReference.get().bigPlayerFragment;
                bigPlayer.carKbps.setText(header.getBitRate() + " kbps");
                bigPlayer.carRate.setText(header.getSampleRate() + " Hz");
                bigPlayer.carExtension.setText(header.getFormat());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getScreenOrientation(WeakReference<Main> mainWeakReference) {
        return mainWeakReference.get().getResources().getConfiguration().orientation;
    }

    /**
     * Requests audio focus for music. Loss pauses the player; a transient loss pauses it until
     * focus comes back.
     */
    public static void initAudioManager(final Context context) {
        final Context appContext = context.getApplicationContext();
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.d(TAG, "onAudioFocusChange: " + focusChange);
                    try {
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            if (MusicService.player != null && MusicService.player.isPlayerPlaying()) {
                                pausedByFocusLoss = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                                MusicService.player.pause(appContext);
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && pausedByFocusLoss) {
                            pausedByFocusLoss = false;
                            if (MusicService.player != null) {
                                MusicService.player.resumePlaying(appContext);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Sets the app folders under the app's external files directory and creates them.
     */
    public static void initBasicConfigurations(Context context) {
        try {
            Constants.mainFolderFile = context.getExternalFilesDir(null);
            Constants.mostParentPath = Environment.getExternalStorageDirectory();
            Constants.artFolderFile = new File(Constants.mainFolderFile, Constants.artFolder);
            Constants.extraFolderFile = new File(Constants.mainFolderFile, Constants.extraFolder);
            Constants.tempFolderFile = new File(Constants.mainFolderFile, Constants.tempFolder);
            Constants.plsFolderFile = new File(Constants.mainFolderFile, Constants.plsFolder);
            Constants.m3uFolderFile = new File(Constants.mainFolderFile, Constants.m3uFolder);
            Constants.artFolderFile.mkdirs();
            Constants.extraFolderFile.mkdirs();
            Constants.tempFolderFile.mkdirs();
            Constants.plsFolderFile.mkdirs();
            Constants.m3uFolderFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
