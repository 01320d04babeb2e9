/*
 * Changes the account's bound mobile number. modifyMobile packs the password, code and number into
 * a Bundle and restarts a loader; the nested loader reads them back, calls the remote modifyMobile
 * operation and hands the wrapper to handleModifyResult. handleModifyResult destroys the loader
 * and turns the HTTP and server status codes into toast messages. On success a dialog is shown,
 * and dismissing it logs the user out and restarts the app at the product guide.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IModifyMobilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ModifyMobileView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProductGuide;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.RemoteOperations;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusNotifier;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * 修改手机号界面功能实现
 */
public class ModifyMobilePresenter extends
		BasePresenter2<ModifyMobileView> implements
		IModifyMobilePresenter<ModifyMobileView> {

	@Override
	public void modifyMobile(String pwd, String code, String mobile) {
		// The keys "password", "code" and "phone_number" must match the ones requestModify reads,
		// or the request is sent with null values.
		Bundle bundle = new Bundle();
		bundle.putString("password", pwd);
		bundle.putString("code", code);
		bundle.putString("phone_number", mobile);
		// Uses the fixed id R.id.id_modify, which handleModifyResult later destroys through the
		// finished loader's own id.
		restartLoader(R.id.id_modify, bundle, new ModifyMobileLoader(getContext(),
				this));
	}

    /**
     * Called from ModifyMobileLoader.onLoadFinished once the request completes.
     */
    public void handleModifyResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        // The loader is destroyed before any branch runs, so it is released whatever the outcome.
        destroyLoader(loader.getId());	// 销毁Loader
        // HTTP 401 is read as a wrong password and is checked before the 200 branch.
        if (result.getHttpCode() == 401) {
            BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.password_error, Toast.LENGTH_SHORT, 1);
        } else {
            if (result.getHttpCode() == 200) {
                // Comparing against the literal "0" avoids a NullPointerException on a null status
                // code; that null then reaches parseInt below and throws there instead.
                if ("0".equals(result.getStatusCode())) {	// 修改成功
                    showPasswordChangedDialog();
                } else {
                    try {
                        // A null or non-numeric status code such as "abc" throws
                        // NumberFormatException, which the catch below swallows, so no message is
                        // shown.
                        switch (Integer.parseInt(result.getStatusCode())) {
                            case -1:	// 网络连接失败，请稍后重试
                                BroadcastScheduler.sendDelayedResource(LoochaApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                                break;
                            case 6:		// 请输入手机格式
                                BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.prompt_phonenumber_input_format, Toast.LENGTH_SHORT, 1);
                                break;
                            case 469:	// 绑定手机号跟其他账号重复
                                BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.user_bind_mobile_has_been_account, Toast.LENGTH_SHORT, 1);
                                break;
                            case 470:	// 已经有绑定手机号
                                BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.bind_has_bind_mobile, Toast.LENGTH_SHORT, 1);
                                break;
                            case 2000:	// 手机号已经被占用
                                BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.bind_mobile_occupied, Toast.LENGTH_SHORT, 1);
                                break;
                            case 2003:	// 验证码错误
                                BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.err_validate_code, Toast.LENGTH_SHORT, 1);
                                break;
                            case 2004:	// 验证码过期
                                BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.err_validate_code_expire, Toast.LENGTH_SHORT, 1);
                                break;
                            case 2005:	// 请输入密码
                                BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.prompt_pwd_input, Toast.LENGTH_SHORT, 1);
                                break;
                            // Any status code not listed, for example 1, ends silently with no
                            // toast.
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {	// 返回的HTTP状态码有误
                // Any HTTP code other than 200 or 401, such as 500, falls through to this generic
                // failure message.
                BroadcastScheduler.sendDelayedResourceWithExtra(LoochaApplication.getInstance(), R.string.modify_mobile_failure, Toast.LENGTH_SHORT, 1);
            }
        }
    }

	private static class ModifyMobileLoader extends HTTPDataLoader {

		public ModifyMobileLoader(Context context,
				ModifyMobilePresenter authPresenter) {
			super(context, authPresenter);
		}

		/**
		 * Always returns null; only the HTTP and status codes carried by the wrapper matter to
		 * handleModifyResult.
		 */
		public Void requestModify() throws ConnectException, HttpException,
				HttpRequestStatusException {
			Bundle data = getBundleArgs();
			String pwd = data.getString("password");
			String code = data.getString("code");
			String mobile = data.getString("phone_number");
			ProcessorFactory.get(RemoteOperations.class).modifyMobile(pwd,
					code, mobile);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			// The cast holds because the constructor only accepts a ModifyMobilePresenter.
			ModifyMobilePresenter presenter = (ModifyMobilePresenter) getPresenter();
			presenter.handleModifyResult(loader, wrapper);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return requestModify();
		}
	}

	/**
	 * The OK button has no listener of its own, so all logout work sits in the dismiss listener
	 * and runs on every dismissal.
	 */
	private void showPasswordChangedDialog() {
		CustomDialog changedDialog = new CustomDialog.Builder(getContext())
				.setTitle(R.string.alert_title)
				.setMessage(R.string.change_password_success_needrelogin)
				.setPositiveButton(R.string.ok, null).create();
		changedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stops music playback, clears the campus session and cancels notifications before
				// logging out, then finishes the current activity, which getContext returns here.
				MusicNotificationManager.getInstance().stop();
				CampusActivityManager.clearCampusSession();
				CampusNotifier.getInstance().onCancelNotificationAction();
				SystemUtil.logoutAndRestart(getContext(), ActCampusProductGuide.class);
				getContext().finish();
			}
		});
		changedDialog.show();
	}
}
