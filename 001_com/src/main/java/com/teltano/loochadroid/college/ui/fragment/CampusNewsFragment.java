package com.teltano.loochadroid.college.ui.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.AbsMainPageControl;
import com.teltano.loochadroid.college.ui.control.ScrollablePageControl;
import com.teltano.loochadroid.page.DispatchTouchListener;
import com.teltano.loochadroid.page.MainPage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.TabPagerAdapter;
import com.teltano.loochadroid.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the college main screen: the school's posts of its feed (tab 0 the most liked, 1 the
 * newest, 2 and 3 the home page's feeds of those types), under the screen's head. A refresh asks the
 * server, which stores the page in the waterfall table; the list shows what the table holds.
 */
public class CampusNewsFragment extends Fragment implements MainPage, ScrollablePageControl {

    /** The waterfall type of each tab's feed. */
    private static final int[] FEED_TYPES = {1, 0, 2, 3};

    private ListView listView;
    private View headSpace;
    private ArrayAdapter<String> adapter;
    private final List<String> rows = new ArrayList<String>();
    private final Handler handler = new Handler();
    private AbsMainPageControl.OnRefreshStatusListener refreshListener;
    private DispatchTouchListener touchListener;
    private View headView;
    private boolean loading;
    private boolean syncEnabled = true;
    private boolean pendingForce = false;
    private boolean pendingLoad = false;
    private int headHeight;

    private final ContentObserver feedObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            loadLocal();
        }
    };

    private final Runnable netLoad = new Runnable() {
        @Override
        public void run() {
            new NetLoadTask().execute(2);
        }
    };

    private int getFeedType() {
        int tab = getArguments() == null ? 0 : getArguments().getInt("tab_index", 0);
        return FEED_TYPES[Math.max(0, Math.min(tab, FEED_TYPES.length - 1))];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container instanceof ViewPager && ((ViewPager) container).getAdapter() instanceof TabPagerAdapter) {
            touchListener = ((TabPagerAdapter) ((ViewPager) container).getAdapter()).getTabClickListener();
        }
        listView = new ListView(getActivity());
        listView.setId(R.id.id_campus_news_list);
        headSpace = new View(getActivity());
        headSpace.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
        listView.addHeaderView(headSpace, null, false);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading && syncEnabled && touchListener != null && headSpace.getParent() != null) {
                    int top = firstVisibleItem == 0 ? headSpace.getTop() : -headHeight;
                    touchListener.onScroll(top, Math.max(0, headHeight + top));
                }
            }
        });
        getActivity().getContentResolver().registerContentObserver(ContentUris2.waterfallQueryUri, true, feedObserver);
        loadLocal();
        if (pendingLoad) {
            pendingLoad = false;
            refreshData(pendingForce, false);
        }
        return listView;
    }

    @Override
    public void onDestroyView() {
        getActivity().getContentResolver().unregisterContentObserver(feedObserver);
        cancelPending();
        super.onDestroyView();
    }

    private void loadLocal() {
        new LocalLoadTask().execute(2);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void refreshData(boolean force, boolean scrollToTop) {
        if (listView == null) {
            pendingLoad = true;
            pendingForce |= force;
            return;
        }
        if (scrollToTop) {
            scrollToTop();
        }
        if (force || rows.isEmpty()) {
            handler.removeCallbacks(netLoad);
            handler.post(netLoad);
        } else if (refreshListener != null) {
            refreshListener.onRefreshEnd();
        }
    }

    @Override
    public void setHeadHeight(int height) {
        headHeight = height;
        if (headSpace != null) {
            // the list's own params keep the spacer a header, never recycled as a row
            LayoutParams params = (LayoutParams) headSpace.getLayoutParams();
            params.height = height;
            headSpace.setLayoutParams(params);
        }
    }

    @Override
    public void setScrollPosition(int scrollPos) {
        if (listView != null) {
            if (scrollPos == -2) {
                listView.setSelectionFromTop(1, 0);
            } else {
                listView.setSelectionFromTop(0, scrollPos - headHeight);
            }
        }
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        this.syncEnabled = enabled;
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public void setHeaderVisibleHeight(int height) {
        syncEnabled = true;
    }

    @Override
    public void cancelPending() {
        handler.removeCallbacks(netLoad);
    }

    @Override
    public void setOnRefreshStatusChangedListener(AbsMainPageControl.OnRefreshStatusListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setHeadView(View headView) {
        this.headView = headView;
    }

    /** Reads the feed's rows from the waterfall table: each post's title, else its summary. */
    private class LocalLoadTask extends TaskUtils.AsyncTaskBase<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> result = new ArrayList<String>();
            if (getActivity() == null) {
                return result;
            }
            Cursor c = getActivity().getContentResolver().query(ContentUris2.waterfallQueryUri, null, "_type=?",
                    new String[]{String.valueOf(getFeedType())}, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        CacheWaterfall waterfall = new CacheWaterfall(c);
                        String text = !TextUtils.isEmpty(waterfall.getTitle()) ? waterfall.getTitle() : waterfall.getSubTitle();
                        if (waterfall.getPublisher() != null && !TextUtils.isEmpty(waterfall.getPublisher().name)) {
                            text = waterfall.getPublisher().name + ": " + text;
                        }
                        result.add(text);
                    }
                } finally {
                    c.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            if (adapter != null) {
                rows.clear();
                rows.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Asks the server for the feed's first page; the stored page then reaches the list through the observer. */
    private class NetLoadTask extends TaskUtils.AsyncTaskBase<Void, Void, Integer> {
        private final int type = getFeedType();

        @Override
        protected void onPreExecute() {
            if (refreshListener != null) {
                refreshListener.onRefreshStart();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                SpaceMessageWaterfallPresenter feed = ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class);
                if (type == 0) {
                    return feed.fetchNewPage("0");
                } else if (type == 1) {
                    return feed.fetchHotPage("0");
                }
                return feed.fetchNewsPage(null, type, "0");
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (refreshListener != null) {
                refreshListener.onRefreshEnd();
            }
        }
    }
}
