/*
 * Edit control for one-to-one or multi-friend chats. Sending lets the parent handle the text
 * first, then bundles any attached cache files into a MessageSent and hands it to UploadManager.
 * Contacts picked elsewhere arrive through onPickResult and are attached and sent at once. The
 * talk button opens a push-to-talk chat with the single chat friend when presence reports them
 * online, and otherwise shows a toast.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusMusicPick;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.ChatFriend;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.net.PushToTalkPresence;

import java.util.ArrayList;

public class PersonalMessageEditControl extends AbstractEditControl {

	private View talkButton;

	public PersonalMessageEditControl(Context context) {
		super(context);
	}

	public PersonalMessageEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Class<? extends Activity> getMultiAttacheMentActivity() {
		return ActCampusMusicPick.class;
	}

	@Override
	public String sendMessage() {
		String content = super.sendMessage();

		// With no recipient or no attachment, only the parent's result is returned.
		if ((chatFriend == null && chatFriends == null) || cacheFiles.size() == 0) {
			return content;
		}

		MessageSent message = new MessageSent();
		message.setType(0);
		if (chatFriend != null) {
			message.setEnterpriseId(chatFriend.getEntepriseId());
			message.addReceiver(chatFriend.getFriendId());
		} else {
			// Each friend is added as a receiver, but the enterprise id is overwritten on each
			// pass, so the last friend's id wins.
			for (ChatFriend chatFriend : chatFriends) {
				message.setEnterpriseId(chatFriend.getEntepriseId());
				message.addReceiver(chatFriend.getFriendId());
			}
		}
		if (!message.getReceivers().isEmpty()) {
			UploadManager.getInstance().sendMessage(message, cacheFiles, null);
		}
		// A fresh list replaces the attachments after the send attempt, even when no receiver was
		// added.
		cacheFiles = new ArrayList<>();
		return content;
	}

	public void onPickResult(int requestCode, Intent intent) {
		if (intent != null) {
			if (intent.hasExtra("pickCacheContacts")) {
				attachContacts((ArrayList) intent.getSerializableExtra("pickCacheContacts"));
				sendMessage();
			}
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.layout_personal_message_edit_control;
	}

	@Override
	public void initView() {
		super.initView();
		talkButton = findViewById(R.id.id_loocha_widget_message_edit_controls_talk);
		talkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_loocha_widget_message_edit_controls_talk:
			// Only single-chat mode reacts; with a friend list and no chatFriend the click does
			// nothing.
			if (chatFriend != null) {
				if (PushToTalkPresence.getInstance().isOnline(chatFriend.getFriendId())) {
					if (AppService.getChatManager() != null) {
						AppService.getChatManager().openChat(chatFriend.getFriendId());
					}
				} else {
					Toast.makeText(getContext(), R.string.personal_message_edit_talk_not_online, Toast.LENGTH_LONG).show();
				}
				this.hideEditor();
			}
			break;
		default:
			super.onClick(v);
		}
	}
}
