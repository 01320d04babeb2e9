/*
 * Shows the comments on one post, in one of two modes chosen by an intent extra: message comments
 * when detailType is 0, theme comments otherwise. initUIData reads the post's identity from the
 * launching intent and finishes the activity if no message id can be found. Otherwise it registers
 * on EventBus and starts a cursor loader for the hot comments. The getLocalDBQuery* overrides
 * describe the full-list query, and doNetDataLoadingTask fetches pages from the server. Comment
 * actions start HTTP loaders whose results return through this presenter's private callbacks, and
 * every later call depends on the fields that initUIData fills.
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
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentListService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeCommentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CommentListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListPresenter extends BasePresenter3<CommentListView> implements ThemeCommentPresenter<CommentListView> {


	int detailType = 0;// 0 selects message comments, otherwise theme comments
	/**
	 * Read from the "comment_id" extra, default 0. It is bound to the _type column in the
	 * message-mode queries and passed to postComment.
	 */
	protected int commentId = 0;
	protected String messageId = null;
	protected String ownerId = null;
	protected String extraFlag = null;
	protected CacheSpaceBase spaceBase;
	protected CacheNewsContents newsContents;
	protected String publisherId;
	protected SmallClassify classify;
	/**
	 * Created on the first showAdminCommentMenu call that has a spaceBase, then reused.
	 */
	protected AdminActionMenu adminDialog;
	/**
	 * Stays 12 when the "_from" extra is absent; only the theme-mode network fetch uses it.
	 */
	protected int sourceType = 12;
	/**
	 * Replaced by the "processor_class" extra only when that extra is non-null; message mode
	 * passes it to postComment.
	 */
	protected Class<? extends EntityProcessor> processorClass = SpaceMessageCachePresenter.class;

    @Override
	public void initUIData() {
		// The base presenter is initialised before any extras are read or loaders started.
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent!=null) {
			sourceType = intent.getIntExtra("_from",12);
			messageId = intent.getStringExtra("message_id");// 消息ID
			detailType = intent.getIntExtra("type_detail",0);
			ownerId = intent.getStringExtra("owner_id");
			spaceBase = (CacheSpaceBase)intent.getSerializableExtra("cache_element");
			newsContents = (CacheNewsContents)intent.getSerializableExtra("cacheContent");
			publisherId = intent.getStringExtra("publisher_id");
			classify = (SmallClassify)intent.getSerializableExtra("store_send_info");
			commentId = intent.getIntExtra("comment_id", 0);
			extraFlag = intent.getStringExtra("_v_f");
			Class<? extends EntityProcessor> extraClass = (Class<? extends EntityProcessor>) intent.getSerializableExtra("processor_class");
			if (null != extraClass){
				processorClass = extraClass;
			}
			// Extras passed explicitly win. spaceBase only fills a message or owner id that is
			// empty. newsContents is read only when spaceBase is null, and it supplies just the
			// message id. Opened with the post's ids alone, the comments are written to that post.
			if(spaceBase!=null){
				if(TextUtils.isEmpty(messageId)){
					messageId = spaceBase.getMessage_id();
				}
				if(TextUtils.isEmpty(ownerId)){
					ownerId = spaceBase.getOwner_id();
				}
			}else if(newsContents!=null){
				if(TextUtils.isEmpty(messageId)){
					messageId = newsContents.id;
				}
			}else if(!TextUtils.isEmpty(messageId)){
				// With only ids in the intent, a minimal CacheSpaceMessage is built, so the
				// methods that check spaceBase (reply, admin menu, upload info) still work. Its
				// owner id may be null.
				spaceBase = new CacheSpaceMessage();
				spaceBase.setMessage_id(messageId);
				spaceBase.setOwner_id(ownerId);
			}
		}
		if(TextUtils.isEmpty(messageId)){
			// Returns here without registering on EventBus or starting any loader.
			getContext().finish();
		}else{
			// Errors from registering are only printed; greenrobot EventBus throws if the same
			// subscriber is registered twice.
			try {
				EventBus.getDefault().register(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both modes use the same loader id, and restartLoader replaces any loader already
			// under it, so only the callbacks differ.
			if(detailType==0){
				restartLoader(R.id.id_new_hot_comment,null,hotCommentCallbacks);
			}else{
				restartLoader(R.id.id_new_hot_comment,null,commentCallbacks);
			}
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String action) {
		// A login restarts the cursor loader callback and then refetches; the refresh-comments
		// action only refetches.
		if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)) {
			restartCursorLoaderCallback();
			refreshData();
		} else if (TextUtils.equals(action, BroadcastActions.refreshMessageCommentsAction)) {
			refreshData();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CodeEvent event) {
		// Only a pay-status event whose code is 0 triggers a refetch.
		if (TextUtils.equals(event.getAction(), BroadcastActions.payStatusAction)&&event.getCode() == 0) {
			refreshData();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, so no event reaches the presenter while it is torn
		// down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return detailType==0 ? ProviderUris.spaceCommentQueryUri: ContentUris2.themeCommentQueryUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// Placeholder order must match getLocalDBQuerySelectionArgs; in message mode the comment
		// id fills the _type column.
		return detailType==0 ? "_replied_msg_id = ? AND _type = ? " : "_flag = ? AND _replied_msg_id = ?";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		// For messageId "m1" and commentId 0, message mode gives _replied_msg_id='m1' AND
		// _type='0'. Theme mode gives _flag='0' AND _replied_msg_id='m1'.
		return detailType==0 ? new String[]{messageId,String.valueOf(commentId)} : new String[]{String.valueOf(0),messageId};
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		// Both modes list the newest comments first.
		return detailType == 0 ? "_create_time DESC" : "_create_time DESC ";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		// all the message's comments fill the "All comments" list (showComments takes the hot ones)
		if(detailType==0){
			getView().showCursor(cursor,false);
		}else {
			getView().showCursor(cursor,false);
		}
	}
	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// Message mode boxes the Integer from postComment (page index, ids, commentId,
		// processorClass, extraFlag). Theme mode returns whatever getTopicSmallClassify gives for
		// the message, page, sourceType and extraFlag. Network exceptions pass up to the caller.
		return detailType==0 ?Integer.valueOf(ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(getPageIndex(),messageId,ownerId,commentId,processorClass,extraFlag)):
				ProcessorFactory.getProcessor(TopicCommentService.class).getTopicSmallClassify(messageId,getPageIndex(),sourceType,extraFlag);
	}


	@Override
	public void showComment(CacheComment comment) {
		comment.setUploadInfo(spaceBase);
	}

	@Override
	public boolean updateComment(CacheComment comment,boolean showText) {
		// For a pair message, only the post's publisher may get true. Example: publisher "u1" and
		// current user "u2" gives false whatever showText is. Otherwise the result is true only
		// when showText is set and the comment's publisher is not the current user.
		if(spaceBase!=null&&spaceBase.isPairMessage()){
			if(!spaceBase.getPublisher().publisher_id.equals(LoochaCookie.getLoochaUserId())){
				return false;
			}
		}
		return showText&&!LoochaCookie.getLoochaUserId().equals(comment.publisher.publisher_id);
	}

	@Override
	public void deleteComment(CacheComment comment) {
		getView().showCommentReply(spaceBase, comment);
	}

	@Override
	public void setDraft(String jsonStr) {
		// Callers that are not logged in are sent to the login page and nothing is sent.
		if(!LoochaCookie.isLoggedIn()){
			CampusActivityManager.startLoginPage(getContext());
			return;
		}
		// jsonStr goes in as "comment_id". PraiseCommentLoader sends deleteComment with it, and
		// onDeleteCommentFinished handles the result. An empty id or message id only shows the
		// failure toast.
		if(!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(messageId)){
			Bundle bundle = new Bundle();
			bundle.putString("message_id", messageId);
			bundle.putString("comment_id", jsonStr);
			restartLoader(R.id.id_praise_image, bundle, new PraiseCommentLoader(getContext(), this));
		}else {
			ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
		}
	}

	private void onDeleteCommentFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper, final String commentId) {
		// The loader is destroyed so that the next request under the same id starts fresh.
		destroyLoader(loader.getId());
		// On status "0", the comment is removed from both local stores on the thread pool, off the
		// main thread. Any other status shows a toast unless the wrapper's handleAlert flag is
		// set.
		if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ProcessorFactory.getProcessor(TopicCommentService.class).deleteTopicComments(commentId);
					ProcessorFactory.getProcessor(CommentSyncProcessor.class).clearComments(commentId);
				}
			});
		} else {
			if(!wrapper.handleAlert){
				ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public String draftText() {
		// Returns the publisher id of the post's cached content when every link in the chain is
		// non-null, and falls back to ownerId otherwise.
		if(spaceBase!=null&&spaceBase.getCache_content()!=null&&spaceBase.getCache_content().publisher!=null){
			return spaceBase.getCache_content().publisher.publisher_id;
		}
		return ownerId;

	}

	@Override
	public void likeComment(CacheComment element){
		// Acts only in theme mode; in message mode the call does nothing.
		if(detailType!=0){
			element.setUploadInfo(spaceBase);
			if(classify!=null){
				// The classify id string is converted to a long through ConvertUtil before it is
				// stored on the comment's spaceInfo.
				element.spaceInfo.classifyId = ConvertUtil.stringToLong(classify.getId());
			}
			Intent intent = new Intent();
			intent.putExtra("cache_element", element);
			// The comment, now holding the post's upload info, is handed to CommentReportAction in
			// the "cache_element" extra.
			new CommentReportAction().handleIntent(intent, getContext(), null);
		}
	}

	/**
	 * FloorCommentLoader calls this to pick its processor, so a subclass can swap the service by
	 * overriding it.
	 */
	protected Class<? extends TopicCommentService> getCommentProcessorClass(){
		return TopicCommentListService.class;
	}

	@Override
	public void showThemeComment(CacheThemeComment themeComment) {
		// Theme mode only. A logged-out user is sent to login instead of the view.
		if(detailType!=0){
			if(!LoochaCookie.isLoggedIn()){
				CampusActivityManager.startLoginPage(getContext());
			} else {
				getView().showThemeComment(spaceBase, themeComment);
			}
		}
	}

	@Override
	public void saveDraft(String messageId, String flag) {
		// The messageId parameter is stored as "comment_id", and the presenter's own messageId
		// fills "message_id". initLoader reuses a loader already under id_floor; onPraiseFinished
		// destroys it so that the next call runs again.
		Bundle bundle = new Bundle();
		bundle.putString("message_id", this.messageId);
		bundle.putString("comment_id", messageId);
		bundle.putString("floor_id", flag);
		initLoader(R.id.id_floor, bundle, new FloorCommentLoader(getContext(), this));
	}

	/**
	 * Fetches a comment count through the presenter's processor hook and reports it, with the
	 * comment id, to onPraiseFinished.
	 */
	static class FloorCommentLoader extends HTTPDataLoader{

		public FloorCommentLoader(Context context, CommentListPresenter presenter) {
			super(context,presenter);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// The base class handles the result first, and then the comment id from the loader's
			// bundle goes to the presenter.
			super.onLoadFinished(loader, wrapper);
			String comment_id = getBundleArgs().getString("comment_id");
			((CommentListPresenter)this.getPresenter()).onPraiseFinished(loader,wrapper,comment_id);
		}

		@Override
		public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadFloorComment();
		}

		public Integer loadFloorComment() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle bundle = getBundleArgs();
			String messageId = bundle.getString("message_id");
			String postId = bundle.getString("comment_id");
			String flag = bundle.getString("floor_id");
			// Bundle keys match those written by saveDraft: message id, comment id and flag.
			return ProcessorFactory.getProcessor(((CommentListPresenter)getPresenter()).getCommentProcessorClass()).countTopicCommentsByStatus(messageId, postId, flag);
		}
	}

	/**
	 * Sends deleteComment for the bundle's message and comment ids and returns null. Its result is
	 * routed to onDeleteCommentFinished.
	 */
	static class PraiseCommentLoader extends HTTPDataLoader{

		public PraiseCommentLoader(Context context, CommentListPresenter presenter) {
			super(context,presenter);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			String comment_id = getBundleArgs().getString("comment_id");
			((CommentListPresenter)this.getPresenter()).onDeleteCommentFinished(loader,wrapper,comment_id);
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return sendPraise();
		}

		public Void sendPraise() throws ConnectException, HttpException, HttpRequestStatusException {
			String messageId = getBundleArgs().getString("message_id");
			String commentId = getBundleArgs().getString("comment_id");
			ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(messageId, commentId);
			return null;
		}
	}

	public void onPraiseFinished(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> wrapper, String comment_id) {
		destroyLoader(loader.getId());
		// The status code is parsed as an int: "0" gives false and any other number gives true.
		// The view then updates that comment.
		boolean isLiked = ConvertUtil.stringToInt(wrapper.getStatusCode()) != 0;
		getView().setCommentLoading(comment_id, isLiked);
	}

	@Override
	public boolean showAdminCommentMenu(CacheComment comment) {
		// Stays false when spaceBase is null, so no menu is shown without a post.
		boolean flag = false;
		if (null != spaceBase) {
			if (adminDialog == null) {
				adminDialog = new AdminActionMenu();
			}
			comment.setUploadInfo(spaceBase);
			CacheUser cacheUser = comment.publisher.getCacheUser();
			Intent intent = new Intent();
			intent.putExtra("cache_user", cacheUser);
			intent.putExtra("cache_element", comment);
			intent.putExtra("type", 2);
			intent.putExtra("message_type",comment.spaceInfo.messageType);
			// The "message_id" extra carries the comment's id, not the post's.
			intent.putExtra("message_id",comment.comment_id);
			EnumSet<AdminAction> forbidActions = AdminActionMenu.fromActions(AdminAction.COMMENT_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
			List<Integer> actions = null;
			if (forbidActions != null) {
				actions = new ArrayList<Integer>();
				// Only a comment with status 1 gets the resend entry. Otherwise the extra action
				// list stays empty.
				if (comment.getStatus() == 1) {
					actions.add(R.string.menu_space_comment_resend);
				}
				adminDialog.show(getContext(), actions, forbidActions,null,intent);
				flag = true;
			}
		}
		return flag;
	}

    @Override
	public String lastInput() {
		String input;
		// Message mode returns the publisherId from the intent unchanged. Theme mode first
		// recomputes the field from spaceBase, so the new value also holds for later calls.
		if(detailType == 0){
			input = publisherId;
		} else {
			if(spaceBase == null){
				// News content has no space base, so the previous publisherId is kept.
			} else if(spaceBase.getMessage_content().getMContentByType(0)!=null){
				// The item of the content with type 0 takes precedence over the publisher id.
				publisherId = spaceBase.getMessage_content().getMContentByType(0).getItem();
			} else {
				// When the post's publisher id is "0", publisherId keeps its earlier value.
				if(!TextUtils.equals(spaceBase.getPublisher().publisher_id,String.valueOf(0))){
					publisherId = spaceBase.getCache_content().publisher.publisher_id;

				}
			}
			input = publisherId;
		}
		return input;
	}

	@Override
	public void pinComment(CacheComment comment){
		// Opens the reply UI for the comment, after a login check.
		if(!LoochaCookie.isLoggedIn()){
			CampusActivityManager.startLoginPage(getContext());
			return;
		}
		if(spaceBase!=null){
			if(detailType == 0){
				// A pair message owned by someone else may be answered only when extraInfo is
				// null, isPair or canRush; otherwise the rush_pair_already toast is shown. The
				// casts require spaceBase to be a CacheSpaceMessage here.
				if(spaceBase.isPairMessage()&&!TextUtils.equals(spaceBase.getOwner_id(),LoochaCookie.getLoochaUserId())) {
					if(((CacheSpaceMessage)spaceBase).extraInfo==null||((CacheSpaceMessage)spaceBase).extraInfo.isPair()||((CacheSpaceMessage)spaceBase).extraInfo.canRush()){
						// The reply is shown only when the hosting context is an ActSlidingFrame;
						// in any other context nothing happens.
						if(getContext() instanceof ActSlidingFrame){
							((ActSlidingFrame)getContext()).showCommentReply(spaceBase,comment);
						}
					}else{
						ApplicationUtil.showToast(getContext().getString(R.string.rush_pair_already),0,1);
						return;
					}
				}else{
					if(getContext() instanceof ActSlidingFrame){
						((ActSlidingFrame)getContext()).showCommentReply(spaceBase,comment);
					}
				}
			}else {
				if(getContext() instanceof ActSlidingFrame){
					((ActSlidingFrame)getContext()).showCommentReply(spaceBase,comment);
				}
			}

		}else if(newsContents!=null){
			// Posts without a spaceBase but with news content open a text reply for the news id
			// and its message type.
			if(getContext() instanceof ActSlidingFrame){
				((ActSlidingFrame)getContext()).showCommentText(newsContents.id,newsContents.getMessageType());
			}
		}
	}


	/**
	 * Message-mode hot list: hot (_ishotcomment 1) and not-disabled comments on the message,
	 * most-praised first, then newest. For "m1" and commentId 0 the arguments are
	 * ["m1","0","1","1"].
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> hotCommentCallbacks = new LoaderManager.LoaderCallbacks() {

		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.spaceHotCommentQueryUri);
			cursorLoader.setSelection("_replied_msg_id = ? AND _type = ? AND _ishotcomment = ? AND _disabled !=? ");
			cursorLoader.setSelectionArgs(new String[] { messageId,String.valueOf(commentId) , String.valueOf(1),String.valueOf(1)});
			cursorLoader.setSortOrder("_praisecount DESC,_create_time DESC");
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// The cursor fills the hot-comment section through showComments, not showCursor.
			showResult(loader,(Cursor)data);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}

		public void showResult(Loader<Cursor> loader, Cursor data){
			getView().showComments(data,false);
		}
	};

	/**
	 * Theme-mode hot list: the same filters and order, but keyed by _flag 0 and the message id on
	 * the theme hot-comment URI.
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> commentCallbacks = new LoaderManager.LoaderCallbacks() {

		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.themeHotCommentQueryUri);
			cursorLoader.setSelection("_flag = ? AND _replied_msg_id = ? AND _ishotcomment=? AND _disabled !=? ");
			cursorLoader.setSelectionArgs(new String[] { String.valueOf(0),messageId, String.valueOf(1),String.valueOf(1)});
			cursorLoader.setSortOrder("_praisecount DESC,_create_time DESC");
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			showResult(loader,(Cursor)data);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}

		public void showResult(Loader<Cursor> loader, Cursor data){
			// Like the message-mode callbacks, this sends the hot cursor to showComments.
			getView().showComments(data,false);
		}
	};

}
