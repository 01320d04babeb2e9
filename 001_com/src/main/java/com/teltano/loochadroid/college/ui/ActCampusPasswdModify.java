/*
 * Password change form. Submitting checks the three text fields in a fixed order and shows a toast
 * for the first failed check. When all checks pass, it shows a progress dialog and runs
 * PasswordChangeTask on the background executor. The task calls AccountProcessor.changePassword
 * with the passwords copied into fields, then turns the outcome into an int code. onChangeResult
 * posts that code back to the UI thread through the old-password field's view, closes the progress
 * dialog, and shows either a failure toast or a success dialog that cannot be cancelled.
 */
package com.teltano.loochadroid.college.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.net.ConnectException;

/**
 * 修改密码
 */
@ActivityConfig(needLogin = true)
public class ActCampusPasswdModify extends ActSlidingBase implements View.OnClickListener {
    private View passwordView;
    private View submitButton;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    /**
     * Shared with PasswordChangeTask, which reads both fields on the executor thread.
     */
    String oldPassword = "";
    String newPassword = "";

    /**
     * Created on first submit and reused on later ones. onChangeResult closes it.
     */
    CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_settings_passwd_edit);

        passwordView = getLayoutInflater().inflate(R.layout.layout_loocha_password_control, null);
        submitButton = passwordView.findViewById(R.id.id_loocha_password_submit);
        submitButton.setOnClickListener(this);
        oldPasswordEdit = (EditText)passwordView.findViewById(R.id.id_loocha_password_edit_old);
        newPasswordEdit = (EditText)passwordView.findViewById(R.id.id_loocha_password_edit_new);
        confirmPasswordEdit = (EditText)passwordView.findViewById(R.id.id_loocha_password_edit_confirm);

        setBody(passwordView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_loocha_password_submit:
                this.submitPasswordChange();
                break;
        }
    }

    /**
     * Checks run in order: old password empty, new empty, confirm empty, new differs from confirm,
     * new equals old, new shorter than 6 characters. Example: old "abc123", new "abc12", confirm
     * "abc12" passes the first five checks and fails the length check (5 < 6), so it shows the
     * too-short toast and returns false. The method returns true only when the background task was
     * started.
     */
    public boolean submitPasswordChange() {
        String oldPw = oldPasswordEdit.getText().toString();
        String newPw = newPasswordEdit.getText().toString();
        String confirmPw = confirmPasswordEdit.getText().toString();

        boolean bValid = true;

        // The fields are written before validation, so they hold the last typed values even when
        // the submit is rejected.
        oldPassword = oldPw;
        newPassword = newPw;

        if (StringUtils.isEmpty(oldPw)) {
            ToastUtil.showToast(this, getString(R.string.setting_change_password_empty_oldpw), Toast.LENGTH_SHORT, 1);
            bValid = false;
        } else if (StringUtils.isEmpty(newPw)) {
            ToastUtil.showToast(this, getString(R.string.setting_change_password_empty_newpw), Toast.LENGTH_SHORT, 1);
            bValid = false;
        } else if (StringUtils.isEmpty(confirmPw)) {
            ToastUtil.showToast(this, getString(R.string.setting_change_password_empty_newpwconfirm), Toast.LENGTH_SHORT, 1);
            bValid = false;
        } else if (!newPw.equals(confirmPw)) {
            ToastUtil.showToast(this, getString(R.string.setting_change_password_not_same_password), Toast.LENGTH_SHORT, 1);
            bValid = false;
        } else if (oldPw.equals(newPw)) {
            ToastUtil.showToast(this, getString(R.string.setting_change_password_same_password), Toast.LENGTH_SHORT, 1);
            bValid = false;
        } else if (newPw.length() < 6) {
            // 6 is passed as the format argument of the message and is also the minimum length
            // tested above.
            ToastUtil.showToast(this, getString(R.string.setting_change_password_password_too_short, 6), Toast.LENGTH_SHORT, 1);
            bValid = false;
        }

        if (bValid) {
            this.showProgressDialog();
            BackgroundExecutor.getInstance().execute(new PasswordChangeTask());
        }

        return bValid;
    }

    /**
     * Called from the executor thread. The codes are 1 for success, 0 for a generic failure, -1
     * for a wrong old password and -2 for a connection failure. View.post runs the block on the UI
     * thread. If oldPasswordEdit is null, nothing runs, and the progress dialog stays open.
     */
    void onChangeResult(final int result) {
        if (oldPasswordEdit != null) {
            oldPasswordEdit.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (result == -1) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.change_password_fail_old_password_wrong), Toast.LENGTH_SHORT, 1);
                    } else if (result == 0) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.change_password_fail), Toast.LENGTH_SHORT, 1);
                    } else if(result==-2){
                        ToastUtil.showToast(getApplicationContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                    }else{
                        CustomDialog dialog = new CustomDialog.Builder(ActCampusPasswdModify.this).setTitle(R.string.alert_title).setMessage(R.string.change_password_success)
                           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // Opens function page 29 from this activity.
                                   LoochaNavigation.openFunctionPage(ActCampusPasswdModify.this, 29);
                               }
                           }).create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            });
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setMessage(this.getApplicationContext().getString(R.string.str_campus_handling));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    /**
     * Runs on a BackgroundExecutor thread and reads the oldPassword and newPassword fields that
     * submitPasswordChange set before starting it.
     */
    private class PasswordChangeTask implements Runnable {
        @Override
        public void run() {
            // The processor reports by exception: status 6 is a wrong old password.
            int result;
            try {
                AccountProcessor.getInstance().changePassword(oldPassword, newPassword);
                result = 1;
            } catch (HttpRequestStatusException e) {
                // Compares the status code with the text "6". Any other status becomes the generic
                // failure code 0.
                result = String.valueOf(6).equals(e.getStatusCode()) ? -1 : 0;
            } catch (ConnectException e) {
                result = -2;
            } catch (HttpException e) {
                // Any other HttpException that is not caught above also becomes the generic
                // failure code 0.
                result = 0;
            }
            // Called on the executor thread. onChangeResult itself moves the UI work onto the main
            // thread.
            onChangeResult(result);
        }
    }
}
