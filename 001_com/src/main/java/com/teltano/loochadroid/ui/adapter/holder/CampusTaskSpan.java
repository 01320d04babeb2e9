/*
 * A clickable text span that, when tapped, hands a new UpdateChecker in silent status mode to the
 * shared normal thread pool, which runs the check.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.text.style.ClickableSpan;
import android.view.View;

import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.utils.executor.ThreadPool;

public class CampusTaskSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {
        ThreadPool.getNormalInstance().execute(new UpdateChecker(AppUpdateChecker.STATUS_SILENT));
    }
}
