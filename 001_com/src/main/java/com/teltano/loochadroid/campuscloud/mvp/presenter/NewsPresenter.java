/*
 * Declares a list-loading presenter for one news item that selects, flags and opens images and
 * sets the title. It returns the cached contents, and it likes, comments, shares, favourites,
 * refreshes or deletes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface NewsPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void selectImage(int pos);
    void setImageFlag(int pos, boolean ok);
    void onImageClick(NewsImage newsImage, View thumbnail);
    void setTitle(String text);
    CacheNewsContents contents();
    void like();
    void comment(String text);
    void share();
    void favorite();
    void refresh();
    void delete();
}
