package com.teltano.mvp.presenter.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CameraUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.GalleryPickerPresenter;
import com.teltano.mvp.view.GalleryPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills a GalleryPickerView: at most limitNum files a pick, at most maxNum in the view.
 * The results come back through onActivityResult (32 photos, 33 video, 58 camera).
 */
public class GalleryPickerPresenterImpl extends BasePresenter<Context, GalleryPickerView> implements GalleryPickerPresenter<Context, GalleryPickerView> {
    private int limitNum = 9;
    private int maxNum = Integer.MAX_VALUE;
    private String capturePath;

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Files the next pick may add: the per-pick limit, cut to the room left in the view.
     */
    private int getPickCount() {
        return Math.max(0, Math.min(limitNum, maxNum - getView().getFiles().size()));
    }

    private boolean checkPick() {
        if (!FileUtils.hasStorage(true)) {
            ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard), 0, 1);
            return false;
        }
        if (getPickCount() == 0) {
            ApplicationUtil.showToast(getContext().getString(R.string.string_image_out_limit), 0, 1);
            return false;
        }
        return true;
    }

    @Override
    public void pickMedia() {
        new CustomDialog.Builder(getContext())
                .setItems(new String[]{getContext().getString(R.string.dialog_image), getContext().getString(R.string.dialog_video)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) {
                                    pickPhoto();
                                } else if (which == 1) {
                                    pickVideo();
                                }
                            }
                        })
                .build().show();
    }

    @Override
    public void pickPhoto() {
        if (checkPick()) {
            MediaPicker.openImageSelectLimited((Activity) getContext(), getPickCount(), false, 32, false);
        }
    }

    @Override
    public void takePhoto() {
        if (checkPick()) {
            capturePath = new File(FileUtils.getDiskCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg").getPath();
            CameraUtils.takePhoto((Activity) getContext(), 58, capturePath);
        }
    }

    @Override
    public void pickVideo() {
        if (checkPick()) {
            MediaPicker.openImageSelect((Activity) getContext(), 33);
        }
    }

    @Override
    public void onFileRemoved() {
        getView().setLimitReached(getView().getFiles().size() >= maxNum);
    }

    private void addFiles(List<CacheFile> files) {
        int count = getPickCount();
        if (files.size() > count) {
            files = new ArrayList<CacheFile>(files.subList(0, count));
            ApplicationUtil.showToast(getContext().getString(R.string.max_select_count, maxNum), 0, 1);
        }
        if (!files.isEmpty()) {
            getView().addFiles(files, true);
        }
        getView().setLimitReached(getView().getFiles().size() >= maxNum);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 32:
            case 33: {
                ArrayList<CacheFile> files = data == null ? null : (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (files != null && !files.isEmpty()) {
                    addFiles(requestCode == 33 ? files.subList(0, 1) : files);
                }
            }
            break;
            case 58: {
                if (capturePath != null && new File(capturePath).exists()) {
                    List<CacheFile> files = new ArrayList<CacheFile>();
                    files.add(CacheFile.createLocalCacheFile(capturePath, 2, null));
                    addFiles(files);
                }
            }
            break;
            default:
                break;
        }
    }
}
