/*
 * Shows a student's business card. onCreate sets the layout, looks up every field view, hides the
 * online icon and the send/cancel buttons, and then installs StudentInfoPresenterImpl. The
 * presenter delivers the data through the CampusProfileView callback bindStudent. bindStudent
 * hides the loading area and fills name, avatar, sex, birthday, constellation, birthplace, school
 * details and phone numbers, plus the creation time when the ad version is running.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimplePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.StudentInfoPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.CampusProfileView;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 名片界面
 */
@ActivityConfig(needLogin = true)
public class ActCampusProfile extends ActSlidingBase<SimplePresenter<CampusProfileView>> implements CampusProfileView {

	LoadableImageView avatarView;
	ImageView onlineIcon;

	TextView nameView;
	ImageView sexIcon;

	TextView birthdayView;
	TextView constellationView;

	TextView addressView;
	TextView collegeView;
	TextView collegeYearView;
	TextView collegeFacultyView;
	TextView collegeFacultyClassView;
	TextView createTimeView;
	TextView loginMobileView;

	String mobileNumber;
	TextView mobileView;
	View mobileIconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, because they all look up
		// views in this layout.
		setBodyLayout(R.layout.layout_campus_student_profile);
		setTitleResource(R.string.profile_business_card);

		avatarView = (LoadableImageView) findViewById(R.id.id_loocha_item_avatar);
		onlineIcon = (ImageView) findViewById(R.id.id_loocha_item_avatar_online);

		// The online marker is never shown on this card.
		onlineIcon.setVisibility(View.GONE);

		nameView = (TextView) findViewById(R.id.id_loocha_item_name);
		sexIcon = (ImageView) findViewById(R.id.id_loocha_item_sex);
		birthdayView = (TextView) findViewById(R.id.id_loocha_item_birthday);
		constellationView = (TextView) findViewById(R.id.id_loocha_item_constellation);
		addressView = (TextView) findViewById(R.id.id_loocha_item_address);
		collegeView = (TextView) findViewById(R.id.id_loocha_item_college);
		collegeYearView = (TextView) findViewById(R.id.id_loocha_item_college_year);
		collegeFacultyView = (TextView) findViewById(R.id.id_loocha_item_college_faculty);
		collegeFacultyClassView = (TextView) findViewById(R.id.id_loocha_item_college_faculty_class);
		mobileView = (TextView) findViewById(R.id.id_loocha_item_mobile);
		mobileIconView = findViewById(R.id.id_loocha_item_mobile_icon);
		createTimeView = (TextView) findViewById(R.id.id_loocha_item_profile_create_time);
		loginMobileView = (TextView) this.findViewById(R.id.id_login_mobile_tv);
		// the layout's accept/add buttons are the friend profile's: one's own card has none
		findViewById(R.id.id_campus_send_btn).setVisibility(View.GONE);
		findViewById(R.id.id_campus_cancel_btn).setVisibility(View.GONE);

		// The presenter is set only after every view field has been assigned, because bindStudent
		// uses those fields.
		setPresenter(new StudentInfoPresenterImpl());
	}

	@Override
	public void bindStudent(CacheStudent student) {
		findViewById(R.id.id_campus_loading_area).setVisibility(View.GONE);
		// When school_year is empty, year stays "" and collegeYearView is cleared. It never shows
		// the suffix without a number.
		String year = "";
		if (!TextUtils.isEmpty(student.school_year)) {
			year = getString(R.string.year_suffix, student.school_year);
		}
		nameView.setText(student.getCacheUser().getDisplayName());
		avatarView.load(student.avatar);

		sexIcon.setVisibility(View.VISIBLE);
		// 1: male, 2: female
		if (1 == student.gender) {
			sexIcon.setImageResource(R.drawable.ic_sex_m);
		} else if (2 == student.gender) {
			sexIcon.setImageResource(R.drawable.ic_sex_w);
		} else {
			// Any gender other than 1 or 2 hides the icon with INVISIBLE, which keeps its space in
			// the row.
			sexIcon.setVisibility(View.INVISIBLE);
		}

		Constellation con = null;
		// A birthday of 0 counts as unset. The date text is left alone, and the constellation
		// falls back to the stored index below.
		if (student.getBirthday() != 0) {
			birthdayView.setText(DateUtil.formatWithPattern(student.getBirthday(), "yyyy/MM/dd"));
			con = Constellation.fromTimeMillis(student.getBirthday());
		}
		// This fallback runs only when the birthday gave no constellation. The index is turned
		// into a string and parsed back. A NumberFormatException is swallowed, which leaves con
		// null and the constellation view unchanged.
		if (con == null && student.constellation != null) {
			try {
				con = Constellation.fromIndex(Integer.parseInt(student.constellation.getIndex() + ""));
			} catch (NumberFormatException e) {
			}
		}
		if (con != null) {
			constellationView.setText(con.getName());
		}

		// The address is built as "province city". For province "A" and city "B" it is "A B". With
		// only a province it is "A " with a trailing space, and with neither it is "".
		String address = "";
		if (!TextUtils.isEmpty(student.birth_province)) {
			address = student.birth_province + " ";
		}
		if (!TextUtils.isEmpty(student.birth_city)) {
			address += student.birth_city;
		}
		addressView.setText(address);

		collegeView.setText(student.school);
		collegeYearView.setText(year);
		// Faculty is written only for college education types; otherwise the view keeps whatever
		// text it already had.
		if (School.isCollege(student.topEduType)) {
			collegeFacultyView.setText(student.faculty);
		}
		collegeFacultyClassView.setText(student.school_class);

		mobileNumber = student.mobile;
		// With no mobile number the icon is hidden and mobileView is not written.
		if (TextUtils.isEmpty(this.mobileNumber)) {
			mobileIconView.setVisibility(View.GONE);
		} else {
			mobileIconView.setVisibility(View.VISIBLE);
			mobileView.setText(mobileNumber);
		}
		this.loginMobileView.setText(student.loginMobile);
		View createTimeSection = this.findViewById(R.id.id_loocha_item_create_time_section);
		// The creation time is only shown in the ad version. "HH" prints hours 0–23, so midnight
		// reads as 00.
		if (LoochaNavigation.isAdVersion()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			this.createTimeView.setText(sdf.format(new Date(student.getTime())));
			createTimeSection.setVisibility(View.VISIBLE);
		} else {
			createTimeSection.setVisibility(View.GONE);
		}
	}
}
