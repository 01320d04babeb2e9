/*
 * Header for a school page that routes taps on its child views to actions and reports each tap as
 * a tab selection. It can start the post callback, open a web-link activity for the user's
 * university or for an app entry, rebuild the user's own school from CollegeConfig, or start
 * province selection. When province selection comes from a popup menu choice, a school-level
 * switchType is chosen first. Every click then goes through notifyTabSelected, which records the
 * id only when the TabSelectedListener accepts it.
 */
package com.teltano.loochadroid.college.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.college.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.SchoolAppInfo;
import com.teltano.loochadroid.ui.view.RelativePositionPopupMenu;

public class SchoolInfoHeaderView extends RelativeLayout implements View.OnClickListener, SelectPopupView.SelectPopupListener, RelativePositionPopupMenu.OnMenuItemClickListener {
    private LinearLayout itemContainer;
    private int switchType;
    Province province;
    City city;
    private School school;
    private View postView;

    public interface PostClickListener {
        void onPostClick();
    }

    public interface TabSelectedListener {
        boolean shouldSelectTab(int tabId);
    }

    private TabSelectedListener tabSelectedListener;
    private PostClickListener postClickListener;
    private View school3dView;
    private View newerView;

    public SchoolInfoHeaderView(Context context) {
        super(context);
        initViews();
    }

    public SchoolInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SchoolInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_school_info_header_view, this, true);
        postView = findViewById(R.id.id_campus_space_post);
        // The post button starts visible and stays so until a click on an unlisted view hides it.
        postView.setVisibility(VISIBLE);
        postView.setOnClickListener(this);

        itemContainer = (LinearLayout) findViewById(R.id.id_school_info_header_item_linear);

        school3dView = findViewById(R.id.id_school_3d);
        newerView = findViewById(R.id.id_school_newer);

        school3dView.setOnClickListener(this);
        newerView.setOnClickListener(this);
    }

    public void setSchool(School school) {
        this.school = school;
    }

    private void setSchoolShortName(School school) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_back_my_school) {
            School school = new School();
            // short_name is set only when a non-empty short name is stored; group id and name are
            // always copied. setSchool only stores the object.
            if (!TextUtils.isEmpty(CollegeConfig.getSchoolShortName(getContext()))) {
                school.short_name = CollegeConfig.getSchoolShortName(getContext());
            }
            school.group_id = CollegeConfig.getSchoolGroupId();
            school.name = CollegeConfig.getSchoolName(getContext());
            setSchool(school);
        } else if (view.getId() == R.id.id_temp) {
            // The clicked view's tag must hold a SchoolAppInfo; its name and link become the title
            // and URL extras.
            SchoolAppInfo schoolAppInfo = (SchoolAppInfo) view.getTag();
            Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
            intent.putExtra("title", schoolAppInfo.name);
            intent.putExtra("intent_url", schoolAppInfo.link);
            intent.putExtra("back", true);
            getContext().startActivity(intent);
        } else if (view.getId() == R.id.id_campus_space_post) {
            if (postClickListener != null) {
                postClickListener.onPostClick();
            }
        } else if (view.getId() == R.id.id_school_group) {
            openMyUniversity(getContext());
        } else if (view.getId() != R.id.id_school_newer && view.getId() != R.id.id_school_3d) {
            postView.setVisibility(GONE);
        }
        // Runs for every click, including those handled above.
        notifyTabSelected(view.getId());
    }

    private int selectedTabId;

    private void notifyTabSelected(int tabId) {
        // selectedTabId starts at 0 and changes only when the id differs from it and a listener is
        // set and accepts it.
        if (tabId != selectedTabId && tabSelectedListener != null && tabSelectedListener.shouldSelectTab(tabId)) {
            selectedTabId = tabId;
        }
    }

    public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public void setPostClickListener(PostClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    @Override
    public void onItemSelected(int itemId) {
        // Unmatched ids default to 5. Unlike onItemSelected2, the high-school id also yields 5
        // here.
        switchType = 5;
        if (R.id.id_switch_college == itemId) {
            switchType = 5;
        } else if (R.id.id_switch_secondary_school == itemId) {
            switchType = 4;
        } else if (R.id.id_switch_high_school == itemId) {
            switchType = 5;
        }
        launchProvinceSelect();
    }

    @Override
    public void onMenuOpened() {
    }

    /**
     * Province and city are cleared before a new selection starts. The context must be an
     * Activity, since the result for request code 13 is delivered to that activity.
     */
    private void launchProvinceSelect() {
        province = null;
        city = null;
        Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
        intent.putExtra("title", getResources().getString(R.string.campus_province));
        ((Activity) getContext()).startActivityForResult(intent, 13);
    }

    public static void openMyUniversity(Context context) {
        Intent intent = new Intent(context, ActCampusPkRuleLink.class);
        String defaultTitle = context.getString(R.string.my_university);
        // When a short name is stored it is formatted into the my_university_school string;
        // otherwise the plain my_university title is used.
        intent.putExtra("title", !TextUtils.isEmpty(CollegeConfig.getSchoolShortName(context)) ? context.getString(R.string.my_university_school, CollegeConfig.getSchoolShortName(context)) : defaultTitle);
        String value = CollegeConfig.getMyUniversityUrl(context);
        // Nothing is started when no URL is configured.
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra("intent_url", value);
            context.startActivity(intent);
        }
    }

    @Override
    public void onItemSelected2(int itemId) {
        // Mapping: college gives 5, secondary school 4, high school 3; any other id keeps the
        // default 5.
        switchType = 5;
        if (R.id.id_switch_college == itemId) {
            switchType = 5;
        } else if (R.id.id_switch_secondary_school == itemId) {
            switchType = 4;
        } else if (R.id.id_switch_high_school == itemId) {
            switchType = 3;
        }
        launchProvinceSelect();
    }
}
