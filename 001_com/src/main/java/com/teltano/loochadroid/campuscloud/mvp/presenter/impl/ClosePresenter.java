package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimplePresenter3;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.EmptyStateView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * Turns pay without password off: the server drops the pay sign (the wallet service then keeps
 * "-" as the token), and the view shows the switch again from the stored token.
 */
public class ClosePresenter extends BasePresenter2<EmptyStateView> implements SimplePresenter3<EmptyStateView> {

    @Override
    public void refresh() {
        showInteractingProgressDialog("", true);
        restartLoader(R.id.id_close, null, new CloseLoader(getContext(), this));
    }

    void onCloseResult(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (wrapper.getHttpCode() == 200 && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_micro_dialog_setting_success, Toast.LENGTH_SHORT, 1);
        } else if (!wrapper.handleAlert) {
            ToastHelper.showToastWithDuration(getContext(), R.string.business_fail, Toast.LENGTH_SHORT, 1);
        }
        getView().showEmpty();
    }

    static class CloseLoader extends HTTPDataLoader<String, IPresenter> {

        public CloseLoader(Context context, ClosePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(WalletService2.class).fetchPaySign(null, false);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((ClosePresenter) getPresenter()).onCloseResult(loader, data);
            }
        }
    }
}
