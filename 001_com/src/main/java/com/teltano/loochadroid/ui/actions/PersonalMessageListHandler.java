/*
 * Uploads every personal message from the "cache_personal_messagelist" extra through UploadManager
 * in one call.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageListHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, Context context, Object data) {
		if (intent.hasExtra("cache_personal_messagelist")) {
			// This is an unchecked cast of the serializable extra to an ArrayList of
			// PersonalMessage.
			ArrayList<PersonalMessage> messages = (ArrayList<PersonalMessage>) intent.getSerializableExtra("cache_personal_messagelist");
			List<Object> list = new ArrayList<Object>();
			// An ArrayList<PersonalMessage> is not a List<Object>, so each element is copied one
			// by one. An empty extra still produces an empty list that is passed on.
			for (PersonalMessage message : messages) {
				list.add(message);
			}
			UploadManager.getInstance().sendContents(list);
		}
	}
}
