/*
 * Shows radio stations in a RecyclerView grid, each cell a RadioStationView with a square cover
 * loaded by Glide. Creating a holder fixes that position's state: whether it lies within the
 * allowed station count, which photo variant is visible, and click and long-click handlers that
 * pass the position and its station to the listener. Binding sets the station, loads the cover,
 * and tints it, with the visualizer, when it matches the chosen song or is flagged selected.
 * Callers resize cells with setSelected and unSelectPosition and request a rebind with
 * setSelectedPosition.
 */
package view.adapters.grid;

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
import managers.data.MusicPlayingHelper;

import objects.Constants;
import objects.StreamingPlaylistItem;

import view.custom.RadioStationView;

/**
 * Grid of radio stations. Each position has its own view type, so a holder is created for one
 * position and keeps that position; its click handlers are set once, at creation, and the
 * station and cover on each bind, as a station's data may have changed.
 */
public class RadioStationsAdapter extends RecyclerView.Adapter<RadioStationsAdapter.ViewHolder> {

    /**
     * Also passed to MusicPlayingHelper.isRadioActive along with the chosen song.
     */
    private static String TAG = "view.adapters.grid.RadioStationsAdapter";
    private Context context;
    /**
     * Overwritten on every holder creation from the subscription flag, so each new holder follows
     * the flag's value at that moment.
     */
    private int stationsNumber = Constants.trialStationsMax;
    /**
     * Last non-negative position given to setSelectedPosition, or -1 before any.
     */
    private int selectedPosition = -1;
    private List<StreamingPlaylistItem> radioStations;
    private OnItemClickListener listener;
    private boolean showVotes;


    /**
     * With this constructor showVotes keeps its default of false.
     */
    public RadioStationsAdapter(Context context, OnItemClickListener listener, List<StreamingPlaylistItem> radioStations) {
        this.context = context;
        this.radioStations = radioStations;
        this.listener = listener;

    }

    public RadioStationsAdapter(Context context, OnItemClickListener listener, List<StreamingPlaylistItem> radioStations,
                                boolean showVotes) {
        this.context = context;
        this.radioStations = radioStations;
        this.listener = listener;
        this.showVotes = showVotes;
    }


    // The view type equals the adapter position (see getItemViewType), so it is used as the position here.
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_radio_station, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);
        // If reading the flags throws, the error is printed and stationsNumber keeps its previous
        // value.
        try {
            if (Constants.subscriptionActivated) {
                stationsNumber = Constants.stationsMax;
            } else {
                stationsNumber = Constants.trialStationsMax;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Positions up to and including stationsNumber look normal, and later ones get the
        // sub-label and a half-transparent layout. With stationsNumber 5, positions 0 to 5 are
        // full and 6 onward are dimmed.
        if (position <= stationsNumber) {
            viewHolder.radioStationView.subLabelView.setVisibility(View.GONE);
            viewHolder.radioStationView.songLayout.setAlpha(1f);
        } else {
            viewHolder.radioStationView.subLabelView.setVisibility(View.VISIBLE);
            viewHolder.radioStationView.songLayout.setAlpha(0.5f);
        }
        // This grid uses only the square photo, so the other photo view is hidden.
        viewHolder.radioStationView.songPhoto.setVisibility(View.GONE);
        viewHolder.radioStationView.songPhotoSquare.setVisibility(View.VISIBLE);

        viewHolder.radioStationView.songLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Clicked on Station");
                // The captured position stays right because a holder only ever serves its own
                // position's view type. getItem reads the list at click time, so it returns
                // whatever station is at that index then.
                if (listener != null) {
                    listener.onItemClick(RadioStationsAdapter.this, position, getItem(position));
                }

            }
        });
        viewHolder.radioStationView.songLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Log.d(TAG, "try context");
                if (listener != null) {
                    listener.onItemLongClick(RadioStationsAdapter.this, position, getItem
                            (position));
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception here is printed, and the remaining binding steps are skipped.
        try {
            holder.radioStationView.setStation(getItem(position));
            setOneTimeViewAlbumCover(holder, position);
            // A station is highlighted when the chosen song is non-null and its path equals this
            // station's URL, or when the station itself is flagged selected. Either case halves
            // the cover's alpha.
            if (Constants.selectedSongToPlay != null &&
                    (Constants.selectedSongToPlay.getPath().equals(getItem(position).getItemUrl())) ||
                    (getItem(position).isSelected())) {
                Log.d(TAG, "Tint on Station");
                holder.radioStationView.songPhotoSquare.setAlpha(0.5f);
                // A highlighted station shows bars only while the radio is reported active;
                // otherwise the tint stays but the bars are hidden.
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    showVisualizer(holder);
                } else {
                    hideVisualizer(holder);
                }
            } else {
                // Resetting the alpha and the bars clears a highlight left from an earlier bind of
                // this holder.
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

    /**
     * Returns the backing list itself rather than a copy.
     */
    public List<StreamingPlaylistItem> getItems() {
        return radioStations;
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public Context getContext() {
        return context;
    }

    /**
     * Enlarges the cell to button_onright_size, the same size every new holder starts with.
     */
    public void setSelected(ViewHolder songHolder) {
        int size = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onright_size);
        decideViewSize(songHolder.radioStationView, size);
    }

    /**
     * Shrinks the cell to button_onmiddle_size; setSelected brings back the larger size.
     */
    public void unSelectPosition(ViewHolder holder) {
        int size = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onmiddle_size);
        decideViewSize(holder.radioStationView, size);
    }


    /**
     * Negative positions are ignored, so this never stores -1. A valid position is rebound through
     * notifyItemChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition < 0) {
            return;
        }

        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }


    /**
     * Makes the view square with side size and equal left and right margins. The cast
     * requires the parent to be a RelativeLayout.
     */
    private void decideViewSize(RadioStationView radioStationView, int size) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) radioStationView.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        layoutParams.rightMargin = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.margins_light_theme);
        layoutParams.leftMargin = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.margins_light_theme);
        radioStationView.setLayoutParams(layoutParams);
    }

    /**
     * Glide loads the station icon into the square photo and shows the small radio drawable if the
     * load fails.
     */
    public void setOneTimeViewAlbumCover(final ViewHolder holder, int position) {
        try {
            Glide
                    .with(getContext())
                    .load(getItem(position).
                            getItemIcon())
                    .error(R.drawable.ic_radio_432_small)
                    .into(holder.radioStationView.songPhotoSquare);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVisualizer(ViewHolder holder) {
        try {
            // Bars appear only when the stored visualiser_select setting is 0; any other value
            // hides them.
            if (MusicService.localDataBase.getInt("visualiser_select") == 0) {
                holder.radioStationView.visualiserBarsView.setVisibility(View.VISIBLE);
                holder.radioStationView.visualiserBarsView.resume(true);
            } else {
                hideVisualizer(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideVisualizer(ViewHolder holder) {
        try {
            holder.radioStationView.visualiserBarsView.setVisibility(View.GONE);
            // Hiding also stops the bars view.
            holder.radioStationView.visualiserBarsView.stop(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the cell's RadioStationView and gives it the button_onright_size square at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RadioStationView radioStationView;

        public ViewHolder(View convertView) {
            super(convertView);
            radioStationView = convertView.findViewById(R.id.radio_station_view);
            int size = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen
                    .button_onright_size);
            decideViewSize(radioStationView, size);
        }
    }
}
