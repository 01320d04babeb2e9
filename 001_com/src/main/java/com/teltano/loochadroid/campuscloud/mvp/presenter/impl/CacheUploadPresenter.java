/*
 * Lists one user's cached space messages for one activity, paged from the network, and lets the
 * user add a photo or a video that UploadManager sends. initUIData takes the user id, the cached
 * element (whose uploadInfo supplies the activity id) and a template id from the launching intent,
 * then registers a broadcast receiver. The receiver adds a matching message to the view on an
 * upload-file broadcast and removes it on a cover-success broadcast. onActivityResult turns picker
 * results into uploads of uploadElement, and onDestroy unregisters the receiver.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheListPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CacheListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CacheUploadPresenter extends ListDataPresenter<CacheListView<List<CacheSpaceMessage>>> implements CacheListPresenterContract<CacheListView<List<CacheSpaceMessage>>> {

    /**
     * Set only from the cache element's uploadInfo; it is passed with the page index and userId to
     * every page fetch.
     */
    private String activityId;
    /**
     * Defaults to the logged-in user and is replaced by the "userId" intent extra when present.
     */
    private String userId = LoochaCookie.getLoochaUserId();
    /**
     * The cached message passed in by the intent; each upload reuses it and overwrites its message
     * type first (210 for a picked file, 212 for a video).
     */
    private CacheSpaceMessage uploadElement;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; only files strictly larger are refused, so a file of
     * exactly that size is sent.
     */
    private final long maxVideoSize = 20 * 1024 * 1024;

    @Override
    public void initUIData() {
        Intent intent = getContext().getIntent();
        int templateId = 0;
        if (intent != null) {
            if (intent.hasExtra("userId")) {
                userId = intent.getStringExtra("userId");
            }
            if (intent.hasExtra(("cache_element"))) {
                uploadElement = (CacheSpaceMessage) intent.getSerializableExtra("cache_element");
                if (uploadElement != null && uploadElement.uploadInfo != null) {
                    activityId = uploadElement.uploadInfo.activityId;
                }
            }
            if (intent.hasExtra("templateId")) {
                templateId = intent.getIntExtra("templateId", 0);
            }
        }
        // Without an activity id or a user id there is nothing to list, so the screen is closed.
        if (TextUtils.isEmpty(activityId) || TextUtils.isEmpty(userId)) {
            getContext().finish();
        }
        super.initUIData();
        getView().setUserId(userId);
        getView().setTemplateId(templateId);
        // Both actions go to one receiver, which is registered here and unregistered in onDestroy.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(BroadcastActions.uploadFileAction);
        intentFilter.addAction(BroadcastActions.uploadCoverSuccessAction);
        getContext().registerReceiver(uploadReceiver,intentFilter);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).listSpaceMessagesByGroup(getPageIndex(),activityId,userId);
    }


    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> _EntityWrapper) {
        super.onNetDataLoadFinished(_EntityWrapper);
        // Page "0" replaces the list (append false), and any other page appends to it. A null
        // entity leaves the view as it is.
        List<CacheSpaceMessage> data=(List)_EntityWrapper.getEntity();
        if(data!=null){
            if("0".equals(getPageIndex())){
                getView().setItems(data,false);
            }else{
                getView().setItems(data,true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 6) {
                // Request 6 sends only the first picked file, tagged as message type 210.
                ArrayList<CacheFile> files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (files != null && !files.isEmpty()) {
                    List<Object> fileList = new ArrayList<Object>();
                    fileList.add(files.get(0));
                    uploadElement.setMessage_type(210);
                    UploadManager.getInstance().sendMessage(uploadElement, fileList, null);
                }
            } else if (requestCode == 3
                    || requestCode == 4) {
                // handleSelectedVideo runs on this thread, so the progress view is shown before it
                // runs and hidden right after it returns.
                getView().showUploadProgress();
                handleSelectedVideo(data);
                getView().hideUploadProgress();
            }
        }
    }

    private void handleSelectedVideo(final Intent data){
        ArrayList<CacheFile> result = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
        if(result!=null&&!result.isEmpty()){
            CacheFile cf = result.get(0);
            // For example, a 25 MB file exceeds 20,971,520 bytes, so a toast is shown and nothing
            // is sent.
            long size = FileUtils.getFileSize(cf.localPath);
            if (size > maxVideoSize) {
                ToastHelper.showToastWithDuration(getContext(), R.string.learn_pa_video_too_lardge, 0, 1);
            } else {
                List<Object> list = new ArrayList<Object>();
                list.add(cf);
                if(uploadElement!=null) {
                    uploadElement.setMessage_type(212);
                    UploadManager.getInstance().sendMessage(uploadElement, list, null);
                }
            }
        }
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.uploadFileAction.equals(action)) {
                CacheSpaceMessage message=(CacheSpaceMessage)intent.getSerializableExtra("cache_element");
                // Only messages with status 0, space type 0 and message type 210 or 212 are added.
                // The cover-success branch below uses the same filter and removes the item by
                // message id.
                if(message!=null&&message.getStatus()==0&&message.getSpace_type()==0){
                    if(message.getMessage_type()==210||message.getMessage_type()==212)
                        getView().addItem(message);
                }

            }else if(BroadcastActions.uploadCoverSuccessAction.equals(action)){
                CacheSpaceMessage message=(CacheSpaceMessage)intent.getSerializableExtra("cache_element");
                if(message!=null&&message.getStatus()==0&&message.getSpace_type()==0){
                    if(message.getMessage_type()==210||message.getMessage_type()==212)
                        getView().removeItem(message.getMessage_id());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any exception here is printed and ignored.
        try {
            getContext().unregisterReceiver(uploadReceiver);
        }catch (Exception e){e.printStackTrace();}
    }
}
