/*
 * Shows the user's emoji packs in a drag-sortable list and hands each reordering to a presenter.
 * onCreate builds the list with a header row, then attaches the drop listener and the adapter. The
 * presenter fills the adapter through showEmojiList. Each drop passes the adapter's own list and
 * the drag's start and end indices to the presenter's showEmojis. onEmojiListRefresh only redraws,
 * so it depends on changes having been made to that same list in place.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmojiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.EmojisSortPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmojiListView;
import com.teltano.loochadroid.dslv.DragSortListView;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 表情排序管理
 *
 */

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusEmojiSorting extends ActSlidingBase<EmojiPresenter<EmojiListView>> implements EmojiListView {

	/**
	 * Adapter over its own list of emoji details. Each row shows an emoji's name and its icon,
	 * loaded from the icon source through LoadableImageView.
	 */
	class EmojiSortingAdapter extends BaseAdapter {

		/**
		 * Row holder kept in the row view's tag, so a recycled row skips the findViewById lookups.
		 */
		class EmojiItemHolder extends DefaultDownloadListener<File> {
			TextView titleView;
			LoadableImageView iconView;
		}

		private List<CacheEmojisDetail> emojis = new ArrayList<CacheEmojisDetail>();
		
		@Override
		public int getCount() {
			return this.emojis.size();
		}

		@Override
		public Object getItem(int position) {
			return this.emojis.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so after a reorder an id follows the slot, not the emoji.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EmojiItemHolder holder;
			if(convertView==null) {
				convertView = LayoutInflater.from(ActCampusEmojiSorting.this).inflate(R.layout.layout_campus_emoji_sorting_infos,null);
				holder = new EmojiItemHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
				holder.iconView = (LoadableImageView) convertView.findViewById(R.id.id_load_image);
				convertView.setTag(holder);
			}else{
				holder = (EmojiItemHolder) convertView.getTag();
			}
			holder.titleView.setText(this.emojis.get(position).name);
			holder.iconView.load(this.emojis.get(position).icon);
			return convertView;
		}

		/**
		 * Returns the adapter's own list, not a copy, so changes the presenter makes to it show up
		 * after notifyDataSetChanged.
		 */
		public List<CacheEmojisDetail> getEmojis() {
			return emojis;
		}

		public void setEmojis(List<CacheEmojisDetail> emojis) {
			// Copies the entries into the held list, so later changes to the caller's list do not
			// reach the adapter until it is set again.
			this.emojis.clear();
			this.emojis.addAll(emojis);
		}
	}
	
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Logs a statistics event, then passes the live list with the drag's start and end
			// indices to the presenter.
			StatisticsAgentUtil.onEvent(ActCampusEmojiSorting.this, "E_11_5_1");
			List<CacheEmojisDetail> emojis = emojiAdapter.getEmojis();
			getPresenter().showEmojis(emojis, from, to);
		}
	};
	
	EmojiSortingAdapter emojiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_emojis);
		setBodyLayout(R.layout.layout_campus_emoji_sorting);
		addPopupTextItem(R.id.id_complete, this.getString(R.string.complete));
		setPresenter(new EmojisSortPresenter());
		DragSortListView listView = (DragSortListView) findViewById(R.id.id_china_telecom_passwd_list);
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_campus_expression_sorting_head, null);
		emojiAdapter = new EmojiSortingAdapter();
		listView.setPadding(0, 0, 0, 0);
		listView.addHeaderView(headView);
		listView.setSelector(R.drawable.transparent);
		listView.setDropListener(dropListener);
		listView.setAdapter(emojiAdapter);
	}

	@Override
	public String getPageId() {
		return "P_11_5";
	}

	@Override
	public void showEmojiList(List<CacheEmojisDetail> emojis) {
		// The adapter exists only after onCreate; an update that arrives earlier is dropped.
		if(emojiAdapter != null){
			emojiAdapter.setEmojis(emojis);
			emojiAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemSelected(int position) {
		getPresenter().selectEmoji(position);
	}

    @Override
    public void onEmojiListRefresh() {
        // Only redraws, so it expects the adapter's list to have been changed in place beforehand.
        emojiAdapter.notifyDataSetChanged();
    }
}
