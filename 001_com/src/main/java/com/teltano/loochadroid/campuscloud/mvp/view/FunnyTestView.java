/*
 * Declares a data-loading view that shows, updates and removes single CacheFunnyTest objects and
 * clears all of them in one call.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.mvp.view.IViewDataLoading;

public interface FunnyTestView extends IViewDataLoading{

	public void showFunnyTest(CacheFunnyTest cacheFunnyTest);
	
	public void updateFunnyTest(CacheFunnyTest cacheFunnyTest);

	public void removeFunnyTest(CacheFunnyTest cacheFunnyTest);

    public void clearFunnyTests();
}
