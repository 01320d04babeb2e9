/*
 * Presenter contract over a plain Context that is itself a View click listener and takes both the
 * CacheUser and a flag saying whether clicks are enabled.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface UserClickPresenter<V extends IView> extends View.OnClickListener,IPresenter<Context,V>{
    public void setUser(CacheUser cacheUser);
    public void setClickable(boolean isClickable);
}
