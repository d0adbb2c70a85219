package managers.data;

import java.util.Locale;

public class TimeUtilities {

    /**
     * Formats a player time given in milliseconds as "m:ss", or "h:mm:ss" from one hour up.
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        long hours = milliSeconds / 3600000;
        long minutes = milliSeconds % 3600000 / 60000;
        long seconds = milliSeconds % 60000 / 1000;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
