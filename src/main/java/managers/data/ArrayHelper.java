/*
 * Static helpers over the lists MusicService keeps. songsList and songsMap hold the library as
 * Song objects, while queueList, playingSongsList, currentSongsList and songsShuffle hold song
 * ids, and Constants.selectedSongToPlay marks the current song. Playback code uses the checkIf
 * methods to pick which list drives next and previous, then asks the matching adjacent index
 * method. That method wraps or stops according to Constants.repeatMode. Other methods convert
 * between ids and songs, edit the queue, rebuild the shuffle order and build grid, genre and
 * sorted lists. None of these methods lock the shared fields.
 */
package managers.data;

import android.content.Context;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import managers.UI.PlayerUiHelper;

import objects.Constants;
import objects.Genre;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import view.custom.NextSongView;

/**
 * Lookups, queue and shuffle handling, next/previous positions and list builders over the song
 * lists held in MusicService.
 */
public class ArrayHelper {

    public static Song getSongFromId(String id) {
        // Returns null while the service has not built its map yet.
        return MusicService.songsMap != null ? MusicService.songsMap.get(id) : null;
    }

    public static Song getSongFromPath(String path) {
        if (MusicService.songsList != null) {
            for (Song song : MusicService.songsList) {
                // A linear scan with an exact, case-sensitive path match. The first matching song
                // is returned.
                if (song.getPath().equals(path)) {
                    return song;
                }
            }
        }
        return null;
    }

