/*
 * Shows one title tab built from an inflated layout and exposes its TitleMenu for the enclosing
 * title bar to drive. As a notice observer it reports the ids in noticeIds as its types and shows
 * or hides the menu button's notice badge when their status changes.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.TitleMenu;

public class RollTitleItem extends RelativeLayout implements MessageNoticeManager.NoticeObserver {
    public TitleMenu titleMenu;
    public int[] noticeIds;

    public RollTitleItem(Context context) {
        super(context);
        initView(context);
    }

    public RollTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RollTitleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_roll_tab_bar_item, this);
        titleMenu = (TitleMenu) findViewById(R.id.id_text);
    }

    @Override
    public int[] getObserverTypes() {
        // With no ids assigned an empty array is returned, so the tab observes no types.
        return noticeIds == null ? new int[]{
        } : noticeIds;
    }

    @Override
    public void onStatusChanged(boolean visible) {
        setNoticeVisible(visible);
    }

    public void setNoticeVisible(final boolean visible){
        // The change is posted so it runs on the UI thread whichever thread calls. When hidden,
        // the badge's animation is also cleared so nothing keeps running on it.
        post(new Runnable() {
                 @Override
                 public void run() {
                     titleMenu.menuButton.noticeView.setVisibility(visible ? View.VISIBLE:View.GONE);
                     if(!visible)
                         titleMenu.menuButton.noticeView.clearAnimation();
                 }
             }
        );
    }
}
