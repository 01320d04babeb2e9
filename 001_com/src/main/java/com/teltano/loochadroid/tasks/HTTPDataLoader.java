/*
 * Runs a subclass's doHTTPDataLoadingTask during the load and wraps its result or failure in an
 * EntityWrapper with an http code and status code, updating the server-reachable flag on
 * LoochaCookie. onLoadFinished then shows toasts for some codes and marks them with handleAlert.
 * It calls the processFinishedResult hook, then checks status codes that may finish the owning
 * activity.
 */
package com.teltano.loochadroid.tasks;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.Loader;
import android.support.v4.content.LoochaAsyncTaskLoader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.IPresenter;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

/**
 * http数据加载器
 */
public abstract class HTTPDataLoader<DATATYPE, P extends IPresenter> extends PresenterDataLoader<EntityWrapper<DATATYPE>, P> {
	/**
	 * Http code for any exception not matched by the earlier catch blocks.
	 */
	public static final int HTTP_UNKNOW_ERROR = -1000;
	private WeakReference<Activity> actRef; // 用于提供Activity引用

	private final static String LOG_TAG = HTTPDataLoader.class.getSimpleName();

	/**
	 * Controls only the -1 and -5 to -8 toasts. The -2 toast and the status-code checks run
	 * regardless.
	 */
	private boolean needHandleNetAlert = true;

	public HTTPDataLoader(Context context, P p) {
		super(context, p);
		// Only an Activity context is remembered, and only weakly. Otherwise actRef stays null and
		// the activity-finishing step is skipped.
		if (context instanceof Activity) {
			actRef = new WeakReference<Activity>((Activity) context);
		}
	}

	/**
	 * @param needHandleNetAlert 若为true，则在该类中处理网络异常Alert，若为false，则由子类自己处理
	 */
	public HTTPDataLoader(Context context, P p, boolean needHandleNetAlert) {
		this(context, p);
		this.needHandleNetAlert = needHandleNetAlert;
	}

	@Override
	public EntityWrapper<DATATYPE> loadInBackground() {
		// Success yields http code 200 and status "0". Each failure path sets both codes so
		// onLoadFinished can branch on them.
		EntityWrapper<DATATYPE> result = new EntityWrapper<DATATYPE>();
		try {
			result.setEntity(doHTTPDataLoadingTask()); // 获取数据
			result.setHttpCode(200);
			result.setStatusCode("0");
			LoochaCookie.setServerReachable(true);
		} catch (ConnectException e) {
			e.printStackTrace();
			LoochaCookie.setServerReachable(false);
			result.setHttpCode(-1);
			result.setStatusCode("-1");
			// A connect failure is -1, but a message of exactly "-5" to "-8" replaces it. For
			// example, message "-6" gives http code -6 with status "-1".
			if (TextUtils.equals(e.getMessage(), String.valueOf(-5))){
				result.setHttpCode(-5);
			}
			if (TextUtils.equals(e.getMessage(), String.valueOf(-6))){
				result.setHttpCode(-6);
			}
			if (TextUtils.equals(e.getMessage(), String.valueOf(-7))){
				result.setHttpCode(-7);
			}
			if (TextUtils.equals(e.getMessage(), String.valueOf(-8))){
				result.setHttpCode(-8);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			// An HttpException marks the server unreachable and keeps its code. An
			// HttpRequestStatusException marks it reachable and keeps its codes and server
			// response.
			LoochaCookie.setServerReachable(false);
			result.setHttpCode(e.getCode());
			result.setStatusCode("-1");
		} catch (HttpRequestStatusException pe) {
			pe.printStackTrace();
			LoochaCookie.setServerReachable(true);
			result.setHttpCode(pe.getHttpCode());
			result.setStatusCode(pe.getStatusCode());
			result.setServerResponse(pe.getServerResponse());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.setHttpCode(HTTP_UNKNOW_ERROR);
			result.setStatusCode("-1");
		}
		return result;
	}

	/**
	 * 子类可重载该方法处理另外一些逻辑
	 * @param loader
	 * @param data
     */
	public void processFinishedResult(Loader<EntityWrapper<DATATYPE>> loader, EntityWrapper<DATATYPE> data) {
		
	}

	@Override
	public void onLoadFinished(Loader<EntityWrapper<DATATYPE>> loader, EntityWrapper<DATATYPE> data) {
		// The -1 toast needs both the flag and a live presenter. When shown, handleAlert records
		// that the alert was already given.
		if (data.getHttpCode() == -1) {
			// 加载数据出现异常
			if (needHandleNetAlert && getPresenter() != null) {
				int resId = R.string.network_error_try_later;
				if (!NetworkUtils.isNetworkConnected(getContext()))
					resId = R.string.network_error_try_later;
				ApplicationUtil.showToast(getContext().getString(resId));
				data.handleAlert = true; // 表明该Loader已经处理了消息框
			}
		} else if (data.getHttpCode() == -2) {
			// 需要绑定手机号码
			ApplicationUtil.showToast(getContext().getString(R.string.need_bind_mobile));
			data.handleAlert = true; // 表明该Loader已经处理了消息框
		} else if (needHandleNetAlert && (
				data.getHttpCode() == -5 ||
				data.getHttpCode() == -6  ||
				data.getHttpCode() == -7 ||
				data.getHttpCode() == -8)){
			// The code is inserted into the message, e.g. "-7".
			String alert = getContext().getString(R.string.str_un_known_error,String.valueOf(data.getHttpCode()));
			ApplicationUtil.showToast(alert);
			data.handleAlert = true; // 表明该Loader已经处理了消息框
		}
		// 由子类处理
		processFinishedResult(loader,data);

		// processFinishedResult has already run, so a subclass sees handleAlert from the http-code
		// alerts but not from the status-code checks below. A connect failure's status "-1"
		// matches none of these checks.
		String statusCode = data.getStatusCode();
		// 处理文件无效情况
		if (String.valueOf(-10001).equals(statusCode)) {
			ApplicationUtil.showToast(getContext().getString(R.string.str_file_invalid), 0, 1);
			data.handleAlert = true;
		} else if (String.valueOf(52).equals(statusCode)
				|| String.valueOf(273).equals(statusCode)
				|| String.valueOf(995).equals(statusCode)) {
			// For these status codes a toast is shown, and the remembered activity is finished if
			// it still exists and is not already finishing.
			ApplicationUtil.showToast(getContext().getString(R.string.illegal_version_update), 0, 1);
			data.handleAlert = true;
			if (actRef != null) {
				Activity activity = actRef.get();
				if (activity != null && !activity.isFinishing() ) {
					activity.finish();
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<EntityWrapper<DATATYPE>> loader) {

	}

	@Override
	protected LoochaAsyncTaskLoader.DATA_SOURCE getDataSource() {
		// Returns NET where PresenterDataLoader returns LOCAL.
		return LoochaAsyncTaskLoader.DATA_SOURCE.NET;
	}

	public abstract DATATYPE doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException;
}
