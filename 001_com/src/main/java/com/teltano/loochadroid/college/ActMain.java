/*
 * The campus home screen. onCreate places a FragmentMainContainer in the content frame, stops any
 * other running service of the package, starts CampusCloudService and restores the saved online
 * mode on a background executor. A weakly held MainHandler runs the startup sequence. Message 290
 * updates the remind control, and two seconds later a refresh (291) is queued and the guide dialog
 * is shown. The guide dialog stops the container's auto-hide while it is visible and restarts it
 * when dismissed. onDestroy clears the handler first, then releases the container, dialog and
 * shared loaders.
 */
package com.teltano.loochadroid.college;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.college.ui.BaseActivity;
import com.teltano.loochadroid.college.ui.control.MainControl;
import com.teltano.loochadroid.college.ui.fragment.FragmentMainContainer;
import com.teltano.loochadroid.image.loader.ImageLoader;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.processor.DataProcessor;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.ui.controls.NewGuideControl;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.GuideHelper;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ToastUtils;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 *
 * 类描述： 校园云主页面
 */
public class ActMain extends BaseActivity {
    private final static String TAG = ActMain.class.getSimpleName();

    /**
     * The activity is held only through a WeakReference, so queued messages do not keep a finished
     * activity alive. Each message is dropped once the activity has been collected or is
     * finishing. Codes: 291 refreshes the remind control, 292 finishes the activity, and 290
     * updates reminders and then schedules the refresh and guide.
     */
    private static class MainHandler extends Handler {
        private WeakReference<ActMain> activityRef;

        private MainHandler(ActMain activity) {
            this.activityRef = new WeakReference<ActMain>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception from a message is printed and swallowed, so a failing UI update does
            // not propagate out of handleMessage.
            try {
                final ActMain activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 291:
                            activity.remindControl.refresh();
                            break;
                        case 292:
                            activity.finish();
                            break;
                        // In the shown code only onCreate sends 290, so this two-second delayed
                        // refresh-and-guide sequence runs once per created activity.
                        case 290:
                            activity.remindControl.updateRemind();
                            // onDestroy removes this runnable, so it never runs on a destroyed
                            // activity.
                            activity.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 291;
                                    activity.handler.sendMessage(msg);
                                    activity.showCampusGuide();
                                }
                            }, 2000);
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Created lazily by showCampusGuide and reused on later calls; onDestroy dismisses it and
     * nulls it only while it is showing.
     */
    private Dialog guideDialog;
    private MainHandler handler;
    private FragmentMainContainer container;

