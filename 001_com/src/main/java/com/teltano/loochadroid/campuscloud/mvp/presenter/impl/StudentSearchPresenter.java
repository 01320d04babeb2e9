/*
 * Searches for recommended students by school, hometown or city and shows them page by page.
 * initUIData reads the search type from the launching intent. From the saved self profile it
 * derives searchMode, the gender filter and a location filter, then lets the list base class load.
 * Each network load calls searchStudents, which has the shared recommendStudents list filled, and
 * onNetDataLoadFinished shows that list; both methods are synchronized on the presenter. refresh
 * opens pickers for another school, province or city, and onActivityResult applies the pick, stops
 * following profile changes and reloads. Until such a pick, onContentChange follows profile edits.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSchoolSelectNew;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendStudentView;
import com.teltano.loochadroid.campuscloud.task.ProcessorTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;

public class StudentSearchPresenter extends ListDataPresenter<RecommendStudentView> implements  RefreshPresenter<RecommendStudentView>{
	/**
	 * Taken from the profile in school mode. It is cleared when a school is picked, so the search
	 * then relies on schoolServerId.
	 */
	private String schoolGroupId;
	/**
	 * Set only by a school picked in onActivityResult.
	 */
	private String schoolServerId;
	private CacheStudent student;
	/**
	 * Shared result buffer: searchStudents clears it and hands it to the service, and
	 * onNetDataLoadFinished reads it.
	 */
	private ArrayList<RecommendStudent> recommendStudents = new ArrayList<RecommendStudent>();
	private String searchType;
	private String title;
	private String genderCode;
	/**
	 * Gender filter derived in initUIData from the profile gender. genderCode holds it as a
	 * string, and selectIndex later overwrites genderCode.
	 */
	private int genderType;
	private String searchLabel;
	/**
	 * 0 labels the search with cs_search; any other value labels it with cs_relation.
	 */
	private int friendRequestMode;
	private int searchMode = 1; //2、学校, 3、家乡, 4、城市

	private String schoolAddressCityId;
	private String birthCityId;

	private Province addressProvince;
	private City addressCity;
	/**
	 * Request codes for the province and city pickers; school picks use 51.
	 */
	private final int addressProvinceRequestCode = 3;
	private final int addressCityRequestCode = 4;
	private Province birthProvince;
	private City birthCity;
	private final int birthProvinceRequestCode = 5;
	private final int birthCityRequestCode = 6;

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException,HttpRequestStatusException {
		return searchStudents();
	}
	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		if(intent!=null){
			title = intent.getStringExtra("title");
			searchType = intent.getStringExtra("type");
			// Type "0" is the school mode, "1" hometown and "2" city. Any other value leaves
			// searchMode at 1 and sets no location filter below.
			int searchType_code=ConvertUtil.stringToInt(searchType);
			switch (searchType_code){
				case 0:
					StatisticManager.getInstance().onBegin(new SimpleStatisticModel("SearchSchool"));
					searchMode = 2;
					// In school mode the keyword shown is the profile's school name when a profile
					// exists, otherwise the intent title.
					title = CampusSettings.getSelfProfile() != null ? CampusSettings.getSelfProfile().school : title;
					break;
				case 1:
					StatisticManager.getInstance().onBegin(new SimpleStatisticModel("SearchHometown"));
					searchMode = 3;
					break;
				case 2:
					StatisticManager.getInstance().onBegin(new SimpleStatisticModel("SearchCity"));
					searchMode = 4;
					break;
			}
			this.friendRequestMode = intent.getIntExtra("friend_request_mode", 0);
			searchLabel = friendRequestMode == 0 ? getContext().getString(R.string.cs_search) : getContext().getString(R.string.cs_relation);
		}
		if (!TextUtils.isEmpty(title)) {
			getView().setRecommendKeyword(title);
		}
		student = CampusSettings.getSelfProfile();
		if (student == null) {
			// Profile gender 1 gives 2, gender 2 gives 1, any other value gives 2, and no profile
			// gives 0. For example, gender 2 makes genderCode "1".
			genderType = 0;
		} else {
			switch (student.gender) {
				case 1:
					genderType = 2;
					break;
				case 2:
					genderType = 1;
					break;
				default:
					genderType = 2;
					break;
			}
		}
		getView().setRecommendCount(genderType);
		genderCode = String.valueOf(genderType);
		// Each mode seeds its own location id from the profile and resets the view's filter to
		// page 0.
		if (student == null) {
			// Without a profile no location filter is set.
		} else if (TextUtils.equals(searchType, String.valueOf(0))) {
			schoolGroupId=student.school_group_id;
			getView().setRecommendPage(0);
			getView().showRecommendFilter(getContext().getString(R.string.str_find_head_school), student.school
					, getContext().getString(R.string.str_other_school));
		} else if (TextUtils.equals(searchType, String.valueOf(1))) {
			// A hometown search without a birth city cannot run, because isSearchReady is false,
			// so the user is asked to complete the profile instead.
			if (student.getBirth_city_id()<=0){
				showNoHometownDialog();
			}else{
				birthCityId = String.valueOf(student.getBirth_city_id());
				getView().setRecommendPage(0);
				getView().showRecommendFilter(getContext().getString(R.string.str_find_head_city), student.birth_city
						, getContext().getString(R.string.str_other_city));
			}
		} else if (TextUtils.equals(searchType, String.valueOf(2))) {
			schoolAddressCityId = student.school_address_city_id;
			getView().setRecommendPage(0);
			getView().showRecommendFilter(getContext().getString(R.string.str_find_head_city), student.school_address
					, getContext().getString(R.string.str_other_city));
		}
		// Lets a profile edited elsewhere, such as through the no-hometown dialog, update the
		// filter through onContentChange.
		registerContentObserver(ContentUris2.studentSelfQueryUri);
        super.initUIData();
	}

	/**
	 * Only hometown mode depends on the birth city in use, the profile's or a picked one. The
	 * other modes are always ready.
	 */
	private boolean isSearchReady(){
		return searchMode != 3 || ConvertUtil.stringToInt(birthCityId) > 0;
	}

	public synchronized String searchStudents() throws ConnectException, HttpException,HttpRequestStatusException {
		// Searches only when some filter is set and, in hometown mode, a birth city is known.
		// Otherwise the list keeps its earlier contents. Results travel through recommendStudents;
		// the return value is always null.
		if (!CommonTextUtils.areAllEmpty(schoolAddressCityId, birthCityId, schoolGroupId, schoolServerId, genderCode) && isSearchReady()) {
			recommendStudents.clear();
			StudentService processor = ProcessorFactory.getProcessor(StudentService.class);
			// The page index comes from the base class, so the same call serves the first page and
			// every later one.
			processor.submitRecommendStudents(recommendStudents, getPageIndex(), searchMode, genderCode,
					schoolGroupId,schoolServerId, null, null, null, null, searchLabel,
					schoolAddressCityId, null, birthCityId,null,0);
		}
		return null;
	}

	@Override
	public synchronized void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
		if (wrapper != null) {
			boolean hasMore = false;
			String statusCode = wrapper.getStatusCode();
			// Only status "0" updates the view; any other status, or a null wrapper, leaves it as
			// it was.
			if (TextUtils.equals(statusCode, "0")) {
				if (recommendStudents.isEmpty()) {
					// An empty page "0" with a ready search shows the empty list and a toast.
					// Other empty results show the no-data view only on page "1", and only when
					// the HTTP code is not -1.
					if(TextUtils.equals("0", getPageIndex()) && isSearchReady()){
						getView().showCursor(recommendStudents, hasMore);
						ToastHelper.showToastWithDuration(getContext(), R.string.no_content_to_send, Toast.LENGTH_SHORT, 1);
					}else{
						// 直接返回0code, -1httpcode, 那么就认为是没有网络的错误
						if (wrapper.getHttpCode() != -1) {
							if (TextUtils.equals("1", getPageIndex())) {
								getView().showNoData(null);
							}
						}
					}
				} else {
					// More pages are offered only after page "1". For example, a non-empty result
					// on page "2" shows the list with hasMore false.
					hasMore = TextUtils.equals("1", getPageIndex()) ? true : false;
					getView().showCursor(recommendStudents, hasMore);
				}
			}
		}
	}

	@Override
	public void refresh() {
		// Opens the picker matching the search type. The choice comes back in onActivityResult
		// under the request code passed here.
		if (TextUtils.equals(searchType, String.valueOf(0))){
			StatisticsAgentUtil.onEvent(getContext(), "E_26_3_1");
			Intent intent = new Intent(getContext(), ActCampusSchoolSelectNew.class);
			intent.putExtra("title", getContext().getString(R.string.profile_edit_college));
			CampusActivityManager.launchIntentForResult(getContext(), intent, 51);
		}else if (TextUtils.equals(searchType, String.valueOf(2))){
			Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
			intent.putExtra("title", getContext().getString(R.string.activities_field_swith_city));
			CampusActivityManager.launchIntentForResult(getContext(), intent, addressProvinceRequestCode);
		}else if (TextUtils.equals(searchType, String.valueOf(1))){
			StatisticsAgentUtil.onEvent(getContext(), "E_26_4_1");
			Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
			intent.putExtra("title", getContext().getResources().getString(R.string.campus_search_birthprovince));
			CampusActivityManager.launchIntentForResult(getContext(), intent, birthProvinceRequestCode);
		}
	}

	@Override
	public void selectIndex(int index) {
		// The index becomes the gender filter unchanged, so index 1 sends genderCode "1", and
		// refreshData then reloads the list.
		genderCode = String.valueOf(index);

		if (ConvertUtil.stringToInt(searchType)==0){
			StatisticsAgentUtil.onEvent(getContext(), "E_26_3_2");
		} else if(ConvertUtil.stringToInt(searchType)==1){
			StatisticsAgentUtil.onEvent(getContext(), "E_26_4_2");
		}
		refreshData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data change nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case 51:
					String schoolName = data.getStringExtra("school");
					String selectSchoolServerId = data.getStringExtra("school_server_id");
					// A pick without a school name or server id is ignored.
					if(TextUtils.isEmpty(selectSchoolServerId) || TextUtils.isEmpty(schoolName)){
						return;
					}
					// Stops following profile changes, which would otherwise overwrite the picked
					// filter in onContentChange. schoolGroupId is cleared so the picked
					// schoolServerId narrows the search instead.
					unregisterAllContentObservers();
					schoolGroupId=null;
					// Picking the school already in use keeps the current list without a reload.
					if(!TextUtils.equals(schoolServerId, selectSchoolServerId)) {
						schoolServerId = selectSchoolServerId;
						getView().setRecommendPage(0);
						getView().showRecommendFilter(getContext().getString(R.string.str_find_head_school), schoolName
								, getContext().getString(R.string.str_other_school));
						getView().setRecommendKeyword(schoolName);
						refreshData();
					}
					break;
				case birthProvinceRequestCode:
					birthProvince = (Province) data.getSerializableExtra("province");
					if (birthProvince != null) {
						// ProcessorTask starts with the province id before the city picker opens
						// for the same province. An empty id still runs the task but opens no
						// picker.
						new ProcessorTask(getContext(), birthProvince.getId()).execute();
					}
					if (birthProvince != null && !TextUtils.isEmpty(birthProvince.getId())) {
						Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
						intent.putExtra("title", getContext().getResources().getString(R.string.select_city));
						intent.putExtra("province", birthProvince.getId());
						CampusActivityManager.launchIntentForResult(getContext(), intent, birthCityRequestCode);
					}
					break;
				case birthCityRequestCode:
					birthCity = (City) data.getSerializableExtra("city");
					if (birthCity != null) {
						// The picked city replaces the profile's birth city. Old results are
						// cleared before refreshData so they are not shown under the new filter.
						unregisterAllContentObservers();
						birthCityId=birthCity.getId();
						getView().setRecommendPage(0);
						getView().showRecommendFilter(getContext().getString(R.string.str_find_head_city),
								birthCity.name
								, getContext().getString(R.string.str_other_city));
						getView().setRecommendKeyword(birthCity.name);
						getView().clearRecommend();
						refreshData();
					}
					break;
				case addressProvinceRequestCode:
					addressProvince = (Province) data.getSerializableExtra("province");
					if (addressProvince != null) {
						// Same province-then-city flow as the birth pick, this time feeding
						// schoolAddressCityId.
						new ProcessorTask(getContext(), addressProvince.getId()).execute();
					}
					if (addressProvince != null && !TextUtils.isEmpty(addressProvince.getId())) {
						Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
						intent.putExtra("title", getContext().getResources().getString(R.string.select_city));
						intent.putExtra("province", addressProvince.getId());
						CampusActivityManager.launchIntentForResult(getContext(), intent, addressCityRequestCode);
					}
					break;
				case addressCityRequestCode:
					addressCity = (City) data.getSerializableExtra("city");
					if (addressCity != null) {
						unregisterAllContentObservers();
						schoolAddressCityId=addressCity.getId();
						getView().setRecommendPage(0);
						getView().showRecommendFilter(getContext().getString(R.string.str_find_head_city),
								addressCity.name
								, getContext().getString(R.string.str_other_city));
						getView().setRecommendKeyword(addressCity.name);
						getView().clearRecommend();
						refreshData();
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Shown when a hometown search has no birth city. OK opens the profile screen, whose saved
	 * changes arrive through onContentChange, and Cancel finishes the activity.
	 */
	public void showNoHometownDialog()
	{
		((new CustomDialog.Builder(getContext()).setMessage(R.string.str_profile_without_hometown))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getContext(), ActCampusMyProfile.class);
						CampusActivityManager.launchIntent(getContext(), intent);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getContext().finish();
					}
				}).create()).show();
	}

	@Override
	protected void onContentChange(Uri uri) {
		super.onContentChange(uri);
		// Profile edits are followed only in school and hometown modes, and only while observers
		// are still registered. A changed value reloads the list and updates the filter text. For
		// example, a birth city id of 12 becomes "12" and reloads only if it differs from
		// birthCityId.
		if (uri == ContentUris2.studentSelfQueryUri){
			CacheStudent student = CampusSettings.getSelfProfile();
			switch (ConvertUtil.stringToInt(searchType)) {
				case 0:
					String newSchoolGroupId = student.school_group_id;
					if (!TextUtils.equals(schoolGroupId, newSchoolGroupId)) {
						schoolGroupId = newSchoolGroupId;
						refreshData();
						getView().showRecommendFilter(getContext().getString(R.string.str_find_head_school), student.school, getContext().getString(R.string.str_other_school));
					}
					break;
				case 1:
					String newBirthCityId = String.valueOf(student.getBirth_city_id());
					if (!TextUtils.equals(birthCityId, newBirthCityId)) {
						birthCityId = newBirthCityId;
						refreshData();
						getView().showRecommendFilter(getContext().getString(R.string.str_find_head_city), student.birth_city
								, getContext().getString(R.string.str_other_city));
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the base cleanup, observers are removed so that no profile change triggers a
		// reload.
		unregisterAllContentObservers();
	}
}
