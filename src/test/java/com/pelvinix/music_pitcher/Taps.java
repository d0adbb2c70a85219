/*
 * Helpers that act on Main's views as a finger would, then let the app settle. Each tap runs the
 * services that the app started through TestDevice.runStartedServices, then idles the main looper
 * for 300 ms. Rows are found by their exact shown text through find. click then climbs to the
 * nearest ancestor that takes the kind of tap asked for, and choose picks an item from the latest
 * AlertDialog.
 */
package com.pelvinix.music_pitcher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import objects.Constants;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user's finger does on Main: turn to a page, tap or long-press a row by the text it shows,
 * pick an item of the menu that is open.
 */
public class Taps {

    public static Main show(Main main, Constants.TYPE_FRAGMENT page) throws Exception {
        // The page's value is the pager index, and false jumps straight there without the scroll
        // animation.
        main.viewPager.setCurrentItem(page.getValue(), false);
        TestDevice.idle(300);
        return main;
    }

    public static void click(View root, String text, boolean longPress) throws Exception {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + ":" + TestDevice.shownTexts(root));
        }
        // The matched text view may not take taps itself, so the loop walks up through its parents
        // to the first one with a click listener, or a long-clickable one for a long press.
        while (!(longPress ? view.isLongClickable() : view.hasOnClickListeners())) {
            view = (View) view.getParent();
        }
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        // A tap may start MusicService, and running it before idling lets what it posts reach the
        // main thread.
        TestDevice.runStartedServices();
        TestDevice.idle(300);
    }

    public static void choose(String item) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are compared by their toString, exactly; the first match is the one clicked.
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                TestDevice.runStartedServices();
                TestDevice.idle(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Creates a playlist through the playlists page's create row. */
    public static void createPlaylist(Main main, String name) throws Exception {
        main.playListPage.findViewById(R.id.add_playlist).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle(300);
    }

    /** The shown view whose text is the given one. */
    public static View find(View view, String text) {
        // Only shown views match, so rows on pages that are not in view are skipped. Parents are
        // checked before their children and children in order, so the first match in that order is
        // returned.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
}
