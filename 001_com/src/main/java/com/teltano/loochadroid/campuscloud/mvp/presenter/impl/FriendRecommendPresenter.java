/*
 * Loads two lists of suggested students, one from the same school (queryType 0) and one from the
 * same birth city (queryType 1), through background loaders. A load runs on init, when the
 * self-profile URI changes, when the network comes back while a refresh is pending, and on the
 * retry click. The last requested school and city ids are kept so that unchanged ids are not
 * fetched again; a failed response clears the id so the next call loads it again. An empty answer
 * is retried once per list with a different gender argument before the list is shown.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IFriendRecommendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendRecommendView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;
import com.teltano.loochadroid.campuscloud.ui.ActFindFriendByKeyword;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;
import java.util.ArrayList;

/**
 * 找朋友--推荐
 * 
 */
public class FriendRecommendPresenter extends NetworkStatePresenter<FriendRecommendView> implements IFriendRecommendPresenter<FriendRecommendView> {

	/**
	 * Set when a load could not start because the user is logged out or offline;
	 * onNetworkStateChanged uses it to decide whether to reload.
	 */
	boolean needRefresh = false;
	/**
	 * True when the birth city id is empty or not positive, in which case no city query is made.
	 */
	boolean cityEmpty = false;

	/**
	 * Last ids sent to the loaders; loadRecommendations compares against them to skip repeat
	 * requests.
	 */
	String schoolId = null;
	/**
	 * Each of these allows one retry per list and is cleared at the start of every
	 * loadRecommendations call.
	 */
	boolean villagerRetried = false;
	boolean coeducationalRetried = false;

	String birthCityId = null;
	@Override
	public void initUIData() {
		super.initUIData();
		if (LoochaCookie.isLoggedIn()) {
			if (NetworkUtils.isNetworkConnected(getContext())) {
				CacheStudent cacheStudent = CampusSettings.getSelfProfile();
				loadRecommendations(cacheStudent.school_group_id, String.valueOf(cacheStudent.getBirth_city_id()));
			} else
				needRefresh = true;

		} else {
			needRefresh = true;
		}
		// cityEmpty is set synchronously by loadRecommendations, so the view gets it before any
		// result arrives.
		getView().updateState(needRefresh, cityEmpty, NetworkUtils.isNetworkConnected(getContext()));
		// Profile changes trigger a reload through onContentChange; onDestroy removes the
		// observer.
		registerContentObserver(FeatureUris.studentSelfQuery);
	}

