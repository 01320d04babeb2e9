/*
 * Header list of themes that scrolls itself one row at a time while the host screen is resumed.
 * Themes arriving through setResultData feed TopicAdapter, which repeats a list of more than three
 * themes endlessly. A Handler message re-armed every five seconds scrolls the list unless a finger
 * is down. Releasing a drag longer than the touch slop triggers an immediate scroll once the list
 * settles. Inside a pull-to-refresh list, onInterceptTouch stops the outer views from taking
 * gestures that start within this header. Tapping a row passes its theme to the presenter.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeResultView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ThemeListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemePresenter;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollHeadView extends BaseLayout<ThemePresenter<ThemeResultView>> implements View.OnTouchListener, AbsListView.OnScrollListener, PullToRefreshBase.OnInterceptTouchListener, ThemeResultView {
    ListView listView;
    TopicAdapter adapter;
    /**
     * 是否正在滑动
     */
    boolean isTouching;
    /**
     * Paging touch slop scaled for the device; a drag must exceed it before a release forces an
     * early scroll.
     */
    private int touchSlop;
    /**
     * 手指按下的Y坐标
     */
    private float downY;
    /**
     * Vertical distance between the down point and the up or cancel point of the last gesture,
     * checked against touchSlop once scrolling stops.
     */
    private float moveDistance;

    // Message 1 scrolls the list by one item and schedules the next scroll
    final Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Any queued message is dropped first, so only one timer chain exists even
                    // when a manual trigger arrives while a delayed one waits. The next tick is
                    // re-armed before the checks, so the loop continues while the user is
                    // touching.
                    scrollHandler.removeMessages(1);
                    scrollHandler.sendEmptyMessageDelayed(1, 5000);
                    if (!isTouching) {
                        // getCount exceeds three only for the endless list of more than three
                        // themes; a short list is left still.
                        if (listView.getCount() > 3) {
                            View item = listView.getChildAt(0);
                            if (item != null) {
                                // The distance is the first child's top, which is zero or negative
                                // when it is partly scrolled off, plus a fixed 61 dp and the
                                // divider. For example, a top of -20 px, 183 px for 61 dp at 3x
                                // density and a 3 px divider give 166 px.
                                int tempPx = ConvertUtil.convertDpToPixel(61f);
                                int distance = item.getTop() + tempPx + listView.getDividerHeight();
                                listView.smoothScrollBy(distance, 2000);
                            }
                        }
                    }
                    break;
            }
        }
    };

    public AutoScrollHeadView(Context context) {
        super(context);
        initView();
    }

    public AutoScrollHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoScrollHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Calling this with true twice queues two messages, but the first one to run removes the
     * other.
     */
    public void setAutoScroll(boolean auto) {
        if (auto) {
            scrollHandler.sendEmptyMessageDelayed(1, 5000);
        } else {
            scrollHandler.removeMessages(1);
        }
    }
    /**
     * The timer runs only between this layout's onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAutoScroll(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setAutoScroll(false);
    }

    public void initView() {
        inflate(getContext(), R.layout.auto_scroll_list_head_view, this);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(AppContext.getInstance()));
        listView = (ListView) findViewById(R.id.id_auto_scroll_list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);
        adapter = new TopicAdapter(getContext());
        listView.setAdapter(adapter);
        setPresenter(new ThemeListPresenter());
    }

    @Override
    public void setResultData(List<CacheTheme> themes) {
        // The adapter ignores null or empty results, so the previous themes stay on screen.
        adapter.setThemes(themes);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                // Set on every release, but onScrollStateChanged acts on it only when the move
                // exceeded the slop.
                pendingScroll = true;
                moveDistance = Math.abs(event.getY() - downY);
                break;
            default:
                break;
        }

        return false;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouch(PullToRefreshBase refreshView, MotionEvent ev) {
        // The event's y is compared with this view's top and bottom inside its parent; a down or
        // move inside that band stops both the pull-to-refresh view and its list from
        // intercepting.
        int top = getTop();
        int bottom = getTop() + getMeasuredHeight();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (top <= ev.getY() && bottom >= ev.getY()) {
                    //如果在子view中操作就不让listview和refreshview随意导致事件乱了。边界判断不准可能需要微调。
                    refreshView.requestDisallowInterceptTouchEvent(true);
                    ((ListView) refreshView.getRefreshableView()).requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release or cancel anywhere restores normal interception.
                refreshView.requestDisallowInterceptTouchEvent(false);
                ((ListView) refreshView.getRefreshableView()).requestDisallowInterceptTouchEvent(false);
        }

        // Returning false leaves the event to normal dispatch; this hook only changes the
        // intercept flags.
        return false;
    }

    private boolean pendingScroll = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scrolls at once when a drag or fling comes to rest, instead of waiting up to five
        // seconds. The handler then restarts the five-second chain from this point.
        if (scrollState == SCROLL_STATE_IDLE && pendingScroll) {
            if (moveDistance > touchSlop) {
                if (scrollHandler != null) {
                    scrollHandler.sendEmptyMessage(1);
                }
                pendingScroll = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    class TopicAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private List<CacheTheme> themes;
        /**
         * Size taken in setThemes; getItem wraps positions by it, so position 10 with 4 themes
         * shows the theme at index 2.
         */
        private int itemCount;

        public TopicAdapter(Context context) {
            this.context = context;
            themes = new ArrayList<CacheTheme>();
        }

        public void setThemes(List<CacheTheme> newCacheThemes) {
            if (newCacheThemes == null || newCacheThemes.size() == 0) {
                return;
            }
            themes.clear();
            // From here the adapter holds the caller's list itself, not a copy, and itemCount
            // keeps the size from this moment.
            themes = newCacheThemes;
            itemCount = themes.size();
            notifyDataSetChanged();
        }

        // More than three themes make the list endless so it can keep scrolling round
        @Override
        public int getCount() {
            return itemCount > 3 ? Integer.MAX_VALUE : itemCount;
        }

        @Override
        public Object getItem(int i) {
            return themes.get(i % itemCount);
        }

        @Override
        public long getItemId(int i) {
            // The raw position is the id, so wrapped repeats of the same theme still get distinct
            // ids.
            return i;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            TopicViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_topic_item, null);
                holder = new TopicViewHolder();
                holder.rootView = view;
                holder.titleView = (TextView) view.findViewById(R.id.id_title);
                holder.tagView = (TextView) view.findViewById(R.id.id_theme_top_tag);
                holder.contentView = (TextView) view.findViewById(R.id.id_content);
                holder.photoView = (LoadableImageView) view.findViewById(R.id.id_photo);
                // The listener is attached once per new row. The theme is read back from the tag
                // set below at click time, so a recycled row reports the theme it currently shows.
                holder.rootView.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (TopicViewHolder) view.getTag();
            }
            CacheTheme cacheTheme = (CacheTheme) getItem(index);
            holder.titleView.setText(TextFormatUtil.format(cacheTheme.title, context, true));
            if (!TextUtils.isEmpty(cacheTheme.image)) {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.photoView.load(cacheTheme.image);
            } else {
                holder.photoView.setVisibility(View.GONE);
            }
            holder.tagView.setText(cacheTheme.tagName);
            String createTime = DateUtil.formatTimeAgoSpaced(context, cacheTheme.getTime(), false);
            String visitCount = context.getString(R.string.topic_visit_count, cacheTheme.getClick());
            StringBuffer contentBuffer = new StringBuffer();
            // Builds " | <time ago> | <visit count>", starting with a separator.
            contentBuffer.append(" | ");
            contentBuffer.append(createTime);
            contentBuffer.append(" | ");
            contentBuffer.append(visitCount);
            holder.contentView.setText(contentBuffer.toString());
            holder.rootView.setTag(R.id.cache_element, cacheTheme);
            return view;
        }

        @Override
        public void onClick(View view) {
            // The statistics start is recorded before the presenter acts on the tapped theme.
            StatisticManager.getInstance().onBegin(AutoScrollHeadView.this);
            CacheTheme item = (CacheTheme) view.getTag(R.id.cache_element);
            getPresenter().applyTheme(item);
        }

        class TopicViewHolder {
            View rootView;
            TextView titleView;
            TextView tagView;
            TextView contentView;
            LoadableImageView photoView;
        }
    }
}
