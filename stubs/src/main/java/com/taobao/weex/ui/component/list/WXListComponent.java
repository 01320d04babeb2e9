// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// The list tag: its host is a recycler view made by generateListView.
package com.taobao.weex.ui.component.list;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

public class WXListComponent extends WXVContainer<BounceRecyclerView> {
    public static final int TYPE_LINEAR_LAYOUT = 1;

    protected int mLayoutType = TYPE_LINEAR_LAYOUT;
    protected int mColumnCount = 1;
    protected float mColumnGap = 0;
    private final boolean lazy;

    public WXListComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
        super(instance, node, parent);
        this.lazy = lazy;
    }

    @Override
    protected BounceRecyclerView initComponentHostView(Context context) {
        return generateListView(context, OrientationHelper.VERTICAL);
    }

    protected BounceRecyclerView generateListView(Context context, int orientation) {
        return new BounceRecyclerView(context, mLayoutType, mColumnCount, mColumnGap, orientation);
    }
}
