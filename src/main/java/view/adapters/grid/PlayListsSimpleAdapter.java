/*
 * Binds playlists to RecyclerView rows, treating rows specially whose id matches the create,
 * play-next, favourites or recents entries of Constants.PLAYLIST_IDS. Each bind compares the row's
 * id string with those ids to pick the title, icon, background, text colours, count text and which
 * actions are attached. Counts for play-next and recents come from static lists on MusicService,
 * and the theme and album-art options come from MusicService.localDataBase. Taps reach the
 * listener's onItemClick, while long presses and the more button reach onItemLongClick. Picker
 * mode keeps the more button container hidden.
 */
package view.adapters.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.PlayList;

import view.containers.MaterialRippleRelativeLayout;

public class PlayListsSimpleAdapter extends RecyclerView.Adapter<PlayListsSimpleAdapter.ViewHolder> {

    /**
     * Used as the log tag for the recents count message in onBindViewHolder.
     */
    private static final String TAG = PlayListsSimpleAdapter.class.getCanonicalName();

    private Context context;
    private LinkedList<PlayList> playlists;
    private OnItemClickListener listener;
    /**
     * Set only by the four-argument constructor and false otherwise; ViewHolder, a non-static
     * inner class, reads it when each holder is built, and binding reads it too.
     */
    private boolean inPickerMode;
    