    /**
     * Unknown ids are left out.
     */
    public static LinkedList<Song> getSongsFromIds(LinkedList<String> ids) {
        LinkedList<Song> songs = new LinkedList<>();
        for (String id : ids) {
            Song song = getSongFromId(id);
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }

    public static LinkedList<String> getIdsFromSongs(LinkedList<Song> songs) {
        LinkedList<String> ids = new LinkedList<>();
        for (Song song : songs) {
            // Order and duplicates are kept, one id per song.
            ids.add(song.getId());
        }
        return ids;
    }

    public static boolean checkIfQueue() {
        // An empty queue counts the same as no queue.
        return MusicService.queueList != null && !MusicService.queueList.isEmpty();
    }

    public static boolean checkIfShuffle() {
        return Constants.isShuffle;
    }

    public static boolean checkIfSelectedList() {
        return MusicService.playingSongsList != null && !MusicService.playingSongsList.isEmpty();
    }

    /**
     * The current list applies only while it holds the selected song.
     */
    public static boolean checkIfCurrentList() {
        return MusicService.currentSongsList != null && Constants.selectedSongToPlay != null
                && MusicService.currentSongsList.contains(Constants.selectedSongToPlay.getId());
    }

    /**
     * The shuffle order always wraps around.
     */
    public static int adjacentShuffleIndex(boolean next) {
        // For example, with 5 ids and the song at 4, next gives (4 + 1) % 5 = 0. With the song at
        // 0, previous gives (0 - 1 + 5) % 5 = 4.
        int size = MusicService.songsShuffle.size();
        int pos = MusicService.songsShuffle.indexOf(Constants.selectedSongToPlay.getId());
        return next ? (pos + 1) % size : (pos - 1 + size) % size;
    }

    public static int adjacentSelectedIndex(boolean next) {
        return nextIndex(MusicService.playingSongsList, next);
    }

    public static int adjacentCurrentIndex(boolean next) {
        return nextIndex(MusicService.currentSongsList, next);
    }

    /**
     * Builds a fresh id list from the whole library on each call.
     */
    public static int adjacentAllIndex(boolean next) {
        return nextIndex(getIdsFromSongs(MusicService.songsList), next);
    }

    /**
     * The index after (or before) the selected song; the list wraps only with repeat-all (2),
     * otherwise -1 past either end. A selected song that is missing gives the first index.
     */
    private static int nextIndex(List<String> ids, boolean next) {
        // For example, with 3 ids and the song at 2, next gives 3, which is out of range. That
        // returns -1, or 0 with repeatMode 2. Previous from 0 gives -1, or 2 with repeat-all.
        int pos = ids.indexOf(Constants.selectedSongToPlay.getId());
        int index = next ? pos + 1 : pos - 1;
        if (pos < 0) {
            index = 0;
        }
        if (index >= ids.size() || index < 0) {
            if (Constants.repeatMode != 2) {
                return -1;
            }
            index = next ? 0 : ids.size() - 1;
        }
        return index;
    }

    public static void removeSongFromQueue(Song song) {
        if (MusicService.queueList != null) {
            // LinkedList.remove(Object) removes only the first occurrence. addSongsToQueue does
            // not check for duplicates, so the same id can be queued more than once.
            MusicService.queueList.remove(song.getId());
        }
    }

    public static void addSongsToQueue(List<String> ids) {
        if (MusicService.queueList == null) {
            // The queue is created on first use, so callers need no null check before adding.
            MusicService.queueList = new LinkedList<>();
        }
        MusicService.queueList.addAll(ids);
    }

    /**
     * Queues the song, or takes it off the queue when it is already there, then refreshes the
     * next-song view and the lists showing queue numbers.
     */
    public static void addRemoveSongFromQueue(WeakReference<Main> mainWeakReference, String id, NextSongView nextSongView) {
        if (MusicService.queueList != null && MusicService.queueList.contains(id)) {
            MusicService.queueList.remove(id);
        } else {
            addSongsToQueue(Collections.singletonList(id));
        }
        if (nextSongView != null) {
            nextSongView.decideNextSong();
        }
        PlayerUiHelper.notifyAllAdapters(mainWeakReference);
    }

    /**
     * With shuffle on, rebuilds the shuffle order from the list being played.
     */
    public static void handleShuffleArray(Context context) {
        if (Constants.isShuffle) {
            // playingSongsList is used whenever it is non-null, even if empty, and only otherwise
            // is currentSongsList used. With shuffle off, songsShuffle is left unchanged.
            LinkedList<String> source = MusicService.playingSongsList != null ? MusicService.playingSongsList : MusicService.currentSongsList;
            if (source != null) {
                MusicService.songsShuffle = shuffleArray(source);
            }
        }
    }

    /**
     * A shuffled copy; the given list is left as it is.
     */
    public static <T> LinkedList<T> shuffleArray(LinkedList<T> list) {
        LinkedList<T> shuffled = new LinkedList<>(list);
        Collections.shuffle(shuffled);
        return shuffled;
    }

    public static int indexOf(LinkedList<Song> songs, Song song) {
        for (int i = 0; i < songs.size(); i++) {
            // Songs are matched by id, not by object identity.
            if (songs.get(i).getId().equals(song.getId())) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfAlbum(LinkedList<Song> songs, long albumId) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getAlbumId() == albumId) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfStreamingPlaylistById(ArrayList<StreamingPlaylistItem> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            // A null id never matches, so the result is -1.
            if (id != null && id.equals(items.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One song id per album, in library order.
     */
    public static LinkedList<String> createAlbumGridList() {
        LinkedHashMap<Long, String> albums = new LinkedHashMap<>();
        for (Song song : MusicService.songsList) {
            // The first song seen for each album id becomes that album's entry.
            if (!albums.containsKey(song.getAlbumId())) {
                albums.put(song.getAlbumId(), song.getId());
            }
        }
        return new LinkedList<>(albums.values());
    }

    /**
     * One song id per artist, in library order.
     */
    public static LinkedList<String> createArtistGridList() {
        LinkedHashMap<String, String> artists = new LinkedHashMap<>();
        for (Song song : MusicService.songsList) {
            // Keyed by the exact artist string, so artists that differ only in case get separate
            // entries.
            if (!artists.containsKey(song.getArtist())) {
                artists.put(song.getArtist(), song.getId());
            }
        }
        return new LinkedList<>(artists.values());
    }

    /**
     * One song id per album of the artist.
     */
    public static LinkedList<String> createArtistAlbumGridList(String artist) {
        LinkedHashMap<Long, String> albums = new LinkedHashMap<>();
        for (Song song : MusicService.songsList) {
            // The artist match is exact and case-sensitive, unlike the genre match in
            // createInnerGenreList.
            if (song.getArtist().equals(artist) && !albums.containsKey(song.getAlbumId())) {
                albums.put(song.getAlbumId(), song.getId());
            }
        }
        return new LinkedList<>(albums.values());
    }

    public static LinkedList<String> createInnerGenreList(Context context, String genre) {
        LinkedList<String> ids = new LinkedList<>();
        for (Song song : MusicService.songsList) {
            // The genre match ignores case. Songs without a genre are skipped.
            if (song.getGenre() != null && song.getGenre().equalsIgnoreCase(genre)) {
                ids.add(song.getId());
            }
        }
        return ids;
    }

    /**
     * The genres of the loaded songs with their song counts, sorted by name when asked.
     */
    public static LinkedList<Genre> getAllGenres(Context context, boolean sort) {
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        for (Song song : MusicService.songsList) {
            // Counts are keyed by the exact genre string, so "Rock" and "rock" are counted apart,
            // and empty genres are skipped. For example, "Rock", "Rock", "Jazz" gives Rock 2 and
            // Jazz 1, in first-seen order.
            if (song.getGenre() != null && song.getGenre().length() > 0) {
                Integer count = counts.get(song.getGenre());
                counts.put(song.getGenre(), count == null ? 1 : count + 1);
            }
        }
        LinkedList<Genre> genres = new LinkedList<>();
        for (String name : counts.keySet()) {
            genres.add(new Genre(name, counts.get(name)));
        }
        if (sort) {
            // Without sorting, genres stay in the order they first appear in the library.
            Collections.sort(genres, Genre.getComparator(Genre.SortParameter.TITLE_ASCENDING));
        }
        return genres;
    }

    /**
     * Sorts ids by artist (then album and track), by album (then track), by "number" (track), or
     * by title for any other tag. Unknown ids are left out.
     */
    public static LinkedList<String> sortList(LinkedList<String> ids, String tag) {
        LinkedList<Song> songs = getSongsFromIds(ids);
        Comparator<Song> byTitle = (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle());
        Comparator<Song> byNumber = (a, b) -> Integer.compare(a.getNumber(), b.getNumber());
        Comparator<Song> byAlbum = (a, b) -> a.getAlbum().compareToIgnoreCase(b.getAlbum());
        Comparator<Song> comparator = byTitle;
        if (Constants.artistTag.equals(tag)) {
            // Each later comparator only breaks ties. For example, two songs by one artist on one
            // album are ordered by track number.
            comparator = ((Comparator<Song>) (a, b) -> a.getArtist().compareToIgnoreCase(b.getArtist())).thenComparing(byAlbum).thenComparing(byNumber);
        } else if (Constants.albumTag.equals(tag)) {
            comparator = byAlbum.thenComparing(byNumber);
        } else if ("number".equals(tag)) {
            comparator = byNumber;
        }
        // Collections.sort is stable, so songs that compare equal keep the order of the given ids.
        Collections.sort(songs, comparator);
        return getIdsFromSongs(songs);
    }

    /**
     * Stable, so an earlier sort decides the order of equal entries.
     */
    public static LinkedList<PlayList> sortPlayLists(LinkedList<PlayList> playLists, PlayList.SortParameter sortParameter) {
        // The given list is sorted in place and returned, not copied.
        Collections.sort(playLists, PlayList.getComparator(sortParameter));
        return playLists;
    }

    /**
     * Most voted stations first.
     */
    public static StreamingPlaylist sortStreamingPlayListStations(StreamingPlaylist streamingPlaylist) {
        // Comparing b with a gives a descending order. Votes of "12", "x" and "5" sort as 12, 5,
        // then x, which counts as 0. The playlist's own item list is reordered.
        Collections.sort(streamingPlaylist.getPlaylistItems(), (a, b) -> Integer.compare(votesOf(b), votesOf(a)));
        return streamingPlaylist;
    }

    private static int votesOf(StreamingPlaylistItem item) {
        try {
            // Missing or non-numeric vote counts are treated as 0.
            return Integer.parseInt(item.getItemVotes());
        } catch (Exception e) {
            return 0;
        }
    }
}
