/*
 * Backs a message detail screen: it reads the message id and related extras from the launching
 * intent, listens for EventBus events that trigger refreshes, and handles user actions on the
 * message and its comments. Those actions include copying text, opening a file gallery, sharing,
 * collecting, admin menus, resending or uploading comments, and navigating to linked items.
 * Server-bound work goes through loaders: a method packs ids into a Bundle and restarts or
 * initializes a loader, whose onLoadFinished calls back into this presenter. The callback destroys
 * the loader and updates the view. Most actions depend on messageId, and many also need element to
 * be non-null.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeInputPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageIdPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentListService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceCommentsView;
import com.teltano.loochadroid.campuscloud.task.MessageCollectLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.CommentEvent;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.processor.CommentListProcessor;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.actions.ResendSpaceCommentCommand;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract presenter whose element is typed by E, so subclasses can hold a more specific
 * CacheSendSMsg while the shared logic here only uses the base type's accessors.
 */
public abstract class MessageDetailPresenter<E extends CacheSendSMsg> extends BasePresenter3<SpaceCommentsView> implements ShareCallback, LoaderPresenter<SpaceCommentsView>, VoidResultPresenter<SpaceCommentsView>, ThemeInputPresenter<SpaceCommentsView>, AdapterRecommendInfo.OnMessageActionListener {
	/**
	 * Publisher id read from the intent; currentText returns it as is.
	 */
	protected String publisherId;
	/**
	 * Null until initUIData runs; if it is still empty after the intent and cached element are
	 * read, the activity finishes.
	 */
	protected String messageId = null;
	protected String ownerId = null;
	protected String sourceFlag = null;
	/**
	 * When null, most actions here (sharing, gallery, admin menu, comment checks) do nothing or
	 * take a fallback path.
	 */
	protected E element;
	/**
	 * Built lazily on the first setInputMode call and then reused; onActivityResult also reads it
	 * to forward QQ share results.
	 */
	ShareDialogNew shareDialog;
	protected AdminActionMenu commentMenuDialog;
	/**
	 * Read from the "type_detail" extra, defaulting to 0 when absent.
	 */
	int detailType = 0;
	/**
	 * When true, jumpToDetail finishes this page before opening the next one.
	 */
	protected boolean closePageAfterJump = false;

