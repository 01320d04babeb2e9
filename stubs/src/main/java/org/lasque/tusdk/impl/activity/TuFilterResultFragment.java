// Stand-in for TuSDK's TuFilterResultFragment (photo-edit SDK, not served by any registry): an edit
// page over one image file with a cancel and a done button. Done saves the (edited) image to the
// SDK's temporary folder and hands the result to the delegate. The SDK's filters and adjustments
// are not rebuilt: those pages give the image back unchanged.
package org.lasque.tusdk.impl.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.view.widget.TuSdkNavigatorBar;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.modules.components.ComponentErrorType;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.io.File;
import java.io.IOException;

public class TuFilterResultFragment extends TuFragment {

    public interface TuFilterResultFragmentDelegate extends TuSdkComponent.TuSdkComponentErrorListener {
        void onTuFilterResultFragmentEdited(TuFilterResultFragment fragment, TuSdkResult result);

        boolean onTuFilterResultFragmentEditedAsync(TuFilterResultFragment fragment, TuSdkResult result);
    }

    private File tempFilePath;
    private int outputCompress;
    private boolean saveToTemp;
    private boolean saveToAlbum;
    private boolean autoRemoveTemp;
    private TuSdkTextButton cancelButton;
    private TuSdkTextButton doneButton;
    private TuFilterResultFragmentDelegate delegate;
    protected TuSdkComponent.TuSdkComponentErrorListener errorListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dispatcherViewClick(v);
        }
    };

    public void setDelegate(TuFilterResultFragmentDelegate delegate) {
        this.delegate = delegate;
        errorListener = delegate;
    }

    public void setTempFilePath(File file) {
        tempFilePath = file;
    }

    public File getTempFilePath() {
        return tempFilePath;
    }

    public void setOutputCompress(int compress) {
        outputCompress = compress;
    }

    public int getOutputCompress() {
        return outputCompress;
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setAutoRemoveTemp(boolean autoRemoveTemp) {
        this.autoRemoveTemp = autoRemoveTemp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF000000);
        root.setClickable(true);
        LinearLayout bar = new LinearLayout(getContext());
        cancelButton = barButton(android.R.string.cancel);
        doneButton = barButton(android.R.string.ok);
        bar.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        if (getRootViewLayoutId() != 0) {
            inflater.inflate(getRootViewLayoutId(), root, true);
        }
        buildContentViews(root);
        return root;
    }

    private TuSdkTextButton barButton(int textId) {
        TuSdkTextButton button = new TuSdkTextButton(getContext());
        button.setId(View.generateViewId());
        button.setText(textId);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(0, 24, 0, 24);
        button.setOnClickListener(clickListener);
        return button;
    }

    /** Adds the page's own views under the bar: here a preview of the image. */
    protected void buildContentViews(LinearLayout root) {
        ImageView preview = new ImageView(getContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(previewBitmap(tempFilePath));
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** The image of the file, decoded at most about 1024 pixels wide or high, for display. */
    protected static Bitmap previewBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public TuSdkTextButton getDoneButton() {
        return doneButton;
    }

    public boolean equalViewIds(View a, View b) {
        return a != null && b != null && a.getId() != View.NO_ID && a.getId() == b.getId();
    }

    protected void dispatcherViewClick(View v) {
        if (equalViewIds(cancelButton, v)) {
            handleBackButton();
        } else if (equalViewIds(doneButton, v)) {
            handleCompleteButton();
        }
    }

    /** Cancel: the pages' owners decide where it leads (navigatorBarCancelAction, overrides). */
    protected void handleBackButton() {
        navigatorBarCancelAction(cancelButton);
    }

    public void navigatorBarCancelAction(TuSdkNavigatorBar.NavigatorBarButtonInterface button) {
    }

    /** Done: builds the result from the image file and saves it where the page is set to. */
    protected void handleCompleteButton() {
        TuSdkResult result = new TuSdkResult();
        result.image = editImage(BitmapHelper.getBitmap(tempFilePath));
        result.metadata = readExif(tempFilePath);
        if (saveToTemp) {
            saveToTemp(result);
        } else {
            result.imageFile = tempFilePath;
        }
        if (result.imageFile != null && result.imageFile.exists()) {
            notifyResult(result);
        }
    }

    private static ExifInterface readExif(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return new ExifInterface(file.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The page's edit of the image; this page keeps it as it is. */
    protected Bitmap editImage(Bitmap image) {
        return image;
    }

    protected void notifyResult(TuSdkResult result) {
        if (delegate != null && !delegate.onTuFilterResultFragmentEditedAsync(this, result)) {
            delegate.onTuFilterResultFragmentEdited(this, result);
        }
    }

    /** Writes result.image as a jpg into the SDK's temporary folder and sets result.imageFile. */
    protected void saveToTemp(TuSdkResult result) {
        if (result == null || result.image == null || canSaveFile() != null) {
            return;
        }
        result.imageFile = new File(TuSdk.getAppTempPath(),
                String.format("captureImage_%s.jpg", StringHelper.timeStampString()));
        BitmapHelper.saveBitmap(result.imageFile, result.image, outputCompress);
        result.image = null;
    }

    /** Null when the SDK's temporary folder can be written. */
    public ComponentErrorType canSaveFile() {
        File dir = TuSdk.getAppTempPath();
        if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
            return ComponentErrorType.TypeStorageUnavailable;
        }
        return null;
    }

    public void notifyError(TuSdkResult result, ComponentErrorType type) {
        hubError(type.name());
        if (errorListener != null) {
            errorListener.onComponentError(this, result, new Error(type.name()));
        }
    }
}
