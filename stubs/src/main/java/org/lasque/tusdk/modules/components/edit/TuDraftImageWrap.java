// Stand-in for TuSDK's TuDraftImageWrap (photo-edit SDK, not served by any registry): one image of
// the multi-image edit page, with the files its edit steps wrote.
package org.lasque.tusdk.modules.components.edit;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TuDraftImageWrap {
    private File tempFilePath;
    private ImageSqlInfo imageSqlInfo;
    private Bitmap image;
    private final List<File> steps = new ArrayList<File>();

    public void setTempFilePath(File file) {
        tempFilePath = file;
    }

    public File getTempFilePath() {
        return tempFilePath;
    }

    public void setImageSqlInfo(ImageSqlInfo info) {
        imageSqlInfo = info;
    }

    public ImageSqlInfo getImageSqlInfo() {
        return imageSqlInfo;
    }

    /** The media-store image the draft comes out as while it is unedited; null once edited. */
    public ImageSqlInfo getOutputImageSqlInfo() {
        return steps.isEmpty() ? imageSqlInfo : null;
    }

    /** Sets (or with null drops) the decoded image of the latest step. */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** The latest step's image, decoded on first use. */
    public Bitmap getImageNew() {
        if (image == null || image.isRecycled()) {
            image = BitmapHelper.getBitmap(getLastStep());
        }
        return image;
    }

    public void appendStep(File file) {
        if (file != null) {
            steps.add(file);
            image = null;
        }
    }

    /** The file of the latest edit step, else the source file or media-store image. */
    public File getLastStep() {
        if (!steps.isEmpty()) {
            return steps.get(steps.size() - 1);
        }
        if (tempFilePath != null) {
            return tempFilePath;
        }
        return imageSqlInfo == null || imageSqlInfo.path == null ? null : new File(imageSqlInfo.path);
    }
}
