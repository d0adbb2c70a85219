/*
 * Shows the playlist page: four fixed rows (create, recently played, favourites, play next) above
 * a recycler of the user's playlists, and works in one of two modes. In browsing mode, with no
 * dialog and no extra container, taps store the chosen playlist in the static
 * Constants.currentlySelectedPlayList and open it through PlayListsManager.enterPlaylist. In
 * picker mode, built with a LovelyCustomDialog or an ExtraViewContainer, taps add the songs given
 * to setTempSongsToAddToPlaylist to the chosen target and then close that dialog or container.
 * Loading runs from restartViews or initPlayLists into continueLoadPlaylists, which builds the
 * adapter and then binds each fixed row with initPlaylistsHeader.
 */
package view.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.ArrayHelper;
import managers.data.playlists.PlayListsManager;

import objects.Constants;
import objects.PlayList;

import view.adapters.grid.PlayListsSimpleAdapter;
import view.containers.ExtraViewContainer;
import view.containers.MaterialRippleRelativeLayout;

/**
 * Fields such as lovelyCustomDialog, extraViewContainer, fragmentHeader, recyclerContainer and
 * playlistRearrangeContainer come from BasePage; the test of whether lovelyCustomDialog or
 * extraViewContainer is non-null is the picker-mode check used throughout.
 */
public class PlayListPage extends BasePage {

    /**
     * Songs to add in picker mode, copied in by setTempSongsToAddToPlaylist; picker taps that copy
     * it into a LinkedList throw on null, so it must be set before such a tap.
     */
    private List<String> tempSongsToAddToPlaylist;
    private String TAG = PlayListPage.class.getName();

    private ImageView back;
    /**
     * Built again on every continueLoadPlaylists call; the create row reads its item count, so it
     * must be assigned before initPlaylistsHeader runs for CREATE.
     */
    private PlayListsSimpleAdapter playListsSimpleAdapter;

    /**
     * Inflation-style constructors leave both mode fields unset, so the page runs in browsing
     * mode.
     */
    public PlayListPage(Context context) {
        super(context);
    }

    public PlayListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayListPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Picker mode inside a dialog, which is dismissed after a target is tapped.
     */
    public PlayListPage(Context context, LovelyCustomDialog lovelyCustomDialog) {
        super(context);
        this.lovelyCustomDialog = lovelyCustomDialog;
    }

    /**
     * Picker mode inside an extra container, which is hidden after a target is tapped.
     */
    public PlayListPage(Context context, ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
    }

