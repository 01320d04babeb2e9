/*
 * Hosts the pages a subclass returns from getPages in a ViewPager and keeps their presenters in
 * step with the selected page under one root presenter. reloadPages starts and resumes the first
 * page and registers a notice subscriber for each getNoticeTypeMap entry. Each selection starts
 * the new page's presenter, pauses and detaches the others, reports the move and its direction to
 * the scroll listener, and passes the index to setTitle, which may dismiss the page. During a drag
 * all pages get the theme background; when scrolling stops the current page starts loading, and
 * where isCompatDevice() holds the others are hidden.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.Dismissible;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ListPageCallback;
import com.teltano.loochadroid.campuscloud.appui.view.callback.LoadListener;
import com.teltano.loochadroid.campuscloud.appui.view.callback.NoticeSubscriber;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.campuscloud.ui.adapter.PageAdapter;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.SwipeDirection;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.IView;
import com.teltano.mvp.view.LifecycleView;

import java.util.List;

public abstract class MainPageAdapterViewBase extends ViewPager implements NoticeTabView, ViewPager.PageTransformer, HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {
	private static final String TAG = MainPageAdapterViewBase.class.getSimpleName();
	private IPresenter presenter;
	private SparseArray<NoticeSubscriber> noticeInfos = new SparseArray<NoticeSubscriber>();
	TouchListener pageScrollListener;
	protected PageAdapter pageAdapter;
	List<View> pageViews;
	protected int currentIndex = 0;

	public MainPageAdapterViewBase(Context context) {
		super(context);
		LoochaNavigation.setScrollerSpeed(this, 400);
		// The presenter and pageAdapter must exist before reloadPages, which fills the adapter and
		// attaches the first page's presenter.
		setPresenter(new BasePresenter<>());
		setOffscreenPageLimit(1);
		backgroundColor = getResources().getColor(R.color.theme_color_background);
		pageAdapter = new PageAdapter();
		setAdapter(pageAdapter);
		setOnPageChangeListener(pageChangeListener);
		if (LoochaNavigation.isCompatDevice()) {
			setPageTransformer(false, this);
		}
		// getPages runs from this constructor, before any subclass field initializers, so
		// implementations cannot rely on their own fields yet.
		reloadPages();
	}

	public void reloadPages() {
		pageViews = getPages();
		// With no pages, the method returns before any notice subscriber is registered.
		if (pageViews == null || pageViews.size() <= 0) return;
		pageAdapter.setViews(pageViews);
		//start the lifecycle of the first page
		for (int i = 0; i < pageViews.size(); i++) {
			View view = pageViews.get(i);
			if ((view instanceof BaseLayout) && ((BaseLayout) view).getPresenter() != null) {
				IPresenter subpresenter = ((BaseLayout) view).getPresenter();
				// Only the first page is attached, started and resumed here; the others get theirs
				// when onPageSelected picks them.
				if (i == 0) {
					presenter.addSubPresenter(subpresenter);
					subpresenter.onStart();
					subpresenter.onResume();
				}
			} else if (view instanceof LifecycleView) {
				if (i == 0) {
					((LifecycleView) view).onStart();
					((LifecycleView) view).onResume();
				}
			}
		}

		//add notice listener
		noticeInfos.clear();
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

	protected abstract List<View> getPages();

	private OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			int oldIndex = currentIndex;
			currentIndex = position;
			// For example, moving from page 2 to 0 gives -2 and RIGHT, 0 to 2 gives LEFT, and
			// reselecting the same page keeps LEFT.
			if (pageScrollListener != null) {
				pageScrollListener.onItemClick(position, null);
				SwipeDirection dir = SwipeDirection.LEFT;
				if (oldIndex != currentIndex) {
					dir = currentIndex - oldIndex > 0 ? SwipeDirection.LEFT : SwipeDirection.RIGHT;
				}
				pageScrollListener.onTouch2(oldIndex, currentIndex, 1.0f, 1, dir);
			}
			// The index goes through setTitle as a decimal string, which turns it back into the
			// page and its notice subscriber.
			setTitle(String.valueOf(position));

			View view = pageAdapter.views.get(position);
			// Idle pages are hidden there, so the selected page must be made visible again.
			if (LoochaNavigation.isCompatDevice()) {
				view.setVisibility(VISIBLE);
			}
			//设置selected时视图的presenter处于active状态,未被选中的视图的presenter处于inactive状态
			for (View v : pageAdapter.views) {
				if (v == view) {
					if (v instanceof IView) {
						IPresenter presenter = ((IView) v).getPresenter();
						if (presenter != null) {
							MainPageAdapterViewBase.this.presenter.addSubPresenter(presenter);
							presenter.onStart();
							presenter.onResume();
						}
					}
					continue;
				}
				if (v instanceof IView) {
					IPresenter presenter = ((IView) v).getPresenter();
					if (presenter != null) {
						presenter.onPause();
						MainPageAdapterViewBase.this.presenter.removeSubPresenter(presenter);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// A drag undoes the idle state through resetPages, so neighbouring pages are visible
			// and opaque while they slide in.
			if (state == SCROLL_STATE_DRAGGING) {
				resetPages(currentIndex);
			} else if (state == SCROLL_STATE_IDLE) {
				View view = pageAdapter.views.get(currentIndex);
				if (view instanceof LoadListener) {
					((LoadListener) view).onLoadStarted();
				}
				if (pageViews != null && !pageViews.isEmpty()) {
					for (View v : pageViews) {
						if (v instanceof ListPageCallback) {
							((ListPageCallback) v).setBackground(Color.TRANSPARENT);
						}
						if (LoochaNavigation.isCompatDevice()
								&& v != view) {
							v.setVisibility(INVISIBLE);
						}
					}
				}
			}
		}
	};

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
	public void setOnPageScrollChangeListener(TouchListener touchListener) {
		this.pageScrollListener = touchListener;
	}

	@Override
	public void setTitle(String title) {
		// A non-numeric title throws NumberFormatException. The page is dismissed when it is not
		// yet dismissed, or again when its subscriber exists and is enabled.
		View view = pageAdapter.views.get(Integer.valueOf(title));
		NoticeSubscriber ns = noticeInfos.get(Integer.valueOf(title));
		if (view instanceof Dismissible) {
			Dismissible dismissible = (Dismissible) view;
			if (!dismissible.isDismissed() || (ns != null && ns.isEnabled())) {
				((Dismissible) view).dismiss();
			}
		}
	}

	private int backgroundColor;
	private static float MIN_SCALE = 0.7f;

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public void selectTab(int index) {
		setCurrentItem(index);
	}

	public void refreshCurrentPage() {
		setTitle(String.valueOf(currentIndex));
	}

	@Override
	public void refreshTabs() {
		refreshCurrentPage();
	}

	// The pages run their own lifecycle (reloadPages, onPageSelected): nothing more to do when the
	// main screen shows, leaves or re-shows this page.
	@Override
	public void showTitles() {
	}

	@Override
	public void showTabs() {
	}

	@Override
	public void showPopup() {
	}

	// As the college twin: a page partly off to the left moves back by MIN_SCALE of its offset.
	@Override
	public void transformPage(View page, float position) {
		// For example, position -0.5 on a 1000 px page gives 0.5 × 1000 × 0.7 = 350 px. The
		// current page, pages to the right and pages fully off to the left get 0.
		if (position >= 0 || position <= -1) {
			page.setTranslationX(0);
		} else {
			page.setTranslationX(-position * page.getWidth() * MIN_SCALE);
		}
	}

	// The sliding pane's events go on to the current page when it listens to them.
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// With no pages or an index past the end, view is null and the event is dropped.
		View view = pageViews != null && currentIndex < pageViews.size() ? pageViews.get(currentIndex) : null;
		if (view instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
			((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) view).onPanelSlide(panel, slideOffset);
		}
	}

	@Override
	public void onPanelOpened(View panel) {
		View view = pageViews != null && currentIndex < pageViews.size() ? pageViews.get(currentIndex) : null;
		if (view instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
			((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) view).onPanelOpened(panel);
		}
	}

	@Override
	public void onPanelClosed(View panel) {
		View view = pageViews != null && currentIndex < pageViews.size() ? pageViews.get(currentIndex) : null;
		if (view instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
			((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) view).onPanelClosed(panel);
		}
	}

	/**
	 * Puts every page into the dragging state: loads are marked finished, the theme background is
	 * set, and where isCompatDevice() holds the pages are visible again.
	 */
	void resetPages(int currentIndex) {
		if (pageViews != null && !pageViews.isEmpty()) {
			for (View v : pageViews) {
				if (v instanceof LoadListener) {
					((LoadListener) v).onLoadFinished();
				}
				if (v instanceof ListPageCallback) {
					((ListPageCallback) v).setBackground(backgroundColor);
				}
				if (LoochaNavigation.isCompatDevice()) {
					if (v.getVisibility() != VISIBLE) {
						v.setVisibility(VISIBLE);
					}
				}
			}
		}
	}
}
