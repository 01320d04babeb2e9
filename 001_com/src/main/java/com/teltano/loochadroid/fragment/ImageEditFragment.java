/*
 * Extends a multi-image editor with an original-quality toggle, a read-retreat toggle, a choice of
 * done-button label and its own step for saving edited drafts to temp files. Callers set
 * readRetreatVisible and doneAsConfirm before the view is built, because onCreateView reads them,
 * and read isReadRetreatChecked after editing. saveToTemp walks the draft list and collects one
 * ImageSqlInfo path per saved draft into result.images. Depending on the draft it keeps an
 * existing output, passes a GIF through, compresses the full image natively when quality is on, or
 * watermarks and saves the edited bitmap. changeDraftImageByIndex and buildAppendDraftImageButton
 * restyle the thumbnail strip.
 */
package com.teltano.loochadroid.fragment;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.ServerSetting;

import java.io.File;

import net.bither.util.NativeUtil;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.core.view.widget.TuSdkNavigatorBar;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.modules.components.ComponentErrorType;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;

public class ImageEditFragment extends TuEditMultipleFragment implements View.OnClickListener{
    TextView qualityView;
    TextView readRetreatView;
    /**
     * When true, the original-quality branch of saveToTemp is taken, and the output compress value
     * is 0 instead of 50.
     */
    boolean qualityEnabled = false;
    boolean readRetreatChecked = false;
    /**
     * Read in onCreateView and again in onResume, so a change made after the view exists shows on
     * the next resume.
     */
    boolean readRetreatVisible = false;
    /**
     * Only read in onCreateView, so it must be set before the view is created to take effect.
     */
    boolean doneAsConfirm = false;

