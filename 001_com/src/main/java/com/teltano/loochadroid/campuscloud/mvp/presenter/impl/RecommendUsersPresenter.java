/*
 * Shows recommended users and routes taps on them to other screens. loadRecommendationsByTab first
 * looks for a result cached under the tab index in a 10-entry LruCache, and otherwise starts a
 * RecommendUsersLoader whose id is offset by that tab. The loader reads the saved location,
 * requests users from StudentService and passes the wrapper to handleRecommendResult.
 * handleRecommendResult shows the list and caches it by tab, and onDestroy empties both the cache
 * and the static buffer.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLove;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MemePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.model.server.RecommendUsers;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐用户列表界面呈现器
 *
 */
public class RecommendUsersPresenter extends
		BasePresenter2<MemeView> implements MemePresenter<MemeView> {

	/**
	 * Static, so every presenter instance shares it; it is cleared on a load with no tab and in
	 * onDestroy.
	 */
	private static final List recommendBuffer = new ArrayList<>();
	/**
	 * Holds the last non-null list delivered by a loader.
	 */
	private List<RecommendUser> recommendedUsers;
	/**
	 * 用户缓存,防止重复加载
	 */
	private LruCache<Long, RecommendUsers> userCache = new LruCache<Long, RecommendUsers>(
			10);

	/**
	 * Type 2 opens ActFallInLove. Types 0, 1, 3 and 4 map to a "type" extra of 3, 0, 1 and 2 with
	 * a matching messageType; for example, type 3 gives extra 1 and messageType 1.
	 */
	@Override
	public void onUserClick(int type, CacheUser user) {
		// Defaults to 3 so that case 0, which never sets it, still reports 3; unknown types get -1
		// and no "type" extra.
		int messageType = 3;
		Intent intentParams = new Intent();
		if (type == 2) {	// 表白
			intentParams.setClass(getContext(), ActFallInLove.class);
			intentParams.putExtra("friendUserId", user.getUserId());
			intentParams.putExtra("from_notice", true);
			intentParams.putExtra("_from", 4);
			CampusActivityManager.launchIntent(getContext(), intentParams);
		} else {
			switch (type) {
			case 0:
				intentParams.putExtra("type", 3);
				break;
			case 1:
				intentParams.putExtra("type", 0);
				messageType = 0;
				break;
			case 3:
				intentParams.putExtra("type", 1);
				messageType = 1;
				break;
			case 4:
				intentParams.putExtra("type", 2);
				messageType = 2;
				break;
			default:
				messageType = -1;
				break;
			}
			intentParams.setClass(getContext(), ActSimpleProfile.class);
			intentParams.putExtra("cache_user", user);
			AppDelegate.getInstance().showMessage(getContext(), user.userId, messageType);
		}
	}

	@Override
	public void loadRecommendationsByTab(Long tabIndex) {
		// 获取用户数据
		getView().showDataLoading(null);
		RecommendUsers recommendUsers = null;
		// A null tab skips the cache lookup entirely and clears the shared buffer instead.
		if (tabIndex != null) {
			recommendUsers = userCache.get(tabIndex);
		} else if(null != recommendBuffer){
			recommendBuffer.clear();
		}
		if (recommendUsers != null) {
			getView().showUsers(
					(recommendUsers != null ? recommendUsers.recommends : null),
					false);
		} else if(null != recommendBuffer && recommendBuffer.size()==6){
			getView().showUsers(null,false);
		}  else {
            Bundle data = new Bundle();
			if (tabIndex != null) {
				data.putLong("tab_index", tabIndex);
			}
			try {
                // The id is the fixed base 2131559965 plus the tab, so each tab has its own
                // loader; for example, tab 2 gives 2131559967. Exceptions are swallowed and leave
                // the view showing the loading state.
                restartLoader(2131559965 + (int) ConvertUtil.returnLong(tabIndex), data, new RecommendUsersLoader(getContext(), this));
            } catch (Exception e) {
			}
		}
	}

	@Override
	public void loadRecommendations() {
		try {
            restartLoader(R.id.id_meme_user, new Bundle(), new RecommendUsersLoader(getContext(), this));
        } catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// Drops the per-tab results and the shared buffer before the base teardown runs.
		if (userCache != null)
			userCache.evictAll();
		if (null != recommendBuffer)
			recommendBuffer.clear();
		super.onDestroy();
	}

	/**
	 * 推荐用户数据加载器
	 *
	 */
	static class RecommendUsersLoader extends HTTPDataLoader {

		/**
		 * Written in fetchRecommendUsers during loading and read later in onLoadFinished.
		 */
		Long tabIndex;

		public RecommendUsersLoader(Context context,
				RecommendUsersPresenter presenter) {
			super(context, presenter);
		}

		public RecommendUsers fetchRecommendUsers() throws ConnectException,
				HttpException, HttpRequestStatusException {
			Bundle data = getBundleArgs();
			RecommendUsers recommendUsers = null;
			// Bundle.getLong returns 0 when the key is absent, so a load started by
			// loadRecommendations reports tab 0 and its result is cached under 0.
			tabIndex = data.getLong("tab_index");
            LocationInfo geoLocation = LocationInfo.loadFromPrefs();
			// Falls back to 0.0, 0.0 when no location has been saved.
			double longitude = 0.0;
			double latitude = 0.0;
			if (null != geoLocation) {
				longitude = geoLocation.longitude;
				latitude = geoLocation.latitude;
			}
			recommendUsers = ProcessorFactory
					.get(StudentService.class)
					.getRecommendUsers(LoochaCookie.isLoggedIn(),
							null, longitude, latitude, 20);
			return recommendUsers;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			RecommendUsersPresenter usersPresenter = (RecommendUsersPresenter) getPresenter();
			usersPresenter.handleRecommendResult(loader, wrapper, tabIndex);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return fetchRecommendUsers();
		}
	}

    /**
     * A null result shows nothing. A wrapper with null recommends shows a null list, and the
     * result is cached only when both the tab and the wrapper are non-null.
     */
    private void handleRecommendResult(Loader<EntityWrapper<RecommendUsers>> loader, EntityWrapper<RecommendUsers> result, Long tabIndex) {
        destroyLoader(loader.getId());
        if (result != null) {
            RecommendUsers wrapper = result.getEntity();
            List<RecommendUser> list = null;
            if (wrapper != null && wrapper.recommends != null) {
                // The chained assignment also keeps recommendedUsers set to the latest non-null
                // list.
                list = recommendedUsers = wrapper.recommends;
            }
            getView().showUsers(wrapper != null ? list : null, false);
            if (tabIndex != null && wrapper != null) {
                userCache.put(tabIndex, wrapper);
            }
        }
    }
}
