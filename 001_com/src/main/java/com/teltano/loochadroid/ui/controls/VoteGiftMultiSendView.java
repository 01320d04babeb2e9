/*
 * A view that shows a grid of vote options for one record in an activity and sends the one the
 * user taps; cell 0 is always a free vote and the later cells are the gifts passed to
 * setGiftsInfo. A tap, handled by the inner adapter, picks a path by position and gift type,
 * starts the matching task from VoteGiftSendView, and closes the host dialog through a weak
 * reference. Taps do nothing until a non-blank record id is set, and the chat friend must be set
 * before a type 1 gift is tapped. The outer view and its adapter share activityId, recordId,
 * chatFriend and the pending gift task.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote;
import com.teltano.loochadroid.model.server.campus.ActivityVoteFunc;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.vr.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VoteGiftMultiSendView extends BaseLayout {
	GiftAdapter adapter;
	private String activityId;
	private String recordId;

	/**
	 * Kept so that a second type 1 tap is ignored while the last gift task is pending or running;
	 * a new task is built only when there is none or the last one has FINISHED.
	 */
	VoteGiftSendView.SendGiftTask sendTask;
	ChatFriend chatFriend;
	/**
	 * Weak, so this view does not keep the dialog alive; dismissDialog checks both the reference
	 * and its target before dismissing.
	 */
	WeakReference<CustomDialog> customDialogRef;

	boolean multiSend = false;

	public VoteGiftMultiSendView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context context) {
		// With attachToRoot true the returned view is this layout itself, so the grid is looked up
		// inside it.
		View view = LayoutInflater.from(getContext()).inflate(com.teltano.loochadroid.college.R.layout.layout_campus_vote_new_gifts_send,this,true);

		GridView gridView = (GridView) view.findViewById(R.id.id_grid);
		adapter = new GiftAdapter(context);
		gridView.setAdapter(adapter);
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public boolean isMultiSend() {
		return multiSend;
	}

	public void setChatFriend(ChatFriend chatFriend) {
		this.chatFriend = chatFriend;
	}
	public void setCustomDialogRef(CustomDialog customDialog) {
		this.customDialogRef = new WeakReference<CustomDialog>(customDialog);
	}
	public void setGiftsInfo(List<ActivityVoteFunc> funcs) {
		adapter.updateGifts(funcs);
	}

	private void dismissDialog() {
		// Any exception from dismiss is printed and swallowed, so a failed dismiss never undoes a
		// send that has already started.
		try {
			if (customDialogRef != null && customDialogRef.get() != null) {
				customDialogRef.get().dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a blank recordId nothing happens and the dialog stays open; otherwise the free vote
	 * task is started with argument 2 and only then is the dialog closed.
	 */
	public void sendGifts() {
		if (!CommonTextUtils.isBlank(recordId)) {
			new VoteGiftSendView.SendVoteTask(this,activityId,recordId).execute(2);
			dismissDialog();
		}
	}

	class GiftAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;
		List<ActivityVoteFunc> gifts;
		int itemWidth = 0;
		public GiftAdapter(Context context) {
			this.context = context;
			this.gifts = new ArrayList<ActivityVoteFunc>();
			// Icons are square, each a fifth of the screen width; for example, a 1080 px wide
			// screen gives 216 px icons.
			itemWidth = LoochaApplication.getScreenWidth() / 5;
		}

		/**
		 * Replaces the list rather than appending to it. Null or empty input leaves only the free
		 * vote entry, so after any update getCount is at least 1.
		 */
		public void updateGifts(List<ActivityVoteFunc> gifts) {
			this.gifts.clear();
			// the first item is always the free vote entry
			this.gifts.add(new ActivityVoteFunc());
			if (gifts != null && !gifts.isEmpty()) {
				for (ActivityVoteFunc activityVoteFunc : gifts) {
					this.gifts.add(activityVoteFunc);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return gifts.size();
		}
		@Override
		public Object getItem(int position) {
			return gifts.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftViewHolder itemViewHolder;
			if(convertView== null){
				itemViewHolder = new GiftViewHolder();
				convertView = LayoutInflater.from(context).inflate(com.teltano.loochadroid.college.R.layout.layout_activity_gifts_item,null);
				itemViewHolder.icon = (LoadableImageView) convertView.findViewById(com.teltano.loochadroid.college.R.id.id_icon);
				itemViewHolder.description = (TextView) convertView.findViewById(R.id.id_description);
				itemViewHolder.name = (TextView) convertView.findViewById(R.id.id_name);
				itemViewHolder.price = (TextView) convertView.findViewById(com.teltano.loochadroid.college.R.id.id_price);
				// The width and height are changed on the existing params object before the first
				// layout pass, so the icon becomes square without a call to setLayoutParams.
				ViewGroup.LayoutParams layoutParams = itemViewHolder.icon.getLayoutParams();
				layoutParams.width = itemWidth;
				layoutParams.height = itemWidth;
				convertView.setTag(itemViewHolder);
				convertView.setOnClickListener(this);
			} else {
				itemViewHolder = (GiftViewHolder) convertView.getTag();
			}

			ActivityVoteFunc gift = gifts.get(position);
			// Cell 0 holds a blank ActivityVoteFunc, so it is drawn from fixed resources instead.
			// Type 1 shows its credit through price_point, type 2 shows the raw credit, and any
			// other type leaves description and name as the reused view had them.
			if (position > 0) {
				itemViewHolder.icon.load(gift.icon);
				if (gift.type == 1) {
					itemViewHolder.description.setText(context.getString(com.teltano.loochadroid.college.R.string.price_point, gift.credit));
					itemViewHolder.name.setText(gift.name);
				} else if (gift.type == 2) {
					itemViewHolder.description.setText(gift.credit);
					itemViewHolder.name.setText(gift.name);
				}
				itemViewHolder.price.setText(context.getString(com.teltano.loochadroid.college.R.string.ticket_count,gift.praiseCount));
			} else {
				itemViewHolder.icon.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_top_ten_gift_vote);
				itemViewHolder.description.setText(context.getString(com.teltano.loochadroid.college.R.string.price_free));
				itemViewHolder.name.setText(context.getString(com.teltano.loochadroid.college.R.string.top_ten_vote_dialog));
				itemViewHolder.price.setText(context.getString(com.teltano.loochadroid.college.R.string.ticket_one));
			}
			// Both tags are rewritten on every bind, so a recycled view always reports its current
			// item; the position is stored as a String because onClick compares it with "0".
			convertView.setTag(com.teltano.loochadroid.college.R.id.id_position,String.valueOf(position));
			convertView.setTag(com.teltano.loochadroid.college.R.id.id_cache,gift);
			return convertView;
		}
		class GiftViewHolder {
			LoadableImageView icon;
			TextView description;
			TextView name;
			TextView price;
		}

		@Override
		public void onClick(View v) {
			final String position = (String) v.getTag(com.teltano.loochadroid.college.R.id.id_position);
			if (!CommonTextUtils.isBlank(recordId)) {
				ActCampusTemplateGiftVote campusTemplateGiftVote =null;
				if (context instanceof ActCampusTemplateGiftVote) {
					campusTemplateGiftVote = (ActCampusTemplateGiftVote) context;
				}
				// The finishOnDismiss flag is touched only when the adapter's context is
				// ActCampusTemplateGiftVote. It is set true for the free vote and for type 1
				// gifts, and false for other types.
				if ("0".equals(position)) {

					if (campusTemplateGiftVote != null) {
						campusTemplateGiftVote.finishOnDismiss = true;
					}
					sendGifts();
				} else {
					final ActivityVoteFunc currentGift = (ActivityVoteFunc) v.getTag(com.teltano.loochadroid.college.R.id.id_cache);
					if (currentGift != null) {
						if (currentGift.type == 1) {
							if (campusTemplateGiftVote != null) {
								campusTemplateGiftVote.finishOnDismiss = true;
							}
							if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
								// praiseCount is passed twice, once as a String and once as a
								// number.
								sendTask = new VoteGiftSendView.SendGiftTask(VoteGiftMultiSendView.this, chatFriend.friendId, activityId,
										String.valueOf(currentGift.id), currentGift.name, currentGift.credit, String.valueOf(currentGift.praiseCount), currentGift.praiseCount);
								sendTask.execute("");
								dismissDialog();
							}
						} else {
							// Other gift types show the host's progress dialog before
							// VoteRecordTask starts with argument 2 and the gift id.
							if (campusTemplateGiftVote != null) {
								campusTemplateGiftVote.getProgressDialog().show();
								campusTemplateGiftVote.finishOnDismiss = false;
							}
							new VoteGiftSendView.VoteRecordTask(VoteGiftMultiSendView.this, activityId,recordId).execute(2,String.valueOf(currentGift.id));
							dismissDialog();
						}

					}
				}
			}
		}
	}
}
