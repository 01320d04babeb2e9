/*
 * Presenter for a wallet pay-password screen. It sends the screen's inputs to WalletService
 * through four background HTTPDataLoader subclasses and turns each reply's status code into a
 * toast, a showCount value on the MessageView, or closing the activity. Two flows hold state
 * between requests. sendTextTo stores a server token in verifyCode, and sendTextWithExtra sends
 * that token. deleteText stores a token in oldPasswordCode, and deleteTextFrom sends that token.
 * sendText also keeps a persistent counter and timestamp of rejected login passwords, and uses
 * them to block requests for ten minutes after repeated failures.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TextPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MessageView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.WalletInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * Each request method packs its arguments into a Bundle and restarts a loader under a fixed
 * resource id. The loader's onLoadFinished then forwards the wrapper to the matching private
 * result handler on this presenter.
 */
public class PayPasswordPresenter extends BasePresenter2<MessageView> implements TextPresenter<MessageView> {
    /**
     * Mode read from the launching intent's "type" extra, or -1 when the extra is absent. It is
     * sent as a string with every request except the old-password ones.
     */
    int type;
    /**
     * Token returned by a successful identity check in onVerifyIdentityResult. It is null until
     * that succeeds, and sendTextWithExtra sends whatever value it holds.
     */
    String verifyCode;
    /**
     * Token returned by a successful old-password check in onVerifyOldPasswordResult.
     * deleteTextFrom sends it, so it must run after deleteText succeeds.
     */
    String oldPasswordCode;

