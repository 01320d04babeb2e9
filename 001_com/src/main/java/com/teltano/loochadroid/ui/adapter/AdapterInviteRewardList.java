/*
 * Shows invite-reward entries from a cursor, one item per invited person, with name and mobile
 * plus either a reward price and count or a bonus-received label. newView caches the child views
 * in an InviteRewardHolder and adds a click listener. bindView fills the views and records the row
 * position on the item view, and the listener passes that position to openProfile, which opens the
 * simple profile screen. Rows whose _user_id is "0" show only a display name and mobile, and
 * tapping them does nothing.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.text.DecimalFormat;

public class AdapterInviteRewardList extends CursorSelectAdapter{

	private String logTag = AdapterGroups.class.getSimpleName();
	
	public AdapterInviteRewardList(Context context) {
		super(context, R.layout.layout_campus_invite_reward_item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag(com.teltano.loochadroid.vr.R.id.position);
				openProfile(position,v);
			}
		});
		InviteRewardHolder holder = new InviteRewardHolder();
		holder.avatar = (UserAvatarView)view.findViewById(R.id.id_loocha_item_avatar);
		holder.name = (TextView)view.findViewById(R.id.id_loocha_item_name);
		holder.mobile = (TextView)view.findViewById(R.id.id_loocha_item_mobile);
		holder.unitPrice = (TextView)view.findViewById(R.id.id_unit_price);
		holder.averageCount = (TextView)view.findViewById(R.id.id_loocha_item_average_count);
		holder.received = (TextView)view.findViewById(R.id.id_received);
		
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was attached as the view's plain tag in newView, so this cast holds for every
		// view this adapter creates.
		InviteRewardHolder holder = (InviteRewardHolder)view.getTag();
		String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
		String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		String mobile = cursor.getString(cursor.getColumnIndex("_mobile"));
		String money = cursor.getString(cursor.getColumnIndex("_money"));
		String count = cursor.getString(cursor.getColumnIndex("_count"));
		String received = cursor.getString(cursor.getColumnIndex("_receive"));
		
		view.setTag(com.teltano.loochadroid.vr.R.id.position,cursor.getPosition());

		holder.avatar.setAvatar(avatar);
		// Every text is cleared first because item views are recycled and the branches below set
		// only some of them.
		holder.name.setText("");
		holder.mobile.setText("");
		holder.unitPrice.setText("");
		holder.averageCount.setText("");
		holder.received.setText("");
		
		// A user id of "0" marks an entry without an account: the name comes from the optional
		// _display_name column, or is empty when the cursor has no such column.
		if("0".equals(userId)){
			int displayNameIndex = cursor.getColumnIndex("_display_name");
			String displayName = displayNameIndex != -1 ? cursor.getString(displayNameIndex):"";
			holder.name.setText(displayName);
			holder.mobile.setText(mobile);
		}else{
			holder.name.setText(name);
			holder.mobile.setText(mobile);
			// The received flag must be exactly the string "true"; any other value, including
			// null, falls through to the price and count display.
			if("true".equals(received)){
				showBonusReceived(holder);
			}else{
				// A blank or "0" money value hides the price; any other value must parse as an
				// int, since Integer.valueOf throws NumberFormatException otherwise.
				if(CommonTextUtils.isBlank(money) || "0".equals(money)){
					holder.unitPrice.setVisibility(View.GONE);
				}else{
					// Money is stored in hundredths and shown with two decimals. "1250" gives
					// "12.50", and "5" gives "0.05".
					double price = (double)Integer.valueOf( money) / (double)100;
					String sPrice = new DecimalFormat("0.00").format(price);
					holder.unitPrice.setText(getHostContext().getString(R.string.unit_price,sPrice));
					showPriceView(holder);
				}
				// The average count is shown as the stored string without parsing; blank or "0"
				// hides it.
				if(CommonTextUtils.isBlank(count) || "0".equals(count)){
					holder.averageCount.setVisibility(View.GONE);
				}else{
					holder.averageCount.setText(getHostContext().getString(R.string.average_count,count));
					holder.averageCount.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 处理点击
	 */
	public void openProfile(int position , View view ){
		Cursor cursor = getCursor();
		if(cursor.moveToPosition(position)){
			String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
			// Entries without an account have no profile to open, so the tap stops here.
			if("0".equals(userId)){
				return;
			}
			String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
			String name = cursor.getString(cursor.getColumnIndex("_name"));
			
			// The profile screen receives only the id, name and avatar read from this row.
			CacheUser cacheUser = new CacheUser(userId,name,avatar);
			Intent intent = new Intent(getHostContext(), ActSimpleProfile.class);
			intent.putExtra("cache_user", cacheUser);
			CampusActivityManager.launchIntent(getHostContext(), intent);
		}
	}
	
	static class InviteRewardHolder{
		public UserAvatarView avatar;
		public TextView name;
		public TextView mobile;
		public TextView unitPrice;
		public TextView averageCount;
		public TextView received; 
	}
	
	/**
	 * The price and the received label are mutually exclusive: showing one hides the other.
	 */
	private void showPriceView(InviteRewardHolder  holder ){
		holder.unitPrice.setVisibility(View.VISIBLE);
		holder.received.setVisibility(View.GONE);
	}
	private void showBonusReceived(InviteRewardHolder holder){
		holder.received.setText(R.string.got_bonus);
		holder.unitPrice.setVisibility(View.GONE);
		holder.received.setVisibility(View.VISIBLE);
		// INVISIBLE, unlike GONE, keeps the count's space in the layout while the bonus label is
		// shown.
		holder.averageCount.setVisibility(View.INVISIBLE);
	}
	
}
