/*
 * Base class for list screens that show waterfall items from the local content provider and
 * refresh them from the network. initUIData registers an upload-result broadcast receiver, a
 * content observer on getContentUri and an EventBus subscription, then starts a WaterfallLoader.
 * The loader queries the provider using the subclass's uri, selection, arguments and sort order,
 * keeps the valid rows, and passes the list to onWaterfallLoaded, which updates the view. Network
 * refreshes run only while connected, and a delayed runnable clears the loading view if no local
 * result arrives within four seconds. onDestroy undoes the three registrations.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.PagedListView;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.WaterInfoEvent;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.microvideo.VideoDecoder;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class WaterfallPresenter<V extends PagedListView<Object>> extends ListDataPresenter<V>
        implements BasePresenter2<Object, V> {

    /**
     * Runs queryWaterfall from loadInBackground and passes the resulting list to the presenter
     * when loading finishes.
     */
    static class WaterfallLoader extends PresenterDataLoader {
        @Override
        public Object loadInBackground() {
            return queryWaterfall();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverWaterfall(loader, (List) data);
        }

        public WaterfallLoader(Context context, WaterfallPresenter presenter) {
            super(context,presenter);
        }

        /**
         * Does nothing once the presenter is gone; otherwise the list goes to onWaterfallLoaded.
         */
        public void deliverWaterfall(Loader loader, List<CacheWaterfall> list) {
            WaterfallPresenter presenter = (WaterfallPresenter)getPresenter();
            if(presenter != null) {
                presenter.onWaterfallLoaded(loader, list);
                if(getBundleArgs().getBoolean("need_prefetch") && TextUtils.equals("0", presenter.getPageIndex()) && list.size() > 0){
                }
            }
        }

        /**
         * Returns an empty list when there is no presenter or the cursor is null. A null
         * projection asks for all columns. Each valid row is tagged with isHome and passed to
         * onWaterfallItemLoaded before it is added, so subclasses can adjust items during the
         * query.
         */
        public List<CacheWaterfall> queryWaterfall() {
            List<CacheWaterfall> list = new ArrayList<>();
            WaterfallPresenter presenter = (WaterfallPresenter)getPresenter();
            if(presenter != null){
                Uri uri = presenter.getContentUri();
                String selection = presenter.getSelection();
                String[] selectionArgs = presenter.getSelectionArgs();
                String sortOrder = presenter.getSortOrder();
                Cursor cursor = getContext().getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
                if(cursor != null) {
                    boolean isHome = presenter.isHome();
                    if(cursor.moveToFirst()){
                        do{
                            CacheWaterfall waterfall = new CacheWaterfall(cursor);
                            if(waterfall.isValid()) {
                                waterfall.isHome = isHome;
                                presenter.onWaterfallItemLoaded(waterfall);
                                list.add(waterfall);
                            }
                        }while (cursor.moveToNext());
                    }
                    cursor.close();
                    if(!String.valueOf(0).equals(presenter.getPageIndex())){
                        ((PagedListView) presenter.getView()).getLastItemId();
                    }
                }
            }
            return list;
        }
    }

    @Override
    public void initUIData() {
        // The listeners are registered only after the base setup, and the first load runs without
        // prefetch.
        super.initUIData();
        registerSendMessageReceiver();
        registerContentObserver(getContentUri());
        loadWaterfall(false);
        // Exceptions from EventBus registration are ignored.
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){}
    }

    protected abstract Uri getContentUri();

    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    /**
     * Hook that is empty by default. The receiver calls it for each upload-result broadcast with
     * the CacheSendSMsg from the "cache_element" extra.
     */
    protected void onSendMessageReceived(CacheSendSMsg msg){

    }

    protected void loadWaterfall(boolean needPrefetch){

        Bundle bundle = new Bundle();
        bundle.putBoolean("need_prefetch", needPrefetch);
        // The id is the current time in milliseconds cut to an int, so each call gets a new loader
        // id. onWaterfallLoaded destroys that loader by its id.
        restartLoader(Long.valueOf(System.currentTimeMillis()).intValue(), bundle, new WaterfallLoader(getContext(), this));

    }

    @Override
    protected void onContentChange(Uri uri) {
        // Reloads with need_prefetch set to true only when the changed uri is the same object that
        // getContentUri returns.
        if(uri == getContentUri()){
            loadWaterfall(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Video decoding follows the screen's lifecycle: resumed here and paused in onPause.
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoDecoder.getInstance().pauseAllTasks();
    }

    private BroadcastReceiver sendMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BroadcastActions.spaceMessageUploadResultAction.equals(action)){
                CacheSendSMsg msg = (CacheSendSMsg) intent.getSerializableExtra("cache_element");
                onSendMessageReceived(msg);
            }
        }
    };

    private void registerSendMessageReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.spaceMessageUploadResultAction);
        // Registered on the application context, so it stays registered until onDestroy removes
        // it.
        LoochaApplication.getInstance().registerReceiver(sendMessageReceiver,filter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WaterInfoEvent msg) {
        // Only waterfallInfoAction events are handled. A non-remove event passes the item's code,
        // praise and comment values to the view.
        if(TextUtils.equals(BroadcastActions.waterfallInfoAction, msg.getAction())){
            boolean remove = msg.getRemove();
            String id = msg.getId();
            if (remove) {
                getView().containsItem(id);
            } else if (getView() != null) {
                getView().updateItem(id, msg.getCode(), msg.getPraise(), msg.getComment());
            }
        }
    }

    private void unregisterSendMessageReceiver() {
        try {
            // Exceptions from unregisterReceiver, such as a receiver that was never registered,
            // are ignored.
            LoochaApplication.getInstance().unregisterReceiver(sendMessageReceiver);
        }catch (Exception e){
        }
    }

    /**
     * Default sort order, which subclasses may override.
     */
    protected String getSortOrder(){
        return "_id ASC";
    }

    @Override
    public void onDestroy() {
        // All three registrations made in initUIData are undone before the base teardown.
        unregisterAllContentObservers();
        unregisterSendMessageReceiver();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private boolean networkAvailable = true;

    /**
     * Updates the stored flag on every call. loadMoreData reads the stored value without checking
     * again, so it reflects the last refreshData check.
     */
    protected boolean isNetworkAvailable() {
        networkAvailable = NetworkUtils.isNetworkConnected(getContext());
        return networkAvailable;
    }

    @Override
    public void refreshData() {
        if (isNetworkAvailable()) {
            super.refreshData();
            // Any earlier timeout is removed first, so at most one is pending. If no local result
            // cancels it within 4000 ms, the runnable clears the loading view.
            handler.removeCallbacks(hideLoadingRunnable);
            handler.postDelayed(hideLoadingRunnable, 4000);
        } else {
            // When offline, no request is made; the view shows empty with a toast.
            getView().showEmpty();
            getView().dismissDataLoadingView();
            ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void loadMoreData() {
        if (networkAvailable) {
            super.loadMoreData();
        } else {
            // When offline, the page index is set to "1" and the view offers a retry.
            mPageIndex = String.valueOf(1);
            getView().showRetry();
            ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefreshCompleted() {
        // Destroys the loader that has the remote_data_id id.
        destroyLoader(this.remote_data_id);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        // A missing or non-numeric status becomes -1. The entity is read as an Integer only for
        // status 0. For example, status "0" with entity 3 changes nothing here, while status "0"
        // with entity 0 or null, or any other status, clears the loading view and shows empty or
        // retry depending on the page.
        int statusCode = ConvertUtil.stringToInt(wrapper.getStatusCode(),-1);
        Integer deleteNumber= null;
        if(statusCode==0){
            deleteNumber=(Integer)wrapper.getEntity();
        }
        if(deleteNumber==null||deleteNumber<=0){
            getView().dismissDataLoadingView();
            if(String.valueOf(0).equals(getPageIndex())){
                getView().showEmpty();
            } else {
                getView().showRetry();
            }
        }
    }

    protected boolean isHome(){
        return false;
    }

    protected void onWaterfallItemLoaded(CacheWaterfall waterfall){
    }

    protected void onWaterfallLoaded(Loader loader, List<CacheWaterfall> list){
        // Destroys the time-based loader and cancels the pending timeout.
        destroyLoader(loader.getId());
        handler.removeCallbacks(hideLoadingRunnable);
        // The loading view is dismissed only when the list has items.
        if(list.size() > 0 ){
            getView().dismissDataLoadingView();
        }
        // Page "0" is shown with the flag false, and every later page with true.
        if(String.valueOf(0).equals(getPageIndex())){
            getView().showEmpty();
            getView().showCursor(list, false);
        }else{
            getView().showRetry();
            getView().showCursor(list, true);
        }
    }

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the presenter.
     */
    private Handler handler = new Handler();

    /**
     * Timeout that clears the loading state, posted by refreshData and cancelled by
     * onWaterfallLoaded.
     */
    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            getView().showEmpty();
            getView().dismissDataLoadingView();
        }
    };
}
