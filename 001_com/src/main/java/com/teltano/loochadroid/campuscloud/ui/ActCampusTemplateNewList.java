/*
 * Shows a CampusTemplateNewList as the body of a sliding page. Intent extras are copied into
 * fields before super.onCreate. Then the title is chosen, the list control is configured and
 * built, and its presenter is hung under a fresh BasePresenter set on the page.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateNewList;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusTemplateNewList extends ActSlidingBase {
	private String activityId;
	private int activityRound;
	private int template;
	private String type;

	private CampusTemplateNewList templateList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("activity_id")) {
			activityId = getIntent().getStringExtra("activity_id");
		}
		if (getIntent().hasExtra("activity_round")) {
			// Falls back to 1 only when the key exists but holds no int. When the key is absent
			// the field keeps its default of 0.
			activityRound = getIntent().getIntExtra("activity_round", 1);
		}
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		// Template defaults to 2 when absent.
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// A blank title falls back to the top_ten_new_list string resource.
		if (CommonTextUtils.isBlank(title)) {
			setTitleResource(R.string.top_ten_new_list);
		} else {
			setTitleText(title);
		}
		templateList = new CampusTemplateNewList(this);
		templateList.setActivityId(activityId);
		templateList.setActivityRound(activityRound);
		templateList.setType(type);
		templateList.setTemplate(template);
		templateList.initViews(this);
		setBody(templateList);
		// The page presenter is set after setBody, and the list's presenter is then added beneath
		// it.
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(templateList.getPresenter());
	}

	@Override
	public String getPageId() {
		return "P_22_10";
	}
}
