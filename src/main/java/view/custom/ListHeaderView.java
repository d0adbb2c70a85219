/*
 * Builds the header shown above an inner song list for album, artist, genre and playlist screens,
 * and styles it with the app's primary colour. init inflates the layout, sizes the album strip and
 * wires the buttons. initViewData then fills the title, song count and cover for the given
 * fragment type from static state in Constants and MusicService, so callers must set that state
 * before calling it. On artist screens a horizontal album strip is built; taps on it store the
 * chosen album in Constants and ask the Main activity's artistsPage to reload. The play and
 * shuffle buttons copy the inner container's song list into MusicService before starting playback.
 */
package view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.SongsMetaDataHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

import view.adapters.grid.AlbumGridAdapter;
import view.adapters.list.AdvancedArrayAdapter;
import view.containers.CustomCardView;
import view.containers.ExtraViewContainer;
import view.containers.RecyclerContainer;

/**
 * Each AlbumGridAdapter this view builds is given this view, and onItemClick and onItemLongClick
 * below treat the position as an index into albumsList.
 */
public class ListHeaderView extends RelativeLayout implements OnItemClickListener {
    private final String TAG = ListHeaderView.class.getName();

    /**
     * Shows the artist biography. Its parent view is the whole bio panel: initViewData hides it
     * and setViewAlbumCoverFromArtist shows it again in portrait.
     */
    private ExpandableTextView expandableTextView;

    private TextView title;
    private TextView count;
    private MaterialButton playAllList;
    private MaterialButton shuffleAllList;
    private ImageView image;

    private TextView playlistTag;

    public RecyclerView albumsRecycler;
    private CustomCardView albumsContainer;
    private TextView albumsTitle;
    private AppCompatTextView allAlbums;
    public AlbumGridAdapter albumListAdapter;
    /**
     * Song ids backing the album strip, each resolved with ArrayHelper.getSongFromId. A tapped
     * entry's album id becomes the selected album, and null here makes the next
     * showExtraAlbumsRecycler rebuild the strip.
     */
    public LinkedList<String> albumsList;

    public ExtraViewContainer extraViewContainer;


    /**
     * All three constructors end in init, so the layout and listeners exist whether the view is
     * created from code or from XML.
     */
    public ListHeaderView(Context context) {
        super(context);
        init();
    }

    public ListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflates the layout into this RelativeLayout, so every findViewById below searches the
        // inflated children; every lookup must come after this call.
        inflate(getContext(), R.layout.view_list_header, this);

        expandableTextView = findViewById(R.id.expand_text_view);

        title = findViewById(R.id.title);
        count = findViewById(R.id.count);
        playAllList = findViewById(R.id.play_all_list);
        shuffleAllList = findViewById(R.id.shuffle_all_list);
        image = findViewById(R.id.image);
        playlistTag = findViewById(R.id.list_tag);

        albumsContainer = findViewById(R.id.albums_container);
        allAlbums = findViewById(R.id.all_albums);
        albumsTitle = findViewById(R.id.albums_title);
        albumsRecycler = findViewById(R.id.albums_recycler);

        // Must run after the lookups because it changes the layout params of allAlbums and
        // albumsRecycler; it also applies the colour design before resizing.
        decideAllAlbumsLayout();

