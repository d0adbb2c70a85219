/*
 * Runs the live radio page: it binds its layout, wires the play and stop buttons and a search box,
 * and fills four horizontal station rows (search results, favourites, recents and a ranked list)
 * from streaming playlists. The play paths in this class (search submit, row taps, service
 * requests, playSelectedStation) converge on a click of the play button, whose listener resolves a
 * playlist item, builds a radio Song from it and hands it to the media action helper. Loaders
 * report back through continueLoad with a callback code, and the UI work in each branch there is
 * posted to a view so it runs on that view's thread. The chosen station sits in a static field,
 * and much of the state is read from shared Constants such as the selected song and the
 * subscription flag. init must run before the other methods because it binds every view field they
 * use.
 */
package view.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.StreamingMediaPlayer;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

import managers.UI.AlertHelper;
import managers.UI.ImagesHelper;
import managers.UI.MediaBroadcastManager;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.other.NetworkHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.data.ArrayHelper;
import managers.data.StreamingPlaylistParser;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import view.adapters.grid.RadioStationsAdapter;
import view.containers.CustomCardView;
import view.containers.RecyclerContainer;
import view.custom.RadioStationView;
import view.custom.SubLabelView;

/**
 * Implementing MusicCallback lets the station adapters report taps through onItemClick and
 * onItemLongClick, and lets the loaders started here hand their results to continueLoad.
 */
public class RadioPage extends BasePage implements MusicCallback {
    /**
     * Static, so the chosen station is shared by every RadioPage instance and outlives a single
     * page. Null means no station has been resolved yet; the play listener,
     * recreatePlaylistItemIfNeeded and the selection methods fill it when needed.
     */
    public static StreamingPlaylistItem currentStreamingPlaylistItem;
    public RadioStationView radioStationView;
    /**
     * Each of these four playlists backs one row. Each starts null, is replaced as a whole when
     * its loader reports back through continueLoad, and is re-sorted before it is shown.
     */
    public StreamingPlaylist streamingTop100Playlist;
    public StreamingPlaylist streamingFavouritePlaylist;
    public StreamingPlaylist streamingRecentPlaylist;
    public StreamingPlaylist streamingSearchedPlaylist;
    private CustomCardView mainContainer;
    private AppBarLayout appBarLayout;
    private SubLabelView subLabelView;
    private SearchView streamURL;
    private LinearLayout searchContainer;
    private TextView searchTitle, favoriteTitle, recentsTitle, top100Title, subscriptionDescription;
    private RecyclerContainer searchRadioStations, favoriteRadioStations, recentRadioStations, top100RadioStations;
    private LinearLayout favoriteContainer, recentsContainer, top100Container;
    private ProgressBar progressBar, searchProgressBar;
    private RelativeLayout playStopContainer, radioStationContainer;
    private ImageView playRadio, stopRadio;
    /**
     * Snapshot of what the station card last showed. finishStreamMetaDataLoadingUI compares the
     * live title with currentPlayingRadioTitle to decide whether the card must be rebuilt, and
     * startPlayingRadio clears both so the first metadata update after a new station always
     * rebuilds it.
     */
    private String currentPlayingRadioImageURL, currentPlayingRadioTitle;
    private Song currentPlayingRadioSong;

    /**
     * At most one of these is pending on radioStationContainer: before a new one is posted, the
     * previous one is removed, so a burst of selection or metadata callbacks collapses into the
     * latest one.
     */
    private Runnable containerUIRunnable;
    /**
     * Reloads stream metadata on the thread pool; it only acts while the radio is active.
     */
    private Runnable metaRunnable;

    /**
     * Handle of the pending delayed metadata reload, kept so that a new metadata callback, a new
     * station or stopRadioUI can cancel it before anything else is scheduled.
     */
    private ScheduledFuture<?> scheduledFutureMetaRunnable;
    private String TAG = RadioPage.class.getName();

    /**
     * The three standard View constructors only pass their arguments on; views are bound in init,
     * not here.
     */
    public RadioPage(Context context) {
        super(context);
    }

    public RadioPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        // Inflating with this page as root attaches the fragment_radio children to it, which is
        // what lets the findViewById calls below resolve them.
        inflate(getContext(), R.layout.fragment_radio, this);
        // A failure in this block is only printed, so every view field after the failing lookup
        // stays null.
        try {
            mainContainer = findViewById(R.id.inner_container);
            appBarLayout = findViewById(R.id.list_header_container);
            subLabelView = findViewById(R.id.sub_label_radio);
            streamURL = findViewById(R.id.stream_url);
            searchContainer = findViewById(R.id.top_radio_container);
            searchTitle = findViewById(R.id.top_title);
            searchRadioStations = findViewById(R.id.top_radio_stations);
            radioStationContainer = findViewById(R.id.radio_station_container);
            progressBar = findViewById(R.id.radio_progress);
            searchProgressBar = findViewById(R.id.radio_search_progress);
            radioStationView = findViewById(R.id.radio_station_view);
            playStopContainer = findViewById(R.id.play_stop_container);
            playRadio = findViewById(R.id.play_radio);
            stopRadio = findViewById(R.id.pause_radio);
            favoriteContainer = findViewById(R.id.favourite_container);
            favoriteTitle = findViewById(R.id.favourite_title);
            favoriteRadioStations = findViewById(R.id.favourite_radio_stations);
            recentsContainer = findViewById(R.id.recent_stations_container);
            recentsTitle = findViewById(R.id.recent_stations_title);
            recentRadioStations = findViewById(R.id.recent_stations_radio_stations);
            subscriptionDescription = findViewById(R.id.subscribe_description);
            top100Container = findViewById(R.id.top_100_container);
            top100Title = findViewById(R.id.top_100_title);
            top100RadioStations = findViewById(R.id.top_100_radio_stations);

            // A max of 100 gives the bar a percentage scale. It starts hidden and is shown only by
            // the delayed task in startProgress.
            progressBar.setMax(100);
            progressBar.setVisibility(GONE);
            // Tinting needs the four row containers, so it runs only after they are bound above.
            setStationsContainerColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Resuming does no work of its own; it rebuilds the page state through restartViews.
        restartViews();
    }

