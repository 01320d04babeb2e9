/*
 * Publishes a recorded video through PublishPresenter's flow. The video and thumbnail paths come
 * from the launching intent. checkInput rejects a draft without attachments, and buildContents
 * appends a type-61 content entry. After a publish result of 0, onResult deletes both local files.
 * onDestroy deletes them again when needWaiting is set and the last result is 0. refreshAll opens
 * a new recording screen and closes this one.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRecordVideo;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.view.SettingsView;
import com.teltano.loochadroid.campuscloud.model.PublishDraft;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.io.File;
import java.util.List;

/**
 * 拍摄视频
 */
public class RecordVideoPresenter<V extends SettingsView> extends PublishPresenter<V> implements RefreshPresenter3<V> {
	private String filePath;
	private String thumbPath;
	
	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if(intent != null){
			filePath = intent.getStringExtra("file_path");
			thumbPath = intent.getStringExtra("thumb");		
		}
	}
	
	@Override
	protected boolean checkInput(String tagName, String at_users, PublishDraft append) {
		List<?> videoAttachments = append.attachments;
		// A null or empty attachment list shows the no-video toast and blocks publishing.
		if (videoAttachments == null || videoAttachments.size() <= 0) {
			ApplicationUtil.showToast(getContext().getString(R.string.no_video_recorded), 0, 1);
			return false;
		}
		return true;
	}
	
	@Override
	protected String getPublishFailedText() {
		return LoochaApplication.getInstance().getString(R.string.video_upload_fail);
	}
	
	/**
	 * Starts at 0, so when needWaiting is set and onResult never ran, onDestroy still deletes the
	 * files.
	 */
	private int lastResult = 0;
	
	@Override
	public void onResult(int resultCode) {
		// Stored before super.onResult so onDestroy sees the latest code.
		lastResult = resultCode;
		super.onResult(resultCode);
		if(resultCode == 0){
			// Null or empty paths are skipped, and a failed delete is ignored.
			if(!TextUtils.isEmpty(filePath)){
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}			
			if(!TextUtils.isEmpty(thumbPath)){
				File thumb = new File(thumbPath);
				if(thumb.exists()){
					thumb.delete();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if(needWaiting && lastResult == 0){
			if(!TextUtils.isEmpty(filePath)){
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}			
			if(!TextUtils.isEmpty(thumbPath)){
				File thumb = new File(thumbPath);
				if(thumb.exists()){
					thumb.delete();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	protected List<Object> buildContents(String tagName, String at_users, PublishDraft append) {
		List<Object> attachments = super.buildContents(tagName, at_users, append);
		MContent videoAttachment = new MContent();
		// Only the type is set on this entry here.
		videoAttachment.setType(String.valueOf(61));
		attachments.add(videoAttachment);
		return attachments;
	}
	@Override
	public void refreshAll() {
		// Opens a new recording activity, then finishes the current one.
		Intent intent = new Intent(getContext(), ActRecordVideo.class);
		CampusActivityManager.launchIntent(getContext(), intent);
		getContext().finish();
	}
}
