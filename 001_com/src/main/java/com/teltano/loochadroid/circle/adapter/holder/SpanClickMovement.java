/*
 * Lets a TextView fire a ClickableSpan on a short tap while leaving long presses unconsumed. A
 * down over a span selects that span's text range. An up over a span either runs its onClick or,
 * if the press lasted past the long-press timeout, returns false. Touches that miss every span
 * clear the selection and go to LinkMovementMethod, as do actions other than down, up and cancel.
 * One shared instance is returned by getInstance.
 */
package com.teltano.loochadroid.circle.adapter.holder;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SpanClickMovement extends LinkMovementMethod {
    private static SpanClickMovement instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        // Starts true so that a down or a short up over a span counts as consumed.
        boolean processOver = true;
        if (action == MotionEvent.ACTION_CANCEL) {
            processOver =  false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates: take away padding, add scroll; e.g.
            // x=50, padding 10, scrollX 30 gives 70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-width range returns every span covering that offset; only the first is used
            // when several overlap.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    long down_at = event.getDownTime();
                    long up_at = event.getEventTime();
                    // a long press is left to the long-click handling
                    if (up_at - down_at >= ViewConfiguration.getLongPressTimeout()) {
                        // E.g. with a 500 ms timeout, a 600 ms hold returns false here, while a
                        // 200 ms tap runs onClick.
                        processOver = false;
                    } else {
                        links[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
            } else {
                Selection.removeSelection(buffer);
                processOver = super.onTouchEvent(widget, buffer, event);
            }
        } else {
            processOver = super.onTouchEvent(widget, buffer, event);
        }
        return processOver;
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new SpanClickMovement();
        return instance;
    }
}
