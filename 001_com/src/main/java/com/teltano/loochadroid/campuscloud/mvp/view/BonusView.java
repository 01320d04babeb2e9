/*
 * Loading view that renders one Bonus with its sending CacheUser, a lucky flag and an int result.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.mvp.view.IViewDataLoading;

public interface BonusView extends IViewDataLoading {

    void showBonus(CacheUser sender, Bonus bonus, boolean isLucky, int result);
}
