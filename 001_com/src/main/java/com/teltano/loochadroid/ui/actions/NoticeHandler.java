/*
 * Takes a cached notice from the "notice" extra and chooses where it goes by its type string.
 * Types "11", "13" and "14" are queued as a NoticeUpdateTask, with false as its second argument,
 * on the OldDatabaseHelper executor. Every other type is uploaded through UploadManager.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.sync.NoticeSync;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, Context context, Object data) {
		if (intent.hasExtra("notice")) {
			CacheNotice noticeInfo = (CacheNotice) intent.getSerializableExtra("notice");
			if (noticeInfo != null) {

				// The one-element list is built before the type check, but only the upload branch
				// uses it, because sendContents takes a List<Object>.
				List<Object> list = new ArrayList<Object>();
				list.add(noticeInfo);
				if (TextUtils.equals(noticeInfo.getType(), String.valueOf(11)) || TextUtils.equals(noticeInfo.getType(), String.valueOf(13)) || TextUtils.equals(noticeInfo.getType(), String.valueOf(14))) {
					OldDatabaseHelper.getInstance().execute(new NoticeSync.NoticeUpdateTask(noticeInfo, false));
				}else {
					UploadManager.getInstance().sendContents(list);
				}
			}
		}
	}

}
