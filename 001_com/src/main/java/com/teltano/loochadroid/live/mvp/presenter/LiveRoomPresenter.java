/*
 * Any implementation also acts as a gift animation listener and a gift adapter listener, because
 * the contract extends LiveGiftShowView.GiftAnimationListener and
 * LiveGiftsAdapter.GiftsAdapterListener alongside IViewPresenter. Its methods span gift loading,
 * selection and sending, reading the launching Intent, binding a VideoRoom, following the anchor,
 * and room actions such as rank, viewers, share and report.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import android.content.Intent;

import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.view.impl.LiveGiftShowView;
import com.teltano.loochadroid.ui.adapter.LiveGiftsAdapter;
import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface LiveRoomPresenter<V extends IViewDataLoading> extends LiveGiftShowView.GiftAnimationListener, LiveGiftsAdapter.GiftsAdapterListener, IViewPresenter<V> {

    void loadGifts();

    void onGiftSelected(int position);

    void handleIntent(Intent intent);

    void bindRoom(VideoRoom videoRoom);

    void showMessage(String msg);

    void setLoading(boolean loading);

    void refreshRoom();

    void onRoomIdChanged(String roomId);

    void closeRoom();

    void onTitleChanged(String title);

    void showGiftPanel();

    void onCoverChanged(String cover);

    void sendGift();

    void followAnchor();

    void unfollowAnchor();

    void showRank();

    void showViewers();

    void showShare();

    boolean isFollowing();

    void reportRoom();

    String getRoomId();
}
