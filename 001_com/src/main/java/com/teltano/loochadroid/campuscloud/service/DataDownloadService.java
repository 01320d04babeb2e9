/*
 * Handles download requests for native library bundles on the IntentService worker thread, one
 * intent at a time. The action picks a SoDownloader library, whose lowercased enum name and
 * version form the zip file name passed to SoDownloader.download.
 */
package com.teltano.loochadroid.campuscloud.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.async.SoDownloader;

public class DataDownloadService extends IntentService {

	public DataDownloadService() {
		super("DataDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action, so it is ignored.
		if(intent != null) {
			String acton = intent.getAction();
			if(TextUtils.equals(acton, "action_download_so_ijkplayer")) {
                // Example: for IJKPLAYER with version v the requested file is "ijkplayer_v.zip".
                String downloadFile = SoDownloader.SoLibrary.IJKPLAYER.name().toLowerCase()+"_"+ SoDownloader.SoLibrary.IJKPLAYER.version+".zip";
                SoDownloader.download(downloadFile);
            }else if(TextUtils.equals(acton, "action_download_so_streaming")) {
                String downloadFile = SoDownloader.SoLibrary.STREAMING.name().toLowerCase()+"_"+ SoDownloader.SoLibrary.STREAMING.version+".zip";
                SoDownloader.download(downloadFile);
            }else if(TextUtils.equals(acton, "action_download_so_video")){
            }
		}
	}

}
