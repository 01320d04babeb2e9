/*
 * Declares a view-bound presenter over spaces of type E that loads, selects by index and returns
 * the current space and its name. It also saves, shows, hides and deletes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface SpacePresenter<E extends CacheSpaceBase,V extends IView> extends ViewBoundPresenter<V> {
    interface SpaceValueCallback {
        /**
         * Receives the base CacheSpaceBase type rather than E, so a listener must cast to reach
         * subtype members.
         */
        void onValue(CacheSpaceBase space);
    }
    void load();
    void selectIndex(int index);
    void setListener(SpaceValueCallback listener);
    /**
     * Returns whether the message with this id is collected.
     */
    boolean isCollected(String messageId);
    E current();
    void save();
    void show();
    void hide();
    void delete();
    String name();
}
