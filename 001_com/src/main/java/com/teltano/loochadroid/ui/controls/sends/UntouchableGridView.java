package com.teltano.loochadroid.ui.controls.sends;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid page of the emoji pager: it never scrolls by itself, so a drag is left to the pager and
 * only taps and long presses reach the cells.
 */
public class UntouchableGridView extends GridView {

    public UntouchableGridView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