    public PlayListsSimpleAdapter(Context context, OnItemClickListener listener, LinkedList<PlayList> playlists){
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    public PlayListsSimpleAdapter(Context context, OnItemClickListener listener, LinkedList<PlayList> playlists,boolean isInPickerMode){
        // Delegates to the three-argument constructor, then records the picker mode.
        this(context,listener,playlists);
        this.inPickerMode = isInPickerMode;
    }

    @Override
    public PlayListsSimpleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and there is one view type.
        View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_detailed, parent, false);
        return new ViewHolder(result);
    }

    @Override
    public void onBindViewHolder(final PlayListsSimpleAdapter.ViewHolder holder , final int position) {
        try {

            // Icons are tinted on every bind so that recycled holders pick up the current primary
            // colour.
            holder.playlistIcon.setColorFilter(Constants.primaryColor);
            holder.favIcon.setColorFilter(Constants.primaryColor);

            // Only favourites and recents get fixed, localized, uppercased titles; every other row
            // shows its stored name.
            if (getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()))) {
                holder.playlistName.setText(getContext().getString(R.string.favourites).toUpperCase());
            } else if (getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()))) {
                holder.playlistName.setText(getContext().getString(R.string.recent_playlist).toUpperCase());
            } else {
                holder.playlistName.setText(getItem(position).getName());
            }

            // Visibility is set both ways on every bind so a recycled holder never keeps the state
            // of the row it showed before.
            if (MusicService.localDataBase.getBoolean("hide_album_art")) {
                holder.playlistIconContainer.setVisibility(View.GONE);
            } else {
                holder.playlistIconContainer.setVisibility(View.VISIBLE);
            }

            // Ordinary rows, recents included, get a transparent background with text colour
            // chosen by theme; create, play-next and favourites get a darkened background with
            // light text.
            if (!getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue()))
                    && !getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))
                    && !getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()))) {

                holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                // A theme value of 0 selects light text and the ic_more icon; any other value
                // selects dark text and ic_more_black.
                if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                    holder.moreButton.setImageResource(R.drawable.ic_more);
                    holder.playlistName.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));
                    holder.playListCount.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));
                } else {
                    holder.moreButton.setImageResource(R.drawable.ic_more_black);
                    holder.playlistName.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_dark));
                    holder.playListCount.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_dark));
                }

            } else {
                holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(),com.alexfu.countdownview.R.color.darken_screen_light));
                holder.playlistName.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));
                holder.playListCount.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));
            }

            if (getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue()))) {
                // When the create row is the only row, its title runs the three_times_glow
                // animation.
                if (getItemCount() == 1){
                    holder.playlistName.startAnimation(AnimationUtils.loadAnimation(context,R.anim.three_times_glow));
                }
                holder.playListCount.setVisibility(View.VISIBLE);
                // The create row leaves itself out of the count, so with 4 rows the text is the
                // playlists string followed by ": 3".
                holder.playListCount.setText(getStringByVersion(R.string.playlists) + ": " + (getItemCount() - 1));
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                holder.playlistTag.setVisibility(View.GONE);
                holder.playlistIcon.setImageResource(R.drawable.play_list_add);

            } else if (getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
                holder.playlistIcon.setImageResource(R.drawable.play_list_next);
                holder.playlistTag.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                // Play-next shows the live size of MusicService.queueList and hides the count when
                // that queue is null or empty.
                if (MusicService.queueList != null && MusicService.queueList.size() > 0) {
                    holder.playListCount.setVisibility(View.VISIBLE);
                    holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + MusicService.queueList.size());
                } else {
                    holder.playListCount.setVisibility(View.INVISIBLE);
                }
            } else if (getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()))) {
                holder.playlistIcon.setImageResource(R.drawable.ic_favorite);
                holder.playListCount.setVisibility(View.VISIBLE);
                holder.playlistTag.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + getItem(position).getNumber());
            } else if (getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()))) {
                // Logs the size of the recent songs list, or 0 when it is null.
                Log.d(TAG,"Recently Added in adapter: " + ((MusicService.recentSongsList!=null) ? MusicService.recentSongsList.size() : 0));
                holder.playlistIcon.setImageResource(R.drawable.play_list_icon);
                holder.playListCount.setVisibility(View.VISIBLE);
                // Recents prefers the size of MusicService.recentSongsList and falls back to the
                // playlist's stored number only when that list is null.
                holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + ((MusicService.recentSongsList!=null) ? MusicService.recentSongsList.size() : getItem(position).getNumber()));
            } else {
                holder.playlistIcon.setImageResource(R.drawable.play_list_icon);
                holder.playListCount.setVisibility(View.VISIBLE);
                holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + getItem(position).getNumber());
            }

            // A playlist type other than "REGULAR" on any row except favourites, recents and
            // play-next shows the type as a tag and drops the long-press and more actions; the
            // listeners are set to null because holders are reused.
            if (!getItem(position).getPlaylistType().equals("REGULAR") && !getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue())) && !getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()))&& !getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
                holder.playlistTag.setText(getItem(position).getPlaylistType());
                holder.playlistTag.setVisibility(View.VISIBLE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                holder.songMainLayout.setOnLongClickListener(null);
                holder.moreButton.setOnClickListener(null);
                if (Constants.primaryColor!=0){
                    holder.playlistTag.setTextColor(Constants.primaryColor);
                }
            } else if (!getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue())) && !getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
                holder.playlistTag.setVisibility(View.GONE);
                if (!getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()))) {
                    if (!inPickerMode){
                        holder.moreAltContainer.setVisibility(View.VISIBLE);
                    }
                }
                holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick(PlayListsSimpleAdapter.this, position,getItem(position));
                        }
                        return true;
                    }
                });
                // The more button also reports a long click, so it opens the same actions as a
                // long press.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick(PlayListsSimpleAdapter.this, position,getItem(position));
                        }
                    }
                });
            } else {
                // The create and play-next rows get no actions either, whatever a recycled holder
                // carries.
                holder.songMainLayout.setOnLongClickListener(null);
                holder.moreButton.setOnClickListener(null);
            }

            // Every row, special or not, reports a tap with its position and playlist.
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(PlayListsSimpleAdapter.this, position,getItem(position));
                    }
                }
            });

        } catch (Exception ex) {
            // A failure while binding is printed, and the row stays partly bound.
            ex.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as one row; otherwise the count is the list size.
        return (playlists == null || playlists.size() < 0) ? 1 : playlists.size();
    }

    private PlayList getItem(int position){
        // A position outside the list throws; onBindViewHolder catches it.
        return playlists.get(position);
    }

    public Context getContext(){
        return context;
    }

    // Swaps "432" for "528" in the text when the NONE or LOVE pitch mode is active
    private String getStringByVersion(int resourceId) {
        // Each "432" in the text is replaced, so "432 Hz" becomes "528 Hz" in those two modes; any
        // other pitch mode returns the string unchanged.
        String  setString = getContext().getString(resourceId);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            setString = setString.replaceAll("432","528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            setString = setString.replaceAll("432","528");
        }
        return setString;
    }

    /**
     * Holds a row's views, looked up once when the holder is created and reused on every later
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        MaterialRippleRelativeLayout songMainLayout;
        RelativeLayout playlistIconContainer;
        ImageView playlistIcon,favIcon;
        TextView playlistName, playListCount,playlistTag;
        MaterialRippleRelativeLayout moreAltContainer;
        ImageView moreButton;

        public ViewHolder(View convertView) {
            super(convertView);
            songMainLayout = convertView.findViewById(R.id.song_rl);
            playlistIconContainer = convertView.findViewById(R.id.list_icon_container);
            playlistIcon = convertView.findViewById(R.id.list_icon);
            favIcon = convertView.findViewById(R.id.fav_icon);
            playlistName = convertView.findViewById(R.id.playListName);
            playListCount = convertView.findViewById(R.id.playListCount);
            playlistTag = convertView.findViewById(R.id.list_tag);

            moreAltContainer = convertView.findViewById(R.id.more_alt_container);
            moreButton = convertView.findViewById(R.id.more_alt);

            // Binding sets this container visible only outside picker mode, so in picker mode it
            // stays hidden for the whole life of the holder.
            if (inPickerMode){
                moreAltContainer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