    @Override
    public void restartViews() {
        // The order matters: initializeUIElements first sets the play or stop state and the
        // listeners, then loading of the ranked station list starts with this page as callback,
        // and makeSureRadioPlayUI reconciles the card last.
        try {
            initializeUIElements();
            Log.d(TAG, "Radio Fragment Visible");
            StreamingMediaPlayer.loadRadioStations(getContext(), this, streamingTop100Playlist);
            makeSureRadioPlayUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same translucent tint to each row container; each container gets its own wrapped
     * drawable from the call below.
     */
    public void setStationsContainerColor() {
        setStationsContainerColor(searchContainer);
        setStationsContainerColor(favoriteContainer);
        setStationsContainerColor(recentsContainer);
        setStationsContainerColor(top100Container);
    }

    /**
     * Wraps the white_rounded drawable and tints it with the color that ImagesHelper.adjustAlpha
     * derives from the primary color and a 0.25 factor. A null container makes setBackground
     * throw; the exception is printed here, and the other containers are still tinted because each
     * is handled in a separate call.
     */
    private void setStationsContainerColor(View view) {
        try {
            Drawable drawableResource = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.white_rounded));
            DrawableCompat.setTint(drawableResource, ImagesHelper.adjustAlpha(0.25f, Constants.primaryColor));
            view.setBackground(drawableResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search is wired at once, but the subscription label, description and subscribe button are
     * shown or hidden only after a 2000 ms delay, using the subscription flag as it stands at that
     * moment. refreshAllAdapters then reloads every row, since the favourites and recents rows
     * also depend on that flag.
     */
    public void makeSubscribed() {
        Log.d(TAG, "makeSubscribed?");
        implementSearch();
        // The delayed task only posts to this view, so the visibility changes and the row refresh
        // run on the view's thread rather than on the pool thread.
        ThreadPoolManager.getThreadPoolManager().runDelayedTask(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (Constants.subscriptionActivated) {
                            Log.d(TAG, "makeSubscribed");
                            subLabelView.setVisibility(GONE);
                            subscriptionDescription.setVisibility(GONE);
                            findViewById(R.id.subscribe_radio).setVisibility(GONE);
                        } else {
                            subLabelView.setVisibility(VISIBLE);
                            subscriptionDescription.setVisibility(VISIBLE);
                            findViewById(R.id.subscribe_radio).setVisibility(VISIBLE);
                        }
                        refreshAllAdapters();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Runs on every resume. Because setOnClickListener replaces the previous listener, the
     * listeners set below are renewed each time rather than stacked. The card state comes first,
     * from whether the selected song is an active radio.
     */
    private void initializeUIElements() {
        try {
            if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                startRadioUI(false);
            } else {
                stopRadioUI();
            }
            // Search results stay visible across a resume only if the box still holds text and a
            // search playlist exists; otherwise the row is hidden, for example after an empty box
            // or before any search has returned.
            if (streamURL.getQuery().length() > 0 && streamingSearchedPlaylist != null) {
                searchContainer.setVisibility(VISIBLE);
            } else {
                searchContainer.setVisibility(GONE);
            }
            // The play path: check the network, pause a non-radio song, turn a raw stream path
            // typed in the box into an item when no station is chosen, stop the current stream,
            // clear the selected song and start playing.
            playRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When offline, a toast is shown and the listener returns before anything
                        // is stopped, so whatever is already playing goes on.
                        if (NetworkHelper.isNetworkOffline(getContext())) {
                            PlayerUiHelper.showSpecialToast(getContext(), "Network Offline..", Toast.LENGTH_SHORT);
                            return;
                        }
                        // A song that is not a live radio object is paused first; a playing live
                        // radio is left to the stopStreaming call below.
                        if (Constants.selectedSongToPlay != null) {
                            if (!MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                                MusicEventsManager.pauseEvent(getContext(), false, false);
                            }
                        }
                        // When no station is chosen and the box holds a live-radio path, a
                        // placeholder item is built from that text. For example, a pasted stream
                        // address is played directly without choosing a station from a row.
                        if (currentStreamingPlaylistItem == null && MusicPlayingHelper.isLiveRadioPath(streamURL.getQuery().toString())) {
                            Log.d(TAG, "No Query, Play Directly");
                            currentStreamingPlaylistItem = StreamingPlaylistParser.createDummyStreamingPlaylistItem(getContext(), streamURL.getQuery().toString());
                        }
                        MediaActionHelper.stopStreaming(getContext(), false);
                        if (getContext() != null) {
                            // The selected song is cleared before startPlayingRadio runs, so on
                            // this path that method's branch that reads the selected live radio
                            // song has no song to read; the URL must come from the item or the
                            // ranked list.
                            Constants.selectedSongToPlay = null;
                            startPlayingRadio();
                        } else {
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "Network Offline...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The shared loading flag is cleared before the stop broadcast, so the RADIO_SELECTED
            // branch of continueLoad, which skips playing while the flag is set, is not left
            // blocked by a load that is being abandoned.
            stopRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AudioPlayer432.isLoading = false;
                        MediaBroadcastManager.stopRadio(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The sub label opens the subscription view. The subscribe button and taps on stations
            // beyond the allowed count reuse this listener through performClick.
            subLabelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getExtraViewContainer().initSubscriptionView();
                }
            });

            // makeSubscribed runs last so that its search wiring and its delayed label update work
            // on views already set up above.
            makeSubscribed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a subscription, the search box is enabled, made focusable and fully opaque, and given a
     * fresh query listener. Without one, the box is left as it is and only the subscribe button is
     * routed to the sub label.
     */
    public void implementSearch() {
        try {
            if (Constants.subscriptionActivated) {
                streamURL.setEnabled(true);
                streamURL.setFocusableInTouchMode(true);
                streamURL.setFocusable(true);
                streamURL.setAlpha(1f);
                streamURL.setOnQueryTextListener(null);
                streamURL.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        if (query.length() > 0) {
                            Log.d(TAG, "Start Query: " + query);
                            // The chosen item is cleared first, so a direct play uses the new
                            // placeholder and a search does not keep the old station as the
                            // current one.
                            currentStreamingPlaylistItem = null;
                            if (StreamingPlaylistParser.checkIfAudio(query) || MusicPlayingHelper.isLiveRadioPath(query)) {
                                Log.d(TAG, "No Query, Play Directly");
                                searchContainer.setVisibility(GONE);
                                currentStreamingPlaylistItem = StreamingPlaylistParser.createDummyStreamingPlaylistItem(getContext(), query);
                                // performClick goes through the play listener, so the network
                                // check and the stopping of the previous stream happen just as
                                // they do for a tap.
                                playRadio.performClick();
                            } else {
                                Log.d(TAG, "Query, Search for Query");
                                // For the query "jazz" the title becomes the localized results
                                // label followed by " jazz". The spinner appears after 200 ms and
                                // hides itself after 1200 ms even if results are late; the
                                // RADIO_SEARCH branch of continueLoad is where search results are
                                // shown.
                                searchTitle.setText(getContext().getString(R.string.search_radio_results) + " " + query);
                                searchContainer.setVisibility(VISIBLE);
                                startSearchProgress();
                                StreamingMediaPlayer.searchRadioStations(getContext(), RadioPage.this, streamingSearchedPlaylist, query);
                            }
                        } else {
                            // An empty submit hides the results row, clears its title and stops
                            // the spinner.
                            Log.d(TAG, "No Query");
                            searchTitle.setText("");
                            searchContainer.setVisibility(GONE);
                            stopSearchProgress();
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Typing alone starts no search, so results stay until the next submit;
                        // only a box emptied to zero characters hides the row at once.
                        if (newText.length() <= 0) {
                            Log.d(TAG, "No Query");
                            searchTitle.setText("");
                            searchContainer.setVisibility(GONE);
                            stopSearchProgress();
                        }
                        return false;
                    }
                });
            } else {
                // Without a subscription the subscribe button behaves as a tap on the sub label.
                findViewById(R.id.subscribe_radio).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subLabelView.performClick();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stream URL is chosen by priority, then the item is restored if needed, stored as a
     * recent, turned into a radio Song and played. Pending container and metadata tasks of the
     * earlier station are then dropped, a new metadata load starts, and the play UI is checked
     * again one second later.
     */
    public void startPlayingRadio() {
        Log.d(TAG, "Start Playing Radio");
        startProgress();
        String currentStreamFullPath = null;
        try {
            //switch view if needed
            if (((Main) getContext()).viewPager != null && ((Main) getContext()).viewPager.getCurrentItem() != Constants.TYPE_FRAGMENT.RADIO.getValue()) {
                ((Main) getContext()).viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.RADIO.getValue(), false);
            }
            if (currentStreamingPlaylistItem != null && currentStreamingPlaylistItem.getItemUrl() != null) {
                Log.d(TAG, "currentStreamingPlaylistItem url: " + currentStreamingPlaylistItem.getItemUrl());
            }
            // Priority example: if the current item can be streamed, its URL wins; otherwise, if
            // the selected song is a live radio object, its path; otherwise, if the ranked list
            // can be streamed, the URL of its item 0. With none of these and no item, the method
            // returns, and the progress bars still hide through the stopProgress that
            // startProgress scheduled at 1200 ms.
            if (StreamingMediaPlayer.isStreamingPossibleForItem(getContext(), currentStreamingPlaylistItem)) {
                currentStreamFullPath = currentStreamingPlaylistItem.getItemUrl();
                Log.d(TAG, "currentStreamFullPath from currentStreamingPlaylistItem");
            } else if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                currentStreamFullPath = Constants.selectedSongToPlay.getPath();
                Log.d(TAG, "currentStreamFullPath from selectedSongToPlay");
            } else if (StreamingMediaPlayer.isStreamingPossible(null, streamingTop100Playlist)) {
                currentStreamFullPath = streamingTop100Playlist.getPlaylistItems().get(0).getItemUrl();
                Log.d(TAG, "currentStreamFullPath from getPlaylistItems");
            } else if (currentStreamingPlaylistItem == null) {
                Log.d(TAG, "currentStreamFullPath from NONE");
                return;
            }
            Log.d(TAG, "currentStreamFullPath: " + currentStreamFullPath);
            // Fills currentStreamingPlaylistItem from the playlists when it is still null, for
            // example with the ranked-list item matching the item 0 URL chosen above.
            recreatePlaylistItemIfNeeded(currentStreamFullPath);
            //oops we have a problem
            if (currentStreamingPlaylistItem == null) {
                // No item could be resolved, so nothing is stored as recent and no new song is
                // built here.
                return;
            }
            //adding recent
            StorageHelper.putRecentRadioStation(getContext(), currentStreamingPlaylistItem, this);
            currentPlayingRadioSong = SongsQueryManager.createRadioSong(getContext(), currentStreamFullPath);
            currentPlayingRadioSong.setId(String.valueOf(currentStreamingPlaylistItem.getId()));
            currentPlayingRadioSong.setAlbumArtLink(currentStreamingPlaylistItem.getItemIcon() != null ? currentStreamingPlaylistItem.getItemIcon().replace("http:", "https:") : null);
            currentPlayingRadioSong.setTitle(currentStreamingPlaylistItem.getItemName());
            currentPlayingRadioSong.setBitrate(currentStreamingPlaylistItem.getItemBitRate());
            currentPlayingRadioSong.setVotes(currentStreamingPlaylistItem.getItemVotes());
            currentPlayingRadioSong.setFormat(currentStreamingPlaylistItem.getItemExtension());
            // Display art is reset to null, leaving only the link set above.
            currentPlayingRadioSong.setAlbumArtForDisplay(null);

            Log.d(TAG, "start from: " + currentPlayingRadioSong.getPath());
            Log.d(TAG, "start with current title: " + currentPlayingRadioSong.getTitle());
            Log.d(TAG, "start with current artist: " + currentPlayingRadioSong.getArtist());
            Log.d(TAG, "start with current art: " + currentPlayingRadioSong.getAlbumArtLink());
        } catch (Exception ignore) {

        }
        try {
            // The widget update flag is raised before playSong is called.
            Constants.forceUpdateWidget = true;
            MediaActionHelper.playSong(getContext(), currentPlayingRadioSong);
            //cleanup
            currentPlayingRadioImageURL = null;
            currentPlayingRadioTitle = null;
            // A pending selection or metadata UI runnable of the earlier station is dropped, so it
            // cannot run after the new stream has started.
            if (containerUIRunnable != null) {
                radioStationContainer.removeCallbacks(containerUIRunnable);
            }
            //cleanup
            try {
                // Cancels the pending 10000 ms metadata reload of the earlier stream; a failure is
                // printed and does not stop the rest of the setup.
                ThreadPoolManager.getThreadPoolManager().removeDelayedTask(scheduledFutureMetaRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //loading data
            StreamingMediaPlayer.loadExtraSongDataIfNeeded(RadioPage.this);
            initRecentsIfNeeded();
            //check the play UI again after a delay
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        makeSureRadioPlayUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the progress bars are hidden through stopProgress rather than left to the
            // 1200 ms timeout.
            stopProgress();
        }
    }

    /**
     * When the radio is active and not paused, the radio page is recorded as the page to return to
     * (saved under which_fragment), extra media info is requested, layout colors are decided on
     * the thread pool, and the card starts its playing state. In any other case the card is set to
     * not playing.
     */
    public void makeSureRadioPlayUI() {
        try {
            Log.d(TAG, "makeSureRadioPlayUI");
            if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && !(MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay))) {
                Constants.whichFragment = Constants.TYPE_FRAGMENT.RADIO.getValue();
                MusicService.localDataBase.putInt("which_fragment", Constants.whichFragment);
                Log.d(TAG, "make sure play");
                MusicPlayingHelper.getExtraMediaInfo(new WeakReference<>((Main) getContext()));
                // The layout color decision runs on the thread pool rather than inline on this
                // thread.
                ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                    @Override
                    public void run() {
                        ((Main) getContext()).decideLayoutColorsAccordingToSong();
                    }
                });
                if (currentStreamingPlaylistItem != null) {
                    // Visible bars mean the card is already in its playing state, so setPlay is
                    // skipped and an ongoing play display is not restarted.
                    if (radioStationView.visualiserBarsView.getVisibility() != View.VISIBLE) {
                        try {
                            radioStationView.visualiserBarsView.setColor(Constants.primaryWidgetColor);
                            radioStationView.setPlay(currentStreamingPlaylistItem.getItemUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                radioStationView.setNotPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the title and, only while none is held, the image URL from the selected song. It then
     * may reset the big player's radio UI, restores the station item if it is missing, sends a
     * play-action update to the music service, sets the big station card and finally starts the
     * big player's radio UI.
     */
    public void startRadioUI(boolean isUserInteraction) {
        try {
            Log.d(TAG, "startRadioUI");
            Log.d(TAG, "userInteraction: " + isUserInteraction);
            Log.d(TAG, "isRadioPaused: " + MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay));
            // Without a selected song nothing is taken, so the title snapshot keeps its old value.
            if (Constants.selectedSongToPlay == null) {
                Log.d(TAG, "selectedSongToPlay is null");
                return;
            }
            currentPlayingRadioTitle = Constants.selectedSongToPlay.getTitle();
            // Once set, the image URL is kept through later title changes and is cleared only in
            // startPlayingRadio.
            if (currentPlayingRadioImageURL == null) {
                currentPlayingRadioImageURL = Constants.selectedSongToPlay.getAlbumArtLink();
            }

            Log.d(TAG, "startRadioUI currentPlayingRadioTitle: " + currentPlayingRadioTitle);
            Log.d(TAG, "startRadioUI currentPlayingRadioImage: " + currentPlayingRadioImageURL);

            // && binds tighter than ||, so this reads isUserInteraction || (active && not paused).
            // With true the reset always runs; with false it runs only while the radio is active
            // and not paused.
            if (isUserInteraction || MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && !(MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay))) {
                ((Main) getContext()).bigPlayerFragment.radioStopUI();
            }
            //restore
            if (currentStreamingPlaylistItem == null && MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                recreatePlaylistItemIfNeeded(Constants.selectedSongToPlay.getPath());
            }
            IntentManager.startMusicServiceWithSpecificUpdate(getContext(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue(), TAG);
            radioStationView.setBigStation(this, currentStreamingPlaylistItem);
            ((Main) getContext()).bigPlayerFragment.radioStartUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step sits in its own try block, so one failing step does not stop the rest; the method
     * always ends by setting the card to not playing and refreshing every row.
     */
    public void stopRadioUI() {
        Log.d(TAG, "stopRadioUI");
        try {
            // Cancels the pending metadata reload so it does not fire after the stop.
            if (scheduledFutureMetaRunnable != null) {
                ThreadPoolManager.getThreadPoolManager().removeDelayedTask(scheduledFutureMetaRunnable);
            }
        } catch (Exception ignore) {
        }
        try {
            ((Main) getContext()).bigPlayerFragment.radioStopUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getContext() != null) {
                ((Main) getContext()).playerView.showHideButtonsLayout();
                ((Main) getContext()).hideVisualizer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        radioStationView.setNotPlay();
        refreshAllAdapters();
    }

    /**
     * Expands the app bar, stops the search spinner, shows both progress bars after 200 ms and
     * calls stopProgress at 1200 ms, which hides them 200 ms later. In time: shown at t=200, stop
     * requested at t=1200, hidden at t=1400.
     */
    public void startProgress() {
        try {
            Log.d(TAG, "startProgress");
            if (getContext() != null) {
                appBarLayout.setExpanded(true, true);
                stopSearchProgress();
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(VISIBLE);
                        ((Main) getContext()).playerView.radioProgressBar.setVisibility(VISIBLE);
                    }
                }, 200);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopProgress();
                    }
                }, 1200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles the play UI first, then hides the progress bars.
     */
    public void stopProgressIfNeeded() {
        makeSureRadioPlayUI();
        stopProgress();
    }

    /**
     * The hide is delayed by the same 200 ms as the show in startProgress. Both are posted to the
     * same view, and a handler runs tasks due at the same time in posting order, so a stopProgress
     * called right after startProgress still runs after the show.
     */
    public void stopProgress() {
        try {
            Log.d(TAG, "stopProgress");
            if (getContext() != null) {
                //stop progress bar
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(GONE);
                            ((Main) getContext()).playerView.radioProgressBar.setVisibility(GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same timing as startProgress, for the search spinner only: shown at t=200 and stopped at
     * t=1200, which hides it at t=1400.
     */
    public void startSearchProgress() {
        try {
            Log.d(TAG, "startSearchProgress");
            if (getContext() != null) {
                searchProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchProgressBar.setVisibility(VISIBLE);
                    }
                }, 200);
                searchProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSearchProgress();
                    }
                }, 1200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delayed by 200 ms like the show, so a stop issued just after a start still runs last.
     */
    public void stopSearchProgress() {
        try {
            Log.d(TAG, "stopSearchProgress");
            if (getContext() != null) {
                //stop progress bar
                searchProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            searchProgressBar.setVisibility(GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After 200 ms the play button is clicked. With reset true the chosen item is cleared first,
     * so the play path resolves a station again, from a live-radio path in the search box or else
     * from the ranked list.
     */
    public void startRadioByService(final boolean reset) {
        playRadio.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (reset) {
                        currentStreamingPlaylistItem = null;
                    }
                    playRadio.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);

    }

    /**
     * After 200 ms the stop button is clicked, so a service stop goes through the same path as a
     * user tap.
     */
    public void stopRadioByService() {
        Log.d(TAG, "stopRadioByService");
        stopRadio.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    stopRadio.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Acts only while the radio is active and not paused: a blank title is filled with the station
     * name, a visible progress bar is hidden, the card is rebuilt when the title snapshot is null
     * or differs from the live title, and a play-action update is sent to the music service.
     */
    private void finishStreamMetaDataLoadingUI() {
        if (getContext() == null) {
            return;
        }
        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && !MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
            try {
                // Only a non-null empty title such as "" is replaced by the station name; a null
                // title is left as it is.
                if (Constants.selectedSongToPlay.getTitle() != null && Constants.selectedSongToPlay.getTitle().length() == 0) {
                    Constants.selectedSongToPlay.setTitle(currentStreamingPlaylistItem.getItemName());
                }
                if (progressBar.getVisibility() == VISIBLE) {
                    stopProgress();
                }
                Log.d(TAG, "finishStreamMetaDataLoadingUI: " + Constants.selectedSongToPlay.getTitle());
                Log.d(TAG, "currentPlayingRadioTitle: " + currentPlayingRadioTitle);
                Log.d(TAG, "currentPlayingRadioImageURL: " + currentPlayingRadioImageURL);
                try {
                    //if null
                    if (currentPlayingRadioTitle == null) {
                        Log.d(TAG, "currentPlayingRadioImage or currentPlayingRadioTitle is null");
                        startRadioUI(false);
                    } else if (currentPlayingRadioTitle != null && !currentPlayingRadioTitle.equals(Constants.selectedSongToPlay.getTitle())) {
                        //loading UI if new Title available
                        Log.d(TAG, "force currentPlayingRadioTitle: " + currentPlayingRadioImageURL);
                        startRadioUI(false);

                    }
                    //make sure we intialized
                    IntentManager.startMusicServiceWithSpecificUpdate(getContext(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue(), TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks for the path in the ranked, search, recent and favourite playlists in that order, each
     * step only while the item is still null, so the first match wins. If every lookup fails, a
     * placeholder is built from the selected song, not from the path argument.
     */
    private void recreatePlaylistItemIfNeeded(String currentStreamFullPath) {
        if (currentStreamingPlaylistItem == null && streamingTop100Playlist != null) {
            currentStreamingPlaylistItem = StreamingPlaylistParser.getStreamingPlaylistItemBySong(currentStreamFullPath, streamingTop100Playlist);
        }
        if (currentStreamingPlaylistItem == null) {
            currentStreamingPlaylistItem = StreamingPlaylistParser.getStreamingPlaylistItemBySong(currentStreamFullPath, streamingSearchedPlaylist);
        }
        if (currentStreamingPlaylistItem == null && streamingRecentPlaylist != null) {
            currentStreamingPlaylistItem = StreamingPlaylistParser.getStreamingPlaylistItemBySong(currentStreamFullPath, streamingRecentPlaylist);
        }
        if (currentStreamingPlaylistItem == null && streamingFavouritePlaylist != null) {
            currentStreamingPlaylistItem = StreamingPlaylistParser.getStreamingPlaylistItemBySong(currentStreamFullPath, streamingFavouritePlaylist);
        }
        if (currentStreamingPlaylistItem == null) {
            currentStreamingPlaylistItem = StreamingPlaylistParser.createDummyStreamingPlaylistItem(getContext(), Constants.selectedSongToPlay);
        }
    }

    /**
     * Each step checks its own conditions, so calling this when some playlists are empty or not
     * loaded yet only rebuilds the rows that have data.
     */
    public void refreshAllAdapters() {
        //get favourites
        initFavouritesIfNeeded();
        //update recents
        initRecentsIfNeeded();
        //refresh search
        updateSearchRadioStations();
        //refresh top
        updateTop100RadioStations();
    }

    /**
     * The big player's favourites are refreshed first in every case. The row is shown only with a
     * subscription, with hide_radio_favourites off and with a non-empty saved uuid list; it then
     * either loads stations by those uuids or replays the held playlist.
     */
    public void initFavouritesIfNeeded() {
        try {
            ((Main) getContext()).bigPlayerFragment.initFavorites();
            if (Constants.subscriptionActivated && !MusicService.localDataBase.getBoolean("hide_radio_favourites")) {
                if (MusicService.localDataBase.getList("favourite_radio_stations") != null && MusicService.localDataBase.getList("favourite_radio_stations").size() > 0) {
                    Log.d(TAG, "initFavouritesIfNeeded: " + MusicService.localDataBase.getList("favourite_radio_stations").size());
                    if (streamingFavouritePlaylist == null) {
                        StreamingMediaPlayer.loadRadioStationsByUUIDs(getContext(), MusicService.localDataBase.getList("favourite_radio_stations"), Constants.TYPE_CALLBACK.RADIO_FAV_LOADED.getValue(), RadioPage.this);
                    } else {
                        // Replaying the held playlist goes through the same RADIO_FAV_LOADED
                        // branch, so the row is rebuilt the same way without fetching again; that
                        // branch is the only place it is made visible.
                        continueLoad(Constants.TYPE_CALLBACK.RADIO_FAV_LOADED.getValue(), streamingFavouritePlaylist);
                    }
                } else {
                    Log.d(TAG, "init favourites if needed: Hide no data");
                    favoriteContainer.setVisibility(GONE);
                }
            } else {
                Log.d(TAG, "init favourites if needed: Hide");
                favoriteContainer.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as the favourites row, using the hide_radio_recent setting and the
     * recent_radio_stations uuid list.
     */
    public void initRecentsIfNeeded() {
        try {
            if (Constants.subscriptionActivated && !MusicService.localDataBase.getBoolean("hide_radio_recent")) {
                if (MusicService.localDataBase.getList("recent_radio_stations") != null && MusicService.localDataBase.getList("recent_radio_stations").size() > 0) {
                    Log.d(TAG, "initRecentsIfNeeded: " + MusicService.localDataBase.getList("recent_radio_stations").size());
                    if (streamingRecentPlaylist == null) {
                        StreamingMediaPlayer.loadRadioStationsByUUIDs(getContext(), MusicService.localDataBase.getList("recent_radio_stations"), Constants.TYPE_CALLBACK.RADIO_REC_LOADED.getValue(), RadioPage.this);
                    } else {
                        // Replaying the held playlist goes through RADIO_REC_LOADED, which
                        // rebuilds the row without fetching again.
                        continueLoad(Constants.TYPE_CALLBACK.RADIO_REC_LOADED.getValue(), streamingRecentPlaylist);
                    }
                } else {
                    Log.d(TAG, "init recents if needed: Hide no data");
                    recentsContainer.setVisibility(GONE);
                }
            } else {
                Log.d(TAG, "init recents if needed: Hide");
                recentsContainer.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a bound row with a context and a playlist that can be streamed. The field is replaced
     * by its sorted version, a new adapter is set each time, and the current item is then marked
     * and scrolled to.
     */
    public void updateTop100RadioStations() {
        try {
            if (top100RadioStations != null && top100RadioStations.getContext() != null && StreamingMediaPlayer.isStreamingPossible(getContext(), streamingTop100Playlist)) {
                Log.d(TAG, "updateTop100RadioStations");
                streamingTop100Playlist = ArrayHelper.sortStreamingPlayListStations(streamingTop100Playlist);
                // The ranked and search rows pass true as the last adapter argument, while the
                // recents and favourites rows pass false.
                RadioStationsAdapter radioStationsAdapter = new RadioStationsAdapter(top100RadioStations.getContext(), this, streamingTop100Playlist.getPlaylistItems(), true);
                RecyclerContainer.WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(top100RadioStations.getContext(), RecyclerView.HORIZONTAL, false);
                top100RadioStations.showRecycler(radioStationsAdapter, wrapContentLinearLayoutManager);
                if (currentStreamingPlaylistItem != null) {
                    updateRadioStationViewAndAdaptersIfNeeded(currentStreamingPlaylistItem.getId(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild as the ranked row, but without marking or scrolling to the current item.
     */
    public void updateSearchRadioStations() {
        try {
            if (searchRadioStations != null && searchRadioStations.getContext() != null && StreamingMediaPlayer.isStreamingPossible(getContext(), streamingSearchedPlaylist)) {
                Log.d(TAG, "updateSearchRadioStations");
                streamingSearchedPlaylist = ArrayHelper.sortStreamingPlayListStations(streamingSearchedPlaylist);
                RadioStationsAdapter radioStationsAdapter = new RadioStationsAdapter(searchRadioStations.getContext(), this, streamingSearchedPlaylist.getPlaylistItems(), true);
                RecyclerContainer.WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(searchRadioStations.getContext(), RecyclerView.HORIZONTAL, false);
                searchRadioStations.showRecycler(radioStationsAdapter, wrapContentLinearLayoutManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds the station id in each of the four playlists, searching copies of their item lists.
     * Each row holding it rebinds that position and, for a user interaction, scrolls to it; an
     * index of -1 means absent and the row is skipped. For example, id found at 3 in the ranked
     * list only: just that row rebinds position 3.
     */
    private void updateRadioStationViewAndAdaptersIfNeeded(String selectedByItemID, boolean isUserInteraction) {
        try {
            Log.d(TAG, "updateRadioStationViewAndAdaptersIfNeeded: " + selectedByItemID);
            int indexInTop = -1;
            if (streamingTop100Playlist != null) {
                indexInTop = ArrayHelper.indexOfStreamingPlaylistById(new ArrayList<>(streamingTop100Playlist.getPlaylistItems()), selectedByItemID);
            }
            Log.d(TAG, "indexInTop: " + indexInTop);
            int indexInSearch = -1;
            if (streamingSearchedPlaylist != null) {
                indexInSearch = ArrayHelper.indexOfStreamingPlaylistById(new ArrayList<>(streamingSearchedPlaylist.getPlaylistItems()), selectedByItemID);
            }
            Log.d(TAG, "indexInSearch: " + indexInSearch);
            int indexInRecents = -1;
            if (streamingRecentPlaylist != null) {
                indexInRecents = ArrayHelper.indexOfStreamingPlaylistById(new ArrayList<>(streamingRecentPlaylist.getPlaylistItems()), selectedByItemID);
            }
            Log.d(TAG, "indexInRecents: " + indexInRecents);
            int indexInFavourites = -1;
            if (streamingFavouritePlaylist != null) {
                indexInFavourites = ArrayHelper.indexOfStreamingPlaylistById(new ArrayList<>(streamingFavouritePlaylist.getPlaylistItems()), selectedByItemID);
            }
            Log.d(TAG, "indexInFavorite: " + indexInFavourites);
            //top
            if (indexInTop >= 0) {
                top100RadioStations.getAdapter().notifyItemChanged(indexInTop);
                if (isUserInteraction) {
                    top100RadioStations.recycler.scrollToPosition(indexInTop);
                }
            }
            //search
            if (indexInSearch >= 0) {
                searchRadioStations.getAdapter().notifyItemChanged(indexInSearch);
                if (isUserInteraction) {
                    searchRadioStations.recycler.scrollToPosition(indexInSearch);
                }
            }
            //recents
            if (indexInRecents >= 0) {
                recentRadioStations.getAdapter().notifyItemChanged(indexInRecents);
                if (isUserInteraction) {
                    recentRadioStations.recycler.scrollToPosition(indexInRecents);
                }
            }
            //favourites
            if (indexInFavourites >= 0) {
                favoriteRadioStations.getAdapter().notifyItemChanged(indexInFavourites);
                if (isUserInteraction) {
                    favoriteRadioStations.recycler.scrollToPosition(indexInFavourites);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the search playlist as held; it is null until a search result has been stored.
     */
    public StreamingPlaylist getStreamingSearchedPlaylist() {
        return streamingSearchedPlaylist;
    }

    /**
     * The query is cleared without submitting it, so no new search starts, and then the station
     * is played.
     */
    public void playSelectedStation(StreamingPlaylistItem station) {
        currentStreamingPlaylistItem = station;
        streamURL.setQuery("", false);
        // The play listener keeps this non-null item and does not build a placeholder from the
        // search box.
        playRadio.performClick();
    }


    /**
     * Synchronized on this page, so concurrent calls run one at a time. The item is marked
     * selected and its rows rebind without scrolling before the play click.
     */
    public synchronized void playPlaylistItem(StreamingPlaylistItem playlistItem) {
        try {
            currentStreamingPlaylistItem = playlistItem;
            playlistItem.setSelected(true);
            updateRadioStationViewAndAdaptersIfNeeded(currentStreamingPlaylistItem.getId(), false);
            playRadio.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object obj) {
        try {
            Constants.whichFragment = Constants.TYPE_FRAGMENT.RADIO.getValue();
            int stationsNumber = Constants.subscriptionActivated ? Constants.stationsMax : Constants.trialStationsMax;
            Log.d(TAG, "Radio stationsNumber: " + stationsNumber);
            Log.d(TAG, "Radio onItemClick: " + position);
            if (position <= stationsNumber) {
                if (obj != null) {
                    //reset current playing list item listener
                    if (currentStreamingPlaylistItem != null) {
                        currentStreamingPlaylistItem.setSelected(false);
                    }
                    playPlaylistItem((StreamingPlaylistItem) obj);
                }
            } else {
                subLabelView.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object obj) {
        int stationsNumber = Constants.subscriptionActivated ? Constants.stationsMax : Constants.trialStationsMax;
        if (position <= stationsNumber) {
            StreamingPlaylistItem station = (StreamingPlaylistItem) obj;
            AlertHelper.showRadioContextMenu(getContext(), this, station);
        } else {
            subLabelView.performClick();
        }
        return true;
    }

    @Override
    public void continueLoad(int whichCall, final Object obj) {
        try {
            // Replaces any pending container runnable and posts a play of the given item. If the
            // player reports that it is loading when the runnable runs, the selection is dropped,
            // not queued.
            if (whichCall == Constants.TYPE_CALLBACK.RADIO_SELECTED.getValue()) {
                try {
                    if (containerUIRunnable != null) {
                        radioStationContainer.removeCallbacks(containerUIRunnable);
                    }
                    containerUIRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!AudioPlayer432.isLoading) {
                                    playPlaylistItem((StreamingPlaylistItem) obj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    radioStationContainer.post(containerUIRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue()) {
                // Runs on the row's thread and stops the search spinner first. A null result shows
                // an empty row and a no-results toast; otherwise the playlist is stored and the
                // row rebuilt.
                searchRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        stopSearchProgress();
                        if (obj == null) {
                            try {
                                if (searchRadioStations != null && searchRadioStations.getContext() != null) {
                                    RadioStationsAdapter radioStationsAdapter = new RadioStationsAdapter(searchRadioStations.getContext(), RadioPage.this, new ArrayList<StreamingPlaylistItem>(), true);
                                    RecyclerContainer.WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(searchRadioStations.getContext(), RecyclerView.HORIZONTAL, false);
                                    searchRadioStations.showRecycler(radioStationsAdapter, wrapContentLinearLayoutManager);
                                    PlayerUiHelper.showSpecialToast(getContext(), getStringByVersion(R.string.empty_radio_results), Toast.LENGTH_SHORT);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                streamingSearchedPlaylist = (StreamingPlaylist) obj;
                                updateSearchRadioStations();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    }
                });
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_TOP.getValue()) {
                // The field is set on the caller's thread before posting, and the row itself is
                // built later on the view's thread.
                streamingTop100Playlist = (StreamingPlaylist) obj;
                top100Container.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateTop100RadioStations();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_DATA_CHANGED.getValue()) {
                // Drops the pending UI runnable and metadata reload first. If the radio is not
                // active, the method returns before posting anything, so a stale callback has no
                // effect. Otherwise the card update is posted and a metadata reload is scheduled
                // 10000 ms later; if that reload reports back with this code, the cycle repeats
                // while the radio stays active.
                Log.d(TAG, "RADIO_DATA_CHANGED");
                try {
                    if (containerUIRunnable != null) {
                        radioStationContainer.removeCallbacks(containerUIRunnable);
                    }
                    containerUIRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishStreamMetaDataLoadingUI();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    //run only when we listen to radio
                    if (metaRunnable != null) {
                        // Cancelling is skipped only on the first callback, when no reload has
                        // been scheduled yet.
                        ThreadPoolManager.getThreadPoolManager().removeDelayedTask(scheduledFutureMetaRunnable);
                    }
                    metaRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                            if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                                try {
                                    StreamingMediaPlayer.loadExtraSongDataIfNeeded(RadioPage.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        }
                    };
                    if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                        return;
                    }
                    radioStationContainer.post(containerUIRunnable);
                    //reload the meta data after a delay
                    scheduledFutureMetaRunnable = ThreadPoolManager.getThreadPoolManager().runDelayedTask(metaRunnable, 10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_VOTED.getValue() && obj instanceof String[]) {
                // The first array element is the station id; an empty array throws and is caught
                // by the outer handler.
                final String id = ((String[]) obj)[0];
                radioStationView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The voted station's rows rebind, and the card refreshes its vote
                            // display.
                            updateRadioStationViewAndAdaptersIfNeeded(id, false);
                            if (radioStationView != null) {
                                radioStationView.reVote();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_VOTED.getValue() && obj instanceof StreamingPlaylistItem) {
                // Here the rows of the current station are refreshed rather than those of the
                // passed item.
                radioStationView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (currentStreamingPlaylistItem != null) {
                                updateRadioStationViewAndAdaptersIfNeeded(currentStreamingPlaylistItem.getId(), false);
                            }
                            if (radioStationView != null) {
                                radioStationView.reVote();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_REC_LOADED.getValue()) {
                // A null result leaves the row as it was, hidden or showing its earlier stations.
                if (obj == null) {
                    return;
                }
                recentRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The row is made visible only here, after a non-null result; the list
                            // is sorted, set in a new adapter, and the current station marked and
                            // scrolled to.
                            streamingRecentPlaylist = (StreamingPlaylist) obj;
                            recentsContainer.setVisibility(VISIBLE);

                            streamingRecentPlaylist = ArrayHelper.sortStreamingPlayListStations(streamingRecentPlaylist);
                            RadioStationsAdapter radioStationsAdapter = new RadioStationsAdapter(getContext(), RadioPage.this, streamingRecentPlaylist.getPlaylistItems(), false);
                            RecyclerContainer.WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(recentRadioStations.getContext(), RecyclerView.HORIZONTAL, false);
                            recentRadioStations.showRecycler(radioStationsAdapter, wrapContentLinearLayoutManager);
                            //mark the current item if there is one
                            if (currentStreamingPlaylistItem != null) {
                                updateRadioStationViewAndAdaptersIfNeeded(currentStreamingPlaylistItem.getId(), true);
                            }
                            Log.d(TAG, "RADIO_REC_LOADED");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_FAV_LOADED.getValue()) {
                // A null result leaves the favourites row as it was.
                if (obj == null) {
                    return;
                }
                favoriteRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same steps as the recents row: store, show, sort, set a new adapter
                            // and mark the current station.
                            streamingFavouritePlaylist = (StreamingPlaylist) obj;
                            favoriteContainer.setVisibility(VISIBLE);

                            streamingFavouritePlaylist = ArrayHelper.sortStreamingPlayListStations(streamingFavouritePlaylist);
                            RadioStationsAdapter radioStationsAdapter = new RadioStationsAdapter(getContext(), RadioPage.this, streamingFavouritePlaylist.getPlaylistItems(), false);
                            RecyclerContainer.WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(favoriteRadioStations.getContext(), RecyclerView.HORIZONTAL, false);
                            favoriteRadioStations.showRecycler(radioStationsAdapter, wrapContentLinearLayoutManager);
                            //mark the current item if there is one
                            if (currentStreamingPlaylistItem != null) {
                                updateRadioStationViewAndAdaptersIfNeeded(currentStreamingPlaylistItem.getId(), true);
                            }
                            Log.d(TAG, "RADIO_FAV_LOADED");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_REC_CHANGE.getValue()) {
                // Stores the new playlist and then runs initRecentsIfNeeded: with a non-null
                // playlist the row is rebuilt from it, and with null the stations are fetched
                // again from the saved uuids.
                recentRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            streamingRecentPlaylist = (StreamingPlaylist) obj;
                            initRecentsIfNeeded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (whichCall == Constants.TYPE_CALLBACK.RADIO_FAV_CHANGE.getValue()) {
                favoriteRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The old favourites are logged before being replaced by the new ones.
                            // Null (none shown yet) has nothing to log.
                            if (streamingFavouritePlaylist != null) {
                                Log.d(TAG, "favouriteStationPaths: " + streamingFavouritePlaylist.getPlaylistItems().size());
                                for (int i = 0; i < streamingFavouritePlaylist.getPlaylistItems().size(); i++) {
                                    Log.d(TAG, "favouriteStationPaths " + streamingFavouritePlaylist.getPlaylistItems().get(i));
                                }
                            }
                            // The new favourites list is stored before initFavouritesIfNeeded, so
                            // that method reuses it instead of fetching again; with null it
                            // fetches them from the saved uuids.
                            streamingFavouritePlaylist = (StreamingPlaylist) obj;
                            if (streamingFavouritePlaylist != null) {
                                Log.d(TAG, "favouriteStationPaths updated: " + streamingFavouritePlaylist.getPlaylistItems().size());
                                for (int i = 0; i < streamingFavouritePlaylist.getPlaylistItems().size(); i++) {
                                    Log.d(TAG, "favouriteStationPaths updated " + streamingFavouritePlaylist.getPlaylistItems().get(i));
                                }
                            }
                            // Even with a new playlist, the row hides if there is no subscription,
                            // the hide setting is on, or the saved uuid list is empty.
                            initFavouritesIfNeeded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
