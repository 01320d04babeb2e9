/*
 * Weex container around a TelecomProgressView that JS drives with speedUpTo and showSpeedUp; the
 * view's speed-up callback goes back to JS as a "speedUp" event. It subscribes to EventBus when
 * the host view is created and turns pay-status CodeEvents into "payComplete" events. It
 * unsubscribes on activity destroy and on component destroy.
 */
package com.teltano.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.ui.view.TelecomProgressView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WxProgressView extends WXVContainer implements TelecomProgressView.SpeedUpListener {
    TelecomProgressView mTelecomProgressView;

    public WxProgressView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        mTelecomProgressView = new TelecomProgressView(context);
        mTelecomProgressView.setEventListener(this);
        try {
            // EventBus throws when a subscriber is registered twice; the catch keeps such an error
            // from stopping view creation.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTelecomProgressView;
    }

    @JSMethod
    public void speedUpTo(Map<String, Object> map) {
        // The map must hold "rate" as an Integer; a missing key or another number type throws
        // here.
        int rate = (int) map.get("rate");
        mTelecomProgressView.setProgressAnimated(rate);
    }

    @JSMethod
    public void showSpeedUp(Map<String, Object> map) {
        boolean showSpeedUp = (boolean) map.get("showSpeedUp");
        mTelecomProgressView.setHasSpeedUp(showSpeedUp);
    }


    @Override
    public void speedUp() {
        fireEvent("speedUp");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent message) {
        // The null check comes first so equals is never called on a missing action;
        // ThreadMode.MAIN delivers this event on the main thread.
        if (message.getAction() != null && message.getAction().equals(BroadcastActions.payStatusAction)) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Code and order id both go to JS as strings, e.g. a code of 1 becomes "1".
            map.put("status", String.valueOf(message.getCode()));
            map.put("orderId", String.valueOf(message.getOrderId()));
            fireEvent(
                    "payComplete", map);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        super.destroy();
    }

}
