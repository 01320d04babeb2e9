/*
 * An activity that lists the topics under one tag. showTopic installs a new row adapter with the
 * tag, and showCursor swaps data into it, so showTopic must run first. Each row shows the title,
 * image, description, a hot/new label and a relative time. Clicks lead to sharing, praising or
 * opening the detail screen. The last share dialog is kept so that QQ results reaching
 * onActivityResult can be passed to the Tencent SDK.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.ui.adapter.CacheElementAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ThemeShareHelper;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.tencent.tauth.Tencent;

public class ActTopices extends ActLabelTopices {
	private ActTopices.TopicsAdapter adapter;
	ShareDialogNew shareDialog;

	@Override
	public void showTopic(ThemeTag tag) {
		// Each call replaces the previous adapter, so rows are rebuilt for the new tag.
		adapter = new ActTopices.TopicsAdapter(this, R.layout.layout_topices_item);
		listView.setAdapter(adapter);
		if (adapter != null) {
			adapter.setLabel(tag);
		}
	}

	@Override
	public void showCursor(Cursor newCursor, boolean hasMore) {
		// hasMore is not used; only the adapter's cursor is replaced.
		adapter.changeCursor(newCursor);
	}

	class TopicsAdapter extends CacheElementAdapter<CacheTheme> implements View.OnClickListener, ThemeShareHelper.ThemeCountListener {

		public TopicsAdapter(Context context, int layout) {
			super(context, layout);
			this.context = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Builds the holder once per row view; later binds reuse it through the view's tag.
			// The root, share and praise views all share this adapter as their click listener.
			View view = super.newView(context, cursor, parent);
			ActTopices.TopicsAdapter.TopicViewHolder viewHolder = new ActTopices.TopicsAdapter.TopicViewHolder();
			viewHolder.rootView = view;
			viewHolder.titleView = (TextView) view.findViewById(R.id.id_title);
			viewHolder.contentView = (TextView) view.findViewById(R.id.id_content);
			viewHolder.imageView = (LoadableImageView) view.findViewById(R.id.id_photo);
			viewHolder.classifyView = (TextView) view.findViewById(R.id.id_classify);
			viewHolder.createTimeView = (TextView) view.findViewById(R.id.id_create_time);
			viewHolder.shareArea = view.findViewById(R.id.id_share_area);
			viewHolder.praiseArea = view.findViewById(R.id.id_praise_area);
			viewHolder.rootView.setOnClickListener(this);
			viewHolder.rootView.setOnLongClickListener(this);
			viewHolder.shareArea.setOnClickListener(this);
			viewHolder.praiseArea.setOnClickListener(this);
			view.setTag(viewHolder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A fresh CacheTheme is read from the cursor's current row on every bind.
			CacheTheme theme = new CacheTheme();
			theme.fromCursor(cursor);
			ActTopices.TopicsAdapter.TopicViewHolder viewHolder = (ActTopices.TopicsAdapter.TopicViewHolder) view.getTag();
			viewHolder.titleView.setText(TextFormatUtil.format(theme.title, context, true));
			if (!TextUtils.isEmpty(theme.image)) {
				viewHolder.imageView.load(theme.image);
			} else {
				viewHolder.imageView.setImageResource(R.drawable.ic_thumb_loading_default);
			}
			viewHolder.contentView.setText(theme.desc);
			String createTime = DateUtil.formatTimeAgoSpaced(context, theme.getTime(), false);
			// Example: topValue 1 or 3 shows the hot rank label, 2 shows the new label, and any
			// other value hides the label.
			if (theme.getTopValue() == 1 || theme.getTopValue() == 3) {
				viewHolder.classifyView.setVisibility(View.VISIBLE);
				viewHolder.classifyView.setText(R.string.ui_message_rank);
				viewHolder.classifyView.setTextColor(ActTopices.this.getResources().getColor(R.color.color_topic_hot));
				viewHolder.classifyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_tag_hot, 0, 0, 0);
			} else if (theme.getTopValue() == 2) {
				viewHolder.classifyView.setVisibility(View.VISIBLE);
				viewHolder.classifyView.setText(R.string.newest_spilt);
				viewHolder.classifyView.setTextColor(ActTopices.this.getResources().getColor(R.color.color_topic_new));
				viewHolder.classifyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_tag_new, 0, 0, 0);
			} else {
				viewHolder.classifyView.setVisibility(View.GONE);
			}
			viewHolder.createTimeView.setText(createTime);
			// The theme is tagged on every clickable view so onClick can read it from whichever
			// view was tapped.
			viewHolder.rootView.setTag(R.id.cache_element, theme);
			viewHolder.shareArea.setTag(R.id.cache_element, theme);
			viewHolder.praiseArea.setTag(R.id.cache_element, theme);
			viewHolder.rootView.setTag(R.id.position, cursor.getPosition());
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Clicks not on the share or praise areas come from the row root and open the detail
			// screen.
			CacheTheme cacheTheme = (CacheTheme) v.getTag(R.id.cache_element);
			switch (viewId) {
				case R.id.id_share_area:
					shareDialog = ThemeShareHelper.showShareDialog(context, cacheTheme, this);
					break;
				case R.id.id_praise_area:
					// A praise request is sent only for topics not yet praised, carrying the
					// message id and the current praise count as text.
					if (!cacheTheme.isPraised()) {
						new ThemeShareHelper.FavoriteCountTask(context, this).execute(cacheTheme.messageId, String.valueOf(cacheTheme.getPraise()));
					}
					break;
				default:
					openDetail(cacheTheme);
					break;
			}
		}

		class TopicViewHolder {
			View rootView;
			TextView titleView;
			TextView contentView;
			LoadableImageView imageView;
			TextView classifyView;
			TextView createTimeView;
			View shareArea;
			View praiseArea;
		}

		private ThemeTag tag;
		private int sourceType;
		private Context context;

		private void openDetail(CacheTheme theme) {
			// Does nothing if no tag has been set or the theme is null.
			if (tag != null && theme != null) {
				Intent intent = new Intent(context, ActCommonDetail.class);
				intent.putExtra("message_id", theme.messageId);
				intent.putExtra("_v_f", "topices");
				// Example: with tag id 1 and classifyId "23", the intent gets _from 3 and
				// type_detail 2; a classifyId other than "1" or "23" adds no type_detail. For
				// other tags, _from is 2 when sourceType is 1 and 1 otherwise, always with
				// type_detail 3.
				if (tag.id == 1) {
					intent.putExtra("_from", 3);
					if (TextUtils.equals(theme.classifyId, "1")) {
						intent.putExtra("type_detail", 1);
					} else if (TextUtils.equals(theme.classifyId, "23")) {
						intent.putExtra("type_detail", 2);
					}
				} else {
					if (sourceType == 1) {
						intent.putExtra("_from", 2);
					} else {
						intent.putExtra("_from", 1);
					}
					intent.putExtra("type_detail", 3);
				}
				CampusActivityManager.launchIntent(context, intent);
			}
		}

		public void setLabel(ThemeTag tagSource) {
			tag = tagSource;
		}

		@Override
		public void setFavoriteCount(int count) {
			notifyDataSetChanged();
		}

		@Override
		public void setShareCount(int count) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the Tencent SDK only after a share dialog has been opened and
		// has a QQ share object.
		if (shareDialog != null && shareDialog.getQqShare() != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
		}
	}
}
