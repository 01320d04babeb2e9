/*
 * Loads a paged list of recommended students for a type taken from the launching Intent and shows
 * it, keeping a page cache per type. initUIData reads the title and type, fetchRecommendStudents
 * queries StudentService for the current page, and onNetDataLoadFinished hands each page to the
 * view. For the cache, fillDataInCurrentPresenter copies the view's list into recommendStudents,
 * and onPageCacheRestored shows a cached presenter's list.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.presenter.PlainPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentSearchView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class RecommendStudentsPresenter  extends ListDataPresenter<StudentSearchView> implements PlainPresenter3<StudentSearchView> {


	/**
	 * Filled only from the view's list, for the page cache.
	 */
	private List<RecommendStudent> recommendStudents;

	private String title;
	private String type;
	
	@Override
	public Object doNetDataLoadingTask() throws ConnectException,	HttpException, HttpRequestStatusException {
		return fetchRecommendStudents();
	}

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			type = intent.getStringExtra("type");
		}else{
			// Without an Intent the screen finishes; title stays null, so no keyword is shown.
			getContext().finish();
		}
		if(!TextUtils.isEmpty(title)){
			getView().showKeyword(title);
		}
	}

	public List<RecommendStudent> fetchRecommendStudents() throws ConnectException, HttpException,
			HttpRequestStatusException {
			// With no type, no request is made and null is returned.
			if(!TextUtils.isEmpty(type)){
				try {
					return ProcessorFactory
							.getProcessor(StudentService.class)
							.searchStudents(getPageIndex(), type);
				} catch (Exception e) {
					e.printStackTrace();
					// Known checked exceptions are rethrown; any other exception falls through to
					// return null.
					if (e instanceof ConnectException) {
						throw (ConnectException) e;
					} else if (e instanceof HttpException) {
						throw (HttpException) e;
					} else if (e instanceof HttpRequestStatusException) {
						throw (HttpRequestStatusException) e;
					}
				}
			}
			return null;
	}

	@Override
	public void onNetDataLoadFinished(final EntityWrapper<Object> data) {
		super.onNetDataLoadFinished(data);
		if (data != null) {
			List<RecommendStudent> recommendStudents = (List<RecommendStudent>) data.getEntity();
			if ((recommendStudents != null && !recommendStudents.isEmpty()) || TextUtils.equals("0", getPageIndex())) {

			}
			if (recommendStudents != null) {
				// Only page "1" counts as a refresh.
				boolean isRefresh = TextUtils.equals("1", getPageIndex());
				getView().showCursor(recommendStudents, isRefresh);
			}
			if (TextUtils.equals("0", data.getStatusCode())) {
				// The no-data view appears only for a status code of "0" on page "1" with a null
				// or empty list.
				if (TextUtils.equals("1", getPageIndex()) && (recommendStudents == null || recommendStudents.size() == 0)) {
					getView().showNoData(null);
				}
			}
		}
	}		
	
	@Override
	protected boolean needPageDataCache() {
		return true;
	}	
	
	@Override
	protected String getFileCacheStorePageName() {
		// Appending type gives each type its own cache; a null type appends the text "null".
		return getClass().getName() + type;
	}
	@Override
	public void onPageCacheRestored(BasePresenter cachedPresenter) {
		RecommendStudentsPresenter presenter = (RecommendStudentsPresenter)cachedPresenter;
		// A cached list is shown only when it is non-empty, and never as a refresh.
		if(presenter != null && presenter.recommendStudents != null && presenter.recommendStudents.size() > 0) {
			getView().showCursor(presenter.recommendStudents, false);
		}
	}
	@Override
	protected void fillDataInCurrentPresenter() {
		// Only a non-empty list is copied, so an empty view keeps the earlier value.
		if(getView().getStudents() != null && getView().getStudents().size() > 0) {
			recommendStudents = getView().getStudents();
		}
	}
	
}
