/*
 * Opens an entry described by an AppInfo in one of three ways: a link not starting with "http" is
 * shown as text in a dialog; an app_flag of "2" opens the link in a viewer; an app_flag of "1"
 * either fetches a token and starts the installed package, or downloads its APK and hands it to
 * the installer. setAppInfo must be called before launchApp, and setLocation may supply
 * coordinates first. Download callbacks arrive through the DownloadListener3 methods and reach the
 * view only through the handler. The token is fetched by AppTokenLoader, whose result comes back
 * through onTokenResult and then launchWithToken, which builds the launch intent.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.model.AppLaunchParams;
import com.teltano.loochadroid.campuscloud.mvp.model.AdvertApi;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AppPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AppView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.download.DownloadListener3;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.io.File;
import java.net.ConnectException;

public class AppLaunchPresenter extends BasePresenter2<AppView> implements AppPresenter<AppView>, DownloadListener3<File> {
    private static final String TAG = AppLaunchPresenter.class.getSimpleName();
    /**
     * Moves from IDLE to DOWNLOADING in onStart3 and to COMPLETE in onLoaded; nothing else in this
     * class resets it.
     */
    private DownloadStatus status = DownloadStatus.STATUS_IDLE;
    private AppInfo appInfo;
    private LocationInfo location;
    private String token;
    /**
     * Created without a Looper, so it is bound to the thread that builds the presenter; the
     * download callbacks post here instead of calling the view directly. arg1 of the progress
     * message carries the progress value and arg2 is always 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Sent by onLoaded once the file is downloaded.
                case 65538:
                    getView().updateStatus(0);
                    break;
                // Sent by onError3; the error code in arg1 is not read here, so every download
                // failure shows the same network message.
                case 65539:
                    BroadcastScheduler.sendDelayedResource(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                    getView().updateStatus(1);
                    break;
                case 65537:
                    getView().updateProgress(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    @Override
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public void launchApp() {
        // A link starting with "https" also passes this check, so both schemes go down the launch
        // path.
        if (!this.appInfo.link.startsWith("http")) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitle(R.string.menu_dialog_default_title);
            builder.setMessage(appInfo.link);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            ).create().
                    show();
        } else {
            // The checks for flags "2" and "1" are independent; any other app_flag value on an
            // http link does nothing.
            if (TextUtils.equals(appInfo.app_flag, String.valueOf(2))) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(appInfo.link);
                intent.setData(uri);
                CampusActivityManager.launchIntent(getContext(), intent);
            }

            if (TextUtils.equals(appInfo.app_flag, String.valueOf(1))) {
                if (isPackageInstalled(appInfo.package_name)) {
                    // The fixed coordinates apply only when setLocation was not called;
                    // launchWithToken reads location, so it must be non-null before the token
                    // loader finishes.
                    if (location == null) {
                        location = new LocationInfo(32.04773, 118.790797);
                    }
                    Bundle bundle = new Bundle();
                    // The loader reads this value under the key "token", but it is the app's
                    // open_id (the client id), not a token.
                    bundle.putString("token", appInfo.open_id);
                    initLoader(R.id.id_query_token, bundle, new AppTokenLoader(getContext(), this));
                    return;
                }
                // Without writable storage the user only sees a toast and no download starts.
                if (!FileUtils.hasStorage(true)) {
                    BroadcastScheduler.sendDelayedMessage(getContext(), getContext().getString(R.string.insert_sd_card), Toast.LENGTH_SHORT);
                }
                else{
                    // This presenter is the listener, so progress, completion and errors come back
                    // through onStart3, onProgress, onLoaded and onError3.
                    DownloadManager3.getInstance().download(appInfo.link, this);
                }
            }
        }
    }

    public enum DownloadStatus {
        STATUS_DOWNLOADING, STATUS_IDLE, STATUS_COMPLETE;
    }


    /**
     * Returns false for an empty name and for a package the PackageManager cannot find; any other
     * name it finds counts as installed.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean key;
        try {
            if (!StringUtil.isEmpty(packageName)) {
                getContext().getPackageManager().getPackageInfo(packageName, 0);
                key = true;
            } else {
                key = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            key = false;
        }

        return key;
    }

    @Override
    public boolean onLoaded(String url, File result) {
        status = DownloadStatus.STATUS_COMPLETE;
        LogUtil.i(TAG, "complete : ", url);

        // The view is updated through the handler because this callback may run off the thread
        // that owns the view.
        handler.sendMessage(handler.obtainMessage(65538, 0, 0));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The downloaded file is passed with the APK MIME type so the system package installer
        // handles it; FLAG_ACTIVITY_NEW_TASK is set so the intent can start from a non-activity
        // context.
        intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");

        CampusActivityManager.launchIntent(getContext(),intent);
        return false;
    }

    @Override
    public void onError3(String url, Exception e) {
        LogUtil.i(TAG, "fail : ", url);
        int errorCode = 0;
        // arg1 is -1 for a ConnectException and 0 for any other failure.
        if (e instanceof java.net.ConnectException) {
            errorCode = -1;
        }
        this.handler.sendMessage(this.handler.obtainMessage(65539, errorCode, 0));
    }

    @Override
    public void onProgress(String url, int progress) {
        handler.sendMessage(handler.obtainMessage(65537, progress, 0));
    }

    @Override
    public void onStart3(String url) {
        status = DownloadStatus.STATUS_DOWNLOADING;
    }

    /**
     * Returns the link of the current AppInfo, so it depends on setAppInfo having been called.
     */
    @Override
    public String getUrl() {
        return appInfo.link;
    }

    /**
     * Runs the token request for an installed package; the open_id is passed in through the loader
     * bundle under "token".
     */
    static class AppTokenLoader extends HTTPDataLoader {
        public AppTokenLoader(Context context, AppLaunchPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchToken();
        }

        /**
         * Returns the token string from AdvertApi, or null when an unexpected exception occurs.
         */
        public String fetchToken() throws ConnectException, HttpException, HttpRequestStatusException {
            String mClientId = getBundleArgs().getString("token");
            String responseVo = null;

            try {
                responseVo = ProcessorFactory.get(AdvertApi.class).getGameToken(getContext(), mClientId);
            } catch (Exception e) {
                // The three declared exception types are thrown again as new instances that carry
                // the same codes and server response, so HTTPDataLoader sees the same failure
                // type; any other exception is printed and turned into a null result.
                if (e instanceof ConnectException) {
                    throw new ConnectException();
                } else if (e instanceof HttpException) {
                    throw new HttpException(((HttpException) e).getCode());
                } else if (e instanceof HttpRequestStatusException) {
                    throw new HttpRequestStatusException(((HttpRequestStatusException) e).getStatusCode(), ((HttpRequestStatusException) e).getHttpCode(), ((HttpRequestStatusException) e).getServerResponse());
                } else {
                    e.printStackTrace();
                    return null;
                }
            }
            return responseVo;
        }

        /**
         * After the base class handles the result, it is forwarded to the owning presenter.
         */
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((AppLaunchPresenter) getPresenter()).onTokenResult(loader, result);
        }
    }


    void onTokenResult(Loader<EntityWrapper<String>> loader, EntityWrapper<String> result) {
        // The loader is destroyed first so that the next launchApp call starts a fresh request
        // rather than getting this cached result.
        destroyLoader(loader.getId());
        // Status "0" means the token arrived; "-1" is treated as a network failure; any other
        // status shows the token-failure message.
        if (TextUtils.equals(result.getStatusCode(), "0")) {
            launchWithToken(result.getEntity());
            return;
        }

        if (TextUtils.equals(result.getStatusCode(), "-1")) {
            BroadcastScheduler.sendDelayedMessage(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
            return;
        }

        BroadcastScheduler.sendDelayedMessage(getContext(), getContext().getString(R.string.get_game_token_fail), Toast.LENGTH_SHORT);

    }

    /**
     * Builds the intent URL from the token, AppInfo and location and starts the target package
     * with it; an empty token only shows a toast.
     */
    private void launchWithToken(String token) {
        if (TextUtils.isEmpty(token)) {
            LogUtil.i(TAG, "token is empty");
            BroadcastScheduler.sendDelayedMessage(getContext(), getContext().getString(R.string.token_get_error_cannot_launch_app), Toast.LENGTH_SHORT);
            return;
        }
        this.token = token;
        //Intent Url
        AppLaunchParams mAppLaunchParams = new AppLaunchParams();
        mAppLaunchParams.clientId = appInfo.open_id;
        // force is true only when the installed version name differs from appInfo.version and
        // appInfo.force parses as true, ignoring case. For example, installed "1.2", server "1.3"
        // and force "true" give "true"; force "yes" gives "false".
        mAppLaunchParams.force = String.valueOf(isVersionOutdated(appInfo.package_name, appInfo.version) && Boolean.parseBoolean(appInfo.force));
        mAppLaunchParams.hostPackageName = getContext().getPackageName();
        mAppLaunchParams.lat = String.valueOf(this.location.latitude);
        mAppLaunchParams.link = appInfo.link;
        mAppLaunchParams.lng = String.valueOf(this.location.longitude);
        mAppLaunchParams.token = token;
        mAppLaunchParams.version = appInfo.version;

        StringBuilder sb = new StringBuilder();

        // The URL scheme is normally the package name itself; this one package name is mapped to a
        // different scheme.
        if (TextUtils.equals(appInfo.package_name, "air.GrabGirl")) {
            sb.append("").append("grabgirl");
        } else {
            sb.append("").append(appInfo.package_name);
        }
        String intentUrl = sb
                .toString()
                + "://launch/#Intent;param=force="
                + String.valueOf(isVersionOutdated(appInfo.package_name, appInfo.version) && Boolean.parseBoolean(appInfo.force));
        String intentUrl2 = intentUrl + "&version=" + appInfo.version;
        intentUrl2 = intentUrl2 + "&token=" + token;
        intentUrl2 = intentUrl2 + "&client_id=" + appInfo.open_id;
        intentUrl2 = intentUrl2 + "&lat=" + String.valueOf(location.latitude);
        intentUrl2 = intentUrl2 + "&lng=" + String.valueOf(location.longitude);
        intentUrl2 = intentUrl2 + "&link=" + appInfo.link;
        intentUrl2 = intentUrl2 + "&host_packagename=" + getContext().getPackageName();
        intentUrl2 = intentUrl2 + ";package=" + appInfo.package_name;
        intentUrl2 = intentUrl2 + ";end";

        // The package's own launch intent is preferred; a bare ACTION_VIEW intent is the fallback
        // when the package declares none.
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(appInfo.package_name);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The same URL is sent twice, as the "appParam" extra and as the intent data, so the
        // target app can read it either way.
        intent.putExtra("appParam", intentUrl2);
        intent.setData(Uri.parse(intentUrl2));
        // the token is masked so it does not end up in the log
        LogUtil.i(TAG, "###", intentUrl2.replace(token, "***"), "###");
        // When an entry activity is named, a copy of the intent is made explicit to that class
        // inside the target package.
        if (!StringUtil.isEmpty(appInfo.open_class_name)) {
            intent = new Intent(intent);
            intent.setClassName(appInfo.package_name, appInfo.open_class_name);
        }
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Must be called before the token result arrives for these coordinates to be used; otherwise
     * launchApp fills in its defaults.
     */
    @Override
    public void setLocation(LocationInfo geoLocation) {
        this.location = geoLocation;
    }

    /**
     * Compares version names as plain strings, so "1.0" and "1.0.0" count as different. A package
     * that is not installed counts as outdated.
     */
    private boolean isVersionOutdated(String packageName, String version) {
        boolean result;
        PackageManager packageManager = getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            result = !TextUtils.equals(packageInfo.versionName, version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }
}
