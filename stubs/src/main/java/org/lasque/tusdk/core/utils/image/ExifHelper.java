// Stand-in for TuSDK's ExifHelper (photo-edit SDK, not served by any registry): copies a source
// image's EXIF data into a saved file with android.media.ExifInterface.
package org.lasque.tusdk.core.utils.image;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifHelper {
    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE};

    public static void writeExifInterface(ExifInterface metadata, File file) {
        if (metadata == null || file == null || !file.exists()) {
            return;
        }
        try {
            ExifInterface target = new ExifInterface(file.getAbsolutePath());
            for (String tag : TAGS) {
                String value = metadata.getAttribute(tag);
                if (value != null) {
                    target.setAttribute(tag, value);
                }
            }
            target.saveAttributes();
        } catch (IOException | RuntimeException e) {
            // A file whose format holds no EXIF keeps none.
        }
    }
}
