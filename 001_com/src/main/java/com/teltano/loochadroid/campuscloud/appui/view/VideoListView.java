/*
 * Shows a pull-to-refresh vertical list of video posts with advert rows mixed in, and a header
 * view that appears only while the list has content. The HotAdvertPresenter created in
 * getPullToRefreshBase pushes rows in through setWaterfalls and setHotAdverts, and
 * WaterfallAdapter places adverts into its single row list. Adverts go in at a server-set
 * position, at hot-advert positions spaced twelve rows apart, or just past the visible rows. Every
 * list refresh goes through one scroll-state check: when the list is moving, notifyDataSetChanged
 * is put off until the scroll listener sees it idle. Video playback is released when the playing
 * row leaves the window and when the view pauses.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActHomeGroupMessageDetail;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.WaterfallAdvertView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ClickablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HotAdvertPresenter;
import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.campuscloud.ui.view.HomeTabTelecomVideo;
import com.teltano.loochadroid.f.MediaState;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.TxVideoPlayerController;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.adapter.LongClickAdapter;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the WaterfallAdvertView for its presenter, so the presenter drives the content through
 * setWaterfalls and setHotAdverts, and toggles the header through onEmpty and onNotEmpty.
 */
public class VideoListView extends PullToRefreshLayout<ClickablePresenter<WaterfallAdvertView>, RecyclerView> implements WaterfallAdvertView,
		HomeTabTelecomVideo.HomeTabTelecomVideoListener{

	WaterfallAdapter adapter;
	PullToRefreshRecyclerView pullToRefreshRecycler;

	HomeTabTelecomVideo telecomVideoView;

	/**
	 * Set instead of notifying the adapter while the list moves; the scroll listener clears it
	 * once it has refreshed the list at idle.
	 */
	boolean dataChangedWhileScrolling = false;
	/**
	 * Latest scroll state from the listener. It starts at 0, which equals
	 * RecyclerView.SCROLL_STATE_IDLE, so data that arrives before any scroll refreshes the list at
	 * once.
	 */
	int scrollState = 0;

	public VideoListView(Context context) {
		super(context);
	}

	public VideoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Pulling is allowed from both ends of the list, not just the top.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<RecyclerView> getPullToRefreshBase() {
		// Looks the recycler up inside the layout that getLayoutResourceId supplies, then sets up
		// its look, manager, adapter and listeners before handing it back.
		pullToRefreshRecycler = (PullToRefreshRecyclerView) findViewById(R.id.id_list);
		pullToRefreshRecycler.getRefreshableView().setVerticalScrollBarEnabled(false);
		pullToRefreshRecycler.getRefreshableView().setBackgroundColor(Color.parseColor("#f5f5f5"));
		// Adds an 8dp gap, converted to pixels, under every row.
		pullToRefreshRecycler.getRefreshableView().addItemDecoration(new SpacingDecoration(ConvertUtil.convertDpToPixel(8.0F)));
		LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		pullToRefreshRecycler.getRefreshableView().setLayoutManager(layoutManager);
		pullToRefreshRecycler.getRefreshableView().setHasFixedSize(true);
		// One presenter is shared three ways: the adapter keeps a weak reference for double-tap
		// requests, the header's presenter hangs under it as a sub-presenter, and setPresenter
		// makes it this view's presenter.
		HotAdvertPresenter hotAdvertPresenter = new HotAdvertPresenter();
		adapter = new WaterfallAdapter(getContext(), hotAdvertPresenter);
		// The header is built here but not added to the adapter; onNotEmpty adds it once the
		// presenter reports content.
		telecomVideoView = new HomeTabTelecomVideo(getContext());
		telecomVideoView.setClassifyId(String.valueOf(3006));
		telecomVideoView.setHomeTabTelecomVideoListener(this);
		// Registered now. onEmpty removes it and onNotEmpty adds it again, so the header's
		// presenter follows the header's visibility.
		hotAdvertPresenter.addSubPresenter(telecomVideoView.getPresenter());
		pullToRefreshRecycler.setAdapter(adapter);
		pullToRefreshRecycler.getRefreshableView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {

			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				// Advert rows have no player, so their detach is ignored.
				NiceVideoPlayer player = (NiceVideoPlayer) view.findViewById(R.id.id_jc_player);
				if (player == null) {
					return;
				}
				NiceVideoPlayer videoView = VideoPlayerManager.getInstance().getCurrentPlayer();
				// Only the manager's current player is released. A playing video therefore stops
				// when its row scrolls out of the window, and other rows leaving do not touch
				// playback.
				if (videoView == null || videoView != player) {
					return;
				}
				VideoPlayerManager.getInstance().releaseCurrent();
			}
		});
		pullToRefreshRecycler.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Every state change is recorded, because setItems and the ad callbacks read
				// scrollState to choose between refreshing now and deferring.
				scrollState = newState;
				// refresh that was deferred while the list was scrolling
				if (scrollState == RecyclerView.SCROLL_STATE_IDLE
						&& dataChangedWhileScrolling) {
					adapter.notifyDataSetChanged();
					dataChangedWhileScrolling = false;
				}
			}
		});
		// Set only after the adapter exists, because setWaterfalls and setHotAdverts use adapter
		// without a null check.
		setPresenter(hotAdvertPresenter);
		return pullToRefreshRecycler;
	}
	@Override
	public void onPause() {
		// Releases whatever video is playing when the host pauses, even if its row is still on
		// screen.
		if (VideoPlayerManager.getInstance().getCurrentPlayer() != null) {
			VideoPlayerManager.getInstance().releaseCurrent();
		}
		super.onPause();
	}
	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_pulltorefresh_recycleview;
	}
	@Override
	public void setWaterfalls(List<CacheWaterfall> list, boolean append) {
		// The append flag is passed through; the adapter uses it to decide whether advert
		// placement state survives the new list.
		adapter.setItems(list, append);
	}
	@Override
	public void setHotAdverts(List<CacheHotAdvert> hotAdverts) {
		adapter.setHotAdverts(hotAdverts);
	}
	@Override
	public void onEmpty() {
		// The null checks cover calls that come before getPullToRefreshBase has built the adapter
		// and header. Any exception while removing is printed and otherwise ignored.
		if (adapter != null && telecomVideoView != null && getPresenter() != null) {
			try {
				adapter.removeHeader();
				getPresenter().removeSubPresenter(telecomVideoView.getPresenter());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onNotEmpty() {
		if (adapter != null && telecomVideoView != null && getPresenter() != null) {
			// Undoes onEmpty: the header row is shown again and its presenter rejoins the shared
			// presenter.
			adapter.addHeader(telecomVideoView);
			getPresenter().addSubPresenter(telecomVideoView.getPresenter());
		}
	}
	@Override
	public boolean hideLoading3() {
		return true;
	}

	/**
	 * Adds space only below each row, with nothing above or at the sides.
	 */
	public class SpacingDecoration extends RecyclerView.ItemDecoration {

		private int spacing;

		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The top, left and right offsets stay at whatever outRect already holds.
			outRect.bottom = spacing;
		}
	}

	/**
	 * Keeps content rows and advert rows in one list, items, so an advert's list index is also its
	 * data position. It remembers where hot adverts were put and where the latest one sits, so
	 * that it can restore and space them.
	 */
	class WaterfallAdapter extends LongClickAdapter {
		/**
		 * The rows as shown, adverts included. Header rows are not in this list.
		 */
		List<CacheWaterfall> items;
		/**
		 * Weak, so the adapter does not keep the presenter alive on its own. Double taps do
		 * nothing once it is gone.
		 */
		WeakReference<HotAdvertPresenter> presenterRef;
		/**
		 * Source adverts from the presenter. One is picked at random each time a hot advert is
		 * loaded.
		 */
		private List<CacheHotAdvert> hotAdverts;
		/**
		 * Maps each list index where a hot advert was inserted to that advert row, so the rows can
		 * be put back at the same indices when a page is appended.
		 */
		private SparseArray<CacheWaterfall> positionedAds;
		/**
		 * The last loaded row from ad instance 515, kept so that an append can put it back into
		 * the replaced list.
		 */
		private CacheWaterfall pendingAdWaterfall;
		/**
		 * The index where the next hot advert may start, measured from. insertAd sets it to the
		 * insert index plus 12.
		 */
		private int lastAdPosition = 0;
		/**
		 * Set when content arrives before any hot adverts. setHotAdverts then does the placement
		 * that setItems could not.
		 */
		private boolean pendingHotAdvert = false;
		/**
		 * Lets only the first successful load for ad instance 515 after each reset insert a row.
		 */
		private boolean adLoaded = false;
		/**
		 * Makes the show record and state upload for ad instance 515 happen only once per reset,
		 * however often the row is rebound.
		 */
		private boolean adShown = false;
		public WaterfallAdapter(Context context, HotAdvertPresenter presenter) {
			super();
			this.context = context;
			this.items = new ArrayList<CacheWaterfall>();
			this.presenterRef = new WeakReference<HotAdvertPresenter>(presenter);
			this.hotAdverts = new ArrayList<CacheHotAdvert>();
			this.positionedAds = new SparseArray<CacheWaterfall>();
		}

		public void setItems(List<CacheWaterfall> list, boolean append) {
			// The list is always replaced in full, even when append is true. Append only decides
			// whether the advert state is kept.
			items.clear();
			if (list != null) {
				items.addAll(list);
			}
			// The ad from instance 515 is used only when the server setting gives a positive
			// position.
			if (ServerSetting.getServerSetting().alibabaPosition > 0) {
				insertAlbabaAd(append);
			}
			// Exceptions from this refresh are swallowed. While the list scrolls, the refresh is
			// left to the scroll listener.
			if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
				try {
					notifyDataSetChanged();
				} catch (Exception e) {
				}
			} else {
				dataChangedWhileScrolling = true;
			}

			// A fresh list drops all remembered hot-advert indices, so spacing starts again from
			// the top.
			if (!append) {
				positionedAds.clear();
				lastAdPosition = 0;
			}
			if (hotAdverts.size() > 0) {
				// The true flag re-inserts the remembered hot adverts at their old indices before
				// any new advert is loaded.
				insertPositionedAds(items.size(), true);
			} else {
				pendingHotAdvert = true;
			}
		}
		private void insertAlbabaAd(boolean append) {
			// On append, the ad loaded earlier is reinserted, but only if the new list does not
			// already contain it. No new load is started.
			if (append) {
				if (pendingAdWaterfall != null && !items.contains(pendingAdWaterfall)) {
					// alibaba
					if (items.size() > ServerSetting.getServerSetting().alibabaPosition) {
						// With a position of 5 and 20 rows, the ad goes in at index 4 and becomes
						// the fifth row. With 5 rows or fewer it is appended at the end.
						items.add(ServerSetting.getServerSetting().alibabaPosition - 1, pendingAdWaterfall);
					} else {
						items.add(pendingAdWaterfall);
					}
				}
			} else {
				// A fresh list resets all state for ad instance 515 and starts a new load, so the
				// ad can be inserted, recorded and uploaded again.
				adShown = false;
				pendingAdWaterfall = null;
				adLoaded = false;
				long time = System.currentTimeMillis();
				AdInterface adInterface = AdManager2.getInstance().getAdInstance(515);
				String trackParam = LoochaCookie.getReportAdvertServerAddress();
				adInterface.loadAd(VideoListView.this.getContext(), time, 3, LocationInfo.getCachedLocation(), new AdLoadListener() {
					@Override
					public void onAdLoadSuccess(AdInfo adInfo, long time) {
						CacheWaterfall waterfall = new CacheWaterfall();
						waterfall.setCodeType(5);
						waterfall.setMessageType(3102);
						waterfall.ownerId = String.valueOf(515);
						// The load time is stored as the row's infoId. bindItemViewHolder later
						// uses that id to get the AdInfo back.
						waterfall.setInfoId(time);
						// adLoaded admits only the first successful callback after the reset, so
						// repeated callbacks add no more rows.
						if (!items.contains(waterfall) && !adLoaded) {
							adLoaded = true;
							// alibaba
							if (items.size() > ServerSetting.getServerSetting().alibabaPosition) {
								items.add(ServerSetting.getServerSetting().alibabaPosition - 1, waterfall);
							} else {
								items.add(waterfall);
							}
							// Kept so that the next append can restore this row after the list has
							// been replaced.
							pendingAdWaterfall = waterfall;
							if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
								notifyDataSetChanged();
							} else {
								dataChangedWhileScrolling = true;
							}
						}
					}
					@Override
					public void onAdLoadFail(long time) {

					}
				}, trackParam);
			}
		}

		public void setHotAdverts(List<CacheHotAdvert> list) {
			// The list is copied into the adapter's own list, so a null list simply leaves it
			// empty.
			this.hotAdverts.clear();
			if (list != null) {
				this.hotAdverts.addAll(list);
			}
			// Places adverts for content that came in earlier with no hot adverts, and only once
			// per pending mark.
			if (pendingHotAdvert) {
				pendingHotAdvert = false;
				insertPositionedAds(items.size(), true);
			}
		}
		private void insertPositionedAds(int itemsCount, boolean randomHotAdvert) {
			// SparseArray keys come in ascending order, so each remembered advert goes back at a
			// lower index before the higher ones. This matches the order in which they were first
			// put in.
			if (positionedAds.size() > 0) {
				for (int i = 0; i < positionedAds.size(); i++) {
					int key = positionedAds.keyAt(i);
					if (randomHotAdvert) {
						// Only setItems and setHotAdverts pass true. insertAd passes false,
						// because its adverts are already in the list and only the spacing check
						// is needed.
						items.add(key, positionedAds.get(key));
					}
					// Raises lastAdPosition to the highest remembered index. A larger value
					// already set by insertAd, the index plus 12, is left as it is.
					if (lastAdPosition < key) {
						lastAdPosition = key;
					}
				}
			}
			// one advert per 12 items after the last placed advert
			int leftCount = (itemsCount - lastAdPosition) / 12 > 0 ? (itemsCount - lastAdPosition) / 12 : 0;
			// One advert is loaded per call, however large leftCount is. The next one comes when
			// insertAd calls back here after a successful insert.
			if (leftCount > 0) {
				loadRandomHotAdvert(false);
			}
		}
		private void loadRandomHotAdvert(final boolean useVisible) {
			if (hotAdverts != null && hotAdverts.size() > 0) {
				// A fresh random pick each time, so the same hot advert can be used again.
				int position = new Random().nextInt(hotAdverts.size());
				final CacheHotAdvert hotAdvert = hotAdverts.get(position);
				// A hot-advert id that does not parse gives 0, and that value is used to look up
				// the ad instance.
				int adId = ConvertUtil.stringToInt(hotAdvert.id, 0);
				long time = System.currentTimeMillis();
				AdInterface adInterface = AdManager2.getInstance().getAdInstance(adId);
				final CacheWaterfall waterfall = new CacheWaterfall();
				waterfall.getBufData().adType = String.valueOf(hotAdvert.type);
				waterfall.getBufData().redirect = hotAdvert.redirect;
				waterfall.setInfoId(time);
				waterfall.setImage(hotAdvert.img);
				waterfall.setTitle(hotAdvert.desc);
				waterfall.setSubTitle(hotAdvert.desc);
				waterfall.getPublisher().name = hotAdvert.source;
				waterfall.getPublisher().avatar = hotAdvert.logo;
				waterfall.setCodeType(5);
				waterfall.setMessageType(3102);
				waterfall.ownerId = hotAdvert.id;
				// Width and height fall back to 100 when the advert gives no number.
				waterfall.setImageW(ConvertUtil.stringToInt(hotAdvert.srcW, 100));
				waterfall.setImageH(ConvertUtil.stringToInt(hotAdvert.srcH, 100));
				// With an ad instance, the row waits for the load and takes the loaded creative.
				// Without one, the row is inserted at once from the hot advert's own fields.
				if (adInterface != null) {
					String trackParam = LoochaCookie.getReportAdvertServerAddress();
					adInterface.loadAd(context, time, 3, LocationInfo.getCachedLocation(), new AdLoadListener() {
						@Override
						public void onAdLoadSuccess(AdInfo adInfo, long time) {
							// Image, texts and publisher from the hot advert are overwritten with
							// the loaded AdInfo. The type, redirect and ids stay as they were.
							waterfall.setImage(adInfo.adImgUrl);
							waterfall.setTitle(adInfo.message);
							waterfall.setSubTitle(adInfo.desc);
							waterfall.getPublisher().name = adInfo.title;
							waterfall.getPublisher().avatar = adInfo.iconUrl;
							insertAd(waterfall, hotAdvert.position, useVisible);
						}

						@Override
						public void onAdLoadFail(long time) {
							// A failed load is retried once with another random pick, placed after
							// the visible rows. A failure in that retry stops there.
							if (!useVisible) {
								loadRandomHotAdvert(true);
							}
						}
					}, trackParam);
				} else {
					insertAd(waterfall, hotAdvert.position, useVisible);
				}
			}
		}

		private void insertAd(CacheWaterfall waterfall, int position, boolean useVisible) {
			// Saved so that the chain below goes on only when this call really added a row.
			int sizeBefore = items.size();
			if (!useVisible) {
				// Example: lastAdPosition 0, advert position 3, 30 rows. The advert goes in at
				// index 3 and lastAdPosition becomes 15. The chain sees (31 - 15) / 12 = 1 and
				// loads one more, which goes in at 18 and moves lastAdPosition to 30. Then (32 -
				// 30) / 12 = 0 ends it. When the index is past the end, nothing is inserted.
				if (items.size() > lastAdPosition + position) {
					positionedAds.put(lastAdPosition + position, waterfall);
					items.add(lastAdPosition + position, waterfall);
					if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
						notifyDataSetChanged();
					} else {
						dataChangedWhileScrolling = true;
					}
					lastAdPosition = lastAdPosition + position + 12;
				}
			} else {
				// The retry path places the advert relative to the last visible row, so it lands
				// just past what the user has scrolled to.
				int lastVisiblePosition = pullToRefreshRecycler.getLastVisiblePosition();
				if (items.size() > lastVisiblePosition + position) {
					// Counts from the visible row only when the last advert lies above it.
					// Otherwise it keeps the usual spacing from lastAdPosition.
					if (lastAdPosition < lastVisiblePosition) {
						positionedAds.put(lastVisiblePosition + position, waterfall);
						items.add(lastVisiblePosition + position, waterfall);
						if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
							notifyDataSetChanged();
						} else {
							dataChangedWhileScrolling = true;
						}
						lastAdPosition = lastVisiblePosition + position + 12;
					} else {
						// The same bounds check as the non-visible path. When the index is out of
						// range, nothing is inserted and the chain stops.
						if (lastAdPosition + position < items.size()) {
							positionedAds.put(lastAdPosition + position, waterfall);
							items.add(lastAdPosition + position, waterfall);
							if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
								notifyDataSetChanged();
							} else {
								dataChangedWhileScrolling = true;
							}
							lastAdPosition = lastAdPosition + position + 12;
						}
					}
				}
			}
			// Runs only when an ad was inserted, and keeps placing ads until fewer than 12
			// rows follow lastAdPosition.
			if (items.size() > sizeBefore) {
				insertPositionedAds(items.size(), false);
			}
		}
		private CacheWaterfall getItem(int position) {
			// Positions are indexes into items, so the caller must pass a data position within its
			// size.
			return items.get(position);
		}

		@Override
		public int getViewType(int position) {
			CacheWaterfall waterfall = getItem(position);
			// The tests run in order and the first match wins: GDT 11, then alibaba 14, then any
			// other advert 13, then content 10.
			return waterfall.isGDTAdvert() ? 11
					: waterfall.isALBABAAdvert() ? 14 : waterfall.isAdvert() ? 13
							: 10;
		}

		@Override
		public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			// Types that match no case, content's 10 included, get the video row layout.
			switch (viewType) {
			case 11: {
				View viewRoot = LayoutInflater.from(context).inflate(R.layout.layout_video_item_gdt, parent, false);
				viewHolder = new GdtAdViewHolder(viewRoot);
			}
				break;
			case 13: {
				View viewRoot = LayoutInflater.from(context).inflate(R.layout.layout_video_item_native, parent, false);
				viewHolder = new NativeAdViewHolder(viewRoot);
			}
				break;
			case 14: {
				View viewRoot = LayoutInflater.from(context).inflate(R.layout.layout_video_item_albaba, parent, false);
				viewHolder = new AlbabaAdViewHolder(viewRoot);
			}
				break;
			default: {
				View viewRoot = LayoutInflater.from(context).inflate(R.layout.layout_video_list_item, parent, false);
				viewHolder = new VideoViewHolder(viewRoot);
			}
				break;
			}
			return viewHolder;
		}

		@Override
		public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			// The type is worked out again from the row, and each case checks the holder's class
			// before casting. A holder of the wrong class leaves the row unbound.
			int viewType = getViewType(position);
			CacheWaterfall cacheWaterfall = getItem(position);
			switch (viewType) {
			case 11: {
				if (viewHolder instanceof GdtAdViewHolder) {
					GdtAdViewHolder gdtAdViewHolder = (GdtAdViewHolder) viewHolder;
					gdtAdViewHolder.gdtAdView.hideContent();
					// The literal "17" goes to each ad view's report parameters together with the
					// row's id and position.
					gdtAdViewHolder.gdtAdView.setReportParams(String.valueOf(cacheWaterfall.getInfoId()), String.valueOf(position),
							String.valueOf("17"));
					gdtAdViewHolder.gdtAdView.bindAd(cacheWaterfall.ownerId, cacheWaterfall.getInfoId(), cacheWaterfall.getImage(),
							cacheWaterfall.getBufData().redirect);
				}
			}
				break;
			case 13: {
				if (viewHolder instanceof NativeAdViewHolder) {
					NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) viewHolder;
					nativeAdViewHolder.nativeAdView.hideContent();
					nativeAdViewHolder.nativeAdView.setReportParams(cacheWaterfall.ownerId, String.valueOf(position),
							String.valueOf("17"));
					nativeAdViewHolder.nativeAdView.bindUser(ConvertUtil.stringToLong(cacheWaterfall.ownerId), cacheWaterfall.getPublisher(),
							cacheWaterfall.getTitle(), cacheWaterfall.getImage(), cacheWaterfall.getBufData().redirect);
				}
			}
				break;
			case 14: {
				if (viewHolder instanceof AlbabaAdViewHolder) {
					AlbabaAdViewHolder albabaAdViewHolder = (AlbabaAdViewHolder) viewHolder;
					// The AdInfo is fetched by the load time stored as infoId in insertAlbabaAd,
					// not kept in the row itself.
					AdInterface adInterface = AdManager2.getInstance().getAdInstance(515);
					AdInfo info = adInterface.getAdInfo(cacheWaterfall.getInfoId());
					albabaAdViewHolder.albabaAdView.bindAd(info, cacheWaterfall.getInfoId());
					albabaAdViewHolder.albabaAdView.hideDivider();
					albabaAdViewHolder.albabaAdView.setTrackParams(String.valueOf(cacheWaterfall.getInfoId()),
							String.valueOf(ServerSetting.getServerSetting().alibabaPosition), String.valueOf("17"));
					// The first bind after each reset records the show and uploads state. Rebinds
					// after scrolling skip both.
					if (!adShown) {
						adShown = true;
						adInterface.recordShow(albabaAdViewHolder.itemView, cacheWaterfall.getInfoId());
						adInterface.uploadState(String.valueOf(cacheWaterfall.getInfoId()),
								String.valueOf(ServerSetting.getServerSetting().alibabaPosition), "0",
								String.valueOf("17"), String.valueOf(515),
								String.valueOf(4));
					}
				}
			}
				break;
			default: {
				if (viewHolder instanceof VideoViewHolder) {
					VideoViewHolder videoHolder = (VideoViewHolder) viewHolder;
					videoHolder.avatarView.load(cacheWaterfall.getPublisher().avatar);
					videoHolder.nameView.setText(cacheWaterfall.getPublisher().name);
					videoHolder.playerController.setFormatDuration(cacheWaterfall.getFormatDuration());
					// The stored video value is taken without an extension, so ".mp4" is added
					// before it becomes a download URL.
					String url = cacheWaterfall.getBufData().video + ".mp4";
					url = FileUtils.getDownloadUrlSimple(url);
					videoHolder.videoPlayer.setPlayerType(222);
					videoHolder.videoPlayer.setDataSource(url, null);
					// The player is tagged with the row's infoId in string form.
					videoHolder.videoPlayer.setTag(String.valueOf(cacheWaterfall.getInfoId()));
					url = cacheWaterfall.getImage();
					url = FileUtils.getDownloadUrlSimple(url);
					com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(videoHolder.playerController.getCoverImageView());
					// Hidden first because holders are reused. Without this, a row with no
					// subtitle would show the text of the row bound before it.
					videoHolder.descriptionView.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(cacheWaterfall.getSubTitle())) {
						videoHolder.descriptionView.setVisibility(View.VISIBLE);
						videoHolder.descriptionView.setText(TextFormatUtil.format(cacheWaterfall.getSubTitle(), context, true));
					}
					videoHolder.loveCountView.setText(String.valueOf(cacheWaterfall.getPraised()));
					videoHolder.commentCountView.setText(String.valueOf(cacheWaterfall.getComment()));
					videoHolder.readCountView.setText(String.valueOf(cacheWaterfall.getVisitCount()));
					// These tags carry the data to onClick and shouldShowDoubleTap. The avatar
					// gets the publisher, and the row and header get the whole row.
					videoHolder.avatarView.setTag(R.id.id_user, cacheWaterfall.getPublisher());
					videoHolder.itemView.setTag(R.id.id_cache_data, cacheWaterfall);
					videoHolder.headerLayout.setTag(R.id.id_cache_data, cacheWaterfall);
				}
			}
				break;
			}
		}

		@Override
		public int getDataCount2() {
			return items.size();
		}

		private class AlbabaAdViewHolder extends RecyclerView.ViewHolder {
			AlBabaAdvertView albabaAdView;

			public AlbabaAdViewHolder(View itemView) {
				super(itemView);
				albabaAdView = (AlBabaAdvertView) itemView.findViewById(R.id.id_albaba_advert);
			}
		}

		private class GdtAdViewHolder extends RecyclerView.ViewHolder {
			AdvertGDTNativeView gdtAdView;

			public GdtAdViewHolder(View itemView) {
				super(itemView);
				gdtAdView = (AdvertGDTNativeView) itemView.findViewById(R.id.id_gdt_native_view);
			}
		}

		private class NativeAdViewHolder extends RecyclerView.ViewHolder {
			AdvertNativeView nativeAdView;

			public NativeAdViewHolder(View itemView) {
				super(itemView);
				nativeAdView = (AdvertNativeView) itemView.findViewById(R.id.id_native_view);
			}
		}

		/**
		 * Builds and binds the video row, and routes its taps: avatar clicks open a profile, taps
		 * on the header or row open a detail screen, double taps request data for the row, and
		 * long presses go to the adapter.
		 */
		private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MediaState, InterceptableRelativeLayout.InterceptListener {

			InterceptableRelativeLayout headerLayout;
			CropLoadableImageView avatarView;
			TextView nameView;
			NiceVideoPlayer videoPlayer;
			TextView descriptionView;
			TxVideoPlayerController playerController;
			TextView loveCountView;
			TextView commentCountView;
			TextView readCountView;

			public VideoViewHolder(View itemView) {
				super(itemView);
				headerLayout = (InterceptableRelativeLayout) itemView.findViewById(R.id.id_divider_head);
				// The header layout reports taps, double taps and long presses to this holder
				// through the listener methods below.
				headerLayout.setInterceptListener(this);
				avatarView = (CropLoadableImageView) itemView.findViewById(R.id.id_avatar);
				avatarView.setOnClickListener(this);
				nameView = (TextView) itemView.findViewById(R.id.id_name);
				videoPlayer = (NiceVideoPlayer) itemView.findViewById(R.id.id_jc_player);
				descriptionView = (TextView) itemView.findViewById(R.id.id_description);
				loveCountView = (TextView) itemView.findViewById(R.id.id_schoolmate_love_count);
				commentCountView = (TextView) itemView.findViewById(R.id.id_schoolmate_comment_count);
				readCountView = (TextView) itemView.findViewById(R.id.id_schoolmate_read_count);
				// Each holder makes its own controller, so cover and duration state stay with that
				// row's player.
				playerController = new TxVideoPlayerController(context);
				playerController.setOnPreClickListener(this);
				videoPlayer.setController(playerController);
			}

			@Override
			public boolean onPreClick() {
				// A data position becomes an adapter position by adding one when a header row sits
				// above the data. The tapped row is then scrolled into view before playback.
				int position = getDataPosition(this);
				if (getHeader() != null) {
					position += 1;
				}
				pullToRefreshRecycler.getRefreshableView().scrollToPosition(position);
				return false;
			}

			public boolean onInterceptTouch() {
				// Returning false lets the header layout's touches pass through without being
				// intercepted.
				return false;
			}

			@Override
			public boolean shouldShowDoubleTap(View view) {
					// The tag was set in bindItemViewHolder on the row and on its header, so
					// either of those views can arrive here.
					CacheWaterfall cacheItem = (CacheWaterfall) view.getTag(R.id.id_cache_data);
					// The presenter is held weakly. A double tap requests nothing once it has been
					// collected, yet still reports the event as handled.
					HotAdvertPresenter presenter = presenterRef.get();
					if (presenter != null) {
						presenter.requestData(String.valueOf(cacheItem.getInfoId()), false, SpaceMessageWaterfallPresenter.class);
					}
					return true;
			}

			@Override
			public void onSingleTap(View view) {
				// A single tap takes the same path as a click, so the tag on the tapped view
				// decides where it goes.
				onClick(view);
			}

			@Override
			public void onLongPressView(View view) {
				// Long presses go to the adapter's own handler with the pressed view.
				WaterfallAdapter.this.onLongClick(view);
			}

			@Override
			public void onClick(View v) {
				// Only the avatar carries the user tag. Any other view is treated as the row and
				// reads the id_cache_data tag.
				if (v.getId() == R.id.id_avatar) {
					Intent intent;
					CacheUser cacheUser = (CacheUser) v.getTag(R.id.id_user);
					if (cacheUser != null) {
						intent = new Intent();
						// The signed-in user's own avatar opens their own space. Anyone else's
						// opens a simple profile with the user passed along.
						if (TextUtils.equals(LoochaCookie.getLoochaUserId(), cacheUser.userId)) {
							intent.setClass(context, ActUserSpace.class);
						} else {
							intent.setClass(context, ActSimpleProfile.class);
							intent.putExtra("cache_user", cacheUser);
						}
						CampusActivityManager.launchIntent(context, intent);
					}
				} else {
					// Without a tag, the tap does nothing.
					CacheWaterfall historyItem = (CacheWaterfall) v.getTag(R.id.id_cache_data);
					if (historyItem != null) {
						StatisticsAgentUtil.onEvent(context, "E_13_1_1");
						// Rows failing this check cannot be opened here. The user gets a toast and
						// a forced update check runs in the background.
						if (!historyItem.isOldMessageType()) {
							ToastHelper.showToastWithDuration(context, R.string.str_version_no_support, Toast.LENGTH_SHORT, 1);
							ThreadPool.getNormalInstance().execute(new UpdateChecker(AppUpdateChecker.STATUS_FORCE));
							return;
						}
						Intent intent = new Intent();
						// Type checks run in order and the first match wins. The love, live,
						// nearby and schoolmate branches start their own screen and return early,
						// while the others fall through to the shared extras below.
						if (historyItem.isNews()) {
							LoochaNavigation.showDebugMessage(String.valueOf(historyItem.getInfoId()));
							StatisticsAgentUtil.onEvent(context, "E_13_1_6");
							intent.setClass(context, ActCampusContentInfoDetail.class);
							intent.putExtra("_v_f", "home,3006");
							CacheNewsContents cacheNewsContents = new CacheNewsContents();
							cacheNewsContents.id = String.valueOf(historyItem.getInfoId());
							cacheNewsContents.setMessageType(historyItem.getMessageType());
							cacheNewsContents.image_url = historyItem.getImage();
							cacheNewsContents.setImage_w(historyItem.getImageW());
							cacheNewsContents.setImage_h(historyItem.getImageH());
							intent.putExtra("cache_element", cacheNewsContents);
						} else {
							if (historyItem.isFallInLove()) {
								StatisticsAgentUtil.onEvent(context, "E_13_1_9");
								StatisticManager.getInstance().onBegin(new SimpleStatisticModel("LoveFromHome"));
								Intent intentLove = new Intent(context, ActNewMain.class);
								// Goes to tab 2 of the main screen for this owner, asking for a
								// refresh. No detail screen opens.
								intentLove.putExtra("tab_index", 2);
								intentLove.putExtra("friendUserId", historyItem.ownerId);
								intentLove.putExtra("need_refresh_page", true);
								intentLove.putExtra("from_notice", true);
								CampusActivityManager.launchIntent(context, intentLove);
								return;
							} else if (historyItem.isGroupMessage()) {
								LoochaNavigation.showDebugMessage(String.valueOf(historyItem.getInfoId()));
								intent.setClass(context, ActHomeGroupMessageDetail.class);
								CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
								cacheSpaceMessage.setMessage_id(String.valueOf(historyItem.getInfoId()));
								cacheSpaceMessage.getMessage_content().setThumb_1_w(historyItem.getImageW());
								cacheSpaceMessage.getMessage_content().setThumb_1_h(historyItem.getImageH());
								cacheSpaceMessage.setOwner_id(historyItem.ownerId);
								cacheSpaceMessage.getMessage_content().thumb_1_url = historyItem.getImage();
								intent.putExtra("cache_element", cacheSpaceMessage);
							} else if (historyItem.isPkMessage()) {
								LoochaNavigation.showDebugMessage(String.valueOf(historyItem.getInfoId()));
								StatisticsAgentUtil.onEvent(context, "E_13_1_8");
								CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
								cacheSpaceMessage.setMessage_id(String.valueOf(historyItem.getInfoId()));
								cacheSpaceMessage.getMessage_content().setThumb_1_w(historyItem.getImageW());
								cacheSpaceMessage.getMessage_content().setThumb_1_h(historyItem.getImageH());
								cacheSpaceMessage.setOwner_id(historyItem.getPublisher().userId);
								intent.setClass(context, ActCampusSpaceChallenge.class);
								intent.putExtra("cache_element", cacheSpaceMessage);
							} else if (historyItem.isDoubleMessage()) {
								LoochaNavigation.showDebugMessage(String.valueOf(historyItem.getInfoId()));
								CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
								cacheSpaceMessage.setMessage_id(String.valueOf(historyItem.getInfoId()));
								cacheSpaceMessage.getMessage_content().setThumb_1_w(historyItem.getImageW());
								cacheSpaceMessage.getMessage_content().setThumb_1_h(historyItem.getImageH());
								cacheSpaceMessage.setOwner_id(historyItem.getPublisher().userId);
								intent.setClass(context, ActCampusSpaceDouble.class);
								intent.putExtra("cache_element", cacheSpaceMessage);
							} else if (historyItem.isLive()) {
								Intent liveIntent = new Intent(context, ActCampusLivePre.class);
								liveIntent.putExtra("room_id", historyItem.ownerId);
								CampusActivityManager.launchIntent(context, liveIntent);
								return;
							} else if (historyItem.isNearBy()) {
								CacheUser cacheUser = historyItem.getNearByUser();
								Intent userIntent = new Intent(context, ActSimpleProfile.class);
								userIntent.putExtra("cache_user", cacheUser);
								CampusActivityManager.launchIntent(context, userIntent);
								return;
							} else if (historyItem.isWebMessage()) {
								LoochaNavigation.showDebugMessage(String.valueOf(historyItem.getInfoId()));
								intent.setClass(context, ActCampusWebSpaceDetail.class);
								CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
								cacheSpaceMessage.setMessage_id(String.valueOf(historyItem.getInfoId()));
								cacheSpaceMessage.setOwner_id(historyItem.getPublisher().userId);
								cacheSpaceMessage.getMessage_content().web_link = historyItem.getBufData().webLink;
								intent.putExtra("cache_element", cacheSpaceMessage);
							} else if (historyItem.isFromSchoolmate()) {
								// Messages from schoolmates are opened by this helper, which gets
								// the row's type, ids, image size and web link. Then the method
								// returns, so flowId and code are not added.
								CampusActivityManager.openMessageDetail(context,
												historyItem.getMessageType(),
												historyItem.spaceType,
												String.valueOf(historyItem.getInfoId()),
												historyItem.getPublisher().userId,
												String.valueOf(historyItem.getInfoId()),
												historyItem.getImage(),
												historyItem.getImageW(),
												historyItem.getImageH(),
												historyItem.getBufData().webLink, -1,
												historyItem.getPublisher().userId,false,historyItem.isSchoolTopic(false),
											 	historyItem.getBufData().activityId,"home,3006"
										);
								return;
							} else {
								// Ball messages open the space detail with a title from resources.
								// All other messages open the common detail.
								if (historyItem.isBallMessage()) {
									intent.setClass(context, ActCampusSpaceDetail.class);
								} else {
									StatisticsAgentUtil.onEvent(context, "E_13_1_1");
									intent.setClass(context, ActCommonDetail.class);
								}
								intent.putExtra("_v_f", "home,3006");
								intent.putExtra("is_home_space", true);
								if (historyItem.isBallMessage()) {
									intent.putExtra("title", context.getString(R.string.message_boll));
								}
								LoochaNavigation.showDebugMessage(String.valueOf(historyItem.getInfoId()));
								CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
								cacheSpaceMessage.setMessage_id(String.valueOf(historyItem.getInfoId()));
								cacheSpaceMessage.setOwner_id(historyItem.ownerId);
								SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
								spaceContent.thumb_1_url = historyItem.getImage();
								spaceContent.setThumb_1_w(historyItem.getImageW());
								spaceContent.setThumb_1_h(historyItem.getImageH());
								intent.putExtra("cache_element", cacheSpaceMessage);
							}
						}
						// Added for each branch that reaches here. The row id is parsed to an int,
						// and the news type is passed as a string.
						intent.putExtra("flowId", ConvertUtil.stringToInt(historyItem.getId()));
						intent.putExtra("code", String.valueOf(historyItem.getNewsType()));
						CampusActivityManager.launchIntent(context, intent);
					}
				}
			}
		}
	}
}