	@Override
	public void initUIData() {
		super.initUIData();
		// A null intent leaves messageId null, so the page closes below.
		Intent intent = getContext().getIntent();
		if (intent != null) {
			messageId = intent.getStringExtra("message_id");
			closePageAfterJump = intent.getBooleanExtra("close_page_after_jump", false);
			ownerId = intent.getStringExtra("owner_id");
			// The serialized element only fills messageId and ownerId when their own extras are
			// empty, and it is shown straight away so the page has content before any load.
			CacheSendSMsg cacheElement = (CacheSendSMsg) intent.getSerializableExtra("cache_element");
			publisherId = intent.getStringExtra("publisher_id");
			detailType = intent.getIntExtra("type_detail", 0);
			sourceFlag = intent.getStringExtra("_v_f");
			if (cacheElement != null) {
				if (TextUtils.isEmpty(messageId)) {
					messageId = cacheElement.getMessage_id();
				}
				if (TextUtils.isEmpty(ownerId)) {
					ownerId = cacheElement.getOwner_id();
				}
				getView().showSentMessage(cacheElement);
			}
		}
		// Registration happens only when a message id exists; without one the activity finishes
		// and no subscriber is added.
		if (TextUtils.isEmpty(messageId)) {
			getContext().finish();
			return;
		} else {
			try {
				// Any exception from registering is printed and ignored, so a registration failure
				// does not stop the screen from loading.
				EventBus.getDefault().register(this);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles plain string broadcasts: after a login the cursor loader callbacks are restarted
	 * before the refresh, so data is reloaded for the new user; a comment-refresh action only
	 * refreshes; every other string is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event){
		if (TextUtils.equals(event, BroadcastActions.loginSuccessAction)) {
			restartCursorLoaderCallback();
			refreshData();
		}else if (TextUtils.equals(event, BroadcastActions.refreshMessageCommentsAction)) {
			refreshData();
		}
	}

	/**
	 * Comment events carry a message id, and only those for this page's message change the
	 * refreshing state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CommentEvent event){
		if (TextUtils.equals(event.messageId, messageId)) {
			getView().setCommentRefreshing(event.all);
		}
	}

	/**
	 * Only a pay-status event with code 0 triggers a refresh; any other code is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CodeEvent event){
		if (TextUtils.equals(event.getAction(), BroadcastActions.payStatusAction)){
			if (event.getCode() == 0){
				refreshData();
			}
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public String currentText() {
		return publisherId;
	}

	/**
	 * A pair message published by someone other than the current user always yields false,
	 * whatever canUpdate is; otherwise the result is true only when canUpdate is set and the
	 * comment was written by someone else, e.g. canUpdate true with the user's own comment gives
	 * false.
	 */
	@Override
	public boolean updateComment(CacheComment comment,boolean canUpdate){
		if(element != null && element.isPairMessage() && !element.getPublisher().publisher_id.equals(LoochaCookie.getLoochaUserId())){
			return false;
		}else if(canUpdate && !LoochaCookie.getLoochaUserId().equals(comment.publisher.publisher_id)){
			return true;
		}
		return false;
	}

	@Override
	public void likeComment(CacheComment cacheComment){
		getView().showCommentReply(element,cacheComment);
	}

	/**
	 * Uses the publisher id of the element's cached content when both exist, otherwise falls back
	 * to ownerId.
	 */
	@Override
	public String currentTitle() {
		String title = ownerId;
		if (element != null && element.getCache_content() != null) {
			if (element.getCache_content().publisher != null) {
				title = element.getCache_content().publisher.publisher_id;
			}
		}
		return title;
	}

	/**
	 * Builds the gallery list from the element's contents in order: type 7 entries whose file mime
	 * is 3 or 5 are added, and so are type 34 entries as local files. The start index is the
	 * position of the clicked file; e.g. contents [type 7 mime 3 A, type 34 B, type 7 mime 5 C]
	 * with C clicked give files [A, B, C] and index 2. If no entry matches, index stays 0.
	 */
	@Override
	public void onFileClick(SyncFile syncFile, final View anchorView) {
		if (element != null) {
			MessageContent message_content = element.getMessage_content();
			if (message_content != null) {
				MContents mContents = message_content.mMContents;
				if (mContents != null && mContents.contentList != null && !mContents.contentList.isEmpty()) {
					ArrayList<CacheFile> files = new ArrayList<CacheFile>();
					int index = 0;
					for (MContent mContent : mContents.contentList) {
						int type = ConvertUtil.stringToInt(mContent.getType());
						if (7 == type) {
							SyncFile file = (SyncFile) mContent.getBase();
							// Skips type 7 entries whose payload is not a file, so they never
							// shift the gallery index.
							if (file == null) {
								continue;
							}
							int mime = ConvertUtil.stringToInt(file.type);
							if (3 == mime || 5 == mime) {
								CacheFile cacheFile = new CacheFile(file.local_uri, file);
								files.add(cacheFile);
								if (TextUtils.equals(cacheFile.syncFile.file_id, syncFile.file_id)) {
									index = files.size() - 1;
								}
							}
						} else if (34 == type) {
							// These entries are created from the message text and never match the
							// clicked file id, so they cannot become the start index.
							CacheFile cacheFile = CacheFile.createLocalCacheFile(mContent.getMessage(), 3, null);
							files.add(cacheFile);
						}

					}
					GalleryLauncher.startGallery(getContext(),anchorView,files,null, index,0,false);
				}
			}

		}
	}

	/**
	 * An empty argument falls back to the element's text message; non-breaking spaces are stripped
	 * before copying, and nothing is copied when both sources are empty.
	 */
	@Override
	public void setText(String content) {
		if (TextUtils.isEmpty(content) && element != null && element.getMessage_content() != null) {
			content = element.getMessage_content().text_message;
		}
		if (!TextUtils.isEmpty(content)) {
			String result = content.replace(CommonTextUtils.NBSP, "");
			CopyMessageCommand.copyText(getContext(), result);
		}
	}

	/**
	 * Once a query returns true, the flag stays true and the processor is not asked again, even
	 * for a different id; a false result is queried afresh on every call.
	 */
	@Override
	public boolean isCollected(String id2) {
		if (!collected) {
			collected = ProcessorFactory.getProcessor(SpaceMessageIdPresenter.class).isCollected(id2);
		}
		return collected;
	}

	/**
	 * Sticky collected state shared by isCollected and collectMessage.
	 */
	private boolean collected = false;

	@Override
	public void clearInput() {

	}

	@Override
	public void submit() {

	}

	@Override
	public void showKeyboard() {

	}

	/**
	 * Returns true only for a logged-in user who is not both a campus admin and awaiting profile completion.
	 * In the other cases it opens the login or profile-completion page and returns false.
	 */
	protected boolean ensureLoggedInAndCampus() {
		boolean canInput = false;
		if (!LoochaCookie.isLoggedIn()) {
			CampusActivityManager.startLoginPage(getContext());
		} else if (LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
			CampusActivityManager.openProfileCompletion();
		} else {
			canInput = true;
		}
		return canInput;
	}

	@Override
	public void setInputMode(int type) {
		// Without an element there is nothing to share, so the call is ignored.
		if (element != null) {
			((ActSlidingFrame) getContext()).closeSlidingPane();
			((ActSlidingFrame) getContext()).closeSlidingPane();
			if (shareDialog == null) {
				// Because the dialog is cached, only the type passed on the first call shapes it;
				// later types are ignored.
				int typeWithPairFlag = type;
				// message type 2004 toggles the 0x800 flag of the dialog type
				if (element.getMessage_type() == 2004){
					// For example, type 0x1 becomes 0x801, and 0x801 becomes 0x1.
					typeWithPairFlag ^= 0x800;
				}
				shareDialog = ShareDialogFactory.createShareDialog(getContext(), element, typeWithPairFlag, this);
			}
			shareDialog.show();
		}
	}

	@Override
	public void setTexts(String... content) {
	}

	@Override
	public void setRange(long start, long end) {
	}

	@Override
	public void onShareResult(String key, Object attribute) {
	}

	@Override
	public void onShareResult(String key, int count) {
	}

	/**
	 * The QQ SDK only receives activity results when the dialog has a QQ share object, so a QQ
	 * share started from the dialog can complete its callback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(shareDialog != null && shareDialog.getQqShare() != null){
			Tencent.onActivityResultData(requestCode, resultCode, intent, shareDialog.getQqShare());
		}
	}

	@Override
	public CacheSendSMsg sendMessage() {
		return element;
	}

	/**
	 * Only attaches the element's upload info to the comment; no delete request is sent here.
	 */
	@Override
	public void deleteComment(CacheComment cacheComment) {
		cacheComment.setUploadInfo(element);
	}

	/**
	 * Opens the admin action menu for a comment and returns true when it was shown. It returns
	 * false when element is null or no action set is built. The comment, its publisher and its ids
	 * go into the intent extras, and the "message_id" extra carries the comment id, not the
	 * message id.
	 */
	@Override
	public boolean showAdminCommentMenu(final CacheComment data){
		if(element != null){
			if (commentMenuDialog == null) {
				commentMenuDialog = new AdminActionMenu();
			}
			data.setUploadInfo(element);
			final CacheUser cacheUser = data.publisher.getCacheUser();
			Intent intent = new Intent();
			intent.putExtra("cache_user", cacheUser);
			intent.putExtra("cache_element", data);
			intent.putExtra("type", 2);
			intent.putExtra("message_type", data.spaceInfo.messageType);
			intent.putExtra("message_id", data.comment_id);
			EnumSet<AdminAction> actions = AdminActionMenu.fromActions(AdminAction.COMMENT_DELETE,AdminAction.USER_FORBID,AdminAction.ACCOUNT_FORBID,AdminAction.FUNCTION_FORBID);
			if(actions != null) {
				List<Integer> list = new ArrayList<Integer>();
				// A comment with status 1 also gets a resend menu entry.
				if(data.getStatus() == 1){
					list.add(R.string.menu_space_comment_resend);
				}
				commentMenuDialog.show(getContext(), list, actions, null, intent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops playback first when the comment has music or voice and is the current song, matched by
	 * the id "uuid_topic_comment_" plus the comment id. A status 1 comment is stored as a
	 * TopicComment only for space type 0 with message type 15, 17 or 18, and is otherwise left
	 * alone. Any other status re-sends the comment through the upload manager with the element's
	 * upload info.
	 */
	@Override
	public void reportComment(CacheComment comment) {
		if (comment != null) {
			MessageContent messageContent = comment.message_content;
			if (messageContent != null) {
				String currentSong = MusicService.getInstance().getCurrentFileId();
				String id = "uuid_topic_comment_" + comment.comment_id;
				if ((messageContent.getMusic_count() > 0 || !TextUtils.isEmpty(messageContent.voice_url))
						&& TextUtils.equals(currentSong, id)) {
					MusicService.getInstance().stop();
				}
			}
			if (comment.getStatus() == 1) {
				TopicComment topicComment = new TopicComment();
				topicComment.setId(comment.comment_id);
				topicComment.status = 1;
				topicComment.relatedSpaceMessageId = comment.replied_msg_id;
				int spaceType = ConvertUtil.stringToInt(comment.spaceInfo.spaceType);
				int msgType = ConvertUtil.stringToInt(comment.spaceInfo.messageType);
				if (spaceType == 0 && (15 == msgType || 17 == msgType || 18 == msgType)) {
					ProcessorFactory.getProcessor(TopicCommentService.class).putEntity(topicComment);
					return;
				}
			} else {
				comment.setUploadInfo(element);
				List<Object> list = new ArrayList<Object>();
				list.add(comment);
				UploadManager.getInstance().sendContents(list);
			}
		}
	}

	/**
	 * Wraps the comment in an intent and hands it to the resend command.
	 */
	@Override
	public void pinComment(CacheComment comment) {
		Intent intent = new Intent();
		intent.putExtra("cache_element",comment);
		new ResendSpaceCommentCommand().execute(intent, getContext(), null);
	}

	@Override
	public void shareComment(CacheComment comment) {

	}

	/**
	 * Requires login, otherwise it opens the login page. With an empty comment id or message id it
	 * shows a failure toast. Otherwise it restarts the loader that asks CommentSyncProcessor to
	 * delete that comment from this message, and the result arrives in onCommentRemoved.
	 */
	@Override
	public void addTag(String id) {
		if (!LoochaCookie.isLoggedIn()) {
			CampusActivityManager.startLoginPage(getContext());
			return;
		}
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(messageId)) {
			ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("message_id", messageId);
		bundle.putString("comment_id", id);
		restartLoader(R.id.id_praise_image, bundle, new PraiseCommentLoader(getContext(), this));
	}

	/**
	 * Destroys the loader first so a later restart begins afresh. On status "0" the comment is
	 * cleared from four local stores on a pool thread, off the main thread. On failure a toast is
	 * shown unless the response already raised its own alert.
	 */
	private void onCommentRemoved(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, final String id) {
		destroyLoader(loader.getId());
		if (TextUtils.equals(data.getStatusCode(), "0")) {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ProcessorFactory.getProcessor(TopicCommentService.class).deleteTopicComments(id);
					ProcessorFactory.getProcessor(TopicCommentListService.class).deleteTopicComments(id);
					ProcessorFactory.getProcessor(CommentSyncProcessor.class).clearComments(id);
					ProcessorFactory.getProcessor(CommentListProcessor.class).clearComments(id);
				}
			});
		} else if (!data.handleAlert) {
			ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Loader started by addTag: it reads the message and comment ids from its bundle on the loader
	 * thread and forwards the result to the presenter that started it.
	 */
	static class PraiseCommentLoader extends HTTPDataLoader {

		public PraiseCommentLoader(Context context, MessageDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return praiseComment();
		}

		public Void praiseComment() throws ConnectException, HttpException, HttpRequestStatusException {
			String messageId = getBundleArgs().getString("message_id");
			String commentId = getBundleArgs().getString("comment_id");
			ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(messageId, commentId);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			// The base class handles the result first; then the comment id is re-read from the
			// bundle, since the wrapper does not carry it.
			super.onLoadFinished(loader, data);
			String id = getBundleArgs().getString("comment_id");
			((MessageDetailPresenter) getPresenter()).onCommentRemoved(loader, data, id);
		}
	}


	/**
	 * Starts the floor status loader with message, comment and floor ids; its count comes back
	 * through onFloorPraised.
	 */
	@Override
	public void setTextPair(String commentId,String comment) {
		Bundle bundle = new Bundle();
		bundle.putString("message_id", messageId);
		bundle.putString("comment_id", commentId);
		bundle.putString("floor_id", comment);
		initLoader(R.id.id_floor, bundle, new FloorStatusLoader(getContext(), this));
	}


	/**
	 * Loader started by setTextPair. It counts topic comments by status through the processor
	 * class that the presenter picks, so subclasses can change the data source.
	 */
	static class FloorStatusLoader extends HTTPDataLoader {

		public FloorStatusLoader(Context context, MessageDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchFloorStatus();
		}

		public Integer fetchFloorStatus() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle bundleArgs = getBundleArgs();
			String messageId = bundleArgs.getString("message_id");
			String commentId = bundleArgs.getString("comment_id");
			String floorId = bundleArgs.getString("floor_id");
			// The processor is cast to TopicCommentService, so getProcessorClass must return that
			// type or a subtype.
			return ((TopicCommentService) ProcessorFactory.getProcessor(((MessageDetailPresenter) getPresenter()).getProcessorClass())).countTopicCommentsByStatus(messageId, commentId,floorId);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			String id = getBundleArgs().getString("comment_id");
			((MessageDetailPresenter) getPresenter()).onFloorPraised(loader, data, id);
		}
	}

	/**
	 * Overridable hook that FloorStatusLoader uses to pick the processor it queries.
	 */
	protected Class<? extends TopicCommentService> getProcessorClass() {
		return TopicCommentService.class;
	}

	/**
	 * The status code is parsed as an int and any non-zero value enables sending for that comment
	 * id; e.g. "0" disables it and "1" enables it.
	 */
	public void onFloorPraised(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data, String id) {
		destroyLoader(loader.getId());
		Integer result = ConvertUtil.stringToInt(data.getStatusCode());
		getView().setSendEnabled(id,result != 0);
	}

	@Override
	public void showThemeComment(CacheThemeComment ele) {
	}

	/**
	 * Classify id "3003" with template 0, or an item with an empty tag, both post a tab-click
	 * event for logic id 3004; any other item opens its space link.
	 */
	@Override
	public void jumpToHead(CacheSpeakMessage item) {
		if (TextUtils.equals(item.getClassifyId(), "3003")
				&& TextUtils.equals(String.valueOf(item.getTemplate()), "0")){
			EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(3004)));
		}else if(TextUtils.isEmpty(item.getTag())){
			EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(3004)));
		}else{
			CampusActivityManager.openSpaceLink(getContext(), item.getType(), item.getClassifyId(), item.getTemplate());
		}
	}

