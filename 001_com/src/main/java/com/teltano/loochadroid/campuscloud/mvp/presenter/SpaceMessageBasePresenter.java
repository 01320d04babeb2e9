/*
 * Only narrows SpacePresenter's element type to CacheSpaceMessage; it adds no members.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.view.IView;

public interface SpaceMessageBasePresenter<E extends CacheSpaceMessage,V extends IView> extends SpacePresenter<E,V> {
}
