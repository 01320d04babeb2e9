/*
 * Resends a failed comment by looking up its stored fail job by id and passing that job, with the
 * comment's content list, to UploadManager.sendMessage.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.provider.processor.FailJobProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.List;

public class ResendSpaceCommentCommand implements IntentHandler {
    @Override
    public void handle(Intent intent, Context context, Object data) {
        if(intent.hasExtra("cache_element")){
            CacheComment cacheComment = (CacheComment)intent.getSerializableExtra("cache_element");
            if(cacheComment !=null){
                Object object = ProcessorFactory.getProcessor(FailJobProcessor.class).getFailJob(cacheComment.getFail_job_id());
                // Without a stored fail job nothing is resent and no toast is shown.
                if(object!=null){
                    List<Object> list = cacheComment.message_content.getContentList();
                    UploadManager.getInstance().sendMessage(object, list);
                }
            }
        }
    }
}
