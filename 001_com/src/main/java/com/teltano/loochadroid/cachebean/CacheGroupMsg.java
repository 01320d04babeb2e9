/*
 * Holds one group chat message for the local conversation table and also serves as its
 * notification source. parserElement adds the unread count, sensitivity, floor and system flags to
 * what the base class parses, and fillContentValues and fromCursor store these beside the base
 * columns. The notification methods build the title, text and launch intent from how many groups
 * and messages one notification covers, and all three alert switches follow the owner id's
 * no-disturb setting.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMsg;
import com.teltano.loochadroid.campuscloud.ui.ActCategoryConversations;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheGroupMsg extends CacheSendSMsg<SpaceMessage, PMContent> implements NotifyManager.INotification {
	private static final long	serialVersionUID	= 2900612625810318829L;

	public String				groupName;
	public String				logo;
	public String 				floor;
	private int 				sensitive;
	private int					unread;
	public Integer				sysflag;
	public Long 				local_time = 0l;
	public static final int	FLAG_SENSITIVE	= 2;
	public static final int FLAG_RETREAT = 4;
	/**
	 * Two minutes in milliseconds; canCallBack allows a recall only within this window after
	 * local_time.
	 */
	private long		        CALL_BACK_LIMIT = 120 * 1000;
	public CacheGroupMsg(){
		super(5, 2005);
	}
	
	@Override
	protected boolean isRealtimeInfoOn() {
		return false;
	}

	@Override
	public PMContent newMessageContent() {
		return new PMContent();
	}

	@Override
	public boolean isSpecialSubject() {
		return true;
	}
	
	/**
	 * The base class fills its columns first. A recalled message then gets conversation type 32
	 * and the localized recall text, and a deleted one gets type -2. The recall check comes first,
	 * so a message that is both recalled and deleted is stored as recalled.
	 */
	@Override
	public ContentValues fillContentValues(ContentValues contentValues, SpaceMessage element) {
		contentValues = super.fillContentValues(contentValues, element);
		MessageContent.putContentValuesNotNull(contentValues, "_group_name", groupName);
		MessageContent.putContentValuesNotNull(contentValues, "_logo", logo);
		MessageContent.putContentValuesNotNull(contentValues, "_unread", unread);
		MessageContent.putContentValuesNotNull(contentValues, "_floor", floor);
		MessageContent.putContentValuesNotNull(contentValues, "_sensitive", sensitive);
		MessageContent.putContentValuesNotNull(contentValues, "_local_time", local_time);
		MessageContent.putContentValuesNotNull(contentValues, "_sys_flag", sysflag);
		if (element != null && element.isCallBack()) {
			MessageContent.putContentValuesNotNull(contentValues, "_conversation_type", 32);
			MessageContent.putContentValuesNotNull(contentValues, "_conversation_text",
					LoochaApplication.getInstance().getString(R.string.str_retreat_a_message));
		}else if (element!=null&&ConvertUtil.stringToBoolean(element.delete)){
			MessageContent.putContentValuesNotNull(contentValues, "_conversation_type", -2);
			MessageContent.putContentValuesNotNull(contentValues, "_conversation_text",
					LoochaApplication.getInstance().getString(R.string.str_message_has_delete));
		}
		return contentValues;
	}

	/**
	 * setUnread runs before praiseSensitive because the sensitivity value depends on unread. floor
	 * keeps its old value when the element has none, while sysflag is always replaced, even with
	 * null.
	 */
	@Override
	public boolean parserElement(SpaceMessage element) {
		if(super.parserElement(element)) {
			this.setUnread(element.unread);
			praiseSensitive(element);
			if(element.floor != null) {
				floor = element.floor;
			}
			this.sysflag = element.sysflag;
			return true;
		}
		return false;
	}

	/**
	 * Only contents of type "0" are checked, and the last one decides. sensitive becomes 1 when
	 * the text holds a sensitive word and unread is 1, becomes 2 when it holds one and unread is
	 * anything else, and becomes 0 otherwise. With no type "0" content the old value stays, and a
	 * null content list resets it to 0.
	 */
	private void praiseSensitive(SpaceMessage element) {
		if (element.getMsgContents() == null) {
			this.sensitive = 0;
		} else {
			for (int i = 0; i < element.getMsgContents().size(); i++) {
				if (TextUtils.equals(element.getMsgContents().get(i).getType(), String.valueOf(0))) {
					if (ConvertUtil.isContainSensitiveWord((element.getMsgContents().get(i).getMessage())) && unread==1) {
						this.sensitive = 1;
					} else if(ConvertUtil.isContainSensitiveWord((element.getMsgContents().get(i).getMessage()))){
						this.sensitive = 2;
					}else {
						this.sensitive = 0;
					}
				}
			}
		}
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor != null) {
			super.fromCursor(cursor);
			int index = cursor.getColumnIndex("_group_name");
			if(index != -1) {
				this.groupName = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_logo");
			if(index != -1) {
				this.logo = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_unread");
			if(index != -1) {
				this.setUnread(cursor.getInt(index));
			}
			index = cursor.getColumnIndex("_floor");
			if(index != -1) {
				this.floor = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sensitive");
			if(index != -1) {
				this.sensitive = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_local_time");
			if(index != -1){
				this.local_time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sys_flag");
			if (index != -1) {
				this.sysflag = cursor.getInt(index);
			}
		}
	}
	/**
	 * Tests the FLAG_RETREAT bit (4): sysflag 6 gives 6 & 4 = 4, so true; sysflag 2 gives 0, so
	 * false; null gives false.
	 */
	public boolean isCallbacked(){
		return sysflag != null && (sysflag & FLAG_RETREAT) > 0;
	}

	public long getLocalTime() {
		return ConvertUtil.returnLong(local_time);
	}
	/**
	 * With local_time 90000 ms ago the result is true; at 150000 ms ago it is false. A local time
	 * of 0 always gives false.
	 */
	public boolean canCallBack(){
		long _currentTime = System.currentTimeMillis();
		return getLocalTime()!=0&&(_currentTime - getLocalTime()) <= CALL_BACK_LIMIT;
	}

	
	public int getSensitive() {
		return sensitive;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
	public int getUnread() {
		return ConvertUtil.returnInt(this.unread);
	}

	public String getConversationText() {
		return getMessage_content().conversationText;
	}

	public MContents getMContents() {
		return getMessage_content().mMContents;
	}

	@Override
	public int getNotifyId() {
		return NOTIFY_TYPE_5;
	}

	public int getIcon() {
		return R.drawable.ic_group_default;
	}

	@Override
	public String getIdentity() {
		return getOwner_id();
	}

	@Override
	public long getWhen() {
		return getCreate_time();
	}

	@Override
	public String getTicker(int groupCount,int msgCount) {
		return getMessage(groupCount, msgCount);
	}

	/**
	 * One group with several messages gives the group name plus a count suffix, and one group with
	 * one message gives the bare name. Any other groupCount, including 0, gives the generic title.
	 */
	@Override
	public String getTitle(int groupCount,int msgCount) {
		String title=groupName;
		if (groupCount==1){
			if (msgCount>1){
				title+= getContext().getString(com.teltano.loochadroid.R.string.notification_gm_title_multi, msgCount);
			}
		}else {
			title=getContext().getString(com.teltano.loochadroid.R.string.notification_gm_title);
		}
		return title;
	}

	/**
	 * The summary text is used only when both counts exceed 1; otherwise this message's own text
	 * is shown, even for several messages from one group.
	 */
	@Override
	public String getMessage(int groupCount,int msgCount) {
		return groupCount>1&&msgCount>1?getContext().getString(com.teltano.loochadroid.R.string.notification_group_msg_multi,groupCount,msgCount): getConversationText();
	}

	@Override
	public String getIdKey() {
		return getMessage_id();
	}

	@Override
	public Object getObject() {
		return getOwner_id();
	}

	/**
	 * Distinct groups are counted by each object's toString. With exactly one, it opens the group
	 * screen and passes the first object, cast to String, as group_Id; getObject supplies the
	 * owner id here. With none or several, it opens the conversation list for category 6.
	 */
	@Override
	public Intent getIntent(List<Object>  objectList) {
		Intent intent=new Intent() ;
		Set<String> set=new HashSet<String>();
		for (Object object:objectList){
			set.add(object.toString());
		}
		if (set.size()==1){
			String user_id=(String)objectList.get(0);
			intent.setClass(LoochaApplication.getInstance(), ActCampusNewGroupMsg.class);
			intent.putExtra("group_Id", user_id);
		}else{
			intent.setClass(getContext(), ActCategoryConversations.class);
			intent.putExtra("category", 6);
			intent.putExtra("title",getContext().getString(R.string.conversation_group_message));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("is_from_notice",true);
		return intent;
	}

	@Override
	public boolean isAutoCancel() {
		return true;
	}

	@Override
	public boolean isOngoing() {
		return false;
	}

	/**
	 * The same no-disturb check controls the alert itself, its sound and its vibration.
	 */
	@Override
	public boolean isNotification() {
		return !CampusSettings.isGroupMessageNoDisturb(getOwner_id());
	}

	@Override
	public boolean isNotifyVolume() {
		return !CampusSettings.isGroupMessageNoDisturb(getOwner_id());
	}

	@Override
	public boolean isNotifyVibrator() {
		return !CampusSettings.isGroupMessageNoDisturb(getOwner_id());
	}
	private Context getContext(){
		return LoochaApplication.getInstance();
	}

}
