/*
 * Drives the task report screen. It reads enterprise_id and task_id from the launching Intent,
 * loads the task detail and its receiver list, and submits or approves work through
 * CircleServerApi. Each request runs as a static HTTPDataLoader that reads its Bundle, calls the
 * API and routes the EntityWrapper to a handler, which branches on the status code. The fields
 * enterpriseId and taskId are reused by every later request. task stays null until the detail load
 * succeeds.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.ActSelectReport;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.TaskReportContract;
import com.teltano.loochadroid.circle.view.TaskReportView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.TaskReceiveListObj;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Nested loaders reach this presenter through getPresenter() and a cast. Because they are nested
 * classes, Java lets them call its private handlers.
 */
public class TaskReportPresenter extends BasePresenter2<TaskReportView> implements TaskReportContract<TaskReportView> {

    /**
     * enterpriseId and taskId are set in initUIData from Intent extras. They stay null if there
     * was no Intent or extra, and are then sent as null with every request.
     */
    String enterpriseId;
    String taskId;
    /**
     * Assigned only in onTaskLoaded, after a successful detail load with a non-null entity.
     */
    CommunityTask task;

    @Override
    public void initUIData() {
        super.initUIData();
        /** 初始化 **/
        Intent intent = getContext().getIntent();
        // With no Intent, neither loader starts and the fields stay null.
        if(intent != null) {
            enterpriseId = intent.getStringExtra("enterprise_id");
            taskId = intent.getStringExtra("task_id");
            Bundle bundleDes = new Bundle();
            bundleDes.putString("enterprise_id",enterpriseId);
            // The task id goes under "infoId", the key both TaskLoader and ReceiversLoader read.
            // Both loaders share this one Bundle but run under separate ids.
            bundleDes.putString("infoId", taskId);
            restartLoader(R.id.id_report_des, bundleDes, new TaskLoader(getContext(), this));
            restartLoader(R.id.id_report_members, bundleDes, new ReceiversLoader(getContext(), this));
        }
    }

    @Override
    public void executeTask(CommunityTask refundTask) {
        /** 执行任务 **/
        if(!TextUtils.isEmpty(taskId)){
            refundTask.taskId = taskId;
        }
        showInteractingProgressDialog(R.string.loading_please_wait);
        Bundle bundleDes = new Bundle();
        bundleDes.putString("enterprise_id", enterpriseId);
        bundleDes.putSerializable("refund_info", refundTask);
        // Stored with putSerializable, but the value is a String, so ReceiveTaskLoader's getString
        // reads it back.
        bundleDes.putSerializable("task_id", taskId);
        // The progress dialog shown above is dismissed in onReceiveResult, whatever reply arrives.
        restartLoader(R.id.send_editor, bundleDes, new ReceiveTaskLoader(getContext(), this));
    }

    @Override
    public void showUserInfo(UserEntity user) {
        Intent intent  = new Intent();
        intent.setClass(getContext(), AppDelegate.getInstance().getVideoActivity());
        // Only the user's id, name and avatar are passed on, wrapped in a CacheUser.
        intent.putExtra("cache_user", new CacheUser(user.id,user.name,user.avatar));
        getContext().startActivity(intent);
    }

