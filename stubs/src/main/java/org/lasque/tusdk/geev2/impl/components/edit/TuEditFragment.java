// Stand-in for TuSDK's geev2 TuEditFragment (photo-edit SDK, not served by any registry): the
// single-image edit page; with one crop ratio offered besides the image's own, done cuts the middle
// of the image to it.
package org.lasque.tusdk.geev2.impl.components.edit;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.image.RatioType;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuEditFragment extends TuFilterResultFragment {

    public interface TuGeeV2EditFragmentDelegate extends TuSdkComponent.TuSdkComponentErrorListener {
        void onTuEditFragmentEdited(TuEditFragment fragment, TuSdkResult result);

        boolean onTuEditFragmentEditedAsync(TuEditFragment fragment, TuSdkResult result);
    }

    private TuGeeV2EditFragmentDelegate delegate;
    private int[] ratioTypeList;

    public void setDelegate(TuGeeV2EditFragmentDelegate delegate) {
        this.delegate = delegate;
        errorListener = delegate;
    }

    public void setRatioTypeList(int[] types) {
        ratioTypeList = types;
    }

    @Override
    protected Bitmap editImage(Bitmap image) {
        if (image == null || ratioTypeList == null || ratioTypeList.length != 2) {
            return image;
        }
        float ratio = RatioType.ratio(ratioTypeList[1]);
        if (ratio <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height * ratio) {
            width = Math.max(1, (int) (height * ratio));
        } else {
            height = Math.max(1, (int) (width / ratio));
        }
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
    }

    @Override
    protected void notifyResult(TuSdkResult result) {
        if (delegate != null && !delegate.onTuEditFragmentEditedAsync(this, result)) {
            delegate.onTuEditFragmentEdited(this, result);
        }
    }
}
