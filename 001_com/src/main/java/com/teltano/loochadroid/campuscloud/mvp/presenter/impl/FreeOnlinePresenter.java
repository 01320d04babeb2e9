/*
 * Drives a free-online screen that shows adverts, a waterfall list, a paged speak-message feed and
 * a countdown of remaining online time. initUIData reads a qrcode id and an optional wifi result
 * from the Intent; without the wifi result it calls confirm, which runs OnlineTimeLoader, and
 * onOnlineTimeLoaded then starts the countdown with the fetched time or a 30-minute default. A
 * CountdownThread sends a tick to timerHandler once a second, and the handler subtracts 1000 ms
 * and refreshes the text. The same handler shows the speak message that speakLoadTask fetches on a
 * pool thread. The paging fields are filled from each local cursor and sent with the next network
 * request.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SelectablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.ServerStatusService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OnlineTimeView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class FreeOnlinePresenter extends BasePresenter3<OnlineTimeView> implements SelectablePresenter<OnlineTimeView>
        ,AdapterRecommendInfo.OnMessageActionListener{

    /**
     * Set only from the launching Intent; when present, adverts are shown from it and no
     * online-time request is made during init.
     */
    private TelecomWifiRes wifiRes;
    private String qrcodeId;

    @Override
    public void initUIData() {
        super.initUIData();
        qrcodeId = getContext().getIntent().getStringExtra("qrcode_id");
        wifiRes = (TelecomWifiRes) getContext().getIntent().getSerializableExtra("addatas");
        if (wifiRes != null) {
            getView().showAdverts(wifiRes);
        }else {
            // With no wifi result passed in, the online time is requested at once.
            confirm();
        }
        // Two loaders with separate ids run side by side: local advert rows through
        // cursorCallbacks and the waterfall list through WaterfallLoader.
        restartLoader(R.id.id_schoolmate_content, null, cursorCallbacks);
        restartLoader(R.id.id_query_bonus_show, null, new WaterfallLoader(getContext(), this));
    }

    private void applyWaterfalls(Loader<List<CacheWaterfall>> loader, List<CacheWaterfall> waterfallList) {
        // The waterfall loader is dropped once its single result has been handed to the view.
        destroyLoader(loader.getId());
        getView().showWaterfall(waterfallList);
    }

    @Override
    public void confirm() {
        // qrcodeId may be null when the Intent lacks the extra; OnlineTimeLoader reads it back
        // from this bundle.
        Bundle args = new Bundle();
        args.putString("qrcode_id",qrcodeId);
        restartLoader(R.id.id_online_time, args, new OnlineTimeLoader(getContext(),this));
    }


    @Override
    public void selectIndex(int index) {
        Intent intent = null;
        // Only R.id.id_publish is handled; any other index leaves intent null, so nothing is
        // launched.
        switch (index) {
            case R.id.id_publish:
                intent = new Intent(getContext(), ActRichMediaEditor.class);
                // A fresh space message owned by the current user is passed to the editor as its
                // starting element.
                CacheSpaceMessage spaceMsg = new CacheSpaceMessage(true);
                spaceMsg.setSpace_type(0);
                spaceMsg.setMessage_type(0);
                spaceMsg.setOwner_id(LoochaCookie.getLoochaUserId());
                intent.putExtra("cache_element", spaceMsg);
                intent.putExtra("select_type", 3);
                intent.putExtra("hide_select_tag", true);
                intent.putExtra("need_jump", false);
                StatisticsAgentUtil.onEvent(getContext(), "E_36_7_1");
                break;
        }
        if (intent != null) {
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.universeDataQueryUri);
            // Rows are matched on two arguments: the advert class name as _type and the current
            // user id.
            loader.setSelection("_type=? AND _user_id = ? ");
            loader.setSelectionArgs(new String[]{TelecomPwdAdvertInfo.class.getName(), LoochaCookie.getLoochaUserId()});
            return loader;
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            List<TelecomPwdAdvertInfo> topMessageTypeOneElements = new ArrayList<TelecomPwdAdvertInfo>();
            List<TelecomPwdAdvertInfo> topMessageTypeTwelveElements = new ArrayList<TelecomPwdAdvertInfo>();
            // For a null or empty cursor showAds is not called, so the view keeps whatever ads it
            // had.
            if (null != cursor && cursor.moveToFirst()) {
                CacheUniverseData<TelecomPwdAdvertInfo> data = new CacheUniverseData<TelecomPwdAdvertInfo>();
                do {
                    // One holder is reused for every row; rows that fromCursor rejects are
                    // skipped.
                    if (data.fromCursor(cursor, TelecomPwdAdvertInfo.class)) {
                        TelecomPwdAdvertInfo topMessage = data.data;
                        // Bit 1 is tested first, so a type of 4097 (both bits set) lands only in
                        // the first list; a type with neither bit set is dropped.
                        if ((topMessage.type & 1) > 0) {
                            topMessageTypeOneElements.add(topMessage);
                        } else if ((topMessage.type & 4096) > 0) {
                            topMessageTypeTwelveElements.add(topMessage);
                        }
                    }
                } while (cursor.moveToNext());

                getView().showAds(topMessageTypeOneElements, topMessageTypeTwelveElements);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }
    };

    /**
     * Static, so it holds no implicit presenter reference; it reaches the presenter through
     * getPresenter.
     */
    static class WaterfallLoader extends PresenterDataLoader {

        public WaterfallLoader(Context context, FreeOnlinePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return loadWaterfalls();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onWaterfallsLoaded(loader, (List<CacheWaterfall>) data);
        }

        public void onWaterfallsLoaded(Loader<List<CacheWaterfall>> loader, List<CacheWaterfall> waterfallList) {
            // When the presenter is gone, the loaded list is discarded.
            if (getPresenter() != null) {
                ((FreeOnlinePresenter) getPresenter()).applyWaterfalls(loader, waterfallList);
            }
        }

        public List<CacheWaterfall> loadWaterfalls() {
            List<CacheWaterfall> result = new ArrayList<CacheWaterfall>();
            // Only rows with _type 0 are read, in ascending _id order; each valid row is marked
            // isHome, and a null cursor yields an empty list.
            Cursor cursor = getContext().getContentResolver().query(ContentUris2.waterfallQueryUri, null,
                    "_type=?", new String[]{String.valueOf(0)},
                    "_id ASC");
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        CacheWaterfall waterfall = new CacheWaterfall(cursor);
                        if (waterfall.isValid()) {
                            waterfall.isHome = true;
                            result.add(waterfall);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return result;
        }

    }

    /**
     * Paging state shared between the local query and the network request: maxId, firstMinId and
     * firstIndex come from the first row, minId and lastIndex from the last. They start at 0 and
     * null.
     */
    Long maxId = 0l;
    Long minId = 0l;
    Long firstMinId = 0l;
    String firstIndex = null;
    String lastIndex = null;

    /**
     * Runs on a ThreadPool thread and hands the result to the main-thread handler as message 2; a
     * null result is still sent, so the view is told there is no message.
     */
    private Runnable speakLoadTask = new Runnable() {
        @Override
        public void run() {
            SpeakMessagePresenter presenter = ProcessorFactory.getProcessor(SpeakMessagePresenter.class);
            SpeakMessage message = presenter.getSpeakMessage();
            if (null != message) {
                CacheSpeakMessage element = new CacheSpeakMessage();
                element.parserElement(message);
                timerHandler.obtainMessage(2, element).sendToTarget();
            } else {
                timerHandler.obtainMessage(2, null).sendToTarget();
            }
        }
    };

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.wifiSpeakMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // With a null selection these empty arguments apply no filter, so every row of the
        // speak-message table is read.
        return new String[0];
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_index";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        if (null != cursor && cursor.getCount() > 0) {
            // The second argument is true for every page except page "0".
            getView().showCursor(cursor, !TextUtils.equals(mPageIndex, String.valueOf(0)));
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_max");
                // A missing column leaves the earlier value in place. _index is read as a double
                // and stringified, so 12 becomes "12.0".
                if (index != -1) {
                    maxId = cursor.getLong(index);
                }
                index = cursor.getColumnIndex("_index");
                if (index != -1) {
                    firstIndex = String.valueOf(cursor.getDouble(index));
                }
                index = cursor.getColumnIndex("_min");
                if (index != -1) {
                    firstMinId = cursor.getLong(index);
                }
            }
            if (cursor.moveToLast()) {
                int index = cursor.getColumnIndex("_min");
                if (index != -1) {
                    minId = cursor.getLong(index);
                }
                index = cursor.getColumnIndex("_index");
                if (index != -1) {
                    lastIndex = String.valueOf(cursor.getDouble(index));
                }
            }
        }
        // The speak message is fetched only for page "0", even when the cursor was empty.
        if (TextUtils.equals(String.valueOf(0), mPageIndex)) {
            ThreadPool.getInstance().execute(speakLoadTask);
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // On the first page the server status is queried first; any failure is printed and
        // ignored, so the speak-message request still runs.
        if(TextUtils.equals(mPageIndex ,String.valueOf(0))){
            try {
                ServerStatusService statusService = ProcessorFactory.getProcessor(ServerStatusService.class);
                statusService.getStatusCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SpeakMessagePresenter presenter = ProcessorFactory.getProcessor(SpeakMessagePresenter.class);
        // Uses the paging values from the last local query; before any query they are 0 and null.
        return presenter.sendSpeakMessage(getPageIndex(),maxId,minId,firstIndex,lastIndex,firstMinId);
    }

    @Override
    public void jumpToHead(CacheSpeakMessage element) {
        StatisticsAgentUtil.onEvent(getContext(), "E_27_1_11");
        CampusActivityManager.openSpaceLink(getContext(), element.getType(), element.getClassifyId(), element.getTemplate());
    }

    @Override
    public void jumpToDetail(CacheSpeakMessage element) {
        StatisticsAgentUtil.onEvent(getContext(), "E_27_1_10");
        int type = element.getType();
        // Types 1, 2 and 4 open the common detail for message types 17, 18 and 15 and the message
        // detail otherwise; type 3 opens the funny test; any other type opens the redirect URL
        // when the template is 4 and the message detail otherwise. The boolean passed is true only
        // for classify id "1" or "23".
        if ((type == 1) || (type == 2) || (type == 4)) {
            if ((element.getMessageType() == 17) || (element.getMessageType() == 18) ||(element.getMessageType() == 15)) {
                CampusActivityManager.openCommonDetailByType(getContext(), element.msgId, TextUtils.equals(element.getClassifyId(), String.valueOf(1))
                        || TextUtils.equals(element.getClassifyId(), String.valueOf(23)), element.getClassifyId(),"onlineTime");
            } else {
                CampusActivityManager.openMessageDetail(getContext(), element.getMessageType(), element.getSpaceType(), element.msgId, element.getSpaceOwnerId(), element.getMessageId(), element.mediaContent.photo_1_url, ConvertUtil.stringToInt(element.mediaContent.photo_1_w), ConvertUtil.stringToInt(element.mediaContent.photo_1_h), element.redirect, -1, element.getSpaceOwnerId(), element.isVideo(), TextUtils.equals(element.getClassifyId(), String.valueOf(1))
                        || TextUtils.equals(element.getClassifyId(), String.valueOf(23)), element.getClassifyId(),"onlineTime");
            }
        } else if (type == 3) {
            CampusActivityManager.openFunnyTest(getContext(), element.msgId, element.getSpaceOwnerId(), element.userId, element.mediaContent.photo_1_url, element.redirect);
        } else {
            if(element.getTemplate() == 4) {
                LoochaNavigation.openUrl(getContext(),element.redirect);
            }else{
                CampusActivityManager.openMessageDetail(getContext(), element.getMessageType(), element.getSpaceType(), element.msgId, element.getSpaceOwnerId(), element.getMessageId(), element.mediaContent.photo_1_url, ConvertUtil.stringToInt(element.mediaContent.photo_1_w), ConvertUtil.stringToInt(element.mediaContent.photo_1_h), element.redirect, -1, element.getSpaceOwnerId(), element.isVideo(), TextUtils.equals(element.getClassifyId(), String.valueOf(1))
                        || TextUtils.equals(element.getClassifyId(), String.valueOf(23)), element.getClassifyId(),"onlineTime");
            }
        }
    }

    @Override
    public void jumpToUserProfile(CacheSpeakMessage element) {
        // Word-message classifies open the space link; otherwise the profile opens only when anony
        // is non-zero, and when it is zero nothing happens.
        if(SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(element.getClassifyId()))) {
            CampusActivityManager.openSpaceLink(getContext(), element.getType(), element.getClassifyId(), element.getTemplate());
        } else if(element.anony.intValue() != 0) {
            CacheUser cacheUser = new CacheUser(element.userId, element.getName(), element.getAvatar());
            ApplicationUtil.openUserPage(getContext(),cacheUser);
        }
    }

    @Override
    public boolean showHotArea() {
        return false;
    }


    /**
     * 将毫秒时长格式化为 时:分:秒
     */
    static String formatDuration(Long duration){
        int hours = 0;
        // Example: 3725000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min, so the result
        // is "01:02:05".
        int seconds = duration.intValue() / 1000;
        int minutes;
        if(seconds >= 60){
            minutes = seconds / 60;
            seconds %= 60;
        }else {
            minutes = 0;
        }
        if(minutes >= 60){
            hours = minutes / 60;
            minutes %= 60;
        }
        // Hours are not capped, so 100 or more hours print with three or more digits.
        return padTwoDigits(hours)+":"+padTwoDigits(minutes)+":"+padTwoDigits(seconds);
    }

    private static String padTwoDigits(int value){
        return value < 10 ? "0"+value : ""+value;
    }

    /**
     * Chooses its service by CampusSettings.isRestrictedVersion(): the URL service looks the wifi
     * result up by key, the other by id. Either way the result is the wifi result's time string,
     * or null when none is found.
     */
    static class OnlineTimeLoader extends HTTPDataLoader {

        public OnlineTimeLoader(Context context, FreeOnlinePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchOnlineTime();
        }

        public String fetchOnlineTime() throws ConnectException, HttpException, HttpRequestStatusException {
            String time = null;
            String qrcodeId = getBundleArgs().getString("qrcode_id");
            TelecomWifiRes wifiRes;
            if(CampusSettings.isRestrictedVersion()) {
                wifiRes = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiResByKey(qrcodeId);
            }else{
                wifiRes = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchTelecomWifiById(qrcodeId);
            }
            if(wifiRes!= null){
                time = wifiRes.time;
            }
            return time;
        }


        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The untyped callback casts the result to an EntityWrapper and forwards it to the
            // typed overload, which runs the base handling and then passes the result to the
            // presenter.
            onLoadFinished(loader, (EntityWrapper<String>) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((FreeOnlinePresenter)getPresenter()).onOnlineTimeLoaded(loader, (EntityWrapper<String>) data);
        }
    }

    void onOnlineTimeLoaded(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
        destroyLoader(loader.getId());
        // Only status "0" uses the returned entity; any other status or null data falls back to
        // 30*60*1000 = 1800000 ms, thirty minutes.
        if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
            startCountdown(data.getEntity());
        }else {
            startCountdown(String.valueOf(30*60*1000));
        }
    }

    /**
     * 倒计时线程
     */
    public class CountdownThread extends Thread {
        @Override
        public void run() {
            // Sleeps before the first tick and posts only while this thread is still the current
            // countdown.
            do {
                try {
                    Thread.sleep(1000);
                    if (countdownThread != this) {
                        break;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    timerHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; it ends only when countdownRunning is
                    // false or another thread has replaced this one.
                    e.printStackTrace();
                }
            } while (countdownRunning && countdownThread == this);
        }
    }

    /**
     * 上网时长文本刷通过handler方式
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: starting at 3000 the ticks give 2000 ("00:00:02"), then 1000, then
                    // 0, which shows the finish text.
                    remainingMillis -= 1000;
                    if (remainingMillis <= 0) {
                        // Stopping first clears any ticks still queued, so the finish text is not
                        // overwritten.
                        stopCountdown();
                        getView().showOnlineTime(getContext().getString(R.string.str_free_online_finish),true);
                    } else {
                        String time = formatDuration(remainingMillis);
                        getView().showOnlineTime(time,false);
                    }
                    break;
                case 2:
                    CacheSpeakMessage element = null;
                    if (null != msg.obj) {
                        element = (CacheSpeakMessage) msg.obj;
                    }
                    getView().showMessage(element);
                    break;
            }
        }
    };
    boolean countdownRunning = true;
    /**
     * Volatile because the countdown thread compares itself with this field on each pass;
     * replacing or clearing it ends the old thread after its current sleep.
     */
    volatile CountdownThread countdownThread;
    long remainingMillis;//剩余时长

    public void startCountdown(String time){
        // An empty or null time falls back to the thirty-minute default; text that is not a number
        // makes Long.parseLong throw NumberFormatException.
        remainingMillis = Long.parseLong(TextUtils.isEmpty(time) ?String.valueOf(30*60*1000):time);
        // Zero or a negative value shows the finish text at once and starts no thread.
        if(remainingMillis <= 0){
            stopCountdown();
            getView().showOnlineTime(getContext().getString(R.string.str_free_online_finish),true);
        }else {
            // Clearing queued ticks and replacing countdownThread makes any earlier thread exit at
            // its next check, so a restart does not double the tick rate.
            timerHandler.removeMessages(1);
            countdownRunning = true;
            countdownThread = new CountdownThread();
            countdownThread.start();
        }
    }

    void stopCountdown(){
        timerHandler.removeMessages(1);
        countdownRunning = false;
        countdownThread = null;
    }

    @Override
    public void onDestroy() {
        // Clears the cached speak message and stops the countdown so no tick reaches the view
        // after it is destroyed.
        ProcessorFactory.getProcessor(SpeakMessagePresenter.class).clearSpeakMessage();
        stopCountdown();
        super.onDestroy();
    }
}
