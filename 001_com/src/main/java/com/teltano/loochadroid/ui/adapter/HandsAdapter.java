/*
 * Fills the list rows of the layout_recommend_hands layout from a cursor, in one of two modes
 * fixed at construction. In message mode each row is a CacheSpaceMessage taken from the parent
 * adapter by cursor position and shown as a pairing of publisher and challenger with two
 * thumbnails. Otherwise each row is rebuilt as a CacheWaterfall straight from the cursor and shown
 * as a single picture with a status label. bindView stores the bound element on the container view
 * under R.id.cache_element and user objects on the avatar views. onClick and onLongClick read
 * those tags back to open a profile, a detail screen or an admin menu.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.circle.common.UserProfileNavigator;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.RotateSimpleLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class HandsAdapter extends CacheElementAdapter implements View.OnClickListener{
	/**
	 * Caches the row's child views so bindView does no lookups; message mode uses avatar1, avatar2
	 * and the challenger fields, while waterfall mode uses picture and tag.
	 */
	static class ViewHolder{
		public TextView school;
		public TextView name;
		/**
		 * Publisher avatar; bindView tags it with the CacheUser that onClick opens.
		 */
		public CropLoadableImageView avatar;

		public TextView applyName;
		/**
		 * Challenger avatar in message mode, tagged with a CacheUser built from the pk info.
		 */
		public CropLoadableImageView applyAvatar;
		public TextView schoolItem;
		public RelativeLayout titleArea;
		public ViewGroup headLayout;
		public TextView tag;

		public TextView message;
		public TextView time;
		public TextView loveCount;
		public TextView commentCount;
		public TextView readCount;
		public TextView forwardCount;


		public RotateSimpleLoadableImageView avatar1;
		public RotateSimpleLoadableImageView avatar2;
		public SimpleLoadableImageView picture;

		/**
		 * Click target for the whole row; it carries the bound element under R.id.cache_element.
		 */
		public View container;
	}
	/**
	 * Chooses between the two binding paths in bindView; it is set only by the constructor, so
	 * every row of one adapter uses the same path.
	 */
	boolean messageMode = true;
	/**
	 * Used for string resources, profile navigation and launching activities from the click
	 * handlers.
	 */
	Context context;
	public HandsAdapter(Context context,boolean messageMode) {
		super(context, R.layout.layout_recommend_hands);
		this.context = context;
		this.messageMode = messageMode;
	}

	/**
	 * Children are looked up only when the view has no holder tag yet, so this setup runs once per
	 * view and the holder is reused on later binds.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context,cursor,parent);
		ViewHolder holder = (ViewHolder)view.getTag();
		if(holder==null){
			holder = new ViewHolder();
			view.setTag(holder);
			holder.school = (TextView)view.findViewById(R.id.id_school);
			holder.name = (TextView)view.findViewById(com.teltano.loochashareutil.R.id.id_name);
			holder.avatar = (CropLoadableImageView)view.findViewById(com.teltano.loochashareutil.R.id.id_avatar);

			holder.applyName = (TextView)view.findViewById(R.id.id_name_0);
			holder.schoolItem = (TextView)view.findViewById(R.id.id_school_item);
			holder.applyAvatar = (CropLoadableImageView)view.findViewById(R.id.id_apply_avatar);
			holder.titleArea = (RelativeLayout)view.findViewById(R.id.id_campus_title_area);
			holder.headLayout = (ViewGroup)view.findViewById(R.id.id_head_layout);
			holder.tag = (TextView)view.findViewById(R.id.id_tag);
			holder.message = (TextView)view.findViewById(R.id.id_schoolmate_msg);
			holder.time = (TextView)view.findViewById(com.teltano.loochashareutil.R.id.id_time);
			holder.loveCount = (TextView)view.findViewById(R.id.id_schoolmate_love_count);
			holder.commentCount = (TextView)view.findViewById(R.id.id_schoolmate_comment_count);
			holder.readCount = (TextView)view.findViewById(R.id.id_schoolmate_read_count);
			holder.forwardCount = (TextView)view.findViewById(R.id.id_forward_count);

			holder.avatar1 = (RotateSimpleLoadableImageView)view.findViewById(R.id.id_avatar_1);
			holder.avatar2 = (RotateSimpleLoadableImageView)view.findViewById(R.id.id_avatar_2);
			holder.picture = (SimpleLoadableImageView)view.findViewById(R.id.id_picture);
			holder.container = view.findViewById(R.id.id_container);
			// The adapter itself handles both avatar clicks and container clicks and long clicks;
			// onClick tells them apart by view id.
			holder.avatar.setOnClickListener(this);
			holder.applyAvatar.setOnClickListener(this);
			holder.container.setOnClickListener(this);
			holder.container.setOnLongClickListener(this);
		}
		return view;
	}
	@Override
	public CacheElement toElement(Cursor cursor) {
		return cursorToMessage(cursor);
	}
	public CacheSpaceMessage cursorToMessage(Cursor cursor){
		CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
		cacheSpaceMessage.fromCursor(cursor);
		return cacheSpaceMessage;
	}
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		String img1 = null;
		String img2 = null;
		if(messageMode){
			// The element is fetched by the row's cursor position; when none is found the row is
			// skipped without binding.
			CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage)getCacheElement(Integer.valueOf(cursor.getPosition()));
			if(cacheSpaceMessage == null) {
				return;
			}
			if(holder!=null) {
				CacheSpaceMessage.PkInfo info = cacheSpaceMessage.pkInfo;
				//pk信息
				SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
				if(spaceContent != null){
					// Each side of the pairing uses its photo thumbnail, falling back to the video
					// thumbnail when the photo URL is empty.
					img1 = !TextUtils.isEmpty(spaceContent.thumb_1_url) ? spaceContent.thumb_1_url :spaceContent.video_thumb_1_url ;
					SpaceContent.PkContent pkContent = spaceContent.pkContent;
					if(pkContent != null){
						img2 = !TextUtils.isEmpty(pkContent.thumb_1_url) ? pkContent.thumb_1_url :pkContent.video_thumb_1_url ;
					}
				}
				//图片
				if(!TextUtils.isEmpty(img1)) {
					holder.avatar1.load(img1);
				}else{
					// An empty thumbnail gets the transparent drawable instead of a load.
					holder.avatar1.setImageResource(com.teltano.loochashareutil.R.drawable.transparent);
				}
				if(!TextUtils.isEmpty(img2)) {
					holder.avatar2.load(img2);
				}else{
					holder.avatar2.setImageResource(com.teltano.loochashareutil.R.drawable.transparent);
				}
				//头像
				CacheUser user = cacheSpaceMessage.getPublisher().getCacheUser();
				if (!TextUtils.isEmpty(user.avatar)) {
					holder.avatar.load(user.avatar);
				} else {
					holder.avatar.setImageResource(com.teltano.loochashareutil.R.drawable.ic_face_avatar);
				}
				holder.avatar.setTag(user);
				//跟显示的名称
				if (TextUtils.isEmpty(user.getDisplayName())) {
					holder.name.setText("");
				} else {
					holder.name.setText(user.getDisplayName());
				}
				// The challenger is built from the pk info fields, so its avatar click opens that
				// user's profile and not the publisher's.
				CacheUser challenger = new CacheUser(info.challengeId,info.challengeName,info.challengeAvatar);
				if (!TextUtils.isEmpty(challenger.avatar)) {
					holder.applyAvatar.load(challenger.avatar);
				} else {
					holder.applyAvatar.setImageResource(com.teltano.loochashareutil.R.drawable.ic_face_avatar);
				}
				holder.applyAvatar.setTag(challenger);
				//跟显示的名称
				if (TextUtils.isEmpty(challenger.getDisplayName())) {
					holder.applyName.setText("");
				} else {
					holder.applyName.setText(challenger.getDisplayName());
				}
				//赞，评论，转发
				CacheRealtimeInfo cacheRealtimeInfo = cacheSpaceMessage.getRealtime_info();
				int praisedCount = cacheRealtimeInfo.getCommended_count();
				int commentCount = cacheRealtimeInfo.getComment_count();
				int shareCount = cacheRealtimeInfo.getShare_count();
				// The int-or-String conditional makes String.valueOf show zero as blank: a count
				// of 5 shows "5", and a count of 0 shows "".
				holder.loveCount.setText(String.valueOf(praisedCount > 0 ? praisedCount : ""));
				holder.commentCount.setText(String.valueOf(commentCount > 0 ? commentCount : ""));
				holder.forwardCount.setVisibility(View.VISIBLE);
				holder.readCount.setVisibility(View.GONE);
				// The forward slot shows the share count in this mode, and the read count stays
				// hidden.
				int count = shareCount;
				holder.forwardCount.setText(String.valueOf(count > 0 ? count : ""));
				//时间
				if (!TextUtils.isEmpty(info.create)) {
					// info.create must be a decimal long string, because Long.parseLong throws on
					// anything else and no catch surrounds this call.
					holder.time.setText(DateUtil.formatWithPattern(Long.parseLong(info.create), this.context.getString(com.teltano.loochadroid.R.string.show_image_date_formate)));
				} else {
					holder.time.setText("");
				}
				String message = "";
				// The chain getCache_content().message_content(.pkContent) can fail at any step;
				// the catch hides the message line, so a failure only costs the text.
				try {
					// The original text is preferred; the pk text is used only when the original
					// is empty.
					if (!TextUtils.isEmpty(cacheSpaceMessage.getCache_content().message_content.original_text)) {
						message = cacheSpaceMessage.getCache_content().message_content.original_text;
					} else if (!TextUtils.isEmpty(cacheSpaceMessage.getCache_content().message_content.pkContent.text_message)) {
						message = cacheSpaceMessage.getCache_content().message_content.pkContent.text_message;
					}
					if (!TextUtils.isEmpty(message)) {
						holder.message.setText(message);
						holder.message.setVisibility(View.VISIBLE);
					} else {
						holder.message.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					holder.message.setVisibility(View.GONE);
				}
			}
			// The stored element is what onClick and onLongClick read to pick their message-mode
			// branch.
			holder.container.setTag(R.id.cache_element,cacheSpaceMessage);
		}else{
			// The waterfall element is built fresh from the cursor on every bind instead of being
			// looked up by position.
			CacheWaterfall cacheWaterfall = new CacheWaterfall(cursor);
			// The row is labelled finished only when isPair converts to true, with false as the
			// fallback; any other value shows the comment label on the hints background.
			if (ConvertUtil.stringToBoolean(cacheWaterfall.getBufData().isPair, false)) {
				holder.tag.setText(R.string.str_hands_finish);
				holder.tag.setTextColor(Color.parseColor("#bbbbbb"));
				holder.tag.setBackgroundResource(com.teltano.loochashareutil.R.drawable.transparent);
			} else {
				holder.tag.setText(R.string.str_hands_comment);
				holder.tag.setTextColor(Color.WHITE);
				holder.tag.setBackgroundResource(R.drawable.ic_hands_hints);
			}
			holder.titleArea.setVisibility(View.GONE);
			holder.tag.setVisibility(View.VISIBLE);
			// Waterfall rows hide the two pairing thumbnails and the title area and show the
			// single picture.
			holder.avatar2.setVisibility(View.GONE);
			holder.avatar1.setVisibility(View.GONE);
			holder.picture.setVisibility(View.VISIBLE);
			//头像
			CacheUser user = cacheWaterfall.getPublisher();
			if (TextUtils.isEmpty(user.getDisplayName())) {
				holder.name.setText("");
			} else {
				holder.name.setText(user.getDisplayName());
			}
			if (TextUtils.isEmpty(user.avatar)) {
				holder.avatar.setImageResource(com.teltano.loochashareutil.R.drawable.ic_face_avatar);
			} else {
				holder.avatar.load(user.avatar);
			}
			holder.avatar.setTag(user);
			//图片
			String picture = cacheWaterfall.getImage();
			if (!TextUtils.isEmpty(picture)) {
				// Everything from the last ".jpg" on is dropped before loading, so "img/a.jpg"
				// loads "img/a"; when ".jpg" is missing (-1) or starts the string (0), the full
				// string is used.
				int index = picture.lastIndexOf(".jpg");
				String url = index > 0 ? picture.substring(0, index) : picture;
				holder.picture.load(url);
				holder.picture.setVisibility(View.VISIBLE);
			} else {
				holder.picture.setVisibility(View.GONE);
			}
			//介绍
			if (!TextUtils.isEmpty(cacheWaterfall.getTitle())) {
				holder.message.setText(cacheWaterfall.getTitle());
				holder.message.setVisibility(View.VISIBLE);
			} else {
				holder.message.setVisibility(View.GONE);
			}
			//赞，评论，转发
			holder.commentCount.setText(String.valueOf(cacheWaterfall.getComment() > 0 ? cacheWaterfall.getComment() : ""));
			holder.loveCount.setText(String.valueOf(cacheWaterfall.getPraised() > 0 ? cacheWaterfall.getPraised() : ""));
			holder.forwardCount.setVisibility(View.VISIBLE);
			holder.readCount.setVisibility(View.GONE);
			// In this mode the forward slot shows getNewFlag, with zero shown as blank.
			holder.forwardCount.setText(String.valueOf(cacheWaterfall.getNewFlag() > 0 ? cacheWaterfall.getNewFlag() : ""));
			//时间
			if (cacheWaterfall.getTime() > 0) {
				holder.time.setText(DateUtil.formatWithPattern(cacheWaterfall.getTime(), this.context.getString(com.teltano.loochadroid.R.string.show_image_date_formate)));
			} else {
				holder.time.setText("");
			}
			holder.container.setTag(R.id.cache_element,cacheWaterfall);
		}
	}

	@Override
	public void onClick(View view) {
		// Both avatar ids carry a CacheUser tag set in bindView, so one branch opens either user's
		// profile.
		if(view.getId() ==com.teltano.loochashareutil.R.id.id_avatar||view.getId() ==R.id.id_apply_avatar){
			CacheUser user = (CacheUser)view.getTag();
			UserProfileNavigator.openProfile(context,user);
		}else{
			Object tag = view.getTag(R.id.cache_element);
			if(tag instanceof CacheSpaceMessage){
				CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage) view.getTag(R.id.cache_element);
				// Message rows pass the whole bound CacheSpaceMessage to ActCampusSpaceDouble
				// under "cache_element".
				Intent forwardSpaceMessageDetailIntent = new Intent(context,ActCampusSpaceDouble.class);
				forwardSpaceMessageDetailIntent.putExtra("cache_element",cacheSpaceMessage);
				CampusActivityManager.launchIntent(context,forwardSpaceMessageDetailIntent);
			}else if(tag instanceof CacheWaterfall){
				CacheWaterfall cacheWaterfall = (CacheWaterfall)view.getTag(R.id.cache_element);
				// 存储已经点击跳转以前的id
				LoochaNavigation.showDebugMessage(String.valueOf(cacheWaterfall.getInfoId()));
				// Waterfall rows have no full message, so a minimal one with the id, thumbnail
				// size and owner id is built for ActCampusSpaceDetail.
				CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
				cacheSpaceMessage.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
				cacheSpaceMessage.getMessage_content().setThumb_1_w(cacheWaterfall.getImageW());
				cacheSpaceMessage.getMessage_content().setThumb_1_h(cacheWaterfall.getImageH());
				cacheSpaceMessage.setOwner_id(cacheWaterfall.getPublisher().userId);
				Intent forwardSpaceMessageDetailIntent = new Intent(context,ActCampusSpaceDetail.class);
				forwardSpaceMessageDetailIntent.putExtra("cache_element",cacheSpaceMessage);
				CampusActivityManager.launchIntent(context,forwardSpaceMessageDetailIntent);
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// The menu dialog is created on the first long click and reused after that.
		if(menuDialog==null){
			menuDialog = new AdminActionMenu();
		}
		Object object = view.getTag(R.id.cache_element);
		Integer position = (Integer) view.getTag(com.teltano.loochashareutil.R.id.position);
		if(object instanceof CacheSpaceMessage){
			CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage)view.getTag(R.id.cache_element);
			SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
			List<Integer> menuList = new ArrayList<Integer>();
			// Copy is offered only when the message has text.
			if (!TextUtils.isEmpty(spaceContent.text_message)) {
				menuList.add(com.teltano.loochadroid.R.string.menu_message_copy);
			}
			// Edit entries need the current user to be the publisher or the owner. Status 0 adds
			// delete. Status 1 adds resend and delete, but only for the publisher. For example, an
			// owner who is not the publisher of a status-1 message gets neither entry.
			if (TextUtils.equals(cacheSpaceMessage.getPublisher().publisher_id, LoochaCookie.getLoochaUserId()) || TextUtils.equals(cacheSpaceMessage.getOwner_id(), LoochaCookie.getLoochaUserId())) {
				if (cacheSpaceMessage.getStatus() == 0)
					menuList.add(R.string.menu_space_message_delete);
				if (cacheSpaceMessage.getStatus() == 1 && TextUtils.equals(cacheSpaceMessage.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())) {
					menuList.add(R.string.menu_space_message_resend);
					menuList.add(R.string.menu_space_message_delete);
				}
			}
			EnumSet<AdminAction> adminFunctions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.REMOVE_SPACE_FROM_HOME, AdminAction.SET_SPACE_TO_HOT, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
			// With no user entries and a null admin set there is no menu to show, so false leaves
			// the long click unconsumed.
			if (menuList.size() == 0 && adminFunctions == null) {
				return false;
			}
			Intent intent = new Intent();
			intent.putExtra("cache_element", cacheSpaceMessage);
			intent.putExtra("message_text", spaceContent.text_message);
			intent.putExtra("message_id", String.valueOf(cacheSpaceMessage.getMessage_id()));
			// The type extra is the small-classify type mapped from the message type, sent as a
			// string.
			intent.putExtra("type", String.valueOf(SmallClassify.getSmallClassifyType(cacheSpaceMessage.getMessage_type())));
			menuDialog.show(context, menuList, adminFunctions, null, intent);
		}else if (object instanceof CacheWaterfall){
			CacheWaterfall cacheWaterfall = ((CacheWaterfall)view.getTag(R.id.cache_element));
			CacheUser user = cacheWaterfall.getPublisher();
			CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
			spaceMessage.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
			spaceMessage.setMessage_type(cacheWaterfall.getMessageType());
			spaceMessage.setOwner_id(cacheWaterfall.ownerId);
			CachePublisher publisher = spaceMessage.getPublisher();
			publisher.publisher_id = user.userId;
			publisher.publisher_avatar = user.avatar;
			publisher.publisher_name = user.name;
			Intent intent = new Intent();
			intent.putExtra("cache_element", spaceMessage);
			intent.putExtra("cache_user", user);
			intent.putExtra("message_id", String.valueOf(cacheWaterfall.getInfoId()));
			intent.putExtra("type", String.valueOf(SmallClassify.getSmallClassifyType(spaceMessage.getMessage_type())));
			EnumSet<AdminAction> adminFunctions;
			// News rows get an empty admin set and no user menu. Other rows get the full admin
			// set, plus SCHOOLMATE_SELECT_TYPE when the row is not a web message.
			if (!cacheWaterfall.isNews()){
				adminFunctions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE,AdminAction.USER_FORBID,AdminAction.ACCOUNT_FORBID,AdminAction.FUNCTION_FORBID, AdminAction.USER_VIEW,AdminAction.REMOVE_SPACE_FROM_HOME,AdminAction.SET_SPACE_TO_HOT);
				if (!cacheWaterfall.isWebMessage()){
					adminFunctions.add(AdminAction.SCHOOLMATE_SELECT_TYPE);
				}
			}else{
				adminFunctions = AdminActionMenu.fromActions();
			}
			List<Integer> menuList = cacheWaterfall.isNews() ? null : cacheWaterfall.getMenuOption();
			// The menu is skipped only when the admin set is null and the user list is null or
			// empty.
			if (adminFunctions == null && (menuList == null || menuList.isEmpty()))
				return false;
			menuDialog.show(context, menuList, adminFunctions, null, intent);
		}
		// Returning true marks the long click as consumed, so Android does not also fire onClick
		// for it.
		return true;
	}
}
