/*
 * Loads a list of cached commodities on a background loader and shows it in the view, keeping the
 * last list so a restored page can show it again. initUIData calls refreshList, which starts the
 * loader. The loader gets the list from CommodityProcessor, and onLoadFinished hands the wrapped
 * result to onCommoditiesLoaded. That callback frees the loader and passes the list on only when
 * the HTTP code is 200 and the status code is "0". setCommodities stores the list and pushes it to
 * the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimpleActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.CommodityView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.List;

/**
 * 商品列表展示Presenter
 */
public class CommodityListPresenter extends BasePresenter2<CommodityView> implements SimpleActionPresenter<CommodityView> {

    /**
     * The last list shown. onPageCacheRestored reads this field from a cached copy of this
     * presenter, so it is set only through setCommodities to stay in step with the view.
     */
    List<CacheCommodity> commodities ;

    @Override
    public void initUIData() {
        super.initUIData();
        refreshList();

    }

    @Override
    public void refreshList() {
        // Restarting rather than reusing the loader means each refresh drops any earlier result
        // under this id and fetches again.
        restartLoader(R.id.id_query_recommod_hononrary, null, new CommodityListLoader(getContext(), this));
    }

    private void onCommoditiesLoaded(Loader<EntityWrapper<List<CacheCommodity>>> loader, EntityWrapper<List<CacheCommodity>> EntityWrapperWrapper) {
        // The loader is freed before the result is checked, so a later refreshList always starts a
        // new load, even after a failure.
        destroyLoader(loader.getId());
        // Any other result, for example HTTP 200 with status "3", leaves the stored list and the
        // view unchanged.
        if (EntityWrapperWrapper.getHttpCode() == 200 && TextUtils.equals(EntityWrapperWrapper.getStatusCode(), String.valueOf(0))) {
            setCommodities(EntityWrapperWrapper.getEntity());
        }
    }

    @Override
    public void onPageCacheRestored(com.teltano.mvp.presenter.content.BasePresenter cachedPresenter) {
        // The cast assumes the cached presenter is a CommodityListPresenter; a null one is skipped
        // below.
        CommodityListPresenter forumsPresenter = (CommodityListPresenter) cachedPresenter;
        if (null != forumsPresenter) {
            // A null or empty cached list is ignored, so it never overwrites what the view already
            // shows.
            if (forumsPresenter.commodities != null && !forumsPresenter.commodities.isEmpty()) {
                setCommodities(forumsPresenter.commodities);
            }
        }
    }

    @Override
    protected boolean needPageDataCache() {
        return true;
    }



    public void setCommodities(List<CacheCommodity> commodities) {
        this.commodities = commodities;
        this.getView().showCommodities(this.commodities);
    }

    static class CommodityListLoader extends HTTPDataLoader{
        public CommodityListLoader(Context context, CommodityListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchCommodities();
        }

        public List<CacheCommodity> fetchCommodities() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(CommodityProcessor.class).getCachedCommodities();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            // If the presenter is gone when the load ends, the result is dropped.
            if(getPresenter()!=null){
                ((CommodityListPresenter)getPresenter()).onCommoditiesLoaded(loader, data);
            }
        }
    }
}
