package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MemeGroupPresenter;
import com.teltano.loochadroid.campuscloud.mvp.processor.SpeakMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeGroupView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.AdapterMemeAnswer;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

/**
 * The meme school's questions and their answers (the posts of types 40001609 and 40001610 of the
 * school of "school_group_id"), newest first; a post opens its page, an avatar its user.
 */
public class ActMemeAnswer extends ActSlidingPullToRefreshListView<MemeGroupPresenter<MemeGroupView>, ListView>
        implements MemeGroupView, AdapterMemeAnswer.OnActionListener {

    PullToRefreshListView pullListView;
    AdapterMemeAnswer adapter;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        adapter = new AdapterMemeAnswer(this);
        adapter.setListener(this);
        pullListView.setAdapter(adapter);
        return pullListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_pull_refresh_list_without_divider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText((CharSequence) getString(R.string.str_meme_answer));
        setPresenter(new AnswerPresenter());
        loadData();
    }

    @Override
    public void setCursor(Cursor result) {
        adapter.changeCursor(result);
    }

    @Override
    public void showBanner(String url) {
    }

    @Override
    public void onMessageClick(CacheSpeakMessage message) {
        CampusActivityManager.openMessageDetail(this, message.getMessageType(), message.getSpaceType(), message.msgId,
                message.getSpaceOwnerId(), message.getMessageId(), message.mediaContent.photo_1_url,
                ConvertUtil.stringToInt(message.mediaContent.photo_1_w),
                ConvertUtil.stringToInt(message.mediaContent.photo_1_h), message.redirect, -1, message.userId,
                message.isVideo(), false);
    }

    @Override
    public void onAvatarClick(CacheSpeakMessage message, boolean isFirst) {
        if (message != null && !message.isAnonymous()) {
            Intent intent = new Intent(this, AppDelegate.getInstance().getTopicActivity());
            intent.putExtra("cache_user", new CacheUser(message.userId, message.getName(), message.getAvatar()));
            CampusActivityManager.launchIntent(this, intent);
        }
    }

    /**
     * The answers of the school: synced a page at a time, listed from the meme table.
     */
    static class AnswerPresenter extends BasePresenter3<MemeGroupView> implements MemeGroupPresenter<MemeGroupView> {
        String schoolGroupId;

        @Override
        public void initUIData() {
            Intent intent = getContext().getIntent();
            if (intent != null) {
                schoolGroupId = intent.getStringExtra("school_group_id");
            }
            super.initUIData();
        }

        @Override
        public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(SpeakMessageProcessor.class).syncAnswerSpeaks(getPageIndex(), schoolGroupId);
        }

        @Override
        public void onNetDataLoadFinished(EntityWrapper<Object> entity) {
            if (entity != null && TextUtils.equals(getPageIndex(), "0")) {
                getView().showBanner((String) entity.getEntity());
            }
        }

        @Override
        public Uri getLocalDBQueryUri() {
            return FeatureUris.memeSecondaryQuery;
        }

        @Override
        public String getLocalDBQuerySelection() {
            return "_school_group_id=? AND (_mtype=? OR _mtype=?)";
        }

        @Override
        public String[] getLocalDBQuerySelectionArgs() {
            return new String[]{schoolGroupId, String.valueOf(40001609), String.valueOf(40001610)};
        }

        @Override
        public String getLocalDBQuerySortOrder() {
            return "_time DESC ";
        }

        @Override
        public void onLocalDBQueryFinished(Cursor cursor) {
            getView().setCursor(cursor);
        }

        @Override
        public void handleTitleButtonClick(int buttonId) {
        }
    }
}
