/*
 * Top-level settings screen. onCreate builds the layout, wires every row in initViews and installs
 * CacheSettingPresenter, which reports cache size text through showText. Navigation rows open
 * sub-setting, test and about screens; the clear-cache, export and clean-login-count rows call the
 * presenter's collapse, expand and toggle. The test section is shown for system admins or debug
 * builds, and its demo entry only in debug builds. onResume hides account rows for logged-out
 * users, and logout asks for confirmation before ending the session.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActDemo;
import com.teltano.loochadroid.campuscloud.appui.ActNetworkTest;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleablePresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CacheSettingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.InputTextView;
import com.teltano.loochadroid.receiver.StatisticUploadTaskReceiver;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActLoochaSettings extends ActSlidingBase<ToggleablePresenter3<InputTextView>> implements View.OnClickListener
        , InputTextView {
    View oneKeyTestView;
    View networkTestView;
    View campusTestView;
    View logoutView;
    TextView cacheSizeView;
    View testContentView;
    CheckBox sdcardCheck;

    private final static String TAG = ActLoochaSettings.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_campus_settings);
        initViews();
        setTitleResource(R.string.system_settings);
        setPresenter(new CacheSettingPresenter());
    }

    @Override
    public String getPageId() {
        return "P_8_1";
    }

    private void initViews() {
        findViewById(R.id.id_account_and_safe).setOnClickListener(this);
        findViewById(R.id.id_notice_notify).setOnClickListener(this);
        findViewById(R.id.id_info_setting).setOnClickListener(this);
        findViewById(R.id.id_flow_setting).setOnClickListener(this);
        findViewById(R.id.id_cache_area).setOnClickListener(this);
        findViewById(R.id.id_clear_cache).setOnClickListener(this);
        cacheSizeView = (TextView) findViewById(R.id.id_size);
        oneKeyTestView = findViewById(R.id.id_one_key_test);
        networkTestView = findViewById(R.id.id_network_test);
        findViewById(R.id.id_campus_setting_about).setOnClickListener(this);
        findViewById(R.id.id_campus_setting_export).setOnClickListener(this);
        findViewById(R.id.id_campus_setting_statistic).setOnClickListener(this);
        findViewById(R.id.id_campus_setting_clean_login_num).setOnClickListener(this);
        campusTestView = findViewById(R.id.id_campus_setting_test);
        logoutView = findViewById(R.id.id_campus_setting_logout);
        findViewById(R.id.id_use_sdcard_plugin).setOnClickListener(this);
        sdcardCheck = (CheckBox) findViewById(R.id.id_use_sdcard_plugin_img);
        testContentView = findViewById(R.id.id_test_content);
        // These calls only ever make views visible. The test content shows for a system admin or a
        // debug build, and the demo row only when is_debug is set.
        if(LoochaCookie.isSystemAdmin()||getResources().getBoolean(R.bool.is_debug)){
            testContentView.setVisibility(View.VISIBLE);
            if (getResources().getBoolean(R.bool.is_debug)){
               campusTestView.setVisibility(View.VISIBLE);
            }
        }
        // These four rows get listeners whether or not they are visible.
        View[] views = new View[]{oneKeyTestView, networkTestView, logoutView, campusTestView};
        for (View view : views) {
            view.setOnClickListener(this);
        }
        // The checkbox is restored from the stored preference that the id_use_sdcard_plugin click
        // writes.
        sdcardCheck.setChecked(ApplicationUtil.getLoochaBoolean(this, "key_is_read_plugin_from_sdcard"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so logging out while elsewhere hides these rows on return. Nothing
        // here shows them again after login.
        if (!LoochaCookie.isLoggedIn()) {
            findViewById(R.id.id_account_and_safe).setVisibility(View.GONE);
            findViewById(R.id.divider_1).setVisibility(View.GONE);
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_account_and_safe: {
                Intent intent = new Intent(this, ActSafeSetting.class);
                CampusActivityManager.launchIntent(this, intent);
                break;
            }
            case R.id.id_flow_setting: {
                Intent intent = new Intent(this, ActFlowsSetting.class);
                CampusActivityManager.launchIntent(this, intent);
                break;
            }
            case R.id.id_notice_notify: {
                Intent intent = new Intent(this, ActNoticeSetting.class);
                CampusActivityManager.launchIntent(this, intent);
                break;
            }
            case R.id.id_info_setting: {
                Intent intent = new Intent(this, ActInfoSetting.class);
                CampusActivityManager.launchIntent(this, intent);
                break;
            }
            case R.id.id_clear_cache: {
                StatisticsAgentUtil.onEvent(this, "E_8_1_16");
                // The presenter's collapse() handles clearing the cache and later updates the size
                // label through showText.
                getPresenter().collapse();
                break;
            }
            case R.id.id_one_key_test: {
                StatisticsAgentUtil.onEvent(this, "E_8_1_17");
                Intent intent = new Intent(this, ActNetworkTest.class);
                // The "type" extra is the only difference between the one-key test (0) and the
                // network test (1) entries.
                intent.putExtra("type", 0);
                CampusActivityManager.launchIntent(this, intent);
                break;
            }
            case R.id.id_network_test: {
                Intent intent = new Intent(this, ActNetworkTest.class);
                intent.putExtra("type", 1);
                CampusActivityManager.launchIntent(this, intent);
                break;
            }
            case R.id.id_campus_setting_about: {
                StatisticsAgentUtil.onEvent(this, "E_8_1_18");
                Intent intent = new Intent(this, ActCampusSettingAbout.class);
                CampusActivityManager.launchIntent(this, intent);
                break;
            }
            case R.id.id_campus_setting_export: {
                getPresenter().expand();
                break;
            }
            case R.id.id_campus_setting_statistic:{
                StatisticUploadTaskReceiver.startUpload();
                break;
            }
            case R.id.id_campus_setting_clean_login_num:{
                getPresenter().toggle();
                break;
            }
            case R.id.id_campus_setting_test: {
                CampusActivityManager.launchIntent(this, new Intent(this, ActDemo.class));
                break;
            }
            case R.id.id_use_sdcard_plugin: {
                // The plugin cache is cleared before the flag flips. The new checked state is read
                // after the flip, so the stored value matches what is shown.
                PluginLauncher.clearCache();
                sdcardCheck.setChecked(!sdcardCheck.isChecked());
                ApplicationUtil.setLoochaBoolean(this, "key_is_read_plugin_from_sdcard", sdcardCheck.isChecked());
                break;
            }
            case R.id.id_campus_setting_logout:{
                // The same row logs out when logged in and opens the login page otherwise.
                if(LoochaCookie.isLoggedIn()){
                    showLogoutDialog();
                } else{
                    CampusActivityManager.startLoginPage(this);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * logout dialog
     */
    private void showLogoutDialog() {
        new CustomDialog.Builder(this).setTextContentRes(R.string.confirm_logout).setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirmation stops music playback and clears the campus session before
                        // logoutTo moves to the product guide.
                        MusicNotificationManager.getInstance().stop();
                        CampusActivityManager.clearCampusSession();
                        ApplicationUtil.logoutTo(getPresenter().getContext(), ActCampusProductGuide.class);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).build().show();
    }


    @Override
    public void showText(String text) {
        cacheSizeView.setText(text);
    }
}
