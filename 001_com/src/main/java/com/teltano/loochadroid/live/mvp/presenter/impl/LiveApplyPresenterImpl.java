/*
 * Runs an application form that needs two photo lists and one video, checks them, and uploads all
 * the files on a background thread. selectedVideo comes from the picker result for request code 33
 * or from a cached presenter, and onStop copies the view's photo lists so that onPageCacheRestored
 * can refill a new instance. Upload failures are written back into CampusSettings and reported
 * through toasts and EventBus events.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.ApplyLivePresenter;
import com.teltano.loochadroid.live.mvp.view.ApplyLiveView;
import com.teltano.loochadroid.model.UploadEvent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.view.GalleryPickerGridView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.UploadFilesUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class LiveApplyPresenterImpl extends BasePresenter2<ApplyLiveView> implements ApplyLivePresenter<ApplyLiveView>{

    /**
     * Filled in onStop; read only from a cached instance in onPageCacheRestored.
     */
    List<CacheFile> identifyPhotos;
    List<CacheFile> personalPhotos;
    /**
     * Null when no video is chosen; it must have a non-empty localPath before uploadAndSubmit
     * runs.
     */
    CacheFile selectedVideo;

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; larger videos are refused before any upload starts.
     */
    private final long maxVideoSize = 100 * 1024 * 1024;
    /**
     * Set to false once an upload is queued; nothing in this class sets it back.
     */
    private boolean submitEnabled = true;

    @Override
    public void initUIData() {
        super.initUIData();
    }

    /**
     * Checks stop at the first gap, so only one toast appears: identity photos first, then
     * personal photos, then the video.
     */
    @Override
    public void submitApplication(final ArrayList<CacheFile> identifyPhotos, final ArrayList<CacheFile> personalPhotos) {
        if(identifyPhotos.size()<= 0){
            ToastHelper.showToastWithDuration(getContext(),R.string.apply_live_type_identify_input,0,1);
        }else if(personalPhotos.size() <= 0){
            ToastHelper.showToastWithDuration(getContext(),R.string.apply_live_type_personalphoto_input,0,1);
        }else if(selectedVideo == null || TextUtils.isEmpty(selectedVideo.localPath)){
            ToastHelper.showToastWithDuration(getContext(),R.string.apply_live_type_identifyvideo_input, 0,1);
        }else{
            uploadAndSubmit(identifyPhotos, personalPhotos);
        }
    }

    /**
     * An oversized video is refused before CampusSettings or submitEnabled change, so the form
     * stays open.
     */
    private void uploadAndSubmit(final ArrayList<CacheFile> identifyFiles, final ArrayList<CacheFile> personalFiles){
        if (FileUtils.getFileSize(selectedVideo.localPath) > maxVideoSize) {
            ToastHelper.showToastWithDuration(getContext(), R.string.learn_pa_video_100m_lardge, 0, 1);
        }else if(!CampusSettings.isAlertFlagSet() && submitEnabled) {
            // Reached only if the CampusSettings alert flag is unset and nothing has been
            // submitted yet; otherwise only the tip toast shows. The flag is cleared before the
            // task is queued, so a repeat tap is blocked.
            this.submitEnabled = false;
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stored before uploading; each failure branch overwrites them with false,
                        // an error code and flag code 4.
                        CampusSettings.saveLiveOrderStatus(true, "");
                        CampusSettings.setFlagByCode(3);
                        // Paths are added in a fixed order: identity files first, personal files
                        // next, the video last. For example, 2 identity and 3 personal photos give
                        // 6 paths, with the video at index 5.
                        List<String> uriList = new ArrayList<>();
                        for(CacheFile cacheFile:identifyFiles) {
                            uriList.add(cacheFile.localPath);
                        }
                        for(CacheFile cacheFile:personalFiles) {
                            uriList.add(cacheFile.localPath);
                        }
                        uriList.add(selectedVideo.localPath);
                        UploadFilesUtil.getInstance().startUpload(uriList);
                        ProcessorFactory.getProcessor(LiveRoomApi.class).uploadImages(identifyFiles, personalFiles, selectedVideo);
                    }catch (HttpRequestStatusException e){
                        // Each failure becomes a code string: the HTTP status code, the
                        // HttpException code, or "-1" for a lost connection. Exception types not
                        // listed here are not caught.
                        CampusSettings.saveLiveOrderStatus(false,e.getStatusCode());
                        CampusSettings.setFlagByCode(4);
                        showUploadResult(e.getStatusCode());
                    }catch (HttpException je){
                        CampusSettings.saveLiveOrderStatus(false,String.valueOf(je.getCode()));
                        CampusSettings.setFlagByCode(4);
                        showUploadResult(String.valueOf(je.getCode()));
                    }catch (ConnectException ce){
                        CampusSettings.saveLiveOrderStatus(false,"-1");
                        CampusSettings.setFlagByCode(4);
                        showUploadResult("-1");
                    }
                }
            });
            // Runs as soon as the task is queued, so the activity finishes while the upload may
            // still be running; showUploadResult therefore shows its toasts with the application
            // context.
            ToastHelper.showToastWithDuration(getContext(), R.string.live_apply_submit_tip, 0, 1);
            getContext().finish();
        }else{
            ToastHelper.showToastWithDuration(getContext(),R.string.live_apply_submit_tip, 0, 1);
        }
    }

    /**
     * Compares errCode as text with "93001" to "93005", each with its own message; "-1" or any
     * other code gets str_action_failed. Both UploadEvents are posted whatever the code.
     */
    private void showUploadResult(String errCode) {
        Context context = LoochaApplication.getInstance().getApplicationContext();
        if (TextUtils.equals(String.valueOf(93001), errCode)) {
            ToastHelper.showToastWithDuration(context,R.string.live_apply_submit_card_fail,0,1);
        } else if (TextUtils.equals(String.valueOf(93002), errCode)) {
            ToastHelper.showToastWithDuration(context,R.string.live_apply_submit_photo_fail,0,1);
        }else if(TextUtils.equals(String.valueOf(93003), errCode)){
            ToastHelper.showToastWithDuration(context,R.string.live_apply_submit_video_fail,0,1);
        }else if(TextUtils.equals(String.valueOf(93004), errCode)){
            ToastHelper.showToastWithDuration(context,R.string.live_apply_submit_auditing,0,1);
        }else if(TextUtils.equals(String.valueOf(93005), errCode)){
            ToastHelper.showToastWithDuration(context,R.string.live_apply_sucess,0,1);
        }else {
            ToastHelper.showToast(context, R.string.str_action_failed, 0);
        }
        EventBus.getDefault().post(new UploadEvent(BroadcastActions.liveRoomSendResultAction, 1,100));
        EventBus.getDefault().post(new UploadEvent(BroadcastActions.uploadFileTotalAction, 0,100));
    }

    /**
     * A chosen video is previewed instead of replaced, so clearVideo must run before another can
     * be picked; request code 33 is matched in onActivityResult.
     */
    @Override
    public void chooseVideo() {
        if (!FileUtils.hasStorage(true)) {
            ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.vr.R.string.no_sdcard), 0, 1);
        } else if (selectedVideo != null) {
            previewVideo();
        } else {
            MediaPicker.openImageSelect(getContext(), 33);
        }
    }

    @Override
    public void previewVideo() {
        if (selectedVideo != null && !TextUtils.isEmpty(selectedVideo.getLocalUrl())) {
            GalleryLauncher.playVideo(getContext(), Uri.parse(selectedVideo.getLocalUrl()), selectedVideo.getUri(), false);
        }
    }

    @Override
    public void clearVideo() {
        selectedVideo = null;
        getView().showVideoApply();
    }

    /**
     * The cast requires a LiveApplyPresenterImpl; a null cache restores nothing. The video is also
     * copied into selectedVideo so that submission and preview can see it.
     */
    @Override
    public void onPageCacheRestored(BasePresenter cachedPresenter) {
        LiveApplyPresenterImpl cachedLiveApplyPresenter = (LiveApplyPresenterImpl) cachedPresenter;
        if (cachedLiveApplyPresenter != null) {
            getView().showFiles(cachedLiveApplyPresenter.identifyPhotos, cachedLiveApplyPresenter.personalPhotos);
            selectedVideo = cachedLiveApplyPresenter.selectedVideo;
            getView().showVideo(cachedLiveApplyPresenter.selectedVideo);
        }
    }

    @Override
    protected boolean needPageDataCache() {
        return true;
    }

    @Override
    public void onStop() {
        // Copied before super.onStop() so that a cached copy of this instance keeps the photos
        // chosen so far.
        identifyPhotos = getView().getIdentifyFiles();
        personalPhotos = getView().getPersonalFiles();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the gallery picker first, whatever its request code, and the
        // addClicked flag on its GalleryPickerGridView is reset.
        if (getView().getPickerPresenter() != null) {
            getView().getPickerPresenter().onActivityResult(requestCode, resultCode, data);
            ((GalleryPickerGridView) getView().getPickerPresenter().getView()).addClicked = false;
        }
        // For request code 33 the first file of "_result_file_list" becomes the video; a missing
        // or empty list keeps the previous choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 33: {
                    ArrayList<CacheFile> fileList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                    if (fileList != null && !fileList.isEmpty()) {
                        selectedVideo = fileList.get(0);
                        getView().showVideo(selectedVideo);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
