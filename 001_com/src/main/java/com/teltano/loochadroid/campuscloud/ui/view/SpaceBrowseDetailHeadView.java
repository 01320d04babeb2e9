/*
 * Renders the header of a space message detail screen. initView inflates the layout, caches views
 * and wires click listeners, then takes its presenter and user-info visibility from two
 * overridable hooks. showSpaceBase binds the browse images, mentions, publisher and extra-info
 * badges, time, and the bonus or dig area. It then picks one lower block: a shared-original card,
 * a special-content card or the first-comment notice. bindShareInfo and bindSpecialContent share
 * one lazily inflated stub, and setHome must run before showSpaceBase to affect the dig area.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceBrowseDetail;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessagePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageDetailPresenter2;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BrowseRecyclerView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.List;

public class SpaceBrowseDetailHeadView extends
		DetailHeadBase<CacheSpaceMessage, SpaceMessagePresenter2<CacheSpaceMessage, SpaceBaseView<CacheSpaceMessage>>> implements
			View.OnClickListener,
			BrowseRecyclerView.ContentClickListener{

	/**
	 * Set only through setHome and read only in showSpaceBase, where it forces the dig area to
	 * show for non-bonus messages.
	 */
	boolean homeMode;
	TextView atView;
	UserAvatarView avatarView;
	TextView timeView;
	TextView originalMessageView;
	RelativeLayout originalMessageGroup;
	TextView originalTimeView;
	TextView originalForwardCountView;
	TextView originalCommentCountView;
	TextView originalLoveCountView;
	BrowseRecyclerView browseImageList;
	
	RelativeLayout shareLayout;
	RelativeLayout originalInfoArea;
	
	/**
	 * Inflated at most once: originalInfoArea turning non-null marks it done, which matters
	 * because a ViewStub cannot be inflated twice.
	 */
	ViewStub originalInfoStub;
	
	TextView digMessageView;
	RelativeLayout digMessageArea;
	ImageView grabBonusView;
	
	ImageView genderView;
	TextView signView;
	
	TextView ageView;
	VerifyNameTextView nameView;
	TextView schoolView;
	RelativeLayout userInfoGroup;
	TextView tagView;
	ViewGroup classifyLayout;
	View extraLayout;
	TextView showToHomeFirstView;

    TextView campusTitleView;

	public SpaceBrowseDetailHeadView(Context context) {
		super(context);
		initView(context);
	}

	public SpaceBrowseDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SpaceBrowseDetailHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Called by all three constructors after super, so the fields below exist before any binding
	 * method runs.
	 */
	public void initView(Context context) {
		inflate(context, R.layout.layout_space_browse_detail_head_view, this);
		originalInfoStub = (ViewStub)findViewById(R.id.id_original_info_stub);
		shareLayout = (RelativeLayout)findViewById(R.id.id_share_layout);
		browseImageList = (BrowseRecyclerView)findViewById(R.id.id_head_image);
		atView = (TextView)findViewById(R.id.id_head_at);
		userInfoGroup = (RelativeLayout)findViewById(R.id.id_user_info_group);
		avatarView = (UserAvatarView)findViewById(R.id.id_avatar);
        avatarView.setUseNotRecycler(true);//头像图片不进行回收利用
		timeView = (TextView)findViewById(R.id.id_time);
		nameView = (VerifyNameTextView)findViewById(R.id.id_name);
		genderView = (ImageView)findViewById(R.id.id_gender);
		signView = (TextView)findViewById(R.id.id_sign);
		ageView = (TextView)findViewById(R.id.id_age);
		schoolView = (TextView)findViewById(R.id.id_school_big);
		digMessageArea = (RelativeLayout)findViewById(R.id.id_dig_message_area);
		digMessageView = (TextView)findViewById(R.id.id_dig_message);
		grabBonusView = (ImageView)findViewById(R.id.id_grab_bonus);
		extraLayout=findViewById(R.id.id_extra_layout);
		showToHomeFirstView=(TextView)findViewById(R.id.id_show_to_home_first);
		

		// LinkMovementMethod lets clickable spans in the mention text respond to taps.
		atView.setMovementMethod(LinkMovementMethod.getInstance());
        campusTitleView = (TextView) findViewById(R.id.id_campus_title_area);
		classifyLayout=(ViewGroup)findViewById(R.id.id_layout_post_classification);
		tagView=(TextView)findViewById(R.id.id_tag);
		
		tagView.setOnClickListener(this);
		classifyLayout.setOnClickListener(this);
		digMessageView.setOnClickListener(this);
		grabBonusView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		browseImageList.setOnContentClickListener(this);
		
		// Both hooks run during construction, so a subclass override executes before that
		// subclass's own field initializers have run.
		setPresenter(createPresenter());
		if (!isUserInfoVisible()) {
			userInfoGroup.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps this placeholder's space in the layout.
			findViewById(R.id.id_temp_hidden).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hook for subclasses. Returning false hides the user-info group at construction time.
	 */
	public boolean isUserInfoVisible() {
		return true;
	}

	/**
	 * Factory hook that subclasses can override to supply a different presenter.
	 */
	public SpaceMessagePresenter2 createPresenter() {
		return new SpaceMessageDetailPresenter2();
	}

	/**
	 * Intentionally empty: this header ignores comment enabling.
	 */
	@Override
	public void setCommentEnabled(boolean isEnabled) {
	}

	public void hideUserInfo() {
		if (userInfoGroup != null) {
			userInfoGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns without touching any view if the entity, its content or its shareInfo is null.
	 */
	public void bindShareInfo(CacheSpaceMessage entity){
		if(entity == null || entity.getMessage_content() == null)
			return;
		CacheSpaceMessage.ShareInfo shareInfo = entity.shareInfo;
		if(shareInfo == null)
			return;
		// The first call inflates the stub and caches its views. Later calls from either bind
		// method reuse them.
		if(originalInfoArea == null){
			originalInfoStub.inflate();
			originalInfoArea = (RelativeLayout)findViewById(R.id.id_original_info_area);
			originalMessageView = (TextView)findViewById(R.id.id_original_message);
			originalMessageGroup = (RelativeLayout)findViewById(R.id.id_original_message_group);
			originalTimeView = (TextView)findViewById(R.id.id_original_message_time);
			originalForwardCountView = (TextView)findViewById(R.id.id_original_message_forward_count);
			originalCommentCountView = (TextView)findViewById(R.id.id_original_message_comment_count);
			originalLoveCountView = (TextView)findViewById(R.id.id_original_message_love_count);
			originalMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Restyles the share layout as a card with 10dp margins on every side. It creates
		// MATCH_PARENT by WRAP_CONTENT params only when the view has none yet.
		shareLayout.setBackgroundResource(R.drawable.bg_share_message);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)shareLayout.getLayoutParams();
		if(layoutParams == null)
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int margin = CommonTextUtils.dpToPx(getContext(),10);
		layoutParams.setMargins(margin,margin,margin,margin);
		shareLayout.setLayoutParams(layoutParams);
		if(shareInfo.isValidShare()) {
			// Builds "@name(id) " inside the share_from format and lets the mention parser turn it
			// into a span. If the parser returns null, the plain string is used instead.
			String shareFrom = getContext().getString(R.string.share_from,"@" + shareInfo.userName + "(" + shareInfo.userId + ") ");
			SpannableString message = AtMentionUtils.parseMentions(shareFrom);
			originalMessageView.setText(message != null ? message : shareFrom);
		}else{
			originalMessageView.setText(R.string.space_message_has_deleted);
		}
		String time = "";
		try {
			// The share time is parsed with Long.valueOf, and any exception leaves the time blank.
			time = DateUtil.formatTimeAgo(getContext(),Long.valueOf(shareInfo.time));
		}catch (Exception e){}
		originalTimeView.setText(time);
		// A null count is shown as "0".
		originalForwardCountView.setText(shareInfo.shareCount == null ? "0" : shareInfo.shareCount);
		originalCommentCountView.setText(shareInfo.commentCount == null ? "0" : shareInfo.commentCount);
		originalLoveCountView.setText(shareInfo.likeCount == null ? "0" : shareInfo.likeCount);
	}

	/**
	 * Fills the same original-info card as bindShareInfo, but with a type label and a time taken
	 * from the content items. All three counters are hidden.
	 */
	public void bindSpecialContent(CacheSpaceMessage entity) {
		if(entity == null)
			return;
		SpaceContent spaceContent = entity.getMessage_content();
		if(spaceContent == null)
			return;
		if(originalInfoArea == null){
			originalInfoStub.inflate();
			originalInfoArea = (RelativeLayout)findViewById(R.id.id_original_info_area);
			originalMessageView = (TextView)findViewById(R.id.id_original_message);
			originalMessageGroup = (RelativeLayout)findViewById(R.id.id_original_message_group);
			originalTimeView = (TextView)findViewById(R.id.id_original_message_time);
			originalForwardCountView = (TextView)findViewById(R.id.id_original_message_forward_count);
			originalCommentCountView = (TextView)findViewById(R.id.id_original_message_comment_count);
			originalLoveCountView = (TextView)findViewById(R.id.id_original_message_love_count);
			originalMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		shareLayout.setBackgroundResource(R.drawable.bg_share_message);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)shareLayout.getLayoutParams();
		if(layoutParams == null)
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int margin = CommonTextUtils.dpToPx(getContext(),10);
		layoutParams.setMargins(margin,margin,margin,margin);
		shareLayout.setLayoutParams(layoutParams);

		// The label comes from the type-16 content item. An empty result falls back to the
		// discover string, and either way the label gets an "@" prefix.
		String label = LoochaNavigation.getTypeNameFromText(spaceContent.getMContentByType(16).getItem());
		if (TextUtils.isEmpty(label)){
			label = "@"+getResources().getString(R.string.select_type_discover);
		}else {
			label = "@"+label;
		}
		String shareFrom = getContext().getString(R.string.share_from,label);
		SpannableString message = new SpannableString(shareFrom);
		// The color span covers the last label.length() characters, so it lands on the label only
		// when the share_from format ends with the label. For a 12-character result with the label
		// "@X", it spans characters 10 to 12.
		message.setSpan(new ForegroundColorSpan(0xff0000ff),shareFrom.length()-label.length(),shareFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		originalMessageView.setText(message);
		// The type-18 item's message is shown as the time as-is. Without that item, the time view
		// keeps its earlier text.
		MContent mContent = spaceContent.getMContentByType(18);
		if(mContent != null){
			String time = mContent.getMessage();
			originalTimeView.setText(time);
		}
		// INVISIBLE hides the counters but keeps their space, so the card layout does not shift.
		originalForwardCountView.setVisibility(View.INVISIBLE);
		originalCommentCountView.setVisibility(View.INVISIBLE);
		originalLoveCountView.setVisibility(View.INVISIBLE);
	}
	
	public void setHome(boolean homeMode){
		this.homeMode=homeMode;
	}

	@Override
	public void showSpaceBase(CacheSpaceMessage entity, boolean isSetRead) {
		// A null entity returns before the base class binds anything.
		if(entity == null){
			return;
		}
		super.showSpaceBase(entity, isSetRead);
		CachePublisher cachePublisher = entity.getPublisher();
		SpaceContent spaceContent = entity.getMessage_content();
		// A null content returns after the base binding, so the remaining views keep whatever they
		// showed before.
		if (spaceContent == null) {
			return;
		}
		// bind browse image
		List<Object> browseContents = spaceContent.getBrowseContents();
		// The image list is keyed by message id together with the content's browse items.
		browseImageList.setItems(entity.getMessage_id(), browseContents);

		SpannableString at = AtMentionUtils.parseMentionsFromAt(spaceContent.text_message);
		// The mention view is only made visible here. A null parse result leaves its visibility as
		// it already was.
		if(at != null) {
			atView.setText(at);
			atView.setVisibility(View.VISIBLE);
		}
		// Only when the host context is that activity does it receive the entity and the
		// presenter's name.
		if (getContext() instanceof ActCampusSpaceBrowseDetail){
			((ActCampusSpaceBrowseDetail)getContext()).showSpaceInfo(entity, getPresenter().name());
		}
		if (cachePublisher != null) {
			CacheUser cacheUser = cachePublisher.getCacheUser();
			avatarView.setCacheUser(cacheUser);
			// Unlike the signature header, the verification mark here is keyed by the message
			// owner's id, not the user's id.
			nameView.setText(cacheUser.getDisplayName());
			LoochaNavigation.setVerifyNameText(nameView,entity.getOwner_id());
		}

		//发布人的年龄、性别、星座
		CacheSpaceMessage.ExtraInfo extraInfo = entity.extraInfo;
		// The gender, age, school and constellation views are updated only when extraInfo is
		// present, and are otherwise left as they were.
		if (extraInfo != null) {
		genderView.setVisibility(View.VISIBLE);
		// A sex of "1" shows the boy icon and "2" the girl icon; any other value hides the icon
		// but keeps its space.
		if (TextUtils.equals(extraInfo.sex, String.valueOf(1))) {
			genderView.setImageResource(R.drawable.ic_boy_blue);
		} else if (TextUtils.equals(extraInfo.sex, String.valueOf(2))) {
			genderView.setImageResource(R.drawable.ic_girl_red);
		} else {
			genderView.setVisibility(View.INVISIBLE);
		}
		/* 显示年龄 */
		String birthday = extraInfo.birthday;
		if (!TextUtils.isEmpty(birthday) && DateUtil.getAgeInYears(birthday) > 0) {
			ageView.setVisibility(View.VISIBLE);
			int age = DateUtil.getAgeInYears(birthday);
			ageView.setText(getContext().getString(R.string.age_year, age));
		} else {
			ageView.setVisibility(View.GONE);
		}
		/* 显示学校 */
		if (!TextUtils.isEmpty(extraInfo.schoolName)) {
			schoolView.setVisibility(View.VISIBLE);
			schoolView.setText(extraInfo.schoolName);
		} else {
			schoolView.setVisibility(View.GONE);
		}
		/* 显示星座 */
		String sign = extraInfo.constellation;
		if (!TextUtils.isEmpty(sign)) {
			signView.setVisibility(View.VISIBLE);
			try {
				Constellation constellation = Constellation.fromIndex(Integer.parseInt(sign));
				// If the index has no match and the birthday is not "0", the constellation is
				// computed from the birthday parsed as milliseconds. If both fail, the view stays
				// visible and keeps its previous text.
				if (constellation == null && !"0".equals(entity.extraInfo.birthday)) {
					constellation = Constellation.fromTimeMillis(ConvertUtil.stringToLong(entity.extraInfo.birthday));
				}
				if (constellation != null) {
					signView.setText(constellation.getName());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			signView.setVisibility(View.GONE);
		}
		}

		// Exceptions from formatting are swallowed and leave the time blank.
		String time = "";
		try {
			time = DateUtil.formatTimeAgo(getContext(),entity.getCreate_time());
		}catch (Exception e){}
		timeView.setText(time);

		
		// A message counts as a bonus if the entity says so or if any content item has type "63".
		// The loop stops at the first match.
		boolean isBonus=entity.isBonus();
		if(!isBonus){
			if(entity.getMessage_content()!=null&&entity.getMessage_content().mMContents!=null&&entity.getMessage_content().mMContents.contentList!=null){
				List<MContent> contents=entity.getMessage_content().mMContents.contentList;
				for(MContent content:contents){
					if(TextUtils.equals(content.getType(),String.valueOf(63))){
						isBonus=true;
						break;
					}
				}
			}
		}
		// Share-type messages never show the grab view. The grab drawable is cast to
		// AnimationDrawable and started, so the layout must give it an animation-list drawable.
		if (isBonus&&!entity.isTypeShare()) {//type_share屏蔽抢奖
			digMessageArea.setVisibility(View.VISIBLE);
			digMessageView.setVisibility(View.GONE);
			grabBonusView.setVisibility(View.VISIBLE);
			((AnimationDrawable) grabBonusView.getDrawable()).start();
			// Screens narrower than 500 pixels drop the time text to make room for the animation.
			if(LoochaApplication.getScreenWidth() < 500){
				timeView.setText(null);
			}
		} else {
			// Without a bonus, the dig button shows only in home mode or when extraInfo reports
			// home. Otherwise the whole dig area is gone.
			if (homeMode || (extraInfo != null && extraInfo.isHome())) {
				digMessageArea.setVisibility(View.VISIBLE);
				digMessageView.setVisibility(View.VISIBLE);
				grabBonusView.setVisibility(View.GONE);
			} else {
				digMessageArea.setVisibility(View.GONE);
			}
		}
        // Messages with space type 4 and message type 1610 get the strategy title, hide the user
        // info and show the type-12 item's text as a campus title when it is non-empty.
        if (entity.getSpace_type() == 4 && entity.getMessage_type() == 1610) {
            if (getContext() instanceof ActCampusSpaceBrowseDetail) {
                ((ActCampusSpaceBrowseDetail) getContext()).setTitleResource(R.string.str_school_strategy);
            }
            hideUserInfo();
            MContent m = spaceContent.getMContentByType(12);
            if (m != null && !TextUtils.isEmpty(m.getMessage())) {
                showCampusTitle(m.getMessage());
            }
        }
        // A type-14 item takes precedence over a type-19 item. Only the final branch updates
        // extraLayout, so after either card it keeps its earlier visibility.
        if(spaceContent.getMContentByType(14) != null){
			bindShareInfo(entity);
		}else if(spaceContent.getMContentByType(19) != null){
			bindSpecialContent(entity);
		}else{
			int flag=extraInfo != null ? extraInfo.flag : 0;
			int visibility;
			// Only the lowest bit of flag counts: flag 3 shows the notice, flag 2 hides it. The
			// notice embeds the double-credit string inside an HTML font tag.
			if((flag&1)==1){
				visibility=View.VISIBLE;
			}else{
				visibility=View.GONE;
			}
			if(visibility==View.VISIBLE){
				Spanned spanned=Html.fromHtml(getResources().getString(R.string.str_first_space_message_comment,"<font color=\"#e45950\">"+getResources().getString(R.string.str_double_credit)+"</font>"));
				showToHomeFirstView.setText(spanned);
			}
			extraLayout.setVisibility(visibility);
		}
		
		// A null or zero classifyId leaves classifyLayout unchanged. Otherwise it is shown with
		// classsifyName, spelled as the field is.
		if(entity.classifyId==null||entity.classifyId.longValue()==0){
			
		}else{
			classifyLayout.setVisibility(View.VISIBLE);
			tagView.setText(entity.classsifyName);
		}
	}

    /**
     * Makes the title visible and routes its taps to this view's onClick.
     */
    public void showCampusTitle(String title){
        campusTitleView.setText(title);
        campusTitleView.setVisibility(View.VISIBLE);
        campusTitleView.setOnClickListener(this);
    }

	/**
	 * Dispatches by the clicked view's id to presenter or base-class actions. Ids not listed fall
	 * to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_dig_message:
			getPresenter().like();
			break;
		case R.id.id_grab_bonus:
			getPresenter().unlike();
			break;
		case R.id.id_button_comment:
			refreshData();
			break;
		case R.id.id_button_prefer:
			hideLoading3();
			break;
		case R.id.id_button_share:
			shareMessage(4095);
			break;
		case R.id.id_head_image:
			getPresenter().bindActions(v);
			break;
		case R.id.id_tag:
			getPresenter().hide();
			break;
		case R.id.id_share_layout:
			getPresenter().deleteMessage();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		if(browseImageList != null) {
			browseImageList.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClickWithView(Object item,View view) {
		if (item instanceof SyncFile){
			SyncFile file = (SyncFile)item;
			if (3 == ConvertUtil.stringToInt(file.type)) {
				getPresenter().playFile(file,view);
			}
		}
	}

	@Override
	public void onItemClick2(Object item) {
		// A tapped text item opens a two-choice dialog: choice 0 passes the text to replyTo and
		// choice 1 passes null.
		if (item instanceof String){
			final String text = (String) item;
			final String btnText[] = {getContext().getString(R.string.copy_paragraph),getContext().getString(R.string.copy_full)};
			new CustomDialog.Builder(getContext())
					.setItems(btnText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0){
								getPresenter().replyTo(text);
							}else if(which == 1){
								getPresenter().replyTo(null);
							}
						}
					}).build().show();
		}
	}

	@Override
	public void onCancel() {

	}
}
