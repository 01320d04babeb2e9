/*
 * Extends ShareInfoPresenter with an id submission call and a keyword load call.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.IdList;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface IdListPresenter2<V extends IView> extends ShareInfoPresenter<V> {

    /**
     * Takes an untyped List of Object, so element types are not checked at compile time.
     */
    public void submitIds(List<Object> items, IdList idList, String desc);

    public void loadKeyword(String keyword);
}
