/*
 * A data-loading view for a student profile. It shows, updates or details a student and sets the
 * name, school, class, phone and email texts. It also takes a text field with a notification flag,
 * photo and moment counts and a selected index, returns its avatar control, and shows or clears
 * photos.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface StudentProfileView extends IViewDataLoading {
	void showStudent(CacheStudent studentBase);

	void updateStudent(CacheStudent studentBase);

	void showStudentDetail(CacheStudent studentBase);

	void setStudentField(String text, boolean notification);

	void setPhotoCounts(int counts, int moments_counts);

	AvatarEditableControl getAvatarControl();

	void setName(String text);

	void setSelectedIndex(int index);

	void setSchool(String text);

	void setClassName(String text);

	void setPhone(String text);

	void setEmail(String text);

	void showPhotos(List<CachePhoto> photos);

	void clearPhotos();
}
