/*
 * Shows students found by a keyword search in a pull-to-refresh list, with a school header above
 * the rows and a gender icon in the popup menu. StudentSearchPresenter drives the screen through
 * the RecommendStudentView callbacks. showCursor fills the adapter, setRecommendKeyword sets the
 * title, showRecommendFilter fills the header texts, setRecommendPage shows or hides the header
 * body, and setRecommendCount picks the gender icon. Selecting the icon flips the gender and asks
 * the presenter to search again. The modify-school link calls refresh.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.StudentSearchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendStudentView;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActFindFriendByKeyword extends ActSlidingPullToRefreshListView<RefreshPresenter<RecommendStudentView>, ListView> implements RecommendStudentView {

	private PullToRefreshListView listView;
	private SearchFriendCommonAdapter adapter;
	private View headerView;
	private View bodyView;
	private TextView headInfoView;
	private TextView schoolNameView;
	private TextView modifySchoolView;
	/**
	 * 1 pairs with the man icon and 2 with the woman icon. The screen starts with 2.
	 */
	private int gender = 2;
	String pageName;
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Pulling works only at the end of the list, to load more rows.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}
	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		// When present, the page_name extra replaces the base name returned by getPageName.
		if(getIntent() != null && getIntent().hasExtra("page_name")){
			pageName = getIntent().getStringExtra("page_name");
		}
		listView = (PullToRefreshListView) findViewById(R.id.id_list);
		listView.getRefreshableView().setSelector(R.drawable.transparent);
		// With a transparent divider of zero height and a transparent selector, rows sit flush and
		// show no pressed highlight.
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
		listView.getRefreshableView().setDividerHeight(0);
		View view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.getRefreshableView().addHeaderView(view);
		// The school header goes after an empty wrap-content header, so it is the second header in
		// the list.
		listView.getRefreshableView().addHeaderView(createSchoolHeaderView());
		adapter = new SearchFriendCommonAdapter(this);
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void setRecommendCount(int gender) {
		clearPopupItems();          
		this.gender = gender;
		if(gender == 1){
			addPopupIconItem(R.id.id_gender_man,"",R.drawable.ic_pop_gender_man,0);
		}else if(gender == 2){
			addPopupIconItem(R.id.id_gender_woman,"",R.drawable.ic_pop_gender_woman,0);
		}
	}

	@Override
	public void onItemSelected(int id) {
		// tapping the current gender icon switches to the other gender
		if(id == R.id.id_gender_man){
			gender = 2;
			getPresenter().selectIndex(gender);
			setRecommendCount(gender);
		}else if(id == R.id.id_gender_woman){
			gender = 1;
			getPresenter().selectIndex(gender);
			setRecommendCount(gender);
		}
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_nearby_user;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPresenter(new StudentSearchPresenter());
	}

	@Override
	public void showCursor(List<RecommendStudent> result, boolean more) {
		// The more flag goes to the adapter together with the rows.
		adapter.setItems(result,more);
		
	}
	@Override
	public void setRecommendKeyword(String school) {
		setTitleText(school);
		
	}
	private View createSchoolHeaderView(){
		headerView = LayoutInflater.from(this).inflate(R.layout.layout_school_head_view, null);
		bodyView = headerView.findViewById(R.id.id_body_view);
		headInfoView = (TextView) headerView.findViewById(R.id.id_head_info_text);
		schoolNameView = (TextView) headerView.findViewById(R.id.id_school_name);
		modifySchoolView = (TextView) headerView.findViewById(R.id.id_modify_school);
		modifySchoolView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPresenter().refresh();
			}
		});
		return headerView;
	}
	@Override
	public void showRecommendFilter(String topText, String schoolname,String buttonText) {
        if(!TextUtils.isEmpty(topText)) {
            headInfoView.setText(topText);
        }
        if(!TextUtils.isEmpty(schoolname)) {
            schoolNameView.setText(schoolname);
        }
        if(!TextUtils.isEmpty(buttonText)) {
            modifySchoolView.setText(buttonText);
        }
	}
	@Override
	public void setRecommendPage(int visibility) {
		bodyView.setVisibility(visibility);
	}
	@Override
	public void clearRecommend() {
		adapter.clear();
	}
	@Override
	public String getPageName() {
		return TextUtils.isEmpty(pageName) ? super.getPageName() : pageName;
	}
}
