/*
 * Shows a titled screen of phone listings split into three tabs that all share one
 * CampusServiceControl. Tab positions 0, 1 and 2 map to service types 1, 2 and 3. Selecting a tab
 * sets that type on the shared control and reloads it through refreshTab. The control is built in
 * initContent, and the activity forwards resume, pause and destroy to it, so those callbacks
 * assume initContent has already run.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.CampusServiceControl;
import com.teltano.loochadroid.ui.widget.TabView;

public class ActCampusPhoneInfos extends BaseCampusActivity implements TabView.TabViewListener {

	private CampusTitledHead titledHead;
	private SparseArray<Boolean> tabSelected;
	private View contentView;
	private TabView tabView;
	private CampusServiceControl serviceControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// service types 1..3: whether the tab still needs its first load
		tabSelected = new SparseArray<Boolean>();
		tabSelected.put(1, true);
		tabSelected.put(2, true);
		tabSelected.put(3, true);
	}

	@Override
	protected View createHeadView() {
		// The head is built once; later calls return the same instance.
		if (titledHead == null) {
			titledHead = new CampusTitledHead(ActCampusPhoneInfos.this);
			titledHead.initView();
			titledHead.setTitle(R.string.phone_infos);
			bindBackView(titledHead.getHeadHomeView());
		}
		return titledHead;
	}

	@Override
	protected void initContent() {

		if (serviceControl == null) {
			serviceControl = new CampusServiceControl(ActCampusPhoneInfos.this);
			// Type 1 matches tab position 0, the first tab. onResume is called at once so the
			// control is active before any tab selection arrives.
			serviceControl.setType(1);
			serviceControl.onAttachContext(this);
			serviceControl.onResume();
		}

		if (contentView == null) {
			contentView = getLayoutInflater().inflate(R.layout.layout_campus_phone_infos, null);
			tabView = (TabView) contentView.findViewById(R.id.id_campus_phone_infos_tabview);
			tabView.setTabViewControlListener(this);
			// All three tabs get the same control instance; only the type set in onTabSelected
			// tells them apart.
			tabView.addTab(getString(R.string.phone_tab_express), serviceControl);
			tabView.addTab(getString(R.string.phone_tab_life), serviceControl);
			tabView.addTab(getString(R.string.phone_tab_bank), serviceControl);
			setContent(contentView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This call is not null-checked, so it relies on initContent having created serviceControl
		// first.
		serviceControl.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		serviceControl.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		serviceControl.onDetach();
	}

	private void refreshTab() {
		// The one control is shared by all types, so its data is cleared and loaded again on every
		// switch; the flag only records that the type has been visited.
		serviceControl.clearData();
		if (tabSelected.get(serviceControl.getType())) {
			tabSelected.put(serviceControl.getType(), false);
		}
		serviceControl.loadData();
	}

	@Override
	public void onTabSelected(int position, View view) {

		switch (position) {
		case 0:
			serviceControl.setType(1);
			refreshTab();
			break;
		case 1:
			serviceControl.setType(2);
			refreshTab();
			break;
		case 2:
			serviceControl.setType(3);
			refreshTab();
			break;
		default:
			break;
		}

	}

}
