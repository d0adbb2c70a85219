/*
 * Binds song id strings to tiles or list rows in a RecyclerView, turning each id into a Song on
 * demand and styling each tile from stored preferences. The constructor reads the screen size
 * once. Each position is then reported as its own view type, so subclasses can size a tile in
 * onCreateViewHolder from its position. Bind sets text colour and size, the cover and the
 * visualiser state. showAsList picks the album or artist preference key from isArtists, and most
 * styling branches on it and on mini. Taps, long taps and taps on the more button all go to the
 * shared listener with the adapter, the position and the resolved song.
 */
package view.adapters.grid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.l4digital.fastscroll.FastScroller;

import java.util.LinkedList;

import managers.UI.ImagesHelper;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Genre;
import objects.Song;

import view.containers.CustomCardView;
import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;

public class AdvancedGridAdapter extends RecyclerView.Adapter<AdvancedGridAdapter.ViewHolder>implements FastScroller.SectionIndexer {

    /**
     * Receives tile taps; when null, every tile callback does nothing, since each handler checks
     * it first.
     */
    protected OnItemClickListener listener;
    private Context context;
    /**
     * Song ids in display order; getItem turns one into a Song through ArrayHelper.
     */
    private LinkedList<String> mSongs;
    // Set by genre tiles, which count rows from this list instead of mSongs.
    protected LinkedList<Genre> genres;
    /**
     * Chooses which as-list preference showAsList reads: artist_as_list when true, album_as_list
     * otherwise.
     */
    protected boolean isArtists;
    /**
     * Compact mode: fixed small sizes in decideDimensions, centred list text and a transparent
     * title background.
     */
    protected boolean mini;
    /**
     * Screen size in pixels, filled in by getScreenDimens; only height is read, by
     * randomizeCoverSize.
     */
    protected int width = 1920;
    protected int height = 1080;

    public AdvancedGridAdapter(Context context,
                               OnItemClickListener requestListener,
                               int layout,
                               LinkedList<String> songs,
                               boolean isArtists) {
        this.context = context;
        this.listener = requestListener;
        this.mSongs = songs;
        this.isArtists = isArtists;
        // Runs here so that height is known before any tile is sized in onCreateViewHolder.
        getScreenDimens();
    }

    public AdvancedGridAdapter(Context context,
                               OnItemClickListener requestListener,
                               LinkedList<String> songs) {
        // Passes layout 0 and isArtists false, so showAsList follows album_as_list.
        this(context, requestListener, 0, songs, false);
    }

