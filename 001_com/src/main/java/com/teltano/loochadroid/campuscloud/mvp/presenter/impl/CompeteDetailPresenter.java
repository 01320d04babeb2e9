/*
 * Supplies the competition-message query URI and processor class to its base presenter, and each
 * time cache data is created it starts a background loader that removes the current message from
 * the space-message cache. The loader takes the inherited messageId through its arguments bundle,
 * so the removal uses the id as it was when show() ran. When loading ends, the presenter destroys
 * that loader by its id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessageBasePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ShareView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class CompeteDetailPresenter extends SpaceMessagePresenter3<CacheSpaceMessage, ShareView<CacheSpaceMessage>> implements SpaceMessageBasePresenter<CacheSpaceMessage,ShareView<CacheSpaceMessage>> {
    @Override
    protected CacheSpaceMessage createCacheData() {
        return newCacheSpaceMessage();
    }

    @Override
    protected Uri getQueryUri() {
        return ProviderUris.competeMessageQueryUri;
    }

    /**
     * This has a side effect before it returns: it calls show(), so every call to createCacheData
     * also starts the removal loader. The returned CacheSpaceMessage is a fresh instance.
     */
    protected CacheSpaceMessage newCacheSpaceMessage() {
        show();
        return new CacheSpaceMessage();
    }

    @Override
    protected Class getProcessorClass() {
        return SpaceMessageProcessor.class;
    }

    @Override
    public void show(){
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("message_id", messageId);
        // The loader id R.id.load_compete_detail comes back through loader.getId() in
        // onDetailDeleted, which destroys the loader under that id.
        restartLoader(R.id.load_compete_detail, loaderArgs, new CompeteDetailLoader(getContext(),this));
    }

    static class CompeteDetailLoader extends HTTPDataLoader{

        public CompeteDetailLoader(Context _context, CompeteDetailPresenter p) {
            super(_context,p);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchCompeteDetail();
        }

        /**
         * The result is ignored, whether or not it failed. The loader is only handed back so the
         * presenter can destroy it.
         */
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            ((CompeteDetailPresenter)getPresenter()).onDetailDeleted(loader);
        }

        public Void fetchCompeteDetail() throws ConnectException, HttpException,
                HttpRequestStatusException {
            // The id is read from the loader's bundle, not from the presenter field, and null is
            // returned because there is no result to pass on.
            String messageId = getBundleArgs().getString("message_id");
            ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).removeSpaceMessage(messageId);
            return null;
        }
    }

    public void onDetailDeleted(Loader<EntityWrapper<Void>> loader){

        destroyLoader(loader.getId());
    }
}
