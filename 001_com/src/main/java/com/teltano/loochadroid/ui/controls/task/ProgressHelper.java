package com.teltano.loochadroid.ui.controls.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.util.ToastUtil;

/**
 * Verifies an account and password with the server's login (the account processor), off the main
 * thread, and hands the callback a result Uri whose first path segment is SUCCESS or FAILURE (the
 * second, on failure, the server's code). The failure is also toasted, as the app's login does.
 */
public class ProgressHelper extends AsyncTask<String, Void, Uri> {

    public interface ImageUriCallback {
        boolean isAvailable();

        void onResult(Uri uri);
    }

    /** The verification last started; clearState forgets it once the login is complete. */
    private static ProgressHelper current;

    private final String autoLogin;
    private ImageUriCallback callback;

    public ProgressHelper(String autoLogin) {
        this.autoLogin = autoLogin;
        current = this;
    }

    public void setCallback(ImageUriCallback callback) {
        this.callback = callback;
    }

    public static void clearState() {
        if (current != null && current.getStatus() != Status.FINISHED) {
            current.cancel(true);
        }
        current = null;
    }

    @Override
    protected Uri doInBackground(String... params) {
        String code;
        try {
            User user = AccountProcessor.getInstance().login(params[0], params[1], null, autoLogin);
            code = user != null ? null : "1000";
        } catch (AccountException e) {
            code = e.getErrorCode();
        } catch (Exception e) {
            e.printStackTrace();
            code = "-1";
        }
        return Uri.parse(code == null ? "login://verify/SUCCESS" : "login://verify/FAILURE/" + code);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        String code = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        if (TextUtils.equals(code, "1000")) {
            ToastUtil.show(AppContext.getInstance(), R.string.user_unexist_or_password_failed, Toast.LENGTH_SHORT);
        } else if (TextUtils.equals(code, "1002") || TextUtils.equals(code, "1003")) {
            ToastUtil.show(AppContext.getInstance(), R.string.account_blocked, Toast.LENGTH_SHORT);
        } else if (code != null) {
            ToastUtil.show(AppContext.getInstance(), R.string.network_error_failed, Toast.LENGTH_SHORT);
        }
        if (callback != null && callback.isAvailable()) {
            callback.onResult(uri);
        }
    }
}
