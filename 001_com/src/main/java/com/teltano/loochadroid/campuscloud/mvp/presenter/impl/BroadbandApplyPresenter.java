/*
 * Lets the user submit a broadband application made of a photo and an account number. initUIData
 * fills the input hint from the launching intent, and submitApply checks both inputs before
 * starting BroadbandApplyLoader. The loader's background task uploads the photo, then sends the
 * returned file id together with the account. When loading ends, the loader calls back into
 * onApplyResult, which hides the progress dialog, removes the loader, picks a toast by status code
 * and closes the screen. The file path and account reach the loader only through the Bundle args
 * built in submitApply.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IBroadbandApplyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TextInputView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class BroadbandApplyPresenter extends BasePresenter2<TextInputView> implements IBroadbandApplyPresenter<TextInputView> {

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // The hint changes only when the launching intent carries a non-empty "brandNum" extra;
        // otherwise the view keeps its default hint.
        if(intent != null){
            String broadBand = intent.getStringExtra("brandNum");
            if(!TextUtils.isEmpty(broadBand)){
                getView().setInputHint(broadBand);
            }
        }
    }

    @Override
    public void submitApply(String filePath, String broadBand) {
        // The photo is checked before the account, so with both missing only the photo message
        // shows; neither failed check starts the loader.
        if (TextUtils.isEmpty(filePath)) {
			ToastHelper.showToastWithDuration(getContext(), R.string.personal_photo_not_null, Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.isEmpty(broadBand)) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_broadband_null, Toast.LENGTH_SHORT, 1);
        } else {
            showInteractingProgressDialog(R.string.str_process_now);
            Bundle args = new Bundle();
            // These two keys must match the ones read back in uploadAndApply, or the loader gets
            // null values.
            args.putString("file_path",filePath);
            args.putString("bind_accounts",broadBand);
            restartLoader(R.id.id_broadband_apply, args, new BroadbandApplyLoader(getContext(), this));
        }
    }

    private void onApplyResult(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
        // The dialog is dismissed and the loader destroyed before data is checked, so a null
        // result still clears the dialog but leaves the screen open with no toast.
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (data != null) {
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                //申请成功
                ToastHelper.showToastWithDuration(getContext(), R.string.judges_sign_up_commit_success, Toast.LENGTH_SHORT, 1);
            } else if (TextUtils.equals(data.getStatusCode(), "1")) {
                //操作失败
				ToastHelper.showToastWithDuration(getContext(), R.string.str_store_operation_fail, Toast.LENGTH_SHORT, 1);
            } else if (TextUtils.equals(data.getStatusCode(), "92")) {
                //已经申请过
                ToastHelper.showToastWithDuration(getContext(), R.string.str_has_applied, Toast.LENGTH_SHORT, 1);
            }else{
				// Any other status code uses the entity text as the message, and shows nothing
				// when it is empty.
				String msg = data.getEntity();
				if(!TextUtils.isEmpty(msg)){
					ToastHelper.showTextToastWithDuration(getContext(), msg, Toast.LENGTH_SHORT, 1);
				}
			}
            // Every non-null result closes the screen, whether the apply succeeded or not.
            getContext().finish();
        }
    }

    /**
     * Static nested class, so it reaches the presenter only through getPresenter from the
     * HTTPDataLoader base.
     */
    static class BroadbandApplyLoader extends HTTPDataLoader<String, BroadbandApplyPresenter> {

        public BroadbandApplyLoader(Context context, BroadbandApplyPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return uploadAndApply();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            // The base handling runs first, then the presenter reacts to the result.
            getPresenter().onApplyResult(loader, data);
        }

        public String uploadAndApply() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String filePath = args.getString("file_path");
            String bindAccounts = args.getString("bind_accounts");
            // The upload must come first because its returned id is what the second request sends.
            // Exceptions from either call propagate out of doHTTPDataLoadingTask, and the returned
            // string becomes the loader's entity.
            long fileId = CacheFileUploader.uploadAndGetId(false, filePath, Integer.valueOf(1), UrlConstant.uploadImage);
            return ProcessorFactory.getProcessor(TelecomWifiPresenter.class).getWifiKey(fileId, bindAccounts);
        }
    }
}
