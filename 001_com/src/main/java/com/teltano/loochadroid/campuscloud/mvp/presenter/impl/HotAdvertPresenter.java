/*
 * Shows a waterfall feed of cached items of one type together with a row of hot adverts, both read
 * from the local content provider. On initUIData it starts two loaders: an AdvertTypeLoader
 * request that carries an advert type, and a cursor query on the hot-advert table whose rows
 * localLoaderCallbacks passes to the view. The waterfall rows come from the base class's local
 * query, which is built from the getLocalDBQuery* methods and delivered to onLocalDBQueryFinished.
 * Network pages are fetched only through refreshData, which runs doNetDataLoadingTask. A refresh()
 * call is held in pendingRefresh until a matching success event arrives, and the active flag drops
 * the first local result delivered after onStop.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ClickablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FragmentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.WaterfallAdvertView;
import com.teltano.loochadroid.campuscloud.task.AdvertTypeLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotAdvertPresenter extends BasePresenter3<WaterfallAdvertView> implements LoaderPresenter<WaterfallAdvertView>,
        FragmentPresenter<WaterfallAdvertView>, ClickablePresenter<WaterfallAdvertView> {

    /**
     * Bound to the "_type" selection argument and passed to fetchSpaceMessages, so the local query
     * and the network fetch cover the same set.
     */
    int type = 5;
    /**
     * Set only by refresh() and cleared only in onMessageEvent, after it has triggered a reload.
     */
    boolean pendingRefresh = false;
    /**
     * Cleared in onStop and set back to true at the end of every onLocalDBQueryFinished call, so
     * one result is skipped per stop.
     */
    private boolean active = true;

    @Override
    public void initUIData() {
        super.initUIData();

        Bundle bundle = new Bundle();
        bundle.putString("get_advert_type", "17");
        // The advert-type request and the hot-advert cursor query use separate loader ids and run
        // independently. The cursor loader gets no arguments because its query is fixed in
        // onCreateLoader.
        restartLoader(R.id.id_hot_advert_videolist, bundle, new AdvertTypeLoader(
                getContext(), this));
        restartLoader(R.id.id_hot_advert_videolist_local, null, localLoaderCallbacks);
    }

    @Override
    public Uri getLocalDBQueryUri(){
        return ContentUris2.waterfallQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection(){
        // The single placeholder is filled by getLocalDBQuerySelectionArgs. For example, with type
        // 5 only rows whose _type is "5" match.
        return "_type =? ";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{String.valueOf(type)};
    }

    @Override
    public String getLocalDBQuerySortOrder(){
        // Rows with a higher _top value come first, and rows with equal _top stay in _id order.
        return "_top DESC, _id ASC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor){
        if(active){
            List<CacheWaterfall> list = new ArrayList<>();
            // A null or empty cursor produces an empty list, and that empty list still reaches the
            // view.
            if(cursor != null && cursor.moveToFirst()){
                do{
                    CacheWaterfall waterfall = new CacheWaterfall(cursor);
                    // Rows that fail isValid are skipped, so the list can be shorter than the
                    // cursor.
                    if(waterfall.isValid()) {
                        list.add(waterfall);
                    }
                }while (cursor.moveToNext());
            }
            // The flag is false only for page "0" and true for every later page.
            boolean isPrepend = !TextUtils.equals(getPageIndex(),"0");
            getView().setWaterfalls(list,isPrepend);
            // An empty first page starts a network refresh. A non-empty first page is shown
            // without any request, because needLoadNetDataOnStart returns false.
            if(String.valueOf(0).equals(getPageIndex()) && list.isEmpty()){
                refreshData();
            }
        }
        // Runs even when the delivery was skipped, so the skip applies to only one result.
        active = true;
    }

    @Override
    public Object doNetDataLoadingTask()  throws ConnectException,HttpException, HttpRequestStatusException {
        // Fetches the page returned by getPageIndex for the same type used by the local query.
        // Connection and HTTP exceptions are passed to the caller.
        return ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchSpaceMessages(type, getPageIndex());
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        // Disables the automatic network load, so loading happens only through refreshData.
        return false;
    }

    //region 消息,点赞等更新逻辑
    @Override
    public  void onStart(){
        super.onStart();
        // The isRegistered check stops repeated onStart calls from registering twice. Any
        // exception from registration is printed and otherwise ignored.
        try {
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void refresh(){
        // Does not reload right away; it only marks that a reload should follow the next
        // successful resend event.
        pendingRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent msg) {
        // Only the two resend actions are handled; StatusEvents with any other action are ignored.
        if ((TextUtils.equals(msg.getAction(), BroadcastActions.resendSpeakMessageAction))
                || TextUtils.equals(msg.getAction(), BroadcastActions.resendMemedaMessageAction)) {
            // Needs both a status of 0 and a pending request. Clearing the flag afterwards means
            // each refresh() call leads to at most one reload.
            if (msg.getStatus()==0&&pendingRefresh) {
                refreshData();
                pendingRefresh = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes the next local result be dropped. Unregistering here matches the registration in
        // onStart.
        active = false;
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
    //endregion 消息,点赞等更新逻辑

    @Override
    public void onLoadFinished2( Loader<EntityWrapper<java.lang.Void>> loader,  EntityWrapper<java.lang.Void> data) {
        // The loader is destroyed as soon as it finishes, whatever the result.
        destroyLoader(loader.getId());
        if(data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(64))){
        }
    }

    @Override
    public void requestData(String messageId, boolean topicType, Class<? extends EntityProcessor> clazz) {
        // Packs the message id, the topic flag and an optional processor class into the arguments
        // MessageProcessLoader reads. When clazz is null, the "processor_class" key is left out.
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        bundle.putBoolean("topic_type",topicType);
        if(clazz != null) {
            bundle.putSerializable("processor_class", clazz);
        }
        // Every such request reuses the same loader id, R.id.id_praise_message.
        restartLoader(R.id.id_praise_message, bundle, new MessageProcessLoader(getContext(), this));
    }

    /**
     * Callbacks for the hot-advert cursor loader started in initUIData.
     */
    private LoaderManager.LoaderCallbacks<Cursor> localLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished( Loader<Cursor> loader, Cursor data) {
            deliverAdverts(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void deliverAdverts(Loader<Cursor> loader, Cursor data) {

            // Every row is converted, with no validity filter as the waterfall rows have. A null
            // or empty cursor gives setHotAdverts an empty list.
            List<CacheHotAdvert> list = new ArrayList<>();
            if(data != null && data.moveToFirst()){
                do{
                    CacheHotAdvert advert = new CacheHotAdvert();
                    advert.fromCursor(data);
                    list.add(advert);
                }while (data.moveToNext());
            }
            getView().setHotAdverts(list);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects hot-advert rows whose _position_type equals "17", the same value sent as
            // get_advert_type in initUIData.
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.hotAdvertQueryUri);
            cursorLoader.setSelection("_position_type=?");
            cursorLoader.setSelectionArgs(new String[]{"17"});
            return cursorLoader;
        }
    };
}
