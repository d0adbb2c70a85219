/*
 * Loads, composes and colors the app's cover art. It sets covers on ImageViews through Glide and
 * works out a song's bitmap through a chain of fallbacks: remote link, content Uri, stored file,
 * built-in icon, then the user's default image. Each result is made square through rescaleBitmap.
 * Palette swatches of the art become theme colors, which go to an OnAmbientColorChange listener
 * and, when the "adaptive_colors" preference is on, to the global colors in Constants. Other
 * helpers compose bitmaps into grids or watermarks, scale them, and test colors for lightness.
 */
package managers.UI;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import managers.background.ThreadPoolManager;
import managers.callbacks.OnAmbientColorChange;
import managers.data.MusicPlayingHelper;

import objects.Constants;
import objects.Song;

/**
 * Handles all image presentations
 */
public class ImagesHelper {
	private static String TAG = ImagesHelper.class.getCanonicalName();

	public static void setOneTimeMetaAlbumCover(final Context context, final Song song, final ImageView albumCover) {
		try {
			Log.d(TAG, "Metadata image: " + song.getAlbumArtForDisplay());
			// Clearing the view's earlier request keeps a slower, older load from replacing this
			// cover when it finishes.
			Glide.with(context).clear(albumCover);
			Glide.with(context).load(song.getAlbumArtForDisplay())
					.error(R.mipmap.player_icon_small_color).into(albumCover);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setOneTimeMetaAlbumCoverFromPath(final Context context, final String path,
			final ImageView albumCover) {
		try {
			Log.i(TAG, "setOneTimeMetaAlbumCoverFromPath - " + path);
			Glide.with(context).clear(albumCover);
			// A signature of the current time makes each call's cache key unique, so Glide reads
			// the path again rather than showing a cached image of an older file at the same path.
			Glide.with(context).load(path).fitCenter().signature(new ObjectKey(System.currentTimeMillis()))
					.error(R.mipmap.player_icon_small_color).into(albumCover);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only on Constants.selectedSongToPlay. Any failure, including a null art bitmap, is
	 * dropped silently and leaves the colors as they were.
	 */
	public static void decideLayoutColorsAccordingToSong(final WeakReference<Main> mainWeakReference,
			final OnAmbientColorChange colorChangeListener) {
		Log.d(TAG, "decideLayoutColorsAccordingToSong");
		try {
			if (Constants.selectedSongToPlay == null)
				return;

			Bitmap b = Constants.selectedSongToPlay.getThumbAlbumArtBitmap(mainWeakReference.get());
			decideColorsFromArt(mainWeakReference.get(), colorChangeListener, b);
			Log.d(TAG, "decided Layout Colors According To Song: " + b.getByteCount());

		} catch (Exception e) {
		}
	}

	public static void decideColorsFromArt(final Context context, final OnAmbientColorChange colorChangeListener, Bitmap b) {
		try {
			Log.d(TAG, "decideRadioColorsFromArt: "+b.getByteCount());
			// Palette generates asynchronously, so the listener and the Constants colors change
			// only after this method has returned.
			Palette.from(b)
					.maximumColorCount(6)
					.generate(new Palette.PaletteAsyncListener() {
						@Override
						public void onGenerated(Palette palette) {
							try
							{
								Palette.Swatch dominantSwatch = palette.getDominantSwatch();
								Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
								// With no vibrant swatch the accent matches the background; with
								// no dominant swatch nothing is changed at all.
								if(vibrantSwatch == null){
									vibrantSwatch = dominantSwatch;
								}
								if (dominantSwatch != null) {
									int primaryColor = dominantSwatch.getRgb(); // Our background color, for lack of a better word
									int accentColor = vibrantSwatch.getRgb();
									int textColor = dominantSwatch.getTitleTextColor();

									Log.d(TAG, "onPaletteLoaded backgroundColor:" + primaryColor);
									Log.d(TAG, "onPaletteLoaded primaryTextColor:" + accentColor);
									Log.d(TAG, "onPaletteLoaded secondaryTextColor: " + textColor);

									primaryColor = (primaryColor == 0) ? Constants.primaryBottomColor : primaryColor;
									accentColor = (accentColor == 0) ? Constants.primaryColor : accentColor;
									textColor = (textColor == 0) ? Constants.primaryWidgetColor : textColor;

									// A light background pulls all three colors halfway toward
									// black, so the background, accent and text stay in step.
									if (decideIfTooLight(primaryColor)) {
										primaryColor = ColorUtils.blendARGB(primaryColor, Color.BLACK, 0.5f);
										accentColor = ColorUtils.blendARGB(accentColor, Color.BLACK, 0.5f);
										textColor = ColorUtils.blendARGB(textColor, Color.BLACK, 0.5f);
									}

									// The global colors change only when the preference allows it,
									// but the listener below is told of the new colors either way.
									if (MusicService.localDataBase.getBoolean("adaptive_colors")) {
										Constants.primaryColor = primaryColor;
										Constants.primaryBottomColor = accentColor;
										Constants.primaryWidgetColor = ColorUtils.blendARGB(accentColor, Color.BLACK, 0.25f);
									}

									if (colorChangeListener != null) {
										colorChangeListener.onBackColorChange(primaryColor);
										colorChangeListener.onPrimaryColorChange(accentColor);
										colorChangeListener.onSecondaryColorChange(textColor);
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean decideIfDark(int backgroundColor) {
		try {
			int red = Color.red(backgroundColor);
			int green = Color.green(backgroundColor);
			int blue = Color.blue(backgroundColor);
			// Luma is weighted 0.299, 0.587 and 0.114 and then inverted. For gray 128,128,128 the
			// luma is 128, so the darkness is about 0.498 and the color counts as light. Alpha is
			// ignored.
			double darkness = 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
			if (darkness <= 0.5) {
				return false; // It's a light color
			} else {
				return true; // It's a dark color
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean decideIfTooLight(int backgroundColor) {
		try {
			int red = Color.red(backgroundColor);
			int green = Color.green(backgroundColor);
			int blue = Color.blue(backgroundColor);
			double darkness = 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
			// Uses a strict threshold, like decideIfDark, so a darkness of exactly 0.5 is neither
			// too light here nor dark there.
			if (darkness < 0.5) {
				return true; // It's a light color
			} else {
				return false; // It's a dark color
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static int adjustAlpha(float factor, int color) {
		// Only alpha is scaled, and it is rounded: alpha 255 with factor 0.5 gives 127.5, which
		// rounds to 128.
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	public static Bitmap combineAlbumArt(ArrayList<Bitmap> combineAlbumArtArray) {
		// The first non-null part sets the tile size; an empty list or one with only nulls gives
		// null.
		Bitmap albumArt = null;
		for (Bitmap part : combineAlbumArtArray) {
			if (part != null) {
				albumArt = part;
				break;
			}
		}
		if (albumArt == null)
			return null;
		// 2x2 grid sized from the first available part
		Bitmap bmp = Bitmap.createBitmap(albumArt.getWidth() * 2, albumArt.getHeight() * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		for (int i = 0; i < combineAlbumArtArray.size(); i++) {
			if (combineAlbumArtArray.get(i) != null)
				canvas.drawBitmap(combineAlbumArtArray.get(i), (combineAlbumArtArray.get(i).getWidth() * (i % 2)),
						(combineAlbumArtArray.get(i).getHeight() * (i / 2)), paint);
		}
		return bmp;
	}

	public static Bitmap addWatermark(Bitmap bitmap, Bitmap addedBitmap, float ratioCoverToBitmap) {
		Log.d(TAG, "addWatermark");
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// Your bitmap will be scaled because of this matrix
		float scale = (ratioCoverToBitmap * h) / addedBitmap.getHeight();

		Matrix transform = new Matrix();
		transform.postScale(scale, scale);

		// Compute the bounds of the destination rectangle
		RectF dst = new RectF(0, 0, addedBitmap.getWidth(), addedBitmap.getHeight());
		transform.mapRect(dst);

		// Now translate the destination in the bottom right corner
		float translateRight = w - dst.width();
		float translateBottom = h - dst.height();
		transform.postTranslate(translateRight, translateBottom);

		canvas.drawBitmap(addedBitmap, transform, paint);

		return result;
	}

	public static Bitmap widgetScaleDownBitmap(Context context, Bitmap photo, int newHeightDP) {
		float densityMultiplier = context.getResources().getDisplayMetrics().density;

		// Turns dp into pixels and keeps the aspect ratio: at density 2, 64 dp gives 128 px high,
		// and a 300x200 photo gets a width of 192.
		int h = (int) (newHeightDP * densityMultiplier);
		int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));

		return Bitmap.createScaledBitmap(photo, w, h, true);
	}

	public static Bitmap loadImageFromStorage(String path) {
		try {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap b = BitmapFactory.decodeFile(path, bmOptions);
			// decodeFile returns null for an unreadable file, so this call throws and the catch
			// turns it into null.
			Log.d(TAG,"loadImageFromStorage: "+b.getByteCount());
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The cover a song without art shows, as getSongBitmap ends: the default image chosen in the
	 * menu, else the app icon.
	 */
	public static Object getDefaultCover() {
		String defaultImage = MusicService.localDataBase.getString("default_image");
		// The result is either the stored path String or the Integer mipmap id, so a caller must
		// accept both kinds.
		return defaultImage != null && defaultImage.length() > 0 ? defaultImage : (Object) R.mipmap.player_icon_small_color;
	}

	/**
	 * Resolves art for a song and returns it through rescaleBitmap, which crops it square and,
	 * when clampSize is set, cuts its size down. A remote load blocks on Glide's submit().get(),
	 * which Glide refuses on the main thread.
	 */
	public static Bitmap getSongBitmap(final Context context, final Song song, boolean clampSize) {
		if (song == null)
			return null;
		Log.d(TAG, "getSongBitmap: "+song.getPath());
		Bitmap loadSongArt = null;
		try {
			// remote art link
			if ((song.getAlbumArtLink() != null && song.getAlbumArtLink().contains("http"))) {
				try {
					loadSongArt = Glide.with(context)
							.asBitmap()
							.load((song.getAlbumArtLink() != null) ? song.getAlbumArtLink() : song.getAlbumArtUri())
							.centerCrop()
							.error(R.drawable.ic_radio_432)
							.submit().get();
				} catch (Exception e) {
					// The link is cleared on this song and on the selected song before recursing,
					// so the retry takes the local branch and cannot loop.
					song.setAlbumArtLink(null);
					if (Constants.selectedSongToPlay != null) {
						Constants.selectedSongToPlay.setAlbumArtLink(null);
					}
					// Without the link, the song's local art or the built-in icon is used.
					return getSongBitmap(context, song, clampSize);
				}
				// A null or recycled remote result skips to the default-image step below.
				if (loadSongArt != null && !loadSongArt.isRecycled())
					return rescaleBitmap(clampSize, loadSongArt);
			} else {
				try {
					// if a local art, try to load custom art from directory
					if (song.getCleanAlbumArtUri() != null) {
						// This decode is always clamped to 75x75, whatever clampSize is.
						loadSongArt = getBitmap(context.getContentResolver(),
								song.getAlbumArtUri(), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// A stored file path, when present, replaces whatever the Uri produced.
					if (song.getCleanAlbumArt() != null) {
						loadSongArt = loadImageFromStorage(song.getCleanAlbumArt());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loadSongArt != null && !loadSongArt.isRecycled()) {
					Log.d(TAG, "getSongBitmap from link: " + loadSongArt.getByteCount());
					return rescaleBitmap(clampSize, loadSongArt);
				}
				// no usable art, fall back to the built-in icon
				try {
					if (!(loadSongArt != null && loadSongArt.getByteCount() > 0 && !loadSongArt.isRecycled())) {
						Log.d(TAG, "No Art - " + song.getTitle());
						// Radio sources get the radio icon; anything else gets the app icon. Both
						// links are cleared so later calls do not try the remote art again.
						if (MusicPlayingHelper.isRadioActive(song, TAG)) {
							loadSongArt = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_radio_432_small)).getBitmap();
						} else {
							loadSongArt = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.player_icon_small_color)).getBitmap();
						}
						loadSongArt = rescaleBitmap(clampSize, loadSongArt);
						song.setAlbumArtLink(null);
						if (Constants.selectedSongToPlay != null) {
							Constants.selectedSongToPlay.setAlbumArtLink(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An unexpected failure returns whatever was loaded so far, without rescaling.
			return loadSongArt;
		}
		try {
			// A default image from the preferences replaces the built-in icon; if it fails to
			// load, the icon is kept.
			if (MusicService.localDataBase.getString("default_image") != null && MusicService.localDataBase.getString("default_image").length() > 0) {
				loadSongArt = loadImageFromStorage(MusicService.localDataBase.getString("default_image"));
			}
		} catch (Exception e) {
		}
		if (loadSongArt != null && !loadSongArt.isRecycled())
			return rescaleBitmap(clampSize, loadSongArt);
		return loadSongArt;
	}

	public static final Bitmap getBitmap(ContentResolver cr, Uri url, final boolean clampSize) {
		if(url == null) {
			return null;
		}
		Bitmap bm = null;
		InputStream stream = null;
		try {
			Log.d(TAG, "getBitmap " + url.getPath());
			stream = cr.openInputStream(url);
			if(stream == null){
				return null;
			}
			// Clamping scales to a fixed 75x75 square, not keeping the aspect ratio. A stream that
			// will not decode makes createScaledBitmap throw, and the catch returns null.
			if (clampSize) {
				Bitmap bt = BitmapFactory.decodeStream(stream);
				int heightWidth = 75;
				bm = Bitmap.createScaledBitmap(bt, heightWidth, heightWidth, true);
			} else {
				bm = BitmapFactory.decodeStream(stream);
			}
			stream.close();
		} catch (Exception e) {
			// The stream is closed here too, so a failed decode does not leave it open.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception ignored) {
			}
			return null;
		}
		return bm;
	}

	public static Bitmap rescaleBitmap(boolean rescale, Bitmap thisSongArt) {
		Bitmap croppedArt = thisSongArt;
		try {
			// rescale
			for (int downScales = 0; downScales < 4; downScales++)
				if (rescale && thisSongArt.getByteCount() > 71000) {
					thisSongArt = Bitmap.createScaledBitmap(thisSongArt, thisSongArt.getWidth() / 2, thisSongArt.getHeight() / 2, true);
					Log.d(TAG, "Song Art Part Down Sample");
				}
			// crop
			if (thisSongArt.getWidth() >= thisSongArt.getHeight()) {
				croppedArt = Bitmap.createBitmap(thisSongArt, thisSongArt.getWidth() / 2 - thisSongArt.getHeight() / 2, 0, thisSongArt.getHeight(), thisSongArt.getHeight());
			} else {
				croppedArt = Bitmap.createBitmap(thisSongArt, 0, thisSongArt.getHeight() / 2 - thisSongArt.getWidth() / 2, thisSongArt.getWidth(), thisSongArt.getWidth());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the possibly halved but uncropped bitmap is returned.
			croppedArt = thisSongArt;
		}
		return croppedArt;
	}

	public static void clearGlideMemory(final Context context) {
		try {
			Glide.get(context).clearMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Glide clears its memory cache only on the main thread and its disk cache only off
			// it, so the disk part runs as a pool task.
			ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
				@Override
				public void run() {
					try {
						Glide.get(context).clearDiskCache();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
