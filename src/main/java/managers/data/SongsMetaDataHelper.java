package managers.data;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.HashMap;
import java.util.Map;

public class SongsMetaDataHelper {

    /**
     * Lower-cased artist name to {image, bio}.
     */
    public static Map<String, String[]> artistImagesMap = new HashMap<>();

    /**
     * Asks the media scanner to (re)index one file. Every caller passes false for the flag, which
     * changes nothing.
     */
    public static void notifyMediaScanner(Context context, String path, boolean flag) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
