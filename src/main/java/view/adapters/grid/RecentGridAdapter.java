/*
 * Shows recently added songs as grid tiles, each with its album name and album-art cover. The
 * adapter keeps song ids and turns an id into a Song through ArrayHelper on every getItem call, so
 * the text, the cover and each click look the song up afresh. Binding sets the text, loads the
 * cover with Glide, and installs click and long-click handlers that give the listener the bound
 * position and its song.
 */
package view.adapters.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

import managers.UI.ImagesHelper;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;

/**
 * Grid of recently added songs. The list holds song ids, and each id is resolved to a Song on
 * every access.
 */
public class RecentGridAdapter extends RecyclerView.Adapter<RecentGridAdapter.ViewHolder> {

    private static final String TAG = "view.adapters.grid.RecentGridAdapter";
    private Context context;
    /**
     * Song ids, not songs; the caller's list is kept as given, and its size is the item count.
     */
    private LinkedList<String> mSongs;
    private OnItemClickListener listener;

    public RecentGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<String> songs) {
        this.context = context;
        this.mSongs = songs;
        this.listener = listener;
    }

    /**
     * Caches the tile's views. The constructor also gives the cover a primary-colour background
     * and a player_half_height square size, a cast that needs the cover's parent to be a
     * RelativeLayout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        MaterialRippleRelativeLayout songMainLayout;
        AppCompatTextView songText;
        ImageView songPhoto;

        public ViewHolder(View convertView) {
            super(convertView);
            songText = convertView.findViewById(R.id.songTitle);
            songPhoto = convertView.findViewById(R.id.song_icon);
            songPhoto.setBackgroundColor(Constants.primaryColor);
            songMainLayout = convertView.findViewById(R.id.song_rl);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout
                    .LayoutParams) songPhoto.getLayoutParams();
            layoutParams.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen
                    .player_half_height);
            layoutParams.width = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen
                    .player_half_height);
            songPhoto.setLayoutParams(layoutParams);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_tile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception while binding is printed, and the tile keeps whatever an earlier bind had
        // set.
        try {
            holder.songText.setVisibility(View.VISIBLE);
            holder.songText.setText(getItem(position).getAlbum());
            setOneTimeViewAlbumCover(holder, getItem(position));
            // Handlers are replaced on every bind, so each one uses the position from its latest
            // bind and resolves the song when clicked.
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(TAG, "Clicked on Recent");
                    if (listener != null) {
                        listener.onItemClick(RecentGridAdapter.this, position, getItem(position));
                    }

                }
            });
            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    Log.d(TAG, "Clicked on Recent");
                    if (listener != null) {
                        listener.onItemLongClick(RecentGridAdapter.this, position, getItem
                                (position));
                    }

                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }


    /**
     * Each call does a fresh id lookup. A position past the end throws from the LinkedList, and
     * reaching an index walks the list node by node.
     */
    public Song getItem(int position) {
        return ArrayHelper.getSongFromId(mSongs.get(position));
    }


    public Context getContext() {
        return context;
    }


    public void setOneTimeViewAlbumCover(final RecentGridAdapter.ViewHolder viewHolder, final Song song) {
        try {
            // Clearing first cancels a pending load on a recycled view and removes its old cover,
            // so a previous song's art does not show while the new one loads.
            Glide.with(getContext()).clear(viewHolder.songPhoto);
            Glide
                    .with(getContext())
                    .load(song.getAlbumArtForDisplay())
                    .error(Glide.with(getContext()).load(ImagesHelper.getDefaultCover()))
                    .into(viewHolder.songPhoto);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
