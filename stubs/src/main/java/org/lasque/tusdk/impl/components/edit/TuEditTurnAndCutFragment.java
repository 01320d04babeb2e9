// Stand-in for TuSDK's TuEditTurnAndCutFragment (photo-edit SDK, not served by any registry): the
// cut page; done cuts the middle of the image to the cut size's ratio.
package org.lasque.tusdk.impl.components.edit;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuEditTurnAndCutFragment extends TuFilterResultFragment {

    public interface TuEditTurnAndCutFragmentDelegate extends TuSdkComponent.TuSdkComponentErrorListener {
        void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result);

        boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result);
    }

    private TuEditTurnAndCutFragmentDelegate delegate;
    private TuSdkSize cutSize;

    public void setDelegate(TuEditTurnAndCutFragmentDelegate delegate) {
        this.delegate = delegate;
        errorListener = delegate;
    }

    public void setCutSize(TuSdkSize size) {
        cutSize = size;
    }

    @Override
    protected Bitmap editImage(Bitmap image) {
        if (image == null || cutSize == null || cutSize.width <= 0 || cutSize.height <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // The largest middle part with the cut size's ratio.
        if ((long) width * cutSize.height > (long) height * cutSize.width) {
            width = (int) ((long) height * cutSize.width / cutSize.height);
        } else {
            height = (int) ((long) width * cutSize.height / cutSize.width);
        }
        if (width == image.getWidth() && height == image.getHeight()) {
            return image;
        }
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                Math.max(1, width), Math.max(1, height));
    }

    @Override
    protected void notifyResult(TuSdkResult result) {
        if (delegate != null && !delegate.onTuEditTurnAndCutFragmentEditedAsync(this, result)) {
            delegate.onTuEditTurnAndCutFragmentEdited(this, result);
        }
    }
}
