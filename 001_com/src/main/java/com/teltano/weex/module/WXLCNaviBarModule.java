/*
 * Exposes navigation-bar controls to Weex JavaScript pages. Each method gets the hosting Android
 * context from the SDK instance and acts only when that context is an ActSlidingBase (title get
 * and set) or an ActWeexPage (right menu and theme). With any other host the call does nothing,
 * except getTitle, which still answers with an empty title. The setters run on the UI thread
 * because they change views, while getTitle runs off it and replies through the callback.
 */
package com.teltano.weex.module;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXLCNaviBarModule extends WXModule {

    /**
     * 设置标题
     */
    @JSMethod(uiThread = true)
    public void setTitle(String title) {
        Context context = mWXSDKInstance.getContext();
        if(context instanceof ActSlidingBase) {
            ((ActSlidingBase)context).setTitleText(title);
        }
    }

    @JSMethod(uiThread = false)
    public void getTitle(JSCallback jsCallback) {
        Context context = mWXSDKInstance.getContext();
        String title = null;
        if(context instanceof ActSlidingBase) {
            title = ((ActSlidingBase)context).getTitleMenu().getTitleText().toString();
        }

        Map<String, Object> data = new HashMap<>();
        // A null title, which comes from a host that is not an ActSlidingBase, is sent as an empty
        // string, so JS always receives a string.
        data.put("title", title == null ? "" : title);
        jsCallback.invoke(data);
    }

    @JSMethod(uiThread = true)
    public void setItems(List list, JSCallback jsCallback) {
        Context context = mWXSDKInstance.getContext();
        try {
            if (context instanceof ActWeexPage) {
                List<String> items = new ArrayList<>(2);
                // A null or empty list returns before setRightMenu is called, so the current right
                // menu stays as it is.
                if (list == null || list.isEmpty()) {
                    return;
                }
                int size = list.size();
                // Only the first two entries are used, and any further entries are ignored.
                if(size > 2) {
                    size = 2;
                }
                boolean isIcon = false;
                for(int i = 0; i < size; i++) {
                    // An entry with a non-empty icon URL is appended in list order, and it marks
                    // the whole menu as icons. Its title and tag are ignored.
                    String url = (String) ((Map)list.get(i)).get("icon");
                    if(!TextUtils.isEmpty(url)) {
                        items.add(url);
                        isIcon = true;
                        continue;
                    }
                    String text = (String) ((Map)list.get(i)).get("title");
                    Integer pos = (Integer) ((Map)list.get(i)).get("tag");
                    // A title needs a tag of 0 or 1. It is inserted at that index, clamped to the
                    // current size so add never goes out of bounds. Example: [{title A, tag 1},
                    // {title B, tag 0}] puts A at min(1, 0) = 0, then B at 0, giving [B, A].
                    if(!TextUtils.isEmpty(text) && pos != null && pos >= 0 && pos < 2) {
                        items.add(Math.min(pos, items.size()), text);
                    }

                }
                ((ActWeexPage) context).setRightMenu(items, isIcon, jsCallback);
            }
        } catch (Exception e) {
            // A failed cast lands here, for example a tag that is not an Integer or an entry that
            // is not a Map, and the menu is left unchanged.
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void setTitleTheme(Map<String, Object> map) {
        Context context = mWXSDKInstance.getContext();
        if(context instanceof  ActWeexPage && map != null) {
            ActWeexPage page = (ActWeexPage) context;
            String backicon = (String) map.get("backIcon");
            // A custom back icon takes priority. isDark only chooses between the two bundled icons
            // when no backIcon is given, and a missing isDark means the white icon.
            if(!TextUtils.isEmpty(backicon)) {
                page.setCoverImage(backicon);
            } else {
                Boolean isDark = (Boolean) map.get("isDark");
                if(isDark != null && isDark) {
                    page.setCoverImageResource(R.drawable.ic_page_home_back_black);
                } else {
                    page.setCoverImageResource(R.drawable.ic_page_home_back_white);
                }
            }
            String color = (String) map.get("bgColor");
            if(!TextUtils.isEmpty(color)) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                // Nothing in this method catches it, so the settings after it are not applied.
                page.setHeadBackgroundColor(Color.parseColor(color));
            }
            color = (String) map.get("statusBarColor");
            if(!TextUtils.isEmpty(color)) {
                page.setStatusBarColor(Color.parseColor(color));
            }
            color = (String) map.get("textColor");
            if(!TextUtils.isEmpty(color)) {
                page.setTitleMenuTextColor(Color.parseColor(color));
            }
            Boolean hideNaviBar = (Boolean) map.get("hideNaviBar");
            Boolean hideBack = (Boolean) map.get("hideBack");
            // Missing flags count as false, so the top bar and the back button stay visible unless
            // the page asks to hide them.
            page.updateTopBar(hideNaviBar != null && hideNaviBar, hideBack != null && hideBack);
        }
    }
}
