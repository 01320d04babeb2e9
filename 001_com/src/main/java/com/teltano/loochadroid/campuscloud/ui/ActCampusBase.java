/*
 * Base for campus activities. Each instance registers on the default EventBus while alive and
 * finishes when the app-wide exit event arrives. It reports every resume to ContactsSyncObserver
 * and plays window transitions on open and close. Subclasses change the transitions by overriding
 * getEnterAnimation and getExitAnimation, and returning null keeps the default.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.service.ContactsSyncObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActCampusBase extends ActLoochaBase {
    protected static String TAG = ActCampusBase.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try { // EventBus出现异常,不作处理
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        applyEnterAnimation();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event){
        // Matches the package name plus ".ExitApplication", so one posted string closes every
        // registered screen; for package a.b the event is a.b.ExitApplication.
        if (TextUtils.equals(event, getApplicationContext().getPackageName() + ".ExitApplication")) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContactsSyncObserver.onActivityResumed();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must come right after finish to change the closing animation.
        applyExitAnimation();
    }

    /**
     * Activity开始动画
     */
    private void applyEnterAnimation() {
        int[] array = getEnterAnimation();
        if (array != null) {
            // The first id animates the incoming window and the second the outgoing one, so the
            // array needs at least two entries.
            overridePendingTransition(array[0], array[1]);
        }
    }

    /**
     * 结束Activity动画
     */
    private void applyExitAnimation() {
        int[] array = getExitAnimation();
        if (array != null) {
            overridePendingTransition(array[0], array[1]);
        }
    }

    protected int[] getEnterAnimation() {
        return new int[]{R.anim.anim_window_in, R.anim.anim_window_out};
    }

    protected int[] getExitAnimation() {
        return new int[]{R.anim.anim_window_close_in, R.anim.anim_window_close_out};
    }

}
