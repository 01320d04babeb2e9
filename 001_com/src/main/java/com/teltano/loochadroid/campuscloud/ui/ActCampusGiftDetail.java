/*
 * Shows a received gift on a screen styled as a dialog. The activity reads a serialized
 * CacheSpaceGift from the launching intent, reuses the generic custom-dialog layout with its
 * padding and button row removed, and places a GiftDetailView inside it. GiftDetailView fills in
 * the sender's name and avatar, the gift name, the message and the animation. It shows a link to
 * the gift list only when the gift's owner is the logged-in user. Without the "cache_gift" extra
 * the activity finishes at once, and the open and close paths call overridePendingTransition(0, 0)
 * so no window animation plays.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceGift;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.AppNotificationManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.NotificationUtils;

public class ActCampusGiftDetail extends ActCampusBase {

	private LinearLayout contentLayout;
	private TextView titleText;
	private GiftDetailView detailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
		// The intent must carry "cache_gift", and the cast below assumes that serialized extra is
		// a CacheSpaceGift.
		if (getIntent() != null && getIntent().hasExtra("cache_gift")) {
			CacheSpaceGift gift = (CacheSpaceGift) getIntent().getSerializableExtra("cache_gift");
			// When opened from a gift notification, the pending gift notifications are cleared
			// before the gift is shown.
			if (getIntent().hasExtra("from_notification")) {
				((AppNotificationManager) NotificationUtils.getInstance())
						.clearGiftNotifications();
			}
			View view = LayoutInflater.from(this).inflate(
					R.layout.layout_dialog_custom, null);
			setContentView(view);
			// The generic dialog layout loses its padding and its button row, because
			// GiftDetailView supplies its own confirm button.
			view.findViewById(R.id.id_dialog_custom_content).setPadding(0, 0, 0, 0);
			view.findViewById(R.id.id_dialog_custom_button_layout).setVisibility(View.GONE);
			contentLayout = (LinearLayout) view.findViewById(R.id.id_dialog_custom_content_layout);
			titleText = (TextView) view.findViewById(R.id.id_dialog_custom_title_text);
			titleText.setText(R.string.receive_my_gift);
			titleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_send_gift_new), null, null, null);
			detailView = new GiftDetailView(this);
			// A null gift, or one without a gift item, leaves the detail view unbound but still
			// adds it to the layout.
			if (gift != null && gift.getMessage_content().getGiftItem() != null) {
				detailView.bindGift(gift);
			}
			contentLayout.addView(detailView);
			contentLayout.setPadding(0, 0, 0, 0);
		} else {
			this.finish();
		}
	}

	@Override
	public String getPageName() {
		return "P_24_10";
	}

    /**
     * Both animation hooks return null rather than resource ids; transitions are suppressed
     * instead by overridePendingTransition(0, 0) in onCreate, finish and onBackPressed.
     */
    @Override
    protected int[] getEnterAnimation() {
        return null;
    }

    @Override
    protected int[] getExitAnimation() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // This must run after super.finish() so that it replaces the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * The confirm and all-gift buttons cast the context to Activity, so this view must be created
     * with an Activity context.
     */
    static class GiftDetailView extends LinearLayout{
		private GiftLoadableImageView giftImage;
		private TextView nameText;
		private LoadableImageView avatarView;
		private TextView campusNameText;
		private TextView messageText;
		private View allGiftButton;
		private View confirmButton;
		CacheUser user;

		public GiftDetailView(Context context) {
			super(context);
			initViews();
		}

		private void initViews(){
			// attachToRoot is true, so the layout's children become children of this view and the
			// findViewById calls below resolve against them.
			LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_gift_detail,this,true);
			giftImage = (GiftLoadableImageView) findViewById(R.id.id_ani_gift);
			nameText = (TextView) findViewById(R.id.id_gift_name);
			avatarView = (LoadableImageView) findViewById(R.id.id_campus_avatar);
			campusNameText = (TextView) findViewById(R.id.id_campus_name);
			messageText = (TextView) findViewById(R.id.id_gift_message);
			allGiftButton = findViewById(R.id.id_campus_all_gift);
			confirmButton = findViewById(R.id.id_campus_gift_confirm);
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) getContext()).finish();
				}
			});
		}

		/**
		 * The publisher is shown as the sender, while owner_id decides ownership. For example,
		 * owner "42" with logged-in user "42" makes self true and shows the all-gift button; a
		 * null owner id counts as not self.
		 */
		void bindGift(CacheSpaceGift gift){
			String uid = gift.getOwner_id();
			GoodsItem item = gift.getMessage_content().getGiftItem();
			user = gift.getPublisher().getCacheUser();
			campusNameText.setText(user.getDisplayName());
			LoochaNavigation.setVerifyNameText(campusNameText, user.userId);
			// Admin campus accounts get the bundled admin icon instead of a downloaded avatar.
			if(LoochaCookie.isAdminCampus(user.userId)) {
				avatarView.setImageResource(R.drawable.ic_launcher_admin);
			} else {
				avatarView.load(user.avatar);
			}
			nameText.setText(item.name);
			messageText.setText(gift.getMessage_content().text_message);
			giftImage.loadAnimationMetadata(item.animation_data, item.src);
			boolean self = uid != null && uid.equals(LoochaCookie.getLoochaUserId());
			updateAllGiftButton(self);
		}

		/**
		 * When flag is true, the button is shown and opens ActCampusCommdityGift for the stored
		 * user, then closes this screen; when false, it is hidden. A layout without the button is
		 * tolerated.
		 */
		private void updateAllGiftButton(boolean flag) {
			if (allGiftButton != null) {
				if (!flag) {
					allGiftButton.setVisibility(GONE);
				} else {
					allGiftButton.setVisibility(View.VISIBLE);
					allGiftButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user != null) {
								Intent intent =new Intent(getContext(), ActCampusCommdityGift.class);
								intent.putExtra("cache_user",user);
								CampusActivityManager.launchIntent(getContext(), intent);
								((Activity)getContext()).finish();
							}
						}
					});
				}
			}
		}
	}

}
