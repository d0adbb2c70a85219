/*
 * A toolbar header view that inflates its own layout and drives the parts of the app's top bar:
 * tab strip, search, equalizer and folder-filter buttons, a more button that opens or closes a
 * sliding menu, and a coloured loading banner. The host must call setExtraViewContainer,
 * setViewPager and setSlidingMenuLayer before decideMoreButton, because those methods only wire
 * listeners onto views found in init. The decide methods read shared state in Constants and
 * MusicService.localDataBase and show or hide views to match it. Nearly every step is wrapped in
 * try/catch, so a failure is printed and the view stays partly set up rather than crashing.
 */
package view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.wunderlist.slidinglayer.SlidingLayer;

import managers.other.NetworkHelper;

import objects.Constants;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import view.containers.ExtraViewContainer;
import view.containers.MaterialRippleRelativeLayout;
import view.containers.SlidingTabLayout;

/**
 * Every constructor ends in init, so child-view fields are filled before any public method can
 * run.
 */
public class ToolbarHeaderView extends RelativeLayout {

    private static String TAG = "view.custom.ToolbarHeaderView";
    public SlidingTabLayout mSlidingTabLayout;
    public ImageView moreButton;
    public String title = "";
    public LinearLayout headerContainer;
    public ProLabelView castPro;
    public ProLabelView equalizerPro;
    private boolean castOn;
    private MaterialRippleRelativeLayout castButtonContainer;
    private ImageView castButton;
    private ImageView searchButton;
    private ImageView equalizerButton;
    private LinearLayout loadingIndicatorContainer;
    private TextView loadingIndicator;
    private LinearLayout castIndicatorContainer;
    private TextView castingIndicator;
    private DiscreteSeekBar castVolume;
    private DrawableTextView foldersFilterIndicator;
    private SlidingLayer slidingMenuLayer;
    public ToolbarHeaderView(Context context) {
        super(context);
        init();
    }

