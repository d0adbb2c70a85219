package com.pelvinix.music_pitcher;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private Main startWithTwoAlbums() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        TestDevice.addSong("Evening Tide", "Ben Mar", "Harbour", 8);
        return TestDevice.startMain();
    }

    private static void showPage(Main main, int page) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        TestDevice.idle(200);
    }

    /** Clicks the item that shows the text, as a finger on it would. */
    private static void tap(View root, String text) throws Exception {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestDevice.idle(200);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anAlbumTileOpensItsSongsUnderItsHeaderAndBackClosesThem() throws Exception {
        Main main = startWithTwoAlbums();
        showPage(main, 1);

        tap(main.albumsPage, "Sunrise");
        String inner = TestDevice.shownTexts(main.innerContainerView);
        assertTrue(inner, inner.contains("Sunrise") && inner.contains("Morning Light") && !inner.contains("Evening Tide"));

        main.onBackPressed();
        TestDevice.idle(200);
        assertFalse(main.innerContainerView.isShown());
        assertEquals(-1, objects.Constants.currentlySelectedAlbum);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void anArtistTileOpensTheArtistsSongs() throws Exception {
        Main main = startWithTwoAlbums();
        showPage(main, 2);

        tap(main.artistsPage, "Ben Mar");
        String inner = TestDevice.shownTexts(main.innerContainerView);
        assertTrue(inner, inner.contains("Evening Tide") && !inner.contains("Morning Light"));
    }

    @Test
    public void theFoldersPageOpensTheFolderThatHoldsTheSongsAndBackGoesUp() throws Exception {
        Main main = startWithTwoAlbums();
        showPage(main, 5);
        TestDevice.runEnqueuedWork();
        assertTrue(TestDevice.shownTexts(main.foldersPage), TestDevice.shownTexts(main.foldersPage).contains("Music"));

        tap(main.foldersPage, "Music");
        TestDevice.runEnqueuedWork();
        String folder = TestDevice.shownTexts(main.foldersPage);
        assertTrue(folder, folder.contains("Morning Light") && folder.contains("Evening Tide"));

        main.onBackPressed();
        TestDevice.runEnqueuedWork();
        folder = TestDevice.shownTexts(main.foldersPage);
        assertTrue(folder, folder.contains("Music") && !folder.contains("Morning Light"));
    }

    @Test
    public void theSearchFromTheHeaderFindsASongByItsTitle() throws Exception {
        Main main = startWithTwoAlbums();

        main.findViewById(R.id.search_button).performClick();
        TestDevice.idle(200);
        main.extraViewContainer.getSongSearchView().searchView.setQuery("tide", false);
        TestDevice.idle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        view.adapters.list.GenericListAdapter results = main.extraViewContainer.getSongSearchView().songsListAdapter;
        assertEquals(1, results.getItemCount());
        assertEquals("Evening Tide", results.getItem(0).getTitle());
    }
}
