package view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.CompoundButtonCompat;

import com.bumptech.glide.Glide;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.wunderlist.slidinglayer.SlidingLayer;

import managers.other.IntentManager;

import objects.Constants;

import view.containers.ExtraViewContainer;

/**
 * The side menu in the sliding layer: the settings the app reads from the local data base, and
 * entries that open the extra views.
 */
public class MenuView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public View menuInnerContainer;
    public ImageView backImageThumb;
    public ImageView defaultImageThumb;
    private View backImage, defaultImage, sleepTimer, folders, goPro, credits;
    private ProLabelView sleepTimerPro;
    private CheckBox darkTheme, adaptiveColors, purePitch, visualiser, landscapeOff, listenEarphones;
    private CheckBox[] checkBoxes;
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

        Glide.with(getContext()).load(MusicService.localDataBase.getString("background_image")).error(android.R.drawable.ic_menu_gallery).into(backImageThumb);
        Glide.with(getContext()).load(MusicService.localDataBase.getString("default_image")).error(android.R.drawable.ic_menu_gallery).into(defaultImageThumb);

        // The boxes show the stored values before their listener is set, so this doesn't save.
        darkTheme.setChecked(MusicService.localDataBase.getInt("main_theme_color") == 0);
        adaptiveColors.setChecked(MusicService.localDataBase.getBoolean("adaptive_colors"));
        purePitch.setChecked(MusicService.localDataBase.getInt("which_pitch") == Constants.SWITCH_PITCH.PURE.getValue());
        visualiser.setChecked(MusicService.localDataBase.getInt("visualiser_select") == 1);
        landscapeOff.setChecked(MusicService.localDataBase.getBoolean("landscape_off"));
        listenEarphones.setChecked(MusicService.localDataBase.getBoolean("listen_earphones"));

        checkBoxes = new CheckBox[]{darkTheme, adaptiveColors, purePitch, visualiser, landscapeOff, listenEarphones};
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener(this);
        }
        for (View entry : new View[]{backImage, defaultImage, sleepTimer, folders, goPro, credits}) {
            entry.setOnClickListener(this);
        }
    }

    public void setExtraViewContainer(ExtraViewContainer extraViewContainer) {
        this.extraViewContainer = extraViewContainer;
    }

    @Override
    public void onClick(View v) {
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
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Theme and pitch are read when the activity is created, so those two recreate it.
        if (buttonView == darkTheme) {
            MusicService.localDataBase.putInt("main_theme_color", isChecked ? 0 : 1);
            ((Activity) getContext()).recreate();
        } else if (buttonView == purePitch) {
            MusicService.localDataBase.putInt("which_pitch", isChecked ? Constants.SWITCH_PITCH.PURE.getValue() : Constants.SWITCH_PITCH.LOVE.getValue());
            ((Activity) getContext()).recreate();
        } else if (buttonView == adaptiveColors) {
            MusicService.localDataBase.putBoolean("adaptive_colors", isChecked);
            ((Main) getContext()).decideLayoutColorsAccordingToSong();
        } else if (buttonView == visualiser) {
            MusicService.localDataBase.putInt("visualiser_select", isChecked ? 1 : 0);
            ((Main) getContext()).continueLoad(Constants.TYPE_CALLBACK.CHANGE_VISUALISER.getValue(), null);
        } else if (buttonView == landscapeOff) {
            MusicService.localDataBase.putBoolean("landscape_off", isChecked);
            ((Activity) getContext()).setRequestedOrientation(isChecked ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (buttonView == listenEarphones) {
            MusicService.localDataBase.putBoolean("listen_earphones", isChecked);
        }
    }

    public void userDonated() {
        goPro.setVisibility(Constants.proActivated || Constants.subscriptionActivated ? GONE : VISIBLE);
    }

    public void configPro() {
        sleepTimerPro.setVisibility(Constants.proActivated || Constants.subscriptionActivated ? GONE : VISIBLE);
    }

    public void initColors() {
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
