package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.model.TagProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PhotoDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PhotoDetailView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponsePhotoDetail;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.model.server.campus.PhotoTag;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's personal photos, opened on one ("cache_element"): the photo's counts and tags, the
 * user's other photos, putting and taking off tags, the buzz reminder, and the profile.
 */
public class PhotoDetailPresenterImpl extends BasePresenter2<PhotoDetailView> implements PhotoDetailPresenter<PhotoDetailView> {
    private static final int DEFAULT_MAX_TAGS = 3;

    private CachePersonalPhoto openedPhoto;
    private CachePersonalPhoto photo;
    private PhotoDetail detail;
    private boolean morePhotosLoaded;
    private List<CachePhotoTag> shownTags = new ArrayList<CachePhotoTag>();

    @Override
    public void initUIData() {
        super.initUIData();
        openedPhoto = getContext().getIntent().getParcelableExtra("cache_element");
        if (openedPhoto == null) {
            getView().showErrorAndClose(0);
            return;
        }
        ArrayList<CachePersonalPhoto> photos = new ArrayList<CachePersonalPhoto>();
        photos.add(openedPhoto);
        getView().setPhotos(photos, false);
        getView().setCurrentPhoto(0);
        getView().showPhotoInfo(openedPhoto);
        getView().showPhotoView();
        setPhoto(openedPhoto);
        loadPhotoDetail();
        // the page opened on is the last one loaded (the pager selects no page on its first layout)
        loadMorePhotos();
    }

    @Override
    public void setPhoto(CachePersonalPhoto photo) {
        this.photo = photo;
    }

    @Override
    public void setPhotoDetail(PhotoDetail detail) {
        this.detail = detail;
        if (detail != null) {
            getView().setCounts(detail.viewCount, detail.likeCount);
            showTags();
        }
    }

    @Override
    public boolean isTargetChanged() {
        return photo != openedPhoto;
    }

    @Override
    public void loadPhotoDetail() {
        Bundle args = new Bundle();
        args.putString("photo_id", String.valueOf(photo.id));
        restartLoader(R.id.id_detail, args, new DetailLoader(getContext(), this));
    }

    @Override
    public void loadMorePhotos() {
        if (!morePhotosLoaded && !TextUtils.isEmpty(openedPhoto.uId)) {
            morePhotosLoaded = true;
            Bundle args = new Bundle();
            args.putString("other_user_id", openedPhoto.uId);
            restartLoader(R.id.id_photoNowNum, args, new PhotosLoader(getContext(), this));
        }
    }

    /**
     * All tags there are, each checked and counted as this photo's detail has it.
     */
    private void showTags() {
        List<CachePhotoTag> tags = new ArrayList<CachePhotoTag>();
        int checked = 0;
        for (PhotoTag tag : ProcessorFactory.getProcessor(TagProcessor.class).getTags()) {
            CachePhotoTag cacheTag = new CachePhotoTag();
            cacheTag.parserElement(tag);
            if (detail != null && detail.tags != null) {
                for (PhotoDetail.Tag put : detail.tags) {
                    if (TextUtils.equals(put.id, tag.id)) {
                        cacheTag.count = put.count;
                        cacheTag.selection = put.selected;
                    }
                }
            }
            checked += cacheTag.selection ? 1 : 0;
            tags.add(cacheTag);
        }
        int max = detail != null && detail.maxTags != null ? detail.maxTags : DEFAULT_MAX_TAGS;
        shownTags = tags;
        getView().setTags(tags, checked, max);
    }

    @Override
    public void updateTagSelection(long tagId, boolean selected, List<CachePhotoTag> tags, int maxSelected, boolean hasViewCloud) {
        int checked = 0;
        CachePhotoTag changed = null;
        for (CachePhotoTag tag : tags) {
            if (tag.id == tagId) {
                if (tag.selection != selected) {
                    tag.count += selected ? 1 : -1;
                }
                tag.selection = selected;
                changed = tag;
            }
            checked += tag.selection ? 1 : 0;
        }
        shownTags = tags;
        getView().setTags(tags, checked, maxSelected);
        getView().setTagEnabled(changed, true);
        getView().onTagsChanged(checked >= maxSelected);
    }

    @Override
    public void addTag(CachePhotoTag tag) {
        changeTag(tag, true);
    }

    @Override
    public void removeTag(CachePhotoTag tag) {
        changeTag(tag, false);
    }

    private void changeTag(CachePhotoTag tag, boolean put) {
        Bundle args = new Bundle();
        args.putString("photo_id", String.valueOf(photo.id));
        args.putLong("tag_id", tag.id);
        args.putBoolean("put", put);
        restartLoader(R.id.id_photo_detail_more_tags, args, new TagLoader(getContext(), this));
    }

    private void onTagChanged(Loader loader, EntityWrapper result, long tagId, boolean put) {
        destroyLoader(loader.getId());
        for (CachePhotoTag tag : shownTags) {
            if (tag.id == tagId) {
                if (TextUtils.equals(result.getStatusCode(), "0")) {
                    getView().onTagAction(put ? 1 : 2, tag, false);
                } else {
                    getView().setTagEnabled(tag, true);
                }
            }
        }
    }

