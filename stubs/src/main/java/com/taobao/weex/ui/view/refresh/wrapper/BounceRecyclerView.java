// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// A frame around the list's recycler view.
package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

public class BounceRecyclerView extends FrameLayout {
    private final RecyclerView innerView;

    public BounceRecyclerView(Context context, int type, int columnCount, float columnGap, int orientation) {
        super(context);
        innerView = new RecyclerView(context);
        innerView.setLayoutManager(columnCount > 1 ? new GridLayoutManager(context, columnCount, orientation, false)
                : new LinearLayoutManager(context, orientation, false));
        addView(innerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public RecyclerView getInnerView() {
        return innerView;
    }
}
