package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.ArrayList;

/**
 * The report of users: shows the reported users.
 */
public interface ComplaintView extends IViewDataLoading {
    void showAvatars(ArrayList<UserEntity> users);
}
