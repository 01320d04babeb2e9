/*
 * Lists space posts. newView creates a ViewHolder per row view and wires click, long-click and
 * intercept listeners back to the adapter. bindView fills the holder from the cached
 * CacheSpaceMessage for the cursor position and tags the content area with that element and its
 * position. Avatar taps open the own space or another user's profile, and content taps open a
 * detail screen for posted messages. Long presses build a menu of string ids plus admin actions,
 * and double taps ask a LoaderPresenter to reload the message.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.ui.view.MessageContentViewNew;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.IPresenter;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * 校园圈,里的校园说adapter
 *
 */

public class

SpaceMessageAdapter extends CacheElementAdapter implements View.OnClickListener, InterceptableRelativeLayout.InterceptListener {
	/**
	 * May be null, in which case sub-presenter registration and double-tap reloading are skipped.
	 */
	private IPresenter presenter;
	/**
	 * Compared with the logged-in user id in showMessageMenu; a match grants the delete entry even
	 * on other users' posts.
	 */
	private String userId;

	public SpaceMessageAdapter(Context context, IPresenter presenter) {
		super(context, R.layout.layout_group_space_item);
		this.presenter = presenter;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		ViewHolder holder = (ViewHolder) v.getTag();
		// A holder is built only when the view comes back without a tag, so listener wiring and
		// sub-presenter registration happen once per view.
		if (holder == null) {
			holder = new ViewHolder();
			v.setTag(holder);
			holder.contentArea = (InterceptableRelativeLayout) v.findViewById(R.id.id_content_area);
			holder.contentArea.setInterceptListener(this);
			holder.avatar = (CropLoadableImageView) v.findViewById(R.id.id_avatar);
			holder.name = (VerifyNameTextView) v.findViewById(R.id.id_name);
			holder.description = (TextView) v.findViewById(R.id.id_description);
			holder.time = (TextView) v.findViewById(R.id.id_time);
			holder.messageContent = (MessageContentViewNew) v.findViewById(R.id.id_message_content);
			holder.loveCount = (TextView) v.findViewById(R.id.id_schoolmate_love_count);
			holder.commentCount = (TextView) v.findViewById(R.id.id_schoolmate_comment_count);
			holder.readCount = (TextView) v.findViewById(R.id.id_schoolmate_read_count);
			if (presenter != null) {
				presenter.addSubPresenter(holder.messageContent.getPresenter());
			}
			holder.avatar.setOnClickListener(this);
			holder.contentArea.setOnClickListener(this);
			holder.contentArea.setOnLongClickListener(this);
		}
		return v;
	}

	/**
	 * Builds a new CacheSpaceMessage from the current row; toElement feeds the parent's cache
	 * through it.
	 */
	public CacheSpaceMessage parseMessage(Cursor cursor) {
		CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
		cacheSpaceMessage.fromCursor(cursor);
		return cacheSpaceMessage;
	}

	@Override
	public CacheElement toElement(Cursor cursor) {
		return parseMessage(cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Cursor temp = cursor;
		// The item comes from the adapter's cache, keyed by cursor position and built through
		// toElement. It is not re-read from the cursor here.
		CacheSpaceMessage spaceMessage = (CacheSpaceMessage) getItem(Integer.valueOf(temp.getPosition()));
		if (spaceMessage != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {
				// Assumes the publisher and the realtime info are non-null.
				CacheUser cacheUser = spaceMessage.getPublisher().getCacheUser();
				holder.avatar.load(cacheUser.avatar);
				holder.avatar.setTag(R.id.id_user_info, cacheUser);
				holder.name.setUserName(cacheUser.getDisplayName(), cacheUser.getUserId());
				LoochaNavigation.setVerifyNameText(holder.name, cacheUser.userId);
				holder.description.setText(R.string.news_post_note);
				String time;
				// Status 0 shows relative time and -1 shows the posting label. Any other value
				// shows the failed label, so status 1 gives sp_post_fail.
				if (spaceMessage.getStatus() == 0) {
					time = DateUtil.formatTimeAgo(context, spaceMessage.getCreate_time());
				} else {
					time = context.getString(spaceMessage.getStatus() == -1 ? R.string.sp_posting : R.string.sp_post_fail);
				}
				holder.time.setText(time);
				holder.messageContent.bindMessage(spaceMessage);
				CacheRealtimeInfo realtime_info = spaceMessage.getRealtime_info();
				holder.loveCount.setText(String.valueOf(realtime_info.getCommended_count()));
				holder.commentCount.setText(String.valueOf(realtime_info.getComment_count()));
				holder.readCount.setText(String.valueOf(spaceMessage.getClick_count()));
				// onClick and shouldShowDoubleTap read these tags back from the content area.
				holder.contentArea.setTag(R.id.cache_element, spaceMessage);
				holder.contentArea.setTag(R.id.position, cursor.getPosition());
			}
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_avatar) {
			CacheUser cacheUser;
			cacheUser = (CacheUser) v.getTag(R.id.id_user_info);
			if (cacheUser != null) {
				Intent intent;
				// Only a logged-in user tapping their own avatar gets the own space screen, which
				// is launched without extras. Everyone else opens the profile screen with the
				// tapped user.
				if(LoochaCookie.isLoggedIn()&& LoochaCookie.getLoochaUserId().equals(cacheUser.getUserId())){
					intent = new Intent(mContext, ActUserSpace.class);
					CampusActivityManager.launchIntent(mContext, intent);
				}else {
					intent= new Intent(mContext, ActSimpleProfile.class);
					intent.putExtra("cache_user", cacheUser);
					CampusActivityManager.launchIntent(mContext, intent);
				}
			}
		} else {
			// Any other clicked view is expected to carry the element tag. The statistics event is
			// logged for every such tap, but a detail screen opens only for status 0, with pair
			// messages going to ActCampusSpaceDetail.
			CacheSpaceMessage spaceMessage = (CacheSpaceMessage) v.getTag(R.id.cache_element);
			StatisticsAgentUtil.onEvent(mContext,"E_15_17_2");
			if(spaceMessage.getStatus() == 0) {
				Intent intent = new Intent();
				if (spaceMessage.isPairMessage()) {
					intent.setClass(mContext, ActCampusSpaceDetail.class);
				} else {
					intent.setClass(mContext, ActCommonDetail.class);
				}
				intent.putExtra("cache_element", spaceMessage);
				intent.putExtra("space_type", String.valueOf(spaceMessage.getSpace_type()));
				intent.putExtra("message_type", String.valueOf(spaceMessage.getMessage_type()));
				CampusActivityManager.launchIntent(mContext, intent);
			}
		}
	}

	@Override
	public boolean showMenu(CacheElement cacheElement, Integer position) {
		return showMessageMenu((CacheSpaceMessage) cacheElement, position);
	}

	/**
	 * Copy appears when the text is non-empty. The publisher or the space owner gets delete on
	 * status 0. Only the publisher gets resend plus delete on status 1, so a space owner viewing
	 * someone else's failed post gets neither.
	 */
	public boolean showMessageMenu(CacheSpaceMessage cacheSpaceMessage,Integer position) {
		if (cacheSpaceMessage == null || cacheSpaceMessage.getMessage_content() == null) {
			return false;
		}
		SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
		ArrayList<Integer> list = new ArrayList<Integer>();
		if(!TextUtils.isEmpty(spaceContent.text_message)){
			list.add(R.string.menu_message_copy);
		}
		if(TextUtils.equals(cacheSpaceMessage.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())||TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
			if (cacheSpaceMessage.getStatus() == 0) {
				list.add(R.string.menu_space_message_delete);
			}
			if (cacheSpaceMessage.getStatus() == 1&&TextUtils.equals(cacheSpaceMessage.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())) {
				list.add(R.string.menu_space_message_resend);
				list.add(R.string.menu_space_message_delete);
			}
		}
		EnumSet<AdminAction> adminArray = AdminActionMenu.fromActions(
				AdminAction.SPACE_DELETE,
				AdminAction.USER_FORBID
				,AdminAction.ACCOUNT_FORBID
				,AdminAction.FUNCTION_FORBID
		);
		// The menu is skipped only when the list is empty and no admin set exists. When it is
		// shown, the parent's showMenu result is returned.
		if (list.size() == 0 && adminArray == null) {
			return false;
		} else {
			Intent intent = new Intent();
			intent.putExtra("cache_element", cacheSpaceMessage);
			intent.putExtra("message_text", spaceContent.text_message);
			AdminActionMenu.showMenu(mContext, list, adminArray,null, intent);
		}
		return super.showMenu(cacheSpaceMessage, position);
	}

	/**
	 * Caches the row's child views so bindView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		public InterceptableRelativeLayout contentArea;
		public CropLoadableImageView avatar;
		public VerifyNameTextView name;
		public TextView description;
		public TextView time;
		public MessageContentViewNew messageContent;
		public TextView loveCount;
		public TextView commentCount;
		public TextView readCount;
	}

	@Override
	public boolean shouldShowDoubleTap(View view) {
		CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage) view.getTag(R.id.cache_element);
		boolean consumed = false;
		if (cacheSpaceMessage != null) {
			if (presenter != null && presenter instanceof LoaderPresenter) {
				consumed = true;
				LoaderPresenter loaderPresenter = (LoaderPresenter) presenter;
				loaderPresenter.requestData(cacheSpaceMessage.getMessage_id(), false, SpaceMessageProcessor.class);
			}
		}
		return consumed;
	}

	@Override
	public void onSingleTap(View view) {
		// Single taps and long presses from the intercepting layout reuse the ordinary click and
		// long-click handlers.
		onClick(view);
	}

	@Override
	public void onLongPressView(View view) {
		onLongClick(view);
	}
}
