/*
 * A RelativeLayout that observes MessageNoticeManager for the types in noticeTypes and shows or
 * hides noticeView when notified, posting each change to its own queue. Callers set both public
 * fields. With no types it reports an empty array, and with no noticeView the updates do nothing.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.service.MessageNoticeManager;

public class NoticeObserverRelativeLayout extends RelativeLayout implements MessageNoticeManager.NoticeObserver {
    public TextView noticeView;
    public int[] noticeTypes;
    private boolean noticeVisible;

    public NoticeObserverRelativeLayout(Context context) {
        super(context);
    }

    public NoticeObserverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeObserverRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] getObserverTypes() {
        return noticeTypes != null ? noticeTypes : new int[0];
    }

    @Override
    public void onStatusChanged(boolean hasNoticeMessage) {
        setNoticeVisible(hasNoticeMessage);
    }

    private Runnable updateNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            if (noticeView != null)
                noticeView.setVisibility(noticeVisible ? View.VISIBLE : View.GONE);
        }
    };

    public void setNoticeVisible(boolean visible) {
        noticeVisible = visible;
        // Dropping a pending update before posting keeps only the latest state and lets
        // onStatusChanged come from any thread.
        removeCallbacks(updateNoticeRunnable);
        post(updateNoticeRunnable);
    }
}
