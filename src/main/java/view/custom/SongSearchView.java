/*
 * Builds a search card that filters the local music library, and radio stations for subscribers,
 * into artist, album, genre and song sections as the user types. Each query change stores the
 * query and calls initSearchList, which handles radio on the calling thread. It queues four
 * reusable runnables that filter lists on the thread pool and post each result list and its new
 * adapter back to the main thread. Clicks come back through onItemClick, which uses the adapter
 * type or tag to pick a list field, indexes it by position, navigates through PlayerUiHelper and
 * closes the card. Radio results arrive later through continueLoad, which stores the playlist and
 * rebuilds everything with the current query. Call implementSearch after construction: it attaches
 * the query listener and replays the saved query.
 */
package view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.StreamingMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Genre;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import view.adapters.grid.AlbumGridAdapter;
import view.adapters.grid.ArtistGridAdapter;
import view.adapters.grid.GenreGridAdapter;
import view.adapters.grid.RadioStationsAdapter;
import view.adapters.list.AdvancedArrayAdapter;
import view.adapters.list.GenericListAdapter;
import view.adapters.list.GenreSongsListAdapter;
import view.containers.ExtraViewContainer;
import view.containers.RecyclerContainer;

public class SongSearchView extends CardView implements OnItemClickListener, MusicCallback {
    private static String TAG = SongSearchView.class.getCanonicalName();


    public SearchView searchView;
    public TextView searchTitle;
    private LinearLayout searchRadioContainer;
    private RecyclerContainer artistsRecycler, albumsRecycler, genresRecycler, searchRadioRecycler, searchRecycler;
    private ImageView close;

    /**
     * Restores the last query that initSearchList saved under "local_search", so reopening the
     * search shows the same filter; it is the empty string when localDataBase is null at
     * construction.
     */
    private String searchQuery = MusicService.localDataBase!= null? MusicService.localDataBase.getString("local_search"):"";


    public AlbumGridAdapter albumListAdapter;
    public ArtistGridAdapter artistListAdapter;
    public GenreGridAdapter genresListAdapter;
    public GenericListAdapter songsListAdapter;

    /**
     * Holds the container that close hands this view back to. It is set only by the four-argument
     * constructor and read by the close listener.
     */
    private ExtraViewContainer extraViewContainer;

    /**
     * The runnables are built once and kept so that removeTask and runTask receive the same
     * instance on every query. Each one reads searchQuery when it runs, not when it is queued, so
     * a late run filters by the latest text.
     */
    private Runnable artistsRunnable, albumsRunnable, genresRunnable, songsRunnable;

    /**
     * Written only on the main thread, together with the adapter built from it, so a position from
     * a visible adapter indexes the list that adapter shows.
     */
    private LinkedList<Genre> genresList;
    private LinkedList<String> artistsList, albumsList, localSongsList;

    /**
     * Stays null until the first radio search result reaches continueLoad. It is passed to
     * isStreamingPossible, to the sort and to the next radio search.
     */
    private StreamingPlaylist streamingSearchedPlaylist;
    /**
     * The last query sent to the radio search; setRadioList compares against it so the same text
     * is never searched twice in a row.
     */
    private String radioSearchedQuery;


    public SongSearchView(Context context) {
        super(context);
        init();
    }

    public SongSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SongSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The only constructor that sets extraViewContainer, so only views built this way can hide
     * themselves when close is tapped.
     */
    public SongSearchView(Context context, ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    /**
     * Inflates view_search into this card (attachToRoot is true) and binds the child views. Every
     * later method assumes these lookups found their views.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search, this, true);
        searchTitle = findViewById(R.id.search_title);
        searchTitle.setBackgroundColor(Constants.primaryColor);
        searchView = findViewById(R.id.search_all);
        searchRadioContainer = findViewById(R.id.radio_stations_container);

        artistsRecycler = findViewById(R.id.search_artists_recycler);
        albumsRecycler = findViewById(R.id.search_albums_recycler);
        genresRecycler = findViewById(R.id.search_genres_recycler);

        searchRadioRecycler = findViewById(R.id.radio_stations);
        searchRecycler = findViewById(R.id.search_recycler);

        close = findViewById(R.id.search_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // extraViewContainer is set only by the constructor that takes it. With the other
                // constructors it stays null here, and there is no container to hide the view from.
                if (extraViewContainer != null) {
                    extraViewContainer.hideView(close, SongSearchView.this);
                }
            }
        });

    }

    /**
     * Sets the title hint by subscription state, registers the query listener, then replays
     * searchQuery through that listener so the result sections fill without the user typing. Any
     * failure while setting the hint is only logged, and the listener is still attached.
     */
    public void implementSearch() {
        try {
            if (!objects.Constants.subscriptionActivated) {
                searchTitle.setHint(getContext().getString(R.string.filter_list_hint));
            } else {
                searchTitle.setHint(getContext().getString(R.string.filter_list_subscribed_hint));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Typing and submitting both store the text and rebuild every section; returning true
        // marks the event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                initSearchList();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                initSearchList();
                return true;
            }
        });
        searchView.setQuery(searchQuery, true);
    }

