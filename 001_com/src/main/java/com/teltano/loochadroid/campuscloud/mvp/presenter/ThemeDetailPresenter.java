package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.view.View;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SyncFile;
import java.net.ConnectException;

public interface ThemeDetailPresenter<V extends IView> extends BaseViewPresenter<V> {
    void checkTagTip();
    void copyContent(String content);
    CacheSpaceBase createMessage();
    Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException;
    Class<? extends TopicCommentService> getCommentProcessorClass();
    void loadFirstPage();
    void onNetDataLoadFinished(EntityWrapper data);
    void onShareMessage(String messageId);
    void onTagClick(String... key);
    void onThemeClick(CacheTheme theme);
    void openPublisherProfile();
    void openSchoolmateTopics();
    void praiseMessage(String messageId) throws HttpRequestStatusException, ConnectException, HttpException;
    void previewFile(SyncFile file, View view);
    void readIntentExtras();
    void reloadDetail();
    void shareContents(View view);
    void vote(long topicId, long optionId);
}
