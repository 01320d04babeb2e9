/*
 * Loads one space message for the school group id and group id carried by the launching Intent,
 * and opens a gallery of its images when a file in it is clicked. initUIData reads the ids and
 * restarts a loader that fetches the message through the SpaceMessageCache processor.
 * onMessageLoaded stores the result in the message field and shows it. onFileClick depends on that
 * stored message and does nothing until a load has succeeded. It gathers the message's image
 * entries into a list and starts the gallery at the clicked file.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FileClickPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;

public class SpaceMessagePresenter2 extends BasePresenter2<SpaceMessageView> implements FileClickPresenter<SpaceMessageView> {
	
	/**
	 * Both ids are copied from the launch Intent, and the loader reads its own copies from the
	 * Bundle.
	 */
	String schoolGroupId;
	
	String groupId;

	/**
	 * Null until onMessageLoaded sees status "0". onFileClick reads it through getMessage.
	 */
	CacheSpaceMessage message;
	
	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = this.getContext().getIntent();
		if(intent != null){
			schoolGroupId = intent.getStringExtra("school_group_id");
			groupId = intent.getStringExtra("group_Id");
			Bundle args = new Bundle();
			args.putString("school_group_id", schoolGroupId);
			args.putString("group_Id", String.valueOf(groupId));
			restartLoader(R.id.id_college_profile, args, new SpaceMessageLoader(getContext(), this));
		}else{
			// Without an Intent the activity is closed and nothing is loaded.
			this.getContext().finish();
		}
	}
	
	static class SpaceMessageLoader extends HTTPDataLoader {
		public SpaceMessageLoader(Context context, SpaceMessagePresenter2 presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadMessage();
		}

		public CacheSpaceMessage loadMessage() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle data = this.getBundleArgs();
			String schoolGroupId = data.getString("school_group_id");
			String groupId = data.getString("group_Id");
			return ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchSpaceMessage(schoolGroupId, groupId);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			((SpaceMessagePresenter2) this.getPresenter()).onMessageLoaded(loader, data);
		}
	}
	
	private void onMessageLoaded(Loader<EntityWrapper<CacheSpaceMessage>> loader, EntityWrapper<CacheSpaceMessage> data) {
		this.destroyLoader(loader.getId());
		// A failed load keeps any message stored earlier.
		if (data != null && TextUtils.equals(data.getStatusCode(),"0")) {
			message = data.getEntity();
			getView().showSpaceMessage(message);
		}
	}
	
	@Override
	public void onFileClick(SyncFile fileItem, View base) {
		SyncFile file = fileItem;
		CacheSpaceMessage spaceMessage = this.getMessage();
		if (spaceMessage != null) {
			SpaceContent message = spaceMessage.getMessage_content();
			if (message != null) {
				MContents mContents = message.mMContents;
				if (mContents != null && mContents.contentList != null && !mContents.contentList.isEmpty()) {
					// Stays 0, the first gallery item, if the clicked file is not among the
					// collected images.
					int selectIndex =0;
					ArrayList<CacheFile> result = new ArrayList<>();
					for (MContent item : mContents.contentList) {
						int type = ConvertUtil.stringToInt(item.getType());
						// content type 7 holds a file, 34 a local image path
						if (7 == type) {
							SyncFile syncFile = (SyncFile) item.getBase();
							if (syncFile != null) {
								int fileType = ConvertUtil.stringToInt(syncFile.type);
								// Only file types 3 and 5 are added. Other file entries are
								// skipped and take no gallery index.
								if (3 == fileType || 5 == fileType) {
									CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
									result.add(cacheFile);
									// The index is counted in result, not in contentList, because
									// skipped entries are not in the gallery. For example,
									// contents [other, file type 3, file type 4, clicked file type
									// 5] give result size 2 and selectIndex 1. If the same file_id
									// appears twice, the last match wins.
									if (TextUtils.equals(cacheFile.syncFile.file_id, file.file_id)) {
										selectIndex = result.size() - 1;
									}
								}
							}
						} else if (34 == type) {
							// Local entries are created with type 3 and added in order. They shift
							// the index of later matches but are never chosen as the selected
							// item.
							CacheFile cacheFile = CacheFile.createLocalCacheFile(item.getMessage(),3, null);
							result.add(cacheFile);
						}
					}
					if (!result.isEmpty()) {
						// No gallery opens if no entry qualified.
						GalleryLauncher.startGallery(getContext(), base, result, null,selectIndex, 0, true);
					}
				}
			}
		}
	}
	
	private CacheSpaceMessage getMessage(){
		return message;
	}
	
}