    /**
     * When AccountManager.showGuide is set, auto-hide is stopped and a full-screen guide is shown.
     * Its dismiss listener restarts auto-hide, whether the dialog closes by a touch inside, a tap
     * outside or the no-more-tips button. When the flag is not set, auto-hide simply starts.
     */
    private void showCampusGuide() {
        if (AccountManager.showGuide) {
            container.stopAutoHide();
            // The dialog and its dismiss listener are built once. A new guide view is inflated and
            // set as content on every call.
            if (guideDialog == null) {
                guideDialog = new Dialog(ActMain.this, R.style.dialog_fullscreen) {
                    //触摸任意位置关闭引导
                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                        dismiss();
                        return false;
                    }
                };
                guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        container.startAutoHide();
                    }
                });
            }
            View view = LayoutInflater.from(ActMain.this).inflate(R.layout.layout_campus_main_guide_view, null);
            view.findViewById(R.id.id_no_more_tips).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideDialog.dismiss();
                    // The button dismisses the dialog and then records the
                    // "firstCampusMainControlGuide" key through AccountManager.markGuideShown.
                    AccountManager.markGuideShown("firstCampusMainControlGuide");
                }
            });
            guideDialog.setContentView(view);
            guideDialog.setCanceledOnTouchOutside(true);
            guideDialog.show();
        } else {
            container.startAutoHide();
        }
    }

    /**
     * A long click on a colour pane installs guideListener on the guide control and refreshes the
     * remind and guide state.
     */
    private MainControl.OnColorPaneLongClickListener containerLongClickListener = new MainControl.OnColorPaneLongClickListener() {
        @Override
        public void onColorPaneLongClick(View v) {
            setGuideListener(guideListener);
        }
    };
    /**
     * Picking a guide menu item records the choice in GuideHelper and queues refresh message 291.
     */
    private NewGuideControl.OnMenuSelectedListener guideListener = new NewGuideControl.OnMenuSelectedListener() {
        @Override
        public void onMenuSelected(int type) {
            GuideHelper.getInstance().select(type);
            requestRefresh();
        }
    };

    /**
     * When guideControl is null the listener is not installed, but the remind and guide state are
     * still refreshed.
     */
    public void setGuideListener(NewGuideControl.OnMenuSelectedListener guideListener) {
        if (guideControl != null) {
            guideControl.setOnMenuSeletedListener(guideListener);
        }
        remindControl.updateRemind();
        refreshGuideState();
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    /**
     * The refresh goes through the handler as message 291. handler is assigned in onCreate, so
     * this must not be called before then.
     */
    @Override
    public void requestRefresh() {
        handler.sendEmptyMessage(291);
    }

    @Override
    protected int getTabIndex() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is created first because onResume, onPause, onDestroy, showCampusGuide and
        // onActivityResult all call it without a null check.
        FragmentMainContainer mv = new FragmentMainContainer(this);
        mv.setOnColorPaneLongClickListener(containerLongClickListener);
        container = mv;
        FrameLayout contentView = (FrameLayout) findViewById(R.id.content_frame);
        contentView.addView(mv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DataProcessor.init();
        MusicNotificationManager.getInstance().start();
        LoochaCookie.appInForeground = true;
        // Runs about 10 ms later off the UI thread. An empty stored mode defaults to ONLINE. Modes
        // are matched with endsWith, and a stored value matching neither ONLINE nor INVISIBLE
        // leaves presence unchanged.
        BackgroundExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                LoochaCookie.onlineMode = ApplicationUtil.getLoochaString(getApplicationContext(), "loochaonlinemode");
                if (StringUtils.isEmpty(LoochaCookie.onlineMode)) {
                    LoochaCookie.onlineMode = PushToTalkPresence.LoochaOnlineMode.ONLINE.toString();
                }
                if (LoochaCookie.onlineMode.endsWith(PushToTalkPresence.LoochaOnlineMode.ONLINE.toString())) {
                    PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.ONLINE);
                } else if (LoochaCookie.onlineMode.endsWith(PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString())) {
                    PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.INVISIBLE);
                }
            }
        }, 10l, TimeUnit.MILLISECONDS);
        startServices();
        // The handler is created only after services start, and 290 is queued at once. The guide
        // therefore appears roughly two seconds after the first message is handled.
        handler = new MainHandler(this);
        Message msg = new Message();
        msg.what = 290;
        handler.sendMessage(msg);
        // GuideHelper state is loaded only for logged-in users; anonymous users skip it.
        if (AccountManager.isLoggedIn()) {
            GuideHelper.getInstance().load();
        }
        CampusActivityManager.setEnabled(true);
        // Records a home-page view event, labelled "user" or "anonymous" by login state.
        ToastUtils.trackEvent("home_page", AccountManager.isLoggedIn() ? "user" : "anonymous", "glance", 0l);
    }

    @Override
    protected void onResume() {
        // The container resumes and the guide selection is reset before super.onResume runs.
        container.resume();
        LoochaCookie.appInForeground = true;
        NewGuideControl.resetSelectedItemType();
        super.onResume();
    }

    private void startServices() {
        stopConflictingService();
        startCampusService();
    }

    /**
     * Scans every running service. The first service whose class name starts with the package
     * prefix and is not CampusCloudService counts as a conflict. A conflict sends a STOP_APP start
     * request to this package. A SecurityException from the scan is printed and ignored, so
     * startCampusService still runs afterwards.
     */
    private void stopConflictingService() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
            boolean conflict = false;
            if (serviceList.size() > 0) {
                for (int i = 0; i < serviceList.size(); i++) {
                    ActivityManager.RunningServiceInfo info = serviceList.get(i);
                    String className = info.service.getClassName();

                    if (className.startsWith("com.teltano.loochadroid") && !className.equals(CampusCloudService.class.getName())) {
                        conflict = true;
                        break;
                    }
                }
            }
            if (conflict) {
                // The action is built from the package name and setPackage limits delivery to this
                // package. The sender's package is carried as "source.package.name".
                Intent intentStop = new Intent();
                intentStop.setAction(getPackageName() + ".intent.action.STOP_APP");
                intentStop.putExtra("source.package.name", getPackageName());
                intentStop.setPackage(getPackageName());
                startService(intentStop);
                Logger.debug(TAG, "ConflictServiceIfRunning");
            } else {
                Logger.debug(TAG, "ConflictServiceIfRunning not");
            }


        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Explicit intent to CampusCloudService with the SERVICE_START action. It runs after the
     * conflict stop request has been issued.
     */
    private void startCampusService() {
        Intent intentStart = new Intent();
        intentStart.setAction("com.teltano.loochadroid.intent.action.SERVICE_START");
        intentStart.setClass(this, CampusCloudService.class);
        startService(intentStart);
    }

    /**
     * Returning false tells Android not to display an options menu for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause, the container's refresh is resumed and location updates from LocationHelper
        // are stopped.
        container.resumeRefresh();
        LocationHelper.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        // Removing every pending message and runnable first keeps the delayed 290 sequence from
        // refreshing or showing a guide on a released container.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        container.release();
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
        MusicNotificationManager.getInstance().stop();
        ImageLoader.getInstance().release();
        JsonUtil.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Runs only when interceptBack returns false. It disables CampusActivityManager and marks
        // the app as backgrounded. One second later, if the connection is up, presence is set to
        // INVISIBLE and that mode is stored in LoochaCookie.
        if (!interceptBack()) {
            CampusActivityManager.setEnabled(false);
            LoochaCookie.appInForeground = false;
            BackgroundExecutor.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    if (ConnectionService.getInstance().isConnected()) {
                        PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.INVISIBLE);
                        LoochaCookie.onlineMode = PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString();
                    }
                }
            }, 1000l, TimeUnit.MILLISECONDS);
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isHomePage() {
        return true;
    }

    @Override
    protected boolean hasSideMenu() {
        return false;
    }

    @Override
    protected int getRequestCode() {
        return 65;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the container after the base class has handled them.
        container.handleActivityResult(requestCode, resultCode, data);
    }
}
