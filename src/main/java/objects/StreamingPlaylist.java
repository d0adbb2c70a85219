/*
 * Plain holder for a streaming playlist's name, a params string and its items; nothing is parsed
 * or checked here. The item list is stored as given and stays null until setPlaylistItems runs.
 */
package objects;

import java.util.List;

/**
 * A parsed .m3u or .pls file, or a set of stations from radio-browser.
 */
public class StreamingPlaylist {

    private String playlistName;
    private String playlistParams;
    private List<StreamingPlaylistItem> playlistItems;

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setPlaylistParams(String playlistParams) {
        this.playlistParams = playlistParams;
    }

    public List<StreamingPlaylistItem> getPlaylistItems() {
        return playlistItems;
    }

    public void setPlaylistItems(List<StreamingPlaylistItem> playlistItems) {
        this.playlistItems = playlistItems;
    }
}
