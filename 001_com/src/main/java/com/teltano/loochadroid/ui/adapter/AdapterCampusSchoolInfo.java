/*
 * Binds cached space messages from a cursor into list rows showing the publisher, school and
 * department, post status or age, and praise, comment and share counts. newView inflates each row
 * once and attaches a SchoolInfoViewHolder plus this adapter as click and long-click listener on
 * the item group. bindView then stores the bound message and cursor position as tags on that
 * group, and onClick and showActionDialog read the message back from those tags. A tap opens a
 * detail screen for published messages, and a long press opens an action menu whose options depend
 * on authorship and post status.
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
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.view.MessageContentViewNew;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AdapterCampusSchoolInfo extends CursorAdapterBase
		implements View.OnClickListener, View.OnLongClickListener {
	protected Context context;
	protected AdminActionMenu actionDialog;

	public AdapterCampusSchoolInfo(Context context) {
		// The super call receives the row layout and no initial cursor; rows only appear once the
		// base class is given data.
		super(context, R.layout.layout_school_info_item, null);
		this.context = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		SchoolInfoViewHolder holder = (AdapterCampusSchoolInfo.SchoolInfoViewHolder) v.getTag();
		// A holder exists only after the first call for a view, so lookups and listener wiring run
		// once per inflated row, not on every bind.
		if (holder == null) {
			holder = new SchoolInfoViewHolder();
			v.setTag(holder);
			holder.itemGroup = v.findViewById(R.id.id_space_message_item_group);
			holder.avatar = (UserAvatarView) v.findViewById(R.id.id_avatar);
			holder.name = (VerifyNameTextView) v.findViewById(R.id.id_name);
			holder.college = (TextView) v.findViewById(R.id.id_college);
			holder.faculty = (TextView) v.findViewById(R.id.id_faculty);
			holder.time = (TextView) v.findViewById(R.id.id_time);
			holder.messageContent = (MessageContentViewNew) v.findViewById(R.id.id_message_content);
			holder.praise = (TextView) v.findViewById(R.id.id_signature_item_prefer);
			holder.comment = (TextView) v.findViewById(R.id.id_signature_item_comment);
			holder.forward = (TextView) v.findViewById(R.id.id_signature_item_forward);
			holder.divider = v.findViewById(R.id.id_divider);
			holder.itemGroup.setOnClickListener(this);
			holder.itemGroup.setOnLongClickListener(this);
		}
		return v;
	}

	public CacheSpaceMessage buildMessage(Cursor cursor) {
		CacheSpaceMessage message = new CacheSpaceMessage();
		message.fromCursor(cursor);
		return message;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The element comes from the base class by cursor position. If it is null or the view has
		// no holder, the row keeps whatever it showed before.
		CacheSpaceMessage message = (CacheSpaceMessage) getCacheElement(cursor.getPosition());
		if (message != null) {
			SchoolInfoViewHolder holder = (SchoolInfoViewHolder) view.getTag();
			if (holder != null) {
				CacheUser user = message.getPublisher().getCacheUser();
				holder.avatar.setCacheUser(user);
				holder.name.setUserName(user.name, user.userId);
				LoochaNavigation.setVerifyNameText(holder.name, user.userId);
				CacheSpaceMessage.ExtraInfo extraInfo = message.extraInfo;
				// This applies only when both names are empty and the publisher is the signed-in
				// user. The values come from the user's own profile and are written into the
				// message's ExtraInfo itself, not only into the views.
				if(TextUtils.isEmpty(extraInfo.schoolName) && TextUtils.isEmpty(extraInfo.departName) && TextUtils.equals(user.userId, LoochaCookie.getLoochaUserId())){
					CacheStudent student = CampusSettings.getSelfProfile();
					extraInfo.schoolName = student.school;
					extraInfo.departName = student.faculty;
				}
				holder.college.setText(extraInfo.schoolName);
				holder.faculty.setText(extraInfo.departName);
				holder.messageContent.bindMessage(message);

				int status = message.getStatus();
				// A status of -1 shows "posting" and 1 shows "failed". Any other value shows
				// relative time, e.g. a message created a few minutes ago gets DateUtil's "time
				// ago" text.
				if (status == -1) {
					holder.time.setText(context.getString(R.string.sp_posting));
				} else if (status == 1) {
					holder.time.setText(context.getString(R.string.sp_post_fail));
				} else {
					holder.time.setText(DateUtil.formatTimeAgo(context, message.getCreate_time()));
				}

				CacheRealtimeInfo info = message.getRealtime_info();
				holder.praise.setText(context.getString(R.string.praised) + " " + info.getCommended_count());
				holder.comment.setText(context.getString(R.string.comment) + " " + info.getComment_count());
				holder.forward.setText(context.getString(R.string.share) + " " + info.getShare_count());
				// Hiding the divider on the cursor's last row leaves no separator under the final
				// item.
				holder.divider.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);

				// onClick and showActionDialog read these tags, so they must be reset on every
				// bind; recycled views would otherwise act on a stale message.
				holder.itemGroup.setTag(R.id.cache_element, message);
				holder.itemGroup.setTag(R.id.position, cursor.getPosition());
			}
		}
	}

	@Override
	public CacheElement toElement(Cursor cursor) {
		return buildMessage(cursor);
	}

	@Override
	public void onClick(View v) {
		// The statistics event is logged on every tap, even when the status check below blocks
		// navigation.
		StatisticsAgentUtil.onEvent(context, "E_13_14_2");
		CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage) v.getTag(R.id.cache_element);
		// Only status 0 opens a detail screen; taps on posting (-1) or failed (1) messages go no
		// further.
		if (cacheSpaceMessage.getStatus() == 0) {
			Intent intent;
			String webLink = cacheSpaceMessage.getMessage_content().web_link;
			// The order of checks matters: a non-empty web link wins over a pair message, and
			// everything else opens the common detail with type_detail 0.
			if (!TextUtils.isEmpty(webLink)) {// 网页展示样式
				intent = new Intent(context, ActCampusWebSpaceDetail.class);
			} else if (cacheSpaceMessage.isPairMessage()) {// 跳转到双人空间
				intent = new Intent(context, ActCampusSpaceDetail.class);
			} else {// 原有样式
				intent = new Intent(context, ActCommonDetail.class);
				intent.putExtra("type_detail", 0);

			}
			if (cacheSpaceMessage != null && cacheSpaceMessage.getPublisher() != null) {
				intent.putExtra("publisher_id", cacheSpaceMessage.getPublisher().publisher_id);
			}
			// Every target screen gets the full message, its title, and space and message type as
			// strings.
			intent.putExtra("cache_element", cacheSpaceMessage);
			intent.putExtra("title", getHallTitle());
			intent.putExtra("space_type", String.valueOf(cacheSpaceMessage.getSpace_type()));
			intent.putExtra("message_type", String.valueOf(cacheSpaceMessage.getMessage_type()));
			CampusActivityManager.launchIntent(context, intent);
		}
	}

	/**
	 * Subclasses can override this to change the title passed to the detail screen.
	 */
	public String getHallTitle() {
		return context.getString(R.string.my_university_hall);
	}

	/**
	 * The menu object is created on first use and reused after that.
	 */
	public boolean showActionDialog(View anchorView) {
		if (actionDialog == null) {
			actionDialog = new AdminActionMenu();
		}
		//对于未发布状态的（发送中，失败的）显示不同的（删除，重发等）的选项。
		List<Integer> menuList = new ArrayList<>();
		CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage) anchorView.getTag(R.id.cache_element);
		SpaceContent messageContent = cacheSpaceMessage.getMessage_content();
		// Copy is offered only when the message has text.
		if(!TextUtils.isEmpty(messageContent.text_message)){
			menuList.add(R.string.menu_message_copy);
		}
		// Delete and resend are offered only to the publisher. A posting message (-1) gets
		// neither, a failed one (1) gets both, and a published one gets delete only.
		if (TextUtils.equals(cacheSpaceMessage.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())) {
			//正在发送的不能删除！
			if (cacheSpaceMessage.getStatus() != -1) {
				menuList.add(R.string.menu_space_message_delete);
			}
			//发布失败才能重发
			if (cacheSpaceMessage.getStatus() == 1) {
				menuList.add(R.string.menu_space_message_resend);
			}
		}
		// Admin actions are built on every call, independently of the author-based options.
		EnumSet<AdminAction> actions;
		actions = AdminActionMenu.fromActions(
				AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);

		if (menuList.size() != 0 || actions != null) {
			Intent intent = new Intent();
			intent.putExtra("cache_element", cacheSpaceMessage);
			intent.putExtra("message_text", messageContent.text_message);
			// The intent carries the message and its text so the menu's handlers can act on them.
			actionDialog.show(context, menuList, actions, null, intent);
		}
		// The result is always false; onLongClick reports consumption itself.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		// Only the item group registers this listener in newView, so this branch covers every long
		// press this adapter installs.
		if (id == R.id.id_space_message_item_group) {
			showActionDialog(v);
			return true;
		}
		// Other views do not report the long click as consumed.
		return false;
	}

	/**
	 * Caches the row's child views so bindView can skip findViewById on recycled rows.
	 */
	static class SchoolInfoViewHolder {
		public View itemGroup;
		public UserAvatarView avatar;
		public VerifyNameTextView name;
		public TextView college;
		public TextView faculty;
		public TextView time;
		public MessageContentViewNew messageContent;
		public TextView praise;
		public TextView comment;
		public TextView forward;
		public View divider;

		public SchoolInfoViewHolder() {

		}
	}
}
