/*
 * Extends the home presenter for an AdvertiseListView waterfall, using EventBus events to remove,
 * recheck or update items and to offer a filter dialog for deleted ones. Registration runs from
 * onStart to onStop. Local query results are parsed on a DatabaseTasks thread into valid
 * CacheWaterfall items, starting after the last shown position for later pages. The parsed list is
 * handed back through uiHandler, which either refreshes or extends the view depending on the page
 * index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertiseListView;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.IDEvent;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.PraiseCountEvent;
import com.teltano.loochadroid.model.server.campus.NewHomePage;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CacheMessageConverter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaterfallPresenter2 extends HomePresenter<AdvertiseListView> implements BasePresenter2<Object, AdvertiseListView> {
    @Override
    public void onStart() {
        super.onStart();
        try {
            // Checking first avoids registering twice when onStart runs again; EventBus refuses a
            // second registration of the same subscriber.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IDEvent event) {
        if (TextUtils.equals(BroadcastActions.waterfallHotInfoAction, event.getAction())) {
            String itemId = event.getId();
            List<String> itemIds = event.getIds();
            // A list of ids removes those items in one call. Otherwise the single id is checked
            // against the view.
            if (itemIds != null) {
                getView().removeItems(itemIds);
            } else {
                getView().containsItem(itemId);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // Cursor rows are turned into items on a background task, and only the finished list goes
        // back to the UI thread.
        DatabaseTasks.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<CacheWaterfall> data = new ArrayList<>();
                int position = 0;
                // Later pages resume one row past the last position the view shows. Example: last
                // position 19 moves the cursor to row 20, and the first page starts at row 0.
                if (!String.valueOf(0).equals(getPageIndex())) {
                    position = getView().getLastPosition();
                    position += 1;
                }
                boolean more = false;
                if (position > 0) {
                    // moveToPosition returns false when the cursor has no row there, so the list
                    // stays empty and the handler still receives it.
                    more = cursor.moveToPosition(position);
                } else {
                    more = cursor.moveToFirst();
                }
                if (more) {
                    do {
                        NewHomePage bean = CacheMessageConverter.toHomePage(new CacheSpeakMessage(cursor));
                        CacheWaterfall cacheItem = new CacheWaterfall();
                        cacheItem.parserElement(bean);
                        // Rows that do not parse into a valid item are dropped, so the list can be
                        // shorter than the cursor.
                        if (cacheItem.isValid()) {
                            data.add(cacheItem);
                        }
                    } while (cursor.moveToNext());
                }
                // hand the parsed rows over to the UI thread
                Message message = uiHandler.obtainMessage(52417);
                message.obj = data;
                message.sendToTarget();
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PraiseCountEvent event) {
        getView().updateItem(event.messgaeId, -1, event.praiseCount, null);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (TextUtils.equals(event.message, "event_delete_waterfall_view")) {
            final String fragMessageId = event.logicId;
            // Looks up the cached message for the deleted item. A hit opens the filter dialog, and
            // a miss only rechecks the item in the view.
            CacheSpeakMessage message = ProcessorFactory.getProcessor(SpeakMessageService.class).getCachedSpeakMessage(fragMessageId, String.valueOf(100));
            if (message != null) {
                showFilterDialog(message);
            } else {
                getView().containsItem(fragMessageId);
            }
        }
    }

    @Override
    protected void onMessageIgnored(final String messageId) {
        super.onMessageIgnored(messageId);
        // The view update is posted through uiHandler so it runs on that handler's thread,
        // whichever thread called onMessageIgnored.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                getView().containsItem(messageId);
            }
        });
    }

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that builds
     * the presenter. It handles the what code the background parse sends.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 52417: {
                    List<CacheWaterfall> data = (List<CacheWaterfall>) msg.obj;
                    // The loading view is dismissed only when there are items. An empty result
                    // leaves it showing.
                    if (data.size() > 0) {
                        getView().dismissDataLoadingView();
                    }
                    // The first page ends the refresh animation and calls showCursor with false.
                    // Later pages hide the footer and pass true.
                    if (String.valueOf(0).equals(getPageIndex())) {
                        getView().finishRefreshDelayed();
                        getView().showCursor(data, false);
                    } else {
                        getView().hideFooterLoading();
                        getView().showCursor(data, true);
                    }
                }
                break;
            }
        }
    };
}
