/*
 * Builds the app's in-memory song library from Android's MediaStore and serves the per-song
 * queries and updates around it. getAllMusicInDevice first loads the extras table into
 * MusicService.songsExtrasMap. It then walks the cursor that getFinalCursor picks and keeps rows
 * that pass the size, file-existence, audio-type and selected-folder checks. Each kept row becomes
 * a Song through assembleSong, which prefers stored extras over MediaStore columns, and the recent
 * list is then built from a newest-first query. Folder listings, next-song choice and recent
 * tracks turn MediaStore ids into Song objects with ArrayHelper.getSongFromId and skip ids it
 * cannot resolve. Other methods write overrides, metadata and lyrics back to MediaStore and the
 * extras and lyrics databases, and build radio songs and art file names; all shared state lives in
 * static fields of MusicService and Constants.
 */
package managers.data;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import managers.UI.PlayerUiHelper;
import managers.background.ThreadPoolManager;
import managers.data.database.SongExtrasDatabase;
import managers.data.database.SongLyricsDatabase;

import objects.Constants;
import objects.MediaFolder;
import objects.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.wav.WavOptions;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.aiff.AiffTag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.wav.WavTag;

import view.custom.MetaDataView;

public class SongsQueryManager {

	private static String TAG = SongsQueryManager.class.getCanonicalName();

