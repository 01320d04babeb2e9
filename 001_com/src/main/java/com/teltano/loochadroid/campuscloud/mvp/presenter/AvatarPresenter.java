package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

/**
 * Shows one user's avatar in any context; a click on the avatar opens the user's profile.
 */
public interface AvatarPresenter<V extends IView> extends IPresenter<Context, V>, View.OnClickListener {
    void setClickable(boolean flag);
    void setUser(CacheUser user);
    void refreshView();
}
