package objects;

import org.json.JSONObject;

import managers.data.StorageHelper;

/**
 * One station or stream URL. Items parsed from radio-browser keep their JSON.
 */
public class StreamingPlaylistItem {

    private String id;
    private String itemName;
    private String itemUrl;
    private String itemIcon;
    private String itemVotes;
    private String itemDuration;
    private int itemBitRate;
    private JSONObject itemJson;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String getItemVotes() {
        return itemVotes;
    }

    public void setItemVotes(String itemVotes) {
        this.itemVotes = itemVotes;
    }

    public void setItemDuration(String itemDuration) {
        this.itemDuration = itemDuration;
    }

    public int getItemBitRate() {
        return itemBitRate;
    }

    public void setItemBitRate(int itemBitRate) {
        this.itemBitRate = itemBitRate;
    }

    public JSONObject getItemJson() {
        return itemJson;
    }

    public void setItemJson(JSONObject itemJson) {
        this.itemJson = itemJson;
    }

    /**
     * The station's tags from its JSON, "" for items that were not parsed from JSON.
     */
    public String getItemTags() {
        return itemJson != null ? itemJson.optString("tags") : "";
    }

    /**
     * The codec from the JSON in lower case, else the extension of the URL, without the dot.
     */
    public String getItemExtension() {
        return itemJson != null ? itemJson.optString("codec").toLowerCase() : StorageHelper.getExtension(itemUrl);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
