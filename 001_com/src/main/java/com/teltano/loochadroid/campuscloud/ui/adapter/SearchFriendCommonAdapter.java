/*
 * Shows a list of user search results, each drawn from an item that supplies the user,
 * description, message, gender and display flags through the FriendItem interface. setItems
 * replaces or extends the backing list under a lock and then refreshes the list. Tapping a row
 * opens that user's profile. When an item turns on the heart-distance tip, tapping the tip opens
 * the heartbeat screen, which first sends a logged-out user to the login page. A static helper
 * formats distances in metres as "m" or "km" text.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.ui.view.VoteMultiView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendCommonAdapter<T extends SearchFriendCommonAdapter.FriendItem> extends BaseAdapter implements
        View.OnClickListener {
	/**
	 * The data each row reads when it is bound; gender 1 and 2 pick an icon, and the two flags
	 * control the location icon and the tip link.
	 */
	public interface FriendItem {
		public SpannableStringBuilder getDescription();
		public CacheUser getCacheUser();
		public SpannableStringBuilder getMessage();
		public int getGender();
		public boolean isShowLocaiton();
		public boolean isShowHeartDistance();
	}

	private LocationInfo itemListener;
	/**
	 * Guards changes to items; getCount and getItemAt read the list without it.
	 */
	private final Object lock = new Object();

	private List<T> items;
	private Context context;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public SearchFriendCommonAdapter(Context context) {
		this.context = context;
		items = new ArrayList<T>();
	}

	/**
	 * Replaces the list when append is false or adds to its end when true; a null list only clears
	 * when replacing. The view is refreshed in both cases.
	 */
	public void setItems(List<T> items, boolean append) {
		synchronized (lock) {
			if (!append) {
				this.items.clear();
			}
			if (items != null) {
				this.items.addAll(items);
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		synchronized (lock) {
			items.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public T getItemAt(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the row and its holder only when no view is recycled, then rebinds every view from
	 * the item so recycled rows lose the previous state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_search_friends_item, null);
			viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.id_name);
			viewHolder.avatarView = UserAvatarView
                    .findAvatarView(convertView);
			viewHolder.descView = (TextView) convertView
                    .findViewById(R.id.id_description);
			viewHolder.tipView = (TextView) convertView
                    .findViewById(R.id.id_tip);
			viewHolder.messageView = (TextView) convertView
                    .findViewById(R.id.id_message);

			// The listener and holder tag are set once per inflated row; the user tag is refreshed
			// on each bind.
			convertView.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		T item = getItemAt(position);
		// The item is dereferenced here, so the list must not contain null entries.
		CacheUser cacheUser = item.getCacheUser();
		viewHolder.avatarView
                .setCacheUser(cacheUser);
		if (item != null) {
			viewHolder.nameView.setText(cacheUser.getDisplayName());
			if (item.getGender() == 1) {
				Drawable drawable = context
                        .getResources().getDrawable(R.drawable.ic_boy_blue);
				// Bounds are required because setCompoundDrawables draws the drawable with the
				// bounds it already has.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
				viewHolder.nameView.setCompoundDrawables(null, null,
						drawable, null);
				viewHolder.nameView.setCompoundDrawablePadding(VoteMultiView.dpToPx(
                        context, 6));
			} else if (item.getGender() == 2) {
				Drawable drawable = context.getResources()
                        .getDrawable(R.drawable.ic_girl_red);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
				viewHolder.nameView.setCompoundDrawables(null, null,
						drawable, null);
				viewHolder.nameView.setCompoundDrawablePadding(VoteMultiView.dpToPx(
                        context, 6));
			} else {
				// Any gender other than 1 or 2 clears the icon so a recycled row does not keep the
				// previous one.
				viewHolder.nameView.setCompoundDrawables(null, null,
						null, null);
			}

			viewHolder.messageView.setText(item.getMessage());
			if (item.isShowLocaiton()) {
				Drawable drawable1 = context.getResources().getDrawable(
                        R.drawable.ic_location_white_little);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                        drawable1.getMinimumHeight());
				viewHolder.descView.setCompoundDrawables(
						drawable1, null, null, null);
				viewHolder.descView.setCompoundDrawablePadding(VoteMultiView.dpToPx(
                        context, 6));
			} else {
				viewHolder.descView.setCompoundDrawables(null, null,
						null, null);
			}

			// A null description hides the view; the location icon set above only shows when a
			// description is present.
			if (item.getDescription() != null) {
				viewHolder.descView.setVisibility(View.VISIBLE);
				viewHolder.descView.setText(item.getDescription());
			} else {
				viewHolder.descView.setVisibility(View.GONE);
			}

			// With heart distance on, the tip becomes a link to the heartbeat screen and gets the
			// user tag that onClick reads.
			if (item.isShowHeartDistance()) {
				viewHolder.tipView.setVisibility(View.VISIBLE);
				viewHolder.tipView.setOnClickListener(this);
				viewHolder.tipView.setText(context
                        .getString(R.string.buzzing_me_heart));
				viewHolder.tipView.setTag(R.id.id_cache_data, cacheUser);
			} else {
				// Otherwise the tip stays visible with the no-location text and no click handler.
				viewHolder.tipView.setVisibility(View.VISIBLE);
				viewHolder.tipView.setOnClickListener(null);
				viewHolder.tipView.setText(context
                        .getString(R.string.str_unwrite_location));
			}

			convertView.setTag(R.id.id_cache_data, cacheUser);
		}

		return convertView;
	}

	/**
	 * Formats a distance in metres. For example, 850 gives 850 m; 12345 gives round(123.45) / 10 =
	 * 12.3 km; 250000 gives 250 km; 999999 and above give "999km+".
	 */
	public static String formatDistance(double distance) {
		if (distance < 1000) {
			return LoochaApplication.getInstance().getString(
					R.string.distance_value_m, Math.round(distance));
		} else if (distance < 100 * 1000) {
			return LoochaApplication.getInstance().getString(
					R.string.distance_value_km,
                    Math.round(distance / (100)) / 10d);
		} else if (distance < 999999) {
			return LoochaApplication.getInstance().getString(
					R.string.distance_value_km, Math.round(distance / (1000)));
		} else {
			return "999km+";
		}
	}

	@Override
	public void onClick(View v) {
		// Both the tip and the row carry the user in the id_cache_data tag, so one handler serves
		// both.
		CacheUser cacheUser = (CacheUser) v.getTag(R.id.id_cache_data);
		switch (v.getId()) {
		case R.id.id_tip:
			openHeartbeat(cacheUser);
			break;					
		default:
			// A row with no user tag does nothing.
			if (cacheUser != null) {
				Intent intent = new Intent(context, ActSimpleProfile.class);
				intent.putExtra("cache_user", cacheUser);
				CampusActivityManager.launchIntent(context, intent);
			}
			break;
		}
	}
	
	/**
	 * A user who is not logged in is sent to the login page instead of the heartbeat screen.
	 */
	private void openHeartbeat(CacheUser cacheUser) {
		if (!LoochaCookie.isLoggedIn()) {
			CampusActivityManager.startLoginPage(context);
			return ;
		}
		Intent intent = new Intent(context, ActHeartbeat.class);
		intent.putExtra("cache_user", cacheUser);
		CampusActivityManager.launchIntent(context, intent);
	}

	public void setListener(LocationInfo itemListener) {
		this.itemListener = itemListener;
	}

	static class ViewHolder {
		public TextView nameView;
		public UserAvatarView avatarView;
		public TextView messageView;
		public TextView descView;
		public TextView tipView;
	}
}
