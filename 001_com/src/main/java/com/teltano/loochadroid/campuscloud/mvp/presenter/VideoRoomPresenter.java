/*
 * Presenter for an AnchorInfoView that is attached to an Android View and given a VideoRoom to
 * show.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.campuscloud.mvp.view.AnchorInfoView;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.mvp.presenter.BaseViewPresenter;

public interface VideoRoomPresenter<V extends AnchorInfoView> extends BaseViewPresenter<V> {
    public void bindView(View view);
    public void setRoom(VideoRoom room);
}
