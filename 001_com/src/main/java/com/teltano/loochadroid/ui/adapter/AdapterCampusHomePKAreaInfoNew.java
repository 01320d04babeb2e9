/*
 * Binds cursor rows, each turned into a CacheSpaceMessage by cursorToMessage, into PK cards with a
 * publisher side, a challenger side, the score, the comment count and a time label.
 * onBindDataViewHolder stores each avatar's CacheUser, each thumbnail URL and the whole message as
 * view tags. onViewAttachedToWindow reloads images from those tags. The holder's click and tap
 * callbacks read the tags back to open a user page or the challenge screen. A long press reaches
 * showMessageMenu through onItemLongClick, and a double tap asks the presenter given to
 * setPresenter to request data for the tapped message.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.mvp.presenter.IPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;

public class AdapterCampusHomePKAreaInfoNew extends BaseCursorRecyclerViewAdapter {

	/**
	 * Stays null until setPresenter is called, so shouldShowDoubleTap checks both for null and for
	 * a live LoaderPresenter.
	 */
	WeakReference<IPresenter> presenterRef;

	@Override
	public boolean onItemLongClick(CacheElement elemnt, Integer id) {
		// The cast holds because createElement always builds a CacheSpaceMessage.
		return showMessageMenu((CacheSpaceMessage) elemnt, id);
	}

	@Override
	public CacheElement createElement(Cursor cursor) {
		return cursorToMessage(cursor);
	}

	public AdapterCampusHomePKAreaInfoNew(Context context) {
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.layout_recommend_pk, parent, false);
		// Passing the adapter as the holder's View.OnLongClickListener makes long presses on the
		// card go to the adapter's inherited onLongClick.
		return new PkViewHolder(itemView, this);
	}

	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
		// If there is no item, binding stops and the recycled holder keeps whatever it showed
		// before.
		CacheSpaceMessage message = (CacheSpaceMessage) getItem(position);
		if (message == null) {
			return;
		}
		PkViewHolder pkHolder = (PkViewHolder) holder;
		if (pkHolder == null) {
			return;
		}
		CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
		SpaceContent content = message.getMessage_content();
		CacheUser publisherUser = message.getPublisher().getCacheUser();
		String publisherThumbUrl = null;

		// Cleared first because the thumbnail below loads only when a URL is found, so a reused
		// holder would otherwise keep the previous card's image.
		pkHolder.publisherThumbView.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);

		if (publisherUser != null) {
			if (!TextUtils.isEmpty(publisherUser.avatar)) {
				pkHolder.publisherAvatarView.load(publisherUser.avatar);
			} else {
				pkHolder.publisherAvatarView.setImageResource(R.drawable.ic_pk_null_avatar);
			}

			pkHolder.publisherAvatarView.setTag(publisherUser);
			if (!TextUtils.isEmpty(publisherUser.getDisplayName())) {
				pkHolder.publisherNameView.setText(publisherUser.getDisplayName());
			} else {
				pkHolder.publisherNameView.setText("");
			}

			// The image thumbnail is preferred and the video thumbnail is the fallback; with no
			// publisher user the URL stays null.
			if (content != null) {
				if (!TextUtils.isEmpty(content.thumb_1_url)) {
					publisherThumbUrl = content.thumb_1_url;
				} else {
					publisherThumbUrl = content.video_thumb_1_url;
				}
				if (!TextUtils.isEmpty(publisherThumbUrl)) {
					pkHolder.publisherThumbView.load(publisherThumbUrl);
				}
			}
		} else {
			pkHolder.publisherAvatarView.setImageResource(R.drawable.ic_pk_null_avatar);
			pkHolder.publisherAvatarView.setTag(null);
			pkHolder.publisherNameView.setText("");
		}
		// Stored, even when null, so onViewAttachedToWindow knows whether to reload or blank this
		// view.
		pkHolder.publisherThumbView.setTag(publisherThumbUrl);
		int currentStatus = ConvertUtil.stringToInt(pkInfo.pkStatus);
		/**
		 * 进行赋值之前先清空，以便于ImageView重用是不会显示上一次的图片
		 */
		pkHolder.challengerThumbView.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
		// All three markers start hidden and are shown only in the no-challenger branch, so a card
		// with a challenger never shows them.
		pkHolder.pkIconView.setVisibility(View.INVISIBLE);
		pkHolder.finishButton.setVisibility(View.INVISIBLE);
		pkHolder.challengeText.setVisibility(View.INVISIBLE);

		String challengerThumbUrl = null;
		// A non-empty challengeId means a challenger has joined; a CacheUser is built from the PK
		// fields so the avatar tag has the same type as the publisher's.
		if (!TextUtils.isEmpty(pkInfo.challengeId)) {
			CacheUser challUser = new CacheUser(pkInfo.challengeId, pkInfo.challengeName,
					pkInfo.challengeAvatar);
			if (!TextUtils.isEmpty(challUser.avatar)) {
				pkHolder.challengerAvatarView.load(challUser.avatar);
			} else {
				pkHolder.challengerAvatarView.setImageResource(R.drawable.ic_pk_null_avatar);
			}

			pkHolder.challengerAvatarView.setTag(challUser);
			if (!TextUtils.isEmpty(challUser.getDisplayName())) {
				pkHolder.challengerNameView.setText(challUser.getDisplayName());
			} else {
				pkHolder.challengerNameView.setText("");
			}
			if (content != null) {
				SpaceContent.PkContent pkContent = content.pkContent;
				if (pkContent != null) {
					if (!TextUtils.isEmpty(pkContent.thumb_1_url)) {
						challengerThumbUrl = pkContent.thumb_1_url;
					} else {
						challengerThumbUrl = pkContent.video_thumb_1_url;
					}
					if (!TextUtils.isEmpty(challengerThumbUrl)) {
						pkHolder.challengerThumbView.load(challengerThumbUrl);
					}
				}
			}
		} else {
			/**
			 * [1-> 开始PK 2->PK中 3->已结束]
			 */
			pkHolder.challengerNameView.setText(R.string.wait_challenger_state);
			pkHolder.challengerAvatarView.setImageResource(R.drawable.ic_pk_null_avatar);
			pkHolder.challengerAvatarView.setTag(null);

			// Status 2, or any other value, falls through and leaves the icon, the challenge text
			// and the finish button hidden as reset above.
			switch (currentStatus) {
				case 1:{
					pkHolder.pkIconView.setVisibility(View.VISIBLE);
					pkHolder.challengeText.setVisibility(View.VISIBLE);
					pkHolder.finishButton.setVisibility(View.INVISIBLE);
					break;
				}
				case 3: {
					pkHolder.finishButton.setVisibility(View.VISIBLE);
					pkHolder.pkIconView.setVisibility(View.INVISIBLE);
					pkHolder.challengeText.setVisibility(View.INVISIBLE);
					break;
				}
			}
		}

		pkHolder.challengerThumbView.setTag(challengerThumbUrl);
		pkHolder.scoreView.setText(pkInfo.totalScore);
		// Shows the count only when it is positive, so 5 shows "5" and 0 shows an empty label.
		pkHolder.commentCountView.setText(String.valueOf((message.getRealtime_info().getComment_count() > 0? message.getRealtime_info().getComment_count():"")));

		// -1 means no end time is known. With endTime 90000 ms ahead of now, remainTime is 90000.
		// If the end time is in the past or does not parse (it becomes 0, so the difference is
		// negative), the server's remain value is used instead, or -1 if that is absent.
		long remainTime = -1;
		if (!TextUtils.isEmpty(pkInfo.endTime)) {
			long endTime = ConvertUtil.stringToLong(pkInfo.endTime, 0);
			remainTime = (endTime - System.currentTimeMillis());
			if(remainTime < 0){
				remainTime = ConvertUtil.stringToLong(pkInfo.remain, -1);
			}
		}
		// With time left, status 3 still shows "over". Without time left, only -1 with status 1
		// (waiting) or status 2 (in progress) avoids the "over" text. So a remain of 0, or -1 with
		// status 3, shows "over".
		if (remainTime > 0) {
			if (currentStatus == 3) {
				pkHolder.timeView.setText(context.getString(R.string.pk_over));
			} else {
				String duration = DateUtil.formatDuration(context, remainTime);
				pkHolder.timeView.setText(context.getString(R.string.str_pk_time_remain, duration));
			}
		} else {
			if(remainTime == -1 && currentStatus == 1){
				pkHolder.timeView.setText(context.getString(R.string.wait_pk));
			} else if(remainTime == -1 && currentStatus == 2){
				pkHolder.timeView.setText(context.getString(R.string.pk_now));
			} else {
				pkHolder.timeView.setText(context.getString(R.string.pk_over));
			}
		}
		// Both fields hold the same view found by id_container; onClick and shouldShowDoubleTap
		// read the message back from this tag.
		pkHolder.container.setTag(R.id.cache_element, message);
		pkHolder.interceptContainer.setTag(R.id.cache_element, message);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder == null || !(holder instanceof PkViewHolder))
			return;
		if(((PkViewHolder)holder).publisherAvatarView != null) {
			CacheUser publisherUser = (CacheUser) ((PkViewHolder)holder).publisherAvatarView.getTag();
			if (publisherUser != null) {
				if (!TextUtils.isEmpty(publisherUser.avatar)) {
					((PkViewHolder)holder).publisherAvatarView.load(publisherUser.avatar);
				} else {
					((PkViewHolder)holder).publisherAvatarView.setImageResource(R.drawable.ic_pk_null_avatar);
				}
			}
		}
		if(((PkViewHolder)holder).challengerAvatarView != null) {
			CacheUser challengerUser = (CacheUser) ((PkViewHolder)holder).challengerAvatarView.getTag();
			if (challengerUser != null && !TextUtils.isEmpty(challengerUser.avatar)) {
				((PkViewHolder)holder).challengerAvatarView.load(challengerUser.avatar);
			} else {
				((PkViewHolder)holder).challengerAvatarView.setImageResource(R.drawable.ic_pk_null_avatar);
			}
		}
		if(((PkViewHolder)holder).publisherThumbView != null){
			String thumbUrl = (String) ((PkViewHolder)holder).publisherThumbView.getTag();
			if(!TextUtils.isEmpty(thumbUrl)){
				((PkViewHolder)holder).publisherThumbView.load(thumbUrl);
			} else {
				((PkViewHolder)holder).publisherThumbView.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
			}
		}
		if(((PkViewHolder)holder).challengerThumbView != null){
			String thumbUrl = (String) ((PkViewHolder)holder).challengerThumbView.getTag();
			if(!TextUtils.isEmpty(thumbUrl)){
				((PkViewHolder)holder).challengerThumbView.load(thumbUrl);
			} else {
				((PkViewHolder)holder).challengerThumbView.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
			}
		}
	}

	/**
	 * An inner class, so it uses the adapter's context and presenterRef; it handles plain clicks
	 * on the avatars and container, and taps and presses passed on by the intercepting layout.
	 */
	class PkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,InterceptableRelativeLayout.InterceptListener{

		public View container;
		public InterceptableRelativeLayout interceptContainer;
		public CropLoadableImageView publisherAvatarView;
		public CropLoadableImageView challengerAvatarView;
		public TextView publisherNameView;
		public TextView challengerNameView;
		public TextView commentCountView;
		public TextView loveCountView;
		public TextView scoreView;
		public TextView timeView;
		public SimpleLoadableImageView publisherThumbView;
		public SimpleLoadableImageView challengerThumbView;
		public ImageView pkIconView;
		public TextView challengeText;
		public View finishButton;

		public PkViewHolder(View itemView, View.OnLongClickListener onLongClickListener) {
			super(itemView);
			// Registering as intercept listener sends single taps, double taps and long presses on
			// the card to this holder.
			interceptContainer = (InterceptableRelativeLayout) itemView.findViewById(R.id.id_container);
			interceptContainer.setInterceptListener(this);
			publisherAvatarView = (CropLoadableImageView) itemView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
			challengerAvatarView = (CropLoadableImageView) itemView.findViewById(R.id.id_apply_avatar);
			publisherNameView = (TextView) itemView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
			challengerNameView = (TextView) itemView.findViewById(R.id.id_name_0);
			timeView = (TextView) itemView.findViewById(com.teltano.loochashareutil.R.id.id_time);
			loveCountView = (TextView) itemView.findViewById(R.id.id_schoolmate_love_count);
			commentCountView = (TextView) itemView.findViewById(R.id.id_schoolmate_comment_count);
			scoreView = (TextView) itemView.findViewById(R.id.id_total_scores);
			publisherThumbView = (SimpleLoadableImageView) itemView.findViewById(R.id.id_avatar_1);
			challengerThumbView = (SimpleLoadableImageView) itemView.findViewById(R.id.id_avatar_2);
			challengeText = (TextView) itemView.findViewById(R.id.id_challenge);
			pkIconView = (ImageView) itemView.findViewById(R.id.id_pk);
			finishButton = itemView.findViewById(R.id.id_button_finish);

			/**
			 * 推荐的PK,取消点赞
			 */
			loveCountView.setVisibility(View.GONE);
			itemView.findViewById(R.id.id_schoolmate_read_count).setVisibility(View.GONE);

			// This is the same view as interceptContainer, so it gets both the click listeners and
			// the intercept callbacks.
			container = itemView.findViewById(R.id.id_container);
			container.setOnClickListener(this);
			container.setOnLongClickListener(onLongClickListener);
			publisherAvatarView.setOnClickListener(this);
			challengerAvatarView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// An avatar's tag is the CacheUser set during binding, or null when there is no
			// publisher or challenger. Any other view opens the challenge screen with the message
			// tagged on it.
			if(v.getId() == com.teltano.loochadroid.vr.R.id.id_avatar || v.getId() == R.id.id_apply_avatar){
				CacheUser user = (CacheUser) v.getTag();
				ApplicationUtil.openUserPage(context, user);
			} else {
				CacheSpaceMessage message = (CacheSpaceMessage) v.getTag(R.id.cache_element);
				Intent intent = new Intent(context, ActCampusSpaceChallenge.class);
				intent.putExtra("cache_element", message);
				CampusActivityManager.launchIntent(context, intent);
			}
		}

		/**
		 * Returns true and requests data for the message only when the presenter is still
		 * reachable and is a LoaderPresenter; otherwise it returns false.
		 */
		@Override
		public boolean shouldShowDoubleTap(View v) {
			CacheSpaceMessage message = (CacheSpaceMessage) v.getTag(R.id.cache_element);
			if (presenterRef != null && presenterRef.get() instanceof LoaderPresenter) {
				((LoaderPresenter) presenterRef.get()).requestData(message.getMessage_id(), false, null);
				return true;
			}
			return false;
		}

		@Override
		public void onSingleTap(View v) {
			// A tap on the card goes to the non-avatar branch of onClick and opens the challenge
			// screen.
			onClick(v);
		}

		@Override
		public void onLongPressView(View v) {
			// Uses the adapter's inherited onLongClick, the same listener set on the container.
			onLongClick(v);
		}
	}

	/**
	 * Builds a new message from the row at the cursor's current position.
	 */
	public CacheSpaceMessage cursorToMessage(Cursor cursor) {
		CacheSpaceMessage message = new CacheSpaceMessage();
		message.fromCursor(cursor);

		return message;
	}

	/**
	 * Held weakly so the adapter does not keep the presenter alive.
	 */
	public void setPresenter(LoaderPresenter presenter) {
		presenterRef = new WeakReference<IPresenter>(presenter);
	}

	/**
	 * Offers "copy" when there is text, and "resend" when the status is 1 and the current user is
	 * the publisher. It returns false only when there are no entries and no admin action set. For
	 * example, the publisher's own failed text message gets both "copy" and "resend". The intent
	 * carries the message and its text to the menu.
	 */
	public boolean showMessageMenu(CacheSpaceMessage message, Integer posId) {
		if (message == null || message.getMessage_content() == null)
			return false;
		SpaceContent content = message.getMessage_content();

		ArrayList<Integer> menuData = new ArrayList<Integer>();
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(content.text_message)) {
			menuData.add(com.teltano.loochadroid.R.string.menu_message_copy);
		}

		if (TextUtils.equals(message.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())
				|| TextUtils.equals(message.getOwner_id(), LoochaCookie.getLoochaUserId())) {
			if (message.getStatus() == 0) {

			}
			if (message.getStatus() == 1 && TextUtils.equals(message.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())) {
				menuData.add(R.string.menu_space_message_resend);
			}
		}
		EnumSet<AdminAction> adminEnums = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.REMOVE_SPACE_FROM_HOME, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
		if (menuData.size() == 0 && adminEnums == null)
			return false;
		intent.putExtra("cache_element", message);
		intent.putExtra("message_text", content.text_message);
		AdminActionMenu.showMenu(context, menuData, adminEnums, null, intent);
		return true;
	}
}
