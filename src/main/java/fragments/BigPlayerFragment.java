/*
 * Drives the full-screen player panel: it inflates its layout, binds its views on the first layout
 * pass after each resume, and repaints buttons, texts, colors, cover art and the seek bar when
 * callers report a change to the current track or radio station. Most state is read from shared
 * statics, chiefly Constants.selectedSongToPlay, Constants.repeatMode, isShuffle and isKeepScreen,
 * plus MusicService.player and MusicService.localDataBase. The big repeat, play, shuffle and
 * bypass controls forward their clicks to the matching buttons of the small bottom player. Each
 * handleSmallPlayer* method paints the small player and then calls its handleBigPlayer* twin; the
 * bypass one does so only while a player exists. View fields stay null until setViews runs, so
 * several public methods call it first when a field is still null.
 */
package fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import managers.UI.AlertHelper;
import managers.UI.ImagesHelper;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.data.AnalyticsHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.playlists.PlayListsManager;
import managers.data.StorageHelper;
import managers.data.TimeUtilities;

import objects.Constants;
import objects.StreamingPlaylistItem;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import view.containers.CustomCardView;
import view.containers.ExpandableLayout;
import view.containers.ExtraViewContainer;
import view.containers.InnerContainerView;
import view.containers.SlidingUpPanelLayout;
import view.custom.LyricsView;
import view.custom.NextSongView;
import view.custom.PlayerView;
import view.pages.RadioPage;

/**
 * Registers itself as a global layout listener so that view binding waits until the inflated
 * hierarchy has been laid out; the listener is added in onResume and removed after its first
 * callback.
 */
