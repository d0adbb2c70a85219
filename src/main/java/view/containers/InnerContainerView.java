package view.containers;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.audioFx.MediaActionHelper;
import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

import view.adapters.list.AdvancedArrayAdapter;
import view.adapters.list.SongListAdapter;

/**
 * Overlay over the pager that shows the songs of one album, artist, genre or playlist under a
 * ListHeaderView. The big player holds a second one for the songs that play next.
 */
public class InnerContainerView extends RelativeLayout implements OnItemClickListener {

    public RecyclerContainer recycler;
    public View toolbarHeader;
    public View equalizerPro;
    public LinkedList<String> localSongsList;
    public int tempWhichFragment;
    public AdvancedArrayAdapter songListAdapter;

    public InnerContainerView(Context context) {
        super(context);
        init();
    }

    public InnerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InnerContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_inner_container, this);
        recycler = findViewById(R.id.inner_recycler);
        toolbarHeader = findViewById(R.id.inner_toolbar_header);
        // Back closes the list the same way the back key does.
        findViewById(R.id.inner_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * Shows songs as the inner list of the given TYPE_FRAGMENT; the adapter must have this view as
     * its listener.
     */
    public void showList(int whichFragment, LinkedList<String> songs, AdvancedArrayAdapter adapter) {
        localSongsList = songs;
        tempWhichFragment = whichFragment;
        songListAdapter = adapter;
        Constants.whichFragment = whichFragment;
        // The header reads the list on screen from currentSongsList.
        MusicService.currentSongsList = songs;
        recycler.showListHeader();
        recycler.listHeaderView.setExtraViewContainer(((Main) getContext()).extraViewContainer);
        recycler.showRecycler(adapter);
        recycler.listHeaderView.initViewData(whichFragment, adapter);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        if (recycler.listHeaderView != null) {
            recycler.listHeaderView.hide();
        }
    }

    public void showVisualizer() {
        if (songListAdapter != null) {
            songListAdapter.notifyDataSetChanged();
        }
    }

    public void hideVisualizer() {
        if (songListAdapter != null) {
            songListAdapter.notifyDataSetChanged();
        }
    }

    public void setViewAlbumCoverFromBitmap(byte[] bytes) {
        recycler.listHeaderView.setViewAlbumCoverFromBitmap(bytes);
    }

    /**
     * Lists the queue and then the songs after the playing one in the playing list.
     */
    public void setNextListAdapter() {
        LinkedList<String> nextSongs = new LinkedList<>(MusicService.queueList);
        if (MusicService.playingSongsList != null && Constants.selectedSongToPlay != null) {
            int index = MusicService.playingSongsList.indexOf(Constants.selectedSongToPlay.getId());
            nextSongs.addAll(MusicService.playingSongsList.subList(index + 1, MusicService.playingSongsList.size()));
        }
        localSongsList = null;
        songListAdapter = new SongListAdapter(getContext(), this, 0, nextSongs);
        recycler.showRecycler(songListAdapter);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            // The next-songs list plays within the list already playing.
            if (localSongsList != null) {
                MusicService.currentSongsList = localSongsList;
                Constants.whichFragment = tempWhichFragment;
                MusicService.playingSongsList = MusicService.currentSongsList;
            }
            MediaActionHelper.playSong(getContext(), (Song) item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            AlertHelper.showSongContextMenu(new WeakReference<>((Main) getContext()), (Song) item, adapter, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
