/*
 * Renders a list of PlayList entries as RecyclerView rows and styles each row by its playlist
 * type. CREATE, PLAY_NEXT and FAVORITES rows get a darkened background, a fixed icon and a count,
 * while other rows follow the theme setting. onBindViewHolder reads shared static state on every
 * bind: colours and the pitch mode from Constants, stored flags from MusicService.localDataBase,
 * and the play queue from MusicService.queueList. A row tap goes to the OnItemClickListener's
 * onItemClick; a long press or the more button goes to onItemLongClick, each with this adapter,
 * the position and the item.
 */
package view.adapters;

import android.content.Context;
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
import com.bumptech.glide.Glide;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.PlayList;

import view.containers.MaterialRippleRelativeLayout;

public class PlayListsSimpleAdapter extends RecyclerView.Adapter<PlayListsSimpleAdapter.ViewHolder> {

   private static final String TAG = PlayListsSimpleAdapter.class.getName();
    private Context context;
    private LinkedList<PlayList> playlists;
    private OnItemClickListener listener;

    /**
     * Keeps the given list reference rather than a copy, and getItemCount and getItem read it on
     * every call, so adding or removing playlists elsewhere must be followed by a notify call on
     * this adapter. A null listener is accepted, because every handler checks it before calling.
     */
    public PlayListsSimpleAdapter(Context context, OnItemClickListener listener, LinkedList<PlayList> playlists) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates item_playlist_detailed without attaching it, because RecyclerView attaches the
        // returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_detailed, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        MaterialRippleRelativeLayout songMainLayout;
        TextView playlistName;
        TextView playlistTag;
        TextView playListCount;
        ImageView moreButton;
        ImageView playlistIcon;
        ImageView favIcon;
        RelativeLayout playlistIconContainer;
        MaterialRippleRelativeLayout moreAltContainer;


