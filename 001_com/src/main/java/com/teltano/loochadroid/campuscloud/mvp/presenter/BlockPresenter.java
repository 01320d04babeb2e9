/*
 * Presenter contract for a ListLoadingView that takes a status and block details, then blocks
 * either a user by id or a cached group chat.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface BlockPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void setStatus(int status);
    void setBlockInfo(String infoId, String blockName);
    void blockUser(String userId);
    void blockChat(CacheGpChat cacheGpChat);
}
