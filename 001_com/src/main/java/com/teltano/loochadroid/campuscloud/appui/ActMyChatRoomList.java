/*
 * Shows the signed-in user's group chat rooms, one row per record of a cursor that the presenter
 * hands over through showCursor. Each row shows the room name, avatar, a last-message preview and
 * its time, an unread count, an @ marker and a pinned background. The boolean extra click_to_back
 * switches the screen into a picking mode: the create-group popup entry is hidden, the page id
 * changes, and tapping a row calls the presenter's setLabel with the room id and name instead of
 * setText with the id. Pull-to-refresh is turned off, so the list changes only when a new cursor
 * arrives.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorAwareView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FieldPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupChatListPresenter;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

@ActivityConfig(needLogin = true)
public class ActMyChatRoomList extends ActSlidingPullToRefreshListView<FieldPresenter<CursorAwareView>,ListView> implements CursorAwareView {

	private ChatRoomCursorAdapter adapter;
	/**
	 * Set from the click_to_back extra. Its value picks the adapter mode, whether the create-group
	 * popup entry is added, and which page id is reported.
	 */
	boolean clickToBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPresenter(new GroupChatListPresenter());
		setTitle(R.string.my_chatroom_list);
		// The title extra runs after the default title is set, so it replaces that title.
		if(getIntent()!=null){
    		if(getIntent().hasExtra("title")){
    			setTitle(getIntent().getStringExtra("title"));
    		}
    		if(getIntent().hasExtra("click_to_back")){
    			clickToBack = getIntent().getBooleanExtra("click_to_back", false);
    		}
    	}
		if(!clickToBack)
			addPopupTextItem(R.id.id_start_chat_room, getString(R.string.group_create));
	}

	@Override
	public String getPageId() {
		// The page id depends only on the picking mode.
		return clickToBack?"P_5_9":"P_12_4";
	}

	@Override
	public void onItemSelected(int position) {
		getPresenter().selectIndex(position);
	}

	@Override
	public void showCursor(Cursor cursor,boolean clear) {
		// changeCursor swaps in the new cursor and closes the old one. The clear flag has no
		// effect here, because every call replaces the whole list.
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// With the pull gesture off, new data arrives only through showCursor.
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		PullToRefreshListView chatRoomList = (PullToRefreshListView) findViewById(R.id.id_my_chat_room_list);
		adapter = new ChatRoomCursorAdapter(this);
		// The extra is read here as well, so the adapter mode does not depend on whether onCreate
		// has already stored clickToBack.
		if(getIntent()!=null&&getIntent().hasExtra("click_to_back")){
			clickToBack = getIntent().getBooleanExtra("click_to_back", false);
		}
		adapter.setMultiSelect(clickToBack);
		chatRoomList.setAdapter(adapter);
		return chatRoomList;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_my_chat_room_list;
	}

	class ChatRoomCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener, View.OnLongClickListener{

		/**
		 * Chooses which presenter method onClick calls: setLabel when true, setText when false.
		 */
		boolean multiSelect = false;

		public ChatRoomCursorAdapter(Context context) {
			// Starts with no cursor. Rows appear only after showCursor supplies one.
			super(context, R.layout.layout_my_chat_room_item, null);
		}

		public void setMultiSelect(boolean multiSelect) {
			this.multiSelect = multiSelect;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent){
			// The holder is built once for each inflated row and kept in the row's tag, so
			// bindView does no view lookups when rows are recycled.
			View view = super.newView(context, cursor, parent);
			ChatRoomViewHolder holder = new ChatRoomViewHolder();
			holder.avatarView = (UserAvatarView) view.findViewById(R.id.id_pmessage_conversation_item_avatar);
			holder.unreadCount = (TextView) view.findViewById(R.id.id_pmessage_conversation_item_unread);
			holder.nameView = (TextView) view.findViewById(R.id.id_pmessage_conversation_item_name);
			holder.timeView = (TextView) view.findViewById(R.id.id_pmessage_conversation_item_time);
			holder.categoryView = (TextView) view.findViewById(R.id.id_pmessage_conversation_category_name);
			holder.unreadIcon = view.findViewById(R.id.id_pmessage_conversation_item_unread_icon);
			holder.textView = (TextView) view.findViewById(R.id.id_pmessage_conversation_item_text);
			holder.checkBox = (CheckBox) view.findViewById(R.id.id_pmessage_conversation_item_checkbox);
			holder.atIconView = view.findViewById(R.id.id_pmessage_conversation_item_at);
			holder.avatarView.setDefaultImage(R.drawable.ic_chat_room_default);
			holder.groupView = view.findViewById(R.id.id_my_chat_room_group);
			// The adapter handles clicks on the group view, which reads the id and name tags that
			// bindView writes.
			holder.groupView.setOnClickListener(this);
			holder.groupView.setOnLongClickListener(this);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ChatRoomViewHolder holder = (ChatRoomViewHolder) view.getTag();
			// The numeric _id is turned into a string because onClick casts the tag back to
			// String.
			String groupId = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
			String name = cursor.getString(cursor.getColumnIndex("_name"));
			String localName = cursor.getString(cursor.getColumnIndex("_local_name"));
			// Falls back to _local_name when _name is null or empty.
			String displayName = TextUtils.isEmpty(name)?localName:name;
			String conversationText = cursor.getString(cursor.getColumnIndex("_conversation_text"));
			String textMessage = cursor.getString(cursor.getColumnIndex("_text_message"));
			int unread = cursor.getInt(cursor.getColumnIndex("_unread"));
			String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
			long updateTime = cursor.getLong(cursor.getColumnIndex("_update_time"));
			int upTime = cursor.getInt(cursor.getColumnIndex("_up_time"));
			int atFlag = cursor.getInt(cursor.getColumnIndex("_at_flag"));
			String lastUid = cursor.getString(cursor.getColumnIndex("_uid"));
			String nickName = cursor.getString(cursor.getColumnIndex("_pub_name"));
			String pubNickName = cursor.getString(cursor.getColumnIndex("_pub_nick"));
			// With conversation text present, the preview becomes "prefix:text". The prefix is the
			// friend alias for the last sender's uid if one exists, otherwise _pub_nick, otherwise
			// _pub_name. If all three are missing, the text is shown alone. For example, with no
			// alias, _pub_nick "Ann" and text "hi", the preview is "Ann:hi". Without conversation
			// text, _text_message is used unchanged.
			if (!TextUtils.isEmpty(conversationText)) {
				// 设置别名
				String alias = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(lastUid);
				if (!TextUtils.isEmpty(alias)) {
					textMessage = alias + ":" + conversationText;
				} else {
					if (!TextUtils.isEmpty(pubNickName))
						nickName = pubNickName;
					if (nickName != null)
						textMessage = nickName + ":" + conversationText;
					else
						textMessage = conversationText;
				}
			}
			SpannableString textSpannable = TextFormatUtil.format(textMessage, context);
			long time = cursor.getLong(cursor.getColumnIndex("_message_time"));
			// Shows whichever is later, the message time or the update time. For a message time of
			// 1000 and an update time of 1500, the row shows 1500.
			time =  time > updateTime ? time : updateTime;
			// Any nonzero at flag shows the @ marker.
			holder.atIconView.setVisibility(atFlag==0?View.GONE:View.VISIBLE);
			// A positive _up_time selects the pinned-row background. Zero or less gives the plain
			// white background.
			holder.groupView.setBackgroundResource(upTime>0?
					R.drawable.bg_item_up_top:R.drawable.bg_white_item);
			holder.avatarView.setAvatar(avatar);
			holder.nameView.setText(displayName);
			holder.textView.setText(textSpannable);
			// A zero or negative unread count hides the badge and clears its text.
			holder.unreadCount.setText(unread>0?String.valueOf(unread):"");
			holder.unreadCount.setVisibility(unread>0?View.VISIBLE:View.GONE);
			holder.timeView.setText(DateUtil.formatTimeAgo(context,time));
			// These tags are overwritten on every bind, so a recycled row always reports the room
			// it currently shows.
			holder.groupView.setTag(R.id.id_group,groupId);
			holder.groupView.setTag(R.id.id_group_name,displayName);
		}

		@Override
		public void onClick(View view) {
			String groupId = (String) view.getTag(R.id.id_group);
			String groupName = (String) view.getTag(R.id.id_group_name);
			// In picking mode the presenter gets both the id and the name. Otherwise it gets only
			// the id.
			if(multiSelect){
				getPresenter().setLabel(groupId,groupName);
			}else{
				getPresenter().setText(groupId);
			}
		}
		@Override
		public boolean onLongClick(View view) {
			// Returning false leaves the long press unconsumed.
			return false;
		}

		class ChatRoomViewHolder {
			public UserAvatarView avatarView;
			public TextView unreadCount;
			public TextView nameView;
			public TextView timeView;
			public TextView categoryView;
			public View unreadIcon;
			public TextView textView;
			public CheckBox checkBox;
			public View atIconView;
			public View groupView;
		}
	}
}
