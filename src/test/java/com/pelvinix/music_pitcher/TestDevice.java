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
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the tests: songs on the device as a user's phone holds them, and Main started from
 * its launcher intent with the storage permission granted.
 */
public class TestDevice {

    /** Puts a song in the media store, writes its file and lets the host's media player play it; returns its id. */
    public static String addSong(String title, String artist, String album, long albumId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.TRACK, 1);
        values.put(MediaStore.Audio.Media.DURATION, 180000);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[4096]);
        }
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        return uri.getLastPathSegment();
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
            if (MusicService.class.getName().equals(intent.getComponent().getClassName())) {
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
