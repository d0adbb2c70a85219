/*
 * Builds the app's dialogs and long-press menus from three private builders: plain messages,
 * titled item lists whose click index selects the action, and custom views inside a
 * LovelyCustomDialog. Each menu's click handler changes shared state such as MusicService's song
 * and queue lists, or calls into Main, PlayListsManager, StorageHelper and the radio classes,
 * catching and logging any exception. Several methods cast the given Context to Main or Activity,
 * so they need to be called from that activity.
 */
package managers.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.StreamingMediaPlayer;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import managers.audioFx.MediaActionHelper;
import managers.data.ArrayHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.playlists.PlayListsManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylistItem;

import view.containers.ExtraViewContainer;
import view.custom.AudiusView;
import view.custom.PlaylistCreationView;
import view.custom.SubscriptionView;
import view.pages.RadioPage;

/**
 * Dialogs and context menus. Questions and menus are alert dialogs; views are hosted in a
 * LovelyCustomDialog.
 */
public final class AlertHelper {

    /**
     * Only static helpers; no instances are made.
     */
    private AlertHelper() {
    }

    /**
     * The OK button has no listener, so it just closes the dialog.
     */
    private static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A tap on an item passes its index, counted from 0 in the order of the items array, as which,
     * and then closes the dialog; each menu below branches on that index.
     */
    private static void showMenu(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
    }

    private static void showView(Context context, View view) {
        new LovelyCustomDialog(context).setView(view).show();
    }

    /**
     * The Main reference is read only once, here; the dialog needs the activity to still exist.
     */
    public static void albumArtSearchFinished(WeakReference<Main> mainWeakReference) {
        showMessage(mainWeakReference.get(), "Album art search finished.");
    }

    /**
     * Passes null songs, so askPlayListName creates the playlist empty.
     */
    public static void createEmptyPlayList(Context context, ExtraViewContainer extraViewContainer, boolean isRearrange) {
        askPlayListName(context, null);
    }

    /**
     * The ids are copied into a new LinkedList when the playlist is saved.
     */
    public static void createPlayList(Context context, List<String> songIds) {
        askPlayListName(context, songIds);
    }