    @Override
    public void onViewClick(int viewId) {
        // task is assigned only by a successful onTaskLoaded, so this branch does nothing until
        // the detail load has finished. Its state travels as a String extra.
        if(viewId == R.id.id_report && task != null){
            /** 提交执行报告 **/
            Intent intent = new Intent(getContext(),ActSelectReport.class);
            intent.putExtra("task_state", String.valueOf(task.state));
            intent.putExtra("community_id",enterpriseId);
            intent.putExtra("task_id", taskId);
            intent.putExtra("cacheContent", task);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void finishTask() {
        // FinishTaskLoader reports to onApplyResult, which dismisses this dialog.
        showInteractingProgressDialog(R.string.loading_please_wait);
        Bundle bundle = new Bundle();
        bundle.putString("enterprise_id",enterpriseId);
        bundle.putSerializable("task_id",taskId);
        restartLoader(R.id.id_apply_manager, bundle, new FinishTaskLoader(getContext(), this));
    }

    /** 任务明细 **/
    static class TaskLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadTask();
        }

        /**
         * Casting to EntityWrapper selects the overload below, so this method does not recurse.
         */
        @Override
        public void onLoadFinished(Loader loader, Object object) {
            onLoadFinished(loader, (EntityWrapper<CommunityTask>)object);
        }

        public TaskLoader(Context context, TaskReportPresenter presenter){
            super(context, presenter);
        }

        /**
         * Unlike the Void loaders, this returns the CommunityTask itself; onTaskLoaded reads it as
         * the wrapper's entity.
         */
        public CommunityTask loadTask() throws ConnectException,HttpException,HttpRequestStatusException{
            Bundle params = getBundleArgs();
            String enterpriseId = params.getString("enterprise_id");
            String taskId = params.getString("infoId");
            /** 读取任务明细 **/
            return ProcessorFactory.getInstance(CircleServerApi.class).getCommunityTask(enterpriseId,taskId);
        }
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((TaskReportPresenter)getPresenter()).onTaskLoaded(loader, wrapper);
        }
    }

    /**
     * On success, task is stored, which enables the report button in onViewClick, and the view
     * shows it. Code 84281 toasts and closes the screen without setting a result. A null wrapper
     * or any other code does nothing.
     */
    void onTaskLoaded(Loader<EntityWrapper<CommunityTask>> loader, EntityWrapper<CommunityTask> wrapper){
        destroyLoader(loader.getId());
        if(wrapper != null){
            if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(0)) && wrapper.getEntity() != null){
                task = wrapper.getEntity();
                getView().showTask(task);
            }else if(TextUtils.equals(wrapper.getStatusCode(), String.valueOf(84281))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_task_not_exist));
                getContext().finish();
            }
        }
    }


    /** 执行人列表 **/
    static class ReceiversLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadReceivers();
        }

        @Override
        public void onLoadFinished(Loader loader, Object object) {
            onLoadFinished(loader, (EntityWrapper<TaskReceiveListObj>)object);
        }

        public ReceiversLoader(Context context, TaskReportPresenter presenter){
            super(context, presenter);
        }

        public TaskReceiveListObj loadReceivers() throws ConnectException,HttpException,HttpRequestStatusException{
            Bundle params = getBundleArgs();
            String taskId = params.getString("infoId");
            // The community id sent to the API is read from the enterprise_id key, so enterpriseId
            // serves as the community id here.
            String communityId = params.getString("enterprise_id");
            return ProcessorFactory.getInstance(CircleServerApi.class).getTaskReceiveList(communityId, taskId, 0);
        }
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((TaskReportPresenter)getPresenter()).onReceiversLoaded(loader, wrapper);
        }
    }

    /**
     * Only a success with a non-null entity updates the view; on any failure the shown list is
     * left unchanged, with no message.
     */
    private void onReceiversLoaded(Loader<EntityWrapper<TaskReceiveListObj>> loader, EntityWrapper<TaskReceiveListObj> wrapper) {
        destroyLoader(loader.getId());
        if(wrapper != null && TextUtils.equals(wrapper.getStatusCode(),String.valueOf(0)) && wrapper.getEntity() != null){
            getView().showReceivers(wrapper.getEntity());
        }
    }

    /** 执行报告 **/
    static class ReceiveTaskLoader extends HTTPDataLoader {
        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return receiveTask();
        }

        @Override
        public void onLoadFinished(Loader loader, Object object) {
            onLoadFinished(loader, (EntityWrapper<Void>)object);
        }

        public ReceiveTaskLoader(Context context, TaskReportPresenter presenter){
            super(context, presenter);
        }

        /**
         * The CommunityTask already carries the presenter's taskId when one was set, and the id is
         * also sent as a separate argument.
         */
        public Void receiveTask() throws ConnectException,HttpException,HttpRequestStatusException{
            Bundle params = getBundleArgs();
            String enterpriseId = params.getString("enterprise_id");
            CommunityTask task = (CommunityTask) params.getSerializable("refund_info");
            String taskId = params.getString("task_id");
            ProcessorFactory.getInstance(CircleServerApi.class).addTask(enterpriseId,task,taskId);
            return null;
        }
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((TaskReportPresenter)getPresenter()).onReceiveResult(loader, wrapper);
        }
    }

    private void onReceiveResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        // Dismissed first so the dialog closes on every outcome, including a null wrapper or an
        // unlisted code, which otherwise show nothing.
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if(wrapper != null){
            if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(0))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_rev_bill_finish));
                getContext().setResult(Activity.RESULT_OK);
                getContext().finish();
            }else if(TextUtils.equals(wrapper.getStatusCode(), String.valueOf(84281))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_task_not_exist));
            }else if(TextUtils.equals(wrapper.getStatusCode(), String.valueOf(84283))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_task_no_enough_people));
            }else if(TextUtils.equals(wrapper.getStatusCode(), String.valueOf(84285))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_task_no_sel_people));
            }else if(TextUtils.equals(wrapper.getStatusCode(), String.valueOf(1))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_operate_fail));
                // Status "1" toasts and restarts ReceiversLoader with the same keys initUIData
                // uses, so the receiver list is fetched again after the failed submit.
                Bundle bundle = new Bundle();
                bundle.putString("enterprise_id", enterpriseId);
                bundle.putString("infoId", taskId);
                restartLoader(R.id.id_report_members, bundle, new ReceiversLoader(getContext(), this));
            }
        }
    }

    /** 完成任务 **/
    static class FinishTaskLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return finishTask();
        }

        @Override
        public void onLoadFinished(Loader loader, Object object) {
            onLoadFinished(loader, (EntityWrapper<Void>)object);
        }

        public FinishTaskLoader(Context context, TaskReportPresenter presenter){
            super(context, presenter);
        }

        public Void finishTask() throws ConnectException,HttpException,HttpRequestStatusException{
            Bundle params = getBundleArgs();
            String enterpriseId = params.getString("enterprise_id");
            String taskId = params.getString("task_id");
            // Sends the ids to approveApply; the reply is handled by onApplyResult.
            ProcessorFactory.getInstance(CircleServerApi.class).approveApply(enterpriseId,taskId);
            return null;
        }
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((TaskReportPresenter)getPresenter()).onApplyResult(loader, wrapper);
        }
    }

    /**
     * Besides success, codes 84281 and 84286 also set RESULT_OK and close the screen, so the
     * caller gets RESULT_OK in those cases too. Codes 84212 and 84287 only toast. Other codes and
     * a null wrapper show nothing beyond dismissing the dialog.
     */
    private void onApplyResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if(wrapper != null){
            if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(0))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_apply_bill_finish));
                getContext().setResult(Activity.RESULT_OK);
                getContext().finish();
            }else if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(84212))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_not_circle_user));
            }else if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(84281))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_task_not_exist));
                getContext().setResult(Activity.RESULT_OK);
                getContext().finish();
            }else if(TextUtils.equals(wrapper.getStatusCode(), String.valueOf(84286))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_task_not_apply));
                getContext().setResult(Activity.RESULT_OK);
                getContext().finish();
            }else if(TextUtils.equals(wrapper.getStatusCode(), String.valueOf(84287))){
                SystemUtil.showShortToast(getContext().getString(R.string.str_already_apply_task));
            }
        }
    }

    @Override
    public void openPhotoGallery(SyncFile image, List<Object> imageList, int x, int y, int width, int height) {
        ArrayList<CacheFile> cacheFileArrayList = new ArrayList<CacheFile>();
        int currentIndex = 0;

        // Only imageList items whose type converts to 3 are added. Every element is cast to
        // SyncFile, so an element of any other class throws ClassCastException.
        for(int location = 0; location < imageList.size(); ++location) {
            SyncFile imageItem = (SyncFile)imageList.get(location);
            if(3 == ConvertUtil.stringToInt(imageItem.type)) {
                cacheFileArrayList.add(CacheFile.createLocalCacheFile(imageItem.local_uri, 3, null));
                if(TextUtils.equals(imageItem.file_id, image.file_id)) {
                    // currentIndex is a position in the filtered list, not in imageList. For [type
                    // 1 A, type 3 B, type 3 C] with image C, the list is [B, C] and the index is
                    // 1. A later item with the same file_id replaces an earlier match, and no
                    // match leaves 0.
                    currentIndex = cacheFileArrayList.size() - 1;
                }
            }
        }

        // With no type-3 items the gallery is not opened and the position arguments are ignored.
        if(!cacheFileArrayList.isEmpty()) {
            Intent intent = new Intent(getContext(), ActPhotoGallery.class);
            intent.putExtra("cacheFileList", cacheFileArrayList);
            intent.putExtra("pic_index", currentIndex);
            intent.putExtra("scaleStartX", x);
            intent.putExtra("scaleStartY", y);
            intent.putExtra("scaleStartViewWidth", width);
            intent.putExtra("scaleStartViewHeight", height);
            getContext().startActivity(intent);
        }
    }
}
