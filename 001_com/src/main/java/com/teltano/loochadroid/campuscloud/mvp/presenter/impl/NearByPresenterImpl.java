package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearByPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.NearbyUserService;
import com.teltano.loochadroid.campuscloud.mvp.view.NearByView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.List;

/**
 * The nearby classmates strip: it locates the user once, loads the users near that fix and hands
 * them to the strip; the strip's buttons open the full nearby list, log in or locate again.
 */
public class NearByPresenterImpl extends BasePresenter2<NearByView> implements NearByPresenter<NearByView>, LocationHelper.LocationCallback {

    /**
     * Null until the first fix arrives.
     */
    private LocationInfo location;

    /**
     * The distance to a user is shown only when the user's position is a real fix.
     */
    public static boolean isShowHeartDistance(double latitude, double longitude) {
        return CampusMapPresenter.isValidLatLng(latitude, longitude);
    }

    @Override
    public void initUIData() {
        super.initUIData();
        if (location == null) {
            locate();
        } else {
            loadNearbyUsers();
        }
    }

    @Override
    public boolean isLocated() {
        return location != null;
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.id_list_item || viewId == R.id.id_map || viewId == R.id.id_accost) {
            CampusActivityManager.launchIntent(getContext(), new Intent(getContext(), ActNearbyUser.class));
        } else if (viewId == R.id.id_btn_1) {
            CampusActivityManager.showLoginOrRegister(getContext());
        } else if (viewId == R.id.id_btn_2) {
            locate();
        } else if (viewId == R.id.id_load_cache_data) {
            if (location == null) {
                locate();
            } else {
                loadNearbyUsers();
            }
        }
    }

    private void locate() {
        LocationHelper.getInstance().addListener(this);
        LocationHelper.getInstance().locateSaving();
    }

    @Override
    public void setSecondListener(LocationInfo info) {
        LocationHelper.getInstance().removeListener(this);
        location = info;
        getView().showData();
        loadNearbyUsers();
    }

    @Override
    public void onLocationError(int errCode) {
        LocationHelper.getInstance().removeListener(this);
        getView().showNoGps();
    }

    private void loadNearbyUsers() {
        getView().showLoading();
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", location.latitude);
        bundle.putDouble("longitude", location.longitude);
        restartLoader(R.id.id_nearby, bundle, new NearbyLoader(getContext(), this));
    }

    void onNearbyLoaded(Loader<EntityWrapper<List<UserNearBy>>> loader, EntityWrapper<List<UserNearBy>> wrapper) {
        destroyLoader(loader.getId());
        getView().hideLoading();
        if (TextUtils.equals(wrapper.getStatusCode(), "0") && wrapper.getEntity() != null) {
            getView().setDataList(wrapper.getEntity());
        }
    }

    @Override
    public void onDestroy() {
        LocationHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    static class NearbyLoader extends HTTPDataLoader<List<UserNearBy>, IPresenter> {

        public NearbyLoader(Context context, NearByPresenterImpl presenter) {
            super(context, presenter);
        }

        /**
         * Users of both genders (0) around the fix in the arguments.
         */
        @Override
        public List<UserNearBy> doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(NearbyUserService.class).findNearbyUsers(0,
                    getBundleArgs().getDouble("latitude"), getBundleArgs().getDouble("longitude"));
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<List<UserNearBy>>> loader, EntityWrapper<List<UserNearBy>> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((NearByPresenterImpl) getPresenter()).onNearbyLoaded(loader, data);
            }
        }
    }
}
