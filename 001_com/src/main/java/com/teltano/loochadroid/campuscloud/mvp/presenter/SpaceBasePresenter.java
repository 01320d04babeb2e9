/*
 * Adds showSpace, which takes the element type E; E must extend CacheSpaceBase.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.view.IView;

public interface SpaceBasePresenter<E extends CacheSpaceBase,V extends IView>  extends SpacePresenter<E,V>{

    public void showSpace(E space);
}