    @Override
    public void onPause() {
        // hidePlaylistRearrange catches its own exceptions, so the base onPause still runs if
        // clearing the panel fails.
        try {
            hidePlaylistRearrange();
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restartViews() {
        Log.d(TAG, "restartViews");
        hidePlaylistRearrange();
        if (Constants.currentlySelectedPlayList != null && getContext() != null) {
            PlayListsManager.enterPlaylist(getContext(), Constants.currentlySelectedPlayList.getId(),false);
        } else {
            initPlayLists();
        }
    }

    public void initPlayLists() {
        // getAllPlayLists runs before continueLoadPlaylists, which reads MusicService.playLists;
        // an exception in either stops the load and is only printed.
        try {
            PlayListsManager.getAllPlayLists(getContext());
            continueLoadPlaylists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void continueLoadPlaylists() {
        try {

            // The fixed rows above the list show favourites, play next and create, which lead
            // MusicService.playLists at indexes 0 to 2, so the list shows the user's playlists only.
            LinkedList<PlayList> userPlayLists = new LinkedList<>(MusicService.playLists.subList(3, MusicService.playLists.size()));
            // Picker mode: the adapter gets an extra true flag, and the header is shown with the
            // add-to-playlist title and a back icon tinted with the primary color.
            if(lovelyCustomDialog!=null|| extraViewContainer !=null){
                playListsSimpleAdapter = new PlayListsSimpleAdapter(getContext(), this, userPlayLists,true);
                fragmentHeader.setVisibility(VISIBLE);
                fragmentHeaderTitle.setText(getStringByVersion(R.string.add_folder_to_playlist));
                fragmentHeaderBack.setColorFilter(Constants.primaryColor);
            }else{
                // Browsing mode: the same adapter without the flag, and no header.
                playListsSimpleAdapter = new PlayListsSimpleAdapter(getContext(), this, userPlayLists);
                fragmentHeader.setVisibility(GONE);
            }

            // With no playlists at all, a create prompt replaces the recycler.
            if (MusicService.playLists == null || MusicService.playLists.isEmpty()) {
                recyclerContainer.showAddItems(this, getStringByVersion(R.string.create_playlist));
            } else {
                recyclerContainer.showRecycler(playListsSimpleAdapter);
            }

            // The saved scroll position is restored only in browsing mode, so a picker always
            // opens at the top.
            if(lovelyCustomDialog==null&& extraViewContainer ==null){
                recyclerContainer.restoreState(bundleRecyclerViewState);
            }

            playlistContainer.setVisibility(VISIBLE);
            // The four fixed rows are bound after the adapter exists; CREATE reads the adapter's
            // count.
            initPlaylistsHeader(Constants.PLAYLIST_IDS.CREATE.getValue());
            initPlaylistsHeader(Constants.PLAYLIST_IDS.RECENTS.getValue());
            initPlaylistsHeader(Constants.PLAYLIST_IDS.FAVORITES.getValue());
            initPlaylistsHeader(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one fixed row chosen by id, an unknown id returns without any change, and in picker
     * mode the recently played row is hidden.
     */
    private void initPlaylistsHeader(final int id) {

        final RelativeLayout listIconContainer;
        final ImageView listIcon;
        final ImageView favIcon;
        final TextView playListName;
        final TextView playListCount;
        final TextView listTag;
        final MaterialRippleRelativeLayout moreAltContainer;
        final ImageView moreAlt;
        final View view;

        if (id == Constants.PLAYLIST_IDS.CREATE.getValue()) {
            // Each id maps to its own included row layout; the child views below are looked up
            // inside that row.
            view = findViewById(R.id.add_playlist);
        } else if (id == Constants.PLAYLIST_IDS.FAVORITES.getValue()) {
            view = findViewById(R.id.favorites_playlist);
        } else if (id == Constants.PLAYLIST_IDS.RECENTS.getValue()) {
            view = findViewById(R.id.recent_playlist);
            // Recently played is hidden in picker mode, since its click does nothing there;
            // returning early also skips binding its children.
            if(lovelyCustomDialog!=null|| extraViewContainer !=null){
                view.setVisibility(GONE);
                return;
            }

        } else if (id == Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()) {
            view = findViewById(R.id.next_playlist);
        }   else {
            return;
        }

        listIconContainer = view.findViewById(R.id.list_icon_container);
        listIcon = view.findViewById(R.id.list_icon);
        favIcon = view.findViewById(R.id.fav_icon);
        playListName = view.findViewById(R.id.playListName);
        playListCount = view.findViewById(R.id.playListCount);
        listTag = view.findViewById(R.id.list_tag);
        moreAltContainer = view.findViewById(R.id.more_alt_container);
        moreAlt = view.findViewById(R.id.more_alt);

        // The overflow button is hidden in picker mode, where no context menu is offered.
        if(lovelyCustomDialog!=null|| extraViewContainer !=null) {
            moreAltContainer.setVisibility(INVISIBLE);
        }

        // A failure anywhere below leaves the row partly bound and without its click listener; the
        // error is only printed.
        try {
            listIcon.setColorFilter(Constants.primaryColor);
            favIcon.setColorFilter(Constants.primaryColor);

            if (id == Constants.PLAYLIST_IDS.CREATE.getValue()) playListName.setText(getContext().getString(R.string.create_playlist).toUpperCase());
            if (id == Constants.PLAYLIST_IDS.RECENTS.getValue()) playListName.setText(getContext().getString(R.string.recent_playlist).toUpperCase());
            if (id == Constants.PLAYLIST_IDS.FAVORITES.getValue()) playListName.setText(getContext().getString(R.string.favourites).toUpperCase());
            if (id == Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()) playListName.setText(getContext().getString(R.string.play_next_playlist).toUpperCase());

            // The icon block is hidden when the hide_album_art setting is true.
            if (MusicService.localDataBase.getBoolean("hide_album_art")) {
                listIconContainer.setVisibility(GONE);
            } else {
                listIconContainer.setVisibility(VISIBLE);
            }

            // Theme value 0 gives light text, and any other value gives dark text; for example 2
            // picks background_dark for the name and the count.
            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                playListName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                playListName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }

            // The create row has no overflow menu or tag and shows the add-playlist icon.
            if (id == Constants.PLAYLIST_IDS.CREATE.getValue()) {
                playListCount.setVisibility(VISIBLE);
                // Counts the user's playlists, the rows of the list below.
                playListCount.setText(getStringByVersion(R.string.playlists) + ": " + playListsSimpleAdapter.getItemCount());
                moreAltContainer.setVisibility(INVISIBLE);
                listTag.setVisibility(GONE);
                listIcon.setImageResource(R.drawable.play_list_add);
            }

            if (id == Constants.PLAYLIST_IDS.FAVORITES.getValue()) {
                listIcon.setImageResource(R.drawable.ic_favorite);
                playListCount.setVisibility(VISIBLE);
                listTag.setVisibility(GONE);
                // The favourites count is read under the key PITCHER_FAVORITES_PLAYLIST, which
                // every favourites path in this class uses.
                playListCount.setText(getStringByVersion(R.string.songs)+ ": " + PlayListsManager.getPlayListCount(getContext(), "PITCHER_FAVORITES_PLAYLIST", null));
                listTag.setVisibility(GONE);

                // Long click and the overflow button open the same context menu in browsing mode;
                // each builds a new PlayList at tap time so the song count is current.
                if(lovelyCustomDialog==null&& extraViewContainer ==null) {
                    view.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try {
                                PlayList playList = new PlayList("PITCHER_FAVORITES_PLAYLIST",
                                        PlayListsManager.getPlayListCount(getContext(), "PITCHER_FAVORITES_PLAYLIST", null),
                                        String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()), null);
                                playList.setType(PlayList.TYPE_PLAYLIST.FAVORITES.getValue());
                                AlertHelper.showPlayListContextMenu(getContext(), getExtraViewContainer(), playList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });

                    moreAlt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                PlayList playList = new PlayList("PITCHER_FAVORITES_PLAYLIST",
                                        PlayListsManager.getPlayListCount(getContext(), "PITCHER_FAVORITES_PLAYLIST", null),
                                        String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()), null);
                                playList.setType(PlayList.TYPE_PLAYLIST.FAVORITES.getValue());
                                AlertHelper.showPlayListContextMenu(getContext(), getExtraViewContainer(), playList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            if (id == Constants.PLAYLIST_IDS.RECENTS.getValue()) {
                listIcon.setImageResource(R.drawable.recents);
                listTag.setVisibility(GONE);
                moreAltContainer.setVisibility(INVISIBLE);
                playListCount.setVisibility(VISIBLE);
                // Shows the size of MusicService.recentSongsList, or the fixed 30 when that list
                // is null.
                playListCount.setText(getStringByVersion(R.string.songs)+ ": " + (MusicService.recentSongsList != null ?
                        MusicService.recentSongsList.size() : 30));
            }

            if (id == Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()) {
                listIcon.setImageResource(R.drawable.play_list_next);
                listTag.setVisibility(GONE);

                // The play next count appears only when the queue has songs; for a null or empty
                // queue the count line is hidden rather than showing 0.
                if (MusicService.queueList != null && MusicService.queueList.size() > 0) {
                    playListCount.setVisibility(VISIBLE);
                    playListCount.setText(getStringByVersion(R.string.songs) + ": " + MusicService.queueList.size());
                } else {
                    playListCount.setVisibility(GONE);
                }

                if(lovelyCustomDialog==null&& extraViewContainer ==null) {
                    view.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try {
                                // The play next entry is built from the upper-cased localized name
                                // with a count of 0, the same way as on the row tap below.
                                PlayList playList = new PlayList(getStringByVersion(R.string.play_next_playlist).toUpperCase(),
                                        0, String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()), null);
                                playList.setType(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue());
                                AlertHelper.showPlayListContextMenu(getContext(), getExtraViewContainer(), playList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });

                    moreAlt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                PlayList playList = new PlayList(getStringByVersion(R.string.play_next_playlist).toUpperCase(),
                                        0, String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()), null);
                                playList.setType(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue());
                                AlertHelper.showPlayListContextMenu(getContext(), getExtraViewContainer(), playList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // One listener serves all four rows and branches on the captured id; only the matching
            // branch runs.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (id == Constants.PLAYLIST_IDS.CREATE.getValue()) {
                        // Browsing mode opens an empty-playlist dialog, and picker mode creates a
                        // playlist from the pending songs.
                        if(lovelyCustomDialog==null && extraViewContainer ==null) {
                            AlertHelper.createEmptyPlayList(getContext(),getExtraViewContainer(), false);
                        }else {
                            AlertHelper.createPlayList(getContext(),tempSongsToAddToPlaylist);
                        }
                    }

                    if (id == Constants.PLAYLIST_IDS.FAVORITES.getValue()) {
                        if(lovelyCustomDialog==null && extraViewContainer ==null) {
                            // Any open playlist songs view is hidden before the selection is
                            // replaced and the favourites playlist is entered.
                            hideSelectedPlaylistSongs();
                            Constants.currentlySelectedPlayList = new PlayList("PITCHER_FAVORITES_PLAYLIST",
                                    PlayListsManager.getPlayListCount(getContext(), "PITCHER_FAVORITES_PLAYLIST", null),
                                    String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()), null);
                            Constants.currentlySelectedPlayList.setType(PlayList.TYPE_PLAYLIST.FAVORITES.getValue());
                            PlayListsManager.enterPlaylist(getContext(), Constants.currentlySelectedPlayList.getId(),true);
                        }else {
                            // A fresh LinkedList copy of the pending songs is inserted, so the
                            // stored list is passed on unchanged.
                            PlayListsManager.insertSongsToPlayList(getContext(), "PITCHER_FAVORITES_PLAYLIST",
                                    new LinkedList<>(tempSongsToAddToPlaylist), true, false);
                            PlayerUiHelper.showSpecialToast(getContext(), "Songs were "
                                    +getStringByVersion(R.string.added_folder_to_playlist)+" "+
                                    getStringByVersion(R.string.favourites), Toast.LENGTH_SHORT);
                        }
                    }

                    if (id == Constants.PLAYLIST_IDS.RECENTS.getValue() ) {
                        // Recently played has no picker action; the row is hidden in that mode
                        // anyway.
                        if(lovelyCustomDialog==null && extraViewContainer ==null) {
                            hideSelectedPlaylistSongs();
                            Constants.currentlySelectedPlayList = new PlayList("PITCHER_RECENTLY_PLAYLIST",
                                    0, String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()), null);
                            Constants.currentlySelectedPlayList.setType(PlayList.TYPE_PLAYLIST.RECENTS.getValue());
                            PlayListsManager.enterPlaylist(getContext(), Constants.currentlySelectedPlayList.getId(),true);
                        }
                    }

                    if (id == Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()) {
                        if(lovelyCustomDialog==null && extraViewContainer ==null) {
                            hideSelectedPlaylistSongs();
                            Constants.currentlySelectedPlayList = new PlayList(getStringByVersion(R.string.play_next_playlist).toUpperCase(),
                                    0, String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()), null);
                            Constants.currentlySelectedPlayList.setType(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue());
                            PlayListsManager.enterPlaylist(getContext(), Constants.currentlySelectedPlayList.getId(),true);
                        }else {
                            // Picker mode appends the pending songs to the play-next queue instead
                            // of opening it.
                            ArrayHelper.addSongsToQueue(tempSongsToAddToPlaylist);
                            PlayerUiHelper.showSpecialToast(getContext(), "Songs were "
                                    +getStringByVersion(R.string.added_folder_to_playlist)+" "+
                                    getStringByVersion(R.string.play_next_playlist), Toast.LENGTH_SHORT);
                        }
                    }
                    // In picker mode the dialog or container closes after any row tap; in browsing
                    // mode both are null and nothing closes.
                    if(lovelyCustomDialog!=null) lovelyCustomDialog.dismiss();
                    if(extraViewContainer !=null) extraViewContainer.hideView(null, PlayListPage.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideSelectedPlaylistSongs() {
        // Hides the inner view of the selected playlist's songs; any error is printed and ignored.
        try {
            getInnerContainerView().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hidePlaylistRearrange() {
        // Looks up the rearrange container lazily, then empties and hides it so no old rearrange
        // views remain.
        try {
            if (playlistRearrangeContainer == null)
                playlistRearrangeContainer = findViewById(R.id.playlist_rearrange_container);
            playlistRearrangeContainer.removeAllViews();
            playlistRearrangeContainer.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPlaylistRearrange() {
        try {
            // Rearranging is offered only in browsing mode and opens the creation view for the
            // currently selected playlist with a true flag.
            if(lovelyCustomDialog==null&& extraViewContainer ==null) {
                getExtraViewContainer().initPlaylistCreationView(null, Constants.currentlySelectedPlayList, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setViewAlbumCoverFromBitmap(byte[] bytes) {
        // Passes the cover bytes to the inner container view; unlike most methods here it has no
        // catch, so errors reach the caller.
        getInnerContainerView().setViewAlbumCoverFromBitmap(bytes);
    }

    public void setTempSongsToAddToPlaylist(final List<String> songs) {
        try {
            // Copies the list so later changes by the caller do not alter the pending songs; a
            // null argument throws inside the try, and the previous value is kept.
            tempSongsToAddToPlaylist = new ArrayList<>(songs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * object is the tapped row's playlist; position indexes the adapter's list of the user's
     * playlists, not MusicService.playLists.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        try {
            // Only taps from PlayListsSimpleAdapter are handled; in browsing mode the tapped
            // playlist becomes the global selection and is entered with true.
            if (adapter instanceof PlayListsSimpleAdapter) {
                hideSelectedPlaylistSongs();
                PlayList playList = (PlayList) object;
                if (lovelyCustomDialog== null && extraViewContainer ==null) {
                    Constants.currentlySelectedPlayList = playList;
                    PlayListsManager.enterPlaylist(getContext(), playList.getId(),true);
                } else {
                    // In picker mode the adapter's rows are compared with the fixed ids as
                    // strings, and create, recents and play next get their own actions.
                    if (playList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue()))) {
                        Log.d(TAG, "create Playlist from Songs");
                        AlertHelper.createPlayList(getContext(),tempSongsToAddToPlaylist);
                    } else if (playList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()))) {
                        // Recently played only logs, although the dialog or container still closes
                        // below.
                        Log.d(TAG, "Recently Added Playlist Songs");
                    } else if (playList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
                        Log.d(TAG, "Next Playlist Songs");
                        ArrayHelper.addSongsToQueue(tempSongsToAddToPlaylist);
                        PlayerUiHelper.showSpecialToast(getContext(), "Songs were "
                                +getStringByVersion(R.string.added_folder_to_playlist)+" "+
                                getStringByVersion(R.string.play_next_playlist), Toast.LENGTH_SHORT);
                    } else {
                        String playListName = playList.getName();
                        // A playlist whose name matches the localized favourites name, ignoring
                        // case, is stored under PITCHER_FAVORITES_PLAYLIST; for example
                        // "FAVOURITES" in an English locale goes there, and any other name is used
                        // as the key.
                        PlayListsManager.insertSongsToPlayList(getContext(), playListName.equalsIgnoreCase(
                                getContext().getString(R.string.favourites))? "PITCHER_FAVORITES_PLAYLIST" : playListName,
                                new LinkedList<>(tempSongsToAddToPlaylist), true, false);
                        // The toast shows the playlist's own name, or the favourites message when
                        // the name matches the favourites name.
                        if(!playListName.equalsIgnoreCase(getContext().getString(R.string.favourites))){
                            PlayerUiHelper.showSpecialToast(getContext(), "Songs were "
                                    +getStringByVersion(R.string.added_folder_to_playlist)+" "+ playListName, Toast.LENGTH_SHORT);
                        }else{
                            PlayerUiHelper.showSpecialToast(getContext(), "Songs were "
                                    +getStringByVersion(R.string.added_radio_favorite), Toast.LENGTH_SHORT);
                        }
                    }
                    // Closes the picker after every handled tap, including the recently played
                    // case.
                    if(lovelyCustomDialog!=null) lovelyCustomDialog.dismiss();
                    if(extraViewContainer !=null) extraViewContainer.hideView(null, PlayListPage.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void continueLoad(int type, Object object) {
        // Runs the base handling first; an UPDATE_ACTION callback then opens the
        // create-empty-playlist dialog.
        super.continueLoad(type, object);
        if (type == Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue()) {
            AlertHelper.createEmptyPlayList(getContext(),getExtraViewContainer(), false);
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, final int position, Object object) {
        // In browsing mode a long press on a playlist row opens its context menu; in picker mode
        // it only logs.
        if (adapter instanceof PlayListsSimpleAdapter) {
            Log.d(TAG, "onItemLongClick - " + position);
            if(lovelyCustomDialog==null&& extraViewContainer ==null) {
                try {
                    PlayList playList = (PlayList) object;
                    AlertHelper.showPlayListContextMenu(getContext(),getExtraViewContainer(), playList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Always returns true, so the long press counts as handled even when no menu is shown.
        return true;
    }
}
