/*
 * Central handler for picking, recording and receiving media files. Pick methods check external
 * storage, then start MediaPicker activities with fixed request codes. onActivityResult routes the
 * returned file list by request code to one of several host-set listeners. Audio recording goes
 * through a lazily built dialog whose finish callback is reposted through a Handler to
 * recordListener. Files from the request-33 path pass through a mobile-data confirmation dialog
 * before reaching the sender. onDestroy drops pending posts and the scanner connection.
 */
package com.teltano.mvp.presenter.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.view.emoji.EmoSelectedListener;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.view.MediaView;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体
 */
public class MediaPresenter<C extends Context,V extends MediaView> extends BasePresenter<C,V> implements com.teltano.mvp.presenter.BasePresenter2<C, V>{
    @SuppressWarnings("unused")
    private static final String TAG = MediaPresenter.class.getSimpleName();

    /**
     * Forwards to the emoji listener, which is stored in basicListener by setEmoSelectedListener;
     * it does nothing if none is set.
     */
    @Override
    public void addFace(FaceObject faceObject) {
        if(basicListener != null){
            basicListener.addFace(faceObject);
        }
    }

    @Override
    public void setEmoSelectedListener(EmoSelectedListener callback) {
        basicListener = callback;
    }

    @Override
    public void showRecordDialog() {
        if (!FileUtils.hasStorage(true)) {
            ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard), 0, 1);
            return;
        }
        // The dialog is built once and reused; recordCallback is attached only at creation.
        if(recordDialog == null){
            recordDialog = new DialogAudioRecord(getContext());
            recordDialog.setRecordListener(recordCallback);
        }
        recordDialog.show();
    }

    @Override
    public void cancelRecording() {
        if(recordDialog != null){
            recordDialog.cancelRecording();
        }
    }

    /**
     * The earlier queued post is removed first, so two quick deliveries give one callback carrying
     * the latest file and length. pendingIndex holds the time length.
     */
    public void deliverFile(CacheFile file, int timeLength) {
        pendingFile = file;
        pendingIndex = timeLength;
        handler.removeCallbacks(notifyRunnable);
        handler.post(notifyRunnable);
    }

    @Override
    public void setRecordListener(DialogAudioRecord.RecordListener listener) {
        this.recordListener = listener;
    }

    @Override
    public void pickMusic() {
        if (!FileUtils.hasStorage(true)) {
            ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard), 0, 1);
            return;
        }
        // Request code 45 comes back to onActivityResult, which passes the first file to
        // notifyPicked. getContext must be an Activity for the cast.
        MediaPicker.openMusicSelect((Activity) getContext(), 45);
    }

    /**
     * The picked music file is reported through fileRemoveListener.onFileRemoved.
     */
    public void notifyPicked(CacheFile file) {
        if (fileRemoveListener != null) {
            fileRemoveListener.onFileRemoved(file);
        }
    }

    @Override
    public void setBasicListener(FileRemoveListener onRemovedListener) {
        this.fileRemoveListener = onRemovedListener;
    }

    @Override
    public void pickImages() {
        if (!FileUtils.hasStorage(true)) {
            ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard), 0, 1);
            return;
        }

        showPicker();
    }

    @Override
    public void checkStorageAndPickOne() {
        if (!FileUtils.hasStorage(true)) {
            ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard), 0, 1);
            return;
        }
        pickOne();
    }

    /**
     * Passed to every launchPicker variant; subclasses override it to allow multi-select.
     */
    public boolean isMultiSelectAllowed(){
        return false;
    }

    /**
     * Maps a pick count to a picker: -1 opens the aspect-limited single picker, 0 shows the
     * over-limit toast, values above 1 open the count-limited picker, 1 opens the snap options,
     * and any other negative value opens the alternate picker. Every picker uses request code 32,
     * handled with code 1 in onActivityResult.
     */
    public void launchPicker(int pickMode){
        boolean shouldCompress = shouldCompress();
        if (pickMode == -1) {
            MediaPicker.openImageSelectAspectLimitedOptions((Activity) getContext(),
                    1,
                    shouldCompress, -1, -1, 32, isMultiSelectAllowed());
            return;
        }else if (pickMode == 0) {
            ApplicationUtil.showToast(getContext().getString(R.string.string_image_out_limit), 0, 1);
            return;
        }else if (pickMode > 1) {
            MediaPicker.openImageSelectLimited((Activity) getContext(), pickMode,
                    shouldCompress, 32, isMultiSelectAllowed());
            return;
        }else if (pickMode == 1) {
            MediaPicker.openImageSelectSnapOptions((Activity) getContext(),
                    shouldCompress,
                    32, isMultiSelectAllowed());
            return;
        }
        MediaPicker.openImageSelectAlt((Activity) getContext(), shouldCompress,32, isMultiSelectAllowed());
    }

    protected boolean shouldCompress(){
        return false;
    }

    /**
     * Default of 1 makes showPicker open the snap-option picker.
     */
    public int getPickCount(){
        return 1;
    }


    @Override
    public void pickVideo() {
        if (!FileUtils.hasStorage(true)) {
            ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard), 0, 1);
            return;
        }
        // Request code 33 returns through onActivityResult to postSelectedFile and then
        // handleFileSelected.
        MediaPicker.openImageSelect((Activity) getContext(), 33);
    }

    /**
     * Opens the same request-33 picker as pickVideo, after the same storage check.
     */
    @Override
    public void onClear() {
        if (!FileUtils.hasStorage(true)) {
            ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard), 0, 1);
            return;
        }
        MediaPicker.openImageSelect((Activity) getContext(), 33);
    }

    /**
     * isSnapChatSelect is ignored here and only matters to overriding subclasses.
     */
    public void notifyMultiPicked(List<CacheFile> files,boolean isSnapChatSelect) {
        if (fileListListener != null) {
            fileListListener.onFilesAdded(files);
        }
    }

    public void notifySinglePicked(CacheFile file,boolean isSnapChatSelect) {
        if (fileListListener != null) {
            fileListListener.onFileAdded(file);
        }
    }

    @Override
    public void setCallback(FileListListener callback) {
        fileListListener = callback;
    }

    /**
     * On a mobile connection before confirmation, the file is stored as the dialog tag and the
     * method returns. Confirming sets trafficConfirmed and re-enters with the tagged file, which
     * now reaches the sender. The flag then stays true for this presenter, so later files skip the
     * dialog. Cancelling drops the file.
     */
    public void handleFileSelected(CacheFile file) {
        // 移动网络下先提示流量，确认后再处理
        if (!trafficConfirmed && NetworkUtils.isMobileConnected(getContext())) {
            trafficConfirmed = false;
            // Built once; only the tag changes per call, so confirming handles the most recent
            // file.
            if (trafficDialog == null) {
                trafficDialog = new CustomDialog.Builder(getContext())
                        .setTextContentRes(R.string.live_traffic_remind_dialog_4)
                        .setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                trafficConfirmed = true;
                                handleFileSelected((CacheFile) trafficDialog.getTag());
                            }
                        })
                        .setNegativeButtonRes(R.string.cancel, null).build();
            }

            trafficDialog.setTag(file);
            // Not cancelable by back or outside touch, so one of the two buttons must be pressed.
            trafficDialog.setCancelable(false);
            trafficDialog.setCanceledOnTouchOutside(false);
            trafficDialog.show();
            return;
        }

        if (this.sender != null) {
            this.sender.onFileChosen(file);
        }
    }

    @Override
    public void setSender(FileChooseListener sender) {
        this.sender = sender;
    }

    /**
     * Item 0 goes through showPicker, so getPickCount still shapes the request; item 1 opens the
     * request-33 picker.
     */
    public void showPickChooser() {
        buildChooserDialog(getContext().getString(R.string.dialog_image_video),
                new String[]{getContext().getString(R.string.dialog_image), getContext().getString(R.string.dialog_video) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                            {
                                showPicker();
                            }
                            break;
                            case 1:
                            {
                                MediaPicker.openImageSelect((Activity) getContext(), 33);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
        ).show();
    }

    public CustomDialog buildChooserDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
        return new CustomDialog.Builder(getContext())
                .setTitle(title)
                .setItems(items, listener)
                .build();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored before data is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<CacheFile> files;
        CacheFile file;
        boolean isSnapChatSelect;
        switch (requestCode) {
            case 1:
            case 32: {
                files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                isSnapChatSelect = data.getBooleanExtra("_photo_snap_chat_select",false);
                if (files == null || files.isEmpty()) {
                    return;
                } else if (files.size() > 1) {
                    notifyMultiPicked(files,isSnapChatSelect);
                } else {
                    notifySinglePicked(files.get(0),isSnapChatSelect);
                }
            }
            break;

            case 3:
            case 33: {
                files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (files == null || files.isEmpty()) {
                    return;
                } else {
                    // Only the first file is used, and it is handled on a later Handler pass
                    // rather than inline.
                    postSelectedFile(files.get(0));
                }
            }
            break;

            case 45:{
                if (data != null) {
                    files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                    if (files != null && files.size() > 0) {
                        notifyPicked(files.get(0));
                    }
                }
            }
            break;

            case 58: {
                if (data != null) {
                    // Builds a local cache file from the path of the returned URI and hands it to
                    // notifyCaptured.
                    file = CacheFile.createLocalCacheFile(MediaPicker.getPathFromUri(data.getData()),2,
                            null);
                    notifyCaptured(file);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removing the queued notifyRunnable keeps recordListener from firing after destroy.
        handler.removeCallbacks(notifyRunnable);
        if(scanner!= null){
            if(scanner.isConnected()){
                scanner.disconnect();
            }
            scanner = null;
        }
        super.onDestroy();
    }

    private MediaScannerConnection scanner;
    /**
     * Defers handleFileSelected to a later pass of the Handler's looper.
     */
    private void postSelectedFile(final CacheFile file){
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleFileSelected(file);
            }
        });
    }

    /**
     * 通知外部处理文件
     * @param file
     */
    public void notifyCaptured(CacheFile file){
        if(  fileSelectListener != null ){
            fileSelectListener.onFileSelected(file);
        }
    }

    /**
     * recordDialog is created lazily. pendingFile and pendingIndex carry values from deliverFile
     * to notifyRunnable.
     */
    DialogAudioRecord recordDialog = null;
    DialogAudioRecord.RecordListener recordListener;
    CacheFile pendingFile;
    int pendingIndex = 0;
    private FileListListener fileListListener;
    private FileRemoveListener fileRemoveListener;
    private FileChooseListener sender;
    private FileSelectListener fileSelectListener;
    private CustomDialog trafficDialog;
    private boolean trafficConfirmed;
    private EmoSelectedListener basicListener;


    /**
     * A finished recording is delivered through the Handler; an error only dismisses the dialog.
     */
    private DialogAudioRecord.RecordListener recordCallback = new DialogAudioRecord.RecordListener() {
        @Override
        public void onRecordFinished(CacheFile cacheFile, int timeLength) {
            deliverFile(cacheFile, timeLength);
        }

        @Override
        public void onRecordError(int errorType) {
            if (recordDialog != null) {
                recordDialog.dismiss();
            }
        }
    };
    /**
     * Reads the pending fields when it runs, not when it is posted, so it reports the latest
     * delivery.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (recordListener != null) {
                recordListener.onRecordFinished(pendingFile, pendingIndex);
            }
        }
    };

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the presenter must
     * be created on a thread that has one.
     */
    private Handler handler = new Handler();;

    /**
     * Returns false while the dialog has never been created.
     */
    @Override
    public boolean isRecordDialogShowing() {
        return recordDialog != null && recordDialog.isShowing();
    }

    /**
     * 显示选择框
     */
    public void showPicker(){
        // Uses getPickCount so subclasses control which picker opens.
        launchPicker(getPickCount());
    }
    /**
     * 选择单个
     */
    public void pickOne(){
        // Forces a count of 1, which opens the snap-option picker.
        launchPicker(1);
    }
}
