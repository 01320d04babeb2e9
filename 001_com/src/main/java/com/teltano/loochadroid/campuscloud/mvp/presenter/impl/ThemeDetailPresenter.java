/*
 * Presents the detail screen of a theme. initUIData reads the source type from the intent and
 * starts a cursor loader for the theme row. It then calls likeTheme on ThemeService and starts a
 * second cursor loader for hot comments. The full comment list comes from the getLocalDB*
 * overrides, which the base presenter uses for its query. Praise and share each run in a loader
 * that gets the message id in a bundle, reports back and is destroyed. The comment and input
 * actions either open ActCommentsDetail or a reply view, or send the user to the login page.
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

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCommentsDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceCommentsView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;

public abstract class ThemeDetailPresenter extends MessageDetailPresenter<CacheThemeDetail> {
	protected SmallClassify smallClassify;
	/**
	 * Set only by updatePraiseState from a Boolean entity.
	 */
	protected boolean commended = false;
	/**
	 * Defaults to 12, is replaced by the "_from" intent extra in initUIData, and is forwarded to
	 * ActCommentsDetail.
	 */
	protected int fromType = 12;

	/**
	 * doPraise calls publishTheme with the message id and returns null, so the wrapper's entity is
	 * empty. onPraiseFinished relies only on the status code.
	 */
	static class PraiseLoader extends HTTPDataLoader {
		public PraiseLoader(Context context, ThemeDetailPresenter presenter) {
			super(context, presenter);
		}

		public Void doPraise() throws ConnectException, HttpException, HttpRequestStatusException {
			final String topicId = getBundleArgs().getString("message_id");
			ProcessorFactory.getProcessor(ThemeService.class).publishTheme(topicId);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			if (getPresenter() != null) {
				((ThemeDetailPresenter) getPresenter()).onPraiseFinished(loader, wrapper);
			}
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return doPraise();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			this.onLoadFinished(loader, (EntityWrapper) data);
		}
	}

	/**
	 * Runs hideTheme through loadInBackground rather than as an HTTP task, so no EntityWrapper is
	 * produced. When it finishes, it only destroys itself.
	 */
	static class ShareLoader extends PresenterDataLoader {
		public ShareLoader(Context context, ThemeDetailPresenter presenter) {
			super(context, presenter);
		}

		public Void doShare() {
			final String topicId = getBundleArgs().getString("message_id");
			ProcessorFactory.getProcessor(ThemeService.class).hideTheme(topicId);
			return null;
		}

		@Override
		public Object loadInBackground() {
			return doShare();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			onShareFinished(loader, (Void) data);
		}

		public void onShareFinished(Loader<Void> loader, Void data) {
			if (getPresenter() != null)
				((ThemeDetailPresenter) getPresenter()).destroyLoader(loader.getId());
		}
	}

	/**
	 * Holds the row count of the last local comment query. It stays at its old value when the
	 * cursor is null.
	 */
	private int localCount = 0;

	private LoaderManager.LoaderCallbacks<Cursor> detailLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(Loader loader, Cursor data) {
			handleDetailResult(loader, data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ProviderUris.THEME_DETAIL_URI);
			cursorLoader.setProjection(null);
			cursorLoader.setSelection("_id = ?");
			// The detail row is looked up by primary key, with messageId as the only selection
			// argument.
			cursorLoader.setSelectionArgs(new String[]{messageId});
			return cursorLoader;
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}

		public void handleDetailResult(Loader<Cursor> loader, Cursor data) {
			// Work is done only when there is a first row. The existing element is refilled in
			// place, or created if it is null. The loader is destroyed only after a row has been
			// shown, so an empty result leaves it running.
			if (data != null && data.moveToFirst()) {
				if (element == null) {
					element = new CacheThemeDetail();
				}
				element.fromCursor(data);
				getView().showSentMessage(element);
				destroyLoader(loader.getId());
			}
		}
	};

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			fromType = intent.getIntExtra("_from", 12);
		}
		// The detail query starts before the like call and the hot-comment query. All three are
		// keyed on messageId, which the base initUIData call above is expected to provide.
		restartLoader(R.id.id_topic_db, null, detailLoaderCallbacks);
		ProcessorFactory.getProcessor(ThemeService.class).likeTheme(messageId);
		restartLoader(R.id.id_hot_comment, null, hotCommentLoaderCallbacks);
	}

	protected LoaderManager.LoaderCallbacks<Cursor> hotCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(Loader loader, Cursor data) {
			handleHotCommentResult(loader, data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ProviderUris.HOT_COMMENT_URI);
			// The arguments are in placeholder order: flag 0, replies to this message, hot flag 1,
			// and disabled not equal to 1. The results are sorted by praise count, and then newest
			// first.
			cursorLoader.setSelection("_flag = ? AND _replied_msg_id = ? AND _ishotcomment=? AND _disabled !=? ");
			cursorLoader.setSelectionArgs(new String[]{
					String.valueOf(0),
					messageId, String.valueOf(1),String.valueOf(1)});
			cursorLoader.setSortOrder("_praisecount DESC,_create_time DESC");
			return cursorLoader;
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}

		public void handleHotCommentResult(Loader<Cursor> loader, Cursor data) {
			getView().appendComments(data,false);
		}
	};

	@Override
	public String currentText() {
		// Resolve the publisher id before the base text is built
		if (element.getMessage_content().getMContentByType(0) != null) {
			// Content of type 0 takes priority as the publisher id. Otherwise the cached publisher
			// id is used only when the element's publisher id is not "0". In every other case,
			// publisherId keeps its earlier value.
			publisherId = element.getMessage_content().
					getMContentByType(0).getItem();
		} else if (!TextUtils.equals(element.getPublisher().publisher_id, String.valueOf(0))) {
			publisherId = element.getCache_content().publisher.publisher_id;
		}
		return super.currentText();
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return ProviderUris.THEME_COMMENT_URI;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// Together with the arguments and sort order below, this selects every comment with flag 0
		// that replies to this message, newest first.
		return "_flag = ? AND _replied_msg_id = ?";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[]{String.valueOf(0), messageId};
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_create_time DESC ";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().showCursor(cursor,false);
		if (cursor != null) {
			localCount = cursor.getCount();
		}
	}

	@Override
	public void setInputModeFlag(int inputMode, boolean showReset) {
		// Both parameters are ignored. Extras that are optional are added only when they are
		// present, so ActCommentsDetail has to handle any of them being absent.
		Intent intent = new Intent(getContext(), ActCommentsDetail.class);
		intent.putExtra("_from", fromType);
		intent.putExtra("type_detail", detailType);
		if (smallClassify != null) {
			intent.putExtra("store_send_info", smallClassify);
		}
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

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {

	}

	public void updatePraiseState(EntityWrapper<Object> wrapper) {
		// A non-Boolean or null entity leaves commended unchanged. If commended is then true,
		// showError is called with an empty string.
		if (wrapper.getEntity() != null && wrapper.getEntity() instanceof Boolean) {
			commended = (Boolean) wrapper.getEntity();
			getView().setEditable(commended);
		}
		if (commended) {
			getView().showError("");
		}
	}

	@Override
	public void onShareResult(String attr, Object value) {
		Bundle bundle = new Bundle();
		bundle.putString("message_id", messageId);
		// attr and value are ignored. Every share result starts the same hideTheme loader for this
		// message.
		restartLoader(R.id.id_share_complete, bundle, new ShareLoader(getContext(), this));
	}

	@Override
	public void showComment(CacheComment cacheComment) {
		if (LoochaCookie.isLoggedIn()) {
			// When logged in, nothing happens unless the element is loaded and the context is an
			// ActSlidingFrame.
			if (element != null && getContext() instanceof ActSlidingFrame) {
				((ActSlidingFrame) getContext()).showCommentReply(element,cacheComment);
			}
		} else {
			CampusActivityManager.startLoginPage(getContext());
		}
	}

	@Override
	public void refreshInput() {
		// If the login or campus check fails, the method stops before the view changes or any
		// loader starts.
		if (!ensureLoggedInAndCampus()) {
			return;
		}
		getView().showEmptyView();
		Bundle bundle = new Bundle();
		bundle.putString("message_id", messageId);
		restartLoader(R.id.id_praise, bundle, new PraiseLoader(getContext(), this));
	}

	public void onPraiseFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
		destroyLoader(loader.getId());
		// The displayed count is the cached commended_count plus one, for example 5 shows as 6.
		// The cached value itself is not changed, so a second success still shows 6.
		if (TextUtils.equals(data.getStatusCode(), "0")) {
			if (element != null && element.getRealtime_info() != null) {
				getView().setCommentCount(element.getRealtime_info().getCommended_count() + 1, true);
			}
		}
	}

	@Override
	public void shareComment(CacheComment cacheComment) {
		cacheComment.setUploadInfo(element);
		if(smallClassify!=null){
			// The classify id is parsed from the string id with ConvertUtil and set only when
			// smallClassify is present. The comment is then handed to CommentReportAction as the
			// "cache_element" extra.
			cacheComment.spaceInfo.classifyId = ConvertUtil.stringToLong(smallClassify.getId());
		}
		Intent intent = new Intent();
		intent.putExtra("cache_element", cacheComment);
		new CommentReportAction().handleIntent(intent, getContext(), null);
	}

	@Override
	public void showThemeComment(CacheThemeComment cacheComment) {
		if (LoochaCookie.isLoggedIn()) {
			getView().showThemeReply(element,cacheComment);
		} else {
			CampusActivityManager.startLoginPage(getContext());
		}
	}

}
