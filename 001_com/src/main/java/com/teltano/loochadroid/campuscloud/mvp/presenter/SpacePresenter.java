package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

/**
 * E fixes the CacheSpaceBase subtype that current returns, while SpaceValueCallback gets the base
 * type.
 */
public interface SpacePresenter<E extends CacheSpaceBase,V extends IView> extends ViewBoundPresenter<V> {
    interface SpaceValueCallback {
        void onValue(CacheSpaceBase space);
    }
    void load();
    void selectIndex(int index);
    void setListener(SpaceValueCallback listener);
    /**
     * Checks a text value and returns the result as a boolean.
     */
    boolean isValid(String text);
    E current();
    void save();
    void show();
    void hide();
    void delete();
    String name();
}