        public ViewHolder(View view) {
            super(view);
            songMainLayout = view.findViewById(R.id.song_rl);
            playlistIconContainer = view.findViewById(R.id.list_icon_container);
            playlistIcon = view.findViewById(R.id.list_icon);
            favIcon = view.findViewById(R.id.fav_icon);
            playlistName = view.findViewById(R.id.playListName);
            playListCount = view.findViewById(R.id.playListCount);
            playlistTag = view.findViewById(R.id.list_tag);
            moreAltContainer = view.findViewById(R.id.more_alt_container);
            moreButton = view.findViewById(R.id.more_alt);

        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception while binding is only printed, so a failing row keeps whatever views and
        // handlers it had from its previous binding.
        try {

            // Both icons are tinted with the shared primary colour on every bind, so a colour
            // change shows once rows are rebound.
            holder.playlistIcon.setColorFilter(Constants.primaryColor);
            holder.favIcon.setColorFilter(Constants.primaryColor);
            // The stored favourites playlist has a fixed internal name and is shown as the
            // localised favourites string in upper case; any other name is shown as stored.
            if (getItem(position).getName().equals("PITCHER_FAVORITES_PLAYLIST")) {
                holder.playlistName.setText(getContext().getString(R.string.favourites).toUpperCase());
            } else {
                holder.playlistName.setText(getItem(position).getName());
            }

            // GONE removes the icon container from layout when the hide_album_art flag is set. The
            // else branch restores it, because a recycled holder may carry either state.
            if (MusicService.localDataBase.getBoolean("hide_album_art")) {
                holder.playlistIconContainer.setVisibility(View.GONE);
            } else {
                holder.playlistIconContainer.setVisibility(View.VISIBLE);
            }

            // The three built-in row types get a darkened background with light text regardless of
            // theme. Their more-button image is left unchanged, because their more container is
            // hidden below.
            if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue()) ||
                    getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue()) ||
                    getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                holder.songMainLayout.setBackgroundColor(ContextCompat
                        .getColor(getContext(), com.alexfu.countdownview.R.color.darken_screen_light));
                holder.playlistName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));

            } else {
                holder.songMainLayout.setBackgroundColor(ContextCompat
                        .getColor(getContext(), android.R.color.transparent));

                // A main_theme_color of 0 selects light text and the light more-button image; any
                // other value selects dark text and the black image.
                if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
                    holder.moreButton.setImageResource(R.drawable.more_button);
                    holder.playlistName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                    holder.playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));


                } else {
                    holder.moreButton.setImageResource(R.drawable.more_button_black);
                    holder.playlistName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                    holder.playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));

                }
            }

            if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue())) {

                // The glow animation plays only when this CREATE row is the whole list.
                if (getItemCount() == 1) {
                    holder.playlistName.startAnimation(AnimationUtils.loadAnimation(context, com.pelvinix.appumslibrary.R.anim.three_times_glow));
                }

                holder.playListCount.setVisibility(View.VISIBLE);
                // The count leaves out one row, this CREATE row: a list of four rows shows the
                // playlists label followed by " - 3".
                holder.playListCount.setText(getStringByVersion(R.string.playlists) + " - " + (getItemCount() - 1));
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                holder.playlistTag.setVisibility(View.GONE);
                Glide.with(getContext())
                        .load(R.drawable.play_list_add)
                        .into(holder.playlistIcon);

            } else if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {

                Glide.with(getContext())
                        .load(R.drawable.play_list_next)
                        .into(holder.playlistIcon);
                holder.playlistTag.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);

                // PLAY_NEXT shows the size of the shared play queue instead of a stored count.
                // With a null or empty queue the count is made INVISIBLE, which keeps its space in
                // the layout.
                if (MusicService.queueList != null && MusicService.queueList.size() > 0) {
                    holder.playListCount.setVisibility(View.VISIBLE);
                    holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + MusicService.queueList.size());
                } else {
                    holder.playListCount.setVisibility(View.INVISIBLE);
                }
            } else if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {

                Glide.with(getContext())
                        .load(R.drawable.ic_favorite)
                        .into(holder.playlistIcon);
                holder.playListCount.setVisibility(View.VISIBLE);
                holder.playlistTag.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                // FAVORITES and regular rows show the playlist's own stored number; for example, a
                // number of 12 gives the songs label followed by " - 12".
                holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + getItem(position).getNumber());
            } else {
                // Every other type gets the generic playlist icon. Its tag and more container are
                // set further down, depending on whether the type is REGULAR.
                Glide.with(getContext())
                        .load(R.drawable.play_list_icon)
                        .into(holder.playlistIcon);
                holder.playListCount.setVisibility(View.VISIBLE);
                holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + getItem(position).getNumber());
            }

            // Only REGULAR and FAVORITES rows get long-press and menu handlers, and both call
            // onItemLongClick; CREATE and PLAY_NEXT rows lose those a recycled holder carries. The
            // more-button container becomes visible only for REGULAR rows.
            if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue()) ||
                    getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.REGULAR.getValue()) ||
                    getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue()) ||
                    getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())
            ) {

                if (!getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue()) &&
                        !getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                    holder.playlistTag.setVisibility(View.GONE);

                    if (!getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                        holder.moreAltContainer.setVisibility(View.VISIBLE);
                    }

                    holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onItemLongClick(PlayListsSimpleAdapter.this, position, getItem(position));
                            }
                            return true;
                        }
                    });

                    holder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemLongClick(PlayListsSimpleAdapter.this, position, getItem(position));
                            }
                        }
                    });
                } else {
                    holder.songMainLayout.setOnLongClickListener(null);
                    holder.moreButton.setOnClickListener(null);
                }

            } else if (!getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue()) &&
                    !getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                // Types outside the four known ones show the raw type string as a visible tag and
                // have no long-press or menu handlers. The tag takes the primary colour only when
                // that colour is non-zero; otherwise it keeps its previous colour.
                holder.playlistTag.setText(getItem(position).getPlaylistType());
                holder.playlistTag.setVisibility(View.VISIBLE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                holder.songMainLayout.setOnLongClickListener(null);
                holder.moreButton.setOnClickListener(null);
                if(Constants.primaryColor != 0){
                    holder.playlistTag.setTextColor(Constants.primaryColor);
                }

            }



            // Every row of any type gets a tap handler, which reports the position this row was
            // bound with together with the item found at that position when tapped.
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(PlayListsSimpleAdapter.this, position, getItem(position));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * LinkedList.get walks the list from the nearer end, so each call costs time in proportion to
     * that distance, and onBindViewHolder calls it many times per row. An out-of-range position
     * throws IndexOutOfBoundsException.
     */
    private PlayList getItem(int position) {
        return playlists.get(position);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Loads a string resource and, when Constants.whichPitch equals the NONE or the LOVE value of
     * SWITCH_PITCH, replaces every "432" in it with "528"; for any other pitch mode the text is
     * returned unchanged. replaceAll takes a regular expression, which matches literally here
     * because the pattern has no metacharacters.
     */
    private String getStringByVersion(int textId) {
        String fullString = getContext().getString(textId);

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            fullString = fullString.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            fullString = fullString.replaceAll("432", "528");
        }


        return fullString;
    }
}
