/*
 * Displays one judge's profile and up to six reviewed entries in a grid, and opens an entry's page
 * when it is tapped. onCreate reads the "is_self" extra to pick the title and to hide the send
 * control, then binds the views. showJudgeInfo and showReviewInfos are the ActivityDetailView
 * callbacks that fill those views. Taps on the send and all controls pass only their view id to
 * the presenter. Taps inside the grid are handled by the inner adapter, which reads the review
 * record stored on the tapped view.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IntPagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.JudgeDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityDetailView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;
import java.util.List;

public class ActTemplateJudgePersonalDetail extends ActSlidingBase<IntPagePresenter<ActivityDetailView>> implements View.OnClickListener, ActivityDetailView {
	/**
	 * Defaults to false, so a missing intent or extra is treated as viewing another judge's
	 * profile.
	 */
	private boolean isSelf = false;
	private LoadableImageView avatarView;
	private VerifyNameTextView nameView;
	private TextView workView;
	private TextView schoolView;
	private TextView flowersView;
	private TextView sendView;
	private TextView countView;
	private GridView studentGrid;
	private TextView allView;
	private TextView infoDetailView;
	private ReviewInfoAdapter reviewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_template_judge_personal_detail);
		setPresenter(new JudgeDetailPresenter());
		if (getIntent() != null) {
			isSelf = getIntent().getBooleanExtra("is_self", false);
		}
		if (isSelf) {
			setTitleResource(R.string.my_home);
		} else {
			setTitleResource(R.string.judge_info);
		}
		initViews();
	}

	private void initViews() {
		avatarView = (LoadableImageView) findViewById(R.id.id_avatar);
		nameView = (VerifyNameTextView) findViewById(R.id.id_name);
		workView = (TextView) findViewById(R.id.id_work);
		schoolView = (TextView) findViewById(R.id.id_school);
		flowersView = (TextView) findViewById(R.id.id_flowers);
		sendView = (TextView) findViewById(R.id.id_send);
		countView = (TextView) findViewById(R.id.id_count);
		studentGrid = (GridView) findViewById(R.id.id_student_list);
		allView = (TextView) findViewById(R.id.id_all);
		infoDetailView = (TextView) findViewById(R.id.id_info_detail);
		// The adapter starts empty and is attached before any data arrives; showReviewInfos later
		// replaces its contents.
		reviewAdapter = new ReviewInfoAdapter(this);
		studentGrid.setAdapter(reviewAdapter);
		sendView.setOnClickListener(this);
		allView.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the send control's space in the layout when the profile
		// is the user's own.
		sendView.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void showJudgeInfo(ActivityJudgeInfo judgeInfo) {
		avatarView.load(judgeInfo.avatar);
		nameView.setName(judgeInfo.name);
		workView.setText(judgeInfo.job);
		schoolView.setText(judgeInfo.school);
		// Both counts go through format strings, so a giftCount of 12, for example, is rendered
		// through R.string.flowers_count rather than shown as a bare number.
		flowersView.setText(getString(R.string.flowers_count, judgeInfo.giftCount));
		countView.setText(getString(R.string.personal_count, judgeInfo.stuCount));
		infoDetailView.setText(judgeInfo.desc);
	}

	@Override
	public void showReviewInfos(ActivityReviewInfos reviewInfos) {
		// A null holder or an empty list hides both the all control and the grid entirely;
		// otherwise the list is copied into the adapter.
		if (reviewInfos != null && !reviewInfos.getList().isEmpty()) {
			List<ActivityReviewInfo> infos = reviewInfos.getList();
			if (infos.size() < 1) {
				allView.setVisibility(View.INVISIBLE);
			}
			reviewAdapter.setReviews(infos);
		} else {
			allView.setVisibility(View.GONE);
			studentGrid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the clicked view's id is passed on, so the presenter tells the send and all
		// controls apart by id.
		getPresenter().setPageIndex(v.getId());
	}

	/**
	 * Backs the grid and keeps its own list, filled by addAll, so later changes to the caller's
	 * list do not change what is shown.
	 */
	class ReviewInfoAdapter extends BaseAdapter implements View.OnClickListener {

		private Context context;
		private List<ActivityReviewInfo> reviewInfos = new ArrayList<ActivityReviewInfo>();

		public ReviewInfoAdapter(Context ctx) {
			context = ctx;
		}

		/**
		 * Clears before adding, so each call replaces the contents rather than appending, then
		 * notifies the grid to redraw.
		 */
		public void setReviews(List<ActivityReviewInfo> reviews) {
			reviewInfos.clear();
			reviewInfos.addAll(reviews);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Caps the grid at six cells: 9 reviews show 6, 4 reviews show 4, and an empty list
			// shows none.
			return reviewInfos.size() <= 6 ? reviewInfos.size() : 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a layout and caches its child views only for a new cell; recycled cells
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_template_all_singer_for_judge_item, null);
				holder.itemBody = convertView.findViewById(R.id.id_item_body);
				holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
				holder.nameView = (VerifyNameTextView) convertView.findViewById(R.id.id_name);
				holder.nameView.setGravity(Gravity.CENTER);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActivityReviewInfo reviewInfo = reviewInfos.get(position);
			holder.nameView.setName(reviewInfo.name);
			holder.avatarView.setAvatar(reviewInfo.avatar);
			// The tag and listener are reset on every bind because a recycled cell may now show a
			// different review. The name, the avatar and the whole body all lead to the same
			// handler.
			holder.nameView.setTag(R.id.id_key, reviewInfo);
			holder.nameView.setOnClickListener(ReviewInfoAdapter.this);
			holder.avatarView.setTag(R.id.id_key, reviewInfo);
			holder.avatarView.setOnClickListener(ReviewInfoAdapter.this);
			holder.itemBody.setTag(R.id.id_key, reviewInfo);
			holder.itemBody.setOnClickListener(ReviewInfoAdapter.this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Relies on the record stored under R.id.id_key in getView. The extras carry that
			// record's activity id and user id, with a fixed group id of "0".
			ActivityReviewInfo reviewInfo = (ActivityReviewInfo) v.getTag(R.id.id_key);
			Intent intent = new Intent(context, ActCampusTemplatePre.class);
			intent.putExtra("_activities_info", reviewInfo.activityId);
			intent.putExtra("from_activity_home", false);
			intent.putExtra("userId", reviewInfo.getId());
			intent.putExtra("group_Id", "0");
			CampusActivityManager.launchIntent(context, intent);
		}

		class ViewHolder {
			View itemBody;
			UserAvatarView avatarView;
			VerifyNameTextView nameView;
		}

	}

}
