package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.IPhotoPickerPresenter;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.IPhotoPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the image and video pickers for a picker view and hands it the files picked, up to nine
 * in all.
 */
public class PhotoPickerPresenterImpl extends BasePresenter<Context, IPhotoPickerView> implements IPhotoPickerPresenter<Context, IPhotoPickerView> {

    private static final int MAX_FILES = 9;
    private static final int REQUEST_PHOTOS = 32;
    private static final int REQUEST_VIDEO = 33;

    private int slotsLeft() {
        List<CacheFile> files = getView().getFiles();
        return MAX_FILES - (files == null ? 0 : files.size());
    }

    @Override
    public void pickPhotoOrVideo() {
        new CustomDialog.Builder(getContext())
                .setItems(new String[]{getContext().getString(R.string.dialog_image), getContext().getString(R.string.dialog_video)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) {
                                    pickPhoto();
                                } else {
                                    pickVideo();
                                }
                            }
                        }).build().show();
    }

    @Override
    public void pickPhotoFromGallery() {
        if (!getView().isLocked() && slotsLeft() > 0) {
            MediaPicker.openImageSelectLimited((Activity) getContext(), slotsLeft(), false, REQUEST_PHOTOS, false);
        }
    }

    @Override
    public void pickPhoto() {
        pickPhotoFromGallery();
    }

    @Override
    public void pickVideo() {
        if (!getView().isLocked() && slotsLeft() > 0) {
            MediaPicker.openImageSelect((Activity) getContext(), REQUEST_VIDEO);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != REQUEST_PHOTOS && requestCode != REQUEST_VIDEO)) {
            return;
        }
        ArrayList<CacheFile> files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
        if (files != null && !files.isEmpty()) {
            getView().addFiles(files);
        }
    }
}