	/**
	 * Fills MusicService.songsMap, songsList and recentSongsList from MediaStore. songsMap is
	 * replaced on every call. songsList is only created when null, so it keeps any entries it
	 * already holds and receives the new map's values at the end. Every failure is printed and
	 * swallowed, so callers get no signal beyond the lists' contents.
	 */
	public static void getAllMusicInDevice(Context context, boolean continueLoadExtras) {
		try {
			Log.d(TAG, "getAllMusicInDevice start " + Constants.launchTime);

			if (MusicService.songsList == null) MusicService.songsList = new LinkedList<>();

			// Keyed by song id. A LinkedHashMap keeps cursor order, and a later row with an id
			// already present replaces the earlier Song while keeping the first row's position.
			MusicService.songsMap = new LinkedHashMap<>();

			// Stays empty unless the folders_to_scan preference holds at least one path, and it is
			// handed as is to the folder check for every row.
			ArrayList<String> extraFoldersPaths = new ArrayList<>();
			try {
				Date extrasStart = new Date(System.currentTimeMillis());
				Log.d(TAG, "getAllMusicInDevice SongExtrasDatabase start " + extrasStart.getTime());

				// The extras must be loaded before the cursor walk, because assembleSong reads
				// songsExtrasMap for every row. A failure here is only printed, and the map keeps
				// whatever value it had before.
				SongExtrasDatabase songExtrasDatabase = SongExtrasDatabase.getInstance(context, 3);
				SQLiteDatabase sqLiteDatabase = songExtrasDatabase.getWritableDatabase();
				// The transaction wraps only this read, and getAllExtras works on the same
				// database handle that opened it.
				sqLiteDatabase.beginTransaction();
				MusicService.songsExtrasMap = songExtrasDatabase.getAllExtras(sqLiteDatabase);
				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase.endTransaction();

				Log.d(TAG, "getAllMusicInDevice SongExtrasDatabase end " + (System.currentTimeMillis() - extrasStart.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (MusicService.localDataBase.getList("folders_to_scan") != null && MusicService.localDataBase.getList("folders_to_scan").size() > 0) {
				extraFoldersPaths = MusicService.localDataBase.getList("folders_to_scan");
				Log.d(TAG, "Selected directories to filter from - " + extraFoldersPaths.size());
			}
			Cursor simpleCursor = null, finalCursor = null;
			Log.d(TAG, "getAllMusicInDevice");
			try {
				// All three candidate queries in getFinalCursor use a null projection, so the
				// chosen cursor carries every column and assembleSong can read titles, albums and
				// ids straight from the current row.
				finalCursor = getFinalCursor(context);
				if (finalCursor != null && finalCursor.getCount() > 0) {
					try {
						Log.d(TAG, "getAllMusicInDevice: " + finalCursor.getCount());
					} catch (Exception e) {
						e.printStackTrace();
					}
					while (finalCursor.moveToNext()) {
						Cursor songCursor;
						String col_path;

						col_path = finalCursor.getString(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						long col_size = finalCursor.getLong(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
						// Rows smaller than StorageHelper.getFileSizeFilter() are dropped before
						// any file-system access, which keeps the exists() and audio checks off
						// small files.
						if (col_size < StorageHelper.getFileSizeFilter()) continue;
						File theMediaFile = new File(col_path);
						// MediaStore can still hold rows for files that were deleted, so a row
						// only counts when its DATA path exists on disk.
						if (theMediaFile.exists()) {
							if (StreamingPlaylistParser.checkIfAudio(theMediaFile.getPath())) {
								boolean isInSelectedFolder = FoldersHelper.decideIfSongIsInSelectedFoldersPaths(col_path, extraFoldersPaths);

								if (isInSelectedFolder) {
									try {
										if (finalCursor == null) {
											songCursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, col_path);
										} else {
											songCursor = finalCursor;
										}
									} catch (Exception e) {
										e.printStackTrace();
										songCursor = finalCursor;
									}

									// songCursor is the listing cursor positioned on this row, and
									// passing false makes assembleSong read the id from the _ID
									// column rather than a playlist member's audio_id.
									Song song = assembleSong(songCursor, col_path, false);

									if (song != null) {
										if (Constants.isInScreenShotMode) {
											if (song.getAlbum() != null && song.getAlbum().equals("In The Sun") || song.getAlbum().equals("Dreamworld") || song.getAlbum().equals("Epiros") || song.getAlbum().equals("Out There") || song.getAlbum().equals("Carpet Figure")) {
												MusicService.songsMap.put(song.getId(), song);
											}
										} else {
											// Duplicate ids collapse here, so songsMap holds at
											// most one Song per MediaStore id.
											MusicService.songsMap.put(song.getId(), song);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (simpleCursor != null) {
				simpleCursor.close();
			}
			// The listing cursor is closed only after the loop, because songCursor points at this
			// same object for every row.
			if (finalCursor != null) {
				finalCursor.close();
			}

			Log.d(TAG, "Load Songs From Device - " + MusicService.songsMap.size());

			// Values come out in the map's insertion order, which is the order of the chosen
			// cursor's rows.
			MusicService.songsList.addAll(MusicService.songsMap.values());

			// Runs after the library load and replaces recentSongsList with at most 30 ids, newest
			// first.
			getRecentlyAddedSongs(context);

			Log.d(TAG, "getAllMusicInDevice took " + (System.currentTimeMillis() - Constants.launchTime));
			Log.d(TAG, "Finished Load Songs From Device - " + MusicService.songsMap.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ids of rows whose paths fall inside any of the given folders and which resolve
	 * to a Song, with duplicates removed in first-seen order. The listing cursor comes from
	 * getCustomSelectionCursor, falls back to a projected query, and falls back again to
	 * MEDIA_CONTENT_URI when empty. Exceptions end the scan early and return whatever was
	 * gathered.
	 */
	public static LinkedList<String> getAllSongsInFolders(Context context, List<MediaFolder> foldersRef) {
		LinkedList<String> finalFiles = new LinkedList<>();
		Cursor songCursor = null, finalCursor = null;
		try {
			// raw: the listing cursor itself holds the columns needed for each row
			boolean isRaw;
			try {
				Uri audioMediaUri = StorageHelper.getAudioMediaUri();
				finalCursor = getCustomSelectionCursor(context, audioMediaUri);

				// A custom cursor with fewer than 3 rows, for example 2, is closed and replaced by
				// a projected query on the same URI. isRaw stays false for it, so each matching
				// row is looked up again by path.
				if (finalCursor == null || finalCursor.getCount() < 3) {
					if (finalCursor != null) {
						try {
							finalCursor.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Log.d(TAG, "getAllSongsInFolders simplify cursor");
					finalCursor = getSimpleCursor(context, audioMediaUri, Constants.mediaWithPathExtensionsProjection);
				}
				isRaw = false;
			} catch (Exception e) {
				finalCursor = getSimpleCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection);
				isRaw = true;
			}
			// An empty or missing cursor at this point falls back to MEDIA_CONTENT_URI and sets
			// raw mode, so ids are read from the listing row itself.
			if (finalCursor == null || finalCursor.getCount() <= 0) {
				finalCursor = getSimpleCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection);
				isRaw = true;
			}
			if (finalCursor != null && finalCursor.getCount() > 0) {
				while (finalCursor.moveToNext()) {
					String col_path;
					col_path = finalCursor.getString(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					if (FoldersHelper.decideIfSongIsInSelectedFolders(col_path, foldersRef)) {
						if (!isRaw) {
							// If no row matches the path, getSpecificSongCursor returns null and
							// the next read throws. The outer catch then ends the scan with the
							// ids gathered so far.
							songCursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, col_path);
						} else {
							songCursor = finalCursor;
						}
						String _id = songCursor.getString(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						if (!isRaw) {
							songCursor.close();
						}
						// Null ids, the text "null" and empty strings all become "-1" before the
						// lookup, and rows whose id does not resolve to a Song are skipped.
						if (_id == null || _id.equals("null") || _id.length() == 0) {
							_id = "-1";
						}
						Song song  = ArrayHelper.getSongFromId(_id);
						if (song == null) {
							continue;
						}

						finalFiles.add(_id);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (songCursor != null) {
			songCursor.close();
		}
		if (finalCursor != null) {
			finalCursor.close();
		}

		Log.d(TAG, "Load Songs From Folders - " + finalFiles.size());

		// The LinkedHashSet drops repeated ids and keeps each id at its first position. For
		// example, [5, 7, 5] comes back as [5, 7].
		return new LinkedList<>(new LinkedHashSet<>(finalFiles));
	}

	/**
	 * Returns a two-element list. Index 0 is a LinkedList<MediaFolder> built from the folder map
	 * the FoldersHelper calls fill, and index 1 is a LinkedList<String> of ids of songs sitting
	 * directly in innerFolder. Callers must cast by position. With isForFilter true, no ids are
	 * collected and only the folder list is built.
	 */
	public static LinkedList<Object> getAllSongsInSpecificFolder(Context context, File innerFolder, boolean isForFilter, boolean isInSD) {
		LinkedList<Object> objects = new LinkedList<>();
		LinkedList<String> parentFiles = new LinkedList<>();
		LinkedList<MediaFolder> finalFolders = new LinkedList<>();

		Log.d(TAG, "getAllSongsInSpecificFolder - " + innerFolder.getPath() + File.separator + innerFolder.getName());

		LinkedHashMap<String, Integer> folderList = new LinkedHashMap<>();

		Cursor songCursor = null, finalCursor = null;
		try {
			boolean isRaw = false;
			Log.d(TAG, "Load Songs From Folder");
			try {
				// Stores "%"+path+"%" into slot 0 of the shared
				// Constants.mediaWithPathExtensionsArgs array before querying with the given mime
				// selection. Any other caller reading that array sees the value written here.
				finalCursor = getCustomSelectionPathedCursor(context, StorageHelper.getAudioMediaUri(), innerFolder.getPath(), Constants.mediaWithPathExtensionsProjection, Constants.mediaExtensionsMimeSelection, Constants.mediaExtensionsMimeArgs);
			} catch (Exception e) {
				finalCursor = getPathedCursor(context, StorageHelper.MEDIA_CONTENT_URI, innerFolder.getPath(), Constants.mediaWithPathExtensionsProjection);
				isRaw = true;
			}
			// Fewer than 3 rows, or no cursor, triggers a second query through getPathedCursor and
			// switches to raw mode, in which ids are read from the listing row.
			if (finalCursor == null || finalCursor.getCount() < 3) {
				if (finalCursor != null) {
					try {
						finalCursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.d(TAG, "getAllSongsInFolders simplify cursor");
				finalCursor = getPathedCursor(context, StorageHelper.MEDIA_CONTENT_URI, innerFolder.getPath(), Constants.mediaWithPathExtensionsProjection);
				isRaw = true;
			}
			if (finalCursor != null && finalCursor.getCount() > 0) {
				while (finalCursor.moveToNext()) {
					String col_path;
					col_path = finalCursor.getString(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					long size = finalCursor.getLong(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
					File file = new File(col_path);
					// With isForFilter set, this whole id block is skipped, and each row only
					// feeds the folder map below.
					if (!isForFilter) {
						String foundId = "-1";
						try {
							if (!isRaw) {
								songCursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, col_path);
							} else {
								songCursor = finalCursor;
							}
							String _id = songCursor.getString(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
							if (!isRaw) {
								songCursor.close();
							}
							if (_id == null || _id.equals("null") || _id.length() == 0) {
								_id = "-1";
							}
							Song song  = ArrayHelper.getSongFromId(_id);
							// continue also skips the folder step below, so a row whose id does
							// not resolve adds nothing to the folder map. A row whose lookup
							// throws keeps foundId at "-1" and still reaches the folder step.
							if (song == null) {
								continue;
							}
							foundId = _id;
						} catch (Exception ignored) {
						}
						// Only files whose parent path equals innerFolder's path exactly go into
						// parentFiles. Files in deeper subfolders only reach the folder map.
						if (file.getParent().equals(innerFolder.getPath())) {
							songCursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, col_path);
							if (songCursor != null) {
								songCursor.close();
							}
							Song song = null;
							if (MusicService.songsList != null && !MusicService.songsList.isEmpty()) {
								song = ArrayHelper.getSongFromId(foundId);
							}
							if (song != null) {
								parentFiles.add(foundId);
							}
						}
					}

					// The directory_folders preference chooses which FoldersHelper method fills
					// folderList for this file.
					if (MusicService.localDataBase.getBoolean("directory_folders")) {
						FoldersHelper.getParentFoldersOfFiles(context, innerFolder, file, folderList, isInSD);
					} else {
						FoldersHelper.getContainingFoldersOfFiles(context, innerFolder, file, folderList);
					}
				}
			}

			// One MediaFolder is made per collected path, in the map's insertion order, with the
			// integer the helper stored for that path.
			for (String path : folderList.keySet()) {

				finalFolders.add(new MediaFolder(new File(path), folderList.get(path)));
			}

			Log.d(TAG, "Load Songs From Folder - " + parentFiles.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (songCursor != null) {
			songCursor.close();
		}
		if (finalCursor != null) {
			finalCursor.close();
		}
		// Both lists are always added, in this order, even after a failure, so the result always
		// has exactly two elements, which may be partly filled or empty.
		objects.add(finalFolders);
		objects.add(parentFiles);

		return objects;
	}

	/**
	 * Rebuilds MusicService.recentSongsList from a query ordered by DATE_ADDED, newest first. It
	 * applies the same size, existence, audio and folder filters as the library scan and keeps up
	 * to 30 ids that resolve to a Song.
	 */
	private static void getRecentlyAddedSongs(Context context) {
		try {
			Log.d(TAG, "getRecentlyAddedSongs");

			// The list is replaced on each call, so earlier recents never carry over.
			MusicService.recentSongsList = new LinkedList<>();
			ArrayList<String> extraFoldersPaths = new ArrayList<>();
			if (MusicService.localDataBase.getList("folders_to_scan") != null && MusicService.localDataBase.getList("folders_to_scan").size() > 0) {
				extraFoldersPaths = MusicService.localDataBase.getList("folders_to_scan");
				Log.d(TAG, "Selected directories to filter from - " + extraFoldersPaths.size());
			}
			Cursor finalCursor = null, simpleCursor = null;
			Log.d(TAG, "getRecentlyAddedSongs");
			try {
				Uri audioMediaUri = StorageHelper.getAudioMediaUri();
				// There is no fallback query here: if this returns null, the walk below is skipped
				// and the list stays empty.
				simpleCursor = getSimpleOrderedCursor(context, audioMediaUri);

				finalCursor = simpleCursor;
			} catch (Exception e) {
				e.printStackTrace();
				finalCursor = simpleCursor;
			}

			try {
				if (finalCursor != null && finalCursor.getCount() > 0) {
					try {
						Log.d(TAG, "getRecentlyAddedSongs: " + finalCursor.getCount());
					} catch (Exception e) {
						e.printStackTrace();
					}
					while (finalCursor.moveToNext()) {
						Cursor songCursor;
						String col_path;

						col_path = finalCursor.getString(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						long col_size = finalCursor.getLong(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
						if (col_size < StorageHelper.getFileSizeFilter()) continue;
						File theMediaFile = new File(col_path);
						if (theMediaFile.exists()) {
							if (StreamingPlaylistParser.checkIfAudio(theMediaFile.getPath())) {
								boolean isInSelectedFolder = FoldersHelper.decideIfSongIsInSelectedFoldersPaths(col_path, extraFoldersPaths);

								if (isInSelectedFolder) {
									try {
										if (finalCursor == null) {
											songCursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, col_path);
										} else {
											songCursor = finalCursor;
										}
									} catch (Exception e) {
										e.printStackTrace();
										songCursor = finalCursor;
									}
									// The id is normalised the same way as in the folder scans: a
									// null, "null" or empty id becomes "-1".
									String _id = songCursor.getString(finalCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
									if (_id == null || _id.equals("null") || _id.length() == 0) {
										_id = "-1";
									}

									Song song = null;
									try {
										// If the id lookup throws, the song is looked up by its
										// path instead.
										song = ArrayHelper.getSongFromId(_id);
									} catch (Exception e) {
										e.printStackTrace();
										song = ArrayHelper.getSongFromPath(col_path);
									}
									if (song != null) {
										// The check comes before the add, so once the list holds
										// 30 ids the next resolved song ends the walk. At most 30
										// ids are kept, from the newest rows.
										if (MusicService.recentSongsList.size() > 29) break;
										MusicService.recentSongsList.add(song.getId());
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (simpleCursor != null) {
				simpleCursor.close();
			}
			if (finalCursor != null) {
				finalCursor.close();
			}
			Log.d(TAG, "Load Recents From Device - " + MusicService.recentSongsList.size());
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Searches songsList for a song whose path matches pathRaw, ignoring case. On a hit that also
	 * resolves by id, it hands that song to StorageHelper.forceStopPlayerBeforeNewSong and stops.
	 * Otherwise it asks the media scanner for the path and shows a toast. When songsList is null
	 * or empty, nothing happens at all.
	 */
	public static void loadSingleSongFromFoldersNoMediaScan(final Context context, String pathRaw) {
		try {
			if (MusicService.songsList != null && !MusicService.songsList.isEmpty()) {
				for (int i = 0; i < MusicService.songsList.size(); i++) {
					Song s = MusicService.songsList.get(i);
					if (s.getPath().equalsIgnoreCase(pathRaw)) {
						Song found  =ArrayHelper.getSongFromId(s.getId());
						if (found != null) {
							StorageHelper.forceStopPlayerBeforeNewSong(context, s);
							return;
						}
					}
				}
				SongsMetaDataHelper.notifyMediaScanner(context, pathRaw, false);

				// Android toasts need a thread with a Looper, so the message is posted to the
				// main-thread executor rather than shown from the calling thread.
				ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
					@Override
					public void run() {
						try {
							PlayerUiHelper.showSpecialToast(context, "Song not found, Maybe Folder Filter is on..", Toast.LENGTH_SHORT);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the song after Constants.selectedSongToPlay without changing any list, synchronised on
	 * the class. The sources are tried in this priority: the head of queueList, then the next
	 * entry in songsShuffle, then the selected playing list, then the head of currentSongsList.
	 * Null comes back when nothing is playing, when nothing matches, or when an exception escapes.
	 */
	public static synchronized Song decideNextSongIfExists(Context context) {
		try {
			Log.d(TAG, "decideNextSongIfExists");

			if (Constants.selectedSongToPlay != null) {
				Log.d(TAG, "decideNextSongIfExists have current song");
				Song selectedSong = Constants.selectedSongToPlay;

				// Returns the queue head but leaves it in queueList, since this method only reads.
				if (MusicService.queueList != null && MusicService.queueList.size() > 0) {
					Log.d(TAG, "decideNextSongIfExists queueList - " + MusicService.queueList.get(0));
					return ArrayHelper.getSongFromId(MusicService.queueList.get(0));

				} else if (Constants.isShuffle && MusicService.songsShuffle != null) {
					try {
						Log.d(TAG, "decideNextSongIfExists isShuffle");
						// Example: songsShuffle [a, b, c] with c playing gives pos 2, which equals
						// size - 1, so the result wraps to a. An id not in the list (pos -1) also
						// gives a.
						int pos = MusicService.songsShuffle.indexOf(selectedSong.getId());
						if (pos >= 0) {
							if (pos < MusicService.songsShuffle.size() - 1) {
								Log.d(TAG, "decideNextSongIfExists songsShuffle - " + MusicService.songsShuffle.get(pos + 1));
								return ArrayHelper.getSongFromId(MusicService.songsShuffle.get(pos + 1));
							} else {
								Log.d(TAG, "decideNextSongIfExists - " + MusicService.songsShuffle.get(0));
								return ArrayHelper.getSongFromId(MusicService.songsShuffle.get(0));
							}
						} else {
							Log.d(TAG, "decideNextSongIfExists - " + MusicService.songsShuffle.get(0));
							return ArrayHelper.getSongFromId(MusicService.songsShuffle.get(0));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (ArrayHelper.checkIfSelectedList()) {
					try {
						// When the current id is missing, indexOf gives -1, so pos + 1 returns the
						// first entry. At the real end the list wraps only when repeatMode is 2 or
						// shuffle is on.
						int pos = MusicService.playingSongsList.indexOf(selectedSong.getId());
						if (pos < MusicService.playingSongsList.size() - 1) {
							Log.d(TAG, "decideNextSongIfExists playingSongsList - " + MusicService.playingSongsList.get(pos + 1));
							return ArrayHelper.getSongFromId(MusicService.playingSongsList.get(pos + 1));
						} else {
							// Example: playingSongsList [x, y] with y playing gives pos 1, the
							// last index. With repeatMode other than 2 and shuffle off, no branch
							// returns, and the method ends with null.
							if (Constants.repeatMode == 2 || Constants.isShuffle) {
								Log.d(TAG, "decideNextSongIfExists isRepeat/isShuffle - " + MusicService.playingSongsList.get(0));
								return ArrayHelper.getSongFromId(MusicService.playingSongsList.get(0));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// This fallback always returns the first entry, whatever position the current
					// song holds in currentSongsList.
					if (MusicService.currentSongsList != null && !MusicService.currentSongsList.isEmpty()) {
						String next = MusicService.currentSongsList.get(0);
						return ArrayHelper.getSongFromId(next);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "decideNextSongIfExists - null");
			return null;
		}
		Log.d(TAG, "decideNextSongIfExists - null");
		return null;
	}

	/**
	 * Returns the stored recent_songs_ids with ids that no longer resolve to a Song removed. Null
	 * comes back when the stored list is empty, or when reading it throws, for example when
	 * getList returns null and the LinkedList copy fails.
	 */
	static public LinkedList<String> getRecentMusicTracks(Context context) {
		try {
			LinkedList<String> recents = new LinkedList<>(MusicService.localDataBase.getList("recent_songs_ids"));
			if (!recents.isEmpty()) {
				// Walking from the end means removing index i never shifts the entries still to be
				// visited. Because i is an int, remove(i) removes by position, not by value.
				for (int i = recents.size() - 1; i >= 0; i--) {
					Log.d(TAG, "Recent id: " + recents.get(i));
					Song s = ArrayHelper.getSongFromId(recents.get(i));
					if (s == null) {
						recents.remove(i);
					}
				}

				return recents;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs three whole-table queries, keeps the one whose count wins under the rules below, and
	 * tries to close the other two. The caller owns the returned cursor and must close it. When
	 * all three queries fail, every count is 0, each branch assigns a null cursor, and the method
	 * returns null.
	 */
	public static Cursor getFinalCursor(Context context) {
		Cursor customSelectionCursor = null, mediaContentCursor = null, audioMediaCursor = null, finalCursor = null;
		try {
			try {
				customSelectionCursor = getCustomSelectionCursor(context, StorageHelper.getAudioMediaUri());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				mediaContentCursor = getSimpleCursor(context, StorageHelper.MEDIA_CONTENT_URI, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				audioMediaCursor = getSimpleCursor(context, StorageHelper.getAudioMediaUri(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Counts default to 0 so that a null cursor, whose getCount throws, loses every
			// comparison.
			int customSelectionCount = 0, mediaContentCount = 0, audioMediaCount = 0;
			try {
				customSelectionCount = customSelectionCursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mediaContentCount = mediaContentCursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				audioMediaCount = audioMediaCursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d(TAG, "getFinalCursor count1: " + customSelectionCount);
			Log.d(TAG, "getFinalCursor count2: " + mediaContentCount);
			Log.d(TAG, "getFinalCursor count3: " + audioMediaCount);

			// customSelectionCursor is chosen only when its count is strictly greater than both
			// others. A cursor whose query failed counts as 0, because getCount on null throws and
			// the catch above leaves the count at 0.
			if (customSelectionCount > mediaContentCount && customSelectionCount > audioMediaCount) {
				Log.d(TAG, "getFinalCursor cur1");
				finalCursor = customSelectionCursor;
				try {
					mediaContentCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					audioMediaCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Reached with finalCursor still null whenever customSelectionCursor did not strictly
			// lead, so audioMediaCursor becomes the default unless mediaContentCursor strictly leads.
			// For example, counts 10/10/10 or 5/8/8 end here with audioMediaCursor, because neither
			// later block finds a strictly larger count.
			if ((finalCursor == null && !(mediaContentCount > customSelectionCount && mediaContentCount > audioMediaCount)) || (customSelectionCount > mediaContentCount && audioMediaCount > customSelectionCount)) {
				Log.d(TAG, "getFinalCursor cur3");
				finalCursor = audioMediaCursor;
				try {
					customSelectionCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					mediaContentCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// mediaContentCursor replaces the earlier choice only when its count is strictly the
			// largest of the three.
			if (finalCursor == null || (mediaContentCount > customSelectionCount && mediaContentCount > audioMediaCount)) {
				Log.d(TAG, "getFinalCursor cur2");
				finalCursor = mediaContentCursor;
				try {
					customSelectionCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					audioMediaCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (finalCursor == null || (mediaContentCount > customSelectionCount && audioMediaCount > mediaContentCount)) {
				Log.d(TAG, "getFinalCursor cur3");
				finalCursor = audioMediaCursor;
				try {
					customSelectionCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					mediaContentCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			try {
				Log.d(TAG, "getFinalCursor: " + finalCursor.getCount());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return finalCursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalCursor;
	}

	/**
	 * Queries the whole table with no selection and no sort. A null projection returns every
	 * column. The result is null when the query fails or the provider returns none.
	 */
	public static Cursor getSimpleCursor(Context context, Uri uri, String[] projections) {

		Cursor cursor = null;

		try {
			if (projections != null) {
				Log.d(TAG, "Has Projection getSimpleCursor - " + Arrays.toString(projections));
			}
			cursor = context.getContentResolver().query(uri, projections, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Returns every column of the whole table, newest DATE_ADDED first. getRecentlyAddedSongs
	 * depends on this order for its 30-item cut-off.
	 */
	public static Cursor getSimpleOrderedCursor(Context context, Uri uri) {

		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * The query depends on the API level. From R on, the query-args Bundle carries QUERY_ARG_LIMIT
	 * 30000. On Q, the limit is encoded in the URI. Below Q, the extension and mime selection from
	 * Constants is applied instead of a limit. Only the pre-Q path filters by type, and on Q and
	 * later at most 30000 rows are requested.
	 */
	public static Cursor getCustomSelectionCursor(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
				Log.d(TAG, "getCustomSelectionCursor R");
				Bundle queryArgs = new Bundle();
				queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 30000);
				cursor = context.getContentResolver().query(uri, null, queryArgs, null);
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				Log.d(TAG, "getCustomSelectionCursor Q");
				Uri.Builder uriBuilder = uri.buildUpon();
				// The query string holds offset 0 and count 30000 in the "offset,count" order of
				// SQL LIMIT.
				uriBuilder.encodedQuery("limit=" + 0 + "," + 30000);

				cursor = context.getContentResolver().query(uriBuilder.build(), null, null, null, null);
			} else {
				Log.d(TAG, "getCustomSelectionCursor");
				String selection = Constants.mediaExtensionsMimeSelection;
				String[] selectionArgs = Constants.mediaExtensionsMimeArgs;
				cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Writes "%"+path+"%" into slot 0 of the shared Constants.mediaWithPathExtensionsArgs, then
	 * queries uri with the given projection and no selection. The returned cursor therefore covers
	 * the table, and callers filter rows by path themselves. Null comes back on failure.
	 */
	public static Cursor getPathedCursor(Context context, Uri uri, String path, String[] projections) {
		try {
			Constants.mediaWithPathExtensionsArgs[0] = "%" + path + "%";
			return context.getContentResolver().query(uri, projections, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stores the same "%"+path+"%" value in the shared array, then queries with the selection and
	 * args the caller passes. Null comes back on failure.
	 */
	public static Cursor getCustomSelectionPathedCursor(Context context, Uri uri, String path, String[] projections, String selection, String[] selectionArgs) {
		try {
			Constants.mediaWithPathExtensionsArgs[0] = "%" + path + "%";
			return context.getContentResolver().query(uri, projections, selection, selectionArgs, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the row whose DATA column equals filePath exactly. The path is bound as a selection
	 * argument rather than spliced into the SQL, so quotes in file names need no escaping. The
	 * returned cursor is already on its first row, and the caller must close it. Null comes back
	 * when nothing matches or the query throws.
	 */
	public static Cursor getSpecificSongCursor(Context context, Uri uri, String[] projection, String filePath) {

		Cursor cursor = null;

		try {
			String selection;
			String[] selectionArgs;
			selection = MediaStore.Audio.Media.DATA + "=?";
			selectionArgs = new String[]{filePath};
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			cursor.moveToFirst();
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) cursor.close();
			return null;
		}
	}

	/**
	 * Like getPlayListsCursor, but a returned cursor is already on its first row.
	 */
	public static Cursor getSimplePlayListsCursor(Context context, Uri uri, String[] projection, String sortOrder) {
		Cursor cursor = getPlayListsCursor(context, uri, projection, sortOrder);
		if (cursor != null) cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Playlists, or with a members URI the member rows, which carry the audio columns (_data,
	 * _size, audio_id). Null when the query fails.
	 */
	public static Cursor getPlayListsCursor(Context context, Uri uri, String[] projection, String sortOrder) {
		try {
			return context.getContentResolver().query(uri, projection, null, null, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The loaded song with this path, else one built from its MediaStore row; null when neither
	 * exists.
	 */
	public static Song getDetailsForSongFromPath(Context context, String path) {
		Song song = ArrayHelper.getSongFromPath(path);
		if (song == null) {
			// A null projection brings every column, which assembleSong needs for title, artist,
			// album and track.
			Cursor cursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, null, path);
			if (cursor != null) {
				song = assembleSong(cursor, path, false);
				cursor.close();
			}
		}
		return song;
	}

	/**
	 * Same contract as getSpecificSongCursor, matching on _ID instead of the path: the cursor is
	 * on its first row, the caller closes it, and null means no match or a failure.
	 */
	public static Cursor getSpecificSongCursorById(Context context, Uri uri, String[] projection, String id) {

		Cursor cursor = null;

		try {
			String selection;
			String[] selectionArgs;
			selection = MediaStore.Audio.Media._ID + "=?";
			selectionArgs = new String[]{id};
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			cursor.moveToFirst();
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) cursor.close();
			return null;
		}
	}

	/**
	 * Builds a Song from the cursor's current row without moving the cursor. For each text field,
	 * a stored extras value wins when present and not equal to the default constant; otherwise the
	 * MediaStore column is used, then the default constant. Any fallback sets
	 * Constants.needScanExtras to true, and this method never clears it. Null comes back only when
	 * creating the Song or its first setters throws.
	 */
	public static Song assembleSong(Cursor cursor, String col_path, boolean isPlaylistFormat) {
		Long albumId = 0L;
		String id = "-1";
		try {
			String someId = "";
			if (isPlaylistFormat) {
				someId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
			} else {
				someId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
			}
			// The id stays "-1" when the column is missing, null, the text "null" or empty.
			if (someId != null && !someId.equals("null") && someId.length() != 0) {
				id = someId;
			}
		} catch (Exception ignored) {
		}
		try {
			boolean isOverride = false;

			try {
				// Only a BOOKMARK equal to "OVERRIDE_432", ignoring case, turns the override on.
				// "DONT_OVERRIDE_432", written by updateSongOverride, does not match and so reads
				// back as false.
				String bookmark = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK));
				if (bookmark != null) {
					isOverride = bookmark.equalsIgnoreCase("OVERRIDE_432");
				}
			} catch (Exception ignored) {
			}

			try {
				albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ID));
			} catch (Exception e) {
				try {
					albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ID));
				} catch (Exception ignored) {
				}
			}

			// Both dates come from the file's modification time and fall back to now only if the
			// File calls throw. A missing file makes lastModified return 0, so the date becomes
			// the epoch, not now.
			Date lastPlayed = new Date(System.currentTimeMillis());

			try {
				lastPlayed = new Date(new File(col_path).lastModified());
			} catch (Exception ignored) {
			}

			Date lastAdded = new Date(System.currentTimeMillis());

			try {
				lastAdded = new Date(new File(col_path).lastModified());
			} catch (Exception e) {
				e.printStackTrace();
			}

			Song song = new Song(col_path);

			song.setId(id);
			song.setOverride432(isOverride);
			song.setLastPlayed(lastPlayed);
			song.setLastAdded(lastAdded);
			song.setAlbumId(albumId);
			song.setBitrate(0);

			// once the song exists, failures below still hand back the partly filled song
			try {
				// As read in this method, the extras array holds art at index 0, genre at 1, title
				// at 2, artist at 3, album at 4 and track number at 5.
				String[] fromExtrasDB = MusicService.songsExtrasMap.get(id);
				String songTitleDefaultValue = Constants.songTitleDefaultValue;
				String songArtistDefaultValue = Constants.songArtistDefaultValue;
				String songAlbumDefaultValue = Constants.songAlbumDefaultValue;
				int songNumberDefaultValue = -1;

				// A stored title equal to Constants.songTitleDefaultValue counts as missing, so
				// the MediaStore TITLE column wins over it. Artist and album below follow the same
				// rule.
				if (fromExtrasDB != null && fromExtrasDB[2] != null && fromExtrasDB[2].length() > 0 && !fromExtrasDB[2].equals(songTitleDefaultValue)) {
					String s = fromExtrasDB[2];
					try {
						song.setTitle(s);
					} catch (Exception e) {
						e.printStackTrace();
						song.setTitle(songTitleDefaultValue);
					}
				} else {
					Constants.needScanExtras = true;
					try {
						String s = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
						if (s == null || s.equals("null") || s.length() == 0) {
							s = songTitleDefaultValue;
						}
						song.setTitle(s);
					} catch (Exception e) {
						song.setTitle(songTitleDefaultValue);
					}
				}

				if (fromExtrasDB != null && fromExtrasDB[3] != null && fromExtrasDB[3].length() > 0 && !fromExtrasDB[3].equals(songArtistDefaultValue)) {
					String s = fromExtrasDB[3];
					try {
						song.setArtist(s);
					} catch (Exception e) {
						e.printStackTrace();
						song.setArtist(songArtistDefaultValue);
					}
				} else {
					Constants.needScanExtras = true;
					try {
						String s = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
						if (s == null || s.equals("null") || s.length() == 0) {
							s = songArtistDefaultValue;
						}
						song.setArtist(s);
					} catch (Exception e) {
						song.setArtist(songArtistDefaultValue);
					}
				}

				if (fromExtrasDB != null && fromExtrasDB[4] != null && fromExtrasDB[4].length() > 0 && !fromExtrasDB[4].equals(songAlbumDefaultValue)) {
					String s = fromExtrasDB[4];
					try {
						song.setAlbum(s);
					} catch (Exception ignored) {
						song.setAlbum(songAlbumDefaultValue);
					}
				} else {
					Constants.needScanExtras = true;
					try {
						String s = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
						if (s == null || s.equals("null") || s.length() == 0) {
							s = songAlbumDefaultValue;
						}
						song.setAlbum(s);
					} catch (Exception e) {
						song.setAlbum(songAlbumDefaultValue);
					}
				}

				// A stored track number is used only when it parses to a value above 0. For
				// example, "3" gives 3, while "0" or "abc" fall through to the TRACK column. This
				// branch does not raise needScanExtras.
				if (fromExtrasDB != null && fromExtrasDB[5] != null && fromExtrasDB[5].length() > 0) {
					int i = -1;
					try {
						i = Integer.parseInt(fromExtrasDB[5]);
					} catch (Exception ignored) {

					}
					if (i > 0) {
						song.setNumber(i);
					} else {
						try {
							i = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TRACK));
							if (String.valueOf(i) == null || String.valueOf(i).equals("null") || String.valueOf(i).length() == 0) {
								i = songNumberDefaultValue;
							}
							song.setNumber(i);
						} catch (Exception e) {
							song.setNumber(songNumberDefaultValue);
						}
					}
				} else {
					Constants.needScanExtras = true;
					try {
						int i = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TRACK));
						if (String.valueOf(i) == null || String.valueOf(i).equals("null") || String.valueOf(i).length() == 0) {
							i = songNumberDefaultValue;
						}
						song.setNumber(i);
					} catch (Exception e) {
						song.setNumber(songNumberDefaultValue);
					}
				}

				// All three art fields are cleared first, so a Song gets art only from the stored
				// extras string parsed below.
				song.setAlbumArtUri(null);

				song.setAlbumArtLink(null);

				song.setAlbumArtForDisplay(null);

				try {
					if (fromExtrasDB != null && fromExtrasDB[0] != null && fromExtrasDB[0].length() > 0) {
						String oldDbAlbumArt = fromExtrasDB[0];
						// A stored art string containing "NO_ART" means no art. One containing
						// "ART_URI_" or "URI_" has those prefixes stripped and the rest parsed as
						// a Uri. Any other string is kept as an art link. For example, "ART_URI_"
						// followed by a content URI leaves just that URI.
						if (oldDbAlbumArt.contains("NO_ART")) {
							song.setAlbumArtUri(null);
							song.setAlbumArtLink(null);
							song.getAlbumArtForDisplay();
						} else {
							boolean hasUriPrefix = oldDbAlbumArt.contains("ART_URI_");
							if (hasUriPrefix || oldDbAlbumArt.contains("URI_")) {
								String artUri = oldDbAlbumArt.replace("ART_URI_", "").replace("URI_", "");
								song.setAlbumArtUri(Uri.parse(artUri));
							} else {
								song.setAlbumArtLink(oldDbAlbumArt);
							}
						}
					} else {
						Constants.needScanExtras = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Genre comes only from the extras row, never from the cursor. An empty stored
				// genre leaves it null and raises needScanExtras.
				song.setGenre(null);

				try {
					if (fromExtrasDB != null && fromExtrasDB[1] != null && fromExtrasDB[1].length() > 0) {
						String s = fromExtrasDB[1];
						try {
							song.setGenre(s);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Constants.needScanExtras = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return song;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "Assemble Song is null");
		return null;
	}

	/**
	 * Copies the song to a sibling file whose name replaces the text after the last occurrence of
	 * the format. If getFormat gives "mp3", "/music/a.mp3" becomes "/music/a._ringtone.mp3". When
	 * the format text is not in the path, lastIndexOf gives -1, substring throws, and the catch
	 * swallows it.
	 */
	public static void setSongAsRingtone(Song song, Context context) {
		try {
			File realFile = new File(song.getPath());

			String ext = song.getFormat();
			String newFilename = song.getPath().substring(0, song.getPath().lastIndexOf(ext)) + "_ringtone." + ext;
			File newFile = new File(newFilename);
			StorageHelper.copyFileForRingtone(context, realFile, song.getTitle(), newFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each song with no art in any of its three forms, fills art and genre from the stored
	 * extras row, or looks them up and writes the results into the extras database, all inside one
	 * transaction. It returns true once at least one such song was processed, and false when songs
	 * is null or the database setup fails. It sets Constants.isScanningExtras to true at the
	 * start.
	 */
	public static boolean getSongsExtraData(Context context, final List<Song> songs) {
		boolean shouldUpdate = false;
		try {
			Log.d(TAG, "getSongsExtraData isScanningExtras: " + Constants.isScanningExtras);
			Log.d(TAG, "getSongsExtraData isScanningExtras (songs): " + songs.size());

			if (songs == null) {
				Log.d(TAG, "songs null");
				return false;
			}
			try {
				Constants.isScanningExtras = true;
				SongExtrasDatabase songExtrasDatabase = SongExtrasDatabase.getInstance(context, 3);
				SQLiteDatabase sqLiteDatabase = songExtrasDatabase.getWritableDatabase();
				sqLiteDatabase.beginTransaction();

				// The map is loaded here only when the library scan left it null; otherwise the
				// existing map is used as is.
				if (MusicService.songsExtrasMap == null) {
					MusicService.songsExtrasMap = songExtrasDatabase.getAllExtras(sqLiteDatabase);
				}

				for (int i = 0; i < songs.size(); i++) {
					if (context == null || songExtrasDatabase == null) {
						Constants.isScanningExtras = false;
						Log.d(TAG, "database null");
						return false;
					}
					Song song = songs.get(i);

					// Songs that already have any form of art are skipped entirely, so they
					// neither get their genre filled here nor count towards the return value.
					if (song.getCleanAlbumArtForDisplay() == null && song.getCleanAlbumArtUri() == null && song.getCleanAlbumArt() == null) {
						try {
							String[] stored = MusicService.songsExtrasMap.get(song.getId());
							if (stored != null && stored.length > 0) {
								song.setAlbumArtForDisplay(null);

								try {
									if (stored != null && stored[0] != null && stored[0].length() > 0) {
										String oldDbAlbumArt = stored[0];
										try {
											if (oldDbAlbumArt.contains("NO_ART")) {
												song.setAlbumArtUri(null);
												song.setAlbumArtLink(null);
												song.setAlbumArtForDisplay(null);
												// With the loading_extras_again preference off, a
												// song stored as NO_ART gets a fresh look-up. A link
												// found this way overwrites NO_ART in the database.
												if (!MusicService.localDataBase.getBoolean("loading_extras_again")) {
													song.loadAlbumArtLink(context);
													if (song.getCleanAlbumArt() == null) {
														song.getAlbumArtForDisplay();
													} else {
														songExtrasDatabase.insertSongArt(song.getId(), song.getCleanAlbumArt(), sqLiteDatabase);
													}
												} else {
													song.getAlbumArtForDisplay();
												}
											} else {
												boolean hasUriPrefix = oldDbAlbumArt.contains("ART_URI_");
												if (hasUriPrefix || oldDbAlbumArt.contains("URI_")) {
													String artUri = oldDbAlbumArt.replace("ART_URI_", "").replace("URI_", "");
													Log.d(TAG, "extra album uri exists: " + artUri);
													song.setAlbumArtUri(Uri.parse(artUri));
												} else {
													// When setting the stored link leaves
													// getCleanAlbumArt still null, NO_ART is written
													// back, and later runs of assembleSong read that as
													// no art.
													song.setAlbumArtLink(oldDbAlbumArt);
													if (song.getCleanAlbumArt() == null) {
														songExtrasDatabase.insertSongArt(song.getId(), "NO_ART", sqLiteDatabase);
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										// With a row but no stored art, MediaStore album art for
										// the album id is preferred and stored with the "ART_URI_"
										// prefix. Otherwise the looked-up link is stored, or
										// NO_ART when none is found.
										if (StorageHelper.albumArtExistsForId(context, song.getAlbumId())) {
											Uri uriAlbumArt = ContentUris.withAppendedId(Uri.parse(Constants.albumArtInAndroid), song.getAlbumId());
											song.setAlbumArtUri(uriAlbumArt);
											songExtrasDatabase.insertSongArt(song.getId(), "ART_URI_" + uriAlbumArt.toString(), sqLiteDatabase);
										} else {
											song.loadAlbumArtLink(context);
											if (song.getCleanAlbumArt() == null) {
												songExtrasDatabase.insertSongArt(song.getId(), "NO_ART", sqLiteDatabase);
											} else {
												songExtrasDatabase.insertSongArt(song.getId(), song.getCleanAlbumArt(), sqLiteDatabase);
											}
										}
									}
									song.getAlbumArtForDisplay();

									// Genre is filled only when the Song has none: the stored
									// genre is used if present, otherwise it is loaded and written
									// back.
									if (song.getGenre() == null || song.getGenre().length() == 0) {
										try {
											if (stored != null && stored[1] != null && stored[1].length() > 0) {
												String g = stored[1];
												try {
													song.setGenre(g);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												song.loadGenre(context);
												songExtrasDatabase.insertSongGenre(song.getId(), song.getGenre(), sqLiteDatabase);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								// With no extras row at all, a full row is created from the Song's
								// current title, artist, album, number and genre. The art value is
								// the "ART_URI_" form, NO_ART, or stays empty when
								// loadAlbumArtLink found art.
								String storedAlbumArt = "";

								try {
									if (StorageHelper.albumArtExistsForId(context, song.getAlbumId())) {
										Uri uriAlbumArt = ContentUris.withAppendedId(Uri.parse(Constants.albumArtInAndroid), song.getAlbumId());
										storedAlbumArt = "ART_URI_" + uriAlbumArt.toString();
										song.setAlbumArtUri(uriAlbumArt);
									} else {
										song.loadAlbumArtLink(context);
										if (song.getCleanAlbumArt() == null) {
											storedAlbumArt = "NO_ART";
										}
									}

									song.loadGenre(context);
									songExtrasDatabase.createSongExtra(song.getId(), song.getTitle(), song.getArtist(), song.getAlbum(), String.valueOf(song.getNumber()), storedAlbumArt, song.getGenre(), sqLiteDatabase);

									song.getAlbumArtForDisplay();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Set after each processed song, even when an inner step printed an
							// exception.
							shouldUpdate = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				try {
					// Reloading inside the same transaction makes songsExtrasMap reflect every
					// write made above before the commit.
					MusicService.songsExtrasMap = songExtrasDatabase.getAllExtras(sqLiteDatabase);


					sqLiteDatabase.setTransactionSuccessful();
					sqLiteDatabase.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			Log.d(TAG, "getSongsExtraData needRefresh: " + shouldUpdate);
			return shouldUpdate;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * True when MediaStore has a row whose DATA equals path exactly. The file on disk is not
	 * checked.
	 */
	public static boolean checkIfSongPathExistsInDevice(Context context, String path) {
		Cursor cursor = null;
		try {
			cursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, path);

			if (cursor != null && cursor.getCount() != 0) {
				return true;
			}
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) cursor.close();
			return false;
		}
	}

	/**
	 * An empty or null radioPath is replaced by a resource URL chosen by Constants.whichPitch:
	 * NONE and LOVE take radio528_url, PURE takes radio432_url, and any other value leaves it
	 * empty. The path then gets Constants.liveQueryPrefix unless isLiveRadioPath already accepts
	 * it. The id is the current time in milliseconds, so each call yields a new id.
	 */
	public static Song createRadioSong(Context context, String radioPath) {

		final String originalRadioPath = radioPath;

		if (radioPath == null || radioPath.length() == 0) {
			if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
				radioPath = getStringByVersion(context, R.string.radio528_url);
			} else {
				if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
					radioPath = getStringByVersion(context, R.string.radio528_url);
				} else if (Constants.whichPitch == Constants.SWITCH_PITCH.PURE.getValue()) {
					radioPath = getStringByVersion(context, R.string.radio432_url);
				}
			}
		}

		if (!MusicPlayingHelper.isLiveRadioPath(radioPath)) {
			radioPath = Constants.liveQueryPrefix + radioPath;
		}
		final Song song = new Song("", "Media File", originalRadioPath, radioPath, getStringByVersion(context, com.example.library.R.string.app_name));
		song.setAlbumId(-1L);
		song.setNumber(0);
		// The override follows the caller's original path, not the resolved URL. For example, a
		// null argument gives false even when the default URL contains "528hz".
		song.setOverride432(originalRadioPath != null && originalRadioPath.contains("528hz"));
		song.setId(String.valueOf(System.currentTimeMillis()));
		song.setLastPlayed(new Date(System.currentTimeMillis()));
		song.setLastAdded(new Date(System.currentTimeMillis()));
		song.setNumber(0);
		return song;
	}

	/**
	 * Toggles the song's override in memory and stores the opposite BOOKMARK text on its
	 * MediaStore row, which assembleSong reads back on the next load. A toast appears only when
	 * this song is the one currently selected. When MediaStore has no row for the path, it returns
	 * without any change.
	 */
	public static void updateSongOverride(final Context context, Song song) {
		Cursor cursor = null;
		try {
			cursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, song.getPath());

			if (cursor == null) return;

			if (cursor != null && cursor.getCount() == 0) {
				cursor.close();
				return;
			}
			cursor.moveToFirst();
			int _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			cursor.close();
			// The row is addressed by appending its _ID to MEDIA_CONTENT_URI, so the update
			// touches only this song.
			Uri newUri = ContentUris.withAppendedId(StorageHelper.MEDIA_CONTENT_URI, _id);

			ContentValues values = new ContentValues();
			if (song.isOverride432()) {
				values.put(MediaStore.Audio.Media.BOOKMARK, "DONT_OVERRIDE_432");
				song.setOverride432(false);

				try {
					if (Constants.selectedSongToPlay != null && song.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) {
						PlayerUiHelper.showSpecialToast(context, getStringByVersion(context, R.string.toast_bypass_off), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				values.put(MediaStore.Audio.Media.BOOKMARK, "OVERRIDE_432");
				song.setOverride432(true);

				try {
					if (Constants.selectedSongToPlay != null && song.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) {
						PlayerUiHelper.showSpecialToast(context, getStringByVersion(context, R.string.toast_bypass_on), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			context.getContentResolver().update(newUri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Saves new metadata in this order: the extras database row and its songsExtrasMap entry, then
	 * the Song's fields and an adapter refresh, then the MediaStore row. metaDataView's context
	 * must be a Main activity, because it is cast for the refresh and the consent request. A track
	 * number that does not parse leaves the Song's number unchanged.
	 */
	public static void updateSongMetaData(final MetaDataView metaDataView, Song song, String newTitle, String newArtist, String newAlbum, String newGenre, String newNumber) {
		try {
			Log.e(TAG, "updateSongData: " + song.getPath());
			SongExtrasDatabase songExtrasDatabase = SongExtrasDatabase.getInstance(metaDataView.getContext(), 3);
			SQLiteDatabase sqLiteDatabase = songExtrasDatabase.getWritableDatabase();
			sqLiteDatabase.beginTransaction();
			// The stored art column receives the song's current getAlbumArtLink value unchanged.
			songExtrasDatabase.createSongExtra(song.getId(), newTitle, newArtist, newAlbum, newNumber, song.getAlbumArtLink(), newGenre, sqLiteDatabase);
			try {
				MusicService.songsExtrasMap.put(song.getId(), songExtrasDatabase.getAllExtrasFromId(song.getId(), sqLiteDatabase));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {

				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase.endTransaction();
				Log.d(TAG, "endSongsExtraDatabase (local) endTransaction");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The lists draw these songs: they take the new texts at once.
			song.setTitle(newTitle);
			song.setArtist(newArtist);
			song.setAlbum(newAlbum);
			song.setGenre(newGenre);
			try {
				song.setNumber(Integer.parseInt(newNumber));
			} catch (Exception ignored) {
			}
			PlayerUiHelper.notifyAllAdaptersAlbumRefresh(new WeakReference<>((Main) metaDataView.getContext()));

			final ContentResolver contentResolver = metaDataView.getContext().getApplicationContext().getContentResolver();
			try {
				ContentValues cv = new ContentValues();

				String[] projection = {MediaStore.Audio.Media._ID};

				Uri contentUri;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
					contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				} else {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				cv.put(MediaStore.Audio.Media.IS_PENDING, 1);
				contentResolver.insert(contentUri, cv);

				Cursor cursor = getSpecificSongCursor(metaDataView.getContext(), contentUri, projection, song.getPath());

				if (cursor == null) {
					return;
				} else if (cursor.getCount() == 0) {
					cursor.close();
					return;
				}
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				cursor.close();
				// The id is found through contentUri, but the update is addressed to that id under
				// StorageHelper.MEDIA_CONTENT_URI.
				Uri newUri = ContentUris.withAppendedId(StorageHelper.MEDIA_CONTENT_URI, id);

				cv.put(MediaStore.Audio.Media.TITLE, newTitle);
				cv.put(MediaStore.Audio.Media.ARTIST, newArtist);
				cv.put(MediaStore.Audio.Media.ALBUM, newAlbum);
				cv.put(MediaStore.Audio.Media.GENRE, newGenre);
				// A non-numeric newNumber throws here before any MediaStore update, which sends
				// control to the catch below.
				cv.put(MediaStore.Audio.Media.TRACK, Integer.parseInt(newNumber));

				cv.put(MediaStore.Audio.Media.IS_PENDING, 0);

				contentResolver.update(newUri, cv, null, null);

				// The media scanner is told about the path only after the row update succeeds.
				SongsMetaDataHelper.notifyMediaScanner(metaDataView.getContext(), song.getPath(), false);

				Log.e(TAG, "Meta saved with alternative: " + song.getPath());
			} catch (Exception e) {
				e.printStackTrace();

				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
					metaDataView.hideMeta();
					// This RuntimeException, like the one further down, is caught by the method's
					// outer catch, so callers never see it; the view is hidden before the throw.
					throw new RuntimeException(e.getMessage(), e);
				}

				// On Q and up, a RecoverableSecurityException asks the user for write consent. The
				// context must be a Main activity, and the result returns to it under request code
				// APP_METADATA_PERMISSION_REQUEST.
				if (e instanceof RecoverableSecurityException) {
					RecoverableSecurityException exception = (RecoverableSecurityException) e;
					PendingIntent intent = exception.getUserAction().getActionIntent();
					IntentSender sender = intent.getIntentSender();

					((Main) metaDataView.getContext()).startIntentSenderForResult(sender, Constants.APP_METADATA_PERMISSION_REQUEST, null, 0, 0, 0, null);
				} else {
					metaDataView.hideMeta();
					throw new RuntimeException(e.getMessage(), e);
				}
				return;
			}
			// Reached only when the MediaStore update succeeds. After a consent request, the
			// return above leaves the metadata view open.
			metaDataView.hideMeta();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lyrics are stored only in the lyrics database under the song's id. MediaStore and the audio
	 * file are left unchanged.
	 */
	public static void updateSongLyrics(final Context context, Song song, String newLyrics) {
		try {
			Log.e(TAG, "Meta saved with alternative: " + song.getPath());
			SongLyricsDatabase songLyricsDatabase = SongLyricsDatabase.getInstance(context);
			songLyricsDatabase.saveSongLyrics(song.getId(), newLyrics);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the file's existing tag. When there is none, returns a new empty tag matched to the
	 * extension, ignoring case: ID3v2.4 for mp3, WavTag for wav, FlacTag for flac, Mp4Tag for mp4
	 * and m4a, AiffTag for aiff. Any other extension, or a failure, gives null.
	 */
	public static Tag getAudioTag(AudioFile audioFile, String path) {
		try {
			String ext = StorageHelper.getExtension(path);

			Tag tag = audioFile.getTag();
			if (tag == null) {
				if (ext.equalsIgnoreCase("mp3")) {
					tag = new ID3v24Tag();
				}
				if (ext.equalsIgnoreCase("wav")) {
					tag = new WavTag(WavOptions.READ_ID3_UNLESS_ONLY_INFO_AND_SYNC);
				}
				if (ext.equalsIgnoreCase("flac")) {
					tag = new FlacTag();
				}
				if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("m4a")) {
					tag = new Mp4Tag();
				}
				if (ext.equalsIgnoreCase("aiff")) {
					tag = new AiffTag();
				}
			}
			return tag;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Joins title, album and artist with "&" after "albumart_". The pattern is a character class
	 * followed by a space, so only a listed character directly followed by a space is replaced, by
	 * one underscore. For example, "Live: Part" becomes "Live_Part". Any backslash or slash left
	 * over becomes an underscore afterwards.
	 */
	public static String generateAlbumArtFileName(Song song, boolean isPng) {
		String ext = isPng ? ".png" : ".jpg";
		String fName = "albumart_" + song.getTitle().replaceAll("[;\\/:*?\"<>|& '] ", "_") + "&" + song.getAlbum().replaceAll("[;\\/:*?\"<>|& '] ", "_") + "&" + song.getArtist().replaceAll("[;\\/:*?\"<>|& '] ", "_") + ext;
		return fName.replaceAll("\\\\", "_").replaceAll("/", "_");
	}

	/**
	 * Here every listed character, including the space, becomes an underscore. For example, artist
	 * "A/B C" with isPng true gives "artistart_A_B_C.png".
	 */
	public static String generateArtistArtFileName(String artist, boolean isPng) {
		String ext = isPng ? ".png" : ".jpg";
		String fName = "artistart_" + artist.replaceAll("[;\\/:*?\"<>|& ']", "_") + ext;
		return fName.replaceAll("\\\\", "_").replaceAll("/", "_");
	}

	/**
	 * Reads a string resource and, when whichPitch is NONE or LOVE, replaces every "432" in it
	 * with "528". Other pitch values return the resource unchanged.
	 */
	private static String getStringByVersion(Context context, int id) {
		String s = context.getString(id);

		if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
			s = s.replaceAll("432", "528");
		} else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
			s = s.replaceAll("432", "528");
		}
		return s;
	}


	/**
	 * A SecurityException that carries the PendingIntent given at construction, returned by
	 * getPIntent. No message is passed to the superclass.
	 */
	public static class RecoverableSecurityExceptionExt extends SecurityException {

		private final PendingIntent pIntent;

		public RecoverableSecurityExceptionExt(PendingIntent pendingIntent) {
			this.pIntent = pendingIntent;
		}

		public PendingIntent getPIntent() {
			return pIntent;
		}
	}
}
