/*
 * Loads a list of nearby users for a list view, filtered by a gender value, and leaves the
 * signed-in user out of the results. initUIData reads location settings from preferences and picks
 * the starting filter from the user's own profile; setGender changes the filter, shows loading and
 * calls refreshData. doNetDataLoadingTask and onNetDataLoadFinished are the fetch and result hooks
 * of the ListDataPresenter base. Because needPageDataCache returns true,
 * fillDataInCurrentPresenter copies the view's list into nearbyUsers, and onPageCacheRestored
 * shows that copy again from a restored presenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.NearbyUserService;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyUserView2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NearbyUsersPresenter extends ListDataPresenter<NearbyUserView2> implements NearbyPresenter<NearbyUserView2>
{
	/**
	 * Replaced only when loadFromPrefs returns non-null, so a null result keeps any earlier value.
	 */
	private LocationInfo sharedConfig;
	/**
	 * Gender filter sent with each query; 0 is used when there is no profile or its gender is not
	 * 1 or 2.
	 */
	private int gender = 0;
	/**
	 * Snapshot of the view's list, written by fillDataInCurrentPresenter and read from the
	 * restored instance in onPageCacheRestored.
	 */
	private List<UserNearBy> nearbyUsers;

	@Override
	public void initUIData()
	{
		super.initUIData();
		this.setSharedConfig(LocationInfo.loadFromPrefs());
		CacheStudent cacheStudent=CampusSettings.getSelfProfile();
		// the filter starts on the gender opposite to the current user's
		if (cacheStudent==null){
			gender=0;
		}else {
			// Example: a profile gender of 1 gives a filter of 2, a gender of 2 gives 1, and any
			// other value gives 0.
			switch (cacheStudent.gender){
				case 1:
					gender=2;
					break;
				case 2:
					gender=1;
					break;
				default:
					gender=0;
					break;
			}
		}
		getView().setUserCount(gender);
	}

	@Override
	public LocationInfo getSharedConfig()
	{
		return sharedConfig;
	}

	private void setSharedConfig(LocationInfo sharedConfig)
	{
		if (null==sharedConfig)
		{
			return;
		}
		this.sharedConfig = sharedConfig;
	}

	@Override
	public void setGender(int gender)
	{
		StatisticsAgentUtil.onEvent(getContext(), "E_26_6_1");
		this.gender = gender;
		// Loading is shown before refreshData so the view signals that a reload with the new
		// filter is pending.
		getView().showDataLoading(null);
		refreshData();
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException
	{
		NearbyUserService service = ProcessorFactory.getProcessor(NearbyUserService.class);
		// The first argument is the fixed literal 1 on every request; only gender changes between
		// calls.
		return service.findNearbyUsers(1, gender);
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper)
	{
		// A null wrapper, a status other than "0" or a null entity is ignored, and the view is not
		// updated.
		if (entityWrapper != null && "0".equals(entityWrapper.getStatusCode()) && entityWrapper.getEntity() != null)
		{
			List<UserNearBy> friendList = new ArrayList<UserNearBy>();
			List<UserNearBy> tempUserList=(List<UserNearBy>) entityWrapper.getEntity();
			String selfid= LoochaCookie.getLoochaUserId();
			// Entries whose id equals the cookie's user id are skipped, so the current user is not
			// listed.
			for (UserNearBy nearBy:tempUserList){
				if (!TextUtils.equals(selfid,nearBy.getId())){
					friendList.add(nearBy);
				}
			}
			// Page index "0" is the first page: an empty first page shows an empty list with true
			// and a no-data toast, a non-empty one passes false, and later pages always pass true.
			if ("0".equals(getPageIndex()))
			{
				if (friendList.size() == 0)
				{
					getView().showCursor(new ArrayList<UserNearBy>(), true);
					ToastHelper.showToastWithDuration(getContext(), R.string.str_no_data, Toast.LENGTH_SHORT, 1);
				} else
				{
					getView().showCursor(friendList, false);
				}

			} else
			{
				getView().showCursor(friendList, true);
			}

		}
	}

	@Override
	public void onPageCacheRestored(BasePresenter restored)
	{
		final NearbyUsersPresenter restoredCacheData = (NearbyUsersPresenter) restored;
		// Only a non-empty cached list is replayed; otherwise the view is left as it is.
		if (restoredCacheData != null && restoredCacheData.nearbyUsers != null && restoredCacheData.nearbyUsers.size() > 0)
		{
			getView().dismissDataLoadingView();
			getView().showCursor(restoredCacheData.nearbyUsers, false);
		}
	}

	@Override
	protected boolean needPageDataCache()
	{
		return true;
	}

	@Override
	public void fillDataInCurrentPresenter()
	{
		// Only a non-empty list replaces nearbyUsers, so an empty view keeps the older snapshot.
		if (getView().getNearbyUsers() != null && getView().getNearbyUsers().size() > 0)
		{
			nearbyUsers = getView().getNearbyUsers();
		}
	}
}
