/*
 * Inflates the menu layout, loads the two image thumbnails and every checkbox's stored value from
 * MusicService.localDataBase, then wires the listeners. Clicks go through onClick. The named rows
 * start image pickers, open panels in the ExtraViewContainer, rescan, back up, restore or share.
 * Any other tagged row opens a choice dialog built by choose. Checkbox changes go through
 * onCheckedChanged, which stores the value and applies it directly or through settingChanged,
 * which recolours, starts the album art search or rebuilds the shown page. userDonated, configPro
 * and initColors refresh parts of the menu from Constants.
 */
package view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import com.bumptech.glide.Glide;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.Arrays;

import managers.other.IntentManager;
import managers.other.ShareHelper;

import objects.Constants;

import view.containers.ExtraViewContainer;

/**
 * The side menu in the sliding layer: the settings the app reads from the local data base, and
 * entries that open the extra views.
 */
public class MenuView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Only its direct children are scanned for tagged settings rows; views nested deeper are not
     * reached.
     */
    public View menuInnerContainer;
    public ImageView backImageThumb;
    public ImageView defaultImageThumb;
    private View backImage, defaultImage, sleepTimer, folders, goPro, credits, showFolderFilter, rescan;
    private View backup, restore, share;
    private ProLabelView sleepTimerPro;
    private CheckBox darkTheme, adaptiveColors, purePitch, visualiser, landscapeOff, listenEarphones;
    /**
     * Every box that has this view as its change listener: the six named ones plus the tagged ones
     * found in the scan. initColors tints exactly these.
     */
    private CheckBox[] checkBoxes;
    /**
     * Null until setExtraViewContainer is called; the sleep timer, folders, pro and credits clicks
     * dereference it.
     */
    private ExtraViewContainer extraViewContainer;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_menu, this);

        menuInnerContainer = findViewById(R.id.menu_inner_container);
        backImage = findViewById(R.id.menu_back_image);
        backImageThumb = findViewById(R.id.menu_back_image_thumb);
        defaultImage = findViewById(R.id.menu_default_image);
        defaultImageThumb = findViewById(R.id.menu_default_image_thumb);
        darkTheme = findViewById(R.id.menu_dark_theme);
        adaptiveColors = findViewById(R.id.menu_adaptive_colors);
        purePitch = findViewById(R.id.menu_pure_pitch);
        visualiser = findViewById(R.id.menu_visualiser);
        landscapeOff = findViewById(R.id.menu_landscape_off);
        listenEarphones = findViewById(R.id.menu_listen_earphones);
        sleepTimer = findViewById(R.id.menu_sleep_timer);
        sleepTimerPro = findViewById(R.id.menu_sleep_timer_pro);
        folders = findViewById(R.id.menu_folders);
        goPro = findViewById(R.id.menu_go_pro);
        credits = findViewById(R.id.menu_credits);
        showFolderFilter = findViewById(R.id.menu_show_folder_filter);
        rescan = findViewById(R.id.menu_rescan);
        backup = findViewById(R.id.menu_backup);
        restore = findViewById(R.id.menu_restore);
        share = findViewById(R.id.menu_share);

        // If the stored image can't be loaded, the thumbnail shows the platform's gallery icon
        // instead.
        Glide.with(getContext()).load(MusicService.localDataBase.getString("background_image")).error(android.R.drawable.ic_menu_gallery).into(backImageThumb);
        Glide.with(getContext()).load(MusicService.localDataBase.getString("default_image")).error(android.R.drawable.ic_menu_gallery).into(defaultImageThumb);

        // The boxes show the stored values before their listener is set, so this doesn't save.
        darkTheme.setChecked(MusicService.localDataBase.getInt("main_theme_color") == 0);
        adaptiveColors.setChecked(MusicService.localDataBase.getBoolean("adaptive_colors"));
        // Checked only for PURE, so any other stored pitch value shows unchecked, and unchecking
        // later writes LOVE.
        purePitch.setChecked(MusicService.localDataBase.getInt("which_pitch") == Constants.SWITCH_PITCH.PURE.getValue());
        // Stored as 1 for on and 0 for off. Any other stored number shows as unchecked.
        visualiser.setChecked(MusicService.localDataBase.getInt("visualiser_select") == 1);
        landscapeOff.setChecked(MusicService.localDataBase.getBoolean("landscape_off"));
        listenEarphones.setChecked(MusicService.localDataBase.getBoolean("listen_earphones"));

        // The other settings' boxes and choice rows hold the key they write in their tag.
        ArrayList<CheckBox> boxes = new ArrayList<>(Arrays.asList(darkTheme, adaptiveColors, purePitch, visualiser, landscapeOff, listenEarphones));
        // A tagged CheckBox is both given its stored value and collected. A tagged row that is not
        // a CheckBox gets the click listener and reaches the final else of onClick. Untagged
        // children are left alone.
        for (int i = 0; i < ((ViewGroup) menuInnerContainer).getChildCount(); i++) {
            View entry = ((ViewGroup) menuInnerContainer).getChildAt(i);
            if (entry instanceof CheckBox && entry.getTag() != null) {
                ((CheckBox) entry).setChecked(MusicService.localDataBase.getBoolean((String) entry.getTag()));
                boxes.add((CheckBox) entry);
            } else if (entry.getTag() != null) {
                entry.setOnClickListener(this);
            }
        }
        checkBoxes = boxes.toArray(new CheckBox[0]);
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener(this);
        }
        // Each of these rows has its own branch in onClick. A row added here without a branch
        // would fall to the final else, which reads its tag as a key.
        for (View entry : new View[]{backImage, defaultImage, sleepTimer, folders, goPro, credits, showFolderFilter, rescan, backup, restore, share}) {
            entry.setOnClickListener(this);
        }
    }

    public void setExtraViewContainer(ExtraViewContainer extraViewContainer) {
        this.extraViewContainer = extraViewContainer;
    }

    @Override
    public void onClick(View v) {
        // Branches are picked by view identity. Anything unmatched is taken to be a tagged choice
        // row whose view is a TextView.
        if (v == backImage) {
            IntentManager.startImagePickActivity((Activity) getContext(), Constants.BACK_IMAGE_REQUEST_CODE);
        } else if (v == defaultImage) {
            IntentManager.startImagePickActivity((Activity) getContext(), Constants.THUMB_IMAGE_REQUEST_CODE);
        } else if (v == sleepTimer) {
            extraViewContainer.initCountDownView(sleepTimer);
        } else if (v == folders) {
            extraViewContainer.initFolderSelectionView(folders);
        } else if (v == goPro) {
            extraViewContainer.initSubscriptionView();
        } else if (v == credits) {
            extraViewContainer.initCreditsView(credits);
        } else if (v == showFolderFilter) {
            // Clears the hide flag, then asks the header to decide its folder indicator again from
            // the stored value.
            MusicService.localDataBase.putBoolean("hide_folder_filter", false);
            ((Main) getContext()).toolbarHeaderView.decideFoldersIndicator();
        } else if (v == rescan) {
            ((Main) getContext()).reloadSongs();
        } else if (v == backup || v == restore) {
            // Main takes the picked folder and backs up or restores there at once.
            ((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                    v == backup ? Constants.APP_BACKUP_PERMISSION_REQUEST : Constants.APP_RESTORE_PERMISSION_REQUEST);
        } else if (v == share) {
            // The app name fills both name arguments, and the link passed last is built from the
            // package name.
            String appName = getContext().getString(R.string.app_name);
            ShareHelper.share(getContext(), (Activity) getContext(), appName, getContext().getPackageName(), appName,
                    "https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
        } else {
            // The tag is the stored key, and the row's own text becomes the dialog title.
            choose((String) v.getTag(), ((TextView) v).getText());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Theme and pitch are read when the activity is created, so those two recreate it.
        if (buttonView == darkTheme) {
            // 0 means dark, so unchecking stores 1.
            MusicService.localDataBase.putInt("main_theme_color", isChecked ? 0 : 1);
            ((Activity) getContext()).recreate();
        } else if (buttonView == purePitch) {
            MusicService.localDataBase.putInt("which_pitch", isChecked ? Constants.SWITCH_PITCH.PURE.getValue() : Constants.SWITCH_PITCH.LOVE.getValue());
            ((Activity) getContext()).recreate();
        } else if (buttonView == adaptiveColors) {
            MusicService.localDataBase.putBoolean("adaptive_colors", isChecked);
            // Turning this on asks Main to take the layout colours from the playing song.
            if (isChecked) {
                ((Main) getContext()).decideLayoutColorsAccordingToSong();
            } else {
                // The stored colours replace the song's, as at start.
                ((Main) getContext()).initConfig();
                ((Main) getContext()).setColors();
            }
        } else if (buttonView == visualiser) {
            // The new value is stored before Main is told through continueLoad with the
            // CHANGE_VISUALISER type.
            MusicService.localDataBase.putInt("visualiser_select", isChecked ? 1 : 0);
            ((Main) getContext()).continueLoad(Constants.TYPE_CALLBACK.CHANGE_VISUALISER.getValue(), null);
        } else if (buttonView == landscapeOff) {
            // USER goes back to the orientation the user's device settings choose, instead of
            // forcing portrait.
            MusicService.localDataBase.putBoolean("landscape_off", isChecked);
            ((Activity) getContext()).setRequestedOrientation(isChecked ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (buttonView == listenEarphones) {
            // Only stored here; nothing in this view acts on it.
            MusicService.localDataBase.putBoolean("listen_earphones", isChecked);
        } else {
            // A tagged box stores its boolean under the tag key, then settingChanged picks how to
            // apply it from that key.
            MusicService.localDataBase.putBoolean((String) buttonView.getTag(), isChecked);
            settingChanged((String) buttonView.getTag());
        }
    }

    /**
     * Indexed by the dialog's choice: Title stores name, Artist the artist tag, Album the album
     * tag, Track number number. The order must match the names in choose.
     */
    private static final String[] SORTS = {"name", Constants.artistTag, Constants.albumTag, "number"};
    // Orange is the app's default primary colour.
    private static final int[] COLORS = {0xFFFF8C00, 0xFF2196F3, 0xFF4CAF50, 0xFFF44336, 0xFF9C27B0};
    /**
     * Indexed like No limit, 100 KB, 500 KB and 1 MB, so 0 stands for no limit and 1 MB is stored
     * as 1024.
     */
    private static final int[] SIZES_KB = {0, 100, 500, 1024};

    /**
     * A choice row: the sort orders ArrayHelper.sortList knows, a few colours, or the smallest song
     * size in KB that StorageHelper.getFileSizeFilter reads.
     */
    private void choose(final String key, CharSequence title) {
        // Keys starting with sort get the sort names and are stored as strings. file_size_filter
        // gets the sizes. Every other key is treated as a colour.
        final boolean sort = key.startsWith("sort"), size = key.equals("file_size_filter");
        String[] names = sort ? new String[]{"Title", "Artist", "Album", "Track number"}
                : size ? new String[]{"No limit", "100 KB", "500 KB", "1 MB"}
                : new String[]{"Orange", "Blue", "Green", "Red", "Purple"};
        // which is the tapped item's index into names, and the arrays below share that order. For
        // example, tapping 500 KB gives which 2 and stores SIZES_KB[2], 500.
        new AlertDialog.Builder(getContext()).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sort) {
                    MusicService.localDataBase.putString(key, SORTS[which]);
                } else {
                    // Sizes and colours are both stored as ints, picked from their array by the
                    // same index.
                    MusicService.localDataBase.putInt(key, (size ? SIZES_KB : COLORS)[which]);
                }
                // Runs after the value is stored, so whatever reads it sees the new choice.
                settingChanged(key);
            }
        }).show();
    }

    /**
     * Main.initConfig reads the colours and setColors paints them; search_albums starts the album
     * art search. The lists read their settings when built, so the page shown is built again as
     * after a scan, and its open inner list too; the others when turned to. The scan reads the
     * rest at the next rescan or start.
     */
    private void settingChanged(String key) {
        Main main = (Main) getContext();
        // Any key ending in color, whether from a checkbox or a colour choice, takes this branch.
        if (key.endsWith("color")) {
            main.initConfig();
            main.setColors();
        } else if (key.equals("search_albums") && MusicService.localDataBase.getBoolean(key)) {
            IntentManager.startAlbumArtFetcher(main);
        } else {
            // Both calls use the page the pager shows now, so only that page is rebuilt right
            // away.
            main.refreshPage(main.viewPager.getCurrentItem());
            main.selectPage(main.viewPager.getCurrentItem());
        }
    }

    public void userDonated() {
        // Hidden once either pro or subscription is active, and shown again when both are off.
        goPro.setVisibility(Constants.proActivated || Constants.subscriptionActivated ? GONE : VISIBLE);
    }

    public void configPro() {
        // The sleep timer's pro label follows the same two flags as the goPro row.
        sleepTimerPro.setVisibility(Constants.proActivated || Constants.subscriptionActivated ? GONE : VISIBLE);
    }

    public void initColors() {
        // Tints only the boxes collected in the constructor, using the current
        // Constants.primaryColor, so it runs again after that colour changes.
        for (CheckBox checkBox : checkBoxes) {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(Constants.primaryColor));
        }
    }

    /**
     * A chosen cast device closes the menu, so the header's cast state shows.
     */
    public void initCast() {
        ((SlidingLayer) getParent()).closeLayer(true);
    }
}
