/*
 * Lists video room users in a view that loads more when pulled from the end, and lets the viewer
 * open a user or switch that user's mute state. getPullToRefreshBase finds the views, installs the
 * adapter and creates the VideoRoomUserPresenter. Results come back through showVideoRoomUsers and
 * setRoomStatus, which change the adapter's list and redraw it. Row clicks go back to the
 * presenter: an avatar tap calls addUser, and a status tap calls setUserState with the opposite
 * state. liveState and the ad version flag together decide which title string is shown and whether
 * the status buttons are visible.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.VideoRoomUserView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VideoRoomUserPresenter;
import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.util.LoochaNavigation;

import java.util.ArrayList;
import java.util.List;

public class SilenceLookerSelectView extends PullToRefreshLayout<VideoRoomUserPresenter<VideoRoomUserView>, ListView> implements VideoRoomUserView {
	PullToRefreshListView listView;
	LookerAdapter adapter;
	TextView  titleText;
	View cancelView ;
    boolean liveState = false;//默认不是直播状态
	public SilenceLookerSelectView(Context context) {
		this(context, null);
	}

	public SilenceLookerSelectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SilenceLookerSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCancelListener(View.OnClickListener listener){
		if(cancelView!=null){
			cancelView.setOnClickListener(listener);
		}
	}

    public void setLiveState(boolean liveState) {
        this.liveState = liveState;
        // titleText is assigned only in getPullToRefreshBase, so this needs that method to have
        // run first; rows already on screen pick up the new state only on their next getView.
        updateTitle();
    }

    private void updateTitle() {
        // The ad version always gets the silence-setting title, whatever liveState is.
        if (liveState || LoochaNavigation.isAdVersion()) {
            titleText.setText(getResources().getString(R.string.live_slience_setting));
        } else {
            titleText.setText(getResources().getString(R.string.live_online_member));
        }
    }

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Only a pull at the end of the list is enabled; pulling at the top does nothing.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		// Views, adapter and presenter are all set up here, so titleText, cancelView and adapter
		// stay null until this method has run.
		listView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
		listView.setBackgroundColor(Color.WHITE);
		titleText = (TextView) findViewById(R.id.id_title);
		cancelView = findViewById(R.id.id_cancel);
		adapter = new LookerAdapter(getContext());
		listView.setAdapter(adapter);
		setPresenter(new com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VideoRoomUserPresenter());
		return listView;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_live_looker_pull_refresh_list;
	}


	@Override
	public void showVideoRoomUsers(List<VideoRoomUser> users, boolean append) {
		adapter.showUsers(users, append);
	}

	@Override
	public void setRoomStatus(String userId,int status){
		List<VideoRoomUser> videoRoomUserList = adapter.getUsers();
		for(VideoRoomUser item : videoRoomUserList){
			// Users without a user object are skipped; every entry with a matching id gets the new
			// state, followed by a single redraw.
			if(item.user != null && item.user.id.equals(userId)){
				item.state = status;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class LookerAdapter extends BaseAdapter implements OnClickListener{
		List<VideoRoomUser> users;
		Context context;
		public LookerAdapter(Context context) {
			this.context = context;
			users = new ArrayList<>();
		}

        /**
         * Without append the list is cleared first, so it ends up holding just the new users. With
         * append, users whose id is already listed are dropped: [a, b] plus [b, c] gives [a, b,
         * c]. A null list only clears (or keeps) the current list and redraws.
         */
        public synchronized void showUsers(List<VideoRoomUser> users, boolean append) {
			if (!append) {
                this.users.clear();
			}
			if (users != null) {
				// Ids are gathered before the new items are checked, so the test is against the
				// list as it stood on entry.
				List<String> user_ids = new ArrayList<>();
                for (VideoRoomUser item : this.users) {
					user_ids.add(item.user.getId());
				}

				List<VideoRoomUser> items = new ArrayList<VideoRoomUser>();
				for (VideoRoomUser item : users) {
					if (!user_ids.contains(item.user.getId())) {
						items.add(item);
					}
				}
				this.users.addAll(items);
			}
			notifyDataSetChanged();
		}

		public List<VideoRoomUser> getUsers(){
			return users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an id does not stay with its user when the list changes.
			return position;
		}
		int selectedPosition = -1;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Click listeners are attached once per inflated row, with the adapter itself as
				// the listener; onClick tells rows apart through the tags set below.
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_live_silence_item, null);
				holder.avatarView = (CropLoadableImageView) convertView.findViewById(R.id.id_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.id_name);
				holder.statusText = (TextView) convertView.findViewById(R.id.id_status);
				holder.avatarView.setOnClickListener(this);
				holder.statusText.setOnClickListener(this);
				holder.position = position;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoRoomUser item = (VideoRoomUser) getItem(position);
			holder.avatarView.load(item.user.avatar);
			holder.nameText.setText(item.user.name);
			// States 0, 2 and 3 show the mute action and state 1 shows the unmute action; any
			// other value leaves the text and colours that a recycled row last had.
			switch (item.state) {
				case 0:
				case 2:
				case 3:
					holder.statusText.setText(R.string.live_mute);
					holder.statusText.setTextColor(Color.parseColor("#02b8cd"));
					holder.statusText.setBackgroundResource(R.drawable.bg_corner_grey);
					break;
				case 1:
					holder.statusText.setText(R.string.str_unsolve_silence);
					holder.statusText.setTextColor(Color.WHITE);
					holder.statusText.setBackgroundResource(R.drawable.bg_corner_bue);
					break;
			}
			// Both clickable views carry the row's current user under cache_element, so onClick
			// gets the right item even after the row is reused.
			holder.avatarView.setTag(R.id.cache_element, item);
			holder.statusText.setTag(R.id.cache_element, item);
            // Status buttons are hidden unless the room is live or the ad version is running, the
            // same rule updateTitle uses for the title.
            if (!liveState && !LoochaNavigation.isAdVersion()) {//默认值或者非直播场景
				holder.statusText.setVisibility(View.GONE);
			} else {
				holder.statusText.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			VideoRoomUser item = (VideoRoomUser) v.getTag(R.id.cache_element);
			selectedPosition = ((ViewHolder) ((View) v.getParent()).getTag()).position;
			// An avatar tap hands the user to the presenter's addUser; a status tap asks
			// setUserState for the opposite mute state.
			if (v.getId() == R.id.id_avatar) {
				if (item != null) {
					SilenceLookerSelectView.this.getPresenter().addUser(item);
				}
			} else if (v.getId() == R.id.id_status) {
				// State 1 goes to 0, and every other state, including 2 and 3, goes to 1; the ad
				// version flag is passed along with the request.
				if (item.state == 1)//禁言
				{
					SilenceLookerSelectView.this.getPresenter().setUserState(item.user.id, 0, LoochaNavigation.isAdVersion());
				} else {
					SilenceLookerSelectView.this.getPresenter().setUserState(item.user.id, 1, LoochaNavigation.isAdVersion());
				}
			}
		}

		class ViewHolder {
			CropLoadableImageView avatarView;
			TextView  nameText;
			TextView  statusText;
			int position;
		}
	}

}
