/*
 * Publishes an attachment post through the inherited publish flow. uploadFiles builds a
 * PublishDraft whose only image is the attachment, with an optional second file, and hands it to
 * submitShare. buildContents adds one extra typed entry carrying the content id last stored by
 * updateProgress, so updateProgress must run before the contents are built for that id to be
 * included. When publishing starts, a tab-switch event is posted on the EventBus.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheFileUploadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RefreshableView2;
import com.teltano.loochadroid.campuscloud.model.PublishDraft;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FilePublishPresenter extends PublishPresenter<RefreshableView2>implements CacheFileUploadPresenter<RefreshableView2> {

	@Override
	public void initUIData() {
		super.initUIData();
		// The view's refresh indicator is ended as soon as base setup returns.
		getView().onRefreshComplete();
	}

	/**
	 * Defaults to 0, which means none; only a positive value makes buildContents add an entry.
	 */
	int contentId;

	@Override
	public void updateProgress(int contentId) {
		this.contentId = contentId;
	}

	@Override
	public void uploadFiles(CacheFile cacheAttachFile, CacheFile red_packet, String content, IdList ids, String objectIds) {
		PublishDraft draft = new PublishDraft();
		draft.newPost = true;
		draft.idList = ids;
		if (!TextUtils.isEmpty(objectIds)) {
			// The object ids are appended straight onto the text with no separator.
			content += objectIds;
		}
		draft.images = new ArrayList<>();
		draft.images.add(cacheAttachFile);
		// The red packet is optional and goes to files.
		if (red_packet != null) {
			draft.files = new ArrayList<>();
			draft.files.add(red_packet);
		}
		super.submitShare(null, content, draft);
	}

	@Override
	protected List<Object> buildContents(String atIDStr, String contentTxt, PublishDraft draft) {
		List<Object> contentList = super.buildContents(atIDStr, contentTxt, draft);
		// With contentId 12 an MContent of type "40" and item "12" is appended after the base
		// entries; with 0 the base list is returned unchanged.
		if (contentId > 0) {
			MContent content = new MContent();
			content.setType(String.valueOf(40));
			content.setItem(String.valueOf(contentId));
			contentList.add(content);
		}
		return contentList;
	}

	@Override
	public void onPublishStarted() {
		super.onPublishStarted();
		EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(3008)));
	}

}
