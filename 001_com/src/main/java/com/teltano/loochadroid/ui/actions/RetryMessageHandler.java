/*
 * Resends a message whose earlier upload failed, using the failed-job record that the intent's
 * "cache_element" points to. Two kinds of element are accepted: a send record, whose own content
 * list is sent, and a speak message, whose job's text is appended to the job's content list before
 * sending. In both cases, when the job is a CacheSpaceBase whose upload info has isForHome set,
 * the local paths of its CacheFile items go to the bulk file uploader first, and then the job and
 * its contents go to the upload manager.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.FailJobProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.UploadFilesUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * handle resend action
 */

public class RetryMessageHandler implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object message) {
        if (intent.hasExtra("cache_element")) {
            Serializable serializable = intent.getSerializableExtra("cache_element");
            if (serializable instanceof CacheSendSMsg) {
                CacheSendSMsg cacheSendSMsg = (CacheSendSMsg) serializable;
                if (cacheSendSMsg != null) {
                    // The job is looked up by the record's fail_job_id; if no job is stored under
                    // it, nothing is resent.
                    Object cacheSpaceBase = ProcessorFactory.getProcessor(FailJobProcessor.class)
                            .getFailJob(cacheSendSMsg.getFail_job_id());
                    if (cacheSpaceBase != null) {
                        // Contents here come from the send record, not from the stored job.
                        List<Object> message_contents = cacheSendSMsg.getMessage_content().getContentList();
                        if (cacheSpaceBase instanceof CacheSpaceBase) {
                            // Only jobs with isForHome set collect local paths; a content list
                            // without CacheFile entries still passes an empty path list to
                            // startUpload.
                            if (((CacheSpaceBase) cacheSpaceBase).uploadInfo.isForHome) {
                                if (message_contents != null) {
                                    List<String> pathCollection = new ArrayList();
                                    for (Object object : message_contents) {
                                        if (object instanceof CacheFile) {
                                            pathCollection.add(((CacheFile) object).localPath);
                                        }
                                    }
                                    UploadFilesUtil.getInstance().startUpload(pathCollection);
                                }
                            }
                        }
                        // This send has no listener, so this path posts no status event.
                        UploadManager.getInstance().sendMessage(cacheSpaceBase, message_contents);
                    }
                }
            } else if (serializable instanceof CacheSpeakMessage) {
                CacheSpeakMessage cacheSpeakMessage = (CacheSpeakMessage) serializable;
                // A speak message without a fail_job_id has no job to retry and is ignored.
                Long fail_job_id = cacheSpeakMessage.fail_job_id;
                if (fail_job_id != null) {
                    Object cacheSpaceBase = ProcessorFactory.getProcessor(FailJobProcessor.class).getFailJob(fail_job_id);
                    if (cacheSpaceBase != null) {
                        List<Object> message_contents = ((CacheSpaceBase) cacheSpaceBase).getMessage_content().getContentList();
                        // The job's plain text is added as one more content item of type "0", so
                        // it is sent along with the files and other items.
                        MContent mContent = new MContent();
                        mContent.setMessage(((CacheSpaceBase) cacheSpaceBase).getMessage_content().text_message);
                        mContent.setType(String.valueOf(0));
                        message_contents.add(mContent);

                        if (cacheSpaceBase instanceof CacheSpaceBase) {
                            if (((CacheSpaceBase) cacheSpaceBase).uploadInfo.isForHome) {
                                if (message_contents != null) {
                                    List<String> pathCollection = new ArrayList();
                                    for (Object object : message_contents) {
                                        if (object instanceof CacheFile) {
                                            pathCollection.add(((CacheFile) object).localPath);
                                        }
                                    }
                                    UploadFilesUtil.getInstance().startUpload(pathCollection);
                                }
                            }
                        }
                        // The listener posts status 0 only when the upload reports result code 0;
                        // progress is ignored and other results post nothing.
                        UploadManager.getInstance().sendMessage(cacheSpaceBase, message_contents, new UploadListener() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onResult(int resultCode) {
                                if (resultCode == 0) {
                                    EventBus.getDefault().post(new StatusEvent(BroadcastActions.resendMemedaMessageAction, 0));
                                }
                            }
                        });
                        // Status -1 is posted as soon as sendMessage returns, whatever the
                        // upload's outcome.
                        EventBus.getDefault().post(new StatusEvent(BroadcastActions.resendMemedaMessageAction, -1));
                        // The cached space message with the job's message id is then deleted in
                        // the background.
                        ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
                                .deleteByIdAsync(((CacheSpaceBase) cacheSpaceBase).getMessage_id());
                    }
                }
            }
        }
    }
}
