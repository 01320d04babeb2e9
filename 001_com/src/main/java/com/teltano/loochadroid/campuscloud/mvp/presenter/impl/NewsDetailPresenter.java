/*
 * Drives a news detail screen: it reads the item id and an optional cached item from the launching
 * Intent, shows the cached copy at once, then fills the view from three local cursor queries (the
 * item row, its hot comments and related messages) and from server calls made through Loaders.
 * When the item row is missing locally, a server status check decides whether the page closes.
 * Several user actions start a keyed Loader whose nested HTTPDataLoader class makes one service
 * call and reports to a presenter callback, which destroys that loader so the same id can run
 * again. The newsContents field, filled by the content cursor, is state that several actions, such
 * as favorite and selectImage, need and skip while it is null. EventBus subscriptions reload
 * content after login and pass matching comment events to the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusCloudDelegate;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommentsDetail;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CommentEvent;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.NewsService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.view.NewsContentsView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NewsPresenter;
import com.teltano.mvp.presenter.content.BasePresenter3;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsDetailPresenter extends BasePresenter3<NewsContentsView> implements ShareCallback, LoaderPresenter<NewsContentsView>, NewsPresenter<NewsContentsView>,
        AdapterRecommendInfo.OnMessageActionListener {

	/**
	 * Id of the shown item, from the "infoId" extra or else from the cached element's id; every
	 * loader query and service call below is keyed on it.
	 */
	protected String infoId;
	/**
	 * Built on the first content cursor row and refilled by later ones; stays null until the local
	 * item row exists, and contents() hands it to the view.
	 */
	protected CacheNewsContents newsContents;
	/**
	 * Taken from the "_v_f" extra and passed unchanged to every postComment call.
	 */
	protected String sourceFlag;
	/**
	 * When true, jumpToDetail finishes this activity before opening the chosen target.
	 */
	protected boolean closePageAfterJump = false;

	@Override
	public void initUIData() {

		// Extras are read before super.initUIData() so infoId, sourceFlag and the cached copy are
		// set first; a cached element is shown right away with the flag true, before any local
		// query returns.
		Intent intent = getContext().getIntent();
		if (intent != null) {
			infoId = intent.getStringExtra("infoId");
			closePageAfterJump = intent.getBooleanExtra("close_page_after_jump", false);
			sourceFlag = intent.getStringExtra("_v_f");
			CacheNewsContents cacheNewsContents = (CacheNewsContents) intent.getSerializableExtra("cache_element");
			if (cacheNewsContents != null) {
				if (TextUtils.isEmpty(infoId)) {
					infoId = cacheNewsContents.id;
				}
				getView().showNewsContents(cacheNewsContents, true);
			}
		}
		super.initUIData();

		// Without an id there is nothing to query, so the screen closes and no loader starts and
		// no EventBus registration happens.
		if (TextUtils.isEmpty(infoId)) {
			getContext().finish();
		} else {
			// The content loader runs first; its result either fills newsContents or, with no
			// local row, triggers checkMessageExists.
			restartLoader(R.id.id_cache_data, null, contentCallbacks);
			try {
				EventBus.getDefault().register(this);
			} catch(Exception e){
				// registration failures are ignored
			}
			restartLoader(R.id.id_hot_comment, null, hotCommentCallbacks);
			restartLoader(R.id.id_recommend_tag, null, recommendCallbacks);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String action){
		if(TextUtils.equals(action, BroadcastActions.loginSuccessAction)){
			refreshData();
			restartCursorLoaderCallback();
			restartLoader(R.id.id_cache_data, null, contentCallbacks);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CommentEvent event) {
		if(TextUtils.equals(event.messageId, infoId)){
			getView().setNewsLoading(event.all);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A share dialog exists only if selectImage ran; its friend selection is reset before the
		// subscription is removed.
		if (shareDialog != null) {
			shareDialog.resetFriendsSelection();
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public CacheNewsContents contents() {
		return newsContents;
	}

	/**
	 * Row count of the last local comment query, set in onLocalDBQueryFinished.
	 */
	int commentCount = 0;

	/**
	 * Asks the server about infoId through MessageStatusLoader; reached when the local content
	 * query finds no row.
	 */
	void checkMessageExists() {
		Bundle bundle = new Bundle();
		bundle.putString("infoId", infoId);
		restartLoader(R.id.id_net_loading_space, bundle, new MessageStatusLoader(getContext(), this));
	}

	/**
	 * Reached from MessageStatusLoader.onLoadFinished after it has shown any "not exist" toast.
	 * Entity -1 or status 19 removes the cached message and closes the page after 1500 ms, so the
	 * toast can show first; any other non-zero status closes it at once; status 0 keeps it open.
	 * Example: status "19" deletes by infoId and finishes 1.5 s later, while status "5" finishes
	 * immediately.
	 */
	void onMessageStatusLoaded(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> entityWrapper) {
		destroyLoader(loader.getId());
		if (entityWrapper != null) {
			if ((entityWrapper.getEntity() != null && entityWrapper.getEntity() == -1) || 19 == ConvertUtil.stringToInt(entityWrapper.getStatusCode())) {
				ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).deleteByIdAsync(infoId);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getContext().finish();
					}
				}, 1500);
			} else if (ConvertUtil.stringToInt(entityWrapper.getStatusCode()) != 0) {
				getContext().finish();
			}
		}
	}

	@Override
	protected boolean needLoadNetDataOnStart() {
		return false;
	}

	/**
	 * These four overrides describe the local comment query: rows replying to infoId with _type 1,
	 * newest first.
	 */
	@Override
	public Uri getLocalDBQueryUri() {
		return ProviderUris.spaceCommentQueryUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return "_replied_msg_id = ? AND _type = ? ";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[] { infoId, String.valueOf(1) };
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_create_time DESC";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		// The cursor goes to the view even when null; only a non-null cursor updates commentCount.
		getView().appendNews(cursor, false);
		if (cursor != null) {
			commentCount = cursor.getCount();
		}
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// When logged in, the replySpeakMessage call with classify 3003 runs first; any failure in
		// it is printed and ignored so the comment request below still runs.
		try {
			if (LoochaCookie.isLoggedIn()) {
				ProcessorFactory.getProcessor(SpeakMessageService.class).replySpeakMessage(String.valueOf(3003), getPageIndex(), infoId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Integer entityWrapper = null;
		// Comments are posted only for page "0"; for any other page this returns null, and
		// onNetDataLoadFinished then does nothing because the entity is null.
		if (TextUtils.equals(getPageIndex(), "0")) {
			entityWrapper = ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(getPageIndex(), infoId, null, 1, (Class<EntityProcessor>) (Class) NewsService.class, sourceFlag);
		}
		return entityWrapper;
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		if (entityWrapper != null && entityWrapper.getEntity() != null) {
			if (String.valueOf(19).equals(entityWrapper.getStatusCode()) || String.valueOf(2).equals(entityWrapper.getStatusCode())) {
				ToastHelper.showToastWithDuration(getContext(), R.string.space_message_deleted, Toast.LENGTH_SHORT, 1);
				getContext().finish();
			}
			if (entityWrapper.getEntity() != null && (Integer) entityWrapper.getEntity() == 0) {
				getView().showEmptyNews();
			}
		}
	}

	@Override
	public void delete() {
		Bundle bundle = new Bundle();
		bundle.putString("page_index", "1");
		restartLoader(R.id.load_data, bundle, new CommentPageLoader(getContext(), this));
	}

	/**
	 * Posts the comment request for the page held in its Bundle, using infoId and sourceFlag read
	 * from the presenter at load time.
	 */
	static class CommentPageLoader extends HTTPDataLoader<Object, NewsDetailPresenter> {

		public CommentPageLoader(Context context, NewsDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			String pageIndex = getBundleArgs().getString("page_index");
			return ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(pageIndex, getPresenter().infoId, null, 1, (Class<EntityProcessor>) (Class) NewsService.class, getPresenter().sourceFlag);
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
			super.onLoadFinished(loader, data);
			if (getPresenter() != null) {
				// Destroying the loader first lets the next restartLoader with this id build a
				// fresh loader.
				getPresenter().destroyLoader(loader.getId());
				getPresenter().onCommentPageLoaded(data, getBundleArgs().getString("page_index"));
			}
		}

	}

	@Override
	public void setImageFlag(int position, boolean isLastPage) {
		Intent intent = new Intent(getContext(), ActCommentsDetail.class);
		if (!TextUtils.isEmpty(infoId)) {
			intent.putExtra("message_id", infoId);
		}
		intent.putExtra("comment_id", 1);
		intent.putExtra("cacheContent", newsContents);
		intent.putExtra("processor_class", NewsService.class);
		getContext().startActivity(intent);
	}

	/**
	 * Same handling as onNetDataLoadFinished, but reads entityWrapper without a null check, so
	 * CommentPageLoader must deliver a non-null wrapper.
	 */
	public void onCommentPageLoaded(EntityWrapper<Object> entityWrapper, String pageIndex) {
		if (String.valueOf(19).equals(entityWrapper.getStatusCode()) || String.valueOf(2).equals(entityWrapper.getStatusCode())) {
			ToastHelper.showToastWithDuration(getContext(), R.string.space_message_deleted, Toast.LENGTH_SHORT, 1);
			getContext().finish();
		}

		if (entityWrapper.getEntity() != null && (Integer) entityWrapper.getEntity() == 0) {
			getView().showEmptyNews();
		}
	}

	@Override
	public void share() {
		// Not logged in opens the login page instead. Logged in, an item already marked as
		// commended stops here; otherwise the empty view is hidden and PraisePostLoader runs.
		if (LoochaCookie.isLoggedIn()) {
			if (newsContents != null && newsContents.realtimeInfo.isCommended()) {
				return;
			}
			getView().hideEmptyNews();
			Bundle bundle = new Bundle();
			bundle.putString("infoId", infoId);
			// initLoader reuses a loader that already has this id; since PraisePostLoader destroys
			// itself on finish, each later call starts a new request.
			initLoader(R.id.id_post_praise, bundle, new PraisePostLoader(getContext(), this));
		} else {
			CampusActivityManager.startLoginPage(getContext());
		}
	}

	@Override
	public void like() {
		if (!LoochaCookie.isLoggedIn()) {
			CampusActivityManager.startLoginPage(getContext());
			return;
		}
		if (newsContents != null) {
			if (getContext() instanceof ActSlidingFrame) {
				((ActSlidingFrame) getContext()).showCommentText(newsContents.id, newsContents.getMessageType());
			}
		}
	}

	static class PraisePostLoader extends HTTPDataLoader<Void, NewsDetailPresenter> {
		public PraisePostLoader(Context context, NewsDetailPresenter presenter) {
			super(context, presenter);
		}

		/**
		 * Calls markRead for the infoId in its Bundle and returns no data; the result only matters
		 * for loader cleanup.
		 */
		public Void requestPraisePost() throws ConnectException, HttpException, HttpRequestStatusException {
			String infoId = getBundleArgs().getString("infoId");
			ProcessorFactory.getProcessor(NewsService.class).markRead(infoId);
			return null;
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return requestPraisePost();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
			super.onLoadFinished(loader, data);
			if (getPresenter() != null) {
				getPresenter().destroyLoader(loader.getId());
			}
		}
	}

	/**
	 * Created once on first use and reused, so a later call with another position still shows the
	 * dialog built for the first one.
	 */
	private ShareDialogNew shareDialog;

	@Override
	public void selectImage(int position) {
		if (newsContents != null) {
			if (shareDialog == null) {
				shareDialog = ShareDialogFactory.createShareCacheNewsContentsDialog(getContext(), newsContents, position, this);
			}
			shareDialog.show();
		}
	}

	static class DigMessageLoader extends HTTPDataLoader<CacheDigMessage, NewsDetailPresenter> {

		public DigMessageLoader(Context context, NewsDetailPresenter presenter) {
			super(context, presenter);
		}

		/**
		 * Reads infoId and message_type from the Bundle set by favorite() and fetches the dig
		 * result from NewsService.
		 */
		public CacheDigMessage loadDigMessage() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle args = getBundleArgs();
			String infoId = args.getString("infoId");
			int messageType = args.getInt("message_type");
			return ProcessorFactory.getProcessor(NewsService.class).getDigMessage(infoId, messageType);
		}

		@Override
		public CacheDigMessage doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadDigMessage();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<CacheDigMessage>> loader, EntityWrapper<CacheDigMessage> data) {
			getPresenter().onDigMessageLoaded(loader, data);
		}

	}

	@Override
	public void favorite() {
		if (newsContents != null) {
			Bundle bundle = new Bundle();
			bundle.putString("infoId", infoId);
			bundle.putInt("message_type", newsContents.getMessageType());
			restartLoader(R.id.id_dig_message, bundle, new DigMessageLoader(getContext(), this));
		}
	}

	/**
	 * Status "0" with an entity opens the credit dialog; status "19" shows the toast_dig_self
	 * message; any other status shows nothing. The loader is destroyed in every case.
	 */
	public void onDigMessageLoaded(Loader<EntityWrapper<CacheDigMessage>> loader, EntityWrapper<CacheDigMessage> data) {
		if ("0".equals(data.getStatusCode()) && data.getEntity() != null) {
			CacheDigMessage digMessage = data.getEntity();
			showDigCreditDialog(digMessage);
		} else if ("19".equals(data.getStatusCode())) {
			ToastHelper.showTextToast(getContext(), getContext().getString(R.string.toast_dig_self), Toast.LENGTH_SHORT);
		}
		destroyLoader(loader.getId());
	}

	/**
	 * Requires both credit strings; a now_credit of "0" only shows the duplicated toast through
	 * the application context and builds no dialog.
	 */
	private void showDigCreditDialog(final CacheDigMessage digMessage) {
		if (digMessage == null || TextUtils.isEmpty(digMessage.now_credit) || TextUtils.isEmpty(digMessage.all_credit)) {
			return;
		}

		if ("0".equals(digMessage.now_credit)) {
			Context context = LoochaApplication.getInstance().getApplicationContext();
			ToastHelper.showTextToastWithDuration(context, context.getString(R.string.toast_dig_duplicated), Toast.LENGTH_SHORT, 1);
			return;
		}

		List<News> news = digMessage.news;

		// True exactly when newsContents.image_url is empty: empty maps to "3", which matches,
		// while any URL maps to "2". newsContents must be non-null here.
		boolean useTextNews = "3".equals(TextUtils.isEmpty(newsContents.image_url) ? "3" : "2");

		// Root view of the dialog
		View root = null;

		// The text layout has three news slots, the image layout two; extra news items are ignored
		// and slots without an item keep layout defaults and get no click listener.
		if (useTextNews) {
			root = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_credit_info_news, null);

			// Control defines
			TextView textTitleBig = (TextView) root.findViewById(R.id.id_title_big);
			View bigItemView = root.findViewById(R.id.id_left);
			View smallItem1View = root.findViewById(R.id.id_right);
			View smallItem2View = root.findViewById(R.id.id_center);
			TextView bigItemText = (TextView) root.findViewById(R.id.id_text1);
			TextView smallItem1Text = (TextView) root.findViewById(R.id.id_text2);
			TextView smallItem2Text = (TextView) root.findViewById(R.id.id_text3);
			TextView bigItemInfo = (TextView) root.findViewById(R.id.local_data);
			TextView bigItemTime = (TextView) root.findViewById(R.id.id_campus_push_text_big_time);
			TextView smallItem1Time = (TextView) root.findViewById(R.id.id_time_big);
			TextView smallItem2Time = (TextView) root.findViewById(R.id.id_time);
			TextView dialogTitle = (TextView) root.findViewById(R.id.id_title);

			// Set default state
			textTitleBig.setVisibility(View.GONE);
			if (news != null) {
				if (news.size() > 0) {
					News news1 = news.get(0);
					bigItemView.setTag(news1);
					bigItemView.setOnClickListener(newsClickListener);
					bigItemText.setText(news1.title);
					bigItemInfo.setText(news1.summary);
					// news1.time must parse as a long, or Long.parseLong throws
					// NumberFormatException and no dialog is shown.
					bigItemTime.setText(DateUtil.formatTimeAgo(getContext(), Long.parseLong(news1.time)));
				}

				if (news.size() > 1) {
					News news1 = news.get(1);
					smallItem1View.setTag(news1);
					smallItem1View.setOnClickListener(newsClickListener);
					smallItem1Text.setText(news1.title);
					smallItem1Time.setText(DateUtil.formatTimeAgo(getContext(), Long.parseLong(news1.time)));
				}

				if (news.size() > 2) {
					News news1 = news.get(2);
					smallItem2View.setTag(news1);
					smallItem2View.setOnClickListener(newsClickListener);
					smallItem2Text.setText(news1.title);
					smallItem2Time.setText(DateUtil.formatTimeAgo(getContext(), Long.parseLong(news1.time)));
				}
			}

			// The body title formats all_credit into R.string.dig_credit, while the dialog title
			// shows the gain, e.g. now_credit "5" gives "+5".
			dialogTitle.setText(getContext().getString(R.string.dig_credit, digMessage.all_credit));
		} else {
			root = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_credit_info_other, null);

			// Control defines
			TextView textTitleBig = (TextView) root.findViewById(R.id.id_title_big);
			View bigItemView = root.findViewById(R.id.id_title_1);
			View smallItem1View = root.findViewById(R.id.id_title_2);
			LoadableImageView bigItemImage = (LoadableImageView) root.findViewById(R.id.id_image1);
			LoadableImageView smallItem1Image = (LoadableImageView) root.findViewById(R.id.id_image2);
			TextView bigItemText = (TextView) root.findViewById(R.id.id_text1);
			TextView smallItem1Text = (TextView) root.findViewById(R.id.id_text2);
			TextView dialogTitle = (TextView) root.findViewById(R.id.id_title);

			// Set default state
			textTitleBig.setVisibility(View.GONE);
			if (news != null) {
				if (news.size() > 0) {
					News news1 = news.get(0);
					bigItemView.setTag(news1);
					bigItemView.setOnClickListener(newsClickListener);
					bigItemText.setText(news1.title);
					// news1.image is reduced to the text between its last two double quotes before
					// loading.
					final String img = extractLastQuoted(news1.image);
					bigItemImage.load(img);
				}

				if (news.size() > 1) {
					News news1 = news.get(1);
					smallItem1View.setTag(news1);
					smallItem1View.setOnClickListener(newsClickListener);
					smallItem1Text.setText(news1.title);
					String img = extractLastQuoted(news1.image);
					smallItem1Image.load(img);
				}
			}
			dialogTitle.setText(getContext().getString(R.string.dig_credit, digMessage.all_credit));
		}

		// Only the confirm button acts, passing now_credit to
		// CampusCloudDelegate.showCreditAddition; cancel just closes the dialog.
		CustomDialog dialog = new CustomDialog.Builder(getContext()).setContentView(root).setTitle("+" + digMessage.now_credit).setTitleColor(getContext().getResources().getColor(R.color.dialog_money_color)).setIcon(R.drawable.ic_sliding_pane_score)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CampusCloudDelegate.showCreditAddition(getContext(), digMessage.now_credit, null);
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	/**
	 * Returns the text between the last two double quotes. Example: ["a.jpg","b.jpg"] cuts to
	 * ["a.jpg","b.jpg at the last quote, then keeps what follows the previous quote, giving b.jpg.
	 * With one quote, x"y gives x; with no quote, substring(0, -1) throws, which is caught, giving
	 * "".
	 */
	private String extractLastQuoted(String string) {
		if (string == null || "".equals(string)) {
			return "";
		}
		try {
			String tmp = string.substring(0, string.lastIndexOf("\""));
			tmp = tmp.substring(tmp.lastIndexOf("\"") + 1);
			return tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onImageClick(NewsImage data, View view) {
		if (newsContents != null) {
			CacheNewsContents.NewsImageContent newsImageContent = newsContents.images;
			if (newsImageContent != null) {
				List<NewsImage> allimg = newsImageContent.allimg;
				if (allimg != null && !allimg.isEmpty()) {
					ArrayList<String> imgs = new ArrayList<String>();
					int startIndex = 0;
					for (NewsImage newsImg : allimg) {
						String currentImg = newsImg.img;
						if (!TextUtils.isEmpty(currentImg)) {
							imgs.add(currentImg);
							if (TextUtils.equals(currentImg, data.img)) {
								startIndex = imgs.size() - 1;
							}
						}
					}
					if (!imgs.isEmpty()) {
						GalleryLauncher.startGallery(getContext(), view, null, imgs, startIndex, 0, false);
					}
				}
			}
		}
	}

	@Override
	public void setTitle(String valueDisplayText) {
		if (TextUtils.isEmpty(valueDisplayText) && newsContents != null) {
			if (!TextUtils.isEmpty(newsContents.title)) {
				valueDisplayText = newsContents.title + "\n";
			}
			if (!TextUtils.isEmpty(newsContents.content)) {
				valueDisplayText = TextUtils.isEmpty(valueDisplayText) ? newsContents.content : valueDisplayText + newsContents.content;
			}
		}
		if (!TextUtils.isEmpty(valueDisplayText)) {
			valueDisplayText = valueDisplayText.replace(CommonTextUtils.NBSP, "");
			CopyMessageCommand.copyText(getContext(), valueDisplayText);
		}
	}

	@Override
	public void refresh() {

		if (newsContents != null && newsContents.cacheSmallClassify != null) {
			StatisticsAgentUtil.onEvent(getContext(), "E_36_5_1");

			CampusActivityManager.openInfoTarget(getContext(), newsContents.cacheSmallClassify.getType(), newsContents.cacheSmallClassify.getId(), newsContents.cacheSmallClassify.getTemplate(),
					ConvertUtil.returnInt(newsContents.cacheSmallClassify.subcribe) == 1);
		}
	}

	@Override
	public void onShareResult(String channel, Object data) {
		SpaceRealtimeInfo realTimeInfo = new SpaceRealtimeInfo();
		realTimeInfo.share_count = String.valueOf(newsContents.realtimeInfo.getShare_count() + 1);
		realTimeInfo.share_flag = String.valueOf(true);
		SpaceMessage cacheMessage = new SpaceMessage();
		cacheMessage.setId(newsContents.id);
		cacheMessage.realtimeInfo = realTimeInfo;
		ProcessorFactory.getProcessor(NewsService.class).onLoaded(cacheMessage);
	}

	/**
	 * Shared by every news slot of the credit dialog; it opens the tapped item in
	 * ActCampusContentInfoDetail with a minimal cached element, whose id initUIData then uses as
	 * infoId.
	 */
	View.OnClickListener newsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			News news = (News) v.getTag();
			if (news != null) {
				CacheNewsContents cacheNewsContents = new CacheNewsContents();
				cacheNewsContents.id = news.getId();
				cacheNewsContents.setMessageType(ConvertUtil.stringToInt(news.cid));
				cacheNewsContents.setImage_w(news.md_w);
				cacheNewsContents.setImage_h(news.md_h);
				Intent intent = new Intent(getContext(), ActCampusContentInfoDetail.class);
				intent.putExtra("cache_element", cacheNewsContents);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	};

	/**
	 * Loads the item row whose _id is infoId.
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> contentCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (data != null && data.moveToFirst()) {
				// Only the first row that arrives creates newsContents, refreshes and dismisses
				// the loading view; later loads reuse the object and refill it from the cursor.
				if (newsContents == null) {
					newsContents = new CacheNewsContents();
					refreshData();
					getView().dismissDataLoadingView();
				}
				newsContents.fromCursor(data);
				getView().showNewsContents(newsContents, false);
			} else {
				// not cached locally, ask the server whether it still exists
				checkMessageExists();
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.newsContentsQueryUri);
			cursorLoader.setSelection("_id=?");
			cursorLoader.setSelectionArgs(new String[] { infoId });
			return cursorLoader;
		}
	};

	/**
	 * Hot comments for this item: type 1, hot flag 1 and _disabled not 1, sorted by praise count,
	 * then newest first.
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> hotCommentCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Hot comments go to the same appendNews call as the local comment query.
			getView().appendNews(data, false);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.spaceHotCommentQueryUri);
			cursorLoader.setSelection("_replied_msg_id = ? AND _type = ? AND _ishotcomment = ? AND _disabled !=? ");
			cursorLoader.setSelectionArgs(new String[] { infoId, String.valueOf(1), String.valueOf(1), String.valueOf(1) });
			cursorLoader.setSortOrder("_praisecount DESC,_create_time DESC");
			return cursorLoader;
		}
	};

	@Override
	public void jumpToHead(CacheSpeakMessage message) {
		if (TextUtils.equals(message.getClassifyId(), "3003") && TextUtils.equals(String.valueOf(message.getTemplate()), "0")
				|| TextUtils.isEmpty(message.getTag())) {
			EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(3004)));
			return;
		}
		CampusActivityManager.openSpaceLink(getContext(), message.getType(), message.getClassifyId(), message.getTemplate());
	}

	@Override
	public void jumpToDetail(CacheSpeakMessage message) {
		// Finishing happens before the target opens, so it applies to every branch below.
		if (closePageAfterJump) {
			getContext().finish();
		}
		int type = message.getType();
		// Types 1, 2 and 4 go to the message type checks below; type 3 opens a funny test; other
		// types open a web view for template 4 and the message detail otherwise.
		if (type != 1 && type != 2 && type != 4) {
			if (type == 3) {
				CampusActivityManager.openFunnyTest(getContext(), message.msgId, message.getSpaceOwnerId(), message.userId, message.mediaContent.photo_1_url, message.redirect);
			} else if (message.getTemplate() == 4) {
				Intent intent = new Intent(getContext(), ActWebView.class);
				intent.putExtra("intent_url", message.redirect);
				CampusActivityManager.launchIntent(getContext(), intent);
			} else {
				// Each detail opened from here gets the flag "promoteDetail," plus this item's id,
				// e.g. "promoteDetail,42" for infoId "42".
				String closeFlag = "promoteDetail," + infoId;
				CampusActivityManager.openMessageDetailWithFlag(getContext(), message.getMessageType(), message.getSpaceType(), message.msgId, message.getSpaceOwnerId(), message.getMessageId(),
						message.mediaContent.photo_1_url, ConvertUtil.stringToInt(message.mediaContent.photo_1_w), ConvertUtil.stringToInt(message.mediaContent.photo_1_h),
						message.redirect, -1, message.getSpaceOwnerId(), message.isVideo(),
						TextUtils.equals(message.getClassifyId(), String.valueOf(1)) || TextUtils.equals(message.getClassifyId(), String.valueOf(23)),
						message.getClassifyId(), true, closeFlag);
			}
		} else if (message.getMessageType() != 17 && message.getMessageType() != 18 && message.getMessageType() != 15) {
			String closeFlag = "promoteDetail," + infoId;
			CampusActivityManager.openMessageDetailWithFlag(getContext(), message.getMessageType(), message.getSpaceType(), message.msgId, message.getSpaceOwnerId(), message.getMessageId(),
					message.mediaContent.photo_1_url, ConvertUtil.stringToInt(message.mediaContent.photo_1_w), ConvertUtil.stringToInt(message.mediaContent.photo_1_h),
					message.redirect, -1, message.getSpaceOwnerId(), message.isVideo(),
					TextUtils.equals(message.getClassifyId(), String.valueOf(1)) || TextUtils.equals(message.getClassifyId(), String.valueOf(23)),
					message.getClassifyId(), true, closeFlag);
		} else {
			String closeFlag = "promoteDetail," + infoId;
			// Classify "23" takes openCommonDetail, so its first flag is true and its classify-1
			// flag false; other classifies pass their classify id to openCommonDetailWithFlag.
			if (TextUtils.equals(message.getClassifyId(), "23")) {
				CampusActivityManager.openCommonDetail(getContext(), message.msgId,
						TextUtils.equals(message.getClassifyId(), String.valueOf(1)) || TextUtils.equals(message.getClassifyId(), String.valueOf(23)), false,
						TextUtils.equals(message.getClassifyId(), String.valueOf(1)), true, closeFlag);
			} else {
				CampusActivityManager.openCommonDetailWithFlag(getContext(), message.msgId,
						TextUtils.equals(message.getClassifyId(), String.valueOf(1)) || TextUtils.equals(message.getClassifyId(), String.valueOf(23)), message.getClassifyId(), true, closeFlag);
			}
		}
	}

	@Override
	public void jumpToUserProfile(CacheSpeakMessage message) {
		// Word messages open the space link; for others an anony value of 0 opens nothing, and any
		// other value opens the user page with id, name and avatar.
		if (SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(message.getClassifyId()))) {
			CampusActivityManager.openSpaceLink(getContext(), message.getType(), message.getClassifyId(), message.getTemplate());
		} else {
			if (message.anony == 0) {
				return;
			}
			CacheUser cacheUser = new CacheUser(message.userId, message.getName(), message.getAvatar());
			ApplicationUtil.openUserPage(getContext(), cacheUser);
		}
	}

	@Override
	public boolean showHotArea() {
		return false;
	}

	@Override
	public void requestData(String messageId, boolean hasPraised, Class<? extends EntityProcessor> processorClass) {
		Bundle bundle = new Bundle();
		bundle.putString("message_id", messageId);
		bundle.putBoolean("topic_type", hasPraised);
		if (processorClass != null) {
			bundle.putSerializable("processor_class", processorClass);
		}
		restartLoader(R.id.id_praise_message, bundle, new MessageProcessLoader(getContext(), this));
	}

	@Override
	public void onLoadFinished2(Loader loader, EntityWrapper data) {
		// Destroying by id lets the next requestData start a new request; no other use is made of
		// the result.
		destroyLoader(loader.getId());
		if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(64))) {
			return;
		}
	}

	@Override
	public void onShareResult(String id, int position) {

	}

	/**
	 * Related messages: rows whose _flag equals infoId, excluding the row whose _msg_id is infoId
	 * itself.
	 */
	LoaderManager.LoaderCallbacks<Cursor> recommendCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			getView().swapNews(data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ContentUris2.speakMessageQueryUri);
			// With an empty infoId both arguments become "-1", so the selection never gets a null
			// argument.
			String flag = TextUtils.isEmpty(infoId) ? "-1" : infoId;
			cursorLoader.setSelection("_flag=? AND _msg_id !=?");
			cursorLoader.setSelectionArgs(new String[] { flag, flag });
			return cursorLoader;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results go to the Tencent SDK only when a share dialog exists and holds a QQ share
		// object.
		if (shareDialog != null && shareDialog.getQqShare() != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
		}
	}

	@Override
	public void comment(final String commentId) {
		if (LoochaCookie.isLoggedIn()) {
			if (!TextUtils.isEmpty(commentId)) {
				if (TextUtils.isEmpty(infoId)) {
					ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
					return;
				}
				Bundle args = new Bundle();
				args.putString("message_id", infoId);
				args.putString("comment_id", commentId);
				restartLoader(R.id.id_praise_image, args, new PraiseCommentLoader(getContext(), this));
			} else {
				ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
				return;
			}
		} else {
			CampusActivityManager.startLoginPage(getContext());
		}
	}

	/**
	 * Status "0" clears the comment's local rows on the thread pool rather than the UI thread; any
	 * other status shows the failure toast unless the wrapper already handled an alert.
	 */
	private void onPraiseCommentFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, final String commentId) {
		destroyLoader(loader.getId());
		if (TextUtils.equals(data.getStatusCode(), "0")) {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ProcessorFactory.getProcessor(CommentSyncProcessor.class).clearComments(commentId);
				}
			});
		} else if (!data.handleAlert) {
			ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
		}
	}

	static class PraiseCommentLoader extends HTTPDataLoader<Void, NewsDetailPresenter> {
		public PraiseCommentLoader(Context context, NewsDetailPresenter presenter) {
			super(context, presenter);
		}

		/**
		 * Calls deleteComment for the message and comment ids held in the Bundle set by comment().
		 */
		public Void loadPraiseComment() throws ConnectException, HttpException, HttpRequestStatusException {
			String mesageId = getBundleArgs().getString("message_id");
			String commentId = getBundleArgs().getString("comment_id");
			ProcessorFactory.getProcessor(CommentSyncProcessor.class).deleteComment(mesageId, commentId);
			return null;
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadPraiseComment();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
			super.onLoadFinished(loader, data);
			// The comment id is read back from the Bundle so the callback knows which comment's
			// rows to clear.
			String commentId = getBundleArgs().getString("comment_id");
			getPresenter().onPraiseCommentFinished(loader, data, commentId);
		}
	}

	static class MessageStatusLoader extends HTTPDataLoader<Integer, NewsDetailPresenter> {

		public MessageStatusLoader(Context context, NewsDetailPresenter presenter) {
			super(context, presenter);
		}

		/**
		 * Fetches a status count for infoId; checkMessageExists treats -1 or status 19 as a
		 * missing item.
		 */
		public Integer checkMessageStatus() throws ConnectException, HttpException, HttpRequestStatusException {
			String infoId = getBundleArgs().getString("infoId");
			return ProcessorFactory.getProcessor(NewsService.class).getUnreadCount(infoId);
		}

		@Override
		public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return checkMessageStatus();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data) {
			super.onLoadFinished(loader, data);
			if (data != null) {
				int statusCode = ConvertUtil.stringToInt(data.getStatusCode());
				// A null entity counts as 0 here, so only the status code can trigger the toast;
				// the toast is shown before the presenter decides whether to close.
				int entity = data.getEntity() != null ? data.getEntity() : 0;
				if (19 == statusCode || entity == -1) {
					ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.space_message_not_exist), Toast.LENGTH_SHORT, 1);
				}
			}
			// The presenter callback also runs when data is null; it then does nothing beyond
			// destroying the loader.
			if (getPresenter() != null) {
				getPresenter().onMessageStatusLoaded(loader, data);
			}
		}

	}

}
