/*
 * Presenter for any Context subtype C that shows one cached space message and binds an Android
 * View according to its int item view type.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface SpaceMessagePresenter<C extends Context,V extends IView> extends IPresenter<C,V> {
    public void showMessage(CacheSpaceMessage message);
    public void bindItem(int itemViewType,View view);
}
