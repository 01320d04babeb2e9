/*
 * Declares a view-bound presenter that shows a list of LoverPhoto items in an int mode and selects
 * or removes one by position. It also sets a cached file at a position and shows a PersonalityTag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

import java.util.ArrayList;

public interface PhotoPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void showPhotos(ArrayList<LoverPhoto> photos,int mode);
    void selectPhoto(int pos);
    void setPhotoFile(CacheFile template,int pos);
    void removePhoto(int pos);
    void showTag(PersonalityTag tag);
}
