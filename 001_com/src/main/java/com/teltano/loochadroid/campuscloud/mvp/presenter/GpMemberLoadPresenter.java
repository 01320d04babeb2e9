/*
 * View-bound presenter that receives the finished result of a support-library Loader producing an
 * EntityWrapper of GpMember, with the loader itself passed alongside the wrapped result.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface GpMemberLoadPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void onGpMemberLoaded(Loader<EntityWrapper<GpMember>> loader, EntityWrapper<GpMember> result);
}
