/*
 * When run, asks AppUpdateChecker for update information, then does the follow-up work on the
 * thread of a shared Handler. That work reports a network error, says no update is needed, starts
 * a background APK download, or opens the ActLoochaAutoDownLoad screen. The update type passed at
 * construction decides which messages appear and whether a forced update may download silently
 * over Wi-Fi. The static apkDownloadTask is shared by all instances, so an unfinished download
 * blocks starting another. Any exception in the posted work is printed and swallowed, which ends
 * the check with nothing shown.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApkDownloadTask;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.io.File;

public class UpdateChecker implements Runnable {

    /**
     * Holds the most recent silent download. It is checked against FINISHED before a new one
     * starts and is set to null when the silent-download branch is not taken.
     */
    public static ApkDownloadTask apkDownloadTask;
    /**
     * Created when the class is initialised, so it binds to the looper of that thread; posting
     * through it runs the callback's UI work on that thread.
     */
    static Handler handler = new Handler();
    Integer updateType;

    public UpdateChecker(final int updateType) {
        this.updateType = updateType;
    }

    @Override
    public void run() {
        AppUpdateChecker.getInstance().checkUpdate(LoochaApplication.getInstance(), new AppUpdateChecker.UpdateCallback() {
            @Override
            public void onResult(final boolean useDefault, final boolean forceUpdate, final String apkName, final int minVersionSdk, final Uri uri, final int resultCode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        try {
                            Application application = LoochaApplication.getInstance();
                            // A result code of -1 only shows a network error toast.
                            if(resultCode == -1) {
                                ToastHelper.showToast(application, R.string.network_error_try_later, Toast.LENGTH_SHORT);
                            } else {
                               // If the device SDK level is at or below minVersionSdk, no update
                               // is offered, and only the STATUS_NONE type shows the no-update
                               // toast.
                               if (Build.VERSION.SDK_INT <= minVersionSdk) {
                                   if(updateType == AppUpdateChecker.STATUS_NONE){

                                   ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.str_version_need_not_update), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                                   }
                                } else {
                                   // The URI string is split on "/" and the pieces are used by
                                   // position. Piece 0 is the file name checked under DOWNLOAD_DIR
                                   // and the key for its download counter, and piece 2 goes into
                                   // the download path. For example, "a.apk/x/12" gives file
                                   // "a.apk" and URL host + "apks/12/a.apk".
                                   String [] versionInfo = uri.toString().split("/");
                                   if(useDefault || shouldUpdate(application, updateType, apkName)) {
                                      // A silent download is tried only for STATUS_FORCE, on
                                      // Wi-Fi, when the file is not already in DOWNLOAD_DIR. In
                                      // every other case the task reference is dropped and the
                                      // download screen opens.
                                      if (updateType == AppUpdateChecker.STATUS_FORCE && NetworkUtils.isWifiConnected(LoochaApplication.getInstance())
                                            && !new File(ApkDownloadTask.DOWNLOAD_DIR + versionInfo[0]).exists()) {

                                        // An unfinished earlier download makes the whole check
                                        // return with nothing shown.
                                        if (apkDownloadTask != null && apkDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                                            return;
                                        }

                                        int downloadCount = ApplicationUtil.getLoochaInt(LoochaApplication.getInstance(), versionInfo[0]+"_download_count");
                                        // A silent download starts only while the stored count for
                                        // this file name is below 3. Once the count reaches 3,
                                        // control falls through to opening the download screen
                                        // instead.
                                        if(downloadCount < 3) {

                                            String url = LoochaCookie.getImServerHost() + "apks/" + versionInfo[2] + "/" + versionInfo[0];

                                            apkDownloadTask = new ApkDownloadTask(versionInfo[0]);

                                            apkDownloadTask.execute(url);

                                            // The count is raised after execute is called, and the
                                            // return skips the download screen for this check.
                                            ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), versionInfo[0]+"_download_count", downloadCount + 1);
                                            return;
                                        }

                                    }else{
                                       apkDownloadTask = null;
                                   }

                                      Intent intent = new Intent();
                                      intent.setFlags(276824064);
                                      // The screen receives the split URI pieces, the force flag
                                      // from the server result, and checkTime set to false.
                                      intent.putExtra("versionInfo", versionInfo);
                                      intent.putExtra("forceUpdate", forceUpdate);
                                      intent.putExtra("checkTime", false);
                                      intent.setClass(application, ActLoochaAutoDownLoad.class);
                                      CampusActivityManager.launchIntent(application, intent);
                                   } else {
                                       // When no update is due, forced checks stay silent and
                                       // other types show the no-update toast.
                                       if(updateType != AppUpdateChecker.STATUS_FORCE) {
                                           ToastHelper.showToastWithDuration(application, R.string.str_version_need_not_update, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                                       }
                                   }
                               }

                            }
                         }catch (Exception e){
                             e.printStackTrace();
                         }
                        }
                    });

            }
        });
    }



    /**
     * 判断版本
     */
    private boolean shouldUpdate(Context context, Integer updateType, String newVersion){
        // A "-debug" suffix is dropped before parsing. A non-numeric part throws
        // NumberFormatException, which the catch in run swallows.
        String[] currentVersionArray =  ApplicationUtil.getPackageVersionName(context).replace("-debug","").split("\\.");
        // Each dot-separated part is multiplied by a weight that starts at 1,000,000 and is
        // divided by 100 for each later part. So "2.3.4" becomes 2*1000000 + 3*10000 + 4*100 =
        // 2030400.
        int current = 1000000;
        Integer currentVersion = 0;
        for(String v : currentVersionArray){
            currentVersion +=Integer.parseInt(v)*current;
            current = current/100;
        }

        // The new version string is encoded the same way, so the two numbers can be compared
        // directly.
        String[] newVersionArray =  newVersion.split("\\.");
        int currentNew = 1000000;
        Integer newVer = 0;
        for(String v : newVersionArray){
            newVer +=Integer.parseInt(v)*currentNew;
            currentNew = currentNew/100;
        }

        // Only the STATUS_NONE type can get true here; any other type returns false even when the
        // new version is higher.
        if(updateType == AppUpdateChecker.STATUS_NONE && newVer > currentVersion){
            return true;
        }

        return false;
    }
}
