/*
 * Resolves an online radio or playlist address into a stream URL and hands it to
 * MediaActionHelper. It also runs the app's station directory requests against radio-browser: name
 * and tag search, top votes, lookup by id, voting and stream metadata. One shared instance holds
 * the current playlist, its position and the interrupted and running flags. startStreaming clears
 * the interrupt and routes the address through decideStreamActionByUrl, which either searches,
 * downloads and parses a playlist, or plays a direct http stream; each network step runs as a
 * Runnable on the ThreadPoolManager pool and starts the next step itself instead of returning a
 * value. The static directory methods keep no state here and report through
 * MusicCallback.continueLoad with a callback type, mostly from a pool thread, while
 * Constants.selectedSongToPlay is read and rewritten throughout as the current item.
 */
package com.pelvinix.music_pitcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;

import managers.UI.MediaBroadcastManager;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.other.NetworkHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.data.Id3Helper;
import managers.data.MusicPlayingHelper;
import managers.data.StorageHelper;
import managers.data.StreamingPlaylistParser;

import objects.Constants;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import org.json.JSONArray;
import org.json.JSONObject;

/** A Singleton Media Player Handler class.
 * All Internet stream handling is here **/
public class StreamingMediaPlayer {

    // Instance Variables
    private static StreamingMediaPlayer instance;
    private static String TAG = StreamingMediaPlayer.class.getName();
    private Context context;
    private Runnable clearCacheRunnable;
    /**
     * Set true by startStreaming and again once a direct stream is handed to the player; set false
     * by interrupt or when the playlist can't continue.
     */
    public boolean isRunning;
    /**
     * Public, and assigned within this class only by startStreaming, as is rate below.
     */
    public float pitchSemi;
    public float rate;
    private String streamPath;
    private int id;
    /**
     * Set by interrupt and cleared only by unInterrupt, which only startStreaming calls, so after
     * an interrupt every validateNotInterrupted check fails until the next startStreaming.
     */
    private boolean isInterrupted;
    /**
     * Static, so it is shared without an instance; it is true from startStreaming until a direct
     * stream is handed to the player or interrupt runs.
     */
    public static boolean isBuffering;
    /**
     * Replaced by the background download and search tasks and read by
     * continueStreamingNextInPlaylist and canContinuePlaylist on other threads; each new playlist
     * is paired with a reset of lastPlaylistIndex to 0.
     */
    private volatile StreamingPlaylist streamingPlaylist;
    /**
     * Position in streamingPlaylist of the item being resolved; only
     * continueStreamingNextInPlaylist moves it forward.
     */
    private int lastPlaylistIndex = 0; // 0 all start over

