/*
 * Lets the user pick a day column and a range of class rows in a SelectTableControl, then returns
 * them to the caller. The table has rows 1 to 12 and columns from the day_array resource. It can
 * be preselected from the intent's day and classes extras. The complete button returns the chosen
 * day and classes with RESULT_OK, or RESULT_CANCELED when no day is chosen, and then finishes.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.model.CourseInfo;
import com.teltano.loochadroid.college.ui.control.CampusTitledButtonHead;
import com.teltano.loochadroid.ui.controls.SelectTableControl;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusSelectClasses extends BaseCampusActivity {

	private CampusTitledButtonHead headView;
	private SelectTableControl tableControl;

	@Override
	protected boolean hasTitle() {
		return false;
	}

	@Override
	protected View createHeadView() {
		if (headView == null) {
			headView = new CampusTitledButtonHead(ActCampusSelectClasses.this);
			headView.initView();
			headView.setTitle(R.string.my_university_select_class);
			headView.setButtonText(R.string.complete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String day = tableControl.getDay();
					// The returned day is a string extra, while the incoming day extra is read as
					// an int.
					if (StringUtils.isEmpty(day))
						setResult(RESULT_CANCELED);
					else {
						String[] classes = tableControl.getClasses();
						Intent intent = new Intent();
						intent.putExtra("day", day);
						intent.putExtra("classes", classes);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			});
			bindHomeView(headView.getHeadHomeView());
		}
		return headView;
	}

	@Override
	protected void initContent() {
		if (tableControl == null) {
			tableControl = new SelectTableControl(ActCampusSelectClasses.this);
			tableControl.setRowNames(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" });
			tableControl.setColumnNames(getResources().getStringArray(R.array.day_array));
			if (getIntent().hasExtra("day")) {
				try {
					// The int day is mapped to a column through CourseInfo.getPositionByDay, and
					// classes[0] and classes[1] are the start and end of the range. Any exception,
					// such as a missing or short classes array, is swallowed and leaves the row
					// range unselected.
					int position = CourseInfo.getPositionByDay(getIntent().getIntExtra("day", 0));
					tableControl.setColumnPosition(position);
					int[] classes = getIntent().getIntArrayExtra("classes");
					tableControl.selectRange(classes[0], classes[1]);
				} catch (Exception e) {
				}
			}
			setContent(tableControl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tableControl != null) {
			tableControl.release();
		}
	}
}
