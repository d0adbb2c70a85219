/*
 * Builds and sends the app's Android intents: it opens Main, starts MusicService with an integer
 * command stored under Constants.INTENT_ACTION, queues background jobs on AsyncManager,
 * AlbumCoversAutoFind and ArtistArtFetcher, and attaches PendingIntents to notification and
 * home-screen widget buttons. Every method is static, and most wrap their body in a catch that
 * prints the stack trace, so callers get no sign of failure. Every service start goes through
 * startForegroundService, which picks the start call for the API level. The get, prepare and go
 * methods read extras from an incoming intent and store the chosen album, artist, genre or
 * playlist and the song lists in static fields on Constants and MusicService, and PlayerUiHelper
 * then navigates from that shared state. Button PendingIntents use the TYPE_CALLBACK value as
 * their request code, so each action keeps its own PendingIntent.
 */
package managers.other;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.AlbumCoversAutoFind;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;

import managers.UI.MusicManagerWidget;
import managers.UI.PlayerUiHelper;
import managers.background.ArtistArtFetcher;
import managers.data.ArrayHelper;
import managers.data.MusicPlayingHelper;
import managers.data.playlists.PlayListsManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;

/**
 * All members are static, so callers use the class name and no instance holds state.
 */
public class IntentManager
{
	/**
	 * Used as the log tag and also passed to MusicPlayingHelper as the caller's label.
	 */
	private static String TAG = "managers.other.IntentManager";

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because callers may pass a service or application
	 * context, which cannot start an activity without it. CLEAR_TOP brings an existing Main
	 * forward and closes any activities above it. A non-null scheme becomes the intent's data,
	 * where Main can read it.
	 */
	public static void startMainActivity(final Context context, Uri scheme)
	{
		try
		{
			Intent intent = new Intent(context, Main.class);
			// setFlags replaces every flag and addFlags ORs one in, so this order keeps both;
			// swapping the two calls would drop NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if(scheme != null)
			{
				Log.e(TAG, "has intent");
				intent.setData(scheme);
			}

			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same intent as startMainActivity called with a null scheme, so no data URI is
	 * attached.
	 */
	public static void startMainActivityFromScratch(final Context context)
	{
		try
		{
			Intent intent = new Intent(context, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Sends no INTENT_ACTION extra; fromTag is used only in the log. The application context is
	 * used so the intent does not depend on a short-lived activity.
	 */
	public static void startMusicService(final Context context, String fromTag)
	{
		try
		{
			Log.i(TAG, "startMusicService - " + fromTag);

			Intent serviceIntent = new Intent(context.getApplicationContext(), MusicService.class);

			startForegroundService(context.getApplicationContext(), serviceIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The int under INTENT_ACTION is the only payload, and the service is started whether or not
	 * it is already running.
	 */
	public static void startMusicServiceWithExtra(final Context context, int type)
	{
		try
		{
			Log.i(TAG, "startMusicServiceWithExtra: " + type);

			Intent serviceIntent = new Intent(context.getApplicationContext(), MusicService.class);
			serviceIntent.putExtra(Constants.INTENT_ACTION, type);

			startForegroundService(context.getApplicationContext(), serviceIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unlike startMusicServiceWithExtra, this sends nothing while MusicService.isServiceActive is
	 * false, so an update request never brings up a stopped service.
	 */
	public static void startMusicServiceWithSpecificUpdate(final Context context, int updateType, String fromTag)
	{
		try
		{
			if(MusicService.isServiceActive == true)
			{
				Log.i(TAG, "startMusicServiceWithSpecificUpdate from " + fromTag);

				Intent serviceIntent = new Intent(context.getApplicationContext(), MusicService.class);
				serviceIntent.putExtra(Constants.INTENT_ACTION, updateType);

				startForegroundService(context.getApplicationContext(), serviceIntent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Null arrays are stored as null extras, and the worker reads them back as null. The caller's
	 * own context, not the application context, is passed to enqueueWork.
	 */
	public static void startAsyncManager(final Context context, int typeCallback, String[] strings, boolean[] booleans)
	{
		try
		{
			Intent asyncIntent = new Intent(context.getApplicationContext(), AsyncManager.class);
			asyncIntent.putExtra(Constants.INTENT_INNER_ASYNC_ACTION, typeCallback);
			asyncIntent.putExtra(Constants.INTENT_INNER_ASYNC_STRINGS, strings);
			asyncIntent.putExtra(Constants.INTENT_INNER_ASYNC_BOOLEANS, booleans);
			AsyncManager.enqueueWork(context, asyncIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Scans the whole library. The action goes under the fetcher's own key,
	 * INTENT_INNER_ALBUM_FETCHER_ACTION, not the AsyncManager key.
	 */
	public static void startAlbumArtFetcher(final Context context)
	{
		try
		{
			Intent asyncIntent = new Intent(context.getApplicationContext(), AlbumCoversAutoFind.class);
			asyncIntent.putExtra(Constants.INTENT_INNER_ALBUM_FETCHER_ACTION, Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue());
			AlbumCoversAutoFind.enqueueWork(context, asyncIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as startAlbumArtFetcher, but targets ArtistArtFetcher with
	 * ARTIST_ALBUM_ART_SEARCH under INTENT_INNER_ARTIST_FETCHER_ACTION.
	 */
	public static void startArtistArtFetcher(final Context context)
	{
		try
		{
			Intent asyncIntent = new Intent(context.getApplicationContext(), ArtistArtFetcher.class);
			asyncIntent.putExtra(Constants.INTENT_INNER_ARTIST_FETCHER_ACTION, Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue());
			ArtistArtFetcher.enqueueWork(context, asyncIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The single-album tasks run in AsyncManager (AlbumCoversAutoFind only scans the whole
	 * library). The details array holds the song id.
	 */
	public static void searchSingleAlbumArt(final Context context, String[] albumCoverDetails)
	{
		try
		{
			Intent asyncIntent = new Intent(context.getApplicationContext(), AsyncManager.class);
			// ALBUM_ART_SEARCH is the same value startAlbumArtFetcher sends; the class and the
			// extra key decide which worker handles it. No boolean array is added, so a read of
			// that extra gives null.
			asyncIntent.putExtra(Constants.INTENT_INNER_ASYNC_ACTION, Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue());
			asyncIntent.putExtra(Constants.INTENT_INNER_ASYNC_STRINGS, albumCoverDetails);
			AsyncManager.enqueueWork(context,
					asyncIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This differs from searchSingleAlbumArt only in the action value, which asks the worker to
	 * fetch from a URL instead of searching: the details array holds the URL and the file name.
	 */
	public static void saveSingleAlbumArt(final Context context, String[] albumCoverDetails)
	{
		try
		{
			Intent asyncIntent = new Intent(context.getApplicationContext(), AsyncManager.class);
			asyncIntent.putExtra(Constants.INTENT_INNER_ASYNC_ACTION, Constants.ASYNC_TYPE.ALBUM_ART_GET_FROM_URL.getValue());
			asyncIntent.putExtra(Constants.INTENT_INNER_ASYNC_STRINGS, albumCoverDetails);
			AsyncManager.enqueueWork(context,
					asyncIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}




	/**
	 * A scan is queued only when all three hold: no scan is already running, Main is still
	 * reachable, and the song list is null or empty. For example, with 120 songs already loaded,
	 * no rescan happens and the scanning UI is closed at once.
	 */
	public static void startUISongsScan(final WeakReference<Main> mainWeakReference)
	{
		try
		{
			// Constants.isScanning is shared static state; this method only reads it and does not
			// set it.
			if(Constants.isScanning == false && mainWeakReference.get() != null && (MusicService.songsList == null || MusicService.songsList.isEmpty() == true))
			{
				Log.i(TAG, "startUISongsScan");

				startAsyncManager(mainWeakReference.get(),
						Constants.ASYNC_TYPE.SONG_SCAN.getValue(),
						null,
						null);
			}

			else
			{
				Log.i(TAG, "dont startUISongsScan");

				// This branch also runs when the weak reference is cleared, so PlayerUiHelper may
				// get a reference whose target is null.
				PlayerUiHelper.finishScanningMedia(mainWeakReference);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * The update type goes under INTENT_INNER_WIDGET_ACTION, so AsyncManager receives widget work
	 * under a key separate from INTENT_INNER_ASYNC_ACTION.
	 */
	public static void startWidgetUiHelper(final Context context, int updateType)
	{
		try
		{
			Log.d(TAG, "Has Permission");

			Intent asyncIntent = new Intent(context.getApplicationContext(), AsyncManager.class);
			asyncIntent.putExtra(Constants.INTENT_INNER_WIDGET_ACTION, updateType);
			AsyncManager.enqueueWork(context, asyncIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Without WRITE_EXTERNAL_STORAGE, the method only asks for the permission, with request code
	 * Constants.APP_PERMISSION_REQUEST, and returns without opening the picker, so the caller must
	 * call again once the permission is granted. With the permission, the chosen image comes back
	 * to the activity's result callback with the given requestCode.
	 */
	public static void startImagePickActivity(final Activity activity, int requestCode)
	{
		try
		{
			if ((ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED))
			{
				// We do not have this permission. Let's ask the user
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						Constants.APP_PERMISSION_REQUEST);
			}

			else
			{
				Log.d(TAG, "Has Permission");

				// ACTION_PICK on the external images content URI opens the system gallery picker.
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(i, requestCode);
			}
		}
		catch (Exception e)
		{
			try
			{
				// The toast has its own catch, so a failure while showing it still lets the
				// original stack trace print.
				Toast.makeText(activity, activity.getString(R.string.permission_error), Toast.LENGTH_LONG).show();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
	}



	/**
	 * Maps six TYPE_CALLBACK values to service PendingIntents; any other type, including
	 * MAIN_ACTION and EXIT, returns null. There is no catch: if the weak reference is cleared,
	 * get() returns null and the calls below throw, so a live service is required. Each request
	 * code equals its action value, the same codes setNotificationListeners uses.
	 */
	public static PendingIntent getNotificationPendingIntent(WeakReference<MusicService> musicService, int type)
	{
		// On API 23 and up FLAG_IMMUTABLE is added, because API 31 and later reject PendingIntents
		// that declare no mutability. FLAG_UPDATE_CURRENT replaces the extras of an existing
		// matching PendingIntent.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

		// The explicit component is set on each intent again below; the intent constructor already
		// targets the same class.
		ComponentName serviceName = new ComponentName(musicService.get(), MusicService.class);

		if(type == Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue())
		{
			Intent i = new Intent(musicService.get().getApplicationContext(), MusicService.class);
			i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
			i.setComponent(serviceName);

			// Example: PAUSE_ACTION gives an intent whose INTENT_ACTION extra is the PAUSE value,
			// under the same request code. Extras are not part of PendingIntent matching, so
			// distinct request codes are what keep PAUSE and PLAY apart.
			return PendingIntent.getService(musicService.get(), Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue(), i, flags);
		}

		else if(type == Constants.TYPE_CALLBACK.PLAY_ACTION.getValue())
		{
			Intent i = new Intent(musicService.get().getApplicationContext(), MusicService.class);
			i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
			i.setComponent(serviceName);

			return PendingIntent.getService(musicService.get(), Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), i, flags);
		}

		else if(type == Constants.TYPE_CALLBACK.NEXT_ACTION.getValue())
		{
			Intent i = new Intent(musicService.get().getApplicationContext(), MusicService.class);
			i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue());
			i.setComponent(serviceName);

			return PendingIntent.getService(musicService.get(), Constants.TYPE_CALLBACK.NEXT_ACTION.getValue(), i, flags);
		}

		else if(type == Constants.TYPE_CALLBACK.PREV_ACTION.getValue())
		{
			Intent i = new Intent(musicService.get().getApplicationContext(), MusicService.class);
			i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PREV_ACTION.getValue());
			i.setComponent(serviceName);

			return PendingIntent.getService(musicService.get(), Constants.TYPE_CALLBACK.PREV_ACTION.getValue(), i, flags);
		}

		else if(type == Constants.TYPE_CALLBACK.SHUFFLE.getValue())
		{
			Intent i = new Intent(musicService.get().getApplicationContext(), MusicService.class);
			i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
			i.setComponent(serviceName);

			return PendingIntent.getService(musicService.get(), Constants.TYPE_CALLBACK.SHUFFLE.getValue(), i, flags);
		}

		else if(type == Constants.TYPE_CALLBACK.REPEAT.getValue())
		{
			Intent i = new Intent(musicService.get().getApplicationContext(), MusicService.class);
			i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.REPEAT.getValue());
			i.setComponent(serviceName);

			return PendingIntent.getService(musicService.get(), Constants.TYPE_CALLBACK.REPEAT.getValue(), i, flags);
		}

		return null;
	}

	/**
	 * Picks the play button's action from the playback state, then wires shuffle, repeat, cover,
	 * previous, next and exit. The large template gets every button. The small one gets only play,
	 * cover, previous and next. Branch order matters: the first branch that holds decides the play
	 * button, and a playing state in isSomethingPlaying wins over the radio and player checks.
	 */
	public static void setNotificationListeners(Context context, RemoteViews mNotificationTemplate, RemoteViews mNotificationTemplateSmall)
	{
		try
		{
			//set listeners
			if(MusicService.player != null)
			{
				Log.d(TAG, "MusicService.player.isPlayerPaused() - " + MusicService.player.isPlayerPaused());
			}

			if(MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG))
			{
				Intent i = new Intent(context.getApplicationContext(), MusicService.class);
				i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
				PendingIntent pauseButtonPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue(), i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationTemplate.setOnClickPendingIntent(R.id.notification_play, pauseButtonPendingIntent);
				mNotificationTemplateSmall.setOnClickPendingIntent(R.id.btn_play_small, pauseButtonPendingIntent);

				Log.d(TAG, "Radio Next Play/Pause action is - pause");
			}

			else if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay))
			{
				Intent i = new Intent(context.getApplicationContext(), MusicService.class);
				i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
				PendingIntent playButtonPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationTemplate.setOnClickPendingIntent(R.id.notification_play, playButtonPendingIntent);
				mNotificationTemplateSmall.setOnClickPendingIntent(R.id.btn_play_small, playButtonPendingIntent);

				Log.d(TAG, "Radio Next Play/Pause action is - play");
			}

			else if(MusicService.player != null && (MusicService.player == null || MusicService.player.isPlayerPaused() == false))
			{
				if(MusicService.player != null && MusicService.player.isPlayerPlaying())
				{
					Intent i = new Intent(context.getApplicationContext(), MusicService.class);
					i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
					PendingIntent pauseButtonPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue(), i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
					mNotificationTemplate.setOnClickPendingIntent(R.id.notification_play, pauseButtonPendingIntent);
					mNotificationTemplateSmall.setOnClickPendingIntent(R.id.btn_play_small, pauseButtonPendingIntent);

					Log.d(TAG, "Next Play/Pause action is - pause");
				}
			}

			else
			{
				Intent i = new Intent(context.getApplicationContext(), MusicService.class);
				i.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
				PendingIntent playButtonPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationTemplate.setOnClickPendingIntent(R.id.notification_play, playButtonPendingIntent);
				mNotificationTemplateSmall.setOnClickPendingIntent(R.id.btn_play_small, playButtonPendingIntent);

				Log.d(TAG, "Next Play/Pause action is - play");
			}


			//SHUFFLE
			Intent shuffleIntent = new Intent(context.getApplicationContext(), MusicService.class);
			shuffleIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
			PendingIntent pendingShuffleIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue(), shuffleIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationTemplate.setOnClickPendingIntent(R.id.notification_shuffle, pendingShuffleIntent);

			//REPEAT
			Intent repeatIntent = new Intent(context.getApplicationContext(), MusicService.class);
			repeatIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.REPEAT.getValue());
			PendingIntent pendingRepeatIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.REPEAT.getValue(), repeatIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationTemplate.setOnClickPendingIntent(R.id.notification_repeat, pendingRepeatIntent);

			//MAIN BUTTON
			Intent mainIntent = new Intent(context.getApplicationContext(), MusicService.class);
			mainIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.MAIN_ACTION.getValue());
			PendingIntent pendingMainIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.MAIN_ACTION.getValue(), mainIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationTemplate.setOnClickPendingIntent(R.id.notification_cover, pendingMainIntent);
			mNotificationTemplateSmall.setOnClickPendingIntent(R.id.notification_cover, pendingMainIntent);

			// During radio playback, previous and next get no new listeners, so those buttons keep
			// any earlier bindings.
			if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) == false)
			{
				//PREV
				Intent prevIntent = new Intent(context.getApplicationContext(), MusicService.class);
				prevIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PREV_ACTION.getValue());
				PendingIntent pendingPrevIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PREV_ACTION.getValue(), prevIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationTemplate.setOnClickPendingIntent(R.id.notification_previous, pendingPrevIntent);
				mNotificationTemplateSmall.setOnClickPendingIntent(R.id.btn_previous_small, pendingPrevIntent);

				//NEXT
				Intent nextIntent = new Intent(context.getApplicationContext(), MusicService.class);
				nextIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue());
				PendingIntent pendingNextIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue(), nextIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationTemplate.setOnClickPendingIntent(R.id.notification_next, pendingNextIntent);
				mNotificationTemplateSmall.setOnClickPendingIntent(R.id.btn_next_small, pendingNextIntent);
			}

			//EXIT
			Intent exitIntent = new Intent(context.getApplicationContext(), MusicService.class);
			exitIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.EXIT.getValue());
			// Gives the same flags as the other buttons; only the version test is written the
			// other way round.
			PendingIntent pendingExitIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.EXIT.getValue(), exitIntent, Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Exit is bound only on the large template; the small layout has no clear button wired
			// here.
			mNotificationTemplate.setOnClickPendingIntent(R.id.notification_clear, pendingExitIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * One RemoteViews for widget_layout is shared by every widget id and every button, so
	 * listeners build up on it. Each button sends a broadcast to MusicManagerWidget with
	 * ACTION_APPWIDGET_UPDATE, the full id array and an INTENT_ACTION value. With no placed
	 * widgets, ids is empty and nothing happens.
	 */
	public static void setWidgetListeners(final Context context)
	{
		try
		{
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			// Lists every placed instance of MusicManagerWidget; each instance gets the same
			// bindings.
			int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicManagerWidget.class));

			for(int id : ids)
			{
				//PLAY/PAUSE
				Intent playPauseIntent = new Intent(context, MusicManagerWidget.class);
				playPauseIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				// Every PendingIntent carries all ids, not just the current one, under
				// EXTRA_APPWIDGET_IDS, the extra an update broadcast expects.
				playPauseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				// The widget always sends PLAY_ACTION whatever the playback state, unlike the
				// notification, which switches between play and pause.
				playPauseIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
				// These broadcast PendingIntents use the same request codes as the notification's
				// service PendingIntents. PendingIntents of different kinds are stored separately,
				// so the two do not replace each other.
				PendingIntent pendingPlayPauseIntent = PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), playPauseIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.btnPlay, pendingPlayPauseIntent);
				// Each updateAppWidget pushes the whole view set as it stands, so the last call in
				// the loop body carries every listener.
				AppWidgetManager.getInstance(context).updateAppWidget(id, remoteViews);

				// During radio playback, next and previous are not bound on the widget, matching
				// the notification.
				if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) == false)
				{
					//NEXT
					Intent nextIntent = new Intent(context, MusicManagerWidget.class);
					nextIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
					nextIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue());
					PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue(), nextIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.btnNext, pendingNextIntent);
					AppWidgetManager.getInstance(context).updateAppWidget(id, remoteViews);

					//PREV
					Intent prevIntent = new Intent(context, MusicManagerWidget.class);
					prevIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
					prevIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.PREV_ACTION.getValue());
					PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.PREV_ACTION.getValue(), prevIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.btnPrevious, pendingPrevIntent);
					AppWidgetManager.getInstance(context).updateAppWidget(id, remoteViews);
				}

				//SHUFFLE
				Intent shuffleIntent = new Intent(context, MusicManagerWidget.class);
				shuffleIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				shuffleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				shuffleIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
				PendingIntent pendingShuffleIntent = PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue(), shuffleIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.btnShuffle, pendingShuffleIntent);
				AppWidgetManager.getInstance(context).updateAppWidget(id, remoteViews);

				//REPEAT
				Intent repeatIntent = new Intent(context, MusicManagerWidget.class);
				repeatIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				repeatIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				repeatIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.REPEAT.getValue());
				PendingIntent pendingRepeatIntent = PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.REPEAT.getValue(), repeatIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.btnRepeat, pendingRepeatIntent);
				AppWidgetManager.getInstance(context).updateAppWidget(id, remoteViews);

				//Album Cover
				Intent albumCoverIntent = new Intent(context, MusicManagerWidget.class);
				albumCoverIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				albumCoverIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				albumCoverIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.MAIN_ACTION.getValue());

				// Gives the same flags as the inline expressions above, computed in two steps.
				int flags = PendingIntent.FLAG_UPDATE_CURRENT;

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
				}

				PendingIntent pendingAlbumCoverIntent = PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.MAIN_ACTION.getValue(), albumCoverIntent, flags);

				remoteViews.setOnClickPendingIntent(R.id.albumCover, pendingAlbumCoverIntent);
				AppWidgetManager.getInstance(context).updateAppWidget(id, remoteViews);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static PendingIntent getActivityPendingIntent(Context context)
	{
		// Opens Main directly: from API 31 a service started by a notification may not start an
		// activity.
		Intent intent = new Intent(context.getApplicationContext(), Main.class);
		// NEW_TASK is needed because the PendingIntent fires from outside any activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fixed request code means repeated calls return the same PendingIntent.
		return PendingIntent.getActivity(context, 432, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Request code 234 differs from the EXIT value used in setNotificationListeners, so this is a
	 * separate PendingIntent record even though the intent is the same.
	 */
	public static PendingIntent getExitPendingIntent(Context context)
	{
		Intent exitIntent = new Intent(context.getApplicationContext(), MusicService.class);
		exitIntent.putExtra(Constants.INTENT_ACTION, Constants.TYPE_CALLBACK.EXIT.getValue());
		return PendingIntent.getService(context, 234, exitIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * On API 26 and up the service is started as a foreground service, so it must call
	 * startForeground within the system time limit or the system stops it; a plain startService
	 * would throw there while the app is in the background. Below API 26 startService is used.
	 */
	public static void startForegroundService(Context context, Intent serviceIntent)
	{
		// Example: on API 29 the O branch calls Context.startForegroundService directly; on API 30
		// and up the call goes through ContextCompat.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			ContextCompat.startForegroundService(context, serviceIntent);
		}

		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			context.startForegroundService(serviceIntent);
		}

		else
		{
			context.startService(serviceIntent);
		}
	}



	/**
	 * The song_id extra is read first, and song_path is used only when song_id is absent. The
	 * string found is tried as an id first, and if that lookup returns null the same string is
	 * tried as a path, so a path stored under song_id still resolves. Returns null when both
	 * extras are missing or neither lookup matches. There is no catch, so a null intent throws.
	 */
	public static Song getSong(Intent intent)
	{
		String idOrPath = intent.getStringExtra("song_id");

		if(idOrPath == null)
		{
			Log.d(TAG, "no extraString 1");
			idOrPath = intent.getStringExtra("song_path");

			if (idOrPath == null)
			{
				Log.d(TAG, "no extraString 2");
				return null;
			}
		}

		// ArrayHelper looks the song up in the loaded song data, so the library must be loaded for
		// a match.
		Song theSong = ArrayHelper.getSongFromId(idOrPath);

		if(theSong == null)
		{
			theSong = ArrayHelper.getSongFromPath(idOrPath);
		}

		if (theSong == null)
		{
			Log.d(TAG, "no song");
			return null;
		}

		return theSong;
	}

	/**
	 * Navigation runs even when prepareAlbum returned early because album_id was missing. In that
	 * case it uses whatever album Constants.currentlySelectedAlbum held before.
	 */
	public static void goAlbum(final WeakReference<Main> main, Intent intent)
	{
		prepareAlbum(main.get(), intent);
		PlayerUiHelper.goSelectedSongAlbum(main, Constants.currentlySelectedAlbum, false);
	}

	/**
	 * Same pattern as goAlbum: prepareArtist stores the artist and PlayerUiHelper opens that
	 * stored value.
	 */
	public static void goArtist(final WeakReference<Main> main, Intent intent)
	{
		prepareArtist(main.get(), intent);
		PlayerUiHelper.goSelectedSongArtist(main, Constants.currentlySelectedArtist, false);
	}

	public static void goGenre(final WeakReference<Main> main, Intent intent)
	{
		prepareGenre(main.get(), intent);
		PlayerUiHelper.goSelectedSongGenre(main, Constants.currentlySelectedGenre, false);
	}

	/**
	 * There is no separate navigation step; preparePlaylist enters the playlist itself through
	 * PlayListsManager.enterPlaylist.
	 */
	public static void goPlaylist(final WeakReference<Main> main, Intent intent, boolean noenter)
	{
		preparePlaylist(main.get(), intent, noenter);
	}



	/**
	 * album_id defaults to -1, and any negative value returns before any static state changes. The
	 * album id is stored before createAlbumGridList runs, which takes no album argument.
	 */
	public static void prepareAlbum(final Context context, Intent intent)
	{
		long albumId = intent.getLongExtra("album_id", -1);
		if(albumId < 0)
		{
			Log.d(TAG, "no extraLong");
			return;
		}
		Constants.currentlySelectedAlbum = albumId;
		MusicService.currentSongsList = ArrayHelper.createAlbumGridList();
		// Assigns a reference, not a copy, so both fields point at one list and a change through
		// either is seen through both.
		MusicService.playingSongsList = MusicService.currentSongsList;
		// Runs after both lists are set, so the shuffle handling sees the new list.
		ArrayHelper.handleShuffleArray(context);
	}

	public static void prepareArtist(final Context context, Intent intent)
	{
		String artist = intent.getStringExtra("artist");
		long albumId = intent.getLongExtra("album_id", -1);
		if(artist == null)
		{
			Log.d(TAG, "no extraString");
			return;
		}
		// Clears the album selection to -1 so an earlier album does not stay selected. A missing
		// album_id stores -1 in currentlySelectedAlbumInArtist.
		Constants.currentlySelectedAlbum = -1;
		Constants.currentlySelectedArtist = artist;
		Constants.currentlySelectedAlbumInArtist = albumId;
		// The artist list is built from the stored artist value, after the three fields above are
		// set.
		MusicService.currentSongsList = ArrayHelper.createArtistAlbumGridList(Constants.currentlySelectedArtist);
		MusicService.playingSongsList = MusicService.currentSongsList;
		ArrayHelper.handleShuffleArray(context);
	}

	public static void prepareGenre(final Context context, Intent intent)
	{
		String genre = intent.getStringExtra("genre");
		if(genre == null)
		{
			Log.d(TAG, "no extraString");
			return;
		}
		Constants.currentlySelectedGenre = genre;
		// Unlike the album and artist builders, the genre list builder takes the context.
		MusicService.currentSongsList = ArrayHelper.createInnerGenreList(context, Constants.currentlySelectedGenre);
		MusicService.playingSongsList = MusicService.currentSongsList;
		ArrayHelper.handleShuffleArray(context);
	}

	/**
	 * Matches playlist_id against each loaded playlist's getId with equals and enters the first
	 * match. If nothing matches, the current playlist selection is left unchanged.
	 */
	public static void preparePlaylist(final Context context, Intent intent, boolean noenter)
	{
		String playlistId = intent.getStringExtra("playlist_id");
		if(playlistId == null)
		{
			Log.d(TAG, "no extraString");
			return;
		}

		// Playlists not loaded yet (a command that starts the app) are loaded first.
		if(MusicService.playLists == null)
		{
			PlayListsManager.getAllPlayLists(context);
		}

		// The list is checked again because loading may leave it null or empty. An empty
		// playlist_id string is skipped here.
		if(MusicService.playLists != null && MusicService.playLists.isEmpty() == false && playlistId != null && playlistId.length() > 0)
		{
			for(PlayList playList : MusicService.playLists)
			{
				if(playList.getId().equals(playlistId))
				{
					Constants.currentlySelectedPlayList = playList;
					// Passes true as the last argument whatever the caller's choice, so entering
					// always uses the same mode.
					PlayListsManager.enterPlaylist(context, Constants.currentlySelectedPlayList.getId(), true);
					break;
				}
			}

		}
	}
}
