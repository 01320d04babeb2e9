// Stand-in for TuSDK's TuSdkResult (photo-edit SDK, not served by any registry): what a component
// or edit page hands back.
package org.lasque.tusdk.core;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

import java.io.File;
import java.util.List;

public class TuSdkResult {
    /** Images picked or saved, in order; null when the result holds a single image. */
    public List<ImageSqlInfo> images;
    public ImageSqlInfo imageSqlInfo;
    public File imageFile;
    public Bitmap image;
    /** The source image's EXIF data, written into the saved file. */
    public ExifInterface metadata;
}
