/*
 * Shows the detail page of one post, either a space message or a topic, with a header for the
 * author, content, share info, tags and votes above a pull-to-refresh list of comments. onCreate
 * turns intent extras into fields such as detailType, showUserInfo and canItemClick.
 * createPullRefreshView then uses detailType to pick a matching presenter and comment tree
 * adapter, and builds the header into an AdapterCommentAndRecommend. The presenter feeds data back
 * through the SpaceCommentsView callbacks: showSentMessage binds the header, showCursor fills the
 * comment page, appendComments feeds the tree adapter and swapComments fills the recommendation
 * messages. Taps, long presses and menu choices from the header, comment rows and dialogs are
 * routed back to presenter calls. The lifecycle methods drive the shared video player and an
 * accelerometer listener for video orientation.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.liu.hz.view.HorizontalAdapterView;
import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.PraiseTextView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecommendTopicPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SmallClassifyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeInputPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceCommentsView;
import com.teltano.loochadroid.campuscloud.ui.adapter.BaseThemeCommentAdapter;
import com.teltano.loochadroid.campuscloud.ui.view.HotCommentRecommendView;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.actions.ResendSpaceCommentCommand;
import com.teltano.loochadroid.ui.adapter.AdapterCommentAndRecommend;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.BrowseRecyclerView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.VoteBinder;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.CommentPresenter;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.SpaceCommentPresenter;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.CommentView2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class ActCommonDetail extends
        ActSlidingPullToRefreshRecyclerView<ThemeInputPresenter<SpaceCommentsView>, RecyclerView> implements View.OnClickListener,
		View.OnLongClickListener, ExpandableListView.OnGroupClickListener,
		HorizontalAdapterView.OnItemClickListener, SpaceCommentsView, AdapterCommentAndRecommend.CommentActionListener,
		AdapterCommentAndRecommend.ThemeCommentListener, BrowseRecyclerView.ContentClickListener, VoteBinder.VoteCallback {
	/**
	 * Selects the whole page variant. 0, and any value not matched below, gives the space-message
	 * path. 1 and 2 give the recommended-topic path, titled with the hot-topic and
	 * school-top-topic strings. 3 gives the small-classify path, which isAnonymousTopic also
	 * treats as an anonymous topic.
	 */
	int detailType = 0;
	/* 发布时间 */
	TextView timeView;
	/**
	 * Shows the topic or classification name. Only showError writes it, and clicking it reaches
	 * the id_tag case in onClick.
	 */
	TextView tagView;
	/**
	 * Backs labelList with the topic tags. Only the topic types 1 and 2 feed it, from
	 * showSentMessage.
	 */
	TagAdapter tagAdapter;
	/* 推荐至家空间View */
	RelativeLayout digMessageArea;
	/**
	 * Tapping this calls presenter submit. It is visible only for home spaces when the post
	 * carries no bonus.
	 */
	TextView digMessageView;
	/**
	 * One of three cursor tree adapters, chosen by detailType in createPullRefreshView.
	 * appendComments swaps its cursor and hands it to recommendView4.
	 */
	ResourceCursorTreeAdapter treeAdapter;
	/**
	 * The RecyclerView adapter. It holds the header from createHeaderView, the comment page from
	 * showCursor and the messages from swapComments.
	 */
	AdapterCommentAndRecommend commentAdapter;

	/**
	 * Filled with the double-credit notice when extraInfo.flag has its lowest bit set on a post
	 * that is neither a share nor a forward.
	 */
	TextView showToHomeFirstView;
	View extraLayout;
	RelativeLayout userInfoGroup;
	/**
	 * Header area that gets a share background and 10dp margins once share or forward info is
	 * bound. Tapping it reaches the id_share_layout case in onClick.
	 */
	RelativeLayout shareLayout;

	TextView titleView;
	BrowseRecyclerView contentView;
	VerifyNameTextView nameView;
	ImageView lifeyearView;
	TextView atView;
	TextView ageView;

	TextView schoolView;
	View campusTitleArea;

	PraiseTextView praiseButton;
	TextView commentButton;
	TextView shareButton;
	TextView signView;
	TextView classLabelArea;

	/**
	 * These original-message views stay null until bindShareInfo or bindForwardInfo first inflates
	 * originalInfoStub.
	 */
	RelativeLayout originalMessageGroup;
	TextView originalMessageView;
	TextView originalTimeView;
	TextView forwardCountView;
	TextView originalCommentCountView;
	TextView loveCountView;

	PullToRefreshRecyclerView refreshView;
	/**
	 * Header view that shows or hides the all-comments section. Each tree adapter calls
	 * populateAllComments on it after a data change.
	 */
	HotCommentRecommendView recommendView4;

	HorizontalListView labelList;
	ViewGroup postClassificationLayout;
	/**
	 * Holds an AnimationDrawable that is started when the post carries a bonus.
	 */
	ImageView grabBonusView;
	/**
	 * A null value means originalInfoStub has not been inflated yet. Both share binders test it,
	 * so the stub is inflated at most once.
	 */
	RelativeLayout originalInfoArea;
	ViewStub originalInfoStub;
	/**
	 * Shown as the header title when showUserInfo is false and the value is not empty.
	 */
	String spaceTitle;
	/**
	 * Set only while a delete is running, and cleared by the delete result callback after it is
	 * dismissed.
	 */
	ProgressDialog progressDialog;

	boolean isHomeSpace = false;
	boolean hasExtraGroup = false;
	/**
	 * From the can_list_item_click extra. It sets whether the adapter allows replies and whether
	 * space comment rows get a click listener.
	 */
	boolean canItemClick = true;
	/**
	 * Once true, it stays true, and TagAdapter.setTags will not show the tag row again.
	 */
	boolean labelsHidden = false;
	/**
	 * False hides the author block in the header. It can be set by the space type and message type
	 * check or by the _show_flag extra.
	 */
	boolean showUserInfo = true;

	/**
	 * The listener and sensor manager are created in onCreate but only registered when
	 * setSensorListening(11) is called.
	 */
	NiceVideoPlayer.SimpleOrientationListener listener;
	SensorManager manager;
	/**
	 * Kept in a field so that onMessageEvent can turn scrolling off and showCursor can turn it
	 * back on.
	 */
	WrapLinearLayoutManager layoutManager;
	/**
	 * Created only for detailType 1 and 2. showSentMessage binds votes only when it is not null.
	 */
	VoteBinder voteView;
	UserAvatarView iconView;

	/**
	 * Extras are parsed before super.onCreate. createPullRefreshView and createHeaderView branch
	 * on detailType, showUserInfo and spaceTitle, so these must hold their final values by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String headTitle = getString(R.string.str_space_message_detail);
		if (null != intent) {
			// The field keeps its default false unless the extra is present. The true passed here
			// is only the fallback for a present key whose value has another type.
			if (intent.hasExtra("is_home_space")) {
				isHomeSpace = intent.getBooleanExtra("is_home_space", true);
			}
			String space_type = intent.getStringExtra("space_type");
			String messageType = intent.getStringExtra("message_type");
			// Space type 4 with message type 1610 hides the author and switches to the strategy
			// title. The later title and _show_flag extras are read afterwards, so when present
			// they override both choices.
			if( TextUtils.equals(String.valueOf(4), space_type)
					&& TextUtils.equals(String.valueOf(1610), messageType)){
				showUserInfo = false;
				headTitle = getString(R.string.str_school_strategy);
			}
			if (intent.hasExtra("title")) {
				headTitle = intent.getStringExtra("title");
			}
			if(intent.hasExtra("_show_flag")){
				showUserInfo = intent.getBooleanExtra("_show_flag", true);
			}
			if(intent.hasExtra("space_title")){
				spaceTitle = intent.getStringExtra("space_title");
			}
			// Both defaults matter here: items stay clickable and detailType falls back to 0, the
			// space-message path.
			canItemClick = intent.getBooleanExtra("can_list_item_click", true);
			detailType = intent.getIntExtra("type_detail", 0);
		}

		super.onCreate(savedInstanceState);
		setTitleText(headTitle);
		//如果显示热门话题或精品话题，设置标题，其他设置显示的标题
		if (detailType == 1) {
			showError(ActCommonDetail.this.getString(R.string.title_hot_topic));
		} else if (detailType == 2) {
			showError(getString(R.string.str_school_top_topic));
		}

		//方向监听
		listener = new NiceVideoPlayer.SimpleOrientationListener();
		manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Allows pull from both ends: down to refresh and up to load more.
	 */
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	protected boolean isAnonymousTopic() {
		return detailType == 3;
	}

	/**
	 * Builds the list, wires the bottom bar, then picks the presenter and comment tree adapter by
	 * detailType. The two if-chains below must stay in step, because each adapter is paired with
	 * the presenter type chosen for the same detailType.
	 */
	@Override
	protected PullToRefreshBase<RecyclerView> createPullRefreshView() {
		refreshView = (PullToRefreshRecyclerView) findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
		RecyclerView rv = refreshView.getRefreshableView();
		// A vertical, non-reversed layout. Its scroll switch is toggled by onMessageEvent and
		// showCursor.
		layoutManager = new WrapLinearLayoutManager(ActCommonDetail.this, OrientationHelper.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
		rv.setItemViewCacheSize(5);
		// All item animations are set to zero length and change animations are off. Rebinding rows
		// after refreshData or updateItems then swaps content in place, with no cross-fade or
		// slide.
		rv.getItemAnimator().setAddDuration(0);
		rv.getItemAnimator().setChangeDuration(0);
		rv.getItemAnimator().setMoveDuration(0);
		rv.getItemAnimator().setRemoveDuration(0);
		((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
		commentButton = (TextView) findViewById(R.id.id_new_comment);
		shareButton = (TextView) findViewById(R.id.id_new_share);
		praiseButton = (PraiseTextView) findViewById(R.id.id_new_praise);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		setCommentBarTouchDismissView(refreshView.getRefreshableView());
		MessageDetailPresenter theThemePresenter = null;
		// 0 and unknown values use SpaceMessageDetailPresenter.Comments, 1 and 2 use
		// RecommendTopicPresenter, and 3 uses SmallClassifyPresenter.
		if (detailType == 0) {
			theThemePresenter = new SpaceMessageDetailPresenter.Comments();
		} else if (detailType == 1 || detailType == 2) { //精品话题或热门话题
			theThemePresenter = new RecommendTopicPresenter();
		} else if (detailType == 3) { // 匿名话题
			theThemePresenter = new SmallClassifyPresenter();
		} else { // 其他默认的
			theThemePresenter = new SpaceMessageDetailPresenter.Comments();
		}
		commentAdapter = new AdapterCommentAndRecommend(this);
		// Topic adapters start expanded. SpaceCommentAdapter gets showAll, so it lists every
		// cursor row and, as built here, never shows its own more row.
		if (detailType == 0) {
			treeAdapter = new SpaceCommentAdapter(this, R.layout.layout_space_message_detail_comment_item, 0);
			((SpaceCommentAdapter) treeAdapter).setShowAll(true);
		} else if (detailType == 1 || detailType == 2) {
			treeAdapter = new TopicCommentListAdapter(this,
					theThemePresenter, R.layout.layout_topic_detail_comment_item_group, R.layout.layout_topic_detail_comment_item_child);
			((TopicCommentListAdapter) treeAdapter).setExpanded(true);
		} else if (detailType == 3) {
			treeAdapter = new TopicCommentAdapter(this, theThemePresenter, R.layout.layout_topic_detail_comment_item_group, R.layout.layout_topic_detail_comment_item_child);
			((TopicCommentAdapter) treeAdapter).setExpanded(true);
		} else {
			treeAdapter = new SpaceCommentAdapter(this, R.layout.layout_space_message_detail_comment_item, 0);
			((SpaceCommentAdapter) treeAdapter).setShowAll(true);
		}
		// Only the two topic adapters extend BaseThemeCommentAdapter, so only they get the
		// activity as click and long-click listener. SpaceCommentAdapter wires its own listeners
		// in newGroupView.
		if(treeAdapter instanceof BaseThemeCommentAdapter){
			((BaseThemeCommentAdapter)treeAdapter).setClickListener(this);
			((BaseThemeCommentAdapter)treeAdapter).setLongClickListener(this);
		}
		View headerView = createHeaderView();
		if (null != headerView) {
			commentAdapter.addHeader(headerView);
		}
		// When canItemClick is false, the adapter is told not to allow replies.
		commentAdapter.setAllowReply(canItemClick);
		commentAdapter.setCommentListener(this);
		commentAdapter.setThemeCommentListener(this);
		// The chosen presenter is cast to IPresenter, RecommendListener and LoaderPresenter, so
		// every presenter class picked above must implement all three or this throws
		// ClassCastException.
		commentAdapter.setPresenter((IPresenter) theThemePresenter);
		commentAdapter.setRecommendListener((AdapterRecommendInfo.OnMessageActionListener) theThemePresenter);
		commentAdapter.setMessagePresenter((LoaderPresenter) theThemePresenter);
		rv.setAdapter(commentAdapter);

		// Stores the presenter that getPresenter returns in all the callbacks below.
		setPresenter(theThemePresenter);
		return refreshView;
	}

	/**
	 * Called by the video player through the listener set in onResume, and with 10 from onDestroy.
	 * 11 registers the accelerometer at normal delay, 10 unregisters it, and any other mode is
	 * ignored.
	 */
	void setSensorListening(int mode) {
		if (mode == 11) {
			Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else if (mode == 10) {
			manager.unregisterListener(listener);
		}
	}

	/**
	 * When refreshing stops, the all-comments section is shown. The adapter's expanded state
	 * follows the flag in both cases.
	 */
	@Override
	public void setCommentRefreshing(boolean refreshing) {
		if (!refreshing) {
			recommendView4.setAllCommentVisible(true);
		}
		commentAdapter.setExpanded(refreshing);
	}

	/**
	 * Adds the collection popup entry, labelled as collected when isCollection is true and as
	 * collect otherwise.
	 */
	@Override
	public void setLoadingMore(boolean isCollection) {
		addPopupStyledItem(R.id.id_collection, isCollection ? getString(R.string.str_collected) : getString(R.string.str_collection), R.drawable.ic_collection, 0, -1, true);
	}

	/**
	 * Topic types 1, 2 and 3 post through CommentPostPresenter, which builds CacheThemeComment
	 * objects. All other types keep the superclass presenter.
	 */
	@Override
	protected CommentPresenter createCommentPresenter() {
		return detailType != 3 && detailType != 1 && detailType != 2 ? super.createCommentPresenter() : new CommentPostPresenter();
	}

	/**
	 * Acts only for topic types 1 and 2: it sets the adapter's expanded state to the flag and
	 * rebinds.
	 */
	@Override
	public void setEditable(boolean editable) {
		if (detailType == 1 || detailType == 2) {
			commentAdapter.setExpanded(editable);
			commentAdapter.refreshData();
		}
	}

	@Override
	public void hideKeyboard() {
		if (commentAdapter != null) commentAdapter.refreshData();
	}

	/**
	 * Inflates the header and caches every header view in fields. Later binding code uses these
	 * fields without null checks, so this must run before showSentMessage or showError.
	 */
	private View createHeaderView() {
		View headerView = getLayoutInflater().inflate(R.layout.layout_common_detail_head, null);
		originalInfoStub = (ViewStub) headerView.findViewById(R.id.id_original_info_stub);
		// 转发内容栏
		shareLayout = (RelativeLayout) headerView.findViewById(R.id.id_share_layout);
		contentView = (BrowseRecyclerView) headerView.findViewById(R.id.id_content);
		atView = (TextView) headerView.findViewById(R.id.id_head_at);
		recommendView4 = (HotCommentRecommendView) headerView.findViewById(R.id.id_show_recommend);
		userInfoGroup = (RelativeLayout) headerView.findViewById(R.id.id_user_info_group);
		iconView = (UserAvatarView) headerView.findViewById(R.id.id_avatar);
		// The avatar is told not to use recycling. The header is built once and kept for the
		// page's lifetime.
		iconView.setUseNotRecycler(true);
		timeView = (TextView) headerView.findViewById(R.id.id_time);
		nameView = (VerifyNameTextView) headerView.findViewById(R.id.id_name);
		lifeyearView = (ImageView) headerView.findViewById(R.id.id_gender);
		signView = (TextView) headerView.findViewById(R.id.id_sign);
		ageView = (TextView) headerView.findViewById(R.id.id_age);

		schoolView = (TextView) headerView.findViewById(R.id.id_school_big);

		digMessageArea = (RelativeLayout) headerView.findViewById(R.id.id_dig_message_area);
		digMessageView = (TextView) headerView.findViewById(R.id.id_dig_message);
		grabBonusView = (ImageView) headerView.findViewById(R.id.id_grab_bonus);
		extraLayout = headerView.findViewById(R.id.id_extra_layout);
		showToHomeFirstView = (TextView) headerView.findViewById(R.id.id_show_to_home_first);

		// LinkMovementMethod makes the clickable spans that MentionParser puts into this text
		// respond to taps.
		atView.setMovementMethod(LinkMovementMethod.getInstance());
		campusTitleArea = headerView.findViewById(R.id.id_campus_title_area);
		titleView = (TextView) headerView.findViewById(R.id.id_title);
		classLabelArea = (TextView) headerView.findViewById(R.id.id_class_label_area);
		labelList = (HorizontalListView) headerView.findViewById(R.id.id_label);
		tagView = (TextView) headerView.findViewById(R.id.id_tag);
		postClassificationLayout = (ViewGroup) headerView.findViewById(R.id.id_layout_post_classification);
		// Both views send clicks to onClick. Only id_tag has a case there, so a tap on the
		// surrounding layout outside tagView falls to default and does nothing.
		tagView.setOnClickListener(this);
		postClassificationLayout.setOnClickListener(this);

		digMessageView.setOnClickListener(this);
		grabBonusView.setOnClickListener(this);

		shareLayout.setOnClickListener(this);
		contentView.setOnContentClickListener(this);

		tagAdapter = new TagAdapter(this);
		// Gives a 5dp gap between tags. A tag tap calls onItemClick, which reads the tapped view's
		// text.
		labelList.setDividerWidth(CommonTextUtils.dpToPx(ActCommonDetail.this, 5));
		labelList.setAdapter(tagAdapter);
		labelList.setSelector(R.drawable.transparent);
		labelList.setOnItemClickListener(this);

		// Votes exist only on recommended topics, so other types never create a VoteBinder.
		if (detailType == 1 || detailType == 2) {
			voteView = new VoteBinder(headerView);
		}
		// When the author block is hidden, the space title, if any, takes its place as the header
		// title.
		if (!showUserInfo) {
			userInfoGroup.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(spaceTitle)) {
				showTitle(spaceTitle);
			}
		}
		return headerView;
	}

	@Override
	public void showSentMessage(CacheSendSMsg data) {
		// The comment bar shows from the start: what is typed into it before a tap on Comment goes
		// to this post too.
		if (commentView != null) {
			((CommentPresenter) commentView.getPresenter()).setSpaceBase(data);
		}
		// Space messages and topic details are bound along separate paths with their own
		// extra-info fields. Any other CacheSendSMsg type only reaches the presenter update above.
		if (data instanceof CacheSpaceMessage) {
			CacheSpaceMessage initContent = (CacheSpaceMessage) data;
			CacheRealtimeInfo realtimeInfo = initContent.getRealtime_info();
			updateCounts(realtimeInfo
							.getCommended_count(), realtimeInfo.isCommended(), realtimeInfo
							.getComment_count(),
                    realtimeInfo.getShare_count());

            // A null publisher leaves the avatar and name as they were.
            CachePublisher tmpPublisher = initContent.getPublisher();
			if ( null != tmpPublisher) {
				CacheUser cacheUser = tmpPublisher.getCacheUser();
				iconView.setCacheUser(cacheUser);
				nameView.setText(cacheUser.getDisplayName());
				LoochaNavigation.setVerifyNameText(nameView,initContent.getOwner_id());
			}
			// With no message content, nothing below is bound: content, menu, author details,
			// time, bonus and share info are all skipped.
			SpaceContent spaceContent = initContent.getMessage_content();
            if (null != spaceContent) {
				// 显示信息内容
				List<Object> mContents = spaceContent.getBrowseContents();
				contentView.setItems(initContent.getMessage_id(),mContents);
				// The presenter's currentText is passed as the user id that updateMenuItems
				// compares against the logged-in user.
				updateMenuItems(initContent, getPresenter().currentText());
				// The mention text is shown only when parsing returns a span. It is never hidden
				// again here, so text from an earlier bind stays.
				SpannableString spannableString = MentionParser.toSpannableFromAt(spaceContent.text_message);
				if(spannableString != null){
					atView.setText(spannableString);
					atView.setVisibility(View.VISIBLE);
				}
				CacheSpaceMessage.ExtraInfo extraInfo = initContent.extraInfo;
				// 显示性别
				lifeyearView.setVisibility(View.VISIBLE);
				// sex "1" shows the blue boy icon and "2" the red girl icon. Any other value makes
				// the icon invisible, so it still keeps its space.
				if (TextUtils.equals(extraInfo.sex, String.valueOf(1))) {
					lifeyearView.setImageResource(R.drawable.ic_boy_blue);
				} else if (TextUtils.equals(extraInfo.sex, String.valueOf(2))) {
					lifeyearView.setImageResource(R.drawable.ic_girl_red);
				}else{
					lifeyearView.setVisibility(View.INVISIBLE);
				}

				// 显示年龄
				if (TextUtils.isEmpty(extraInfo.birthday)
						|| DateUtil.getAgeInYears(extraInfo.birthday) <= 0) {
					ageView.setVisibility(View.GONE);
				} else {
					ageView.setVisibility(View.VISIBLE);
					ageView.setText(getString(R.string.age_year, DateUtil.getAgeInYears(extraInfo.birthday)));
				}

				// 显示学校
				if (TextUtils.isEmpty(extraInfo.schoolName)) {
					schoolView.setVisibility(View.GONE);
				} else {
					schoolView.setVisibility(View.VISIBLE);
					schoolView.setText(extraInfo.schoolName);
				}
				// 星座设置
				if (TextUtils.isEmpty(extraInfo.constellation)) {
					signView.setVisibility(View.GONE);
				} else {
					signView.setVisibility(View.VISIBLE);
					try {
						Constellation constellation = Constellation.fromIndex(Integer
								.parseInt(extraInfo.constellation));
						if (null == constellation && !"0".equals(initContent.extraInfo.birthday)) {
							constellation = Constellation.fromTimeMillis(ConvertUtil.stringToLong(initContent.extraInfo.birthday));
						}
						if (null != constellation) {
							signView.setText(constellation.getName());
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				//时间显示
				String timeStr = "";
				try {
					timeStr = DateUtil.formatTimeAgo(this, initContent.getCreate_time());
				} catch (Exception e) {
				}
				timeView.setText(timeStr);
                //是否带红包
                boolean foundBonus = initContent.isBonus();
                if (!foundBonus) {
                    SpaceContent bonusContent = initContent.getMessage_content();
                    if (bonusContent != null && bonusContent.mMContents != null && bonusContent.mMContents.contentList != null) {
                        Iterator<MContent> iterator = bonusContent.mMContents.contentList.iterator();
                        while (iterator.hasNext()) {
                            if (TextUtils.equals(iterator.next().getType(), String.valueOf(63))) {
                                foundBonus = true;
                                break;
                            }
                        }
                    }
                }
                // Bonus posts that are not shares show the animated grab icon in place of the dig
                // text. When the screen is narrower than 500 pixels the time text is cleared.
                if (foundBonus && !initContent.isTypeShare()) {
					digMessageArea.setVisibility(View.VISIBLE);
					digMessageView.setVisibility(View.GONE);
					grabBonusView.setVisibility(View.VISIBLE);
					// The cast assumes the grab icon's drawable is an AnimationDrawable.
					AnimationDrawable drawable = (AnimationDrawable) grabBonusView.getDrawable();
					drawable.start();
					int width = LoochaApplication.getScreenWidth();
					if (width < 500) {
						timeView.setText(null);
					}
				} else if(isHomeSpace || (extraInfo != null && extraInfo.isHome())){
					digMessageArea.setVisibility(View.VISIBLE);
					digMessageView.setVisibility(View.VISIBLE);
					grabBonusView.setVisibility(View.GONE);
                }else {
                    digMessageArea.setVisibility(View.GONE);
                }
				// Space type 4 with message type 1610 hides the author block again. This covers
				// data whose intent lacked those extras. The content item of type 12, when it has
				// text, becomes the title.
				if ((initContent.getSpace_type() == 4 &&
								initContent.getMessage_type() == 1610
				)) {
					setTitleResource(R.string.str_school_strategy);
					userInfoGroup.setVisibility(View.GONE);
					MContent title = spaceContent.getMContentByType(12);
					if(title != null && !TextUtils.isEmpty(title.getMessage())){
						showTitle(title.getMessage());
					}
				}
				//转发的消息
				if (spaceContent.getMContentByType(14) != null) {
					bindShareInfo(initContent);
					//转发文本信息
				}else if(spaceContent.getMContentByType(19) != null) {
					bindForwardInfo(initContent);
				} //本消息
				else {
					int visibility = (extraInfo.flag & 1) == 1 ? View.VISIBLE : View.GONE;
					if (visibility == View.VISIBLE) {
						// The double-credit words are wrapped in a font tag so that Html.fromHtml
						// colours them inside the surrounding sentence.
						Spanned tmp = Html.fromHtml(getResources().getString(
								R.string.str_first_space_message_comment,
								"<font color=\"#e45950\">" + getResources().getString(R.string.str_double_credit) + "</font>"));
						showToHomeFirstView.setText(tmp);
					}
					extraLayout.setVisibility(visibility);
				}
				//话题
				if(initContent.classifyId != null && initContent.classifyId != 0){
					showError(initContent.classsifyName);
				}
			}
		} else if (data instanceof CacheThemeDetail) {
			// Topic details take their counts, content, title, tags, author and votes from
			// CacheThemeDetail and its own ExtraInfo.
			CacheThemeDetail initContent = (CacheThemeDetail) data;
			CacheRealtimeInfo realTime = initContent.getRealtime_info();
			updateCounts(realTime.getCommended_count(),
                    realTime.isCommended(),
                    realTime.getComment_count(),
                    realTime.getShare_count());
			CacheThemeDetail.ThemeContent content = initContent.getMessage_content();
            if ( null != content) {
				List<Object> mContents = content.getBrowseContents();
				contentView.setItems(initContent.getMessage_id(),mContents);
				SpannableString spannableString = MentionParser.toSpannableFromAt(content.text_message);
				updateMenuItems(initContent, getPresenter().currentText());
				if(spannableString != null){
					atView.setText(spannableString);
					atView.setVisibility(View.VISIBLE);
				}
				// An empty title hides the whole title area rather than showing a blank title.
				String title = initContent.getMessage_content().message_title;
				if (!TextUtils.isEmpty(title)) {
					showTitle(title);
				} else {
					campusTitleArea.setVisibility(View.GONE);
				}
				// Tags are bound only on recommended topics. A null list leaves the adapter
				// unchanged.
				if (detailType == 1 || detailType == 2) {
					List<String> initContents = initContent.getTags();
					if (null != initContents) {
						tagAdapter.setTags(initContents, false);
					}
				}

				// An anonymous post on detailType 3 shows the anonymous label in the disabled
				// colour with the default avatar. The gender, age, school and sign views are left
				// untouched.
				if (detailType == 3 && initContent.anonymous) {
					nameView.setTextColor(getResources().getColor(R.color.text_disable));
					nameView.setText(R.string.anonymous);
					iconView.setImageResource(R.drawable.ic_face_avatar);
				} else if ((detailType != 1 && detailType != 2) ||
						(detailType == 1 || detailType == 2) && !initContent.getPublisher().isAnonymous()) {
					// A non-blank friend nickname replaces the publisher name.
					FriendProcessor processor = ProcessorFactory.getProcessor(FriendProcessor.class);
					String friendNick = processor.getFriendNickname(initContent.getPublisher().publisher_id);
                    if (!CommonTextUtils.isBlank(friendNick)) {
                        nameView.setText(friendNick);
                    }else {
                        nameView.setText(initContent.getPublisher().publisher_name);
                    }
					LoochaNavigation.setVerifyNameText(nameView, initContent.getPublisher().publisher_id);
					CachePublisher cachePublisher = initContent.getPublisher();
					iconView.setCacheUser(new CacheUser(cachePublisher.publisher_id, cachePublisher.publisher_name, cachePublisher.publisher_avatar));

					CacheThemeDetail.ExtraInfo extraInfo = initContent.getExtraInfo();
					// 显示性别
					lifeyearView.setVisibility(View.VISIBLE);
					// gender uses the same mapping as the space branch: "1" gives the boy icon,
					// "2" the girl icon, and anything else is invisible.
					if (TextUtils.equals(extraInfo.gender, String.valueOf(1))) {
						lifeyearView.setImageResource(R.drawable.ic_boy_blue);
					} else if (TextUtils.equals(extraInfo.gender, String.valueOf(2))) {
						lifeyearView.setImageResource(R.drawable.ic_girl_red);
					}else{
						lifeyearView.setVisibility(View.INVISIBLE);
					}

					// 显示年龄
					if (TextUtils.isEmpty(extraInfo.birthday)
							|| DateUtil.getAgeInYears(extraInfo.birthday) <= 0) {
						ageView.setVisibility(View.GONE);
					} else {
						ageView.setVisibility(View.VISIBLE);
						ageView.setText(getString(R.string.age_year, DateUtil.getAgeInYears(extraInfo.birthday)));
					}

					// 显示学校
					if (TextUtils.isEmpty(extraInfo.school)) {
						schoolView.setVisibility(View.GONE);
					} else {
						schoolView.setVisibility(View.VISIBLE);
						schoolView.setText(extraInfo.school);
					}

					// 星座设置
					if (TextUtils.isEmpty(extraInfo.constellation)) {
						signView.setVisibility(View.GONE);
					} else {
						signView.setVisibility(View.VISIBLE);
						try {
							Constellation constellation = Constellation.fromIndex(Integer
									.parseInt(extraInfo.constellation));
							// Unlike the space branch, a null constellation hides the sign here,
							// and there is no fallback to the birthday.
							if (constellation != null) {
								signView.setText(constellation.getName());
							} else {
								signView.setVisibility(View.GONE);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

				}else{
					userInfoGroup.setVisibility(View.GONE);
				}

				// Topic times use formatDateSmart, while space messages use formatTimeAgo.
				timeView.setText(DateUtil.formatDateSmart(initContent.getCreate_time()));
				CacheThemeDetail.ExtraInfo extraInfo = initContent.getExtraInfo();
				// Votes are bound only when voteView exists, so only on types 1 and 2, and only
				// when the topic supports voting.
				if(voteView != null && extraInfo.voteSupport){
					voteView.bindVotes(extraInfo.voteList, extraInfo.hasVote, ActCommonDetail.this);
				}
			}
		}
	}

	/**
	 * Shows the title area and title. It is called from onCreate setup, showSentMessage and
	 * createHeaderView.
	 */
	public void showTitle(String title){
		titleView.setText(title);
		campusTitleArea.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setOnClickListener(this);
	}

	/**
	 * Rebuilds the popup menu from scratch. A null message leaves it untouched. When logged out it
	 * ends up empty. Otherwise it holds a collection entry plus, for non-pair messages, a delete
	 * entry when the user may delete.
	 */
	public void updateMenuItems(CacheSendSMsg message, String userId){
		if(message != null) {
			clearPopupItems();
			if (LoochaCookie.isLoggedIn()) {
				// The collection label depends on whether the presenter already has this message
				// id collected.
				if(getPresenter().isCollected(message.getMessage_id())){
					addPopupStyledItem(R.id.id_collection, getString(R.string.str_collected), R.drawable.ic_collection, 0, -1, true);
				}else{
					addPopupStyledItem(R.id.id_collection, getString(R.string.str_collection), R.drawable.ic_collection, 0, -1, true);
				}

				if(!message.isPairMessage()) {
					// Topic details allow delete when userId equals the logged-in id or the extra
					// content is marked as mine.
					if (message instanceof CacheThemeDetail) {
						if (TextUtils.equals(LoochaCookie.getLoochaUserId(), userId)) {
							addPopupIconItem(R.id.id_delete, getString(R.string.delete), R.drawable.ic_delete, 0);
						} else if (message.getCache_content().getExtraContent().isMine()) {
							addPopupIconItem(R.id.id_delete, getString(R.string.delete), R.drawable.ic_delete, 0);
						}
					} else if (TextUtils.equals(LoochaCookie.getLoochaUserId(), message.getOwner_id()) || (userId != null && TextUtils.equals(LoochaCookie.getLoochaUserId(), userId))) {
						addPopupIconItem(R.id.id_delete, getString(R.string.delete), R.drawable.ic_delete, 0);
					} else {
						if (message instanceof CacheSpaceMessage) {
							// Otherwise a space message that is a share can still be deleted by
							// the owner of the share.
							String shareOwnerId = ((CacheSpaceMessage) message).shareInfo.ownerId;
							if (TextUtils.equals(LoochaCookie.getLoochaUserId(), shareOwnerId) && ((CacheSpaceMessage) message).isTypeShare()) {
								addPopupIconItem(R.id.id_delete, getString(R.string.delete), R.drawable.ic_delete, 0);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns early, without touching any view, when the message, its content or its share info is
	 * null.
	 */
	public void bindShareInfo(CacheSpaceMessage data){
		if(data == null || data.getMessage_content() == null){
			return;
		}
		CacheSpaceMessage.ShareInfo shareInfo = data.shareInfo;
		if(shareInfo == null){
			return;
		}
		// ViewStub.inflate may run only once, because the stub leaves the hierarchy. This null
		// check, shared with bindForwardInfo, keeps it to the first call.
		if(originalInfoArea == null){
			View rootView = originalInfoStub.inflate();
			originalInfoArea = (RelativeLayout) rootView.findViewById(R.id.id_original_info_area);
			originalMessageView = (TextView) rootView.findViewById(R.id.id_original_message);
			originalMessageGroup = (RelativeLayout) rootView.findViewById(R.id.id_original_message_group);
			originalTimeView = (TextView) rootView.findViewById(R.id.id_original_message_time);
			forwardCountView = (TextView) rootView.findViewById(R.id.id_original_message_forward_count);
			originalCommentCountView = (TextView) rootView.findViewById(R.id.id_original_message_comment_count);
			loveCountView = (TextView) rootView.findViewById(R.id.id_original_message_love_count);
			originalMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// The layout params are reused when present, or else created as match-parent by
		// wrap-content. A 10dp margin is then set on every side.
		shareLayout.setBackgroundResource(R.drawable.bg_share_message);
		RelativeLayout.LayoutParams sharedLayoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
		if (null == sharedLayoutParams) {
			sharedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		int margin = CommonTextUtils.dpToPx(this, 10);
		sharedLayoutParams.setMargins(margin, margin, margin, margin);
		shareLayout.setLayoutParams(sharedLayoutParams);

		//原帖内容
		if(shareInfo.isValidShare()) {
			// A valid share shows the share_from text with "@name(id) ". For example, userName A
			// and userId 42 give "@A(42) ". MentionParser turns that into a link, with the plain
			// text kept as fallback.
			String text = getString(R.string.share_from, "@" + shareInfo.userName + "(" + shareInfo.userId + ") ");
			SpannableString spannableString = MentionParser.toSpannable(text);
			originalMessageView.setText(spannableString != null ? spannableString : text);
		}
		else {
			originalMessageView.setText(R.string.space_message_has_deleted);
		}
		String timeStr = "";
		try {
			// shareInfo.time is parsed as a Long. A null or non-numeric value is caught, leaving
			// the time empty.
			timeStr = DateUtil.formatTimeAgo(this, Long.valueOf(shareInfo.time));
		} catch (Exception e) {
		}
		originalTimeView.setText(timeStr);
		// Null counts show as "0".
		forwardCountView.setText(shareInfo.shareCount == null ? "0" : shareInfo.shareCount);
		originalCommentCountView.setText(shareInfo.commentCount == null ? "0" : shareInfo.commentCount);
		loveCountView.setText(shareInfo.likeCount == null ? "0" : shareInfo.likeCount);
	}

	/**
	 * Binds a forwarded text post: the platform name comes from content type 16 and the time from
	 * type 18. The three counters are hidden.
	 */
	public void bindForwardInfo(CacheSpaceMessage data){
		if(data == null){
			return;
		}
		SpaceContent spaceContent = data.getMessage_content();
		if(spaceContent == null){
			return;
		}

		if(originalInfoArea == null){
			View rootView = originalInfoStub.inflate();
			originalInfoArea = (RelativeLayout) rootView.findViewById(R.id.id_original_info_area);
			originalMessageView = (TextView) rootView.findViewById(R.id.id_original_message);
			originalMessageGroup = (RelativeLayout) rootView.findViewById(R.id.id_original_message_group);
			originalTimeView = (TextView) rootView.findViewById(R.id.id_original_message_time);
			forwardCountView = (TextView) rootView.findViewById(R.id.id_original_message_forward_count);
			originalCommentCountView = (TextView) rootView.findViewById(R.id.id_original_message_comment_count);
			loveCountView = (TextView) rootView.findViewById(R.id.id_original_message_love_count);
			originalMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		shareLayout.setBackgroundResource(R.drawable.bg_share_message);
		RelativeLayout.LayoutParams sharedLayoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
		if (null == sharedLayoutParams) {
			sharedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		int margin = CommonTextUtils.dpToPx(this, 10);
		sharedLayoutParams.setMargins(margin, margin, margin, margin);
		shareLayout.setLayoutParams(sharedLayoutParams);

		//原帖内容
		MContent subChannel = spaceContent.getMContentByType(16);
		// An empty platform name falls back to "@" plus the discover label. Otherwise "@" is
		// prefixed to the name.
		String platfrom = LoochaNavigation.getTypeNameFromText(subChannel.getItem());
		if(TextUtils.isEmpty(platfrom)){
			platfrom = "@"+getResources().getString(R.string.select_type_discover);
		}else {
			platfrom = "@"+platfrom;
		}
		String text = getString(R.string.share_from, platfrom);
		SpannableString spannableString = new SpannableString(text);
		// The span colours the last platfrom.length() characters blue. For example, text "from @X"
		// has length 7 and "@X" has length 2, giving a span from 5 to 7. It covers the platform
		// only when the share_from format ends with its argument.
		spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), text.length() -platfrom.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(originalMessageView != null){
			originalMessageView.setText(spannableString);
		}

		// The time is shown as the raw message text of the type 18 item, unformatted.
		MContent timeContent = spaceContent.getMContentByType(18);
		if(timeContent != null) {
			originalTimeView.setText(timeContent.getMessage());
		}
		// INVISIBLE rather than GONE, so the counters keep their layout space.
		forwardCountView.setVisibility(View.INVISIBLE);
		originalCommentCountView.setVisibility(View.INVISIBLE);
		loveCountView.setVisibility(View.INVISIBLE);
	}

	/**
	 * A praised post shows the praised icon and disables the button, so it cannot be praised again
	 * from here.
	 */
	public void updateCounts(int praise, boolean praised, int comment, int forward) {
		praiseButton.setDrawables(praised ? R.drawable.icon_new_praised : R.drawable.icon_new_praise, 0, 0, 0);
		praiseButton.setText(String.valueOf(praise));
		praiseButton.setEnabled(!praised);
		commentButton.setText(String.valueOf(comment));
		shareButton.setText(String.valueOf(forward));
	}

	/**
	 * The praise-only part of updateCounts, leaving the comment and share counts as they are.
	 */
	@Override
	public void setCommentCount(int praise,boolean praised){
		praiseButton.setDrawables(praised ? R.drawable.icon_new_praised : R.drawable.icon_new_praise, 0, 0, 0);
		praiseButton.setText(String.valueOf(praise));
		praiseButton.setEnabled(!praised);
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_common_detail;
	}

	/**
	 * Fills one page of comments. Rows are read from the first row until commentAdapter.pageSize
	 * beans exist or the cursor ends, building CacheThemeComment for topic types 1 to 3 and
	 * CacheSpaceComment otherwise.
	 */
	@Override
	public void showCursor(Cursor initContent, boolean hasMoreCursor) {
		// Turns scrolling back on after event_change_scroll_flag turned it off in onMessageEvent.
		layoutManager.setScrollEnabled(true);
		if (null != initContent && initContent.getCount() > 0) {
			recommendView4.setAllCommentVisible(true);
		} else {
			recommendView4.setAllCommentVisible(false);
		}
		List<Object> mComments = new ArrayList<>();
		if (null != initContent && initContent.moveToFirst()) {
			do {
				if (detailType == 1 || detailType == 2
						|| detailType == 3) { // 如果是话题
					CacheThemeComment bean = new CacheThemeComment();
					bean.fromCursor(initContent);
					mComments.add(bean);
				} else {
					CacheSpaceComment spaceComment = new CacheSpaceComment();
					spaceComment.fromCursor(initContent);
					mComments.add(spaceComment);
				}
			} while (mComments.size() < commentAdapter.pageSize && initContent.moveToNext());
			commentAdapter.setFooterHidden(mComments.size() >= initContent.getCount());
		} else {
			// A null or empty cursor hides the footer and passes an empty list, clearing the page.
			commentAdapter.setFooterHidden(true);
		}
		commentAdapter.updateItems(mComments, false);
	}

	@Override
	public boolean isRefreshAnimEnabled() {
		return false;
	}

	/**
	 * The list is hidden while the refresh animation shows, and shown again when it finishes.
	 */
	@Override
	public void onRefreshAnimShow() {
		refreshView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void finishRefreshAnim() {
		super.finishRefreshAnim();
		refreshView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMessageEvent(String event) {
		// This event turns scrolling off until the next showCursor.
		if("event_change_scroll_flag".equals(event)){
			if(layoutManager != null){
				layoutManager.setScrollEnabled(false);
			}
		}else{
			super.onMessageEvent(event);
		}
	}

	/**
	 * Forwards header, bottom bar and topic comment row taps to the presenter by view id. A view
	 * with this listener but no case below does nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_grab_bonus:
				getPresenter().clearInput();
				break;
			case R.id.id_new_share:
				// The share button sets the presenter's input mode to 4095.
				getPresenter().setInputMode(4095);
				break;
			case R.id.id_new_praise:
				getPresenter().refreshInput();
				break;
			case R.id.id_new_comment:
				// Shows the comment bar first, then calls showComment with a null comment. The row
				// tap path below passes the tapped comment to showThemeComment instead.
				showCommentBar();
				getPresenter().showComment((CacheComment)null);
				break;
			case R.id.id_dig_message:
				getPresenter().submit();
				break;
			case R.id.id_tag:
				getPresenter().hideKeyboard();
				break;
			case R.id.id_see_more:
				getPresenter().loadMoreComments();
				break;
			case R.id.id_share_layout:
				getPresenter().showKeyboard();
				break;
			case R.id.id_report:
				// The report view's cache_element tag must hold a CacheThemeComment. The comment
				// bar is hidden before the presenter's shareComment call.
				CacheThemeComment spaceComment = (CacheThemeComment) view.getTag(R.id.cache_element);
				if (spaceComment != null) {
					hideCommentView();
					//话题举报
					getPresenter().shareComment(spaceComment);
				}
				break;
			case R.id.id_comment_add_parise://点赞
				// The praised comment's id is stored on the icon under the id_comment tag.
				String commentId = (String) view.getTag(R.id.id_comment);
				getPresenter().addTag(commentId);
				break;
			case R.id.id_floor_view:
				//如果是要展开子评论
				boolean isExp = ConvertUtil.returnBoolean((Boolean)view.getTag(R.id.id_expand_floor));
				if(isExp){
					String pair = (String)view.getTag();
					String commentId1 = (String)view.getTag(R.id.id_floor);
					if(pair != null && commentId1 != null) {
						// The cast holds only for the two topic adapters. addExpandedFloor decides
						// whether the pair is newly expanded, and only then are the spinner and
						// presenter load started.
						if (((BaseThemeCommentAdapter) treeAdapter).addExpandedFloor(pair)) {
							TextView tv = (TextView) view.findViewById(R.id.id_expand_floor);
							// The rotating drawable is stored as the expand label's tag. It
							// replaces the label's left drawable while the replies load.
							com.aviary.android.feather.graphics.AnimatedRotateDrawable drawable = (com.aviary.android.feather.graphics.AnimatedRotateDrawable) tv.getTag();
							if (tv != null) {
								tv.setText(R.string.id_expanding_floor);
								tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								drawable.start();
							}
							getPresenter().setTextPair(pair, commentId1);
						}
					}
				}else {
					//如果是点击评论
					Object obj = view.getTag(R.id.cache_element);
					if(obj != null){
						CacheThemeComment spaceComment1 = (CacheThemeComment) obj;
						// Comments with an empty create_time are ignored. A comment whose text
						// equals the localized deleted marker gets a toast and a break out of the
						// switch instead of a reply bar.
						if (!TextUtils.isEmpty(spaceComment1.create_time)) {
							String deleteReplayTip = getResources().getString(R.string.this_comment_is_deleted);
							if(deleteReplayTip.equals(spaceComment1.getCommentText())){
								ToastHelper.showToast(this, R.string.this_comment_is_deleted_not_replay, Toast.LENGTH_SHORT);
								break;
							}
							getPresenter().showThemeComment(spaceComment1);
							showCommentBar();
						}
					}
				}
				break;
			case R.id.resend:
				// Resend works only when the tag is a CacheComment. It is passed to
				// ResendSpaceCommentCommand as the cache_element extra.
				Object obj = view.getTag(R.id.cache_element);
				if(obj instanceof CacheComment){
					Intent intent = new Intent();
					intent.putExtra("cache_element",(CacheComment)obj);
					new ResendSpaceCommentCommand().execute(intent, this, null);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Plays the praise animation on the bottom bar button.
	 */
	@Override
	public void showEmptyView() {
		praiseButton.playPraiseAnimation();
	}

	/**
	 * Handles long presses on topic comment rows. It returns false for views without a
	 * CacheThemeComment tag, so the press is not consumed.
	 */
	@Override
	public boolean onLongClick(View view) {
		boolean isHandle = true;
		Object tag = view.getTag(R.id.cache_element);
		if(tag instanceof CacheThemeComment){
			CacheThemeComment spaceComment = (CacheThemeComment) tag;
			// When showAdminCommentMenu shows the admin menu, the long press is consumed and no
			// other menu is built.
			if (!getPresenter().showAdminCommentMenu(spaceComment)) {
				clearPopupItems();
				// The delete entry goes to the comment's author, a comment marked as mine, or a
				// user equal to the presenter's currentText. Everyone else gets report.
				if ((LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId()
						.equals(spaceComment.publisher.publisher_id))||spaceComment.isMine()||TextUtils.equals(LoochaCookie.getLoochaUserId(), getPresenter().currentText())) {
					addMenuItem(R.id.id_delete, getString(R.string.menu_delete_comment_post), spaceComment);
				} else {
					addMenuItem(R.id.id_report, getString(R.string.group_chat_report), spaceComment);
				}

				// Status 1 adds resend and delete entries. Whatever is chosen comes back through
				// onItemSelected(int, Object) with this comment as data.
				if(spaceComment.getStatus() == 1){
					addMenuItem(R.id.id_resend_sms,getString(R.string.menu_space_comment_resend),spaceComment);

					addMenuItem(R.id.id_delete, getString(R.string.menu_delete_comment_post), spaceComment);
				}
				setMenuTitleRes(R.string.menu_dialog_default_title);
				showMenu();
			}
		}else {
			isHandle = false;
		}
		return isHandle;
	}

	/**
	 * Returning true consumes every group click, so ExpandableListView never collapses or expands
	 * a group by itself.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
		return true;
	}

	/**
	 * Handles the long-press menu. data is the object given to addMenuItem: a comment for delete,
	 * report and resend, and a String for copy, which does nothing with any other type.
	 */
	@Override
	public void onItemSelected(int id, Object data) {
		switch (id) {
			case R.id.id_delete:
				getPresenter().reportComment((CacheComment) data);
				break;
			case R.id.id_report:
				hideCommentView();
				getPresenter().shareComment((CacheComment) data);
				break;
			case R.id.id_copy:
				if (data instanceof String) {
					CopyMessageCommand.copyText(this, (String) data);
				}
				break;
			case R.id.id_resend_sms:
				getPresenter().pinComment((CacheComment) data);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the popup menu: delete asks for confirmation and then deletes the post, and
	 * collection toggles the collection through the presenter.
	 */
	@Override
	public void onItemSelected(final int actionId) {
		if (actionId == R.id.id_delete) {
			new CustomDialog.Builder(this)
					.setTextContentRes(R.string.sure_to_delete_posted_message)
					.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Destroying the cache loader stops it delivering more results to this
							// screen while the post is being removed.
							getSupportLoaderManager().destroyLoader(R.id.id_cache_data);
							// A null message from the presenter means nothing is deleted, and the
							// dialog simply closes.
							final CacheSendSMsg data = getPresenter().sendMessage();
							if (data != null) {
								List<Object> contents = new ArrayList<>();
								contents.add(data);
								// The progress dialog does not close on outside touch. It stays
								// until the delete callback dismisses it.
								progressDialog = new CustomProgressDialog(ActCommonDetail.this);
								progressDialog.setMessage(getString(R.string.str_process_now));
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.show();
								UploadManager.getInstance().deleteContents(contents, new EmptyStatusListener() {
									@Override
									public void onResult(final int resultCode) {
										// Posting to a view runs the result handling on the main
										// thread, whatever thread calls the listener.
										userInfoGroup.post(new Runnable() {
											@Override
											public void run() {
												if (progressDialog != null) {
													progressDialog.dismiss();
													progressDialog = null;
												}
												// Code 0 shows success, restores the speak message
												// for topic details and closes the screen. -1 shows
												// nothing. Any other code shows a failure toast and
												// keeps the screen open.
												if (resultCode == 0) {
													ToastHelper.showToastWithDuration(ActCommonDetail.this, R.string.delete_success, Toast.LENGTH_SHORT, 1);
													if (data instanceof CacheThemeDetail) {
														SpeakMessageService speakMessageService = ProcessorFactory.getProcessor(SpeakMessageService.class);
														speakMessageService.restoreSpeakMessage(data.getMessage_id(), String.valueOf(1));
													}
													finish();
												} else if(resultCode != -1) {
													ToastHelper.showToastWithDuration(ActCommonDetail.this, R.string.delete_fail, Toast.LENGTH_SHORT, 1);
												}
											}
										});
									}
								});
							}
						}
					}).setNegativeButtonRes(R.string.cancel, null)
					.build().show();
		} else if (actionId == R.id.id_collection) {
			getPresenter().collectMessage();
		}
	}

	/**
	 * Hides the tag row and sets labelsHidden, so later setTags calls keep it hidden.
	 */
	@Override
	public void hideEmptyView() {
		labelList.setVisibility(View.GONE);
		classLabelArea.setVisibility(View.GONE);
		labelsHidden = true;
	}

	/**
	 * A non-empty string shows the tag view and its layout with that text. Null or empty hides
	 * both.
	 */
	@Override
	public void showError(String error) {
		if (!TextUtils.isEmpty(error)) {
			tagView.setText(error);
			tagView.setVisibility(View.VISIBLE);
			postClassificationLayout.setVisibility(View.VISIBLE);
		} else {
			postClassificationLayout.setVisibility(View.GONE);
			tagView.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the comment with this id out of the expanded set, marks its floor expanded, then
	 * rebinds. The boolean argument is not read.
	 */
	@Override
	public void setSendEnabled(String id, boolean data) {
		if (commentAdapter != null) {
			commentAdapter.removeExpandedComment(id);
			commentAdapter.setFloorExpanded(id,true);
			commentAdapter.refreshData();
		}
	}

	@Override
	public void showThemeReply(CacheSpaceBase spaceBase, CacheThemeComment spaceComment) {
		showCommentReply(spaceBase, (CacheComment) spaceComment);
	}

	/**
	 * A null cursor is ignored. Otherwise the tree adapter swaps to the new cursor and is handed
	 * to recommendView4 again each time.
	 */
	@Override
	public void appendComments(Cursor cursor, boolean hasMoreCursor) {
		if (cursor != null) {
			treeAdapter.changeCursor(cursor);
			recommendView4.setTreeAdapter(treeAdapter);
		}
	}

	@Override
	public void clearComments() {
	}

	@Override
	public void onSendComplete() {
		hideCommentView();
	}

	@Override
	public void swapComments(Cursor cursor) {
		// Unlike showCursor, every row is read with no page limit. A null cursor passes an
		// empty list.
		List<CacheSpeakMessage> beans = new ArrayList<>();
		if (null != cursor && cursor.moveToFirst()) {
			do {
                // Each row is turned into a CacheSpeakMessage by its cursor constructor.
                CacheSpeakMessage item = new CacheSpeakMessage(cursor);
				beans.add(item);
			} while (cursor.moveToNext());
		}
		commentAdapter.updateMessages(beans, false);
	}

	/**
	 * A tag tap passes the tapped view's own text, as a one-item array, to the presenter.
	 */
	@Override
	public void onItemClick(HorizontalAdapterView<?> parent, View v, int position, long id) {
		if (v instanceof TextView) {
			String input = ((TextView) v).getText().toString();
			getPresenter().setTexts(new String[]{input});
		}
	}


	/**
	 * Comment composer for topic types 1 to 3, picked in createCommentPresenter. It posts
	 * CacheThemeComment objects and can carry an anonymous flag and a reply mention.
	 */
	class CommentPostPresenter extends SpaceCommentPresenter<Context, CommentView2> {

		/**
		 * Shows the emotion and function panels with voice and photo buttons. The anonymous switch
		 * is enabled only for detailType 3.
		 */
		@Override
		protected void onInitAttachments() {
			getView().showEmotionPanel();
			getView().showButtons(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO);
			getView().showFunctionPanel();

			getView().setAnonymousEnabled(isAnonymousTopic());
		}

		/**
		 * spaceBase comes from setSpaceBase in showSentMessage. When replying, repCommentId points
		 * at the comment being answered. anonymous is "1" or "0" from the panel switch.
		 */
		@Override
		protected CacheComment buildComment() {
			CacheThemeComment spaceComment = new CacheThemeComment(spaceBase);
			if (replyComment != null) {
				spaceComment.repCommentId = replyComment.comment_id;
			}
			//匿名标志
			spaceComment.anonymous = getView().isAnonymous() ? "1" : "0";
			return spaceComment;
		}

		/**
		 * Builds the send list in a fixed order: trimmed topic string, text as a type 12 item,
		 * cached files, pending file, then the reply mention. A raw List is used because it mixes
		 * String and MContent entries.
		 */
		@Override
		protected List<Object> buildSendItems(String text, String topic) {
			List cs = new ArrayList<>();
			if (!TextUtils.isEmpty(topic)) {
				cs.add(topic.trim());
			}
			if (!TextUtils.isEmpty(text)) {
				MContent content = new MContent();
				content.setType(String.valueOf(12));
				content.setMessage(text);
				cs.add(content);
			}
			// For example, text "hi" with one cached file, replying to floor 3, gives a type 12
			// item "hi", the file, then a type 20 item whose UserEntity holds the publisher id and
			// "3".
			cs.addAll(getCachedFiles());

			if (getPendingFile() != null) {
				cs.add(getPendingFile());
			}

			//形成@内容
			if (replyComment != null) {
				MContent replyContent = new MContent();
				replyContent.setType(String.valueOf(20));
				replyContent.setItem(replyComment.publisher.publisher_id);
				replyContent.setObject_data(new UserEntity(replyComment.publisher.publisher_id, String.valueOf(replyComment.getFloor())));
				cs.add(replyContent);
			}
			return cs;
		}
	}

	/**
	 * Tree adapter for topic types 1 and 2. While collapsed it shows at most visibleGroupCount
	 * groups and turns the last row into a see-more row until all groups are shown. hasExtraGroup
	 * adds one counted group.
	 */
	class TopicCommentListAdapter extends BaseThemeCommentAdapter<CacheThemeComment> {
		private int pageIndex = 0;

		public TopicCommentListAdapter(Context context, IPresenter themeCommentListPresenter, int groupResource, int childResource) {
			super(context, themeCommentListPresenter, groupResource, childResource);
		}

		@Override
		protected CacheThemeComment createComment() {
			return new CacheThemeComment();
		}

		/**
		 * Every invalidate also repopulates the all-comments section in the header.
		 */
		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
			recommendView4.populateAllComments();
		}

		/**
		 * Two group types: mode for ordinary comment rows and state for the see-more row. List
		 * views recycle each type separately.
		 */
		@Override
		public int getGroupTypeCount() {
			return 2;
		}

		/**
		 * Only when collapsed, and only the last position, can be the state type. It stays mode
		 * when showDivider is set and everything is loaded.
		 */
		@Override
		public int getGroupType(int groupPosition) {
			if (!expanded) {
				if (groupPosition == getGroupCount() - 1) {
					if (showDivider && allLoaded) {
						return mode;
					} else {
						return state;
					}
				}
			}
			return mode;
		}

		/**
		 * Side effect: the collapsed branch rewrites allLoaded, which getGroupType and
		 * getChildrenCount read after calling this. For example, 7 groups with a limit of 5 return
		 * 5 with allLoaded false. Exactly 2 groups with a limit of 2 also count as not all loaded.
		 * Zero groups without a divider report 1, so the see-more row can still show.
		 */
		@Override
		public int getGroupCount() {
			int groupCount = 0;
			if (expanded) {
				groupCount = super.getGroupCount();
				if (hasExtraGroup) {
					groupCount++;
				}
			} else {
				groupCount = super.getGroupCount();
				if (hasExtraGroup) {
					groupCount++;
				}
				if (groupCount > visibleGroupCount) {
					allLoaded = false;
					if (hasExtraGroup) {
						groupCount = visibleGroupCount + 1;
					} else {
						groupCount = visibleGroupCount;
					}
				} else {
					if (groupCount == 2 && visibleGroupCount == 2) {
						allLoaded = false;
					} else {
						allLoaded = true;
					}
					if (!showDivider && groupCount < 1) {
						groupCount = 1;
					}
				}
			}
			return groupCount;
		}

		/**
		 * Leaves out the extra group so that only cursor-backed groups are counted.
		 */
		@Override
		protected int countGroups() {
			int groupCount = getGroupCount();
			if (hasExtraGroup) {
				groupCount--;
			}
			return groupCount;
		}

		/**
		 * The see-more view is built only when there is no convertView. A recycled state-type view
		 * already is one, because recycling follows getGroupType.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (state == getGroupType(groupPosition)) {
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(R.layout.layout_topic_detail_comment_item_group, null);
					View groupView = convertView.findViewById(R.id.id_space_comment_item_group);
					TextView seeMoreView = (TextView) convertView.findViewById(R.id.id_see_more);
					seeMoreView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The limit grows by pageStep, and getGroupCount is recomputed with
							// it. For example, with 12 groups and a limit of 5 stepping by 5, the
							// limit becomes 10 and the rows are just redrawn. The next tap makes
							// it 15, allLoaded turns true, and the click goes to the activity's
							// see-more case to load from the presenter.
							visibleGroupCount += pageStep;
							if (visibleGroupCount <= getGroupCount() && !allLoaded) {
								notifyDataSetInvalidated();
							} else {
								clickListener.onClick(v);
							}
						}
					});
					groupView.setVisibility(View.GONE);
					seeMoreView.setVisibility(View.VISIBLE);
				}
			} else {
				convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			}
			return convertView;
		}

		/**
		 * Replies come from the TopicCommentService cache for the parent comment. loadMore is
		 * passed through.
		 */
		@Override
		protected Cursor queryReplies(CacheThemeComment parentComment, boolean loadMore) {
			TopicCommentService topicCommentService = ProcessorFactory.getProcessor(TopicCommentService.class);
			return topicCommentService.queryCachedComments(parentComment, loadMore);
		}

		/**
		 * The see-more row has no children. While collapsed and not all loaded, the last group,
		 * and with an extra group also the one before it, hides its replies.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return state != getGroupType(groupPosition) && (allLoaded || expanded || ((!hasExtraGroup || groupPosition != getGroupCount() - 2) && groupPosition != getGroupCount() - 1)) ?
					super.getChildrenCount(groupPosition) : 0;
		}
	}

	/**
	 * Tree adapter for detailType 3. It uses the same collapse and see-more rules as
	 * TopicCommentListAdapter but has no extra group.
	 */
	class TopicCommentAdapter extends BaseThemeCommentAdapter<CacheThemeComment> {
		int pageIndex = 0;

		public TopicCommentAdapter(Context context, IPresenter themeCommentPresenter, int groupResource, int childResource) {
			super(context, themeCommentPresenter, groupResource, childResource);
		}

		@Override
		protected CacheThemeComment createComment() {
			return new CacheThemeComment();
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
			recommendView4.populateAllComments();
		}

		@Override
		public int getGroupTypeCount() {
			return 2;
		}

		@Override
		public int getGroupType(int groupPosition) {
			if (!expanded) {
				if (groupPosition == getGroupCount() - 1) {
					if (showDivider && allLoaded) {
						return mode;
					} else {
						return state;
					}
				}
			}
			return mode;
		}

		/**
		 * Same as the list adapter without the extra group: collapsed counts are capped at
		 * visibleGroupCount, and allLoaded is rewritten on each call.
		 */
		@Override
		public int getGroupCount() {
			int groupCount = 0;
			if (!expanded) {
				groupCount = super.getGroupCount();
				if (groupCount > visibleGroupCount) {
					allLoaded = false;
					groupCount = visibleGroupCount;
				} else {
					if (groupCount == 2 && visibleGroupCount == 2) {
						allLoaded = false;
					} else {
						allLoaded = true;
					}
					if (!showDivider && groupCount < 1) {
						groupCount = 1;
					}
				}
			} else {
				groupCount = super.getGroupCount();
			}
			return groupCount;
		}

		/**
		 * Children are hidden on the see-more row, and on the last group while collapsed and not
		 * fully loaded.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return state != getGroupType(groupPosition) && (allLoaded || expanded || groupPosition != getGroupCount() - 1) ?
					super.getChildrenCount(groupPosition) : 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (state == getGroupType(groupPosition)) {
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(R.layout.layout_topic_detail_comment_item_group, null);
					View groupView = convertView.findViewById(R.id.id_space_comment_item_group);
					TextView seeMoreView = (TextView) convertView.findViewById(R.id.id_see_more);
					seeMoreView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same see-more step as the list adapter: it redraws locally while the
							// larger limit still fits, otherwise it hands the click to the
							// activity.
							visibleGroupCount += pageStep;
							if (visibleGroupCount <= getGroupCount() && !allLoaded) {
								notifyDataSetInvalidated();
							} else {
								clickListener.onClick(v);
							}
						}
					});
					groupView.setVisibility(View.GONE);
					seeMoreView.setVisibility(View.VISIBLE);
				}
			} else {
				convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			}
			return convertView;
		}

		@Override
		protected Cursor queryReplies(CacheThemeComment parentComment, boolean loadMore) {
			TopicCommentService topicCommentService = ProcessorFactory.getProcessor(TopicCommentService.class);
			return topicCommentService.queryCachedComments(parentComment, loadMore);
		}

	}

	/**
	 * Group-only cursor adapter for space-message comments, with no child rows. It is built with a
	 * null cursor, which appendComments replaces through changeCursor.
	 */
	class SpaceCommentAdapter extends ResourceCursorTreeAdapter implements View.OnClickListener,
			View.OnLongClickListener {
		/**
		 * Initial number of visible groups when showAll is false. Each more-row tap raises it by
		 * pageSize.
		 */
		int groupLimit = 2;
		int pageSize = 5;
		boolean hasMoreGroups = false;
		boolean showAll = false;
		boolean fullyLoaded = false;
		protected AdminActionMenu commentDialog;

		/**
		 * The two group view types: an ordinary comment row and the more row.
		 */
		public int TYPE_COMMENT = 0;
		public int TYPE_MORE = 1;
		protected Context context;
		private int horizontalPadding;

		public SpaceCommentAdapter(Context ctx, int groupLayout, int childLayout) {
			super(ctx, null, groupLayout, childLayout);
			context = ctx;
			horizontalPadding = ctx.getResources().getDimensionPixelSize(R.dimen.comment_padding_leftright);
		}

		public void setShowAll(boolean showAll) {
			this.showAll = showAll;
		}

		/**
		 * Each change also repopulates the all-comments section in the header.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			recommendView4.populateAllComments();
		}

		/**
		 * Returning null gives every group zero children, so bindChildView is never needed.
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor initContent) {
			return null;
		}

		/**
		 * With showAll, every row is counted. Otherwise the count is capped at groupLimit, and a
		 * count of zero reports 1 unless fullyLoaded, so the more row can appear.
		 */
		@Override
		public int getGroupCount() {
			int groupCount = 0;
			if (showAll) {
				groupCount = super.getGroupCount();
			} else {
				groupCount = super.getGroupCount();
				if (groupCount > groupLimit) {
					hasMoreGroups = false;
					groupCount = groupLimit;
				} else {
					if (groupCount == 2 && groupLimit == 2) {
						hasMoreGroups = false;
					} else {
						hasMoreGroups = true;
					}
					if (groupCount < 1) {
						if (!fullyLoaded) {
							groupCount = 1;
						}
					}
				}
			}
			return groupCount;
		}

		@Override
		public int getGroupTypeCount() {
			return 2;
		}

		/**
		 * With showAll, every row is a comment row. Otherwise the last position is the more row
		 * unless fullyLoaded and hasMoreGroups are both set.
		 */
		@Override
		public int getGroupType(int groupPosition) {
			return groupPosition == getGroupCount() - 1 && !showAll ?
					fullyLoaded && hasMoreGroups ? TYPE_COMMENT : TYPE_MORE : TYPE_COMMENT;
		}

		/**
		 * The more row always gets a fresh view built with a null cursor, so it is never recycled
		 * or bound from cursor data.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (getGroupType(groupPosition) == TYPE_MORE) {
				convertView = newGroupView(context, null, false, parent);
			} else {
				convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			}
			return convertView;
		}

		/**
		 * A view holder is created once per inflated view and kept in its tag. A new view starts
		 * as a more row, with the item hidden, until bindGroupView switches it.
		 */
		@Override
		public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			View groupView = super.newGroupView(context, cursor, isExpanded, parent);
			CommentViewHolder holder = (CommentViewHolder) groupView.getTag();
			if (holder == null) {
				holder = new CommentViewHolder();
				groupView.setTag(holder);
				holder.itemLayout = groupView.findViewById(R.id.id_space_comment_item_group);
				holder.avatarView = (UserAvatarView) groupView.findViewById(R.id.id_space_comment_item_avatar);
				holder.avatarView.setUseNotRecycler(true);
				holder.floorView = (TextView) groupView.findViewById(R.id.id_space_comment_item_floor);
				holder.timeView = (TextView) groupView.findViewById(R.id.id_space_comment_item_time);
				holder.nameView = (TextView) groupView.findViewById(R.id.id_space_comment_item_name);

				holder.contentView = (TextView) groupView.findViewById(R.id.id_text);
				holder.commentContentView = (CommentContentView) groupView.findViewById(R.id.id_comment_content_view);
				holder.commentContentView.setNotRecycle(true);
				// Each new row registers its content view's presenter as a sub-presenter of the
				// activity presenter.
				getPresenter().addSubPresenter(holder.commentContentView.getPresenter());
				holder.dividerView = groupView.findViewById(R.id.id_divider);
				holder.reportView = (TextView) groupView.findViewById(R.id.id_report);
				holder.reportView.setOnClickListener(this);

				holder.schoolView = (TextView) groupView.findViewById(R.id.id_school);
				holder.praiseCountView = (TextView) groupView.findViewById(R.id.id_comment_parise_count);
				holder.resendView = (TextView) groupView.findViewById(R.id.resend);
				holder.praiseIcon = (ImageView) groupView.findViewById(R.id.id_comment_add_parise);
				holder.praiseIcon.setOnClickListener(this);
				holder.resendView.setOnClickListener(this);
				holder.moreView = (TextView) groupView.findViewById(R.id.id_see_more);
				holder.moreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Raises the limit by pageSize and redraws locally when the new limit
						// still fits. Otherwise it asks the presenter to load more comments.
						groupLimit += pageSize;
						if (groupLimit <= getGroupCount() && !hasMoreGroups) {
							notifyDataSetChanged();
						} else {
							getPresenter().loadMoreComments();
						}
					}
				});

				// Row taps are wired only when items are clickable. Long presses always are.
				if (canItemClick) {
					holder.itemLayout.setOnClickListener(this);
				}

				holder.itemLayout.setOnLongClickListener(this);

				holder.moreView.setText(R.string.str_more_comment);
				holder.itemLayout.setVisibility(View.GONE);
				holder.moreView.setVisibility(View.VISIBLE);
			}
			return groupView;
		}

		/**
		 * Binds one comment row from the current cursor row, or shows the more row on the last
		 * capped position. Every optional view is reset in both directions, because rows are
		 * reused.
		 */
		@Override
		protected void bindGroupView(View groupView, final Context context, final Cursor cursor, boolean isExpanded) {
			final CommentViewHolder viewHolder = (CommentViewHolder) groupView.getTag();
			if (null != viewHolder) {
				if (!hasMoreGroups && !showAll && cursor.getPosition() == getGroupCount() - 1) {
					viewHolder.moreView.setText(R.string.str_more_comment);
					viewHolder.itemLayout.setVisibility(View.GONE);
					viewHolder.moreView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.itemLayout.setVisibility(View.VISIBLE);
					viewHolder.moreView.setVisibility(View.GONE);
					CacheSpaceComment spaceComment = new CacheSpaceComment();
					spaceComment.fromCursor(cursor);
					MessageContent content = spaceComment.message_content;
					if (null != content) {
						String str = spaceComment.getCommentText();
						if (Build.VERSION.SDK_INT < 23 && str != null) {
							str = str.replaceAll("\\]\\[", "\\]\u200B\\[");
						}
						SpannableString ss = TextFormatUtil.format(null, str, this.context);
						if (null != ss) {
							viewHolder.contentView.setText(ss);
							viewHolder.contentView.setVisibility(View.VISIBLE);
						} else {
							viewHolder.contentView.setVisibility(View.GONE);
						}
						// Replies aimed at the logged-in user get a different background.
						if(TextUtils.equals(content.repliedUserId, LoochaCookie.getLoochaUserId())){
							viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_common_reply_item);
						}else{
							viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_common_item);
						}
						// Padding is set again after the background, because setBackgroundResource
						// can replace a view's padding with the drawable's.
						viewHolder.itemLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
						// The report view is shown, and tagged with the comment, only when the
						// text matches the report pattern.
						if (ConvertUtil.isMatchReportRegex(spaceComment.message_content.text_message)) {
							viewHolder.reportView.setVisibility(View.VISIBLE);
							viewHolder.reportView.setTag(R.id.cache_element, spaceComment);
						} else {
							viewHolder.reportView.setVisibility(View.GONE);
						}
					}
					viewHolder.commentContentView.getPresenter().replyComment(spaceComment);

					CachePublisher publisher = spaceComment.publisher;
					if (null != publisher) {
						viewHolder.avatarView.setCacheUser(publisher.getCacheUser());
						viewHolder.nameView.setText(publisher.getCacheUser().getDisplayName());
					}
					String timeStr = "";
					try {
						timeStr = DateUtil.formatTimeAgo(this.context, Long.valueOf(spaceComment.create_time));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Resend is hidden on every bind, then shown only for status 1. Status -1
					// shows the posting label, 1 the failure label, and anything else the relative
					// time.
					viewHolder.resendView.setVisibility(View.INVISIBLE);
					if (spaceComment.getStatus() == -1) {
						viewHolder.timeView.setText(this.context.getString(R.string.sp_posting));
					} else if (spaceComment.getStatus() == 1) {
						viewHolder.timeView.setText(this.context.getString(R.string.sp_post_fail));
						viewHolder.resendView.setVisibility(View.VISIBLE);
						viewHolder.resendView.setTag(R.id.cache_element, spaceComment);
					} else {
						viewHolder.timeView.setText(timeStr);
					}
					if(spaceComment.getFloor() > 0){
						viewHolder.floorView.setVisibility(View.VISIBLE);
						viewHolder.floorView.setText(this.context.getString(R.string.floor_number,String.valueOf(spaceComment.getFloor())));
					}else{
						viewHolder.floorView.setVisibility(View.INVISIBLE);
					}
					if (null != viewHolder.dividerView) {
						// The divider is hidden after the last cursor row.
						viewHolder.dividerView.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
					}
					// The row keeps its comment and cursor position as tags, for onClick,
					// onLongClick and showCommentMenu.
					viewHolder.itemLayout.setTag(R.id.cache_element, spaceComment);
					viewHolder.itemLayout.setTag(R.id.position, cursor.getPosition());

					//添加点赞
					viewHolder.praiseIcon.setTag(R.id.id_comment, spaceComment.comment_id);
					// A comment counts as praised when praised parses as true or equals "1".
					// Praised comments get the filled icon and the icon stops taking clicks.
					viewHolder.praiseIcon.setImageResource(ConvertUtil.stringToBoolean(spaceComment.praised)||TextUtils.equals(spaceComment.praised,"1")?R.drawable.icon_praise:R.drawable.icon_unpraise);
					viewHolder.praiseIcon.setClickable(!ConvertUtil.stringToBoolean(spaceComment.praised)&&!TextUtils.equals(spaceComment.praised,"1"));
					// The count shows only when it parses above zero, coloured by praised state.
					// Otherwise the text is cleared.
					if(!TextUtils.isEmpty(spaceComment.praiseCount)&&ConvertUtil.stringToLong(spaceComment.praiseCount)>0){
						viewHolder.praiseCountView.setText(spaceComment.praiseCount);
						viewHolder.praiseCountView.setTextColor(ConvertUtil.stringToBoolean(spaceComment.praised)||TextUtils.equals(spaceComment.praised,"1")? Color.parseColor("#f45151"):Color.parseColor("#727272"));
					}else{
						viewHolder.praiseCountView.setText("");
					}

					//显示学校
					if(spaceComment.publisher != null && !TextUtils.isEmpty(spaceComment.publisher.publisher_school)) {
						viewHolder.schoolView.setText(spaceComment.publisher.publisher_school);
						viewHolder.schoolView.setVisibility(View.VISIBLE);
					}else{
						viewHolder.schoolView.setVisibility(View.GONE);
					}

				}
			}
		}

		@Override
		protected void bindChildView(View childView, Context context, Cursor cursor, boolean isLastChild) {
		}

		/**
		 * Logged-out users are sent to the login page, whichever view was tapped. Logged-in taps
		 * are split into praise, resend, report and a tap on the row itself.
		 */
		@Override
		public void onClick(final View v) {
			if (!LoochaCookie.isLoggedIn()) {
				CampusActivityManager.startLoginPage(context);
			} else {
				if (v.getId() == R.id.id_comment_add_parise) {//评论点赞
					String commentId = (String) v.getTag(R.id.id_comment);
					getPresenter().addTag(commentId);
				} else if (v.getId() == R.id.resend) {
					Object obj = v.getTag(R.id.cache_element);
					if(obj instanceof CacheComment){
						Intent intent = new Intent();
						intent.putExtra("cache_element",(CacheComment)obj);
						new ResendSpaceCommentCommand().execute(intent, context, null);
					}
				} else {

					final CacheSpaceComment spaceComment = (CacheSpaceComment) v.getTag(R.id.cache_element);
					// Report calls the presenter's deleteComment with the comment, then starts
					// CommentReportAction with it as the cache_element extra.
					if (v.getId() == R.id.id_report) {
						if (spaceComment != null) {
							hideCommentView();
							Intent intent = new Intent();
							getPresenter().deleteComment(spaceComment);
							intent.putExtra("cache_element", spaceComment);
							new CommentReportAction().execute(intent, context, null);
						}
					} else {
						Integer position = (Integer) v.getTag(R.id.position);
						CachePublisher publisher = spaceComment.publisher;
						// A tap on someone else's comment runs likeComment only when updateComment
						// allows it for this canItemClick value. A tap on one's own comment opens
						// the comment menu.
						if (null == publisher || !LoochaCookie.getLoochaUserId().equals(publisher.publisher_id)) {
							if (spaceComment != null) {
								if (getPresenter().updateComment(spaceComment, canItemClick)) {
									getPresenter().likeComment(spaceComment);
								}
							}
						} else {
							if (commentDialog == null) {
								commentDialog = new AdminActionMenu();
							}
							showCommentMenu(spaceComment, position);
						}
					}

				}
			}
		}

		/**
		 * The returned value says whether a menu was shown, and so whether the long press is
		 * consumed.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (commentDialog == null) {
				commentDialog = new AdminActionMenu();
			}
			return showCommentMenu((CacheSpaceComment) v.getTag(R.id.cache_element),
					(Integer) v.getTag(R.id.position));
		}

		// 显示评论界面中评论的菜单
		public boolean showCommentMenu(final CacheSpaceComment spaceComment, Integer pos) {
			boolean isShow = true;
			if (spaceComment != null && spaceComment.message_content != null) {
				if (commentDialog == null) {
					commentDialog = new AdminActionMenu();
				}
				getPresenter().deleteComment(spaceComment);
				ArrayList<Integer> menuItems = new ArrayList<Integer>();
				if (!TextUtils.isEmpty(spaceComment.message_content.text_message)) {
					menuItems.add(R.string.menu_message_copy);
				}
				String presenterTitle = getPresenter().currentTitle();
				if (spaceComment.getStatus() == 0 && (TextUtils.equals(LoochaCookie.getLoochaUserId(), spaceComment.publisher.publisher_id)
						|| TextUtils.equals(LoochaCookie.getLoochaUserId(), presenterTitle))) {
					menuItems.add(R.string.menu_space_comment_delete);
				}
				if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), spaceComment.publisher.publisher_id)) {
					menuItems.add(R.string.group_chat_report);
				}

				if (spaceComment.getStatus() == 1) {
					menuItems.add(R.string.menu_space_comment_resend);
					menuItems.add(R.string.menu_space_comment_delete);
				}
				EnumSet<AdminAction> target = AdminActionMenu.fromActions(AdminAction.COMMENT_DELETE, AdminAction.USER_FORBID,
						AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);

				// Nothing is shown only when no entry was added and the admin set is null. A null
				// comment or content also returns false.
				if (menuItems.size() == 0 && target == null) {
					isShow = false;
				} else {
					// The menu receives the comment, its id, message type and text as intent
					// extras.
					Intent intent = new Intent();
					intent.putExtra("cache_element", spaceComment);
					intent.putExtra("message_id", spaceComment.comment_id);
					intent.putExtra("message_type", spaceComment.spaceInfo.messageType);
					intent.putExtra("message_text", spaceComment.message_content.text_message);
					commentDialog.showMenu(context, menuItems, target, null, intent);
				}
			} else {
				isShow = false;
			}
			return isShow;
		}
	}

	/**
	 * Caches one comment row's views. newGroupView stores it in the row's tag and bindGroupView
	 * reads it back.
	 */
	static final class CommentViewHolder {
		View itemLayout;
		TextView floorView;
		UserAvatarView avatarView;
		TextView nameView;
		TextView timeView;
		TextView reportView;
		TextView contentView;
		public TextView schoolView;
		public TextView praiseCountView;
		public ImageView praiseIcon;
		public TextView resendView;

		CommentContentView commentContentView;
		View dividerView;
		public TextView moreView;
	}

	/**
	 * Adapter for the horizontal topic tag row. getItem and getItemId are not used, because taps
	 * read the view's text instead.
	 */
	class TagAdapter extends BaseAdapter {
		List<String> tags;
		Context context;

		TagAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Replacing keeps a reference to the given list. Appending adds its items to the current
		 * list. The row is hidden, and labelsHidden set, when the list is null, empty or holds
		 * only empty strings.
		 */
		public void setTags(List<String> tags, boolean append) {
			if (append) {
				if (null == this.tags) {
					this.tags = new ArrayList<>();
				}
				this.tags.addAll(tags);
			} else {
				this.tags = tags;
			}
			if ((null == tags ? 0 : tags.size()) == 0) {
				labelList.setVisibility(View.GONE);
				classLabelArea.setVisibility(View.GONE);
				labelsHidden = true;
				notifyDataSetChanged();
			} else {
				boolean isAllNull = true;
				//全是空
				for (String string : tags) {
					if(!TextUtils.isEmpty(string)){
						isAllNull = false;
						break;
					}
				}
				if(isAllNull){
					labelList.setVisibility(View.GONE);
					classLabelArea.setVisibility(View.GONE);
					labelsHidden = true;
					notifyDataSetChanged();
				}else {
					// The row is shown again only if nothing has hidden labels yet, because
					// hideEmptyView sets labelsHidden permanently.
					if (!labelsHidden) {
						labelList.setVisibility(View.VISIBLE);
						classLabelArea.setVisibility(View.VISIBLE);
					}
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {
			return tags == null ? 0 : tags.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new tag view is built only when there is none to reuse. A reused view is assumed to be
		 * a TextView made by createTagView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tagView;
			if (convertView == null) {
				convertView = tagView = createTagView();
			} else {
				tagView = (TextView) convertView;
			}
			String content = tags.get(position);
			tagView.setText(content);
			return convertView;
		}

		/**
		 * White 11sp centred text, at least 50dp wide, with 10dp side padding and 2dp and 3dp top
		 * and bottom.
		 */
		public TextView createTagView() {
			TextView tagView = new TextView(context);
			tagView.setBackgroundResource(R.drawable.bg_topic_tags);
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			tagView.setTextColor(context.getResources().getColor(R.color.white));
			tagView.setMinWidth(CommonTextUtils.dpToPx(context, 50));
			tagView.setGravity(Gravity.CENTER);
			tagView.setPadding(CommonTextUtils.dpToPx(context, 10), CommonTextUtils.dpToPx(context, 2),
					CommonTextUtils.dpToPx(context, 10), CommonTextUtils.dpToPx(context, 3));
			return tagView;
		}
	}

	@Override
	public void onSpaceCommentSelected(CacheSpaceComment data) {
		getPresenter().deleteComment(data);
	}

	/**
	 * The presenter's updateComment decides if the comment can be replied to, the same check the
	 * space adapter runs before likeComment.
	 */
	@Override
	public boolean canReply(CacheComment cacheComment, boolean isConverseFlag) {
		return getPresenter().updateComment(cacheComment, isConverseFlag);
	}

	@Override
	public void onCommentSelected(CacheComment data) {
		getPresenter().likeComment(data);
	}

	@Override
	public void onExpandFloor(String publisherId, String floor) {
		getPresenter().setTextPair(publisherId, floor);
	}

	/**
	 * The presenter's currentText serves as this user id, the same value updateMenuItems compares
	 * against.
	 */
	@Override
	public String getCurrentUserId() {
		return getPresenter().currentText();
	}

	@Override
	public boolean isCommentBlocked(CacheThemeComment data) {
		return getPresenter().showAdminCommentMenu(data);
	}

	/**
	 * Only SyncFile items go to the presenter together with the tapped view. Other types are
	 * ignored.
	 */
	@Override
	public void onItemClickWithView(Object data, View view) {
		if (data instanceof SyncFile) {
			SyncFile syncFile = (SyncFile) data;

			getPresenter().onFileClick(syncFile,view);
		}
	}

	/**
	 * Text items open a two-choice dialog. The first choice passes the tapped text to the
	 * presenter, the second passes null.
	 */
	@Override
	public void onItemClick2(final Object data) {
		if (data instanceof String) {
			final String text = (String) data;
			String[] items = new String[]{getString(R.string.copy_paragraph), getString(R.string.copy_full)};
			new CustomDialog.Builder(ActCommonDetail.this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						getPresenter().setText(text);
					} else if (which == 1) {
						getPresenter().setText((String) null);
					}
				}
			}).build().show();
		}
	}

	/**
	 * Registers setSensorListening with the video player on every resume. onPause removes it
	 * again.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        NiceVideoPlayer.setOnScreenChangeListener(this::setSensorListening);
    }

    /**
     * The video manager gets the back press first. The screen closes only when the manager does
     * not consume it.
     */
    @Override
    public void onBackPressed() {
        if (!VideoPlayerManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Playback pauses on pause and stop, resumes on restart and is released on destroy.
     */
    @Override
    protected void onPause() {
        VideoPlayerManager.getInstance().pauseCurrent();
        NiceVideoPlayer.setOnScreenChangeListener(null);
        super.onPause();
    }

    @Override
    protected void onStop() {
        VideoPlayerManager.getInstance().pauseCurrent();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        VideoPlayerManager.getInstance().resumeCurrent();
        super.onRestart();
    }

    /**
     * Releases the player, unregisters the accelerometer through mode 10 and clears the content
     * view before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        VideoPlayerManager.getInstance().releaseCurrent();
        setSensorListening(10);
        if (null != contentView) {
            contentView.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onPraiseComment(String id) {
        getPresenter().addTag(id);
    }

    @Override
    public void onPraiseSelected(String id) {
        getPresenter().addTag(id);
    }

    /**
     * See-more and load-more both pass the page type and flag to the same presenter call.
     */
    @Override
    public void onSeeMore(int pageType, boolean loadMore) {
        getPresenter().setInputModeFlag(pageType,loadMore);
    }

    @Override
    public void onLoadMore(int pageType, boolean loadMore) {
        getPresenter().setInputModeFlag(pageType,loadMore);
    }

    @Override
    public void onReportComment(CacheThemeComment data) {
        getPresenter().shareComment(data);
    }

    @Override
    public void onReplyComment(CacheThemeComment data) {
        getPresenter().showThemeComment(data);
    }

	@Override
	public String getOwnerUserId() {
		return getPresenter().currentTitle();
	}

	/**
	 * The vote range is forwarded to the presenter's setRange.
	 */
	@Override
	public void onVote(long start, long end) {
		getPresenter().setRange(start, end);
	}
}
