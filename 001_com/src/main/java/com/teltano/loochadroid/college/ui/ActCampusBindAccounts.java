/*
 * Lets a logged-in user link an external social account to their profile, one platform per tab. A
 * tap in onClick picks an auth provider unless that tab is already bound, then calls authorize. A
 * successful authorize returns an access token, which login exchanges for an account id, and the
 * progress dialog is shown. BindAccountTask then posts the id, token and expiry to the cloud off
 * the UI thread. The result reaches tabListener, which hides the dialog and refreshes the tabs on
 * success. The fields accessToken and openId carry values between these callbacks, so each step
 * relies on the previous one having run.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusThirdParent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltano.login.LoginManager;
import com.teltano.b.share.ShareBase;
import com.teltano.login.LoginListener;
import com.teltano.login.AuthHandler;
import com.teltano.login.LoginCallback;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoginBindPresenter;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.campus.UserAccount;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.ui.controls.TabBindControl;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@ActivityConfig(needLogin = true)
public class ActCampusBindAccounts extends ActCampusThirdParent
{

    CustomProgressDialog progressDialog;
    TabBindControl tabControl;
    AuthHandler loginHelper;
    String accessToken, openId;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity; showProgress posts to it.
     */
    private Handler handler = new Handler();
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onError(String msg)
        {
            ToastUtil.show(getApplicationContext(), msg,
                Toast.LENGTH_SHORT);
        }

        @Override
        public void onSuccess(String accessToken)
        {
            // Stored because the account-id callback later needs the token as the bind password,
            // and it only receives the id.
            ActCampusBindAccounts.this.accessToken = accessToken;
            loginHelper.login(accessToken, bindCallback);
            // The dialog appears only after authorization succeeds, so a cancelled or failed
            // authorize leaves nothing to hide.
            showProgress();
        }

        @Override
        public void onCancel(){

        }

    };
    LoginListener bindCallback = new LoginListener() {

        // Account id received: bind it to the current user
        @Override
        public void onLoginSuccess(Object openId, int accountType)
        {
            // Kept as a string because the task's parameters are all strings; toString throws if
            // the provider passes a null id.
            ActCampusBindAccounts.this.openId = openId.toString();
            Logger.debug(ActCampusBindAccounts.class.getSimpleName(), new Object[]{
                ActCampusBindAccounts.this.openId
            });
            // The provider's token lifetime is multiplied by 1000 before sending, so a value of
            // 3600 is sent as "3600000".
            long expires_time = ShareBase.getTokenExpireTime(LoginBindPresenter.getPlatformName(accountType))*1000l;
            // Parameter order matters: bindAccount reads index 0 as the id, 1 as the token and 2
            // as the expiry.
            new BindAccountTask(tabListener,accountType).execute(new String[]{ActCampusBindAccounts.this.openId,accessToken,String.valueOf(expires_time)});
        }

        @Override
        public void onLoginError(int errorId, String errorMsg)
        {
            // Closes the dialog shown after authorize, because no bind task will run to close it.
            hideProgress();
        }
    };
    
    /**
     * Held as a field so the task's weak reference stays reachable while the activity lives.
     */
    BindListener tabListener = new BindListener() {

        @Override
        public void onTabBound(int accountType, boolean isSuccess)
        {
            // Called only on BIND_SUCCESS, after onBindFinished has already closed the dialog.
            tabControl.refresh();
        }

        @Override
        public void onBindFinished()
        {
            hideProgress();
        }
    };
    
    @Override
    protected View createTitleView()
    {
    	getTitleBar().setTitleText(getString(R.string.bind_accounts));
        return null;
    }

    @Override
    protected void initContent()
    {
        LoginManager.getInstance();
        tabControl = new TabBindControl(this);
        tabControl.setBindClickListener(this);
        tabControl.setup();
        setBodyContent(tabControl);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    @Override
    public void onClick(View v) {
    	// The clicked view must carry an Integer under R.id.position; tags 1, 2, 3 and 7 each
    	// select a provider.
    	int tag = (Integer) v.getTag(R.id.position);
        switch (tag) {
        case 1:
            // An already-bound tab only shows a toast and returns early, so no authorization
            // starts.
            if (tabControl != null && tabControl.isQQBound()) {
                ToastUtil.show(this,
                    getString(R.string.bind_account_already,
                        getString(R.string.str_qq)),
                    Toast.LENGTH_SHORT);
                return;
            } else {
                loginHelper = LoginManager.getProvider("Tecent");
                break;
            }
        case 2:
            if (tabControl != null && tabControl.isSinaBound()) {
                ToastUtil.show(this,
                    getString(R.string.bind_account_already,
                        getString(R.string.str_sina)),
                    Toast.LENGTH_SHORT);
                return;
            } else {
                loginHelper = LoginManager.getProvider("Sina");
                break;
            }
        case 3:
            if (tabControl != null && tabControl.isRenrenBound()) {
                ToastUtil.show(this,
                    getString(R.string.bind_account_already,
                        getString(R.string.str_renren)),
                    Toast.LENGTH_SHORT);
                return;
            } else {
                loginHelper = LoginManager.getProvider("RenRen");
                break;
            }
        case 7:
            if (tabControl != null && tabControl.isWeixinBound()) {
                ToastUtil.show(this,
                    getString(R.string.bind_account_already,
                        getString(R.string.str_weixin)),
                    Toast.LENGTH_SHORT);
                return;
            } else {
                loginHelper = LoginManager.getProvider("WeiChat");
                break;
            }
        default:
            break;
        }
        // Any other tag leaves loginHelper at its current value, which may still be a provider
        // from an earlier click.
        if(loginHelper != null){
        	loginHelper.authorize(this,loginCallback);
        }
    }
    void showProgress(){
    	// The dialog is built once and reused, and it cannot be cancelled, so only hideProgress
    	// removes it.
    	if(progressDialog == null){
    		progressDialog = new CustomProgressDialog(this);
    		progressDialog.setMessage(getString(R.string.loading_please_wait));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setCancelable(false);
    	}
        // Showing is posted, so it runs on a later pass of the handler's looper rather than inside
        // the calling callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
            	progressDialog.show();
            }

        });
    }
    void hideProgress(){
    	if(progressDialog != null){
    		progressDialog.dismiss();
    	}
    }

	/**
	 * Uses raw AsyncTask types, so parameters arrive as Object and the result as an Integer
	 * wrapped as Object.
	 */
	public static class BindAccountTask extends AsyncTask{

        /**
         * A weak reference, so a pending task does not keep the listener alive; if it has been
         * collected, the callbacks are skipped but toasts still appear.
         */
        public WeakReference<BindListener> listenerRef;
        private  int tabIndex;

        public BindAccountTask(BindListener listener,int platType) {
            listenerRef = new WeakReference<BindListener>(listener);
            tabIndex = platType;
        }
        @Override
        protected Object doInBackground(Object... params) {
            // The cast works because execute was given a String[], which is passed through
            // unchanged as the varargs array.
            return bindAccount((String[])params);
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p/>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Object result) {
            onBindResult((Integer) result);
        }

        /**
         * Result codes: 0 means success, and the negative values each choose a different toast in
         * onBindResult.
         */
        protected static final int BIND_ERROR = -1;
        protected static final int BIND_ACCOUNT_INVALID = -2;
        protected static final int BIND_SUCCESS = 0;
        protected static final int BIND_EXIST = -3;
        protected static final int BIND_EXIST_ALREADY = -4;
        protected Integer bindAccount(String... params) {
    		try {
    			final UserAccount account = new UserAccount();
    			// The platform type is padded to two digits and prefixed, so type 2 with id "abc"
    			// gives "02_abc" and type 12 gives "12_abc".
    			account.account_name = (this.tabIndex < 10 ? "0"+ this.tabIndex+ "_" : this.tabIndex+ "_")+params[0];
    			account.password = params[1];
                account.expires_time = Long.parseLong(params[2]);
                Map<String,String> addition = new HashMap<String, String>();
                addition.put("user_id", AccountManager.getUserId());
    			ServerResponseCreditMessage response = NewBaseProcessor
                        .postToCloud(addition,UrlConstant.bindCampusAuth, account, ServerResponseCreditMessage.class);
    			// A non-null response counts as success. The bound name is saved locally, and any
    			// credit returned updates the app's credit and fires event 1 with the total.
    			if (response != null) {
                    AccountManager.saveBoundAccount(account.account_name);
    				if (response.userCredit != null) {
                        AppDelegate.updateCredit(response.userCredit.now_credit,null);
    					AppFramework.dispatchEvent(1, new Object[] { response.userCredit.all_credit });
    				}
    				return BIND_SUCCESS;
    			}
    		} catch (HttpRequestStatusException e) {
    			// The status code is compared as a string; 452, 453 and 457 map to distinct
    			// results, and any other status falls through to BIND_ERROR.
    			if (String.valueOf(452).equals(e.getStatusCode())) {
    				return BIND_ACCOUNT_INVALID;
    			}else if (String.valueOf(453).equals(e.getStatusCode())) {
    				return BIND_EXIST;
    			}else if (String.valueOf(457).equals(e.getStatusCode())) {
    				return BIND_EXIST_ALREADY;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// Also reached when the response is null, so every failure path ends here unless a
    		// status code matched above.
    		return BIND_ERROR;
    	}

    	/**
    	 * Runs on the UI thread. The finished callback fires first in every case, so the dialog
    	 * closes before any toast or refresh.
    	 */
    	protected void onBindResult(Integer c){
    		if (listenerRef!= null&& listenerRef.get() != null) {
				listenerRef.get().onBindFinished();
    		}
    		// A null result is treated as a generic error.
    		if (c == null) {
    			c= BIND_ERROR;
    		}
        	int message = R.string.bind_account_error;
        	switch (c) {
    		case BIND_ACCOUNT_INVALID:
    			message = R.string.bind_account_invalid;
    			ToastUtil.show(AppContext.getInstance(),message,Toast.LENGTH_SHORT);
    			break;
            case BIND_EXIST:
            // Both "exists" codes share one message.
            case BIND_EXIST_ALREADY:
                message = R.string.bind_account_exist;
                ToastUtil.show(AppContext.getInstance(),message,Toast.LENGTH_SHORT);
                break;
    		case BIND_ERROR:
    			message = R.string.bind_account_error;
    			ToastUtil.show(AppContext.getInstance(),message,Toast.LENGTH_SHORT);
    			break;
    		case BIND_SUCCESS:
    			if (listenerRef != null && listenerRef.get() != null) {
    				listenerRef.get().onTabBound(tabIndex, true);
    			}
    			break;
    		}
    	}
    }

    public interface BindListener {
    	void onBindFinished();
        void onTabBound(int accountType, boolean isSuccess);
    }
}
