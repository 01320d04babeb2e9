/*
 * Lists the signature entries owned by one user from the local provider, newest first, and pages
 * through SpaceMessageService.countNewMessages for network data. The user id comes from the
 * intent's "userId" extra, or from the logged-in user when that extra is absent or empty. When the
 * first page reports no count, or a count of zero or less, the view shows its empty state.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LitePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SignatureListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class UserPostPresenter extends BasePresenter3<SignatureListView> implements LitePresenter<SignatureListView> {
    protected String userId = null;

    @Override
    public void initUIData() {
        Intent intent = getContext().getIntent();
        if (intent != null && intent.hasExtra("userId")) {
            userId = intent.getStringExtra("userId");
        }
        // An empty extra also falls back to the logged-in user id.
        if (TextUtils.isEmpty(userId)) {
            userId = LoochaCookie.getLoochaUserId();
        }
        // Called after userId is set, because the selection arguments the base class reads are
        // built from it.
        super.initUIData();
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.signatureQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_owner_id=?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{userId};
    }

    @Override
    public void onLocalDBQueryFinished(Cursor data) {
        getView().showCursorData(data, false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Passes the base class's current page index as a string, together with the user id.
        return ProcessorFactory.getProcessor(SpaceMessageService.class).countNewMessages(getPageIndex(), userId);
    }


    @Override
    public String getLocalDBQuerySortOrder() {
        return "_create_time DESC";
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        // Only page "1" can show the empty state, so an empty later page keeps the rows already
        // shown. The entity is cast to Integer, and a null entity counts as empty.
        if (TextUtils.equals("1", getPageIndex())) {
            if (data.getEntity() == null || ((Integer) data.getEntity()).intValue() <= 0) {
                getView().showEmpty();
            }
        }
    }

}