    @Override
    public AdvancedGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base leaves the tile at its inflated size; the album and artist subclasses resize it
        // here.
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_tile, parent, false);
        return new AdvancedGridAdapter.ViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final AdvancedGridAdapter.ViewHolder holder, final int position) {
        //set text color
        if (MusicService.localDataBase.getInt("main_theme_color") == 0) {
            holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            holder.moreButtonAlt.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_light),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            holder.songText.setTextColor(!showAsList() ? ContextCompat.getColor(getContext(), android.R.color.background_light) :
                            ContextCompat.getColor(getContext(), android.R.color.background_dark));
            holder.moreButtonAlt.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_light),
                    PorterDuff.Mode.MULTIPLY);
        }
        //set if item is list
        if (showAsList()) {
            // List rows get centred text in mini mode and vertically centred text otherwise, at 16
            // or 19 sp, bold.
            holder.songText.setGravity(mini ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            holder.songText.setTextSize(mini ? 16 : 19);
            holder.songText.setTypeface(null, Typeface.BOLD);
            if (mini) {
                holder.songTitleLayout.setBackgroundColor(ContextCompat.getColor(getContext(),
                        android.R.color.transparent));
            }
        } else {
            // Grid tiles get 14 sp normal text on a darkened title background.
            holder.songText.setTextSize(14);
            holder.songText.setTypeface(null, Typeface.NORMAL);
            holder.songTitleLayout.setBackgroundColor(ContextCompat.getColor(getContext(),
                    com.alexfu.countdownview.R.color.darken_screen_light));
        }

        //set the album cover
        try {
            // Also guards the subclass overrides, which change the view's visibility before
            // calling the base loader.
            setOneTimeViewAlbumCover(holder.songAlbumArt, getItem(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //show the visualizer if playing album/artist
        if (MusicService.player != null && MusicService.player.isPlayerPlaying() &&
                Constants.selectedSongToPlay != null) {
            // E.g. if the selected song and this tile both have album id 42, a grid tile animates,
            // but a list row with the same id still stops.
            if (getItem(position) != null && Constants.selectedSongToPlay.getAlbumId() ==
                    getItem(position).getAlbumId()) {
                //show the visualizer
                if (showAsList()) {
                    hideVisualizer(holder);
                } else {
                    showVisualizer(holder);
                }
            } else {
                hideVisualizer(holder);
            }
        }
        else {
            hideVisualizer(holder);
        }

        // The handlers keep the position from this bind and resolve the song again when tapped.
        holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(AdvancedGridAdapter.this, position, getItem(position));
                }
            }
        });

        holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(AdvancedGridAdapter.this, position, getItem(position));
                }
                return true;
            }
        });

        // The more button gives the listener the same call as a long press.
        holder.moreButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(AdvancedGridAdapter.this, position, getItem(position));
                }
            }
        });
    }

    /**
     * Sets the tile size from mini and showAsList. A mini grid tile is a button_onmiddle_size
     * square, and a mini list row is alert_height high by player_full_height wide. A normal grid
     * tile is a size_icon square, and a normal list row is player_half_height high at full width.
     * The view must already carry RecyclerView layout params, as it does after being inflated with
     * its parent.
     */
    public void decideDimensions(View view, int position) {
        //shrink to file tile dimens
        if (mini) {
            //shrink image view size
            if (!showAsList()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onmiddle_size);
                params.width = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onmiddle_size);
                view.setLayoutParams(params);
            } else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.alert_height);
                params.width = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_full_height);
                view.setLayoutParams(params);
            }
        } else {
            //resize
            if (!showAsList()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.size_icon);
                params.width = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.size_icon);
                view.setLayoutParams(params);
                // Staggered mode may then replace the square height depending on the position.
                if (MusicService.localDataBase.getBoolean("staggered_grid")) {
                    randomizeCoverSize(view, position);
                }
            } else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_half_height);
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(params);
            }

        }
    }

    /**
     * Uses the first rule that matches: position 0 gets height/6 and even positions get height/4.
     * After that, multiples of 3, 5, 7 and 11 get height/6, /8, /5 and /7. With height 1080, 0
     * gives 180, 6 gives 270 (even wins over 3), 15 gives 180, 35 gives 135, 7 gives 216 and 11
     * gives 154. Positions 1 and 13 keep the size_icon height. The cast needs a
     * StaggeredGridLayoutManager on the RecyclerView.
     */
    public void randomizeCoverSize(View view, int position) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        if (position == 0) {
            layoutParams.height = height / 6;
            view.setLayoutParams(layoutParams);
        } else if (position % 2 == 0) {
            layoutParams.height = height / 4;
            view.setLayoutParams(layoutParams);
        } else if (position % 3 == 0) {
            layoutParams.height = height /6;
            view.setLayoutParams(layoutParams);
        } else if (position % 5 == 0) {
            layoutParams.height = height /8;
            view.setLayoutParams(layoutParams);
        } else if (position % 7 == 0) {
            layoutParams.height = height /5;
            view.setLayoutParams(layoutParams);
        } else if (position % 11 == 0) {
            layoutParams.height = height / 7;
            view.setLayoutParams(layoutParams);
        }
    }


    /**
     * Animates only for visualiser type 0; any other type stops the bars. Exceptions from the bars
     * view are logged and ignored.
     */
    public void showVisualizer(AdvancedGridAdapter.ViewHolder holder) {
        try {
            //visualiser type must be set to default
            if (MusicService.localDataBase.getInt("visualiser_select") == 0) {
                    holder.visualiserBarsView.animateBars();
                }
            else {
                hideVisualizer(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideVisualizer(AdvancedGridAdapter.ViewHolder holder) {
        try {
            holder.visualiserBarsView.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (genres != null) {
            return genres.size();
        }
        // Without genres, a null or empty mSongs gives 0 rows.
        return (mSongs != null && !mSongs.isEmpty()) ?
                mSongs.size() :
                0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder receives the position, and a
        // holder is only reused for the same position. This lets subclasses size each tile once,
        // when it is created.
        return position;
    }

    /**
     * Returns null for an empty list or for a position at or past the end. Each call looks the id
     * up again through ArrayHelper; nothing is cached.
     */
    public Song getItem(int position) {
        if ((mSongs != null && !mSongs.isEmpty()) && mSongs.size() > position) {
            return ArrayHelper.getSongFromId(mSongs.get(position));
        } else {
            return null;
        }
    
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getSectionText(int position) {
        // Gives no fast-scroll label at this level; the album and artist subclasses return a first
        // letter.
        return "";
    }

    /**
     * Tries the art link first, then the art uri, then the default cover, which also shows if
     * loading fails. Only staggered mode uses centerCrop, so covers fill tiles of varying height.
     * Any exception, such as a null album, leaves the image unchanged.
     */
    public void setOneTimeViewAlbumCover(ImageView songAlbumArt, Song album) {

        try {
            Object uri = album.getAlbumArtLink() != null ?
                    album.getAlbumArtLink() :
                    album.getAlbumArtUri() != null
                            ?  album.getAlbumArtUri() :
                            ImagesHelper.getDefaultCover();

            if (MusicService.localDataBase.getBoolean("staggered_grid")) {
                Glide.with(getContext())
                        .load(uri)
                        .error(Glide.with(getContext()).load(ImagesHelper.getDefaultCover()))
                        .centerCrop()
                        .into(songAlbumArt);
            } else {
                Glide.with(getContext())
                        .load(uri)
                        .error(Glide.with(getContext()).load(ImagesHelper.getDefaultCover()))
                        .into(songAlbumArt);
            }
        } catch (Exception ex) {
        }
    }

    public boolean showAsList() {
        // Album adapters follow only album_as_list and artist adapters only artist_as_list.
        if (!isArtists && MusicService.localDataBase.getBoolean("album_as_list")) {
            return true;
        }
        return (isArtists && MusicService.localDataBase.getBoolean("artist_as_list"));
    }

    private void getScreenDimens() {
        try {
            // Needs an Activity context; any other context throws, the error is logged, and the
            // 1920x1080 defaults stay.
            Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public LinkedList<String> getItems() {
        // A null list yields a new empty list on each call, so anything added to it never reaches
        // the adapter.
        return mSongs == null ? new LinkedList<String>() : mSongs;
    }

    /**
     * Looks up the tile's child views once per holder; bind then sets their state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout songMainLayout;
        CustomCardView songTitleLayout;
        TextView songText;
        ImageView songAlbumArt;
        VisualiserBarsView visualiserBarsView;
        ImageView moreButtonAlt;
        MaterialRippleRelativeLayout moreButtonAltContainer;
        TextView count;


        /**
         * position is the viewType, which equals the adapter position. The cover is loaded on each
         * bind, as the list may have changed since the holder was made.
         */
        public ViewHolder(View v, int position) {
            super(v);
            songMainLayout = v.findViewById(R.id.song_rl);
            songTitleLayout = v.findViewById(R.id.song_title_container);
            songText = v.findViewById(R.id.songTitle);
            songAlbumArt = v.findViewById(R.id.song_icon);
            visualiserBarsView = v.findViewById(R.id.play_visualiser);

            moreButtonAlt = v.findViewById(R.id.more_alt);
            moreButtonAltContainer = v.findViewById(R.id.more_alt_container);
            count = v.findViewById(R.id.count);
        }
    }
}
