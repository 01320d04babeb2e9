/*
 * A RecyclerView whose onLayout wraps the standard layout pass in a try block, printing the stack
 * trace of any Exception thrown there instead of letting it propagate. Its three constructors just
 * pass their arguments to RecyclerView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WrapperRecyclerView extends RecyclerView {
    public WrapperRecyclerView(Context context) {
        super(context);
    }

    public WrapperRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapperRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try{
            super.onLayout(changed, l, t, r, b);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
