/*
 * Hosts one extra panel at a time inside the inflated extraLayout. Each hosted init method first
 * clears whatever is showing with removeAll. It then builds the panel with this container passed
 * in and hands it to showView. showView paints the panel with the theme background, adds it
 * invisible, records it as current and tells the registered OnExtraViewShowListener. Hiding runs
 * the other way: the listener is told first, while the panel is still attached, then removeAll
 * detaches it and drops the references. The subscription and Audius screens are handed to
 * AlertHelper instead.
 */
package view.containers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.alexfu.countdownview.core.TimerConstants;
import com.alexfu.countdownview.widget.CountDownView;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.List;

import managers.UI.AlertHelper;
import managers.callbacks.OnExtraViewShowListener;

import objects.PlayList;
import objects.Song;

import view.custom.AudiusView;
import view.custom.CreditsView;
import view.custom.CustomCountDownView;
import view.custom.EqualizerControlsView;
import view.custom.FoldersSelectionScanView;
import view.custom.MetaDataView;
import view.custom.PlaylistCreationView;
import view.custom.PromoView;
import view.custom.SongSearchView;
import view.custom.SubscriptionView;
import view.pages.PlayListPage;

public class ExtraViewContainer extends RelativeLayout {

	private static String TAG = ExtraViewContainer.class.getName();

	public RelativeLayout extraLayout;
	private MetaDataView metaDataView;
	private SongSearchView songSearchView;
	private CreditsView creditsView;
	private PlaylistCreationView playlistCreationView;
	private CustomCountDownView countDownView;
	private EqualizerControlsView equalizerControlsView;
	private PlayListPage playListPage;
	private PromoView promoView;
	private SubscriptionView subscriptionView;
	private AudiusView audiusView;
	private FoldersSelectionScanView foldersSelectionScanView, foldersSelectionPlaylistView;
	private OnExtraViewShowListener onExtraViewShow;
	/**
	 * The panel most recently passed to showView and the view it was opened from. hideCurrentView
	 * uses them to tell the listener which panel is closing.
	 */
	private View currentFromView, currentView;

	public ExtraViewContainer(Context context) {
		super(context);
		init();
	}

	public ExtraViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExtraViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Every constructor ends here. extraLayout must be found before any init method runs, because
	 * showView and removeAll both dereference it.
	 */
	private void init() {
		inflate(getContext(), R.layout.view_extra_container, this);

		extraLayout = findViewById(R.id.extra_layout);
	}

	public void initMetaDataView(View fromView, Song nextSong) {
		removeAll();
		metaDataView = new MetaDataView(getContext(), this);
		showView(fromView, metaDataView);
		metaDataView.setExistMetaData(nextSong);
	}

	public void initSongSearchView(View fromView) {
		removeAll();
		Log.d(TAG, "initSongSearchView");
		songSearchView = new SongSearchView(getContext(), this);
		showView(fromView, songSearchView);
		songSearchView.implementSearch();
	}

	public void initCountDownView(View fromView) {
		removeAll();
		countDownView = new CustomCountDownView(getContext(), this);
		// With no timer running the countdown starts at zero. Otherwise it is set from
		// TimerConstants.currentMillis and started so that it keeps counting.
		if (!TimerConstants.isTimerRunning) {
			countDownView.setInitialTime(0L);
		} else {
			countDownView.setInitialTime(TimerConstants.currentMillis);
			countDownView.start();
		}

		// Both the listener and the display require the context to be Main. In any other context
		// the panel is still built and kept in countDownView but never added to the layout.
		if (getContext() instanceof Main) {
			countDownView.setListener((Main) getContext());
			showView(fromView, countDownView);
		}
	}

	public void initPlaylistCreationDialog(View fromView, PlayList playlist, boolean isRearrange) {
		removeAll();
		// Rearranging opens the in-container editor directly. Otherwise AlertHelper shows a dialog
		// after removeAll has already emptied the container.
		if (isRearrange)
			initPlaylistCreationView(fromView, playlist, isRearrange);
		else
			AlertHelper.showPlaylistCreationDialog(fromView, this, playlist);
	}

	public void initPlaylistCreationView(View fromView, PlayList playlist, boolean isRearrange) {
		removeAll();
		playlistCreationView = new PlaylistCreationView(getContext(), this);
		showView(fromView, playlistCreationView);
		playlistCreationView.initPlayListView(playlist, isRearrange);
	}

