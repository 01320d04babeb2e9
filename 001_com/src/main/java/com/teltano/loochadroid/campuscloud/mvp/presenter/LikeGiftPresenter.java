/*
 * List-loading presenter that pairs showing a LikeGift object with a like action taking only a
 * string.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.campus.LikeGift;
import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface LikeGiftPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {


    public void showLikeGift(LikeGift bonus);

    public void likeGift(String gift);

}
