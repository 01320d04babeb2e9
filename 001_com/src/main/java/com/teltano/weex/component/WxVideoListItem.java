/*
 * Weex container hosting a VideoListItem fed from the JSON "src" prop, which also ties the shared
 * VideoPlayerManager's current player to the activity. Back first leaves full-screen or
 * tiny-screen mode. Pause remembers whether playback was running, and resume restarts it only in
 * that case. Stop pauses the current player and destroy releases it.
 */
package com.teltano.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.model.server.campus.NewHomePage;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.ui.widget.VideoListItem;
import com.teltano.loochadroid.utils.JsonUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class WxVideoListItem extends WXVContainer {
    VideoListItem mItem;
    /**
     * Set on each pause from the current player's playing state; if no player is current, it keeps
     * its last value.
     */
    private boolean autoStart = false;

    public WxVideoListItem(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        mItem = new VideoListItem(context);
        return mItem;
    }

    @WXComponentProp(name = "src")
    public void setData(String data) {
        // mItem is created in initComponentHostView, so this relies on the host view existing when
        // src is applied; the JSON is mapped to NewHomePage and then to the CacheWaterfall form
        // that the item takes.
        NewHomePage page = JsonUtil.getObject(data, NewHomePage.class);
        CacheWaterfall waterfall = new CacheWaterfall();
        waterfall.parserElement(page);
        mItem.setData(waterfall);
    }

    @Override
    public boolean onActivityBack() {
        if (VideoPlayerManager.getInstance().getCurrentPlayer() != null) {
            // The exit call's result becomes this method's return value, so super.onActivityBack
            // is skipped in these modes.
            if (VideoPlayerManager.getInstance().getCurrentPlayer().isFullScreen())
                return VideoPlayerManager.getInstance().getCurrentPlayer().exitFullScreen();
            if (VideoPlayerManager.getInstance().getCurrentPlayer().isTinyScreen())
                return VideoPlayerManager.getInstance().getCurrentPlayer().exitTinyScreen();
        }
        return super.onActivityBack();
    }

    @Override
    public void onActivityResume() {
        if (autoStart) {
            VideoPlayerManager.getInstance().resumeCurrent();
        }
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        if (VideoPlayerManager.getInstance().getCurrentPlayer() != null) {
            autoStart = VideoPlayerManager.getInstance().getCurrentPlayer().isPlaying();
        }
        VideoPlayerManager.getInstance().pauseCurrent();
        super.onActivityPause();
    }

    @Override
    public void onActivityStop() {
        VideoPlayerManager.getInstance().pauseCurrent();
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        VideoPlayerManager.getInstance().releaseCurrent();
        super.onActivityDestroy();
    }
}
