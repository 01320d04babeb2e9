/*
 * Lets the user pick a school from name-search results and returns the choice to the calling
 * activity as its result. Typing in the search panel calls onSearch, which asks the presenter to
 * load schools by name. The presenter answers through showSchools, which feeds the grid adapter.
 * Tapping a grid cell hides the keyboard, puts the chosen School in the result intent (or nothing
 * for the first cell) and finishes with RESULT_OK.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadingStringPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SchoolFilterPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.SchoolListView;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.ui.controls.panel.AutoSearchPanel;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;

import java.util.ArrayList;
import java.util.List;

public class ActCampusSchoolSearch extends ActSlidingBase<LoadingStringPresenter<SchoolListView>> implements SchoolListView,SearchPanelListener{

	AutoSearchPanel searchPanel;
	GridView gridView;
	SchoolListAdapter resultAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = null;
		// A "title" extra that is missing, null or empty falls back to the default school-search
		// title resource.
		if(intent!=null && intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
		}
		if(TextUtils.isEmpty(title)) {
			setTitleResource(R.string.campus_search_school);
		}else {
			setTitleText(title);
		}
		// The body layout must be set before initViews, because initViews looks up the search
		// panel and the grid inside it.
		setBodyLayout(R.layout.layout_school_search);
		initViews();
		setPresenter(new SchoolFilterPresenterImpl());
	}

	private void initViews() {
		searchPanel = (AutoSearchPanel) findViewById(R.id.id_loocha_base_search);
		searchPanel.setSearchHint(R.string.search_school_hint);
		searchPanel.setSearchPanelListener(this);
		gridView = (GridView) findViewById(R.id.id_loocha_base_grid);
		resultAdapter = new SchoolListAdapter(this);
		gridView.setAdapter(resultAdapter);
	}

	class SchoolListAdapter extends BaseAdapter implements View.OnClickListener{

		Context context;
		List<School> schools;
		
		public SchoolListAdapter(Context context) {
			super();
			this.context = context;
			schools = new ArrayList<School>();
		}
		
		/**
		 * With isAdd false the current list is replaced, and with true the new schools are
		 * appended. A null list still applies the clear when isAdd is false, then the grid is
		 * refreshed.
		 */
		public void updateSchools(List<School> schools,boolean isAdd) {
			if(!isAdd) {
				this.schools.clear();
			}
			if(schools!=null)
			this.schools.addAll(schools);
			this.notifyDataSetChanged();
		}
		
		// position 0 is the "no limit" entry, schools follow it
		@Override
		public int getCount() {
			return schools.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if(position == 0){
				return null;
			}
			return schools.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SchoolItemHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_school_items, null);
				holder = new SchoolItemHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.id_text);
				convertView.setTag(holder);
			}else {
				holder = (SchoolItemHolder) convertView.getTag();
			}
			// Position 0, or any position past the list, shows the "no limit" text. For example,
			// with two schools, positions 1 and 2 show their names.
			if(position > 0 && schools.size() > (position - 1)){
				holder.nameView.setText(schools.get(position -1).name);
			}else {
				holder.nameView.setText(getResources().getString(R.string.str_search_not_limit));
			}
			// The row's position is stored under a keyed tag so onClick can tell which school the
			// cell holds. The plain tag is already taken by the holder.
			convertView.setTag(R.id.id_cache_element, position);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.id_cache_element);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(searchPanel.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			// Position 0 gives an intent with no "school" extra, which the caller receives as
			// RESULT_OK without a school. For example, position 2 of [A, B] returns B.
			if(position>0 && position - 1 < schools.size()) {
				intent.putExtra("school", schools.get(position - 1));
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		
		class SchoolItemHolder{
			TextView nameView;
		}
		
	}


	@Override
	public void onSearch(String schoolName) {
		getPresenter().loadByName(schoolName);
	}

	@Override
	public void showSchools(List<School> data, boolean append) {
		// A null result is ignored, leaving the empty text and the current list as they are. Any
		// non-null list, even an empty one, hides the empty text.
		if(data != null){
			findViewById(R.id.id_loocha_list_empty_text).setVisibility(View.GONE);
			resultAdapter.updateSchools(data,append);
		}
	}
}
