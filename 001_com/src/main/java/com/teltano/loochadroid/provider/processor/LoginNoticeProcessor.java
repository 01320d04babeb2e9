/*
 * Collects buzzing-alert notices parsed from server JSON into an in-memory list, broadcasts each
 * one to the app, and tracks which activity classes count as showing them. parseNotice keeps and
 * broadcasts a notice only when its type is nonzero and the alert setting is on, and it returns
 * the parsed notice either way. addNotice and clearNotices change the list under the instance
 * lock. isActivityInForeground compares the top running activity with the registered names.
 */
package com.teltano.loochadroid.provider.processor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginNoticeProcessor extends BaseJsonProcessor {

    private static LoginNoticeProcessor instance = null;
    private List<LoginNotice> notices;
    private List<String> activityClassNames;

    @Override
    public Object fromJson(String string) {
        return parseNotice(string);
    }

    public static LoginNoticeProcessor getInstance() {
        if (instance == null) {
            instance = new LoginNoticeProcessor();
        }
        return instance;
    }

    public LoginNoticeProcessor() {
        super();
        notices = new ArrayList<LoginNotice>();
        activityClassNames = new ArrayList<String>();
    }

    @Override
    protected Class<LoginNotice> getEntityClass() {
        return LoginNotice.class;
    }

    /**
     * Deduplicates by id. A notice with a known id overwrites type, distance and entity of
     * the stored one in place and keeps its list position. A new id is appended.
     */
    public synchronized void addNotice(LoginNotice loginNotice) {
        LoginNotice found = null;
        for (LoginNotice ln : notices) {
            if (TextUtils.equals(ln.id, loginNotice.id)) {
                found = ln;
                break;
            }
        }
        if (found == null) {
            notices.add(loginNotice);
        } else {
            found.type = loginNotice.type;
            found.distance = loginNotice.distance;
            found.entity = loginNotice.entity;
        }
    }

    /**
     * Returns the live list, not a copy. addNotice and clearNotices change it under the lock, but
     * readers of this reference hold no lock.
     */
    public List<LoginNotice> getNotices() {
        return notices;
    }

    public synchronized void clearNotices() {
        notices.clear();
    }

    public LoginNotice parseNotice(String string) {
        // Parse json object
        LoginNotice user;
        try {
            user = JsonUtil.getObject(string, getEntityClass());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // For example, a notice with type 0 is returned to fromJson but is never listed or
        // broadcast.
        if (user != null && user.type != 0 && CampusSettings.isBuzzingAlertEnabled()) {
            addNotice(user);

            // The action is the package name plus ".buzzAlert", so receivers must register that
            // exact string. The notice travels as the "content" extra.
            String actionName = LoochaApplication.getInstance().getPackageName() + ".buzzAlert";
            Intent intent = new Intent(actionName);
            intent.putExtra("content", user);
            LoochaApplication.getInstance().sendBroadcast(intent);
        }

        return user;
    }

    /**
     * Each name is kept once; registering the same name again changes nothing.
     */
    public void registerActivityClassName(String activityClassName) {
        if (!activityClassNames.contains(activityClassName)) {
            activityClassNames.add(activityClassName);
        }
    }

    public boolean isActivityInForeground() {
        ActivityManager am = (ActivityManager) LoochaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task. Its top activity's class name must equal a
        // registered name exactly.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        if (rti.isEmpty() || activityClassNames == null) {
            return false;
        }

        String topClassName = rti.get(0).topActivity.getClassName();
        for (String className : activityClassNames) {
            if (className != null && topClassName.equals(className)) {
                return true;
            }
        }
        return false;
    }
}
