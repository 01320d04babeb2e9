/*
 * Turns a press held on an EmptyImageSpan into a callback while keeping ArrowKeyMovementMethod's
 * normal handling. A down event over a span posts message 1, carrying the span and the TextView,
 * delayed by the long-press timeout. Moving past the touch slop or cancelling the gesture removes
 * that message. If the message fires, the handler calls onAttachView on the span with the widget.
 */
package com.teltano.loochadroid.utils;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.drawable.EmptyImageSpan;

public class SpanClickMovementMethod extends ArrowKeyMovementMethod {

    /**
     * Every long-press message goes through this handler, and hasMessages(1) on it tells whether
     * one is pending.
     */
    private Handler handler;
    /**
     * Distances are compared squared so that no square root is needed.
     */
    private int touchSlopSquared;
    /**
     * Kept as a copy because the framework reuses the event objects it delivers.
     */
    private MotionEvent lastDownEvent;

    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * @param handler if specified, tasks will be posted to handler's thread
     *                otherwise to the looper of the calling thread
     */
    public SpanClickMovementMethod(Handler handler) {
        super();
        // The given handler only lends its looper; messages are still handled by SpanClickHandler.
        if (handler != null) {
            this.handler = new SpanClickHandler(handler);
        } else {
            this.handler = new SpanClickHandler();
        }
        ViewConfiguration vc = ViewConfiguration.get(LoochaApplication.getInstance());
        int val = vc.getScaledTouchSlop();
        touchSlopSquared = (val * val);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
        boolean result = false;
        // While a long-press message is pending, a new down does not post a second one.
        boolean spanTagged = handler.hasMessages(1);
        int action = event.getAction();
        int spanLength;
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates: subtract padding, then add scroll.
            // With x=120, left padding 16 and scrollX 0, the layout x is 104.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            EmptyImageSpan[] link = spannable.getSpans(off, off, EmptyImageSpan.class);

            // The previous copy is recycled before being replaced, so only one copied event is
            // held at a time.
            if (lastDownEvent != null) lastDownEvent.recycle();
            lastDownEvent = MotionEvent.obtain(event);

            // getOffsetForHorizontal snaps to the nearest character, so the line-width check stops
            // taps in the blank space right of a line from hitting its last span.
            if (link.length != 0 && action == MotionEvent.ACTION_DOWN &&
                    x <= (int) layout.getLineWidth(line) && !spanTagged) {
                // Only the first span at the offset is used.
                Pair p = new Pair<EmptyImageSpan, TextView>(link[0], widget);
                Message m = handler.obtainMessage(1, p);
                handler.sendMessageDelayed(m, longPressTimeout);
                spanLength = 1;
            } else spanLength = 0;

        } else if (action == MotionEvent.ACTION_MOVE) {
            if (spanTagged) {
                int xDiff = (int) (event.getX() - lastDownEvent.getX());
                int yDiff = (int) (event.getY() - lastDownEvent.getY());

                // With a slop of 8 the limit is 64, so a move of (6, 6) gives 72 and cancels the
                // pending press.
                if (xDiff * xDiff + yDiff * yDiff > touchSlopSquared) {
                    handler.removeMessages(1);
                }
            }
            spanLength = 0;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            handler.removeMessages(1);
            spanLength = 0;
        } else spanLength = 0;

        // The non-short-circuit | means super.onTouchEvent always runs. The result is true when
        // super consumed the event or when this down posted a span message.
        return super.onTouchEvent(widget, spannable, event) | spanLength != 0 || result;
    }

    private static class SpanClickHandler extends Handler {

        SpanClickHandler() {
        }

        SpanClickHandler(Handler handler) {
            super(handler.getLooper());
        }

        /**
         * Only message 1 is ever posted from this class; any other message throws.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof Pair) {
                        Pair<EmptyImageSpan, TextView> pair = (Pair) msg.obj;
                        pair.first.onAttachView(pair.second);
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
