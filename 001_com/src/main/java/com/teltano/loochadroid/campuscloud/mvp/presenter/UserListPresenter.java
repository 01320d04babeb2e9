/*
 * List-loading presenter that adds text filtering and a call to add a user with a description and
 * items.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

import java.util.ArrayList;

public interface UserListPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {
    public void filterBy(String text);

    /**
     * Takes an untyped ArrayList of Object plus a boolean expand flag.
     */
    public void addUserList(CacheUser user, String description, ArrayList<Object> items, boolean expand);

}
