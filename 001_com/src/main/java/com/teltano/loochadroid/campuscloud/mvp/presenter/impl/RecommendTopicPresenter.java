/*
 * Presents a topic detail screen on top of ThemeDetailPresenter, with a flag that picks the value
 * 23 or 1 for service calls and launched screens. initUIData reads the flag and options from the
 * launching intent, then starts a cursor loader that feeds related local messages to the view.
 * Network loads fetch a SmallClassify whose id resets the flag and whose name is shown by the
 * view. FirstPageTopicLoader and RelevantTopicsLoader run extra HTTP requests and destroy
 * themselves when done; only the first reports back, through handleResponse.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTagTopicList;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.ui.ActSchoolmateTopicsList;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

public class RecommendTopicPresenter extends ThemeDetailPresenter {
    /**
     * When true, 23 is used instead of 1 in requests and launched screens. It is set from the
     * intent's type_detail and later from the loaded SmallClassify id.
     */
    boolean schoolmateMode = false;

    @Override
    public void initUIData() {
        Intent result = getContext().getIntent();
        if (result != null) {
            // Defaults to true, so the empty view is hidden only when the extra is explicitly
            // false.
            boolean isTapEnable = result.getBooleanExtra("tag", true);
            if (!isTapEnable) {
                getView().hideEmptyView();
            }
            int cmdType = result.getIntExtra("type_detail", 1);
            // type_detail defaults to 1, and only the value 2 turns the flag on.
            schoolmateMode = (cmdType == 2);
        }
        super.initUIData();
        // Starts the local cursor query defined in loaderCallbacks.
        restartLoader(R.id.id_recommend_tag, null, loaderCallbacks);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        try {
            if (LoochaCookie.isLoggedIn()) {
                ProcessorFactory.getProcessor(SpeakMessageService.class).replySpeakMessage(String.valueOf(schoolmateMode ?
                        23 : 1), getPageIndex(), messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.equals(getPageIndex(), "0")) {
            return ProcessorFactory.getProcessor(TopicCommentService.class).getTopicSmallClassify(messageId, getPageIndex(),
                    fromType, sourceFlag);
        } else {
            return null;
        }
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        if ((entityWrapper != null && (entityWrapper.getEntity() instanceof SmallClassify))) {
            this.smallClassify = (SmallClassify) entityWrapper.getEntity();
            schoolmateMode = TextUtils.equals(smallClassify.getId(), String.valueOf(23));
            if (!TextUtils.isEmpty(smallClassify.name)) {
                getView().showError(smallClassify.name);
            }
        }
    }

    @Override
    public void loadMoreComments() {
        if (commended == false) {
            Bundle bundle = new Bundle();
            bundle.putString("page_index", "1");
            restartLoader(R.id.load_data, bundle, new FirstPageTopicLoader(getContext(), this));
        }
    }

    /**
     * entityWrapper is dereferenced directly, so it must not be null.
     */
    public void handleResponse(EntityWrapper<Object> entityWrapper) {
        updatePraiseState(entityWrapper);
        // For status "2", the local theme and message are updated, a toast is shown, and the
        // screen closes after 1.5 s. hideLoading still runs below.
        if (TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(2))) {
            ToastHelper.showToastWithDuration(getContext(), R.string.space_message_has_deleted, 0, 1);
            ProcessorFactory.getProcessor(ThemeService.class).unlikeTheme(messageId);
            ProcessorFactory.getProcessor(SpeakMessageService.class).restoreSpeakMessage(messageId, String.valueOf(1));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getContext().finish();
                }
            }, 1500);
        } else if (entityWrapper.getEntity() instanceof SmallClassify) {
            // Any other status whose entity is a SmallClassify updates the flag and shows the
            // name, exactly as onNetDataLoadFinished does.
            this.smallClassify = (SmallClassify) entityWrapper.getEntity();
            schoolmateMode = TextUtils.equals(smallClassify.getId(), String.valueOf(23));
            if (!TextUtils.isEmpty(smallClassify.name)) {
                getView().showError(smallClassify.name);
            }
        }
        getView().hideLoading();
    }

    @Override
    public void hideKeyboard() {
        Intent intent = new Intent(getContext(), ActSchoolmateTopicsList.class);
        intent.putExtra("infoId",
                String.valueOf(schoolmateMode ? 23 : 1));
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void setTexts(String... text) {
        Intent intent = new Intent(getContext(), ActTagTopicList.class);
        intent.putExtra("tag", text[0]);
        intent.putExtra("message_id", messageId);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void setRange(long messageId, long voteId) {
        boolean isLogin = !"0".equals(LoochaCookie.getLoochaUserId());
        if (!isLogin) {
            CampusActivityManager.startLoginPage(getContext());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("message_id", "" + messageId);
            bundle.putString("vote_id", "" + voteId);
            restartLoader(R.id.relevant_topics, bundle, new RelevantTopicsLoader(getContext(), this));
        }
    }

    /**
     * Selects local speak messages whose _flag equals the message id, excluding the row whose
     * _msg_id is that id. An empty id is replaced by "-1" in both places.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.speakMessageQueryUri);
            String flag = TextUtils.isEmpty(messageId) ? "-1" : messageId;
            cursorLoader.setSelection("_flag=? AND _msg_id !=?");
            cursorLoader.setSelectionArgs(new String[]{flag, flag});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor c) {
            onCursorLoaded(cursorLoader, c);
        }

        public void onCursorLoaded(Loader<Cursor> cursorLoader, Cursor c) {
            // Each new cursor is handed to the view to swap in.
            getView().swapComments(c);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Fetches the SmallClassify for the page index in the loader's bundle and routes it to
     * handleResponse.
     */
    static class FirstPageTopicLoader extends HTTPDataLoader<Object, RecommendTopicPresenter> {
        public FirstPageTopicLoader(Context context, RecommendTopicPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            String index = getBundleArgs().getString("page_index");
            return ProcessorFactory.getProcessor(TopicCommentService.class).getTopicSmallClassify(getPresenter().messageId, index,
                    getPresenter().fromType, getPresenter().sourceFlag);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                // The loader is destroyed after its one result; a later loadMoreComments call
                // starts a new one.
                getPresenter().destroyLoader(loader.getId());
                getPresenter().handleResponse(data);
            }
        }
    }

    /**
     * Asks the comment service for a count for the given message and vote ids. The result only
     * reaches the base onLoadFinished, and the loader is then destroyed.
     */
    static class RelevantTopicsLoader extends HTTPDataLoader<Integer, RecommendTopicPresenter> {
        public RelevantTopicsLoader(Context context, RecommendTopicPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchRelevantTopics();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().destroyLoader(loader.getId());
            }
        }

        public Integer fetchRelevantTopics() throws ConnectException, HttpException, HttpRequestStatusException {
            // Reads the two string ids that setRange put in the bundle.
            Bundle arg = getBundleArgs();
            String messageId = arg.getString("message_id");
            String voteId = arg.getString("vote_id");
            return ProcessorFactory.getProcessor(TopicCommentService.class).countTopicComments(messageId, voteId);
        }
    }
}
