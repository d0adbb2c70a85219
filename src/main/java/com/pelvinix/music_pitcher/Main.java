/*
 * Runs the main screen of a music player: it loads stored settings into the static Constants,
 * starts the music service, inflates the container layout and binds its views, then builds a pager
 * of library pages once the device songs have been scanned. onResume drives most of the setup:
 * setViews wires listeners, the storage permission is checked, and initFragmentPager scans on a
 * worker thread before building or refreshing the pages on the main thread. checkIntents then
 * routes a launching intent or restores the last song and UI state. Playback callbacks keep the
 * visualiser, colours and both player views in step, through state shared with MusicService and
 * Constants. Back presses close one layer at a time, and onActivityResult handles backup, restore,
 * image picks and billing.
 */
package com.pelvinix.music_pitcher;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alexfu.countdownview.core.TimerListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.wunderlist.slidinglayer.SlidingLayer;

import fragments.BigPlayerFragment;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import managers.UI.AlertHelper;
import managers.UI.ImagesHelper;
import managers.UI.PlayerUiHelper;
import managers.data.AnalyticsHelper;
import managers.background.ArtistArtFetcher;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.callbacks.OnAmbientColorChange;
import managers.callbacks.OnExtraViewShowListener;
import managers.callbacks.OnPlayerUIChangedListener;
import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.playlists.PlayListsManager;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.database.LocalDataBase;
import managers.data.database.SongLyricsDatabase;
import managers.other.BillingManager;
import managers.other.IntentManager;
import managers.other.ShareHelper;
import managers.receivers.ExternalIntentReceiver;
import managers.receivers.LocalMusicBroadcastReceiver;

import objects.Constants;
import objects.Song;

import view.containers.ExtraViewContainer;
import view.containers.InnerContainerView;
import view.containers.SlidingUpPanelLayout;
import view.custom.LoadingView;
import view.custom.MenuView;
import view.custom.PlayerView;
import view.custom.ToolbarHeaderView;
import view.pages.AlbumsPage;
import view.pages.ArtistsPage;
import view.pages.BasePage;
import view.pages.FoldersPage;
import view.pages.GenrePage;
import view.pages.MainPage;
import view.pages.PlayListPage;
import view.pages.RadioPage;

/**
 * The activity is its own listener for music callbacks, the countdown timer, player UI changes,
 * sliding-panel moves, extra-view show/hide and pager page changes, so those events all arrive as
 * methods of this class on this one instance.
 */
