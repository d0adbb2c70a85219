/*
 * Shows a RecyclerView list of songs, where each entry is a string that is resolved to a Song
 * object each time a row is bound or indexed. Entries containing "http" resolve as
 * streaming-playlist songs, and all other entries resolve through an id lookup. Binding reads
 * settings from MusicService.localDataBase and compares each row against
 * Constants.selectedSongToPlay and MusicService.player to set the highlight, the visualizer bars,
 * the queue number and the pitch-bypass label. Clicks go to the supplied OnItemClickListener, and
 * the bypass label switches the pitch override on the player and then saves it through
 * SongsQueryManager. Each position has its own view type, so a holder is built for one row and
 * loads that row's cover when it is created.
 */
package view.adapters.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.l4digital.fastscroll.FastScroller;

import java.util.LinkedList;

import managers.UI.ImagesHelper;
import managers.UI.MediaBroadcastManager;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.playlists.PlayListsManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;

public class AdvancedArrayAdapter extends RecyclerView.Adapter<AdvancedArrayAdapter.ViewHolder> implements FastScroller.SectionIndexer {
    private final String TAG = AdvancedArrayAdapter.class.getName();
    /**
     * Song identifiers in display order; a null or empty list counts as zero rows.
     */
    public LinkedList<String> songs;
    private Context context;

    /**
     * Receives row clicks; may be null, in which case clicks do nothing.
     */
    public OnItemClickListener listener;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later edits to it show up
     * after a notify call.
     */
    public AdvancedArrayAdapter(Context context, OnItemClickListener listener, int resId, LinkedList<String> songs) {
        super();
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    public AdvancedArrayAdapter(Context context, OnItemClickListener listener, int resId, LinkedList<String> songs, boolean unusedFlag) {
        super();
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    /**
     * The viewType passed here equals the row position (see getItemViewType), and the holder uses
     * it to load that row's cover.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,final int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ViewHolder(rootView, viewType);
    }

    /**
     * Any exception thrown while binding is printed, and the row keeps whatever it had been given
     * up to that point. The order of steps matters: setSongSelected runs after setSongData, so its
     * visualizer and queue-text choices are the ones that stay.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            if (MusicService.localDataBase.getBoolean("hide_bypass")) {
                holder.moreContainer.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.VISIBLE);
            } else {
                holder.moreContainer.setVisibility(View.VISIBLE);
                holder.moreAltContainer.setVisibility(View.GONE);
            }

            final Song song = getItem(position);

            setSongData(holder, song);
            setSongSelected(holder, song);
            setSongOverrideUI(holder, song.isOverride432());

            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }

            // The listeners capture the position and Song from this bind, so a click reports the
            // row as it was when it was last bound.
            holder.overrideSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performOverrideOnSong(holder, position, song);
                }
            });

            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(AdvancedArrayAdapter.this, position, song);
                }
            });

            // Returning true consumes the long press, so no short click follows it.
            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onItemLongClick(AdvancedArrayAdapter.this, position, song);
                    return true;
                }
            });

            // Both "more" buttons report a long click, so they open the same action as a long
            // press on the row.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemLongClick(AdvancedArrayAdapter.this, position, song);
                }
            });

            holder.moreButtonAlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemLongClick(AdvancedArrayAdapter.this, position, song);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (songs != null && !songs.isEmpty())
            return songs.size();
        else return 0;
    }

    /**
     * Resolves the entry on every call, with no caching. It returns null when the list is null or
     * empty or when position is at or past its size; with three entries, position 3 gives null.
     */
    @SuppressWarnings("WeakerAccess")
    public Song getItem(int position) {
        if (songs != null && !songs.isEmpty() && songs.size() > position) {
            // Any entry whose text contains "http" anywhere is treated as a stream, whatever its
            // form.
            if (songs.get(position).contains("http")) { //radio or stream
                return PlayListsManager.getStreamingPlaylistSong(getContext(), songs.get(position));
            } else {
                return ArrayHelper.getSongFromId(songs.get(position));
            }
        }

        return null;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Sets the cover area, title, artist and queue badge; the caller's setSongSelected may then
     * change the visualizer and the queue text.
     */
    private void setSongData(final ViewHolder holder, final Song song) {
        //check if the album art should be shown or not
        if (MusicService.localDataBase.getBoolean("hide_album_art")) {
            hideVisualizer(holder);
            holder.songAlbumArtContainer.setVisibility(View.GONE);
        } else {
            // The visualizer is only started here while the player is playing.
            if (MusicService.player != null && MusicService.player.isPlayerPlaying()) {
                if (song != null && song.getId() != null) {
                    if (song.getId().equals(Constants.selectedSongToPlay.getId())) {  //check the currently playing song to show visualization
                        showVisualizer(holder);
                    }
                }
            }

            holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
        }

        //Set the song primary data
        holder.songText.setText(song.getTitle());
        holder.songArtist.setText(song.getArtist());

        // A queue id of 0 or less hides the badge. The text is also cleared so a rebound holder
        // does not keep an old number.
        if (song.getQueueId() > 0) {
            holder.songQueue.setVisibility(View.VISIBLE);
            holder.songQueue.setText(song.getQueueId() + "");
        } else {
            holder.songQueue.setVisibility(View.GONE);
            holder.songQueue.setText("");
        }
    }

    /**
     * A row counts as selected when its id or its path matches the selected song. The bars run
     * only when the player is playing and the ids match, so a row that matches only by path is
     * highlighted without animation. A selected row clears the queue text but leaves the badge's
     * visibility unchanged.
     */
    public void setSongSelected(final ViewHolder holder, final Song song) {
        if (song != null && Constants.selectedSongToPlay != null) {
            if (song.getId().equals(Constants.selectedSongToPlay.getId())
                    ||
                song.getPath().equals(Constants.selectedSongToPlay.getPath()))
            {
                Log.d(TAG, "setSongSelected: " +song.getTitle());
                holder.songQueue.setText("");
                holder.songMainLayout.setBackgroundColor(Constants.primaryColor);
                holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));

                //check the currently playing song to show visualization
                if (MusicService.player != null && MusicService.player.isPlayerPlaying()) {
                    if (song.getId().equals(Constants.selectedSongToPlay.getId())) {
                        showVisualizer(holder);
                    } else {
                        hideVisualizer(holder);
                    }
                } else {
                    hideVisualizer(holder);
                }

                setOneTimeViewAlbumCover(holder.songAlbumArt, song);

            } else {
                // In the unselected branch, main_theme_color 0 selects light text with the plain
                // icons, and any other value selects dark text with the black icons.
                if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                    holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                    holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                    holder.moreButtonAlt.setImageResource(R.drawable.more_button);
                } else {
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                    holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                    holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                    holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
                }
                holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                hideVisualizer(holder);
            }
        } else {
            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {
                holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }
            holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            hideVisualizer(holder);
        }
    }

