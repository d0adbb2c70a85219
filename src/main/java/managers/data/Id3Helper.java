/*
 * Tag and metadata utilities. They clean text down to letters and digits, pull the lyric text from
 * an XML reply, write a cover image into an audio file's tag through jaudiotagger, and read the
 * current title of an ICY radio stream. Exceptions are printed and swallowed, so callers get an
 * empty result or no change rather than an error.
 */
package managers.data;

import android.content.Context;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import objects.Song;

public class Id3Helper {

    /**
     * Keeps only letters, digits and spaces, e.g. "Hits! (Vol. 2)" gives "Hits Vol 2".
     */
    public static String getOnlyStrings(String s) {
        // The first pass removes every character that is not a letter, digit or space, in any
        // script, so accented or non-Latin text survives. The second pass collapses the spaces
        // that removal leaves behind.
        return s.replaceAll("[^\\p{L}\\p{N} ]", "").replaceAll(" +", " ").trim();
    }

    /**
     * The text of the first Lyric element of a lyrics search answer, "" when there is none.
     */
    public static String parseLyricsAnswer(String responseBody) {
        XmlHelper xmlHelper = new XmlHelper();
        Document document = xmlHelper.getDomElement(responseBody);
        // A null document falls through to the empty answer.
        if (document != null) {
            NodeList lyrics = document.getElementsByTagName("Lyric");
            if (lyrics.getLength() > 0) {
                return xmlHelper.getElementValue((org.w3c.dom.Element) lyrics.item(0));
            }
        }
        return "";
    }

    /**
     * Writes the image file into the song's tag as its only artwork.
     */
    public static void saveAlbumArt(Context context, Song song, String imageFilePath) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(song.getPath()));
            // The tag is obtained through SongsQueryManager rather than read directly from the
            // AudioFile.
            Tag tag = SongsQueryManager.getAudioTag(audioFile, song.getPath());
            // Existing artwork is deleted first so that the new image replaces it instead of being
            // added beside it.
            tag.deleteArtworkField();
            tag.setField(ArtworkFactory.createArtworkFromFile(new File(imageFilePath)));
            audioFile.setTag(tag);
            // Writes the change into the file on disk. Any failure is only printed and is not
            // reported to the caller.
            audioFile.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the ICY "StreamTitle" of an internet radio stream.
     */
    public static class RadioStreamParser {

        public static class TrackData {
            public String title;
            public String artist;
        }

        /**
         * "Artist - Title" is split at the first " - "; a title without it is kept whole. Fields
         * stay null when the stream sends no metadata.
         */
        public TrackData getTrackDetails(URL url) {
            TrackData trackData = new TrackData();
            try {
                URLConnection connection = url.openConnection();
                // The Icy-MetaData header asks the server to mix metadata blocks into the stream.
                // The icy-metaint reply header gives the number of audio bytes between those
                // blocks.
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // With no icy-metaint header, parseInt throws. The exception is caught and both
                // fields stay null.
                int metaInterval = Integer.parseInt(connection.getHeaderField("icy-metaint"));
                InputStream stream = connection.getInputStream();
                // The first block of audio bytes is skipped one byte at a time, so only the first
                // metadata block is read.
                for (int i = 0; i < metaInterval; i++) {
                    stream.read();
                }
                // The byte after the audio block gives the metadata length in 16-byte units, so 3
                // means 48 bytes. A 0 gives an empty string and leaves the fields null.
                int length = stream.read() * 16;
                byte[] metaData = new byte[length];
                int read = 0;
                // A single read may return fewer bytes than asked, so the loop continues until the
                // block is full or the stream ends.
                while (read < length) {
                    int count = stream.read(metaData, read, length - read);
                    if (count < 0) break;
                    read += count;
                }
                stream.close();
                String meta = new String(metaData, 0, read, "UTF-8");
                int start = meta.indexOf("StreamTitle='");
                if (start >= 0) {
                    // 13 is the length of "StreamTitle='". The value ends at the first "';" after
                    // it, and without one, substring throws and the fields stay null.
                    String streamTitle = meta.substring(start + 13, meta.indexOf("';", start));
                    int split = streamTitle.indexOf(" - ");
                    // The split must be past index 0, so a title that starts with " - " is kept
                    // whole. "Band - Song" gives artist "Band" and title "Song".
                    if (split > 0) {
                        trackData.artist = streamTitle.substring(0, split).trim();
                        trackData.title = streamTitle.substring(split + 3).trim();
                    } else {
                        trackData.title = streamTitle.trim();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return trackData;
        }
    }
}
