/*
 * An activity with OK and Cancel buttons. OK shows an indeterminate progress dialog and runs an
 * update check on a thread pool. The check's callback is posted to a static handler. If the device
 * SDK is above the required minimum and an update exists, it launches ActLoochaAutoDownLoad with
 * the download URI split on "/" as versionInfo. onUpdateChecked then dismisses the dialog, shows a
 * toast when there is no update, and leaves through onBackPressed. Cancel just goes back.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ThreadPools;

/**
 * Checks for a new app version on request and starts its download when one exists.
 */
public class UpdateTemplatesActivity extends Activity implements View.OnClickListener {

    /**
     * Takes the update result off the pool thread before the dialog and activities are touched.
     */
    static Handler uiHandler = new Handler();
    private CustomProgressDialog progressDialog;
    /**
     * Never reset, so onUpdateStart runs at most once per instance.
     */
    private boolean updating = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_templates);
        bindButtons();
        // Zero animations make the screen appear without a transition; onDestroy does the same
        // when leaving.
        overridePendingTransition(0, 0);
        startUpdate();
    }

    protected void startUpdate() {
        if (!updating) {
            updating = true;
            onUpdateStart();
        }
    }

    protected void onUpdateStart(){}

    private void bindButtons() {
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.cancel == v.getId()) {
            onBackPressed();
        } else if (R.id.ok == v.getId()) {
            // Each tap shows the same dialog and submits a new check task.
            showProgressDialog();
            ThreadPools.getInstance().execute(new UpdateCheckTask());
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(UpdateTemplatesActivity.this);
            progressDialog.setMessage(getApplicationContext().getString(R.string.str_campus_handling));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    /**
     * When an update exists, the download activity has already been launched, so only the toast is
     * skipped.
     */
    public void onUpdateChecked(boolean hasNewversion) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!hasNewversion) {
            showToast(getApplicationContext().getString(R.string.str_version_need_not_update));
        }
        onBackPressed();
    }

    public void showToast(String text) {
        ToastHelper.showTextToast(getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }


    /**
     * 检查安装版本
     **/
    private class UpdateCheckTask implements Runnable {

        @Override
        public void run() {
            AppUpdateChecker.getInstance().checkUpdate(LoochaApplication.getInstance(), new AppUpdateChecker.UpdateCallback() {
                @Override
                public void onResult(boolean haveNewVersion, boolean isForceVersion, String lastVerisionName, final int minSdkVersion, final Uri apkUri, int dialogPosition) {
                    final boolean hasUpdate = haveNewVersion;
                    final boolean forceUpdate = isForceVersion;
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The comparison is strict: a device at SDK 21 with minimum 21 is
                                // treated as having no update and gets the toast.
                                if (Build.VERSION.SDK_INT > minSdkVersion) {
                                    // Each "/"-separated piece of the URI becomes one array entry
                                    // passed as the versionInfo extra.
                                    String[] versionInfo = apkUri.toString().split("/");
                                    if (hasUpdate) {
                                        Intent intent = new Intent();

                                        intent.setFlags(276824064);
                                        intent.putExtra("versionInfo", versionInfo);
                                        intent.putExtra("forceUpdate", forceUpdate);
                                        intent.putExtra("checkTime", false);
                                        intent.setClass(UpdateTemplatesActivity.this, ActLoochaAutoDownLoad.class);
                                        CampusActivityManager.launchIntent(UpdateTemplatesActivity.this, intent);
                                        onUpdateChecked(hasUpdate);
                                    } else {
                                        onUpdateChecked(hasUpdate);
                                    }
                                } else {
                                    onUpdateChecked(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }
}
