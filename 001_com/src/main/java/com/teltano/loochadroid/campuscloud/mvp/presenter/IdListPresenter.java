/*
 * Presenter for a FirstSightLoverView that holds string ids: it sets them whole from an IdList,
 * adds a list starting at a position, clears them, and loads on demand.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.FirstSightLoverView;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.mvp.presenter.BaseViewPresenter;

import java.util.ArrayList;

public interface IdListPresenter<V extends FirstSightLoverView> extends BaseViewPresenter<V> {
    void setIds(IdList list);
    void addIds(int startpos, ArrayList<String> list);
    void load();
    void clear();
}
