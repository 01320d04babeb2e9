// Stand-in for TuSDK's geev2 TuEditMultipleFragment (photo-edit SDK, not served by any registry):
// the multi-image edit page. It pages through the drafts, lists them as thumbnails, offers the
// adjust, filter and edit entries to its delegate, keeps each draft's edit steps and, on done,
// saves every draft to the SDK's temporary folder.
package org.lasque.tusdk.geev2.impl.components.edit;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class TuEditMultipleFragment extends TuFilterResultFragment {

    public interface TuEditMultipleFragmentDelegate extends TuSdkComponent.TuSdkComponentErrorListener {
        void onTuEditMultipleFragmentAction(TuEditMultipleFragment fragment, TuEditActionType actionType);

        void onTuEditMultipleFragmentAppendImageAction(TuEditMultipleFragment fragment);

        void onTuEditMultipleFragmentEdited(TuEditMultipleFragment fragment, TuSdkResult result);

        boolean onTuEditMultipleFragmentEditedAsync(TuEditMultipleFragment fragment, TuSdkResult result);
    }

    private TuEditMultipleFragmentDelegate delegate;
    private List<TuDraftImageWrap> draftImageList = new ArrayList<TuDraftImageWrap>();
    private int processingDraftIndex = -1;
    private TuDraftImageWrap processingDraftImageWrap;
    private int ratioType = 1;
    private boolean enableAppendImage = true;
    private final Set<TuEditActionType> disabledModules = EnumSet.noneOf(TuEditActionType.class);
    private ViewPager viewPager;
    private LinearLayout imagesWrap;

    protected View.OnClickListener mDraftImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeDraftImageByIndex(imagesWrap.indexOfChild(v), true);
        }
    };

    protected View.OnClickListener mAppendDraftImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (delegate != null) {
                delegate.onTuEditMultipleFragmentAppendImageAction(TuEditMultipleFragment.this);
            }
        }
    };

    public void setDelegate(TuEditMultipleFragmentDelegate delegate) {
        this.delegate = delegate;
        errorListener = delegate;
    }

    public void setDraftImageList(List<TuDraftImageWrap> list) {
        draftImageList = list == null ? new ArrayList<TuDraftImageWrap>() : new ArrayList<TuDraftImageWrap>(list);
    }

    public List<TuDraftImageWrap> getDraftImageList() {
        return draftImageList;
    }

    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
    }

    public void setEnableAppendImage(boolean enable) {
        enableAppendImage = enable;
    }

    public boolean isEnableAppendImage() {
        return enableAppendImage;
    }

    public void disableModule(TuEditActionType type) {
        disabledModules.add(type);
    }

    /** The layout of one page of the pager; 0 for a bare image. */
    public int getPageCellLayoutId() {
        return 0;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public LinearLayout getImagesWrap() {
        return imagesWrap;
    }

    public int getProcessingDraftIndex() {
        return processingDraftIndex;
    }

    public void setProcessingDraftImageIndex(int index) {
        processingDraftIndex = index;
    }

    public void setProcessingDraftImageWrap(TuDraftImageWrap wrap) {
        processingDraftImageWrap = wrap;
    }

    /** The file of the latest step of the draft being edited. */
    public File getLastSteps() {
        return processingDraftImageWrap == null ? null : processingDraftImageWrap.getLastStep();
    }

    /** Adds an edit step's file to the draft being edited. */
    public void appendHistory(File file) {
        if (processingDraftImageWrap == null || file == null) {
            return;
        }
        processingDraftImageWrap.appendStep(file);
        refreshStepStates();
    }

    public void appendDraftImages(List<TuDraftImageWrap> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        draftImageList.addAll(images);
        if (imagesWrap != null) {
            buildDraftImageButtons();
            viewPager.getAdapter().notifyDataSetChanged();
            int index = processingDraftIndex;
            processingDraftIndex = -1;
            changeDraftImageByIndex(Math.max(0, index), false);
        }
    }

    @Override
    protected void buildContentViews(LinearLayout root) {
        viewPager = new ViewPager(getContext());
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new DraftPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeDraftImageByIndex(position, false);
            }
        });
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout actions = new LinearLayout(getContext());
        addActionButton(actions, TuEditActionType.TypeAdjust, "Adjust");
        addActionButton(actions, TuEditActionType.TypeFilter, "Filter");
        addActionButton(actions, TuEditActionType.TypeEdit, "Edit");
        root.addView(actions);

        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        imagesWrap = new LinearLayout(getContext());
        scroll.addView(imagesWrap);
        root.addView(scroll);

        buildDraftImageButtons();
        if (!draftImageList.isEmpty()) {
            changeDraftImageByIndex(Math.max(0, processingDraftIndex), false);
        }
    }

    private void addActionButton(LinearLayout actions, final TuEditActionType type, String label) {
        if (disabledModules.contains(type)) {
            return;
        }
        TuSdkTextButton button = new TuSdkTextButton(getContext());
        button.setText(label);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(0, 24, 0, 24);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null && processingDraftImageWrap != null) {
                    delegate.onTuEditMultipleFragmentAction(TuEditMultipleFragment.this, type);
                }
            }
        });
        actions.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** One thumbnail button a draft, in list order, then the append button. */
    private void buildDraftImageButtons() {
        imagesWrap.removeAllViews();
        int size = TuSdkContext.dip2px(42);
        for (TuDraftImageWrap draft : draftImageList) {
            TuSdkImageButton button = new TuSdkImageButton(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER_CROP);
            button.setImageBitmap(thumbnail(draft));
            button.setOnClickListener(mDraftImageClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = TuSdkContext.dip2px(6);
            imagesWrap.addView(button, params);
        }
        buildAppendDraftImageButton();
    }

    private static Bitmap thumbnail(TuDraftImageWrap draft) {
        Bitmap image = previewBitmap(draft.getLastStep());
        if (image == null) {
            return null;
        }
        int side = TuSdkContext.dip2px(42);
        float scale = (float) side / Math.min(image.getWidth(), image.getHeight());
        return scale >= 1 ? image : Bitmap.createScaledBitmap(image,
                Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)), true);
    }

    protected void buildAppendDraftImageButton() {
        if (!isEnableAppendImage()) {
            return;
        }
        TuSdkTextButton button = new TuSdkTextButton(getContext());
        button.setText("+");
        button.setTextColor(0xFFFFFFFF);
        button.setOnClickListener(mAppendDraftImageClickListener);
        int size = TuSdkContext.dip2px(42);
        imagesWrap.addView(button, new LinearLayout.LayoutParams(size, size));
    }

    public void changeDraftImageByIndex(int idx, boolean isScroll) {
        if (idx == processingDraftIndex || idx < 0 || idx >= draftImageList.size()) {
            return;
        }
        setProcessingDraftImageIndex(idx);
        setProcessingDraftImageWrap(draftImageList.get(idx));
        refreshStepStates();
        if (isScroll) {
            viewPager.setCurrentItem(idx, true);
        }
    }

    /** Shows the latest step of the draft being edited in its page and thumbnail. */
    public void refreshStepStates() {
        if (viewPager == null) {
            return;
        }
        viewPager.getAdapter().notifyDataSetChanged();
        if (processingDraftImageWrap != null && processingDraftIndex >= 0
                && imagesWrap.getChildAt(processingDraftIndex) instanceof ImageView) {
            ((ImageView) imagesWrap.getChildAt(processingDraftIndex)).setImageBitmap(thumbnail(processingDraftImageWrap));
        }
    }

    /** A watermark to draw into saved images; the stand-in offers none. */
    public Object getWaterMarkOption() {
        return null;
    }

    protected void addWaterMarkToImage(Bitmap image) {
    }

    /** Whether the draft must be encoded anew: false for an unedited media-store image. */
    protected boolean prepareSaveDraftImage(TuDraftImageWrap draft) {
        return draft.getLastStep() != null && draft.getOutputImageSqlInfo() == null;
    }

    @Override
    protected void handleCompleteButton() {
        TuSdkResult result = new TuSdkResult();
        result.images = new ArrayList<ImageSqlInfo>();
        saveToTemp(result);
        if (delegate != null && !delegate.onTuEditMultipleFragmentEditedAsync(this, result)) {
            delegate.onTuEditMultipleFragmentEdited(this, result);
        }
    }

    /** Writes every draft's latest image as a jpg into the SDK's temporary folder. */
    @Override
    protected void saveToTemp(TuSdkResult result) {
        for (TuDraftImageWrap draft : draftImageList) {
            if (!prepareSaveDraftImage(draft)) {
                if (draft.getOutputImageSqlInfo() != null) {
                    result.images.add(draft.getOutputImageSqlInfo());
                }
                continue;
            }
            if (canSaveFile() != null) {
                notifyError(result, canSaveFile());
                continue;
            }
            File file = new File(TuSdk.getAppTempPath(),
                    String.format("captureImage_%s.jpg", StringHelper.timeStampString()));
            if (BitmapHelper.saveBitmap(file, draft.getImageNew(), getOutputCompress())) {
                ImageSqlInfo info = new ImageSqlInfo();
                info.path = file.getAbsolutePath();
                result.images.add(info);
            }
            draft.setImage(null);
        }
    }

    private class DraftPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return draftImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(container.getContext());
            if (getPageCellLayoutId() != 0) {
                LayoutInflater.from(container.getContext()).inflate(getPageCellLayoutId(), page, true);
            }
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(previewBitmap(draftImageList.get(position).getLastStep()));
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
