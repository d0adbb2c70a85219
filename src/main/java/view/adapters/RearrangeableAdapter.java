/*
 * Shows a reorderable list of songs in a RecyclerView, where each entry is a string that getItem
 * resolves into a Song at bind time: entries containing "http" are looked up as streaming playlist
 * songs and all others by id. Each bind styles the row from settings read from
 * MusicService.localDataBase and from the player's state, highlights selected songs and animates
 * the visualiser bars on the song that is playing. A long press hands the holder to the
 * OnStartDragListener, and the drag helper then calls onItemMove, which swaps entries in the list
 * the caller passed in and tells the RecyclerView about the move.
 */
package view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.LinkedList;

import managers.UI.ImagesHelper;
import managers.data.ArrayHelper;
import managers.data.playlists.PlayListsManager;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;
import view.dragDropHelper.ItemSelectorViewHolder;
import view.dragDropHelper.ItemTouchHelperAdapter;
import view.dragDropHelper.OnStartDragListener;

public class RearrangeableAdapter extends RecyclerView.Adapter<RearrangeableAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The same list object the constructor received, not a copy, so swaps made while dragging are
     * seen by every holder of that reference.
     */
    public LinkedList<String> songs;
    private Context context;

    /**
     * Receives the row's holder on a long press so that the drag can begin.
     */
    private OnStartDragListener dragStartListener = null;

    private final String TAG = RearrangeableAdapter.class.getName();

    public RearrangeableAdapter(Context context, OnStartDragListener dragListener, int queuePosition, LinkedList<String> songs) {
        this.context = context;
        this.songs = songs;
        dragStartListener = dragListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // If any step below throws, the stack trace is printed and the remaining steps are
        // skipped, so the recycled row keeps whatever state the skipped steps would have set.
        try {

            // Exactly one of the two "more" containers is visible: the alternate one when
            // "hide_bypass" is true, the normal one otherwise.
            if (MusicService.localDataBase.getBoolean("hide_bypass")){

                holder.moreContainer.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.VISIBLE);

            } else {

                holder.moreContainer.setVisibility(View.VISIBLE);
                holder.moreAltContainer.setVisibility(View.GONE);
            }

            // Each getItem call resolves the entry again, so one bind does three lookups. The
            // order matters: setSongSelected runs after setSongTexts and can clear the queue text
            // and stop the bars that the cover step started.
            setSongTexts(holder, getItem(position));
            setSongSelected(holder,  getItem(position));
            setSongOverrideUI(holder, getItem(position).isOverride432());

            // Theme value 0 uses the non-black icon variants, and any other value uses the black
            // ones. For unselected rows, setSongSelected repeats this choice.
            if (MusicService.localDataBase.getInt("main_theme_color") == 0){

                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);

            } else {

                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    dragStartListener.onStartDrag(holder);
                    // Returning false leaves the long click unconsumed, so the view's other
                    // handling of the event still runs after the drag starts.
                    return false;
                }
            });

        } catch (Exception e){

            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both count as zero rows.
        if (songs == null || songs.isEmpty()){

            return 0;
        } else {

            return songs.size();
        }
    }

    /**
     * Returns null for a null or empty list or when position is at or past the end; for example,
     * with 3 entries, position 3 gives null. A negative position reaches songs.get and throws.
     */
    public Song getItem(int position){

        if (songs == null || songs.isEmpty()){

            return null;
        } else if (songs.size() > position){

            // Any entry containing "http" anywhere in the string goes through the streaming
            // playlist lookup instead of the id lookup.
            if (songs.get(position).contains("http")){

                return PlayListsManager.getStreamingPlaylistSong(getContext(), songs.get(position));
            } else {

                return ArrayHelper.getSongFromId(songs.get(position));
            }
        } else {

            return null;
        }
    }

    public Context getContext(){

        return context;
    }

    /**
     * The queue badge shows only for a queueId above 0; for example, 2 shows "2", while 0 or a
     * negative value hides the badge and empties it. The cover step may also start the bars.
     */
    private void setSongTexts(final ViewHolder holder, Song song){

        holder.songText.setText(song.getTitle());
        holder.songArtist.setText(song.getArtist());
        setOneTimeViewAlbumCover(holder, song);

        if (song.getQueueId() > 0){

            holder.songQueue.setVisibility(View.VISIBLE);
            holder.songQueue.setText(song.getQueueId() + "");
        } else {

            holder.songQueue.setVisibility(View.GONE);
            holder.songQueue.setText("");
        }
    }

    /**
     * Selected rows get the primary color background and light text, and their queue text is
     * emptied even though setSongTexts just set it. While the player is playing, the bars start
     * only on the row whose id matches the song chosen to play, and other selected rows keep
     * whatever the cover step left. When the player is absent or not playing, the bars stop.
     */
    private void setSongSelected(final ViewHolder holder, Song song) {

        if (song.isSelected()) {

            holder.songQueue.setText("");

            holder.songMainLayout.setBackgroundColor(Constants.primaryColor);
            holder.songText.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));
            holder.songArtist.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));

            if (MusicService.player != null && MusicService.player.isPlayerPlaying()){

                if (song.getId().equals(Constants.selectedSongToPlay.getId())){

                    showVisualizer(holder);
                }
            } else {

                hideVisualizer(holder);
            }
        } else {

            // Unselected rows take light text under theme 0 and dark text otherwise. They always
            // end with a transparent background and stopped bars, which overrides anything the
            // cover step started.
            if (MusicService.localDataBase.getInt("main_theme_color") == 0){

                holder.songText.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));

                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {

                holder.songText.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_dark));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_dark));

                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }

            holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            hideVisualizer(holder);
        }
    }

    /**
     * A song flagged as 432 shows the bypass_440 label in grey. Any other song shows the
     * bypass_432 label in the theme's text color. Both labels pass through getStringByVersion.
     */
    private void setSongOverrideUI(final ViewHolder holder, boolean is432){

        if (is432){

            holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
            holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(),android.R.color.darker_gray));
        } else {

            holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));

            if (MusicService.localDataBase.getInt("main_theme_color") == 0){

                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));
            } else {

                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_dark));
            }
        }
    }

    /**
     * With "hide_album_art" set, the cover container is hidden and the bars stopped. Otherwise the
     * container is made visible, and the bars start on the playing song while it plays. The cover
     * falls back from link to URI to the default cover, errors also show that cover, and any
     * exception from loading is dropped.
     */
    public void setOneTimeViewAlbumCover(final ViewHolder holder, Song song){

        if (MusicService.localDataBase.getBoolean("hide_album_art")){

            hideVisualizer(holder);
            holder.songAlbumArtContainer.setVisibility(View.GONE);
        } else {

            if (MusicService.player != null && MusicService.player.isPlayerPlaying()) {

                if (song.getId().equals(Constants.selectedSongToPlay.getId())) {

                    showVisualizer(holder);
                }
            }

            holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
        }

        try {

            if (!MusicService.localDataBase.getBoolean("hide_album_art")) {

                Glide.with(getContext())
                        .load(song.getAlbumArtLink() != null ? song.getAlbumArtLink() : song.getAlbumArtUri() != null ? song.getAlbumArtUri() : ImagesHelper.getDefaultCover())
                        .error(Glide.with(getContext()).load(ImagesHelper.getDefaultCover()))
                        .into(holder.songAlbumArt);
            }

        } catch (Exception e) {

        }
    }

    /**
     * The bars animate only when "visualiser_select" is 0; any other value stops them instead.
     * Exceptions are printed and not rethrown.
     */
    private void showVisualizer(final ViewHolder holder){

        try {

            if (MusicService.localDataBase.getInt("visualiser_select") == 0){

                holder.visualiserBarsView.animateBars();
            } else {

                hideVisualizer(holder);
            }
        } catch (Exception e){

            e.printStackTrace();
        }
    }

    private void hideVisualizer(final ViewHolder holder){

        try {

            holder.visualiserBarsView.stopBars();
        } catch (Exception e){

            e.printStackTrace();
        }
    }
    /**
     * Looks up the row's views once per holder, and implements ItemSelectorViewHolder so the drag
     * helper can color the row during a drag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemSelectorViewHolder {

        //holders
        TextView songText;
        TextView songArtist;
        RelativeLayout songAlbumArtContainer;
        ImageView songAlbumArt;
        VisualiserBarsView visualiserBarsView;
        TextView songQueue;
        TextView track_number;
        TextView overrideSong;

        LinearLayout moreContainer;
        ImageView moreButton;
        MaterialRippleRelativeLayout moreAltContainer;
        ImageView moreButtonAlt;

        MaterialRippleRelativeLayout songMainLayout;

        public ViewHolder(View view) {
            super(view);

            songText = view.findViewById(R.id.songTitle);
            songArtist = view.findViewById(R.id.songArtist);
            songAlbumArtContainer = view.findViewById(R.id.song_icon_container);
            songAlbumArt = view.findViewById(R.id.song_icon);
            // This background is set once when the holder is created, not on each bind.
            songAlbumArt.setBackgroundColor(Constants.primaryColor);
            visualiserBarsView = view.findViewById(R.id.play_visualiser);
            songQueue = view.findViewById(R.id.songQueue);
            track_number = view.findViewById(R.id.track_number);
            // Track numbers are hidden for every row in this list.
            track_number.setVisibility(View.GONE);
            overrideSong = view.findViewById(R.id.bypassSong);

            moreButton = view.findViewById(R.id.more);
            songMainLayout = view.findViewById(R.id.song_rl);
            moreContainer = view.findViewById(R.id.more_container);

            moreAltContainer = view.findViewById(R.id.more_alt_container);
            moreButtonAlt = view.findViewById(R.id.more_alt);
        }

        /**
         * Grey background while the row is being dragged. onItemClear sets it back to fully
         * transparent.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * Both positions are ignored; only the background is reset.
         */
        @Override
        public void onItemClear(int fromPos, int toPos) {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Negative or equal positions return true with no change. Otherwise the two entries trade
     * places; for example, moving 0 to 1 turns [A, B, C] into [B, A, C], and notifyItemMoved then
     * animates the row.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        if (fromPosition < 0  || toPosition < 0|| fromPosition == toPosition){

            return true;
        }

        Log.d(TAG, "onItemMove");

        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Loads the string resource and, when whichPitch equals the NONE or the LOVE value, replaces
     * every "432" with "528". For example, a text "432 Hz" becomes "528 Hz", and for any other
     * pitch the text is returned unchanged.
     */
    private String getStringByVersion(int whichString){

        String string = getContext().getString(whichString);

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()){

            string = string.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()){

            string = string.replaceAll("432", "528");
        }

        return string;
    }
}
