/*
 * Shows streaming radio stations as RecyclerView rows built around a RadioStationView. Because
 * getItemViewType returns the position, onCreateViewHolder learns each row's position and fixes
 * its lock state and click handlers there; rows past a station limit, which depends on
 * Constants.subscriptionActivated, are dimmed and show a sub label. onBindViewHolder then sets the
 * station, loads its icon with Glide, and marks the row as current when it matches
 * Constants.selectedSongToPlay or is flagged selected. The bar visualiser runs only while
 * MusicService.player is playing. Taps and long presses go to the OnItemClickListener with this
 * adapter, the position and the item.
 */
package view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.List;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.StreamingPlaylistItem;

import view.custom.RadioStationView;

public class RadioStationsAdapter extends RecyclerView.Adapter<RadioStationsAdapter.ViewHolder> {

    private static String TAG = RadioStationsAdapter.class.getName();
    /**
     * Starts at the trial limit and is recomputed on every onCreateViewHolder call, so each row's
     * lock state follows the subscription flag as it was when that row was created.
     */
    private int stationsNumber = Constants.trialStationsMax;
    private List<StreamingPlaylistItem> radioStations;
    private Context context;
    private OnItemClickListener listener;
    private int selectedPosition = -1;

    private boolean showVotes;


    /**
     * This constructor leaves showVotes false. Both constructors store the given list itself,
     * which getItems hands back.
     */
    public RadioStationsAdapter(Context context, OnItemClickListener onItemClickListener, List<StreamingPlaylistItem> radioStations) {
        this.context = context;
        this.radioStations = radioStations;
        this.listener = onItemClickListener;
    }

    public RadioStationsAdapter(Context context, OnItemClickListener onItemClickListener, List<StreamingPlaylistItem> radioStations, boolean showVotes) {
        this.context = context;
        this.radioStations = radioStations;
        this.listener = onItemClickListener;
        this.showVotes=showVotes;
    }

