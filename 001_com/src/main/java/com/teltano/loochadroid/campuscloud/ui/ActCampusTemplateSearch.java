/*
 * Shows a CampusTemplateSearchPlayers control as the body of a sliding page. It passes the control
 * the optional type extra and hangs its presenter under a fresh BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateSearchPlayers;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.content.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusTemplateSearch extends ActSlidingBase {
	private CampusTemplateSearchPlayers playersControl;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, and stays null when the type key is absent.
		if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// A blank title falls back to the learn_pa_search_player string resource.
		if (!CommonTextUtils.isBlank(title)) {
			setTitleText(title);
		} else {
			setTitleResource(R.string.learn_pa_search_player);
		}
		playersControl= new CampusTemplateSearchPlayers(this);
		// setType comes before initViews, and the control's presenter is added only after setBody
		// and setPresenter.
		playersControl.setType(type);
		playersControl.initViews(this);
		setBody(playersControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(playersControl.getPresenter());
	}

	@Override
	public String getPageId() {
		return "P_22_2";
	}
}
