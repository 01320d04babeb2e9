package com.teltano.loochadroid.live.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LiveBasePresenter;
import com.teltano.loochadroid.live.mvp.view.LiveLoadingView;

/**
 * Entry to a live room. Its presenter loads the room named by the "room_id" extra, opens the
 * screen that fits it (the anchor's, the viewer's, the replay or the booking) and closes this one;
 * with "jump_ref" set a progress dialog shows while it loads.
 */
public class ActCampusLivePre extends ActSlidingBase<LiveBasePresenter<LiveLoadingView>> implements LiveLoadingView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHead();
        setPresenter(LivePresenterProvider.getInstance().getAnchorPresenter());
    }
}
