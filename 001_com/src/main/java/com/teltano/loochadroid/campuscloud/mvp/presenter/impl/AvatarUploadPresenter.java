/*
 * Handles the end of an upload loader. It destroys the loader. When a wrapper with an entity
 * arrives, it shows the upload-success toast for status "0" and then closes the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ApplyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UploadResultContract;
import com.teltano.loochadroid.campuscloud.mvp.view.BaseActionView;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class AvatarUploadPresenter<V extends BaseActionView> extends BasePresenter2<V> implements ApplyPresenter<V>, UploadResultContract<V> {


    @Override
    public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
        destroyLoader(loader.getId());
        // A null wrapper or a missing entity leaves the screen open and shows no message.
        if (wrapper != null && wrapper.getEntity() != null) {
            if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
                ToastHelper.showToastWithDuration(getContext(), R.string.upload_student_card_successful, Toast.LENGTH_SHORT, 1);
            }
            // The view closes even when the status is not "0", just without the toast.
            getView().finishView();
        }
    }
}
