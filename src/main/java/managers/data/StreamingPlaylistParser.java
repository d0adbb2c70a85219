/*
 * Turns playlist data into StreamingPlaylist objects: arrays of station JSON objects, M3U and PLS
 * text read from files or streams, and single items built from a URL, a Song or the currently
 * selected song. The file and stream entry points choose a parser by whether the name contains
 * ".m3u" or ".pls". For M3U, the parser that splits on EXTINF labels runs first, and a
 * line-by-line parser is tried if StreamingMediaPlayer.isStreamingPossible rejects that result.
 * Every text parser passes its pieces to parseLine, which returns an item for a usable remote URL
 * or an existing local path, and null otherwise. The only instance state is the Context, which
 * parseLine uses to check local paths.
 */
package managers.data;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.StreamingMediaPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import objects.Constants;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamingPlaylistParser {

    /**
     * Used by parseStreamingFile(File), countStreamingFile and parseLine's local-path check. The
     * stream overload of parseStreamingFile takes its own Context for the playability check, but
     * parseLine still uses this field.
     */
    private Context context;

    /**
     * These markers are read only by parseStream. The M3U file and stream parsers declare their
     * own local label strings instead.
     */
    private final String EXT_M3U = "#EXTM3U";
    private final String EXT_PLAYLIST_NAME = "#PLAYLIST";
    private final String EXT_INF = "#EXTINF";
    private final String EXT_LOGO = "tvg-logo";
    /**
     * parseStream treats the first "http" in the second comma field as the start of the URL, so
     * all text before it becomes the item name.
     */
    private final String EXT_URL = "http";

    private static String TAG = StreamingPlaylistParser.class.getName();

    public StreamingPlaylistParser(Context context){
        this.context = context;
    }

    /**
     * The delimiter \A matches only at the start of input, so the single token Scanner returns is
     * the whole stream. An empty stream has no token and throws NoSuchElementException, which is
     * turned into "". The Scanner is not closed here, so callers such as parseM3UFile(File) close
     * the stream themselves.
     */
    public String convertStreamToString(InputStream is) {
        try {
            return new java.util.Scanner(is).useDelimiter("\\A").next();
        } catch (java.util.NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Builds a placeholder item named with the radio header string. The icon stores only the path
     * part of an android.resource URI, which is a slash followed by the drawable resource id,
     * because the package name sits in the authority.
     */
    public static StreamingPlaylistItem createDummyStreamingPlaylistItem(Context context, String url){
        StreamingPlaylistItem streamingPlaylistItem = new StreamingPlaylistItem();
        streamingPlaylistItem.setItemName(context.getString(R.string.header_radio));
        streamingPlaylistItem.setItemUrl(url);
        streamingPlaylistItem.setItemIcon(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.drawable.ic_radio_white_24dp).getPath());
        return streamingPlaylistItem;
    }

    /**
     * Same placeholder as the URL overload, but it takes the name, URL and album art from the
     * song. It falls back to the radio header string and the default drawable path when the title
     * or the art link is null.
     */
    public static StreamingPlaylistItem createDummyStreamingPlaylistItem(Context context, Song song){
        StreamingPlaylistItem streamingPlaylistItem = new StreamingPlaylistItem();
        streamingPlaylistItem.setItemName(song.getTitle() != null ? song.getTitle() : context.getString(R.string.header_radio));
        streamingPlaylistItem.setItemUrl(song.getPath());

        String defaultImg = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.drawable.ic_radio_white_24dp).getPath();
        String songImgLink = song == null || song.getAlbumArtLink() == null ? defaultImg : song.getAlbumArtLink();
        streamingPlaylistItem.setItemIcon(songImgLink);
        return streamingPlaylistItem;
    }

    /**
     * Copies every field from the shared Constants.selectedSongToPlay. Any exception, such as a
     * NullPointerException when no song is selected, is printed and gives null.
     */
    public static StreamingPlaylistItem createFullStreamingPlaylistItemByCurrentSong(){
        try {
            StreamingPlaylistItem streamingPlaylistItem = new StreamingPlaylistItem();
            streamingPlaylistItem.setItemName(Constants.selectedSongToPlay.getTitle());
            streamingPlaylistItem.setItemIcon(Constants.selectedSongToPlay.getAlbumArtLink());
            streamingPlaylistItem.setItemUrl(Constants.selectedSongToPlay.getPath());
            streamingPlaylistItem.setItemBitRate(Constants.selectedSongToPlay.getBitrate());
            streamingPlaylistItem.setItemVotes(Constants.selectedSongToPlay.getVotes());

            Log.d(TAG,"createFullStreamingPlaylistItemByCurrentSong: "+streamingPlaylistItem.getItemUrl());
            return streamingPlaylistItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every element goes through parseJsonObject, and null results are dropped, so the list holds
     * only accepted stations. A missing name becomes "Playlist". Any exception, such as an element
     * that is not a JSON object, makes the whole method return null rather than a partial list.
     */
    public StreamingPlaylist parseJsonArray(String name, JSONArray jsonArray){
        try {

            Log.d(TAG,"parseJsonArray");
            Log.d(TAG,"query: "+name);
            StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
            List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<StreamingPlaylistItem>();
            streamingPlaylist.setPlaylistName(name == null ? "Playlist" : name);
            streamingPlaylist.setPlaylistParams("No Params");

            for (int i = 0; i < jsonArray.length(); i++) {
                StreamingPlaylistItem streamingPlaylistItem = parseJsonObject(jsonArray.getJSONObject(i));
                if(streamingPlaylistItem != null) {
                    streamingPlaylistItemList.add(streamingPlaylistItem);
                }
            }
            streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);

            return streamingPlaylist;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Accepts a station only when it has a non-empty favicon, a URL without ".flv", and a codec
     * that checkIfAudio accepts. Any other station gives null, and the caller drops it.
     */
    public StreamingPlaylistItem parseJsonObject(JSONObject jsonObject){
        try {

            StreamingPlaylistItem streamingPlaylistItem = new StreamingPlaylistItem();

            try {
                // optString returns "" for a missing codec. checkIfAudio accepts "" whenever
                // Constants.mediaExtensions is non-empty, because every extension contains the
                // empty string.
                boolean isAudio = checkIfAudio(jsonObject.optString("codec").toLowerCase());
                if (jsonObject.optString("favicon").length() > 0 && !jsonObject.optString("url").contains(".flv") && isAudio) {
                    streamingPlaylistItem.setId(jsonObject.optInt("id"));
                    streamingPlaylistItem.setItemName(jsonObject.optString("name"));
                    streamingPlaylistItem.setItemUrl(jsonObject.optString("url"));
                    streamingPlaylistItem.setItemIcon(jsonObject.optString("favicon"));
                    // Votes are kept as the raw string, while bitrate must be an int.
                    streamingPlaylistItem.setItemVotes(jsonObject.optString("votes"));
                    // getInt throws a JSONException when bitrate is missing or cannot be read as a
                    // number. The outer catch then returns null, so such stations are dropped even
                    // though their other fields were already set.
                    streamingPlaylistItem.setItemBitRate(jsonObject.getInt("bitrate"));
                    streamingPlaylistItem.setItemJson(jsonObject);
                    return streamingPlaylistItem;
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return streamingPlaylistItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //based on filename
    public StreamingPlaylist parseStreamingFile(File file) {
        // The file overload reads through parseM3UFile(File) and parsePlsFile(File), and it checks
        // playability with the instance Context.
        try {
            Log.d(TAG,"parseStreamingFile");
            StreamingPlaylist streamingPlaylist = null;
            // This is a substring test on the name, so "a.m3u8" and "list.m3u.bak" also take the
            // M3U path. A name containing ".m3u" is never tested for ".pls". A name with neither
            // leaves the result null.
            if (file.getName().contains(".m3u")) {

                streamingPlaylist = parseM3UFile(file);
                // When the EXTINF-based result is judged not playable, the same file is parsed
                // again one physical line at a time, and that second result is returned whatever
                // it holds.
                boolean isStreamingPossible = StreamingMediaPlayer.isStreamingPossible(context, streamingPlaylist);
                if (!isStreamingPossible) {
                    //try use alternative playlist parser
                    streamingPlaylist = parseM3UFileByLines(file);
                }
            } else if (file.getName().contains(".pls")) {
                streamingPlaylist = parsePlsFile(file);
            }
            return streamingPlaylist;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the parser the same way as parseStreamingFile(File), then counts the distinct items.
     * If neither extension matches, the playlist stays null, the size call below throws, and the
     * catch returns 0. Any other exception also gives 0.
     */
    public int countStreamingFile(File file) {
        try {
            Log.d(TAG,"countStreamingFile");
            StreamingPlaylist streamingPlaylist = null;
            if (file.getName().contains(".m3u")) {
                streamingPlaylist = parseM3UFile(file);
                boolean isStreamingPossible = StreamingMediaPlayer.isStreamingPossible(context, streamingPlaylist);
                if (!isStreamingPossible) {
                    //try use alternative playlist parser
                    streamingPlaylist = parseM3UFileByLines(file);
                }
            } else if (file.getName().contains(".pls")) {
                streamingPlaylist = parsePlsFile(file);
            }

            Log.d(TAG,"Playlist items: "+streamingPlaylist.getPlaylistItems().size());

            //REMOVE DUPLICATES
            Set<StreamingPlaylistItem> streamingPlaylistItemSet = new LinkedHashSet<StreamingPlaylistItem>(streamingPlaylist.getPlaylistItems());
            // LinkedHashSet keeps the first occurrence of each item under StreamingPlaylistItem
            // equality, in the original order. For example, three items where two are equal count
            // as 2.
            streamingPlaylist.setPlaylistItems(new LinkedList<StreamingPlaylistItem>(streamingPlaylistItemSet));

            return  streamingPlaylist.getPlaylistItems().size();
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    //based on filename
    public StreamingPlaylist parseStreamingFile(Context context, InputStream inputStream, String filePath) {
        // Playability is checked with the Context argument, but parseLine still uses the instance
        // field for local paths.
        try {
            Log.d(TAG,"parseStreamingFile");
            StreamingPlaylist streamingPlaylist = null;
            // The decision rests on the filePath string, not on the stream contents, and uses the
            // same substring rule as the File overload.
            if (filePath.contains(".m3u")) {

                // The stream is read once, so that each parser reads the whole text.
                String text = convertStreamToString(inputStream);
                streamingPlaylist = parseM3UFile(new ByteArrayInputStream(text.getBytes()));
                // Uses the Context argument rather than the field.
                boolean isStreamingPossible = StreamingMediaPlayer.isStreamingPossible(context, streamingPlaylist);
                if (!isStreamingPossible) {
                    //try use alternative playlist parser
                    streamingPlaylist = parseM3UFileByLines(new ByteArrayInputStream(text.getBytes()));
                }
            } else if (filePath.contains(".pls")) {
                // The PLS path needs only one pass, so it reads the caller's stream directly. The
                // stream is left open.
                streamingPlaylist = parsePlsFile(inputStream);
            }
            return streamingPlaylist;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits the text on "#EXTINF". The chunk containing "#EXTM3U" is the header, and every other
     * chunk is an entry whose first comma field is the duration with an optional logo and whose
     * second is the name followed by the URL. Any exception, such as a chunk with no comma or no
     * "http" in its second field, is swallowed and makes the whole method return null.
     */
    public StreamingPlaylist parseStream(InputStream is) {
        try {

            Log.d(TAG,"parseStream from stream");

            StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
            List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<StreamingPlaylistItem>();

            String content = convertStreamToString(is);

            String[] bodyArray = content.split(EXT_INF);

            for (int i = 0; i < bodyArray.length; i++) {
                String body = bodyArray[i];
                if (body.contains(EXT_M3U)) {//header
                    if (body.contains(EXT_PLAYLIST_NAME)) {
                        String startPlaylistItems = EXT_M3U;
                        String endPlaylistItems = EXT_PLAYLIST_NAME;
                        // The params start just after "#EXTM3U" counted from index 0, so this
                        // assumes the header chunk begins with that label.
                        int startIndex = 0 + startPlaylistItems.length();
                        int endIndex = body.indexOf(endPlaylistItems);
                        String params = body.substring(startIndex, endIndex);

                        String startPlaylistName = EXT_PLAYLIST_NAME;
                        startIndex = endIndex + startPlaylistName.length();
                        endIndex = body.length();
                        // The name is everything after "#PLAYLIST" with every colon removed,
                        // including colons inside the name itself.
                        String name = body.substring(startIndex, endIndex).replace(":", "");

                        streamingPlaylist.setPlaylistName(name);
                        streamingPlaylist.setPlaylistParams(params);
                    } else {
                        streamingPlaylist.setPlaylistName("Noname Playlist");
                        streamingPlaylist.setPlaylistParams("No Params");
                    }
                } else {//body
                    Log.d(TAG, "body: " + body);
                    StreamingPlaylistItem streamingPlaylistItem = new StreamingPlaylistItem();
                    String[] dataArray = body.split(",");
                    Log.d(TAG, "dataArray: " + dataArray.length);
                    String duration, logo, name, url;
                    if (dataArray[0].contains(EXT_LOGO)) {//duration and logo defined
                        Log.d(TAG, "logo: " + dataArray[0]);

                        int startIndex = 0;
                        int endIndex = dataArray[0].indexOf(EXT_LOGO);
                        duration = dataArray[0].substring(startIndex, endIndex);
                        duration = duration.replace(":", "");
                        duration = duration.replace("\n", "");

                        String startLogo = EXT_LOGO;
                        startIndex = endIndex + startLogo.length();
                        endIndex = dataArray[0].length();
                        logo = dataArray[0].substring(startIndex, endIndex);
                        // Removing every "=" also removes any "=" inside the logo URL's query
                        // string.
                        logo = logo.replace("=", "");
                        logo = logo.replace("\"", "");
                        logo = logo.replace("\n", "");

                        streamingPlaylistItem.setItemDuration(duration);
                        streamingPlaylistItem.setItemIcon(logo);
                        Log.d(TAG, "duration: " + duration);
                    } else {//only duration defined
                        int startIndex = 0;
                        int endIndex = dataArray[0].length();
                        duration = dataArray[0].substring(startIndex, endIndex);
                        duration = duration.replace(":", "");
                        duration = duration.replace("\n", "");

                        streamingPlaylistItem.setItemDuration(duration);
                        streamingPlaylistItem.setItemIcon("");
                        Log.d(TAG, "duration: " + duration);
                    }

                    int startIndex = 0;
                    int endIndex = dataArray[1].indexOf(EXT_URL);
                    name = dataArray[1].substring(startIndex, endIndex);
                    name = name.replace("\n", "");
                    Log.d(TAG, "name: " + name);

                    startIndex = endIndex;
                    endIndex = dataArray[1].length();
                    url = dataArray[1].substring(startIndex, endIndex);
                    url = url.replace("\n", "");
                    Log.d(TAG, "url: " + url);

                    streamingPlaylistItem.setItemName(name);
                    streamingPlaylistItem.setItemUrl(url);

                    streamingPlaylistItemList.add(streamingPlaylistItem);
                }
            }

            streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);

            Log.d(TAG, "Parsed file from stream: " + streamingPlaylistItemList.size());

            return streamingPlaylist;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * A file that does not exist returns the "Noname Playlist" object without its item list ever
     * being set. Text with neither "#EXTM3U" nor "#EXTINF" is handed to parseM3UFileByLines
     * instead.
     */
    public StreamingPlaylist parseM3UFile(File file) throws FileNotFoundException {
        Log.d(TAG,"parseM3UFile from file:"+file.getAbsolutePath());

        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<StreamingPlaylistItem>();

        String headerLabel = "#EXTM3U";
        String bodyLabel = "#EXTINF.*,";

        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        if (file.exists()) {
            InputStream is = new FileInputStream(file);

            String content = convertStreamToString(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Either label is enough, so an EXTINF-only file with no header still takes the split
            // path.
            if(content.contains(headerLabel) || content.contains("#EXTINF")) {

                Log.d(TAG,"Parse real M3U");

                // replaceAll treats the label as a regex, which works here because "#EXTM3U" has
                // no special characters.
                String body = content.replaceAll(headerLabel, "");
                body = body.trim();

                String[] lines = body.split(bodyLabel);

                for (int i = 0; i < lines.length; i++) {
                    Object object = parseLine(lines[i], false);
                    if(object != null) {
                        if (object instanceof StreamingPlaylistItem) {
                            streamingPlaylistItemList.add((StreamingPlaylistItem) object);
                        }
                        if (object instanceof String) {
                            streamingPlaylist.setPlaylistName((String) object);
                        }
                    }
                }

                Log.d(TAG, "Parsed file: " + streamingPlaylistItemList.size());

                streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);
            } else {
                Log.d(TAG,"Parse simple M3U instead");
                return parseM3UFileByLines(file);
            }
        }

        return streamingPlaylist;
    }

    /**
     * Passes each physical line to parseLine separately, so EXTINF lines and bare URL lines are
     * judged one at a time. On an IOException it prints a message and returns the playlist without
     * its item list set.
     */
    public StreamingPlaylist parseM3UFileByLines(File file) {
        Log.d(TAG,"parseM3UFileByLines from file:"+file.getAbsolutePath());

        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<StreamingPlaylistItem>();

        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = "";

            while ((line = reader.readLine()) != null) {
                Object object = parseLine(line, false);
                if(object != null) {
                    if (object instanceof StreamingPlaylistItem) {
                        streamingPlaylistItemList.add((StreamingPlaylistItem) object);
                    }
                    if (object instanceof String) {
                        streamingPlaylist.setPlaylistName((String) object);
                    }
                }
            }
            reader.close();
            streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);
        } catch (IOException e) {
            System.out.println("error is reading the file");
        }

        Log.d(TAG, "Parsed file: " + streamingPlaylistItemList.size());

        return streamingPlaylist;
    }

    /**
     * Works like the File overload, but it has no header check and no fallback: parseStreamingFile
     * does the fallback itself with a second copy of the text. The stream is not closed here.
     */
    public StreamingPlaylist parseM3UFile(InputStream is) throws FileNotFoundException {

        Log.d(TAG,"parseM3UFile from stream");

        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<StreamingPlaylistItem>();

        String headerLabel = "#EXTM3U";
        String bodyLabel = "#EXTINF.*,";

        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        String content = convertStreamToString(is);

        String body = content.replaceAll(headerLabel, "");
        body = body.trim();

        String[] lines = body.split(bodyLabel);

        for (int i = 0; i < lines.length; i++) {
            Object object = parseLine(lines[i], false);
            if(object != null) {
                if (object instanceof StreamingPlaylistItem) {
                    streamingPlaylistItemList.add((StreamingPlaylistItem) object);
                }
                if (object instanceof String) {
                    streamingPlaylist.setPlaylistName((String) object);
                }
            }
        }

        Log.d(TAG, "Parsed file: " + streamingPlaylistItemList.size());

        streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);

        return streamingPlaylist;
    }

    /**
     * The same per-line parsing as the File overload, except the stream is left open.
     */
    public StreamingPlaylist parseM3UFileByLines(InputStream is) {

        Log.d(TAG,"parseM3UFileByLines from stream");

        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<StreamingPlaylistItem>();

        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";

            while ((line = reader.readLine()) != null) {
                Object object = parseLine(line, false);
                if(object != null) {
                    if (object instanceof StreamingPlaylistItem) {
                        streamingPlaylistItemList.add((StreamingPlaylistItem) object);
                    }
                    if (object instanceof String) {
                        streamingPlaylist.setPlaylistName((String) object);
                    }
                }
            }
            streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);
        } catch (IOException e) {
            System.out.println("error is reading the file");
        }

        Log.d(TAG, "Parsed file: " + streamingPlaylistItemList.size());

        return streamingPlaylist;
    }

    public StreamingPlaylist parsePlsFile(File file) {

        Log.d(TAG,"parsePlsFile from file:"+file.getAbsolutePath());

        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<StreamingPlaylistItem>();

        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = "";

            while ((line = reader.readLine()) != null) {
                Object object = parseLine(line, true);
                if(object != null) {
                    if (object instanceof StreamingPlaylistItem) {
                        streamingPlaylistItemList.add((StreamingPlaylistItem) object);
                    }
                    if (object instanceof String) {
                        streamingPlaylist.setPlaylistName((String) object);
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Parsed file: " + streamingPlaylistItemList.size());

        streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);

        return streamingPlaylist;
    }

    /**
     * Behaves like the File overload, but the stream is left open.
     */
    public StreamingPlaylist parsePlsFile(InputStream is) {

        Log.d(TAG,"parsePlsFile from stream");

        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<StreamingPlaylistItem>();

        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";

            while ((line = reader.readLine()) != null) {
                Object object = parseLine(line, true);
                if(object != null) {
                    if (object instanceof StreamingPlaylistItem) {
                        streamingPlaylistItemList.add((StreamingPlaylistItem) object);
                    }
                    if (object instanceof String) {
                        streamingPlaylist.setPlaylistName((String) object);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Parsed file: " + streamingPlaylistItemList.size());

        streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);

        return streamingPlaylist;
    }

    /**
     * Returns a StreamingPlaylistItem for a usable remote URL or an existing local media path, and
     * null otherwise. Any exception is printed and also gives null.
     */
    private Object parseLine(String line, boolean isPLS) {
        try {
            StreamingPlaylistItem entry = new StreamingPlaylistItem();

            String path = "";

            if (line.contains("http")) {  // internet stream
                if (line.contains("http")) {
                    String imagePath = "";
                    if (checkIfAudio(line)) {
                        for (String s : Constants.mediaExtensions) {
                            if (line.contains(s) && !line.contains(".m3u8")) {
                                if (!isPLS) {
                                    path = getMedia(line, s);
                                    break;
                                } else if (line.contains("File")) {
                                    path = getMedia(line, s);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A PLS line without "Title" is taken from its first "http" onward.
                        // Otherwise, an image line sets only imagePath and leaves path empty, so
                        // the length check below returns null for it.
                        if (isPLS && !line.contains("Title")) {
                            path = line.substring(line.indexOf("http"));
                        } else if (checkIfImage(line)) {
                            imagePath = getLogo(line);
                        } else if (!line.contains(".m3u8") && !line.contains(".flv") && !line.contains(".swf")) {
                            path = line.substring(line.indexOf("http"));
                        }
                    }


                    if (path != null) {
                        // Paths shorter than four characters are rejected, which includes the
                        // empty path left when no branch chose one.
                        if (path.length() >= 4) {
                            entry.setItemUrl(path);
                            entry.setItemIcon(imagePath);
                            return entry;
                        }
                    }
                    return null;
                }
                // title
                if (line.toLowerCase().contains("title")) {

                    return line.substring(line.indexOf("=") + 1);
                }
            } else {
                // A line without "http" counts only if it has a media extension and
                // SongsQueryManager reports that the path exists on the device. For PLS, the line
                // must also contain "File".
                if (checkIfAudio(line)) {  // local media
                    for (String s : Constants.mediaExtensions) {
                        if (line.contains(s) && !line.contains(".m3u8")) {
                            if (!isPLS) {
                                path = getMedia(line, s);
                                break;
                            } else if (line.contains("File")) {
                                path = getMedia(line, s);
                                break;
                            }
                        }
                    }

                    if (path != null) {
                        if (path.length() >= 4) {
                            // Only the URL is set for local entries, and the icon is left at the
                            // item's default.
                            if (SongsQueryManager.checkIfSongPathExistsInDevice(context, path)) {
                                Log.d(TAG, "local media: " + path);
                                entry.setItemUrl(path);
                                return entry;
                            }
                        }
                    }

                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String getMedia(String url, String type) {
        String temp = "";
        int index = url.indexOf(type) + type.length();

        if (url.contains("http"))
            temp = url.substring(url.indexOf("http"), index);
        else
            temp = url.substring(0, index);
        return temp;
    }

    /**
     * Returns "" when the string contains none of the three image extensions.
     */
    public static String getLogo(String url) {
        if (url.contains(".jpg")) {
            // The checks run in jpg, png, jpeg order and cut just after the extension, with 4 or 5
            // added for its length. The string must contain "http", which parseLine ensures before
            // calling.
            return url.substring(url.indexOf("http"), url.indexOf(".jpg") + 4);
        } else if (url.contains(".png")) {
            return url.substring(url.indexOf("http"), url.indexOf(".png") + 4);
        } else if (url.contains(".jpeg")) {
            return url.substring(url.indexOf("http"), url.indexOf(".jpeg") + 5);
        } else {
            return "";
        }
    }

    /**
     * An extension matches in either direction: the line contains it, or the extension contains
     * the line. For example, a JSON codec "mp3" matches a list entry ".mp3", and any string
     * containing "m3u8" is never audio.
     */
    public static boolean checkIfAudio(String line) {
        for (String s : Constants.mediaExtensions) {
            if (line.contains(s) && !line.contains("m3u8"))
                return true;
            if (s.contains(line) && !line.contains("m3u8"))
                return true;
        }
        return false;
    }

    public static boolean checkIfImage(String url) {
        try {
            if(Arrays.asList(Constants.imageExtensions).contains(url.substring(url.lastIndexOf("."), url.lastIndexOf(".") + 3)))
                return true;
        } catch (Exception e) {
            if(Arrays.asList(Constants.imageExtensions).contains(url.substring(url.lastIndexOf("."), url.lastIndexOf(".") + 2)))
                return true;
        }
        return false;
    }

    /**
     * A linear search for the first item whose URL exactly equals songUrl. It returns null when
     * nothing matches, and also when any exception occurs, such as a null playlist or an item with
     * a null URL.
     */
    public static StreamingPlaylistItem getStreamingPlaylistItemBySong(String songUrl, StreamingPlaylist streamingPlaylist) {
        try {
            for (int i = 0; i < streamingPlaylist.getPlaylistItems().size(); i++) {
                StreamingPlaylistItem streamingPlaylistItem = streamingPlaylist.getPlaylistItems().get(i);
                if (streamingPlaylistItem.getItemUrl().equals(songUrl)) {
                    return streamingPlaylistItem;
                }
            }
        } catch (Exception e) {

        }

        return null;
    }
}