    public ToolbarHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbarHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All lookups share one try block: if any step throws, for example a null castPro at the
     * setVisibility call, the later fields keep their previous values and later methods may then
     * throw, which their own catches swallow.
     */
    private void init() {
        try {

            inflate(getContext(), R.layout.view_toolbar_header, this);

            mSlidingTabLayout = findViewById(R.id.tabHeaderView);
            moreButton = findViewById(R.id.more_button);
            castButtonContainer = findViewById(R.id.cast_button_container);
            castButton = findViewById(R.id.casting_button);
            castPro = findViewById(R.id.casting_pro);
            searchButton = findViewById(R.id.search_button);
            equalizerButton = findViewById(R.id.equalizer_button);
            equalizerPro = findViewById(R.id.equalizer_pro);
            foldersFilterIndicator = findViewById(R.id.folders_indicator);

            loadingIndicatorContainer = findViewById(R.id.loading_indicator);
            loadingIndicator = findViewById(R.id.loading_indicator_title);
            castIndicatorContainer = findViewById(R.id.casting_container);
            castingIndicator = findViewById(R.id.casting_indicator);
            castVolume = findViewById(R.id.volume);
            castPro.setVisibility(GONE);
            equalizerPro.setVisibility(GONE);
            // Fields without initializers are still null when a constructor calls init, so this
            // lookup runs on first inflation.
            if (headerContainer == null) {
                headerContainer = findViewById(R.id.header_ll);
            }
            headerContainer.setBackgroundColor(Constants.primaryColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Call after init, since it only attaches listeners to views found there. Each click hands its
     * own button to the container as an anchor, and exceptions are printed rather than thrown.
     */
    public void setExtraViewContainer(final ExtraViewContainer extraViewContainer) {

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    extraViewContainer.initSongSearchView(searchButton);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        equalizerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    extraViewContainer.initEqualizerControlsView(equalizerButton);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        foldersFilterIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    extraViewContainer.initFolderSelectionView(foldersFilterIndicator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both side icons of the folder indicator persist the same hide flag that
        // decideFoldersIndicator checks, so a dismissed indicator stays hidden on later calls.
        foldersFilterIndicator.setDrawableRightClickListener(new DrawableTextView.DrawableRightClickListener() {
            @Override
            public void onDrawableRightClickListener(View view) {
                try {
                    MusicService.localDataBase.putBoolean("hide_folder_filter", true);
                    foldersFilterIndicator.setVisibility(GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        foldersFilterIndicator.setDrawableLeftClickListener(new DrawableTextView.DrawableLeftClickListener() {
            @Override
            public void onDrawableLeftClickListener(View view) {
                try {
                    MusicService.localDataBase.putBoolean("hide_folder_filter",true);
                    foldersFilterIndicator.setVisibility(GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only logs when the network is offline; it changes no views.
     */
    public void enablingWiFiDisplay() {
        if (NetworkHelper.isNetworkOffline(getContext())) {
            Log.i(TAG, "Network offline");

        }

    }

    public void disablingWiFiDisplay() {

    }

    /**
     * A null pager is ignored, leaving the tab strip unbound. The page listener is registered on
     * the tab layout, not directly on the pager.
     */
    public void setViewPager(ViewPager fragmentPager, ViewPager.OnPageChangeListener listener) {

        if (fragmentPager != null) {

            mSlidingTabLayout.setViewPager(fragmentPager);
            mSlidingTabLayout.setOnPageChangeListener(listener);
            mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.lighten_screen_light));

        }
    }

    public void setSlidingMenuLayer(SlidingLayer slidingMenuLayer) {
        this.slidingMenuLayer = slidingMenuLayer;
    }

    /**
     * Without a sliding layer, no open or close background is wired, but the more button listener
     * is still set; it reads the field at click time, so a layer set later is still used by
     * clicks.
     */
    public void decideMoreButton() {

        try {


            if (slidingMenuLayer != null) {

                // Opening fades the layer background from transparent to the darken colour over
                // 500 ms.
                Drawable[] openLayers = {
                        new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)),
                        new ColorDrawable(ContextCompat.getColor(getContext(), R.color.darken_screen_light))
                };
                final TransitionDrawable openTransition = new TransitionDrawable(openLayers);


                // Both close layers are transparent, so the 200 ms close transition clears the
                // darkening straight away instead of fading it.
                Drawable[] closeLayers = {
                        new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)),
                        new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent))
                };
                final TransitionDrawable closeTransition = new TransitionDrawable(closeLayers);


                // The two TransitionDrawables are built once per decideMoreButton call and reused
                // on every open and close; startTransition runs each one again from its first
                // layer.
                slidingMenuLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
                    @Override
                    public void onOpen() {

                        try {


                            slidingMenuLayer.setBackground(openTransition);
                            openTransition.startTransition(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onShowPreview() {


                    }

                    @Override
                    public void onClose() {

                        try {

                            // Exceptions here are caught and dropped without printing.
                            slidingMenuLayer.setBackground(closeTransition);
                            closeTransition.startTransition(200);
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onPreviewShowed() {

                    }

                    @Override
                    public void onClosed() {

                    }

                    @Override
                    public void onOpened() {

                    }
                });
            }
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {
                        // A click closes an open layer; otherwise it opens only when the context
                        // is Main and its innerContainerView is GONE. Any other context causes a
                        // ClassCastException, which the catch prints, so the layer stays shut.
                        if (slidingMenuLayer != null && slidingMenuLayer.isOpened()) {
                            slidingMenuLayer.closeLayer(true);
                        } else if (slidingMenuLayer != null && ((Main) getContext()).innerContainerView.getVisibility() == GONE) {
                            slidingMenuLayer.openLayer(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the indicator only when folders_to_scan is non-null and non-empty and the hide flag is
     * not set; a null or empty list hides it. With folders present and the flag set, visibility is
     * left unchanged, so an indicator already hidden by a side-icon click stays GONE.
     */
    public void decideFoldersIndicator() {

        // The list is fetched again for each check and for the log, so each call reads it up to
        // three times.
        if (MusicService.localDataBase.getList("folders_to_scan") != null && MusicService.localDataBase.getList("folders_to_scan").size() > 0) {
            Log.d(TAG, "decideFoldersIndicator: " + MusicService.localDataBase.getList("folders_to_scan").size());
            if (!MusicService.localDataBase.getBoolean("hide_folder_filter")) {
                getFoldersFilterIndicator().setVisibility(VISIBLE);
            }
        } else {
            getFoldersFilterIndicator().setVisibility(GONE);

        }
    }

    public TextView getFoldersFilterIndicator() {
        return foldersFilterIndicator;
    }

    /**
     * Passing null makes showLoadingIndicatorContainer pick its default text from whichever flag
     * is set.
     */
    public void decideLoadingIndicatorContainer() {

        try {
            if (Constants.searchingAlbums || Constants.isScanning) {

                showLoadingIndicatorContainer(null);
            } else {
                hideLoadingIndicatorContainer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Flags are tested in order, so searchingAlbums wins when both are set: with both true, the
     * banner shows the album-art text on an orange tint. A non-null title replaces the default
     * text in every branch. The final branch is reached only when a caller invokes this directly
     * with neither flag set, and it uses the gradient without a tint.
     */
    public void showLoadingIndicatorContainer(String title) {

        try {
            if (Constants.searchingAlbums) {
                Log.d(TAG, "showLoadingIndicatorContainer");
                loadingIndicator.setText(title != null ? title : getContext().getString(R.string.albums_art_automatically));
                loadingIndicatorContainer.setVisibility(VISIBLE);

                // mutate gives this view its own drawable state, so tinting does not change other
                // users of the same gradient resource; wrap lets DrawableCompat apply the tint on
                // older platform versions.
                Drawable customBackground = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.very_light_gradient).mutate());
                DrawableCompat.setTint(customBackground, ContextCompat.getColor(getContext(), R.color.orange_color));
                loadingIndicatorContainer.setBackground(customBackground);
            } else if (Constants.isScanning) {
                loadingIndicator.setText(title != null ? title : "Loading all Media and Data..");
                loadingIndicatorContainer.setVisibility(VISIBLE);

                Drawable customBackground = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.very_light_gradient).mutate());
                DrawableCompat.setTint(customBackground, ContextCompat.getColor(getContext(), R.color.dsb_progress_color));
                loadingIndicatorContainer.setBackground(customBackground);
            } else {
                loadingIndicator.setText(title != null ? title : "Loading Configurations..");
                loadingIndicatorContainer.setVisibility(VISIBLE);

                Drawable customBackground = ContextCompat.getDrawable(getContext(), R.drawable.very_light_gradient);

                loadingIndicatorContainer.setBackground(customBackground);
            }
            Log.d(TAG, "showLoadingIndicatorContainer: " + title);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Always uses the scanning text and tint, whatever the Constants flags are.
     */
    public void showLoadingIndicatorContainer() {

        try {
            loadingIndicator.setText("Loading all Media and Data..");
            loadingIndicatorContainer.setVisibility(VISIBLE);

            Drawable customBackground = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.very_light_gradient).mutate());
            DrawableCompat.setTint(customBackground, ContextCompat.getColor(getContext(), R.color.dsb_progress_color));
            loadingIndicatorContainer.setBackground(customBackground);

            // Logs the public title field, which starts as an empty string, not any text shown in
            // the banner.
            Log.d(TAG, "showLoadingIndicatorContainer: " + title);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only hides the banner; its text and background stay as set, so the next show call overwrites
     * them.
     */
    public void hideLoadingIndicatorContainer() {
        try {
            loadingIndicatorContainer.setVisibility(GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public LinearLayout getLoadingIndicatorContainer() {
        return loadingIndicatorContainer;
    }

    // Unwraps context wrappers until the hosting activity is found.
    private Activity scanForActivity(Context cont) {
        // A null context, or a chain that ends in a context that is neither an Activity nor a
        // ContextWrapper, yields null, so callers must handle null. Each ContextWrapper step
        // recurses into its base context.
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }

        return null;
    }
}
