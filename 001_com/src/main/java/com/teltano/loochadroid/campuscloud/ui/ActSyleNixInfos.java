/*
 * Lists apps from AppListPresenter in a list that loads more pages when pulled up at the end. Each
 * row has one button that opens an installed app, downloads it, or opens its link as a web page,
 * depending on the app's flag, on whether its package is installed, and on the label getView put
 * on the button. Each row holder is also the download listener. Because ListView recycles rows,
 * the activity keeps two maps keyed by url: the holder now showing that url and the last progress
 * reported for it. Callbacks for a row that has since been reused are passed to the holder that
 * now shows the url, and getView restores progress from the map. Opening one particular package
 * while logged in first fetches student data in the background and hands it to that app.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AppListActions;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AppListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AppListView;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.model.server.campus.CampusStudent;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSyleNixInfos extends ActSlidingPullToRefreshListView<AppListActions<AppListView>, ListView> implements
        AppListView {

    /**
     * Pull-to-refresh wrapper; scrollToApp and the adapter use its inner ListView.
     */
    PullToRefreshListView listView;
    /**
     * Created in createPullRefreshView, so setApps needs that to have run first.
     */
    AppInfoAdapter adapter;
    // Last progress reported for each url, and the row holder that currently shows each url.
    private final Map<String, Integer> appProgress = new HashMap<String, Integer>();
    private final Map<String, AppDownloadListener> boundHolders = new HashMap<String, AppDownloadListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AppListPresenter());
    }

    @Override
    public void scrollToApp(int position) {
        listView.getRefreshableView().setSelection(position);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only pulling at the end is enabled, so the widget loads further pages rather than
        // refreshing from the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    public String getPageId() {
        return "P_28_1";
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        adapter = new AppInfoAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_frag_secret_crushq;
    }

    /**
     * The cast below means the presenter set in onCreate must be an AppListPresenter. Example:
     * with 10 rows shown and page index "0", 5 new apps leave 5 rows; on any later page they make
     * 15.
     */
    @Override
    public void setApps(List<AppInfo> appList) {
        // A first page (a refresh, or the page fetched again on return) takes the place of the rows shown.
        if ("0".equals(((AppListPresenter) getPresenter()).getPageIndex())) {
            adapter.apps.clear();
            // Notified at once, so the rows vanish even if appList is empty and appendApps then
            // does nothing.
            adapter.notifyDataSetChanged();
        }
        adapter.appendApps(appList);
    }

    /**
     * Used for apps flagged "2" to show their link in the in-app web view.
     */
    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(context, ActWebView.class);
        intent.putExtra("intent_url", url);
        CampusActivityManager.launchIntent(context, intent);
    }

    public void downloadApp(Context context, String url, AppDownloadListener appDownloadListener) {
        DownloadManager3 downloadManager = DownloadManager3.getInstance();
        // The row's holder becomes the listener for this download and keeps getting its callbacks
        // after the row is reused; it forwards them through boundHolders.
        downloadManager.download(url, appDownloadListener);
    }

    /**
     * Binds AppInfo rows and handles every install button tap, reading and writing the activity's
     * url maps.
     */
    private class AppInfoAdapter extends BaseAdapter implements View.OnClickListener {

        Context context;
        List<AppInfo> apps;
        /**
         * Used in getView to test whether an app's package is installed.
         */
        PackageManager packageManager;

        public AppInfoAdapter(Context context) {
            this.context = context;
            apps = new ArrayList<AppInfo>();
            packageManager = context.getPackageManager();
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppDownloadListener holder;
            if (convertView == null) {
                // The holder is an AppDownloadListener, so the object that holds the row's views
                // can be handed straight to the downloader.
                holder = new AppDownloadListener();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_campus_app_infos, null);
                holder.context = context;
                holder.icon = (LoadableImageView) convertView.findViewById(R.id.id_campus_appmarket_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_campus_appmarket_name);
                holder.descView = (TextView) convertView.findViewById(R.id.id_campus_appmarket_desc);
                holder.installButton = (Button) convertView.findViewById(R.id.id_campus_appmarket_install);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.id_campus_download_progressbar);
                holder.progressValue = (TextView) convertView.findViewById(R.id.id_campus_download_progressbar_value);
                holder.installButton.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (AppDownloadListener) convertView.getTag();
            }
            convertView.setTag(R.id.indexPosition, position);
            // Odd positions (1, 3, 5 …) get a tinted background and even ones a transparent one;
            // this is set on every bind because rows are recycled.
            if (position % 2 == 1) {
                convertView.setBackgroundResource(R.color.appinfos_odd_item_bg);
            } else {
                convertView.setBackgroundResource(R.color.transparent);
            }
            AppInfo app = (AppInfo) getItem(position);
            holder.icon.load(app.icon);
            holder.nameView.setText(app.name);
            holder.descView.setText(app.desc);
            // Before binding a new url, the holder removes its old url from boundHolders, but only
            // if the map still points at this holder, since another row may have claimed that url
            // since. Example: holder H showed url A and now shows B; A is removed if it maps to H,
            // then B maps to H. If two apps share a link, the row bound last wins.
            if (holder.url != null && boundHolders.get(holder.url) == holder) {
                boundHolders.remove(holder.url);
            }
            holder.url = app.link;
            boundHolders.put(holder.url, holder);
            String app_flag = app.app_flag;
            String package_name = app.package_name;
            // "1": app that can be installed or opened, "2": opened as a web page
            if ("1".equals(app_flag)) {
                try {
                    if (!CommonTextUtils.isBlank(package_name)) {
                        // getPackageInfo throws NameNotFoundException when the package is not
                        // installed, which lands in the catch and gives the install look; reaching
                        // the next line means it is installed.
                        packageManager.getPackageInfo(package_name, 0);
                        holder.installButton.setText(R.string.open_app);
                        holder.installButton.setBackgroundResource(R.drawable.button_stronke_orange);
                        holder.installButton.setTextColor(context.getResources().getColor(R.color.classification_verify_pressed));
                    } else {
                        // A blank package name cannot be looked up, so the app is treated as not
                        // installed.
                        holder.installButton.setText(R.string.install_app);
                        holder.installButton.setBackgroundResource(R.drawable.button_stronke_green);
                        holder.installButton.setTextColor(context.getResources().getColor(R.color.bg_home_footbar_item_chat));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    holder.installButton.setText(R.string.install_app);
                    holder.installButton.setBackgroundResource(R.drawable.button_stronke_green);
                    holder.installButton.setTextColor(context.getResources().getColor(R.color.bg_home_footbar_item_chat));
                }
            } else if ("2".equals(app_flag)) {
                holder.installButton.setText(R.string.open_app);
                holder.installButton.setBackgroundResource(R.drawable.button_stronke_orange);
                holder.installButton.setTextColor(context.getResources().getColor(R.color.classification_verify_pressed));
            }

            // A running download overrides the label set above; its status comes from
            // DownloadManager, which the listener callbacks feed through updateProgress,
            // onDownloaded and remove.
            if (DownloadManager.getInstance().getStatus(holder.url) == DownloadManager.DownloadStatus.STATUS_DOWNLOADING) {
                holder.installButton.setText(R.string.app_downloading);
                holder.installButton.setBackgroundResource(R.drawable.button_stronke_blue);
                holder.installButton.setTextColor(context.getResources().getColor(R.color.classification_search_pressed));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.VISIBLE);
                Integer recorded = appProgress.get(holder.url);
                // The percent comes from appProgress, or 0 if no progress has been reported yet,
                // and the text repeats the bar's value, such as 42%.
                holder.progressBar.setProgress(recorded != null ? recorded : 0);
                holder.progressValue.setText(holder.progressBar.getProgress() + "%");
            }else{
                holder.progressBar.setVisibility(View.GONE);
                holder.progressValue.setVisibility(View.GONE);
            }
            // The button carries both the AppInfo and the holder, so onClick needs no position
            // lookup.
            holder.installButton.setTag(R.id.id_cache_data, app);
            holder.installButton.setTag(R.id.id_holder, holder);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_campus_appmarket_install) {
                AppInfo app = (AppInfo) v.getTag(R.id.id_cache_data);
                AppDownloadListener holder = (AppDownloadListener) v.getTag(R.id.id_holder);
                Button button = (Button) v;
                if (app != null) {
                    String app_flag = app.app_flag;
                    String link = app.link;
                    String open_class_name = app.open_class_name;
                    // Any link not starting with http, https included, is shown as text in a
                    // dialog instead of being opened.
                    if (link.startsWith("http")) {
                        if ("1".equals(app_flag)) {
                            // The label set in getView decides the action: the open label launches
                            // the app, and any other label, install or downloading, calls
                            // downloadApp.
                            if (context.getString(R.string.open_app).equals(button.getText())) {
                                StatisticsAgentUtil.onEvent(context, "E_28_1_2");
                                String package_name = app.package_name;
                                // For a logged-in user and this one package, the student record is
                                // fetched first and passed to the app; in every other case the app
                                // opens directly with no extras.
                                if (LoochaCookie.isLoggedIn() && "com.anytime.rcclient".equals(package_name)) {
                                    new StudentInfoTask(context, package_name, open_class_name).execute(2, new Void[0]);
                                } else {
                                    CampusActivityManager.launchOtherApp(context, package_name, open_class_name, null);
                                }
                            } else {
                                StatisticsAgentUtil.onEvent(context, "E_28_1_1");
                                downloadApp(context, link, holder);
                            }
                        } else if ("2".equals(app_flag)) {
                            StatisticsAgentUtil.onEvent(context, "E_28_1_2");
                            openWebPage(context, link);
                        }
                    } else {
                        // The dialog only shows the link and closes when confirm is pressed.
                        new CustomDialog.Builder(context).setTextContent(link).setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).build().show();
                    }
                }
            }
        }

        public void appendApps(List<AppInfo> appList) {
            // Null or empty pages are ignored; rows are only ever added here, and clearing is done
            // by setApps.
            if (appList != null && !appList.isEmpty()) {
                apps.addAll(appList);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the logged-in user's student record off the main thread, then launches the given app
     * with it. The context is held through a WeakReference so the running task does not keep the
     * activity reachable; if it has been collected, nothing is launched.
     */
    public static class StudentInfoTask extends AsyncTasks.LoochaAsyncTask<Void, Void, CampusStudent> {
        private WeakReference<Context> contextRef;
        private String packageName;
        private String className;

        public StudentInfoTask(Context context, String packageName, String className) {
            contextRef = new WeakReference<Context>(context);
            this.packageName = packageName;
            this.className = className;
        }

        @Override
        protected CampusStudent doInBackground(Void... params) {
            return queryStudent(params);
        }

        @Override
        protected void onPostExecute(CampusStudent campusStudent) {
            onStudentLoaded(campusStudent);
        }

        /**
         * Sends the current user id to the student API; any exception is printed and, like a null
         * response, yields null.
         */
        protected CampusStudent queryStudent(Void... params) {
            try {
                Map<String, String> param = new HashMap<String, String>();
                param.put("user_id", LoochaCookie.getLoochaUserId());
                CampusServerResponse campusServerResponse = NewBaseProcessor.queryFromCloud(param, ApiUrlConstants.API_STUDENT, null, CampusServerResponse.class);
                if (campusServerResponse != null) {
                    return campusServerResponse.campusStudent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onStudentLoaded(CampusStudent campusStudent) {
            Bundle bundle = null;
            // Without a student record the app is still launched, with a null bundle; otherwise
            // the bundle carries userString as [userInfo, sign].
            if (campusStudent != null) {
                String stringId = campusStudent.userInfo;
                String sign = campusStudent.sign;
                String[] user = new String[]{stringId, sign};
                bundle = new Bundle();
                bundle.putStringArray("userString", user);
            }
            if (contextRef != null && contextRef.get() != null) {
                CampusActivityManager.launchOtherApp(contextRef.get(), packageName, className, bundle);
            }
        }
    }

    /**
     * Row view holder and download listener in one. url is the link this row now shows and changes
     * when the row is rebound, while a download keeps calling the holder it was started with.
     */
    class AppDownloadListener extends DefaultDownloadListener<File> {

        Context context;
        String url;

        LoadableImageView icon;
        TextView nameView;
        TextView descView;
        Button installButton;
        ProgressBar progressBar;
        TextView progressValue;

        @Override
        public boolean onLoaded(String url, File object) {
            // Passed on to the holder of the row that now shows this url.
            AppDownloadListener row = boundHolders.get(url);
            // Forwarding happens when another holder is mapped to this url; that holder then
            // handles the call itself because the map points back at it. Example: a download of
            // url A starts from holder H1, the row is reused, and H2 now shows A, so
            // H1.onLoaded(A, file) goes on to H2, which resets H2's button. With no holder mapped,
            // this holder handles the call itself.
            if (row != null && row != this) {
                return row.onLoaded(url, object);
            }
            Log.d("AppDownloadManager", "download complete in adapter , url is " + url);
            // The file is handed to DownloadManager before any view work, so this runs even when
            // no row shows the url.
            DownloadManager.getInstance().onDownloaded(context, url, object, true);
            // Views are reset only if this holder still shows the finished url; otherwise they
            // belong to another app.
            if (TextUtils.equals(url, this.url)) {
                DownloadManager.getInstance().setVisibility(progressBar, View.GONE);
                DownloadManager.getInstance().setText(installButton, context.getString(R.string.install_app));
                installButton.setBackgroundResource(R.drawable.button_stronke_green);
                installButton.setTextColor(context.getResources().getColor(R.color.bg_home_footbar_item_chat));
                progressValue.setVisibility(View.GONE);
            }
            return true;
        }

        @Override
        public void onError3(String url, Exception e) {
            AppDownloadListener row = boundHolders.get(url);
            if (row != null && row != this) {
                row.onError3(url, e);
                return;
            }
            // The failure message names the download when external storage is mounted, and the
            // missing SD card otherwise.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastHelper.showTextToast(context, String.format(context.getString(R.string.download_error_message), ""), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(context, R.string.insert_sd_card, Toast.LENGTH_SHORT);
            }
            Log.d("AppDownloadManager", "download fail in adapter , url is " + url);
            // appProgress keeps its last value here; getView reads it only while the status says
            // downloading.
            DownloadManager.getInstance().remove(url);
            if (TextUtils.equals(url, this.url)) {
                DownloadManager.getInstance().setVisibility(progressBar, View.GONE);
                DownloadManager.getInstance().setText(installButton, context.getString(R.string.install_app));
                installButton.setBackgroundResource(R.drawable.button_stronke_green);
                installButton.setTextColor(context.getResources().getColor(R.color.bg_home_footbar_item_chat));
                progressValue.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgress(String url, int progress) {
            AppDownloadListener row = boundHolders.get(url);
            if (row != null && row != this) {
                row.onProgress(url, progress);
                return;
            }
            // Progress is recorded before the url check, so it survives while no row shows the url
            // and getView reads it back when one does.
            appProgress.put(url, progress);
            Log.d("AppDownloadManager", "onProgress , url is " + url);
            DownloadManager.getInstance().updateProgress(url, progress);
            if (TextUtils.equals(url, this.url)) {
                DownloadManager.getInstance().setText(installButton, context.getString(R.string.app_downloading));
                DownloadManager.getInstance().setVisibility(progressBar, View.VISIBLE);
                DownloadManager.getInstance().setProgress(progressBar, progress);
                installButton.setBackgroundResource(R.drawable.button_stronke_blue);
                installButton.setTextColor(context.getResources().getColor(R.color.classification_search_pressed));
                progressValue.setVisibility(View.VISIBLE);
                // The percent label copies the bar's value after setProgress; for example, 42
                // gives 42%.
                progressValue.setText(progressBar.getProgress() + "%");
            }
        }

        /**
         * Unlike the other callbacks, this one does not forward through boundHolders. It resets
         * DownloadManager's progress to 0 and updates this row only if the row still shows the
         * url.
         */
        @Override
        public void onStart3(String url) {
            DownloadManager.getInstance().updateProgress(url, 0);
            if (TextUtils.equals(url, this.url)) {
                DownloadManager.getInstance().setText(installButton, context.getString(R.string.app_downloading));
                DownloadManager.getInstance().setVisibility(progressBar, View.VISIBLE);
                DownloadManager.getInstance().setProgress(progressBar, 0);
                installButton.setBackgroundResource(R.drawable.button_stronke_blue);
                installButton.setTextColor(context.getResources().getColor(R.color.classification_search_pressed));
                progressValue.setVisibility(View.VISIBLE);
                progressValue.setText(progressBar.getProgress() + "%");
            }
        }

        /**
         * Returns the row's current url, which changes whenever getView rebinds this holder.
         */
        @Override
        public String getUrl() {
            return url;
        }
    }
}