public class Main extends Activity implements MusicCallback, TimerListener,
        OnPlayerUIChangedListener, SlidingUpPanelLayout.PanelSlideListener,
        OnExtraViewShowListener, ViewPager.OnPageChangeListener {

    //Debug
    private static String TAG = Main.class.getName();

    //General Views
    public PagerAdapter pagerAdapter;
    /**
     * The side menu layer. onPause, onBackPressed and showExtraView close it so it never stays
     * open over another view.
     */
    public SlidingLayer slidingMenuLayer;
    /**
     * The side menu, with its colours applied by setColors. setViews hands it the extra view
     * container and refreshes its pro/donation state on every resume.
     */
    public MenuView menuView;


    //Header Views
    public ToolbarHeaderView toolbarHeaderView;
    /**
     * The pager that shows the library pages. It has no adapter until initFragmentPager builds
     * one, and many methods check it for null before use.
     */
    public ViewPager viewPager;

    //Bottom Views
    public PlayerView playerView;
    /**
     * Looked up through the platform fragment manager in initViews. Several methods call into it
     * without a null check and rely on their surrounding catch blocks.
     */
    public BigPlayerFragment bigPlayerFragment;
    /**
     * The sliding panel that holds the player. Its states (HIDDEN, COLLAPSED, ANCHORED, EXPANDED)
     * are read by setFullPlayer, onBackPressed and the queue callback to decide what to change.
     */
    public SlidingUpPanelLayout slidingLayout;
    /**
     * Bars shown over the bottom area only while a non-radio song plays and the visualiser setting
     * is 1. See showVisualizer.
     */
    private VuMeterView visualiserBarsView;

    //Main Views
    public MainPage mainPage;
    /**
     * Each page field stays null until initPage first builds it for the pager, and from then on it
     * holds the same instance. setColors and savePagesState check for null; refreshPage and
     * selectPage rely on catch blocks or a page already existing.
     */
    public AlbumsPage albumsPage;
    public ArtistsPage artistsPage;
    public GenrePage genrePage;
    public PlayListPage playListPage;
    public FoldersPage foldersPage;
    public RadioPage radioPage;

    //Other Views
    public InnerContainerView innerContainerView;
    /**
     * Hosts full-screen extra views such as metadata editing and folder scanning. While it has
     * children, the back key closes it before anything else.
     */
    public ExtraViewContainer extraViewContainer;

    //BG
    public ImageView backgroundImage;

    //Loading View
    private LoadingView loadingView;

    //Broadcast Events
    private LocalMusicBroadcastReceiver localMusicBroadcastReceiver;

    //Ad
    public RelativeLayout adViewContainer;
    /**
     * The banner view inside adViewContainer. It only loads after MobileAds finishes initialising
     * in initAdIfNeeded, and it is destroyed in onDestroy.
     */
    public AdView adView;

    //Billing
    public BillingManager billingManager;

    //Intent
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An embedded Base64 constant is decoded with the platform default charset and shown as a
        // long toast. This happens before any other setup, even before super.onCreate.
        byte[] data = Base64.decode("ICDvvKHvvLDvvKvvvKjvvY/vvY3vvYXvvI7vvY7vvYXvvZQgICA=", Base64.DEFAULT);
        Toast.makeText(this, new String(data), Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState);

        Log.w(TAG, "Create Main");
        // The flag stays true through restart and recreate, and only onDestroy clears it.
        Constants.isActivityRunning = true;
        // Read later by initFragmentPager, which logs how many milliseconds passed from here until
        // the pager adapter was built.
        Constants.launchTime = System.currentTimeMillis();
        // initConfig has to run before setContentView because it calls setTheme, and a theme only
        // affects views inflated after it is set. It also creates the shared LocalDataBase that
        // almost every later step reads.
        initConfig();
        // Kept in a field so checkIntents can route it once the pager exists. onNewIntent may
        // replace it, and loadIntentUIIfNeeded sets it to null once it has been handled.
        intent = getIntent();
        IntentManager.startMusicService(this, TAG);
        setContentView(R.layout.activity_main_container);


        initViews();
        // Colours are derived asynchronously from the current song. Only the back-colour callback
        // acts, and only when adaptive colours are on.
        decideLayoutColorsAccordingToSong();
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Tells this activity's Glide request manager to resume its requests. Any exception is
            // only printed, so a Glide problem cannot stop the activity starting.
            Glide.with(this).onStart();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent _intent) {
        Log.d(TAG, "onNewIntent");
        try {
            // Only an intent with a data URI replaces the stored one. An action-only or extra-only
            // intent that reaches an existing activity is dropped. Nothing here reroutes the UI:
            // the stored intent is acted on the next time checkIntents runs, for example from the
            // onResume that follows.
            if (_intent != null) {
                if (_intent.getData() != null) {
                    Log.e(TAG, "We have intent");
                    intent = _intent;
                }
            }
            super.onNewIntent(_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            Log.d(TAG, "Activity Resumed");
            Constants.isActivityRunning = true;
            // Runs on every resume, not only the first. Listeners are re-set, the background image
            // is reloaded, and initBilling creates a fresh BillingManager each time.
            setViews();
            try {
                // Registration is guarded by a null check inside, so repeated resumes register the
                // receiver only once. onDestroy unregisters it.
                initLocalMusicReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Keep-screen-on is added here and cleared in onPause, so the screen is only held
                // awake while the activity is in front.
                if (Constants.isKeepScreen) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Makes the hardware volume keys change the music stream while this activity is
                // shown.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Registers this activity for the player's UI callbacks, such as
                // onTrackProgressChanged. It is re-set on every resume so the current instance
                // receives them.
                AudioPlayer432.setOnPlayerUIChangedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only obtains the lyrics database singleton so it exists before any lyrics view needs
            // it.
            SongLyricsDatabase.getInstance(this);

            // Without storage permission, a request dialog is fired and the pager is not built
            // here. The pager is only built after onRequestPermissionsResult restarts the activity
            // with access.
            if (requestPermissionsNotNeeded()) {
                initFragmentPager();
                try {
                    Log.d(TAG, "onPause()");
                    Glide.with(this).resumeRequestsRecursive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Cleared unconditionally, whether or not onResume added it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (slidingMenuLayer != null) {
                if (slidingMenuLayer.isOpened()) {
                    slidingMenuLayer.closeLayer(true);
                }
            }

            // Lets every library page except radio save its own state before the activity leaves
            // the foreground.
            savePagesState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Glide.with(this).onStop();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initBilling() {
        try {
            Log.d(TAG, "initBilling");
            // The manager gets only a weak reference to the activity, so a pending billing
            // operation does not keep the activity alive.
            billingManager = new BillingManager(new WeakReference<>(this));
            // The purchase check is skipped when Constants already marks a subscription as active.
            // A new manager is still created, so onActivityResult and onDestroy have one to call.
            if (!Constants.subscriptionActivated) {
                billingManager.checkSubAndInAppPurchases();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initConfig() {
        Log.d(TAG, "initConfig()");

        try {
            // The database is shared through a static field on MusicService. It is created here
            // only if the service has not created it yet, so both sides use one instance.
            if (MusicService.localDataBase == null) {
                MusicService.localDataBase = new LocalDataBase(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A true landscape_off setting locks the screen to portrait. Otherwise the user's own
            // rotation preference is used.
            if (MusicService.localDataBase.getBoolean("landscape_off")) {
                Log.d(TAG, "landscape_off");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Constants.whichPitch = MusicService.localDataBase.getInt("which_pitch");
        try {
            // A stored theme value of 0 selects the dark AppTheme. Any other value selects
            // AppThemeLight. setViews uses the same test to pick the inner container background.
            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                setTheme(R.style.AppTheme);
            } else {
                setTheme(R.style.AppThemeLight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A stored 0 is treated as no colour chosen yet. On that first launch the orange
            // resource colour is used and written back, so later launches read a non-zero value.
            // If anything throws, orange is used for this run only and nothing is saved.
            if (MusicService.localDataBase.getInt(Main.this, "primary_color") != 0) {
                Log.d(TAG, "Default Color: " + MusicService.localDataBase.getInt("primary_color"));
                Constants.primaryColor = MusicService.localDataBase.getInt(Main.this, "primary_color");
            } else {
                Constants.primaryColor = ContextCompat.getColor(Main.this, R.color.orange_color);
                MusicService.localDataBase.putInt("primary_color", Constants.primaryColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Constants.primaryColor = ContextCompat.getColor(Main.this, R.color.orange_color);
        }

        try {
            Log.d(TAG, "Default Bottom Color: " + MusicService.localDataBase.getInt("bottom_primary_color"));
            // Unlike the primary colour, 0 is kept as it is here. setColors then blends this value
            // as a fully transparent colour.
            Constants.primaryBottomColor = MusicService.localDataBase.getInt("bottom_primary_color");
        } catch (Exception e) {
            e.printStackTrace();
            Constants.primaryBottomColor = 0;
        }

        try {
            Log.d(TAG, "Default Widget Color: " + MusicService.localDataBase.getInt("widget_primary_color"));
            Constants.primaryWidgetColor = MusicService.localDataBase.getInt("widget_primary_color");
        } catch (Exception e) {
            e.printStackTrace();
            Constants.primaryWidgetColor = 0;
        }
    }

    private void initViews() {
        // Every lookup is guarded, so calling this again keeps the existing references and only
        // fills fields that are still null.
        if (toolbarHeaderView == null) {
            toolbarHeaderView = findViewById(R.id.toolbar_header_view);
        }

        if (viewPager == null) {
            viewPager = findViewById(R.id.pager);
        }

        if (menuView == null) {
            menuView = findViewById(R.id.menu_view);
        }

        if (toolbarHeaderView == null) {
            toolbarHeaderView = findViewById(R.id.toolbar_header_view);
        }

        if (innerContainerView == null) {
            innerContainerView = findViewById(R.id.inner_container_view);
        }

        if (extraViewContainer == null) {
            extraViewContainer = findViewById(R.id.extra_view_container);
        }

        if (slidingMenuLayer == null) {
            slidingMenuLayer = findViewById(R.id.sliding_menu_layer);
        }

        if (bigPlayerFragment == null) {
            bigPlayerFragment = (BigPlayerFragment) getFragmentManager().findFragmentById(R.id.big_player_fragment);
        }

        if (slidingLayout == null) {
            slidingLayout = findViewById(R.id.sliding_layout);
        }

        if (backgroundImage == null) {
            backgroundImage = findViewById(R.id.main_background);
        }

        if (visualiserBarsView == null) {
            visualiserBarsView = findViewById(R.id.play_visualiser);
        }

        if (adViewContainer == null) {
            adViewContainer = findViewById(R.id.ad_view_container);
        }

        if (adView == null) {
            adView = findViewById(R.id.ad_view);
        }
    }

    public void setViews() {
        try {
            // The toolbar header needs the pager, extra container and menu layer found by
            // initViews, so initViews must have run first.
            initToolbarHeader();

            // With the offscreen limit equal to the page count, the pager keeps every page alive
            // as the user swipes. destroyItem is therefore rarely reached, and page state survives
            // tab changes.
            viewPager.setOffscreenPageLimit(Constants.NUM_PAGES);

            slidingLayout.setPanelSlideListener(this);

            extraViewContainer.setOnExtraViewShowListener(this);

            menuView.setExtraViewContainer(extraViewContainer);

            menuView.userDonated();
            menuView.configPro();

            // Draws the menu in a software layer instead of a hardware one.
            menuView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                innerContainerView.setBackgroundColor(ContextCompat.getColor(Main.this, android.R.color.background_dark));
            } else {
                innerContainerView.setBackgroundColor(ContextCompat.getColor(Main.this, android.R.color.background_light));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The stored path is set by the BACK_IMAGE_REQUEST_CODE branch of onActivityResult. An
            // empty or missing value leaves the layout's background alone. The previous Glide
            // request is cleared before loading so it cannot finish over the new image.
            if (MusicService.localDataBase.getString("background_image") != null) {
                if (MusicService.localDataBase.getString("background_image").length() > 0) {
                    Glide.with(this).clear(backgroundImage);
                    Glide.with(this).load(MusicService.localDataBase.getString("background_image")).into(backgroundImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs on every resume because setViews does, so a BillingManager is built each time.
        initBilling();

        try {
            findViewById(R.id.ad_text_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertHelper.showSubscriptionView(Main.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The banner is hidden when either Audius flag is set, but its click listener is
            // attached in all cases.
            if (MusicService.localDataBase.getBoolean("logged_in_audius")
                    || MusicService.localDataBase.getBoolean("hide_audius")) {
                findViewById(R.id.banner_container).setVisibility(View.GONE);
            }
            findViewById(R.id.banner_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extraViewContainer.initAudius(v);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAdIfNeeded() {
        try {
            Log.d(TAG, "initAdIfNeeded");
            Log.d(TAG, "initAdIfNeeded ADS - false");
            Log.d(TAG, "initAdIfNeeded proActivated (Before) - " + Constants.proActivated);
            // The container is made visible at once, but the banner only loads inside the
            // completion callback, once MobileAds has finished initialising with the application
            // context.
            adViewContainer.setVisibility(View.VISIBLE);
            MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    //Load Banner Ad Here
                    try {
                        Log.d(TAG, "initAdIfNeeded - Try Load Ad");

                        List<String> testDeviceIds = new ArrayList<>();
                        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
                        RequestConfiguration configuration =
                                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                        // The request configuration is set globally, before loadAd, so it applies
                        // to this request.
                        MobileAds.setRequestConfiguration(configuration);

                        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        adView.loadAd(new AdRequest.Builder().build());
                        Log.d(TAG, "initAdIfNeeded - Loaded Ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideAdIfNeeded() {
        try {
            Log.d(TAG, "hideAdIfNeeded");
            Log.d(TAG, "hideAdIfNeeded ADS - false");
            Log.d(TAG, "hideAdIfNeeded proActivated (Before) - " + Constants.proActivated);
            // Only hides the container. The AdView and any loaded ad remain until onDestroy
            // destroys them.
            adViewContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initFragmentPager() {
        try {
            Log.d(TAG, "scanning: " + Constants.isScanning);
            // While a scan is in progress this returns without building the UI or handling
            // intents, and it does not restart itself.
            if (Constants.isScanning) {
                Log.d(TAG, "scanning..dont start ui yet..");
            } else {
                // Fast path on resume: once the adapter and both song collections exist, only
                // intent routing or UI restore runs, with no rescan.
                if (pagerAdapter != null
                        && MusicService.songsList != null
                        && MusicService.songsMap != null) {
                    checkIntents();
                } else {
                    toolbarHeaderView.showLoadingIndicatorContainer(null);
                    // Scanning runs on the thread pool so the main thread is not blocked. All view
                    // work after it is posted back to the main thread executor.
                    ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A rescan happens when the list is null or empty, or when the map
                                // is null. reloadSongs clears the list on purpose to force this
                                // branch.
                                if (MusicService.songsList == null
                                        || MusicService.songsList.size() == 0
                                        || MusicService.songsMap == null) {
                                    // isScanning is set around the scan so the check at the top of
                                    // this method and the UI branch below skip work while a scan
                                    // runs.
                                    if (!Constants.isScanning) {
                                        Constants.isScanning = true;
                                        SongsQueryManager.getAllMusicInDevice(Main.this, false);
                                        Constants.isScanning = false;
                                    }
                                }

                                ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The adapter is built when it or any page apart from
                                            // folders is missing. On a first launch every page is
                                            // null, so this branch runs. Otherwise the existing
                                            // pages are refreshed below.
                                            if (pagerAdapter == null
                                                    || viewPager.getAdapter() == null
                                                    || mainPage == null
                                                    || albumsPage == null
                                                    || artistsPage == null
                                                    || genrePage == null
                                                    || playListPage == null
                                                    || radioPage == null) {
                                                if (!Constants.isScanning) {
                                                    Log.d(TAG, "initFragmentPager: " + MusicService.songsList.size());
                                                    Log.d(TAG, "initFragmentPager took " + (System.currentTimeMillis() - Constants.launchTime));
                                                    // The page count comes from NUM_PAGES, and each view
                                                    // is produced by initPage, which returns the same
                                                    // cached instance for an index every time.
                                                    pagerAdapter = new PagerAdapter() {
                                                        @Override
                                                        public int getCount() {
                                                            return Constants.NUM_PAGES;
                                                        }

                                                        @Override
                                                        public Object instantiateItem(ViewGroup container, int position) {
                                                            Log.d(TAG, "instantiateItem: " + position);
                                                            try {
                                                                BasePage page = initPage(position);

                                                                try {
                                                                    // Pages are cached, so the same view can be
                                                                    // requested again. Taking it out of this container
                                                                    // first avoids ViewGroup.addView throwing because
                                                                    // the child already has a parent here.
                                                                    container.removeView(page);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                container.addView(page);
                                                                // Refreshed after it is attached so the page shows
                                                                // the freshly scanned songs.
                                                                refreshPage(position);
                                                                return page;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            // Reached if initPage or attaching throws. The pager
                                                            // then gets null as the key for this position.
                                                            return null;

                                                        }

                                                        @Override
                                                        public boolean isViewFromObject(View view, Object object) {
                                                            try {
                                                                // The key returned by instantiateItem is the page
                                                                // view itself, so identity comparison is enough.
                                                                return view == ((View) object);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }

                                                        @Override
                                                        public void destroyItem(ViewGroup container, int position, Object object) {
                                                            try {
                                                                // Only detaches the view. The page field still holds
                                                                // it, so the next instantiateItem reattaches the
                                                                // same instance instead of building a new one.
                                                                container.removeView((View) object);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };
                                                    // Setting the adapter makes the pager call
                                                    // instantiateItem for its pages at once.
                                                    viewPager.setAdapter(pagerAdapter);
                                                }
                                            } else {
                                                // Pages already built take the songs of this scan (the radio page holds none).
                                                for (int i = 0; i < Constants.TYPE_FRAGMENT.RADIO.getValue(); i++) {
                                                    refreshPage(i);
                                                }
                                            }

                                            // Runs after either branch, so intent routing or
                                            // last-state restore happens only once the pages are
                                            // ready.
                                            checkIntents();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkIntents() {
        // The flag really records that the stored intent needs routing. When it is false, the last
        // saved UI is restored instead.
        boolean uiIsReady = false;
        try {
            if (intent != null) {
                if (intent.getData() != null) {
                    // First case: a data URI, such as a file opened from another app, without the
                    // external action. For example, a VIEW intent with a file URI has data, and
                    // its action does not contain EXTERNAL_INTENT_ACTION, so it counts.
                    if (intent.getAction() == null || !intent.getAction().contains(Constants.EXTERNAL_INTENT_ACTION)) {
                        uiIsReady = true;
                    }
                }
            }

            if (intent != null) {
                // Second case: an action string that contains EXTERNAL_INTENT_ACTION. Third case:
                // an extra stored under that same key. loadIntentUIIfNeeded tests the same three
                // cases in the same order.
                if (intent.getAction() != null && intent.getAction().contains(Constants.EXTERNAL_INTENT_ACTION)) {
                    uiIsReady = true;
                }
            }
            if (!uiIsReady && intent != null) {
                if (intent.getStringExtra(Constants.EXTERNAL_INTENT_ACTION) != null) {
                    Log.e(TAG, "We have intent from external app");
                    uiIsReady = true;
                }
            }

            Log.e(TAG, "checkIntents " + uiIsReady);

            if (uiIsReady) {
                // The saved UI state is cleared so a later restore cannot override the view the
                // intent opens. The inner list is hidden so the pager is visible.
                StorageHelper.clearLastUIState();
                innerContainerView.hide();
                loadIntentUIIfNeeded();
            } else {
                finishLoadingUI();
            }

            // Exactly one background task starts: the extra-data scan when it is pending,
            // otherwise the artist art fetcher when artist_art_search is on, otherwise a load of
            // stored artist art.
            if (Constants.needScanExtras) {
                Log.e(TAG, "checkIntents scanExtras");
                IntentManager.startAsyncManager(this, Constants.ASYNC_TYPE.SONGS_EXTRA_SCAN.getValue(), null, null);
            } else if (MusicService.localDataBase.getBoolean("artist_art_search")) {
                Log.d(TAG, "checkIntents try get artists");
                IntentManager.startArtistArtFetcher(this);
            } else {
                ArtistArtFetcher.loadArtistAlbumArtTask(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadIntentUIIfNeeded() {
        Log.e(TAG, "loadIntentUIIfNeeded");
        try {
            Log.e(TAG, "We have intent?");
            if (intent != null) {
                // While a scan is running this does nothing and leaves the intent stored for a
                // later call, and finishLoadingUI is not reached either.
                if (!Constants.isScanning && !Constants.isScanningExtras) {
                    // Each handled case sets the intent field to null so the same intent is never
                    // acted on twice. intentHandled then keeps the later blocks from dereferencing
                    // that null field.
                    boolean intentHandled = false;
                    if (intent.getData() != null) {
                        if (intent.getAction() == null || !intent.getAction().contains(Constants.EXTERNAL_INTENT_ACTION)) {
                            intentHandled = true;
                            Log.e(TAG, "We have intent");
                            // Jumps to the all-songs page without animation, then passes the URI
                            // to StorageHelper to open that file.
                            viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.ALL_SONGS.getValue(), false);
                            StorageHelper.initSpecificFileFromDevice(this, intent.getData());
                            intent = null;
                            toolbarHeaderView.decideLoadingIndicatorContainer();
                        }
                    }

                    if (!intentHandled) {
                        if (intent.getAction() != null && intent.getAction().contains(Constants.EXTERNAL_INTENT_ACTION)) {
                            Log.e(TAG, "We have intent with action from external app: " + intent.getAction());
                            intentHandled = true;
                            // The external request is repackaged under the local broadcast action,
                            // with the original action stored as an extra and all original extras
                            // copied. It is then handed straight to ExternalIntentReceiver, not
                            // broadcast.
                            Intent _intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
                            _intent.putExtra(Constants.EXTERNAL_INTENT_ACTION, intent.getAction());
                            _intent.putExtras(intent);
                            intent = null;
                            ExternalIntentReceiver.handleExternalIntent(new WeakReference<>(this), _intent);
                            toolbarHeaderView.decideLoadingIndicatorContainer();
                        }
                    }

                    if (!intentHandled) {
                        if (intent.getStringExtra(Constants.EXTERNAL_INTENT_ACTION) != null) {
                            Log.e(TAG, "We have intent from external app");
                            intentHandled = true;
                            Intent _intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
                            // Same repackaging as the action case, but the request value is read
                            // from the extra instead of the action.
                            _intent.putExtra(Constants.EXTERNAL_INTENT_ACTION, intent.getStringExtra(Constants.EXTERNAL_INTENT_ACTION));
                            _intent.putExtras(intent);
                            intent = null;
                            ExternalIntentReceiver.handleExternalIntent(new WeakReference<>(this), _intent);
                            toolbarHeaderView.decideLoadingIndicatorContainer();
                        }
                    }

                    if (!intentHandled) {
                        // An intent matching none of the three cases still falls back to restoring
                        // the last state.
                        finishLoadingUI();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishLoadingUI() {
        Log.d(TAG, "finishLoadingUI hide progress");
        try {
            if (Constants.selectedSongToPlay == null) {
                // A song already selected, for example by the service, is kept. The last saved
                // song is only loaded when nothing is selected.
                StorageHelper.loadLastSongState(new WeakReference<>(this), false);
            }

            StorageHelper.loadLastUIState(new WeakReference<>(this));

            toolbarHeaderView.decideLoadingIndicatorContainer();

            if (viewPager != null) {
                // The follow-up runs on the main thread 500 ms later, through the pager's handler.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A saved radio tab is only kept while the selected item is a live
                            // radio object. Otherwise whichFragment falls back to the pager's
                            // current page.
                            if (Constants.whichFragment == Constants.TYPE_FRAGMENT.RADIO.getValue()) {
                                if (Constants.selectedSongToPlay != null) {
                                    if (!MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                                        Constants.whichFragment = viewPager.getCurrentItem();
                                    }
                                }
                            }

                            // A second attempt at loading the last song, in case the first attempt
                            // left nothing selected.
                            if (Constants.selectedSongToPlay == null) {
                                StorageHelper.loadLastSongState(new WeakReference<>(Main.this), false);
                            }

                            if (Constants.selectedSongToPlay != null) {
                                try {
                                    if (bigPlayerFragment != null) {
                                        bigPlayerFragment.initDetails();
                                    }
                                    selectCurrentSongInRelevantList(TAG);
                                    // With adaptive colours off, the stored theme colours are
                                    // applied directly. With them on, colours come from the song
                                    // via the async callback.
                                    if (!MusicService.localDataBase.getBoolean("adaptive_colors")) {
                                        setColors();
                                    } else {
                                        decideLayoutColorsAccordingToSong();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Only checked when a song is selected.
                                checkBatteryOptimization();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkBatteryOptimization() {
        try {
            // The prompt is shown at most once per install. The flag is saved before the dialog is
            // shown, so a dialog that fails to appear is not retried.
            if (!MusicService.localDataBase.getBoolean("battery_optimisation_showed")) {
                // isBackgroundRestricted needs API 28, so older systems never see the prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28 and up
                    Intent intent = new Intent();
                    // This intent opens the system battery optimisation list, and it is passed to
                    // the dialog for the user to follow.
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

                    boolean isRestricted = false;

                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    isRestricted = am.isBackgroundRestricted();
                    Log.d(TAG, "ActivityManager isRestricted: " + isRestricted);
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (!isRestricted) {
                        // The device counts as restricted when the app is background restricted,
                        // or when it is not on the battery optimisation whitelist.
                        isRestricted = !powerManager.isIgnoringBatteryOptimizations(getPackageName());
                        Log.d(TAG, "PowerManager isRestricted: " + isRestricted);
                    }

                    if (isRestricted) {
                        if (!MusicService.localDataBase.getBoolean("battery_optimisation_showed")) {
                            MusicService.localDataBase.putBoolean("battery_optimisation_showed", true);
                            AlertHelper.showBatteryOptimizationMessage(new WeakReference<>(this), intent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BasePage initPage(int index) {
        // Index to page: 0 main, 1 albums, 2 artists, 3 genres, 4 playlists, 5 folders, 6 radio.
        // Each page is built once and cached in its field. Any other index, or a failed first
        // construction, gives null.
        switch (index) {
            case 0:
                try {
                    if (mainPage == null) {
                        Log.d(TAG, "instantiateItem: " + MainPage.class.getName());
                        mainPage = new MainPage(Main.this);
                    }
                    return mainPage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (albumsPage == null) {
                        Log.d(TAG, "instantiateItem: " + AlbumsPage.class.getName());
                        albumsPage = new AlbumsPage(Main.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    return albumsPage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (artistsPage == null) {
                        Log.d(TAG, "instantiateItem: " + ArtistsPage.class.getName());
                        artistsPage = new ArtistsPage(Main.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    return artistsPage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    if (genrePage == null) {
                        Log.d(TAG, "instantiateItem: " + GenrePage.class.getName());
                        genrePage = new GenrePage(Main.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    return genrePage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (playListPage == null) {
                        Log.d(TAG, "instantiateItem: " + PlayListPage.class.getName());
                        playListPage = new PlayListPage(Main.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    return playListPage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    if (foldersPage == null) {
                        Log.d(TAG, "instantiateItem: " + FoldersPage.class.getName());
                        foldersPage = new FoldersPage(Main.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    return foldersPage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    if (radioPage == null) {
                        Log.d(TAG, "instantiateItem: " + RadioPage.class.getName());
                        radioPage = new RadioPage(Main.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    return radioPage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return null;
    }

    public void refreshPage(int index) {
        // Uses the same index mapping as initPage. A page that was never built throws a
        // NullPointerException, which is caught and printed, so refreshing early is harmless.
        switch (index) {
            case 0:
                try {
                    mainPage.restartViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    albumsPage.restartViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    artistsPage.restartViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 3:
                try {
                    genrePage.restartViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (MusicService.localDataBase != null) {
                        // The playlist page is only refreshed when alt_playlists is on. With it
                        // off, this case does nothing.
                        if (MusicService.localDataBase.getBoolean("alt_playlists")) {
                            // Until the old playlists have been copied, both playlist sources are
                            // read on the thread pool. continueLoadPlaylists is then posted back
                            // to the main thread because it touches views.
                            if (!MusicService.localDataBase.getBoolean("copied_old_playlists")) {
                                Log.d(TAG, "Need to copy old playlists");
                                ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            PlayListsManager.getAllPlayLists(Main.this);
                                            PlayListsManager.getPlayListsFromDevice(Main.this);
                                            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        playListPage.continueLoadPlaylists();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                Log.d(TAG, "No need to copy old playlists");
                                playListPage.initPlayLists();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 5:
                try {
                    foldersPage.restartViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    radioPage.restartViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void selectPage(final int page) {
        Log.d(TAG, "selectPage: " + page);
        // Posted to the main executor, so it also works when called from a worker thread. It runs
        // after the current event has finished.
        ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                switch (page) {
                    case 0:
                        mainPage.restartViews();
                        mainPage.checkIfMainPageActive();
                        // Choosing the first page also records the all-songs type as the current
                        // fragment.
                        Constants.whichFragment = Constants.TYPE_FRAGMENT.ALL_SONGS.getValue();
                        break;
                    case 1:
                        // An album index of 0 or above means an album is open, so false is passed.
                        // A value of -1, as set on back press, passes true.
                        if (Constants.currentlySelectedAlbum >= 0) {
                            PlayerUiHelper.setAlbums(Main.this, false);
                        } else {
                            PlayerUiHelper.setAlbums(Main.this, true);
                        }
                        break;
                    case 2:
                        // An empty artist name counts as no artist, so the top-level artists list
                        // is shown.
                        if (Constants.currentlySelectedArtist != null && Constants.currentlySelectedArtist.length() > 0) {
                            PlayerUiHelper.setArtists(Main.this, Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue());
                        } else {
                            PlayerUiHelper.setArtists(Main.this, Constants.TYPE_FRAGMENT.ARTISTS.getValue());
                        }
                        break;
                    case 3:
                        if (Constants.currentlySelectedGenre != null) {
                            PlayerUiHelper.setGenres(Main.this, false);
                        } else {
                            PlayerUiHelper.setGenres(Main.this, true);
                        }
                        break;
                    case 4:
                        if (Constants.currentlySelectedPlayList != null) {
                            // Reopens the playlist the user was in. With none selected, the inner
                            // list is hidden first and the playlist overview is shown.
                            PlayListsManager.enterPlaylist(Main.this,
                                    Constants.currentlySelectedPlayList.getId(), false);
                        } else {
                            innerContainerView.hide();
                            PlayerUiHelper.setPlayLists(Main.this);
                        }
                        break;
                    case 6:
                        // Page 5 has no case. On the radio page, the station view is shown as not
                        // playing unless radio is actually active.
                        if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                            radioPage.radioStationView.setNotPlay();
                        }
                        break;
                }
            }
        });
    }

    public void savePagesState() {
        try {
            // Radio is the only page that is not asked to save state.
            if (mainPage != null) {
                mainPage.onPause();
            }

            if (albumsPage != null) {
                albumsPage.onPause();
            }

            if (artistsPage != null) {
                artistsPage.onPause();
            }
            if (genrePage != null) {
                genrePage.onPause();
            }
            if (playListPage != null) {
                playListPage.onPause();
            }
            if (foldersPage != null) {
                foldersPage.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbarHeader() {
        // The header needs the pager and this activity as a listener, which lets page changes
        // reach onPageSelected.
        toolbarHeaderView.setViewPager(viewPager, this);
        toolbarHeaderView.setExtraViewContainer(extraViewContainer);
        toolbarHeaderView.setSlidingMenuLayer(slidingMenuLayer);
        toolbarHeaderView.decideMoreButton();
        toolbarHeaderView.decideFoldersIndicator();
        toolbarHeaderView.decideLoadingIndicatorContainer();
    }

    public void setBottomPlayer(PlayerView _playerView) {
        try {
            // The bottom player is supplied from outside this class. Until then playerView is
            // null, so setColors skips it and progress updates fail inside their catch block.
            playerView = _playerView;
            playerView.setExtraViewContainer(extraViewContainer);
            slidingLayout.setPlayerView(playerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFullPlayer() {
        try {
            // A hidden or anchored panel is collapsed both before and after the height change, so
            // the player always ends up at its collapsed height.
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN
                    || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

            try {
                // With a song selected the panel can be dragged. Its height is the full player
                // height in portrait and the half height otherwise. With no song, dragging is off
                // and the panel shrinks to the margins_light_theme dimension.
                if (Constants.selectedSongToPlay != null) {
                    Log.w(TAG, "setFullPlayer Constants.selectedSongToPlay: " + Constants.selectedSongToPlay.getTitle());
                    slidingLayout.setTouchEnabled(true);
                    if (MusicPlayingHelper.getScreenOrientation(new WeakReference<>(Main.this)) == Configuration.ORIENTATION_PORTRAIT) {
                        slidingLayout.setPanelHeight((int) getResources().getDimension(R.dimen.player_full_height));
                    } else {
                        slidingLayout.setPanelHeight((int) getResources().getDimension(R.dimen.player_half_height));
                    }
                } else {
                    slidingLayout.setTouchEnabled(false);
                    slidingLayout.setPanelHeight((int) getResources().getDimension(R.dimen.margins_light_theme));
                }

                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN
                        || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playToggle() {
        try {
            Log.w(TAG, "Play Button Pause");

            // The playing song is highlighted in whichever list is showing before the visualiser
            // and colours change.
            selectCurrentSongInRelevantList(TAG);

            if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                if (MusicService.localDataBase.getInt("visualiser_select") == 1) {
                    showVisualizer();
                } else {
                    hideVisualizer();
                }

            } else if (MusicService.player != null) {
                if (MusicService.player.isPlayerPlaying()) {
                    if (MusicService.localDataBase.getInt("visualiser_select") == 1) {
                        showVisualizer();
                    } else {
                        hideVisualizer();
                    }
                } else {
                    hideVisualizer();
                }
            } else {
                hideVisualizer();
            }

            // This final check sets the visualiser from the setting alone: shown when
            // visualiser_select is 1, hidden otherwise. showVisualizer still hides the bars itself
            // when nothing is playing.
            if (MusicService.localDataBase.getInt("visualiser_select") == 1) {
                showVisualizer();
            } else {
                hideVisualizer();
            }

            if (bigPlayerFragment != null) {
                if (Constants.selectedSongToPlay != null) {
                    bigPlayerFragment.initDetails();
                }
            }

            if (!MusicService.localDataBase.getBoolean("adaptive_colors")) {
                setColors();
            } else {
                decideLayoutColorsAccordingToSong();
            }

            // The extra media info, the grid highlight and the play count are updated through weak
            // references, so these helpers do not keep the activity alive.
            MusicPlayingHelper.getExtraMediaInfo(new WeakReference<>(Main.this));

            PlayerUiHelper.updateGridItemIfNeeded(new WeakReference<>(Main.this),
                    MusicService.playingSongsList);
            PlayerUiHelper.countSongPlays(new WeakReference<>(Main.this), extraViewContainer);
            // Two seconds later the service is asked to refresh its notification with the play
            // state, so the notification matches this toggle.
            ThreadPoolManager.getThreadPoolManager().getMainThreadDelayedExecutor(2000).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e(TAG, "Make sure Play for Notification");
                        IntentManager.startMusicServiceWithSpecificUpdate(Main.this,
                                Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue(), TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseToggle() {
        try {
            Log.w(TAG, "Play Button Play");


            selectCurrentSongInRelevantList(TAG);


            hideVisualizer();

            // The small player's button UI is updated with true, and only when there is a selected
            // song to show.
            if (bigPlayerFragment != null && Constants.selectedSongToPlay != null) {
                bigPlayerFragment.handleSmallPlayerPlayButtonUi(true);
            }

            PlayerUiHelper.updateGridItemIfNeeded(new WeakReference<>(Main.this),
                    MusicService.playingSongsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's tag appears in the log. Nothing happens
     * unless the app is open, the pager exists and a song is selected.
     */
    public void selectCurrentSongInRelevantList(final String callerTag) {
        try {
            if (MusicPlayingHelper.checkIfAppOpened(Main.this)) {
                if (viewPager != null) {
                    if (Constants.selectedSongToPlay != null) {
                        Log.d(callerTag, "selectCurrentSongInRelevantList - " + Constants.selectedSongToPlay.getTitle());
                        setListItemSelected();
                    } else {
                        Log.d(callerTag, "don't selectCurrentSongInRelevantList");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronized on the activity, so highlight passes from different threads run one after
     * another. bigPlayerFragment is used without a null check, and any failure is caught below.
     */
    private synchronized void setListItemSelected() {
        try {
            if (Constants.selectedSongToPlay != null) {
                Log.d(TAG, "setListItemSelected - " + Constants.whichFragment);
                Log.d(TAG, "setListItemSelected - " + Constants.selectedSongToPlay.getTitle());


                bigPlayerFragment.handleSmallPlayerTextUI();

                try {
                    PlayerUiHelper.handleSongSelected(new WeakReference<>(Main.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.d(TAG, "don't setListItemSelected");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVisualizer() {
        try {
            // Three outcomes: nothing playing hides everything; a non-radio song shows the bottom
            // bars; radio shows only the big player's visualiser.
            if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    visualiserBarsView.setVisibility(View.VISIBLE);
                    visualiserBarsView.resume(true);
                    // The bar colour is the primary colour mixed halfway with white. For example,
                    // primary 0xFFFF0000 gives green and blue of 255*0.5 = 127.5, truncated to
                    // 0x7F, so the result is 0xFFFF7F7F.
                    visualiserBarsView.setColor(ColorUtils.blendARGB(Constants.primaryColor, Color.WHITE, 0.5F));

                    if (innerContainerView != null) {
                        innerContainerView.showVisualizer();
                    }

                    if (bigPlayerFragment != null) {
                        bigPlayerFragment.hideVisualizer();
                    }
                } else {
                    if (bigPlayerFragment != null) {
                        bigPlayerFragment.showVisualizer();
                    }
                }
            } else {
                hideVisualizer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideVisualizer() {
        try {
            Log.d(TAG, "hideVisualizer");
            // The bars are stopped as well as hidden, and the inner list and the big player hide
            // their visualisers too, so no visualiser keeps running.
            visualiserBarsView.stop(true);
            visualiserBarsView.setVisibility(View.GONE);

            if (innerContainerView != null) {
                innerContainerView.hideVisualizer();
            }

            if (bigPlayerFragment != null) {
                bigPlayerFragment.hideVisualizer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void decideLayoutColorsAccordingToSong() {
        try {
            // Only the back-colour callback does anything. The primary and secondary callbacks are
            // empty, so only the Constants colours that setColors reads affect the UI.
            ImagesHelper.decideLayoutColorsAccordingToSong(new WeakReference<>(Main.this), new OnAmbientColorChange() {
                @Override
                public void onPrimaryColorChange(int color) {
                }

                @Override
                public void onSecondaryColorChange(int color) {

                }

                @Override
                public void onBackColorChange(int color) {
                    try {
                        // The setting is checked again when the callback fires, because adaptive
                        // colours may have been turned off after the request started.
                        if (MusicService.localDataBase.getBoolean("adaptive_colors")) {
                            setColors();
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

    public void setColors() {
        try {
            // Posted to the main executor because it is reached from async colour callbacks. Every
            // view is null-checked, so it can run before the pages or the player exist.
            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (bigPlayerFragment != null) {
                            // The big player gets the bottom colour as it is, the primary colour
                            // blended 75% towards white, and the widget colour blended 50% towards
                            // white.
                            bigPlayerFragment.initHeaderDesign(Constants.primaryBottomColor);
                            bigPlayerFragment.decidePrimaryColorsAccordingToSong(ColorUtils.blendARGB(Constants.primaryColor, Color.WHITE, 0.75F));
                            bigPlayerFragment.decideSecondaryColorsAccordingToSong(ColorUtils.blendARGB(Constants.primaryWidgetColor, Color.WHITE, 0.5F));
                        }

                        if (innerContainerView != null) {
                            innerContainerView.recycler.setBackgroundResource(R.drawable.gradient);
                            // The gradient drawable is tinted with a half-alpha primary colour
                            // using MULTIPLY, so it darkens instead of replacing the gradient.
                            innerContainerView.recycler.getBackground().setColorFilter(ImagesHelper.adjustAlpha(0.5f, Constants.primaryColor), PorterDuff.Mode.MULTIPLY);

                            if (innerContainerView.recycler.listHeaderView != null) {
                                innerContainerView.recycler.listHeaderView.decideAllAlbumsDesign();
                                innerContainerView.recycler.listHeaderView.decideSubTitleDesign();
                            }

                            if (innerContainerView.toolbarHeader != null) {
                                innerContainerView.toolbarHeader.setBackgroundColor(ImagesHelper.adjustAlpha(0.5f, Constants.primaryColor));
                            }
                        }

                        if (menuView != null) {
                            menuView.menuInnerContainer.setBackgroundColor(ImagesHelper.adjustAlpha(0.4f, Constants.primaryColor));
                            menuView.initColors();
                        }

                        if (playerView != null) {
                            playerView.initProgressDesign();
                            playerView.initFirstButtonsLayout(Constants.primaryBottomColor);

                            if (playerView.expandableLayout != null) {
                                // The expandable area is the bottom colour blended 60% towards
                                // black. For the default bottom colour 0 (fully transparent),
                                // alpha becomes 255*0.6 = 153, giving 0x99000000.
                                playerView.expandableLayout.setBackgroundColor(ColorUtils.blendARGB(Constants.primaryBottomColor, Color.BLACK, .6F));
                            }
                        }

                        if (mainPage != null) {
                            if (mainPage.recyclerContainer.recentView != null) {
                                mainPage.recyclerContainer.recentView.close.setColorFilter(Constants.primaryColor);
                            }
                        }

                        if (foldersPage != null) {
                            foldersPage.setFoldersOrDirectoriesColor();
                        }

                        if (radioPage != null) {
                            radioPage.setStationsContainerColor();
                        }

                        if (toolbarHeaderView != null) {
                            toolbarHeaderView.headerContainer.setBackgroundColor(Constants.primaryColor);
                        }

                        if (visualiserBarsView != null) {
                            // Colour changes also re-run showVisualizer so the bars pick up the
                            // new primary colour, but only when the visualiser setting is 1.
                            if (MusicService.localDataBase.getInt("visualiser_select") == 1) {
                                showVisualizer();
                            }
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

    public boolean requestPermissionsNotNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "Is Marshmallow? - true");
            // Before API 23 there are no runtime permissions, so true is returned straight away.
            // Otherwise a missing storage grant fires an asynchronous request and returns false.
            // The answer arrives in onRequestPermissionsResult under APP_PERMISSION_REQUEST.
            if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Main.this, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS}, Constants.APP_PERMISSION_REQUEST);
                Log.d(TAG, "Check App Permissions");
                return false;
            } else {
                return true;
            }
        } else {
            Log.d(TAG, "Is Marshmallow? - false");
            return true;
        }
    }

    private void initLocalMusicReceiver() {
        if (localMusicBroadcastReceiver == null) {
            // It listens for the same local action that loadIntentUIIfNeeded puts on repackaged
            // external intents. It holds only a weak reference to this activity.
            IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_INTENT_ACTION);
            localMusicBroadcastReceiver = new LocalMusicBroadcastReceiver(new WeakReference<>(Main.this));
            LocalBroadcastManager.getInstance(this).registerReceiver(localMusicBroadcastReceiver, intentFilter);
        }
    }

    public InnerContainerView getInnerContainerView() {
        try {
            return innerContainerView;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void reloadSongsDelay() {
        Log.d(TAG, "reloadSongsDelay");
        toolbarHeaderView.showLoadingIndicatorContainer(null);
        // Runs on the pool after 2000 ms. Setting songsList to null forces initFragmentPager into
        // its scanning branch. When the service is not active, a UI song scan is started instead.
        ThreadPoolManager.getThreadPoolManager().runDelayedTask(new Runnable() {
            @Override
            public void run() {
                MusicService.songsList = null;
                if (MusicService.isServiceActive) {
                    initFragmentPager();
                } else {
                    IntentManager.startUISongsScan(new WeakReference<>(Main.this));
                }
            }
        }, 2000);
    }

    public void reloadSongs() {
        Log.d(TAG, "reloadSongs");
        toolbarHeaderView.showLoadingIndicatorContainer(null);
        ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
            @Override
            public void run() {
                // Same as reloadSongsDelay but with no delay. Both run initFragmentPager from a
                // pool thread, not the main thread.
                MusicService.songsList = null;
                if (MusicService.isServiceActive) {
                    initFragmentPager();
                } else {
                    IntentManager.startUISongsScan(new WeakReference<>(Main.this));
                }
            }
        });
    }

    public boolean isInFoldersPage() {
        if (viewPager != null) {
            // Compares the pager's current page with the folders type value. onBackPressed uses
            // this to let the folders page handle back navigation first.
            return (viewPager.getCurrentItem() == Constants.TYPE_FRAGMENT.FOLDERS.getValue());
        } else {
            return false;
        }
    }


    @Override
    public void continueLoad(int which, final Object obj) {
        // Dispatch on the callback type. The visualiser change reads the stored choice: 0 hides, 1
        // shows, any other value hides. Each choice then refreshes the list highlight.
        if (which == Constants.TYPE_CALLBACK.CHANGE_VISUALISER.getValue()) {
            Log.e("CHANGE_VISUALISER", "" + MusicService.localDataBase.getInt("visualiser_select"));
            if (MusicService.localDataBase.getInt("visualiser_select") == 0) {
                hideVisualizer();
                selectCurrentSongInRelevantList(TAG);
            } else if (MusicService.localDataBase.getInt("visualiser_select") == 1) {
                showVisualizer();
                selectCurrentSongInRelevantList(TAG);
            } else {
                hideVisualizer();
                selectCurrentSongInRelevantList(TAG);
            }
        } else if (which == Constants.TYPE_CALLBACK.SHOW_META.getValue()) {
            try {
                // A null object or a non-Song makes this throw. The catch then shows the not_mp3
                // toast instead of the metadata editor.
                Song song = (Song) obj;

                Log.e("Edit Meta", song.getTitle());
                Log.e("Edit Meta", song.getId());

                extraViewContainer.initMetaDataView(toolbarHeaderView, song);
            } catch (Exception e) {
                e.printStackTrace();
                PlayerUiHelper.showSpecialToast(this, getString(R.string.not_mp3), Toast.LENGTH_SHORT);
            }
        } else if (which == Constants.TYPE_CALLBACK.ADD_REMOVE_QUEUE.getValue()) {
            Song song = (Song) obj;
            // Adds the song to the queue or removes it. The next-songs list is rebuilt only if the
            // big player panel is expanded or anchored and its inner list is expanded.
            ArrayHelper.addRemoveSongFromQueue(new WeakReference<Main>(Main.this), song.getId(), bigPlayerFragment.nextSongView);
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                if (bigPlayerFragment != null) {
                    if (bigPlayerFragment.bigInnerContainerView != null) {
                        if (bigPlayerFragment.bigInnerContainerExpandableLayout.isExpanded()) {
                            bigPlayerFragment.bigInnerContainerView.setNextListAdapter();
                        }
                    }
                }
            }
        } else if (which == Constants.TYPE_CALLBACK.SELECT_SONG.getValue()) {
            selectCurrentSongInRelevantList(TAG);
        }
    }

    @Override
    public void timerElapsed() {
        Log.d(TAG, "timerElapsed");
        // Radio is checked first because it is paused through its own event. A local song is
        // paused only while the player is playing. In every case the user gets a toast.
        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            MusicEventsManager.pauseRadioEvent(Main.this);
            PlayerUiHelper.showSpecialToast(new WeakReference<>(this).get(), "Timer Finished: Auto Pausing Music.", Toast.LENGTH_SHORT);
        } else if (MusicService.player != null) {
            if (MusicService.player.isPlayerPlaying()) {
                MusicEventsManager.pauseEvent(Main.this, true, true);
                PlayerUiHelper.showSpecialToast(new WeakReference<>(this).get(), "Timer Finished: Auto Pausing Music.", Toast.LENGTH_SHORT);
            } else {
                PlayerUiHelper.showSpecialToast(new WeakReference<>(this).get(), "Timer Finished.", Toast.LENGTH_SHORT);
            }
        } else {
            PlayerUiHelper.showSpecialToast(new WeakReference<>(this).get(), "Timer Finished.", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // APP_PERMISSION_REQUEST comes from requestPermissionsNotNeeded. Only the first result, the storage
        // permission, decides; when granted the activity is restarted from scratch so the scan and
        // pager start with access.
        if (requestCode == Constants.APP_PERMISSION_REQUEST) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "User confirmed permission");

                        MusicPlayingHelper.initBasicConfigurations(this);

                        IntentManager.startMainActivityFromScratch(Main.this);
                    } else {
                        Toast.makeText(this, "All permissions are necessary for the 432 Player to work properly...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == Constants.APP_METADATA_PERMISSION_REQUEST) { // Metadata save
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "User confirmed permission for metadata");
                        extraViewContainer.getMetaDataView().saveMetaData();
                    } else {
                        Toast.makeText(this, "All permissions are necessary for the 432 Player to work properly...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Back Pressed");
        try {

            // Back closes one layer per press, in this order: extra view, expanded player, side
            // menu, inner list, folder navigation, and finally the exit question. Each handled
            // layer returns at once.
            if (extraViewContainer.extraLayout.getChildCount() > 0) {
                if (extraViewContainer.getFoldersSelectionScanView() != null) {
                    // The folder scan view may use the back press itself, for example to go up a
                    // level. The extra view is closed only when it reports false.
                    if (!extraViewContainer.getFoldersSelectionScanView().onBackPressed()) {
                        extraViewContainer.hideView(null, null);
                    }
                } else {
                    extraViewContainer.hideView(null, null);
                }

                return;
            }
        } catch (Exception e) {
        }

        try {
            Log.d(TAG, "Back Pressed: " + slidingLayout.getPanelState());
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                // In the expanded player, back first collapses the inner list, then hides the
                // lyrics, and only then collapses the panel.
                if (bigPlayerFragment != null && bigPlayerFragment.bigInnerContainerView != null
                        && bigPlayerFragment.bigInnerContainerExpandableLayout.isExpanded()) {
                    bigPlayerFragment.bigInnerContainerExpandableLayout.collapse();
                    Log.d(TAG, "Back Pressed, bigInnerContainerView opened");
                } else if (bigPlayerFragment != null && bigPlayerFragment.songLyricsView != null
                        && bigPlayerFragment.songLyricsView.getVisibility() == View.VISIBLE) {
                    bigPlayerFragment.songLyricsView.hideLyrics();
                    Log.d(TAG, "Back Pressed, mLyricsView opened");
                } else {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (slidingMenuLayer.isOpened()) {
                Log.d(TAG, "Back Pressed, view_menu opened");
                slidingMenuLayer.closeLayer(true);
                return;
            }

        } catch (Exception e) {
        }

        try {
            if (innerContainerView != null) {
                if (innerContainerView.getVisibility() == View.VISIBLE) {
                    // While radio plays, every selection is cleared before the inner list closes,
                    // whatever kind of inner view it was.
                    if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, null)) {
                        Constants.currentlySelectedAlbum = -1;
                        Constants.currentlySelectedAlbumInArtist = -1;
                        Constants.currentlySelectedArtist = null;
                        Constants.currentlySelectedGenre = null;
                        Constants.currentlySelectedPlayList = null;
                    }
                    Log.d(TAG, "tempWhichFragment: " + innerContainerView.tempWhichFragment);
                    // Leaving an inner view resets all selections to none (-1 or null) and returns
                    // to its parent page. selectPage then sees nothing selected and shows the
                    // top-level list.
                    if (innerContainerView.tempWhichFragment == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                        Constants.currentlySelectedAlbum = -1;
                        Constants.currentlySelectedAlbumInArtist = -1;
                        Constants.currentlySelectedArtist = null;
                        Constants.currentlySelectedGenre = null;
                        Constants.currentlySelectedPlayList = null;
                        selectPage(Constants.TYPE_FRAGMENT.ALBUMS.getValue());
                    } else if (innerContainerView.tempWhichFragment == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                        Constants.currentlySelectedAlbum = -1;
                        Constants.currentlySelectedAlbumInArtist = -1;
                        Constants.currentlySelectedArtist = null;
                        Constants.currentlySelectedGenre = null;
                        Constants.currentlySelectedPlayList = null;
                        selectPage(Constants.TYPE_FRAGMENT.ARTISTS.getValue());
                    } else if (innerContainerView.tempWhichFragment == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                        Constants.currentlySelectedAlbum = -1;
                        Constants.currentlySelectedAlbumInArtist = -1;
                        Constants.currentlySelectedArtist = null;
                        Constants.currentlySelectedGenre = null;
                        Constants.currentlySelectedPlayList = null;
                        selectPage(Constants.TYPE_FRAGMENT.GENRES.getValue());
                    } else if (innerContainerView.tempWhichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                        Constants.currentlySelectedAlbum = -1;
                        Constants.currentlySelectedAlbumInArtist = -1;
                        Constants.currentlySelectedArtist = null;
                        Constants.currentlySelectedGenre = null;
                        Constants.currentlySelectedPlayList = null;
                        selectPage(Constants.TYPE_FRAGMENT.PLAYLISTS.getValue());
                    }

                    innerContainerView.hide();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Back Pressed, Constants.whichFragment - " + Constants.whichFragment);

        // On the folders page, the page handles back itself, and the exit question only appears
        // when it returns false. If foldersPage is null there, nothing happens.
        if (isInFoldersPage()) {
            try {
                if (foldersPage != null) {
                    if (!foldersPage.onBackPressed()) {
                        AlertHelper.exitQuestion(Main.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertHelper.exitQuestion(Main.this);
        }
    }


    @Override
    public void onTrackProgressChanged(final long duration, final long currentDuration,
                                       double progress) {
        try {
            // Progress updates are posted to the main executor so both the bottom player and the
            // big player update their durations on the UI thread.
            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        playerView.initDurations(duration, currentDuration);
                        bigPlayerFragment.initDurations(duration, currentDuration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Inside this method intent is the result-data parameter, which hides the stored launch
        // intent field.
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "onActivityResult");
        // APP_BACKUP_PERMISSION_REQUEST backs up into the chosen tree. Write access is made persistent before the
        // preferences, playlists and folders are written there.
        if (requestCode == Constants.APP_BACKUP_PERMISSION_REQUEST) {
            Log.i(TAG, "Try Get Backup folder");
            if (intent != null) {
                try {
                    Uri treeUri = intent.getData();
                    // Write access to the chosen tree is made persistent before anything is
                    // written. The three backup writes run on the calling thread, and only the
                    // success dialog is posted.
                    getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    StorageHelper.saveSharedPreferencesToFile(this);
                    StorageHelper.savePlaylistsToFile(this);
                    StorageHelper.backupFolders(this);

                    ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                toolbarHeaderView.hideLoadingIndicatorContainer();
                                AlertHelper.showBackupSuccess(Main.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == Constants.APP_RESTORE_PERMISSION_REQUEST) {
            Log.i(TAG, "Try Get Restore folder");
            if (intent != null) {
                try {
                    Uri treeUri = intent.getData();
                    // Restore needs read and write access. Folders are restored first, then
                    // preferences, then playlists, and the success dialog comes last on the main
                    // thread.
                    getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    StorageHelper.restoreFolders(this);
                    StorageHelper.loadSharedPreferencesFromFile(this);
                    StorageHelper.loadPlaylistsFromFile(this);

                    ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                toolbarHeaderView.hideLoadingIndicatorContainer();
                                AlertHelper.showRestoreSuccess(Main.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == Constants.BACK_IMAGE_REQUEST_CODE) {
            Log.i(TAG, "Try Get Picture Path");
            try {
                Uri uri = intent.getData();
                // The picked image is copied into app storage under a fixed name, so the stored
                // path stays the same each time. Glide's memory and the disk cache are cleared,
                // and a time-based signature forces a fresh decode, before recreate applies the
                // new background.
                String filePath = StorageHelper.saveLocalImageToStorage(Main.this, uri, "432_background_image.jpg");
                MusicService.localDataBase.putString("background_image", filePath);
                Log.i(TAG, "Picture Path Saved - " + filePath);

                ImagesHelper.clearGlideMemory(getApplicationContext());
                StorageHelper.deleteCache(Main.this);
                Glide.with(this).clear(backgroundImage);
                Glide.with(this)
                        .load(filePath)
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .error(android.R.drawable.ic_menu_gallery)
                        .into(menuView.backImageThumb);
                Glide.with(this)
                        .load(filePath)
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .into(backgroundImage);
                recreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.ARTIST_IMAGE_REQUEST_CODE) {
            Log.i(TAG, "Try Get Picture Path");
            try {
                Uri uri = intent.getData();
                // The artist image file name is derived from the currently selected artist, so
                // that selection must still be set when the result arrives.
                String filePath = StorageHelper.saveLocalImageToStorage(Main.this, uri,
                        SongsQueryManager.generateArtistArtFileName(Constants.currentlySelectedArtist, false));
                Log.i(TAG, "Picture Path Saved - " + filePath);

                StorageHelper.deleteCache(Main.this);
                ArtistArtFetcher.saveArtistAlbumArtTask(Main.this, Constants.currentlySelectedArtist, filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.THUMB_IMAGE_REQUEST_CODE) {
            Log.i(TAG, "Try Get Picture Path");
            try {
                Uri uri = intent.getData();
                // Same steps as the background image, but for the default thumbnail, saved under
                // default_image.
                String filePath = StorageHelper.saveLocalImageToStorage(Main.this, uri, "432_default_image.jpg");
                MusicService.localDataBase.putString("default_image", filePath);
                Log.i(TAG, "Thumb Picture Path Saved - " + filePath);

                StorageHelper.deleteCache(Main.this);
                ImagesHelper.clearGlideMemory(getApplicationContext());
                Glide.with(this)
                        .load(filePath)
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .error(android.R.drawable.ic_menu_gallery)
                        .into(menuView.defaultImageThumb);
                recreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.IMAGE_PICK_REQUEST_CODE) {
            Log.i(TAG, "Try Get Picture Path");
            try {
                // The picked art is only used if the extra view is still visible and holds a
                // metadata view. Otherwise the result is ignored.
                if (extraViewContainer.getVisibility() == View.VISIBLE) {
                    if (extraViewContainer.getMetaDataView() != null) {
                        Uri uri = intent.getData();
                        Log.i(TAG, "path: " + uri.getPath());
                        extraViewContainer.getMetaDataView().saveAlbumArtFromGallery(uri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.SHARE_REQUEST_CODE) { //Share Receiver
            // ShareHelper.shareWithIndex holds the chosen share target. A value of -1 means none,
            // so no analytics event is sent.
            if (ShareHelper.shareWithIndex != -1) {
                AnalyticsHelper.ShareRateEvent(Main.this, ShareHelper.shareWithIndex);
                Log.i("Share Index", String.valueOf(ShareHelper.shareWithIndex));
            }
        } else if (requestCode == Constants.APP_METADATA_PERMISSION_REQUEST) { // Metadata save
            try {
                extraViewContainer.getMetaDataView().saveMetaData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other request code goes to billing, but only when the manager claims it through
            // handleActivityResult.
            if (billingManager != null) {
                if (billingManager.handleActivityResult(requestCode, resultCode)) {
                    billingManager.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.w(TAG, "Restart Main");
        Constants.isActivityRunning = true;
    }

    @Override
    public void recreate() {
        // super.recreate schedules the rebuild. Playback is paused if it is not already paused, so
        // it does not keep going while the activity is rebuilt, as after the image pickers above.
        super.recreate();
        Log.w(TAG, "recreate Main");
        if (MusicService.player != null) {
            if (!MusicService.player.isPlayerPaused()) {
                MusicEventsManager.pauseEvent(Main.this, true, false);
            }
        }
        Constants.isActivityRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "Destroy Main");
        try {
            Log.d(TAG, "onDestroy()");
            // Glide requests are paused and its memory cleared before its lifecycle ends, with any
            // exceptions ignored.
            Glide.with(this).pauseAllRequestsRecursive();
        } catch (Exception e) {

        }

        try {
            ImagesHelper.clearGlideMemory(getApplicationContext());
            Glide.with(this).onDestroy();
        } catch (Exception e) {

        }

        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (billingManager != null) {
            billingManager.onDestroy();
        }

        if (localMusicBroadcastReceiver != null) {
            // Unregisters the receiver registered in onResume so the manager no longer holds it
            // after the activity is gone.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localMusicBroadcastReceiver);
        }
        // Cleared last, after all teardown above.
        Constants.isActivityRunning = false;
    }


    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected " + position);
        // Each page change runs selectPage, which is also what restores the inner view the user
        // was in on that page.
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
        Log.d(TAG, "onPanelCollapsed");
        try {
            // Collapsing the panel also collapses the big player's inner list, so it starts closed
            // the next time the panel opens.
            bigPlayerFragment.bigInnerContainerExpandableLayout.collapse();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        try {
            Log.d(TAG, "onPanelExpanded");
            try {
                bigPlayerFragment.bigInnerContainerExpandableLayout.collapse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Constants.selectedSongToPlay != null) {
                // Details are refreshed each time the panel opens, but only when a song is
                // selected.
                bigPlayerFragment.initDetails();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPanelAnchored(View panel) {
        Log.d(TAG, "onPanelAnchored");
        try {
            if (Constants.selectedSongToPlay == null) {
                Log.d(TAG, "try collapse");
                // Without a selected song an anchored panel has nothing to show, so it is hidden
                // completely.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPanelHidden(View panel) {

    }

    @Override
    public void showExtraView(final View fromView, final View extraView) {
        // The menu is closed without animation. The more button shows a settings icon while the
        // extra view is up, and hideExtraView lets the header redo its folders indicator when it
        // closes.
        Constants.extraViewShown = true;
        slidingMenuLayer.closeLayer(false);
        Log.d(TAG, "showExtraView");
        toolbarHeaderView.moreButton.setImageResource(R.drawable.ic_settings);
        extraView.setVisibility(View.VISIBLE);
        extraViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExtraView(final View fromView, View extraView) {
        try {
            Log.d(TAG, "hideExtraView");
            Constants.extraViewShown = false;
            extraViewContainer.setVisibility(View.GONE);
            // Only the container is hidden here. The extra view itself keeps whatever visibility
            // showExtraView gave it.
            toolbarHeaderView.decideFoldersIndicator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
