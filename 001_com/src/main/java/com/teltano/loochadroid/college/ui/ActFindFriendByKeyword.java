/*
 * Lists students for a keyword search on a screen that requires login. The list adds a spacer
 * header and a school header with a modify link. Pulling from the bottom loads more results.
 * NearbyUserPresenterImpl drives the screen, supplying students, school text, body visibility and
 * gender. A single popup icon toggles the gender filter between the two values.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyUserView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbyUserPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.NearbyUserPresenterImpl;
import com.teltano.loochadroid.college.ui.adapter.AdapterSearchResult;
import com.teltano.loochadroid.model.server.campus.Student;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActFindFriendByKeyword extends ActSlidingPullToRefreshListView<NearbyUserPresenter<NearbyUserView>, ListView> implements NearbyUserView {
    private PullToRefreshListView listView;
    private AdapterSearchResult adapter;
    private View headView;
    private View bodyView;
    private TextView headInfoText;
    private TextView schoolNameText;
    private TextView modifySchoolText;
    /**
     * Starts at 2 until the presenter calls showGender.
     */
    private int genderType = 2;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Only pulling from the bottom is enabled, for loading the next page.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        listView = (PullToRefreshListView) (findViewById(R.id.id_list));
        ((ListView) listView.getRefreshableView()).setSelector(R.drawable.transparent);
        ((ListView) listView.getRefreshableView()).setDivider(getResources().getDrawable(R.drawable.transparent));
        ((ListView) listView.getRefreshableView()).setDividerHeight(0);
        // An empty spacer is added as the first header, above the school header.
        View topGapView = new View(this);
        topGapView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((ListView) listView.getRefreshableView()).addHeaderView(topGapView);
        ((ListView) listView.getRefreshableView()).addHeaderView(createHeadView());
        // Headers are added before setAdapter; older ListView versions reject headers added after
        // the adapter is set.
        adapter = new AdapterSearchResult(this);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_nearby_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachPresenter(new NearbyUserPresenterImpl());
    }

    @Override
    public void showStudents(List<Student> students, boolean hasNext) {
        // Appends the page to the adapter, passing along whether more pages exist.
        adapter.addStudents(students, hasNext);
    }

    @Override
    public void showText(String error) {
        // The message is shown in the title bar.
        setTitleText(error);
    }

    @Override
    public void updateReasonType(int count) {
        adapter.setReasonType(count);
    }

    @Override
    public void showGender(int gendereType) {
        // The popup holds a single icon. Type 1 shows the man icon and type 2 the woman icon,
        // while any other value leaves the popup empty.
        clearPopupItems();
        this.genderType = gendereType;
        if (gendereType == 1) {
            addPopupIconItem(R.id.id_gender_man, "", R.drawable.ic_pop_gender_man, 0);
        } else if (gendereType == 2) {
            addPopupIconItem(R.id.id_gender_woman, "", R.drawable.ic_pop_gender_woman, 0);
        }
    }

    @Override
    public void onItemSelected(int resId) {
        // Tapping the icon flips the gender. The man icon, shown for type 1, sets 2, so the woman
        // icon replaces it, and tapping that sets 1 again.
        if (resId == R.id.id_gender_man) {
            genderType = 2;
            // The presenter is told first, then the popup is rebuilt for the new value.
            getPresenter().setGender(genderType);
            showGender(genderType);
        } else if (resId == R.id.id_gender_woman) {
            genderType = 1;
            getPresenter().setGender(genderType);
            showGender(genderType);
        }
    }

    private View createHeadView() {
        headView = LayoutInflater.from(this).inflate(R.layout.layout_school_head_view, null);
        // The presenter shows or hides this part through setBodyVisibility.
        bodyView = headView.findViewById(R.id.id_body_view);
        headInfoText = (TextView) headView.findViewById(R.id.id_head_info_text);
        schoolNameText = (TextView) headView.findViewById(R.id.id_school_name);
        modifySchoolText = (TextView) headView.findViewById(R.id.id_modify_school);
        modifySchoolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the school is left entirely to the presenter.
                getPresenter().modifySchool();
            }
        });
        return headView;
    }

    @Override
    public void showSchoolInfo(String headInfo, String schoolName, String modifyText) {
        headInfoText.setText(headInfo);
        schoolNameText.setText(schoolName);
        modifySchoolText.setText(modifyText);
    }

    @Override
    public void setBodyVisibility(int visibility) {
        bodyView.setVisibility(visibility);
    }

    @Override
    public void clearResults() {
        adapter.clear();
    }
}
