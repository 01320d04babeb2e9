/*
 * List-loading view that takes LikeGift lists with an isAppend flag, one StoreUser, and an int
 * like count through three separate calls.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.LikeGift;
import com.teltano.loochadroid.model.server.campus.StoreUser;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface LikeGiftView extends ListLoadingView {

    void showLikeGifts(List<LikeGift> likeGifts, boolean isAppend);

    void showStoreUser(StoreUser storeUser);

    void showLikeCount(int count);
}
