/*
 * Shows the About page: the app name with its version, a description with tappable links, and
 * entries for feedback, update check and the newcomer guide. Clicks are routed by view id in
 * onClick. Feedback and guide each open another activity. The update entry either starts a
 * background update check or, when a downloaded package file already exists, only shows a toast.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGuide;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ThreadPools;

import java.io.File;

public class ActCampusSettingAbout extends ActSlidingBase implements View.OnClickListener {

    private TextView versionView;
    private TextView campusDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_campus_setting_about);
        setTitleResource(R.string.str_settings_about_app);
        versionView = (TextView) findViewById(R.id.setting_about_software_version);
        campusDesc = (TextView) findViewById(R.id.id_campus_desc);
        String versionName = ApplicationUtil.getVersionName();
        // The version line fills the setting_about_version string with the app name and the
        // current version name.
        String version = getString(R.string.setting_about_version, getString(R.string.app_name), versionName);
        versionView.setText(version);
        // LinkMovementMethod makes links inside the description text respond to taps.
        campusDesc.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.id_campus_setting_feed_back).setOnClickListener(this);
        findViewById(R.id.id_campus_setting_update).setOnClickListener(this);
        findViewById(R.id.id_campus_setting_newer_guide).setOnClickListener(this);
    }

    @Override
    public String getPageId() {
        return "P_8_8";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_campus_setting_feed_back:
                StatisticsAgentUtil.onEvent(ActCampusSettingAbout.this, "E_8_1_13");
                Intent intent = new Intent(this, ActCampusFeedback.class);
                // The feedback screen is launched with back=true, and the guide below with
                // from_homepage=true, for those activities to read.
                intent.putExtra("back",true);
                CampusActivityManager.launchIntent(ActCampusSettingAbout.this, intent);
                break;
            case R.id.id_campus_setting_update:
                StatisticsAgentUtil.onEvent(ActCampusSettingAbout.this, "E_8_1_15");
                // An existing package file means a download is already present. In that case no
                // second check is started, and a short toast says an update is in progress.
                if (!isUpdatePackageDownloaded()) {
                    checkForUpdate();
                } else {
                    ToastHelper.showTextToast(ActCampusSettingAbout.this, getString(R.string.is_updating), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.id_campus_setting_newer_guide:
                Intent guideIntent = new Intent(this,ActGuide.class);
                guideIntent.putExtra("from_homepage",true);
                CampusActivityManager.launchIntent(this, guideIntent);
                break;
        }
    }


    public void checkForUpdate() {
        // The check runs on the shared thread pool, off the UI thread, with status STATUS_NONE.
        ThreadPools.getInstance().execute(new UpdateChecker(AppUpdateChecker.STATUS_NONE));
    }

    public boolean isUpdatePackageDownloaded() {
        // The package is looked for as "tmp" plus the stored apk name, where the download writes it
        // (ApkDownloadTask.DOWNLOAD_DIR, the cache folder that UpgradeVersionReceiver resumes in).
        File file = new File(LoochaCookie.cacheDir, "tmp" + getApkName());
        return file.exists();
    }

    private String getApkName() {
        Application application = LoochaApplication.getInstance();
        // The apk name is read from the "apk_name" entry of the loocha_preference.xml store, with
        // an empty default when missing.
        return ApplicationUtil.getString(application, "apk_name", "loocha_preference.xml", "");
    }
}
