/*
 * Drives a screen that lists recommended students for one of three third-party account tabs and
 * lets the user bind such an account. Intent extras set the filter type and the starting tab, and
 * the list load fetches students for that pair; each tab switch runs it again. Binding goes
 * through startThirdPartyLogin, then the authorize callback, then the provider's login, then a
 * restarted BindAccountLoader whose result returns through onBindFinished. The fields
 * loginManager, password and mobile are shared across these callbacks, and each step sets them
 * before a later step reads them. Loaded lists are cached per tab so that a restored page can show
 * them again.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.login.AuthHandler;
import com.teltano.login.LoginManager;
import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendRelationPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendStudentView3;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.b.share.ShareBase;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindAccountPresenter extends ListDataPresenter<RecommendStudentView3> implements
		FriendRelationPresenter<RecommendStudentView3> {

	/**
	 * Built in bindCallback from a two-digit platform prefix plus the login result, then sent as
	 * the account to bind.
	 */
	String mobile;
	/**
	 * Holds the access token from authorization, not a typed password, and is read when the bind
	 * request is built.
	 */
	String password;
	/**
	 * Filter type sent with each student query; it stays "20" unless the intent carries a "type"
	 * extra.
	 */
	String type = "20";

	private int tabType = 1;// 标志是qq、新浪、人人中的哪一个
	List<RecommendStudent> recommendStudents;
	CustomProgressDialog progressDialog;
	/**
	 * Set in startThirdPartyLogin before authorizing; loginCallback reuses the same provider to
	 * log in once a token arrives.
	 */
	AuthHandler loginManager;
	private String title;
	private String inviteMessage;
	private int tabIndex;


	@Override
	public void initUIData() {
		super.initUIData();

		if (getContext().getIntent() != null) {
			if (getContext().getIntent().hasExtra("type")) {
				type = getContext().getIntent().getStringExtra("type");
			}
			title = getContext().getIntent().getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				getView().setSearchKey(title);
			}
			// This is -1 when the extra is absent, and only values 1 to 3 change tabType below, so
			// any other value keeps the default tab 1.
			tabIndex = getContext().getIntent().getIntExtra("tab_index", -1);

			inviteMessage = getContext().getIntent().getStringExtra("invite_message");
			if (!TextUtils.isEmpty(inviteMessage)) {
				getView().filterStudents(inviteMessage);
			}


			switch (tabIndex) {
			case 1:
				tabType = 1;
				break;
			case 2:
				tabType = 2;
				break;
			case 3:
				tabType = 3;
				break;
			}
		}
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// tabType is sent as text, so tab 2 becomes "2".
		return ProcessorFactory.getProcessor(StudentService.class).getStudentsByFilter(type, "" + tabType);
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		super.onNetDataLoadFinished(entityWrapper);
		// The dialog opened by onTabSelected is closed before the null check, so it also closes
		// when no wrapper arrives.
		dismissInteractingProgressDialog();
		if (entityWrapper != null) {
			String status = entityWrapper.getStatusCode();
			if ("0".equals(status)) {// 获取网络数据成功
				getView().clearStudents();
				List<RecommendStudent> recommendStudents = (List<RecommendStudent>) entityWrapper.getEntity();
				getView().setStudents(recommendStudents,false);
			} else if (String.valueOf(455).equals(status)) {
				getView().setStudentCount(tabType);
			} else if (String.valueOf(451).equals(status)) {
				getView().clearStudents();
				// The list is cleared first, then the current tabType is handed to the
				// token-expired dialog.
				LoochaNavigation.showTokenExpiredDialog(getContext(),tabType);
			}
			else {
				getView().clearStudents();
			}
		}
	}

	/**
	 * Cancel and error do nothing, so the progress dialog appears only after a token has arrived.
	 */
	private LoginCallback loginCallback = new LoginCallback() {
		@Override
		public void onCancel() {
		}
		@Override
		public void onError(String error) {

		}
		@Override
		public void onSuccess(String accessToken) {
			// The token is stored before login so that bindCallback can put it into the bind
			// bundle.
			password = accessToken;
			loginManager.login(accessToken, bindCallback);
			showProgressDialog();
		}
	};

	LoginListener bindCallback = new LoginListener() {
		@Override
		public void onLoginSuccess(Object result, int platform) {
			// The platform is zero-padded to two digits: platform 3 with result "abc" gives
			// "03_abc", and platform 12 gives "12_abc".
			mobile = (platform < 10 ? "0" + platform + "_" : platform + "_") + result.toString();
			// 获得过期时间，将时间毫秒数传递给服务器
			long endTime = ShareBase.getTokenExpireTime(LoginBindPresenter.getPlatformName(platform)) * 1000L;
			// These keys must match the ones bindMobileAccount reads back from the bundle.
			Bundle bundle = new Bundle();
			bundle.putString("mobile", mobile);
			bundle.putString("password", password);
			bundle.putLong("end_time", endTime);
			restartLoader(R.id.id_bind_account, bundle, new BindAccountLoader(getContext(), BindAccountPresenter.this));
		}

		@Override
		public void onLoginError(int requestType, String error) {
			// Closes the dialog that loginCallback opened on success.
			dismissProgressDialog();

		}
	};

	@Override
	public void onTabSelected(int resId) {
		// An unknown id keeps the current tabType but still shows the dialog and refreshes, so the
		// same tab is loaded again.
		switch (resId) {
		case R.id.id_qq:
			StatisticsAgentUtil.onEvent(getContext(), "E_26_11_1");
			tabType = 1;
			break;
		case R.id.id_sina:
			StatisticsAgentUtil.onEvent(getContext(), "E_26_11_2");
			tabType = 2;
			break;
		case R.id.id_renren:
			StatisticsAgentUtil.onEvent(getContext(), "E_26_11_3");
			tabType = 3;
			break;
		default:
			break;
		}
		showInteractingProgressDialog((String) null, true);
		refreshData();
	}

	@Override
	public void startThirdPartyLogin() {
		// A tabType outside 1 to 3 leaves loginManager unchanged and starts no authorization.
		switch (tabType) {
		case 1:
			loginManager = LoginManager.getProvider("Tecent");
			loginManager.authorize(getContext(), loginCallback);
			break;
		case 2:
			loginManager = LoginManager.getProvider("Sina");
			loginManager.authorize(getContext(), loginCallback);
			break;
		case 3:
			loginManager = LoginManager.getProvider("RenRen");
			loginManager.authorize(getContext(), loginCallback);
			break;
		}
	}

	/**
	 * This static nested class reaches the presenter only through getPresenter, and the result is
	 * forwarded only when that is non-null.
	 */
	static class BindAccountLoader extends HTTPDataLoader {
		public BindAccountLoader(Context context, BindAccountPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return bindMobileAccount();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper entity) {
			super.onLoadFinished(loader, entity);
			if (getPresenter() != null) {
				((BindAccountPresenter) getPresenter()).onBindFinished(loader, entity);
			}
		}

		/**
		 * Reads the bundle filled in bindCallback and passes the account, token and expiry time to
		 * the account processor; the return value carries no data.
		 */
		public Void bindMobileAccount() throws ConnectException, HttpException, HttpRequestStatusException {
			String mobile = getBundleArgs().getString("mobile");
			String password = getBundleArgs().getString("password");
			long endTime = getBundleArgs().getLong("end_time");
			ProcessorFactory.getProcessor(AccountProcessor.class).bindAccount(mobile, password, endTime);
			return null;
		}
	}

	private void onBindFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
		destroyLoader(loader.getId());
		dismissProgressDialog();
		// Only status 0 refreshes the list; every other code only shows a toast, and an unlisted
		// code gets the general bind error.
		switch (ConvertUtil.stringToInt(wrapper.getStatusCode())) {
		case 0:// 绑定成功
			ToastHelper.showToastWithDuration(getContext(), R.string.bind_mobile_success, Toast.LENGTH_SHORT, 1);
			refreshData();
			break;
		case 6:
			ToastHelper.showToastWithDuration(getContext(), R.string.prompt_phonenumber_input_format, Toast.LENGTH_SHORT, 1);
			break;
		case 452:
			ToastHelper.showToastWithDuration(getContext(), R.string.bind_account_invalid, Toast.LENGTH_SHORT, 1);
			break;
		case 453:
		case 457:
			ToastHelper.showToastWithDuration(getContext(), R.string.bind_account_exist, Toast.LENGTH_SHORT, 1);
			break;
		case 469:
			ToastHelper.showToastWithDuration(getContext(), R.string.user_bind_mobile_has_been_account, Toast.LENGTH_SHORT, 1);
			break;
		case 470:
			ToastHelper.showToastWithDuration(getContext(), R.string.bind_has_bind_mobile, Toast.LENGTH_SHORT, 1);
			break;
		case 2000:
			ToastHelper.showToastWithDuration(getContext(), R.string.bind_mobile_occupied, Toast.LENGTH_SHORT, 1);
			break;
		case 2003:
			ToastHelper.showToastWithDuration(getContext(), R.string.err_validate_code, Toast.LENGTH_SHORT, 1);
			break;
		case 2004:
			ToastHelper.showToastWithDuration(getContext(), R.string.err_validate_code_expire, Toast.LENGTH_SHORT, 1);
			break;
		case 2005:
			ToastHelper.showToastWithDuration(getContext(), R.string.prompt_pwd_input, Toast.LENGTH_SHORT, 1);
			break;
		default:
			// This fallback toast uses the application instance instead of getContext().
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.bind_account_error, Toast.LENGTH_SHORT,1);
			break;
		}
	}

	/**
	 * The dialog is created once and then reused; show is posted to a Handler on the calling
	 * thread's looper, so it runs after the current callback returns.
	 */
	void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setMessage(getContext().getString(R.string.loading_please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				progressDialog.show();
			}
		});
	}

	void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public int getTabType() {
		return tabType;
	}

	/**
	 * Lists keyed by tabType, kept so that a restored page can show the last list of the same tab.
	 */
	private Map<Integer, List<RecommendStudent>> recommendCache = new HashMap<Integer, List<RecommendStudent>>();

	@Override
	protected boolean needPageDataCache() {
		return true;
	}

	@Override
	protected void fillDataInCurrentPresenter() {
		// Empty or missing lists are not stored, so an earlier non-empty entry for the tab
		// remains.
		if (getView().getStudents() != null && getView().getStudents().size() > 0) {
			recommendStudents = getView().getStudents();
			recommendCache.put(tabType, recommendStudents);
		}
	}

	@Override
	public void onPageCacheRestored(BasePresenter from) {
		// Reads the cache of the presenter being restored from, using this presenter's current
		// tabType; nothing is shown when that tab has no non-empty entry.
		BindAccountPresenter bindAccountPresenter = (BindAccountPresenter) from;
		if (bindAccountPresenter != null) {
			if (bindAccountPresenter.recommendCache != null) {
				List<RecommendStudent> list = bindAccountPresenter.recommendCache.get(tabType);
				if (list != null && list.size() > 0) {
					getView().setStudents(list,false);
				}
			}
		}
	}
}
