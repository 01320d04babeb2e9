/*
 * Presenter for a paged list of VR videos: each page is fetched from VRVideoService by page index
 * and passed to the view with a flag that is false only for page index "0". Loading does not start
 * automatically. Page caching is on, and onPageCacheRestored reuses a cached presenter's videos or
 * falls back to a fresh load.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.service.VRVideoService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VrPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.VideoListView2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.VRVideo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class VRVideoPresenter extends ListDataPresenter<VideoListView2> implements VrPresenter<VideoListView2> {
    /**
     * Last loaded page of videos; a cached copy of this presenter hands it back in
     * onPageCacheRestored.
     */
    List<VRVideo> videos;
    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(VRVideoService.class).listVRVideos(getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> value) {
        // Only status "0" updates the list; the entity is cast unchecked to a VRVideo list, and a
        // null list leaves the view as it was.
        if(value!=null&&TextUtils.equals(value.getStatusCode(),"0")){
            videos = (List<VRVideo>) value.getEntity();
            if(videos!=null) {
                getView().setVideos(videos,!TextUtils.equals(getPageIndex(),"0"));
            }
        }
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        return false;
    }

    @Override
    protected boolean needPageDataCache() {
        return true;
    }

    @Override
    public void onPageCacheRestored(com.teltano.mvp.presenter.content.BasePresenter page) {
        VRVideoPresenter p = (VRVideoPresenter) page;
        if(p!=null&&p.videos!=null&&!p.videos.isEmpty()){
            videos = p.videos;
            getView().setVideos(videos,!TextUtils.equals(getPageIndex(),"0"));
        }else{
            refreshData();
        }
    }
}
