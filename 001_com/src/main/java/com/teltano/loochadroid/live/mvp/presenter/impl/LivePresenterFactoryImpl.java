/*
 * Implements LivePresenterFactory by creating a fresh presenter on every call, so no two callers
 * share presenter state. The return type, not the getter's name, tells what is built: for example,
 * getGiftPresenter yields the application-form LiveApplyPresenterImpl and getRoomListPresenter
 * yields LiveStatusPresenterImpl.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import com.teltano.loochadroid.live.helper.LivePresenterFactory;
import com.teltano.loochadroid.live.mvp.presenter.AnchorCoverPresenter;
import com.teltano.loochadroid.live.mvp.presenter.ApplyLivePresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveBasePresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveEmptyPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveInfoPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveListPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveNamePresenter;
import com.teltano.loochadroid.live.mvp.presenter.LivePlayerPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveAnchorPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveRoomPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveStatusPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveViewPresenter;
import com.teltano.loochadroid.live.mvp.presenter.VideoFavorPresenter;

public class LivePresenterFactoryImpl implements LivePresenterFactory {

    @Override
    public LiveRoomPresenter getRoomPresenter() {
        // Fully qualified because the imported LiveRoomPresenter interface shadows the same-named
        // class in this package.
        return new com.teltano.loochadroid.live.mvp.presenter.impl.LiveRoomPresenter();
    }

    @Override
    public LiveRoomPresenter getRoomInfoPresenter() {
        // getRoomPresenter, getRoomInfoPresenter and getRoomControlPresenter each return a
        // different class under the one LiveRoomPresenter type.
        return new VideoPlayerPresenter();
    }

    @Override
    public LiveRoomPresenter getRoomControlPresenter() {
        return new ReplayPlayerPresenter();
    }

    @Override
    public LiveBasePresenter getAnchorPresenter() {
        return new LiveRoomEnterPresenter();
    }

    @Override
    public ApplyLivePresenter getGiftPresenter() {
        return new LiveApplyPresenterImpl();
    }

    /**
     * LiveStatusPresenterImpl reads "room_id" from the activity Intent in initUIData, so its host
     * activity should be started with that extra.
     */
    @Override
    public LiveStatusPresenter getRoomListPresenter() {
        return new LiveStatusPresenterImpl();
    }

    @Override
    public LivePlayerPresenter getNoticePresenter() {
        return new LiveStartPresenter();
    }

    @Override
    public LiveViewPresenter getCoverPresenter() {
        return new LiveAdsPresenter();
    }

    @Override
    public LiveListPresenter getRewardPresenter() {
        return new LiveChatPresenterImpl();
    }

    @Override
    public LiveInfoPresenter getChatPresenter() {
        return new LiveChatRoomPresenter();
    }

    @Override
    public VideoFavorPresenter getSharePresenter() {
        return new LiveFavorPresenter();
    }

    @Override
    public LiveNamePresenter getSalaryPresenter() {
        return new RewardListPresenter();
    }

    @Override
    public LiveEmptyPresenter getChatRoomPresenter() {
        return new LiveTabPresenter();
    }

    @Override
    public LiveAnchorPresenter getSettingsPresenter() {
        return new LiveRoomListPresenterImpl();
    }

    @Override
    public AnchorCoverPresenter getPayPresenter() {
        // This impl-package LiveCoverPresenter is returned as an AnchorCoverPresenter and is a
        // separate type from the LiveCoverPresenter interface in the presenter package.
        return new com.teltano.loochadroid.live.mvp.presenter.impl.LiveCoverPresenter();
    }
}
