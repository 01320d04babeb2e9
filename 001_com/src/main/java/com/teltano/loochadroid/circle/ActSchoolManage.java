/*
 * Shows a school's circles in a list that refreshes when pulled from the bottom, and hands every
 * user action to a CircleAdminPresenter. getLayoutId and createRefreshView give the
 * pull-to-refresh base its layout and list. createRefreshView also routes the report and banner
 * views to onClick, which forwards them to the presenter's onViewClick. The presenter sends rows
 * back through showCircles into the inner adapter. Taps on a row's area or relieve button go to
 * the adapter, which reads the circle stored on that view and asks the presenter to open its chat
 * or show a delete dialog.
 */
package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.circle.presenter2.CircleAdminPresenter;
import com.teltano.loochadroid.circle.presenter.CircleAdminContract;
import com.teltano.loochadroid.circle.view.CircleMembersView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActSchoolManage extends ActCirclePullToRefreshBase<CircleAdminContract<CircleMembersView>,ListView> implements View.OnClickListener,CircleMembersView{
	TextView applyNumberView;
	View reportView;
	TextView reportNumberView;
	View bannerView;
	SchoolCircleAdapter adapter;

	@Override
	protected PullToRefreshBase.Mode getPullMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
		reportView = findViewById(R.id.id_circle_report);
		bannerView = findViewById(R.id.id_add_banner);
		reportView.setOnClickListener(this);
		bannerView.setOnClickListener(this);
		applyNumberView = (TextView) findViewById(R.id.id_apply_number);
		reportNumberView = (TextView) findViewById(R.id.id_report_number);
		adapter = new SchoolCircleAdapter(this);
		pullToRefreshListView.getRefreshableView().setAdapter(adapter);
		return pullToRefreshListView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_school_manage_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.str_school_manage);
		setPresenter(new CircleAdminPresenter());
	}

	@Override
	public void onClick(View v) {
		// Only the report and banner views use this listener; row clicks go to the adapter's own
		// onClick.
		getPresenter().onViewClick(v);
	}

	@Override
	public void showCircles(List<CircleCommunity> communities,boolean append) {
		adapter.showReceivers(communities,append);
	}

	private class SchoolCircleAdapter extends BaseAdapter implements View.OnClickListener{
		Context context;
		List<CircleCommunity> items;
		public SchoolCircleAdapter(Context context){
			this.context = context;
			this.items = new ArrayList<CircleCommunity>();
		}

		/**
		 * A null or empty page returns early, so the current rows stay even when append is false.
		 * Otherwise append=false replaces all rows and append=true adds the page after them, e.g.
		 * 10 rows plus a page of 10 gives 20.
		 */
		public void showReceivers(List<CircleCommunity> receivers,boolean append){
			if(receivers == null || receivers.isEmpty()){
				return;
			}
			if(!append){
				items.clear();
			}
			items.addAll(receivers);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift whenever rows are replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SchoolCircleViewHolder holder;
			// Each row view is inflated once and then reused, with its holder kept in its tag so
			// the lookups run only on first inflation.
			if(convertView == null){
				holder = new SchoolCircleViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_school_circle_item,null);
				holder.areaView = convertView.findViewById(R.id.id_area);
				holder.logoView = (LoadableImageView) convertView.findViewById(R.id.id_circle_logo);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_circle_name);
				holder.memberCountView = (TextView) convertView.findViewById(R.id.id_circle_member_count);
				holder.allTaskNumberView = (TextView) convertView.findViewById(R.id.id_all_task_number);
				holder.doneTaskNumberView = (TextView) convertView.findViewById(R.id.id_done_task_number);
				holder.relieveView = (TextView) convertView.findViewById(R.id.id_circle_relieve);
				holder.relieveView.setVisibility(View.INVISIBLE);
				holder.dividerView = convertView.findViewById(R.id.id_divider);
				// Both listeners are this adapter and are set once per inflated view; onClick
				// tells the two views apart by id.
				holder.relieveView.setOnClickListener(this);
				holder.areaView.setOnClickListener(this);
				convertView.setTag(holder);
			}else {
				holder = (SchoolCircleViewHolder) convertView.getTag();
			}
			CircleCommunity circleCommunity = (CircleCommunity) getItem(position);
			holder.logoView.load(circleCommunity.logo);
			holder.nameView.setText(circleCommunity.name);
			// Shown as current over limit, e.g. 12 members of 50 gives 12/50.
			holder.memberCountView.setText(circleCommunity.memberCount + "/" + circleCommunity.maxMember);
			holder.allTaskNumberView.setText(circleCommunity.allTask);
			holder.doneTaskNumberView.setText(circleCommunity.finishTask);
			// Each view stores the circle under its own tag key, and onClick must read it back
			// with that same key. The tags are rewritten on every bind, so a recycled row never
			// points to the circle it showed before.
			holder.relieveView.setTag(R.id.id_content,circleCommunity);
			holder.areaView.setTag(R.id.id_community,circleCommunity);
			// the last row has no divider below it
			if(position + 1 == getCount()){
				holder.dividerView.setVisibility(View.INVISIBLE);
			}else {
				// Both branches set visibility because a recycled view may come from the last row;
				// e.g. with 3 rows, position 2 hides the divider and positions 0 and 1 show it.
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// A click on any view other than these two ids does nothing.
			if(v.getId() == R.id.id_circle_relieve){
				CircleCommunity circleCommunity = (CircleCommunity) v.getTag(R.id.id_content);
				getPresenter().showDeleteDialog(circleCommunity);
			}else if(v.getId() == R.id.id_area){
				CircleCommunity circleCommunity = (CircleCommunity) v.getTag(R.id.id_community);
				getPresenter().openCircleChat(circleCommunity);
			}
		}

		private class SchoolCircleViewHolder{
			View areaView;
			LoadableImageView logoView;
			TextView nameView;
			TextView memberCountView;
			TextView allTaskNumberView;
			TextView doneTaskNumberView;
			TextView relieveView;
			View dividerView;
		}
	}
}
