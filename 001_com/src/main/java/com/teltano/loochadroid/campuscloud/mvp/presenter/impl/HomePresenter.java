/*
 * Runs a home feed: speak-message rows flagged 100 are read from the local store into the cursor
 * view, and pages are fetched from the network through SpeakMessageService with the current
 * coordinates and a page size of 40. Coordinates come from the launching intent or saved prefs
 * first, then from LocationHelper callbacks. Advert and hot-advert data are loaded through loaders
 * and pushed to whichever advert-capable view interface the view implements. Item callbacks route
 * taps to detail, profile, space or tab screens, and the filter dialog records ignored messages on
 * a pool thread. onDestroy undoes the location registration that initUIData sets up and closes the
 * last shown cursor.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheIngoreHotMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.mvp.service.HotMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FeedPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FragmentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidLoadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertiseListView;
import com.teltano.loochadroid.campuscloud.mvp.view.HotAdvertCursorView;
import com.teltano.loochadroid.campuscloud.task.AdvertTypeLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.campuscloud.task.RefreshPageLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.FilterMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.view.CampusHomeFilterView;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;
import com.teltano.mvp.view.CursorView;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class HomePresenter<V extends CursorView> extends BasePresenter3<V> implements LoaderPresenter<V>
        , FeedPresenter<V>, VoidLoadPresenter<V>, FragmentPresenter<V>, AdapterRecommendInfo.OnMessageActionListener,
        LocationHelper.LocationCallback {

    /**
     * Stays 0 until the intent, prefs or a location callback supplies a value, and is reset to 0
     * on a location error; it is sent as a string with every network page request.
     */
    double latitude = 0d;
    double longitude = 0d;
    /**
     * Decided once in initUIData from the view's own answer; when false, the network and local
     * advert loaders are not started there.
     */
    boolean advertEnabled;
    LocationHelper locationManager;
    private Cursor cachedCursor;
    /**
     * Also set to true after the first cursor is shown, so later deliveries are treated as more
     * data until doNetDataLoadingTask recomputes it from the page index.
     */
    private boolean loadingMore = false;//不是第一页时为 true

    /**
     * The intent is used only when it carries both "lat" and "lng"; with either one missing, the
     * saved LocationInfo is used, and without that the coordinates stay 0.
     */
    public void initUIData() {
        if (getContext().getIntent().hasExtra("lat") && getContext().getIntent().hasExtra("lng")) {
            latitude = getContext().getIntent().getDoubleExtra("lat", 0d);
            longitude = getContext().getIntent().getDoubleExtra("lng", 0d);
        } else {
            LocationInfo locationInfo = LocationInfo.loadFromPrefs();
            if (locationInfo != null) {
                latitude = locationInfo.latitude;
                longitude = locationInfo.longitude;
            }
        }
        super.initUIData();
        // locateAccurate only starts a lookup; its result arrives later through setSecondListener
        // or onLocationError and affects only requests made after that.
        locationManager = LocationHelper.getInstance();
        locationManager.addListener(this);
        locationManager.locateAccurate();
        if (getView() instanceof HotAdvertCursorView) {
            advertEnabled = ((HotAdvertCursorView) getView()).isLoaded();
        } else if (getView() instanceof AdvertiseListView) {
            advertEnabled = ((AdvertiseListView) getView()).onCancel();
        }
        if (advertEnabled) {
            restartLoader(R.id.id_home_adver_query_net, null, new RefreshPageLoader(getContext(), this));
            restartLoader(R.id.id_home_hot_adver_query_db, null, advertLoaderCallbacks);
        }
        // The hot-advert network request and the local hot-advert query always run, whatever
        // advertEnabled says, and both use the same value "8".
        Bundle arg = new Bundle();
        arg.putString("get_advert_type", "8");
        restartLoader(R.id.id_hot_advert_homehot, arg, new AdvertTypeLoader(getContext(), this));
        restartLoader(R.id.id_hot_advert_homehot_local, null, hotAdvertLoaderCallbacks);
    }

    public void onDestroy() {
        // locationManager is null if initUIData never ran, so this check keeps onDestroy from
        // failing in that case.
        if (locationManager != null) {
            locationManager.removeListener(this);
        }
        // Only the latest cursor handed to the view is tracked here, so only that one is closed.
        if (cachedCursor != null && !cachedCursor.isClosed()) {
            cachedCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.speakMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_flag= 100 ";

    }

    /**
     * Empty because the selection has no "?" placeholders.
     */
    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{
        };
    }

    /**
     * Cleared in onStop; the first local query result after a stop is dropped rather than shown,
     * and the flag is then set again so the next result is shown.
     */
    private boolean resumed = true;

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // Example: the first result goes out with loadingMore false, so the view treats it as a
        // fresh list; every later result goes out with true until a page "0" fetch resets the
        // flag.
        if (resumed && cursor != null) {
            cachedCursor = cursor;
            getView().showCursor(cursor, loadingMore);
            loadingMore = true;
        }
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }


    @Override
    protected boolean needLoadNetDataOnStart() {
        return false;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Page "0" gives false and any other page index gives true, so a first-page fetch makes
        // the next cursor replace the list.
        loadingMore = !TextUtils.equals(getPageIndex(), String.valueOf(0));
        SpeakMessageService speakMessageService = ProcessorFactory.getProcessor(SpeakMessageService.class);
        // Longitude is passed before latitude; after a location error both are sent as "0.0".
        speakMessageService.postSpeakMessage(getPageIndex(), 40
                , String.valueOf(longitude), String.valueOf(latitude));
        // The request's outcome is not handed back as an entity; the base class receives null.
        return null;
    }


    @Override
    public void setSecondListener(LocationInfo info) {
        // Only the coordinates are updated; no reload is started, so the new position applies from
        // the next page request.
        this.longitude = info.longitude;
        this.latitude = info.latitude;
    }

    @Override
    public void onLocationError(int errorCode) {
        this.longitude = 0d;
        this.latitude = 0d;
    }

    @Override
    public void jumpToHead(CacheSpeakMessage cacheSpeakMessage) {
        // A classify id of "3003" with template 0, or any message with an empty tag, switches to
        // the tab with logic id 3004 through the event bus instead of opening a space link.
        if ((TextUtils.equals(cacheSpeakMessage.getClassifyId(), "3003") && TextUtils.equals(String.valueOf(cacheSpeakMessage.getTemplate()), "0")) || TextUtils.isEmpty(cacheSpeakMessage.getTag()))
            EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", String.valueOf(3004)));
        else
            CampusActivityManager.openSpaceLink(getContext(), cacheSpeakMessage.getType(), cacheSpeakMessage.getClassifyId(), cacheSpeakMessage.getTemplate());
    }

    @Override
    public void jumpToDetail(CacheSpeakMessage cacheSpeakMessage) {
        // Types 1, 2 and 4 open a detail screen, and message types 17, 18 and 15 take the
        // common-detail path instead. The template-4 check is reached only for types other than 1
        // to 4.
        if (cacheSpeakMessage.getType() == 1 || cacheSpeakMessage.getType() == 2 || cacheSpeakMessage.getType() == 4) {
            if (cacheSpeakMessage.getMessageType() != 17 && cacheSpeakMessage.getMessageType() != 18 && cacheSpeakMessage.getMessageType() != 15) {
                // The space id is "home," followed by the tab's selected read type, e.g. "home,2"
                // when that value is 2.
                String mSpaceId = "home," + MainPageTabView.selectedReadType;
                CampusActivityManager.openMessageDetail(getContext(), cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(), cacheSpeakMessage.msgId, cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.getMessageId()
                        , cacheSpeakMessage.mediaContent.photo_1_url, ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w)
                        , ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h), cacheSpeakMessage.redirect, -1, cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.isVideo()
                        , TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)), cacheSpeakMessage.getClassifyId(), mSpaceId);
            } else {
                String mSpaceId = "home," + MainPageTabView.selectedReadType;
                // Classify "23" uses openCommonDetail; all other classify ids go through
                // openCommonDetailByType.
                if (TextUtils.equals(cacheSpeakMessage.getClassifyId(), "23"))
                    CampusActivityManager.openCommonDetail(getContext(), cacheSpeakMessage.msgId, TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)), false, TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)), false, mSpaceId);
                else
                    CampusActivityManager.openCommonDetailByType(getContext(), cacheSpeakMessage.msgId, TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)), cacheSpeakMessage.getClassifyId(), mSpaceId);
            }
        } else if (cacheSpeakMessage.getType() == 3) {
            CampusActivityManager.openFunnyTest(getContext(), cacheSpeakMessage.msgId, cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.userId, cacheSpeakMessage.mediaContent.photo_1_url, cacheSpeakMessage.redirect);
        } else if (cacheSpeakMessage.getTemplate() == 4) {
            LoochaNavigation.openUrl(getContext(), cacheSpeakMessage.redirect);
        } else {
            String mSpaceId = "home," + MainPageTabView.selectedReadType;
            CampusActivityManager.openMessageDetail(getContext(), cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(), cacheSpeakMessage.msgId, cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.getMessageId()
                    , cacheSpeakMessage.mediaContent.photo_1_url, ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w)
                    , ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h), cacheSpeakMessage.redirect, -1, cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.isVideo()
                    , TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)), cacheSpeakMessage.getClassifyId(), mSpaceId);
        }
    }

    @Override
    public void jumpToUserProfile(CacheSpeakMessage cacheSpeakMessage) {
        // Word messages open a space link. Otherwise the user page opens only when anony is
        // non-zero, and when it is 0 nothing happens.
        if (SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(cacheSpeakMessage.getClassifyId()))) {
            CampusActivityManager.openSpaceLink(getContext(), cacheSpeakMessage.getType(), cacheSpeakMessage.getClassifyId(), cacheSpeakMessage.getTemplate());
        } else if (cacheSpeakMessage.anony.intValue() != 0) {
            CacheUser user = new CacheUser(cacheSpeakMessage.userId, cacheSpeakMessage.getName(), cacheSpeakMessage.getAvatar());
            ApplicationUtil.openUserPage(getContext(), user);
        }
    }

    @Override
    public boolean showHotArea() {
        return false;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        // The base handling runs first; the advert refresh below is an extra step on top of it.
        super.onNetDataLoadFinished(entityWrapper);
        long currentTime = System.currentTimeMillis();
        // 广告数据超过一小时未加载时重新请求
        if (getPageIndex().equals("0") && Math.abs(currentTime - CampusSettings.experienceTime) >= 3600000L) {
            restartLoader(R.id.id_home_adver_query_net, null, new RefreshPageLoader(getContext(), this));
        }
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        // Destroying the finished loader lets the next restartLoader with this id build a new one.
        destroyLoader(loader.getId());
        if (entityWrapper != null && TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(64))) {
        }
    }

    @Override
    public void requestData(String msgIds, boolean is_pass, Class<? extends EntityProcessor> processor) {
        // Message ids and the flag are always sent; the processor class is added only when given.
        // Restarting under one id means a newer request replaces a pending one.
        Bundle arg = new Bundle();
        arg.putString("message_id", msgIds);
        arg.putBoolean("topic_type", is_pass);
        if (processor != null) {
            arg.putSerializable("processor_class", processor);
        }
        restartLoader(R.id.id_praise_message, arg, new MessageProcessLoader(getContext(), this));
    }

    @Override
    public void loadByKey(String key) {
        ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(key);
    }

    protected void showFilterDialog(final CacheSpeakMessage item) {
        // Nothing is shown when the item is null or the server setting has no filter text.
        if (item != null) {
            ServerSetting setting = ServerSetting.getServerSetting();
            String filterInfo = setting.filterMessage;
            if (!TextUtils.isEmpty(filterInfo)) {
                final CampusHomeFilterView filterView = new CampusHomeFilterView(getContext());
                filterView.setShowFromTag(!TextUtils.isEmpty(item.getTag()));
                // Anonymous items pass "0" as the user id instead of the real one.
                filterView.bindData(filterInfo, item.getName(), item.getTag(), item.isAnonymous() ? "0" : item.userId, item.getClassifyId(), item.getMessageId());
                CustomPureDialog.Builder builder = new CustomPureDialog.Builder(getContext()).addContent(filterView);
                final CustomPureDialog dialog = builder.create();
                // The dialog is dismissed before the filter is submitted; submission then
                // continues on a pool thread.
                filterView.findViewById(R.id.id_complete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        submitFilter(filterView);
                    }
                });
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * All store and service calls here run on a ThreadPool worker, not the main thread.
     */
    protected void submitFilter(CampusHomeFilterView filterView) {
        final CampusHomeFilterView filterViewFilial = filterView;
        ThreadPool pool = ThreadPool.getNormalInstance();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String filterId = filterViewFilial.getSelectItem();
                CacheIngoreHotMessage ignoredMessage = new CacheIngoreHotMessage();
                ignoredMessage.setMsgId(filterViewFilial.getMessageId());
                // Flag 100 is the same value the home query selects on, together with the classify
                // and user ids set below when they match.
                ignoredMessage.setFlag(String.valueOf(100));
                FilterMessage filterMessage = new FilterMessage();
                if (filterViewFilial.isClassifyMatched()) {
                    filterMessage.filterClassifyId = ConvertUtil.stringToLong(filterViewFilial.getClassifyId());
                    ProcessorFactory.getProcessor(SpeakMessageService.class).syncSpeakMessage(filterViewFilial.getClassifyId(), String.valueOf(100));
                }
                if (filterViewFilial.isClassifyMatched())
                    ignoredMessage.setClassify_id(filterViewFilial.getClassifyId());
                if (filterViewFilial.isUserMatched()) {
                    filterMessage.filterUserId = ConvertUtil.stringToLong(filterViewFilial.getUser_Id());
                    ProcessorFactory.getProcessor(SpeakMessageService.class).markSpeakRead(filterViewFilial.getUser_Id(), String.valueOf(100), filterViewFilial.getClassifyId());
                    ignoredMessage.setUser_Id(filterViewFilial.getUser_Id());
                }
                // The ignored record is stored even when neither the classify nor the user
                // matched, in which case it holds only the message id and flag.
                ProcessorFactory.getProcessor(HotMessageService.class).addIgnored(ignoredMessage);
                // The server filter is sent only when an item was selected in the view; a failure
                // there is printed and swallowed so the local expiry below still runs.
                if (!TextUtils.isEmpty(filterId)) {
                    filterMessage.mid = ConvertUtil.stringToLong(filterViewFilial.getMessageId());
                    filterMessage.mUserId = ConvertUtil.stringToLong(filterViewFilial.getUser_Id());
                    filterMessage.reason = filterId;
                    try {
                        ProcessorFactory.getProcessor(SpeakMessageService.class).filterSpeakMessage(filterMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ProcessorFactory.getProcessor(SpeakMessageService.class).expireSpeakMessage(filterViewFilial.getMessageId());
                // Called on the pool thread, so an override that touches views must move that work
                // to the main thread.
                onMessageIgnored(filterViewFilial.getMessageId());
            }
        });
    }

    /**
     * Empty here; subclasses can react to a message being filtered out.
     */
    protected void onMessageIgnored(String messageId) {

    }


    /**
     * Reads every advert row from the local store with no selection or sort order.
     */
    private LoaderManager.LoaderCallbacks<Cursor> advertLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.adverInfoQueryUri);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            deliverAdverts(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void deliverAdverts(Loader<Cursor> loader, Cursor cursor) {
            List<CacheAdverInfo> adverts = new ArrayList<CacheAdverInfo>();
            // Rows are converted one by one into CacheAdverInfo. With no rows, the view is not
            // updated, so it keeps any adverts it already shows.
            if (cursor != null && cursor.moveToFirst()) {
                // Stamped only when rows exist, which is what the one-hour check in
                // onNetDataLoadFinished compares against.
                CampusSettings.experienceTime = System.currentTimeMillis();
                do {
                    CacheAdverInfo advert = new CacheAdverInfo();
                    advert.fromCursor(cursor);
                    adverts.add(advert);
                } while (cursor.moveToNext());
                if (getView() instanceof HotAdvertCursorView) {
                    ((HotAdvertCursorView) getView()).setAdvertise(adverts);
                } else if (getView() instanceof AdvertiseListView) {
                    ((AdvertiseListView) getView()).setAdvertise(adverts);
                }
            } else {
                CampusSettings.experienceTime = 0;
            }
        }
    };


    /**
     * Selects only hot-advert rows whose _position_type is "8".
     */
    private LoaderManager.LoaderCallbacks<Cursor> hotAdvertLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.hotAdvertQueryUri);
            loader.setSelection("_position_type=?");
            loader.setSelectionArgs(new String[]{"8"});
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            deliverHotAdverts(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void deliverHotAdverts(Loader<Cursor> loader, Cursor cursor) {
            List<CacheHotAdvert> adverts = new ArrayList<CacheHotAdvert>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheHotAdvert advert = new CacheHotAdvert();
                    advert.fromCursor(cursor);
                    adverts.add(advert);
                } while (cursor.moveToNext());
            }
            // Unlike deliverAdverts, an empty list is still delivered, so a HotAdvertCursorView
            // receives an empty set and an AdvertiseListView receives an empty append.
            CursorView view = getView();
            if (view instanceof HotAdvertCursorView) {
                ((HotAdvertCursorView) getView()).setHotAdverts(adverts);
            } else if (view instanceof AdvertiseListView) {
                ((AdvertiseListView) getView()).appendAdverts(adverts);
            }
        }
    };

    @Override
    public void load() {
        Bundle args = new Bundle();
        // The refresh_page flag is what sets this apart from the same loader started in initUIData
        // and onNetDataLoadFinished; the shared id means this one replaces any running request.
        args.putBoolean("refresh_page", true);
        restartLoader(R.id.id_home_adver_query_net, args, new RefreshPageLoader(getContext(), this));
    }

    @Override
    public void onVoidLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        // Destroyed once finished so a later restart under the same id starts fresh.
        destroyLoader(loader.getId());
    }
}
