/*
 * Uploads the single personal message from the "cachePersonalMessage" extra by wrapping it in a
 * one-element list for UploadManager.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, Context context, Object data) {
		if (intent.hasExtra("cachePersonalMessage")) {
			PersonalMessage personalMessage = (PersonalMessage) intent.getSerializableExtra("cachePersonalMessage");
			// sendContents takes a List<Object>, so the message is wrapped in a new list. The
			// value is added without a null check.
			List<Object> list = new ArrayList<Object>();
			list.add(personalMessage);
			UploadManager.getInstance().sendContents(list);
		}
	}
}
