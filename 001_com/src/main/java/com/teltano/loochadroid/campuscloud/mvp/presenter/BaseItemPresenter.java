package com.teltano.loochadroid.campuscloud.mvp.presenter;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.view.IView;

/**
 * Adds no members of its own.
 */
public interface BaseItemPresenter<E extends CacheSpaceBase,V extends IView> extends SpacePresenter<E, V> {
}
