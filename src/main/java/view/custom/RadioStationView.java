package view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvinix.music_pitcher.R;

import managers.UI.AlertHelper;

import objects.StreamingPlaylistItem;

import view.pages.RadioPage;

/**
 * A radio station tile: its picture, name and votes, bars while it plays, and a subscribe badge
 * on stations beyond the trial. The radio page shows its current station with setBigStation.
 */
public class RadioStationView extends RelativeLayout {

    public RelativeLayout songLayout;
    public ImageView songPhoto;
    public ImageView songPhotoSquare;
    public VisualiserBarsView visualiserBarsView;
    public SubLabelView subLabelView;
    private TextView stationName;
    private TextView stationVotes;
    private StreamingPlaylistItem station;

    public RadioStationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_radio_station, this);

        songLayout = findViewById(R.id.radio_song_layout);
        songPhoto = findViewById(R.id.radio_song_photo);
        songPhotoSquare = findViewById(R.id.radio_song_photo_square);
        visualiserBarsView = findViewById(R.id.radio_visualiser);
        subLabelView = findViewById(R.id.radio_sub_label);
        stationName = findViewById(R.id.radio_station_name);
        stationVotes = findViewById(R.id.radio_station_votes);
    }

    public void setStation(StreamingPlaylistItem station) {
        this.station = station;
        stationName.setText(station.getItemName());
        stationVotes.setText(station.getItemVotes());
    }

    /**
     * Shows the station with its round picture; a long click opens its menu on the radio page.
     */
    public void setBigStation(final RadioPage radioPage, final StreamingPlaylistItem station) {
        setStation(station);
        songPhotoSquare.setVisibility(GONE);
        songPhoto.setVisibility(VISIBLE);
        Glide.with(getContext()).load(station.getItemIcon()).circleCrop().error(R.drawable.ic_radio_432).into(songPhoto);
        songLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertHelper.showRadioContextMenu(getContext(), radioPage, station);
                return true;
            }
        });
    }

    /**
     * The bars show only if the playing url is this station's.
     */
    public void setPlay(String url) {
        if (url.equals(station.getItemUrl())) {
            visualiserBarsView.setVisibility(VISIBLE);
            visualiserBarsView.resume(true);
        }
    }

    public void setNotPlay() {
        visualiserBarsView.stop(false);
        visualiserBarsView.setVisibility(GONE);
    }

    /**
     * A vote has raised the station's count; this shows the new one.
     */
    public void reVote() {
        stationVotes.setText(station.getItemVotes());
    }
}
