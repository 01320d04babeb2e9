/*
 * Weex container wrapping a WxAdView whose presenter follows the activity lifecycle; the presenter
 * is started and resumed as soon as the view is built. When the view reports a new head height in
 * pixels, that height is converted to a 750-unit design width and pushed to the Weex DOM as the
 * node's height. The scale comes from the first positive measured width, and a height reported
 * before that is rescaled once the scale is known.
 */
package com.teltano.weex.component;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.teltano.loochadroid.ui.view.WxAdView;
import com.teltano.loochadroid.ui.view.WxTelecomView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.dom.WXDomTask;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;

@Component(lazyload = false)
public class WxTelecomAdView extends WXVContainer<RelativeLayout> implements WxTelecomView.HeadChangeListener {
    private WxAdView mWxAdView;
    /**
     * Last height sent to the DOM, in design units; -1 means none has been sent yet.
     */
    private int mHeadHeight = -1;
    /**
     * Stays non-positive until a positive width is measured; after that, calculateScale returns
     * early and the value is never recomputed.
     */
    private float defalutScale = -1;

    public WxTelecomAdView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected RelativeLayout initComponentHostView(@NonNull Context context) {
        mWxAdView = new WxAdView(context);
        mWxAdView.setOnHeadChangeListener(this);
        if(mWxAdView != null) {
            mWxAdView.getPresenter().onStart();
            mWxAdView.getPresenter().onResume();
        }
        return mWxAdView;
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
            // This equals height*750/measured width, e.g. 270 px at a 540-px width gives
            // 270*750/540 = 375.
            realHeight = (int) (height * 750 / (1080 * defalutScale));
        } else {
            // Before measuring, a 1080-px width is assumed with integer math, so 270 gives
            // 202500/1080 = 187.
            realHeight = height * 750 / 1080;
        }
        // Unchanged heights are not resent to the DOM.
        if (mHeadHeight != realHeight) {
            mHeadHeight = realHeight;
            requestLayout();
        }
    }

    private void calculateScale(int width) {
        if (defalutScale > 0) return;
        float materialWidth = 1080f;
        defalutScale = width * 1.0f / materialWidth;
        // Turns a height computed under the 1080 assumption into the scaled form: at scale 0.5,
        // 187 becomes 374, close to the 375 that the scaled formula gives.
        if (mHeadHeight > 0 && defalutScale > 0) {
            mHeadHeight = (int) (mHeadHeight / defalutScale);
            requestLayout();
        }
    }

    private void requestLayout() {
//Post the new height to the DOM manager
        Message message = Message.obtain();
        // Message code 2 with args [ref, styles] is what goes to the DOM manager, and both height
        // and defaultHeight carry mHeadHeight.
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
        if (mWxAdView != null) {
            mWxAdView.getPresenter().onStart();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if(mWxAdView != null) {
            mWxAdView.getPresenter().onResume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (mWxAdView != null) {
            mWxAdView.getPresenter().onPause();
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        if (mWxAdView != null) {
            mWxAdView.getPresenter().onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWxAdView != null) {
            mWxAdView.getPresenter().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mWxAdView != null) {
            mWxAdView.getPresenter().onDestroy();
        }
    }
}
