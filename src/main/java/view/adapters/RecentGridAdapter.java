/*
 * Shows recently played songs as grid tiles, where each tile displays the song's album name and
 * cover. Entries are song ids that getItem resolves through ArrayHelper each time it is called.
 * Clicks and long clicks pass the adapter, the bound position and the resolved song to the
 * OnItemClickListener, if one was given.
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

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;

public class RecentGridAdapter extends RecyclerView.Adapter<RecentGridAdapter.ViewHolder>{

    private Context context;
    private LinkedList<String> mSongs;
    private OnItemClickListener listener;

    private static final String TAG = RecentGridAdapter.class.getName();

    /**
     * Stores the list reference without copying it, so getItemCount and getItem follow any later
     * change to that list.
     */
    public RecentGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<String> songs) {
        this.context = context;
        this.mSongs = songs;
        this.listener = listener;
    }

    @Override
    public RecentGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_tile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecentGridAdapter.ViewHolder holder, final int position) {

        try {

            holder.songText.setVisibility(View.VISIBLE);
            // The tile text is the album name, not the song title.
            holder.songText.setText(getItem(position).getAlbum());

            setOneTimeViewAlbumCover(holder, getItem(position));

            // The click reports the position captured at bind time and resolves the song again at
            // click time. With a null listener, the click only logs.
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(TAG, "Clicked on Recent");

                    if (listener != null){

                        listener.onItemClick(RecentGridAdapter.this, position, getItem(position));
                    }
                }
            });

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    Log.d(TAG, "Clicked on Recent");

                    if (listener != null){

                        listener.onItemLongClick(RecentGridAdapter.this, position, getItem(position));
                    }

                    // Returning true consumes the long press, so the normal click does not also
                    // fire when the finger lifts.
                    return true;
                }
            });

        } catch (Exception e){

            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        // Expects a non-null list; this adapter has no null check.
        return mSongs.size();
    }

    public Song getItem(int position){

        // Position must be within the list, otherwise get throws.
        return ArrayHelper.getSongFromId(mSongs.get(position));
    }

    public Context getContext(){

        return context;
    }

    /**
     * The cover falls back from link to URI to the app's small color icon. A load error also shows
     * that icon, and any exception thrown while loading is dropped.
     */
    public void setOneTimeViewAlbumCover(final RecentGridAdapter.ViewHolder holder, Song song){

        try {

            Glide.with(getContext())
                    .load(song.getAlbumArtLink() != null ? song.getAlbumArtLink() : song.getAlbumArtUri() != null ? song.getAlbumArtUri() : R.mipmap.player_icon_small_color )
                    .error(R.mipmap.player_icon_small_color)
                    .into(holder.songPhoto);

        } catch (Exception e) {

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        //holders
        TextView songText;
        ImageView songPhoto;
        MaterialRippleRelativeLayout songMainLayout;
        TextView badge432;

        public ViewHolder(View view) {
            super(view);

            songText = view.findViewById(R.id.songTitle);
            songPhoto = view.findViewById(R.id.song_icon);
            songPhoto.setBackgroundColor(Constants.primaryColor);
            songMainLayout = view.findViewById(R.id.song_rl);
            badge432 = view.findViewById(R.id.badge_432);

            // The cast expects the image's parent to be a RelativeLayout. Width and height get the
            // same dimension, truncated from float pixels to int, so every tile image is square.
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) songPhoto.getLayoutParams();
            params.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_half_height);
            params.width = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_half_height);
            songPhoto.setLayoutParams(params);
        }
    }

}
