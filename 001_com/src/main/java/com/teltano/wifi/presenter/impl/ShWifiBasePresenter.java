/*
 * Backs a Wi-Fi screen by loading adverts, home waterfall items, a headline and paged speak
 * messages, and by reacting to network changes. initUIData registers a connectivity and supplicant
 * broadcast receiver and an EventBus subscriber, then starts the advert cursor loader and the
 * waterfall loader. Each network broadcast restarts an environment-check loader, and when that
 * check finishes the view's updateView is called. The local-DB callbacks save bounds from the
 * speak-message cursor, and doNetDataLoadingTask sends those bounds with the next page request. On
 * page 0 the headline is fetched on a pool thread and handed to the view through a main-looper
 * Handler, and onDestroy unregisters the receiver and EventBus and clears that Handler.
 */
package com.teltano.wifi.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.QRCodePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.ServerStatusService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.task.QrCodeLoader;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;
import com.teltano.wifi.view.ShWifiBaseView;
import com.teltano.wifi.presenter.IPresenterShWifiBase;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ShWifiBasePresenter<V extends ShWifiBaseView> extends BasePresenter3<V> implements QRCodePresenter<V>, AdapterRecommendInfo.OnMessageActionListener, IPresenterShWifiBase<V> {

    /**
     * The `what` code runnable2 uses to pass the headline from its pool thread to mHandler on the
     * main thread.
     */
    private final static int MSG_GET_CAMPUS_HEADLINE = 1;

    /**
     * Read and cleared only in onActivityResult. While it is true, request code 76 sends the user
     * to the main screen.
     */
    private boolean isTucaoPost = false;
    /**
     * Paging bounds saved by onLocalDBQueryFinished: max and min2 come from the first cursor row's
     * _max and _min, and min comes from the last row's _min. All three start at 0 and are passed
     * to sendSpeakMessage.
     */
    Long max = 0L, min = 0L, min2 = 0L;
    /**
     * dataIndex comes from the first row's _index and dataIndex2 from the last row's. Both are
     * formatted from a double, so a stored 12 becomes "12.0". They stay null until a non-empty
     * cursor arrives.
     */
    String dataIndex = null, dataIndex2 = null;
    /**
     * When true, the next onResume clears the flag and runs queryAdverInfo once on the thread
     * pool.
     */
    boolean mNeedOnResumeLoadData = false;

    @Override
    public void initUIData() {
        super.initUIData();
        getView().dismissDataLoadingView();
        // This same receiver is unregistered in onDestroy. The cast requires the presenter's
        // context to be a FragmentActivity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        ((FragmentActivity) getContext()).registerReceiver(statusChangeReceiver, filter);
        // EventBus throws if this object is already registered. The exception is swallowed so the
        // loaders below still start.
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){
        }
        // The two loaders use separate ids, so they run independently; each is fed back to the
        // view when it finishes.
        restartLoader(R.id.id_schoolmate_content, null, localAdInfoLoader);
        restartLoader(R.id.id_query_bonus_show, null, new WaterfallLoader(getContext(), this));
    }

    /**
     * Runs on the main thread. Only the login-success action triggers a refresh, and every other
     * string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String action) {
        if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)) {
            refreshData();
        }
    }

    /**
     * Static, so it holds no implicit reference to the presenter. It reaches the presenter only
     * through getPresenter, which is null-checked before the callback.
     */
    static class WaterfallLoader extends com.teltano.loochadroid.tasks.PresenterDataLoader<List<CacheWaterfall>, ShWifiBasePresenter> {

        public WaterfallLoader(Context context, ShWifiBasePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader<List<CacheWaterfall>> loader, List<CacheWaterfall> data) {
            if (getPresenter() != null) {
                ((ShWifiBasePresenter) getPresenter()).onWaterfallLoadFinished(loader, data);
            }
        }

        @Override
        public List<CacheWaterfall> loadInBackground() {
            List<CacheWaterfall> list = new ArrayList<CacheWaterfall>();
            // Selects rows whose _type is 0, oldest _id first, so items reach the view in
            // insertion order.
            Cursor cursor = getContext().getContentResolver().query(ContentUris2.waterfallQueryUri, null, "_type=?", new String[]{String.valueOf(0)}, "_id ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CacheWaterfall cacheItem = new CacheWaterfall(cursor);
                        // Invalid rows are skipped rather than passed to the view, and kept rows
                        // are marked as home items.
                        if (cacheItem.isValid()) {
                            cacheItem.isHome = true;
                            list.add(cacheItem);
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed here because only the built list leaves this method.
                cursor.close();
            }
            // The result is never null: a null cursor or no rows gives an empty list.
            return list;
        }
    }

    private void onWaterfallLoadFinished(Loader<List<CacheWaterfall>> loader, List<CacheWaterfall> data) {
        // The loader is destroyed so that the next restartLoader with this id loads fresh data.
        destroyLoader(loader.getId());
        getView().showWaterfall(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNeedOnResumeLoadData) {
            mNeedOnResumeLoadData = false;
            // queryAdverInfo makes a blocking server call, so it runs on the pool rather than the
            // main thread.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    queryAdverInfo();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Any exception in this block skips the remaining cleanup steps inside it, but
        // super.onDestroy below still runs.
        try {
            ProcessorFactory.getProcessor(SpeakMessagePresenter.class).clearSpeakMessage();
            if (statusChangeReceiver != null) {
                ((FragmentActivity) getContext()).unregisterReceiver(statusChangeReceiver);
            }
            EventBus.getDefault().unregister(this);
            if (mHandler != null) {
                // Removes any queued headline message so handleMessage does not reach the view
                // after destruction.
                mHandler.removeCallbacksAndMessages(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    protected void checkEnvironment() {
        // restartLoader reuses one id, so a burst of network broadcasts replaces any pending check
        // instead of starting parallel ones.
        restartLoader(R.id.id_check_environment, null, new CheckEnvironmentLoader(getContext(), this));
    }

    protected void refreshView() {
        getView().updateView();
    }

    static class CheckEnvironmentLoader extends HTTPDataLoader<Void, ShWifiBasePresenter> {

        public CheckEnvironmentLoader(Context context, ShWifiBasePresenter presenter) {
            super(context, presenter);
        }


        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // The online check's result is not kept here; this loader only signals when the check
            // has finished.
            MvpMappingRegistry.getService(TelecomWifiPresenter.class).isWifiOnline();
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            // The superclass handles the wrapper first, and only then does the presenter refresh.
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((ShWifiBasePresenter) getPresenter()).onCheckEnvironmentFinished(loader, data);
            }
        }
    }


    private void onCheckEnvironmentFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        // The view is refreshed whatever the result in data, including a failed check.
        destroyLoader(loader.getId());
        refreshView();
    }

    //检测wifi环境接收方法
    private BroadcastReceiver statusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching intent, whether a connectivity change or a supplicant connection
            // change, starts a new environment check.
            checkEnvironment();
        }
    };

    /**
     * Bound to the main looper so showSpeakMessage runs on the UI thread even though runnable2
     * posts from a pool thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_CAMPUS_HEADLINE: {
                    CacheSpeakMessage speakMessage = null;
                    // A null obj is passed through as null, which is how the view learns there is
                    // no headline.
                    if (msg.obj != null) {
                        speakMessage = (CacheSpeakMessage) msg.obj;
                    }
                    getView().showSpeakMessage(speakMessage);
                }
                break;
                default:
                    break;
            }
        }
    };

    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            // Runs on the thread pool because the processor call may block. A null result still
            // posts a message so the view is always told.
            SpeakMessage speakMessage = ProcessorFactory.getProcessor(SpeakMessagePresenter.class).getSpeakMessage();
            if(speakMessage!=null){
                CacheSpeakMessage message = new CacheSpeakMessage();
                message.parserElement(speakMessage);
                mHandler.obtainMessage(MSG_GET_CAMPUS_HEADLINE, message).sendToTarget();
            }else{
                mHandler.obtainMessage(MSG_GET_CAMPUS_HEADLINE, null).sendToTarget();
            }
        }
    };

    @Override
    public Uri getLocalDBQueryUri() {
        // This and the three methods below define the local speak-message query: every row, no
        // filter, sorted ascending by _index.
        return ContentUris2.wifiSpeakMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // The array is empty to match the null selection above, which has no placeholders.
        return new String[0];
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_index";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            // The second argument is false on page 0 and true on any later page.
            getView().showLocalData(cursor, !TextUtils.equals(mPageIndex, String.valueOf(0)));
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column, and in that case the field keeps
                // its previous value.
                int maxIndex = cursor.getColumnIndex("_max");
                if (maxIndex != -1) {
                    max = cursor.getLong(maxIndex);
                }
                int indexIndex = cursor.getColumnIndex("_index");
                if (indexIndex != -1) {
                    dataIndex = String.valueOf(cursor.getDouble(indexIndex));
                }
                int minIndex = cursor.getColumnIndex("_min");
                if (minIndex != -1) {
                    min2 = cursor.getLong(minIndex);
                }
            }
            // When there is only one row, first and last are the same row, so min equals min2 and
            // dataIndex equals dataIndex2.
            if (cursor.moveToLast()) {
                int minIndex = cursor.getColumnIndex("_min");
                if (minIndex != -1) {
                    min = cursor.getLong(minIndex);
                }
                int indexIndex = cursor.getColumnIndex("_index");
                if (indexIndex != -1) {
                    dataIndex2 = String.valueOf(cursor.getDouble(indexIndex));
                }
            }
        }
        // The headline fetch runs on page 0 even when the cursor was null or empty.
        if (TextUtils.equals(String.valueOf(0), mPageIndex)) {
            ThreadPool.getInstance().execute(runnable2);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> localAdInfoLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.TELECOM_ADVERT_URI);
            // Matches only adverts stored under the TelecomPwdAdvertInfo class name for the
            // current user.
            cursorLoader.setSelection("_type=? AND _user_id = ? ");
            cursorLoader.setSelectionArgs(new String[]{TelecomPwdAdvertInfo.class.getName(), LoochaCookie.getLoochaUserId()});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<TelecomPwdAdvertInfo> banner = new ArrayList<>();
            List<TelecomPwdAdvertInfo> smallBanner = new ArrayList<>();
            if (data != null && data.moveToFirst()) {
                CacheUniverseData cacheUniverseData = new CacheUniverseData<TelecomPwdAdvertInfo>();
                do {
                    // A row that fails to parse is skipped silently.
                    if (cacheUniverseData.fromCursor(data, TelecomPwdAdvertInfo.class)) {
                        TelecomPwdAdvertInfo advertInfo = (TelecomPwdAdvertInfo) cacheUniverseData.data;
                        // type is a bit mask: 0x1 banner, 0x1000 small banner
                        if ((advertInfo.type & 1) > 0) {
                            banner.add(advertInfo);
                        } else if ((advertInfo.type & 0x1000) > 0) {
                            smallBanner.add(advertInfo);
                        }
                    }
                } while (data.moveToNext());
                // The view is called only when the cursor has at least one row. An empty or null
                // cursor leaves the shown adverts unchanged.
                getView().showAdvertInfo(banner, smallBanner);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void jump(int jumpFrom) {
        // Only the publish button is handled. Any other id does nothing.
        switch (jumpFrom) {
            case R.id.id_publish: {
                Intent intent = new Intent(getContext(), ActRichMediaEditor.class);
                // Builds a blank draft with space type 0, message type 0 and the current user as
                // owner, which the editor receives as "cache_element".
                CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage(true);
                cacheSpaceMessage.setSpace_type(0);
                cacheSpaceMessage.setMessage_type(0);
                cacheSpaceMessage.setOwner_id(LoochaCookie.getLoochaUserId());
                intent.putExtra("cache_element", cacheSpaceMessage);
                intent.putExtra("select_type", 3);
                intent.putExtra("hide_select_tag", true);
                intent.putExtra("need_jump", false);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when request code 76 is returned while the flag is set. It opens the main
        // screen at tab 1, sub-tab 1 and closes this activity.
        if (requestCode == 76 && isTucaoPost) {
            isTucaoPost = false;
            Intent mIntent = new Intent(getContext(), ActNewMain.class);
            mIntent.putExtra("tab_index", 1);
            mIntent.putExtra("sub_tab_index", 1);
            CampusActivityManager.launchIntent(getContext(), mIntent);
            ((FragmentActivity) getContext()).finish();
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // On page 0 the server status call runs synchronously on the loader thread before the page
        // request.
        if (TextUtils.equals(mPageIndex, String.valueOf(0))) {
            queryAdverInfo();
        }
        // Sends the bounds saved by onLocalDBQueryFinished, so the request is shaped by the cursor
        // last shown.
        return ProcessorFactory.getProcessor(SpeakMessagePresenter.class).sendSpeakMessage(getPageIndex(), max, min, dataIndex, dataIndex2, min2);
    }

    public void queryAdverInfo() {
        // Failures are printed and swallowed so they cannot abort the page request in
        // doNetDataLoadingTask.
        try {
            ProcessorFactory.getProcessor(ServerStatusService.class).getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jumpToHead(CacheSpeakMessage cacheSpeakMessage) {
        CampusActivityManager.openSpaceLink(getContext(), cacheSpeakMessage.getType(), cacheSpeakMessage.getClassifyId(), cacheSpeakMessage.getTemplate());
    }

    @Override
    public void jumpToDetail(CacheSpeakMessage cacheSpeakMessage) {
        // Types 1, 2 and 4 open either a common detail page (message types 15, 17, 18) or a
        // message detail page. Type 3 opens a funny test. Any other type opens a web view when
        // template is 4, and a message detail page otherwise.
        switch (cacheSpeakMessage.getType()) {
            case 1:
            case 2:
            case 4: {
                if (cacheSpeakMessage.getMessageType() == 17
                        || cacheSpeakMessage.getMessageType() == 18
                        || cacheSpeakMessage.getMessageType() == 15) {
                    // The boolean is true only when classifyId is "1" or "23"; for example, "23"
                    // gives true and "5" gives false.
                    CampusActivityManager.openCommonDetailByType(getContext(), cacheSpeakMessage.msgId, TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)), cacheSpeakMessage.getClassifyId(), "shWifi");
                } else {
                    CampusActivityManager.openMessageDetail(getContext(), cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(), cacheSpeakMessage.msgId,
                            cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.getMessageId(),
                            cacheSpeakMessage.mediaContent.photo_1_url, ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w),
                            ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h), cacheSpeakMessage.redirect, -1,
                            cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.isVideo(), TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)), cacheSpeakMessage.getClassifyId(), "shWifi");
                }
            }
            break;
            case 3: {
                CampusActivityManager.openFunnyTest(getContext(), cacheSpeakMessage.msgId, cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.userId, cacheSpeakMessage.mediaContent.photo_1_url, cacheSpeakMessage.redirect);
            }
            break;
            default:
                if (cacheSpeakMessage.getTemplate() == 4) {
                    Intent intent = new Intent(getContext(), ActWebView.class);
                    intent.putExtra("intent_url", cacheSpeakMessage.redirect);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    return;
                }
                CampusActivityManager.openMessageDetail(getContext(), cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(), cacheSpeakMessage.msgId,
                        cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.getMessageId(),
                        cacheSpeakMessage.mediaContent.photo_1_url, ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w),
                        ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h), cacheSpeakMessage.redirect, -1,
                        cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.isVideo(), TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)), cacheSpeakMessage.getClassifyId(), "shWifi");
                break;
        }
    }

    @Override
    public void jumpToUserProfile(CacheSpeakMessage cacheSpeakMessage) {
        // Word messages open the space link with template 0. Otherwise a user page opens only when
        // anony is non-zero, and zero does nothing.
        if (SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(cacheSpeakMessage.getClassifyId()))) {
            CampusActivityManager.openSpaceLink(getContext(), cacheSpeakMessage.getType(), cacheSpeakMessage.getClassifyId(), 0);
        } else if (cacheSpeakMessage.anony.intValue() != 0) {
            CacheUser cacheUser = new CacheUser(cacheSpeakMessage.userId, cacheSpeakMessage.getName(),
                    cacheSpeakMessage.getAvatar());
            ApplicationUtil.openUserPage(getContext(), cacheUser);
        }
    }

    /**
     * Called only from onGenerateQRCodeFinish, and only with a non-null bitmap.
     */
    protected abstract void showQRCode(Bitmap bitmap);

    @Override
    public void generateQRCode() {
        Bundle bundle = new Bundle();
        // The loader reads the URL to encode from the "qrcode" key. The progress dialog shown
        // below is dismissed in onGenerateQRCodeFinish.
        bundle.putString("qrcode", CampusSettings.wifiRedirect.qrCodeUrl);
        showInteractingProgressDialog(R.string.str_waiting_for_generate_qrcode);
        restartLoader(R.id.id_qrcode, bundle, new QrCodeLoader(getContext(), this));
    }

    @Override
    public void onGenerateQRCodeFinish(Loader<Bitmap> loader, Bitmap data) {
        // The dialog is dismissed and the loader destroyed even when generation produced no
        // bitmap.
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (data != null) {
            showQRCode(data);
        }
    }

    protected void toastResult(int str_result) {
        // Takes a string resource id, not literal text.
        Toast.makeText(getContext(), str_result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean showHotArea() {
        // Always false for this presenter and its subclasses unless they override it.
        return false;
    }
}