    @Override
    public void toggleBuzz() {
        if (photo == null || TextUtils.isEmpty(photo.uId)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("userId", photo.uId);
        restartLoader(R.id.id_photo_detail_buzzing_care, args, new BuzzLoader(getContext(), this));
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == -1) {
            // a tap on the photo: the info comes and goes
            getView().setInfoVisibility(infoShown ? View.GONE : View.VISIBLE);
            infoShown = !infoShown;
        } else if (viewId == R.id.id_avatar || viewId == R.id.id_hi || viewId == R.id.id_detail) {
            if (TextUtils.equals(photo.uId, LoochaCookie.getLoochaUserId())) {
                CampusActivityManager.launchIntent(getContext(), new Intent(getContext(), AppDelegate.getInstance().getRankActivity()));
            } else {
                Intent intent = new Intent(getContext(), viewId == R.id.id_hi
                        ? AppDelegate.getInstance().getChatActivity() : AppDelegate.getInstance().getTopicActivity());
                intent.putExtra("cache_user", new CacheUser(photo.uId, photo.uName, photo.uAvatar));
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        } else if (viewId == R.id.id_photo_detail_distance && !TextUtils.isEmpty(photo.distance)) {
            getView().showNoData(photo.distance);
        }
    }

    private boolean infoShown = true;

    private static Map<String, String> headers(Bundle args) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        for (String key : args.keySet()) {
            headers.put(key, String.valueOf(args.get(key)));
        }
        return headers;
    }

    /**
     * The photo's detail; the tags there are come first, once.
     */
    static class DetailLoader extends HTTPDataLoader<PhotoDetail, PhotoDetailPresenterImpl> {
        DetailLoader(Context context, PhotoDetailPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public PhotoDetail doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            TagProcessor tags = ProcessorFactory.getProcessor(TagProcessor.class);
            if (tags.getTags().isEmpty()) {
                tags.fetchTags(1);
            }
            ServerResponsePhotoDetail response = NewBaseProcessor.queryFromCloud(headers(getBundleArgs()), ServerUrls.photoDetail,
                    null, ServerResponsePhotoDetail.class);
            return response != null ? response.photoDetail : null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<PhotoDetail>> loader, EntityWrapper<PhotoDetail> result) {
            super.onLoadFinished(loader, result);
            getPresenter().destroyLoader(loader.getId());
            if (TextUtils.equals(result.getStatusCode(), "0")) {
                getPresenter().setPhotoDetail(result.getEntity() != null ? result.getEntity() : new PhotoDetail());
            }
        }
    }

    /**
     * The user's other photos, added after the one the page opened on.
     */
    static class PhotosLoader extends HTTPDataLoader<ArrayList<CachePersonalPhoto>, PhotoDetailPresenterImpl> {
        PhotosLoader(Context context, PhotoDetailPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public ArrayList<CachePersonalPhoto> doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            ServerResponsePhotoDetail response = NewBaseProcessor.queryFromCloud(headers(getBundleArgs()), ServerUrls.photoInfoAll,
                    null, ServerResponsePhotoDetail.class);
            ArrayList<CachePersonalPhoto> photos = new ArrayList<CachePersonalPhoto>();
            if (response != null && response.photoInfos != null) {
                for (PhotoInfo info : response.photoInfos) {
                    CachePersonalPhoto photo = new CachePersonalPhoto();
                    photo.parserElement(info);
                    photos.add(photo);
                }
            }
            return photos;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<ArrayList<CachePersonalPhoto>>> loader, EntityWrapper<ArrayList<CachePersonalPhoto>> result) {
            super.onLoadFinished(loader, result);
            PhotoDetailPresenterImpl presenter = getPresenter();
            presenter.destroyLoader(loader.getId());
            if (result.getEntity() != null) {
                ArrayList<CachePersonalPhoto> others = new ArrayList<CachePersonalPhoto>();
                for (CachePersonalPhoto photo : result.getEntity()) {
                    if (photo.id != presenter.openedPhoto.id) {
                        others.add(photo);
                    }
                }
                presenter.getView().setPhotos(others, true);
            }
        }
    }

    /**
     * Puts a tag on the photo (POST setTag) or takes it off (DELETE tags).
     */
    static class TagLoader extends HTTPDataLoader<Void, PhotoDetailPresenterImpl> {
        TagLoader(Context context, PhotoDetailPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("user_id", LoochaCookie.getLoochaUserId());
            headers.put("photo_id", args.getString("photo_id"));
            List<ParamEntity> params = new ArrayList<ParamEntity>();
            ParamEntity tag = new ParamSendEntity();
            tag.setParaName("tag_id");
            tag.setContenBody(String.valueOf(args.getLong("tag_id")));
            params.add(tag);
            NewBaseProcessor.postToCloud(headers, args.getBoolean("put") ? ServerUrls.photoSetTag : ServerUrls.photoTags, params);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
            super.onLoadFinished(loader, result);
            getPresenter().onTagChanged(loader, result, getBundleArgs().getLong("tag_id"), getBundleArgs().getBoolean("put"));
        }
    }

    /**
     * Sets the buzz reminder for the photo's user, or clears the one set.
     */
    static class BuzzLoader extends HTTPDataLoader<Void, PhotoDetailPresenterImpl> {
        BuzzLoader(Context context, PhotoDetailPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            VisitorPresenter visitors = ProcessorFactory.getProcessor(VisitorPresenter.class);
            if (visitors.getCacheVisitor(userId) == null) {
                visitors.deleteVisitor(userId);
            } else {
                visitors.refreshVisitors(userId);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
            super.onLoadFinished(loader, result);
            getPresenter().destroyLoader(loader.getId());
            getPresenter().getView().updateBuzzState(getBundleArgs().getString("userId"));
        }
    }
}