public class BigPlayerFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Log tag, also passed as the second argument to MusicPlayingHelper's radio and playing
     * checks.
     */
    private static String TAG = "fragments.BigPlayerFragment";
    /**
     * Big seek bar; initDurations sets its max to the track length, so its progress uses the same
     * scale as the position handed to seekTo.
     */
    public DiscreteSeekBar bigSeekBar;
    //Media Actions Helper
    private MediaActionHelper mediaActionHelper;
    /**
     * Root view from onCreateView; every view lookup goes through it, so it must be set before
     * setViews or onGlobalLayout run.
     */
    private View mRootView;
    //UI Elements
    private PlayerView playerView;
    /**
     * showHideButtonsLayout toggles this container's parent, not the container itself, between
     * VISIBLE and INVISIBLE.
     */
    private RelativeLayout playerBigSeekContainer;
    /**
     * Preview of the upcoming track; callers hide its parent view rather than the view itself when
     * no preview applies.
     */
    public NextSongView nextSongView;
    private ImageView songEdit, songFavorites, songBigCover, songCover, keepScreenBig, nextBig, previousBig;
    private CustomCardView carDetailsContainer;
    private AppCompatTextView bypassBig;
    public AppCompatTextView lyricsBig;
    /**
     * Icons are set from Constants state by the handleBigPlayer* methods; clicks on these three
     * are forwarded to the small player's buttons.
     */
    private ImageButton repeatBig, playBig, shuffleBig;
    public LyricsView songLyricsView;
    public ExpandableLayout bigInnerContainerExpandableLayout;
    public InnerContainerView bigInnerContainerView;

    /**
     * Public and bound in setViews, but no method in this class sets their text.
     */
    public TextView carKbps, carRate, carExtension;
    private TextView carTagsText, carFromText, carAlbumText, carSongText, carTimeText, carDurationText;
    /**
     * Last color passed to decideSecondaryColorsAccordingToSong; initProgressDesign reads it for
     * the thumb and scrubber, and it stays 0, fully transparent, until that first call.
     */
    private int secondaryColor;


    /**
     * Only inflates the layout; attachToRoot is false because the fragment framework adds the
     * returned view to the container itself. Views are bound later, in setViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_big_player, container, false);
        return mRootView;
    }

    /**
     * Re-arms the one-shot layout listener on every resume, so views are rebound after the
     * fragment comes back to the foreground; a null root throws here and the error is only
     * printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        try {
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views only when a root, an attached activity, a selected song and a player all exist;
     * if any is missing, this pass binds nothing.
     */
    @Override
    public void onGlobalLayout() {
        if (mRootView != null && getActivity() != null && Constants.selectedSongToPlay != null && MusicService.player != null) {
            setViews();
        }

        // Removed whether or not binding happened, so a pass with no song leaves the views unbound
        // until the next resume or until a public method calls setViews itself.
        mRootView.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);

    }

    /**
     * Looks up every view from the root, sets the lyrics button's visibility, then wires the seek
     * bars and click listeners. initDetails, radioStopUI and the null-field fallbacks call it
     * again, and each call replaces the earlier click listeners because a view keeps a single
     * click listener. Any exception stops the remaining steps and is only printed.
     */
    private void setViews() {
        try {

            playerView = mRootView.findViewById(R.id.player_footer);
            carDetailsContainer = mRootView.findViewById(R.id.details_container);
            songLyricsView = mRootView.findViewById(R.id.lyrics_view);

            carFromText = mRootView.findViewById(R.id.car_from_text);
            carSongText = mRootView.findViewById(R.id.carSong_Text);
            carAlbumText = mRootView.findViewById(R.id.carArtist_Text);

            carTagsText = mRootView.findViewById(R.id.radio_tags);
            carRate = mRootView.findViewById(R.id.big_rate);
            carKbps = mRootView.findViewById(R.id.big_kbps);
            carExtension = mRootView.findViewById(R.id.big_extension);

            carTimeText = mRootView.findViewById(R.id.carTime_Text);
            carDurationText = mRootView.findViewById(R.id.carDuration_Text);
            bypassBig = mRootView.findViewById(R.id.carBypass_Indicator);
            songBigCover = mRootView.findViewById(R.id.carModeImage);
            songCover = mRootView.findViewById(R.id.small_image);
            lyricsBig = mRootView.findViewById(R.id.lyrics_button);
            keepScreenBig = mRootView.findViewById(R.id.keep_screen_image);

            repeatBig = mRootView.findViewById(R.id.carRepeat_Button);
            previousBig = mRootView.findViewById(R.id.carPrevious_Button);
            playBig = mRootView.findViewById(R.id.carPlay_Button);
            nextBig = mRootView.findViewById(R.id.carNext_Button);
            shuffleBig = mRootView.findViewById(R.id.carShuffle_Button);

            songEdit = mRootView.findViewById(R.id.car_edit);
            songFavorites = mRootView.findViewById(R.id.car_favorites);
            playerBigSeekContainer = mRootView.findViewById(R.id.wave_container);
            bigSeekBar = mRootView.findViewById(R.id.song_big_progress);
            nextSongView = mRootView.findViewById(R.id.next_song);

            bigInnerContainerExpandableLayout = mRootView.findViewById(R.id.big_inner_container_expandable_layout);
            bigInnerContainerView = mRootView.findViewById(R.id.big_inner_container);

            // Lyrics button: in portrait it is shown only for a non-radio track, in landscape it
            // is hidden; in portrait with radio its visibility is left as it was.
            if (MusicPlayingHelper.getScreenOrientation(new WeakReference<Main>((Main) getActivity())) == Configuration.ORIENTATION_PORTRAIT) {

                if (Constants.selectedSongToPlay != null) {
                    if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                        lyricsBig.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                lyricsBig.setVisibility(View.GONE);
            }


            // Besides the seek bar listeners, this step registers playerView with the activity
            // through setBottomPlayer.
            initPlayersAndButtons();
            setOnClicks();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the playing-from caption from Constants.whichFragment: a prefix string plus the
     * album, artist, genre, playlist or folder name, falling back to playing_from_all for any
     * other screen. For example, with ALBUMS_INNER and an album named Blue, the caption is the
     * playing_from_album text, a space, then Blue. A null song, playlist or folder throws inside
     * the try and leaves the previous caption in place.
     */
    public void setFrom() {

        try {

            int whichFragment = Constants.whichFragment;
            Log.d(TAG, "playingFragment - " + whichFragment);
            String from = getStringByVersion(R.string.playing_from_all);

            // Checked first, so a live station shows its path even while whichFragment still names
            // a library screen.
            if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {

                from = getStringByVersion(R.string.radio_playing1) + " " + Constants.selectedSongToPlay.getPath();


            } else if (whichFragment == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                from = getStringByVersion(R.string.playing_from_album) + " " + Constants.selectedSongToPlay.getAlbum();
            } else if (whichFragment == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                from = getStringByVersion(R.string.playing_from_artist) + " " + Constants.selectedSongToPlay.getArtist();
                // Any value above -1 means an album is chosen inside the artist screen, and the
                // album caption replaces the artist one just built.
                if (Constants.currentlySelectedAlbumInArtist > -1) {
                    from = getStringByVersion(R.string.playing_from_album) + " " + Constants.selectedSongToPlay.getAlbum();
                }
            } else if (whichFragment == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                from = getStringByVersion(R.string.playing_from_genre) + " " + Constants.selectedSongToPlay.getGenre();
            } else if (whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                String playingFrom = Constants.currentlySelectedPlayList.getName();

                // Playlist ids are text, so the enum values are turned into strings before
                // comparing; the favourites and recents lists show their localized, upper-cased
                // names instead of the stored name.
                if (Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()))) {
                    playingFrom = getActivity().getString(R.string.favourites).toUpperCase();
                }

                if (Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()))) {
                    playingFrom = getActivity().getString(R.string.recent_playlist).toUpperCase();
                }

                from = getStringByVersion(R.string.playing_from_playlist) + " " + playingFrom;

            } else if (whichFragment == Constants.TYPE_FRAGMENT.FOLDERS.getValue()) {
                from = getStringByVersion(R.string.playing_from_folder) + " " + Constants.currentFolder.getName();
            }

            // Written once at the end, so a failure earlier in the chain keeps the old caption
            // instead of a partial one.
            carFromText.setText(from);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Colors the big seek bar. The parameter shadows the field, so setThumbColor receives both the
     * stored secondaryColor and the parameter (decideSecondaryColorsAccordingToSong passes a
     * darkened copy), while the scrubber uses the stored one. The track follows the stored
     * main_theme_color: 0 picks the platform light background, any other value the dark one.
     */
    private void initProgressDesign(int secondaryColor) {

        try {
            Log.d(TAG, "initProgressDesign");
            bigSeekBar.setThumbColor(this.secondaryColor, secondaryColor);
            bigSeekBar.setScrubberColor(this.secondaryColor);

            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                bigSeekBar.setTrackColor(ContextCompat.getColor(getActivity(), android.R.color.background_light));
            } else {
                bigSeekBar.setTrackColor(ContextCompat.getColor(getActivity(), android.R.color.background_dark));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires every big-player control. Play, repeat, shuffle and bypass forward a click to the
     * small player's matching button, so the small player's handlers do the work; next and
     * previous call MusicEventsManager directly; favourites, lyrics, keep-screen and edit act on
     * their own.
     */
    private void setOnClicks() {

        try {
            // Toggles the current item in favourites. A live station is matched by the stationuuid
            // field of RadioPage.currentStreamingPlaylistItem against the stored
            // favourite_radio_stations list; a track is matched by id against the
            // PITCHER_FAVORITES_PLAYLIST playlist.
            songFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Save Remove Favorites");
                    if (Constants.selectedSongToPlay == null) {
                        return;
                    }

                    if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {

                        StreamingPlaylistItem currentStreamingPlaylistItem = RadioPage.currentStreamingPlaylistItem;
                        List<String> favouriteStationUUIDS = MusicService.localDataBase.getList("favourite_radio_stations");

                        // A missing or empty list means the station cannot be a favourite yet, so
                        // the else branch adds it without a membership check.
                        if (favouriteStationUUIDS != null && !favouriteStationUUIDS.isEmpty()) {
                            // Membership is tested on a LinkedList built from a fresh read of the
                            // stored list.
                            favouriteStationUUIDS = new LinkedList<>(MusicService.localDataBase.getList("favourite_radio_stations"));
                            Log.d(TAG, "showRadioContextMenu");
                            Log.d(TAG, "favouriteStationPaths: " + favouriteStationUUIDS.size());

                            if (favouriteStationUUIDS.contains(currentStreamingPlaylistItem.getItemJson().optString("stationuuid"))) {
                                Log.d(TAG, "favouriteStationPaths contains");
                                StorageHelper.removeFavouriteRadioStation(getActivity(), currentStreamingPlaylistItem, ((Main) getActivity()).radioPage);
                                PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(R.string.removed_radio_favorite), Toast.LENGTH_SHORT);
                            } else {
                                Log.d(TAG, "favouriteStationPaths not contains");
                                StorageHelper.putFavouriteRadioStation(getActivity(), currentStreamingPlaylistItem, ((Main) getActivity()).radioPage);
                                PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(R.string.added_radio_favorite), Toast.LENGTH_SHORT);
                            }

                        } else {
                            StorageHelper.putFavouriteRadioStation(getActivity(), currentStreamingPlaylistItem, ((Main) getActivity()).radioPage);
                            PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(R.string.added_radio_favorite), Toast.LENGTH_SHORT);
                        }

                        // Without an active subscription, adding or removing a station also opens
                        // the subscription view.
                        if (!Constants.subscriptionActivated) {
                            getExtraViewContainer().initSubscriptionView();
                        }

                    } else {

                        if (Constants.selectedSongToPlay != null) {
                            if (PlayListsManager.isSongInFavorites(getActivity(), Constants.selectedSongToPlay.getId())) {
                                PlayListsManager.removeSongFromPlaylist(getActivity(), "PITCHER_FAVORITES_PLAYLIST", Constants.selectedSongToPlay.getId());
                                PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(R.string.removed_radio_favorite), Toast.LENGTH_SHORT);
                            } else {
                                PlayListsManager.insertSongToPlayList(getActivity(), "PITCHER_FAVORITES_PLAYLIST", Constants.selectedSongToPlay.getId());
                                PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(R.string.added_radio_favorite), Toast.LENGTH_SHORT);
                            }
                        }

                        // Repaints the heart icon from the updated playlist so it matches the
                        // toggle just made.
                        initFavorites();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Toggles the lyrics panel for the current track; when opening it, the lyrics inner
        // container is handed to the activity's sliding panel as its scrollable view.
        lyricsBig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "Show Lyrics");
                if (Constants.selectedSongToPlay != null) {
                    if (songLyricsView.getVisibility() == View.VISIBLE) {
                        songLyricsView.hideLyrics();
                    } else {
                        songLyricsView.showLyrics(Constants.selectedSongToPlay, false);
                        ((Main) getActivity()).slidingLayout.setScrollableView(songLyricsView.lyricsInnerContainer);
                    }

                }
            }
        });


        // Clicking the small player's repeat button runs its handler; the activity check skips the
        // forward once the fragment is detached.
        repeatBig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    playerView.btnRepeat.performClick();
                }

            }
        });

        //KEEP SCREEN ON
        if (Constants.isKeepScreen) {
            keepScreenBig.setImageResource(R.drawable.screen_keep);
        } else {
            keepScreenBig.setImageResource(R.drawable.screen_dont_keep_light);
        }

        // Keep-screen toggle: flips the static Constants.isKeepScreen, adds or clears
        // FLAG_KEEP_SCREEN_ON on the activity window and swaps the icon. Because the flag is
        // static, a rebuilt fragment starts from the same state through the icon chosen just
        // above.
        keepScreenBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isKeepScreen) {
                    keepScreenBig.setImageResource(R.drawable.screen_dont_keep_light);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Constants.isKeepScreen = false;
                    PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(R.string.dont_keep_screen_on), Toast.LENGTH_SHORT);
                } else {
                    keepScreenBig.setImageResource(R.drawable.screen_keep);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Constants.isKeepScreen = true;
                    PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(R.string.keep_screen_on), Toast.LENGTH_SHORT);
                }

            }
        });

        // Created once per fragment instance; later setViews calls keep this first helper, built
        // with the next and previous views found at that time.
        if (mediaActionHelper == null) {
            mediaActionHelper = new MediaActionHelper(nextBig, previousBig);
        }

        // Next and previous skip the small player and go straight to MusicEventsManager with the
        // activity.
        nextBig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MusicEventsManager.nextEvent(getActivity());

            }
        });

        // Play forwards to the small player's play button; the icons are repainted separately by
        // the play-button UI methods.
        playBig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    playerView.btnPlay.performClick();
                }
            }
        });

        previousBig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MusicEventsManager.previousEvent(getActivity());
            }
        });

        shuffleBig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    playerView.btnShuffle.performClick();
                }
            }
        });

        // The bypass label's click is forwarded to the small player's bypass view, the same way
        // play, repeat and shuffle are.
        bypassBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    playerView.bypass.performClick();
                }
            }
        });

        // Opens the song context menu for the current track; errors while building the menu are
        // caught so the click cannot crash.
        songEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertHelper.showSongContextMenu(new WeakReference<Main>(((Main) getActivity())), Constants.selectedSongToPlay, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Paints the details card with the given color mixed half-way toward black. blendARGB mixes
     * each channel and truncates, so 0xFF80C0FF becomes 0xFF40607F: 0x80 to 0x40, 0xC0 to 0x60,
     * 0xFF to 0x7F, with alpha staying 0xFF.
     */
    public void initHeaderDesign(int color) {

        try {

            //determine for header

            int darkenColor = ColorUtils.blendARGB(color, Color.BLACK, 0.50f);
            carDetailsContainer.setPlainBackColor(darkenColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same half-way blend toward black as initHeaderDesign, applied to the footer container, which
     * is looked up from the root on each call.
     */
    public void initFooterDesign(int color) {

        try {

            //determine for footer
            int darkenColor = ColorUtils.blendARGB(color, Color.BLACK, 0.50f);
            LinearLayout parentFooterContainer = mRootView.findViewById(R.id.footer_container);
            parentFooterContainer.setBackgroundColor(darkenColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes repeat and shuffle state from storage, then installs mirrored listeners on the
     * small and big seek bars, then registers playerView with the activity as its bottom player. A
     * user drag on either bar moves the other bar to the same value, seeks the player there and
     * reports the PLAY state through MediaActionHelper.
     */
    private void initPlayersAndButtons() {

        Log.d(TAG, "initPlayersAndButtons");

        handleSmallPlayerRepeatButtonUi();
        handleSmallPlayerShuffleUi();

        try {
            //REGULAR SEEK BAR
            playerView.songProgressBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    // Only user drags act; setProgress calls, including the mirror call below and
                    // initDurations' updates of the big bar, are not from the user, so the two
                    // bars cannot drive each other in a loop.
                    if (fromUser) {
                        try {

                            // Read only for the logged percentage; a zero duration makes that
                            // value infinite or NaN, and it only reaches the log.
                            float totalDuration = AudioPlayer432.getDuration();

                            Log.d(TAG, "progress: " + value);
                            Log.d(TAG, "totalDuration: " + totalDuration);

                            // Percentage of the track, logged: e.g. value 30000 with a duration
                            // of 120000 gives 25.0.
                            float newProgress = (value / totalDuration) * 100;

                            Log.d(TAG, "newProgress: " + newProgress);

                            //sync progress of other seek bar, whose max is the duration
                            bigSeekBar.setProgress(value);

                            // The bar value is used directly as the seek position, so both bars
                            // must share the player's scale; the true flag is passed through to
                            // the player.
                            MusicService.player.seekTo(value, true);
                            MediaActionHelper.handlePlayState(Constants.PLAY_STATE.PLAY.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            //BIG SEEK BAR
            bigSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    // Mirror of the small bar's listener: a user drag here moves the small bar and
                    // seeks the player.
                    if (fromUser) {
                        try {

                            float totalDuration = AudioPlayer432.getDuration();

                            Log.d(TAG, "progress: " + value);
                            Log.d(TAG, "totalDuration: " + totalDuration);

                            // Logged only; a value of 90000 with a duration of 180000 gives 50.0.
                            float newProgress = (value / totalDuration) * 100;

                            Log.d(TAG, "newProgress: " + newProgress);

                            //sync progress of other seek bar, whose max is the duration
                            playerView.songProgressBar.setProgress(value);

                            MusicService.player.seekTo(value, true);
                            MediaActionHelper.handlePlayState(Constants.PLAY_STATE.PLAY.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            ((Main) getActivity()).setBottomPlayer(playerView);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Full refresh for a newly selected track: rebinds views, shows the details card, then updates
     * the caption, lyrics, play, bypass, repeat and shuffle buttons, cover art, the radio-or-track
     * layout and the favourite icon, in that order. The play-button step also posts the delayed
     * setFullPlayer call, so each refresh asks the activity to show the full player about 500 ms
     * later.
     */
    public void initDetails() {

        Log.d(TAG, "initDetails");

        setViews();

        Log.d(TAG, "title: " + Constants.selectedSongToPlay.getTitle());
        Log.d(TAG, "artist: " + Constants.selectedSongToPlay.getArtist());

        // Only the card's visibility depends on this check; the steps below run for a null song
        // too and rely on their own guards or catches.
        if (Constants.selectedSongToPlay != null) {

            if (carDetailsContainer != null && carDetailsContainer.getVisibility() != View.VISIBLE) {
                carDetailsContainer.setVisibility(View.VISIBLE);
            }

        }

        setFrom();
        handleBigPlayerLyricsUI();
        handleSmallPlayerPlayButtonUi(false);
        handleSmallPlayerSongBypassUi(false, false);
        handleSmallPlayerRepeatButtonUi();
        handleSmallPlayerShuffleUi();
        setOneTimeViewAlbumCover();
        showHideButtonsLayout();
        initFavorites();

    }

    /**
     * Sets the heart icon: a favourite gets the filled icon at full alpha tinted with the stored
     * primary_color, anything else the empty icon at 0.75 alpha tinted with the platform light
     * background. Stations are looked up by stationuuid in favourite_radio_stations and tracks by
     * id through PlayListsManager; a missing or empty station list counts as not a favourite.
     */
    public void initFavorites() {

        Log.d(TAG, "initFavorites");
        try {

            if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {

                StreamingPlaylistItem currentStreamingPlaylistItem = RadioPage.currentStreamingPlaylistItem;
                if (MusicService.localDataBase.getList("favourite_radio_stations") != null && MusicService.localDataBase.getList("favourite_radio_stations").size() > 0) {
                    Log.d(TAG, "initFavorites has favorites: " + MusicService.localDataBase.getList("favourite_radio_stations").size());
                    if (MusicService.localDataBase.getList("favourite_radio_stations").contains(currentStreamingPlaylistItem.getItemJson().optString("stationuuid"))) {
                        Log.d(TAG, "initFavorites contains");
                        songFavorites.setAlpha((float) 1.0);
                        songFavorites.clearColorFilter();
                        songFavorites.setImageResource(R.drawable.ic_favorite);
                        songFavorites.setColorFilter(MusicService.localDataBase.getInt(getActivity(), "primary_color"));
                    } else {
                        Log.d(TAG, "initFavorites not contains");
                        songFavorites.setAlpha((float) 0.75);
                        songFavorites.clearColorFilter();
                        songFavorites.setImageResource(R.drawable.ic_favorite_empty);
                        songFavorites.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.background_light));
                    }
                } else {
                    songFavorites.setAlpha((float) 0.75);
                    songFavorites.clearColorFilter();
                    songFavorites.setImageResource(R.drawable.ic_favorite_empty);
                    songFavorites.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.background_light));
                }
            } else {
                if (Constants.selectedSongToPlay != null && PlayListsManager.isSongInFavorites(getActivity(), Constants.selectedSongToPlay.getId())) {
                    songFavorites.setAlpha((float) 1.0);
                    songFavorites.clearColorFilter();
                    songFavorites.setImageResource(R.drawable.ic_favorite);
                    songFavorites.setColorFilter(MusicService.localDataBase.getInt(getActivity(), "primary_color"));
                } else {
                    songFavorites.setAlpha((float) 0.75);
                    songFavorites.clearColorFilter();
                    songFavorites.setImageResource(R.drawable.ic_favorite_empty);
                    songFavorites.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.background_light));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the big player between the radio and track layouts, then asks the activity's
     * playerView to do the same. For radio, the track-only controls go INVISIBLE, which keeps
     * their space so the row does not reflow; the edit button goes GONE, the tags appear, the seek
     * area's parent is hidden and the next-track row's parent is removed.
     */
    private void showHideButtonsLayout() {

        Log.d(TAG, "showHideButtonsLayout: " + MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG));

        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {

            nextBig.setVisibility(View.INVISIBLE);
            previousBig.setVisibility(View.INVISIBLE);
            repeatBig.setVisibility(View.INVISIBLE);
            shuffleBig.setVisibility(View.INVISIBLE);
            lyricsBig.setVisibility(View.INVISIBLE);
            songEdit.setVisibility(View.GONE);
            carTagsText.setVisibility(View.VISIBLE);
            ((View) playerBigSeekContainer.getParent()).setVisibility(View.INVISIBLE);
            ((View) nextSongView.getParent()).setVisibility(View.GONE);

        } else {

            nextBig.setVisibility(View.VISIBLE);
            previousBig.setVisibility(View.VISIBLE);
            repeatBig.setVisibility(View.VISIBLE);
            shuffleBig.setVisibility(View.VISIBLE);

            songEdit.setVisibility(View.VISIBLE);
            carTagsText.setVisibility(View.GONE);
            ((View) playerBigSeekContainer.getParent()).setVisibility(View.VISIBLE);

            // In track mode the lyrics button follows orientation, as in setViews.
            if (MusicPlayingHelper.getScreenOrientation(new WeakReference<Main>((Main) getActivity())) == Configuration.ORIENTATION_PORTRAIT) {

                if (Constants.selectedSongToPlay != null) {
                    if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                        lyricsBig.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                lyricsBig.setVisibility(View.GONE);
            }

            // The next-track preview is computed only in portrait with a player; with no song or
            // no player its parent is hidden, while in landscape with a player the parent's
            // visibility is left unchanged.
            if (Constants.selectedSongToPlay != null && MusicService.player != null && !MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                if (MusicPlayingHelper.getScreenOrientation(new WeakReference<Main>((Main) getActivity())) == Configuration.ORIENTATION_PORTRAIT) {
                    nextSongView.decideNextSong();
                }
            } else {
                ((View) nextSongView.getParent()).setVisibility(View.GONE);
            }
        }

        ((Main) getActivity()).playerView.showHideButtonsLayout();
    }

    /**
     * Feeds the big seek bar and the two time labels; TimeUtilities.milliSecondsToTimer reads both
     * arguments as milliseconds. For 185000 and 61000, the bar's max becomes 185000 and its
     * progress 61000. The int casts keep the low 32 bits, so values above 2,147,483,647 would
     * wrap.
     */
    public void initDurations(long totalDuration, long currentDuration) {


        try {

            // carTimeText serves as the marker for unbound views; if it is null, all views are
            // looked up first.
            if (carTimeText == null) {
                setViews();
            }

            //for big player
            bigSeekBar.setMax((int) totalDuration);
            // This setProgress is not a user change, so the big bar's listener does not seek.
            bigSeekBar.setProgress((int) currentDuration);
            carDurationText.setText(TimeUtilities.milliSecondsToTimer(totalDuration));
            //on timer tick
            carTimeText.setText(TimeUtilities.milliSecondsToTimer(currentDuration));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current item's album art into the big cover, the small cover and the player view's
     * cover, each falling back to bitmapId on error. Returns early when no song is selected or the
     * views are unbound.
     */
    public void setOneTimeViewAlbumCover() {

        Log.d(TAG, "setOneTimeViewAlbumCover");

        if (Constants.selectedSongToPlay == null) {
            Log.d(TAG, "song is null");
            return;
        }

        if (songBigCover == null) {
            Log.d(TAG, "songBigCover is null");
            return;
        }

        Object bitmapId = ImagesHelper.getDefaultCover();

        try {

            if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                bitmapId = R.drawable.ic_radio_432_small;
            }

            // Clearing each target first cancels any load still pending for the previous item, so
            // an older image cannot land over the new one.
            Glide.with(getActivity()).clear(songBigCover);
            Glide.with(getActivity()).clear(songCover);
            Glide.with(getActivity()).clear(playerView.albumCover);

            // Every view falls back to bitmapId when the art fails to load: the radio icon while
            // radio is active, otherwise the default cover.
            Glide.with(getActivity()).load(Constants.selectedSongToPlay.getAlbumArtForDisplay()).error(Glide.with(getActivity()).load(bitmapId)).transition(DrawableTransitionOptions.withCrossFade()).into(songBigCover);
            // The small cover crops to fill and fades in over 3000 ms instead of the default
            // cross-fade.
            Glide.with(getActivity()).load(Constants.selectedSongToPlay.getAlbumArtForDisplay()).centerCrop().error(Glide.with(getActivity()).load(bitmapId)).transition(DrawableTransitionOptions.withCrossFade(3000)).into(songCover);
            // The player view's cover first shows a thumbnail at half the target size while the
            // full image loads, and uses no transition.
            Glide.with(getActivity()).load(Constants.selectedSongToPlay.getAlbumArtForDisplay()).centerCrop().thumbnail(0.5f).error(Glide.with(getActivity()).load(bitmapId)).into(playerView.albumCover);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tints the title, album and both time labels with the given color; unbound views throw and
     * the error is only printed.
     */
    public void decidePrimaryColorsAccordingToSong(int primaryColor) {

        Log.d(TAG, "decidePrimaryColorsAccordingToSong");


        try {

            carSongText.setTextColor(primaryColor);
            carAlbumText.setTextColor(primaryColor);
            carDurationText.setTextColor(primaryColor);
            carTimeText.setTextColor(primaryColor);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the color, tints the transport, keep-screen and next-playlist icons, then restyles
     * the seek bar with a copy mixed half-way toward black.
     */
    public void decideSecondaryColorsAccordingToSong(int secondaryColor) {

        Log.d(TAG, "decideSecondaryColorsAccordingToSong");

        try {

            // Must be stored before initProgressDesign below, which reads the field as well as its
            // argument.
            this.secondaryColor = secondaryColor;

            nextBig.setColorFilter(secondaryColor);
            nextBig.setColorFilter(secondaryColor);
            previousBig.setColorFilter(secondaryColor);
            repeatBig.setColorFilter(secondaryColor);
            shuffleBig.setColorFilter(secondaryColor);

            playBig.setColorFilter(secondaryColor);
            keepScreenBig.setColorFilter(secondaryColor);
            ((ImageView) nextSongView.findViewById(R.id.next_playlist)).setColorFilter(secondaryColor);

            int darkenSecondary = ColorUtils.blendARGB(secondaryColor, Color.BLACK, 0.50f);

            initProgressDesign(darkenSecondary);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the player into radio mode: binds views if needed, hides lyrics, shows the pause icon,
     * switches to the radio layout, and refreshes the texts, the play button and the cover, then
     * hands the item to playerView.updateRadio. The play-button step posts the delayed
     * setFullPlayer call.
     */
    public void radioStartUI() {

        try {

            if (Constants.selectedSongToPlay != null) {
                Log.d(TAG, "radioStartUI");
                Log.d(TAG, "title:" + Constants.selectedSongToPlay.getTitle());
                Log.d(TAG, "artist:" + Constants.selectedSongToPlay.getArtist());
                Log.d(TAG, "link:" + Constants.selectedSongToPlay.getAlbumArtLink());
            }

            // repeatBig serves as the unbound-views marker here.
            if (repeatBig == null) {
                setViews();
            }


            songLyricsView.hideLyrics();

            // Set to pause directly; handleSmallPlayerPlayButtonUi below then recomputes the big
            // icon from the player state.
            playBig.setImageResource(R.drawable.btn_pause);

            showHideButtonsLayout();

            handleSmallPlayerTextUI();
            handleSmallPlayerPlayButtonUi(false);
            setOneTimeViewAlbumCover();


            playerView.updateRadio(Constants.selectedSongToPlay);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebinds views on every call, restores the layout for the current item and repaints the play
     * button with setPlay true. The block below posts another setFullPlayer request on the details
     * card, 500 ms later.
     */
    public void radioStopUI() {

        try {

            Log.d(TAG, "radioStopUI");
            setViews();
            showHideButtonsLayout();
            handleSmallPlayerPlayButtonUi(true);

            //open player automatically
            if (getActivity() != null) {

                // Posted through a view so the runnable runs on the main thread after the delay;
                // failures inside it, such as the fragment being detached by then, are swallowed.
                carDetailsContainer.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            ((Main) getActivity()).setFullPlayer();
                        } catch (Exception e) {
                        }

                    }
                }, 500L);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends a song-played analytics event with the current artist and title on every call, then
     * reloads the lyrics when the panel is open; when it is closed or unbound,
     * Constants.disableGestures is reset to false. A null song throws before any of this, and the
     * error is logged under its own tag.
     */
    public void handleBigPlayerLyricsUI() {

        try {

            AnalyticsHelper.SongPlayedEvent(getActivity(), Constants.selectedSongToPlay.getArtist(), Constants.selectedSongToPlay.getTitle());

            if (songLyricsView != null) {
                if (songLyricsView.getVisibility() == View.VISIBLE) {
                    songLyricsView.showLyrics(Constants.selectedSongToPlay, false);
                } else {
                    Constants.disableGestures = false;
                }
            } else {
                Constants.disableGestures = false;
            }

        } catch (Exception e) {
            try {
                Log.d("Playing Button", e.toString());

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Sets the title, the album and, for radio, the station tags, each in its own try so one
     * failure does not skip the rest. The title also gets a one-shot layout listener that turns it
     * into an endlessly scrolling single line once its width is known.
     */
    public void handleBigPlayerTextUI() {

        try {
            carSongText.setText(Constants.selectedSongToPlay.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            carSongText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    try {
                        // The width is fixed at one less than the measured width, so 720 becomes
                        // 719, before the marquee settings are applied.
                        int viewWidth = carSongText.getMeasuredWidth() - 1;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                carSongText.getLayoutParams();
                        params.width = viewWidth;
                        carSongText.setLayoutParams(params);
                        // A marquee only scrolls while the view is selected or focused, so
                        // selection is turned on here; a repeat limit of -1 scrolls forever.
                        carSongText.setSelected(true);
                        carSongText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        carSongText.setSingleLine(true);
                        carSongText.setMarqueeRepeatLimit(-1);
                        // Removed after the first pass, so each call to this method adjusts the
                        // width once.
                        carSongText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Exception e) {

                        e.printStackTrace();

                    }


                }
            });
        } catch (Exception e) {

            e.printStackTrace();

        }

        try {
            carAlbumText.setText(Constants.selectedSongToPlay.getAlbum());

            // Tags come from the station held by RadioPage, not from the selected item.
            if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                StreamingPlaylistItem item = RadioPage.currentStreamingPlaylistItem;
                carTagsText.setText(item.getItemTags());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the big play icon in priority order: anything playing shows pause; an active but
     * paused radio shows play; an existing player that is not paused shows pause; otherwise play.
     * The last two branches both show play, so setPlay does not change the icon.
     */
    public void handleBigPlayerPlayButtonUi(boolean setPlay) {
        try {

            Log.d(TAG, "handleBigPlayerPlayButtonUi setPlay" + setPlay);

            // The state flags are read before the fallback binding below, so they do not depend on
            // the views.
            boolean radioActive = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
            boolean radioPaused = MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay);
            boolean isPlayerActive = MusicService.player != null;
            boolean isPlayerPaused = MusicService.player != null && MusicService.player.isPlayerPaused();

            if (playBig == null) {
                setViews();
            }

            if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {//When song or radio is on screen & is playing
                playBig.setImageResource(R.drawable.btn_pause);
            } else if (radioActive && radioPaused) {
                playBig.setImageResource(R.drawable.btn_play);
            } else if (isPlayerActive && !isPlayerPaused) {

                playBig.setImageResource(R.drawable.btn_pause);

            } else if (setPlay) {
                playBig.setImageResource(R.drawable.btn_play);
            } else {
                playBig.setImageResource(R.drawable.btn_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps Constants.repeatMode to the icon: 1 gives repeat-one, 2 the focused repeat icon, any
     * other value, including 0 or a negative, the plain one. The mode is not reloaded here;
     * handleSmallPlayerRepeatButtonUi does that before calling in.
     */
    public void handleBigPlayerRepeatButton() {

        try {

            if (repeatBig == null) {
                setViews();
            }

            if (Constants.repeatMode == 1) {
                repeatBig.setImageResource(R.drawable.img_btn_repeat_1);
            } else if (Constants.repeatMode == 2) {
                repeatBig.setImageResource(R.drawable.btn_repeat_focused);
            } else {
                repeatBig.setImageResource(R.drawable.btn_repeat);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while detached. Besides the shuffle icon, it decides whether the next-track row
     * is shown, and with it which view the sliding panel scrolls.
     */
    public void handleBigPlayerShuffleButton() {

        try {

            Log.d(TAG, "handleBigPlayerShuffleButton");

            if (getActivity() == null) {
                return;
            }

            if (shuffleBig == null) {
                setViews();
            }

            // && binds tighter than ||, so this reads as (no radio and panel EXPANDED) or panel
            // ANCHORED, and an anchored panel takes this branch even for radio. The branch hands
            // the inner container's list to the panel as its scrollable view and recomputes the
            // next track.
            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && ((Main) getActivity()).slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || ((Main) getActivity()).slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                ((Main) getActivity()).slidingLayout.setScrollableView(bigInnerContainerView.recycler);
                nextSongView.decideNextSong();
            } else {
                ((View) nextSongView.getParent()).setVisibility(View.GONE);
            }


            if (Constants.isShuffle) {
                shuffleBig.setImageResource(R.drawable.btn_shuffle_focused);
            } else {
                shuffleBig.setImageResource(R.drawable.btn_shuffle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the big bypass label from the player's pitch-bypass state: bypassed shows the
     * bypass_440 text, otherwise bypass_432, both passed through getStringByVersion. With no
     * player or no song, the label keeps its old text.
     */
    public void handleBigPlayerBypassButton() {
        try {
            if (bypassBig == null) {
                setViews();
            }

            if (MusicService.player != null) {
                boolean bypassed = MusicService.player.isBypassedPitch();

                if (Constants.selectedSongToPlay != null) {
                    if (bypassed) {
                        bypassBig.setText(getStringByVersion(R.string.bypass_440));
                    } else {
                        bypassBig.setText(getStringByVersion(R.string.bypass_432));
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs only with a selected song: sets the small player's title and album, ignoring any
     * failure there so the big texts still update.
     */
    public void handleSmallPlayerTextUI() {

        try {
            if (Constants.selectedSongToPlay != null) {

                //for text components
                try {
                    playerView.setPlayingText(Constants.selectedSongToPlay.getTitle(), Constants.selectedSongToPlay.getAlbum());

                } catch (Exception e1) {

                }

                handleBigPlayerTextUI();
            }
        } catch (Exception e) {

            e.printStackTrace();

        }


    }

    /**
     * Uses the same priority order as handleBigPlayerPlayButtonUi for the small player's button,
     * then updates the big one; a paused radio also hides the next-track row. Every call then
     * posts a setFullPlayer request 500 ms out, so play-state refreshes from initDetails and
     * radioStartUI also bring up the full player.
     */
    public void handleSmallPlayerPlayButtonUi(boolean setPlay) {
        try {

            Log.d(TAG, "handleSmallPlayerPlayButtonUi: " + setPlay);

            boolean radioActive = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
            boolean radioPaused = MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay);
            boolean isPlayerActive = MusicService.player != null;
            boolean isPlayerPaused = MusicService.player != null && MusicService.player.isPlayerPaused();

            Log.d(TAG, "Radio active: " + radioActive);
            Log.d(TAG, "Radio paused: " + radioPaused);
            Log.d(TAG, "Player active: " + isPlayerActive);
            Log.d(TAG, "Player paused: " + isPlayerPaused);

            if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {//When song or radio is on screen & is playing
                Log.d(TAG, "btn_pause");
                playerView.btnPlay.setImageResource(R.drawable.btn_pause);
            } else if (radioActive && radioPaused) {

                playerView.btnPlay.setImageResource(R.drawable.btn_play);
                Log.d(TAG, "btn_play");

                ((View) nextSongView.getParent()).setVisibility(View.GONE);

            } else if (isPlayerActive && !isPlayerPaused) {

                Log.d(TAG, "btn_pause");
                playerView.btnPlay.setImageResource(R.drawable.btn_pause);

            } else if (setPlay) {
                Log.d(TAG, "btn_play");
                playerView.btnPlay.setImageResource(R.drawable.btn_play);
            } else {
                Log.d(TAG, "btn_play");
                playerView.btnPlay.setImageResource(R.drawable.btn_play);
            }


            handleBigPlayerPlayButtonUi(setPlay);

            //open player automatically
            if (getActivity() != null) {

                // Needs a bound details card; if it is null, the outer catch prints the error
                // after both icons have been set.
                carDetailsContainer.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            ((Main) getActivity()).setFullPlayer();
                        } catch (Exception e) {
                        }

                    }
                }, 500L);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Maps the reloaded mode to the small button with the same 1, 2 and other rule as
     * handleBigPlayerRepeatButton.
     */
    public void handleSmallPlayerRepeatButtonUi() {
        try {


            // The stored value is reloaded on every call, so Constants.repeatMode always matches
            // storage after this.
            Constants.repeatMode = MusicService.localDataBase.getInt("repeat");

            // A detached fragment skips only the small icon; handleBigPlayerRepeatButton below
            // still runs.
            if (getActivity() != null) {

                if (Constants.repeatMode == 1) {
                    playerView.btnRepeat.setImageResource(R.drawable.img_btn_repeat_1);
                } else if (Constants.repeatMode == 2) {
                    playerView.btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
                } else {
                    playerView.btnRepeat.setImageResource(R.drawable.btn_repeat);

                }

            }

            handleBigPlayerRepeatButton();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the small bypass label. With forceChangeUI, the label follows forcedBypass instead of
     * the player; bypassed means the bypass_440 text in normal type, otherwise bypass_432 in bold.
     * The big label is then set from the player's real state, not the forced value. Adapters are
     * notified on every call, even when there is no player.
     */
    public void handleSmallPlayerSongBypassUi(boolean forceChangeUI, boolean forcedBypass) {
        try {

            if (MusicService.player != null) {


                boolean playerBypassed = MusicService.player.isBypassedPitch();


                Log.d(TAG, "handleSmallPlayerSongBypassUi: " + playerBypassed);

                if (forceChangeUI) {
                    if (forcedBypass) {
                        playerView.bypass.setText(getStringByVersion(R.string.bypass_440));
                        playerView.bypass.setTypeface(null, Typeface.NORMAL);
                    } else {
                        playerView.bypass.setText(getStringByVersion(R.string.bypass_432));
                        playerView.bypass.setTypeface(null, Typeface.BOLD);
                    }
                } else {
                    if (playerBypassed) {
                        playerView.bypass.setText(getStringByVersion(R.string.bypass_440));
                        playerView.bypass.setTypeface(null, Typeface.NORMAL);
                    } else {
                        playerView.bypass.setText(getStringByVersion(R.string.bypass_432));
                        playerView.bypass.setTypeface(null, Typeface.BOLD);
                    }
                }


                handleBigPlayerBypassButton();
            }

            PlayerUiHelper.notifyAllAdapters(new WeakReference<Main>((Main) getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored shuffle flag into Constants.isShuffle first, so this button and
     * handleBigPlayerShuffleButton read the same value.
     */
    public void handleSmallPlayerShuffleUi() {
        try {
            Constants.isShuffle = MusicService.localDataBase.getBoolean("shuffle");

            if (!Constants.isShuffle) {
                playerView.btnShuffle.setImageResource(R.drawable.btn_shuffle);
            } else {
                Log.d("handleShuffleUi", "Try Shuffle");
                playerView.btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
            }

            handleBigPlayerShuffleButton();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The player query is reached only with a visualiser_select value of 1 and something playing;
     * any other setting value goes to hideVisualizer.
     */
    public void showVisualizer() {

        try {

            if (MusicService.localDataBase.getInt("visualiser_select") == 1) {

                if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                    MusicService.player.isPlayerPlaying();
                }

            } else {
                hideVisualizer();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only; no view is changed.
     */
    public void hideVisualizer() {
        try {
            Log.d(TAG, "hideVisualizer");
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Loads a string resource and, when Constants.whichPitch equals SWITCH_PITCH.NONE or
     * SWITCH_PITCH.LOVE, replaces each 432 in it with 528; for any other pitch the text is
     * returned as stored. replaceAll takes a regular expression, but 432 has no special
     * characters, so it matches literally: a text reading Mode 432 becomes Mode 528.
     */
    private String getStringByVersion(int id) {

        String string = getString(id);

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {

            string = string.replaceAll("432", "528");

        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {

            string = string.replaceAll("432", "528");

        }

        return string;

    }


    /**
     * Returns the activity's extraViewContainer, or prints the error and returns null when the
     * activity is missing or is not a Main.
     */
    public ExtraViewContainer getExtraViewContainer() {

        try {
            return ((Main) getActivity()).extraViewContainer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
