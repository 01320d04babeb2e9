/*
 * Shows the current user's past live video rooms in a pull-to-refresh list, fed by a live
 * presenter that pushes pages through showRooms and single removals through showRoomCount.
 * createPullRefreshView builds the list, the adapter and the empty placeholder and sets the
 * presenter, so adapter and emptyGroup stay null until the base class calls it. The adapter and
 * the activity both ask the presenter for another page when fewer than five rooms remain. The
 * empty placeholder appears only after a short delay, and only if the list is still empty then.
 */
package com.teltano.loochadroid.live.appui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.presenter.LiveAnchorPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRoomListView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActLiveList extends ActSlidingPullToRefreshListView<LiveAnchorPresenter<LiveRoomListView>, ListView> implements LiveRoomListView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.live_past_video);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Lets the list be pulled from both its start and its end.
		return PullToRefreshBase.Mode.BOTH;
	}

	PullToRefreshListView pullListView;

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
		emptyGroup = (RelativeLayout) findViewById(R.id.id_empty_group);
		// Zero height together with a null divider removes the separator lines between rows.
		pullListView.getRefreshableView().setDividerHeight(0);
		pullListView.getRefreshableView().setDivider(null);
		adapter = new LiveRoomAdapter(this);
		pullListView.setAdapter(adapter);
		// The presenter is set here because row binding and clicks in the adapter call
		// getPresenter().
		setPresenter(LivePresenterProvider.getInstance().getSettingsPresenter());
		return pullListView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_live_list;
	}

	LiveRoomAdapter adapter;

	@Override
	public void showRooms(List<VideoRoom> rooms, boolean isRemove) {
		adapter.addRooms(rooms, isRemove);
		// The placeholder is considered only when nothing is listed and this batch was empty; the
		// 1400 ms delay and the recheck inside run() keep it hidden if rooms arrive in the
		// meantime.
		if (adapter.getCount() <= 0 && rooms.isEmpty()) {
			emptyGroup.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (adapter.getCount() <= 0) {
						emptyGroup.setVisibility(View.VISIBLE);
					}
				}
			}, 1400);
		} else {
			emptyGroup.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showRoomCount(long id) {
		adapter.removeRoomById(id);
		if (adapter.getCount() > 0) {
			emptyGroup.setVisibility(View.INVISIBLE);
			if (adapter.getCount() < 5) {
				getPresenter().loadMoreData();
			}
		} else {
			getPresenter().refreshData();
		}
	}

	RelativeLayout emptyGroup;

	/**
	 * Keeps rooms in arrival order and uses the list position as the item id.
	 */
	class LiveRoomAdapter extends BaseAdapter implements View.OnClickListener {
		List<VideoRoom> rooms;
		Context context;

		/**
		 * Any call that leaves fewer than five rooms asks the presenter for another page, so a
		 * short result at once triggers another load request.
		 */
		public void addRooms(List<VideoRoom> value, boolean isRemove) {
			if (isRemove) {
				rooms.addAll(value);
			} else {
				rooms.clear();
				rooms.addAll(value);
			}
			notifyDataSetChanged();
			if (rooms.size() < 5) {
				getPresenter().loadMoreData();
			}
		}

		/**
		 * Compares each room's id field with the given id and notifies the list once, after the
		 * scan.
		 */
		public void removeRoomById(long id) {

			for (int i = 0; i < rooms.size(); i++) {
				if (rooms.get(i).id == id) {
					rooms.remove(i);
				}
			}
			notifyDataSetChanged();
		}

		public LiveRoomAdapter(Context context) {
			this.context = context;
			rooms = new ArrayList<>();
		}


		@Override
		public int getCount() {
			return rooms.size();
		}

		@Override
		public Object getItem(int position) {
			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoomViewHolder roomViewHolder;
			// Rows are inflated once and then recycled; the holder keeps the child views so
			// rebinding needs no findViewById.
			if (convertView == null) {
				roomViewHolder = new RoomViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_live_comm_item, null);
				roomViewHolder.avatar = (LoadableImageView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
				roomViewHolder.tempView = convertView.findViewById(R.id.id_temp);
				roomViewHolder.title = (TextView) convertView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
				roomViewHolder.desc = (TextView) convertView.findViewById(com.teltano.loochadroid.R.id.id_desc);
				roomViewHolder.state = (TextView) convertView.findViewById(R.id.id_state);
				// The row, the state label and the temp view all use this adapter as their
				// listener, and onClick tells them apart by view id.
				convertView.setOnClickListener(this);
				roomViewHolder.state.setOnClickListener(this);
				roomViewHolder.tempView.setOnClickListener(this);
				convertView.setTag(roomViewHolder);
			} else {
				roomViewHolder = (RoomViewHolder) convertView.getTag();
			}
			VideoRoom video = rooms.get(position);
			// Each field is cleared when its value is empty, so a recycled row never keeps the
			// previous room's cover, title or date.
			if (!TextUtils.isEmpty(video.getCoverPath())) {
				roomViewHolder.avatar.load(video.getCoverPath());
			} else {
				roomViewHolder.avatar.setImageDrawable(null);
			}
			if (!TextUtils.isEmpty(video.getTitleMessage())) {
				roomViewHolder.title.setText(video.getTitleMessage());
			} else {
				roomViewHolder.title.setText("");
			}
			if (video.startTime != null) {
				roomViewHolder.desc.setText(formatStartTime(video.startTime));
			} else {
				roomViewHolder.desc.setText("");
			}
			// The state label and temp view, whose clicks call startLive, are shown only when the
			// presenter reports the current user.
			if (getPresenter().isCurrentUser()) {
				roomViewHolder.state.setVisibility(View.VISIBLE);
				roomViewHolder.tempView.setVisibility(View.VISIBLE);
			} else {
				roomViewHolder.state.setVisibility(View.INVISIBLE);
				roomViewHolder.tempView.setVisibility(View.INVISIBLE);
			}
			// Each clickable view carries the room it shows, so onClick reads the room back
			// without using the position.
			convertView.setTag(R.id.cache_element, video);
			roomViewHolder.state.setTag(R.id.cache_element, video);
			roomViewHolder.tempView.setTag(R.id.cache_element, video);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			VideoRoom room = (VideoRoom) v.getTag(R.id.cache_element);
			switch (v.getId()) {
				case R.id.id_state:
				case R.id.id_temp:
					getPresenter().startLive(room);
					break;
				default:
					getPresenter().openRoom(room);
			}
		}

		private class RoomViewHolder {
			LoadableImageView avatar;
			TextView title;
			TextView desc;
			TextView state;
			View tempView;
		}

		/**
		 * Builds year.month.day from epoch milliseconds in the default time zone; Time.month
		 * counts from 0, so 1 is added, a month field of 0 shows as 1, and nothing is zero-padded,
		 * so day 5 shows as 5.
		 */
		private String formatStartTime(Long startTime) {
			Time time = new Time();
			time.set(startTime);
			String desc = time.year + "." + (time.month + 1) + "." + time.monthDay;
			return getResources().getString(R.string.str_live_start_time_his, desc);
		}
	}
}
