/*
 * Marks a screen as a replay when there is no intent or its "rtmp_url" extra is empty, and on
 * setup clears the room info shown.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

public class LiveReplayPresenter extends CampusLiveOnPresenter {

    @Override
    public boolean isReplayMode() {
        Intent intent = getContext().getIntent();
        if(intent != null){
            return TextUtils.isEmpty(intent.getStringExtra("rtmp_url"));
        }else {
            return true;
        }
    }

    @Override
    public void initUIData() {
        super.initUIData();
        getView().showRoomInfo(null, null, 0, null);
    }
}
