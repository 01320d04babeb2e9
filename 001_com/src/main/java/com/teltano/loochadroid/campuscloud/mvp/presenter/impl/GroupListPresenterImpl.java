/*
 * Drives the group list screen, which has three lists: the user's own groups read from the local
 * database, a hot-group list fetched over HTTP, and nearby groups fetched page by page once a
 * location fix exists. initUIData starts the local load, then checks GPS, which may show a dialog,
 * requests hot groups and registers for location updates. Each fix lands in setSecondListener,
 * which stores it for doNetDataLoadingTask and triggers a refresh. onNetDataLoadFinished then
 * merges every page into nearbyGroups, sorted by distance. The gpsEnabled and locationListening
 * flags are shared by the GPS check, the location callbacks and the settings result, and each
 * change is pushed to the view through setRefreshState. Join and friend requests go out through a
 * request loader and are answered by status code in onVoidResult.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SwitchablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupCategoryView;
import com.teltano.loochadroid.campuscloud.task.GroupRequestLoader;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearch;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the paged list presenter for nearby groups, the open/close switch target, the receiver
 * of request results and the LocationHelper callback.
 */
public class GroupListPresenterImpl extends
		ListDataPresenter<GroupCategoryView> implements SwitchablePresenter<GroupCategoryView> ,VoidResultPresenter2<GroupCategoryView>, LocationHelper.LocationCallback {
	@Override
	public void initUIData() {
		super.initUIData();

		// The observer is registered before the first load, so later changes to the groups URI
		// reload the local list through onContentChange.
		registerContentObserver(ContentUris2.groupsUri);

		loadMyGroups();

		// Read once per initUIData; the dialog's checkbox writes the same key, and the dismiss
		// listener also sets this field so the dialog stays hidden for the rest of this
		// presenter's life.
		gpsDialogHidden = ApplicationUtil.getLoochaBoolean(getContext(), "store_not_show_gps_dialog");
		checkGpsState();
	}

	@Override
	protected void onContentChange(Uri uri) {
		// The comparison is by reference, so only the ContentUris2.groupsUri instance itself
		// triggers a reload.
		if (uri == ContentUris2.groupsUri) {
			loadMyGroups();
		}
	}

	private void loadMyGroups() {
		restartLoader(R.id.id_query_my_groups, null, new MyGroupLoader(getContext(), this));
	}

	/**
	 * Called from MyGroupLoader.onLoadFinished; data is null when the query found no rows or
	 * threw, and it is passed to the view unchanged.
	 */
	void onMyGroupsLoaded(Loader<List<CacheGroup>> loader, List<CacheGroup> data) {
		destroyLoader(loader.getId());
		getView().setMyGroups(data);
	}


	@Override
	public void onDestroy() {
		unregisterAllContentObservers();
		LocationHelper.getInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * These two flags always reach the view together through setRefreshState. gpsEnabled is the
	 * GPS provider state at the last check. locationListening turns true on a fix and false after
	 * a location error.
	 */
	boolean gpsEnabled = false;
	boolean locationListening = false;

	boolean gpsDialogHidden;

	private void checkGpsState() {
		registerLocationListener();
		try {
			LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			getView().setRefreshState(gpsEnabled, locationListening);
			// The dialog appears only when GPS is off and neither the stored preference nor an
			// earlier dismissal has hidden it.
			if (!gpsEnabled && !gpsDialogHidden) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_gps_dialog_body_new, null);
				CheckBox check = ((CheckBox) view.findViewById(R.id.id_check));
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
						ApplicationUtil.setLoochaBoolean(getContext(), "store_not_show_gps_dialog", b);
					}
				});
				// Checking the box fires the listener above, so the hide-the-dialog preference is
				// saved as true right away unless the user unchecks it before closing.
				check.setChecked(true);
				CustomDialog dialog = new CustomDialog.Builder(getContext()).setCustomViewWithMargins(view)
						.setPositiveButtonRes(R.string.start_gps, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// close() opens the system location settings with request code 73,
								// and onActivityResult handles the answer.
								close();
							}
						}).setNegativeButtonRes(R.string.ok, null).build();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						gpsDialogHidden = true;

					}
				});
				dialog.show();
			}
			// Hot groups are requested whether GPS is on or off, but an exception earlier in this
			// try, such as a SecurityException from isProviderEnabled, skips this request.
			restartLoader(R.id.id_cache_data, null, new HotGroupLoader(getContext(), this));
			registerLocationListener();
		} catch (Exception e) {
			// Only a missing location permission produces a message for the user; other failures
			// are just printed.
			if (e instanceof SecurityException) {
				ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.please_open_location_permission_for_hi_student, getContext().getString(R.string.app_name)),
						Toast.LENGTH_SHORT, 1);
			}
			e.printStackTrace();
		}
	}

	/**
	 * data must be non-null, since its entity is read without a check.
	 */
	void onHotGroupsLoaded(Loader<EntityWrapper<List<CacheGroup>>> loader, EntityWrapper<List<CacheGroup>> data) {
		destroyLoader(loader.getId());
		getView().setHotGroups(data.getEntity());
	}

	/**
	 * Results come back through setSecondListener for a fix or onLocationError for a failure.
	 */
	private void registerLocationListener() {
		LocationHelper.getInstance().addListener(this);
		LocationHelper.getInstance().locateAccurate();
	}

	static class HotGroupLoader extends HTTPDataLoader {
		public HotGroupLoader(Context context, GroupListPresenterImpl groupListPresenter) {
			super(context, groupListPresenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadHotGroups();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			// The presenter may already be gone when the HTTP load finishes, and in that case the
			// result is dropped after the base handling.
			if (getPresenter() != null) {
				((GroupListPresenterImpl) getPresenter()).onHotGroupsLoaded(loader, data);
			}
		}

		public List<CacheGroup> loadHotGroups() throws ConnectException, HttpException, HttpRequestStatusException {
			// Takes only fixed literal arguments plus Group.LEAGUE_VERIFY_GROUP, so the list does
			// not depend on location or paging.
			return ProcessorFactory.getProcessor(GroupProcessor.class).listGroups("0", "", "0", "", String.valueOf(true), String.valueOf(Group.LEAGUE_VERIFY_GROUP));
		}
	}

	static class MyGroupLoader extends PresenterDataLoader {
		public MyGroupLoader(Context context, GroupListPresenterImpl groupListPresenter) {
			super(context, groupListPresenter);
		}

		@Override
		public Object loadInBackground() {
			return loadMyGroups();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverMyGroups(loader, (List<CacheGroup>) data);
		}

		/**
		 * Groups managed by the current user are inserted at index 0 and all others are appended.
		 * For rows A (other), B (mine), C (other) the result is [B, A, C]. Two own groups B then D
		 * give [D, B, A, C], so own groups come out in reverse cursor order.
		 */
		public List<CacheGroup> loadMyGroups() {
			String verifyGroup = String.valueOf(Group.LEAGUE_VERIFY_GROUP);
			List<CacheGroup> return_data = new ArrayList<>();
			Cursor cursor = null;
			try {
				cursor = ProcessorFactory.getProcessor(GroupProcessor.class).queryGroupCursor("1", verifyGroup, null);
				// A null or empty cursor skips the loop and ends in the final return null, just
				// like an exception does.
				if (cursor != null && cursor.moveToFirst()) {
					do {
						CacheGroup item = new CacheGroup();
						item.fromCursor(cursor);
						if (!TextUtils.equals(item.managerId, LoochaCookie.getLoochaUserId())) {
							return_data.add(item);
						} else {
							return_data.add(0,item);
						}
					} while (cursor.moveToNext());

					return return_data;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including the early return of the filled
				// list.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return null;
		}

		public void deliverMyGroups(Loader<List<CacheGroup>> loader, List<CacheGroup> data) {
			((GroupListPresenterImpl) getPresenter()).onMyGroupsLoaded(loader, data);
		}
	}


	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// Until setSecondListener has stored a fix, no nearby request is sent and the load yields
		// null.
		if (location == null) {
			return null;
		}
		Groups groups = null;
		String lastUpdateTime = String.valueOf(0);
		String lon = String.valueOf(location.latitude);
		String lat = String.valueOf(location.longitude);
		String type = null;
		// The page size is ten groups, and lastUpdateTime is always "0".
		String count = String.valueOf(10);
		try {
			groups = ProcessorFactory.getProcessor(GroupProcessor.class).fetchGroups(getPageIndex(), lastUpdateTime, lon, lat, type, count);
		} catch (Exception e) {
			// Only the three declared exception types are rethrown. Any other exception leaves
			// groups null and the method returns null.
			if (e instanceof ConnectException) {
				throw (ConnectException) e;
			} else if (e instanceof HttpException) {
				throw (HttpException) e;
			} else if (e instanceof HttpRequestStatusException) {
				throw (HttpRequestStatusException) e;
			}
		}
		return groups;
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		// the base drops the loading hint once the answer is in
		super.onNetDataLoadFinished(entityWrapper);
		// Only status "0" merges the page. For any other status the view keeps its current nearby
		// list.
		if (null != entityWrapper && TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
			Groups groups = (Groups) entityWrapper.getEntity();
			mergeNearbyGroups(groups);
			// On page "1", a page with no groups also makes the view show its empty message.
			if (TextUtils.equals("1", getPageIndex())) {
				if (groups == null || groups.groups == null || groups.groups.isEmpty()) {
					getView().showMessage(null);
				}
			}
		}
	}

	/**
	 * Pages accumulate in nearbyGroups: page "0" clears it and other pages append to it. The whole
	 * list is then re-sorted and rewrapped as CacheGroup objects, so after two pages of ten the
	 * view gets all twenty, ordered by distance. The method is synchronized because it mutates
	 * this shared list.
	 */
	private synchronized void mergeNearbyGroups(Groups groups) {
		if (nearbyGroups == null) {
			nearbyGroups = new Groups();
			nearbyGroups.groups = new ArrayList<>();
		}
		if (TextUtils.equals(getPageIndex(), "0")) {
			nearbyGroups.groups.clear();
		}
		if (null != groups && null != groups.groups) {
			nearbyGroups.groups.addAll(groups.groups);
		}
		Collections.sort(nearbyGroups.groups, distanceComparator);
		List<CacheGroup> listGroups = new ArrayList<>();
		for (Group group : nearbyGroups.groups) {
			listGroups.add(new CacheGroup(group));
		}
		getView().setNearByGroups(listGroups);
	}

	private Groups nearbyGroups;
	Comparator distanceComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareDistance((Group) lhs, (Group) rhs);
		}

		public int compareDistance(Group group1, Group group2) {
			long sub = ConvertUtil.stringToLong(group1.loc.distance) - ConvertUtil.stringToLong(group2.loc.distance);
			// The comparator returns the sign of the long difference rather than casting it to
			// int, which could overflow. For distances "1200" and "300", sub is 900 and the result
			// is 1.
			return sub > 0 ? 1 : (sub == 0 ? 0 : -1);
		}
	};
	private LocationInfo location;

	@Override
	public void setSecondListener(LocationInfo location) {
		// The first fix marks location as listening. The stored fix is what doNetDataLoadingTask
		// reads for coordinates.
		locationListening = true;
		getView().setRefreshState(gpsEnabled, locationListening);
		this.location = location;
		refreshData();
	}

	@Override
	public void onLocationError(int state) {
		// After an error the listener is removed, and it is registered again only by
		// onActivityResult for request 73 while locationListening is false.
		LocationHelper.getInstance().stop();
		LocationHelper.getInstance().removeListener(this);
		locationListening = false;
		getView().setRefreshState(gpsEnabled, locationListening);
	}

	@Override
	public void open() {
		if (!NetworkUtils.isNetworkConnected(this.getContext())) {
			ToastHelper.showTextToast(getContext(), getContext().getResources().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
			return;
		}
		StatisticsAgentUtil.onEvent(this.getContext(), "E_15_9_2");
		Intent searchGroups = new Intent(getContext(), ActNewGroupSearch.class);
		CampusActivityManager.launchIntent(getContext(), searchGroups);
	}

	@Override
	public void close() {
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		CampusActivityManager.launchIntentForResult(getContext(), intent, 73);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 73) {
			try {
				LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
				boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// State is updated unless GPS was on before and is off now. For example, with
				// gpsEnabled true and gps false, nothing changes. With gpsEnabled false and gps
				// false, the listener is still re-registered if it was stopped.
				if (gps || !gpsEnabled) {
					gpsEnabled = gps;
					getView().setRefreshState(gpsEnabled, locationListening);
					if (!locationListening)
						registerLocationListener();
				}
			} catch (Exception e) {
				if (e instanceof SecurityException) {
					ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.please_open_location_permission_for_hi_student, getContext().getString(R.string.app_name)),
							Toast.LENGTH_SHORT, 1);
				}
				e.printStackTrace();
			}
		}
		// The base class receives every result, including request 73.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * *********群申请************
	 */
	@Override
	public void setEnabledWithValue(String group_Id,String message,boolean isFriend) {
		// A user who is not logged in is sent to the login page and no request is made. Otherwise
		// the group id, message and request type go in the bundle for GroupRequestLoader.
		if (!LoochaCookie.isLoggedIn()) {
			CampusActivityManager.startLoginPage(getContext());
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("group_Id", group_Id);
			bundle.putString("message_text",message);
			bundle.putBoolean("requesttype",isFriend);
			restartLoader(R.id.id_join_group, bundle, new GroupRequestLoader(getContext(), this));
		}
	}

	@Override
	public void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper, String groupId,boolean isAddFriend) {
		// The loader is destroyed before the status is read. entityWrapper must be non-null.
		destroyLoader(loader.getId());
		if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
			// On success, a friend request only shows a toast, while a join also opens the group's
			// detail screen.
			if(isAddFriend){
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.toast_send_friend_request),Toast.LENGTH_SHORT ,1);
            }else{
                ApplicationUtil.showToast(getContext().getString(R.string.join_group_success),Toast.LENGTH_SHORT ,1);
				GroupOpener.openGroupDetail(getContext(),null,groupId,null,false,0);
            }
		} else {
			// Statuses 2, 4 and 107 map to specific messages. Status 104 notifies a group change
			// with no toast, and any other status shows a generic failure.
			if (TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(2))) {
				ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_has_deleted),Toast.LENGTH_SHORT ,1);
			} else if (TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(4))) {
				ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_privacy_not_public),Toast.LENGTH_SHORT ,1);
			} else if (TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(107))) {
				ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_group_member_full),Toast.LENGTH_SHORT ,1);
			} else if (TextUtils.equals(entityWrapper.getStatusCode(), "104")) {
				ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
			} else {
				ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.operation_fail),Toast.LENGTH_SHORT ,1);
			}
		}
	}
}
