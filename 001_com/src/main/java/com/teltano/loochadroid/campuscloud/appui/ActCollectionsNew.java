/*
 * Lists the user's collected space messages in a pull-to-refresh list and adds an edit mode for
 * picking several rows to remove. The activity builds the header buttons and the adapter, installs
 * a RemoveCollectionsPresenter, and receives results through the SpaceMessageListView callbacks.
 * showSpaceMessages fills or extends the adapter, and showMoreMessages drops the selected rows and
 * leaves edit mode. The activity's editing flag is read by the inner adapter on every bind to show
 * or hide the checkboxes. The selected message ids live in the adapter and go to the presenter's
 * showNames when delete is tapped. Row, avatar and tag taps are routed to user pages, group pages,
 * a resend dialog or a detail screen chosen by message kind.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NameListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RemoveCollectionsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageListView;
import com.teltano.loochadroid.campuscloud.ui.view.MessageContentViewNew;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.actions.RetryMessageHandler;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the three header buttons, and it is the view the
 * presenter reports back to through showSpaceMessages and showMoreMessages.
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCollectionsNew extends ActSlidingPullToRefreshListView<NameListPresenter<SpaceMessageListView>, ListView>
		implements View.OnClickListener, SpaceMessageListView {

	/**
	 * Created in createPullRefreshView, so it is null until the base class asks for the
	 * refreshable view.
	 */
	CollectionsAdapter adapter;
	/**
	 * These header views are looked up in createPullRefreshView from the body layout, not in
	 * onCreate.
	 */
	View headRegion;
	ImageView backButton;
	TextView deleteButton;
	TextView editButton;
	/**
	 * True while checkboxes are shown. Every row bind reads it through bindSelection. The edit
	 * button toggles it, and showMoreMessages resets it to false.
	 */
	boolean editing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState
	) {
		// Auto refresh is switched on before the presenter is installed. Normal rows call
		// getPresenter() when they are inflated, so a presenter must be set by the time the list
		// binds its first normal row.
		super.onCreate(savedInstanceState);
		setAutoRefresh(true);
		setPresenter(new RemoveCollectionsPresenter());
	}

	@Override
	public void showSpaceMessages(List<CacheSpaceMessage> messages, boolean append) {
		// The adapter owns the list. append false replaces the current rows and append true adds
		// to the end.
		adapter.addMessages(messages, append);
	}

	@Override
	public void showMoreMessages() {
		// Rows whose ids are selected are removed first, which also empties the selection. The
		// header is then put back into its non-edit state.
		adapter.removeSelectedMessages();
		backButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		editButton.setText(R.string.edit);
		deleteButton.setVisibility(View.INVISIBLE);
		editing = false;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Both pull directions are enabled. Results come back through showSpaceMessages, where the
		// append flag decides whether they replace or extend the list.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		// These ids must exist in the layout from getBodyLayoutId. Clicks on all three buttons are
		// handled by this activity's onClick.
		headRegion = findViewById(R.id.head_region);
		backButton = (ImageView) findViewById(R.id.back_button);
		deleteButton = (TextView) findViewById(R.id.id_delete);
		editButton = (TextView) findViewById(R.id.id_edit);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);

		adapter = new CollectionsAdapter(this);
		// The adapter goes on the wrapped ListView, not on the pull-to-refresh wrapper, and the
		// wrapper is returned to the base class.
		ListView replyListView = pullToRefreshListView.getRefreshableView();
		replyListView.setAdapter(adapter);
		return pullToRefreshListView;
	}



	@Override
	protected boolean showsDefaultTitle() {
		// the body's head_region is this screen's title bar
		return false;
	}

	@Override
	protected int getBodyLayoutId() {
		// This layout must contain head_region, the three buttons and id_pull_list_view, which
		// createPullRefreshView looks up.
		return R.layout.layout_my_collections;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button: {
				onBackPressed();
			}
			break;
			case R.id.id_delete: {
				// getSelectedIds hands over the adapter's own list, not a copy, so the presenter
				// sees later checkbox changes. An empty selection is still passed on.
				getPresenter().showNames(adapter.getSelectedIds());
			}
			break;
			case R.id.id_edit: {
				// Entering edit mode swaps back for delete and relabels edit as cancel.
				// notifyDataSetChanged makes every visible row rebind and show its checkbox.
				if (!editing) {
					editButton.setText(R.string.str_cancel);
					backButton.setVisibility(View.INVISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					editing = true;
					adapter.notifyDataSetChanged();
				} else {
					editButton.setText(R.string.edit);
					backButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.INVISIBLE);
					editing = false;
					// The selection is cleared before the rebind, so each box comes back unchecked
					// and a later edit session starts empty.
					adapter.clearSelection();
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * Binds four row layouts to CacheSpaceMessage objects and tracks which rows are checked. It
	 * also handles taps on rows, avatars and tag labels.
	 */
	class CollectionsAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;
		/**
		 * The adapter's own backing list. It is only replaced in place, so getCount and getItem
		 * always read the same object.
		 */
		List<CacheSpaceMessage> messages;
		LayoutInflater inflater;
		/**
		 * Message ids of the checked rows, in the order they were checked. The activity reads it
		 * directly for deletion.
		 */
		List<String> selectedIds;

		public CollectionsAdapter(Context context) {
			this.context = context;
			this.messages = new ArrayList<CacheSpaceMessage>();
			this.inflater = LayoutInflater.from(context);
			this.selectedIds = new ArrayList<String>();
		}

		public void addMessages(List<CacheSpaceMessage> messages, boolean append) {
			if (!append) {
				// Clearing before adding is what makes a non-append call a full replace. With null
				// input and append false the list ends up empty.
				this.messages.clear();
			}
			if (messages != null) {
				this.messages.addAll(messages);
			}
			notifyDataSetChanged();
		}


		public void removeSelectedMessages() {
			// Builds the surviving rows in a separate list, so the clear inside addMessages does
			// not discard them. For example, rows A, B, C with B selected become A, C with an
			// empty selection.
			List<CacheSpaceMessage> messagesTemp = new ArrayList<CacheSpaceMessage>();
			for (CacheSpaceMessage message : messages) {
				if (!selectedIds.contains(message.getMessage_id())) {
					messagesTemp.add(message);
				}
			}
			clearSelection();
			addMessages(messagesTemp,false);
		}

		public void clearSelection() {
			selectedIds.clear();
		}

		public List<String> getSelectedIds() {
			return selectedIds;
		}

		/**
		 * One shared listener for all row checkboxes. It finds the row through the id_key tag that
		 * bindSelection sets, and rows with an empty id never enter the selection.
		 */
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String messageId = (String) buttonView.getTag(R.id.id_key);
				if (!TextUtils.isEmpty(messageId)) {
					if (isChecked) {
						selectedIds.add(messageId);
					} else {
						// remove(Object) drops the first matching id string, not an index.
						selectedIds.remove(messageId);
					}
				}
			}
		};

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever rows are removed or replaced.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// getItemViewType returns 1 to 4, so the count must stay above 4. Type 0 is never
			// produced.
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			final CacheSpaceMessage message = (CacheSpaceMessage) getItem(position);
			// 1: normal, 2: pk, 3: pair, 4: double
			return message.isPkMessage() ? 2 : message.isPairMessage() ? 3 : message.isDoubleMessage() ? 4 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			int itemType = getItemViewType(position);
			CacheSpaceMessage message = (CacheSpaceMessage) getItem(position);
			// getItemViewType only yields 1 to 4, so one of these cases always assigns view.
			switch (itemType) {
				case 1:
					view = getNormalItemView(view, message, itemType);
					break;
				case 2:
					view = getPkItemView(view, message, itemType);
					break;
				case 3:
					view = getPairItemView(view, message, itemType);
					break;
				case 4:
					view = getDoubleItemView(view, message, itemType);
					break;
			}
			// onClick reads this tag to find the message behind a tapped row.
			view.setTag(R.id.cache_element, message);
			return view;
		}

		/**
		 * One holder class serves all four layouts. Each layout fills only the fields it finds,
		 * and the rest stay null. For example, normal rows leave the challenger fields unset.
		 */
		class ViewHolder {
			public TextView challengerName;
			public SimpleLoadableImageView publisherThumb;
			public SimpleLoadableImageView challengerThumb;
			public TextView totalScores;
			public TextView challengeText;
			public ImageView pkIcon;
			public View finishButton;
			public CropLoadableImageView avatar;
			public CropLoadableImageView challengerAvatar;
			public VerifyNameTextView name;
			public TextView tagName;
			public TextView tagLabel;
			public SimpleLoadableImageView picture;
			public TextView description;
			public MessageContentViewNew messageContent;
			public TextView loveCount;
			public TextView commentCount;
			public TextView readCount;
			public TextView time;
			public CheckBox check;
		}

		private void bindSelection(ViewHolder viewHolder, boolean enable, CacheSpaceMessage message) {
			// Every bind shows the box checked as selectedIds holds. The listener is detached
			// while the state is restored, so rebinding does not change the selection.
			viewHolder.check.setOnCheckedChangeListener(null);
			// The tag is set before the listener returns, so later taps report this row's message id.
			viewHolder.check.setTag(R.id.id_key, message.getMessage_id());
			viewHolder.check.setChecked(selectedIds.contains(message.getMessage_id()));
			viewHolder.check.setOnCheckedChangeListener(checkChangeListener);
			// The box is shown only while the activity is in edit mode. Otherwise it takes no
			// space.
			if (enable) {
				viewHolder.check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.check.setVisibility(View.GONE);
			}
			// The blank fallback clears any label left from the row this view showed before.
			if(!TextUtils.isEmpty(message.classsifyName)) {
				viewHolder.tagName.setText(message.classsifyName);
			} else {
				viewHolder.tagName.setText("");
			}
			// onClick reads this tag when the tag label is tapped, because the label view carries
			// no other link to its message.
			viewHolder.tagName.setTag(R.id.cache_element,message);
		}

		/**
		 * Finds the views every row layout shares. Avatar and tag-label taps are routed to this
		 * adapter's onClick. The checkbox listener set here is detached and reattached on every
		 * bind.
		 */
		private void bindCommonViews(View view, ViewHolder viewHolder) {
			viewHolder.avatar = (CropLoadableImageView) view.findViewById(R.id.id_avatar);
			viewHolder.avatar.setUseInRecycleView(true);
			viewHolder.avatar.setOnClickListener(this);
			viewHolder.name = (VerifyNameTextView) view.findViewById(R.id.id_name);
			viewHolder.tagName = (TextView) view.findViewById(R.id.id_tag_name);
			viewHolder.tagName.setOnClickListener(this);
			viewHolder.check = (CheckBox) view.findViewById(R.id.id_check);
			viewHolder.check.setOnCheckedChangeListener(checkChangeListener);
			viewHolder.loveCount = (TextView) view.findViewById(R.id.id_schoolmate_love_count);
			viewHolder.commentCount = (TextView) view.findViewById(R.id.id_schoolmate_comment_count);
			viewHolder.readCount = (TextView) view.findViewById(R.id.id_schoolmate_read_count);
			viewHolder.time = (TextView) view.findViewById(R.id.id_time);
		}

		private View getDoubleItemView(View convertView, CacheSpaceMessage message, int itemType) {
			View view = convertView;
			ViewHolder viewHolder;
			// A recycled view is reused only if its id_auto_key tag matches this row type.
			// Otherwise a fresh layout is inflated and tagged, so holders of different types are
			// never mixed.
			if (view == null || ConvertUtil.returnInt((Integer) view.getTag(R.id.id_auto_key)) != itemType) {
				view = inflater.inflate(R.layout.layout_collection_double_item, null);
				viewHolder = new ViewHolder();
				bindCommonViews(view, viewHolder);
				viewHolder.challengerAvatar = (CropLoadableImageView) view.findViewById(R.id.id_apply_avatar);
				viewHolder.challengerAvatar.setUseInRecycleView(true);
				viewHolder.challengerName = (TextView) view.findViewById(R.id.id_name_0);
				viewHolder.publisherThumb = (SimpleLoadableImageView) view.findViewById(R.id.id_avatar_1);
				viewHolder.publisherThumb.setUseInRecycleView(true);
				viewHolder.challengerThumb = (SimpleLoadableImageView) view.findViewById(R.id.id_avatar_2);
				viewHolder.challengerThumb.setUseInRecycleView(true);
				viewHolder.description = (TextView) view.findViewById(R.id.id_schoolmate_msg);
				viewHolder.challengerAvatar.setOnClickListener(this);
				view.setTag(R.id.id_auto_key, itemType);
				view.setOnClickListener(this);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
			SpaceContent messageContent = message.getMessage_content();
			String challengeThumbUrl = null;
			String publisherThumbUrl = null;
			if (messageContent != null) {
				// The publisher thumb prefers the image thumb and falls back to the video thumb.
				// For example, an empty thumb_1_url with a video thumb set loads the video thumb.
				publisherThumbUrl = !TextUtils.isEmpty(messageContent.thumb_1_url) ? messageContent.thumb_1_url : messageContent.video_thumb_1_url;
				SpaceContent.PkContent pkContent = messageContent.pkContent;
				if (pkContent != null) {
					challengeThumbUrl = !TextUtils.isEmpty(pkContent.thumb_1_url) ? pkContent.thumb_1_url : pkContent.video_thumb_1_url;
				}
			}
			// The transparent image clears a picture left on a recycled view when this message has
			// no thumb.
			if (!TextUtils.isEmpty(publisherThumbUrl)) {
				viewHolder.publisherThumb.load(publisherThumbUrl);
			} else {
				viewHolder.publisherThumb.setImageResource(R.drawable.transparent);
			}
			if (!TextUtils.isEmpty(challengeThumbUrl)) {
				viewHolder.challengerThumb.load(challengeThumbUrl);
			} else {
				viewHolder.challengerThumb.setImageResource(R.drawable.transparent);
			}

			// The publisher and its cache user are read without null checks here, so double rows
			// rely on both being present.
			CacheUser cacheUser = message.getPublisher().getCacheUser();
			// An admin campus user gets the admin icon even when an avatar URL is present.
			if (LoochaCookie.isAdminCampus(cacheUser.userId)) {
				viewHolder.avatar.setImageResource(R.drawable.ic_launcher_admin);
			} else if (!TextUtils.isEmpty(cacheUser.avatar)) {
				viewHolder.avatar.load(cacheUser.avatar);
			} else {
				viewHolder.avatar.setImageResource(R.drawable.ic_face_avatar);
			}
			viewHolder.avatar.setTag(R.id.id_user_info, cacheUser);

			if (!TextUtils.isEmpty(cacheUser.getDisplayName())) {
				viewHolder.name.setText(cacheUser.getDisplayName());
			} else {
				viewHolder.name.setText("");
			}

			// The challenger is built from pkInfo, which this row type reads without a null check.
			// The resulting CacheUser is tagged on the avatar for onClick.
			CacheUser challengeCacheUser = new CacheUser(pkInfo.challengeId, pkInfo.challengeName, pkInfo.challengeAvatar);
			if (!TextUtils.isEmpty(challengeCacheUser.avatar)) {
				viewHolder.challengerAvatar.load(challengeCacheUser.avatar);
			} else {
				viewHolder.challengerAvatar.setImageResource(R.drawable.ic_face_avatar);
			}
			viewHolder.challengerAvatar.setTag(R.id.id_user_info, challengeCacheUser);
			if (!TextUtils.isEmpty(challengeCacheUser.getDisplayName())) {
				viewHolder.challengerName.setText(challengeCacheUser.getDisplayName());
			} else {
				viewHolder.challengerName.setText("");
			}
			CacheRealtimeInfo cacheRealtimeInfo = message.getRealtime_info();
			// The conditional mixes an int and a String, so String.valueOf(Object) runs. For
			// example, a count of 3 shows "3" and a count of 0 shows blank.
			viewHolder.loveCount.setText(String.valueOf(cacheRealtimeInfo.getCommended_count() > 0 ? cacheRealtimeInfo.getCommended_count() : ""));
			viewHolder.commentCount.setText(String.valueOf(cacheRealtimeInfo.getComment_count() > 0 ? cacheRealtimeInfo.getComment_count() : ""));
			viewHolder.readCount.setText(String.valueOf(message.getClick_count() > 0 ? message.getClick_count() : ""));

			// status -1: sending, 1: send failed
			int status = message.getStatus();
			if (status == -1) {
				viewHolder.time.setText(context.getResources().getString(R.string.pm_sending));
			} else if (status == 1) {
				viewHolder.time.setText(context.getResources().getString(R.string.pm_send_fail));
			} else {
				// Timestamps here come from pkInfo.create, which is parsed as a long and formatted
				// with the date pattern string, not as a relative time.
				if (!TextUtils.isEmpty(pkInfo.create)) {
					String time = DateUtil.formatWithPattern(Long.parseLong(pkInfo.create), context.getString(R.string.show_image_date_formate));
					viewHolder.time.setText(time);
				} else {
					viewHolder.time.setText("");
				}
			}
			// A null content or pkContent lands in the catch and hides the description, the
			// same as having no text.
			try {
				String description = "";
				// The original text is preferred, and the pk content's text is the fallback.
				if (!TextUtils.isEmpty((message.getCache_content().message_content.original_text))) {
					description = message.getCache_content().message_content.original_text;
				} else if (!TextUtils.isEmpty(message.getCache_content().message_content.pkContent.text_message)) {
					description = message.getCache_content().message_content.pkContent.text_message;
				}

				if (!TextUtils.isEmpty(description)) {
					viewHolder.description.setText(description);
					viewHolder.description.setVisibility(View.VISIBLE);
				} else {
					viewHolder.description.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				viewHolder.description.setVisibility(View.GONE);
			}
			// Selection and the tag label are bound last for every row type, after the
			// type-specific fields.
			bindSelection(viewHolder, editing, message);
			return view;
		}

		private View getPairItemView(View convertView, CacheSpaceMessage message, int itemType) {
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null || ConvertUtil.returnInt((Integer) view.getTag(R.id.id_auto_key)) != itemType) {
				// Passing a null parent inflates the row without attaching it. ListView adds it
				// itself after getView returns.
				view = inflater.inflate(R.layout.layout_collection_pair_item, null);
				viewHolder = new ViewHolder();
				bindCommonViews(view, viewHolder);
				viewHolder.tagLabel = (TextView) view.findViewById(R.id.id_tag);
				viewHolder.picture = (SimpleLoadableImageView) view.findViewById(R.id.id_picture);
				viewHolder.picture.setUseInRecycleView(true);
				viewHolder.description = (TextView) view.findViewById(R.id.id_schoolmate_msg);
				view.setTag(R.id.id_auto_key, itemType);
				view.setOnClickListener(this);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			CacheUser cacheUser = message.getPublisher().getCacheUser();
			if(TextUtils.isEmpty(cacheUser.getDisplayName())) {
				viewHolder.name.setText("");
			} else {
				viewHolder.name.setText(cacheUser.getDisplayName());
			}
			if (TextUtils.isEmpty(cacheUser.avatar)) {
				viewHolder.avatar.setImageResource(R.drawable.ic_face_avatar);
			} else {
				viewHolder.avatar.load(cacheUser.avatar);
			}
			viewHolder.avatar.setTag(R.id.id_user_info, cacheUser);

			//显示封面
			String largeImage = message.getMessage_content().large_image;

			// Hidden first and shown only when a URL exists, so a recycled row never keeps the
			// previous cover.
			viewHolder.picture.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(largeImage)) {
				viewHolder.picture.load(largeImage);
				viewHolder.picture.setVisibility(View.VISIBLE);
			}
			viewHolder.description.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(message.getTitle())) {
				viewHolder.description.setText(message.getTitle());
				viewHolder.description.setVisibility(View.VISIBLE);
			}
			CacheRealtimeInfo realtimeInfo = message.getRealtime_info();
			// Unlike double and pk rows, pair and normal rows show zero counts as "0" instead of
			// blank.
			if (realtimeInfo != null) {
				if (viewHolder.commentCount != null)
					viewHolder.commentCount.setText(String.valueOf(realtimeInfo.getComment_count()));

				if (viewHolder.loveCount != null)
					viewHolder.loveCount.setText(String.valueOf(realtimeInfo.getCommended_count()));

				if (viewHolder.readCount != null)
					viewHolder.readCount.setText(String.valueOf(message.getClick_count()));
			}
			int status = message.getStatus();
			String time = "";

			if (message.getStatus() == -1) {
				viewHolder.time.setText(context.getResources().getString(R.string.pm_sending));
			} else if (status == 1) {
				viewHolder.time.setText(context.getResources().getString(R.string.pm_send_fail));
			} else {
				// If formatting the create time throws, the time stays the empty string and the
				// row shows no time.
				try {
					time = DateUtil.formatTimeAgo(context, message.getCreate_time());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				viewHolder.time.setText(time);
			}
			bindSelection(viewHolder, editing, message);
			return view;
		}

		private View getPkItemView(View convertView, CacheSpaceMessage message, int itemType) {
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null || ConvertUtil.returnInt((Integer) view.getTag(R.id.id_auto_key)) != itemType) {
				view = inflater.inflate(R.layout.layout_collection_pk_item, null);
				viewHolder = new ViewHolder();
				bindCommonViews(view, viewHolder);
				viewHolder.challengerAvatar = (CropLoadableImageView) view.findViewById(R.id.id_apply_avatar);
				viewHolder.challengerAvatar.setUseInRecycleView(true);
				viewHolder.challengerName = (TextView) view.findViewById(R.id.id_name_0);
				viewHolder.publisherThumb = (SimpleLoadableImageView) view.findViewById(R.id.id_avatar_1);
				viewHolder.publisherThumb.setUseInRecycleView(true);
				viewHolder.challengerThumb = (SimpleLoadableImageView) view.findViewById(R.id.id_avatar_2);
				viewHolder.challengerThumb.setUseInRecycleView(true);
				viewHolder.challengeText = (TextView) view.findViewById(R.id.id_challenge);
				viewHolder.pkIcon = (ImageView) view.findViewById(R.id.id_pk);
				viewHolder.finishButton = view.findViewById(R.id.id_button_finish);
				viewHolder.totalScores = (TextView) view.findViewById(R.id.id_total_scores);

				// Pk rows show only the comment count. Love and read counts are hidden once at
				// inflation and never shown again for this view.
				viewHolder.loveCount.setVisibility(View.GONE);
				viewHolder.readCount.setVisibility(View.GONE);

				viewHolder.challengerAvatar.setOnClickListener(this);
				view.setTag(R.id.id_auto_key, itemType);
				view.setOnClickListener(this);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Both avatar tags are cleared first. When there is no publisher or challenger, a tap
			// on that avatar then finds no user and does nothing.
			viewHolder.avatar.setTag(R.id.id_user_info, null);
			viewHolder.challengerAvatar.setTag(R.id.id_user_info, null);
			CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
			SpaceContent messageContent = message.getMessage_content();
			CacheUser publisher = message.getPublisher().getCacheUser();
			// Reset before the conditional load below, because that load only happens when a URL
			// exists.
			viewHolder.publisherThumb.setImageResource(R.drawable.transparent);
			if (publisher != null) {
				if (LoochaCookie.isAdminCampus(publisher.userId)) {
					viewHolder.avatar.setImageResource(R.drawable.ic_launcher_admin);
				} else if (!TextUtils.isEmpty(publisher.avatar)) {
					viewHolder.avatar.load(publisher.avatar);
				} else {
					viewHolder.avatar.setImageResource(R.drawable.ic_pk_null_avatar);
				}
				viewHolder.avatar.setTag(R.id.id_user_info, publisher);
				if (!TextUtils.isEmpty(publisher.getDisplayName())) {
					viewHolder.name.setText(publisher.getDisplayName());

				} else {
					viewHolder.name.setText("");
				}
				if (messageContent != null) {
					String publisherThumbUrl = !TextUtils.isEmpty(messageContent.thumb_1_url) ? messageContent.thumb_1_url : messageContent.video_thumb_1_url;
					if (!TextUtils.isEmpty(publisherThumbUrl)) {
						viewHolder.publisherThumb.load(publisherThumbUrl);
					}
				}
			}

			// pkStatus is read from a string field. The branches below use 1, 2 and 3.
			int pkStatus = ConvertUtil.stringToInt(pkInfo.pkStatus);

			// All challenge widgets start from a hidden or blank state, so a recycled row does not
			// keep the previous row's status.
			viewHolder.challengerThumb.setImageResource(R.drawable.transparent);
			viewHolder.challengeText.setVisibility(View.INVISIBLE);
			viewHolder.pkIcon.setVisibility(View.INVISIBLE);
			viewHolder.finishButton.setVisibility(View.INVISIBLE);

			// A challenger id means the challenge was taken. Without one, the waiting label is
			// shown, and the pk status decides whether the challenge prompt or the finish button
			// appears.
			if (!TextUtils.isEmpty(pkInfo.challengeId)) {
				CacheUser challengeCacheUser = new CacheUser(pkInfo.challengeId, pkInfo.challengeName, pkInfo.challengeAvatar);
				if (!TextUtils.isEmpty(challengeCacheUser.avatar)) {
					viewHolder.challengerAvatar.load(challengeCacheUser.avatar);
				} else {
					viewHolder.challengerAvatar.setImageResource(R.drawable.ic_pk_null_avatar);
				}
				viewHolder.challengerAvatar.setTag(R.id.id_user_info, challengeCacheUser);
				if (!TextUtils.isEmpty(challengeCacheUser.getDisplayName())) {
					viewHolder.challengerName.setText(challengeCacheUser.getDisplayName());
				} else {
					viewHolder.challengerName.setText("");
				}
				if (messageContent != null) {
					SpaceContent.PkContent messagePkContent = messageContent.pkContent;
					if (messagePkContent != null) {
						String challengerThumbUrl = !TextUtils.isEmpty(messagePkContent.thumb_1_url) ? messagePkContent.thumb_1_url : messagePkContent.video_thumb_1_url;
						if (!TextUtils.isEmpty(challengerThumbUrl)) {
							viewHolder.challengerThumb.load(challengerThumbUrl);
						}
					}
				}
			} else {
				viewHolder.challengerName.setText(R.string.wait_challenger_state);
				viewHolder.challengerAvatar.setImageResource(R.drawable.ic_pk_null_avatar);
				// pk status 1: waiting, 2: in progress, 3: over
				switch (pkStatus) {
					case 1: {
						viewHolder.challengeText.setVisibility(View.VISIBLE);
						viewHolder.pkIcon.setVisibility(View.VISIBLE);
						viewHolder.finishButton.setVisibility(View.INVISIBLE);
					}
					break;
					case 3: {
						viewHolder.finishButton.setVisibility(View.VISIBLE);
						viewHolder.challengeText.setVisibility(View.INVISIBLE);
						viewHolder.pkIcon.setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
			viewHolder.totalScores.setText(pkInfo.totalScore);
			viewHolder.commentCount.setText(String.valueOf(message.getRealtime_info().getComment_count() > 0 ? message.getRealtime_info().getComment_count() : ""));
			// remain stays -1 when no end time is given. Otherwise it is the end time minus now.
			// If that is already negative, the server's remain value is used, with -1 as the
			// default. An end time that cannot be parsed counts as 0 and so falls back too.
			long remain = -1;
			if (!TextUtils.isEmpty(pkInfo.endTime)) {
				remain = ConvertUtil.stringToLong(pkInfo.endTime, 0) - System.currentTimeMillis();
				if (remain < 0) {
					remain = ConvertUtil.stringToLong(pkInfo.remain, -1);
				}
			}
			int status = message.getStatus();
			if (status == -1) {
				viewHolder.time.setText(context.getResources().getString(R.string.pm_sending));
			} else if (status == 1) {
				viewHolder.time.setText(context.getResources().getString(R.string.pm_send_fail));
			} else {
				// For example, an end one minute ahead gives remain 60000 and a remaining-time
				// label unless the status is 3. With no end time, status 1 shows waiting and
				// status 2 shows in progress. Any other case, including remain 0, shows over.
				if (remain > 0) {
					if (pkStatus == 3) {
						viewHolder.time.setText(context.getString(R.string.pk_over));
					} else {
						viewHolder.time.setText(context.getString(R.string.str_pk_time_remain, DateUtil.formatDuration(context, remain)));
					}
				} else if (remain == -1 && pkStatus == 1) {
					viewHolder.time.setText(context.getString(R.string.wait_pk));
				} else if (remain == -1 && pkStatus == 2) {
					viewHolder.time.setText(context.getString(R.string.pk_now));
				} else {
					viewHolder.time.setText(context.getString(R.string.pk_over));
				}
			}
			bindSelection(viewHolder, editing, message);
			return view;
		}

		private View getNormalItemView(View convertView, CacheSpaceMessage message, int itemType) {
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null || ConvertUtil.returnInt((Integer) view.getTag(R.id.id_auto_key)) != itemType) {
				view = inflater.inflate(R.layout.layout_collection_normal_item, null);
				viewHolder = new ViewHolder();
				bindCommonViews(view, viewHolder);
				viewHolder.description = (TextView) view.findViewById(R.id.id_description);
				viewHolder.messageContent = (MessageContentViewNew) view.findViewById(R.id.id_message_content);
				viewHolder.messageContent.setUseInRecycleView(true);
				// The content view's presenter is registered only when a row is inflated, so
				// registrations follow views created, not rows bound.
				getPresenter().addSubPresenter(viewHolder.messageContent.getPresenter());

				viewHolder.description.setVisibility(View.GONE);//固定写死先不显示说说内容....
				view.setTag(R.id.id_auto_key, itemType);
				view.setOnClickListener(this);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			CacheUser cacheUser = message.getPublisher().getCacheUser();
			if (LoochaCookie.isAdminCampus(cacheUser.userId)) {
				viewHolder.avatar.setImageResource(R.drawable.ic_launcher_admin);
			} else if (!TextUtils.isEmpty(cacheUser.avatar)) {
				viewHolder.avatar.load(cacheUser.avatar);
			} else {
				viewHolder.avatar.setImageResource(R.drawable.ic_face_avatar);
			}
			viewHolder.name.setText(cacheUser.getDisplayName());
			// The plain display name is set first, then the verify-name helper is applied with the
			// publisher id.
			LoochaNavigation.setVerifyNameText(viewHolder.name, message.getPublisher().publisher_id);
			viewHolder.avatar.setTag(R.id.id_user_info, message.getPublisher().getCacheUser());

			SpaceContent spaceContent = message.getMessage_content();
			if (spaceContent != null) {
				// The whitespace strip writes back into the cached message's content, so the list
				// item itself is changed, not just its display.
				spaceContent.text_message = CommonTextUtils.stripWhitespace(spaceContent.text_message);
			}

			viewHolder.description.setVisibility(View.GONE);
			// space type 0 with message type 1000 is a signature change
			if (message.getSpace_type() == 0 && 1000 == message.getMessage_type()) {
				viewHolder.description.setVisibility(View.VISIBLE);
				viewHolder.description.setText(R.string.news_change_signature);
			}
			// The content view renders the message body itself. This method only fills the header,
			// time, counts and selection around it.
			viewHolder.messageContent.bindMessage(message);
			int status = message.getStatus();
			String time = "";
			if (message.getStatus() == -1) {
				viewHolder.time.setText(context.getResources().getString(R.string.pm_sending));
			} else if (status == 1) {
				viewHolder.time.setText(context.getResources().getString(R.string.pm_send_fail));
			} else {
				try {
					time = DateUtil.formatTimeAgo(context, message.getCreate_time());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				viewHolder.time.setText(time);
			}
			CacheRealtimeInfo realtimeInfo = message.getRealtime_info();
			if (realtimeInfo != null) {
				if (viewHolder.commentCount != null)
					viewHolder.commentCount.setText(String.valueOf(realtimeInfo.getComment_count()));

				if (viewHolder.loveCount != null)
					viewHolder.loveCount.setText(String.valueOf(realtimeInfo.getCommended_count()));

				if (viewHolder.readCount != null)
					viewHolder.readCount.setText(String.valueOf(message.getClick_count()));
			}
			bindSelection(viewHolder, editing, message);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Null for views that carry no cache_element tag. Only row views and tag labels get
			// one in this adapter.
			final CacheSpaceMessage message = (CacheSpaceMessage) v.getTag(R.id.cache_element);
			// A view tagged type 6 carrying a CacheGroup opens that group. Groups that are not
			// league-verified are launched with the group in a cache_group extra, and
			// league-verified groups go through GroupOpener.
			if (ConvertUtil.returnInt((Integer) v.getTag(R.id.id_type)) == 6) {
				final CacheGroup cacheGroup = (CacheGroup) v.getTag(R.id.object);
				if (cacheGroup != null) {
					Intent intent = new Intent();
					if (!TextUtils.equals(cacheGroup.getVerify(), String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
						intent.putExtra("cache_group", cacheGroup);
						CampusActivityManager.launchIntent(context, intent);
					} else {
						GroupOpener.openGroup(context, cacheGroup);
					}
				}
			} else {
				switch (v.getId()) {
					case R.id.id_avatar:
					case R.id.id_apply_avatar: {
						// The user tag was set on bind. A null tag, such as a pk row without a
						// challenger, ignores the tap.
						final CacheUser cacheUser = (CacheUser) v.getTag(R.id.id_user_info);
						if (cacheUser != null) {
							ApplicationUtil.openUserPage(context, cacheUser);
						}
					}
					break;
					default: {
						if (message != null) {
							// A message that is still sending only shows a toast. Tag and row taps
							// do nothing else until it settles.
							if (message.getStatus() == -1) {
								ToastHelper.showToast(context, R.string.pm_sending, Toast.LENGTH_SHORT);
							} else {
								switch (v.getId()) {
									case R.id.id_more: {
										//不做处理
									}
									break;
									case R.id.id_tag_name: {
										// && binds tighter than ||. So either classifyId 3003 with
										// template "0", or an empty classify name, posts the
										// tab-switch event with logic id 3004. Anything else opens
										// the space link for that classification.
										if (TextUtils.equals(String.valueOf(message.classifyId), "3003") && TextUtils.equals(String.valueOf(message.template), "0")
												|| TextUtils.isEmpty(message.classsifyName)) {
											EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id",
													String.valueOf(3004)));
										} else {
											CampusActivityManager.openSpaceLink(context, message.type, String.valueOf(message.classifyId), message.template);
										}
									}
									break;
									default: {
										// A failed message asks for confirmation, then hands the
										// message to RetryMessageHandler in a cache_element extra
										// to resend it.
										if (message.getStatus() == 1) {
											new CustomDialog.Builder(context)
													.setTextContentRes(R.string.space_message_upload_fail_resend)
													.setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															Intent intent = new Intent();
															intent.putExtra("cache_element", message);
															new RetryMessageHandler().execute(intent, context, null);
														}
													})
													.setNegativeButtonRes(R.string.cancel, null)
													.build()
													.show();
										} else if (message.getStatus() == 0) {
											if (message.isPkMessage()) {
												Intent intent = new Intent(context,ActCampusSpaceChallenge.class);
												intent.putExtra("cache_element",message);
												CampusActivityManager.launchIntent(context,intent);
											}else if (message.isDoubleMessage()) {
												Intent intent = new Intent(context, ActCampusSpaceDouble.class);
												intent.putExtra("cache_element", message);
												CampusActivityManager.launchIntent(context, intent);
											}else if (message.isWebMessage()) {
												Intent intent = new Intent(context, ActCampusWebSpaceDetail.class);
												intent.putExtra("cache_element", message);
												CampusActivityManager.launchIntent(context, intent);
											}else if (message.isTucaoMessage()) {
												Intent intent = new Intent(context, ActCommonDetail.class);
												intent.putExtra("message_id", message.getMessage_id());
												intent.putExtra("_from", 9);
												intent.putExtra("type_detail", 3);
												intent.putExtra("_v_f", "collections");
												CampusActivityManager.launchIntent(context, intent);
											}else if (message.isTopicMessage()) {
												Intent intent = new Intent(context, ActCommonDetail.class);
												intent.putExtra("message_id", message.getMessage_id());
												intent.putExtra("_from", 9);
												intent.putExtra("type_detail", 1);
												intent.putExtra("_v_f", "collections");
												CampusActivityManager.launchIntent(context, intent);
											}else if (message.isLiveMessage()) {
												Intent intent = new Intent(context, ActCampusLivePre.class);
												// A shared live opens by its live room id. Otherwise
												// the owner id is used as the room id.
												if(message.isLiveShare()) {
													intent.putExtra("room_id", message.getLiveRoomId());
												} else {
													intent.putExtra("room_id", message.getOwner_id());
												}
												CampusActivityManager.launchIntent(context, intent);
											}else if (message.isPairMessage()) {
												Intent spaceDetailIntent = new Intent(context, ActCampusSpaceDetail.class);
												spaceDetailIntent.putExtra("message_id", message.getMessage_id());
												spaceDetailIntent.putExtra("owner_id", message.getOwner_id());
												CampusActivityManager.launchIntent(context, spaceDetailIntent);
											} else {
												// Any other kind opens the common detail screen with
												// the whole message plus its space and message types
												// as strings.
												Intent intent = new Intent(context, ActCommonDetail.class);
												intent.putExtra("type_detail", 0);
												intent.putExtra("_v_f", "collections");
												intent.putExtra("cache_element", message);
												intent.putExtra("space_type", String.valueOf(message.getSpace_type()));
												intent.putExtra("message_type", String.valueOf(message.getMessage_type()));
												CampusActivityManager.launchIntent(context, intent);
											}
										}
									}
									break;
								}
							}
						}
					}
					break;
				}
			}
		}
	}
}