    /**
     * Asks a name and creates the playlist, filled with songIds unless they are null.
     */
    private static void askPlayListName(final Context context, final List<String> songIds) {
        // Built before the dialog so that the OK handler can read the text the user typed.
        final EditText nameText = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.create_playlist))
                .setView(nameText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The name is trimmed, so input made only of spaces becomes empty and
                            // is rejected.
                            String name = nameText.getText().toString().trim();
                            // The OK button has already closed the dialog, so a rejected name only
                            // shows a toast, and the user has to open the dialog again.
                            if (name.isEmpty() || PlayListsManager.checkIfPlaylistExists(context, name)) {
                                PlayerUiHelper.showSpecialToast(context, "Choose a new playlist name");
                                return;
                            }
                            // The playlist is created first, under the chosen name; the songs, if
                            // any, are then saved into it by the same name. setPlayLists runs only
                            // when there are no songs to save.
                            PlayListsManager.createEmptyPlaylist(context, name);
                            if (songIds != null) {
                                PlayListsManager.savePlayList(context, name, new LinkedList<>(songIds));
                            } else {
                                PlayerUiHelper.setPlayLists(context, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Yes only finishes the activity; nothing here stops the playback service.
     */
    public static void exitQuestion(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the app?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void showAlbumContextMenu(Context context, Song song, int position) {
        // The album is matched by album id, so albums with the same name but different ids are
        // kept apart.
        showSongsMenu(context, song.getAlbum(), PlayerUiHelper.getSongIds(null, song.getAlbumId()));
    }

    public static void showGenreContextMenu(Context context, String genre, int position) {
        showSongsMenu(context, genre, ArrayHelper.createInnerGenreList(context, genre));
    }

    /**
     * Items by index: 0 plays the list, 1 adds it to the play-next queue, 2 opens the playlist
     * picker.
     */
    private static void showSongsMenu(final Context context, String title, final LinkedList<String> songs) {
        showMenu(context, title, new String[]{"Play", "Play next", "Add to playlist"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (which == 0) {
                        // The playing list becomes the same object as the current list, and
                        // playback starts at its first song. An empty list makes get(0) throw; the
                        // catch logs it and nothing plays.
                        MusicService.currentSongsList = songs;
                        MusicService.playingSongsList = MusicService.currentSongsList;
                        MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(songs.get(0)));
                    } else if (which == 1) {
                        ArrayHelper.addSongsToQueue(songs);
                    } else {
                        ((Main) context).extraViewContainer.initPlaylistsView(null, songs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queue, playlist, album, artist and tag actions for one song; the adapter, when given, is
     * redrawn after a queue change.
     */
    public static void showSongContextMenu(final WeakReference<Main> mainWeakReference, final Song song,
                                           final RecyclerView.Adapter<?> adapter, boolean fromPlayer) {
        // Main is read once, and every menu action uses that instance.
        final Main main = mainWeakReference.get();
        // The first item's label depends on whether the song is already in the queue, and either
        // label sends ADD_REMOVE_QUEUE with the song to Main.
        String queueItem = MusicService.queueList.contains(song.getId()) ? "Remove from play next" : "Play next";
        showMenu(main, song.getTitle(), new String[]{queueItem, "Add to playlist", "Go to album", "Go to artist", "Edit details", "Set as ringtone"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (which == 0) {
                                main.continueLoad(Constants.TYPE_CALLBACK.ADD_REMOVE_QUEUE.getValue(), song);
                                // Redrawn after Main has handled the queue change, so the list
                                // shows the new queue state.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (which == 1) {
                                // The playlist picker receives a one-element list containing just
                                // this song's id.
                                main.extraViewContainer.initPlaylistsView(null, Collections.singletonList(song.getId()));
                            } else if (which == 2) {
                                PlayerUiHelper.goSelectedSongAlbum(mainWeakReference, song, true);
                            } else if (which == 3) {
                                PlayerUiHelper.goSelectedSongArtist(mainWeakReference, song, true);
                            } else if (which == 4) {
                                main.continueLoad(Constants.TYPE_CALLBACK.SHOW_META.getValue(), song);
                            } else {
                                SongsQueryManager.setSongAsRingtone(song, main);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Picks the artist's image from the gallery; Main names the picked image after the selected
     * artist, so the artist is selected first.
     */
    public static void showArtistContextMenu(final Context context, final String artist) {
        showMenu(context, artist, new String[]{"Choose image"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before the picker opens, because the chosen image is matched to whatever
                // artist is selected when the result comes back.
                Constants.currentlySelectedArtist = artist;
                IntentManager.startImagePickActivity((Activity) context, Constants.ARTIST_IMAGE_REQUEST_CODE);
            }
        });
    }

    /**
     * Favourites and play next can only be cleared; other playlists can be edited, rearranged,
     * filled from folders or deleted.
     */
    public static void showPlayListContextMenu(final Context context, final ExtraViewContainer extraViewContainer, final PlayList playList) {
        // Playlist ids are strings, so the numeric PLAYLIST_IDS values are converted to strings
        // before comparing.
        final boolean favorites = playList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()));
        if (favorites || playList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
            showMenu(context, favorites ? context.getString(R.string.favourites).toUpperCase() : playList.getName(), new String[]{"Clear"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (favorites) {
                            PlayListsManager.clearFavorites(context);
                        } else {
                            // The play-next list is the service's queue itself, so clearing it
                            // empties the queue at once; setPlayLists then redraws the lists.
                            MusicService.queueList.clear();
                            PlayerUiHelper.setPlayLists(context, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Returns here so that the special lists never get the edit, rearrange, folder and
            // delete menu.
            return;
        }
        showMenu(context, playList.getName(), new String[]{"Edit", "Rearrange", "Add folders", "Delete"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (which == 0) {
                        // Edit and rearrange open the same creation view; only the last flag
                        // differs, false for editing and true for rearranging.
                        extraViewContainer.initPlaylistCreationView(null, playList, false);
                    } else if (which == 1) {
                        extraViewContainer.initPlaylistCreationView(null, playList, true);
                    } else if (which == 2) {
                        extraViewContainer.initFolderSelectionPlaylistView(null, playList);
                    } else {
                        // The playlist is deleted by its name, not by its id.
                        PlayListsManager.deletePlaylist(context, playList.getName(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showPlaylistCreationDialog(View fromView, ExtraViewContainer extraViewContainer, PlayList playList) {
        PlaylistCreationView playlistCreationView = new PlaylistCreationView(extraViewContainer.getContext(), extraViewContainer);
        // The view is shown first and then given its playlist.
        showView(extraViewContainer.getContext(), playlistCreationView);
        playlistCreationView.initPlayListView(playList, false);
    }

    /**
     * Plays the station or adds it to / removes it from the favourite stations.
     */
    public static void showRadioContextMenu(final Context context, final RadioPage radioPage, final StreamingPlaylistItem item) {
        try {
            // A missing stored list (null) counts as the station not being a favourite.
            List<String> favouriteStationUUIDS = MusicService.localDataBase.getList("favourite_radio_stations");
            final boolean favourite = favouriteStationUUIDS != null
                    && favouriteStationUUIDS.contains(item.getItemJson().optString("stationuuid"));
            // Items by index: 0 plays the station, 1 toggles the favourite, 2 votes. Index 1 falls
            // to the last branches, which use the favourite state read when the menu was built.
            showMenu(context, item.getItemName(), new String[]{"Play", favourite ? "Remove from favourites" : "Add to favourites", "Vote"},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (which == 0) {
                                    radioPage.continueLoad(Constants.TYPE_CALLBACK.RADIO_SELECTED.getValue(), item);
                                } else if (which == 2) {
                                    // No callback: the vote comes back as the RADIO_VOTED broadcast.
                                    StreamingMediaPlayer.voteForRadioStation(context, null, item, -1);
                                } else if (favourite) {
                                    // Needs an Activity context; the toast is shown right after
                                    // the store call, regardless of what that call does.
                                    StorageHelper.removeFavouriteRadioStation((Activity) context, item, radioPage);
                                    PlayerUiHelper.showSpecialToast(context, context.getString(R.string.removed_radio_favorite), Toast.LENGTH_SHORT);
                                } else {
                                    StorageHelper.putFavouriteRadioStation((Activity) context, item, radioPage);
                                    PlayerUiHelper.showSpecialToast(context, context.getString(R.string.added_radio_favorite), Toast.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // Also catches failures while reading the favourites or building the menu, in which
            // case no menu appears.
            e.printStackTrace();
        }
    }

    public static void showSubscriptionView(Context context) {
        showView(context, new SubscriptionView(context));
    }

    public static void showAudiusView(Context context) {
        showView(context, new AudiusView(context));
    }

    /**
     * The settings intent comes from the caller, and OK launches it from the same Main instance
     * that shows the dialog.
     */
    public static void showBatteryOptimizationMessage(WeakReference<Main> mainWeakReference, final Intent settingsIntent) {
        final Main main = mainWeakReference.get();
        new AlertDialog.Builder(main)
                .setMessage("Battery optimisation may stop the music in the background. Open the settings to turn it off for this app?")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        main.startActivity(settingsIntent);
                    }
                })
                .show();
    }

    public static void showBackupSuccess(Main main) {
        showMessage(main, "Backup saved.");
    }

    public static void showRestoreSuccess(Main main) {
        showMessage(main, "Backup restored.");
    }
}
