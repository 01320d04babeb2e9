/*
 * Retries a failed theme post: it looks up the failed job by the "task_id" extra and, when the job
 * is a theme detail, restarts its file uploads, clears the old failure records and sends the theme
 * again with a status listener. A status event with value -1 is posted for any stored job, even
 * one that is not a theme detail, and nothing happens when no job is stored.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.provider.processor.FailJobProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.StatusEventListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.UploadFilesUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RetryThemeHandler implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if (intent.hasExtra("task_id")) {
            Long taskId = intent.getLongExtra("task_id", 0);
            if (taskId != null) {
                Object themeDetail = ProcessorFactory.getProcessor(FailJobProcessor.class).getFailJob(taskId);
                if (themeDetail != null) {
                    EventBus.getDefault().post(new StatusEvent(BroadcastActions.resendSpeakMessageAction, -1));
                    if(themeDetail instanceof CacheThemeDetail) {
                        ((CacheThemeDetail) themeDetail).setFail_job_id(taskId);
                        List<Object> messageContent = ((CacheThemeDetail) themeDetail).getMessage_content().getContentList();
                        if (messageContent != null) {
                            // Local paths of every CacheFile item are handed to the bulk uploader
                            // before the theme itself is sent.
                            List<String> pathCollection = new ArrayList();
                            for (Object object : messageContent) {
                                if (object instanceof CacheFile) {
                                    pathCollection.add(((CacheFile) object).localPath);
                                }
                            }
                            UploadFilesUtil.getInstance().startUpload(pathCollection);
                        }
                        // The failed job and the cached speak message with the same id are removed
                        // before the send starts, so the store no longer holds the old entry while
                        // the retry runs.
                        ProcessorFactory.getProcessor(FailJobProcessor.class).removeFailJob(taskId);
                        ProcessorFactory.getProcessor(SpeakMessageService.class).deleteSpeakMessage(taskId);
                        UploadManager.getInstance().sendMessage((CacheThemeDetail)themeDetail, messageContent, new StatusEventListener());
                    }
                }
            }
        }
    }
}
