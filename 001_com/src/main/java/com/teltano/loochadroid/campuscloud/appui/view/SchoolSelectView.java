/*
 * Lets the user pick a school by typing its name. A text watcher keeps the search panels, the
 * delete button and the next button in step with the text, and sends any entry that doesn't match
 * the chosen school to the presenter through setCity. The presenter fills two lists: a plain one,
 * and a search one whose last row is an empty school shown as a no-result entry. Tapping a row
 * hands it to the presenter's updateSchool. A school counts as chosen only while selectSchool has
 * stored its id and the field still holds exactly the stored name.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;
import java.util.List;

public class SchoolSelectView extends AccountBaseView<TypedPresenter,CacheStudent> {
	EditText searchInput;
	/**
	 * Id of the chosen school; empty means none. It is cleared only when the field is emptied, but
	 * next stays disabled whenever the text differs from searchKeyword.
	 */
	private String selectedSchoolId = "";
	/**
	 * Name that selectSchool wrote into the field. The watcher compares the text against it to
	 * tell a chosen school from a new search.
	 */
	private String searchKeyword = "";
	LinearLayout searchTitleLayout;
	RelativeLayout searchResultLayout;
	PullToRefreshListView schoolListView;
	PullToRefreshListView searchListView;
	SchoolAdapter schoolAdapter;
	SchoolAdapter searchAdapter;
	View nextButton;
	ImageView deleteButton;
	public SchoolSelectView(Context context,TypedPresenter presenter) {
		super(context,presenter);
	}

	@Override
	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_register_school_select, this);
		initViews();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.id_next){
			// Next does nothing until a school id is held. Once one is, it hides the keyboard and
			// asks the presenter to enable tab 3.
			if(!TextUtils.isEmpty(selectedSchoolId)) {
				hideKeyboard();
				getPresenter().setTabEnabled(3, true);
			}
		}else if(v.getId()==R.id.id_delete_register_2){
			// setText triggers the watcher's empty-text branch, which already clears the id and
			// shows the title panel.
			searchInput.setText("");
			selectedSchoolId = "";
		}
		else if(v.getId()==R.id.id_school_search_another){
			getPresenter().setColumn(v.getId());
		}else if (v.getId()==R.id.id_setting){
			Intent panelIntent = new Intent();
			panelIntent
					.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Opens the system location settings with request code 1. The cast needs the context
			// to be an Activity.
			CampusActivityManager.launchIntentForResult((Activity) getContext(), panelIntent, 1);
		}else{
			super.onClick(v);
		}
	}

	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	@Override
	public void setElement(CacheStudent student) {
		super.setElement(student);
		// Restores an earlier choice only when the student has both a server id and a school name.
		if(student!=null && !TextUtils.isEmpty(student.school_server_id) && !TextUtils.isEmpty(student.school)){
			selectSchool(student.school,student.school_server_id);
		}
	}

	private void initViews(){
		searchInput = (EditText) findViewById(R.id.id_search);
		searchTitleLayout = (LinearLayout)findViewById(R.id.id_search_title);
		searchResultLayout = (RelativeLayout)findViewById(R.id.id_school_search_result);
		deleteButton = (ImageView)findViewById(R.id.id_delete_register_2);
		deleteButton.setOnClickListener(this);
		nextButton = findViewById(R.id.id_next);
		nextButton.setOnClickListener(this);
		schoolListView = (PullToRefreshListView) findViewById(R.id.id_list);
		schoolListView.setMode(PullToRefreshBase.Mode.DISABLED);
		schoolAdapter = new SchoolAdapter(getContext());
		schoolListView.setAdapter(schoolAdapter);
		searchListView = (PullToRefreshListView) findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
		searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
		searchAdapter = new SchoolAdapter(getContext());
		searchListView.setAdapter(searchAdapter);

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After selectSchool("X", "7"), the text equals "X" and an id is held, so the
				// panels hide and next is enabled. Typing one more letter makes the text differ:
				// next is disabled, the result panel shows and the new text goes to setCity.
				// Deleting everything hides the delete button, drops the id and shows the title
				// panel.
				if((!TextUtils.isEmpty(selectedSchoolId)) && (TextUtils.equals(searchKeyword, searchInput.getText().toString()))){
					deleteButton.setVisibility(View.VISIBLE);
					hideSearchPanels();
					nextButton.setEnabled(true);
				}else {
					nextButton.setEnabled(false);
					if(TextUtils.isEmpty(searchInput.getText().toString())){
						deleteButton.setVisibility(View.INVISIBLE);
						selectedSchoolId = "";
						showSearchTitle();
					}else{
						deleteButton.setVisibility(View.VISIBLE);
						showSearchResult();
					}
					getPresenter().setCity(searchInput.getText().toString());
				}
			}
		});
	}

	public void selectSchool(String schoolName,String schoolId){
		// Both fields are set before setText, so the watcher that setText fires already sees the
		// match and takes the selected branch. The cursor then goes to the end of the name.
		selectedSchoolId = schoolId;
		searchKeyword = schoolName;
		searchInput.setText(schoolName);
		searchInput.setSelection(searchInput.length());
		nextButton.setEnabled(true);
		hideSearchPanels();
	}

	public void hideSearchPanels(){
		searchTitleLayout.setVisibility(View.INVISIBLE );
		searchResultLayout.setVisibility(View.INVISIBLE );
	}

	public void showSearchResult(){
		searchTitleLayout.setVisibility(View.INVISIBLE );
		searchResultLayout.setVisibility(View.VISIBLE );
	}

	public void showSearchTitle(){
		searchTitleLayout.setVisibility(View.VISIBLE );
		searchResultLayout.setVisibility(View.INVISIBLE );
	}

	public void showSchools(List<SchoolNew> schools,boolean cached){
		schoolAdapter.updateSchools(schools,cached);
	}

	public void showSearchSchools(List<SchoolNew> schools,boolean cached){
		// Adds an empty SchoolNew to the caller's own list. The search adapter's last row is then
		// the no-result entry, and the list is never empty when updateSchools checks it.
		schools.add(new SchoolNew());
		searchAdapter.updateSchools(schools,cached);
	}



	class SchoolAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;
		List<SchoolNew> schools;

		public SchoolAdapter(Context context) {
			this.context = context;
			this.schools = new ArrayList<>();
		}

		/**
		 * A null or empty list is ignored, even when append is false, so the old rows stay.
		 * Otherwise false replaces the rows and true adds to them: 3 existing rows plus 2 new
		 * gives 2 or 5.
		 */
		public void updateSchools(List<SchoolNew> schools,boolean append){
			if(schools != null && !schools.isEmpty()){
				if(!append){
					this.schools.clear();
				}
				this.schools.addAll(schools);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return schools.size();
		}

		@Override
		public Object getItem(int position) {
			return schools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_school_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.id_item_body);
				holder.exitIcon = (ImageView)convertView.findViewById(R.id.id_goto_exit);
				convertView.setTag(holder);
				convertView.setOnClickListener(this);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			SchoolNew school_ = (SchoolNew)getItem(position);
			// Only the last row can become the no-result row, and only when its name is empty. A
			// named last row gets the normal drawable, and every other row gets a plain background
			// color.
			if(position==getCount()-1){
				if(TextUtils.isEmpty(school_.schoolName)) {
					holder.nameView.setText(buildNoResultText());
					convertView.setBackgroundResource(R.drawable.bg_school_listview_item);
					holder.exitIcon.setVisibility(View.VISIBLE);
				}else{
					holder.nameView.setText(highlightSchoolName(school_));
					convertView.setBackgroundResource(R.drawable.bg_school_listview_item_normal);
					holder.exitIcon.setVisibility(View.GONE);
				}
			}else {
				holder.nameView.setText(highlightSchoolName(school_));
				convertView.setBackgroundColor(getResources().getColor(R.color.shcool_searched_background_normal));
				holder.exitIcon.setVisibility(View.GONE);
			}
			// The school and its position are kept as tags, so the one shared click listener can
			// tell which row was tapped even after views are recycled.
			convertView.setTag(R.id.id_text, school_);
			convertView.setTag(R.id.id_position,position);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			SchoolNew school_ = (SchoolNew)v.getTag(R.id.id_text);
			Integer position = (Integer)v.getTag(R.id.id_position);
			// The first argument tells the presenter whether the tapped row is the last one. With
			// 4 rows, position 3 gives true, and in the search list that row is the no-result
			// entry.
			getPresenter().updateSchool(getCount() == position +1,school_);
		}

		class ViewHolder{
			TextView nameView;
			ImageView exitIcon;
		}
		private SpannableStringBuilder highlightSchoolName(SchoolNew school_){
			// Colors the whole name, then adds a lighter one-character span at each index in the
			// comma-separated locate string; "0,2" lightens characters 0 and 2. A non-numeric
			// entry makes parseInt throw, and an index past the end of the name makes setSpan
			// throw.
			SpannableStringBuilder schoolName = new SpannableStringBuilder(school_.schoolName);
			schoolName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shcool_searched)), 0, school_.schoolName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			if(school_.locate!=null){
				String[] locates = school_.locate.split(",");
				for (int i=0;i<locates.length;i++){
					schoolName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shcool_searched_light)), Integer.parseInt(locates[i]), Integer.parseInt(locates[i])+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			return schoolName;
		}
		private SpannableStringBuilder buildNoResultText(){
			// The message is two strings joined together. The first keeps the normal search color,
			// and the second, from its first character to its end, is red.
			String noResult = getResources().getString(R.string.school_search_nouse)+ getResources().getString(R.string.school_search_nouse2);
			SpannableStringBuilder schoolName = new SpannableStringBuilder((noResult));
			schoolName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shcool_searched)), 0, getResources().getString(R.string.school_search_nouse).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			schoolName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shcool_searched_red)), getResources().getString(R.string.school_search_nouse).length(), getResources().getString(R.string.school_search_nouse).length()+getResources().getString(R.string.school_search_nouse2).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			return schoolName;
		}
	}
}
