// Stand-in for the bither libjpeg JNI helper NativeUtil (not served by any registry): writes a
// Bitmap as a jpg with android.graphics instead of the native encoder. a = normal quality, b = for
// very long images (kept sharper), c = full quality.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    public static void a(Bitmap bitmap, String path) {
        save(bitmap, path, 75);
    }

    public static void b(Bitmap bitmap, String path) {
        save(bitmap, path, 90);
    }

    public static void c(Bitmap bitmap, String path) {
        save(bitmap, path, 100);
    }

    private static void save(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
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
