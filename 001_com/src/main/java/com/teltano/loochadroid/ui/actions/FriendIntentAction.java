/*
 * Forwards the Friend from the intent's friend extra to UploadManager.sendContents as a
 * one-element list; intents without that extra are ignored.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class FriendIntentAction implements IntentHandler {

	public FriendIntentAction(){
	}
	@Override
	public void handle(Intent intent, Context context, Object adapter) {
		if (intent.hasExtra("friend")) {
			Friend friend = (Friend) intent.getSerializableExtra("friend");
			List<Object> data = new ArrayList<Object>();
			data.add(friend);
			UploadManager.getInstance().sendContents(data);
		}
	}
}
