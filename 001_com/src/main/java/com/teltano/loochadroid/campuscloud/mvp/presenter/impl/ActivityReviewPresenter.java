/*
 * Shows a paged list of either activity review entries or telecom zones, chosen by a mode flag
 * that setActive sets. On start it reads the activity id, judge id and an optional serialized
 * review list from the launching intent. If that list has entries it is shown at once and no
 * network load is asked for on start; otherwise doNetDataLoadingTask fetches the page through the
 * ActivityJudgePresenter processor. onNetDataLoadFinished sends the result to showReviews or
 * showZones by the same flag, and a tap on an item body opens a template page for that review or
 * zone.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ObjectFlagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RawListView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateZoneEmpty;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class ActivityReviewPresenter extends ListDataPresenter<RawListView> implements ObjectFlagPresenter<RawListView> {

	private String activityId;
	private String judgeId;
	private ActivityReviewInfos reviewInfos;
	private boolean emptyReviews;
	private boolean zoneMode;

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			activityId = intent.getStringExtra("activity_id");
			judgeId = intent.getStringExtra("judge_id");
			reviewInfos = (ActivityReviewInfos) intent.getSerializableExtra("review_info");
			// True when the extra is missing or its list is empty; it decides
			// needLoadNetDataOnStart. When the intent itself is null the flag keeps its default
			// false, so nothing is loaded on start.
			emptyReviews = (reviewInfos == null || reviewInfos.getList().isEmpty());
			if (!emptyReviews) {
				showReviews(reviewInfos);
			}
		}
	}

	@Override
	public void dispatchEvent(int id, Object data) {
		// The flag has to match the data kind in the list: in review mode the item is cast to
		// ActivityReviewInfo, in zone mode to TelecomZone.
		if (!zoneMode) {
			switch (id) {
				case R.id.id_item_body:
					ActivityReviewInfo reviewInfo = (ActivityReviewInfo) data;
					Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
					intent.putExtra("_activities_info", reviewInfo.activityId);
					intent.putExtra("from_activity_home", false);
					intent.putExtra("userId", reviewInfo.getId());
					intent.putExtra("group_Id", "0");
					CampusActivityManager.launchIntent(getContext(), intent);
					break;
			}
		} else {
			switch (id) {
				case R.id.id_item_body:
				TelecomZone telecomZone = (TelecomZone) data;
				// A started zone opens the template home by its id; any other zone opens the
				// empty-zone page with the whole zone serialized into the intent.
				if (telecomZone.start_flag) {
					Intent intent = new Intent(getContext(), ActCampusTemplateHome.class);
					intent.putExtra("activity_id", telecomZone.getId());
					intent.putExtra("type", telecomZone.type);
					intent.putExtra("title", telecomZone.area_name);
					intent.putExtra("_template", ConvertUtil.stringToInt(telecomZone.template));
					CampusActivityManager.launchIntent(getContext(), intent);
				} else {
					Intent intent = new Intent(getContext(), ActCampusTemplateZoneEmpty.class);
					intent.putExtra("telecom_zone_info", telecomZone);
					intent.putExtra("type", telecomZone.type);
					intent.putExtra("_template", ConvertUtil.stringToInt(telecomZone.template));
					intent.putExtra("title", telecomZone.area_name);
					intent.putExtra("sub_title", telecomZone.area_name);
					CampusActivityManager.launchIntent(getContext(), intent);
				}
					break;
			}
		}
	}

	@Override
	protected boolean needLoadNetDataOnStart() {
		return emptyReviews;
	}

	@Override
	public boolean isActive() {
		return emptyReviews;
	}

	@Override
	public void setActive(boolean active) {
		zoneMode = active;
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// Both branches use the same processor, judge id and current page index; only the endpoint
		// differs by mode.
		return !zoneMode ? ProcessorFactory.getProcessor(ActivityJudgePresenter.class).fetchReviewInfos(judgeId, getPageIndex()) : ProcessorFactory.getProcessor(ActivityJudgePresenter.class).fetchTelecomZones(judgeId, getPageIndex());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		if (!zoneMode) {
			showReviews((ActivityReviewInfos) entityWrapper.getEntity());
		} else {
			showZones((TelecomZones) entityWrapper.getEntity());
		}

	}

	public void showZones(TelecomZones zones) {
		if (zones != null) {
			List<TelecomZone> list = zones.getList();
			// Page "0" passes false to showCursor and every later page passes true, so the view
			// can tell the first page from later ones.
			if ("0".equals(getPageIndex())) {
				getView().showCursor(list, false);
			} else {
				getView().showCursor(list, true);
			}
		}
	}

	public void showReviews(ActivityReviewInfos reviewInfos) {
		if (reviewInfos != null) {
			List<ActivityReviewInfo> list = reviewInfos.getList();
			if ("0".equals(getPageIndex())) {
				getView().showCursor(list, false);
			} else {
				getView().showCursor(list, true);
			}
		}
	}
}
