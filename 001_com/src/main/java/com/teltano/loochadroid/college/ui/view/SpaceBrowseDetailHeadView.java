/*
 * A header view for a campus space message detail. It inflates its layout, binds a
 * CacheSpaceMessage in setDetail and forwards user actions to the MessageDetailPresenterImpl
 * installed in initView. setDetail fills the media browser, the mention-parsed text, the
 * publisher, level and time, and tells a hosting ActCampusSpaceBrowseDetail that the message
 * loaded; it then shows either the forwarded-original block or an optional highlight banner. The
 * forwarded block lives in a ViewStub that showShareInfo inflates on first need. Clicks and
 * BrowseView content gestures come back through onClick and onContentClick, which call the
 * presenter or the base class's loading and paging methods.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActCampusSpaceBrowseDetail;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.MessageView;
import com.teltano.loochadroid.college.mvp.presenter.MessageDetailPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.MessageDetailPresenterImpl;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BrowseView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.List;

public class SpaceBrowseDetailHeadView extends DetailHeadBase<CacheSpaceMessage, MessageDetailPresenter<CacheSpaceMessage, MessageView<CacheSpaceMessage>>>
		implements View.OnClickListener, BrowseView.ContentClickListener {

	/**
	 * Stub for the forwarded-original block; the original* fields below stay null until
	 * showShareInfo inflates it.
	 */
	ViewStub stubView;
	RelativeLayout shareLayout;
	BrowseView headImage;
	TextView headAt;
	RelativeLayout originalInfoArea;
	TextView originalMessage;
	RelativeLayout originalMessageGroup;
	TextView originalMessageTime;
	TextView originalForwardCount;
	TextView originalCommentCount;
	TextView originalLoveCount;
	RelativeLayout userInfoGroup;
	UserAvatarView avatarView;
	LevelView levelView;
	TextView titleView;
	TextView timeView;
	VerifyNameTextView
			nameView;
	RelativeLayout digMessageArea;
	TextView digMessage;
	View extraLayout;

	TextView showToHomeFirst;
	boolean isHome;

	/**
	 * isHome is read in setDetail, so set it before binding.
	 */
	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}


	public SpaceBrowseDetailHeadView(Context context) {

		super(context);
		initView(context);
	}

	public SpaceBrowseDetailHeadView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView(context);
	}

	public SpaceBrowseDetailHeadView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {

		// inflate attaches the layout to this view, so the lookups below run directly on it.
		inflate(context, R.layout.college_layout_space_browse_detail_head_view, this);
		stubView = (ViewStub) findViewById(R.id.id_original_info_stub);
		shareLayout = (RelativeLayout) findViewById(R.id.id_share_layout);
		headImage = (BrowseView) findViewById(R.id.id_head_image);
		headAt = (TextView) findViewById(R.id.id_head_at);
		userInfoGroup = (RelativeLayout) findViewById(R.id.id_user_info_group);
		avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
		levelView = (LevelView) findViewById(R.id.id_level);
		titleView = (TextView) findViewById(R.id.id_title);
		timeView = (TextView) findViewById(R.id.id_time);
		nameView = (VerifyNameTextView) findViewById(R.id.id_name);
		digMessageArea = (RelativeLayout) findViewById(R.id.id_dig_message_area);
		digMessage = (TextView) findViewById(R.id.id_dig_message);
		extraLayout = findViewById(R.id.id_extra_layout);
		showToHomeFirst= (TextView) findViewById(R.id.id_show_to_home_first);
		// LinkMovementMethod makes the mention spans set in setDetail respond to taps.
		headAt.setMovementMethod(LinkMovementMethod.getInstance());

		// This view handles clicks on the dig message and the share block, and content gestures
		// from the image browser.
		digMessage.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		headImage.setOnContentClickListener(this);

		setPresenter(new MessageDetailPresenterImpl());

	}

	public void showShareInfo(CacheSpaceMessage pCacheSpaceMessage) {
		// A null message, null content or null shareInfo leaves the view untouched.
		if (pCacheSpaceMessage == null || pCacheSpaceMessage.getMessage_content() == null) {
			return;
		}
		CacheSpaceMessage.ShareInfo shareInfo = pCacheSpaceMessage.shareInfo;
		if (shareInfo == null) {
			return;
		}

		// A null originalInfoArea marks the stub as not yet inflated. A ViewStub can be inflated
		// only once because it leaves the hierarchy, so later calls reuse the cached views.
		if (originalInfoArea == null) {
			stubView.inflate();
			originalInfoArea = (RelativeLayout) findViewById(R.id.id_original_info_area);
			originalMessage = (TextView) findViewById(R.id.id_original_message);
			originalMessageGroup = (RelativeLayout) findViewById(R.id.id_original_message_group);
			originalMessageTime = (TextView) findViewById(R.id.id_original_message_time);
			originalForwardCount = (TextView) findViewById(R.id.id_original_message_forward_count);
			originalCommentCount = (TextView) findViewById(R.id.id_original_message_comment_count);
			originalLoveCount = (TextView) findViewById(R.id.id_original_message_love_count);
			originalMessage.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// The share block gets a framed background and 10 dp margins on every side, converted to
		// pixels. If it has no layout params yet, full-width, wrap-height ones are created.
		shareLayout.setBackgroundResource(R.drawable.bg_share_message);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		int marginLeft = StringUtils.dipToPx(getContext(), 10);
		layoutParams.setMargins(marginLeft, marginLeft, marginLeft, marginLeft);
		shareLayout.setLayoutParams(layoutParams);

		if (shareInfo.isValidShare()) {

			// The sharer is written as a mention: userName "name" and userId "42" give "@name(42)
			// " inside the share_from text. If MentionParser returns null, the plain string is
			// shown.
			String shareMessage = getContext().getString(R.string.share_from, "@" + shareInfo.userName + "(" + shareInfo.userId + ") ");
			SpannableString spannabelMessage = MentionParser.toSpannable(shareMessage);
			originalMessage.setText((spannabelMessage != null ? spannabelMessage : shareMessage));
		} else {
			// An invalid share shows the deleted-message text, but the time and counts below are
			// still filled.
			originalMessage.setText(R.string.space_message_has_deleted);
		}

		String timeStr = "";
		try {
			// time is a numeric string; a null or non-numeric value throws, is swallowed and
			// leaves the time blank.
			timeStr = DateUtil.formatTimeAgo(getContext(), Long.valueOf(shareInfo.time).longValue());
		} catch (Exception e) {
		}
		originalMessageTime.setText(timeStr);
		// Missing counts display as "0".
		originalForwardCount.setText(shareInfo.shareCount == null ? "0" : shareInfo.shareCount);
		originalCommentCount.setText(shareInfo.commentCount == null ? "0" : shareInfo.commentCount);
		originalLoveCount.setText(shareInfo.likeCount == null ? "0" : shareInfo.likeCount);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.id_head_image:
			getPresenter().showImages();
			break;
		case R.id.id_share_layout:
			getPresenter().showOriginal();
			break;
		case R.id.id_dig_message:
			getPresenter().digMessage();
			break;
		case R.id.id_button_prefer:
			resetAndLoad();
			break;
		case R.id.id_button_comment:
			loadData();
			break;
		case R.id.id_button_share:
			selectPage(0);
			break;
		}
	}

	@Override
	public void onPrepare() {

	}

	@Override
	public void setDetail(CacheSpaceMessage data, boolean isDescending) {
		// A null message is ignored before the base class sees it. A message without content is
		// recorded by the base class, but none of the views are filled.
		if (data == null)
			return;
		super.setDetail(data, isDescending);
		SpaceContent spaceContent = data.getMessage_content();
		if (spaceContent == null)
			return;

		List<Object> browseContents = spaceContent.getBrowseContents();
		headImage.setContent(data.getMessage_id(), browseContents);

		SpannableString spannableAt = MentionParser.toSpannable(spaceContent.text_message);
		// headAt becomes visible only when the text parses to a span. It is never hidden here, so
		// an earlier visible state persists.
		if (spannableAt != null) {
			headAt.setText(spannableAt);
			headAt.setVisibility(View.VISIBLE);
		}

		// The hosting activity is notified, with the presenter's source, only when this view's
		// context is that activity.
		if (getContext() instanceof ActCampusSpaceBrowseDetail) {
			((ActCampusSpaceBrowseDetail) getContext()).onSpaceMessageLoaded(data, getPresenter().getSource());
		}

		CachePublisher publisher = data.getPublisher();
		if (publisher != null) {
			// The publisher's user is used without a null check, so a publisher must carry a user.
			CacheUser cacheUser = publisher.getCacheUser();
			avatarView.setCacheUser(cacheUser);
			nameView.setText(cacheUser.getDisplayName());
			LoochaNavigation.setVerifyNameText(nameView, publisher.publisher_id);
		}

		CacheSpaceMessage.ExtraInfo extraInfo = data.extraInfo;
		// A non-numeric userLevel is swallowed and leaves the level view unchanged, but the
		// honorary title is still set.
		if (extraInfo != null && !TextUtils.isEmpty(extraInfo.userLevel)) {
			try {
				levelView.setLevel(Integer.valueOf(extraInfo.userLevel));
			} catch (Exception e) {
			}
			titleView.setText(extraInfo.honoraryTitle);
		}

		// A formatting failure leaves the time label empty instead of aborting the rest of the
		// bind.
		String timeStr = "";
		try {
			timeStr = DateUtil.formatTimeAgo(getContext(), data.getCreate_time());
		} catch (Exception e) {
		}
		timeView.setText(timeStr);

		digMessageArea.setVisibility(isHome? View.VISIBLE:View.GONE);
		// Share messages skip the banner branch, so extraLayout keeps its previous visibility for
		// them.
		if (data.isShareMessage()) {
			showShareInfo(data);
		}else{
			// Only bit 0 of flag matters: flag 3 gives 3 & 1 = 1 and shows the banner, while flag
			// 2 gives 0 and hides it.
			boolean showFlag=extraInfo != null && (extraInfo.flag & 1) == 1;
			if (showFlag){
				// The str_double_credit text is wrapped in a coloured font tag and inserted into
				// the str_first_space_message_comment format before HTML parsing.
				Spanned text = Html.fromHtml(getResources().getString(R.string.str_first_space_message_comment,"<font color=\"#e45950\">"+getResources().getString(R.string.str_double_credit)+"</font>"));

				showToHomeFirst.setText(text);
			}
			extraLayout.setVisibility(showFlag?View.VISIBLE:View.GONE);
		}
	}

	public void refreshBrowse() {
		if (headImage != null) {
			headImage.updateVisibleItems();
		}
	}

	@Override
	public void setLoading(boolean isLoading) {

	}

	@Override
	public void onContentClick(int nId, Object param, int top, int height) {
		// The gesture: 1 an item of the browse view was tapped, 2 a long press asks to copy text
		if (nId == 1) {
			// Only SyncFile params whose file type maps to 3 reach the presenter's openFile; other
			// params and types are ignored.
			if (param instanceof SyncFile) {
				SyncFile file = (SyncFile) param;
				int type = DensityUtil.getFileType(file.type);
				if (3 == type) {
					getPresenter().openFile(file);
				}
			}
		} else if (nId == 2 && param instanceof String) {
			final String text = (String) param;
			// Item 0 copies the pressed text, and item 1 passes null to copyText; text is final so
			// the dialog callback can capture it.
			String[] strArrays = new String[]{getContext().getString(R.string.copy_paragraph), getContext().getString(R.string.copy_full)};
			new CustomDialog.Builder(getContext()).setItems(strArrays, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						getPresenter().copyText(text);
					} else if (which == 1) {
						getPresenter().copyText(null);
					}
				}
			}).create().show();
		}
	}
}
