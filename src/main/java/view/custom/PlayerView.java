/*
 * Inflates the small player layout and wires its buttons straight to MusicEventsManager. The
 * radio-specific calls are chosen by MusicPlayingHelper checks on Constants.selectedSongToPlay.
 * The init methods recolour the seek bar and button row and set its range and position.
 * setPlayingText and updateRadio show the title and album. showHideButtonsLayout hides the seek
 * bar, repeat and shuffle while a radio is active. setExtraViewContainer has to be called before
 * the timer button is clicked, since that click opens the countdown panel in the container.
 */
package view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvinix.music_pitcher.R;

import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;

import objects.Constants;
import objects.Song;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import view.containers.ExtraViewContainer;

/**
 * The small player bar on top of the sliding panel. Its buttons own the play, repeat, shuffle
 * and bypass handlers; the big player forwards its own clicks to them.
 */
public class PlayerView extends RelativeLayout {

    /**
     * Passed to the MusicPlayingHelper checks along with the selected song.
     */
    private static String TAG = PlayerView.class.getName();

    public ImageButton btnPlay;
    public ImageButton btnRepeat;
    public ImageButton btnShuffle;
    public TextView bypass;
    public DiscreteSeekBar songProgressBar;
    public ImageView albumCover;
    public ProgressBar radioProgressBar;
    public LinearLayout expandableLayout;
    private LinearLayout firstButtonsLayout;
    private TextView songTitle;
    private TextView songAlbum;
    private ImageButton timer;
    /**
     * Null until setExtraViewContainer is called; only the timer click reads it.
     */
    private ExtraViewContainer extraViewContainer;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_player, this);

        songProgressBar = findViewById(R.id.player_progress);
        radioProgressBar = findViewById(R.id.player_radio_progress);
        firstButtonsLayout = findViewById(R.id.player_first_buttons);
        albumCover = findViewById(R.id.player_album_cover);
        songTitle = findViewById(R.id.player_title);
        songAlbum = findViewById(R.id.player_album);
        btnPlay = findViewById(R.id.player_play);
        expandableLayout = findViewById(R.id.player_second_buttons);
        btnRepeat = findViewById(R.id.player_repeat);
        bypass = findViewById(R.id.player_bypass);
        btnShuffle = findViewById(R.id.player_shuffle);
        timer = findViewById(R.id.player_timer);

        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A live radio toggles its stream; a song toggles the player.
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    // A paused radio resumes and a running one pauses.
                    if (MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                        MusicEventsManager.playRadioEvent(getContext());
                    } else {
                        MusicEventsManager.pauseRadioEvent(getContext());
                    }
                } else if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                    MusicEventsManager.pauseEvent(getContext(), true, false);
                } else {
                    MusicEventsManager.playEvent(getContext(), true);
                }
            }
        });
        btnRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicEventsManager.repeatEvent(getContext(), true);
            }
        });
        btnShuffle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicEventsManager.shuffleEvent(getContext(), true);
            }
        });
        bypass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The general bypass event always fires, and a live radio also gets its own bypass
                // event after it.
                MusicEventsManager.bypassEvent(getContext(), true);
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    MusicEventsManager.bypassRadioEvent(getContext());
                }
            }
        });
        timer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same countdown panel as the menu's sleep timer row, passing this
                // button in place of that row.
                extraViewContainer.initCountDownView(timer);
            }
        });
    }

    public void setExtraViewContainer(ExtraViewContainer extraViewContainer) {
        this.extraViewContainer = extraViewContainer;
    }

    public void initProgressDesign() {
        songProgressBar.setThumbColor(Constants.primaryColor, Constants.primaryColor);
        songProgressBar.setScrubberColor(Constants.primaryColor);
    }

    public void initFirstButtonsLayout(int color) {
        firstButtonsLayout.setBackgroundColor(color);
    }

    public void initDurations(long duration, long currentDuration) {
        // Both values are cast to int, so any value above Integer.MAX_VALUE wraps.
        songProgressBar.setMax((int) duration);
        songProgressBar.setProgress((int) currentDuration);
    }

    /**
     * A live radio can't seek, repeat or shuffle, so those controls hide while it is selected.
     */
    public void showHideButtonsLayout() {
        // INVISIBLE rather than GONE keeps their space, so the bar's layout does not shift between
        // a radio and a song.
        int visibility = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) ? INVISIBLE : VISIBLE;
        songProgressBar.setVisibility(visibility);
        btnRepeat.setVisibility(visibility);
        btnShuffle.setVisibility(visibility);
    }

    /**
     * Refreshes the texts and the control visibility together, since the radio check decides which
     * controls show.
     */
    public void updateRadio(Song song) {
        setPlayingText(song.getTitle(), song.getAlbum());
        showHideButtonsLayout();
    }

    /**
     * Only the two texts change; the cover and progress are set by their own calls.
     */
    public void setPlayingText(String title, String album) {
        songTitle.setText(title);
        songAlbum.setText(album);
    }
}
