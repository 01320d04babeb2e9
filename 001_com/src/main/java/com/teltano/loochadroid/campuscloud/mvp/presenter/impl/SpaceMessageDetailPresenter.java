/*
 * Shows the detail of a space message and, in the nested Comments presenter, its comment page. The
 * outer presenter reads the message id, owner id and cached message from the intent and shows the
 * cached copy at once. It then shows a fresh server copy without saving it to the database.
 * Comments runs cursor loaders for the cached message, hot comments and a related-record query,
 * and falls back to a network fetch that saves the message when no cached row exists. It pages
 * comments through HTTP loaders, and its overridden panel callbacks open related screens, start
 * red-packet, dig and praise actions, and record shares.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.CampusCloudDelegate;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAcquireRedPacket;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommentsDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceCommentsView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import java.net.ConnectException;

public class SpaceMessageDetailPresenter extends SpaceMessageDetailPresenter2 {

	/**
	 * Set from the "is_ad_banner" extra; it only chooses which failure toast onLoadResult shows.
	 */
	boolean isAdBanner = false;

	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		if (intent != null) {
			messageId = intent.getStringExtra("message_id");
			ownerId = intent.getStringExtra("owner_id");
			cacheData = (CacheSpaceMessage) intent.getSerializableExtra("cache_element");
			isAdBanner = intent.getBooleanExtra("is_ad_banner", false);
			if (cacheData != null) {
				CacheSpaceMessage spaceMessage = cacheData;
				// Ids missing from the intent are taken from the cached message.
				if (TextUtils.isEmpty(messageId)) {
					messageId = spaceMessage.getMessage_id();
				}
				if (TextUtils.isEmpty(ownerId)) {
					ownerId = spaceMessage.getOwner_id();
				}
				((SpaceBaseView) getView()).showSpaceBase(cacheData, true);
			}
		}
		// Without a message id there is nothing to load, so the screen closes.
		if (TextUtils.isEmpty(messageId)) {
			getContext().finish();
			return;
		}
		loadFromServer();
	}

	// 拒绝缓存数据
	@Override
	public boolean shouldSaveToDb() {
		return false;
	}

	@Override
	protected void onLoadResult(Loader<EntityWrapper<SpaceMessage>> loader, EntityWrapper<SpaceMessage> data) {
		destroyLoader(loader.getId());
		// Success needs HTTP 200, status code "0" and an entity. cacheData is then rebuilt from
		// the server copy and shown again.
		if (data.getHttpCode() == 200 && TextUtils.equals(String.valueOf(0), data.getStatusCode()) && data.getEntity() != null) {
			cacheData = new CacheSpaceMessage(false);
			cacheData.parserElement(data.getEntity());
			((SpaceBaseView) getView()).showSpaceBase(cacheData, false);
		} else if (!data.handleAlert) {
			if (isAdBanner) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_get_ad_banner_detail_failure, Toast.LENGTH_SHORT, 1);
			} else {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_get_banner_detail_failure, Toast.LENGTH_SHORT, 1);
			}
		}
	}

	/**
	 * The comment page of a space message, with its hot comments, tags, likes and red packets.
	 */
	public static class Comments extends MessageDetailPresenter<CacheSpaceMessage> {

	/**
	 * Comment type used in queries and requests. It is 0 by default, and 2 once the cached message
	 * has space type 4 and a message type other than 1603.
	 */
	protected int messageType = 0;
	/**
	 * Row count of the last local comment query; it stays 0 until a non-null cursor arrives.
	 */
	int cachedCount = 0;

	@Override
	public void initUIData() {
		super.initUIData();
		// Three loaders start together: the cached message, hot comments and the recommend-tag
		// query.
		restartLoader(R.id.id_cache_data, null, cacheDataCallbacks);
		restartLoader(R.id.id_hot_comment, null, hotCommentCallbacks);
		restartLoader(R.id.id_recommend_tag, null, recommendTagCallbacks);
	}

	protected LoaderManager.LoaderCallbacks<Cursor> cacheDataCallbacks = new LoaderManager.LoaderCallbacks() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ProviderUris.spaceMessageUri);
			// Looks up the cached message by its id.
			cursorLoader.setSelection("_id=?");
			cursorLoader.setSelectionArgs(new String[]{
					messageId});
			return cursorLoader;
		}

		public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
			// With no cached row, the message is fetched from the network; that fetch asks for the
			// result to be saved.
			if(data == null || data.getCount() <= 0 || !data.moveToFirst()){
				loadSpaceFromNetwork();
			}else{
				boolean firstCache = false;
				// Only the first load creates element and runs the one-time steps below; later
				// loads refresh it in place.
				if(element == null){
					firstCache = true;
					element = new CacheSpaceMessage();
				}
				element.fromCursor(data);
				getView().showSentMessage(element);
				if(firstCache) {
					getView().dismissDataLoadingView();
					getView().onSendComplete();
					// Changing messageType changes the selection args that the comment queries
					// read, so restartCursorLoaderCallback is called right after.
					if(4 == element.getSpace_type() && 1603 != element.getMessage_type()){
						messageType = 2;
						restartCursorLoaderCallback();
					}
					// The ids from the cached row replace the ones the presenter had.
					messageId = element.getMessage_id();
					ownerId = element.getOwner_id();
				}
			}
		}

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onCursorLoaded(loader, (Cursor) o);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}
	};

	protected void loadSpaceFromNetwork() {
		// Without an owner id the fetch cannot run, so the screen closes.
		if(TextUtils.isEmpty(ownerId)){
			getContext().finish();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("message_id", messageId);
			bundle.putString("owner_id", ownerId);
			bundle.putBoolean("need_save_to_db", true);
			restartLoader(R.id.id_net_loading_space, bundle, new SpaceMessageLoader(getContext(), this));
		}
	}

	static class SpaceMessageLoader extends HTTPDataLoader {

		public SpaceMessageLoader(Context context, Comments presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchSpaceMessage();
		}

		public SpaceMessage fetchSpaceMessage() throws ConnectException, HttpException, HttpRequestStatusException {
			String ownerId = getBundleArgs().getString("owner_id");
			String messageId = getBundleArgs().getString("message_id");
			// Saving is the default when the bundle lacks the flag.
			boolean needSaveToDb = getBundleArgs().getBoolean("need_save_to_db",true);
			return ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).fetchSpaceMessageDetail(ownerId,messageId,needSaveToDb);
		}

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onLoadFinished(loader,(EntityWrapper)o);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			// Status 19 shows a not-exist toast. Any nonzero status then closes the screen in
			// onNetSpaceLoadFinished, if the presenter is still there.
			if(19 == ConvertUtil.stringToInt(wrapper.getStatusCode())){
				ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.space_message_not_exist),Toast.LENGTH_SHORT,1);
			}
			if(getPresenter() != null)
				((Comments)getPresenter()).onNetSpaceLoadFinished(loader,wrapper);
		}
	}

	protected void onNetSpaceLoadFinished(Loader<EntityWrapper<SpaceMessage>> loader, EntityWrapper<SpaceMessage> wrapper) {
		destroyLoader(loader.getId());
		if (ConvertUtil.stringToInt(wrapper.getStatusCode()) != 0) {
			getContext().finish();
		}
	}

	LoaderManager.LoaderCallbacks<Cursor> recommendTagCallbacks = new LoaderManager.LoaderCallbacks() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.speakMessageQueryUri);
			// With no message id, "-1" is used for both args.
			String key = TextUtils.isEmpty(messageId)?"-1":messageId;
			// Selects rows whose flag equals the message id, leaving out the row for the message
			// itself.
			cursorLoader.setSelection("_flag=? AND _msg_id !=?");
			cursorLoader.setSelectionArgs(new String[]{key, key});
			return cursorLoader;
		}

		public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
			getView().swapComments(data);
		}

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onCursorLoaded(loader, (Cursor) o);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}
	};

	/**
	 * 热门评论
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> hotCommentCallbacks = new LoaderManager.LoaderCallbacks() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.spaceHotCommentQueryUri);
			// Selects hot comments of this message and comment type that are not disabled. They
			// are sorted most praised first, and newest first among equal praise counts.
			cursorLoader.setSelection("_replied_msg_id = ? AND _type = ? AND _ishotcomment = ? AND _disabled !=? ");
			cursorLoader.setSelectionArgs(new String[]{
					messageId,
					String.valueOf(messageType),
					String.valueOf(1),
					String.valueOf(1)
			});
			cursorLoader.setSortOrder("_praisecount DESC,_create_time DESC");
			return cursorLoader;
		}

		public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
			getView().appendComments(data, false);
		}

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onCursorLoaded(loader, (Cursor) o);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}
	};

	@Override
	public Uri getLocalDBQueryUri() {
		return ProviderUris.spaceCommentUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// The main comment list: all comments on this message with the current messageType, sorted
		// newest first.
		return "_replied_msg_id = ? AND _type = ? ";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[]{messageId, String.valueOf(messageType)};
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_create_time DESC";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().showCursor(cursor, false);
		// cachedCount keeps its previous value when the cursor is null.
		if (cursor != null)
			cachedCount = cursor.getCount();
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		try {
			// replySpeakMessage runs only for logged-in users. Any exception from it is printed
			// and swallowed, so the comment fetch still runs.
			if (LoochaCookie.isLoggedIn()) {
				ProcessorFactory.getProcessor(SpeakMessageService.class).replySpeakMessage(String.valueOf(3003), getPageIndex(), messageId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Comments are fetched here only for page index "0". Other pages return null here, while
		// PageLoader fetches its page directly.
		if (TextUtils.equals(getPageIndex(), "0")) {
			return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(getPageIndex(), messageId, ownerId, messageType,
					(Class<EntityProcessor>) (Class) SpaceMessageCachePresenter.class, sourceFlag);
		}
		return null;
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
		if (wrapper != null && wrapper.getEntity() != null) {
			// Status 19 or 2 removes the cached message asynchronously.
			if (String.valueOf(19).equals(wrapper.getStatusCode()) ||
					String.valueOf(2).equals(wrapper.getStatusCode())) {
				ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).deleteByIdAsync(messageId);
			}
			// An entity of 0 on page "1" clears the message view with showMessage(null). The
			// entity must be an Integer for the cast.
			if (wrapper.getEntity() != null && (int) wrapper.getEntity() == 0 && TextUtils.equals("1", getPageIndex())) {
				getView().showMessage(null);
			}
		}
	}

	static class PageLoader extends HTTPDataLoader<Object, Comments> {

		public PageLoader(Context context, Comments presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			// Only the page index comes from the bundle; the other request values are read from
			// the presenter when the load runs.
			String pageIndex = getBundleArgs().getString("page_index");
			return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(
					pageIndex,  getPresenter().messageId, getPresenter().ownerId, getPresenter().messageType,
					(Class<EntityProcessor>) (Class) SpaceMessageCachePresenter.class, getPresenter().sourceFlag);
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper) {
			super.onLoadFinished(loader, wrapper);
			if (getPresenter() != null) {
				// Destroying the loader lets the next loadMoreComments start a new request.
				getPresenter().destroyLoader(loader.getId());

				getPresenter().handlePraiseResult(wrapper,getBundleArgs().getString("page_index"));
			}
		}
	}

	@Override
	public void loadMoreComments(){
		Bundle args = new Bundle();
		// Always requests page "1", the page handlePraiseResult treats specially.
		args.putString("page_index", "1");
		restartLoader(R.id.load_data, args, new PageLoader(getContext(), this));
	}

	/**
	 * Opens the comments page of this message.
	 */
	@Override
	public void setInputModeFlag(int type, boolean isNet) {
		Intent intent = new Intent(getContext(), ActCommentsDetail.class);
		// Extras are added only when present, so the comments screen never receives empty ids.
		intent.putExtra("type_detail", detailType);
		if (!TextUtils.isEmpty(messageId)) {
			intent.putExtra("message_id", messageId);
		}
		if (!TextUtils.isEmpty(ownerId)) {
			intent.putExtra("owner_id", ownerId);
		}
		if (element != null) {
			intent.putExtra("cache_element", element);
		}
		if (!TextUtils.isEmpty(publisherId)) {
			intent.putExtra("publisher_id", publisherId);
		}
		getContext().startActivity(intent);
	}

	public void handlePraiseResult(EntityWrapper<Object> wrapper, String pageIndex) {
		// Same status rule as onNetDataLoadFinished: 19 or 2 drops the cached message.
		if (String.valueOf(19).equals(wrapper.getStatusCode()) ||
				String.valueOf(2).equals(wrapper.getStatusCode())) {
			ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).deleteByIdAsync(messageId);
		}
		// An entity of 0 shows the empty state; on page "1" the message view is also cleared.
		if (wrapper.getEntity() != null && (int) wrapper.getEntity() == 0) {
			getView().showEmpty();
			if (TextUtils.equals("1", pageIndex)) {
				getView().showMessage(null);
			}
		}

	}

	@Override
	public void clearInput() {
		// Without a network connection a toast is shown and no screen opens.
		if (!NetworkUtils.isNetworkConnected(getContext())) {
			ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
		} else {
			if (element != null) {
				MessageContent messageContent = element.getMessage_content();
				if (messageContent == null) return;
				// The red packet id is the item of the content part of type 63.
				MContent packetId = messageContent.getMContentByType(63);
				Intent intent = new Intent(getContext(), ActAcquireRedPacket.class);
				intent.putExtra("bonus_id", packetId.getItem());
				intent.putExtra("cache_user", element.getPublisher().getCacheUser());
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	}

	@Override
	public void submit() {
		StatisticsAgentUtil.onEvent(getContext(), "E_13_4_1");
		Bundle args = new Bundle();
		args.putString("message_id", messageId);
		// The dig request runs in DigLoader and reports back to onDigLoadFinished.
		restartLoader(R.id.id_dig_message, args, new DigLoader(getContext(), this));
	}

	public void onDigLoadFinished(Loader<EntityWrapper<CacheDigMessage>> loader, EntityWrapper<CacheDigMessage> wrapper) {
		destroyLoader(loader.getId());
		// Status "0" with an entity shows the dig result, and status "19" shows the toast_dig_self
		// toast. Any other status shows nothing.
		if ("0".equals(wrapper.getStatusCode()) && wrapper.getEntity() != null) {
			showDigResult(wrapper.getEntity());
		} else if ("19".equals(wrapper.getStatusCode())) {
			ToastHelper.showTextToast(getContext(), getContext().getString(R.string.toast_dig_self), Toast.LENGTH_SHORT);
		}
	}

	static class DigLoader extends HTTPDataLoader {

		public DigLoader(Context context, Comments presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchDigMessage();
		}

		public CacheDigMessage fetchDigMessage() throws ConnectException, HttpException, HttpRequestStatusException {
			String messageId = getBundleArgs().getString("message_id");
			return ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).getDigMessage(messageId);
		}

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onLoadFinished(loader, (EntityWrapper) o);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			if (getPresenter() != null)
				((Comments) getPresenter()).onDigLoadFinished(loader, wrapper);
		}
	}

	public void showDigResult(final CacheDigMessage cacheDigMessage) {
		// Nothing is shown unless both credit strings are present.
		if (cacheDigMessage == null || TextUtils.isEmpty(cacheDigMessage.now_credit) || TextUtils.isEmpty(cacheDigMessage.all_credit))
			return;
		// A now_credit of "0" shows the duplicated toast on the application context instead of the
		// dialog.
		if ("0".equals(cacheDigMessage.now_credit)) {
			Context application = LoochaApplication.getInstance();
			Context context = application.getApplicationContext();
			ToastHelper.showTextToastWithDuration(context, context.getString(R.string.toast_dig_duplicated), Toast.LENGTH_SHORT, 1);
		} else {
			View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_dig_view, null);
			View temp = v.findViewById(R.id.id_temp);
			LoadableImageView image1 = (LoadableImageView) v.findViewById(R.id.id_image1);
			LoadableImageView image2 = (LoadableImageView) v.findViewById(R.id.id_image2);
			CropLoadableImageView avatar1 = (CropLoadableImageView) v.findViewById(R.id.id_avatar1);
			CropLoadableImageView avatar2 = (CropLoadableImageView) v.findViewById(R.id.id_avatar2);
			TextView name1 = (TextView) v.findViewById(R.id.id_name1);
			TextView name2 = (TextView) v.findViewById(R.id.id_name2);
			TextView text1 = (TextView) v.findViewById(R.id.id_text1);
			TextView text2 = (TextView) v.findViewById(R.id.id_text2);
			TextView title = (TextView) v.findViewById(R.id.id_title);
			title.setText(getContext().getString(R.string.dig_credit, cacheDigMessage.all_credit));
			// Only the first two messages are shown, each in its own fixed slot; any further
			// entries are ignored.
			if (cacheDigMessage.messages != null) {
				int size = cacheDigMessage.messages.size();
				if (size > 0) {
					temp.setVisibility(View.VISIBLE);
					CacheSpaceMessage cacheMessage = cacheDigMessage.messages.get(0);
					SpaceContent content = cacheMessage.getMessage_content();
					if (content != null) {
						image1.setTag(cacheMessage);
						image1.setOnClickListener(itemClickListener);
						image1.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(content.text_message)) {
							text1.setVisibility(View.VISIBLE);
							text1.setText(content.text_message);
						}
						// The image thumbnail is preferred; the video thumbnail is used when there
						// is none.
						if (!TextUtils.isEmpty(content.thumb_1_url)) {
							image1.load(content.thumb_1_url);
						} else {
							image1.load(content.video_thumb_1_url);
						}
					}
					CachePublisher publisher = cacheMessage.getPublisher();
					if (publisher != null) {
						avatar1.load(publisher.publisher_avatar);
						name1.setText(publisher.publisher_name);
					}
				}
				if (size > 1) {
					CacheSpaceMessage cacheMessage = cacheDigMessage.messages.get(1);
					SpaceContent content = cacheMessage.getMessage_content();
					if (content != null) {
						image2.setTag(cacheMessage);
						image2.setOnClickListener(itemClickListener);
						image2.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(content.text_message)) {
							text2.setVisibility(View.VISIBLE);
							text2.setText(content.text_message);
						}
						if (!TextUtils.isEmpty(content.thumb_1_url)) {
							image2.load(content.thumb_1_url);
						} else {
							image2.load(content.video_thumb_1_url);
						}
					}
					CachePublisher publisher = cacheMessage.getPublisher();
					if (publisher != null) {
						avatar2.load(publisher.publisher_avatar);
						name2.setText(publisher.publisher_name);
					}
				}
			}
			// The dialog shows "+" and the earned credit, so now_credit "5" shows "+5". Confirming
			// passes the same credit to showCreditAddition.
			new CustomDialog.Builder(getContext()).
					setCustomViewWithMargins(v).
					setDescription("+" + cacheDigMessage.now_credit).
					setDescriptionColor(getContext().getResources().getColor(R.color.dialog_money_color)).
					setDescriptionIcon(R.drawable.ic_sliding_pane_score).
					setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CampusCloudDelegate.showCreditAddition(getContext(), cacheDigMessage.now_credit, null);
						}
					}).
					setNegativeButtonRes(R.string.cancel, null).
					build().show();
		}
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the CacheSpaceMessage set in showDigResult.
			CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage) v.getTag();
			// Micro videos and pair messages open the space detail; every other message opens the
			// common detail with type_detail 0.
			if (cacheSpaceMessage.isMicroVideo() || cacheSpaceMessage.isPairMessage()) {
				Intent intent = new Intent(getContext(), ActCampusSpaceDetail.class);
				intent.putExtra("cache_element", cacheSpaceMessage);
				CampusActivityManager.launchIntent(getContext(), intent);
			} else {
				Intent intent = new Intent(getContext(), ActCommonDetail.class);
				intent.putExtra("type_detail", 0);
				intent.putExtra("cache_element", cacheSpaceMessage);
				intent.putExtra("_v_f", "commonDetail," + messageId);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	};

	@Override
	public void showKeyboard() {
		// Nothing happens without element and its share info. The checks run in order: tucao
		// share, topic share, other valid share. If none match, content parts of the message's own
		// content are tried.
		if (element != null && element.shareInfo != null) {
			if (element.shareInfo.isTucaoMessage()) {
				Intent tucaoDetailIntent = new Intent(getContext(), ActCommonDetail.class);
				tucaoDetailIntent.putExtra("message_id", element.shareInfo.originId);
				tucaoDetailIntent.putExtra("_from", 11);
				tucaoDetailIntent.putExtra("type_detail", 3);
				tucaoDetailIntent.putExtra("_v_f", "commonDetail," + messageId);
				CampusActivityManager.launchIntent(getContext(), tucaoDetailIntent);
			} else if (element.shareInfo.isTopicMessage()) {
				Intent spaceContentIntent = new Intent(getContext(), ActCommonDetail.class);
				spaceContentIntent.putExtra("message_id", element.shareInfo.originId);
				spaceContentIntent.putExtra("_from", 11);
				spaceContentIntent.putExtra("type_detail", 1);
				spaceContentIntent.putExtra("_v_f", "commonDetail," + messageId);
				CampusActivityManager.launchIntent(getContext(), spaceContentIntent);
			}
			else if (element.shareInfo.isValidShare()) {
				Intent intent = new Intent();
				// A share message type of 14 opens the space detail; any other value opens the
				// common detail.
				if (14 == ConvertUtil.stringToInt(element.shareInfo.messageType)) {
					intent.setClass(getContext(), ActCampusSpaceDetail.class);
				} else {
					intent.setClass(getContext(), ActCommonDetail.class);
					intent.putExtra("type_detail", 0);
				}
				intent.putExtra("_v_f", "commonDetail," + messageId);
				intent.putExtra("is_home_space", false);
				intent.putExtra("owner_id", element.shareInfo.ownerId);
				intent.putExtra("message_id", element.shareInfo.originId);
				CampusActivityManager.launchIntent(getContext(), intent);
			} else {
				MessageContent mc = element.getCache_content().message_content;
				MContent mContent = mc.getMContentByType(17);
				MContent mContentType = mc.getMContentByType(16);
				// Both content parts are needed: type 17 gives the id and type 16 the message
				// type. Without them a deleted-message toast is shown.
				if (mContent != null && mContentType != null) {
					Intent intent = new Intent();
					intent.setClass(getContext(), ActCampusContentInfoDetail.class);
					intent.putExtra("_v_f", "commonDetail," + messageId);
					CacheNewsContents cacheElement = new CacheNewsContents();
					cacheElement.id = String.valueOf(mContent.getItem());
					cacheElement.setMessageType(ConvertUtil.stringToInt(mContentType.getItem()));
					cacheElement.image_url = mc.thumb_1_url;
					cacheElement.setImage_w(mc.getThumb_1_w());
					cacheElement.setImage_h(mc.getThumb_1_h());
					intent.putExtra("cache_element", cacheElement);
					CampusActivityManager.launchIntent(getContext(), intent);
				} else {
					ToastHelper.showToastWithDuration(getContext(), R.string.space_message_has_deleted, Toast.LENGTH_SHORT, 1);
				}
			}
		}
	}

	@Override
	public void hideKeyboard() {
		if (element != null) {
			StatisticsAgentUtil.onEvent(getContext(), "E_36_5_1");
			// After opening the info target, the detail screen closes.
			CampusActivityManager.openInfoTarget(getContext(), element.type,
					element.classifyId, element.template, ConvertUtil.returnInt(element.subcribe) == 1);
			getContext().finish();
		}
	}

	@Override
	public void showComment(CacheComment cache) {
		// Logged-out users are sent to the login page.
		if (!LoochaCookie.isLoggedIn()) {
			CampusActivityManager.startLoginPage(getContext());
		} else if (element != null) {
			// For a pair message owned by another user, replies are refused unless extraInfo
			// reports isPair or canRush.
			if (element.isPairMessage()
					&& !TextUtils.equals(element.getOwner_id(), LoochaCookie.getLoochaUserId())
					&& !element.extraInfo.isPair()
					&& !element.extraInfo.canRush()) {
				ApplicationUtil.showToast(getContext().getString(R.string.rush_pair_already), Toast.LENGTH_SHORT, 1);
				return;
			}
			// The reply panel opens only when the host activity is an ActSlidingFrame.
			if (getContext() instanceof ActSlidingFrame) {
				((ActSlidingFrame) getContext()).showCommentReply(element, cache);
			}

		}
	}

	@Override
	public void refreshInput() {
		if (!ensureLoggedInAndCampus()) {
			return;
		}
		// Praise is sent only while the message is not yet commended; otherwise nothing happens.
		if (element != null && !((element).getRealtime_info().isCommended())) {
			getView().showEmptyView();
			Bundle args = new Bundle();
			args.putString("message_id", element.getMessage_id());
			// initLoader reuses an existing loader with this id. A repeated tap therefore sends no
			// second request until PraiseLoader destroys the loader.
			initLoader(R.id.id_post_praise, args, new PraiseLoader(getContext(), this));
		}
	}

	static class PraiseLoader extends HTTPDataLoader {

		public PraiseLoader(Context context, Comments presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return sendPraise();
		}

		public Void sendPraise() throws ConnectException, HttpException, HttpRequestStatusException {
			String messageId = getBundleArgs().getString("message_id");
			if (null != getPresenter()) {
				// The call is skipped when the presenter is gone; the method returns null either
				// way.
				ProcessorFactory.getProcessor(SpaceMessageProcessor.class).fetchSpaceMessages(messageId,
						(Class<EntityProcessor>) (Class) SpaceMessageProcessor.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			onLoadFinished(loader, (EntityWrapper) o);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			if (getPresenter() != null)
				((Comments) getPresenter()).destroyLoader(loader.getId());
		}
	}

	@Override
	public void onShareResult(String name, Object value) {
		SpaceRealtimeInfo mSpaceRealtimeInfo = new SpaceRealtimeInfo();
		// Sets only the share fields: a count one higher than the cached count (4 becomes 5) and
		// share_flag "true". They are passed to onLoaded with this message id.
		mSpaceRealtimeInfo.share_count = String.valueOf(element.getRealtime_info().getShare_count() + 1);
		mSpaceRealtimeInfo.share_flag = String.valueOf(true);
		SpaceMessage message = new SpaceMessage();
		message.setId(element.getMessage_id());
		message.realtimeInfo = mSpaceRealtimeInfo;
		ProcessorFactory.getProcessor(SpaceMessageProcessor.class).onLoaded(message);
	}
	}
}
