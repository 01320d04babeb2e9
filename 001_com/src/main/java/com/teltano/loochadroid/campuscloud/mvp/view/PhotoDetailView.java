package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ViewCallback;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo detail page. Its expand image reports through ViewCallback: the end of the expand
 * (progress 1) shows the pager, the end of the collapse closes the page.
 */
public interface PhotoDetailView extends IViewDataLoading, ViewCallback {
    @Override
    default void setVisible(boolean visible) {
        setPhotoVisible(visible);
    }

    @Override
    default void onProgress(int progress) {
        hidePhoto(progress);
    }

    @Override
    default void notifyChanged() {
        closePage();
    }

    void closePage();
    int getPagerHeight();
    int getPagerWidth();
    void hidePhoto(int imgType);
    void hideTagsPopup();
    boolean isCurrentImageReady();
    void onTagAction(int action, CachePhotoTag tag, boolean hasViewCloud);
    void onTagClick(CachePhotoTag tag, boolean isCreator);
    void onTagsChanged(boolean limitChanged);
    void setCounts(String viewsCount, String likesCount);
    void setCurrentPhoto(int page);
    void setInfoVisibility(int visibility);
    void setPagerVisibility(int paramInt);
    void setPhotoVisible(boolean visible);
    void setPhotos(ArrayList<CachePersonalPhoto> photos, boolean append);
    void setTagEnabled(CachePhotoTag tag, boolean enabled);
    void setTags(List<CachePhotoTag> tags,int nowSelected,int maxSelectionCount );
    void showErrorAndClose(int errorResId);
    void showPhotoImage(int x, int y, int w, int h, int imgX, int imgY, int imgW, int imgH, int type, int position, String photoHttpUrl, int duration);
    void showPhotoInfo(CachePersonalPhoto photo);
    void showPhotoView();
    void updateActionVisibility();
    void updateBuzzState(String uId);
}
