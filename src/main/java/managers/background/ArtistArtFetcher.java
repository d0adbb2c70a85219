/*
 * Fills SongsMetaDataHelper.artistImagesMap, keyed by the lower-cased artist name. The queued job
 * walks the library artists, registers any image already on disk, and otherwise asks last.fm for
 * the extralarge image and the summary. It saves that image to internal storage and records its
 * path with the bio. The static tasks never touch the network: one registers stored images on a
 * pool thread and the other records an image the user picked. Every path that adds entries ends
 * with MediaBroadcastManager.artistArtUIBroadcast so the UI reloads.
 */
package managers.background;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.pelvinix.music_pitcher.MusicService;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import managers.UI.MediaBroadcastManager;
import managers.data.SongsMetaDataHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.XmlHelper;
import managers.other.NetworkHelper;

import objects.Constants;
import objects.Song;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Artist images and bios for SongsMetaDataHelper.artistImagesMap (lower-cased artist to
 * {image path, bio}). The job looks the missing ones up on last.fm; the static tasks only use
 * images already stored under SongsQueryManager.generateArtistArtFileName.
 */
public class ArtistArtFetcher extends JobIntentService {

    private static String TAG = ArtistArtFetcher.class.getName();
    /**
     * All work enqueued for this service goes through this one job id.
     */
    public static final int JOB_ID = 440;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ArtistArtFetcher.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // An intent with no action extra reads as -1, and any value other than the search type is
        // ignored.
        if (intent.getIntExtra(Constants.INTENT_INNER_ARTIST_FETCHER_ACTION, -1) == Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue()) {
            searchArtistsArt();
        }
    }

    private void searchArtistsArt() {
        Log.d(TAG, "searchArtistsArt");
        for (String artist : getArtists()) {
            // The check runs before each artist, so losing the network mid-run stops the remaining
            // lookups but still sends the final broadcast.
            if (NetworkHelper.isNetworkOffline(this)) {
                break;
            }
            // loadArtistArt also adds the artist when a stored file exists, so the network is used
            // only for artists with nothing stored.
            if (SongsMetaDataHelper.artistImagesMap.containsKey(artist.toLowerCase()) || loadArtistArt(this, artist)) {
                continue;
            }
            try {
                // The artist name is URL-encoded as UTF-8, so spaces and symbols in the name do
                // not break the query.
                String url = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=YOUR_LAST_FM_API_KEY&artist=" + URLEncoder.encode(artist, "UTF-8");
                XmlHelper xmlHelper = new XmlHelper();
                String xml = xmlHelper.getXmlFromUrl(url);
                // An empty or null reply skips only this artist.
                if (xml == null || xml.length() == 0) {
                    continue;
                }
                Document document = xmlHelper.getDomElement(xml);
                NodeList images = document.getElementsByTagName("image");
                NodeList summaries = document.getElementsByTagName("summary");
                String imageUrl = null;
                // The loop does not stop at a match, so if several images are marked extralarge,
                // the last one wins.
                for (int i = 0; i < images.getLength(); i++) {
                    Element image = (Element) images.item(i);
                    if (image.getAttribute("size").contentEquals("extralarge")) {
                        imageUrl = xmlHelper.getElementValue(image);
                    }
                }
                // The bio comes from the first summary element, or is "" when the reply has none.
                String bio = summaries.getLength() > 0 ? xmlHelper.getElementValue((Element) summaries.item(0)) : "";
                String fileName = SongsQueryManager.generateArtistArtFileName(artist, false);
                // An entry is made only when the image was downloaded and saved. An artist with a
                // bio but no image stays unmapped and is looked up again on the next run.
                if (imageUrl != null && StorageHelper.saveImageToInternalStorage(this, imageUrl, fileName)) {
                    SongsMetaDataHelper.artistImagesMap.put(artist.toLowerCase(), new String[]{StorageHelper.createInternalFile(this, fileName).getPath(), bio});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The search is over either way, so the app refreshes the artists and clears the flag.
        MediaBroadcastManager.artistArtUIBroadcast(this, true);
    }

    /**
     * Puts the stored images of all artists into the map, off the calling thread.
     */
    public static void loadArtistAlbumArtTask(final Context context) {
        // Runs on the shared background pool, so the caller returns at once.
        ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean foundSomeArt = false;
                    for (String artist : getArtists()) {
                        if (loadArtistArt(context, artist)) {
                            foundSomeArt = true;
                        }
                    }
                    // The broadcast is sent only when at least one artist was newly added, so the
                    // UI is not reloaded for nothing.
                    if (foundSomeArt) {
                        MediaBroadcastManager.artistArtUIBroadcast(context, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The image the user picked for the artist, already saved at filePath.
     */
    public static void saveArtistAlbumArtTask(Context context, String artist, String filePath) {
        // The existing bio at index 1 is kept when the image is replaced. An artist without an
        // entry gets "".
        String[] oldExtras = SongsMetaDataHelper.artistImagesMap.get(artist.toLowerCase());
        SongsMetaDataHelper.artistImagesMap.put(artist.toLowerCase(), new String[]{filePath, oldExtras != null ? oldExtras[1] : ""});
        MediaBroadcastManager.artistArtUIBroadcast(context, true);
    }

    /**
     * True when a stored image of an artist not yet in the map was found.
     */
    private static boolean loadArtistArt(Context context, String artist) {
        // Returning false for already-mapped artists means a true result always signals a new
        // entry.
        if (SongsMetaDataHelper.artistImagesMap.containsKey(artist.toLowerCase())) {
            return false;
        }
        File file = StorageHelper.createInternalFile(context, SongsQueryManager.generateArtistArtFileName(artist, false));
        // File.length() is 0 both for a missing file and an empty one, so neither counts as stored
        // art.
        if (file.length() > 0) {
            SongsMetaDataHelper.artistImagesMap.put(artist.toLowerCase(), new String[]{file.getPath(), ""});
            return true;
        }
        return false;
    }

    private static LinkedHashSet<String> getArtists() {
        LinkedHashSet<String> artists = new LinkedHashSet<>();
        if (MusicService.songsList != null) {
            // Iterates over a snapshot copy of MusicService.songsList rather than the service's
            // list itself.
            for (Song song : new ArrayList<>(MusicService.songsList)) {
                // Null artists and the default artist value are skipped. The set removes exact
                // duplicates in first-seen order, but case variants such as "abba" and "ABBA" both
                // remain; the second is then skipped by the containsKey check on the lower-cased
                // key.
                if (song.getArtist() != null && !song.getArtist().equalsIgnoreCase(Constants.songArtistDefaultValue)) {
                    artists.add(song.getArtist());
                }
            }
        }
        return artists;
    }
}
