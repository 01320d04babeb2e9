/*
 * Cancels a pending job named by the long "task_id" extra: it drops the failed-job record and the
 * cached speak message with the same id, then tells the speak-message service that its data
 * changed. Intents without that extra do nothing.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.provider.processor.FailJobProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

/**
 * handle cancel action
 */

public class CancelTaskHandler implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object message) {
        if (intent.hasExtra("task_id")) {
            Long taskId = intent.getLongExtra("task_id", 0);
            if (taskId != null) {
                ProcessorFactory.getProcessor(FailJobProcessor.class)
                        .removeFailJob(taskId);
                ProcessorFactory.getProcessor(SpeakMessageService.class).deleteSpeakMessage(taskId);
                // The notification comes only after both deletions, so anything reacting to it
                // sees the job and the message already gone.
                ProcessorFactory.getProcessor(SpeakMessageService.class).notifyChanged();
            }
        }
    }
}
