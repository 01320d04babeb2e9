/*
 * Runs a list screen's load cycle through one loader id. initUIData shows the loading view and, on
 * first display, starts a refresh. refreshData and loadMoreData both restart the same loader and
 * differ only in the page marker, "0" or "1", which is exposed through getPageIndex.
 * onRefreshCompleted picks the empty or retry view by that marker and destroys the loader.
 * Subclasses tune this through three protected boolean hooks.
 */
package com.teltano.mvp.presenter.content;

import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.tasks.DataLoader;
import com.teltano.mvp.presenter.GenericPresenter;
import com.teltano.mvp.presenter.ListPresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * 列表数据的加载，加载更多数据等
 */
public abstract class ListDataPresenter<V extends ListLoadingView> extends BasePresenter2<V> implements ListPresenter<V>, GenericPresenter<FragmentActivity, V> {
    @Deprecated
    protected DataLoader mDataLoader;
    // "0" 为刷新，"1" 为加载更多
    @Deprecated
    protected String mPageIndex = "0";
    @Deprecated
    protected boolean refreshLoaded = false;
    @Deprecated
    protected int remote_data_id = hashCode() / 10 + 1;

    public ListDataPresenter() {
    }


    @Override
    public void initUIData() {
        super.initUIData();
        getView().showDataLoading(null);
        // refreshLoaded stops a second automatic refresh when initUIData runs again; in that case
        // the loading view is dismissed instead.
        if(!refreshLoaded && needLoadNetDataOnStart())
            refreshData();
        else{
            getView().dismissDataLoadingView();
        }
        // Set after the first pass, so the hook decides whether later passes reload.
        if(needAutoRefreshDataOnlyOnce()){ // 是否只请求一次
            refreshLoaded = true;
        }
    }

    @Override
    public void onInnerStart() {
        super.onInnerStart();
    }

    /**
     * When a subclass returns true, refresh and load-more are skipped while this loader id is
     * still in loaderIdSet.
     */
    protected boolean unrestartRunLoader(){
        return false;
    }

    @Override
    public void refreshData(){
        if(unrestartRunLoader() && loaderIdSet.contains(remote_data_id)){
            return;
        }
        getView().showLoading();
        getView().hideLoading();
        // Created lazily once and reused by both refresh and load-more.
        if(mDataLoader == null)
            mDataLoader = new DataLoader(getContext(),this);
        mPageIndex = "0";
        restartLoader(remote_data_id, null, mDataLoader);
    }

    @Override
    public void loadMoreData(){
        if(unrestartRunLoader() && loaderIdSet.contains(remote_data_id)){
            return;
        }
        if(mDataLoader == null)
            mDataLoader = new DataLoader(getContext(),this);
        mPageIndex = "1";
        restartLoader(remote_data_id, null, mDataLoader);
    }

    public String getPageIndex() {
        return mPageIndex;
    }


    @Override
    public void onRefreshCompleted() {
        getView().dismissDataLoadingView();
        // Page "0" means a refresh ended, so the empty view shows; after load-more the retry view
        // shows.
        if("0".equals(getPageIndex())){
            getView().showEmpty();
        }else{
            getView().showRetry();
        }
        // Destroyed so the next refresh or load-more starts the loader fresh under the same id.
        destroyLoader(remote_data_id);
    }

    @Override
    public void onNetDataLoadReset() {

    }

    // 是否只在初次显示时自动请求一次数据
    protected boolean needAutoRefreshDataOnlyOnce(){
        return true;
    }

    // 是否需要加载网络数据
    protected boolean needLoadNetDataOnStart(){
        return true;
    }
}
