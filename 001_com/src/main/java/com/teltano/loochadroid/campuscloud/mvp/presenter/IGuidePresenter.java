package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.model.server.IdList;
import java.util.ArrayList;

public interface IGuidePresenter<V extends IView> extends BaseViewPresenter<V> {
    void addIds(int type, ArrayList<String> ids);
    void clear();
    void load();
    void setIds(IdList ids);
}
