/*
 * Starts Main and checks that its header, sliding player panel, player fragment, side menu and
 * pager come up laid out, then reports what the screen shows; a second test starts it without the
 * storage permission. The first test starts the web services, and if the system property songs
 * names a host folder, it puts that folder's files on the device before Main starts. Once the
 * layout checks pass, it taps the first file's song by its title tag and plays it for five
 * seconds. The report helper prints the visible texts and draws the window into a PNG.
 */
package com.pelvinix.music_pitcher;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import objects.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: Robolectric launches the activity that the launcher intent names, with
 * the storage permission granted as a user would, runs it through its lifecycle and reports what the
 * screen shows (the visible texts on stdout, a picture in target/main-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStartTest {

    @Test
    public void mainComesUpWithHeaderPagerPlayerPanelAndSideMenu() throws Exception {
        // Runs before TestDevice.startMain, so the web services are already running when Main
        // comes up.
        webservices.WebServices.start(0);
        String songs = System.getProperty("songs");
        if (songs != null) {
            TestDevice.putFolderOnDevice(new File(songs));
        }
        Main main = TestDevice.startMain();

        assertShown(main.findViewById(R.id.toolbar_header_view));
        assertShown(main.findViewById(R.id.sliding_layout));
        assertShown(main.findViewById(R.id.big_player_fragment));
        assertTrue(main.findViewById(R.id.sliding_menu_layer) != null && main.findViewById(R.id.menu_view) != null);
        ViewPager pager = main.findViewById(R.id.pager);
        assertShown(pager);
        // The second test shows that the adapter is null when the permission is missing, so this
        // line also proves that the permission path was taken.
        assertEquals(Constants.NUM_PAGES, pager.getAdapter().getCount());

        report(main);
        if (songs != null) {
            File[] files = new File(songs).listFiles();
            // listFiles gives no fixed order, so sorting by path makes the same file come first on
            // each run. A folder that is empty, or is not a directory, makes this line or files[0]
            // throw.
            Arrays.sort(files);
            // The row is matched by the title tag that the audio library reads from the file, not
            // by the file's name.
            playSong(main, AudioFileIO.read(files[0]).getTag().getFirst(FieldKey.TITLE));
        }
    }

    /** The start with songs: taps the folder's first one and lets it play on the host's clock for five seconds. */
    private static void playSong(Main main, String title) throws Exception {
        TestDevice.holdFrames();
        // The last argument is false for a plain tap; the other tests pass true only where they
        // then pick a row from a menu with choose.
        Taps.click(main.mainPage, title, false);
        TestDevice.passTime(5000);
        System.out.println("Playing: " + Constants.selectedSongToPlay.getTitle() + " at " + MusicService.player.getPlayedDuration() + " ms");
    }

    @Test
    public void withoutTheStoragePermissionMainAsksForItAndBuildsNoPages() {
        // No permission is granted here, unlike in TestDevice.startMain; setup() takes the
        // activity through create, start and resume.
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        // Running the main looper's posted work lets the start finish, so the permission request
        // has been made before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(((ViewPager) main.findViewById(R.id.pager)).getAdapter());
    }

    private static void assertShown(View view) {
        // A view that is attached and visible but never laid out has a width or height of 0, so
        // the size checks catch a view that got no room.
        assertTrue(view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    private static void report(Activity activity) throws Exception {
        // The decor view holds the whole window, so both the texts and the picture include the
        // toolbar and the panels.
        View root = activity.getWindow().getDecorView();
        System.out.println("Main shows:" + TestDevice.shownTexts(root).replace("\n", "\n  "));
        // createBitmap throws on a width or height of 0, so the report needs a window that has
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