	public void initFolderSelectionPlaylistView(View fromView, PlayList playlist) {
		removeAll();
		foldersSelectionPlaylistView = new FoldersSelectionScanView(getContext(), this);
		showView(fromView, foldersSelectionPlaylistView);
		foldersSelectionPlaylistView.initFoldersSelection(playlist);
	}
	public void initFolderSelectionView(View fromView) {
		removeAll();
		foldersSelectionScanView = new FoldersSelectionScanView(getContext(), this);
		showView(fromView, foldersSelectionScanView);
		foldersSelectionScanView.initFoldersSelection(null);
	}

	public void initEqualizerControlsView(View fromView) {
		removeAll();
		equalizerControlsView = new EqualizerControlsView(getContext(), this);
		showView(fromView, equalizerControlsView);
		equalizerControlsView.initEqualizer();
	}

	public void initCreditsView(View fromView) {
		removeAll();
		creditsView = new CreditsView(getContext(), this);
		showView(fromView, creditsView);
	}

	public void initPlaylistsView(View fromView, final List<String> songs) {

		removeAll();
		playListPage = new PlayListPage(getContext(), this);
		// Unlike the other panels, the playlist page is loaded and given the pending song list
		// before showView adds it.
		playListPage.initPlayLists();
		playListPage.setTempSongsToAddToPlaylist(songs);
		showView(fromView, playListPage);
	}

	public void initPromoView(View fromView) {
		removeAll();
		promoView = new PromoView(getContext(), this);
		showView(fromView, promoView);
	}

	/**
	 * Neither this method nor initAudius calls removeAll or showView, so the current panel and its
	 * tracking fields are not changed here.
	 */
	public void initSubscriptionView() {
		AlertHelper.showSubscriptionView(getContext());
	}

	public void initAudius(View fromView) {
		AlertHelper.showAudiusView(getContext());
	}


	public MetaDataView getMetaDataView() {
		return metaDataView;
	}

	public SongSearchView getSongSearchView() {
		return songSearchView;
	}

	public CountDownView getCountDownView() {
		return countDownView;
	}

	public CreditsView getCreditsView() {
		return creditsView;
	}

	public PlaylistCreationView getPlaylistCreationView() {
		return playlistCreationView;
	}

	public FoldersSelectionScanView getFoldersSelectionScanView() {
		return foldersSelectionScanView;
	}

	public FoldersSelectionScanView getFoldersSelectionPlaylistView() {
		return foldersSelectionPlaylistView;
	}

	public EqualizerControlsView getEqualizerControlsView() {
		return equalizerControlsView;
	}

	/**
	 * Requires MusicService.localDataBase to be set already; unlike the card views, this method
	 * does not create it. The view is added INVISIBLE, and the listener, if any, receives both
	 * views after the panel is attached.
	 */
	private void showView(View fromView, View view) {
		// theme value 0 is the dark theme
		if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
			view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
		} else {
			view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
		}
		view.setVisibility(INVISIBLE);
		currentFromView = fromView;
		currentView = view;
		extraLayout.addView(view);
		if (onExtraViewShow != null)
			onExtraViewShow.showExtraView(fromView, view);
	}

	/**
	 * The listener runs before removeAll, so it still sees the view attached to extraLayout. The
	 * views passed in need not be the current ones.
	 */
	public void hideView(View fromView, View view) {
		if (onExtraViewShow != null)
			onExtraViewShow.hideExtraView(fromView, view);
		removeAll();
	}

	/**
	 * The listener is skipped when nothing is current, for example after an earlier removeAll, but
	 * the layout is cleared either way.
	 */
	public void hideCurrentView() {
		if (onExtraViewShow != null)
			if (currentView != null)
				onExtraViewShow.hideExtraView(currentFromView, currentView);
		removeAll();
	}

	/**
	 * Detaches every child of extraLayout; the nulled fields make their getters return null
	 * afterwards, and hideCurrentView has nothing left to hide.
	 */
	public void removeAll() {
		currentView = null;
		creditsView = null;
		metaDataView = null;
		songSearchView = null;
		playlistCreationView = null;
		countDownView = null;
		equalizerControlsView = null;
		extraLayout.removeAllViews();
	}

	public void setOnExtraViewShowListener(OnExtraViewShowListener onExtraViewShow) {
		this.onExtraViewShow = onExtraViewShow;
	}


	/**
	 * Follows ContextWrapper base contexts until it reaches an Activity. Returns null for a null
	 * context, or when the chain ends in a context that is neither a wrapper nor an Activity.
	 */
	private Activity scanForActivity(Context cont) {
		if (cont == null)
			return null;
		else if (cont instanceof Activity)
			return (Activity) cont;
		else if (cont instanceof ContextWrapper)
			return scanForActivity(((ContextWrapper) cont).getBaseContext());

		return null;
	}

}
