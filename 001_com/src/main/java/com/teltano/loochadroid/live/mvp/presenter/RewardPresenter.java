/*
 * Unlike the other contracts here, extends IPresenter typed on FragmentActivity and takes a
 * support Loader's finished result, an EntityWrapper around a RewardList.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface RewardPresenter<V extends IView> extends IPresenter<FragmentActivity,V> {

    void onRewardLoaded(Loader<EntityWrapper<RewardList>> loader, EntityWrapper<RewardList> entity);
}
