/*
 * Plain profile view for a space: shows location text with a Context, four stat counts as strings
 * and a photo list, takes log count, signature and praise values, and receives module strings for
 * group, gift, crush and visitor sections.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.content.Context;

import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.dialog.SpaceVoiceDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpacePresenter;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface SpaceProfileView extends IView {

    void showSpaceLocation(final String location, Context context);

    void showSpaceStats(String praiseCount, String visitCount, String logsCount, String homeQuanCount);

    void showSpacePhotos(List<PhotoChangeLoadableImageView.PhotoItem> photos);

    PhotoChangeLoadableImageView getPhotoView();

    /**
     * Receives the SpaceUserInfo type nested in SpacePresenter, so this view contract depends on
     * that presenter class.
     */
    void setSpaceUserInfo(SpacePresenter.SpaceUserInfo info);

    void setLogsNum(int length);

    void setSignature(String signature);

    void setPraiseCount(String count);

    void setGroupModule(String module);

    void setGiftModule(String module);

    void setCrushModule(String module);

    void setVisitorModule(String module);

    SpaceVoiceDialog getSpaceVoiceDialog();
}