	@Override
	protected void onContentChange(Uri uri) {
		super.onContentChange(uri);
		// Compared with ==, so this matches when the same Uri object is passed in.
		if (uri == FeatureUris.studentSelfQuery) {
			CacheStudent cacheStudent = CampusSettings.getSelfProfile();
			loadRecommendations(cacheStudent.school_group_id, String.valueOf(cacheStudent.getBirth_city_id()));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterAllContentObservers();
	}

	private void loadRecommendations(String schoolId, String birthCityId) {
		// Clearing these gives each new load its own single empty-result retry.
		coeducationalRetried = false;
		villagerRetried = false;
		Bundle args = new Bundle();
		int gender = CampusSettings.getSelfProfile().gender;
		// 查询异性：1 -> 2，2 -> 1，其它 -> 0
		args.putString("gender", String.valueOf(gender != 1 ? gender == 2 ? 1 : 0 : 2));
		// The school list is fetched only when the id differs from the last one; two null ids
		// count as equal, so nothing is requested.
		if (!TextUtils.equals(schoolId, this.schoolId)) {
			this.schoolId = schoolId;
			getView().showLoading();
			args.putString("school", this.schoolId);
			restartLoader(R.id.id_get_coeducational, args, new RecommendStudentLoader(getContext(), this, 0));

		}
		if (!TextUtils.equals(birthCityId, this.birthCityId)) {
			this.birthCityId = birthCityId;
			// The city id comes from String.valueOf of an int, so an unset city gives "0" and sets
			// cityEmpty instead of starting a query.
			if (TextUtils.isEmpty(this.birthCityId) || ConvertUtil.stringToInt(this.birthCityId) <= 0) {
				cityEmpty = true;
			} else {
				cityEmpty = false;
				args.putString("birth", this.birthCityId);
				restartLoader(R.id.id_get_fellow_villager, args, new RecommendStudentLoader(getContext(), this, 1));
			}
		}
		// Cleared even when both ids were unchanged and nothing was requested.
		needRefresh = false;
	}

	@Override
	protected void onNetworkStateChanged() {
		// A pending refresh is retried only for a logged-in user; the view state is updated either
		// way.
		if (LoochaCookie.isLoggedIn()) {
			if (needRefresh) {
				CacheStudent cacheStudent = CampusSettings.getSelfProfile();
				loadRecommendations(cacheStudent.school_group_id, String.valueOf(cacheStudent.getBirth_city_id()));
			}
		}
		getView().updateState(needRefresh, cityEmpty, NetworkUtils.isNetworkConnected(getContext()));
	}

	private void onRecommendLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, ArrayList<RecommendStudent> studentList, int queryType) {
		// The finished loader is destroyed so the next restartLoader with the same id starts
		// fresh.
		destroyLoader(loader.getId());
		getView().hideLoading();
		// A status code of "0" counts as success; anything else, or null data, goes to the
		// branches below.
		if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
			//0:同校 1:同乡
			if(studentList.isEmpty()) {
				if(!villagerRetried && queryType == 1) {
					villagerRetried = true;
					Bundle args = new Bundle();
					args.putString("school", this.schoolId);
					args.putString("birth", this.birthCityId);
					int gender = CampusSettings.getSelfProfile().gender;
					if(gender == 0)
						return;
					args.putString("gender", String.valueOf(gender));
					getView().showLoading();
					restartLoader(R.id.id_get_fellow_villager, args, new RecommendStudentLoader(getContext(), this,1));
					return;
				} else if(!coeducationalRetried && queryType == 0) {
					coeducationalRetried = true;
					Bundle args = new Bundle();
					args.putString("school", this.schoolId);
					args.putString("birth", this.birthCityId);
					int gender = CampusSettings.getSelfProfile().gender;
					if(gender == 0)
						return;
					args.putString("gender", String.valueOf(gender));
					restartLoader(R.id.id_get_coeducational, args, new RecommendStudentLoader(getContext(), this, 0));
					return;
				}
			}
			// Reached on a non-empty result or after the one retry is used, so an empty list can
			// be shown here.
			getView().setRecommendStudents(studentList, queryType);
		} else if (queryType == 0) {
			// Forget the failed id so the next loadRecommendations call loads it again.
			this.schoolId = null;
		} else {
			// A failed city query is forgotten in the same way, so it is loaded again on the next
			// call.
			this.birthCityId = null;
		}
	}

	@Override
	public void onViewClick(int viewId) {
		// The first row opens the keyword search by school (type "0") and the second by place
		// (type "1"); the arrow and the list item log different statistics events.
		if (viewId == R.id.id_double_arrows_1 || viewId == R.id.id_list_1) {
			if (viewId == R.id.id_double_arrows_1) {
				StatisticsAgentUtil.onEvent(getContext(), "E_15_6_1");
			} else {
				StatisticsAgentUtil.onEvent(getContext(), "E_15_6_3");
			}
			Intent intent = new Intent(getContext(), ActFindFriendByKeyword.class);
			intent.putExtra("back", true);
			intent.putExtra("title", getContext().getResources().getString(R.string.str_find_friend_by_school));
			intent.putExtra("type", String.valueOf(0));
			CampusActivityManager.launchIntent(getContext(), intent);

		} else if (viewId == R.id.id_double_arrows_2 || viewId == R.id.id_list_2) {
			if (viewId == R.id.id_double_arrows_2) {
				StatisticsAgentUtil.onEvent(getContext(), "E_15_7_1");
			} else {
				StatisticsAgentUtil.onEvent(getContext(), "E_15_7_3");
			}
			Intent intent = new Intent(getContext(), ActFindFriendByKeyword.class);
			intent.putExtra("back", true);
			intent.putExtra("title", getContext().getResources().getString(R.string.str_find_friend_by_place));
			intent.putExtra("type", String.valueOf(1));
			CampusActivityManager.launchIntent(getContext(), intent);

		} else if (viewId == R.id.id_goto_login) {
			CampusActivityManager.startLoginPage(getContext());

		} else if (viewId == R.id.id_goto_set_city) {
			Intent intent = new Intent(getContext(), ActCampusMyProfile.class);
			CampusActivityManager.launchIntent(getContext(), intent);

		} else if (viewId == R.id.id_goto_login_body) {
			CacheStudent cacheStudent = CampusSettings.getSelfProfile();
			loadRecommendations(cacheStudent.school_group_id, String.valueOf(cacheStudent.getBirth_city_id()));
		}
	}


	/**
	 * The loader keeps its own result list, which queryStudents fills in the background and
	 * onLoadFinished hands to the presenter together with the query type.
	 */
	static class RecommendStudentLoader extends HTTPDataLoader {
		private ArrayList<RecommendStudent> students = new ArrayList<>();
		/**
		 * 0 queries by school and 1 by birth city; any other value makes queryStudents load
		 * nothing.
		 */
		int queryType;

		public RecommendStudentLoader(Context context, FriendRecommendPresenter presenter,int queryType) {
			super(context, presenter);
			this.queryType = queryType;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return queryStudents();

		}
		/**
		 * Synchronized like onLoadFinished, so both take the loader's lock and the list is not
		 * read while it is being filled.
		 */
		public synchronized Void queryStudents() throws ConnectException, HttpException, HttpRequestStatusException{
			String gender = this.getBundleArgs().getString("gender");
			// Cleared first so a reused loader does not append to earlier results.
			students.clear();
			if(queryType == 0) {
				String schoolId = this.getBundleArgs().getString("school");
				ProcessorFactory.getProcessor(StudentService.class)
						.submitRecommendStudents(students, "0", 2, gender, schoolId, null, null, null, null, null, this.getContext().getString(R.string.cs_search)
				,null,null,null,null,0);
			} else if(queryType == 1) {
				String birth = this.getBundleArgs().getString("birth");
				ProcessorFactory.getProcessor(StudentService.class)
						.submitRecommendStudents(students, "0", 3, gender, null, null, null, null, null, null, this.getContext().getString(R.string.cs_search)
				,null,null,birth,null,0);
			}
			// The results go only into students; the return value carries nothing.
			return null;

		}

		@Override
		public synchronized void onLoadFinished(Loader loader,EntityWrapper wrapper) {
			// The base class handles the wrapper first, then the presenter receives the results.
			super.onLoadFinished(loader, wrapper);
			((FriendRecommendPresenter)this.getPresenter()).onRecommendLoaded(loader, wrapper, students, queryType);
		}
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			this.onLoadFinished(loader, (EntityWrapper<Void>) data);
		}

	}
	
}
