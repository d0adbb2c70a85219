/*
 * Shows folders in a RecyclerView, starting at Constants.mostParentPath when initFoldersSelection
 * runs, and builds a new adapter for each folder opened by a click or left by onBackPressed. The
 * Done button reads the current adapter's selection. With no playlist it stores the paths under
 * folders_to_scan and asks Main to reload songs. With a playlist it inserts every song of the
 * chosen folders into it. Both paths then hide the panel. initFoldersSelection has to run before
 * back or Done, since both read the folder and adapter it sets.
 */
package view.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;

import java.io.File;
import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;
import managers.data.SongsQueryManager;
import managers.data.playlists.PlayListsManager;

import objects.Constants;
import objects.MediaFolder;
import objects.PlayList;

import view.adapters.FoldersListSelectableAdapter;
import view.containers.ExtraViewContainer;

/**
 * A folder picker. Without a playlist the chosen folders become the ones scanned; with one,
 * their songs are added to it. With "directory_folders" a click opens a folder, back goes up.
 */
public class FoldersSelectionScanView extends ExtraPanelView implements OnItemClickListener {

    private RecyclerView recycler;
    private FoldersListSelectableAdapter adapter;
    private File currentFolder;
    private PlayList playList;

    public FoldersSelectionScanView(Context context, ExtraViewContainer extraViewContainer) {
        super(context, extraViewContainer, "Folders");
        recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // Zero height with weight 1, so in a vertical content layout the list takes the space the
        // Done button, added after it, leaves free.
        content.addView(recycler, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addButton("Done", new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
    }

    public void initFoldersSelection(PlayList playList) {
        // A null playlist selects scan-folders mode for both showFolder and saveSelection.
        this.playList = playList;
        showFolder(Constants.mostParentPath);
    }

    @SuppressWarnings("unchecked")
    private void showFolder(File folder) {
        currentFolder = folder;
        // Element 0 of the query result is cast to the list of media folders under this folder.
        // Each call replaces the adapter, and saveSelection reads only the current one.
        LinkedList<MediaFolder> folders = (LinkedList<MediaFolder>) SongsQueryManager.getAllSongsInSpecificFolder(getContext(), folder, true, Constants.isInSD).get(0);
        adapter = new FoldersListSelectableAdapter(getContext(), this, folders);
        if (playList == null) {
            // In scan mode the stored folders_to_scan list is pre-selected, so the saved choice
            // shows again. In playlist mode nothing starts selected.
            adapter.setSelectedDirectories(MusicService.localDataBase.getList("folders_to_scan"));
        }
        recycler.setAdapter(adapter);
    }

    private void saveSelection() {
        if (playList == null) {
            MusicService.localDataBase.putList("folders_to_scan", adapter.getSelectedDirectoriesPaths());
            ((Main) getContext()).reloadSongs();
        } else {
            PlayListsManager.insertSongsToPlayList(getContext(), playList.getName(),
                    SongsQueryManager.getAllSongsInFolders(getContext(), adapter.getSelectedDirectories()), true, true);
        }
        hidePanel();
    }

    /**
     * Main asks even a panel that another has replaced, so only an attached one goes up.
     */
    public boolean onBackPressed() {
        // At the top folder, returning false leaves the back press to Main.
        if (!isAttachedToWindow() || currentFolder.equals(Constants.mostParentPath)) {
            return false;
        }
        showFolder(currentFolder.getParentFile());
        return true;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        // A click opens the folder. Long clicks return false, so they are not consumed.
        showFolder(((MediaFolder) item).toFile());
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        return false;
    }
}
