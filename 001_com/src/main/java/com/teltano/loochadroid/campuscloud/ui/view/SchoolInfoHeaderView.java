/*
 * Shows a header for a school information page, with a post button, two shortcut buttons and an
 * item container. Every click goes through onClick, which acts on the view id and then offers that
 * id to a TabSelectedListener. The id is kept as the selected tab only when the listener accepts
 * it. Static openMySchoolUrl opens the user's school page from CampusSettings. onItemSelected2,
 * called from a SelectPopupView, records a school type and starts province selection for a result.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.college.ui.view.SelectPopupView;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.SchoolAppInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class SchoolInfoHeaderView extends RelativeLayout implements View.OnClickListener,SelectPopupView.SelectPopupListener{
	private LinearLayout itemContainer;
	private School school;
	private TabSelectedListener tabSelectedListener;
	private PostClickListener postClickListener;
	/**
	 * View id of the last tab the listener accepted. It starts at 0, so the first click on any
	 * real id is offered.
	 */
	private int selectedTab;
	private View postView,school3dView,newerView;
	/**
	 * Province and city picks, cleared each time province selection is opened.
	 */
	Province province;
	City city;
	/**
	 * Set to 5, 4 or 3 by onItemSelected2, according to the button chosen.
	 */
	private int schoolType;
	public SchoolInfoHeaderView(Context context) {
		super(context);
		initViews();
	}

	public SchoolInfoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SchoolInfoHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_school_info_header_view,this);
		postView = findViewById(R.id.id_campus_space_post);
		// The post button starts visible; a click on any view no branch of onClick matches hides
		// it.
		postView.setVisibility(View.VISIBLE);
		postView.setOnClickListener(this);
		itemContainer = (LinearLayout)findViewById(R.id.id_school_info_header_item_linear);
		school3dView = findViewById(R.id.id_school_3d);
		newerView = findViewById(R.id.id_school_newer);
		school3dView.setOnClickListener(this);
		newerView.setOnClickListener(this);
	}
	public void setSchool(School school){
		this.school = school;
	}
	@Override
	public void onClick(View v) {
		// Builds a School from stored settings. short_name is set only when the stored value is
		// non-empty, so an empty one leaves the new object's default.
		if(v.getId() == R.id.id_back_my_school){
			School myschool = new School();
			if(!TextUtils.isEmpty(CampusSettings.getSchoolShortName(getContext()))){
				myschool.short_name = CampusSettings.getSchoolShortName(getContext());
			}
			myschool.group_id = CampusSettings.getSchoolGroupId();
			myschool.name = CampusSettings.getCollegeName(getContext());
			setSchool(myschool);
		} else if(v.getId() == R.id.id_temp){
			// The clicked view's tag must hold a SchoolAppInfo; its name and link become the title
			// and URL of the link page, with back set to true.
			SchoolAppInfo appInfo = (SchoolAppInfo)v.getTag();
			Intent newIntent = new Intent(getContext(), ActCampusPkRuleLink.class);
			newIntent.putExtra("title", appInfo.name);
			newIntent.putExtra("intent_url",appInfo.link);
			newIntent.putExtra("back",true);
			CampusActivityManager.launchIntent(getContext(),newIntent);
		} else if(v.getId() == R.id.id_campus_space_post) {
			StatisticsAgentUtil.onEvent(getContext(), "E_13_14_1");
			if(postClickListener != null){
				postClickListener.onPostClick();
			}
		} else if(v.getId() == R.id.id_school_group){
			// Goes through openMySchoolUrl, so nothing opens when no URL is stored.
			openMySchoolUrl(getContext());
		} else if(v.getId() == R.id.id_school_newer || v.getId() == R.id.id_school_3d){

		} else {
			// Any id not matched above hides the post button; the 3d and newer buttons match an
			// empty branch, so they leave it visible.
			postView.setVisibility(GONE);
		}
		// Runs after every branch, including the empty one.
		notifyTabSelected(v.getId());
	}
	private void notifyTabSelected(int viewId) {
		// A repeat click on the selected id is ignored. With no listener, or when the listener
		// returns false, selectedTab stays unchanged.
		if(viewId != selectedTab){
			if(tabSelectedListener != null && tabSelectedListener.onTabSelected(viewId)){
				selectedTab = viewId;
			}
		}
	}

	public void setTabSelectedListener(TabSelectedListener listener){
		tabSelectedListener = listener;
	}
	public interface TabSelectedListener{
		/**
		 * called when linear tab selected.
		 * @return true if the tab can select
		 */
		public boolean onTabSelected(int resId);
	}
	public void setPostClickListener(PostClickListener listener){
		postClickListener = listener;
	}

	public interface PostClickListener {
		public void onPostClick();
	}

	private void openProvinceSelect(){
		// Clears any earlier choice, then starts province selection with request code 13. The cast
		// requires this view's context to be an Activity.
		province = null;
		city = null;
		Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
		intent.putExtra("title", getResources().getString(R.string.campus_province));
		CampusActivityManager.launchIntentForResult((Activity) getContext(),intent,13);
	}
	public static void openMySchoolUrl(Context context){
		Intent intent = new Intent(context, ActCampusPkRuleLink.class);
		String hintTitle = context.getString(R.string.my_university);
		// With no stored short name, uses the plain university title; otherwise it fills the short
		// name into the my_university_school format.
		hintTitle = TextUtils.isEmpty(CampusSettings.getSchoolShortName(context)) ? hintTitle : context.getString(R.string.my_university_school, CampusSettings.getSchoolShortName(context)) ;
		intent.putExtra("title", hintTitle);
		String url = CampusSettings.getSchoolCustomizedUrl(context);
		// Without a stored customised URL, nothing is launched.
		if(!TextUtils.isEmpty(url)){
			intent.putExtra("intent_url",url);
			CampusActivityManager.launchIntent(context,intent);
		}
	}

	@Override
	public void onItemSelected2(int buttonId) {
		// Starts at 5 and keeps it for the college button and for any unmatched id, so only the
		// secondary and high school buttons change the value.
		schoolType = 5;
		if(R.id.id_switch_college == buttonId){
			schoolType = 5;
		} else if(R.id.id_switch_secondary_school == buttonId){
			schoolType = 4;
		} else if(R.id.id_switch_high_school == buttonId){
			schoolType = 3;
		}
		openProvinceSelect();
	}
}
