package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;

import java.util.List;

public interface PhotoDetailPresenter<V extends IView> extends BaseViewPresenter<V> {
    void addTag(CachePhotoTag tag);

    void removeTag(CachePhotoTag tag);

    /**
     * Whether the page now shows another photo than the one it opened on.
     */
    boolean isTargetChanged();

    void loadMorePhotos();

    void loadPhotoDetail();

    void onViewClick(int viewId);

    void setPhoto(CachePersonalPhoto photo);

    void setPhotoDetail(PhotoDetail detail);

    void toggleBuzz();

    void updateTagSelection(long tagId, boolean selected, List<CachePhotoTag> tags, int maxSelected, boolean hasViewCloud);
}
