/*
 * Editor screen for a PK post that pairs a recorded voice with pictures, built on the shared PK
 * editor base. inflateStubs fills two of the base layout's stubs and then refreshes the editor
 * views. bindPresenter hands the gallery's presenter to the editor presenter, so it needs
 * galleryPicker to exist already. On submit the voice check runs first and the picture check
 * second. Only when both pass are the picked files stored on the presenter and the base submit
 * called.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.EditorPresenter;
import com.teltano.loochadroid.college.mvp.view.EditorView;
import com.teltano.loochadroid.college.ui.view.PhotoVideoGalleryPickerView;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.view.DeleteListener;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

/**
 * pk声音编辑界面。
 *
 * @see ActSpaceMessageEditorBase
 */
public class ActPKEditorForAudio extends ActPKEditorBase implements DialogAudioRecord.RecordListener, DeleteListener {

    /**
     * Photo-only picker. It is null until inflateStubs runs.
     */
    private PhotoVideoGalleryPickerView galleryPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.string_pk_image);
    }

    @Override
    public void inflateStubs(ViewStub cameraStub, ViewStub locationStub, ViewStub audioEditorStub, ViewStub imageEditorStub, ViewStub tagEditorStub) {
        super.inflateStubs(cameraStub, locationStub, audioEditorStub, imageEditorStub, tagEditorStub);
        // After the base has handled the stubs, the picture editor goes into the audio stub and
        // the voice editor into the image stub.
        inflateImageEditor(audioEditorStub);
        inflateVoiceEditor(imageEditorStub);
        refreshEditorViews();
    }

    private void inflateImageEditor(ViewStub stub) {
        stub.setLayoutResource(R.layout.layout_pkeditor_for_image);
        View view = stub.inflate();
        galleryPicker = (PhotoVideoGalleryPickerView) view.findViewById(R.id.id_gallery);
        galleryPicker.setPhotoEnabled(true);
        galleryPicker.setVideoEnabled(false);
        galleryPicker.setNoCameraPhoto(false);
        // The row height is fixed to 80dp. The cast requires the inflated view's parent to be a
        // LinearLayout; with any other parent it throws ClassCastException.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ((LinearLayout.LayoutParams) params).height = StringUtils.dipToPx(ActPKEditorForAudio.this, 80);
    }

    @Override
    public void bindPresenter(EditorPresenter<EditorView> editorPresenter) {
        super.bindPresenter(editorPresenter);
        // This reads galleryPicker, so inflateStubs must have run before binding.
        editorPresenter.setGalleryPresenter(galleryPicker.getPresenter());
    }

    @Override
    public void submit(int sendNoticeResId) {
        //pk中的图片不能为空
        if (validateVoice()) {
            List<CacheFile> files = galleryPicker.getFiles();
            if (files == null || files.isEmpty()) {
                ToastUtil.show(ActPKEditorForAudio.this, R.string.please_add_pic, 0, 1);
                return;
            }
            ((EditorPresenter<EditorView>) getPresenter()).setImageFiles(files);
            super.submit(sendNoticeResId);
        }
    }

    /**
     * 录制声音验证
     *
     * @return <code>true</code> 验证通过
     */
    protected boolean validateVoice() {
        boolean valid;
        // Validation fails only when the presenter requires a voice and holds none. A missing
        // voice that is not required passes.
        if (getPresenter().isVoiceRequired()
                && getPresenter().getVoice() == null) {
            ToastUtil.show(ActPKEditorForAudio.this, R.string.double_space_no_voice_3, 0, 1);
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }
}
