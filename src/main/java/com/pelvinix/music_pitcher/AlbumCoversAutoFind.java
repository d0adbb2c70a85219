package com.pelvinix.music_pitcher;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import android.util.Log;

import java.io.File;
import java.net.URLEncoder;

import managers.UI.MediaBroadcastManager;
import managers.data.Id3Helper;
import managers.data.MusicPlayingHelper;
import managers.data.StorageHelper;
import managers.data.XmlHelper;
import managers.other.NetworkHelper;

import objects.Constants;
import objects.Song;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Background job that looks up missing album covers online for the songs in MusicService.songsList,
 * writes them into the songs' tags, and asks an open app to rescan when any cover was saved.
 */
public class AlbumCoversAutoFind extends JobIntentService {

    public static String TAG = AlbumCoversAutoFind.class.getName();
    public static final int JOB_ID = 432;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AlbumCoversAutoFind.class, JOB_ID, work);
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {


        // The intent's contents are not read; any non-null intent starts a scan of the whole list.
        if (intent != null) {

            startAlbumCoverScan(AlbumCoversAutoFind.this);
        }
    }

    /**
     * notify that a scan has to occur
     */
    private boolean foundSomeArt = false;

    /**
     * Synchronized so that two scans on this instance cannot interleave their use of foundSomeArt.
     */
    synchronized public void startAlbumCoverScan(Context context) {

        Log.d(TAG, "startAlbumCoverScan");
        //nothing to scan
        if (MusicService.songsList == null || MusicService.songsList.size() == 0)
            return;

        try {
            if (!MusicService.localDataBase
                    .getBoolean("search_albums")) {
                return;
            }

            if (NetworkHelper.isNetworkOffline(context)) {
                return;
            }


            // The flag and the network are checked again for every song, so clearing
            // "search_albums" or going offline stops a running scan; these early returns leave the
            // flag set and send no broadcast.
            for (Song song : MusicService.songsList) {

                if (!MusicService.localDataBase
                        .getBoolean("search_albums")) {
                    return;
                }

                if (NetworkHelper.isNetworkOffline(context)) {
                    return;
                }

                // A missing file has length 0, so its song is skipped along with small files.
                File file = new File(song.getPath());
                // only songs larger than 1 MB
                if (file.length() > 1048576L) {
                    try {
                        if (!checkIfArtExists(context, song.getAlbumId())
                                && song.getArtist() != null
                                && (!song.getArtist().equalsIgnoreCase(Constants.songArtistDefaultValue))
                                && song.getAlbum() != null
                                && (!song.getAlbum().equalsIgnoreCase(Constants.songArtistDefaultValue))) {
                            //try to find it
                            retrieveAlbums(context, song, foundArtFileName(song));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // foundSomeArt is shared by all scans on this instance, so it is reset before
            // broadcasting; the broadcast is sent only when the app is open. The re-read then
            // runs the art scan, which stores the found covers' links.
            if (foundSomeArt) {
                foundSomeArt = false;
                Constants.needScanExtras = true;
                if (MusicPlayingHelper.checkIfAppOpened(context)) {
                    MediaBroadcastManager.sendInnerBroadcast(context,
                            Constants.TYPE_CALLBACK.RE_SCAN.getValue());
                }
            }

            // Cleared only after a full pass or a failure, so the next job skips the scan unless
            // the flag is set again.
            MusicService.localDataBase.putBoolean("search_albums", false);

        } catch (Exception e) {
            e.printStackTrace();
            MusicService.localDataBase.putBoolean("search_albums", false);
        }
    }


    /**
     * The art folder's name for a cover this search found, which Song.loadAlbumArtLink looks for
     * too. Only spaces are replaced, e.g. artist "The Band", album "Big Pink" gives
     * "albumart_The_Band&Big_Pink".
     */
    public static String foundArtFileName(Song song) {
        return "albumart_"
                + song.getArtist().replaceAll(" ", "_") + "&"
                + song.getAlbum().replaceAll(" ", "_");
    }

    /**
     * A null or zero-byte bitmap, or any exception, counts as missing art, so that song gets a
     * lookup.
     */
    private boolean checkIfArtExists(Context context, long albumId) {

        try {
            Uri sArtworkUri = Uri
                    .parse(Constants.albumArtInAndroid);
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

            Bitmap artwork = StorageHelper.getBitmap(context,
                    context.getContentResolver(), albumArtUri, true);

            if (artwork == null || artwork.getByteCount() == 0) {
                return false;
            }
            return true;
        } catch (Exception t) {
        }
        return false;
    }


    /**
     * Look up the album cover of the song online and save it
     *
     * @param context  base context
     * @param song     current song
     * @param fileName file name to store the image under
     */
    public void retrieveAlbums(Context context, Song song, String fileName) {
        try {
            String albumName = song.getAlbum();
            Log.d("RetrieveAlbumTask", "albumName = " + albumName);
            String artistName = song.getArtist();
            Log.d("RetrieveAlbumTask", "artistName = " + artistName);

            // Encode album name and artist into URL
            albumName = Id3Helper.getOnlyStrings(albumName.replaceAll(
                    "\\[.*?\\]", "").trim());
            // Bracketed parts are removed lazily, e.g. "Abbey Road [Remastered]" becomes "Abbey
            // Road" before getOnlyStrings; the artist name is only URL-encoded.
            Log.d("RetrieveAlbumTask", "new albumName = " + albumName);
            String urlString = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_API_KEY"
                    + "&artist="
                    + URLEncoder.encode(artistName, "UTF-8")
                    + "&album=" + URLEncoder.encode(albumName, "UTF-8");

            //http request
            XmlHelper xmlHelper = new XmlHelper();
            String xml = xmlHelper.getXmlFromUrl(urlString);

            if (xml != null && xml.length() > 0) {//check if exist results

                Document doc = xmlHelper.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("image");
                String imageUrl = null;

                // Sizes are tried in the order large, medium, extralarge; within one size the last
                // matching element wins because the loop does not break.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    Log.d("RetrieveAlbumTask",
                            "Size = " + e.getAttribute("size")
                                    + " = " + xmlHelper.getElementValue(e));
                    if (e.getAttribute("size")
                            .contentEquals("large")) {
                        imageUrl = xmlHelper.getElementValue(e);
                    }
                }

                if (imageUrl == null) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        Log.d("RetrieveAlbumTask",
                                "Size = "
                                        + e.getAttribute("size") + " = "
                                        + xmlHelper.getElementValue(e));
                        if (e.getAttribute("size")
                                .contentEquals("medium")) {
                            imageUrl = xmlHelper.getElementValue(e);
                        }
                    }
                }

                if (imageUrl == null) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        Log.d("RetrieveAlbumTask",
                                "Size = "
                                        + e.getAttribute("size") + " = "
                                        + xmlHelper.getElementValue(e));
                        if (e.getAttribute("size")
                                .contentEquals("extralarge")) {
                            imageUrl = xmlHelper.getElementValue(e);
                        }
                    }
                }


                // imageUrl is still null here when no image had one of the three sizes.
                try {
                    if (song != null) {
                        //save the art of the album on an internal file
                        if (StorageHelper.saveImageToInternalStorage(context, imageUrl, fileName)) {
                            saveAlbumArtFromFile(context, song, fileName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.d(TAG, "xml null");
            }
        } catch (Exception e)

        {
            e.printStackTrace();
        }
    }


    /**
     * fileName is the internal file name given to saveImageToInternalStorage; only a
     * non-empty file is written into the tag and counted as found art.
     */
    private void saveAlbumArtFromFile(Context context, Song song, String fileName) {
        try {
            File internalFile = StorageHelper.createInternalFile(context, fileName);

            if (internalFile.length() > 0) {
                //SAVE ART SONG
                Id3Helper.saveAlbumArt(context,
                        song,
                        internalFile.getPath());

                foundSomeArt = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
