package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.support.v4.content.Loader;
import android.view.View;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.loochadroid.live.model.server.VideoRoom;

public interface ILiveRoomPresenter<V extends IView> extends BaseViewPresenter<V> {
    void onRewardsLoaded(Loader<EntityWrapper<RewardList>> loader, EntityWrapper<RewardList> entityWrapper);
    void onRoomLoaded(VideoRoom roomInfo);
    void onViewClicked(View v);
}
