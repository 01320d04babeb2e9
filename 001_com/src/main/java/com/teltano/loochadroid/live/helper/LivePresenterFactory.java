/*
 * Declares the presenter accessors for the live feature, and LivePresenterProvider.getInstance
 * returns the implementation that callers use. Each of the fifteen methods takes no arguments and
 * returns one presenter. The declared return type, not the method name, fixes which presenter
 * class a caller receives.
 */
package com.teltano.loochadroid.live.helper;

import com.teltano.loochadroid.live.mvp.presenter.ApplyLivePresenter;
import com.teltano.loochadroid.live.mvp.presenter.AnchorCoverPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveAnchorPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveBasePresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveEmptyPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveInfoPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveListPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveNamePresenter;
import com.teltano.loochadroid.live.mvp.presenter.LivePlayerPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveRoomPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveStatusPresenter;
import com.teltano.loochadroid.live.mvp.presenter.LiveViewPresenter;
import com.teltano.loochadroid.live.mvp.presenter.VideoFavorPresenter;

public interface LivePresenterFactory {

    /**
     * This accessor and the next two all return LiveRoomPresenter.
     */
    public LiveRoomPresenter getRoomPresenter();

    public LiveRoomPresenter getRoomInfoPresenter();

    public LiveRoomPresenter getRoomControlPresenter();

    /**
     * Typed as the base LiveBasePresenter, so a caller that needs a more specific presenter has to
     * cast.
     */
    public LiveBasePresenter getAnchorPresenter();

    public ApplyLivePresenter getGiftPresenter();

    public LiveStatusPresenter getRoomListPresenter();

    public LivePlayerPresenter getNoticePresenter();

    public LiveViewPresenter getCoverPresenter();

    public LiveListPresenter getRewardPresenter();

    public LiveInfoPresenter getChatPresenter();

    public VideoFavorPresenter getSharePresenter();

    public LiveNamePresenter getSalaryPresenter();

    public LiveEmptyPresenter getChatRoomPresenter();

    public LiveAnchorPresenter getSettingsPresenter();

    public AnchorCoverPresenter getPayPresenter();

}