	/**
	 * Types 1, 2 and 4 open a common detail page for message types 15, 17 and 18, and a message
	 * detail page for the rest. Type 3 opens the funny test, template 4 opens the redirect URL in
	 * a web view, and anything else opens a message detail. Each detail page gets the flag
	 * "commonDetail," plus this page's message id, e.g. "commonDetail,m1".
	 */
	@Override
	public void jumpToDetail(CacheSpeakMessage item) {
		// Finishing happens before the new page is launched, so this page does not stay in the
		// back stack.
		if (closePageAfterJump){
			getContext().finish();
		}
		int type = item.getType();
		if (type == 1 || type == 2 || type == 4){
			if ((item.getMessageType() == 15)
					|| (item.getMessageType() == 17)
					|| (item.getMessageType() == 18)) {
				String flag = "commonDetail," + messageId;
				if(TextUtils.equals(item.getClassifyId(), "23")) {
					// Only reached for classify id "23", so the boolean arguments evaluate to
					// true, false, false and true.
					CampusActivityManager.openCommonDetail(getContext(), item.msgId, TextUtils.equals(item.getClassifyId(), String.valueOf(1)) || TextUtils.equals(item.getClassifyId(), String.valueOf(23)),
							false, TextUtils.equals(item.getClassifyId(), String.valueOf(1)), true, flag);
				}else{
					CampusActivityManager.openCommonDetailWithFlag(getContext(), item.msgId, TextUtils.equals(item.getClassifyId(), String.valueOf(1))||TextUtils.equals(item.getClassifyId(), String.valueOf(23)),item.getClassifyId(),true,flag);
				}
			} else {
				String flag = "commonDetail," + messageId;
				CampusActivityManager.openMessageDetailWithFlag(getContext(), item.getMessageType(), item.getSpaceType(), item.msgId, item.getSpaceOwnerId(),
						item.getMessageId(), item.mediaContent.photo_1_url,
						ConvertUtil.stringToInt(item.mediaContent.photo_1_w), ConvertUtil.stringToInt(item.mediaContent.photo_1_h), item.redirect, -1,item.getSpaceOwnerId(), item.isVideo(),TextUtils.equals(item.getClassifyId(),String.valueOf(1))||TextUtils.equals(item.getClassifyId(),String.valueOf(23)),item.getClassifyId(), true, flag);
			}
		} else if (type == 3){
			CampusActivityManager.openFunnyTest(getContext(), item.msgId, item.getSpaceOwnerId(),item.userId,item.mediaContent.photo_1_url,item.redirect);
		} else if (item.getTemplate() == 4) {
			Intent intent = new Intent(getContext(), ActWebView.class);
			intent.putExtra("intent_url", item.redirect);
			CampusActivityManager.launchIntent(getContext(), intent);
		} else {
			final String detailTag = "commonDetail," + messageId;
			CampusActivityManager.openMessageDetailWithFlag(getContext(), item.getMessageType(), item.getSpaceType(), item.msgId, item.getSpaceOwnerId(),
					item.getMessageId(), item.mediaContent.photo_1_url,
					ConvertUtil.stringToInt(item.mediaContent.photo_1_w), ConvertUtil.stringToInt(item.mediaContent.photo_1_h),
					item.redirect,-1,item.getSpaceOwnerId(), item.isVideo(), TextUtils.equals(item.getClassifyId(),String.valueOf(1))||TextUtils.equals(item.getClassifyId(),String.valueOf(23)), item.getClassifyId(),true, detailTag);
		}
	}

