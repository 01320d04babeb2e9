/*
 * Presenter for a classify result screen. It reads a classify id from the launching intent and
 * queries local theme rows with that tag id and type 0, sorted by _up descending, then hands the
 * cursor to the view. When the network task runs, it asks SpeakMessageService for a count and
 * passes the Integer to setMaster. requestData restarts a MessageProcessLoader under
 * R.id.id_praise_message with the message id, topic type and optional processor class. Its result
 * comes back through onLoadFinished2.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RecordPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ClassifyResultView;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class PraiseMessagePresenter extends BasePresenter3<ClassifyResultView> implements LoaderPresenter<ClassifyResultView>, RecordPresenter<ClassifyResultView> {

    /**
     * Shared by the local query arguments and the network task. It is set from the "infoId" extra
     * or setClassifyId2, and stays null if neither supplies it.
     */
    String classifyId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent != null && intent.hasExtra("infoId")){
            classifyId = intent.getStringExtra("infoId");
        }
        // The view receives the id even when the intent had no "infoId" extra, in which case it is
        // null.
        getView().setClassifyId(classifyId);
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.themeQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_tag_id=? AND _type=?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // A null classifyId goes through String.valueOf(Object) and becomes the text "null", not
        // an SQL NULL. The second argument fills _type with "0".
        return new String[]{String.valueOf(classifyId), String.valueOf(0)};
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        // Returning false keeps the base class from starting the network load as soon as the
        // screen starts.
        return false;
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_up DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor data) {
        // moveToFirst both skips an empty cursor and positions a non-empty one on its first row
        // before the view reads it. A null or empty result leaves the view unchanged.
        if(data!=null&&data.moveToFirst()){
            getView().setResultData(data);
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(SpeakMessageService.class).countSpeakByOwner(getPageIndex(), classifyId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        if(null == data || null == data.getEntity()){
            return;
        }
        // The entity is cast to Integer, so any other entity type throws ClassCastException here.
        getView().setMaster((Integer)data.getEntity());
    }

    public void setClassifyId2(String classifyId){
        this.classifyId = classifyId;
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        // The loader is destroyed before the status is checked, so the next requestData starts a
        // fresh loader under the same id.
        destroyLoader(loader.getId());
        if(data!=null&& TextUtils.equals(data.getStatusCode(), String.valueOf(64))){
            // status 64 needs no further handling here
        }
    }

    @Override
    public void requestData(String messageId, boolean type, Class<? extends EntityProcessor> processorClass) {
        Bundle bundle = new Bundle();
        bundle.putString("message_id",messageId);
        bundle.putBoolean("topic_type",type);
        if(null!=processorClass) {
            // When processorClass is null the key is left out entirely, so the loader finds no
            // processor class in its arguments.
            bundle.putSerializable("processor_class",processorClass);
        }
        restartLoader(R.id.id_praise_message, bundle, new MessageProcessLoader(getContext(),this));
    }
}
