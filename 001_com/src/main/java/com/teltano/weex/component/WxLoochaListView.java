/*
 * Weex list component whose RecyclerView pauses Glide image requests while the list moves and
 * resumes them when scrolling goes idle.
 */
package com.teltano.weex.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXListComponent;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

public class WxLoochaListView extends WXListComponent {
    public WxLoochaListView(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }

    @Override
    protected BounceRecyclerView generateListView(Context context, int orientation) {
        BounceRecyclerView listView = new BounceRecyclerView(context, mLayoutType, mColumnCount, mColumnGap, orientation)  ;
        // Clearing first leaves this listener as the only one on the inner view at creation.
        listView.getInnerView().clearOnScrollListeners();
        listView.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both count as not idle, so requests stay paused until the
                // fling ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Context context = WxLoochaListView.this.getContext();
                    // isDestroyed needs API 17, so on older versions and for non-activity contexts
                    // requests resume without the check; a destroyed activity leaves them paused.
                    if(context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity)context).isDestroyed()) {
                        return;
                    }else{
                        Glide.with(WxLoochaListView.this.getContext()).resumeRequests();
                    }
                } else {
                    Glide.with(WxLoochaListView.this.getContext()).pauseRequests();
                }
            }
        });
        return listView;
    }
}