    /**
     * Shows the opposite of the song's current isOverride432 value and applies it to playback if
     * this song is the one selected. The song's flag itself is not changed here; it is passed
     * as-is to SongsQueryManager.updateSongOverride at the end, which runs whatever either try
     * block does.
     */
    private void performOverrideOnSong(final ViewHolder holder, int position, @NonNull final Song song) {
        if (!song.isOverride432()) {  // set it to override
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
            holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
            try {
                // A null selected song, or a context that is not Main, throws here; the exception
                // is caught, and the label change above still stands.
                if (song.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) { //the song is the one we are listening to
                    // With a player, the override is set on it, and a live radio object also gets
                    // a pitch broadcast. Without a player, only the bypass UI of Main's player
                    // fragment is updated.
                    if (MusicService.player != null) {
                        MusicService.player.setOverridePitch(true, true);
                        if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                            MediaBroadcastManager.pitchRadio(getContext());
                        }
                    } else {
                        ((Main) getContext()).bigPlayerFragment.handleSmallPlayerSongBypassUi(true, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {  // set it to not override
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));
            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }

            try {
                if (song.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) { //the song is the one we are listening to
                    if (MusicService.player != null) {
                        MusicService.player.setOverridePitch(false, true);
                        if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                            MediaBroadcastManager.pitchRadio(getContext());
                        }
                    } else {
                        ((Main) getContext()).bigPlayerFragment.handleSmallPlayerSongBypassUi(true, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SongsQueryManager.updateSongOverride(getContext(), song);
    }

    /**
     * Uses the same labels and colors as performOverrideOnSong, so a freshly bound row matches one
     * that was just toggled.
     */
    private void setSongOverrideUI(final ViewHolder holder, final boolean isOverrideSong) {

        if (isOverrideSong) {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
            holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        } else {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));
            if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
        }
    }

    /**
     * Queues a SONG_LIST_PITCH job through IntentManager, with the flag carried as the only
     * element of a boolean array; this adapter does not refresh its rows here.
     */
    public void updateSongsListData(boolean toOverride432) {
        IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue(), null, new boolean[]{toOverride432});
    }

    /**
     * Called from the holder constructor and for the selected row. Any exception, including one
     * from a null song, is dropped, and the image keeps its previous content.
     */
    public void setOneTimeViewAlbumCover(ImageView songAlbumArt, final Song song) {
        try {
            // Cover priority is the album art link, then the album art URI, then the default cover.
            // That cover is also used when loading fails.
            Glide.with(getContext())
                    .load(song.getAlbumArtLink() != null ? song.getAlbumArtLink() : (song.getAlbumArtUri() != null ? song.getAlbumArtUri() : ImagesHelper.getDefaultCover()))
                    .error(Glide.with(getContext()).load(ImagesHelper.getDefaultCover()))
                    .into(songAlbumArt);
        } catch (Exception ignored) {}
    }

    /**
     * visualiser_select 0 animates the bars; any other value stops them instead.
     */
    public void showVisualizer(ViewHolder holder) {
        try {
            if (MusicService.localDataBase.getInt("visualiser_select") == 0) { // visualize on
                holder.visualiserBarsView.animateBars();
            } else { // visualize disabled by user
                hideVisualizer(holder); //continue to hide
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideVisualizer(ViewHolder holder) {
        try {
            holder.visualiserBarsView.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // fast scroll section indexer
    @NonNull
    @Override
    public String getSectionText(int position) {
        // Takes the first character of the title for the scroll bubble. A null item, a null title
        // or an empty title throws, and the bubble then gets an empty string.
        try {
            return getItem(position).getTitle().substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Loads the string resource. When whichPitch equals NONE or LOVE, every "432" in it becomes
     * "528"; for any other value the text is returned unchanged. replaceAll treats "432" as a
     * regex, but it has no special characters, so it matches the literal text.
     */
    private String getStringByVersion(int stringId) {
        String toReturn = getContext().getString(stringId);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            toReturn = toReturn.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            toReturn = toReturn.replaceAll("432", "528");
        }

        return toReturn;
    }

    /**
     * Looks up the row's views once and loads the cover for the row it was built for.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView songText;
        TextView songArtist;
        RelativeLayout songAlbumArtContainer;
        ImageView songAlbumArt;
        VisualiserBarsView visualiserBarsView;
        TextView songQueue;
        TextView track_number;
        TextView overrideSong;
        ImageView moreButton;
        MaterialRippleRelativeLayout songMainLayout;
        LinearLayout moreContainer;
        MaterialRippleRelativeLayout moreAltContainer;
        ImageView moreButtonAlt;

        /**
         * The position argument is the view type, which equals the row position, so
         * getItem(position) gives this row's song or null.
         */
        public ViewHolder(View rootView, int position) {
            super(rootView);

            songText = rootView.findViewById(R.id.songTitle);
            songArtist = rootView.findViewById(R.id.songArtist);
            songAlbumArtContainer = rootView.findViewById(R.id.song_icon_container);

            songAlbumArt = rootView.findViewById(R.id.song_icon);
            // The primary color fills the image area until the cover loads.
            songAlbumArt.setBackgroundColor(Constants.primaryColor);
            setOneTimeViewAlbumCover(songAlbumArt, getItem(position));

            visualiserBarsView = rootView.findViewById(R.id.play_visualiser);
            songQueue = rootView.findViewById(R.id.songQueue);
            track_number = rootView.findViewById(R.id.track_number);
            // The track number view is always hidden in this list.
            track_number.setVisibility(View.GONE);
            overrideSong = rootView.findViewById(R.id.bypassSong);
            moreButton = rootView.findViewById(R.id.more);
            songMainLayout = rootView.findViewById(R.id.song_rl);
            moreContainer = rootView.findViewById(R.id.more_container);
            moreAltContainer = rootView.findViewById(R.id.more_alt_container);
            moreButtonAlt = rootView.findViewById(R.id.more_alt);
        }
    }

    // each position gets its own view type, so the holder is built with that position
    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses holders only within the same view type, so a holder is only ever
        // rebound to its own position and its constructor-loaded cover stays correct. The cost is
        // one holder type per row.
        return position;
    }
}
