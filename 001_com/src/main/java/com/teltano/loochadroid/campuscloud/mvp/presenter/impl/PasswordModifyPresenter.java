/*
 * Sends a password change, together with a verification code and phone number, through an HTTP
 * loader and reacts to the outcome. modifyPassword packs the three values into a Bundle.
 * ModifyPasswordLoader reads them back in the background and calls
 * UserActiveProcessor.updateActive. The wrapped result then goes to onModifyResult, which turns
 * HTTP and status codes into toasts. Success shows a dialog that ends the session once it is
 * dismissed.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ModifyMobilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IdleLoadingView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProductGuide;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.AppNotificationManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class PasswordModifyPresenter extends BasePresenter2<IdleLoadingView> implements ModifyMobilePresenter<IdleLoadingView> {

    @Override
    public void modifyPassword(String pwd, String code, String mobile) {
        // These keys must match the ones read back in requestModifyPassword.
        Bundle bundle = new Bundle();
        bundle.putString("password", pwd);
        bundle.putString("code", code);
        bundle.putString("phone_number", mobile);
        // Reusing R.id.id_modify means a repeated request replaces the previous one rather than
        // running beside it.
        restartLoader(R.id.id_modify, bundle, new ModifyPasswordLoader(getContext(), this));
    }

    private static class ModifyPasswordLoader extends HTTPDataLoader<Void, PasswordModifyPresenter> {

        public ModifyPasswordLoader(Context context, PasswordModifyPresenter presenter) {
            super(context, presenter);
        }

        public Void requestModifyPassword() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String pwd = bundle.getString("password");
            String code = bundle.getString("code");
            String phone = bundle.getString("phone_number");
            // The processor's return value is not used; the outcome reaches onModifyResult only
            // through the wrapper's HTTP and status codes.
            ProcessorFactory.getProcessor(UserActiveProcessor.class).updateActive(pwd, code, phone);
            return null;
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestModifyPassword();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
            // The base class handles the finished load first, and then the presenter gets the
            // result.
            super.onLoadFinished(loader, wrapper);
            getPresenter().onModifyResult(loader, wrapper);
        }
    }

    public void onModifyResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        // Destroyed first, so the next modifyPassword sends a new request instead of getting this
        // cached result.
        destroyLoader(loader.getId());
        // 401 is checked before the general non-200 case, so it shows the password-error toast
        // rather than the failure toast.
        if(wrapper.getHttpCode()==401){
            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.password_error, 0, 1);
        }else if (wrapper.getHttpCode() != 200) {
            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.modify_mobile_failure, 0, 1);
        } else {
            // Only HTTP 200 together with status "0" counts as success.
            if ("0".equals(wrapper.getStatusCode())) {
                showReloginDialog();
            } else {
                try {
                    // A status that is not a number, or is null, throws NumberFormatException. The
                    // catch below swallows it, so no toast is shown.
                    int state = Integer.parseInt(wrapper.getStatusCode());
                    // Codes not listed show nothing. For example, "2003" shows err_validate_code
                    // and "2004" shows err_validate_code_expire.
                    switch (state) {
                        case -1:
                            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later, 0);
                            break;
                        case 6:
                            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.prompt_phonenumber_input_format, 0, 1);
                            break;
                        case 469:
                            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.user_bind_mobile_has_been_account, 0, 1);
                            break;
                        case 470:
                            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.bind_has_bind_mobile, 0, 1);
                            break;
                        case 2000:
                            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.bind_mobile_occupied, 0, 1);
                            break;
                        case 2003:
                            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.err_validate_code, 0, 1);
                            break;
                        case 2004:
                            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.err_validate_code_expire, 0, 1);
                            break;
                        case 2005:
                            ToastUtil.showToast(LoochaApplication.getInstance(), R.string.prompt_pwd_input, 0, 1);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showReloginDialog() {
        CustomDialog dialog = new CustomDialog.Builder(getContext())
                .setTextContentRes(R.string.change_password_success_needrelogin)
                .setPositiveButtonRes(R.string.ok, null)
                .build();
        // The logout hangs off dismissal rather than the OK button, whose listener is null, so any
        // way of closing the dialog logs the user out.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MusicNotificationManager.getInstance().stop();
                CampusActivityManager.clearCampusSession();
                AppNotificationManager.getInstance().onCancelNotificationAction();
                // Music, session and notifications are cleared first. Then the app logs out to the
                // product guide, and this screen is closed.
                ApplicationUtil.logoutTo(getContext(), ActCampusProductGuide.class);
                getContext().finish();
            }
        });
        dialog.show();
    }
}
