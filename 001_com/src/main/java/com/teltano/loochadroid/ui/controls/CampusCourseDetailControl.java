/*
 * Panel showing one course's text and a delete button. initView inflates the layout into this view
 * and wires the button, so it must run before setUserCourseInfo, whose name update looks up
 * id_item_name in that layout. Delete sends the held course to UploadManager.deleteContents as a
 * one-element list and shows a loading dialog until the listener's onResult.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CampusCourseDetailControl extends RelativeLayout {

	private UserCourseInfo courseInfo;
	private LoadingDialog progressDialog;

	public CampusCourseDetailControl(Context context) {
		super(context);
	}

	public CampusCourseDetailControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(Context context) {

		LayoutInflater.from(context).inflate(getInflateLayout(), this, true);

		findViewById(R.id.id_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog is dismissed only in onResult; progress updates are
				// ignored.
				getCreateProgressDialg().show();
				List<UserCourseInfo> listCourseInfo = new ArrayList<UserCourseInfo>();
				listCourseInfo.add(courseInfo);
				UploadManager.getInstance().deleteContents((List) listCourseInfo, new UploadListener() {
					@Override
					public void onResult(int count) {
						getCreateProgressDialg().dismiss();
					}

					@Override
					public void onProgress(int progress) {

					}
				});

			}
		});
	}

	/**
	 * A subclass may return another layout, but that layout must still contain id_delete and
	 * id_item_name.
	 */
	public int getInflateLayout() {
		return R.layout.layout_campus_course_detail;
	}

	private LoadingDialog getCreateProgressDialg() {
		// Created on first use and then reused, so show and dismiss act on the same dialog.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getContext());
			progressDialog.setTitle(R.string.menu_dialog_default_title);
			progressDialog.setMessageRes(R.string.course_delete_ing);
		}
		return progressDialog;
	}

	public void setUserCourseInfo(UserCourseInfo courseInfo) {
		this.courseInfo = courseInfo;
		updateNameText();
	}

	public void updateNameText() {
		TextView tv = (TextView) findViewById(R.id.id_item_name);
		// Shows courseInfo.toString(), so courseInfo must be non-null here.
		tv.setText(courseInfo.toString());
	}
}