    /**
     * The view type equals the position, so each holder belongs to exactly one position. Lock
     * state and click handlers are therefore set here once; binding sets the station, its cover
     * and the selection tint, as the list may have changed.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_station, parent, false);

        ViewHolder holder = new ViewHolder(view);

        try {
            // Subscribed users get stationsMax and others get trialStationsMax; if the assignment
            // throws, the previous value is kept.
            stationsNumber = Constants.subscriptionActivated ? Constants.stationsMax : Constants.trialStationsMax;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The comparison includes the limit itself. With a limit of 5, positions 0 to 5 show at
        // full alpha without the sub label, and position 6 onward is drawn at half alpha with the
        // label visible.
        if (viewType <= stationsNumber) {
            holder.radioStationView.subLabelView.setVisibility(View.GONE);
            holder.radioStationView.songLayout.setAlpha(1f);
        } else {
            holder.radioStationView.subLabelView.setVisibility(View.VISIBLE);
            holder.radioStationView.songLayout.setAlpha(0.5f);
        }
        // Rows always use the square photo: the round one is hidden, and setOneTimeViewAlbumCover
        // loads into the square view.
        holder.radioStationView.songPhoto.setVisibility(View.GONE);
        holder.radioStationView.songPhotoSquare.setVisibility(View.VISIBLE);

        holder.radioStationView.songLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Clicked on Station");
                if (listener != null) {
                    // viewType is the position because of getItemViewType, so the handler reports
                    // this fixed position and looks the item up again at tap time.
                    listener.onItemClick(RadioStationsAdapter.this, viewType, getItem(viewType));
                }
            }
        });

        holder.radioStationView.songLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d(TAG, "try context");
                if (listener != null) {
                    listener.onItemLongClick(RadioStationsAdapter.this, viewType, getItem(viewType));
                }
                return true;
            }
        });


        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        RadioStationView radioStationView;

        public ViewHolder(View view) {
            super(view);
            radioStationView = view.findViewById(R.id.radio_station_view);
            // Each new row is sized as a square of the button_onright_size dimension, with side
            // margins set by decideViewSize.
            decideViewSize(radioStationView, (int) getContext().
                    getResources().
                    getDimension(com.alexfu.countdownview.R.dimen.button_onright_size));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.radioStationView.setStation(getItem(position));
            setOneTimeViewAlbumCover(holder, position);
            // A row counts as current when the chosen song's path equals the station URL or the
            // item carries its own selected flag. The square photo is then half transparent, and
            // the bars animate only if the shared player exists and reports playing. Other rows
            // return to full alpha and stop the bars, which resets a holder that was current at
            // its previous bind.
            if ((Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getPath().
                    equals(getItem(position).getItemUrl())) || getItem(position).isSelected()) {
                Log.d(TAG, "Tint on Station");

                holder.radioStationView.songPhotoSquare.setAlpha(0.5f);
                if (MusicService.player != null && MusicService.player.isPlayerPlaying()) {
                    showVisualizer(holder);
                } else {
                    hideVisualizer(holder);
                }

            } else {
                holder.radioStationView.songPhotoSquare.setAlpha(1f);
                hideVisualizer(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return radioStations.size();
    }

    public StreamingPlaylistItem getItem(int position) {
        return radioStations.get(position);
    }

    // Each position gets its own view type, so onCreateViewHolder receives the position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public List<StreamingPlaylistItem> getItems() {
        return radioStations;
    }

    public Context getContext() {
        return context;
    }

    /**
     * setSelected and unSelectPosition only resize the row: selected rows take button_onright_size
     * and unselected ones take button_onmiddle_size.
     */
    public void setSelected(ViewHolder holder) {
        decideViewSize(holder.radioStationView, (int) getContext()
                .getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onright_size));
    }

    public void unSelectPosition(ViewHolder holder) {

        decideViewSize(holder.radioStationView, (int) getContext().getResources()
                .getDimension(com.alexfu.countdownview.R.dimen.button_onmiddle_size));
    }

    /**
     * Negative positions are ignored. Otherwise the position is stored and only that row is
     * rebound through notifyItemChanged.
     */
    public void setSelectedPosition(int position) {
        if (position < 0) {
            return;
        }
        selectedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Casts the view's layout params to RelativeLayout.LayoutParams, so the view must sit inside a
     * RelativeLayout or this throws ClassCastException. It makes the view a square of the given
     * size, sets equal left and right margins from margins_light_theme, and reapplies the params
     * so a new layout is requested.
     */
    private void decideViewSize(RadioStationView view, int size) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = size;
        params.width = size;
        params.rightMargin = (int) getContext()
                .getResources().getDimension(com.alexfu.countdownview.R.dimen.margins_light_theme);
        params.leftMargin = (int) getContext()
                .getResources().getDimension(com.alexfu.countdownview.R.dimen.margins_light_theme);
        view.setLayoutParams(params);
    }

    /**
     * Loads the station icon into the square photo, shows the small player icon if loading fails,
     * and skips the crossfade. Any exception from starting the load is dropped.
     */
    public void setOneTimeViewAlbumCover(ViewHolder holder, int position) {
        try {
            Glide.with(getContext())
                    .load(getItem(position).getItemIcon())
                    .error(R.mipmap.player_icon_small_color)
                    .dontAnimate()
                    .into(holder.radioStationView.songPhotoSquare);
        } catch (Exception ignored) {
        }
    }

    public void showVisualizer(ViewHolder holder) {
        try {
            // A visualiser_select value of 0 animates the bars; any other value stops them, so the
            // stored setting can switch the visualiser off.
            if (MusicService.localDataBase.getInt("visualiser_select") == 0) {
                holder.radioStationView.visualiserBarsView.animateBars();
            } else {
                hideVisualizer(holder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideVisualizer(ViewHolder holder) {
        try {
            // Stopping is attempted on every non-current bind, and any failure is only printed.
            holder.radioStationView.visualiserBarsView.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
