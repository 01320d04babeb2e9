/*
 * Builds a pull-to-refresh list screen whose header holds two ad carousels, a promotion grid,
 * advert rows, up to three live-room slots, a featured message and a content area where one of
 * three password page views is swapped in. The presenter created in createPullRefreshView pushes
 * data into the show* methods, and clicks go back to it through onClick, onItemSelected and the
 * adapters. switchPage tears down the current page and its sub-presenter before installing the
 * next, and currentPage records which page is installed. Scroll and touch state are shared between
 * the scroll listener, the touch listener and onLoadMore to fade, show or hide the publish button
 * and to move the list past the top ad.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordExperienceOnlineView;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordNormalView;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordOneKeyOnlineView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TelecomPwdPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusCloudPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeFeedView;
import com.teltano.loochadroid.campuscloud.mvp.view.QRCodeView;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.TelecomPromotion;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.LifecycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity that receives data from its presenter through HomeFeedView and passes itself to each
 * swapped-in page view through setReplaceContentListener, so those pages can call back into it.
 */
public class ActGetTelecomPassword extends ActSlidingPullToRefreshListView<TelecomPwdPresenter<HomeFeedView>, ListView> implements View.OnClickListener, HomeFeedView, HomeFeedView.HomeFeedListener {

	private AdViewNew topAdView;
	private AdViewNew headAdView;
	private FallInLoveAdapter fallInLoveAdapter;
	private AdapterRecommendInfo recommendAdapter;
	/**
	 * The page view now installed in the header's content area. switchPage compares it by identity
	 * with the three page fields to decide whether it can return early, and hasMore and
	 * setMapVisible use it the same way. It is null until the first switch and again after
	 * onNewIntent.
	 */
	private LifecycleView currentPage;
	private GetTelecomPasswordNormalView normalView;
	private GetTelecomPasswordOneKeyOnlineView oneKeyOnlineView;
	private GetTelecomPasswordExperienceOnlineView experienceOnlineView;
	private ImageView publishButton;

