/*
 * Lists topics for one tag in a pull-to-refresh list. The tag text from the intent is used as the
 * page title. ThemeTagListPresenter loads pages and returns them through showCursor, which either
 * replaces or extends the adapter's list. A tap on a row hands its topic to the presenter. A long
 * press builds an admin menu in the ad build. onActivityResult passes results to the Tencent SDK
 * when a share dialog with QQ sharing is present.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ThemeTagListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeListView;
import com.teltano.loochadroid.ui.adapter.BaseTopicAdapter;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ActTagTopicList extends ActSlidingPullToRefreshListView<ThemePresenter<ThemeListView>, ListView>
		implements ThemeListView {
	private TopicListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPresenter(new ThemeTagListPresenter());

		// A missing or empty "tag" extra falls back to the generic topic title.
		if (TextUtils.isEmpty(getIntent().getStringExtra("tag"))) {
			setTitleText(getString(R.string.topic));
		} else {
			setTitleText(getIntent().getStringExtra("tag"));
		}
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Both pull directions are enabled: one reloads the list and the other loads more.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		PullToRefreshBase<ListView> list = (PullToRefreshBase<ListView>) findViewById(R.id.id_list);
		ListView listView = list.getRefreshableView();
		listView.setDividerHeight(0);

		// A blank header view of the 10dp dimension adds top spacing above the first row.
		View view = new View(this);
		view.setLayoutParams(
				new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dimens_10_dp)));
		listView.addHeaderView(view);

		adapter = new ActTagTopicList.TopicListAdapter(this);
		listView.setAdapter(adapter);
		return list;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_tag_topic_list;
	}

	@Override
	public void showCursor(List<CacheTheme> themes, boolean append) {
		adapter.setTopics(themes, append);
	}
	
	ShareDialogNew shareDialog;

	/**
	 * The QQ share callback only receives results when shareDialog is set and has a QQ share
	 * object.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != shareDialog && null != shareDialog.getQqShare()) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
		}
	}

	class TopicListAdapter extends BaseTopicAdapter implements View.OnClickListener {

		Context context;
		List<CacheTheme> topics;

		public TopicListAdapter(Context context) {
			this.context = context;
			topics = new ArrayList<CacheTheme>();
		}

		/**
		 * append=false clears the list first. A null topics list adds nothing, so with
		 * append=false it leaves the list empty.
		 */
		public void setTopics(List<CacheTheme> topics, boolean append) {
			if (!append) {
				this.topics.clear();
			}
			if (topics != null) {
				this.topics.addAll(topics);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActTagTopicList.TopicListAdapter.TopicViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_topices_item, null);
				viewHolder = new ActTagTopicList.TopicListAdapter.TopicViewHolder();
				viewHolder.itemView = convertView;
				viewHolder.topTag = (ImageView) convertView.findViewById(R.id.id_image1);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_title);
				viewHolder.descView = (TextView) convertView.findViewById(R.id.id_content);
				viewHolder.photoView = (SimpleLoadableImageView) convertView.findViewById(R.id.id_photo);
				viewHolder.loveCountView = (TextView) convertView.findViewById(R.id.id_schoolmate_love_count);
				viewHolder.commentCountView = (TextView) convertView.findViewById(R.id.id_schoolmate_comment_count);
				viewHolder.readCountView = (TextView) convertView.findViewById(R.id.id_schoolmate_read_count);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.id_time);
				viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.id_delete);
				// 隐藏删除按钮
				viewHolder.deleteButton.setOnClickListener(this);
				// The delete button always starts hidden, although it still has a click listener
				// and a theme tag.
				viewHolder.deleteButton.setVisibility(View.GONE);
				viewHolder.itemView.setOnClickListener(this);
				viewHolder.itemView.setOnLongClickListener(this);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ActTagTopicList.TopicListAdapter.TopicViewHolder) convertView.getTag();
			}
			CacheTheme theme = (CacheTheme) getItem(position);
			String title = theme.title;
			// The top tag is hidden first on every bind, so a recycled row never keeps the icon
			// from an earlier pinned topic.
			viewHolder.topTag.setVisibility(View.INVISIBLE);
			if (theme.up == 1) {
				viewHolder.topTag.setVisibility(View.VISIBLE);
				// leading spaces leave room for the top tag icon
				title = "          " + title;
			}
			viewHolder.titleView.setText(TextFormatUtil.format(title, context, true));
			if (!TextUtils.isEmpty(theme.image)) {
				viewHolder.photoView.load(theme.image);
			} else {
				// Topics without an image show the loading placeholder, replacing any picture left
				// over from a recycled row.
				viewHolder.photoView.setImageResource(R.drawable.ic_thumb_loading_default);
			}
			viewHolder.descView.setText(theme.desc);
			String string = DateUtil.formatTimeAgoSpaced(context, theme.getTime(), false);
			viewHolder.timeView.setText(string);
			// Praise, read and comment counts are shown only when above zero. A count of 0
			// displays as empty text.
			if (theme.getPraise() > 0) {
				viewHolder.loveCountView.setText(String.valueOf(theme.getPraise()));
			} else {
				viewHolder.loveCountView.setText("");
			}
			if (theme.getClick() > 0) {
				viewHolder.readCountView.setText(String.valueOf(theme.getClick()));
			} else {
				viewHolder.readCountView.setText("");
			}
			if (theme.getComment() > 0) {
				viewHolder.commentCountView.setText(String.valueOf(theme.getComment()));
			} else {
				viewHolder.commentCountView.setText("");
			}
			if (viewHolder.deleteButton != null) {
				viewHolder.deleteButton.setTag(R.id.cache_element, theme);
			}
			// The row carries its theme and position as tags, which the click handlers read back.
			viewHolder.itemView.setTag(R.id.cache_element, theme);
			viewHolder.itemView.setTag(R.id.position, position);
			return convertView;
		}

		@Override
		public void onClick(View view) {
			// Only views tagged with a theme trigger applyTheme. Other views are ignored.
			CacheTheme theme = (CacheTheme) view.getTag(R.id.cache_element);
			if (theme != null) {
				getPresenter().applyTheme(theme);
			}
		}

		@Override
		public boolean onTopicLongClick(View view) {
			CacheTheme theme = (CacheTheme) view.getTag(R.id.cache_element);

			ArrayList<Integer> list = new ArrayList<Integer>();
			EnumSet<AdminAction> adminSet = null;
			Intent intent = new Intent();
			intent.putExtra("classify_id", theme.classifyId);
			intent.putExtra("cache_element", theme);
			// In the ad build, each admin option toggles against the current state. A topic with
			// up == 1 gets "remove top", otherwise "set top", and the best flag is handled the
			// same way for essence.
			if (LoochaNavigation.isAdVersion()) {
				adminSet = EnumSet.noneOf(AdminAction.class);
				if (theme.up.intValue() == 1) {
					adminSet.add(AdminAction.SET_THEME_TOP_REMOVE);
				} else {
					adminSet.add(AdminAction.SET_THEME_TOP);
				}
				if (theme.best.intValue() == 1) {
					adminSet.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
				} else {
					adminSet.add(AdminAction.SET_THEME_ESSENCE);
				}
			}

			// list is never filled, so the menu opens and the press is consumed only when adminSet
			// was created, that is, in the ad build.
			if (!(list.isEmpty() && adminSet == null)) {
				AdminActionMenu.showMenu(context, list, adminSet, null, intent);
				return true;
			}
			return false;
		}

		class TopicViewHolder {
			View itemView;
			ImageView topTag;
			TextView titleView;
			SimpleLoadableImageView photoView;
			TextView descView;
			TextView timeView;
			TextView loveCountView;
			TextView commentCountView;
			TextView readCountView;
			ImageView deleteButton;
		}
	}

}
