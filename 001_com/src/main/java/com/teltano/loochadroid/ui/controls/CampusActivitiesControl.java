/*
 * Shows a pull-to-refresh list of campus activities, with a header that holds a time-order label
 * and four scope tabs: school, city, province and country. Tab taps and the order label change the
 * query state (currentTab, timeSort, groupId and pageNo), which resetSelectionArgs turns into the
 * query arguments; the list is then cleared and reloaded from page 0. Tapping the tab that is
 * already selected starts a chain of province, city and school pickers. onActivityResult reads
 * each pick and either opens the next picker or stores the id as groupId and schedules a reload.
 * Reloads go through one Runnable posted with a 300 ms delay, so a burst of taps ends in a single
 * load.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.college.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.CampusActivitiesAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * 某个校园分类下的活动列表
 * 
 */
public class CampusActivitiesControl extends AbstractControlPullToRefresh implements View.OnClickListener {

	private TextView orderText;
	/**
	 * The *Selected views mark the active tab. Only the school, city and province tabs have a
	 * *Mark view, so the country tab shows just its selected view.
	 */
	private View schoolTab, cityTab, provinceTab, countryTab;
	private View schoolSelected, citySelected, provinceSelected, countrySelected;
	private View schoolMark, cityMark, provinceMark;

	private CampusActivitiesAdapter adapter;
	/**
	 * Province from the latest province pick; the city and school pickers are opened with it.
	 */
	private String provinceId;
	/**
	 * Set by the switch dialog to 5 for its first choice and 4 for its second. With 5, a province
	 * pick goes straight to the school picker and skips the city picker.
	 */
	private int schoolType;

	private final String tabKey = "tab";
	private final int tabCity = 1, tabProvince = 2, tabCountry = 3;

	private int currentTab = -1;// 0: campus, 1: city, 2: province, 3: country
	private int timeSort = -1;// toggled between 0 and 1 by the order label
	/**
	 * Page index sent with each query; startUpdate("0") resets it and onUpdateDone advances it.
	 */
	private int pageNo = 0;
	/**
	 * Scope id sent as the last query argument. It is "0" after a tab change, otherwise the id of
	 * the picked province, city or school group.
	 */
	private String groupId = "0";

	public CampusActivitiesControl(Context context) {
		super(context);
	}

	public CampusActivitiesControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean shouldUseEmptyView() {
		// never check state is empty or not for this control
		return false;
	}

	protected void clearPendingState() {
	}

	@Override
	public View getHeadView() {
		// Binds every header view and routes the order label and the four tabs to onClick.
		// applyTab and updateOrderLabel dereference these fields, so this method has to run before
		// them.
		View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_activities_field_header, null);

		orderText = (TextView) headView.findViewById(R.id.id_activities_field_order);
		schoolTab = headView.findViewById(R.id.id_activities_field_tab_school);
		cityTab = headView.findViewById(R.id.id_activities_field_tab_city);
		provinceTab = headView.findViewById(R.id.id_activities_field_tab_province);
		countryTab = headView.findViewById(R.id.id_activities_field_tab_country);
		schoolSelected = headView.findViewById(R.id.id_activities_field_school_selected);
		citySelected = headView.findViewById(R.id.id_activities_field_city_selected);
		provinceSelected = headView.findViewById(R.id.id_activities_field_province_selected);
		countrySelected = headView.findViewById(R.id.id_activities_field_country_selected);
		schoolMark = headView.findViewById(R.id.id_activities_field_school_mark);
		cityMark = headView.findViewById(R.id.id_activities_field_city_mark);
		provinceMark = headView.findViewById(R.id.id_activities_field_province_mark);

		orderText.setOnClickListener(this);
		schoolTab.setOnClickListener(this);
		cityTab.setOnClickListener(this);
		provinceTab.setOnClickListener(this);
		countryTab.setOnClickListener(this);

