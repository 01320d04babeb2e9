/*
 * Presenter for a classify's hot list. It reads the classify id from the intent, loads the
 * classify row in the background, and starts two loaders for adverts of position type "18": one
 * that fetches them and one that reads them from the provider into the view. Messages of the
 * classify come from the local database through the base class's query hooks and are passed to
 * setAdvertData. The server reply count goes to setMaster. The two booleans coordinate these
 * deliveries: localDataShown holds the flag passed to the view, and localQueryEnabled suppresses
 * one delivery after onStop. Item taps are routed to detail pages, a URL or a user profile.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheSmallClassify;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FragmentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.HotClassifyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.view.HotAdvertView2;
import com.teltano.loochadroid.campuscloud.task.AdvertTypeLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ClassifyHotPresenter extends BasePresenter3<HotAdvertView2> implements
        LoaderPresenter<HotAdvertView2>,FragmentPresenter<HotAdvertView2>,HotClassifyPresenter<HotAdvertView2>, AdapterRecommendInfo.OnMessageActionListener {

    String classifyId;
    /**
     * Starts as an empty instance, not null, because jumpToDetail reads classify.getActivityId()
     * without a null check and can run before the classify row arrives.
     */
    CacheSmallClassify classify = new CacheSmallClassify();
    /**
     * Second argument to setAdvertData. It is false for the first non-empty cursor after a page-0
     * network load and true for later ones.
     */
    private boolean localDataShown = false;
    /**
     * Cleared in onStop so the next local cursor is skipped, then set again on that delivery.
     */
    private boolean localQueryEnabled = true;

    private LoaderManager.LoaderCallbacks<Cursor> classifyInfoCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                classify = new CacheSmallClassify();
                classify.fromCursor(data);
            }

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(ClassifyHotPresenter.this.getContext());
            loader.setUri(ContentUris2.smallClassifyQueryUri);
            loader.setSelection("_id = ? ");
            loader.setSelectionArgs(new String[]{classifyId});
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // Without an "infoId" extra, classifyId keeps whatever setClassifyId stored earlier.
        if (intent != null && intent.hasExtra("infoId")) {
            classifyId = intent.getStringExtra("infoId");
        }
        // The classify id itself, truncated to int, serves as the loader id. For example, "42"
        // gives loader id 42, so reopening the same classify restarts its loader.
        restartLoader((int) ConvertUtil.stringToLong(classifyId), null, classifyInfoCallbacks);
        if (!TextUtils.isEmpty(classifyId)) {
            getView().setClssifyId(classifyId);
        }
        Bundle bundle = new Bundle();
        bundle.putString("get_advert_type", "18");
        // The current time truncated to int gives a loader id that differs on each initUIData. The
        // fetch loader uses it and the cursor loader uses id + 1, so the two never share an id.
        int advertLoaderId = (int) System.currentTimeMillis();
        restartLoader(advertLoaderId, bundle, new AdvertTypeLoader(getContext(),this));
        restartLoader(advertLoaderId + 1, null, advertCallbacks);
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.speakMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_small_classify_id =? and _flag=2";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{classifyId};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_top DESC ,_status ASC ,_local DESC ";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // Worked trace: the first non-empty cursor is shown with false and localDataShown becomes
        // true. After onStop, the next cursor is skipped whatever it holds, and localQueryEnabled
        // is restored for the one after it.
        if (localQueryEnabled && cursor != null && cursor.moveToFirst()) {
            getView().setAdvertData(cursor, localDataShown);
            localDataShown = true;
        }
        localQueryEnabled = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        localQueryEnabled = false;
    }

    private LoaderManager.LoaderCallbacks<Cursor> advertCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Every row becomes a CacheHotAdvert. A null or empty cursor still reaches
            // showHotAdverts as an empty list.
            List<CacheHotAdvert> list = new ArrayList<CacheHotAdvert>();
            if (data != null && data.moveToFirst()) {
                do {
                    CacheHotAdvert cacheHotAdvert = new CacheHotAdvert();
                    cacheHotAdvert.fromCursor(data);
                    list.add(cacheHotAdvert);
                } while (data.moveToNext());
            }
            getView().showHotAdverts(list);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.hotAdvertQueryUri);
            loader.setSelection("_position_type=?");
            loader.setSelectionArgs(new String[]{"18"});
            return loader;
        }
    };

    @Override
    protected boolean needLoadNetDataOnStart() {
        return false;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // A request for page index "0" sets localDataShown to false, so the next local cursor is
        // passed with false; any other page sets it to true.
        localDataShown = !TextUtils.equals(getPageIndex(), String.valueOf(0));
        return ProcessorFactory.getProcessor(SpeakMessageService.class).
                getSpeakReplyCount(getPageIndex(), classifyId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        if (entityWrapper != null && entityWrapper.getEntity() != null) {
            // The cast unboxes, so the entity must be an Integer. A null result leaves the view
            // unchanged.
            getView().setMaster((int) entityWrapper.getEntity());
        }
    }

    @Override
    public void jumpToHead(CacheSpeakMessage cacheSpeakMessage) {
        jumpToDetail(cacheSpeakMessage);
    }

    @Override
    public void jumpToDetail(CacheSpeakMessage cacheSpeakMessage) {
        // Type 3 opens the funny-test page with the photo URL and redirect. Other types follow the
        // same routing as the detail screen, except that template 4 opens the redirect through
        // LoochaNavigation, and the source string passed is "home,3006".
        switch (cacheSpeakMessage.getType()){
            case 3 :
                CampusActivityManager.openFunnyTest(getContext(),cacheSpeakMessage.msgId,cacheSpeakMessage.getSpaceOwnerId(),String.valueOf(cacheSpeakMessage.userId),cacheSpeakMessage.mediaContent.photo_1_url,cacheSpeakMessage.redirect);
                break;
            default:
                if(cacheSpeakMessage.getMessageType() == 17 || cacheSpeakMessage.getMessageType() == 18 || cacheSpeakMessage.getMessageType() == 15) {
                    CampusActivityManager.openCommonDetailByType(getContext(), cacheSpeakMessage.msgId, TextUtils.equals(cacheSpeakMessage.getClassifyId(),String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(),String.valueOf(23)), cacheSpeakMessage.getClassifyId(), "home,3006");
                }else if(cacheSpeakMessage.getTemplate() == 4){
                        LoochaNavigation.openUrl(getContext(),cacheSpeakMessage.redirect);
                }else{
                    CampusActivityManager.openMessageDetail(getContext(),
                            cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(), cacheSpeakMessage.msgId,
                            cacheSpeakMessage.getSpaceOwnerId(), String.valueOf(classify.getActivityId()),cacheSpeakMessage.mediaContent.photo_1_url,
                            ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w),
                            ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h),
                            cacheSpeakMessage.redirect,-1,cacheSpeakMessage.getSpaceOwnerId(),cacheSpeakMessage.isVideo(),
                            TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)),cacheSpeakMessage.getClassifyId(), "home,3006");
                }
                break;
        }

    }

    @Override
    public void jumpToUserProfile(CacheSpeakMessage cacheSpeakMessage) {
        // A profile opens only when the message's anony field is non-zero.
        if (!(cacheSpeakMessage.anony == 0)) {
            CacheUser user = new CacheUser(cacheSpeakMessage.userId, cacheSpeakMessage.getName(), cacheSpeakMessage.getAvatar());
            ApplicationUtil.openUserPage(getContext(), user);
        }
    }

    @Override
    public boolean showHotArea() {
        return true;
    }

    /**
     * Stores the classify id for later queries and the reply-count request. It does not restart
     * any loader.
     */
    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }


    @Override
    public void removeMessage(String messageId) {
        // Clears the given message through SpeakMessageService on the calling thread.
        ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(messageId);
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        // The loader is destroyed after delivery so the fixed id R.id.id_praise_message can be
        // reused.
        destroyLoader(loader.getId());
        if (entityWrapper != null && TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(64))) {
        }
    }

    @Override
    public void requestData(String messageId,boolean replayType, Class<? extends EntityProcessor> entityProcessorClass) {
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        bundle.putBoolean("topic_type", replayType);
        if (entityProcessorClass != null) {
            bundle.putSerializable("processor_class", entityProcessorClass);
        }
        restartLoader(R.id.id_praise_message, bundle, new MessageProcessLoader(getContext(),
                this));
    }
}
