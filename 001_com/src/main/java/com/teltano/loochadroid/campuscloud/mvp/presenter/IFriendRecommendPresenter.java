package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.net.Uri;

public interface IFriendRecommendPresenter<V extends IView> extends BaseViewPresenter<V> {
    void onContentChange(Uri uri);
    void onNetworkStateChanged();
    void onViewClick(int viewId);
}
