/*
 * Shows the hosts the user follows in a pull-to-refresh list, with an empty-state view when there
 * are none, and lets each row open the host's profile or toggle following. Initial rows come from
 * LiveHelper's favor hosts; the presenter later replaces them through showHosts or redraws them
 * through refreshList. Every row view holds its VideoFavorInfo as a tag, which the adapter's
 * single click handler reads to pick the host.
 */
package com.teltano.loochadroid.live.appui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LiveHelper;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.mvp.presenter.LiveAttentionPresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveAttentionPresenterImpl;
import com.teltano.loochadroid.live.mvp.view.LiveAttentionView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActCampusLiveMyAttentionHost extends ActSlidingPullToRefreshBase<LiveAttentionPresenter<LiveAttentionView>,ListView> implements LiveAttentionView {
	PullToRefreshListView listView;
	HostAdapter adapter;
	View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.str_live_focus);
		setPresenter(new LiveAttentionPresenterImpl());
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	/**
	 * Divider height is zeroed and the divider removed so rows sit flush. The adapter goes on the
	 * pull-to-refresh wrapper, which passes it to its inner ListView.
	 */
	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		listView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
		listView.getRefreshableView().setDividerHeight(0);
		listView.getRefreshableView().setDivider(null);
		emptyView = findViewById(R.id.id_empty_group);
		adapter = new HostAdapter(this);
		listView.setAdapter(adapter);
		showHosts(LiveHelper.getInstance().getFavorHosts());
		return listView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_campus_pull_refresh_list;
	}

	@Override
	public void showHosts(List<VideoFavorInfo> beans) {
		// A null or empty list shows the empty view and hides the list, but leaves the adapter
		// holding its previous hosts.
		if(beans !=null && beans.size()>0){
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setHosts(beans);
		}else{
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-binds rows from the list the adapter already holds, so changes made to those
	 * VideoFavorInfo objects appear without passing a new list.
	 */
	@Override
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	class HostAdapter extends BaseAdapter implements View.OnClickListener{
		Context context;
		List<VideoFavorInfo> hosts;
		/**
		 * Keeps the passed reference; showHosts only calls this with a non-empty list.
		 */
		public void setHosts(List<VideoFavorInfo> hosts){
			this.hosts=hosts;
			notifyDataSetChanged();
		}

		public HostAdapter(Context context){
			this.context=context ;
			this.hosts=new ArrayList<VideoFavorInfo>();
		}

		@Override
		public int getCount() {
			return hosts.size();
		}

		@Override
		public Object getItem(int position) {
			return hosts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HostViewHolder viewHolder ;
			if(convertView ==null){
				viewHolder = new HostViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_live_attention_hosts,null);
				viewHolder.avatarView = (LoadableImageView) convertView.findViewById(com.teltano.loochashareutil.R.id.id_avatar);
				viewHolder.nameView = (TextView) convertView.findViewById(com.teltano.loochashareutil.R.id.id_name);
				viewHolder.attentionIcon = (ImageView) convertView.findViewById(R.id.id_condition);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (HostViewHolder) convertView.getTag();
			}

			VideoFavorInfo bean = (VideoFavorInfo) getItem(position);
			viewHolder.avatarView.load(bean.otherUser.avatar);
			viewHolder.nameView.setText(bean.otherUser.name);
			// attentState 1 shows the followed icon; any other value shows the add-follow icon.
			if (bean.attentState == 1){
				viewHolder.attentionIcon.setImageResource(R.drawable.ic_live_favored);
			}else{
				viewHolder.attentionIcon.setImageResource(R.drawable.ic_live_add_favor);
			}
			// Listeners and tags are set on every bind, so a recycled row always points at its
			// current host.
			viewHolder.avatarView.setOnClickListener(this);
			viewHolder.avatarView.setTag(R.id.cache_element,bean);
			viewHolder.attentionIcon.setOnClickListener(this);
			viewHolder.attentionIcon.setTag(R.id.cache_element, bean);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Avatar taps open the host profile; taps on the follow icon ask the presenter to
			// toggle following for that host.
			VideoFavorInfo bean = (VideoFavorInfo) v.getTag(R.id.cache_element);
			switch (v.getId()){
				case com.teltano.loochashareutil.R.id.id_avatar:
					getPresenter().openHostProfile(bean);
					break;
				case R.id.id_condition:
					getPresenter().changeAttention(bean);
					break;
			}

		}

		class HostViewHolder{
			LoadableImageView avatarView;
			TextView nameView;
			ImageView attentionIcon;
		}
	}
}
