package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheGroup;
import java.util.List;

public interface IGroupSelectPresenter<V extends IView> extends BaseViewPresenter<V> {
    List<String> getGroupNames();
    void setGroupSelection(boolean isSelected, CacheGroup group);
}
