/*
 * Lists the user's emoji packs with a delete button on each row, plus a footer link to their
 * history and a sort item in the popup menu. CampusEmojiPresenter is attached in onCreate and
 * delivers rows through showCursor into the inner EmojiAdapter. The footer's clicks go to the
 * activity's onClick, the popup's choices go to onItemSelected, and each row's delete click goes
 * to the adapter's own onClick. All three only forward to the presenter (openHistory, openSorting,
 * deleteEmoji). Every row view carries an EmojiViewHolder as its tag, built in newView and read
 * back in bindView.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmojiPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusEmojiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorLoadingView;
import com.teltano.loochadroid.http.download.FileDownloadCallback;
import com.teltano.loochadroid.ui.adapter.BaseCursorAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.io.File;

@ActivityConfig(needLogin = true)
public class ActCampusMyEmoji extends ActSlidingBase<EmojiPresenter2<CursorLoadingView>> implements View.OnClickListener, CursorLoadingView {

	private TextView historyView;
	private ListView emojiList;
	private EmojiAdapter emojiAdapter;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.my_emojis);
		addPopupTextItem(R.id.id_setting, getString(R.string.str_sort));
		setBodyLayout(R.layout.layout_campus_my_emoji);
		attachPresenter(new CampusEmojiPresenter());
		// The footer is added before setAdapter, so it is shown below the emoji rows.
		emojiList = (ListView) findViewById(R.id.id_list);
		{
			View footerView = LayoutInflater.from(this).inflate(R.layout.layout_campus_my_emoji_footview, null);
			emojiList.addFooterView(footerView);
			historyView = (TextView) footerView.findViewById(R.id.id_history);
		}
		// The adapter starts with a null cursor, and the rows appear only once the presenter calls
		// showCursor.
		emojiAdapter = new EmojiAdapter(this, R.layout.layout_campus_my_emoji_child_item, null);
		emojiList.setAdapter(emojiAdapter);
		historyView.setOnClickListener(this);
	}

	@Override
	public void onItemSelected(int itemIndex) {
		// itemIndex is the popup item selected, such as the sort entry registered with
		// R.id.id_setting in onCreate.
		getPresenter().openSorting(itemIndex);
	}

	@Override
	public void showCursor(Cursor cursor) {
		// swapCursor, unlike changeCursor, does not close the old cursor.
		emojiAdapter.swapCursor(cursor);
	}

	@Override
	public void onClick(View view) {
		// Only historyView is registered with this listener, so the id passed on is the footer's
		// history id.
		getPresenter().openHistory(view.getId());
	}

	/**
	 * Binds each cursor row to an EmojiViewHolder and listens itself for the rows' delete clicks.
	 */
	public class EmojiAdapter extends BaseCursorAdapter implements View.OnClickListener {

		public EmojiAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			EmojiViewHolder holder = (EmojiViewHolder) convertView.getTag();
			// A fresh CacheEmojisDetail is filled from the current cursor row, so the object
			// attached to the delete button belongs to that row alone.
			CacheEmojisDetail cacheEmojisDetail = new CacheEmojisDetail();
			cacheEmojisDetail.fromCursor(cursor);
			holder.title.setText(cacheEmojisDetail.name);
			holder.image.load(cacheEmojisDetail.icon);
			holder.deleteButton.setOnClickListener(this);
			// The detail object is stored under the R.id.position key, and onClick reads it back
			// from the same key to tell the presenter which emoji to delete.
			holder.deleteButton.setTag(R.id.position, cacheEmojisDetail);
			// The divider is hidden under the last row only. For example, with three rows, rows
			// one and two show it and row three hides it.
			if (cursor.isLast()) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View convertView = super.newView(context, cursor, parent);
			EmojiViewHolder holder = (EmojiViewHolder) convertView.getTag();
			// The holder is built only when the view has no tag yet. bindView casts the tag
			// without a null check and relies on it being set here.
			if (holder == null) {
				holder = new EmojiViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.id_title);
				holder.image = (LoadableImageView) convertView.findViewById(R.id.id_load_image);
				holder.deleteButton = (Button) convertView.findViewById(R.id.id_delete);
				holder.divider = convertView.findViewById(R.id.id_divider_1);
				convertView.setTag(holder);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.id_delete) {
				CacheEmojisDetail bean = (CacheEmojisDetail) v.getTag(R.id.position);
				getPresenter().deleteEmoji(bean);
			}
		}

	}

	/**
	 * Holds the views of one emoji row. It extends FileDownloadCallback, but only these four
	 * fields are used here.
	 */
	public class EmojiViewHolder extends FileDownloadCallback<File> {
		public LoadableImageView image;
		public TextView title;
		public Button deleteButton;
		public View divider;
	}

}
