package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.cachebean.CacheUser;
import java.util.ArrayList;

public interface UserListView extends IViewDataLoading {
    void showUsers(ArrayList<CacheUser> users);
}
