package com.teltano.loochadroid.college.mvp.view;

import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * The sliding side panel: the logged-in student's profile, level and credit, and the menu entries.
 */
public interface SlidingBackgroundView extends IViewDataLoading {

    /**
     * A null student shows the panel as logged out.
     */
    void setStudentInfo(CacheProfileStudent student);

    void updateOnlineStatus();

    void setLevelTitle(String levelTitle);

    void setRealtimeInfo(StudentRealtimeInfo info);

    void setLevel(String level);

    /**
     * Shows the level-up entry when the credit reaches the next level; a null creditManage reads
     * the cached profile.
     */
    void setLevelUp(CreditManage creditManage);

    void setLevelUpClickable(boolean clickable);

    void setLevelupEnabled(boolean enabled);
}
