/*
 * Declares a data-loading view for school news. It receives a UserVerify, a CacheStudent and an
 * int status, and shows or appends SchoolNew lists. It also controls refreshing, tab index,
 * messages, retry, options and an empty state.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.loochadroid.model.server.campus.UserVerify;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface SchoolNewsView extends IViewDataLoading{
	
	public void setVerify(UserVerify userVerify);

	public void setStudent(CacheStudent cacheStudent);

	public void setStatus(int status);

	public void showMessage(String msg);

	public void setRefreshing(boolean isRefreshing);

	/**
	 * Takes a refresh flag, while appendSchoolNews takes a hasMore flag; callers choose between
	 * the two methods rather than passing a mode.
	 */
	public void showSchoolNews(List<SchoolNew> schoolNews,boolean refresh);

	public void appendSchoolNews(List<SchoolNew> schoolNews, boolean hasMore);

	public void setTabIndex(int index);

	public void showNoData();

	/**
	 * Both strings share one type, so the compiler cannot catch a swapped title and content.
	 */
	public void showMessageWithTitle(String title, String content);

	public void showRetry();

	public void hideRetry();

	public void showOptions();

	public void hideOptions();

	public int getCurrentTab();
}
