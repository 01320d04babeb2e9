/*
 * Presenter for a theme message detail page and its comment list, built on ListDataPresenter.
 * readIntentExtras takes the source code and an optional cached theme from the launching intent,
 * then initUIData calls ThemeService.likeTheme for the message id. Each page load asks
 * TopicCommentService for the message's classify data; status "2" closes the page, otherwise the
 * returned SmallClassify is kept in classify and sent to the view, where openSmallClassify later
 * reads it. The remaining methods preview files in a gallery, copy text, collect the message and
 * handle the collect loader's result.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageIdPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeCommentView;
import com.teltano.loochadroid.campuscloud.task.MessageCollectLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;
import java.util.ArrayList;

public class MessageDetailPresenter4 extends ListDataPresenter<CacheThemeDetail, CacheThemeComment, ThemeCommentView> implements
		VoidResultPresenter<ThemeCommentView>, ThemeViewPresenter<ThemeCommentView> {
	/**
	 * Source code sent with each comments request; 12 is used when the intent has no "_from"
	 * extra.
	 */
	private int from = 12;
	/**
	 * Caches only a positive collect check: once true it is never queried again, while a false
	 * result is queried again on each call.
	 */
	private boolean collected = false;

	@Override
	protected CacheThemeDetail createMessage() {
		return newCacheThemeDetail();
	}

	@Override
	public void initUIData() {
		super.initUIData();
		ProcessorFactory.getProcessor(ThemeService.class).likeTheme(messageId);
	}

	@Override
	protected void readIntentExtras() {
		// The superclass read runs only when an intent exists. A "cache_element" theme replaces
		// message with its detail and supplies messageId only when messageId is still empty after
		// the superclass read.
		Intent intent = getContext().getIntent();
		if (intent != null) {
			super.readIntentExtras();
			from = intent.getIntExtra("_from", 12);
			CacheTheme mCacheTheme = (CacheTheme) intent.getSerializableExtra("cache_element");
			if (mCacheTheme != null) {
				message = mCacheTheme.getCacheThemeDetail();
				if (TextUtils.isEmpty(messageId))
					messageId = mCacheTheme.messageId;
			}
		}
	}

	protected CacheThemeDetail newCacheThemeDetail() {
		return new CacheThemeDetail();
	}

	@Override
	protected Class<? extends TopicCommentService> getCommentProcessorClass() {
		return TopicCommentService.class;
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return ProcessorFactory.getProcessor(TopicCommentService.class).getTopicSmallClassify(messageId, getPageIndex(), from, sourceFlag);
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper value) {
		super.onNetDataLoadFinished(value);
		// After the toast, unlikeTheme and restoreSpeakMessage(messageId, "1") run, and finish is
		// posted 1500 ms later through a Handler created on the calling thread.
		if (TextUtils.equals(value.getStatusCode(), String.valueOf(2))) {
			/* the message is gone: drop the local copies and close the page */
			ToastHelper.showToastWithDuration(getContext(), R.string.space_message_has_deleted, 0, Toast.LENGTH_LONG);
			ProcessorFactory.getProcessor(ThemeService.class).unlikeTheme(messageId);
			ProcessorFactory.getProcessor(SpeakMessageService.class).restoreSpeakMessage(messageId, String.valueOf(1));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getContext().finish();
				}
			}, 1500);
		} else {
			Object entity = value.getEntity();
			// The instanceof test also rejects null, so any other entity leaves the previous
			// classify and the view as they were.
			if (entity != null && entity instanceof SmallClassify) {
				classify = (SmallClassify) entity;
				getView().setClassify(classify);
			}
		}
	}

	@Override
	public void onShareMessage(String messageId) {
		ProcessorFactory.getProcessor(ThemeService.class).hideTheme(messageId);
	}

	@Override
	protected void praiseMessage(String messageId) throws HttpRequestStatusException, ConnectException, HttpException {
		ProcessorFactory.getProcessor(ThemeService.class).publishTheme(messageId);
	}

	@Override
	public void showFilePreview(SyncFile syncFile, View view) {
		if (message != null) {
			MessageContent mMessageContent = message.getMessage_content();
			if (mMessageContent != null) {
				MContents mMContents = mMessageContent.mMContents;
				if (mMContents != null && mMContents.contentList != null) {
					if (!mMContents.contentList.isEmpty()) {
						ArrayList<CacheFile> cacheFiles = new ArrayList<>();
						int index = 0;
						for (MContent mContent : mMContents.contentList) {
							int type = ConvertUtil.stringToInt(mContent.getType());
							if (7 == type) {
								SyncFile mSyncFile;
								if ((mSyncFile = (SyncFile) mContent.getBase()) != null) {
									int mSyncType = ConvertUtil.stringToInt(mSyncFile.type);
									if (3 == mSyncType ||
											5 == mSyncType) {
										CacheFile mCacheFile = new CacheFile(mSyncFile.local_uri, mSyncFile);
										cacheFiles.add(mCacheFile);
										if (TextUtils.equals(mCacheFile.syncFile.file_id, syncFile.file_id)) {
											index = cacheFiles.size() -1;
										}
									}
								}
							} else if (34 == type) {
								cacheFiles.add(CacheFile.createLocalCacheFile(mContent.getMessage(), 3, null));
							}
						}
						// The gallery opens only when at least one entry qualified.
						if (!cacheFiles.isEmpty()) {
							GalleryLauncher.startGallery(getContext(), view, cacheFiles, null, index, 0, true);
						}
					}
				}
			}
		}
	}

	@Override
	public CacheThemeDetail getThemeDetail() {
		return message;
	}

	@Override
	public void copyMessageText(String text) {
		// An empty text falls back to the theme's text_message; NBSP characters are removed, and
		// nothing is copied if the text is still empty.
		if (TextUtils.isEmpty(text) && getThemeDetail() != null) {
			text = getThemeDetail().getMessage_content().text_message;
		}
		if (!TextUtils.isEmpty(text)) {
			text = text.replace(CommonTextUtils.NBSP, "");
			CopyMessageCommand.copyText(getContext(), text);
		}
	}

	@Override
	public void openSmallClassify() {
		// Uses the classify stored by onNetDataLoadFinished; a subscribe value of 1 is passed as
		// true.
		StatisticsAgentUtil.onEvent(getContext(), "");
		CampusActivityManager.openInfoTarget(getContext(), classify.type,
				ConvertUtil.stringToLong(classify.getId()), classify.template, ConvertUtil.returnInt(classify.subscribe) == 1);
	}

	@Override
	public boolean checkCollected(String message_id) {
		if (!collected) {
			collected = ProcessorFactory.getProcessor(SpaceMessageIdPresenter.class).isCollected(message_id);
		}
		return collected;
	}

	@Override
	public void collectMessage() {
		// When not yet collected, starts MessageCollectLoader with the message id under "_msg_id"
		// and this presenter as its VoidResultPresenter; otherwise only a toast is shown.
		if (!checkCollected(getThemeDetail().getMessage_id())) {
			Bundle args = new Bundle();
			args.putString("_msg_id", getThemeDetail().getMessage_id());
			restartLoader(R.id.id_start_collect, args, new MessageCollectLoader(getContext(), this));
		} else {
			ApplicationUtil.showToast(getContext().getString(R.string.str_collected));
		}
	}

	@Override
	public void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
		// Destroys the loader by id first. Commenting is enabled only for status "0", and a null
		// result leaves the view unchanged.
		destroyLoader(loader.getId());
		if(result != null) {
			getView().setCommentEnabled(TextUtils.equals(result.getStatusCode(), "0"));
		}
	}
}
