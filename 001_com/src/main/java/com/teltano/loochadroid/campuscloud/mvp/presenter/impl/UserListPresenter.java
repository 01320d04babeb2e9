/*
 * Shows the list of users passed to the starting activity under the "cache_user" extra, and shows
 * nothing when the extra is absent.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import java.util.ArrayList;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.mvp.view.UserListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UserListContract;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class UserListPresenter extends BasePresenter2<UserListView>
                               implements UserListContract<UserListView>{
    @Override
    public void initUIData() {
        super.initUIData();
        // The sender must put a serializable ArrayList of CacheUser under this key; the cast is
        // unchecked.
        @SuppressWarnings("unchecked")
        ArrayList<CacheUser> cacheUsers = (ArrayList<CacheUser>)
                getContext().getIntent().getSerializableExtra("cache_user");
        if (cacheUsers != null) {
            getView().showUsers(cacheUsers);
        }
    }
}
