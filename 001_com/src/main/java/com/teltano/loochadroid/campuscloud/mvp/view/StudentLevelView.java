/*
 * Loading view that shows a CacheStudent's level and toggles whether level-up is clickable.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.mvp.view.IViewDataLoading;

public interface StudentLevelView extends IViewDataLoading {

    void showLevel(CacheStudent student);

    void setLevelUpClickable(boolean enable);
}
