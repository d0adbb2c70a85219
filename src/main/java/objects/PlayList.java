/*
 * Describes a playlist by name, number, id, location and an optional explicit type, works out a
 * type string when none was set, and sorts playlists by name, number or type. getPlaylistType asks
 * MusicPlayingHelper whether the location is a live radio path and then checks the location for
 * .pls or .m3u to pick between live stream kinds; the comparator's TYPE key uses that derived
 * string. Only name, number, id and location travel through a Parcel.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import managers.data.MusicPlayingHelper;

public class PlayList implements Parcelable {

    private String name;
    private String location;
    private String id;
    private String type;
    private int number;
    private boolean isOld;


    public PlayList(String name, int number, String id, String location, boolean isOld) {
        this.name = name;
        this.number = number;
        this.id = id;
        this.location = location;
        this.isOld = isOld;
    }

    /**
     * This constructor leaves isOld false and type null.
     */
    public PlayList(String name, int number, String id, String location) {
        this.name = name;
        this.number = number;
        this.id = id;
        this.location = location;
    }

    /**
     * The read order must stay name, number, id, location, the same order writeToParcel writes
     * them; type and isOld are not parceled and come back as null and false.
     */
    protected PlayList(Parcel in) {
        name = in.readString();
        number = in.readInt();
        id = in.readString();
        location = in.readString();
    }

    public static final Creator<PlayList> CREATOR = new Creator<PlayList>() {
        @Override
        public PlayList createFromParcel(Parcel in) {
            return new PlayList(in);
        }

        @Override
        public PlayList[] newArray(int size) {
            return new PlayList[size];
        }
    };

    public static Comparator<PlayList> getComparator(PlayList.SortParameter... sortParameters) {
        return new PlayList.PlayListComparator(sortParameters);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns an empty string instead of null, which lets the name comparison run without a null
     * check.
     */
    public String getName() {
        if (name == null)
            return "";
        else
            return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getLocation() {
        if (location == null)
            return "";
        else
            return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    private String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * An explicitly set type takes priority. Otherwise a live radio location that contains ".pls"
     * gives "PLS LIVE", one that contains ".m3u" gives "M3U LIVE", and any other live location
     * gives "LIVE". ".pls" is tested first, so a location that contains both extensions counts as
     * PLS. Any other location, or an exception thrown along the way, which is printed, gives
     * "REGULAR".
     */
    public String getPlaylistType() {
        try {
            if (getType() != null)
                return type;


            if (getLocation() != null && MusicPlayingHelper.isLiveRadioPath(getLocation())) {
                if (getLocation().contains(".pls") || getLocation().contains(".m3u")) { // .pls or .m3u stream list
                    return (getLocation().contains(".pls") ? TYPE_PLAYLIST.PLS : TYPE_PLAYLIST.M3U).getValue();
                } else { // is just a regular station
                    return TYPE_PLAYLIST.LIVE.getValue();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return TYPE_PLAYLIST.REGULAR.getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeString(id);
        dest.writeString(location);
    }


    /**
     * Each constant carries the display string that getPlaylistType returns and that TYPE sorting
     * compares.
     */
    public enum TYPE_PLAYLIST {
        CREATE("CREATE"),
        PLAY_NEXT("PLAY_NEXT"),
        RECENTS("RECENTS"),
        FAVORITES("FAVORITES"),
        REGULAR("REGULAR"),
        LIVE("LIVE"),
        M3U("M3U LIVE"),
        PLS("PLS LIVE");


        private String mValue;

        TYPE_PLAYLIST(String i) {
            mValue = i;
        }

        public String getValue() {
            return mValue;
        }
    }

    public enum SortParameter {
        TITLE_ASCENDING,
        NUMBER_ASCENDING,
        TYPE
    }

    private static class PlayListComparator implements Comparator<PlayList> {
        private PlayList.SortParameter[] parameters;

        private PlayListComparator(PlayList.SortParameter[] parameters) {
            this.parameters = parameters;
        }


        /**
         * Checks the keys in the order the caller passed them and returns at the first one that
         * differs, or 0 if all of them tie. Names compare case-sensitively and numbers by the sign
         * of their difference.
         */
        public int compare(PlayList o1, PlayList o2) {
            int comparison = 0;

            for (PlayList.SortParameter parameter : parameters) {
                switch (parameter) {
                    case TITLE_ASCENDING:
                        comparison = o1.getName().compareTo(o2.getName());

                        if (comparison != 0) return comparison;
                        break;

                    case NUMBER_ASCENDING:
                        if (o1.getNumber() - o2.getNumber() > 0) {
                            return 1;
                        }

                        if (o1.getNumber() - o2.getNumber() < 0) {
                            return -1;
                        }
                        break;

                    case TYPE:

                        // Compares the derived type strings alphabetically, giving the order
                        // "LIVE", "M3U LIVE", "PLS LIVE", "REGULAR". An explicitly set type that
                        // is not one of these strings falls into that order by its own spelling.
                        comparison = o1.getPlaylistType().compareTo(o2.getPlaylistType());

                        if (comparison != 0) return comparison;
                        break;
                }
            }

            return comparison;

        }

    }
}
