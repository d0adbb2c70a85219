/*
 * Shows media folders as checkable rows and keeps each MediaFolder's selected flag in step with
 * its checkbox, so callers can read back the chosen folders or their paths. Selection is seeded in
 * one of three ways: the parent-path constructor selects every folder, setSelectedDirectories
 * marks the folders whose path appears in a list of strings, and clearSelectedDirectories unmarks
 * them all. The getters build their results from the folders' selected flags, not from the stored
 * path list, which only shrinks when a box is unchecked. A row tap either toggles the checkbox or
 * goes to the listener, depending on the stored "directory_folders" flag.
 */
package view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.ArrayList;
import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.MediaFolder;

import view.containers.MaterialRippleRelativeLayout;

/**
 * Custom {@link RecyclerView.Adapter} for Folders List filter
 */
public class FoldersListSelectableAdapter extends RecyclerView.Adapter<FoldersListSelectableAdapter.ViewHolder> {

    private static String TAG = FoldersListSelectableAdapter.class.getName();

    //Context
    private Context context;

    //Listener
    private OnItemClickListener listener;

    //Data
    private LinkedList<MediaFolder> directoryList;

    //Parent Directory
    private String parentPathSelected;
    /**
     * Paths from setSelectedDirectories; unchecking a box removes that folder's path from this
     * same list. Empty until setSelectedDirectories gets a non-null list.
     */
    private ArrayList<String> selectedDirectories = new ArrayList<>();

    public FoldersListSelectableAdapter(Context context, OnItemClickListener listener, LinkedList<MediaFolder> directoryList) {
        this.context = context;
        this.directoryList = directoryList;
        this.listener = listener;
    }

    /**
     * A non-null parentPathSelected starts with every folder selected; unchecking any single box
     * later drops that path and forgets it.
     */
    public FoldersListSelectableAdapter(Context context, OnItemClickListener listener, LinkedList<MediaFolder> directoryList,
                                        String parentPathSelected) {
        this.context = context;
        this.directoryList = directoryList;
        this.listener = listener;
        this.parentPathSelected = parentPathSelected;
        if (parentPathSelected != null) {
            selectAllDirectories();
        }
    }

    /**
     * Builds a fresh list of the folders whose selected flag is set, in list order, skipping null
     * entries; the list is empty when nothing is selected.
     */
    public ArrayList<MediaFolder> getSelectedDirectories() {
        ArrayList<MediaFolder> selectedDirectories = new ArrayList<>();

        for (MediaFolder mediaFolder : directoryList) {
            if (mediaFolder != null) {
                if (mediaFolder.isSelected()) {
                    selectedDirectories.add(mediaFolder);
                }
            }
        }

        Log.d(TAG, "Selected Folders To Filter: " + selectedDirectories.size());

        return selectedDirectories;
    }

    /**
     * A null argument is ignored and leaves the current selection as it is. The list is stored by
     * reference, so later removals by the checkbox handler change the caller's list too.
     */
    public void setSelectedDirectories(ArrayList<String> selectedDirectories) {
        if (selectedDirectories == null) {
            return;
        }
        this.selectedDirectories = selectedDirectories;
        LinkedList<MediaFolder> selected = new LinkedList<>();
        // A folder ends up selected if any path matches it, because once a match adds it to
        // selected, later mismatching paths no longer clear it. For paths ["/a", "/b"], folder /b
        // is cleared on "/a" and then set on "/b"; folder /a is set on "/a" and stays set on "/b".
        for (MediaFolder mediaFolder : directoryList) {
            if (selectedDirectories != null && !selectedDirectories.isEmpty()) {
                for (String path :
                        selectedDirectories) {
                    Log.d(TAG, "Selected Folder To Filter From Load: " + path);
                    if (mediaFolder != null && path.equals(mediaFolder.toFile().getPath())) {
                        mediaFolder.setSelected(true);
                        selected.add(mediaFolder);
                        Log.d(TAG, "Folder To Filter: " + mediaFolder.toFile().getPath());
                    } else if (!selected.contains(mediaFolder)) {
                        mediaFolder.setSelected(false);
                    }
                }
            } else {
                // An empty path list unselects every folder.
                mediaFolder.setSelected(false);
            }
        }
        notifyDataSetChanged();
        Log.d(TAG, "Selected Folders To Filter From Load: " + selectedDirectories.size());
    }

