/*
 * Shows a confirm screen for checking app updates. The ok button shows a progress dialog and
 * queues a CheckUpdateTask on BackgroundExecutor. The task's result is posted through the shared
 * static handler, so the follow-up UI work runs on that handler's thread rather than on the
 * callback's. On success the download screen is started with the update URL split into path
 * pieces. On either outcome finishCheck closes the dialog, shows a toast when there is nothing
 * new, and leaves through onBackPressed, while cancel simply backs out.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.processor.UpdateProcessor;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

public class UpdateTemplatesActivity extends Activity implements
        View.OnClickListener {
    /**
     * Guards startCheck so that onStartCheck runs at most once per activity instance.
     */
    private boolean started = false;
    private CustomProgressDialog progressDialog;
    /**
     * Shared by every instance; the update callback posts its result here before starting
     * activities or touching the dialog.
     */
    static Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_templates);
        bindButtons();
        // Zero animation ids turn off the enter transition; onDestroy does the same for the exit.
        overridePendingTransition(0, 0);
        startCheck();
    }

    protected void startCheck() {
        if (!started) {
            started = true;
            onStartCheck();
        }
    }

    /**
     * Empty in this class; startCheck calls it once per instance.
     */
    protected void onStartCheck() {

    }

    private void bindButtons() {
        View view = findViewById(R.id.ok);
        view.setOnClickListener(this);
        view = findViewById(R.id.cancel);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.cancel == v.getId()) {
            onBackPressed();
        } else if (R.id.ok == v.getId()) {
            // The dialog is shown before the task is queued, so it is already visible even if the
            // check returns quickly; finishCheck dismisses it.
            showProgressDialog();
            BackgroundExecutor.getInstance().execute(new CheckUpdateTask());
        }
    }

    private void showProgressDialog() {
        // Created on first use and reused, so repeated ok taps show the same dialog instead of
        // stacking new ones.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(UpdateTemplatesActivity.this);
            progressDialog.setMessage(getApplicationContext().getString(
                    R.string.str_campus_handling));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    private class CheckUpdateTask implements Runnable {

        @Override
        public void run() {
            // Uses the application context, and the listener reports success, a force flag, the
            // update URL and an attachment size.
            UpdateProcessor.getInstance().checkUpdate(AppContext.getInstance(),
                    new UpdateProcessor.OnCheckUpdateListener() {
                        @Override
                        public void onCheckUpdate(final boolean success,
                                      final boolean forceUpdate, final Uri url, final int attchSize) {
                            handler.post(new Runnable() {
                                @SuppressWarnings("static-access")
                                @Override
                                public void run() {
                                    try {
                                        String[] str = url.toString().split("/");
                                        if (success) {
                                            Intent intent = new Intent();
                                            // Started from the application context, which is not
                                            // an activity and so needs FLAG_ACTIVITY_NEW_TASK; the
                                            // screen is also kept out of recents.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            intent.putExtra("versionInfo", str);
                                            intent.putExtra("forceUpdate",
                                                    forceUpdate);
                                            intent.putExtra("checkTime", false);
                                            intent.setClass(
                                                    AppContext.getInstance(),
                                                    ActLoochaAutoDownLoad.class);
                                            AppContext.getInstance()
                                                    .startActivity(intent);
                                            // success is passed as hasNew, so a successful check
                                            // skips the no-update toast.
                                            finishCheck(success);
                                        } else {
                                            finishCheck(success);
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

    /**
     * Ends the flow for both outcomes: dismisses the dialog if one was created, shows the
     * no-update toast when hasNew is false, then leaves this screen through onBackPressed.
     */
    public void finishCheck(boolean hasNew) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!hasNew) {
            showToast(getApplicationContext().getString(
                    R.string.str_version_need_not_update));
        }

        onBackPressed();
    }

    public void showToast(String text) {
        // Called just before onBackPressed in finishCheck, with the application context rather
        // than the closing activity.
        ToastUtil.show(getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns off the closing transition as well.
        overridePendingTransition(0, 0);
    }
}
