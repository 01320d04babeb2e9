/*
 * Shows a pull-to-refresh list of nearby users for a logged-in account and sends taps on its rows
 * to chat, profile and heartbeat screens. When the base layout asks for its refreshable view, this
 * view sets up the list, an inner NearbyAdapter and a LittleFriendPresenterImpl. Loaded users
 * arrive through onNearbyUsersLoaded, which passes the presenter's location and then the users to
 * the adapter. The sort type is kept in both the presenter and the adapter, and the radio group
 * and setType always set it on both together. A location that arrives before the presenter exists
 * is held in pendingCallback and applied once the presenter is created.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.college.appui.ActPersonalChat;
import com.teltano.loochadroid.college.appui.dialog.FriendActionDialog;
import com.teltano.loochadroid.college.appui.dialog.StrangerChatDialog;
import com.teltano.loochadroid.college.mvp.presenter.LittleFriendPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.LittleFriendPresenterImpl;
import com.teltano.loochadroid.college.mvp.presenter.impl.LocationPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.ILittleFriendView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.model.server.MessageNearBy;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.StrangerChatProcessor;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ActivityConfig(needLogin = true)
public class LittleFriendView extends PullToRefreshLayout<LittleFriendPresenter<ILittleFriendView>, ListView> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ILittleFriendView {
	/**
	 * The list found in the inflated layout. It is returned to the base layout as the refresh
	 * base, and its inner ListView is styled and given the adapter.
	 */
	PullToRefreshListView listView;
	/**
	 * The last sort type passed to setType, which getType returns; radio-group changes in
	 * onCheckedChanged do not update it.
	 */
	private LittleFriendPresenter.SortType type;
	private ClickListener clickListener;
	private NearbyAdapter adapter;
	/**
	 * A location received by setCallback while getPresenter() was still null. getPullToRefreshBase
	 * applies it and clears it right after creating the presenter.
	 */
	private LocationInfo pendingCallback;

	public LittleFriendView(Context context) {
		super(context);
		// Only refresh by pulling from the top is used, matching getRefreshMode, so loading more
		// by pulling at the bottom is turned off here and in the other constructor.
		setPullLoadEnabled(false);
	}

	public LittleFriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnabled(false);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	/**
	 * Builds this view's content and returns the list as the refresh base. It removes the selector
	 * and dividers, creates the adapter with NEAREST sorting and creates the presenter, so
	 * setCallback and setType depend on this having run.
	 */
	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		this.setBackgroundColor(Color.parseColor("#efefef"));
		listView = (PullToRefreshListView) findViewById(R.id.id_vertical_sliding_front);
        ((ListView)(listView.getRefreshableView())).setSelector(R.drawable.transparent);
        ((ListView)(listView.getRefreshableView())).setDivider(getResources().getDrawable(R.drawable.transparent));
        ((ListView) listView.getRefreshableView()).setDividerHeight(0);
		// The adapter field defaults to NEWEST, so the NEAREST sort is set here explicitly for the
		// first list.
		adapter = new NearbyAdapter(getContext());
		adapter.setSortType(LittleFriendPresenter.SortType.NEAREST);
		listView.setAdapter(adapter);
		setPresenter(new LittleFriendPresenterImpl());
		// A location passed to setCallback earlier could not reach a presenter, so it is applied
		// now; clearing it keeps it from being applied a second time.
		if (pendingCallback != null) {
			getPresenter().setLocationInfo(pendingCallback);
			pendingCallback = null;
		}
		return listView;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_little_friend;
	}

	/**
	 * Keeps the presenter and the adapter on the same sort type. The adapter only uses it when the
	 * next list reaches setUsers, so rows already shown are not re-sorted here. Any other checked
	 * id is ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.id_nearest:
			getPresenter().setSortType(LittleFriendPresenter.SortType.NEAREST);
			adapter.setSortType(LittleFriendPresenter.SortType.NEAREST);
			break;
		case R.id.id_newest:
			getPresenter().setSortType(LittleFriendPresenter.SortType.NEWEST);
			adapter.setSortType(LittleFriendPresenter.SortType.NEWEST);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNearbyUsersLoading(List<UserNearBy> list, boolean isRefresh) {

	}

	/**
	 * The location is passed before the users because setUsers sorts by distance from it when the
	 * sort type is NEAREST. When append is true the users are added to the list; when it is false
	 * they replace it.
	 */
	@Override
	public void onNearbyUsersLoaded(List<UserNearBy> list, boolean append) {
		Logger.debug("LittleFriendView", "NOT NewGroupNearbyControl . setMessageNearbyResultData ", list.size());
		adapter.setLocation(getPresenter().getLocationInfo());
		adapter.setUsers(list, append);
	}

	/**
	 * Only the adapter's location is refreshed here; the message list is not handed to the
	 * adapter.
	 */
	@Override
	public void onNearbyMessagesLoaded(List<MessageNearBy> list, boolean isFresh) {
		Logger.debug("LittleFriendView", "NOT NewGroupNearbyControl . setMessageNearbyResultData ", list.size());
		adapter.setLocation(getPresenter().getLocationInfo());
	}

	@Override
	public void setInvalidateListener(Reloadable listener) {
		this.invalidateListener = listener;
	}

	/**
	 * Sends the location straight to the presenter when one exists. Otherwise it is kept until
	 * getPullToRefreshBase creates the presenter, and a second call before then overwrites the
	 * first value.
	 */
	public void setCallback(LocationInfo locationInfo) {
		if (getPresenter() != null) {
			getPresenter().setLocationInfo(locationInfo);
		} else {
			pendingCallback = locationInfo;
		}
	}

	/**
	 * Callbacks for the sign and pickup buttons. onClick fires them only when a listener has been
	 * set.
	 */
	public static interface ClickListener {
		void onSignClick();

		void onPickupClick();
	}

    /**
     * Holds a row's child views. They are found once when the row is inflated and stored as the
     * row's tag, so recycled rows do not search for them again.
     */
    public static class ViewHolder{
        public UserAvatarView avatar;
        public ImageView gender;
        public TextView friendTag;
        public TextView name;
        public TextView distance;
        public TextView schoolInfo;
        public TextView age;
        public TextView heart;
        public View container;
        public View line;
    }

	/**
	 * Adapter for the nearby rows. getCount adds users and messages together, and getView shifts
	 * the position back by messages.size(), so user i sits at list position messages.size() + i.
	 * It also receives the results of the StrangerChatDialog it opens.
	 */
	public class NearbyAdapter extends BaseAdapter implements View.OnClickListener, FriendActionDialog.OnFriendActionListener {

		private Context context;
		private List<MessageNearBy> messages;
		private List<UserNearBy> users;
		private LocationInfo location;
		private LittleFriendPresenter.SortType sortType = LittleFriendPresenter.SortType.NEWEST;
		/**
		 * Index of the expanded row, toggled by taps on id_container; -1 means no row is expanded.
		 */
		private int expandedPosition = 0;
		private int itemPadding;
		private List<CacheVisitor> visitors;
        /**
         * User ids that are removed from every list passed to setUsers.
         */
        private Set shownUserIds;
        private int innerPadding;
        private int outerPadding;
        private final int viewTypeMessage = 0;
        private final int viewTypeUser = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public NearbyAdapter(Context context) {
			this.context = context;
            this.innerPadding = StringUtils.dipToPx(context, 4);
            this.outerPadding = StringUtils.dipToPx(context, 6);
            this.messages = new ArrayList<>();
            this.users = new ArrayList<>();
			this.itemPadding = StringUtils.dipToPx(context, 6);
			this.visitors = new ArrayList<>();
            this.shownUserIds = new HashSet<>();
		}

        /**
         * A null list is ignored and nothing is redrawn. Users whose id is in shownUserIds are
         * dropped; the rest are either appended or become the new list. Under NEAREST the whole
         * list, older rows included, is re-sorted. For example, an existing [A at 300 m] with [B
         * at 50 m] appended becomes [B, A]. NEWEST keeps the order given.
         */
        public void setUsers(List<UserNearBy> users, boolean append){
            if (users != null) {
                List<UserNearBy> expectedUsers = new ArrayList<>();
                for (UserNearBy user : users) {
                    if (!shownUserIds.contains(user.id))
                        expectedUsers.add(user);
                }
                if (append) {
					this.users.addAll(expectedUsers);
                } else {
					this.users = expectedUsers;
                }
                if (this.users != null && !this.users.isEmpty()) {
                    switch (this.sortType) {
                        case NEAREST:
                            Collections.sort(this.users, this.distanceComparator);
                            break;
                    }
                }
                notifyDataSetChanged();
            }
        }

		/**
		 * Replaces the visitor list and redraws. getItemView builds rows from users only.
		 */
		public void setVisitors(List<CacheVisitor> visitors) {
			this.visitors = visitors;
			notifyDataSetChanged();
		}

		public void setSortType(LittleFriendPresenter.SortType sortType) {
			this.sortType = sortType;
		}

		@Override
		public int getCount() {
            // A null list counts as zero.
            return (users == null ? 0 : users.size()) + (messages == null ? 0 : messages.size());
		}

		/**
		 * No item objects or ids are exposed; getItemView reads users directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position - messages.size(), convertView, parent);
        }

        /**
         * Builds a new user row or rebinds a recycled one. Here position is an index into users.
         */
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_little_friend_item, null);
                viewHolder = new ViewHolder();
                viewHolder.container = convertView.findViewById(R.id.id_container);
                viewHolder.avatar = UserAvatarView.find(convertView);
                viewHolder.gender = (ImageView) convertView.findViewById(R.id.id_gender);
                viewHolder.friendTag = (TextView) convertView.findViewById(R.id.id_friend);
                viewHolder.name = (TextView) convertView.findViewById(R.id.id_name);
                viewHolder.distance = (TextView) convertView.findViewById(R.id.id_distance);
                viewHolder.schoolInfo = (TextView) convertView.findViewById(R.id.id_school_info);
                viewHolder.age = (TextView) convertView.findViewById(R.id.id_age);
                viewHolder.heart = (TextView) convertView.findViewById(R.id.id_heart);
                viewHolder.line = convertView.findViewById(R.id.id_line);
                // This runs only for newly inflated rows, so each avatar's presenter is registered
                // with this view's presenter once and is not registered again when the row is
                // reused.
                getPresenter().addChildPresenter(viewHolder.avatar.getPresenter());
                convertView.setTag(viewHolder);
                convertView.setOnClickListener(this);
                viewHolder.heart.setOnClickListener(this);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The background depends on where the row sits. A single user gets the plain
            // background; otherwise the first row gets head, the last gets foot and the others get
            // body. With 3 users, rows 0, 1 and 2 get head, body and foot. The divider line is
            // hidden in every case.
            if (position == 0) {
                if (1 == users.size()) {
                    viewHolder.container.setBackgroundResource(R.drawable.bg_nearby_item);
                } else {
                    viewHolder.container.setBackgroundResource(R.drawable.bg_nearby_item_head);
                }
                viewHolder.line.setVisibility(View.GONE);
            } else if (users.size() - 1 == position) {
                viewHolder.container.setBackgroundResource(R.drawable.bg_nearby_item_foot);
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.container.setBackgroundResource(R.drawable.bg_nearby_item_body);
                viewHolder.line.setVisibility(View.GONE);
            }
            // Padding is set after the background because setBackgroundResource can replace the
            // view's padding with the drawable's own padding.
            viewHolder.container.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            UserNearBy user = users.get(position);
            CacheUser cacheUser = new CacheUser(user.getId(), user.getName(), user.getAvatar());
            cacheUser.isOfficial = false;
            viewHolder.avatar.setCacheUser(cacheUser);
            // A remark name, when one exists, wins. Otherwise the server name is used, and on the
            // signed-in account's own row the account's current name replaces it.
            String displayName = ProcessorFactory.getInstance(FriendProcessor.class).getRemarkName(user.getId());
            if (TextUtils.isEmpty(displayName)) {
                displayName = user.getName();
                if (AccountManager.isCurrentUser(user.getId())) {
                    displayName = AccountManager.getCurrentUser().name;
                }
            }
            viewHolder.name.setText(displayName);
            LoochaNavigation.setVerifyNameText(viewHolder.name, user.getId());
            // Friends get a visible tag, so their name is capped at 80dp instead of 100dp to leave
            // room for it.
            if (ProcessorFactory.getInstance(FriendProcessor.class).isFriend(user.getId())) {
                viewHolder.friendTag.setVisibility(View.VISIBLE);
                viewHolder.name.setMaxWidth(StringUtils.dipToPx(context, 80));
            } else {
                viewHolder.friendTag.setVisibility(View.GONE);
                viewHolder.name.setMaxWidth(StringUtils.dipToPx(context, 100));
            }
            // Only sex values 1 and 2 show an icon; any other value hides it.
            if (1 == user.sex) {
                viewHolder.gender.setImageResource(R.drawable.ic_boy_near_by);
                viewHolder.gender.setVisibility(View.VISIBLE);
            } else if (2 == user.sex) {
                viewHolder.gender.setImageResource(R.drawable.ic_girl_near_by);
                viewHolder.gender.setVisibility(View.VISIBLE);
            } else {
                viewHolder.gender.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(user.school_name)) {
                viewHolder.schoolInfo.setText(user.school_name);
            } else {
                viewHolder.schoolInfo.setText("");
            }
            // An age is shown only when it is between 1 and 99 years. Otherwise the text is
            // cleared, so a recycled row never keeps an earlier user's age.
            if (!StringUtils.isEmpty(user.birthday)) {
                int year = DateUtil.getAgeInYears(user.birthday);
                if (0 < year && 100 > year) {
                    viewHolder.age.setText(getContext().getString(R.string.age_year, year));
                } else {
                    viewHolder.age.setText("");
                }
            } else {
                viewHolder.age.setText("");
            }
            // The distance is hidden when there is no location or when getDistance returns a
            // negative value.
            if (null == location) {
                viewHolder.distance.setVisibility(View.GONE);
            } else {
                double distance = getDistance(user);
                if (distance < 0) {
                    viewHolder.distance.setVisibility(View.GONE);
                } else {
                    viewHolder.distance.setText(formatDistance((float) distance));
                    viewHolder.distance.setVisibility(View.VISIBLE);
                }
            }
            // These tags carry everything the heart branch of onClick needs, so a tap can start a
            // heartbeat without looking up the row again.
            viewHolder.heart.setTag(R.id.id_user, user.getId());
            viewHolder.heart.setTag(R.id.id_name, user.getName());
            viewHolder.heart.setTag(R.id.id_avatar, user.getAvatar());
            // The coordinates default to 0.0 unless both x and y are non-empty. x is the longitude
            // and y the latitude; startHeartbeat checks the pair with isValidLocation.
            Double localLongitude = 0.0;
            Double localLatitude = 0.0;
            if (user != null && !TextUtils.isEmpty(user.x) && !TextUtils.isEmpty(user.y)) {
                localLongitude = Double.valueOf(user.x);
                localLatitude = Double.valueOf(user.y);
            }
            viewHolder.heart.setTag(R.id.id_x, localLongitude);
            viewHolder.heart.setTag(R.id.id_y, localLatitude);
            return convertView;
        }

		public void setLocation(LocationInfo location) {
			this.location = location;
		}

		/**
		 * Distance from location to the user, built with user.y as latitude and user.x as
		 * longitude. location must already be set, which is why onNearbyUsersLoaded calls
		 * setLocation before setUsers.
		 */
		double getDistance(UserNearBy user) {
			return DistanceUtil.getDistance(location.toLatLng(),
					new LatLng(DensityUtil.parseDouble(user.y), DensityUtil.parseDouble(user.x)));
		}

		/**
		 * Formats a distance in metres. Below 1000 it shows whole metres, so 850.4 gives 850.
		 * Below 100000 it shows km with one decimal, so 12345 gives round(123.45)=123, then 12.3.
		 * Below 999999 it shows whole km, so 250000 gives 250. Anything else gives the fixed
		 * "999km+".
		 */
		private String formatDistance(float distance) {
			if (distance < 1000) {
				return context.getString(R.string.distance_value_m, Math.round(distance));
			} else if (distance < 100000) {
				return context.getString(R.string.distance_value_km,
						(double) Math.round(distance / 100) / 10);
			} else if (distance < 999999) {
				return context.getString(R.string.distance_value_km, Math.round(distance / 1000));
			} else {
				return "999km+";
			}
		}

		/**
		 * Shared click handler for rows and their child views. It branches on the view id, and
		 * each branch reads its data from that view's tags.
		 */
		@Override
		public void onClick(View v) {
			if (R.id.id_heart == v.getId()) {
				String userId = (String) v.getTag(R.id.id_user);
				String userName = (String) v.getTag(R.id.id_name);
				String avatar = (String) v.getTag(R.id.id_avatar);
				Double longitude = (Double) v.getTag(R.id.id_x);
				Double latitude = (Double) v.getTag(R.id.id_y);
				startHeartbeat(userId, userName, avatar, longitude, latitude);
			} else if (R.id.id_container == v.getId()) {
				int position = (Integer) v.getTag(R.id.position);
				// Tapping the expanded row collapses it; tapping any other row makes that row the
				// expanded one.
				if (expandedPosition == position) {
					expandedPosition = -1;
				} else {
					expandedPosition = position;
				}
				notifyDataSetChanged();
			} else if (R.id.id_challenge == v.getId()) {
				PMAppInfo appInfo = (PMAppInfo) v.getTag();
				if (appInfo != null) {
					Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
					intent.putExtra("title", appInfo.name);
					intent.putExtra("intent_url", appInfo.link);
					CampusActivityManager.launchIntent(getContext(), intent);
				}
			} else if (R.id.id_hi == v.getId()) {
				// Both friends and strangers need a login first. For a stranger, when
				// StrangerChatProcessor.isLimited("0") is true, a StrangerChatDialog opens with
				// this adapter as its listener; otherwise the chat opens directly.
				boolean isFriend = (Boolean) v.getTag(R.id.id_friend);
				CacheUser cacheUser = (CacheUser) v.getTag();
				ChatFriend friend = cacheUser.getChatFriend();
				if (!isFriend) {
					if (!AccountManager.isLoggedIn()) {
						CampusActivityManager.startLoginPage(getContext());
					} else {
						boolean isNearToStranger = ProcessorFactory.getInstance(StrangerChatProcessor.class).isLimited("0");
						if (isNearToStranger) {
							StrangerChatDialog controller = new StrangerChatDialog(getContext(), this, friend);
							controller.show();
						} else {
							Intent intent = new Intent(getContext(), ActPersonalChat.class);
							intent.putExtra("chat_friend", friend);
							CampusActivityManager.launchIntent(getContext(), intent);
						}
					}
				} else {
					if (!AccountManager.isLoggedIn()) {
						CampusActivityManager.startLoginPage(getContext());
					} else {
						Intent intent = new Intent(getContext(), ActPersonalChat.class);
						intent.putExtra("chat_friend", friend);
						CampusActivityManager.launchIntent(getContext(), intent);
					}
				}
			} else if (R.id.id_buzz == v.getId()) {
				CacheUser cacheUser = (CacheUser) v.getTag();
				Boolean isBuzz = (Boolean) v.getTag(R.id.id_buzz);
				// Sends the opposite of the buzz flag stored in the tag, so each tap toggles the
				// buzz.
				getPresenter().buzz(cacheUser, !isBuzz, 0);
			} else if (R.id.id_detail == v.getId()) {
				UserAvatarView userAvatarView = (UserAvatarView) v.getTag();
				userAvatarView.performClick();
			} else if (R.id.id_online_buzzing == v.getId()) {
				CacheVisitor visitor = (CacheVisitor) v.getTag();
				getPresenter().buzzOnlineVisitor(visitor);
			} else if (R.id.id_nearby_buzzing == v.getId()) {
				CacheVisitor visitor = (CacheVisitor) v.getTag();
				getPresenter().buzzNearbyVisitor(visitor);
			} else {
				// Any other id is treated as a tap on the whole row, whose tag is the ViewHolder,
				// and is passed on as a click on the avatar.
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				if (viewHolder != null) {
					viewHolder.avatar.performClick();
				}
			}
		}

		/**
		 * Opens the heartbeat screen with the user and the coordinates only when
		 * LocationPresenterImpl.isValidLocation accepts them; otherwise it shows the
		 * buzzing_without_distance toast.
		 */
		public void startHeartbeat(String userId, String userName, String avatar, double longitude, double latitude) {
			if (!TextUtils.isEmpty(String.valueOf(longitude)) && !TextUtils.isEmpty(String.valueOf(latitude))) {
				if (LocationPresenterImpl.isValidLocation(latitude, longitude)) {
					Intent intent = new Intent(getContext(), ActHeartbeat.class);
					CacheUser cacheUser = new CacheUser(userId, userName, avatar);
					intent.putExtra("cache_user", cacheUser);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					// The new-task flag is added to the intent before launching through
					// CampusActivityManager.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CampusActivityManager.launchIntent(getContext(), intent);
				} else {
					ToastUtil.show(getContext(), getResources().getString(R.string.buzzing_without_distance), 0,1);
				}
			} else {
				ToastUtil.show(getContext(), getResources().getString(R.string.buzzing_without_distance), 0,1);
			}
		}

		/**
		 * Result -1 shows a network error, -2 an unknown error, and 0 opens a chat with data as
		 * the ChatFriend; other results are ignored.
		 */
		@Override
		public void onFriendActionResult(int requestId, int result, Object data) {
			switch (result) {
			case -1:
				ToastUtil.show(getContext(), R.string.network_error_try_later, 0);
				break;
			case -2:
				ToastUtil.show(getContext(), R.string.unknown_error, 0);
				break;
			case 0:
				ChatFriend friend = (ChatFriend) data;
				Intent intent = new Intent(getContext(), ActPersonalChat.class);
				intent.putExtra("chat_friend", friend);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			default:
				break;
			}
		}

		@Override
		public void onDialogDismissed(int requestId) {

		}

        /**
         * Sorts users by getDistance, nearest first, so every comparison needs location to be set.
         */
        private Comparator<UserNearBy> distanceComparator = new Comparator<UserNearBy>() {
            @Override
            public int compare(UserNearBy lhs, UserNearBy rhs) {
                // Distances are compared as doubles, so users less than one metre apart still
                // sort by distance. For example, 10.2 sorts before 10.7.
                return Double.compare(getDistance(lhs), getDistance(rhs));
            }
        };

	}

	/**
	 * While no listener is set, sign and pickup taps are ignored.
	 */
	public void setLittleFriendClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_nearby_sign) {
			if (clickListener != null) {
				clickListener.onSignClick();
			}
		} else if (v.getId() == R.id.id_nearby_group_pickup) {
			if (clickListener != null) {
				clickListener.onPickupClick();
			}
		}
	}

	/**
	 * Passes the visitors straight to the adapter, which only exists once getPullToRefreshBase has
	 * run.
	 */
	@Override
	public void setCacheVisitors(List<CacheVisitor> cacheVisitors) {
		adapter.setVisitors(cacheVisitors);
	}

	/**
	 * Sets the sort on the presenter and the adapter as onCheckedChanged does, and also records it
	 * for getType. This needs the presenter to exist already.
	 */
	public void setType(LittleFriendPresenter.SortType type) {
		getPresenter().setSortType(type);
		adapter.setSortType(type);
		this.type = type;
	}

	public LittleFriendPresenter.SortType getType() {
		return this.type;
	}
}
