/*
 * Base screen for an incoming push-to-talk prompt. It reads a "Class" extra on creation. Only when
 * that value is "Push2TalkManager" does it register with the Push2TalkManager singleton and pass
 * sound start/stop and the confirm or cancel choice to it. Whenever the screen starts or gets a
 * new intent, a "requestjsonstring" extra is taken as a friend id, looked up in the friend cache
 * and passed to the showFriendCard hook. Subclasses draw the UI in onPopupClass and
 * showFriendCard.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.loader.Push2TalkPopupListener;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.push2talk.Push2TalkManager;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * 即使对讲Activity
 * 
 */
public class Push2TalkPopupDialog extends ActLoochaBase implements Push2TalkPopupListener {
	/**
	 * Set from the "Class" extra in onCreate, before onStart runs, so every manager call gated on
	 * "Push2TalkManager" below sees it.
	 */
	protected String className = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		className = getIntent().getStringExtra("Class");
		if (className.equals("Push2TalkManager")) {
			Push2TalkManager.getInstance().registerPush2TalkPopupListener(this);
		}
		onPopupClass(className);
	}

	protected void onPopupClass(String className) {
	
	}


	@Override
	protected void onStart() {
		super.onStart();
		Intent i = getIntent();

		if (i.hasExtra("requestjsonstring")) {
			String requestguid = i.getStringExtra("requestjsonstring");
			// The extra is removed after reading, so a later onStart on the same intent does not
			// bind the friend a second time.
			i.removeExtra("requestjsonstring");

			this.bindFriend(requestguid);

		}
		startIncomingSound();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("requestjsonstring")) {
			String requestguid = intent.getStringExtra("requestjsonstring");
			intent.removeExtra("requestjsonstring");
			this.bindFriend(requestguid);
		}
		startIncomingSound();
	}

	protected void bindFriend(String friendGuid) {

		CacheFriend cf = ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(friendGuid);
		String friendAlias = "";
		String friendName = "";
		String avatarUrl = "";

		if (cf != null) {
			friendName = cf.name;
			avatarUrl = cf.avatar;
			friendAlias = cf.alias;
		}
		// The display name falls back to the real name when the alias is empty; an id missing from
		// the cache gives an empty avatar and name.
		friendAlias = StringUtils.isEmpty(friendAlias) ? friendName : friendAlias;
		showFriendCard(avatarUrl, friendAlias);
	}

	protected void showFriendCard(String avatarUrl, String friendname) {
	}

	/**
	 * Only 0 closes the screen; any other value is ignored.
	 */
	@Override
	public void receiveFromManager(int value) {
		switch (value) {
		case 0:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		stopIncomingSound();
		super.onStop();
	}

	protected void onConfirm() {
		if(className.equals("Push2TalkManager"))
		{
			Push2TalkManager.getInstance().onClickOK();
		}
		finish();
		stopIncomingSound();
	}

	protected void onCancel() {
		if(className.equals("Push2TalkManager"))
		{
			Push2TalkManager.getInstance().onClickCancel();
		}
		finish();
		stopIncomingSound();
	}

	protected void startIncomingSound() {
		if(className.equals("Push2TalkManager"))
		{
			Push2TalkManager.getInstance().startPlayIncomingTalkSound();
		}
	}

	protected void stopIncomingSound() {
		if(className.equals("Push2TalkManager"))
		{
			Push2TalkManager.getInstance().stopPlayIncomingTalkSound();
		}
	}

}
