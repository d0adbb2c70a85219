/*
 * Lets the user build or reorder a playlist inside an extra panel. initPlayListView must run
 * before any click or drag, since it stores the playlist every handler uses and picks the mode.
 * With isRearrange false, the list shows every song and each click inserts the clicked song into
 * the playlist. With true, it shows the playlist's own songs and attaches a drag helper that this
 * view's onStartDrag drives, and a Save button rewrites the playlist in the dragged order.
 */
package view.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.UI.PlayerUiHelper;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.playlists.PlayListsManager;

import objects.PlayList;
import objects.Song;

import view.adapters.RearrangeableAdapter;
import view.adapters.list.PlaylistCreationListAdapter;
import view.containers.ExtraViewContainer;
import view.dragDropHelper.OnStartDragListener;
import view.dragDropHelper.SimpleItemTouchHelperCallback;

/**
 * Edits a playlist: either all songs are listed and a click adds one to it, or its own songs are
 * listed to be dragged into a new order and saved.
 */
public class PlaylistCreationView extends ExtraPanelView implements OnItemClickListener, OnStartDragListener {

    private RecyclerView recycler;
    private ItemTouchHelper itemTouchHelper;
    private PlayList playList;

    public PlaylistCreationView(Context context, ExtraViewContainer extraViewContainer) {
        super(context, extraViewContainer, "Playlist");
        recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // Height 0 with weight 1 makes the list fill the room left in content instead of sizing to
        // its rows.
        content.addView(recycler, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void initPlayListView(final PlayList playList, boolean isRearrange) {
        this.playList = playList;
        if (isRearrange) {
            final RearrangeableAdapter rearrangeableAdapter = new RearrangeableAdapter(getContext(), this, 0, PlayListsManager.getAllPlaylistSongs(getContext(), playList.getName()));
            // The callback passes each drag step to the adapter, so its songs list follows the
            // rows on screen; itemTouchHelper exists only after this branch runs and stays null in
            // the add mode.
            itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(rearrangeableAdapter));
            itemTouchHelper.attachToRecyclerView(recycler);
            recycler.setAdapter(rearrangeableAdapter);
            addButton("Save", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The songs are stored again in their new order; saving extends the list it
                    // gets, so it gets a copy.
                    PlayListsManager.removeSongsFromPlaylist(getContext(), playList.getName(), rearrangeableAdapter.songs, false);
                    PlayListsManager.savePlayList(getContext(), playList.getName(), new LinkedList<>(rearrangeableAdapter.songs));
                    // The panel closes only after both the removal and the save have run.
                    hidePanel();
                }
            });
        } else {
            recycler.setAdapter(new PlaylistCreationListAdapter(getContext(), this, R.layout.item_song, ArrayHelper.getIdsFromSongs(MusicService.songsList)));
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        // The item is cast to Song and its id is what gets stored; the toast reads the song title,
        // then the added-to-playlist text, then the playlist name.
        Song song = (Song) item;
        PlayListsManager.insertSongToPlayList(getContext(), playList.getName(), song.getId());
        PlayerUiHelper.showSpecialToast(getContext(), song.getTitle() + " " + getContext().getString(R.string.added_folder_to_playlist) + " " + playList.getName(), Toast.LENGTH_SHORT);
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        return false;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
