/*
 * Binds each gift record from a cursor to a list row and handles taps on the row and on its send
 * button. The row shows the sender's avatar and name, the message, the time and the gift image.
 * bindView builds a CacheSpaceGift from the current row and stores it as a tag on both clickable
 * views, and onClick reads it back to decide which screen or dialog to open. The send button
 * appears only on gifts whose owner is the signed-in user.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheSpaceGift;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftDetail;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivitiesDialogUtil;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

/**
 * 礼物页面
 */
public class AdapterCampusGifts extends ResourceCursorAdapter implements View.OnClickListener{
	private CacheUser cacheUser;

	public AdapterCampusGifts(Context context) {
		// Starts with no cursor and with automatic requery off, so no rows appear until a cursor
		// is supplied.
		super(context, R.layout.layout_campus_gift_item, null, false);
	}
	
	public void setCacheUser(CacheUser cacheUser){
		this.cacheUser = cacheUser;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		GiftHolder holder = (GiftHolder) view.getTag();
		// Each view is inflated once with its holder as tag; this adapter listens for clicks on
		// the send button and on the whole row group.
		if (holder == null) {
			holder = new GiftHolder();
			view.setTag(holder);
			holder.groupView = view.findViewById(R.id.id_group);
			holder.avatarView = (UserAvatarView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
			holder.nameView = (TextView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
			holder.textView = (TextView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_text);
			holder.sendView = (TextView) view.findViewById(R.id.id_send);
			holder.timeView = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_time);
			holder.giftImageView = (LoadableImageView) view.findViewById(R.id.id_gift_image);
			holder.giftNameView = (TextView) view.findViewById(R.id.id_gift_name);
			holder.sendView.setOnClickListener(this);
			holder.groupView.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CacheSpaceGift spaceGift = new CacheSpaceGift();
		spaceGift.fromCursor(cursor);
		GiftHolder holder = (GiftHolder) view.getTag();
		if (holder != null) {
			// This local user is the gift's publisher, not the cacheUser field, and fills the
			// avatar and the name line.
			CacheUser cacheUser = spaceGift.getPublisher().getCacheUser();
			CacheSpaceGift.GiftContent giftContent = spaceGift.getMessage_content();
			holder.avatarView.setCacheUser(cacheUser);
			holder.nameView.setText(context.getString(R.string.receive_gift, cacheUser.getDisplayName()));
			LoochaNavigation.setVerifyNameText(holder.nameView, cacheUser.getUserId());
			holder.textView.setText(giftContent.text_message);
			// The create time is formatted with the pattern held in the time_format string
			// resource.
			holder.timeView.setText(DateUtil.formatWithPattern(spaceGift.getCreate_time(), context.getString(R.string.time_format)));
			holder.giftImageView.load(giftContent.thumb_1_url);
			holder.giftNameView.setText(giftContent.message_title);
			String ownerId = spaceGift.getOwner_id();
			// A null owner id hides the send button; otherwise the button shows only when the
			// owner equals the current user.
			if (ownerId != null && ownerId.equals(LoochaCookie.getLoochaUserId())){
				holder.sendView.setVisibility(View.VISIBLE);
			}else {			
				holder.sendView.setVisibility(View.GONE);
			}
			// Both views carry the same gift object, so onClick can recover it whichever view was
			// tapped.
			holder.sendView.setTag(R.id.cache_element, spaceGift);
			holder.groupView.setTag(R.id.cache_element, spaceGift);
		}
	}

	@Override
	public void onClick(View v) {
		CacheSpaceGift spaceGift = (CacheSpaceGift) v.getTag(R.id.cache_element);
		switch (v.getId()) {
		case R.id.id_group:
			// A null gift item goes straight to the detail page.
			GoodsItem item = spaceGift.getMessage_content().getGiftItem();
			// props owned by the current user open the props dialog instead of the detail page
			if(item!=null && (ConvertUtil.stringToInt(item.attribute) & 4) == 4
					&& LoochaCookie.getLoochaUserId().equals(spaceGift.getOwner_id())){
				// This branch runs when the parsed attribute has the bit of value 4 set; e.g.
				// attribute "6" gives 6 & 4 = 4 and qualifies, while "3" gives 0 and does not; the
				// item's id, type, name and animation data are copied into a CacheCommodity.
				CacheCommodity cacheGift = new CacheCommodity();
				cacheGift.id = item.getId();
				cacheGift.setType(ConvertUtil.stringToInt(item.type));
				cacheGift.name = item.name;
				cacheGift.setAnimationMetadata(item.animation_data);
				// The props task needs an Activity; with any other context nothing opens, and the
				// break below still skips the detail page.
				if(mContext instanceof Activity){
					new ActivitiesDialogUtil.PropsInfoTask((Activity)mContext, cacheGift, spaceGift.getMessage_id()).execute(new String[0]);
				}
				break;
			}
			StatisticsAgentUtil.onEvent(mContext,"E_24_9_1");
			// Every other row tap opens the detail screen with the whole gift under cache_gift.
			Intent intent = new Intent(mContext, ActCampusGiftDetail.class);
			intent.putExtra("cache_gift", spaceGift);
			CampusActivityManager.launchIntent(mContext, intent);
			break;
		case R.id.id_send:
			StatisticsAgentUtil.onEvent(mContext,"E_24_9_2");
			// The send button opens the commodity gift screen for the gift's publisher, passed
			// under cache_user.
			Intent intent2 = new Intent(mContext, ActCampusCommdityGift.class);
			intent2.putExtra("cache_user", spaceGift.getPublisher().getCacheUser());
			CampusActivityManager.launchIntent(mContext, intent2);
			break;
		}

	}

	/**
	 * Caches a row's subviews so bindView does not look them up on each bind.
	 */
	static class GiftHolder {
		public UserAvatarView avatarView;
		public TextView nameView;
		public TextView textView;
		public TextView timeView;
		public View groupView;
		public TextView sendView;
		public LoadableImageView giftImageView;
		public TextView giftNameView;
	}
}