    /**
     * Shows the intent's type and title on the view only when a type was supplied. With no intent
     * at all, the activity is closed.
     */
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
            String title = intent.getStringExtra("title");
            if(type != -1) {
                getView().showMessage(type,title);
            }
            // This is done before sendText and onSendVerifyCodeResult read or write the lockout
            // counters through ApplicationUtil.
            if(!ApplicationUtil.isInitialized()) {
                ApplicationUtil.initialize();
            }
        } else {
            getContext().finish();
        }
    }

    /**
     * Sends the password, code and type from the Bundle written by sendTextTo. The resulting
     * transfer id becomes the wrapper's entity.
     */
    static class VerifyIdentityLoader extends HTTPDataLoader {

        public VerifyIdentityLoader(Context context, PayPasswordPresenter payPasswordPresenter) {
            super(context, payPasswordPresenter);
        }

        @Override
        public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle data = getBundleArgs();
            String inPass = data.getString("password");
            String code = data.getString("code");
            String select_type = data.getString("type");
            // The returned string is what onVerifyIdentityResult stores as verifyCode when the
            // status is "0".
            return ProcessorFactory.getProcessor(WalletService.class).getTransferId(inPass, code, select_type);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((PayPasswordPresenter)getPresenter()).onVerifyIdentityResult(loader, wrapper);
        }
    }

    /**
     * The status code is compared as a string, so "0" means success. On success the token is kept
     * and the view moves to 3. Codes 2003 and 2004 show different toasts and both send the view
     * back to 2. Any other code, or a null wrapper, leaves the view unchanged.
     */
    private void onVerifyIdentityResult(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
        destroyLoader(loader.getId());
        if(wrapper!=null){
            String statusCode = wrapper.getStatusCode();
            if (TextUtils.equals(statusCode, String.valueOf(0))) {
                verifyCode = wrapper.getEntity();
                getView().showCount(3);
            } else if(TextUtils.equals(statusCode,String.valueOf(2003))) {
                ToastHelper.showToastWithDuration(getContext(), R.string.err_validate_code, Toast.LENGTH_SHORT, 1);
                getView().showCount(2);
            } else if(TextUtils.equals(statusCode,String.valueOf(2004))){
                ToastHelper.showToastWithDuration(getContext(), R.string.err_validate_code_timeout, Toast.LENGTH_SHORT, 1);
                getView().showCount(2);
            }
        }
    }

    /**
     * Checks the lockout before requesting a code. The lockout applies once the stored count is
     * above 3. Example: count 4, last failure at T. At T plus 4 minutes the remaining 6 minutes
     * are formatted into a toast and nothing is sent. At T plus 11 minutes the count resets to 0
     * and the request goes ahead.
     */
    @Override
    public void sendText(String data) {
        // After more than three wrong login passwords, input is blocked for ten minutes
        if (ApplicationUtil.getLoochaInt(LoochaApplication.getInstance(), "last_input_err_login_pwd_count") > 3) {
            // When no failure time was ever stored, the default 0 makes the window long past, so
            // the count is simply reset.
            long lastLoginPwdErrTime = ApplicationUtil.getLoochaLong(LoochaApplication.getInstance(), "last_input_err_login_pwd_time", 0l);
            long now = System.currentTimeMillis();
            if (now < (lastLoginPwdErrTime + 600000L)) {
                String disableTimeStr = DateUtil.formatDuration(getContext(), (lastLoginPwdErrTime + 600000L - now));
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.str_login_pwd_count_err, disableTimeStr), Toast.LENGTH_SHORT, 1);
                return;
            } else {
                // The count is reset only when the window has expired. A later 401 then starts
                // counting from 1 again.
                ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "last_input_err_login_pwd_count", 0);
            }
        }
        Bundle bundle = new Bundle();
        // The keys "select_type" and "result_code" are the ones SendVerifyCodeLoader reads.
        bundle.putString("select_type",String.valueOf(type));
        bundle.putString("result_code",data);
        restartLoader(R.id.id_get_verify_code, bundle, new SendVerifyCodeLoader(getContext(), this));
    }

    /**
     * Sends the type, password, verification token and WalletInfo to transferFunds. It returns
     * null, so only the wrapper's status code carries the outcome.
     */
    static class UpdatePayPasswordLoader extends HTTPDataLoader{

        public UpdatePayPasswordLoader(Context context, PayPasswordPresenter payPasswordPresenter) {
            super(context, payPasswordPresenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle data = getBundleArgs();
            String type = data.getString("type");
            String paypwd = data.getString("password");
            String identifyCode = data.getString("code");
            // The WalletInfo travels in the Bundle as a Serializable under the key "moods", which
            // sendTextWithExtra writes.
            WalletInfo walletInfo = (WalletInfo) data.getSerializable("moods");
            ProcessorFactory.getProcessor(WalletService.class).transferFunds(type, paypwd, identifyCode, walletInfo);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((PayPasswordPresenter)getPresenter()).onUpdatePayPasswordResult(loader, wrapper);
        }
    }

    /**
     * passport must be non-null, because it is lower-cased before it is stored in the WalletInfo.
     * passport2 goes into payPwd unchanged, and data is sent as the "password" entry.
     */
    @Override
    public void sendTextWithExtra(String data, String passport, String passport2) {
        WalletInfo walletInfo = new WalletInfo();
        walletInfo.userPassport = passport.toLowerCase();
        walletInfo.payPwd = passport2;
        Bundle bundle = new Bundle();
        bundle.putString("type",String.valueOf(type));
        bundle.putString("password",data);
        // This uses the token from the last successful identity check. If that check never
        // succeeded, the value is null.
        bundle.putString("code",verifyCode);
        bundle.putSerializable("moods",walletInfo);
        restartLoader(R.id.id_update_pay_password,bundle,new UpdatePayPasswordLoader(getContext(),this));
    }

    /**
     * On "0" the wallet is marked as having a password, and the screen closes after a success
     * toast. 84004 returns the view to 3, 84005 to 5, and 84007 to 2. 84008 closes the screen
     * instead. Other codes leave the view unchanged.
     */
    private void onUpdatePayPasswordResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if(wrapper!=null){
            String statusCode = wrapper.getStatusCode();
            if (TextUtils.equals(statusCode, String.valueOf(0))) {
                CampusSettings.setWalletPasswordSet(true);
                ToastHelper.showToastWithDuration(getContext(), R.string.str_micro_dialog_setting_success, Toast.LENGTH_SHORT, 1);
                getContext().finish();
            } else if(TextUtils.equals(statusCode,String.valueOf(84004))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_input_identify_err, Toast.LENGTH_SHORT, 1);
                getView().showCount(3);
            } else if(TextUtils.equals(statusCode,String.valueOf(84005))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_password_same_with_before, Toast.LENGTH_SHORT, 1);
                getView().showCount(5);
            } else if(TextUtils.equals(statusCode,String.valueOf(84008))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_input_err_many, Toast.LENGTH_SHORT, 1);
                getContext().finish();
            } else if(TextUtils.equals(statusCode,String.valueOf(84007))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_outtime, Toast.LENGTH_SHORT, 1);
                getView().showCount(2);
            }
        }
    }

    /**
     * Starts the identity check. Its Bundle keys match what VerifyIdentityLoader reads, and the
     * result arrives in onVerifyIdentityResult.
     */
    @Override
    public void sendTextTo(String indata,String code) {
        Bundle bundle = new Bundle();
        bundle.putString("password",indata);
        bundle.putString("type",String.valueOf(type));
        bundle.putString("code",code);
        restartLoader(R.id.id_verify_code,bundle,new VerifyIdentityLoader(getContext(),this));
    }

    /**
     * The old password is put under "parent_id" as plain input. VerifyOldPasswordLoader hashes it
     * on the loader's thread before sending.
     */
    @Override
    public void deleteText(String oriPass) {
        Bundle bundle = new Bundle();
        bundle.putString("parent_id",oriPass);
        restartLoader(R.id.id_verfiy_old_password,bundle,new VerifyOldPasswordLoader(getContext(),this));
    }

    /**
     * Hashes the old password with HashUtil into WalletInfo.oldPayPwd and asks getWalletSign for a
     * token. That token is the wrapper's entity.
     */
    static class VerifyOldPasswordLoader extends HTTPDataLoader{

        public VerifyOldPasswordLoader(Context context, PayPasswordPresenter payPasswordPresenter) {
            super(context, payPasswordPresenter);
        }

        @Override
        public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String oldPass = bundle.getString("parent_id");
            WalletInfo walletInfo = new WalletInfo();
            walletInfo.oldPayPwd = HashUtil.hash(oldPass);
            return ProcessorFactory.getProcessor(WalletService.class).getWalletSign(walletInfo);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((PayPasswordPresenter)getPresenter()).onVerifyOldPasswordResult(loader, wrapper);
        }
    }

    /**
     * Only "0" moves forward. It keeps the returned token for deleteTextFrom and shows 5. Every
     * other status from a non-null wrapper ends at 4. 84001, 84008 and 84006 first show their own
     * toasts, and unlisted codes show no toast.
     */
    private void onVerifyOldPasswordResult(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
        destroyLoader(loader.getId());
        if(wrapper!=null){
            String statusCode = wrapper.getStatusCode();
            if (TextUtils.equals(statusCode, String.valueOf(0))) {
                oldPasswordCode = wrapper.getEntity();
                getView().showCount(5);
            } else if(TextUtils.equals(statusCode,String.valueOf(84001))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_old_password_err, Toast.LENGTH_SHORT, 1);
                getView().showCount(4);
            } else if(TextUtils.equals(statusCode,String.valueOf(84008))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_input_err_many, Toast.LENGTH_SHORT, 1);
                getView().showCount(4);
            } else if(TextUtils.equals(statusCode,String.valueOf(84006))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_pwd_err_try_again, Toast.LENGTH_SHORT, 1);
                getView().showCount(4);
            } else{
                getView().showCount(4);
            }
        }
    }

    /**
     * Sends the old password hashed the same way as in VerifyOldPasswordLoader. The new password
     * is passed as given, along with the token from the old-password check.
     */
    static class ModifyPayPasswordLoader extends HTTPDataLoader{

        public ModifyPayPasswordLoader(Context context, PayPasswordPresenter payPasswordPresenter) {
            super(context, payPasswordPresenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String parent_pass = bundle.getString("parent_id");
            String password = bundle.getString("password");
            String code = bundle.getString("code");
            WalletInfo walletInfo = new WalletInfo();
            walletInfo.oldPayPwd = HashUtil.hash(parent_pass);
            walletInfo.payPwd = password;
            ProcessorFactory.getProcessor(WalletService.class).saveWallet(code, walletInfo);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((PayPasswordPresenter)getPresenter()).onBlockResult(loader, wrapper);
        }
    }

    /**
     * Sends the same old password again together with the new one. oldPasswordCode must already
     * hold the token from a successful deleteText.
     */
    @Override
    public void deleteTextFrom(String oldPass, String newPass) {
        Bundle bundle = new Bundle();
        bundle.putString("parent_id",oldPass);
        bundle.putString("password",newPass);
        bundle.putString("code",oldPasswordCode);
        restartLoader(R.id.id_modify_pay_password,bundle,new ModifyPayPasswordLoader(getContext(),this));
    }

    /**
     * Handles the password change. "0" and 84008 both close the screen, each with its own toast.
     * 84001, 84006 and 84007 return the view to 4, and 84005 to 5. Other codes leave the view as
     * it is.
     */
    private void onBlockResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if(wrapper!=null){
            String statusCode = wrapper.getStatusCode();
            if (TextUtils.equals(statusCode, String.valueOf(0))) {
                ToastHelper.showToastWithDuration(getContext(), R.string.group_modify_col_success, Toast.LENGTH_SHORT, 1);
                getContext().finish();
            } else if(TextUtils.equals(statusCode,String.valueOf(84001))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_old_password_err, Toast.LENGTH_SHORT, 1);
                getView().showCount(4);
            } else if(TextUtils.equals(statusCode,String.valueOf(84008))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_input_err_many, Toast.LENGTH_SHORT, 1);
                getContext().finish();
            } else if(TextUtils.equals(statusCode,String.valueOf(84005))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_password_same_with_before, Toast.LENGTH_SHORT, 1);
                getView().showCount(5);
            } else if(TextUtils.equals(statusCode,String.valueOf(84006))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_pwd_err_try_again, Toast.LENGTH_SHORT, 1);
                getView().showCount(4);
            } else if(TextUtils.equals(statusCode,String.valueOf(84007))){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_outtime, Toast.LENGTH_SHORT, 1);
                getView().showCount(4);
            }
        }
    }

    /**
     * Calls bindWallet with the entered code first and the type second. It returns null, so
     * onSendVerifyCodeResult decides from the status and HTTP code.
     */
    static class SendVerifyCodeLoader extends HTTPDataLoader{

        public SendVerifyCodeLoader(Context context, PayPasswordPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String select_type = bundle.getString("select_type");
            String result_code = bundle.getString("result_code");
            ProcessorFactory.getProcessor(WalletService.class).bindWallet(result_code,select_type);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((PayPasswordPresenter)getPresenter()).onSendVerifyCodeResult(loader,wrapper);
        }
    }

    /**
     * Success clears the failure count and moves the view to 2 with a retry option. A 401 reply
     * counts as a wrong login password. Any other result is ignored.
     */
    private void onSendVerifyCodeResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if(wrapper!=null){
            String statusCode = wrapper.getStatusCode();
            if (TextUtils.equals(statusCode , String.valueOf(0))) {
                ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "last_input_err_login_pwd_count", 0);
                getView().showCount(2);
                getView().showRetry();
            } else if (wrapper.getHttpCode() == 401) {
                // Wrong login password: remember the time and count the failure
                ApplicationUtil.setLoochaLong(LoochaApplication.getInstance(), "last_input_err_login_pwd_time", System.currentTimeMillis());
                // The failure time is overwritten on every 401, so the lockout window in sendText
                // always runs from the latest failure. The count keeps growing until a success
                // resets it, or sendText resets it after a window expires.
                int err_pwd_count = ApplicationUtil.getLoochaInt(LoochaApplication.getInstance(), "last_input_err_login_pwd_count");
                // Example: after three earlier 401s the count goes from 3 to 4. That is the first
                // value sendText treats as locked.
                ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "last_input_err_login_pwd_count", err_pwd_count + 1);
                ToastHelper.showToastWithDuration(getContext(), R.string.str_login_password_err, Toast.LENGTH_SHORT, 1);
                // After a rejected login password the view goes back to 1, so it can be entered
                // again.
                getView().showCount(1);
            }
        }
    }
}
