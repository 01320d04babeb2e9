/*
 * Lists friend-related personal messages from a cursor and lets the user act on each one through
 * its action button. bindView decodes each row into a CachePersonalMessage and classifies it by
 * message and extra type as a friend request, a friend response or another suggestion. It then
 * sets the message text and the action button's label, colour and enabled state from the optional
 * friend-state columns. Tapping the action either sends an accept response through UploadManager,
 * with a progress dialog and a toast for the result, or opens an add-friend dialog whose dismissal
 * starts a request task. The dialogs are created lazily and shared by all items.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterNewFreinds extends CursorAdapterBase<CachePersonalMessage> implements  DialogInterface.OnDismissListener, View.OnClickListener{
	
	/**
	 * Created on the thread that builds the adapter, so upload results posted through it run on
	 * that thread, where the dialogs and toasts are touched.
	 */
	protected Handler handler = new Handler();
	public AdapterNewFreinds(Context context) {
		super(context, R.layout.layout_new_friends_item);
	}
	
	@Override
	public void onClick(View v) {
		// A tap on the item container is forwarded to the avatar, so the whole row acts like the
		// avatar; the holder comes from the container's own tag set in newView.
		if(v.getId() == R.id.id_loocha_friends_item_group){
			FriendHolder tag = (FriendHolder)v.getTag();
			tag.avatar.performClick();
		}else if(v.getId() == R.id.id_loocha_friends_item_arrow){
			StatisticsAgentUtil.onEvent(mContext,"E_12_2_1");
			// bindView attaches the message to the action view on every bind, so it matches the
			// row currently shown.
			CachePersonalMessage personalMessage = (CachePersonalMessage)v.getTag(R.id.cache_element);
			onFriendItemArrow(personalMessage);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		FriendHolder tag = new FriendHolder();
		tag.container = v.findViewById(R.id.id_loocha_friends_item_group);
		tag.avatar = (UserAvatarView) v.findViewById(R.id.id_loocha_friends_item_avatar);
		// This MessageItemHolder over the item view handles the voice clip; bindView hides it by
		// default and shows it only for friend requests that carry a voice URL.
		tag.voicePlayer = new MessageItemHolder(-1,v ,context);
		tag.name = (TextView) v.findViewById(R.id.id_loocha_friends_item_name);
		tag.messageText = (TextView) v.findViewById(R.id.id_loocha_friends_item_message);
		tag.action = (TextView) v.findViewById(R.id.id_loocha_friends_item_arrow);
		tag.divider = v.findViewById(R.id.id_loocha_friends_group_divider);
		tag.avatar.setEnabled(true);
		tag.container.setOnClickListener(this);
		tag.container.setOnLongClickListener(this);
		tag.action.setOnClickListener(this);
		// The container carries the holder as its plain tag for onClick, and bindView adds the
		// message and position under keyed tags.
		tag.container.setTag(tag);
		v.setTag(tag);
		return v;
	}
	
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		CachePersonalMessage message = new CachePersonalMessage();
		message.fromCursor(cursor);
		final int position = cursor.getPosition();
		PMContent content = message.message_content;
		int extra = message.getExtraType();
		String text = content.text_message;
		int userState,friendState,closeUserState, closeFriendState;
		// Each state column is optional; when the cursor lacks one, the state reads as 0, which
		// matches none of the added, verify or ignored checks below and so leaves the button
		// enabled unless another state or the relation decides otherwise.
		final int _friend_state = cursor.getColumnIndex("_friend_state");
		if(_friend_state > -1)
			friendState = cursor.getInt(_friend_state);
		else
			friendState = 0;
		final int _user_state = cursor.getColumnIndex("_user_state");
		if(_user_state > -1)
			userState = cursor.getInt(_user_state);
		else
			userState = 0;
		final int _close_friend_state = cursor.getColumnIndex("_close_friend_state");
		if(_close_friend_state > -1){
			closeFriendState = cursor.getInt(_close_friend_state);
		}else
			closeFriendState = 0; 
		final int _close_user_state = cursor.getColumnIndex("_close_user_state");
		if(_close_user_state > -1){
			closeUserState = cursor.getInt(_close_user_state);
		}else
			closeUserState =0;
		CacheUser cacheUser = new CacheUser(message.otherId,message.otherName,message.otherAvatar);
		String friendName = cacheUser.getDisplayName();
		FriendHolder tag = (FriendHolder) v.getTag();
		tag.avatar.setCacheUser(cacheUser);
		tag.name.setText(cacheUser.name);
		LoochaNavigation.setVerifyNameText(tag.name,cacheUser.getUserId());
		tag.voicePlayer.setVoiceVisibility(View.GONE);
		// Message type 0 with extra 4 or 36 is a request; extra 36 picks the sms-named strings and
		// is judged by the close_* state columns instead of the friend and user ones.
		if(isFriendRequest(message.getMessageType(), extra)){
			if(!TextUtils.isEmpty(content.voice_url)){
				tag.voicePlayer.setVoiceVisibility(View.VISIBLE);
				tag.voicePlayer.setVoice(content.voice_url, content.voice_duration, new MessageItemHolder.VoiceStyle(com.teltano.loochadroid.R.drawable.ic_message_item_voice_play_my_space, com.teltano.loochadroid.R.drawable.ic_message_item_voice_stop_my_space));
			}
			// Requests the user sent show a fixed text and a disabled verify label. Received
			// requests show the sender's note after a prefix, or a default naming the friend when
			// the note is empty.
			if (message.send) {
				tag.messageText.setText(extra == 36?R.string.send_sms_request:R.string.send_friend_request);
			} else {
				if (TextUtils.isEmpty(text)) {
					tag.messageText.setText(mContext.getString(extra == 36?R.string.receiver_sms_request : R.string.receiver_friend_request, friendName));
				} else {
					tag.messageText.setText(mContext.getString(extra == 36?R.string.get_sms_request : R.string.get_friend_request) + text);
				}
			}
			// Grey styling is the default here; only the branches that leave the button enabled
			// switch it to the green background with white text.
			tag.action.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_gray);
			tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			if (message.send) {
				tag.action.setText(R.string.friend_ver);
				tag.action.setEnabled(false);
			} else {
				// For extra 36, both close states at 2 means already added, a close user state of
				// 3 means ignored, and anything else offers accept.
				if(extra == 36){
					if(closeFriendState == 2 
							&& closeUserState == 2){
						tag.action.setText(R.string.friend_has_add);
						tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
						tag.action.setEnabled(false);
					}else if(closeUserState == 3){
						tag.action.setText(R.string.friend_ignore);
						tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
						tag.action.setEnabled(false);
					}else{
						tag.action.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
						tag.action.setTextColor(mContext.getResources().getColor(com.teltano.loochadroid.vr.R.color.white));
						tag.action.setText(R.string.friend_accept);
						tag.action.setEnabled(true);
					}
				}else{
					// Otherwise, friend and user states both at 2, or relation 3 on the cached
					// user, means already added, and a user state of 1 means ignored.
					if((friendState == 2 
							&& userState == 2)
							|| cacheUser.relation == 3){
						tag.action.setText(R.string.friend_has_add);
						tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
						tag.action.setEnabled(false);
					}else if(userState == 1){
						tag.action.setText(R.string.friend_ignore);
						tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
						tag.action.setEnabled(false);
					}else{
						tag.action.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
						tag.action.setTextColor(mContext.getResources().getColor(com.teltano.loochadroid.vr.R.color.white));
						tag.action.setText(R.string.friend_accept);
						tag.action.setEnabled(true);
					}
				}
			}
		}else if(isFriendResponse(message.getMessageType(), extra)){
			// An empty text is replaced by a default that depends on direction and on extra 37,
			// with the friend's name filled in; a non-empty text is shown as is.
			if(TextUtils.isEmpty(text)){
				int recourceId;
				if(message.send){
					recourceId = extra == 37 ? R.string.send_sms_response_accepted:R.string.send_friend_response_accepted;
				}else{
					recourceId = extra == 37 ? R.string.receiver_sms_response_accepted:R.string.receiver_friend_response_accepted;
				}
				tag.messageText.setText(mContext.getString(recourceId, friendName));
			}else{
				tag.messageText.setText(text);
			}
			// A response always ends in the already-added label with the button disabled.
			tag.action.setText(R.string.friend_has_add);
			tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			tag.action.setEnabled(false);
		}else{
			if(!TextUtils.isEmpty(text)){
				int index = text.indexOf("(");
				if(index != -1){
					// For text containing parentheses, what lies between the first "(" and the
					// first ")" after it is shown: "abc(def)" shows "def". Without such a ")",
					// the rest of the text after "(" is shown.
					int end = text.indexOf(")", index + 1);
					if(end == -1)
						end = text.length();
					tag.messageText.setText(mContext.getString(R.string.phone_friends,text.substring(index+1, end)));
				}else {
					// Without parentheses, a leading digit of 1, 2 or 3 selects one of three
					// source strings.
					if(text.startsWith(String.valueOf(1))){
						tag.messageText.setText(mContext.getString(R.string.from_tencent));
					}else if(text.startsWith(String.valueOf(2))){
						tag.messageText.setText(mContext.getString(R.string.from_sina));
					}else if(text.startsWith(String.valueOf(3))){
						tag.messageText.setText(mContext.getString(R.string.from_renren));
					}
				}
			}else{
				tag.messageText.setText("");
			}
			
			// The checks run in order: already added first, then the verify label, then ignored,
			// and the green add button only when none applies. For example, friendState 2 with
			// userState 1 is not counted as added, and the result is the ignored label.
			if((friendState == 2 
					&& userState == 2)
					|| cacheUser.relation == 3
					|| (closeFriendState == 2
					&& closeUserState == 2 )){
				tag.action.setText(R.string.friend_has_add);
				tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				tag.action.setEnabled(false);
			}else if(closeFriendState == 1 || userState == 2){
				tag.action.setText(R.string.friend_ver);
				tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				tag.action.setEnabled(false);
			}else if(closeUserState == 3 || userState == 1){
				tag.action.setText(R.string.friend_ignore);
				tag.action.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				tag.action.setEnabled(false);
			}else{
				tag.action.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
				tag.action.setText(R.string.friend_add);
				tag.action.setTextColor(mContext.getResources().getColor(com.teltano.loochadroid.vr.R.color.white));
				tag.action.setEnabled(true);
			}
		}
		// These tags are rewritten on every bind so that the click handlers see this row's message
		// and position, not those of the row the view was first built for.
		tag.container.setTag(R.id.cache_element, message);
		tag.container.setTag(com.teltano.loochadroid.vr.R.id.position, position);
		tag.action.setTag(R.id.cache_element, message);
		tag.divider.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onItemLongClick(CachePersonalMessage data, Integer position) {
		if(data == null)
			return false;
		Intent intent = new Intent();
		intent.putExtra("cachePersonalMessage", data);
		ArrayList<Integer> infos = new ArrayList<Integer>();
		infos.add(R.string.menu_personal_message_delete);
		AdminActionMenu.showMenu(mContext, infos,mContext.getString(com.teltano.loochadroid.R.string.reminder), intent);
		return true;
	}
	/**
	 * Anything that is neither a request nor a response, including any message type other than 0,
	 * is handled by the generic suggestion branch of bindView.
	 */
	public boolean isFriendRequest(int messageType,int extra){
		return messageType == 0 && (extra == 4 || extra == 36);
	}
	public boolean isFriendResponse(int messageType,int extra){
		return messageType == 0 && (extra == 5 || extra == 37);
	}
	private void onFriendItemArrow(CachePersonalMessage cachePersonalMessage){
		// Messages without the other party's id are ignored.
		if(cachePersonalMessage == null || TextUtils.isEmpty(cachePersonalMessage.otherId))
			return;
		// A request is answered at once: state 2, or smsState 2 for extra 36, is sent for the
		// other user. A PersonalMessage built from the same row is kept so that it can be re-sent
		// after the result arrives.
		if(isFriendRequest(cachePersonalMessage.getMessageType(),cachePersonalMessage.getExtraType())){
			PersonalMessage personalMessage = new PersonalMessage();
			personalMessage.message = cachePersonalMessage.messageId;
			personalMessage.message_type = String.valueOf(cachePersonalMessage.getMessageType());
			personalMessage.other = cachePersonalMessage.otherId;
			personalMessage.entity = new UserEntity(cachePersonalMessage.otherId, cachePersonalMessage.otherName);
			personalMessage.enterprise_id = "1";
			personalMessage.status = cachePersonalMessage.getStatus();
			FriendResponse friendResponse = new FriendResponse();
			friendResponse.friendId = cachePersonalMessage.otherId;
			if(cachePersonalMessage.getExtraType() == 36){
				friendResponse.smsState = 2;
			}else{
				friendResponse.state = 2;
			}
			sendFriendResponse(friendResponse, personalMessage);
		}else {
			// The id is stored before the dialog opens because onDismiss reads it when the dialog
			// closes; reset is called before each showing because one dialog instance serves every
			// item.
			pendingFriendId = cachePersonalMessage.otherId;
			CacheUser cacheUser = new CacheUser(cachePersonalMessage.otherId, cachePersonalMessage.otherName,cachePersonalMessage.otherAvatar);
			getAddFriendDialog().reset();
			getAddFriendDialog().showWithUser(cacheUser);
		}
	}
	private void sendFriendResponse(FriendResponse friendResponse,PersonalMessage contentProvider){
		// With no network only a toast is shown and nothing is sent; otherwise the progress dialog
		// is created and shown before the upload starts, and ResponseCallback closes it.
		if (!NetworkUtils.isNetworkConnected(mContext)) {
			ToastHelper.showTextToast(mContext, mContext.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later),Toast.LENGTH_SHORT);
		} else {
			getProgressDialog().show();
			UploadManager.getInstance().updateMessage(friendResponse, null, new ResponseCallback(contentProvider));
		}
	} 
	/**
	 * Holds the message to re-send and handles the upload result once it arrives.
	 */
	private class ResponseCallback extends EmptyStatusListener {
		private PersonalMessage message;
		public ResponseCallback(PersonalMessage message) {
			this.message = message;
		}

		@Override
		public void onResult(final int result) {
			// The result may arrive on another thread, so the dialog and toast work is posted to
			// the adapter's handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// sendFriendResponse sets this field through getProgressDialog before the
					// upload starts, so it is non-null in that flow; results 0 and 25103 also
					// trigger the re-send.
					if (progressDialog != null) {
						progressDialog.dismiss();
						if(result == 0 || result == 25103)
							resend();
					}
					// Only 25103 and -1 get their own messages; any other result, including 0, is
					// reported as success.
					if(result == 25103)
						ToastHelper.showToastWithDuration(mContext,R.string.friend_delete_error,Toast.LENGTH_SHORT,1);
					else if(result == -1)
						ToastHelper.showToastWithDuration(mContext, R.string.confirm_fail, Toast.LENGTH_SHORT,1);
					else
						ToastHelper.showToastWithDuration(mContext, R.string.confirm_success, Toast.LENGTH_SHORT,1);
				}
			});
		}
		public void resend(){
			// The message is passed to sendContents wrapped in a one-element list.
			if(null != message){
				List<Object> contentProviders = new ArrayList<Object>();
				contentProviders.add(message);
				UploadManager.getInstance().sendContents(contentProviders);
			}
		}
	}
	/**
	 * Set in onFriendItemArrow before the add-friend dialog opens and read in onDismiss; it is not
	 * cleared afterwards, so it keeps the last id until the next dialog.
	 */
	private String pendingFriendId;
	CustomProgressDialog progressDialog;
	private AddFriendWithVoiceDialog addFriendDialog;
	/**
	 * Created once on first use; the adapter registers itself as the dismiss listener so that
	 * closing the dialog reaches onDismiss.
	 */
	private AddFriendWithVoiceDialog getAddFriendDialog(){
		if(addFriendDialog == null){
			addFriendDialog = new AddFriendWithVoiceDialog(mContext);
			addFriendDialog.create();
			addFriendDialog.setOnDismissListener(this);
		}
		return addFriendDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Result code 1 starts a friend request with the typed message and the recordings, 3
		// starts the sms-named request task with only the recordings, and any other code sends
		// nothing.
		switch (getAddFriendDialog().getResultCode()) {
		case 1:
			new AddFriendTask(pendingFriendId, 0, getAddFriendDialog().getMessage(), getAddFriendDialog().getRecordings()).start();
			break;
		
		case 3:
			new SmsFriendRequestTask(getAddFriendDialog().getRecordings()).start(pendingFriendId);
			break;

		default:
			break;
		}
	}
	public class AddFriendTask extends com.teltano.loochadroid.ui.controls.a.FriendRequestTask {

		public AddFriendTask(String customId, int captchaColor, String validationInfo, ArrayList<Object> voices) {
			super(customId, captchaColor, validationInfo, voices);
		}
		@Override
		protected void onPreExecute() {
			// sendFriendResponse may already have shown the shared dialog, so it is shown only
			// when it is not showing.
			if (!getProgressDialog().isShowing()) {
				getProgressDialog().show();
			}
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// onTaskFinished runs the base handling before closing the dialog.
			onTaskFinished(result);
		}
		protected void onTaskFinished(Boolean result) {
			super.onPostExecute(result);
			getProgressDialog().dismiss();
		}
		
	}
	/**
	 * Created lazily and reused for every request; ResponseCallback reads the field directly, so
	 * it depends on this getter having run first.
	 */
	CustomProgressDialog getProgressDialog(){
		if(progressDialog == null){
			progressDialog = new CustomProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(mContext.getString(R.string.please_wait));
		}
		return progressDialog;
	}
	/**
	 * Child views looked up once per item view in newView and reused on every bind.
	 */
	static class FriendHolder {
		public View container;
		public UserAvatarView avatar; 
		public com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder voicePlayer;
		public TextView name; 
		public TextView messageText; 
		public TextView action;
		public View divider;
	}
}
