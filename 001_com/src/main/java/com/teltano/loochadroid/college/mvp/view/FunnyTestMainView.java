package com.teltano.loochadroid.college.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * The funny-test home: one main test with its cover, and two more by title. A null test empties
 * its place.
 */
public interface FunnyTestMainView extends IViewDataLoading {

    void showMainTest(CacheFunnyTest funnyTest);

    void showSecondTest(CacheFunnyTest funnyTest);

    void showThirdTest(CacheFunnyTest funnyTest);
}
