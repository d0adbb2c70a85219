/*
 * Groups scanned media files into per-folder counts and tests whether a path falls inside chosen
 * directories. The two counting methods add entries to a caller-owned LinkedHashMap keyed by
 * folder path, starting each new key at 1 and incrementing on repeats. getParentFoldersOfFiles
 * reads the root boundary from Constants.mostParentPath, or from mostParentSDPath for SD files.
 * The two decide methods accept a path only when it starts with a selected directory followed by
 * the path separator.
 */
package managers.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import objects.Constants;
import objects.MediaFolder;

public class FoldersHelper {
    private static final String TAG = FoldersHelper.class.getName();

    /**
     * Counts the direct child of specificFolder that holds fileToCheck; e.g. with specificFolder
     * /m and file /m/a/b/x.mp3 the climb goes /m/a/b to /m/a and "/m/a" is incremented. A file
     * directly inside /m climbs past /m, fails the prefix check and is not counted.
     */
    public static void getParentFoldersOfFiles(Context context, File specificFolder, File fileToCheck, LinkedHashMap<String, Integer> foldersAdded, boolean isInSD) {
        File folder = null;
        boolean added = false;
        try {
            File mostParent = Constants.mostParentPath;
            // The SD root replaces the main root only when the file is on SD and that root is
            // known.
            if (isInSD && Constants.mostParentSDPath != null) {
                mostParent = Constants.mostParentSDPath;
            }
            // With no known root, the root comparisons never match, so climbing stops only at
            // specificFolder or at the top of the filesystem.
            String mostParentPath = mostParent != null ? mostParent.getPath() : null;
            //prevent root folder to added as a music folder
            if (fileToCheck.getParent() != null && !fileToCheck.getParent().equals(mostParentPath)) {
                folder = fileToCheck.getParentFile();
                // climb up to the direct child of the selected folder (or of the root)
                while (folder.getParent() != null && !folder.getParent().equals(specificFolder.getPath()) && !folder.getParent().equals(mostParentPath)) {
                    folder = folder.getParentFile();
                }
                // True only when the climb ended on specificFolder itself; such a folder is not
                // counted.
                added = folder.getPath().equals(specificFolder.getPath());

                // Appending the separator keeps a sibling such as /m2 from matching /m and
                // excludes /m itself.
                if (folder.getPath().startsWith(specificFolder.getPath() + File.separator)) {
                    if (added || foldersAdded == null) {
                    } else {
                        if ( !foldersAdded.containsKey(folder.getPath()) ){
                            try {

                                foldersAdded.put(folder.getPath(), 1);
                            }catch (Exception e) {
                            }
                        }
                        else {
                            if (foldersAdded != null) {
                                try {
                                    foldersAdded.put(folder.getPath(), foldersAdded.get(folder.getPath())+1);
                                }catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures such as a null specificFolder are printed and swallowed, leaving earlier
            // map updates in place.
            e.printStackTrace();
        }

    }
    /**
     * Counts the immediate parent of fileToCheck with no root or selection filtering; /m/a/x.mp3
     * adds to "/m/a".
     */
    public static void getContainingFoldersOfFiles(Context context, File specificFolder, File fileToCheck, LinkedHashMap<String, Integer> foldersAdded) {
        File folder = null;
        try {
            folder = fileToCheck.getParentFile();

            // A null map records nothing; a file without a parent makes folder null, and the
            // resulting exception is caught below.
            if (foldersAdded == null || foldersAdded.containsKey(folder.getPath()) ){
                if (foldersAdded != null) {
                    try {
                        foldersAdded.put(folder.getPath(), foldersAdded.get(folder.getPath())+1);
                    }catch (Exception e) {
                    }
                }
            }
            else {
                try {

                  foldersAdded.put(folder.getPath(),  1);
                }catch (Exception q) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or empty selection applies no filter, so every path passes. Otherwise a path passes
     * if it lies inside any selected directory.
     */
    public static boolean decideIfSongIsInSelectedFolders(String path, List<MediaFolder> selectedDirectories) {
        Log.d(TAG, "decideIfSongIsInSelectedFolders");
        if (selectedDirectories == null || selectedDirectories.isEmpty()) {
            return true;
        } else {
            for (MediaFolder directory : selectedDirectories) {
                Log.d(TAG, "decideIfSongIsInSelectedFolders path: " +path);
                Log.d(TAG, "decideIfSongIsInSelectedFolders directory: " +directory.toFile().getPath());
                // The separator suffix rejects /music2/a.mp3 for a selected /music and rejects the
                // folder path itself.
                if (path.startsWith(directory.toFile().getPath() + File.separator)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Same rule as the method above, over plain path strings; a null or empty list accepts every
     * path.
     */
    public static boolean decideIfSongIsInSelectedFoldersPaths(String path, List<String> selectedDirectories) {
        if (selectedDirectories == null || selectedDirectories.isEmpty()) {
            return true;
        } else {
            for (String directory : selectedDirectories) {
                if (path.startsWith(directory + File.separator)) {
                    return true;
                }
            }
        }
        return false;
    }
    public static boolean noMediaCheck(File checkExists) {
        return true;
    }

    public static boolean noMediaFolderCheck(File checkFolderExists) {
        return true;
    }
}
