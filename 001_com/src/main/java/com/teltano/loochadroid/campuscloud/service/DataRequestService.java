/*
 * Runs a fixed sequence of background maintenance steps on the IntentService worker thread. It
 * starts the campus service, syncs Weex files and refreshes the user's credits at most once an
 * hour. It then either downloads a newer sensitive-words file or loads the local copy, and finally
 * checks for a Tinker patch.
 */
package com.teltano.loochadroid.campuscloud.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.tinker.util.TinkerHelper;
import com.teltano.loochadroid.util.WeexFileManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;

public class DataRequestService extends IntentService {

	Context context;
	private long syncIntervalMillis = 24 * 60 * 60 * 1000;

	public DataRequestService() {
		super("DataRequestService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = LoochaApplication.getInstance();

		SyleNixDelegate.startCampusService(context);

		WeexFileManager.syncWeexFiles();
		if (LoochaCookie.isLoggedIn()){
			//更新用户积分
			long lastSyncTime = ApplicationUtil.getLong(context, "last_credit_sync_time","user_setting_"+ LoochaCookie.getLoochaUserId(),0L);
			long currTime = System.currentTimeMillis();
			// Example: a last sync at 1,000,000 ms and a current time of 4,000,000 ms differ by
			// 3,000,000, below 3,600,000, so the refresh is skipped; the first run reads 0 and
			// always refreshes.
			if(currTime - lastSyncTime > 3600000L){
				// The timestamp is saved before refresh runs, so even a failed refresh waits a
				// full hour before the next try.
				ApplicationUtil.setLong(context, "last_credit_sync_time",currTime,"user_setting_" + LoochaCookie.getLoochaUserId());
				ActionCreditProcessor.getInstance().refresh();
			}
		}

		// A non-null version means the server has newer sensitive words, so the file is downloaded
		// into the app files directory instead of being read locally.
		if (ConvertUtil.getSensitiveWordsVersionNeedUpate() != null) {
			String urlSensitive = FileUtils
					.getDownloadUrlSimple(context.getString(
							R.string.url_get_sensitive_words,
							ServerSetting.getServerSetting().sensitiveWordsVersion));
			HttpClient2.downloadFile(urlSensitive,LoochaCookie.appFilesPath);
		}else{
			String urlSensitive = FileUtils
					.getDownloadUrlSimple(context.getString(
							R.string.url_get_sensitive_words,
							ServerSetting.getServerSetting().sensitiveWordsVersion));
			// The local copy is looked up under the MD5 hex of the download URL, so the URL built
			// here must match the one used when the file was saved.
			String fileName = okhttp3.internal.Util.md5Hex(urlSensitive);
			File file = new File(LoochaCookie.appFilesPath,fileName);
			FileUtils.getSensitiveWordsFromFile(file);
		}

		TinkerHelper.checkPatch();
	}

}
