/*
 * Opens the friend selector as soon as the screen starts, then finishes the screen when the
 * selector returns. Only a RESULT_OK result with request code 19 and non-null data is passed back
 * to the caller. The group id and name are read from the launch intent.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.campuscloud.mvp.presenter.SimpleListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.SimpleLoadingView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class GroupChatSelectPresenter<V extends SimpleLoadingView> extends BasePresenter2<V> implements
        SimpleListPresenter2<V> {

    @Override
    public void initUIData() {
        super.initUIData();
        groupId = getContext().getIntent().getStringExtra("group_Id");
        groupName = getContext().getIntent().getStringExtra("group_name");
        CampusActivityManager.openFriendSelector((Activity) getContext(), 50, null,false,false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code or request code closes the screen without a result. An OK result
        // for request 19 with null data leaves the screen open.
        if (resultCode != Activity.RESULT_OK || 19 != requestCode){
            getContext().finish();
        }else if (data != null){
            getContext().setResult(Activity.RESULT_OK, data);
            getContext().finish();
        }
    }

    private String groupId;
    private String groupName;

}
