// Stand-in for TuSDK's BitmapHelper (photo-edit SDK, not served by any registry): decodes and
// writes images with android.graphics. A compress value is the share (0-100) the quality drops:
// 0 keeps full quality.
package org.lasque.tusdk.core.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.lasque.tusdk.core.struct.TuSdkSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    public static Bitmap getBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** The size of the image in the file, read without decoding it; null when it is no image. */
    public static TuSdkSize getBitmapSize(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new TuSdkSize(options.outWidth, options.outHeight);
    }

    public static boolean saveBitmap(File file, Bitmap bitmap, int compress) {
        return save(file, bitmap, Bitmap.CompressFormat.JPEG, compress);
    }

    public static boolean saveBitmapAsPNG(File file, Bitmap bitmap, int compress) {
        return save(file, bitmap, Bitmap.CompressFormat.PNG, compress);
    }

    private static boolean save(File file, Bitmap bitmap, Bitmap.CompressFormat format, int compress) {
        if (file == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        int quality = 100 - Math.max(0, Math.min(100, compress));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
