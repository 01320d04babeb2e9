/*
 * Loads the banner list for one school and shows it, and loads it again whenever banner content is
 * reported as changed. initUIData reads the school server id from the intent, starts a
 * BannerListLoader under the id_banner_list loader id with that id in its arguments, and registers
 * for bannerUri changes. onContentChange repeats the same load. The loader fetches page "0" and
 * hands its wrapper back to handleBannerList on this presenter, which frees the loader and passes
 * the list to the view on status "0".
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.presenter.BannerListPresenter;
import com.teltano.loochadroid.circle.view.BannerListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BannerInfo;
import com.teltano.loochadroid.model.server.BannerListObj;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.List;

public class BannerListPresenterImpl extends BasePresenter2<BannerListView> implements BannerListPresenter<BannerListView> {
    /**
     * Read once in initUIData and reused for every reload; it is null if the intent lacks the
     * extra.
     */
    String schoolServerId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent) {
            schoolServerId = intent.getStringExtra("school_server_id");
        }
        Bundle args = new Bundle();
        args.putString("school_server_id", schoolServerId);
        // The school id reaches the loader only through this Bundle, and BannerListLoader reads it
        // back with getBundleArgs.
        restartLoader(R.id.id_banner_list, args, new BannerListLoader(getContext(), this));

        // Registered after the first load starts; onDestroy unregisters every observer this
        // presenter added.
        registerContentObserver(CommunityUris.bannerUri);
    }

    @Override
    protected void onContentChange(Uri uri) {
        // Builds the same arguments as initUIData, so a change notice reruns the identical request
        // for page "0".
        if (uri == CommunityUris.bannerUri) {
            Bundle args = new Bundle();
            args.putString("school_server_id", schoolServerId);
            restartLoader(R.id.id_banner_list, args, new BannerListLoader(getContext(), this));
        }
    }

    @Override
    public void onDestroy() {
        unregisterAllContentObservers();
        super.onDestroy();
    }

    private void handleBannerList(Loader<EntityWrapper<BannerListObj>> loader, EntityWrapper<BannerListObj> result) {
        // The loader is destroyed before the result is examined, so this happens for null, failed
        // and successful results alike.
        destroyLoader(loader.getId());
        // Only status code "0" counts as success. A null wrapper, any other status or a null
        // entity leaves the view as it is.
        if (null != result && TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
            BannerListObj bannerListObj = result.getEntity();
            if (null != bannerListObj) {
                List<BannerInfo> bannerInfo = bannerListObj.getList();
                // The list is passed as returned, possibly null, with false as the second
                // argument, the same value CommunityListPresenterImpl passes for its first page.
                getView().showBanners(bannerInfo, false);
            }
        }
    }

    /***
     * 获取banner
     */
    static class BannerListLoader extends HTTPDataLoader {

        /**
         * HTTPDataLoader calls this to fetch the data; it only delegates to loadBannerList.
         */
        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadBannerList();
        }

        public BannerListLoader(Context context, BannerListPresenterImpl presenter) {
            super(context, presenter);
        }

        /**
         * Takes the school id from the Bundle given to restartLoader and always asks
         * CircleServerApi for page "0", so this loader never pages.
         */
        public BannerListObj loadBannerList() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String school_server_id = args.getString("school_server_id");
            return ProcessorFactory.getProcessor(CircleServerApi.class).getBannerList(school_server_id, "0");
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            // The superclass callback runs first, then the wrapper goes to the presenter. The cast
            // relies on the presenter handed to the constructor, which is typed
            // BannerListPresenterImpl.
            super.onLoadFinished(loader, entityWrapper);
            ((BannerListPresenterImpl) getPresenter()).handleBannerList((Loader<EntityWrapper<BannerListObj>>) loader, (EntityWrapper<BannerListObj>) entityWrapper);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The untyped callback casts the data to an EntityWrapper and routes it to the
            // overload above, so both callbacks end in handleBannerList.
            onLoadFinished(loader, (EntityWrapper<BannerListObj>) data);
        }
    }
}
