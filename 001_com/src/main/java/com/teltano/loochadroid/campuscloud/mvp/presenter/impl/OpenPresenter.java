/*
 * Sends a key entered as text to the wallet service and reports the outcome. setText hashes the
 * key, joins the hash with the server device id, hashes that string again into a token, and starts
 * OpenLoader with it. OpenLoader sends the token through fetchPaySign and passes the finished
 * result to handleOpenResult. handleOpenResult dismisses the progress dialog, picks a message from
 * the HTTP and status codes, and then either closes the screen or asks the view to refresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TextPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.RefreshLoadingView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class OpenPresenter extends BasePresenter2<RefreshLoadingView> implements TextPresenter.Setter<RefreshLoadingView> {

	@Override
	public void setText(String key) {
		// The progress dialog shown here is dismissed at the start of handleOpenResult.
		showInteractingProgressDialog("", true);
		Bundle bundle = new Bundle();
		// Token is hash("server_did=<device id>&key=<hash of key>"), so only hashed forms of the
		// key go into the loader arguments.
		bundle.putSerializable("token", HashUtil.hash("server_did=" + ServerSetting.getServerDeviceId() + "&" + "key=" + HashUtil.hash(key)));
		restartLoader(R.id.id_open, bundle, new OpenLoader(getContext(), this));
	}

	private void handleOpenResult(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
		dismissInteractingProgressDialog();
		destroyLoader(loader.getId());
		// Success needs HTTP 200, status "0" and a non-null entity; this shows a toast and
		// finishes the activity. Status "1" always shows the failure toast. Any other failure
		// shows it only when wrapper.handleAlert is false.
		if (wrapper.getHttpCode() == 200) {
			if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0)) && wrapper.getEntity() != null) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_open_success, 0, Toast.LENGTH_LONG);
				getContext().finish();
				return;
			}
			if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(1))) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_open_fail, 0, Toast.LENGTH_LONG);
			} else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(84003))) {//没设过支付密码
				ToastHelper.showToastWithDuration(getContext(), R.string.str_wallet_not_pwd, 0, Toast.LENGTH_LONG);
				getContext().finish();
				return;
			} else if (!wrapper.handleAlert) {
				ToastHelper.showToastWithDuration(getContext(), R.string.str_open_fail, 0, Toast.LENGTH_LONG);
			}
		} else if (!wrapper.handleAlert) {
			ToastHelper.showToastWithDuration(getContext(), R.string.str_open_fail, 0, Toast.LENGTH_LONG);
		}
		// Reached by every outcome except the two that finish the activity.
		getView().refreshData();
	}

    /**
     * Static nested loader that reaches its presenter only through getPresenter.
     */
    static class OpenLoader extends HTTPDataLoader {

		@Override
		public Object doHTTPDataLoadingTask()throws ConnectException,
                HttpException, HttpRequestStatusException {
			return requestOpen();
		}

		public OpenLoader(Context context,OpenPresenter openPresenter) {
			super(context, openPresenter);
		}

        public String requestOpen() throws ConnectException, HttpException, HttpRequestStatusException {

            // Reads the token that setText placed in the bundle.
            String token = getBundleArgs().getString("token");
            return ProcessorFactory.getProcessor(WalletService2.class).fetchPaySign(token, true);

        }
		
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			// The result is passed on only while getPresenter still returns a presenter.
			if(getPresenter() != null){
				((OpenPresenter)getPresenter()).handleOpenResult(loader, wrapper);
			}
		}
	}
}
