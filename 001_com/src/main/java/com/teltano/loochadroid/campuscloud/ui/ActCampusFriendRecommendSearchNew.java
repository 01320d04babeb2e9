/*
 * Search-filter screen for finding friends, with three parts. Three mutually exclusive buttons
 * pass 0, 1 or 2 to the presenter. Two expandable tree menus pick a province or city: mode 1 is
 * the location filter and mode 2 the hometown filter. A complete button asks the presenter to
 * reload. The activity is the presenter's view: once the presenter delivers provinces through
 * showProvinces, both menus are filled and given listeners that report picks back to the
 * presenter. showCities later fills the sub-list of whichever menu the mode names. Choosing a city
 * or a special entry collapses its menu by simulating a click on the menu's row header.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.LoochaButton;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CityPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusSearchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CityProvinceView;
import com.teltano.loochadroid.campuscloud.ui.view.TreeMenuView;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;

import java.util.List;

public class ActCampusFriendRecommendSearchNew extends
		ActSlidingBase<CityPresenter<CityProvinceView>> implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,CityProvinceView {

	LoochaButton sexAnyButton;
	LoochaButton sexManButton;
	LoochaButton sexWomanButton;
	LoochaButton completeButton;
	RelativeLayout locationLayout;
	RelativeLayout schoolSearchLayout;
	RelativeLayout homeLayout;
	TextView locationAddressText;
	TextView schoolProfileText;
	TextView hometownText;
	TreeMenuView locationListMenu;
	TreeMenuView homeListMenu;
	ImageView locationArrowImage;
	ImageView homeArrowImage;
	/**
	 * Starts at 0 and is handed to removeCity when the complete button is pressed.
	 */
	private int searchMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText((CharSequence)this.getResources().getString(R.string.str_add_friend_exact));
		setBodyLayout(R.layout.layout_campus_friend_search);
		// Views are bound before the presenter is attached; the view callbacks below dereference
		// these fields and would hit null if called before initViews.
		initViews();
		this.setPresenter(new CampusSearchPresenter());
	}

	private void initViews(){
		this.sexAnyButton = (LoochaButton) this.findViewById(R.id.id_reget_sex);
		this.sexWomanButton  = (LoochaButton) this.findViewById(R.id.id_sex_woman);
		this.sexManButton  = (LoochaButton) this.findViewById(R.id.id_sex_man);
		this.sexAnyButton.setOnCheckedChangeListener(this);
		this.sexWomanButton.setOnCheckedChangeListener(this);
		this.sexManButton.setOnCheckedChangeListener(this);
		this.locationAddressText = (TextView) this.findViewById(R.id.id_location_address);
		this.schoolProfileText = (TextView) this.findViewById(R.id.id_school_profile);
		this.hometownText = (TextView) this.findViewById(R.id.id_hometown);
		this.completeButton = (LoochaButton) this.findViewById(R.id.id_complete);
		this.locationLayout = (RelativeLayout) this.findViewById(R.id.id_location);
		this.schoolSearchLayout = (RelativeLayout) this.findViewById(R.id.id_search_school);
		this.homeLayout = (RelativeLayout) this.findViewById(R.id.id_home);
		this.locationListMenu = (TreeMenuView) this.findViewById(R.id.id_location_list);
		this.homeListMenu = (TreeMenuView) this.findViewById(R.id.id_home_list);
		this.locationArrowImage = (ImageView) this.findViewById(R.id.id_image1);
		this.homeArrowImage = (ImageView) this.findViewById(R.id.id_image3);
		this.completeButton.setOnClickListener(this);
		this.locationLayout.setOnClickListener(this);
		this.schoolSearchLayout.setOnClickListener(this);
		this.homeLayout.setOnClickListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checks are handled. If the unchecks made inside each case fire this listener again,
		// they arrive with isChecked false and are ignored, so the three buttons act as a radio
		// group without recursing.
		if (isChecked)
		{
			switch (buttonView.getId())
			{
				case R.id.id_reget_sex:
					this.sexWomanButton.setChecked(false);
					this.sexManButton.setChecked(false);
					// Example: checking the man button unchecks the other two and passes 1; the
					// any-sex button passes 0 and the woman button 2.
					this.getPresenter().selectProvince(0);
					break;
				case R.id.id_sex_man:
					this.sexWomanButton.setChecked(false);
					this.sexAnyButton.setChecked(false);
					this.getPresenter().selectProvince(1);
					break;
				case R.id.id_sex_woman:
					this.sexAnyButton.setChecked(false);
					this.sexManButton.setChecked(false);
					this.getPresenter().selectProvince(2);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_location:
			// A visible menu collapses and gets the ic_main_live_more arrow, a hidden one expands
			// with ic_other_tags_fang; performClick from the tree listeners reuses this branch to
			// close the menu after a pick.
			if (this.locationListMenu.getVisibility() == View.VISIBLE){
				this.locationListMenu.setVisibility(View.GONE);
				this.locationArrowImage.setImageResource(R.drawable.ic_main_live_more);
			}else{
				this.locationArrowImage.setImageResource(R.drawable.ic_other_tags_fang);
				this.locationListMenu.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.id_search_school:
			this.getPresenter().clear();
			break;
		case R.id.id_home:
			if (this.homeListMenu.getVisibility() == View.VISIBLE){
				this.homeListMenu.setVisibility(View.GONE);
				this.homeArrowImage.setImageResource(R.drawable.ic_main_live_more);
			}else{
				this.homeArrowImage.setImageResource(R.drawable.ic_other_tags_fang);
				this.homeListMenu.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.id_complete:
			// removeCity runs before reload, so whatever it changes is already in place when the
			// reload starts.
			this.getPresenter().removeCity(this.searchMode);
			this.getPresenter().reload();
			break;
		default:
			break;
		}
	}

	@Override
	public void showMessage(String message) {
		// A null or empty message shows the "not limited" string; the location listeners call this
		// with null to reset the school label whenever the location filter changes.
		this.schoolProfileText.setText(TextUtils.isEmpty(message) ? getResources().getString(R.string.str_search_not_limit) : message);
	}

	@Override
	public void showProvinces(List<Province> list) {
		// Both menus get the same province list, but only the hometown menu has
		// setShowSubNone(false).
		this.homeListMenu.setShowSubNone(false);
		this.locationListMenu.setProvinces(list, false);
		this.homeListMenu.setProvinces(list,false);
		this.locationListMenu.setTreeSelectListener(new TreeMenuView.OnTreeSelectListener() {
			@Override
			public void onItemSelected(Object item) {
				// A province pick passes mode 1 to the presenter, records the province and clears
				// any city, then shows the province name and resets the school label. The menu
				// stays open so a city can still be chosen.
				if (item instanceof Province){
					getPresenter().selectProvinceItem(1, (Province)item);
					getPresenter().removeProvince(1, (Province)item);
					getPresenter().selectCity(1, null);
					locationAddressText.setText(((Province)item).name);
					showMessage(null);
					getPresenter().showMessage(null);
				}else if(item instanceof City){
					locationAddressText.setText(((City)item).name);
					getPresenter().selectCity(1, (City)item);
					showMessage(null);
					getPresenter().showMessage(null);
					// Simulated header click runs onClick, which finds the menu visible and
					// collapses it.
					locationLayout.performClick();
				}
			}

			@Override
			public void onSpecialSelected(int position) {
				getPresenter().selectCity(1, null);
				if (position == 2){
					Province selectItem = locationListMenu.getSelectProvince();
					locationAddressText.setText(selectItem != null ? selectItem.name : getResources().getString(R.string.str_search_not_limit));
				}else{
					locationAddressText.setText(getResources().getString(R.string.str_search_not_limit));
					getPresenter().removeProvince(1,null);
				}
				showMessage(null);
				getPresenter().showMessage(null);
				locationLayout.performClick();
			}
		});
		this.homeListMenu.setTreeSelectListener(new TreeMenuView.OnTreeSelectListener() {
			@Override
			public void onItemSelected(Object item) {
				// Mirrors the location menu with mode 2, but a province pick leaves hometownText
				// unchanged and does not reset the school label.
				if (item instanceof Province){
					getPresenter().selectProvinceItem(2,(Province)item);
					getPresenter().removeProvince(2, (Province)item);
				}else if(item instanceof City){
					hometownText.setText(((City)item).name);
					getPresenter().selectCity(2, (City) item);
					homeLayout.performClick();
				}
			}

			@Override
			public void onSpecialSelected(int position) {
				getPresenter().selectCity(2, null);
				if (position == 2){
					Province selectItem = homeListMenu.getSelectProvince();
					hometownText.setText(selectItem != null ? selectItem.name : getResources().getString(R.string.str_search_not_limit));
				}else{
					hometownText.setText(getResources().getString(R.string.str_search_not_limit));
					getPresenter().removeProvince(2,null);
				}
				homeLayout.performClick();
			}
		});
	}

	@Override
	public void showCities(int mode, List<City> list) {
		// Modes other than 1 or 2 are ignored.
		if (mode == 1)
			locationListMenu.setCities(list, false);
		else if (mode == 2)
			homeListMenu.setCities(list, false);
	}

}
