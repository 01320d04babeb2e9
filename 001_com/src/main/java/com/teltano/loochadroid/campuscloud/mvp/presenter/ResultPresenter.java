/*
 * Presenter bound to a FragmentActivity that receives a raw Loader, an untyped EntityWrapper
 * result and an Object command. The raw types let this one method take loaders of any result type.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface ResultPresenter<V extends IView> extends IPresenter<FragmentActivity,V>{
    public void onResult(Loader loader,EntityWrapper result,Object command);
}
