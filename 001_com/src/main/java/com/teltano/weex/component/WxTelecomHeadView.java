/*
 * Weex container hosting a WxTelecomView; it forwards activity lifecycle calls to the view's
 * presenter and also calls retainFirstChild on resume. Head-height changes, reported in pixels,
 * are rescaled to a 750-wide design and sent to the DOM manager so the node's height follows the
 * view. Scaling assumes a 1080-px width until the first positive measure, then uses the measured
 * width.
 */
package com.teltano.weex.component;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.teltano.loochadroid.ui.view.WxTelecomView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.dom.WXDomTask;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;

@Component(lazyload = false)
public class WxTelecomHeadView extends WXVContainer<RelativeLayout> implements WxTelecomView.HeadChangeListener {
    private WxTelecomView wxTelecomView;
    /**
     * Height in design units most recently posted, or -1 before the first post.
     */
    private int mHeadHeight = -1;
    /**
     * Set once from the first positive measured width divided by 1080; a zero width leaves it
     * unset, so the next measure tries again.
     */
    private float defalutScale = -1;

    public WxTelecomHeadView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected RelativeLayout initComponentHostView(@NonNull Context context) {
        wxTelecomView = new WxTelecomView(context);
        wxTelecomView.setHeadChangeListener(this);
        if(wxTelecomView != null) {
            wxTelecomView.getPresenter().onStart();
            wxTelecomView.getPresenter().onResume();
        }
        return wxTelecomView;
    }

    @Override
    protected MeasureOutput measure(int width, int height) {
        MeasureOutput measure = super.measure(width, height);
        calculateScale(measure.width);
        return measure;
    }

    @Override
    public void onHeadChange(int height) {
        int realHeight = 0;
        if (defalutScale > 0) {
            // With a 720-px measured width the scale is 720/1080, so a 360-px head gives
            // 360*750/720 = 375.
            realHeight = (int) (height*750/(1080*defalutScale));
        } else {
            // Integer fallback before any measure: 360*750/1080 = 250.
            realHeight = height * 750 / 1080;
        }
        // Only a changed height triggers a layout message.
        if (mHeadHeight != realHeight) {
            mHeadHeight = realHeight;
            requestLayout();
        }
    }

    private void calculateScale(int width) {
        if (defalutScale > 0) return;
        float materialWidth = 1080f;
        defalutScale = width * 1.0f / materialWidth;
        // A height taken before the scale existed is divided by it: 250 at scale 720/1080 comes to
        // 374.99..., which truncates to 374, within one unit of the scaled formula.
        if (mHeadHeight > 0 && defalutScale > 0) {
            mHeadHeight = (int) (mHeadHeight / defalutScale);
            requestLayout();
        }
    }

    private void requestLayout() {
//Post the new height to the DOM manager
     Message message = Message.obtain();
        // Sends the component ref plus a style map whose height and defaultHeight are both
        // mHeadHeight, as message code 2 on the DOM manager's queue.
        message.what = 2;
        WXDomTask task = new WXDomTask();
        task.instanceId = getInstanceId();
        task.args = new ArrayList<>();
        task.args.add(getRef());
        JSONObject styles = new JSONObject();
        styles.put("height", mHeadHeight);
        styles.put("defaultHeight", mHeadHeight);
        task.args.add(styles);
        message.obj = task;
        WXSDKManager.getInstance().getWXDomManager().sendMessage(message);
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
        if (wxTelecomView != null) {
            wxTelecomView.getPresenter().onStart();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if(wxTelecomView != null) {
            wxTelecomView.getPresenter().onResume();
            wxTelecomView.retainFirstChild();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (wxTelecomView != null) {
            wxTelecomView.getPresenter().onPause();
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        if (wxTelecomView != null) {
            wxTelecomView.getPresenter().onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (wxTelecomView != null) {
            wxTelecomView.getPresenter().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (wxTelecomView != null) {
            wxTelecomView.getPresenter().onDestroy();
        }
    }
}
