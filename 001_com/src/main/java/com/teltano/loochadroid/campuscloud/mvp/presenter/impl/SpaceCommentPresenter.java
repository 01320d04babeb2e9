/*
 * Loads one space item from the cache, then sends a comment-info request for it, and opens a web
 * comment screen for it on save. showSpace sets the ids and the space and message type pair, then
 * restarts the cache loader. Through CachePhoto.isCommonType that pair decides the query URI, the
 * empty cache object to build and the processor class. notifyDataLoaded chains into
 * loadCommentInfo. The shouldLoad flag gates server loading: createCacheData turns it off and
 * showSpace turns it back on.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebViewComment;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceBasePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.campuscloud.mvp.view.ContactView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.net.ConnectException;

public class SpaceCommentPresenter extends SpaceMessagePresenter3<CacheSpaceBase,ContactView<CacheSpaceBase>> implements SpaceBasePresenter<CacheSpaceBase,ContactView<CacheSpaceBase>> {
	
	/**
	 * Both types stay 0 until showSpace runs, so before that every choice based on isCommonType
	 * uses the pair 0, 0.
	 */
	private int spaceType ;
	private int messageType;
		
	private boolean shouldLoad = true;

	@Override
	public void initUIData() {
	}
	
	@Override
	protected Uri getQueryUri(){
		// The same isCommonType test selects the photo or the message query, keeping it in step
		// with createCacheData and getProcessorClass.
		return CachePhoto.isCommonType(spaceType, messageType)?ContentUris2.spacePhotoQueryUri:ContentUris2.spaceMessageQueryUri;
	}

	@Override
	protected CacheSpaceBase createCacheData() {
		// Turns off the next loadFromServer. showSpace turns it back on.
		shouldLoad = false;
		return CachePhoto.isCommonType(spaceType, messageType)
				?new CachePhoto()
				:new CacheSpaceMessage();
	}

	@Override
	protected void loadFromServer() {
		// Loads from the server only while shouldLoad is true.
		if(shouldLoad)
			super.loadFromServer();
	}

	@Override
	protected void onLoadResult(Loader<EntityWrapper<SpaceMessage>> loader, EntityWrapper<SpaceMessage> entityWrapper) {
		// The server result is not read; the loader is only destroyed so it can be created again
		// later.
		destroyLoader(loader.getId());
	}

	@Override
	protected void notifyDataLoaded(CacheSpaceBase data) {
		// The superclass handles the data first, then the comment-info request starts for the same
		// item.
		super.notifyDataLoaded(data);
		loadCommentInfo(data);
	}
	
	@Override
	protected Class getProcessorClass() {
		// CommentInfoLoader also reads this when its task runs, so the class follows whatever
		// types were set at that time.
		return CachePhoto.isCommonType(spaceType, messageType)?SpaceMessageStatService.class:SpaceMessageCachePresenter.class;
	}

	@Override
	public void save() {
		// There is nothing to open until a cache item has loaded.
		if(cacheData== null)
			return ;
		Intent intent = new Intent(getContext(),ActWebViewComment.class);
		intent.putExtra("cache_element", cacheData);
		CampusActivityManager.launchIntent(getContext(),intent);
	}

	@Override
	public void showSpace(CacheSpaceBase cacheSpaceBase) {
		// These fields must be set before restartLoader, because getQueryUri and createCacheData
		// read spaceType and messageType.
		messageId = cacheSpaceBase.getMessage_id();
		ownerId = cacheSpaceBase.getOwner_id();
		spaceType = cacheSpaceBase.getSpace_type();
		messageType = cacheSpaceBase.getMessage_type();
		shouldLoad = true;
		restartLoader(R.id.id_cache_data, null, dataCallbacks);
	}

	private void loadCommentInfo(CacheSpaceBase data) {
		Bundle args = new Bundle();
		args.putString("owner_id", data.getOwner_id());
		args.putString("message_id", data.getMessage_id());
		// Uses a fixed loader id. CommentInfoLoader destroys itself when it finishes, so a later
		// call creates a fresh loader and sends a new request.
		initLoader(R.id.id_comment_info, args, new CommentInfoLoader(getContext(), this));
	}

	static class CommentInfoLoader extends HTTPDataLoader{

		public CommentInfoLoader(Context context, SpaceCommentPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestCommentInfo();
		}

		public Void requestCommentInfo() throws ConnectException, HttpException, HttpRequestStatusException{
			// The owner and message ids come from the Bundle that loadCommentInfo filled.
			String ownerId = getBundleArgs().getString("owner_id");
			String messageId = getBundleArgs().getString("message_id");
			// Uses the presenter's current processor class and source flag when the task runs.
			ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(String.valueOf(0), messageId, ownerId, 0, ((SpaceCommentPresenter)getPresenter()).getProcessorClass(), ((SpaceCommentPresenter)getPresenter()).source);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			// Destroying the loader lets the next loadCommentInfo start a new request under the
			// same id.
			if(getPresenter() != null){
				((SpaceCommentPresenter)getPresenter()).destroyLoader(loader.getId());
			}
		}
	}

}