	/**
	 * Created in createHeadView and filled by bindSchoolmateViews, so showSpeakMessage works only
	 * after the header has been built.
	 */
	private SchoolmateViews schoolmateViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title resource depends on whether CampusSettings reports a premium user.
		if (CampusSettings.isPremiumUser()) {
			setTitleResource(R.string.str_chinacn_wifi_title_telecom);
		} else {
			setTitleResource(R.string.str_chinacn_wifi_title);
		}
		// The QR scan entry is added at creation; onRefreshChanged clears the popup items and puts
		// this entry back when refreshing ends.
		this.addPopupIconItem(R.id.id_qr_code_scan, getString(R.string.qr_code_scan), R.drawable.ic_qrcode_scanner, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// The application flag is set only on platform versions below API 14.
		if (Build.VERSION.SDK_INT < 14) {
			CampusApplication.getInstance().isShown = true;
		}
		// The recommend adapter listens to music state only between onStart and onStop. The null
		// checks cover the case where no service instance exists.
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().addStateListener(recommendAdapter);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (MusicService.getInstance() != null) {
			MusicService.getInstance().removeStateListener(recommendAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each ad view is released only if it was created.
		if (topAdView != null) {
			topAdView.release();
		}
		if (headAdView != null) {
			headAdView.release();
		}
	}

	@Override
	public String getPageId() {
		return "P_27_1";
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// BOTH lets the list be pulled at the top to refresh and at the bottom, which triggers
		// onLoadMore.
		return PullToRefreshBase.Mode.BOTH;
	}

	TextView liveDesc3;

	/**
	 * Views of the three hot live-room slots in the header. createHeadView looks them up, and
	 * showLiveRooms fills them through bindLiveItem.
	 */
	View hotPlayingDivider;
	View hotPlayingItems;
	View hotItem1;
	SimpleLoadableImageView liveAvatar1;
	TextView liveState1;
	TextView liveName1;
	TextView liveDesc1;
	View hotItem2;
	SimpleLoadableImageView liveAvatar2;
	TextView liveState2;
	TextView liveName2;
	TextView liveDesc2;
	View hotItem3;
	SimpleLoadableImageView liveAvatar3;
	TextView liveState3;
	TextView liveName3;

	@Override
	public void onItemSelected(int id) {
		getPresenter().selectItem(id);
	}

	@Override
	public void onLoadMore() {
		// scrollingUp is true only while header row 0, the top ad, is the first visible item. In
		// that case the list scrolls down by the ad's currently visible height plus
		// ConvertUtil.returnInt(2) over 100 ms, so the ad slides off screen. For example, if 300
		// px of the ad are showing, the list moves 300 px plus that value.
		if (scrollingUp) {
			Rect rect = new Rect();
			topAdView.getGlobalVisibleRect(rect);
			refreshList.getRefreshableView().smoothScrollBy(rect.height() + ConvertUtil.returnInt(2), 100);
		}
	}

	@Override
	public void onRefreshChanged(boolean isRefreshing) {
		// The unbind item is added without clearing, so the scan entry stays next to it while
		// refreshing. When refreshing ends, all items are cleared and only the scan entry is
		// restored.
		if (isRefreshing) {
			this.addPopupIconItem(R.id.id_unbind_menu, getString(R.string.str_online_devices_unbind), R.drawable.clear_bind, 0);
		} else {
			clearPopupItems();
			this.addPopupIconItem(R.id.id_qr_code_scan, getString(R.string.qr_code_scan), R.drawable.ic_qrcode_scanner, 0);
		}
	}

	PullToRefreshBase<ListView> refreshList;
	View headView;

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		// The presenter is created and set before any view is built, because the recommend adapter
		// and every later getPresenter call depend on it.
		CampusCloudPresenter presenter = new CampusCloudPresenter();
		setPresenter(presenter);
		refreshList = (PullToRefreshListView) findViewById(R.id.id_china_telecom_passwd_list);

		LayoutInflater inflater = LayoutInflater.from(this);
		View adView = inflater.inflate(R.layout.layout_china_telecom_password_adview, null);
		topAdView = (AdViewNew) adView.findViewById(R.id.id_ad_view);
		// The top carousel takes ad position 4 (parsed from the string "4") and a scale of
		// 144/512, about 0.281.
		topAdView.setAdvPosition(ConvertUtil.stringToInt("4"));
		topAdView.setPagerNumberVisible(true);
		topAdView.setScale(144.f / 512.f);
		// The ad header is added before the head view, so the top ad is list position 0.
		// ScrollListener relies on this when it treats a first visible item above 0 as having
		// scrolled past the ad.
		refreshList.getRefreshableView().setPadding(0, 0, 0, 0);
		refreshList.getRefreshableView().addHeaderView(adView);
		refreshList.getRefreshableView().addHeaderView(createHeadView());

		recommendAdapter = new AdapterRecommendInfo(this);
		recommendAdapter.setPresenter(presenter);
		recommendAdapter.setShowTags(false);
		refreshList.getRefreshableView().setAdapter(recommendAdapter);
		refreshList.getRefreshableView().setSelector(R.drawable.transparent);
		// With a limit of 0, scrollingUp stays true only while position 0 is the first visible
		// row.
		refreshList.getRefreshableView().setOnScrollListener(new ScrollListener(0));
		// The publish button is built in code and placed centred at the bottom of the body, 40 dp
		// above the edge.
		publishButton = new ImageView(this);
		publishButton.setId(R.id.id_publish);
		publishButton.setImageResource(R.drawable.ic_post_contribute);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.setMargins(0, 0, 0, ConvertUtil.convertDpToPixel(40.0f));
		publishButton.setLayoutParams(layoutParams);
		// The publish button is added only when bodyView exists. It starts hidden and appears only
		// after the list scrolls past the first row.
		if (bodyView != null) {
			((ViewGroup) bodyView).addView(publishButton);
			publishButton.setVisibility(View.GONE);
			publishButton.setOnClickListener(this);
			refreshList.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
				// The button is dimmed while a finger is down or moving. On lift or cancel it is
				// restored only if the list is idle; if not, onScrollStateChanged restores it when
				// scrolling settles. Returning false leaves the list's own touch handling intact.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ConvertUtil.setAlpha(publishButton, 0.3f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							ConvertUtil.setAlpha(publishButton, 1.0f);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						ConvertUtil.setAlpha(publishButton, 0.3f);
						break;
					}
					return false;
				}
			});
		}
		return refreshList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_china_telecom_passwd;
	}

	private View createHeadView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// headView is kept in a field because switchPage later looks up the id_content container
		// inside it.
		headView = inflater.inflate(R.layout.layout_china_telecom_password_head, null);
		headAdView = (AdViewNew) headView.findViewById(R.id.id_ad_view);
		// The header carousel uses ad position 5 and a scale of 80/512, about 0.156.
		headAdView.setAdvPosition(ConvertUtil.stringToInt("5"));
		headAdView.setPagerNumberVisible(true);
		headAdView.setScale(80.f / 512.f);

		fallInLoveGrid = (GridView) headView.findViewById(R.id.id_fall_in_love_view);
		fallInLoveAdapter = new FallInLoveAdapter(this);
		fallInLoveGrid.setAdapter(fallInLoveAdapter);
		fallInLoveTitle = (TextView) headView.findViewById(R.id.id_fall_in_love_title);
		divider3 = headView.findViewById(R.id.id_divider_3);
		dividerLine = headView.findViewById(R.id.id_divider_line);
		itemsLayout = (LinearLayout) headView.findViewById(R.id.id_items_view);

		hotPlayingDivider = headView.findViewById(R.id.id_hot_playing_divider);
		hotPlayingItems = headView.findViewById(R.id.id_hot_playing_itmes);
		hotItem1 = headView.findViewById(R.id.id_hot_playing_itme1);
		liveAvatar1 = (SimpleLoadableImageView) headView.findViewById(R.id.id_live_avatar1);
		liveState1 = (TextView) headView.findViewById(R.id.id_live_state1);
		liveName1 = (TextView) headView.findViewById(R.id.id_live_name1);
		liveDesc1 = (TextView) headView.findViewById(R.id.id_live_desc1);
		hotItem2 = headView.findViewById(R.id.id_hot_playing_itme2);
		liveAvatar2 = (SimpleLoadableImageView) headView.findViewById(R.id.id_live_avatar2);
		liveState2 = (TextView) headView.findViewById(R.id.id_live_state2);
		liveName2 = (TextView) headView.findViewById(R.id.id_live_name2);
		liveDesc2 = (TextView) headView.findViewById(R.id.id_live_desc2);
		hotItem3 = headView.findViewById(R.id.id_hot_playing_itme3);
		liveAvatar3 = (SimpleLoadableImageView) headView.findViewById(R.id.id_live_avatar3);
		liveState3 = (TextView) headView.findViewById(R.id.id_live_state3);
		liveName3 = (TextView) headView.findViewById(R.id.id_live_name3);
		liveDesc3 = (TextView) headView.findViewById(R.id.id_live_desc3);
		hotItem1.setOnClickListener(this);
		hotItem2.setOnClickListener(this);
		hotItem3.setOnClickListener(this);
		headView.findViewById(R.id.id_view_all).setOnClickListener(this);

		// The sunflower entry and the WiFi group are shown only when bit 0x10 of the server
		// switchValue is set, the user is logged in, a login user exists and that user passes
		// isJiangsuTelecomCarrier. Each step ANDs with the previous result, so once a check fails
		// the later ones are not evaluated, and getLoginUser() is never dereferenced when it
		// returned null.
		boolean isWIFIAllFunc = (ServerSetting.getServerSetting().switchValue & 0x00000010) > 0;
		isWIFIAllFunc = isWIFIAllFunc && LoochaCookie.isLoggedIn();
		isWIFIAllFunc = isWIFIAllFunc && (LoochaCookie.getLoginUser() != null);
		isWIFIAllFunc = isWIFIAllFunc && LoochaCookie.getLoginUser().isJiangsuTelecomCarrier();

		headView.findViewById(R.id.id_sunflower_func).setVisibility(isWIFIAllFunc ? View.VISIBLE : View.GONE);
		headView.findViewById(R.id.id_wifi_func_group).setVisibility(isWIFIAllFunc ? View.VISIBLE : View.GONE);
		headView.findViewById(R.id.id_sunflower_func).setOnClickListener(this);
		// The other three entries and the WiFi group become visible for a logged-in carrier user
		// whatever the switch bit is. In that case this block overrides the GONE set above for the
		// group, while the sunflower entry keeps its earlier visibility.
		if (LoochaCookie.isLoggedIn() && (LoochaCookie.getLoginUser() != null) && LoochaCookie.getLoginUser().isJiangsuTelecomCarrier()) {
			headView.findViewById(R.id.id_tianyi_func).setVisibility(View.VISIBLE);
			headView.findViewById(R.id.id_tianyi_func).setOnClickListener(this);
			headView.findViewById(R.id.id_zhangting_func).setVisibility(View.VISIBLE);
			headView.findViewById(R.id.id_zhangting_func).setOnClickListener(this);
			headView.findViewById(R.id.id_app_market_func).setVisibility(View.VISIBLE);
			headView.findViewById(R.id.id_app_market_func).setOnClickListener(this);
			headView.findViewById(R.id.id_wifi_func_group).setVisibility(View.VISIBLE);
		}
		// The holder must exist before bindSchoolmateViews writes into it.
		schoolmateViews = new SchoolmateViews();
		bindSchoolmateViews(headView);
		return headView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showLiveRooms(List<VideoRoomElement> rooms) {
		// A null list leaves the section unchanged, and an empty list hides the divider and the
		// slot row. Only the first three rooms are used. For example, with one room, slot 1 is
		// bound, and slots 2 and 3 become INVISIBLE (keeping their space) with their cached room
		// cleared, so clicking them passes null to openLiveRoom. With two rooms, only slot 3 is
		// cleared.
		if (rooms == null) {
			return;
		}
		if (rooms.size() > 0) {
			hotPlayingDivider.setVisibility(View.VISIBLE);
			hotPlayingItems.setVisibility(View.VISIBLE);
			bindLiveItem(rooms.get(0), hotItem1, liveAvatar1, liveState1, liveName1, liveDesc1);
			if (rooms.size() > 1) {
				bindLiveItem(rooms.get(1), hotItem2, liveAvatar2, liveState2, liveName2, liveDesc2);
				if (rooms.size() > 2) {
					bindLiveItem(rooms.get(2), hotItem3, liveAvatar3, liveState3, liveName3, liveDesc3);
				} else {
					hotItem3.setVisibility(View.INVISIBLE);
					hotItem3.setTag(R.id.id_cache, null);
				}
			} else {
				hotItem2.setVisibility(View.INVISIBLE);
				hotItem2.setTag(R.id.id_cache, null);
				hotItem3.setVisibility(View.INVISIBLE);
				hotItem3.setTag(R.id.id_cache, null);
			}
		} else {
			hotPlayingDivider.setVisibility(View.GONE);
			hotPlayingItems.setVisibility(View.GONE);
		}

	}

	/**
	 * The room is stored in the root's id_cache tag even when it is null, and onClick reads that
	 * tag back. The avatar uses the sync file URI when it is non-empty and otherwise falls back to
	 * room.avatar.
	 */
	private void bindLiveItem(final VideoRoomElement room, View root, SimpleLoadableImageView avatar, TextView state, TextView author, TextView title) {
		if (room != null) {
			root.setVisibility(View.VISIBLE);
			avatar.load(TextUtils.isEmpty(room.getSyncFileUri()) ? room.avatar : room.getSyncFileUri());
			// State 1 selects the playing text, background and icon; 2 selects the preplay set; 4
			// or 8 select the replay set. Any other value clears the text, background and icon, so
			// a recycled slot shows no stale badge.
			if (room.state == 1) {
				state.setText(getString(R.string.str_live_playing_on_wifi));
				state.setBackgroundResource(R.drawable.bg_live_playing);
				state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_playing, 0, 0, 0);
			} else if (room.state == 2) {
				state.setText(getString(R.string.str_live_preplay_on_wifi));
				state.setBackgroundResource(R.drawable.bg_live_preplay);
				state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_preplay, 0, 0, 0);
			} else if ((room.state == 4) || (room.state == 8)) {
				state.setText(getString(R.string.str_live_replay_on_wifi));
				state.setBackgroundResource(R.drawable.bg_live_replay);
				state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_replay, 0, 0, 0);
			} else {
				state.setText(null);
				state.setBackgroundResource(R.drawable.transparent);
				state.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			author.setText(room.userName);
			// The title line prefers the subtitle, then the caption, and is blank when both are
			// empty.
			if (!TextUtils.isEmpty(room.getSubtitle())) {
				title.setText(room.getSubtitle());
			} else if (!TextUtils.isEmpty(room.getCaption())) {
				title.setText(room.getCaption());
			} else {
				title.setText(null);
			}
		} else {
			root.setVisibility(View.INVISIBLE);
		}
		root.setTag(R.id.id_cache, room);
	}

	private void bindSchoolmateViews(View parent) {
		// The tag, head layout and item layout send clicks to this activity's onClick. The item
		// starts GONE and appears only when showSpeakMessage receives a non-null message.
		schoolmateViews.avatar = (LoadableImageView) parent.findViewById(R.id.id_avatar);
		schoolmateViews.tag = (TextView) parent.findViewById(R.id.id_tag);
		schoolmateViews.tag.setClickable(true);
		schoolmateViews.tag.setOnClickListener(this);
		schoolmateViews.title = (TextView) parent.findViewById(R.id.id_schoolmate_title);
		schoolmateViews.message = (TextView) parent.findViewById(R.id.id_schoolmate_msg);
		schoolmateViews.time = (TextView) parent.findViewById(R.id.id_time);
		schoolmateViews.loveCount = (TextView) parent.findViewById(R.id.id_schoolmate_love_count);
		schoolmateViews.commentCount = (TextView) parent.findViewById(R.id.id_schoolmate_comment_count);
		schoolmateViews.readCount = (TextView) parent.findViewById(R.id.id_schoolmate_read_count);
		schoolmateViews.cover = (LoadableImageView) parent.findViewById(R.id.id_img_1);
		schoolmateViews.headLayout = (ViewGroup) parent.findViewById(R.id.id_head_layout);
		schoolmateViews.headLayout.setOnClickListener(this);
		schoolmateViews.itemLayout = parent.findViewById(R.id.id_schoolmate_item_layout);
		schoolmateViews.itemLayout.setOnClickListener(this);
		schoolmateViews.itemLayout.setVisibility(View.GONE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showSpeakMessage(CacheSpeakMessage speakMessage) {
		// A null message hides the whole item. Otherwise the message is stored under cache_element
		// on the tag, head layout and item layout, which is how onClick tells these views apart
		// from the plain function entries.
		if (speakMessage == null) {
			schoolmateViews.itemLayout.setVisibility(View.GONE);
		} else {
			schoolmateViews.itemLayout.setVisibility(View.VISIBLE);
			if (speakMessage.getTag() != null) {
				schoolmateViews.tag.setVisibility(View.VISIBLE);
				schoolmateViews.tag.setText(speakMessage.getTag());
			} else {
				schoolmateViews.tag.setVisibility(View.GONE);
			}
			schoolmateViews.tag.setTag(R.id.cache_element, speakMessage);
			schoolmateViews.headLayout.setTag(R.id.cache_element, speakMessage);
			schoolmateViews.itemLayout.setTag(R.id.cache_element, speakMessage);

			String title = speakMessage.getTitle();
			String message = speakMessage.getMessage();
			// Types 2 and 3 show the title when it is non-empty, and all other cases show the
			// message body. For example, a type 2 message with an empty title shows its message;
			// if the chosen text is also empty, the line is hidden.
			String msg = ((speakMessage.getType() == 2) || (speakMessage.getType() == 3)) && !TextUtils.isEmpty(title) ? title : message;
			if (!TextUtils.isEmpty(msg)) {
				SpannableString ss = TextFormatUtil.format(msg, this, true);
				schoolmateViews.message.setText(ss);
				schoolmateViews.message.setVisibility(View.VISIBLE);
			} else {
				schoolmateViews.message.setVisibility(View.GONE);
			}
			// The time view shows the status value converted to text.
			schoolmateViews.time.setText(speakMessage.getStatus() + "");
			// Each counter shows its number only when it is non-null and non-zero. For example, a
			// love count of 5 shows "5", while 0 or null leaves the view empty.
			if (speakMessage.getLoveCount() != null && speakMessage.getLoveCount() != 0) {
				schoolmateViews.loveCount.setText(speakMessage.getLoveCount() + "");
			} else {
				schoolmateViews.loveCount.setText("");
			}

			if (speakMessage.getCommentCount() != null && speakMessage.getCommentCount() != 0) {
				schoolmateViews.commentCount.setText(speakMessage.getCommentCount() + "");
			} else {
				schoolmateViews.commentCount.setText("");
			}

			if (speakMessage.getReadCount() != null && speakMessage.getReadCount() != 0) {
				schoolmateViews.readCount.setText(speakMessage.getReadCount() + "");
			} else {
				schoolmateViews.readCount.setText("");
			}

			schoolmateViews.cover.load(speakMessage.getBigImgUrl());
			schoolmateViews.title.setText(speakMessage.getTitle());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// Clicks on the three hot slots open the room cached on that slot, which may be null.
		// Other views carrying a cached message are routed by id to the detail, profile or head
		// action, which requires the presenter to implement OnMessageActionListener. Views without
		// a message, such as the function entries, "view all" and the publish button, go to
		// selectItem with their id.
		if ((v.getId() != R.id.id_hot_playing_itme1) && (v.getId() != R.id.id_hot_playing_itme2) && (v.getId() != R.id.id_hot_playing_itme3)) {
			CacheSpeakMessage speakMessage = (CacheSpeakMessage) v.getTag(R.id.cache_element);
			if (speakMessage != null) {
				switch (v.getId()) {
				case R.id.id_head_layout:
				case R.id.id_schoolmate_item_layout:
					((AdapterRecommendInfo.OnMessageActionListener) getPresenter()).jumpToDetail(speakMessage);
					break;
				case R.id.id_avatar:
					((AdapterRecommendInfo.OnMessageActionListener) getPresenter()).jumpToUserProfile(speakMessage);
					break;
				case R.id.id_tag:
					((AdapterRecommendInfo.OnMessageActionListener) getPresenter()).jumpToHead(speakMessage);
					break;
				}
			} else {
				getPresenter().selectItem(v.getId());
			}
		} else {
			getPresenter().openLiveRoom((VideoRoomElement) v.getTag(R.id.id_cache));
		}
	}

	@Override
	public void onStatisticsChanged(int selectId, Map<String, Object> mapData) {
		// Requests the page without forcing, so asking for the page already shown does nothing.
		switchPage(selectId, mapData, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Clearing currentPage first means the next switchPage call builds a fresh page even when
		// the same position is requested.
		currentPage = null;
		super.onNewIntent(intent);
	}

	/**
	 * A position below 0 or equal to 2 selects the one-key page, 1 selects the normal page and 4
	 * selects the experience page. Any other value installs no page: it empties the content area
	 * and removes the sub-presenters while leaving currentPage unchanged. Unless force is set, the
	 * method returns early when the requested page is already current. The new instance is built
	 * before the old one is destroyed, and the old one is destroyed before currentPage is
	 * replaced.
	 */
	public void switchPage(int position, Map<String, Object> mapData, boolean force) {
		BaseLayout view = null;
		IPresenter presenter = null;
		if (position < 0 || position == 2) {
			if ((currentPage != null) && (currentPage == oneKeyOnlineView) && !force) {
				return;
			}
			oneKeyOnlineView = new GetTelecomPasswordOneKeyOnlineView(this);
			oneKeyOnlineView.setReplaceContentListener(this);
			destroyCurrentView();
			currentPage = oneKeyOnlineView;
			view = oneKeyOnlineView;
			presenter = oneKeyOnlineView.getPresenter();
		} else if (position == 1) {
			if ((currentPage != null) && (currentPage == normalView) && !force) {
				return;
			}
			normalView = new GetTelecomPasswordNormalView(this);
			// The normal page reads from_qrcode_scanner from the activity intent, defaulting to
			// false.
			boolean isJumpFromQRCodeScanner = getIntent().getBooleanExtra("from_qrcode_scanner", false);
			normalView.setIsJumpFromQRCodeScanner(isJumpFromQRCodeScanner);
			normalView.setReplaceContentListener(this);

			// The two optional mapData flags are cast to Boolean, so a value of another type
			// throws ClassCastException; a missing key leaves the page's default.
			if (mapData != null) {
				Object fromOnekeyOnline = mapData.get("from_one_key_online");
				if (fromOnekeyOnline != null) {
					normalView.setIsJumpFromOneKeyOnline((Boolean) fromOnekeyOnline);
				}
			}
			if (mapData != null) {
				Object fromOnekeyOnline = mapData.get("from_one_key_online_to_auto_get_password");
				if (fromOnekeyOnline != null) {
					normalView.setAutoGetPassword((Boolean) fromOnekeyOnline);
				}
			}
			destroyCurrentView();
			currentPage = normalView;
			view = normalView;
			presenter = normalView.getPresenter();
		} else if (position == 4) {
			if ((currentPage != null) && (currentPage == experienceOnlineView) && !force) {
				return;
			}
			experienceOnlineView = new GetTelecomPasswordExperienceOnlineView(this);
			experienceOnlineView.setReplaceContentListener(this);
			destroyCurrentView();
			currentPage = experienceOnlineView;
			view = experienceOnlineView;
			presenter = experienceOnlineView.getPresenter();
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The content area is emptied even when no page was chosen, and the new view is added
		// filling its parent.
		RelativeLayout root = (RelativeLayout) headView.findViewById(R.id.id_content);
		if (root != null) {
			root.removeAllViews();
			if (view != null) {
				root.addView(view, layoutParams);
			}
		}

		// All sub-presenters are removed first so that only the new page's presenter stays
		// attached. It is then started and resumed in the same order the lifecycle would use.
		getPresenter().removeAllSubPresenter();
		if (presenter != null) {
			getPresenter().addSubPresenter(presenter);
			presenter.onStart();
			presenter.onResume();
		}
	}

	/**
	 * The page's presenter is paused, stopped and destroyed before the page view itself goes
	 * through the same three steps.
	 */
	private void destroyCurrentView() {
		if (currentPage != null) {
			currentPage.getPresenter().onPause();
			currentPage.getPresenter().onStop();
			currentPage.getPresenter().onDestroy();
			currentPage.onPause();
			currentPage.onStop();
			currentPage.onDestroy();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showStatisticsInPlace(int selectId, Map<String, Object> mapData, boolean manual) {
		switchPage(selectId, mapData, manual);

	}

	/**
	 * Grid adapter showing at most four promotions. Each cell, when clicked, logs event E_27_1_5
	 * and opens that promotion's redirect URL.
	 */
	class FallInLoveAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;
		List<TelecomPromotion> promotions;

		public FallInLoveAdapter(Context context) {
			this.context = context;
			promotions = new ArrayList<TelecomPromotion>();
		}

		@Override
		public int getCount() {
			return promotions.size();
		}

		@Override
		public Object getItem(int position) {
			return promotions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FallInLoveHolder holder;
			// A recycled cell keeps its holder in the default tag and its click listener from
			// creation. Only the promotion in the id_cache tag is replaced, so a click always
			// reads the item the cell currently shows.
			if (convertView == null) {
				holder = new FallInLoveHolder();
				convertView = LayoutInflater.from(ActGetTelecomPassword.this).inflate(R.layout.layout_china_telecom_fall_in_love_item, null);
				holder.avatar = (SimpleLoadableImageView) convertView.findViewById(R.id.id_avatar);
				convertView.setTag(holder);
				convertView.setOnClickListener(this);
			} else {
				holder = (FallInLoveHolder) convertView.getTag();
			}
			TelecomPromotion promotion = promotions.get(position);
			holder.avatar.load(promotion.avatar);
			convertView.setTag(R.id.id_cache, promotion);
			return convertView;
		}

		/**
		 * The adapter keeps its own list and copies at most min(4, size) items into it. For
		 * example, six promotions give four cells, and null or empty input gives an empty grid.
		 */
		public void setPromotions(List<TelecomPromotion> promotions) {
			this.promotions.clear();
			if ((promotions != null) && !promotions.isEmpty()) {
				int size = promotions.size();
				size = Math.min(4, size);
				for (int i = 0; i < size; i++) {
					this.promotions.add(promotions.get(i));
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			TelecomPromotion promotion = (TelecomPromotion) v.getTag(R.id.id_cache);
			if (promotion != null) {
				StatisticsAgentUtil.onEvent(context, "E_27_1_5");
				LoochaNavigation.openUrl(context, promotion.redirect);
			}
		}
	}

	GridView fallInLoveGrid;
	TextView fallInLoveTitle;
	LinearLayout itemsLayout;
	View divider3;
	View dividerLine;

	@Override
	public void showCursor(Cursor cursor, boolean append) {
		// The cursor replaces the adapter's current one whatever the append flag is.
		recommendAdapter.changeCursor(cursor);
	}

	/**
	 * The rows are rebuilt from scratch on each call, and the last row hides its divider. Type 24
	 * shows the button and leaves the row itself unclickable. Type 12 hides the button and makes
	 * the whole row search its redirect. Type 28 makes both the row and the button search. Other
	 * types keep the button as inflated and get no listeners.
	 */
	private void renderAdList(List<TelecomPwdAdvertInfo> adList) {
		itemsLayout.removeAllViews();
		if (adList != null) {
			for (int i = 0; i < adList.size(); i++) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.layout_china_telecom_passwd_list_item, null);
				SimpleLoadableImageView avatar = (SimpleLoadableImageView) view.findViewById(R.id.id_avatar);
				TextView title = (TextView) view.findViewById(R.id.id_name);
				TextView text = (TextView) view.findViewById(R.id.id_category);
				Button buttonGetPwdContent = (Button) view.findViewById(R.id.id_get_password_content_tip);
				View underLine = view.findViewById(R.id.id_divider);
				if (i >= (adList.size() - 1)) {
					underLine.setVisibility(View.GONE);
				}
				final TelecomPwdAdvertInfo advert = adList.get(i);
				avatar.load(advert.icon);
				title.setText(advert.title);
				text.setText(advert.desc);
				if (advert.type == 24) {
					buttonGetPwdContent.setVisibility(View.VISIBLE);
					view.setOnClickListener(null);
					// Any status other than exactly "true", including null or empty, gives the
					// outline style and an active button that calls showAdvert. "true" gives the
					// filled style with no click handler.
					if (TextUtils.isEmpty(advert.status) || !TextUtils.equals(advert.status, "true")) {
						buttonGetPwdContent.setText(advert.button);
						buttonGetPwdContent.setBackgroundResource(R.drawable.theme_button_wifi_frame);
						buttonGetPwdContent.setTextColor(0xFF32BDB0);
						buttonGetPwdContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getPresenter().showAdvert(advert, advert.jobId);
							}
						});
					} else {
						buttonGetPwdContent.setText(advert.button);
						buttonGetPwdContent.setBackgroundResource(R.drawable.bg_china_telecom_get_flow_unsel);
						buttonGetPwdContent.setTextColor(0xFFFFFFFF);
						buttonGetPwdContent.setOnClickListener(null);
					}
				} else if (advert.type == 12) {
					buttonGetPwdContent.setVisibility(View.GONE);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getPresenter().search(advert.redirect);
						}
					});
				} else if (advert.type == 28) {
					buttonGetPwdContent.setVisibility(View.VISIBLE);
					buttonGetPwdContent.setText(advert.button);
					buttonGetPwdContent.setBackgroundResource(R.drawable.theme_button_wifi_frame);
					buttonGetPwdContent.setTextColor(0xFF32BDB0);
					View.OnClickListener clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getPresenter().search(advert.redirect);
						}
					};
					view.setOnClickListener(clickListener);
					buttonGetPwdContent.setOnClickListener(clickListener);
				}
				itemsLayout.addView(view);
			}
		}
	}

	/**
	 * The last scroll state reported by ScrollListener, read by the touch listener. Its default of
	 * 0 equals SCROLL_STATE_IDLE.
	 */
	protected int scrollState;

	@Override
	public void showAdverts(List<TelecomPwdAdvertInfo> topAdList, List<TelecomPromotion> promotions, List<TelecomPwdAdvertInfo> fixedAdList, String title,
			List<TelecomPwdAdvertInfo> headAdList) {
		// Each carousel is shown and made clickable only when its list is non-empty; otherwise it
		// is hidden and made unclickable.
		if (topAdView != null) {
			if ((topAdList != null) && !topAdList.isEmpty()) {
				topAdView.setVisibility(View.VISIBLE);
				topAdView.setAdDatas(topAdList);
				topAdView.setClickable(true);
			} else {
				topAdView.setVisibility(View.GONE);
				topAdView.setClickable(false);
			}
		}
		if (headAdView != null) {
			if ((headAdList != null) && !headAdList.isEmpty()) {
				headAdView.setVisibility(View.VISIBLE);
				headAdView.setAdDatas(headAdList);
				headAdView.setClickable(true);
			} else {
				headAdView.setVisibility(View.GONE);
				headAdView.setClickable(false);
			}
		}

		fallInLoveAdapter.setPromotions(promotions);
		// Without promotions, the grid title and divider3 are hidden, and dividerLine stays only
		// if fixed advert rows follow. With promotions, all three are shown.
		if ((promotions == null) || promotions.isEmpty()) {
			fallInLoveTitle.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			if ((fixedAdList != null) && !fixedAdList.isEmpty()) {
				dividerLine.setVisibility(View.VISIBLE);
			} else {
				dividerLine.setVisibility(View.GONE);
			}
		} else {
			fallInLoveTitle.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		}
		// An empty title falls back to the telecom_user_want_her string.
		if (!TextUtils.isEmpty(title)) {
			fallInLoveTitle.setText(title);
		} else {
			fallInLoveTitle.setText(getString(R.string.telecom_user_want_her));
		}
		renderAdList(fixedAdList);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateMapData(int selectId, Map<String, Object> mapData) {
		// Behaves exactly like onStatisticsChanged: a non-forced page switch.
		onStatisticsChanged(selectId, mapData);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showWaterfall(List<CacheWaterfall> waterfalls) {
	}

	@Override
	public boolean hasMore() {
		// The result is true when no page is installed. The normal page returns false. A page
		// implementing QRCodeView returns true only while it is running. The normal page is
		// checked first, so it returns false even if it also implements QRCodeView.
		boolean hasMore = true;
		if (currentPage != null) {
			if (currentPage == normalView) {
				hasMore = false;
			} else if (currentPage instanceof QRCodeView) {
				hasMore = ((QRCodeView) currentPage).isRunning();
			}
		}
		return hasMore;
	}

	@Override
	public void setMapVisible(boolean mapVisible) {
		// The feed refreshes when the normal page is current and the map becomes visible, or when
		// a QRCodeView page is current and the map becomes hidden.
		if (currentPage != null) {
			if ((currentPage == normalView) && mapVisible) {
				reload(true);
			} else if ((currentPage instanceof QRCodeView) && !mapVisible) {
				reload(false);
			}
		}
	}

	/**
	 * Every call triggers the same presenter refresh, whatever value manual has.
	 */
	public void reload(boolean manual) {
		getPresenter().refresh();
	}

	@Override
	public void onRetry() {
		getPresenter().refresh();
	}

	@Override
	protected long getIdleTimeout() {
		// 180000 ms, that is three minutes.
		return 180000;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public int getRecommendLayoutId() {
		return 2;
	}

	@Override
	public boolean isShowRecommend() {
		return true;
	}

	/**
	 * Written only by ScrollListener.onScroll and read by onLoadMore.
	 */
	boolean scrollingUp = true;

	class ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * firstVisibleLimit is the highest first-visible position that still counts as being at
		 * the top.
		 */
		int firstVisibleLimit = -1;

		public ScrollListener(int firstVisibleLimit) {
			this.firstVisibleLimit = firstVisibleLimit;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The state is copied into the activity for the touch listener. Reaching idle restores
			// full opacity, which covers a finger lifted while the list was still flinging.
			ActGetTelecomPassword.this.scrollState = scrollState;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				ConvertUtil.setAlpha(publishButton, 1.0f);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// With the limit of 0 used here, a first visible item of 0 sets scrollingUp to true
			// and 1 or more sets it false.
			if (firstVisibleItem > firstVisibleLimit) {// 第M项已经跑到正常显示列表外部了
				scrollingUp = false;
			} else {
				scrollingUp = true;
			}

			if (firstVisibleItem > 0) {// 第M项已经跑到正常显示列表外部了
				// The visibility is checked before it is set, so the button changes only on a
				// crossing and not on every scroll callback.
				if (publishButton != null && publishButton.getVisibility() == View.GONE) {
					publishButton.setVisibility(View.VISIBLE);
				}
			} else {// 第M项已经正常显示
				if (publishButton != null && publishButton.getVisibility() == View.VISIBLE) {
					publishButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Holds the single avatar view of a recycled grid cell.
	 */
	class FallInLoveHolder {
		SimpleLoadableImageView avatar;
	}

	/**
	 * Filled once by bindSchoolmateViews and reused by every showSpeakMessage call.
	 */
	static class SchoolmateViews {
		public LoadableImageView avatar;
		public TextView tag;
		public LoadableImageView cover;
		public TextView title;
		public TextView message;
		public TextView time;

		public TextView loveCount;
		public TextView commentCount;
		public TextView readCount;

		public ViewGroup headLayout;
		public View itemLayout;

	}
}
