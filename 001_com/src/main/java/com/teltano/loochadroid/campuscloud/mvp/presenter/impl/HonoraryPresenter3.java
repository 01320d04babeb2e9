/*
 * Presenter for a tabbed list of goods items. Choosing a new tab stores its position in tabType,
 * refreshes the network data and reloads the local list. The network step asks GoodsItemProcessor
 * to count goods by category for the current page and tab. HonoraryLoader queries the goods
 * content URI for rows whose _type equals the tab and hands the list to the view. Content
 * observers on the goods and student-self URIs trigger those reloads again, and they are removed
 * on destroy. Clicking an item opens a dialog with its type, name and id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheGoodsItem;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmptyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GoodsItemProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.ResultDataView;
import com.teltano.loochadroid.campuscloud.mvp.view.TabView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.adapter.AbstractTabAdapter.OnTabSelectedListener;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew.CommodityClickListener;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class HonoraryPresenter3 extends HonoraryPresenter2<ResultDataView<List<CacheGoodsItem>>> implements EmptyPresenter<ResultDataView<List<CacheGoodsItem>>>,OnTabSelectedListener,CommodityClickListener<CacheGoodsItem>{
    /**
     * -1 means no tab has been chosen yet; reloadHonorary does nothing until applyTab sets a real
     * position.
     */
    int tabType = -1;

    @Override
    public void onTabChanged(Object data) {
        applyTab((TabView.TabItem) data);
    }

    @Override
    public void initUIData() {
        super.initUIData();
        // Observers are registered after super.initUIData, and onContentChange handles their
        // callbacks.
        registerContentObserver(ContentUris2.goodsItemQueryUri);
        registerContentObserver(ContentUris2.studentSelfQueryUri);
    }

    @Override
    protected void onContentChange(Uri uri) {
        // A goods change queries the current tab again. A student-self change only asks the view
        // to reload its own data.
        if (uri == ContentUris2.goodsItemQueryUri) {
            reloadHonorary();
        } else if (uri == ContentUris2.studentSelfQueryUri) {
            getView().reloadData();
        }
    }

    @Override
    public void onDestroy() {
        // Observers are removed before super.onDestroy, so no change callback reaches a torn-down
        // presenter.
        unregisterAllContentObservers();
        super.onDestroy();
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Only the processor call's side effects matter here; null is returned as the load result.
        ProcessorFactory.getProcessor(GoodsItemProcessor.class).countGoodsByCategory(getPageIndex(),String.valueOf(tabType));
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        super.onNetDataLoadFinished(result);
    }

    private void reloadHonorary(){
        // Guards against querying with the -1 placeholder before any tab is selected.
        if (tabType != -1){
            Bundle bundle = new Bundle();
            bundle.putInt("type", tabType);
            restartLoader(R.id.id_query_honorary, bundle, new HonoraryLoader(getContext(), this));
        }
    }

    public void applyTab(TabView.TabItem tab) {
        // Selecting the tab that is already active does nothing. With tabType 2, selecting
        // position 2 again skips both refreshData and the reload.
        if (tab.position != tabType) {
            tabType = tab.position;
            refreshData();
            reloadHonorary();
        }
    }

    @Override
    public void onCommodityClick(CacheGoodsItem item) {
        if(item!=null){
            showHonoraryDialog(item.getType(),item.name,item.id);
        }
    }

    private void onHonoraryLoaded(Loader<ArrayList<CacheGoodsItem>> loader,
                                  ArrayList<CacheGoodsItem> result) {
        // The loader is destroyed once its list arrives, and the list goes to the view with
        // showCursor's flag set to false.
        destroyLoader(loader.getId());
        getView().showCursor(result,false);
    }

    static class HonoraryLoader extends PresenterDataLoader {

        public HonoraryLoader(Context context, HonoraryPresenter3 presenter) {
            super(context, presenter);
        }

        public ArrayList<CacheGoodsItem> queryHonorary() {
            int tabType  = getBundleArgs().getInt("type");
            // The tab position read from the arguments becomes the only selection argument,
            // matching the _type column.
            Cursor cursor = getContext().getContentResolver().query(ContentUris2.goodsItemQueryUri, null,
                    "_type = ?", new String[]{String.valueOf(tabType)}, null);
            ArrayList<CacheGoodsItem> list = new ArrayList<CacheGoodsItem>();
            CacheGoodsItem goods = null;
            // A null cursor gives an empty list. A non-null cursor is read row by row into
            // CacheGoodsItems and then closed.
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    do {
                        goods = new CacheGoodsItem();
                        goods.fromCursor(cursor);
                        list.add(goods);
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }
            return list;
        }

        @Override
        public Object loadInBackground() {
            return queryHonorary();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The untyped loader result is cast to a list and sent on to the presenter, if it
            // still exists.
            deliverResult(loader, (ArrayList) data);
        }

        public void deliverResult(Loader<ArrayList<CacheGoodsItem>> loader,
                                  ArrayList<CacheGoodsItem> result) {
            if (getPresenter() != null) {
                ((HonoraryPresenter3) getPresenter()).onHonoraryLoaded(loader, result);
            }
        }
    }
}