    @Override
    public void navigatorBarCancelAction(TuSdkNavigatorBar.NavigatorBarButtonInterface button) {
        // Cancel closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    public static int getLayoutResId(){
        return R.layout.layout_mutli_edit_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        qualityView = (TextView) view.findViewById(R.id.id_editor_quality);
        readRetreatView = (TextView) view.findViewById(R.id.id_editor_read_retreat);
        readRetreatView.setVisibility(readRetreatVisible?View.VISIBLE:View.GONE);
        qualityView.setOnClickListener(this);
        readRetreatView.setOnClickListener(this);
        if(doneAsConfirm){
            getDoneButton().setText(getResources().getText(R.string.confirm));
        }else{
            getDoneButton().setText(getResources().getString(R.string.message_send));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The icon is chosen from the state before the flip. If the option was unchecked, the
        // select icon is shown and the flag becomes true.
        if(v.getId() == R.id.id_editor_read_retreat){
            readRetreatView.setCompoundDrawablesWithIntrinsicBounds(
                    readRetreatChecked ? R.drawable.ic_read_retreat_normal : R.drawable.ic_edit_select,
                    0,0,0);
            readRetreatChecked= !readRetreatChecked;
        }else if(v.getId() == R.id.id_editor_quality){
            qualityView.setCompoundDrawablesWithIntrinsicBounds(
                    qualityEnabled ? R.drawable.ic_original_normal  : R.drawable.ic_edit_select,
                    0,0,0);
            qualityEnabled = !qualityEnabled;
            // Turning quality on sets compress to 0 and turning it off sets 50. getOutputCompress
            // later feeds this value to the BitmapHelper fallback in saveToTemp.
            setOutputCompress(qualityEnabled?0:50);
        }
    }

    @Override
    public int getPageCellLayoutId() {
        return R.layout.layout_edit_cell_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before onCreateView has assigned the view, so the null check is needed.
        if(readRetreatView != null)
        readRetreatView.setVisibility(readRetreatVisible?View.VISIBLE:View.GONE);
    }

    public boolean isReadRetreatChecked(){
        return readRetreatChecked;
    }

    public void setReadRetreatVisible(boolean visible){
        readRetreatVisible =  visible;
    }

    public void setDoneAsConfirm(boolean confirm) {
        this.doneAsConfirm = confirm;
    }

    @Override
    protected void saveToTemp(final TuSdkResult result) {
        hubStatus(TuSdkContext.getString("lsq_save_saveToTemp"));

        // size is only used for the progress display. The loop condition re-reads the list size on
        // each pass.
        int size = getDraftImageList().size();
        for (int i = 0; i < getDraftImageList().size(); i++) {
            showProgress(size, i);

            TuDraftImageWrap def = getDraftImageList().get(i);
            def.setImage((Bitmap) null);// 内存回收图像字节

            // A draft that needs no new save adds its earlier output, if it has one, and skips all
            // file writing.
            if (!prepareSaveDraftImage(def)) {
                if (def.getOutputImageSqlInfo() != null)
                    result.images.add(def.getOutputImageSqlInfo());
                continue;
            }

            // 检查并且处理文件存储位置提示
            ComponentErrorType errorType = canSaveFile();
            // A storage error is reported for this draft, nothing is added for it, and the loop
            // goes on to the next draft.
            if (errorType != null){
                notifyError(result, errorType);
            }else if (qualityEnabled && def.getTempFilePath()!=null){
                ImageSqlInfo imageInfo;
                // GIF temp files are kept as they are by path; all other files are re-encoded into
                // a fresh timestamped JPEG in the app temp folder.
                if(def.getTempFilePath().getAbsolutePath().toLowerCase().endsWith(".gif")){
                    imageInfo = new ImageSqlInfo();
                    imageInfo.path = def.getTempFilePath().getAbsolutePath();
                }else{
                    File saveFile = new File(TuSdk.getAppTempPath(),
                            String.format("captureImage_%s.jpg", StringHelper.timeStampString()));
                    try{
                        // For extreme aspect ratios this reloads the image from the temp file
                        // instead of using the edited bitmap.
                        Bitmap bitmap = getBitmapForSave(def);
                        if(bitmap != null)
                            NativeUtil.c(bitmap,saveFile.getAbsolutePath());
                        imageInfo = new ImageSqlInfo();
                        // If the native write produced no file, the draft's own temp file path is
                        // used instead.
                        imageInfo.path = saveFile.exists() ? saveFile.getAbsolutePath() : def.getTempFilePath().getAbsolutePath();
                        if(bitmap != null && !bitmap.isRecycled())bitmap.recycle();
                    }catch (Throwable e){
                        e.printStackTrace();
                        imageInfo = new ImageSqlInfo();
                        imageInfo.path = def.getTempFilePath().getAbsolutePath();
                    }
                }
                result.images.add(imageInfo);
            }else if (def.getTempFilePath()!=null && def.getTempFilePath().getAbsolutePath().toLowerCase().endsWith(".gif")){
                ImageSqlInfo imageInfo = new ImageSqlInfo();
                imageInfo.path = def.getTempFilePath().getAbsolutePath();
                result.images.add(imageInfo);
            }else {
                Bitmap bitmap = def.getImageNew();

                // A null edited bitmap adds nothing for this draft.
                if (bitmap != null) {
                    // 添加处理水印
                    if (getWaterMarkOption() != null && bitmap != null) {
                        addWaterMarkToImage(bitmap);
                    }

                    Bitmap bitmapForSave = getBitmapForSave(def);
                    // 技术SDK 生成本地缓存图片
                    File saveFile = new File(TuSdk.getAppTempPath(),
                            String.format("captureImage_%s.jpg", StringHelper.timeStampString()));
                    // 保存图片到本地作为缓存
                    try {
                       // Extreme-ratio images go through native call b and all others through a.
                       // If either throws, BitmapHelper writes the file using the current compress
                       // value.
                       if(isExtremeRatio(def.getImageNew())){
                           NativeUtil.b(bitmapForSave, saveFile.getAbsolutePath());
                       }else{
                           NativeUtil.a(bitmapForSave, saveFile.getAbsolutePath());
                       }
                    }catch (Throwable e){
                        e.printStackTrace();
                        BitmapHelper.saveBitmap(saveFile, bitmapForSave, getOutputCompress());
                    }

                    if (bitmapForSave != null && !bitmapForSave.isRecycled())
                        bitmapForSave.recycle();
                    // The entry is added only if a file actually exists, so a failed save drops
                    // this draft from the result.
                    if (saveFile.exists()) {
                        ImageSqlInfo imageInfo = new ImageSqlInfo();
                        // 保存
                        imageInfo.path = saveFile.getAbsolutePath();
                        result.images.add(imageInfo);
                    }
                }
            }
        }

        // The success notice appears only when at least one path was collected.
        if (result.images.size() > 0)
            hubSuccess(TuSdkContext.getString("lsq_save_saveToTemp_completed"));
    }

    @Override
    protected void buildAppendDraftImageButton()
    {
        // With appending disabled, no add button is placed in the strip.
        if (!isEnableAppendImage()) return;

        // 添加追加图片按钮
        TuSdkTextButton imageButton = new TuSdkTextButton(getContext());
        imageButton.setOnClickListener(mAppendDraftImageClickListener);
        Drawable sourceDrawable = TuSdkContext.getDrawable("lsq_geev2_style_default_btn_add_normal");
        // The add icon is tinted with SRC_OUT using the configured append-image color.
        sourceDrawable.setColorFilter(TuSdkContext.getColor("color_tusdk_append_image"), PorterDuff.Mode.SRC_OUT);
        imageButton.setCompoundDrawablesWithIntrinsicBounds(null,sourceDrawable,null,null);

        // Gives a 30dp square button with a 19dp left margin and 6dp top and bottom margins.
        final int size = TuSdkContext.dip2px(30);
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(size,size);
        margin.leftMargin = TuSdkContext.dip2px(19);
        margin.topMargin = TuSdkContext.dip2px(6);
        margin.bottomMargin = TuSdkContext.dip2px(6);

        imageButton.setLayoutParams(margin);
        // The button goes after the existing thumbnails. changeDraftImageByIndex expects the first
        // children of this wrap to be the draft thumbnails, in list order.
        getImagesWrap().addView(imageButton);
    }

    @Override
    public void changeDraftImageByIndex(int idx, boolean isScroll) {
        // 禁止重复选择
        if (idx == getProcessingDraftIndex() || getDraftImageList() == null || getDraftImageList().size() == 0) return;
        for (int i = 0; i < getDraftImageList().size(); i++) {
            // Child i is cast as the thumbnail for draft i, so the strip must hold one image
            // button per draft ahead of any other child.
            TuSdkImageButton bt = (TuSdkImageButton) getImagesWrap().getChildAt(i);

            if(bt.getDrawable() != null) bt.getDrawable().clearColorFilter();

            // The selected thumbnail loses its click listener so it can't be chosen again. The
            // others keep the draft listener.
            bt.setOnClickListener(i == idx ? null : mDraftImageClickListener);

            if (i == idx){
                bt.setColorFilter(TuSdkContext.getColor("color_tusdk_select_image"), PorterDuff.Mode.SRC_OVER);
                HorizontalScrollView parent = (HorizontalScrollView) getImagesWrap().getParent();
                // Scrolls the strip so the selected thumbnail's left edge sits at the start.
                parent.smoothScrollTo(bt.getLeft(),0);
            }

        }

        // Index, working draft and step states are updated before the pager moves, so the page
        // shown matches the processing draft.
        setProcessingDraftImageIndex(idx);
        setProcessingDraftImageWrap(getDraftImageList().get(idx));
        refreshStepStates();

        if (isScroll){
            // The pager is moved, with animation, only when the caller asks for it.
            getViewPager().setCurrentItem(idx,true);
        }
    }

    /**
     * Uses integer division on both orientations against the server's bitmapRatio. With a ratio of
     * 3, a 3000x1000 image gives 3 and counts as extreme, while 2900x1000 gives 2 and does not. A
     * null bitmap is never extreme.
     */
    private boolean isExtremeRatio(Bitmap bitmap){
        boolean result = false;
        if(bitmap != null){
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int bitmapRatio = ServerSetting.getServerSetting().bitmapRatio;
            if((width/height)>= bitmapRatio || (height/width)>= bitmapRatio){
                result = true;
            }
        }
        return result;
    }

    /**
     * When a temp file exists and the edited bitmap is extreme, the edited bitmap is recycled and
     * the image is reloaded from the temp file. Otherwise the edited bitmap is returned as is.
     */
    private Bitmap getBitmapForSave(TuDraftImageWrap def){
        Bitmap bitmapForSave = def.getImageNew();
        if(def.getTempFilePath() != null && isExtremeRatio(bitmapForSave)){
            if(!bitmapForSave.isRecycled()){
                bitmapForSave.recycle();
            }
            bitmapForSave = BitmapHelper.getBitmap(def.getTempFilePath());
        }
        return bitmapForSave;
    }
}