    // Constructor
    private StreamingMediaPlayer() {
        // Throws whenever an instance already exists, so only the first getInstance call that
        // finds instance null gets through.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    // Constructor with argument
    private StreamingMediaPlayer(Context context) {
        this.context = context;
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    // Singleton, get instance
    public static StreamingMediaPlayer getInstance(Context context) {
        // The context is used only when this call creates the instance; later calls ignore it, so
        // a different context has to go through setContext.
        if (instance == null) {
            instance = new StreamingMediaPlayer(context);
        }
        return instance;
    }

    // Singleton, get instance
    public static StreamingMediaPlayer getInstance() {
        // Creates the instance with a null context; later getInstance(context) calls won't fill it
        // in, and isStreamingPossible then skips its network check.
        if (instance == null) {
            instance = new StreamingMediaPlayer();
        }
        return instance;
    }

    // START //
    /* Start media streaming with initial buffering to cache*/
    public void startStreaming(String path, int id, float rate, float pitchSemi) {
        // unInterrupt has to run before anything else, because startPlaylistStreaming and
        // continueStreamingNextInPlaylist refuse to proceed while the flag from an earlier stop is
        // still set.
        Log.v(TAG, "initStreaming");

        // Prepare streaming
        unInterrupt();
        this.isRunning = true;
        this.streamPath = path;
        this.id = id;
        this.rate = rate;
        this.pitchSemi = pitchSemi;
        isBuffering = true;

        // Prepare cache and start
        StorageHelper.setDefaultRadioBuffer();
        // Returns at once, and every branch that does network work continues on a pool thread. A
        // path with no query prefix, no .m3u or .pls and no http does nothing, which leaves
        // isRunning and isBuffering true.
        decideStreamActionByUrl(path);
    }

    private void decideStreamActionByUrl(String path)
    {
        if (path.contains(Constants.liveQueryPrefix))
        {
            getPlaylistFromURL(path);
        }
        else if (path.contains(".m3u") || path.contains(".pls"))
        {
            startPlaylistStreaming(path,id);
        }
        else if (path.contains("http"))
        {

            // A direct stream: the path becomes the current item's online path, and
            // countStationClicks(true) may swap it for the directory's resolved URL before
            // playing.
            Constants.selectedSongToPlay.setOnlinePath(path);
            countStationClicks(true);
        }
    }

    /**
     * Runs on a pool thread. An http source is copied to a fixed file name in
     * Constants.m3uFolderFile, so each download overwrites the last one with the same extension;
     * any other value is opened as a local file path. An exception from the network, the file or
     * the parser is printed, and nothing plays.
     */
    private void downloadPlaylist(final String finalStreamUrl, final String extension)
    {
        Log.v(TAG, "downloadPlaylist");
        final Runnable task = new Runnable() {
            public void run() {
                try {
                    // Try to download the playlist from url and parse the data to a stream.
                    StreamingPlaylistParser streamingPlaylistParser = new StreamingPlaylistParser(context);
                    File playlistFile = null;
                    if (finalStreamUrl.contains("http"))
                    {
                        Log.v(TAG, "downloadPlaylist from web");
                        URL url = new URL(finalStreamUrl);
                        URLConnection conn = url.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        if (is == null) {
                            Log.e(TAG, "Unable to create InputStream for mediaUrl:" + finalStreamUrl);
                        }
                        playlistFile = new File(Constants.m3uFolderFile, "playlist" + extension);
                        FileOutputStream fos = new FileOutputStream(playlistFile);
                        // Copies one byte per read() call until -1 marks the end of the stream.
                        int data = is.read();
                        while (data != -1) {
                            fos.write(data);
                            data = is.read();
                        }
                        is.close();
                        fos.close();

                    } else
                    {
                        Log.v(TAG, "downloadPlaylist from local");
                        playlistFile = new File(finalStreamUrl);
                    }

                    // Parse playlist file
                    lastPlaylistIndex = 0;
                    // The index is reset just before the new playlist is stored, so the first item
                    // plays. For a nested playlist this replaces the outer list and its position.
                    streamingPlaylist = streamingPlaylistParser.parseStreamingFile(playlistFile);
                    actualPlayStreamingPlaylist();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().

                runTask(task);
    }

    /**
     * Handles addresses that carry Constants.liveQueryPrefix: the remaining text is searched by
     * station name, and the first of up to 150 results is played. A failed request, an empty array
     * or a parse error ends the task with no playback and no callback, and isBuffering stays true.
     */
    private void getPlaylistFromURL(final String startUrl)
    {
        Log.v(TAG, "getPlaylistFromURL");
        Log.v(TAG, "full query: " + startUrl);

        // Strips the prefix so only the search text remains, which is encoded as a path segment.
        final String finalQuery = startUrl.replace(Constants.liveQueryPrefix, "");

        Log.v(TAG, "query: " + startUrl);

        final Runnable task = new Runnable() {
            public void run() {

                // Search stations by name on radio-browser
                try {
                    StreamingPlaylistParser streamingPlaylistParser = new StreamingPlaylistParser(context);
                    // URLEncoder uses form encoding, where a space becomes +, so swapping + for
                    // %20 fits a URL path: "jazz fm" gives "jazz+fm" and then "jazz%20fm". A
                    // literal + in the query is already encoded as %2B, so the swap leaves it
                    // alone.
                    String requestUrl = "http://www.radio-browser.info/webservice/json/stations/byname/" + URLEncoder.encode(finalQuery, "UTF-8").replace("+", "%20") + "?limit=150&order=name";
                    Log.v(TAG, "getPlaylistFromURL: " + requestUrl);
                    // Element 0 is compared with "error" and element 1 is parsed as the JSON body;
                    // a null array is treated like an error.
                    String[] requestGetStations = NetworkHelper.createGETRequest(context, requestUrl, null);
                    if (requestGetStations != null
                            && !requestGetStations[0].equalsIgnoreCase("error")) {

                        // Handle OK
                        try {
                            Log.v("Response From Server On Existing Details", requestGetStations[1]);
                            JSONArray jArrStations = new JSONArray(requestGetStations[1]);
                            if (jArrStations.length() == 0) {
                                Log.v(TAG, "No results for radio stations..");
                                return;
                            }

                            // Parse playlist file
                            lastPlaylistIndex = 0;
                            streamingPlaylist = streamingPlaylistParser.parseJsonArray(finalQuery, jArrStations);
                            actualPlayStreamingPlaylist();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v(TAG, "No results for radio stations..");
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().runTask(task);
    }

    /**
     * The interrupt check comes before any download. While interrupted the method returns, and the
     * check itself may also stop a playing radio and delete the cache.
     */
    private void startPlaylistStreaming(String startUrl, int id)
    {
        Log.v(TAG, "startPlaylistStreaming");
        Log.v(TAG, "" + startUrl);
        this.streamPath = startUrl;
        this.id = id;

        if (!validateNotInterrupted())
        {
            Log.v(TAG, "Interrupted");
            return;
        }

        // Real stream playing scenario
        String extension = "";
        if (startUrl.contains(".m3u8"))
        {
            extension = ".m3u8";
        } else
        {
            if (!startUrl.contains("pls")) {
                extension = ".m3u";
            } else {
                extension = ".pls";
            }
        }
        downloadPlaylist(startUrl, extension);
    }

    private void actualPlayStreamingPlaylist()
    {

        // Set url to play
        Log.v(TAG, "streams: " + streamingPlaylist.getPlaylistItems().size() );
        // get throws when the playlist is empty or the index is out of range; every caller runs
        // this inside a try, so that ends the attempt with a printed stack trace.
        Constants.selectedSongToPlay.setOnlinePath(streamingPlaylist.getPlaylistItems().get(lastPlaylistIndex).getItemUrl());
        // countStationClicks(false) routes the resolved URL back through decideStreamActionByUrl
        // instead of playing it. A plain stream item therefore needs a second pass,
        // countStationClicks(true), before it plays, so the count request is sent twice.
        Log.v(TAG, "try stream: " + Constants.selectedSongToPlay.getOnlinePath());

        // Download final url
        countStationClicks(false);
    }

    /**
     * Asks radio-browser's url endpoint about Constants.selectedSongToPlay's id; this counts the
     * play and may return the station's current stream address. When the reply has ok true and a
     * different url, that url replaces the online path before the next step. A null result or a
     * body that isn't a JSON object throws, which is caught and printed, and then neither playing
     * nor re-routing happens.
     */
    private void countStationClicks(final boolean play)
    {

        // Count download of final url
        final Runnable task = new Runnable() {
            public void run() {
                try {
                    Log.v(TAG, "Count Play for radio-browser.info");
                    String requestUrl = "http://www.radio-browser.info/webservice/v2/json/url/"+Constants.selectedSongToPlay.getId();
                    String[] requestPlayCount = NetworkHelper.createGETRequest(context, requestUrl, null);
                    JSONObject jObj = new JSONObject(requestPlayCount[1]);
                    Log.v(TAG, "Status: "+ jObj.optBoolean("ok"));
                    Log.v(TAG, "message: "+ jObj.optString("message"));
                    Log.v(TAG, "url: "+ jObj.optString("url"));

                    // Update path
                    if (jObj.optBoolean("ok") && !Constants.selectedSongToPlay.getOnlinePath().equals(jObj.optString("url")))
                    {
                        Log.v(TAG, "old url: "+Constants.selectedSongToPlay.getOnlinePath());
                        Log.v(TAG, "new url: "+ jObj.optString("url"));
                        Constants.selectedSongToPlay.setOnlinePath(jObj.optString("url"));
                    }

                    // Play or continue in playlist
                    if (play)
                    {
                        // Playback starts only here in this class, and the flags change only after
                        // the URL is handed to MediaActionHelper.
                        MediaActionHelper.startActualStreamPlaying(context, Constants.selectedSongToPlay.getOnlinePath());
                        isRunning = true;
                        isBuffering = false;
                    } else
                    {
                        decideStreamActionByUrl(Constants.selectedSongToPlay.getOnlinePath());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().

                runTask(task);
    }

    /**
     * Moves to the next item without checking the end of the list; that test is in
     * canContinuePlaylist. Past the end, get throws and is caught here, leaving isRunning as it
     * was. While interrupted it does nothing. With no usable playlist, or with the network offline
     * while a context is set, it sets isRunning to false.
     */
    public void continueStreamingNextInPlaylist() {
        Log.v(TAG, "continueStreamingNextInPlaylist");

        try {
            if (validateNotInterrupted()) {
                StreamingMediaPlayer.getInstance();
                if (isStreamingPossible(context, streamingPlaylist))
                {
                    Log.v(TAG, "we are in m3u situation, stream is over for last file..");
                    // With three items at index 1 this moves to index 2, the last one, after which
                    // canContinuePlaylist reports false.
                    lastPlaylistIndex++;
                    Log.v(TAG, "continue to next track in m3u: " + lastPlaylistIndex);
                    Log.v(TAG, "continue to next track in m3u: " + streamingPlaylist.getPlaylistItems().get(lastPlaylistIndex).getItemUrl());
                    actualPlayStreamingPlaylist();

                } else {
                    Log.v(TAG, "continueStreamingNextInPlaylist, can't continue..");
                    isRunning = false;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // END //////////////////////////////

    // Interrupt streaming by user
    protected void interrupt() {
        // The flags are cleared before validateNotInterrupted runs. Because isInterrupted is now
        // true, that call stops the player and deletes the cache if the current radio is active
        // and not paused; its false result is ignored.
        try {
            Log.v(TAG, "interrupt");
            isInterrupted = true;
            isRunning = false;
            isBuffering = false;
            validateNotInterrupted();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Allow streaming
    private void unInterrupt() {
        Log.v(TAG, "unInterrupt");
        isInterrupted = false;
    }

    // Check streaming instructed to stop by user.
    private boolean validateNotInterrupted() {
        // This check has side effects: when interrupted it may stop playback and delete the cache,
        // and it returns false either way, so every caller that meets an interrupt also triggers
        // this stop. When not interrupted it just returns true.
        if (isInterrupted) {
            // Stop only a radio that is active and not paused
            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) || MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                // Do nothing
            } else {
                Log.v(TAG, "isInterrupted");
                StorageHelper.deleteCache(context);
                MediaActionHelper.stopPlaying(TAG);
            }
            return false;
        } else {
            return true;
        }
    }

    // Getters & Setters
    public Context getContext() {
        return context;
    }

    /**
     * The only way to give the instance a context after creation, for example after getInstance()
     * made it with a null context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isRunning() {
        // Also reports true while MusicService.player exists, so it is not limited to streams started
        // here. The public field of the same name holds only this class's own flag.
        return isRunning || MusicService.player != null;
    }

    public boolean canContinuePlaylist() {
        // True only when a next item exists: with 3 items at index 1, 3 > 2 is true, and at index
        // 2, 3 > 3 is false. A missing or empty playlist, or an offline network while a context is
        // set, returns false first, so the size test never reads a null playlist.
        boolean result = isStreamingPossible(context, streamingPlaylist) && streamingPlaylist.getPlaylistItems().size() > lastPlaylistIndex + 1;
        Log.v(TAG, "canContinuePlaylist: " + result);
        Log.v(TAG, "index: " + lastPlaylistIndex + "1");
        return result;
    }

    /**
     * Static, so any playlist can be tested. The network check needs a context, so with a null
     * context only the playlist is checked: it must be non-null, its items non-null, and hold at
     * least one.
     */
    public static boolean isStreamingPossible(Context context, StreamingPlaylist streamingPlaylist) {
        boolean result = true;

        // Check if streaming is possible
        if (context != null) {

            if (streamingPlaylist == null || streamingPlaylist.getPlaylistItems() == null ||
                    streamingPlaylist.getPlaylistItems().size() <= 0 ||
                    NetworkHelper.isNetworkOffline(context)) {
                result = false;
            }
        } else {

            // When streaming from other places.
            if (streamingPlaylist == null || streamingPlaylist.getPlaylistItems() == null ||
                    streamingPlaylist.getPlaylistItems().size() <= 0) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Unlike isStreamingPossible, the context is always passed to NetworkHelper.isNetworkOffline,
     * with no null branch. An item qualifies only when it is non-null, has a non-empty URL and the
     * network is online.
     */
    public static boolean isStreamingPossibleForItem(Context context, StreamingPlaylistItem streamingPlaylistItem) {

        boolean result = true;

        // Check if streaming is possible
        if (streamingPlaylistItem != null && streamingPlaylistItem.getItemUrl() != null
                && streamingPlaylistItem.getItemUrl().length() > 0 && !NetworkHelper.isNetworkOffline(context))
        {
            result = true;
        } else
        {
            result = false;
        }

        return result;
    }

    // SEARCH
    public static void searchRadioStations(final Context context, final MusicCallback musicCallback,
                                    StreamingPlaylist newStationsCollected, final String query)
    {
        // Returns at once without a callback when the stations already collected are named after
        // this query, so a repeated search keeps the shown list. Otherwise the name search runs on
        // a pool thread and, unless an exception is thrown, goes on to the tag search with its
        // parsed results, or with null when the request failed or found none; only the tag step
        // calls back.
        Log.v(TAG, "searchRadioStations");
        Log.v(TAG, "query: " + query);

        // Don't update playlist if its the same query
        if (newStationsCollected != null && newStationsCollected.getPlaylistName().equals(query))
        {
            return;
        }

        final Runnable task = new Runnable() {
            public void run() {

                try {
                    {

                        // Search by name on radio-browser, then by tag
                        String requestUrl = "http://www.radio-browser.info/webservice/json/stations/byname/"+URLEncoder.encode(query, "UTF-8").replace("+", "%20")+"?limit="+Constants.stationsMax+"&order=name";
                        Log.v(TAG, "getPlaylistFromURL: " + requestUrl );

                        String[] requestGetStations = NetworkHelper.createGETRequest(context, requestUrl, null);
                        if (requestGetStations == null || requestGetStations[0].equalsIgnoreCase("error"))
                        {
                            Log.v(TAG, "No results for search radio stations by name..");
                            getPlaylistByTagsFromURL(context, musicCallback, query, null);
                        } else
                        {
                            // Handle OK
                            try {
                                Log.v("Response From Server On Existing Details", requestGetStations[1]);

                                JSONArray jArrStations = new JSONArray(requestGetStations[1]);

                                if (jArrStations.length() == 0) {
                                    Log.v(TAG, "No results for search radio stations by name..");
                                    getPlaylistByTagsFromURL(context, musicCallback, query, null);
                                    return;
                                }

                                StreamingPlaylistParser streamingPlaylistParser = new StreamingPlaylistParser(context);
                                StreamingPlaylist newSearchedStreams = streamingPlaylistParser.parseJsonArray(query, jArrStations);
                                // The playlist is named by the query, and this name is what the
                                // early return in searchRadioStations compares against.
                                newSearchedStreams.setPlaylistName(query);

                                // The tag search is submitted as a further pool task, so this task
                                // ends here.
                                getPlaylistByTagsFromURL(context, musicCallback, query, newSearchedStreams);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().

                runTask(task);
    }

    /**
     * Meant to end in a single RADIO_SEARCH callback. A failed request or an empty array passes
     * newStationsCollected unchanged, which is null when the name search found nothing; an
     * exception while parsing skips the callback.
     */
    private static void getPlaylistByTagsFromURL(final Context context, final MusicCallback musicCallback, final String query, StreamingPlaylist newStationsCollected)
    {
        Log.v(TAG, "getPlaylistByTagsFromURL");
        Log.v(TAG, "full query: " + query);

        // Only the URL uses the prefix-free text; the parsed playlist is still named by the
        // original query.
        final String finalQuery = query.replace(Constants.liveQueryPrefix, "");

        Log.v(TAG, "query: " + query);

        final Runnable task = new Runnable() {
            public void run() {

                // Search stations by tag on radio-browser
                try {
                    StreamingPlaylistParser streamingPlaylistParser = new StreamingPlaylistParser(context);
                    String requestUrl = "http://www.radio-browser.info/webservice/json/stations/bytag/" + URLEncoder.encode(finalQuery, "UTF-8").replace("+", "%20") + "?limit=150&order=name";
                    Log.v(TAG, "getPlaylistFromURL: " + requestUrl);
                    String[] requestGetStations = NetworkHelper.createGETRequest(context, requestUrl, null);
                    if (requestGetStations != null
                            && !requestGetStations[0].equalsIgnoreCase("error")) {

                        // Handle OK
                        try {
                            Log.v("Response From Server On Existing Details", requestGetStations[1]);
                            JSONArray jArrStations = new JSONArray(requestGetStations[1]);
                            if (jArrStations.length() == 0) {
                                Log.v(TAG, "No results for radio stations..");
                                musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue(), newStationsCollected);
                                return;
                            }

                            // Parse playlist file
                            StreamingPlaylist newSearchedStreams = streamingPlaylistParser.parseJsonArray(query, jArrStations);

                            // Name results are appended after the tag results only when both lists
                            // pass isStreamingPossible: 10 tag and 5 name stations give 15, tag
                            // stations first. A null tag list is replaced by the name results. A
                            // tag list that is non-null but fails the check is passed on as is,
                            // without the name results.
                            if (isStreamingPossible(context, newSearchedStreams) && isStreamingPossible(context, newStationsCollected))
                            {
                                newSearchedStreams.getPlaylistItems().addAll(newStationsCollected.getPlaylistItems());
                            } else if (newSearchedStreams == null)
                            {
                                newSearchedStreams = newStationsCollected;
                            }

                            // Callback
                            musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue(), newSearchedStreams);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed tag request still reports the name results, which may be null.
                        Log.v(TAG, "No results for radio stations..");
                        musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue(), newStationsCollected);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().runTask(task);
    }

    // LOAD TOP STATIONS
    public static void loadRadioStations(final Context context, MusicCallback musicCallback, StreamingPlaylist topStations)
    {
        // Returns without a callback when topStations already holds items (and, with a context,
        // the network is online), so the directory is asked only when the list is missing or
        // empty, or the network check fails. Unlike the search methods, a failed request, an empty
        // array or a parse error also end without a callback.
        Log.v(TAG, "Load Top Radio Stations");

        StreamingMediaPlayer.getInstance();
        if (isStreamingPossible(context, topStations))
        {
            // Already loaded
            return;
        }

        // Execute task and make the result available
        final Runnable task = new Runnable() {
            public void run() {

                // Get top voted radio stations
                try {
                    // Asks for the top-voted stations, Constants.stationsMax of them, ordered by
                    // votes.
                    String requestUrl = "http://www.radio-browser.info/webservice/json/stations/topvote/" + Constants.stationsMax + "?order=votes";
                    Log.v(TAG, "loadRadioStations: " + requestUrl);
                    String[] requestGetStations = NetworkHelper.createGETRequest(context, requestUrl, null);
                    if (requestGetStations != null
                            && !requestGetStations[0].equalsIgnoreCase("error")) {

                        // Handle OK
                        try {
                            Log.v("Response From Server On Existing Details", requestGetStations[1]);
                            JSONArray jArrStations = new JSONArray(requestGetStations[1]);
                            if (jArrStations.length() == 0) {
                                Log.v(TAG, "No results for radio stations..");
                                return;
                            }

                            // Parse playlist file
                            StreamingPlaylistParser streamingPlaylistParser = new StreamingPlaylistParser(context);
                            // The playlist is named from the top_100 string resource.
                            StreamingPlaylist topStationsCollected = streamingPlaylistParser.parseJsonArray(context.getString(R.string.top_100), jArrStations);

                            // Callback
                            musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_TOP.getValue(), topStationsCollected);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v(TAG, "No results for radio stations..");
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().runTask(task);
    }

    public static void loadExtraSongDataIfNeeded(final MusicCallback musicCallback)
    {
        // Only http streams are read for stream metadata: the online path, which is the stream
        // itself once a playlist or query has been resolved. Other songs are reported at once on
        // the calling thread.
        if (Constants.selectedSongToPlay.getOnlinePath().contains("http"))
        {
            Log.v(TAG, "loadExtraSongDataIfNeeded");

            // Execute task and make the result available
            final Runnable task = new Runnable() {
                public void run() {

                    try {
                        // Read track details from the audio stream
                        URL url = new URL(Constants.selectedSongToPlay.getOnlinePath());

                        // If the URL is malformed or getTrackDetails throws, the outer catch
                        // prints the error and no callback is sent.
                        Id3Helper.RadioStreamParser.TrackData trackData = new Id3Helper.RadioStreamParser().getTrackDetails(url);

                        // A null trackData throws inside this inner try, so the callback below is
                        // still sent, with the song unchanged.
                        try {
                            if (trackData.title != null && trackData.title.length() > 0) {
                                Constants.selectedSongToPlay.setTitle(trackData.title);
                            }

                            if (trackData.artist != null && trackData.artist.length() > 0) {
                                Constants.selectedSongToPlay.setArtist(trackData.artist);
                            }

                            // The album falls back to the title only when a title came back: title
                            // "Song" with an empty artist gives album "Song", and artist "Band"
                            // gives album "Band". Without a title the album is left as it was,
                            // even if an artist arrived.
                            if (trackData.title != null && trackData.title.length() > 0) {
                                Constants.selectedSongToPlay.setAlbum((trackData.artist != null && trackData.artist.length() > 0 ? trackData.artist : Constants.selectedSongToPlay.getTitle()));
                            }

                            Log.v(TAG, "title: " + trackData.title);
                            Log.v(TAG, "artist: " + trackData.artist);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Update radio with track title if needed
                        Log.v(TAG, "Update radio with new data on station");
                        // Sent from the pool thread, carrying the shared song object just updated.
                        musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_DATA_CHANGED.getValue(), Constants.selectedSongToPlay);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            ThreadPoolManager.getThreadPoolManager().runTask(task);

        } else
        {
            // update UI
            Log.v(TAG, "Don't update radio with new data on station");
            musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_DATA_CHANGED.getValue(), Constants.selectedSongToPlay);
        }
    }



    // LOAD STATIONS BY UUID
    /**
     * Answers continueLoad(callbackType, stations), with null when nothing could be loaded. A
     * station given as a URL is kept by its URL (StorageHelper.putRecentRadioStation), which the
     * directory doesn't know: it comes back as a URL item.
     */
    public static void loadRadioStationsByUUIDs(final Context context, final ArrayList<String> uuids, final int callbackType, final MusicCallback musicCallback)
    {
        Log.v(TAG, "loadRadioStationsByUUIDs: " + uuids.size());

        final Runnable task = new Runnable() {
            public void run() {
                StreamingPlaylist stations = null;
                try {
                    // The ids are joined with commas before encoding, so each comma is sent as %2C
                    // inside one uuids parameter: ids a and b give uuids=a%2Cb.
                    String requestUrl = "http://www.radio-browser.info/webservice/json/stations/byuuid?uuids=" + URLEncoder.encode(TextUtils.join(",", uuids), "UTF-8");
                    String[] requestGetStations = NetworkHelper.createGETRequest(context, requestUrl, null);
                    if (requestGetStations != null && !requestGetStations[0].equalsIgnoreCase("error")) {
                        // Parsed with a null playlist name.
                        stations = new StreamingPlaylistParser(context).parseJsonArray(null, new JSONArray(requestGetStations[1]));
                        // Entries that MusicPlayingHelper treats as live radio paths are appended
                        // after the directory results, in the order given.
                        for (String uuid : uuids) {
                            if (MusicPlayingHelper.isLiveRadioPath(uuid)) {
                                stations.getPlaylistItems().add(StreamingPlaylistParser.createDummyStreamingPlaylistItem(context, uuid));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs outside the try, so the callback is sent on every path, from the pool
                // thread; stations is still null when the request fails or the body can't be
                // parsed as an array.
                musicCallback.continueLoad(callbackType, stations);
            }
        };
        ThreadPoolManager.getThreadPoolManager().runTask(task);
    }

    // VOTE
    public static void voteForRadioStation(final Context context, final MusicCallback musicCallback, final StreamingPlaylistItem streamingPlaylistItem, final int position)
    {
        // Sends the vote on a pool thread. A failed request only logs, with no toast and no
        // callback.
        Log.v(TAG, "Vote for Radio Station");

        final Runnable task = new Runnable() {
            public void run() {

                // Send vote to radio-browser
                try {

                    String requestUrl = "http://www.radio-browser.info/webservice/json/vote/"+streamingPlaylistItem.getId();
                    Log.v(TAG, "voteForRadioStation: " + requestUrl);
                    String[] requestGetVote = NetworkHelper.createGETRequest(context, requestUrl, null);
                    if (requestGetVote != null
                            && !requestGetVote[0].equalsIgnoreCase("error")) {

                        // Handle OK
                        try {
                            Log.v("Response From Server On Existing Details", requestGetVote[1]);
                            final JSONObject resultsJSONObject = new JSONObject(requestGetVote[1]);
                            // An ok reply updates the stored count, which is kept as a string: it
                            // is parsed, incremented and stored back, so "41" becomes "42". A
                            // non-numeric count throws, the surrounding catch prints it, and no
                            // toast is shown.
                            if (resultsJSONObject.optBoolean("ok")) {

                                // Increment votes
                                streamingPlaylistItem.setItemVotes(""+(Integer.parseInt(streamingPlaylistItem.getItemVotes())+1));

                                // Without a callback, the vote is reported through a
                                // MediaBroadcastManager broadcast instead.
                                if (musicCallback != null) {
                                    musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_VOTED.getValue(), (resultsJSONObject.optBoolean("ok") ? position : -1));
                                } else
                                {
                                    MediaBroadcastManager.votedRadio(context, streamingPlaylistItem.getId(), position);
                                }
                            }

                            // Toasts have to be shown on the main thread, so the message is posted
                            // to its executor. It runs for any reply that parsed, saying either
                            // voted or not allowed.
                            ThreadPoolManager.getThreadPoolManager().

                                    getMainThreadExecutor().
                                            execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Show match status
                                                        if (resultsJSONObject.optBoolean("ok")) {
                                                            PlayerUiHelper.showSpecialToast(context, context.getString(R.string.voted_station));

                                                        } else
                                                        {
                                                            PlayerUiHelper.showSpecialToast(context, context.getString(R.string.vote_not_allowed));
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v(TAG, "No results for radio stations..");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().

                runTask(task);
    }

}
