/*
 * Builds the special-goods screen from three loaders that initUIData starts together: a local
 * cursor query over cached commodities, a network fetch of commodity types, and a network count.
 * Cursor rows become CacheCommodity objects that go straight to the view. Type lists pass through
 * showGTypes, which keeps them in gTypes so a restored page cache can show them again without a
 * new request. With the count, the presenter only destroys its loader once it finishes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimpleViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.CommodityTypeView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class SpecialGoodsPresenter extends BasePresenter2<CommodityTypeView> implements SimpleViewPresenter<CommodityTypeView> {


    /**
     * Holds the last non-empty type list shown; onPageCacheRestored reads this field from the
     * cached presenter instance, so it must stay filled after showGTypes runs.
     */
    ArrayList<GType> gTypes = new ArrayList<GType>();
    private LoaderManager.LoaderCallbacks<Cursor> specialCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Selects cached commodities whose _type lies between 21 and 30 inclusive and whose
            // _gtype equals "1"; every argument is passed as a string because selection args are
            // bound as text.
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.commodityQueryUri);
            cursorLoader.setSelection("_type>=? AND _type<=? AND _gtype=?");
            cursorLoader.setSelectionArgs(new String[]{String.valueOf(21),String.valueOf(30),"1"});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            List<CacheCommodity> cacheCommodities = new ArrayList<CacheCommodity>();
            // moveToFirst returns false on an empty cursor, so the do-while runs only when a row
            // exists; a null or empty cursor still sends an empty list to the view, which replaces
            // whatever it showed before.
            if (cursor!=null && cursor.moveToFirst()){
                do{
                    CacheCommodity commodity = new CacheCommodity();
                    commodity.fromCursor(cursor);
                    cacheCommodities.add(commodity);
                }while (cursor.moveToNext());
            }
            getView().setCommodities(cacheCommodities);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        // restartLoader rather than initLoader, so each initUIData call runs the queries again
        // instead of redelivering an earlier result.
        restartLoader(R.id.id_query_special_local, null, specialCallbacks);
        restartLoader(R.id.id_query_recommod_hononrary, null, new GTypeListLoader(getContext(),this));
        restartLoader(R.id.id_query_special, null, new SpecialCountLoader(getContext(),this));

    }


    static class SpecialCountLoader extends HTTPDataLoader<Integer, SpecialGoodsPresenter> {

        public Integer loadSpecialCount() throws ConnectException, HttpException, HttpRequestStatusException {
            CommodityProcessor processor = ProcessorFactory.getProcessor(CommodityProcessor.class);
            // The count comes from countCommoditiesBy with the fixed arguments "0" and "1" and
            // becomes the loader's entity.
            return processor.countCommoditiesBy("0","1");
        }

        @Override
        public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadSpecialCount();
        }

        public SpecialCountLoader(Context context, SpecialGoodsPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> integerEntityWrapper) {
            // The base class handles the result first; destroying the loader by its id afterwards
            // keeps it from being kept and redelivered later.
            super.onLoadFinished(loader, integerEntityWrapper);
            if (getPresenter() != null){
                getPresenter().destroyLoader(loader.getId());
            }
        }
    }
    static class GTypeListLoader extends HTTPDataLoader<List<GType>, SpecialGoodsPresenter> {


        public GTypeListLoader(Context context, SpecialGoodsPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<GType> doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadGTypes();
        }

        public List<GType> loadGTypes() throws ConnectException, HttpException, HttpRequestStatusException {
            CommodityProcessor commodityProcessor = ProcessorFactory.getProcessor(CommodityProcessor.class);
            return commodityProcessor.getCommodityTypes();
        }


        @Override
        public void onLoadFinished(Loader<EntityWrapper<List<GType>>> loader, EntityWrapper<List<GType>> listEntityWrapper) {
            super.onLoadFinished(loader, listEntityWrapper);
            // The presenter may be gone by the time the request returns, so the result is dropped
            // in that case.
            if (getPresenter() != null){
                getPresenter().onGTypesLoaded(loader,listEntityWrapper);
            }
        }
    }

    /**
     * The loader is destroyed before the types are shown; a null or empty entity leaves gTypes and
     * the view unchanged.
     */
    private void onGTypesLoaded(Loader<EntityWrapper<List<GType>>> loader,EntityWrapper<List<GType>> listEntityWrapper){
        destroyLoader(loader.getId());
        showGTypes(listEntityWrapper.getEntity());
    }


    @Override
    protected boolean needPageDataCache() {
        return true;
    }

    @Override
    public void onPageCacheRestored(BasePresenter pageCachePresenter) {
        // The cached instance holds the gTypes list from the earlier page, which is copied into
        // this presenter's own list.
        SpecialGoodsPresenter specialGoodsPresenter = (SpecialGoodsPresenter) pageCachePresenter;
        if (specialGoodsPresenter != null) {
            showGTypes(specialGoodsPresenter.gTypes);
        }
    }

    public void showGTypes(List<GType> gTypeList){
        // Returning early keeps previously shown types on screen rather than clearing them.
        if (gTypeList == null || gTypeList.isEmpty())
            return;
        gTypes.clear();;
        // The view receives gTypes itself, not the argument, so a later clear and refill changes
        // the same list the view holds.
        gTypes.addAll(gTypeList);
        getView().setTypes(gTypes);
    }
}
