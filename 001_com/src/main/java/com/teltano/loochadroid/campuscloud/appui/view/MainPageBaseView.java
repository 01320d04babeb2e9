/*
 * Sets up a tab switcher's tabs under one root presenter and hooks them to message notices.
 * initialize runs from every constructor: it attaches and starts the presenter of every BaseLayout
 * tab, starts every LifecycleView tab, and resumes only the first tab of either kind. It then
 * registers one notice subscriber per getNoticeTypeMap entry. setTitle takes a tab index as a
 * decimal string and may dismiss that tab.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.view.callback.Dismissible;
import com.teltano.loochadroid.campuscloud.appui.view.callback.NoticeSubscriber;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.LifecycleView;

public abstract class MainPageBaseView extends InfiniteTabSwitchView implements NoticeTabView, HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {
    private IPresenter presenter;
    private SparseArray<NoticeSubscriber> noticeInfos = new SparseArray<NoticeSubscriber>();
    private TouchListener pageScrollListener;
    protected int currentIndex = 0;

    public MainPageBaseView(Context context) {
        super(context);
        initialize();
    }

    public MainPageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MainPageBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Runs after the superclass constructor, so tabViews must already be filled there. Unlike the
     * pager base, every tab is attached and started here, not only the first.
     */
    protected void initialize(){
        setPresenter(new BasePresenter<>());
        for (int i = 0; i < tabViews.size(); i++) {
            View view = tabViews.get(i);
            if ((view instanceof BaseLayout) && ((BaseLayout) view).getPresenter() != null) {
                IPresenter subpresenter = ((BaseLayout) view).getPresenter();
                presenter.addSubPresenter(subpresenter);
                subpresenter.onStart();
                if (i == 0) {
                    subpresenter.onResume();
                }
            } else if (view instanceof LifecycleView) {
                ((LifecycleView) view).onStart();
                if (i == 0) {
                    ((LifecycleView) view).onResume();
                }
            }
        }
        // Subscribers are kept under the map's keys, which setTitle looks up with the tab index.
        SparseArray<int[]> typeArray = getNoticeTypeMap();
        for (int i = 0; i < typeArray.size(); i++) {
            int key = typeArray.keyAt(i);
            int[] value = typeArray.get(key);
            NoticeSubscriber subscriber = new NoticeSubscriber();
            subscriber.ids = value;
            noticeInfos.put(key, subscriber);
            MessageNoticeManager.getInstance().registerObserver(subscriber);
        }
    }

    @Override
    public TitleType getTitleType() {
        return null;
    }


    @Override
    public IPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(IPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setContext(getContext());
        this.presenter.setView(this);
    }

    @Override
    public void setTitle(String title) {
        // A non-numeric title throws NumberFormatException. A dismissible tab is dismissed when
        // not yet dismissed, or again when Wi-Fi is connected and its subscriber exists and is
        // enabled; for example, an already dismissed tab without Wi-Fi is left alone.
        int index = Integer.valueOf(title);
        View view = tabViews.get(index);
        NoticeSubscriber ns = noticeInfos.get(index);
        if (view != null && view instanceof Dismissible) {
            if (!((Dismissible) view).isDismissed() || (NetworkUtils.isWifiConnected(getContext()) && ns != null && ns.isEnabled())) {
                ((Dismissible) view).dismiss();
            }
        }
    }

    /**
     * Re-runs the dismiss check for the selected tab.
     */
    public void refreshCurrentPage() {
        setTitle(String.valueOf(currentIndex));
    }

    @Override
    public void setOnPageScrollChangeListener(TouchListener listener) {
        this.pageScrollListener = listener;
    }
}
