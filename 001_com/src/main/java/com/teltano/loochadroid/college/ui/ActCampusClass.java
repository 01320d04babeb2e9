/*
 * Shows the user's class page from a saved campus profile: year, school and faculty labels, a set
 * of tags, and the group's space messages. The fragment reads the profile from shared preferences
 * and builds the tags from it. It then looks up the matching group on a background task. If no
 * group is found, it shows a toast, asks for the groups to be refreshed and closes the screen.
 * Once a group is found, the space messages load for it, and clicks open the group space or the
 * member list. getCategoryCode and loadPreferences are the hooks a subclass overrides for another
 * kind of class.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.appui.ActCampusClassGroupSpace;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.ui.controls.CampusSpaceMessageControl;
import com.teltano.loochadroid.ui.controls.ClassTagControl;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusClass extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// Returns a new fragment on every call, so no state is kept across calls.
		return new ClassFragment();
	}
	
	public static class ClassFragment extends Fragment implements View.OnClickListener{
		
		protected TextView yearView;
		protected TextView collegeView;
		protected TextView facultyView;
		protected TextView classView;

		protected List<String> tags;
		protected String year;
		protected String college;
		protected String faculty;
		
		/**
		 * A default school type, used only when the preference holds no "_top_edu_type" value.
		 */
		protected int topEduType = 5;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Reloads the messages on each resume so the list is current when the user comes back.
			if(spaceMessageControl!=null){
				spaceMessageControl.onResume();
				spaceMessageControl.reload();
			}
			if(tagControl!=null){
				tagControl.onResume();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			if(spaceMessageControl!=null){
				spaceMessageControl.onPause();
			}
			if(tagControl!=null){
				tagControl.onPause();
			}
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = null;
			// If inflating runs out of memory, the activity is finished and a null view is
			// returned.
			try{
				v = inflateView(inflater);
			}catch(OutOfMemoryError oom){
				oom.printStackTrace();
				getActivity().finish();
			}
			return v;
		}
		
		private View backView;	
		private CampusSpaceMessageControl spaceMessageControl;
		private Button joinButton;
		
		private ClassTagControl tagControl;
		private View membersView;
		
		private View inflateView(LayoutInflater inflater){
			View v = inflater.inflate(R.layout.layout_campus_class, null);
			backView = v.findViewById(R.id.id_campus_class_back);
			backView.setOnClickListener(this);
			yearView = (TextView)v.findViewById(R.id.id_campus_class_year);
			collegeView = (TextView)v.findViewById(R.id.id_campus_name);
			facultyView = (TextView)v.findViewById(R.id.id_campus_faculty_name);
			classView = (TextView)v.findViewById(R.id.id_campus_class_name);
			spaceMessageControl = (CampusSpaceMessageControl)v.findViewById(R.id.id_campus_class_space_message);
			// Builds the control's list right after lookup, before any listener or owner id is set.
			spaceMessageControl.onAttachContext(getActivity());
			spaceMessageControl.setOnClickListener(this);
			joinButton = (Button)v.findViewById(R.id.id_campus_join_discuss);
			joinButton.setOnClickListener(this);
			tagControl = (ClassTagControl)v.findViewById(R.id.favorite_tags);
			tagControl.initControl(getActivity());
			membersView = v.findViewById(R.id.id_group_profile_members);
			membersView.setOnClickListener(this);

			// The preferences must be loaded before the tags are set and before the task starts,
			// since both read the year, school and faculty fields.
			loadPreferences();
			refreshTags();
			
			new LoadGroupTask().execute();
			return v;
		}

		/**
		 * Builds the tags in this order: school, then faculty (only for a college type with a
		 * non-empty faculty), then year. An empty year still adds an empty tag but leaves the year
		 * label blank.
		 */
		protected void loadPreferences(){
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
			year = sharedPreferences.getString("_college_year", "");
			college = sharedPreferences.getString("_college", "");
			faculty = sharedPreferences.getString("_college_faculty","");
			faculty = sharedPreferences.getString("_college_faculty", "");
			topEduType = sharedPreferences.getInt("_top_edu_type",topEduType);
			yearView.setText(StringUtils.isEmpty(year)?"":getActivity().getString(R.string.class_year, year));
			collegeView.setText(college);
			facultyView.setText(faculty);
			tags = new ArrayList<String>();
			tags.add(college);
			if(School.isCollege(topEduType)){
				facultyView.setVisibility(View.VISIBLE);
				if(!StringUtils.isEmpty(faculty)){
					tags.add(faculty);
				}
			}else{
				facultyView.setVisibility(View.GONE);
			}
			tags.add(year);
		}

		private void refreshTags(){
			tagControl.setTags(tags);
		}
		
		private Group group;
		
		/**
		 * Queries by school, faculty, year and category code, and uses only the first row; with no
		 * cursor or no rows it returns null.
		 */
		private class LoadGroupTask extends AsyncTask<Void, Void, Group>{

			@Override
			protected Group doInBackground(Void... params) {
				Group g = null;
				Cursor cursor = GroupProcessor.getInstance().queryGroup(AppContext.getInstance(),"1",college,faculty,year,getCategoryCode());
				if(cursor!=null){
					if(cursor.moveToFirst()){
						String id = cursor.getString(cursor.getColumnIndex("_group_id"));
						String name = cursor.getString(cursor.getColumnIndex("_name"));
						String type = cursor.getString(cursor.getColumnIndex("_type"));
						g = new Group();
						g.setId(id);
						g.setName(name);
						g.setType(type);
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}
				return g;
			}

			@Override
			protected void onPostExecute(Group group) {
				onGroupLoaded(group);
			}			
		}
		
		/**
		 * Runs on the UI thread; the getActivity checks cover a fragment that has already been
		 * detached when the task finishes.
		 */
		private void onGroupLoaded(Group g){
			if(g==null){
				if(getActivity()!=null){
					Toast.makeText(getActivity(), R.string.toast_no_class_wait, Toast.LENGTH_SHORT).show();
				}
				GroupProcessor.getInstance().refreshGroups();
				if(getActivity()!=null){
					getActivity().finish();
				}
			}else{
				group = g;
				if(spaceMessageControl!=null){
					// The owner id is set only here, so the messages cannot load for the right
					// group until this point.
					spaceMessageControl.setSpaceOwnerId(group.getId());
					spaceMessageControl.reload();
				}
			}
		}

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.id_campus_class_back){
				getActivity().finish();
			}else if(v.getId()==R.id.id_campus_class_space_message
				||v.getId()==R.id.id_campus_join_discuss){
				// Clicks before the group has loaded, or for a missing group, do nothing.
				if(group!=null){ 
					Intent intent = new Intent(getActivity(), ActCampusClassGroupSpace.class);
					intent.putExtra("group_Id", group.getId());
					getActivity().startActivity(intent);
				}
			}else if(v.getId()==R.id.id_group_profile_members){
				if(group!=null){
					Intent intent = new Intent(getActivity(), ActCampusGroupMember.class);
					intent.putExtra("group", group);
					intent.putExtra("title", getString(R.string.class_member));
					getActivity().startActivity(intent);
				}
			}
		}
		
		/**
		 * Code 201 selects the grade-level group; ClassNFragment overrides it with 202.
		 */
		protected String getCategoryCode(){
			return String.valueOf(201);
		}
		
		@Override
		public void onDestroy() {
			// The control is released before the fragment's own teardown.
			if(spaceMessageControl!=null){
				spaceMessageControl.onDestroy();
			}
			super.onDestroy();
		}
	}
}
