package com.teltano.loochadroid.ui.controls.bind;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.util.ToastUtil;

/**
 * Signs in with a third-party platform's account ("NN_" + its id, the platform's token as the
 * password, the token's expiry as the end time) through the account processor's login, and hands
 * the listener the User, or the server's refusal as text (LOGIN_ACCOUNTS_MAX_LIMIT when this device
 * may sign in no more accounts).
 */
public class PlatformBindType extends AsyncTask<String, Void, Object> {

    public interface BindListener {
        void onAccountLoginResult(Object param, int loginType);
    }

    private final BindListener listener;
    private final int loginType;
    private String action;
    private String account;
    private String token;

    public PlatformBindType(BindListener listener, int loginType) {
        this.listener = listener;
        this.loginType = loginType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Tells the user that friends could not be invited through the platform of this flag.
     */
    public static void notifyInviteFailure(Context context, int flag) {
        ToastUtil.show(context, R.string.invite_friend_fail, Toast.LENGTH_SHORT);
    }

    @Override
    protected Object doInBackground(String... params) {
        if (ServerSetting.getServerSetting().isLoginAccountsOut()) {
            return "LOGIN_ACCOUNTS_MAX_LIMIT";
        }
        try {
            User user = AccountProcessor.getInstance().login(account, token, params[0], action);
            return user != null ? user : "1000";
        } catch (AccountException e) {
            return e.getErrorCode();
        } catch (HttpRequestStatusException e) {
            return e.getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            listener.onAccountLoginResult(result, loginType);
        }
    }
}