    /**
     * Two separate try blocks keep the local search running when the radio part throws, for
     * example on a null playlist.
     */
    private void initSearchList() {
        try {
            // Without a subscription the radio row is hidden and no radio search is started.
            if (!Constants.subscriptionActivated){
                searchRadioContainer.setVisibility(View.GONE);
            }else {
                // The radio row is shown only when isStreamingPossible accepts the stored
                // playlist. Otherwise it is hidden, but setRadioList still runs so a search can
                // start for the new query.
                if (StreamingMediaPlayer.isStreamingPossible(getContext(), streamingSearchedPlaylist)) {
                    streamingSearchedPlaylist = ArrayHelper.sortStreamingPlayListStations(streamingSearchedPlaylist);
                    RadioStationsAdapter adapter = new RadioStationsAdapter(getContext(), this, streamingSearchedPlaylist.getPlaylistItems(), true);
                    RecyclerContainer.WrapContentLinearLayoutManager layoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    searchRadioRecycler.showRecycler(adapter, layoutManager);
                    searchRadioContainer.setVisibility(View.VISIBLE);
                } else {
                    searchRadioContainer.setVisibility(View.GONE);
                }
                setRadioList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d(TAG, "initSearchList searchQuery: " + searchQuery);
            if (searchQuery != null) {
                // Saved on every change so the field initializer can restore it next time the view
                // is built.
                MusicService.localDataBase.putString("local_search", searchQuery);
            }

            if (artistsRunnable == null) {
                artistsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A null result means the library is null or empty. Nothing is then
                        // posted, and the previous adapter stays on screen.
                        LinkedList<String> foundArtists = getArtistsList();
                        if (foundArtists != null) {
                            final LinkedList<String> sortedArtists = ArrayHelper.sortList(foundArtists, Constants.artistTag);
                            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Log.d(TAG, "getArtistsList update ui");
                                        // onItemClick indexes artistsList by adapter position, so
                                        // the field changes with the adapter, on this thread.
                                        artistsList = sortedArtists;
                                        artistListAdapter = new ArtistGridAdapter(getContext(), SongSearchView.this, R.layout.item_song_tile, artistsList, true);
                                        artistsRecycler.showRecycler(artistListAdapter, new RecyclerContainer.WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                };
            }
            // removeTask is given the instance that runTask queued before, which is why the
            // runnable lives in a field and isn't rebuilt on each keystroke.
            ThreadPoolManager.getThreadPoolManager().removeTask(artistsRunnable);
            ThreadPoolManager.getThreadPoolManager().runTask(artistsRunnable);
            if (albumsRunnable == null) {
                albumsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LinkedList<String> foundAlbums = getAlbumsList();
                        if (foundAlbums != null) {
                            final LinkedList<String> sortedAlbums = ArrayHelper.sortList(foundAlbums, Constants.albumTag);
                            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {

                                @Override
                                public void run() {
                                    Log.d(TAG, "getAlbumsList update ui");
                                    try {
                                        albumsList = sortedAlbums;
                                        albumListAdapter = new AlbumGridAdapter(getContext(), SongSearchView.this, R.layout.item_song_tile, albumsList, true);
                                        albumsRecycler.showRecycler(albumListAdapter, new RecyclerContainer.WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                };
            }
            ThreadPoolManager.getThreadPoolManager().removeTask(albumsRunnable);
            ThreadPoolManager.getThreadPoolManager().runTask(albumsRunnable);
            if (genresRunnable == null) {
                genresRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Genres are shown in the order getGenresList returns. Unlike artists and
                        // albums, they are not passed through sortList.
                        final LinkedList<Genre> foundGenres = getGenresList();
                        if (foundGenres != null) {
                            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "getGenresList update ui");
                                    try {
                                        genresList = foundGenres;
                                        genresListAdapter = new GenreGridAdapter(getContext(), SongSearchView.this, R.layout.item_song_tile, genresList, true);
                                        genresRecycler.showRecycler(genresListAdapter, new RecyclerContainer.WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                };
            }
            ThreadPoolManager.getThreadPoolManager().removeTask(genresRunnable);
            ThreadPoolManager.getThreadPoolManager().runTask(genresRunnable);
            if (songsRunnable == null) {
                songsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "songsRunnable run");
                            // Copies the ids of the whole library first, then filters that copy,
                            // so MusicService.songsList itself is never changed here.
                            LinkedList<String> tempSongsList = new LinkedList<>();
                            tempSongsList.addAll(ArrayHelper.getIdsFromSongs(MusicService.songsList));
                            Log.d(TAG, "tempSongsList " + tempSongsList.size());
                            LinkedList<String> foundSongs = new LinkedList<>();
                            // An empty query keeps every song. Otherwise matching ignores case:
                            // the query "Love" becomes "love" and matches the title "Lovely Day",
                            // an artist, an album or a genre holding "love".
                            if (searchQuery.length() > 0) {
                                try {
                                    for (int y = 0; y < tempSongsList.size(); y++) {
                                        Song song = ArrayHelper.getSongFromId(tempSongsList.get(y));
                                        // Only genre is checked for null. A null title, artist or
                                        // album throws, and the catch below ends the scan, keeping
                                        // the ids found up to that point.
                                        if (song.getTitle().toLowerCase().contains(searchQuery.toLowerCase())
                                                || song.getArtist().toLowerCase().contains(searchQuery.toLowerCase())
                                                || song.getAlbum().toLowerCase().contains(searchQuery.toLowerCase())
                                                || (song.getGenre() != null && song.getGenre().toLowerCase().contains(searchQuery.toLowerCase()))) {
                                            foundSongs.add(song.getId());
                                        }
                                    }
                                    Log.d(TAG, "localSongsList " + foundSongs.size());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                foundSongs.addAll(tempSongsList);
                            }
                            // Orders the ids by the sort key the user stored under "sort_by", so
                            // the search lists songs in the same order as the main song list.
                            foundSongs = ArrayHelper.sortList(foundSongs, MusicService.localDataBase.getString("sort_by"));
                            // The LinkedHashSet drops repeated ids and keeps the first of each in
                            // sorted order: [a, b, a, c] becomes [a, b, c].
                            final LinkedList<String> shownSongs = new LinkedList<>(new LinkedHashSet<>(foundSongs));
                            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {

                                @Override
                                public void run() {
                                    Log.d(TAG, "songsList update ui");
                                    try {
                                        // onItemClick reads the field: it changes with the adapter.
                                        localSongsList = shownSongs;
                                        songsListAdapter = new GenericListAdapter(getContext(), SongSearchView.this, R.layout.item_song, localSongsList, Constants.TYPE_FRAGMENT.ALL_SONGS.getValue());
                                        searchRecycler.showRecycler(songsListAdapter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                };
            }
            ThreadPoolManager.getThreadPoolManager().removeTask(songsRunnable);
            ThreadPoolManager.getThreadPoolManager().runTask(songsRunnable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every go method casts the context to Main. If the view sits in another context, the cast
     * throws, the error is logged, and neither navigation nor closing happens.
     */
    public void goRadio(StreamingPlaylistItem streamingPlaylistItem) {
        try {
            Log.d(TAG, "StreamingPlaylistItem - " + streamingPlaylistItem.getItemName());
            PlayerUiHelper.goSelectedRadioStation(new WeakReference<Main>((Main) getContext()), streamingPlaylistItem);
            // Running the close listener clears focus, hides the keyboard and, when a container is
            // set, hides this view after navigating.
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the chosen song within the all-songs list. position is only passed through and isn't
     * used here.
     */
    public void goSong(Song song, int position) {
        try {
            Log.d(TAG, "Songs - " + song.getTitle());
            PlayerUiHelper.goSelectedSongInAllSongs(new WeakReference<Main>((Main) getContext()), song);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the album of the given song. The song comes from albumsList, where each id stands for
     * one album tile.
     */
    public void goAlbum(Song song, int position) {
        try {
            Log.d(TAG, "Album - " + song.getAlbum());
            PlayerUiHelper.goSelectedSongAlbum(new WeakReference<Main>((Main) getContext()), song, true);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the artist of the given song; each id in artistsList stands for one artist tile.
     */
    public void goArtist(Song song, int position) {
        try {
            Log.d(TAG, "Artist - " + song.getArtist());
            PlayerUiHelper.goSelectedSongArtist(new WeakReference<Main>((Main) getContext()), song, true);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goGenre(Song song, int position) {
        try {
            Log.d(TAG, "Genre - " + song.getGenre());
            PlayerUiHelper.goSelectedSongGenre(new WeakReference<Main>((Main) getContext()), song, true);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for genre tiles, which carry a Genre object rather than a song, so only its name is
     * passed on.
     */
    public void goGenre(String genre, int position) {
        try {
            Log.d(TAG, "Genre - " + genre);
            PlayerUiHelper.goSelectedSongGenre(new WeakReference<Main>((Main) getContext()), genre, true);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRadioList(){
        // Radio stations are searched only from three characters upward, once for each query:
        // results arrive through continueLoad, which rebuilds the lists with the same query.
        if (searchQuery.length() > 2 && !searchQuery.equals(radioSearchedQuery)){
            radioSearchedQuery = searchQuery;
            StreamingMediaPlayer.searchRadioStations(getContext(), SongSearchView.this, streamingSearchedPlaylist, searchQuery);
        }
    }


    /**
     * Starts from the artist grid list (one song id for each artist tile) and removes the ids
     * whose artist does not contain the query, ignoring case. The loop runs from the end so a
     * removal never shifts an index not yet visited: with three ids, removing index 2 leaves
     * indices 1 and 0 in place. If a lookup throws, the list filtered up to that point is
     * returned.
     */
    private LinkedList<String> getArtistsList() {
        Log.d(TAG, "getArtistsList searchQuery: " + searchQuery);
        if (MusicService.songsList != null && !MusicService.songsList.isEmpty()) {
            // ############ GET ARTISTS #############//
            LinkedList<String> artistsSongsIdList = ArrayHelper.createArtistGridList();

            try {
                if (searchQuery.length() > 0) {
                    int length = artistsSongsIdList.size();
                    for (int i = length - 1; i >= 0; i--) {
                        Song song = ArrayHelper.getSongFromId(artistsSongsIdList.get(i));
                        if (!song.getArtist().toLowerCase().contains(searchQuery.toLowerCase())) {
                            artistsSongsIdList.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "getArtistsList: " + artistsSongsIdList.size());
            return artistsSongsIdList;
        } else {
            return null;
        }
    }

    /**
     * Same backward filter as getArtistsList, applied to album names over the album grid list. It
     * returns null when the library is null or empty, and the runnable then posts nothing.
     */
    private LinkedList<String> getAlbumsList() {
        Log.d(TAG, "getAlbumsList searchQuery: " + searchQuery);
        if (MusicService.songsList != null && !MusicService.songsList.isEmpty()) {
            // ############ GET ALBUMS #############//
            LinkedList<String> albumsSongsIdList = ArrayHelper.createAlbumGridList();

            try {
                if (searchQuery.length() > 0) {
                    int length = albumsSongsIdList.size();
                    for (int i = length - 1; i >= 0; i--) {
                        Song song = ArrayHelper.getSongFromId(albumsSongsIdList.get(i));
                        if (!song.getAlbum().toLowerCase().contains(searchQuery.toLowerCase())) {
                            albumsSongsIdList.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "getAlbumsList: " + albumsSongsIdList.size());
            return albumsSongsIdList;
        } else {
            return null;
        }
    }

    /**
     * Filters Genre objects by name rather than song ids, removing from the end for the same
     * reason as the artist filter. It returns null when the library is null or empty, even though
     * genres come from ArrayHelper.
     */
    private LinkedList<Genre> getGenresList() {
        Log.d(TAG, "getGenresList searchQuery: " + searchQuery);
        if (MusicService.songsList != null && !MusicService.songsList.isEmpty()) {
            // ############ GET GENRES #############//
            LinkedList<Genre> genres = ArrayHelper.getAllGenres(getContext(), true);

            try {
                if (searchQuery.length() > 0) {
                    int length = genres.size();
                    for (int i = length - 1; i >= 0; i--) {
                        Genre genre = genres.get(i);
                        if (!genre.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                            genres.remove(i);
                        }
                    }
                }
                Log.d(TAG, "getGenresList: " + genres.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return genres;
        } else {
            return null;
        }
    }

    /**
     * Clearing the text without submitting still fires onQueryTextChange when the box was not
     * already empty. That rebuilds the sections with an empty query and saves "" as the stored
     * search.
     */
    public void hideSearchViewObject() {
        try {
            hideKeyBoard();
            searchView.setQuery("", false);
            searchView.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyBoard(){
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object tag) {
        try {
            Log.d(TAG, "position - " + position);
            Log.d(TAG, "tag - " + tag);

            int artistsSize = artistsList != null ? artistsList.size() : 0;
            Log.d(TAG, "artistsSize - " + artistsSize);

            int artistsAndAlbumsSize = artistsSize + (albumsList != null ? albumsList.size() : 0);
            Log.d(TAG, "artistsAndAlbumsSize - " + artistsAndAlbumsSize);

            if (tag instanceof StreamingPlaylistItem) {
                goRadio((StreamingPlaylistItem) tag);
            } else if (adapter instanceof AlbumGridAdapter) {
                goAlbum(ArrayHelper.getSongFromId(albumsList.get(position)), position);
            } else if (adapter instanceof ArtistGridAdapter) {
                goArtist(ArrayHelper.getSongFromId(artistsList.get(position)), position);
            } else if (adapter instanceof GenreGridAdapter) {
                goGenre(genresList.get(position).getName(), position);
            } else if ((int) tag == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                goAlbum(ArrayHelper.getSongFromId(albumsList.get(position)), position);
            } else if ((int) tag == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                goArtist(ArrayHelper.getSongFromId(artistsList.get(position)), position);
            } else if ((int) tag == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                goGenre(genresList.get(position).getName(), position);
            } else if ((int) tag == Constants.TYPE_FRAGMENT.ALL_SONGS.getValue()) {
                // Song rows are identified by the ALL_SONGS tag that the GenericListAdapter was
                // built with in songsRunnable.
                goSong(ArrayHelper.getSongFromId(localSongsList.get(position)), position);
            } else {
                Log.d(TAG, "Nothing");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object tag) {
        if (adapter instanceof GenreSongsListAdapter) {
            try {
                String genre = (String) tag;
                AlertHelper.showGenreContextMenu(getContext(), genre, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (adapter instanceof AdvancedArrayAdapter) {
            try {
                AlertHelper.showSongContextMenu(new WeakReference<Main>((Main) getContext()), (Song) tag, songsListAdapter, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (adapter instanceof AlbumGridAdapter) {
            try {
                AlertHelper.showAlbumContextMenu(getContext(), (Song) tag, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void continueLoad(int callback, final Object object) {
        if (callback == objects.Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue()) {
            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        streamingSearchedPlaylist = (StreamingPlaylist) object;
                        // Reads the box again because the user may have typed while the radio
                        // search ran. If the text still equals radioSearchedQuery, setRadioList
                        // starts no new search; if it has changed, a search for the new text
                        // begins.
                        searchQuery = searchView.getQuery().toString();
                        initSearchList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Loads a string resource and replaces every "432" with "528" when whichPitch equals NONE or
     * LOVE. For any other pitch the text is returned unchanged.
     */
    private String getStringByVersion(int stringId) {
        String tempString = getContext().getString(stringId);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            tempString = tempString.replaceAll("432", "528");
        } else
            if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            tempString = tempString.replaceAll("432", "528");
        }

        return tempString;
    }
}
