/*
 * A CheckBox that draws a small filled dot in its top-right corner while noticeVisible is set,
 * acting as a MessageNoticeManager observer for the types in noticeTypes. Each constructor builds
 * the paint and reads the initial state from the manager. onStatusChanged stores the new state and
 * requests a redraw only while the view is attached to a window.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.utils.ConvertUtil;

/**
 * 有只能通知的RadioButton
 */
public class NoticeRadioButton extends CheckBox implements MessageNoticeManager.NoticeObserver {

    public int[] noticeTypes;
    private boolean noticeVisible = false;
    private Paint noticePaint;
    private int noticeRadius = ConvertUtil.convertDpToPixel(3);

    public NoticeRadioButton(Context context) {
        super(context);
        int color = context.getResources().getColor(R.color.color_notice_point);
        noticePaint = new Paint();
        noticePaint.setColor(color);//设置画笔的颜色
        noticePaint.setAntiAlias(true);//设置抗锯齿
        noticePaint.setStyle(Paint.Style.FILL);//设置画笔的风格
        // noticeTypes is still null at this point, so this first check uses an empty array; types
        // assigned later take effect only through onStatusChanged.
        noticeVisible = MessageNoticeManager.getInstance().containsAnyType(getObserverTypes());
    }

    public NoticeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = context.getResources().getColor(R.color.color_notice_point);
        noticePaint = new Paint();
        noticePaint.setColor(color);//设置画笔的颜色
        noticePaint.setAntiAlias(true);//设置抗锯齿
        noticePaint.setStyle(Paint.Style.FILL);//设置画笔的风格
        noticeVisible = MessageNoticeManager.getInstance().containsAnyType(getObserverTypes());
    }

    public NoticeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = context.getResources().getColor(R.color.color_notice_point);
        noticePaint = new Paint();
        noticePaint.setColor(color);//设置画笔的颜色
        noticePaint.setAntiAlias(true);//设置抗锯齿
        noticePaint.setStyle(Paint.Style.FILL);//设置画笔的风格
        noticeVisible = MessageNoticeManager.getInstance().containsAnyType(getObserverTypes());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (noticeVisible) {
            // The center sits one radius in from the right edge and from the top, so the dot
            // touches both edges without being clipped.
            canvas.drawCircle(canvas.getWidth() - noticeRadius, noticeRadius, noticeRadius, noticePaint);
        }
    }

    @Override
    public int[] getObserverTypes() {
        return noticeTypes != null ? noticeTypes : new int[0];
    }

    /**
     * Tracks window attachment so that onStatusChanged redraws only while attached; the new state
     * is stored either way and is drawn on the next draw.
     */
    private boolean attached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }


    @Override
    public void onStatusChanged(boolean hasNoticeMessage) {
        noticeVisible = hasNoticeMessage;
        if (attached) {
            // postInvalidate works from a non-UI thread, so notices arriving on any thread can
            // trigger the redraw.
            postInvalidate();
        }
    }
}
