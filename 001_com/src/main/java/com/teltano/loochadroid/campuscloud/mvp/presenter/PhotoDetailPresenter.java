package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;

public interface PhotoDetailPresenter<V extends IView> extends BaseViewPresenter<V> {
    /*CHECK*/ void addTag(CachePhotoTag arg0);
    /*CHECK*/ void isTargetChanged();
    /*CHECK*/ void loadMorePhotos();
    /*CHECK*/ void loadPhotoDetail();
    /*CHECK*/ void onViewClick(int arg0);
    /*CHECK*/ void removeTag(CachePhotoTag arg0);
    /*CHECK*/ void setPhoto(CachePersonalPhoto arg0);
    /*CHECK*/ void setPhotoDetail(PhotoDetail arg0);
    /*CHECK*/ void toggleBuzz();
}
