/*
 * Picks a page view from a long tab id and starts its presenter 600 ms after the tab becomes
 * visible, not when the fragment starts. onUserVisible schedules the load if the view exists;
 * otherwise it sets STATE_STARTED so that onStart schedules it later. loadPending lets a load
 * cancelled by onStop be scheduled again on the next onStart. The delayed task starts the
 * presenter, applies the per-tab refresh flags shared through MainPageTabView.tabRefreshFlags, and
 * sets dataLoaded. dataLoaded controls both the loading indicator and whether onStop stops the
 * presenter.
 */
package com.teltano.loochadroid.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedTopicView;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedView;
import com.teltano.loochadroid.campuscloud.appui.view.VideoListView;
import com.teltano.loochadroid.campuscloud.appui.view.VrListView;
import com.teltano.loochadroid.campuscloud.appui.view.WaterfallViewNew;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HandpickTabPresenter;
import com.teltano.loochadroid.live.mvp.view.impl.CoverPeopleView;
import com.teltano.loochadroid.ui.controls.CampusHomeDoubleInfoView;
import com.teltano.loochadroid.ui.controls.CampusHomePKAreaInfoView;
import com.teltano.loochadroid.ui.controls.CampusMainHotView;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.presenter.content.ListDataPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public class TabLayoutFragment extends BaseFragment {
    private long tabId;

    /**
     * Set only by the delayed task and cleared in onDestroy.
     */
    private boolean dataLoaded;
    /**
     * True from scheduling until the task runs. onStop removes the task but leaves this true, so
     * the next onStart schedules the task again.
     */
    private boolean loadPending;
    private Handler handler = new Handler();
    private static final int STATE_RESUMED = 0;
    private static final int STATE_STARTED = 1;
    /**
     * Starts at -1. It is STATE_STARTED when the tab became visible before its view existed, and
     * STATE_RESUMED once a load has been scheduled from visibility.
     */
    private int pendingState = -1;

    public static TabLayoutFragment newInstance(Long tabId) {
        TabLayoutFragment f = new TabLayoutFragment();
        Bundle args = new Bundle();
        args.putSerializable("TabLayoutFragment", tabId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument must hold a Long. A missing value would fail when it is unboxed into
            // the long field.
            tabId = (Long) getArguments().getSerializable("TabLayoutFragment");
        }
        loadTabContent(tabId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also runs on every start while pendingState is still STATE_STARTED.
        if(pendingState == STATE_STARTED || loadPending)
        scheduleDataLoad();
    }

    private void scheduleDataLoad() {
        // Nothing is scheduled unless the presenter is a BasePresenter, so loadPending stays
        // unchanged in that case.
        if (view != null && view.getPresenter() != null && view.getPresenter() instanceof BasePresenter) {
            // The loading indicator is shown only before the first completed load, and only for
            // list or handpick presenters.
            if (!dataLoaded && view instanceof IViewDataLoading) {
                if (view.getPresenter() instanceof ListDataPresenter || view.getPresenter() instanceof HandpickTabPresenter) {
                    ((IViewDataLoading) view).showDataLoading(null);
                }
            }
            loadPending = true;
            // The 600 ms delay means view and presenter are read when the task runs, not when it
            // is scheduled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPending = false;
                    BasePresenter presenter = (BasePresenter) view.getPresenter();
                    presenter.onStart();
                    if (presenter instanceof ListDataPresenter) {
                        refreshIfMarked((ListDataPresenter) presenter);
                    }
                    // The hot view's flag defaults to true, so its first run refreshes. After that
                    // it refreshes only when the flag is set again.
                    if(view instanceof CampusMainHotView && MainPageTabView.tabRefreshFlags.get(tabId,true)){
                        MainPageTabView.tabRefreshFlags.put(tabId,false);
                        ((CampusMainHotView)view).refreshData2();
                    }
                    dataLoaded = true;
                }
            }, 600);
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        if (viewCreated) {
            if (view != null) {
                // flagH2 is true only while tab 3004 is the visible tab.
                if (tabId == 3004L) {
                    CampusSettings.flagH2 = true;
                } else {
                    CampusSettings.flagH2 = false;
                }
            }
            // Each visibility schedules a new task, so the presenter's onStart can run more than
            // once over the fragment's life.
            scheduleDataLoad();
            pendingState = STATE_RESUMED;
        }else{
            pendingState = STATE_STARTED;
        }
    }

    private void refreshIfMarked(ListDataPresenter presenter) {
        // A missing flag counts as false here, unlike the hot-view check, which treats a missing
        // flag as true.
        boolean isMarked = MainPageTabView.tabRefreshFlags.get(tabId,false);
        if (isMarked) {
            MainPageTabView.tabRefreshFlags.put(tabId, false);
            if (presenter != null) {
                presenter.refreshData();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes any pending load so the presenter isn't started after the fragment stops.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // The presenter is stopped only if the delayed task has already started it.
        if(dataLoaded && view != null && view.getPresenter() != null)
            view.getPresenter().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing this means the loading indicator shows again on the next first load.
        dataLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void loadTabContent(long tabId) {
        // Known ids map to fixed views. Any other id gets a theme view keyed by the id as a
        // string, with ids 1 and 23 using the topic variant.
        if (tabId == MainPageTabView.hotTabId) {
            setView(new CampusMainHotView(getContext()));
        } else if (tabId == 3004L) {
            // The waterfall view is told whether this tab id equals the default province id.
            setView(new WaterfallViewNew(getContext(), tabId == CampusSettings.defaultProvinceId));
        } else if (tabId == 3007L) {
            setView(new VrListView(getContext()));
        } else if (tabId == 3010L) {
            setView(new CoverPeopleView(getContext()));
        } else if (tabId == 3009L) {
            setView(new CampusHomePKAreaInfoView(getContext()));
        } else if (tabId == 3006L) {
            setView(new VideoListView(getContext()));
        } else if (tabId == 3008L) {
            setView(new CampusHomeDoubleInfoView(getContext()));
        } else {
            if (tabId == 1L ||
                    tabId == 23L) {
                setView(new ThemeSortedTopicView(getContext(), String.valueOf(tabId)));
            } else {
                setView(new ThemeSortedView(getContext(), String.valueOf(tabId)));
            }
        }

    }
}
