/*
 * Checks that rows in the side menu, the song, artist and playlist context menus and the banner
 * each start their job, and that the job's result arrives. The jobs are backup and restore through
 * a picked folder, sharing through an app chooser, a ringtone copy, an artist image picked from
 * the gallery, a dialog opened by the banner and the playlist edit panel. Activities that Main
 * starts are answered by hand through Robolectric's shadows: the next started intent is read, and
 * receiveResult hands Main the answer. PickedFolder is registered under the external-storage
 * documents authority, so the backup code writes real files into a JUnit temporary folder. Each
 * test starts after newProcess.
 */
package com.pelvinix.music_pitcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import managers.data.SongsMetaDataHelper;
import managers.data.database.LocalDataBase;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.choose;
import static com.pelvinix.music_pitcher.Taps.click;
import static com.pelvinix.music_pitcher.Taps.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The starts of jobs in the side menu, the context menus and the Audius banner, each seen to reach its job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MenuStartsTest {

    /**
     * A new folder for each test, deleted after it; the backup test points PickedFolder.folder at
     * one.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A new process: the songs in memory and the settings store of an earlier test are gone. */
    @Before
    public void newProcess() throws Exception {
        TestDevice.newProcess();
    }

    @Test
    public void aBackupIsWrittenIntoThePickedFolderAndRestoredFromIt() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = openMenu(TestDevice.startMain());
        // The first tap turns listen_earphones on, and the backup below saves that value.
        Taps.find(main.menuView, "Pause when headphones are unplugged").performClick();
        PickedFolder.folder = temp.newFolder();
        // Registered before the picker is answered, so the tree URI built from AUTHORITY resolves
        // to this provider.
        Robolectric.setupContentProvider(PickedFolder.class, PickedFolder.AUTHORITY);

        // A picker cancelled leaves no indicator in the header.
        click(main.menuView, "Back up settings and playlists", false);
        // The picker's own intent is answered as cancelled with no data, and the header must show
        // no loading indicator afterwards.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestDevice.idle(300);
        assertFalse(main.toolbarHeaderView.findViewById(R.id.loading_indicator).isShown());
        // pickFolder also checks that the picker comes with APP_BACKUP_PERMISSION_REQUEST as its
        // request code.
        pickFolder(main, "Back up settings and playlists", Constants.APP_BACKUP_PERMISSION_REQUEST);
        assertEquals("Backup saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        File folder = PickedFolder.folder;
        // Both files must exist and have content; if not, the failure message is the listing of
        // the folder.
        assertTrue(Arrays.toString(folder.list()), new File(folder, "432_preferences.json").length() > 0 && new File(folder, "432_playlists.json").length() > 0);

        // This tap turns listen_earphones off again, so the true value read after the restore can
        // only come from the backup files.
        Taps.find(main.menuView, "Pause when headphones are unplugged").performClick();
        pickFolder(main, "Restore a backup", Constants.APP_RESTORE_PERMISSION_REQUEST);
        assertEquals("Backup restored.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(MusicService.localDataBase.getBoolean("listen_earphones"));
    }

    @Test
    public void sharingTheAppSendsItsLinkToTheChosenApp() throws Exception {
        // An activity added to the package manager with a plain-text ACTION_SEND filter, so that
        // it is listed among the chooser's apps.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, send);
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = openMenu(TestDevice.startMain());

        click(main.menuView, "Share the app", false);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView apps = chooser.getListView();
        // The chooser's list holds ResolveInfo items; each row whose package matches the added
        // activity is clicked.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (((ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.packageName.equals(mail.getPackageName())) {
                shadowOf(chooser).clickOnItem(i);
            }
        }

        // The chosen app is started for a result, and its intent is read back from Main's shadow.
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(mail, sent.intent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        // The shared text has to end with id= followed by Main's package name.
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT), sent.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + main.getPackageName()));
    }

    @Test
    public void aSongSetAsRingtoneIsCopiedIntoTheMediaStoreAndBecomesTheRingtone() throws Exception {
        String song = TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();

        // With true, the row's context menu comes up, and choose taps its Set as ringtone entry.
        click(main.mainPage, "Morning Light", true);
        choose("Set as ringtone");

        Context app = RuntimeEnvironment.getApplication();
        // The system's default ringtone setting must now point at the copy that was inserted.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor cursor = app.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.RELATIVE_PATH, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(0), cursor.getString(0).endsWith("_ringtone.mp3"));
            assertEquals("Music/", cursor.getString(1));
            assertEquals(1, cursor.getInt(2));
        }
        try (InputStream copy = app.getContentResolver().openInputStream(ringtone);
             InputStream original = app.getContentResolver().openInputStream(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song))) {
            // The copy has to match the song byte for byte; both are read through the content
            // resolver.
            assertArrayEquals(original.readAllBytes(), copy.readAllBytes());
        }
    }

    @Test
    public void anImagePickedFromTheGalleryBecomesTheArtistsImage() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.ARTISTS);

        click(main.artistsPage, "Ana Sol", true);
        choose("Choose image");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The request code is what ties the gallery result to artist-image handling when Main gets
        // it back.
        assertEquals(Constants.ARTIST_IMAGE_REQUEST_CODE, pick.requestCode);
        byte[] image = {1, 2, 3, 4, 5};
        // galleryImage returns a URI for an image with this name, type and content; the result
        // data hands it to Main.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestDevice.galleryImage("face.jpg", "image/jpeg", image)));
        TestDevice.idle(300);

        // The map is keyed by the artist's name in lower case, so Ana Sol is found under ana sol;
        // the first entry is the path of the saved image, whose bytes must equal the five given.
        String[] extras = SongsMetaDataHelper.artistImagesMap.get("ana sol");
        assertArrayEquals(image, Files.readAllBytes(new File(extras[0]).toPath()));
    }

    @Test
    public void theAudiusBannerOpensTheAudiusView() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        Main main = TestDevice.startMain();

        // The banner row is found by its text inside banner_container and then tapped.
        click(main.findViewById(R.id.banner_container), "Free music from independent artists on Audius", false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestDevice.shownTexts(dialog.getWindow().getDecorView()).contains("Audius"));
    }

    @Test
    public void thePlaylistEditPanelClosesAndTheFavouritesMenuShowsItsName() throws Exception {
        TestDevice.addSong("Morning Light", "Ana Sol", "Sunrise", 7);
        // alt_playlists is stored with commit() before Main starts, so the playlists page is built
        // with it set.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalDataBase.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("alt_playlists", true).commit();
        Main main = show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.PLAYLISTS);
        Taps.createPlaylist(main, "Road Trip");

        // A long tap on the new playlist, then Edit, opens the edit panel in extraViewContainer,
        // which must list the playlist's song.
        click(main.playListPage, "Road Trip", true);
        choose("Edit");
        assertTrue(main.extraViewContainer.isShown() && TestDevice.shownTexts(main.extraViewContainer).contains("Morning Light"));
        main.extraViewContainer.findViewById(R.id.panel_close).performClick();
        // Closing has to clear both the panel's visibility and Constants.extraViewShown.
        assertTrue(!main.extraViewContainer.isShown() && !Constants.extraViewShown);

        // A long tap on the favourites playlist opens a dialog titled with its name in capitals.
        main.playListPage.findViewById(R.id.favorites_playlist).performLongClick();
        assertEquals("FAVOURITES", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static Main openMenu(Main main) throws Exception {
        // The more button opens the side menu; 400 ms let it come in before its rows are looked
        // up.
        main.toolbarHeaderView.moreButton.performClick();
        TestDevice.idle(400);
        return main;
    }

    /** Taps the menu row and hands Main a folder that the user picked. */
    private void pickFolder(Main main, String row, int requestCode) throws Exception {
        click(main.menuView, row, false);
        // The row has to start the tree picker with the given request code. The answer is a tree
        // URI with document id backup under PickedFolder's authority.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(requestCode, picker.requestCode);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(PickedFolder.AUTHORITY, "backup")));
        TestDevice.idle(300);
        // After 300 ms the loading indicator must be hidden again, so the job has finished by
        // then.
        assertTrue(!main.toolbarHeaderView.findViewById(R.id.loading_indicator).isShown());
    }

    /** Stands for the system's storage provider: the folder the user picked, its files by name. */
    public static class PickedFolder extends ContentProvider {
        /**
         * The system's external-storage documents authority, so the URIs Main builds from the
         * picked tree resolve to this provider once it is registered.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        /**
         * Static, because Robolectric creates the provider itself. The test sets it before
         * registering the provider, and query and openFile read it on each call.
         */
        static File folder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each file in the folder becomes a row that holds its name in both columns, in the
            // projection's order. MatrixCursor throws if the projection does not have exactly two
            // columns.
            MatrixCursor children = new MatrixCursor(projection);
            for (String name : folder.list()) {
                children.addRow(new Object[]{name, name});
            }
            return children;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The create-document call is answered by naming the new document after its display
            // name under the parent, without making a file. For example, 432_preferences.json
            // becomes that document id under the tree backup.
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            Bundle created = new Bundle();
            created.putParcelable(DocumentsContract.EXTRA_URI,
                    DocumentsContract.buildDocumentUriUsingTree(parent, extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
            return created;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The document id is the file's name inside folder, as call gives it. parseMode turns
            // w into write, create and truncate, so writing the backup makes the file here.
            return ParcelFileDescriptor.open(new File(folder, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up, because folder is set from outside before any call.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // getType, insert, delete and update return empty answers; only query, call and
            // openFile carry behaviour here.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
