/*
 * Shows a list of themes in a ListView and scrolls it by about one row every 5 seconds. When there
 * are more than three themes, the adapter reports Integer.MAX_VALUE items and maps each position
 * back with a modulo, so the list seems to loop without end. A Handler message with what 1 drives
 * the timer: each time it is handled it posts itself again, onResume starts it and onPause cancels
 * it. A touch pauses the scrolling, and once a drag longer than the paging touch slop ends and the
 * list settles, a tick is sent at once. Themes arrive from the presenter through setResultData,
 * and row clicks go back to it.
 */
package com.teltano.loochadroid.college.ui.view;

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
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.ListDataView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.ListPresenterImpl;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动循环滚动的话题列表
 */
public class AutoScrollHeadView extends BaseLayout<ListPresenter<ListDataView>> implements View.OnTouchListener, AbsListView.OnScrollListener, PullToRefreshBase.OnInterceptTouchListener, ListDataView {

	ListView listView;
	ThemeAdapter adapter;
	/**
	 * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; a timer tick that finds it set
	 * skips its scroll but still reschedules.
	 */
	boolean touching;
	private int touchSlop;
	private float downY;
	/**
	 * Vertical distance of the last drag, from downY to the up or cancel position; compared with
	 * touchSlop once scrolling goes idle.
	 */
	private float moveDistance;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Clearing pending ticks before posting the next keeps a single tick queued,
					// even when extra ticks were sent by setAutoScroll or onScrollStateChanged.
					AutoScrollHeadView.this.handler.removeMessages(1);
					AutoScrollHeadView.this.handler.sendEmptyMessageDelayed(1, 5000);
					// getCount exceeds 3 only in looping mode, so a list of three or fewer themes
					// never auto-scrolls.
					if (!touching && listView.getCount() > 3) {
						View firstView = listView.getChildAt(0);
						if (firstView != null) {
							// Scrolls just far enough to bring the next row flush with the top. At
							// density 2 a 61dp row is 122px; with the first row's top at -30 and a
							// 2px divider, dy = 122 - 30 + 2 = 94.
							int dy = DensityUtil.dip2px(61);
							dy += firstView.getTop();
							dy += listView.getDividerHeight();
							listView.smoothScrollBy(dy, 2000);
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

	public void setAutoScroll(boolean autoScroll) {
		if (autoScroll) {
			// A duplicate pending message collapses at the first tick, because handling removes
			// all pending ticks before posting a new one.
			handler.sendEmptyMessageDelayed(1, 5000);
		} else {
			handler.removeMessages(1);
		}
	}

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
		// The paging slop decides whether a finished touch counts as a drag, which restarts the
		// timer.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(AppContext.getInstance()));
		listView = (ListView) findViewById(R.id.id_auto_scroll_list);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnScrollListener(this);
		listView.setOnTouchListener(this);
		adapter = new ThemeAdapter(getContext());
		listView.setAdapter(adapter);
		// The presenter delivers themes through setResultData and handles row clicks.
		setPresenter(new ListPresenterImpl());
	}

	@Override
	public void setResultData(List<CacheTheme> data) {
		// A null or empty list is ignored by the adapter, which keeps the rows already shown.
		adapter.setThemes(data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				// Marks that the timer should be kicked once the list comes to rest, if this touch
				// moved far enough.
				hasPendingScroll = true;
				moveDistance = Math.abs(event.getY() - downY);
				break;
		}
		// Returning false leaves the ListView's own scrolling and clicks working.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouch(PullToRefreshBase refreshView, MotionEvent event) {
		// A press or move whose y lies within this view's top and bottom stops the pull-to-refresh
		// container and its inner list from intercepting, so the drag scrolls this list instead of
		// the page.
		int top = getTop();
		int bottom = top + getMeasuredHeight();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (top <= event.getY() && bottom >= event.getY()) {
					refreshView.requestDisallowInterceptTouchEvent(true);
					((ListView) refreshView.getRefreshableView()).requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing the touch gives interception back to the container and its list.
				refreshView.requestDisallowInterceptTouchEvent(false);
				((ListView) refreshView.getRefreshableView()).requestDisallowInterceptTouchEvent(false);
		}
		// Never consumes the event; it only changes who may intercept it.
		return false;
	}

	private boolean hasPendingScroll = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE && hasPendingScroll) {
			// Only a drag longer than the slop triggers a tick. After a tap, hasPendingScroll
			// stays set until a later drag goes past the slop.
			if (moveDistance > touchSlop) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
				hasPendingScroll = false;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private class ThemeAdapter extends BaseAdapter implements View.OnClickListener {
		private List<CacheTheme> themes;
		private Context context;
		/**
		 * Real number of themes; getCount and getItem rely on it rather than on the reported
		 * count.
		 */
		private int count;

		public ThemeAdapter(Context context) {
			this.context = context;
			themes = new ArrayList<CacheTheme>();
		}

		public void setThemes(List<CacheTheme> themes) {
			// A null or empty list leaves the current themes and count unchanged.
			if (themes != null && themes.size() != 0) {
				this.themes.clear();
				this.themes = themes;
				count = this.themes.size();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// 超过3条时无限循环
			return count > 3 ? Integer.MAX_VALUE : count;
		}

		@Override
		public Object getItem(int position) {
			// Maps virtual positions onto real themes; with 5 themes, position 12 shows theme 2.
			return themes.get(position % count);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_topic_item, null);
				holder = new ViewHolder();
				holder.itemView = convertView;
				holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
				holder.tagView = (TextView) convertView.findViewById(R.id.id_theme_top_tag);
				holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
				holder.photoView = (LoadableImageView) convertView.findViewById(R.id.id_photo);
				// The click listener is set once per inflated row, and the row's theme tag is
				// refreshed on every bind.
				holder.itemView.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CacheTheme theme = (CacheTheme) getItem(position);
			holder.titleView.setText(TextFormatUtil.format(theme.title, context, true));
			if (!TextUtils.isEmpty(theme.image)) {
				holder.photoView.setVisibility(View.VISIBLE);
				holder.photoView.load(theme.image);
			} else {
				holder.photoView.setVisibility(View.GONE);
			}
			holder.tagView.setText(theme.tagName);
			String date = DateUtil.formatTimeAgoSpaced(context, theme.getTime(), false);
			String click = context.getString(R.string.topic_visit_count, theme.getClick());
			// Builds the meta line as " | <time ago> | <visit count>".
			StringBuffer sb = new StringBuffer();
			sb.append(" | ");
			sb.append(date);
			sb.append(" | ");
			sb.append(click);
			holder.contentView.setText(sb.toString());
			holder.itemView.setTag(R.id.cache_element, theme);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Tracking starts before the clicked theme, read from the row tag, goes to the
			// presenter.
			StatisticManager.getInstance().onBegin(AutoScrollHeadView.this);
			CacheTheme theme = (CacheTheme) v.getTag(R.id.cache_element);
			getPresenter().onThemeClick(theme);
		}

		private class ViewHolder {
			View itemView;
			TextView titleView;
			TextView contentView;
			TextView tagView;
			LoadableImageView photoView;
		}
	}
}
