/*
 * Shrinks images in two ways: getThumbnail decodes a content Uri into a bitmap whose longer side
 * is cut toward 500 pixels, and compressFile rewrites large files as smaller JPEGs in place. Both
 * first decode only the bounds to learn the size, then reopen the source and decode again with a
 * power-of-two inSampleSize. The second stream is needed because the first decode consumes the
 * first one. Any exception is printed and gives a null result, except that compressFile returns
 * small files unchanged.
 */
package managers.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageCompression {
    private static String TAG=ImageCompression.class.getCanonicalName();

    public static Bitmap getThumbnail(Uri uri, Context context){
        Bitmap b=null;
        try {
            Log.d(TAG, "getThumbnail: "+uri);
            InputStream input = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            onlyBoundsOptions.inDither=true;//optional
            onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            input.close();
            // A bounds decode that cannot read the image leaves outWidth and outHeight at -1, so
            // no thumbnail is made.
            if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
                return null;

            int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

            // The division is on ints before widening, so a longer side of 1200 gives 2.0 and 999
            // gives 1.0; sides up to 500 keep a ratio of 1.
            double ratio = (originalSize > 500) ? (originalSize / 500) : 1.0;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
            bitmapOptions.inDither=true;//optional
            bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
            input = context.getContentResolver().openInputStream(uri);
            b = BitmapFactory.decodeStream(input, null, bitmapOptions);
            input.close();
            // If the second decode yields null, this call throws and the catch leaves b null.
            Log.d(TAG, "getThumbnail success: "+b.getByteCount());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }
    /**
     * Rounds the ratio down to a power of two: 6.0 floors to 6 and gives 4, 3.0 gives 2, and
     * anything below 1 gives 0, which is mapped to 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }
    public static File compressFile(File file) {
        try {
            Log.d(TAG, "compressFile: "+file.length());
            // Files under 1 MiB (1048576 bytes) are returned untouched without being decoded.
            if(file.length()< (1024*1024)) {
                Log.d(TAG,"compressFile not needed: "+file.length());
                return file;
            }
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        boundsOptions.inSampleSize = 6;
        FileInputStream inputStream = new FileInputStream(file);
        BitmapFactory.decodeStream(inputStream, null, boundsOptions);
        inputStream.close();
        int scale = 1;
        // Doubles the sample size while both halved sides stay at least 75. For bounds of 600x400:
        // scale 1 gives 300,200 and becomes 2; scale 2 gives 150,100 and becomes 4; at scale 4 the
        // height gives 50, so the loop ends with 4.
        while ((boundsOptions.outWidth / scale / 2 >= 75) && (boundsOptions.outHeight / scale / 2 >= 75)) {
            scale *= 2;
        }

        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
        scaleOptions.inSampleSize = scale;
        inputStream = new FileInputStream(file);
        Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, scaleOptions);
        inputStream.close();
        // A file that decodes to no image is left as it is.
        if (selectedBitmap == null) {
            return null;
        }
        // The JPEG at quality 75 overwrites the original file's bytes, so the caller gets back the
        // same File object with new contents.
        file.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(file);
        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
        outputStream.close();
            Log.d(TAG, "compressFile success: "+file.length());
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
