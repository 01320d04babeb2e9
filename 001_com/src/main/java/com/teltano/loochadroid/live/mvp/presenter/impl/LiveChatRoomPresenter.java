/*
 * Gives a live chat room screen its data. It reads the "chat_room_info" and "count" extras from
 * the launching intent and shows the count. It lists rows from the local live-fans query through
 * the view when the cursor has rows, and opens the live activity for a chosen anchor. Its network
 * task calls the live API's closeLive with the current page index and returns nothing, and the
 * finish callback ignores the result.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.cache.VideoFavorElement;
import com.teltano.loochadroid.live.mvp.api.LiveActionApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveInfoPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveCursorView;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class LiveChatRoomPresenter extends BasePresenter3<LiveCursorView> implements LiveInfoPresenter<LiveCursorView> {
    /**
     * Null until initUIData finds a launching intent that carries the extra.
     */
    String chatRoomInfo;
    String count;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent != null){
            chatRoomInfo = intent.getStringExtra("chat_room_info");;
            count = intent.getStringExtra("count");
        }
        // Runs even when no intent was found, so the view can receive a null count.
        getView().showMessage(count);
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.liveFansQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // With a null selection no arguments are bound, so the whole fans query is read
        // unfiltered.
        return new String[0];
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // A null or empty cursor leaves whatever the view already shows.
        if(cursor != null && cursor.getCount() > 0) {
            getView().showCursor(cursor);
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        ProcessorFactory.getProcessor(LiveActionApi.class).closeLive(getPageIndex());
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {

    }

    @Override
    public void showAnchorInfo(VideoFavorElement videoFavorElement) {
        // The anchor's userId, name and avatar travel as one CacheUser under "cache_user" to the
        // live activity class that AppDelegate returns.
        CacheUser cacheUser = new CacheUser(videoFavorElement.userId, videoFavorElement.name, videoFavorElement.avatar);
        Intent intent = new Intent(getContext(), AppDelegate.getInstance().getLiveActivity());
        intent.putExtra("cache_user", cacheUser);
        CampusActivityManager.launchIntent(getContext(), intent);
    }
}
