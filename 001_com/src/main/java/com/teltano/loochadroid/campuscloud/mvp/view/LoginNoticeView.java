/*
 * Declares a loading view that shows a list of login notices, can drop one by index, and sets the
 * notice title and its visibility.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface LoginNoticeView extends IViewDataLoading {
	void setNotices(List<LoginNotice> notices);
    void removeNotice(int index);
	void setNoticeTitle(String title);
	void setNoticeVisible(boolean isVisible);
}
