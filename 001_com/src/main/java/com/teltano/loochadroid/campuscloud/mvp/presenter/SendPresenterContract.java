package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheUser;

/**
 * The send editor of a chat with one user: reset forgets the receiver, setUser names the next one.
 */
public interface SendPresenterContract extends ContextUserPresenter {

    default void reset() {
        hideDialog();
    }

    default void setUser(CacheUser user) {
        showUser(user);
    }
}
