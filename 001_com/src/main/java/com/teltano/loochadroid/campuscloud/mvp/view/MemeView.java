package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.RecommendUser;
import java.util.List;

public interface MemeView extends IViewDataLoading {
    void scrollToFirst();
    void showUsers(List<RecommendUser> users, boolean append);
}
