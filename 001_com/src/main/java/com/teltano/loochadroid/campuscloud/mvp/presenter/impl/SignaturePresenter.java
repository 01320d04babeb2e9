/*
 * Fits SpaceMessagePresenter3 to signatures by supplying CacheSignature instances for cache data,
 * the signature query URI, and SpaceMessageService as the processor class.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.net.Uri;

import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BaseItemPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.mvp.view.SelectionView;
import com.teltano.loochadroid.provider.ContentUris2;

public class SignaturePresenter extends SpaceMessagePresenter3<CacheSignature, SelectionView<CacheSignature>> implements BaseItemPresenter<CacheSignature,SelectionView<CacheSignature>> {


    @Override
    protected CacheSignature createCacheData(){
        // Delegates to newSignature, so overriding that method changes which object is created.
        return newSignature();
    }

    @Override

    protected Uri getQueryUri(){
        return ContentUris2.signatureQueryUri;
    }

    protected CacheSignature newSignature() {
        return new CacheSignature();
    }
    @Override
    protected Class getProcessorClass() {
        return SpaceMessageService.class;
    }

}
