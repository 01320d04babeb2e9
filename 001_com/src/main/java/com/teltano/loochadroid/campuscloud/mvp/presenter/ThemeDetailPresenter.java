package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.view.View;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SyncFile;
import java.net.ConnectException;

public interface ThemeDetailPresenter<V extends IView> extends BaseViewPresenter<V> {
    void checkTagTip();
    void copyContent(String content);
    Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException;
    void onNetDataLoadFinished(EntityWrapper data);
    void onShareMessage(String messageId);
    void onTagClick(String... key);
    void onThemeClick(CacheTheme theme);
    void openPublisherProfile();
    void openSchoolmateTopics();
    void previewFile(SyncFile file, View view);
    void shareContents(View view);
    void vote(long topicId, long optionId);
}
