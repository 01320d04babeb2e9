package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;

public interface WebViewCommentPresenter<V extends IView> extends BasePresenter<V> {
    void getUploadInfo();
    void loadMore();
    void praiseComment(String commentId);
    void reportComment(CacheSpaceComment comment);
}
