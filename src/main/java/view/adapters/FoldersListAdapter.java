/*
 * Shows a list of media folders, each row with the folder's name and a file count, and sends taps
 * to an OnItemClickListener. onCreateViewHolder inflates a row, and the ViewHolder looks up its
 * views once. onBindViewHolder then fills them from directoryList at the given position and picks
 * the more-button icon from the stored "main_theme_color" value. A row tap goes to onItemClick,
 * while a long press and a tap on the more button both go to onItemLongClick, so the listener
 * handles those two the same way.
 */
package view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.MediaFolder;

import view.containers.MaterialRippleRelativeLayout;

/**
 * Custom {@link RecyclerView.Adapter} for Folders List
 */
public class FoldersListAdapter extends RecyclerView.Adapter<FoldersListAdapter.ViewHolder> {

    /**
     * Holds the fully qualified class name, used as the log tag.
     */
    private static String TAG = FoldersListAdapter.class.getName();

    //Context
    private Context context;

    //Listener
    private OnItemClickListener listener;

    //Data
    private LinkedList<MediaFolder> directoryList;

    /**
     * Keeps the given list itself as the data source, so changes made to it elsewhere show up here
     * once the adapter is notified.
     */
    public FoldersListAdapter(Context context, OnItemClickListener listener, LinkedList<MediaFolder> directoryList) {
        this.context = context;
        this.directoryList = directoryList;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        //UI
        MaterialRippleRelativeLayout mainLayout;
        TextView txtTitle;
        TextView fileCount;
        ImageView moreButton;

        public ViewHolder(View layout) {
            super(layout);
            mainLayout = layout.findViewById(R.id.song_rl);
            txtTitle = layout.findViewById(R.id.folder_name);
            fileCount = layout.findViewById(R.id.fileCount);
            moreButton = layout.findViewById(R.id.more_alt);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it to the parent; RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        try {
            // A stored theme value of 0 selects the plain more icon; any other value selects the
            // black variant.
            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                holder.moreButton.setImageResource(R.drawable.more_button);
            } else {
                holder.moreButton.setImageResource(R.drawable.more_button_black);
            }

            holder.txtTitle.setText(directoryList.get(position).toFile().getName());
            holder.fileCount.setText("Files: " + directoryList.get(position).getCount());
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Clicked on - " + getItem(position).toFile().getPath());
                    if (listener != null) {
                        listener.onItemClick(FoldersListAdapter.this, position, getItem(position));
                    }
                }
            });
            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(FoldersListAdapter.this, position, getItem(position));
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(FoldersListAdapter.this, position, getItem(position));
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is printed and swallowed, so that row may be left partly
            // filled instead of the list crashing.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return directoryList.size();
    }

    /**
     * Reads straight from directoryList; an index outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public MediaFolder getItem(int position) {
        return directoryList.get(position);
    }

    public Context getContext() {
        return context;
    }

}
