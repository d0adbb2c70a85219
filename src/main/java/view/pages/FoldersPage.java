/*
 * Browses the device folders one level at a time, starting from the internal or SD root.
 * restartViews shows the current path and a spinner and starts the FILES_SCAN task, and
 * finishDirectoryLoading then fills two lists: the sub-folders and the songs. Clicking a folder or
 * the path title moves Constants.currentFolder down or up and rescans. Clicking a song plays the
 * shown song list.
 */
package view.pages;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.ImagesHelper;
import managers.audioFx.MediaActionHelper;
import managers.data.SongsQueryManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.MediaFolder;
import objects.Song;

import view.adapters.FoldersListAdapter;
import view.adapters.list.FilesListAdapter;
import view.containers.RecyclerContainer;

/**
 * Page 5: the sub-folders and the songs of Constants.currentFolder, starting at the storage root.
 * The folder is read by the FILES_SCAN background task, which answers through
 * finishDirectoryLoading.
 */
public class FoldersPage extends BasePage {

    private TextView folderTitle;
    private RecyclerContainer foldersRecycler;
    private ProgressBar progressBar;
    private LinkedList<String> files;

    public FoldersPage(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Replaces BasePage.init whole, so page_base isn't inflated and BasePage's header fields
        // and back arrow stay unset for this page.
        inflate(getContext(), R.layout.page_folders, this);
        folderTitle = findViewById(R.id.folders_header);
        foldersRecycler = findViewById(R.id.folders_recycler);
        // The songs list takes the recyclerContainer slot, so BasePage.onPause saves its scroll
        // state.
        recyclerContainer = findViewById(R.id.files_recycler);
        progressBar = findViewById(R.id.folders_progress);
        folderTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setFoldersOrDirectoriesColor();
    }

    @Override
    public void restartViews() {
        try {
            // currentFolder is static, so the page reopens in the last folder visited; a null
            // folder starts at the root.
            if (Constants.currentFolder == null) {
                Constants.currentFolder = getRootFolder();
            }
            folderTitle.setText(Constants.currentFolder.getPath());
            progressBar.setVisibility(VISIBLE);
            // No folder is passed with the request; the result arrives later through
            // finishDirectoryLoading.
            IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.FILES_SCAN.getValue(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast carries the sub-folders as parcelables and the song ids as a string list.
     */
    public void finishDirectoryLoading(Intent intent) {
        try {
            progressBar.setVisibility(GONE);
            // Both extras are copied into new lists; a missing extra makes the copy throw, which
            // the catch below swallows after the spinner is already hidden.
            LinkedList<MediaFolder> folders = new LinkedList<>(intent.<MediaFolder>getParcelableArrayListExtra(Constants.INTENT_INNER_ASYNC_PARACELABLE));
            files = new LinkedList<>(intent.getStringArrayListExtra(Constants.INTENT_INNER_ASYNC_ARRAY));
            // An empty list is hidden but still gets its adapter.
            foldersRecycler.setVisibility(folders.isEmpty() ? GONE : VISIBLE);
            foldersRecycler.showRecycler(new FoldersListAdapter(getContext(), this, folders));
            recyclerContainer.setVisibility(files.isEmpty() ? GONE : VISIBLE);
            recyclerContainer.showRecycler(new FilesListAdapter(getContext(), this, R.layout.item_song, files));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getRootFolder() {
        // isInSD picks the SD card root over the internal one.
        return Constants.isInSD ? Constants.mostParentSDPath : Constants.mostParentPath;
    }

    /**
     * Goes up one folder; false at the root.
     */
    public boolean onBackPressed() {
        // With root /storage/emulated/0, a current /storage/emulated/0/Music moves to the root,
        // rescans and returns true, while at the root itself it returns false.
        if (Constants.currentFolder == null || Constants.currentFolder.equals(getRootFolder())
                || Constants.currentFolder.getParentFile() == null) {
            return false;
        }
        Constants.currentFolder = Constants.currentFolder.getParentFile();
        restartViews();
        return true;
    }

    public void setFoldersOrDirectoriesColor() {
        // The path title uses the primary color at 25 percent alpha.
        folderTitle.setBackgroundColor(ImagesHelper.adjustAlpha(0.25f, Constants.primaryColor));
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            if (item instanceof MediaFolder) {
                // Entering a folder rescans through restartViews; no scroll state is restored
                // here.
                Constants.currentFolder = ((MediaFolder) item).toFile();
                restartViews();
            } else {
                // The playing list is the files list itself, and each load assigns a new list to
                // files, so moving to another folder leaves the playing list unchanged.
                MusicService.currentSongsList = files;
                MusicService.playingSongsList = MusicService.currentSongsList;
                Constants.whichFragment = Constants.TYPE_FRAGMENT.FOLDERS.getValue();
                MediaActionHelper.playSong(getContext(), (Song) item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A folder's songs go to the playlist picker; a song gets the song menu.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
        try {
            if (item instanceof MediaFolder) {
                // A long press on a folder offers every song found in that folder to the playlist
                // picker.
                getExtraViewContainer().initPlaylistsView(this,
                        SongsQueryManager.getAllSongsInFolders(getContext(), Collections.singletonList((MediaFolder) item)));
            } else {
                AlertHelper.showSongContextMenu(new WeakReference<>((Main) getContext()), (Song) item, adapter, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
