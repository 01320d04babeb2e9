package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface FriendFilterPresenter<V extends IView> extends BaseViewPresenter<V> {
    boolean isEmpty();
    boolean isLoading();
    void search(String searchWord);
    void setEmpty(boolean selectable);
    void setLoading(boolean isOnline);
}
