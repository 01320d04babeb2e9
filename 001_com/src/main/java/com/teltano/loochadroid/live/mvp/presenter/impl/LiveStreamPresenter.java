/*
 * Reuses the live room presenter for a stream screen: it counts as following without an intent or
 * a non-empty "rtmp_url" extra, and clears the gift result after setup.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

public class LiveStreamPresenter extends LiveRoomPresenter{
    @Override
    public boolean isFollowing() {
        Intent intent = getContext().getIntent();
        return intent != null ? TextUtils.isEmpty(intent.getStringExtra("rtmp_url")) : true;
    }

    @Override
    public void initUIData() {
        super.initUIData();
        getView().showGiftResult(null, null, 0, null);
    }
}