        allAlbums.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no album is picked, so the artist page reloads with all of the artist's
                // songs; onItemClick makes the same call with a real album id.
                Constants.currentlySelectedAlbumInArtist = -1;
                ((Main)getContext()).artistsPage.setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, true);
            }
        });

        playAllList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Copies the inner container's list and fragment type into the playback state
                    // before playing, so playback uses the list on screen. If a later step throws,
                    // the fields already assigned stay changed and the error is only printed.
                    MusicService.currentSongsList = ((Main)getContext()).innerContainerView.localSongsList;
                    Constants.whichFragment = ((Main)getContext()).innerContainerView.tempWhichFragment;

                    MusicService.playingSongsList = MusicService.currentSongsList;
                    Constants.selectedSongToPlay = null;

                    // With shuffle on, the shuffle event is raised only after playingSongsList has
                    // been replaced. Playback still starts from the song at index 0 of
                    // playingSongsList.
                    if (Constants.isShuffle) {
                        MusicEventsManager.shuffleEvent(getContext(), true);
                    }

                    MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(MusicService.playingSongsList.get(0)));
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        shuffleAllList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicService.currentSongsList = ((Main)getContext()).innerContainerView.localSongsList;
                    Constants.whichFragment = ((Main)getContext()).innerContainerView.tempWhichFragment;

                    MusicService.playingSongsList = MusicService.currentSongsList;
                    Constants.selectedSongToPlay = null;

                    // Shuffle is cleared before the shuffle event is raised, with the new lists
                    // already assigned, so the event always starts from the same flag value
                    // whatever it was before.
                    Constants.isShuffle = false;
                    MusicEventsManager.shuffleEvent(getContext(), true);

                    // Plays the middle entry of songsShuffle using integer division: 7 entries
                    // give index 7/2 = 3, and 6 entries also give 3.
                    MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(MusicService.songsShuffle.get(MusicService.songsShuffle.size()/2)));
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Forwards a tap anywhere on the text to the toggle view, so the whole text area expands
        // or collapses, not only the toggle.
        expandableTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    expandableTextView.getToggleView().performClick();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the header for one inner screen by comparing whichFragment with the TYPE_FRAGMENT
     * values. A value matching none of them still gets the colours, count and cover, but the title
     * is left unchanged. The outer catch means a failure in an early step skips the rest without
     * telling the caller.
     */
    public void initViewData(int whichFragment, final AdvancedArrayAdapter adapter) {
        try {
            Log.d(TAG, "initViewData: " + whichFragment);
            decideAllAlbumsDesign();
            decideSubTitleDesign();
            // The count comes from MusicService.currentSongsList, not from the adapter, so that
            // list must already hold the shown songs; 12 songs give " (12)".
            count.setText(" ("+MusicService.currentSongsList.size()+")");

            // Blends the primary colour 75% toward white; a black primary gives 255 × 0.75 =
            // 191.25, cast to 191 per channel, which is 0xFFBFBFBF. Only the label part of each
            // title uses this colour.
            int labelColor = ColorUtils.blendARGB(Constants.primaryColor, Color.WHITE, 0.75f);

            // The bio panel is hidden on every call. In this method, only
            // setViewAlbumCoverFromArtist in the artist branch can show it again, so a panel left
            // over from an artist screen does not stay on album, genre or playlist headers.
            try {
                ((View)expandableTextView.getParent()).setVisibility(GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Artist screens are skipped here because their cover comes from
            // setViewAlbumCoverFromArtist below; an empty list leaves the previous image in place.
            if (!MusicService.currentSongsList.isEmpty() && whichFragment != Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                setViewAlbumCover(ArrayHelper.getSongFromId(MusicService.currentSongsList.get(0)));
            }

            if (whichFragment == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                albumsContainer.setVisibility(GONE);

                try {
                    // The album name is read from the adapter's first item; if that read fails,
                    // the exception is printed and the title keeps its old text.
                    Spannable titleSpan = new SpannableString(getStringByVersion(R.string.album_title) + " " + adapter.getItem(0).getAlbum());
                    // The span covers only the label prefix, so only the label takes labelColor; the
                    // name after the space keeps the default colour.
                    titleSpan.setSpan(new ForegroundColorSpan(labelColor), 0, getStringByVersion(R.string.album_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(titleSpan);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (whichFragment == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                // An album id above -1 means one album of the artist is selected, so the header
                // names that album; otherwise it shows the play-all-albums text entirely in white.
                if (Constants.currentlySelectedAlbumInArtist > -1) {
                    try {
                        Spannable titleSpan = new SpannableString(getStringByVersion(R.string.album_title) + " " + adapter.getItem(0).getAlbum());
                        titleSpan.setSpan(new ForegroundColorSpan(labelColor), 0, getStringByVersion(R.string.album_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(titleSpan);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        Spannable titleSpan = new SpannableString(getStringByVersion(R.string.play_all_albums));
                        titleSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, getStringByVersion(R.string.play_all_albums).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(titleSpan);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs on every artist call; it reuses or rebuilds the album strip and scrolls it
                // to the selected album.
                showExtraAlbumsRecycler();

                try {
                    setViewAlbumCoverFromArtist();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (whichFragment == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                albumsContainer.setVisibility(GONE);

                try {
                    Spannable titleSpan = new SpannableString(getStringByVersion(R.string.genre_title) + " " + adapter.getItem(0).getGenre());
                    titleSpan.setSpan(new ForegroundColorSpan(labelColor), 0, getStringByVersion(R.string.genre_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(titleSpan);
                }
                catch (Exception e) {
                    // Fallback used when the adapter's first item can't be read: the genre name
                    // comes from Constants.currentlySelectedGenre instead. If this also fails,
                    // only the stack trace is printed.
                    try {
                        Spannable titleSpan = new SpannableString(getStringByVersion(R.string.genre_title) + " " + Constants.currentlySelectedGenre);
                        titleSpan.setSpan(new ForegroundColorSpan(labelColor), 0, getStringByVersion(R.string.genre_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(titleSpan);
                    }
                    catch (Exception ee) {
                        try {
                            ee.printStackTrace();
                        }
                        catch (Exception x) {
                            x.printStackTrace();
                        }
                    }
                }
            }
            else if (whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                albumsContainer.setVisibility(GONE);

                try {
                    String playlistName = Constants.currentlySelectedPlayList.getName();

                    // The favourites and recents playlists get their localized, upper-cased labels
                    // instead of their stored names. The two checks run in turn, and each keeps
                    // the current name when the id doesn't match.
                    playlistName = Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue())) ? getContext().getString(R.string.favourites).toUpperCase() : playlistName;
                    playlistName = Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue())) ? getContext().getString(R.string.recent_playlist).toUpperCase() : playlistName;

                    Spannable titleSpan = new SpannableString(getStringByVersion(R.string.playlist_title) + " " + playlistName);
                    titleSpan.setSpan(new ForegroundColorSpan(labelColor), 0, getStringByVersion(R.string.playlist_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(titleSpan);
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // If building the span fails, the title falls back to the plain stored name
                    // with no coloured label.
                    title.setText(Constants.currentlySelectedPlayList.getName());
                }

                try {
                    // Passing null draws a placeholder icon chosen by playlist id, tinted with
                    // primaryColor, before the COMBINE_ALBUM_ART job is requested through
                    // IntentManager.
                    setViewAlbumCoverFromBitmap(null);

                    IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue(), null, null);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The type tag is shown only for playlists whose type is not "REGULAR" and
                    // whose id is not favourites, recents or play next; it shows the type string
                    // itself.
                    if (!Constants.currentlySelectedPlayList.getPlaylistType().equals("REGULAR") && !Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue())) && !Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue())) && !Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
                        playlistTag.setVisibility(VISIBLE);
                        playlistTag.setText(Constants.currentlySelectedPlayList.getPlaylistType());
                        playlistTag.setVisibility(VISIBLE);
                    }
                    else {
                        playlistTag.setVisibility(GONE);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void decideSubTitleDesign() {
        // Only runs once a primary colour is set. Blends the bottom colour 75% toward black as the
        // title background tint; a white bottom colour gives 255 × 0.25 = 63.75, cast to 63 per
        // channel, which is 0xFF3F3F3F.
        if (Constants.primaryColor != 0) { //check if color was set
            int titleBackgroundColor = ColorUtils.blendARGB(Constants.primaryBottomColor, Color.BLACK, 0.75f);
            Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.gray_rounded_stroked));
            DrawableCompat.setTint(d, titleBackgroundColor);
            title.setBackground(d);
        }
    }

    /**
     * Tints the all-albums background, and from Lollipop on also the play and shuffle backgrounds,
     * with primaryColor. Below Lollipop those two keep their default tint, and nothing changes
     * while primaryColor is 0.
     */
    public void decideAllAlbumsDesign() {
        try {
            if (Constants.primaryColor != 0) { //check if color was set
                Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.white_rounded_no_padding));
                DrawableCompat.setTint(d, Constants.primaryColor);
                allAlbums.setBackground(d);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    playAllList.getBackground().setTint(Constants.primaryColor);
                    shuffleAllList.getBackground().setTint(Constants.primaryColor);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decideAllAlbumsLayout() {
        try {
            RelativeLayout.LayoutParams params;

            decideAllAlbumsDesign();

            // The "album_as_list" setting picks the strip layout. In list mode the recycler wraps
            // its content in both directions. In grid mode its height is fixed to
            // button_onright_size and the all-albums button gets that fixed width. Both dimensions
            // are read from the com.alexfu.countdownview R class.
            if (MusicService.localDataBase.getBoolean("album_as_list")) {
                params = (LayoutParams) allAlbums.getLayoutParams();
                params.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.icon_hight_with_padding);
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                allAlbums.setLayoutParams(params);


                params = (LayoutParams) albumsRecycler.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                albumsRecycler.setLayoutParams(params);
            }
            else {
                params = (LayoutParams) allAlbums.getLayoutParams();
                params.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.icon_hight_with_padding);
                params.width = (int)getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onright_size);
                allAlbums.setLayoutParams(params);

                params = (LayoutParams) albumsRecycler.getLayoutParams();
                params.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.button_onright_size);
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                albumsRecycler.setLayoutParams(params);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null song shows the playlist icon tinted with primaryColor through a colour filter.
     * Otherwise the song's album art is loaded, with Glide falling back to the small player icon
     * on error.
     */
    public void setViewAlbumCover(Song song) {
        Log.d(TAG, "setViewAlbumCover");

        image.setVisibility(VISIBLE);

        if (song == null) {
            try {
                Glide.with(getContext()).load(R.drawable.play_list_icon).centerCrop().into(image);
                image.setColorFilter(Constants.primaryColor);
            }
            catch (Exception e) {e.printStackTrace();}
        }
        else {
            try {
                // Clearing cancels any earlier Glide request on this ImageView, so an older load
                // can't finish later and replace the new cover.
                Glide.with(getContext()).clear(image);
                Glide.with(getContext()).load(song.getAlbumArtForDisplay()).centerCrop().error(R.mipmap.player_icon_small_color).into(image);
            }
            catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Picks the artist header image and bio from SongsMetaDataHelper.artistImagesMap. Entry 0 of
     * the stored array is used as the image source and entry 1 as the bio text. Without a usable
     * entry, or when an album is selected, the first song's album art is shown.
     */
    public void setViewAlbumCoverFromArtist() {
        try {
            Log.d(TAG, "setViewAlbumCoverFromArtist: "+Constants.currentlySelectedArtist);
            image.setVisibility(VISIBLE);

            String[] extras = new String[2];
            boolean extrasExists = false;

            try {
                // The map is keyed by the lower-cased artist name. Any exception here, such as a
                // null selected artist, leaves extrasExists false, so the first-song branch below
                // is used.
                if (SongsMetaDataHelper.artistImagesMap != null && SongsMetaDataHelper.artistImagesMap.size() > 0 && SongsMetaDataHelper.artistImagesMap.containsKey(Constants.currentlySelectedArtist.toLowerCase())) {
                    extras = SongsMetaDataHelper.artistImagesMap.get(Constants.currentlySelectedArtist.toLowerCase());
                    extrasExists = true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }


            Log.d(TAG, "setViewAlbumCoverFromArtist extrasExists: "+extrasExists);
            // The artist image and bio are used only while no album is selected (-1); once an
            // album is picked, the first song's art is shown instead.
            if (extrasExists && extras != null && Constants.currentlySelectedAlbumInArtist == -1) {
                Log.d(TAG, "setViewAlbumCoverFromArtist: "+extras[0]);
                Log.d(TAG, "setViewAlbumCoverFromArtist bio: "+extras[1]);

                // The bio panel is shown only in portrait; otherwise only the image is updated.
                if (MusicPlayingHelper.getScreenOrientation(new WeakReference<>((Main)getContext())) == Configuration.ORIENTATION_PORTRAIT) {
                    ((View)expandableTextView.getParent()).setVisibility(VISIBLE);

                    try {
                        Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.white_bottom_rounded));
                        // Tints the panel background with the primary colour blended halfway
                        // toward black when "main_theme_color" is 0, and halfway toward white for
                        // any other value.
                        DrawableCompat.setTint(d, ColorUtils.blendARGB(Constants.primaryColor, MusicService.localDataBase.getInt("main_theme_color") == 0 ? Color.BLACK : Color.WHITE, 0.5f));
                        ((View)expandableTextView.getParent()).setBackground(d);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    expandableTextView.setText(extras[1]);

                    // If the bio is currently expanded, a click on its toggle is posted 200 ms
                    // later so the new text is shown collapsed.
                    if (!expandableTextView.isCollapsed()) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    expandableTextView.getToggleView().performClick();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 200);
                    }
                }

                try {
                    // A non-empty image entry is loaded directly. A null or empty one falls back
                    // to the first song's album art, with the small player icon as Glide's error
                    // image.
                    if (extras[0] != null && extras[0].length() > 0) {
                        Log.d(TAG, "setViewAlbumCoverFromArtist from extra: "+extras[0]);

                        Glide.with(getContext()).clear(image);
                        Glide.with(getContext()).load(extras[0]).centerCrop().into(image);
                    }
                    else {
                        Object albumArt = ArrayHelper.getSongFromId(MusicService.currentSongsList.get(0)).getAlbumArtForDisplay();

                        Glide.with(getContext()).clear(image);
                        Glide.with(getContext()).load(albumArt).centerCrop().error(R.mipmap.player_icon_small_color).into(image);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else { //try to use first song
                try {
                    Object albumArt = ArrayHelper.getSongFromId(MusicService.currentSongsList.get(0)).getAlbumArtForDisplay();

                    Glide.with(getContext()).clear(image);
                    Glide.with(getContext()).load(albumArt).centerCrop().error(R.mipmap.player_icon_small_color).into(image);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the playlist cover. Non-null bytes are loaded as the image itself; null selects a
     * built-in icon from the current playlist's id. A null currentlySelectedPlayList also gets the
     * generic playlist icon.
     */
    public void setViewAlbumCoverFromBitmap(byte[] blob) {
        Log.d(TAG, "try setViewAlbumCoverFromBitmap");
        try {
            if (blob != null) {
                Log.d(TAG, "setViewAlbumCoverFromBitmap - "+blob.length);
                // A transparent colour filter replaces the primaryColor tint that the null branch
                // applies, so the loaded artwork shows in its own colours.
                image.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.transparent));

                Glide.with(getContext()).clear(image);
                Glide.with(getContext()).load(blob).dontAnimate().centerCrop().error(R.drawable.play_list_icon).into(image);
            }
            else {
                // Play next gets the queue icon, favourites gets the favourites icon, and every
                // other playlist gets the generic playlist icon; all three are then tinted with
                // primaryColor.
                if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
                    Log.d(TAG, "setViewAlbumCoverFromBitmap play next");

                    Glide.with(getContext()).clear(image);
                    Glide.with(getContext()).load(R.drawable.ic_queue_multiple).dontAnimate().centerCrop().into(image);
                }
                else if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()))) {
                    Log.d(TAG, "setViewAlbumCoverFromBitmap favorites");

                    Glide.with(getContext()).clear(image);
                    Glide.with(getContext()).load(R.drawable.ic_favorites_big).dontAnimate().centerCrop().into(image);
                }
                else {
                    Log.d(TAG, "setViewAlbumCoverFromBitmap");

                    Glide.with(getContext()).clear(image);
                    Glide.with(getContext()).load(R.drawable.play_list_icon).dontAnimate().centerCrop().into(image);
                }

                image.setColorFilter(Constants.primaryColor);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setExtraViewContainer(ExtraViewContainer extra) {
        extraViewContainer = extra;
    }

    /**
     * Reuses the current album strip when it already belongs to the selected artist and the
     * selected album is found in it; otherwise it rebuilds the list and adapter from the artist
     * name.
     */
    public void showExtraAlbumsRecycler() {
        try {
            // The strip counts as the same artist when the first song's artist equals the selected
            // artist exactly, using case-sensitive String.equals.
            if (albumsList != null && !albumsList.isEmpty() && ArrayHelper.getSongFromId(albumsList.get(0)).getArtist().equals(Constants.currentlySelectedArtist)) {
                Log.d(TAG, "same artist - "+Constants.currentlySelectedArtist);
                albumsContainer.setVisibility(VISIBLE);
                ((Main)getContext()).getInnerContainerView().songListAdapter.notifyDataSetChanged();
                albumListAdapter.notifyDataSetChanged();

                // When scrollToAlbum finds the selected album, the strip is already correct and
                // the method stops; otherwise it falls through and rebuilds everything.
                if (scrollToAlbum()) return;
            }

            if (MusicService.songsList != null && Constants.currentlySelectedArtist != null && Constants.currentlySelectedArtist.length() > 0) {
                albumsContainer.setVisibility(VISIBLE);

                Log.d(TAG, "setArtistAlbumGridAdapter - "+ Constants.currentlySelectedAlbumInArtist);

                albumsList = ArrayHelper.createArtistAlbumGridList(Constants.currentlySelectedArtist);
                // An artist with no albums makes the code call PlayerUiHelper.setArtists with the
                // ARTISTS fragment type and return without a new adapter, leaving the recycler's
                // previous adapter in place.
                if (albumsList.isEmpty()) {
                    Log.d(TAG, "hide from inside");
                    PlayerUiHelper.setArtists(getContext(), Constants.TYPE_FRAGMENT.ARTISTS.getValue());
                    return;
                }
                albumListAdapter = new AlbumGridAdapter(getContext(), this, R.layout.item_song_tile, albumsList, true);

                // With the item animator off, notifyItemChanged in scrollToAlbum redraws the item
                // without a change animation; the wrap-content manager lays the album tiles out
                // horizontally.
                albumsRecycler.setItemAnimator(null);
                albumsRecycler.setLayoutManager(new RecyclerContainer.WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                albumsRecycler.setAdapter(albumListAdapter);

                scrollToAlbum();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the selected album is found in albumsList. Any exception, such as a
     * null list or adapter, is printed and reported as false, which makes showExtraAlbumsRecycler
     * rebuild.
     */
    public boolean scrollToAlbum() {
        try {
            Log.d(TAG, "albums in artist: "+Constants.currentlySelectedAlbumInArtist);

            // Resolves the ids to songs and looks up the selected album id. A match at the third
            // entry gives position 2, so that tile is redrawn and the strip scrolls to it.
            int position = ArrayHelper.indexOfAlbum(ArrayHelper.getSongsFromIds(albumsList), Constants.currentlySelectedAlbumInArtist);
            Log.d(TAG, "Scroll albums to: "+position);

            if (position >= 0) {
                albumListAdapter.notifyItemChanged(position);
                albumsRecycler.scrollToPosition(position);
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Drops the strip's list and adapter, so the next showExtraAlbumsRecycler fails the reuse
     * check and builds them again.
     */
    public void hide() {
        albumsList = null;
        albumListAdapter = null;
    }


    /**
     * Clears the plain album selection, stores the tapped entry's album id as the album within the
     * artist, and reloads the artist page filtered to that album.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        try {
            Constants.currentlySelectedAlbum = -1;
            Constants.currentlySelectedAlbumInArtist = ArrayHelper.getSongFromId(albumsList.get(position)).getAlbumId();
            ((Main)getContext()).artistsPage.setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        // The long-pressed object is cast to Song for the album context menu; a failed cast or
        // menu error is only printed.
        try {
            AlertHelper.showAlbumContextMenu(getContext(), (Song) object, position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Always reports the long press as handled, even when showing the menu failed.
        return true;
    }

    /**
     * Unwraps nested ContextWrapper instances recursively until it reaches an Activity; returns
     * null for a null context or when the chain ends without one.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }

    /**
     * Loads a string resource and, when whichPitch matches either NONE or LOVE, replaces every
     * "432" with "528"; any other pitch value returns the resource text unchanged. For example, a
     * string containing "432" becomes one containing "528" in those two modes.
     */
    private String getStringByVersion(int stringId) {
        String string = getContext().getString(stringId);

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            string = string.replaceAll("432", "528");
        }
        else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            string = string.replaceAll("432", "528");
        }

        return string;
    }
}
