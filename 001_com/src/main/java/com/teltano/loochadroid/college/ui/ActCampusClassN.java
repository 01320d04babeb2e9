/*
 * Turns the class page into a page for one named class. It does this by overriding the fragment's
 * group category code and the way it reads the profile. The profile also supplies a class name,
 * which is shown in the class label and added as the last tag.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusClassN extends ActCampusClass {

	@Override
	protected Fragment createFragment() {
		return new ClassNFragment();
	}
	
	public static class ClassNFragment extends ClassFragment{

		@Override
		protected String getCategoryCode() {
			// Code 202 makes the group lookup match the class-level group instead of the base code
			// 201.
			return String.valueOf(202);
		}

		/**
		 * The tags follow the parent order with the class name added last; for example, a college
		 * type gives school, faculty, year, class, and a non-college type gives school, year,
		 * class.
		 */
		@Override
		protected void loadPreferences() {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
			year = sharedPreferences.getString("_college_year", "");
			college = sharedPreferences.getString("_college", "");
			faculty = sharedPreferences.getString("_college_faculty","");
			topEduType = sharedPreferences.getInt("_top_edu_type",topEduType);
			String clazz = sharedPreferences.getString("_college_faculty_class", "");
			yearView.setText(StringUtils.isEmpty(year)?"":getActivity().getString(R.string.class_year, year));
			collegeView.setText(college);
			facultyView.setText(faculty);
			// A missing class name leaves only the my_class label followed by a space.
			classView.setText(getString(R.string.my_class) + " " + clazz);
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
			tags.add(clazz);
		}		
	}
}