	/**
	 * Word-message classify ids open the space link. Other items open the user page only when the
	 * anony value is non-zero, and otherwise nothing happens.
	 */
	@Override
	public void jumpToUserProfile(CacheSpeakMessage item) {
		if (SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(item.getClassifyId()))){
			CampusActivityManager.openSpaceLink(getContext(), item.getType(), item.getClassifyId(), item.getTemplate());
		}else if (item.anony.intValue() != 0) {
			CacheUser user = new CacheUser(item.userId, item.getName(), item.getAvatar());
			ApplicationUtil.openUserPage(getContext(), user);
		}
	}

	@Override
	public boolean showHotArea() {
		return false;
	}

	/**
	 * The processor class goes into the bundle only when given, and the loader is restarted each
	 * time so every request runs again with fresh arguments.
	 */
	@Override
	public void requestData(String messageId, boolean topicType, Class<? extends EntityProcessor> processServiceClass) {
		Bundle bundle = new Bundle();
		bundle.putString("message_id", messageId);
		bundle.putBoolean("topic_type", topicType);
		if (processServiceClass != null) {
			bundle.putSerializable("processor_class", processServiceClass);
		}
		restartLoader(R.id.id_praise_message, bundle,
				new MessageProcessLoader(getContext(), this));
	}

	@Override
	public void onLoadFinished2(Loader loader, EntityWrapper data) {
		// Destroys the finished loader so the same id can be restarted later.
		destroyLoader(loader.getId());
		if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(64))) {

		}
	}

	@Override
	public void collectMessage() {
		// Collecting starts only when isCollected reports false. Otherwise the already-collected
		// message is shown.
		if (!isCollected(messageId) ) {
			// The collect loader reads the message id under the "_msg_id" key, not "message_id".
			Bundle bundle = new Bundle();
			bundle.putString("_msg_id", messageId);
			restartLoader(R.id.id_start_collect, bundle, new MessageCollectLoader(getContext(), this));
		} else {
			ApplicationUtil.showToast(getContext().getString(R.string.str_collected));
		}
	}

	/**
	 * Destroys the loader, then switches the view's loading-more state on when the status code is
	 * "0" and off for any other code; a null result leaves the view unchanged.
	 */
	@Override
	public void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
		destroyLoader(loader.getId());
		if (data != null) {
			getView().setLoadingMore(TextUtils.equals(data.getStatusCode(), String.valueOf(0)));
		}
	}
}
