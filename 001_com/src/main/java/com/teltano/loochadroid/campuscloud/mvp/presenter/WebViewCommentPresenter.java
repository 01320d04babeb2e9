package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;

public interface WebViewCommentPresenter<V extends IView> extends BasePresenter<V> {
    /*CHECK*/ void getUploadInfo();
    /*CHECK*/ void loadMore();
    /*CHECK*/ void praiseComment(String arg0);
    /*CHECK*/ void reportComment(CacheSpaceComment arg0);
}