		return headView;
	}

	@Override
	protected boolean getVerticalScrollBarEnabled() {
		return true;
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
		pullToRefreshList.setPadding(0, 0, 0, 0);

		// Needs orderText from getHeadView. On the first call timeSort goes from -1 to 0.
		updateOrderLabel();
		// This runs only on first set-up. Going from -1 to 0 counts as a change, so applyTab
		// returns true and a reload is scheduled.
		if (currentTab == -1) {
			selectTabAndReload(0);
		}
	}

	public void saveState(Bundle outState) {
		outState.putInt(tabKey, currentTab);
	}

	public void restoreState(Bundle savedInstanceState) {
		// A null bundle restores tab 0, and Bundle.getInt also yields 0 when the key is missing.
		// If currentTab already equals the restored tab nothing happens; restoring 2 from 0
		// switches to the province tab and reloads.
		int tab = savedInstanceState != null ? savedInstanceState.getInt(tabKey) : 0;
		if (tab != currentTab) {
			selectTabAndReload(tab);
		}
	}

	private void updateOrderLabel() {
		// Flips timeSort between 0 and 1 and shrinks a two-character slice of the label to 70%
		// size: characters 0–2 when the new value is 1, and 6–8 when it is 0. The label must be at
		// least 8 characters long or setSpan throws. Example: from the initial -1 the first call
		// sets 0 and shrinks 6–8, and the next call sets 1 and shrinks 0–2.
		SpannableString ss = new SpannableString(getResources().getString(R.string.activities_field_time));
		if (timeSort == 0) {
			timeSort = 1;
			ss.setSpan(new RelativeSizeSpan(0.7f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			timeSort = 0;
			ss.setSpan(new RelativeSizeSpan(0.7f), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		orderText.setText(ss);
	}

	private boolean applyTab(int tabIndex) {
		// Returns whether the caller should reset the group and reload. Re-selecting the current
		// tab opens a picker (none for tab 3) and still returns true, so the list also reloads
		// with groupId "0". A new index hides every indicator and then shows those of the new tab.
		// An index outside 0–3 is still stored as currentTab but leaves all indicators hidden and
		// returns false.
		boolean refreshSelf = true;
		if (tabIndex == currentTab) {
			switch (currentTab) {
			case 0:
				// clicking the current tab asks which type of school to select
				createSwitchDialog().show();
				break;
			case 1:
				// The city tab also starts at the province picker; onActivityResult then opens the
				// city picker.
				openProvinceSelect();
				break;
			case 2:
				// For the province tab the chain ends at the province pick.
				openProvinceSelect();
				break;
			}
		} else {
			currentTab = tabIndex;
			schoolSelected.setVisibility(View.INVISIBLE);
			citySelected.setVisibility(View.INVISIBLE);
			provinceSelected.setVisibility(View.INVISIBLE);
			countrySelected.setVisibility(View.INVISIBLE);
			schoolMark.setVisibility(View.INVISIBLE);
			cityMark.setVisibility(View.INVISIBLE);
			provinceMark.setVisibility(View.INVISIBLE);

			switch (tabIndex) {
			case 0:
				// campus
				schoolSelected.setVisibility(View.VISIBLE);
				schoolMark.setVisibility(View.VISIBLE);
				break;
			case 1:
				// city
				citySelected.setVisibility(View.VISIBLE);
				cityMark.setVisibility(View.VISIBLE);
				break;
			case 2:
				// province
				provinceSelected.setVisibility(View.VISIBLE);
				provinceMark.setVisibility(View.VISIBLE);
				break;
			case 3:
				// country
				countrySelected.setVisibility(View.VISIBLE);
				break;
			default:
				refreshSelf = false;
				break;
			}
		}
		return refreshSelf;
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new CampusActivitiesAdapter(getContext());
		}
		return adapter;
	}

	@Override
	public void resetSelectionArgs() {
		// Builds the positional query arguments in the order page, sort, tab, group. Example: page
		// 0 of the city tab with timeSort 0 and no group picked gives ["0", "0", "1", "0"].
		selectionArgs.clear();
		selectionArgs.add(String.valueOf(pageNo));
		selectionArgs.add(String.valueOf(timeSort));
		selectionArgs.add(String.valueOf(currentTab));
		selectionArgs.add(groupId);
	}

	@Override
	public int getAsyncQueryToken() {
		return 84011;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.CAMPUS_ACTIVITY_QUERY;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 84012;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.CAMPUS_ACTIVITY_UPDATE;
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected void onUpdateDone(int type, boolean hasData) {
		// pageNo advances only after a load with a positive type that returned data. startUpdate("0")
		// resets it to 0 before the base class loads.
		if (hasData && type > 0) {
			++pageNo;
		}
		super.onUpdateDone(type, hasData);
	}

	@Override
	public void startUpdate(String page) {
		if ("0".equals(page)) {
			pageNo = 0;
			// the first page shows the kept rows of the list (its tab, group and order) at once
			startQuery();
		}
		super.startUpdate(page);
	}

	@Override
	public void onClick(View v) {
		// The sort is toggled before clearing, so the page-0 reload carries the new timeSort.
		if (v.getId() == R.id.id_activities_field_order) {
			updateOrderLabel();
			clearContent();
			startUpdate("0");
		} else if (v.getId() == R.id.id_activities_field_tab_school) {
			selectTabAndReload(0);
		} else if (v.getId() == R.id.id_activities_field_tab_city) {
			selectTabAndReload(1);
		} else if (v.getId() == R.id.id_activities_field_tab_province) {
			selectTabAndReload(2);
		} else if (v.getId() == R.id.id_activities_field_tab_country) {
			selectTabAndReload(3);
		}
	}

	private void selectTabAndReload(int tabIndex) {
		// On a true result the group is reset to "0" and any pending refresh is replaced by one
		// due in 300 ms, so quick repeated taps give a single reload.
		if (applyTab(tabIndex)) {
			groupId = "0";
			removeCallbacks(refreshRunnable);
			postDelayed(refreshRunnable, 300);
		}
	}

	private void reloadWithGroupId(String groupId) {
		// An empty id leaves groupId and the list unchanged.
		if (!StringUtils.isEmpty(groupId)) {
			this.groupId = groupId;
			removeCallbacks(refreshRunnable);
			postDelayed(refreshRunnable, 300);
		}
	}

	/**
	 * Drops a scheduled refresh that has not run yet, such as one posted by a tab change or a
	 * pick.
	 */
	public void cancelPendingLoad() {
		removeCallbacks(refreshRunnable);
	}

	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			// Clears the shown rows before reloading page 0, so results of the previous tab, group
			// or order don't stay visible.
			clearContent();
			startUpdate("0");
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 4 needs no result data, so it is the only request that continues when data is
		// null.
		if (data == null && requestCode != 4) {
			return;
		}
		if (requestCode == 1) {
			// Province pick. The school tab goes on to the school picker when schoolType is 5 and
			// to the city picker otherwise. The city tab goes on to the city picker, the province
			// tab reloads with the province id as group, and the country tab only stores the id.
			Province pro = (Province) data.getSerializableExtra("province");
			if (pro != null && !StringUtils.isEmpty(pro.getId())) {
				provinceId = pro.getId();

				switch (currentTab) {
				case 0:
					if (schoolType == 5) {
						openSchoolSelect(null);
					} else {
						openCitySelect();
					}
					break;
				case 1:
					openCitySelect();
					break;
				case 2:
					reloadWithGroupId(provinceId);
					break;
				}
			}

		} else if (requestCode == 2) {
			// City pick. The school tab goes on to the school picker filtered by this city, and
			// the city tab reloads with the city id as group.
			City city = (City) data.getSerializableExtra("city");
			if (city != null && !StringUtils.isEmpty(city.getId())) {
				String groupId = city.getId();
				switch (currentTab) {
				case 0:
					openSchoolSelect(groupId);
					break;
				case 1:
					reloadWithGroupId(groupId);
					break;
				}
			}
		} else if (requestCode == 3) {
			// A school pick ends the chain by making its group id the new groupId. Example: school
			// tab, first dialog choice, a province, then a school reloads the list with that
			// school's group id.
			School school = (School) data.getSerializableExtra("school");
			if (school != null && !StringUtils.isEmpty(school.getGroup_id())) {
				String groupId = school.getGroup_id();
				reloadWithGroupId(groupId);
			}

		} else if (requestCode == 4) {
			// reload the list
			post(refreshRunnable);
		}
	}

	private ConfirmDialog createSwitchDialog() {
		// Single-choice dialog whose initial checked index is -1. A pick dismisses the dialog,
		// stores schoolType and opens the province picker.
		ConfirmDialog dialog = new ConfirmDialog.Builder(getContext()).setTitle(R.string.str_school_switch)
				.setSingleChoiceItems(new String[] { getResources().getString(R.string.type_college), getResources().getString(R.string.type_technical_school) }, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// higher schools, including 大专，本科，研究生
							schoolType = 5;
							break;
						case 1:
							// 中职，高职
							schoolType = 4;
							break;
						}
						openProvinceSelect();
					}
				}).create();
		return dialog;
	}

	private void openProvinceSelect() {
		Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
		intent.putExtra("title", getResources().getString(R.string.activity_province));
		// Request code 1 routes the result to the province branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	private void openCitySelect() {
		// Without a province id no city picker opens and the chain stops here.
		if (!StringUtils.isEmpty(provinceId)) {
			Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
			intent.putExtra("title", getResources().getString(R.string.activity_city));
			intent.putExtra("province", provinceId);
			startActivityForResult(intent, 2);
		}
	}

	private void openSchoolSelect(String cityId) {
		Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
		intent.putExtra("type", schoolType);
		intent.putExtra("province", provinceId);
		// The city filter is added only for a non-empty id. With schoolType 5 the school picker is
		// therefore filtered by type and province only; its result returns with request code 3.
		if (!StringUtils.isEmpty(cityId)) {
			intent.putExtra("city", cityId);
		}
		startActivityForResult(intent, 3);
	}
}
