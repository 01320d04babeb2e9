/*
 * Drives a message detail screen: it shows the message passed in the intent, lists its comments
 * from the local comment table, loads hot comments and related messages through cursor loaders,
 * and handles actions coming from the message adapter. initUIData reads the message and user id
 * and registers with EventBus, then closes the page if either is missing; otherwise it starts the
 * hot-comment and recommend-tag loaders. HTTP loaders (PraiseCommentLoader, HotCommentLoader,
 * MessageProcessLoader) run in the background and call back into the presenter, which destroys the
 * loader and updates the view. spaceMessage is shared by almost every method and must be set
 * before the queries, loaders or event handler run.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LeavePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.NewsService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageCursorView;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CommentEvent;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageDetailPresenter3 extends BasePresenter3<SpaceMessageCursorView> implements LoaderPresenter<SpaceMessageCursorView>,
		LeavePresenter<SpaceMessageCursorView>, AdapterRecommendInfo.OnMessageActionListener {

	/**
	 * When true, jumpToDetail closes this page before it opens the target page.
	 */
	protected boolean closePageAfterJump = false;
	/**
	 * Row count of the last non-null cursor given to onLocalDBQueryFinished; it stays 0 until
	 * then.
	 */
	int hotCommentCount = 0;

	protected String userId;
	protected CacheSpaceMessage spaceMessage;
	/**
	 * Taken from the "_v_f" extra and passed unchanged to every postComment call.
	 */
	protected String viewFrom = null;

	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		if (intent != null) {
			closePageAfterJump = intent.getBooleanExtra("close_page_after_jump", false);
			spaceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_element");
			userId = intent.getStringExtra("userId");
			viewFrom = intent.getStringExtra("_v_f");
			if (null != spaceMessage) {
				// true is passed here; onLoadFinished2 passes false when it redraws after a like.
				getView().showMessage(spaceMessage, true);
				getView().showMessageHeader(userId, spaceMessage.getPublisher().publisher_id);
			}
		}
		super.initUIData();
		// Any exception from registering is swallowed, so the page still opens without comment
		// events.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {

		}
		// This check runs after registering, so a page closed here still unregisters in onDestroy.
		if (null == spaceMessage || TextUtils.isEmpty(userId)) {
			getContext().finish();
			return;
		}
		// Both loaders build their selection from spaceMessage, so they start only once the guard
		// above has passed.
		restartLoader(R.id.id_hot_comment, null, hotCommentLoaderCallbacks);
		restartLoader(R.id.id_recommend_tag, null, recommendTagLoaderCallbacks);


	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CommentEvent commentEvent) {
		// Only events for this message id count; the event's all value is handed to the view's
		// refreshing state.
		if (TextUtils.equals(commentEvent.messageId, spaceMessage.getMessage_id())) {
			getView().setMessageRefreshing(commentEvent.all);
		}
	}

	@Override
	public CacheSpaceMessage getSpaceMessage() {
		return spaceMessage;
	}

	@Override
	public void showFile(SyncFile file, View view) {
		if (spaceMessage != null) {
			SpaceContent spaceContent = spaceMessage.getMessage_content();
			if (spaceContent != null) {
				MContents mContents = spaceContent.mMContents;
				if (mContents != null && mContents.contentList != null && !mContents.contentList.isEmpty()) {

					ArrayList<CacheFile> files = new ArrayList<CacheFile>();
					int index = 0;
					// Gallery list: type 7 contents whose file type is 3 or 5 become file entries,
					// and type 34 contents add a local entry built from the content's message.
					// Example: [type 7 file A, type 34, type 7 file B] with B tapped gives three
					// entries and index 2; if no file id matches, index stays 0.
					for (MContent mContent : mContents.contentList) {
						int type = ConvertUtil.stringToInt(mContent.getType());
						if (7 == type) {
							SyncFile base = (SyncFile) mContent.getBase();
							if (base != null) {
								int bType = ConvertUtil.stringToInt(base.type);
								if (3 != bType && 5 != bType) {
									continue;
								}
								CacheFile cacheFile = new CacheFile(base.local_uri, base);
								files.add(cacheFile);
								if (TextUtils.equals(cacheFile.syncFile.file_id, file.file_id)) {
									index = files.size() - 1;
								}
							}
						} else if (34 == type) {
							files.add(CacheFile.createLocalCacheFile(mContent.getMessage(), 3, null));
						}
					}
					GalleryLauncher.startGallery(getContext(), view, files, null, index, 0, true);
				}
			}
		}
	}

	@Override
	public void copyText(String text) {
		// An empty argument falls back to the message's own text, and non-breaking spaces are
		// removed before the text is copied.
		if (TextUtils.isEmpty(text)) {
			if (spaceMessage != null && spaceMessage.getMessage_content() != null) {
				text = spaceMessage.getMessage_content().text_message;
			}
		}
		if (!TextUtils.isEmpty(text)) {
			text = text.replace(CommonTextUtils.NBSP, "");
			CopyMessageCommand.copyText(getContext(), text);
		}
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return ProviderUris.commentQueryUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// The local list holds comments that reply to this message with _type 0, newest first.
		return "_replied_msg_id = ? AND _type = ? ";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[] { spaceMessage.getMessage_id(), String.valueOf(0) };
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_create_time DESC";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		// all the comments list under "All comments"; showMessagesPaged is the hot comments' area
		getView().showCursor(cursor, false);
		if (cursor != null) {
			hotCommentCount = cursor.getCount();
		}
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		try{
			// A failure in the speak-message request is caught and printed, so the comment load
			// below still runs; "-1" is sent when the message has no id.
			if (LoochaCookie.isLoggedIn()){
				ProcessorFactory.getProcessor(SpeakMessageService.class).replySpeakMessage(String.valueOf(3003), getPageIndex(),spaceMessage!=null&&!TextUtils.isEmpty(spaceMessage.getMessage_id())?
						spaceMessage.getMessage_id():"-1");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Only page "0" posts for comments; any other page returns null and fetches nothing.
		if (TextUtils.equals(getPageIndex(), "0")) {
			return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(getPageIndex(), spaceMessage.getMessage_id(), null, 0,
					(Class<EntityProcessor>) (Class) NewsService.class, viewFrom);
		}
		return null;
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		if (entityWrapper != null && entityWrapper.getEntity() != null) {
			// Status 19 or 2 with an entity shows the message-deleted toast and closes the page.
			if (String.valueOf(19).equals(entityWrapper.getStatusCode()) || String.valueOf(2).equals(entityWrapper.getStatusCode())) {
				ToastHelper.showToastWithDuration(getContext(), R.string.space_message_deleted, 0, 1);
				getContext().finish();
			}
		}
	}

	/**
	 * Hot comments: replies to this message with _type 0, the hot flag 1 and _disabled not 1,
	 * ordered by praise count and then by newest.
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> hotCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.spaceHotCommentQueryUri);
			cursorLoader.setSelection("_replied_msg_id = ? AND _type = ? AND _ishotcomment = ? AND _disabled !=? ");
			cursorLoader.setSelectionArgs(new String[] { spaceMessage.getMessage_id(), String.valueOf(0), String.valueOf(1), String.valueOf(1) });
			cursorLoader.setSortOrder("_praisecount DESC,_create_time DESC");
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
			getView().showMessagesPaged(cursor, false);
		} 

		@Override
		public void onLoaderReset(Loader<Cursor> cursorLoader) {

		}
	};

	@Override
	public void setStatus(int actionId) {
		// Only the reply action is handled: if the page is an ActSlidingFrame, it shows its
		// comment view for this message.
		switch (actionId) {
			case R.id.id_reply:
				if (null != spaceMessage && getContext() instanceof ActSlidingFrame) {
					((ActSlidingFrame) getContext()).showComment(spaceMessage);
				}
		}
	}

	@Override
	public void praiseComment(String commentId) {
		// Not logged in opens the login page; a missing comment or message id shows a failure
		// toast; otherwise the ids go in a bundle to PraiseCommentLoader.
		if(!LoochaCookie.isLoggedIn()){
			CampusActivityManager.startLoginPage(getContext());
		}else if (spaceMessage != null && !TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(spaceMessage.getMessage_id())) {
			Bundle bundle = new Bundle();
			bundle.putString("message_id", spaceMessage.getMessage_id());
			bundle.putString("comment_id", commentId);
			restartLoader(R.id.id_praise_image, bundle, new PraiseCommentLoader(getContext(), this));
		} else {
			ToastHelper.showToast(getContext(), R.string.operation_fail, 0);
		}
	}

	/**
	 * Runs CommentSyncProcessor.deleteComment with the bundled message and comment ids in the
	 * background, then gives the status to onPraiseFinished together with the comment id.
	 */
	static class PraiseCommentLoader extends HTTPDataLoader<Void, MessageDetailPresenter3> {

		public PraiseCommentLoader(Context context, MessageDetailPresenter3 messageDetailPresenter) {
			super(context, messageDetailPresenter);
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			String messageId = getBundleArgs().getString("message_id");
			String commentId = getBundleArgs().getString("comment_id");
			ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(messageId, commentId);
			return null;
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
			super.onLoadFinished(loader, entityWrapper);
			final String commentId = getBundleArgs().getString("comment_id");
			getPresenter().onPraiseFinished(loader, entityWrapper, commentId);
		}
	}

	private void onPraiseFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper, final String commentId) {
		// The loader is destroyed first so the next restart under this id builds a new one. Status
		// "0" clears the comment's data on the thread pool, off the main thread; any other status
		// shows a toast unless the wrapper has already shown an alert.
		destroyLoader(loader.getId());
		if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ProcessorFactory.getProcessor(CommentSyncProcessor.class).clearComments(commentId);
				}
			});
		} else {
			if (!entityWrapper.handleAlert) {
				ToastHelper.showToast(getContext(), R.string.operation_fail, 0);
			}
		}
	}

	@Override
	public void send() {
		Bundle bundle = new Bundle();
		// Always asks for page "1" under the load_data id; when it finishes, the loader is
		// destroyed and onPageLoaded tells the view to show its empty state.
		bundle.putString("page_index", "1");
		restartLoader(R.id.load_data, bundle, new HotCommentLoader(getContext(), this));
	}

	static class HotCommentLoader extends HTTPDataLoader<Object, MessageDetailPresenter3> {
		public HotCommentLoader(Context context, MessageDetailPresenter3 messageDetailPresenter) {
			super(context, messageDetailPresenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			String pageIndex = getBundleArgs().getString("page_index");
			return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(pageIndex, getPresenter().spaceMessage.getMessage_id(), null, 0,
					(Class<EntityProcessor>) (Class) NewsService.class, getPresenter().viewFrom);
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> entityWrapper) {
			super.onLoadFinished(loader, entityWrapper);
			// The presenter can be gone by the time the load ends, so the callback only runs when
			// it is non-null.
			if (null != getPresenter()) {
				getPresenter().destroyLoader(loader.getId());
				getPresenter().onPageLoaded();
			}
		}
	}

	public void onPageLoaded() {
		getView().showMessageEmpty();
	}

	@Override
	public void jumpToHead(CacheSpeakMessage message) {
		// Classify "3003" with template 0, or a message with no tag, posts an event asking for a
		// click on the tab with logic id 3004; any other message opens its space link.
		if ((TextUtils.equals(message.getClassifyId(), "3003") && TextUtils.equals(String.valueOf(message.getTemplate()),
				"0")) || TextUtils.isEmpty(message.getTag())) {
			EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(3004)));
		} else {
			CampusActivityManager.openSpaceLink(getContext(), message.getType(), message.getClassifyId(), message.getTemplate());
		}
	}

	@Override
	public void jumpToDetail(CacheSpeakMessage message) {
		if(closePageAfterJump) {
			getContext().finish();
		}
		int messageType = message.getType();
		// Types 1, 2 and 4 with message type 17, 18 or 15 open a common detail page, and with any
		// other message type a message detail page; type 3 opens the funny test; template 4 opens
		// the redirect in a web view; everything else opens a message detail page. Each detail
		// call gets fromWhere "commonDetail," followed by this message's id.
		if (messageType == 1 || messageType == 2
				|| messageType == 4) {
			if (message.getMessageType() == 17 || message.getMessageType() == 18
					|| message.getMessageType() == 15) {
				String fromWhere = "commonDetail," + spaceMessage.getMessage_id();
				if (TextUtils.equals(message.getClassifyId(), "23")) {
					// Classify is "23" in this branch, so the first flag is true and the flag for
					// classify "1" is false.
					CampusActivityManager.openCommonDetail(getContext(), message.msgId, (TextUtils.equals(message.getClassifyId(),
									String.valueOf(1))
									|| TextUtils.equals(message.getClassifyId(),
									String.valueOf(23))), false,
							(TextUtils.equals(message.getClassifyId(), String.valueOf(1))), true, fromWhere);
				} else {
					CampusActivityManager.openCommonDetailWithFlag(getContext(), message.msgId, (TextUtils.equals(message.getClassifyId(),
							String.valueOf(1)) || TextUtils.equals(message.getClassifyId(),
							String.valueOf(23))), message.getClassifyId(), true, fromWhere);
				}
			} else {
				String fromWhere = "commonDetail," + spaceMessage.getMessage_id();
				CampusActivityManager.openMessageDetailWithFlag(getContext(), message.getMessageType(), message.getSpaceType(), message.msgId, message.getSpaceOwnerId(),
						message.getMessageId(), message.mediaContent.photo_1_url, ConvertUtil.stringToInt(message.mediaContent.photo_1_w),
						ConvertUtil.stringToInt(message.mediaContent.photo_1_h), message.redirect, -1, message.getSpaceOwnerId(), message.isVideo(),
						TextUtils.equals(message.getClassifyId(), String.valueOf(1))
								|| TextUtils.equals(message.getClassifyId(), String.valueOf(23)), message.getClassifyId(), true,
						fromWhere);
			}
		} else if (messageType == 3) {
            CampusActivityManager.openFunnyTest(getContext(), message.msgId, message.getSpaceOwnerId(),
                    message.userId, message.mediaContent.photo_1_url, message.redirect);
		} else if (message.getTemplate() == 4) {
			Intent intent = new Intent(getContext(), ActWebView.class);
			intent.putExtra("intent_url", message.redirect);
			CampusActivityManager.launchIntent(getContext(), intent);
		} else {
			String fromWhere = "commonDetail," + spaceMessage.getMessage_id();
			CampusActivityManager.openMessageDetailWithFlag(getContext(), message.getMessageType(), message.getSpaceType(), message.msgId, message.getSpaceOwnerId(),
					message.getMessageId(), message.mediaContent.photo_1_url, ConvertUtil.stringToInt(message.mediaContent.photo_1_w),
					ConvertUtil.stringToInt(message.mediaContent.photo_1_h), message.redirect, -1, message.getSpaceOwnerId(), message.isVideo(),
					TextUtils.equals(message.getClassifyId(), String.valueOf(1))
							|| TextUtils.equals(message.getClassifyId(), String.valueOf(23)), message.getClassifyId(), true,
					fromWhere);
		}
	}


	@Override
	public void jumpToUserProfile(CacheSpeakMessage message) {
		// Word messages open their space link; otherwise a user page opens only when anony is not
		// 0.
		if (SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(message.getClassifyId()))) {
			CampusActivityManager.openSpaceLink(getContext(), message.getType(), message.getClassifyId(), message.getTemplate());
		} else if (message.anony != 0) {
            CacheUser user = new CacheUser(message.userId, message.getName(), message.getAvatar());
            ApplicationUtil.openUserPage(getContext(), user);
		}
	}

	@Override
	public boolean showHotArea() {
		return false;
	}

	/**
	 * Related messages: speak messages whose _flag equals this message id, leaving out the message
	 * itself; "-1" stands in when there is no id. The selection is built by joining strings and
	 * has no selection args.
	 */
	LoaderManager.LoaderCallbacks<Cursor> recommendTagLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.speakMessageQueryUri);
			String tag;
			if(spaceMessage!=null && !TextUtils.isEmpty(spaceMessage.getMessage_id())){
				tag = spaceMessage.getMessage_id();
			} else {
				tag = "-1";
			}
			cursorLoader.setSelection("_flag=" + tag + " AND _msg_id !=" + tag);
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			MessageDetailPresenter3.this.getView().showMessages(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	@Override
	public void requestData(String messageId,boolean isHotArea,Class<? extends EntityProcessor> processorClass){
		Bundle args = new Bundle();
		args.putString("message_id", messageId);
		args.putBoolean("topic_type", isHotArea);
		if(processorClass!=null){
			args.putSerializable("processor_class", processorClass);
		}
		restartLoader(R.id.id_praise_message, args, new MessageProcessLoader(getContext(), MessageDetailPresenter3.this));
	}

	@Override
	public void onLoadFinished2(Loader loader, EntityWrapper data) {
		// Status "0" on a message not yet liked marks it liked, adds one to the count (5 becomes
		// 6) and redraws the message; if the message is already liked or has no realtime info,
		// nothing changes.
		destroyLoader(loader.getId());
		if(null!=data){
			if(TextUtils.equals(data.getStatusCode(),String.valueOf(64))){

			}
			// the like is stored: the page counts it and shows it liked
			CacheRealtimeInfo info = spaceMessage.getRealtime_info();
			if (TextUtils.equals(data.getStatusCode(), "0") && info != null && !info.isCommended()) {
				info.setCommended(true);
				info.setCommended_count(info.getCommended_count() + 1);
				getView().showMessage(spaceMessage, false);
			}
		}
	}
}
