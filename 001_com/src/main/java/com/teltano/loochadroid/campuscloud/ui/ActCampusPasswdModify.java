/*
 * Changes the logged-in user's password. A TextWatcher enables the submit button only while all
 * three fields are filled. A click records an event and validates the input locally. When every
 * check passes, a progress dialog is shown and SubmitPasswordTask runs on a pool thread with the
 * passwords captured in fields. A successful change posts a confirmation dialog to the UI thread,
 * each failure shows a toast, and the progress dialog is closed on the UI thread at the end of
 * every run.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;

@ActivityConfig(needLogin = true)
public class ActCampusPasswdModify extends ActSlidingBase implements TextWatcher, View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private View submitButton;
    /**
     * Written by validateAndSubmit and read by SubmitPasswordTask on the worker thread; they are
     * set before validation, so a rejected attempt still overwrites them.
     */
    String oldPassword = "";
    String newPassword = "";
    /**
     * Created on first submit and reused afterwards; the task's finally block relies on it being
     * non-null.
     */
    CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_loocha_password_control);
        setTitleResource(R.string.str_settings_passwd_edit);

        submitButton = findViewById(R.id.id_loocha_password_submit);
        submitButton.setOnClickListener(this);
        oldPasswordEdit = (EditText) findViewById(R.id.id_loocha_password_edit_old);
        newPasswordEdit = (EditText) findViewById(R.id.id_loocha_password_edit_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.id_loocha_password_edit_confirm);
        // All three fields share one watcher, so a change in any of them re-checks all of them.
        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
    }

    @Override
    public String getPageId() {
        return "P_8_2";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_loocha_password_submit:
                // The event is recorded before validation, so rejected attempts are counted too.
                StatisticsAgentUtil.onEvent(this, "E_8_2_1");
                validateAndSubmit();
                break;
        }
    }

    /**
     * Returns true only when the change task was queued. The checks run in order and stop at the
     * first failure, which sets the message. For example, new "abcde" matching its confirmation
     * and differing from the old password fails only the length check.
     */
    public boolean validateAndSubmit() {
        boolean result = false;
        String oldPwd = oldPasswordEdit.getText().toString();
        String newPwd = newPasswordEdit.getText().toString();
        String confirmPwd = confirmPasswordEdit.getText().toString();
        oldPassword = oldPwd;
        newPassword = newPwd;

        if (TextUtils.isEmpty(oldPwd)) {
            ToastHelper.showTextToastWithDuration(this, getString(R.string.setting_change_password_empty_oldpw),
                    Toast.LENGTH_SHORT, 1);
            return result;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastHelper.showTextToastWithDuration(this, getString(R.string.setting_change_password_empty_newpw),
                    Toast.LENGTH_SHORT, 1);
            return result;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastHelper.showTextToastWithDuration(this, getString(R.string.setting_change_password_empty_newpwconfirm),
                    Toast.LENGTH_SHORT, 1);
            return result;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            ToastHelper.showTextToastWithDuration(this, getString(R.string.setting_change_password_not_same_password),
                    Toast.LENGTH_SHORT, 1);
            return result;
        }
        // This runs before the length check, so a new password equal to the old one gets this
        // message even when its length is out of range.
        if (TextUtils.equals(oldPwd, newPwd)) {
            ToastHelper.showTextToastWithDuration(this, getString(R.string.setting_change_password_same_password),
                    Toast.LENGTH_SHORT, 1);
            return result;
        }
        // Accepts lengths 6 to 16 inclusive, counted in Java chars.
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            ToastHelper.showTextToastWithDuration(this, getString(R.string.setting_change_password_length),
                    Toast.LENGTH_SHORT, 1);
            return result;
        }
        // The dialog is created here before the task is queued, so the finally block in the task
        // always has a dialog to dismiss.
        showProgressDialog();
        ThreadPool.getNormalInstance().execute(new SubmitPasswordTask());
        result = true;
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-reads all three fields whatever field changed, and enables the button only when none
        // is empty.
        String oldPwd = oldPasswordEdit.getText().toString();
        String newPwd = newPasswordEdit.getText().toString();
        String confirmPwd = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Runs on a ThreadPool thread; the UI is updated by posting work to the main thread.
     */
    private class SubmitPasswordTask implements Runnable {

        @Override
        public void run() {
            try {
                // onChangeSuccess is reached only when changePassword returns without throwing.
                ProcessorFactory.getProcessor(AccountProcessor.class).changePassword(oldPassword, newPassword);
                onChangeSuccess();
            } catch (ConnectException e) {
                e.printStackTrace();
                // A ConnectException shows the network error toast.
                ToastHelper.showToast(getApplicationContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            } catch (HttpException e) {
                e.printStackTrace();
                // An HttpException shows the same message as an old password mismatch.
                ToastHelper.showTextToastWithDuration(getApplicationContext(), getString(R.string.change_password_fail_old_password_wrong), Toast.LENGTH_SHORT, 1);
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                // Status code 6 is the old password's mismatch (changePassword checks it first).
                // Every other code gets the generic failure message.
                if (ConvertUtil.stringToInt(e.getStatusCode()) == 6) {
                    ToastHelper.showTextToastWithDuration(getApplicationContext(), getString(R.string.change_password_fail_old_password_wrong), Toast.LENGTH_SHORT, 1);
                } else
                    ToastHelper.showTextToastWithDuration(getApplicationContext(), getString(R.string.change_password_fail), Toast.LENGTH_SHORT, 1);
            } finally {
                // The progress dialog closes whatever the answer; a success shows its own dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No null check is needed because showProgressDialog ran before the task
                        // was queued.
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Posting to the old-password field's queue runs the dialog work on the UI thread. The field's
     * null check guards the post, and the confirmation can be closed only with its OK button.
     */
    void onChangeSuccess() {
        if (oldPasswordEdit != null) {
            oldPasswordEdit.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    CustomDialog dialog = new CustomDialog.Builder(ActCampusPasswdModify.this).setTextContentRes(R.string.change_password_success).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens function page 29; this activity is not finished here.
                            LoochaNavigation.openFunctionPage(ActCampusPasswdModify.this, 29);
                        }
                    }).build();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }
    }

    private void showProgressDialog() {
        // Only the first call builds and configures the dialog; later calls just show it again.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setMessage(getApplicationContext().getString(R.string.str_campus_handling));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }
}
