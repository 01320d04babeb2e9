package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.cache.CircleMessage;
import com.teltano.loochadroid.circle.cache.CircleMessageAttach;
import com.teltano.loochadroid.circle.presenter.EditTaskPresenter;
import com.teltano.loochadroid.circle.view.EditTaskView;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for publishing a community task. It passes itself to UploadManager as the listener
 * that receives the publish result.
 */
public class TaskPublishPresenter extends BasePresenter2<EditTaskView> implements EditTaskPresenter<EditTaskView>, UploadListener {

    String communityId;
    /**
     * onResult posts to this handler so the progress dialog is dismissed on the main
     * thread, whichever thread reports the result.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissInteractingProgressDialog();
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            communityId = intent.getStringExtra("community_id");
        }
    }

    @Override
    public void publishTask(String content, List<CacheFile> paths, int count, String price) {
        CircleMessage message = new CircleMessage();
        CommunityTask task = new CommunityTask();
        message.communityId = communityId;
        task.count = count;
        // The typed pay (yuan, two decimals at most) is kept in cents, as the task lists show it.
        // A price above Integer.MAX_VALUE cents does not fit the task's int field, so it is not sent.
        long cents = CommonTextUtils.parseMoneyToCents(price);
        if (cents > Integer.MAX_VALUE) {
            SystemUtil.showShortToast(getContext().getString(R.string.str_task_send_fail));
            return;
        }
        task.everyPrice = new Long(cents).intValue();
        task.communityId = communityId;
        message.task = task;

        CircleMessageAttach attach = new CircleMessageAttach();
        attach.type = 131072L;
        attach.attachCount = String.valueOf(count);
        attach.attachPrice = String.valueOf(CommonTextUtils.parseMoneyToCents(price));
        attach.m = content;

        message.attach = attach;
        List<Object> files = new ArrayList<>();
        // paths must not be null; the for-each throws NullPointerException on null.
        for(CacheFile file : paths){
            files.add(file);
        }

        // Shown before sending, and dismissed in onResult for every status.
        showInteractingProgressDialog(R.string.str_process_now);
        UploadManager.getInstance().sendMessage(message, files, this);
    }

    @Override
    public void onProgress(int count) {

    }

    @Override
    public void onResult(int status) {
        mainHandler.post(dismissRunnable);
        // 0 means the task reached the server
        if(status == 0) {
            SystemUtil.showShortToast(getContext().getString(R.string.str_task_send_success));
            getContext().setResult(Activity.RESULT_OK);
            getContext().finish();
        } else {
            // Connectivity is checked when the result arrives, to choose between the network-error
            // message and the generic failure message.
            if(!NetworkUtils.isNetworkConnected(getContext())) {
                SystemUtil.showShortToast(getContext().getString(R.string.network_error_try_later));
            } else {
                SystemUtil.showShortToast(getContext().getString(R.string.str_task_send_fail));
            }
        }
    }
}