    /**
     * Same walk as getSelectedDirectories, but it returns each selected folder's path string
     * instead of the folder.
     */
    public ArrayList<String> getSelectedDirectoriesPaths() {
        ArrayList<String> selectedDirectories = new ArrayList<>();

        for (MediaFolder mediaFolder : directoryList) {
            if (mediaFolder != null) {
                if (mediaFolder.isSelected()) {
                    selectedDirectories.add(mediaFolder.toFile().getPath());
                }
            }
        }

        Log.d(TAG, "Selected Folders To Filter: " + selectedDirectories.size());

        return selectedDirectories;
    }

    /**
     * Each folder is dereferenced, so the list must hold no null entries; the stored path list is
     * left untouched.
     */
    public void selectAllDirectories() {
        for (MediaFolder mediaFolder : directoryList) {
            mediaFolder.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void clearSelectedDirectories() {
        // Swaps in a new empty list instead of clearing the old one, so a list handed to
        // setSelectedDirectories is no longer modified after this.
        selectedDirectories = new ArrayList<>();
        for (MediaFolder mediaFolder : directoryList) {
            mediaFolder.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        //UI
        MaterialRippleRelativeLayout mainLayout;
        TextView txtTitle;
        TextView fileCount;

        AppCompatCheckBox selected;

        public ViewHolder(View layout) {
            super(layout);
            mainLayout = layout.findViewById(R.id.song_rl);
            selected = layout.findViewById(com.pelvinix.appumslibrary.R.id.selected);
            txtTitle = layout.findViewById(R.id.folder_name);
            fileCount = layout.findViewById(R.id.fileCount);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list_selectable, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            // Theme value 0 tints the checkbox with the light background color; any other value
            // uses the dark one.
            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                CompoundButtonCompat.setButtonTintList(holder.selected, ContextCompat.getColorStateList(getContext(), android.R.color.background_light));
            } else {
                CompoundButtonCompat.setButtonTintList(holder.selected, ContextCompat.getColorStateList(getContext(), android.R.color.background_dark));
            }

            holder.txtTitle.setText(directoryList.get(position).toFile().getName());
            holder.fileCount.setText("Files: " + directoryList.get(position).getCount());
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Clicked on - " + getItem(position).toFile().getPath());
                    // When "directory_folders" is false, a row tap acts like a tap on the
                    // checkbox: performClick toggles the box and then runs its click listener
                    // below. When it is true, the tap goes to onItemClick and the box is
                    // unchanged.
                    if (!MusicService.localDataBase.getBoolean("directory_folders")) {
                        holder.selected.performClick();
                    } else {
                        if (listener != null) {
                            listener.onItemClick(FoldersListSelectableAdapter.this, position, getItem(position));
                        }
                    }
                }
            });
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked already holds the new state here, because the box toggles itself
                    // before calling this listener.
                    getItem(position).setSelected(holder.selected.isChecked());
                    if (!holder.selected.isChecked()) {
                        selectedDirectories.remove(getItem(position).toFile().getPath());
                        if (parentPathSelected != null) {
                            // Unchecking any folder also removes the parent path from the list and
                            // sets it to null, so this happens at most once per parent path.
                            selectedDirectories.remove(parentPathSelected);
                            parentPathSelected = null;
                        }
                    }
                }
            });
            if (getItem(position).isSelected()) {
                Log.d(TAG, "Selected - " + getItem(position).toFile().getPath());
            }
            // setChecked does not fire the OnClickListener, so restoring a recycled row's box from
            // the folder's flag leaves selectedDirectories unchanged.
            holder.selected.setChecked(getItem(position).isSelected());
        } catch (Exception e) {
            // Binding errors are printed and swallowed, so a failed row may show stale text or
            // checkbox state.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return directoryList.size();
    }

    public MediaFolder getItem(int position) {
        return directoryList.get(position);
    }

    public Context getContext() {
        return context;
    }

}
