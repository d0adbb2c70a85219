package com.pelvinix.music_pitcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alexfu.countdownview.core.TimerConstants;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import managers.audioFx.MediaActionHelper;
import managers.data.database.SongExtrasDatabase;
import managers.data.playlists.InnerDatabase;

import objects.Constants;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the tests: songs on the device as a user's phone holds them, and Main started from
 * its launcher intent with the storage permission granted.
 */
public class TestDevice {

    /** Puts a three-minute song on the device with its tags (genre Pop, track 1); returns its id. */
    public static String addSong(String title, String artist, String album, long albumId) throws Exception {
        return putOnDevice(makeSong(title, artist, album, "Pop", 1, 180), albumId);
    }

    /** A small tagged mp3 in a temporary folder: an ID3v2 tag over silent MPEG-2 layer III frames (8 kbit/s, 16 kHz, 36 ms each). */
    public static File makeSong(String title, String artist, String album, String genre, int track, int seconds) throws Exception {
        File file = File.createTempFile("song", ".mp3");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] frame = {(byte) 0xFF, (byte) 0xF3, 0x18, (byte) 0xC4};
            for (int i = 0; i < seconds * 1000 / 36; i++) {
                out.write(Arrays.copyOf(frame, 36));
            }
        }
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.createDefaultTag();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        tag.setField(FieldKey.TRACK, String.valueOf(track));
        audioFile.setTag(tag);
        audioFile.commit();
        return file;
    }

    /** Puts each audio file of a folder on the device, an album id for each album; the README's start takes -Dsongs=folder. */
    public static void putFolderOnDevice(File folder) throws Exception {
        Map<String, Long> albumIds = new HashMap<>();
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                String album = AudioFileIO.read(file).getTag().getFirst(FieldKey.ALBUM);
                albumIds.putIfAbsent(album, albumIds.size() + 1L);
                putOnDevice(file, albumIds.get(album));
            }
        }
    }

    /**
     * Puts an audio file on the device as a phone holds it: a media store row with the tags, duration and size of
     * the file, its bytes written through the provider, and its duration known to the host's media player.
     */
    public static String putOnDevice(File file, long albumId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTag();
        long duration = Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, tag.getFirst(FieldKey.TITLE));
        values.put(MediaStore.Audio.Media.ARTIST, tag.getFirst(FieldKey.ARTIST));
        values.put(MediaStore.Audio.Media.ALBUM, tag.getFirst(FieldKey.ALBUM));
        values.put(MediaStore.Audio.Media.GENRE, tag.getFirst(FieldKey.GENRE));
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.TRACK, tag.getFirst(FieldKey.TRACK).isEmpty() ? 0 : Integer.parseInt(tag.getFirst(FieldKey.TRACK)));
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file(uri.getLastPathSegment()).getPath()), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return uri.getLastPathSegment();
    }

    /** The file that the media store keeps for a song's id. */
    public static File file(String id) {
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    /** Puts an image in the device's gallery, as a camera would. */
    public static Uri galleryImage(String name, String type, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, type);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }

    /** Starts Main as the launcher does and waits until its pages are built from the device's songs. */
    public static Main startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        service = null;
        RecordingJobScheduler.work.clear();
        // The system creates the service Main starts in onCreate before the pager that Main builds after its scan.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();
        runStartedServices();
        Main main = (Main) controller.start().postCreate(null).resume().visible().get();
        runStartedServices();
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            idle(50);
        }
        idle(200);
        return main;
    }

    /** Does what the system does with the services that the app started: creates each once and hands it the intent. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(MusicService.class, intent).create().get();
                }
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    private static MusicService service;

    /** Does what the system does with the work that the app enqueued: each job service handles its intents in turn. */
    public static void runEnqueuedWork() throws Exception {
        while (true) {
            Pair<JobInfo, Intent> next;
            synchronized (RecordingJobScheduler.work) {
                if (RecordingJobScheduler.work.isEmpty()) {
                    return;
                }
                next = RecordingJobScheduler.work.remove(0);
            }
            Class<? extends Service> type = Class.forName(next.first.getService().getClassName()).asSubclass(Service.class);
            Service jobService = Robolectric.buildService(type).create().get();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(jobService, next.second);
            idle(50);
        }
    }

    /** From here on frames run only as the host's clock moves (BUILD-NOTES, "The host's clock"), so a playing song keeps its time. */
    public static void holdFrames() throws Exception {
        // The work queued at the start rebuilds the pages: it runs while frames still lay them out.
        runStartedServices();
        runEnqueuedWork();
        idle(300);
        ShadowChoreographer.setPaused(true);
        passTime(1000);
    }

    /** Moves the host's clock on by millis, a second at most at a time, running the started services and queued work before each step. */
    public static void passTime(long millis) throws Exception {
        for (long left = millis; left > 0; left -= 1000) {
            runStartedServices();
            runEnqueuedWork();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, left)));
        }
    }

    /**
     * A new process: what the app, or the last test in this JVM, left in its static fields is gone; the stored data
     * stays this test's device's. A song playing on would keep the next test's frames running.
     */
    public static void newProcess() throws Exception {
        // The app-wide broadcast manager would still hand broadcasts to the receivers of earlier tests' Mains.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // The extras' data base of an earlier test would give this test's song ids that test's titles.
        Field extras = SongExtrasDatabase.class.getDeclaredField("instance");
        extras.setAccessible(true);
        extras.set(null, null);
        InnerDatabase.instance = null;
        MediaActionHelper.finish();
        MusicService.localDataBase = null;
        MusicService.songsList = null;
        MusicService.songsMap = null;
        MusicService.currentSongsList = null;
        MusicService.playingSongsList = null;
        MusicService.songsShuffle = null;
        MusicService.queueList.clear();
        MusicService.recentSongsList = null;
        MusicService.playLists = null;
        Constants.selectedSongToPlay = null;
        Constants.onlyPreparePlayer = false;
        Constants.currentFolder = null;
        Constants.artFolderFile = null;
        Constants.currentlySelectedPlayList = null;
        Constants.whichFragment = 0;
        TimerConstants.isTimerRunning = false;
    }

    /** Lets the app's background threads work for a while, running what they post to the main thread. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a view and its children show, a line each. */
    public static String shownTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.isShown()) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append("\n").append(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.append(shownTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }
}
