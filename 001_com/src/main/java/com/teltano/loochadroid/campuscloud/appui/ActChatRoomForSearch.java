/*
 * Shows a chat room's messages through ActChatBase and adds a message-search panel on top of them.
 * The panel is inflated in showLoadMore. Each keystroke goes to the cursor presenter through
 * bindText. Result cursors come back through swapCursor into SearchResultAdapter. Tapping a result
 * passes that row's id to the presenter's bindItem. setListPosition stores a target row, and
 * showCursor posts a one-time jump to that row after the list is refreshed.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.ChatRoomSendEditorView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CursorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatRoomSearchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatSendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ListCursorView;
import com.teltano.loochadroid.ui.adapter.ChatRoomMessageAdapter;
import com.teltano.loochadroid.ui.adapter.PersonalMessageAdapter;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.EditorPresenter;

public class ActChatRoomForSearch extends ActChatBase<BasePresenter<ListCursorView>, ChatRoomSendEditorView> implements TextWatcher, View.OnClickListener ,ListCursorView,EditorPresenter.PresenterListener{

	/**
	 * Binds publisher and message columns of each search-result row. It also drives the empty
	 * view, because changeCursor is where each new result set arrives.
	 */
	class SearchResultAdapter extends ResourceCursorAdapter implements View.OnClickListener{

		private Context context;

		public SearchResultAdapter(Context context, int layout) {
			super(context, layout, null, false);
			this.context = context;
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// An empty query hides both the empty view and the list, whatever the cursor holds.
			// With text entered, a null cursor leaves both visibilities unchanged.
			if (TextUtils.isEmpty(searchInput.getText().toString())) {
				emptyView.setVisibility(View.INVISIBLE);
				resultList.setVisibility(View.INVISIBLE);
			} else if (cursor != null) {
				if (cursor.getCount() > 0) {
					emptyView.setVisibility(View.INVISIBLE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			try {
				result = super.getView(position, convertView, parent);
			} catch (Exception e) {
				Cursor cursor = getCursor();
				if(convertView == null){
					result = newView(context, cursor, parent);
				} else {
					result = convertView;
				}
				if (cursor != null) {
					cursor.moveToPosition(position);
				}
				bindView(result, context, cursor);
			}
			return result;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View result = super.newView(context, cursor, parent);
			// super.newView inflates a fresh row, so the tag is normally null here. The holder
			// caches the child lookups, and the item click listener is attached only once per row.
			ViewHolder viewHolder = (ViewHolder)result.getTag();
			if(viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.itemView = result.findViewById(R.id.id_item);
				viewHolder.avatarView = (UserAvatarView) result.findViewById(R.id.id_avatar);
				viewHolder.nameView = (TextView)result.findViewById(R.id.id_name);
				viewHolder.contentView = (TextView) result.findViewById(R.id.id_msg_content);
				viewHolder.timeView = (TextView)result.findViewById(R.id.id_time);
				viewHolder.itemView.setOnClickListener(this);
				result.setTag(viewHolder);
			}
			return result;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			// With a null or empty cursor the row keeps whatever text it showed before.
			if (cursor != null && cursor.getCount() > 0) {
				String userId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
				String name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
				String avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
				CacheUser user = new CacheUser(userId,name,avatar);
				viewHolder.avatarView.setCacheUser(user);

				viewHolder.nameView.setText(name);
				viewHolder.contentView.setText(cursor.getString(cursor.getColumnIndex("_text_message")));
				//讯息时间
				String timeString = DateUtil.formatTimeAgo(context, cursor.getLong(cursor.getColumnIndex("_time")));
				viewHolder.timeView.setText(timeString);
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				// The row id is stored as a String under id_key so that onClick can pass it on
				// without touching the cursor.
				viewHolder.itemView.setTag(R.id.id_key, String.valueOf(id));
			}
		}

		@Override
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.id_item:
					String id = (String)view.getTag(R.id.id_key);
					((CursorPresenter)getPresenter()).bindItem(view.getId(),id);
					break;
			}
		}
	}

	/**
	 * Caches the child views of one result row; it is stored as the row's tag.
	 */
	static class ViewHolder {
		public View itemView;
		public UserAvatarView avatarView;
		public TextView nameView;
		public TextView contentView;
		public TextView timeView;
	}

	@Override
	protected BasePresenter createPresenter() {
		return createCursorPresenter();
	}

	protected CursorPresenter<ListCursorView> createCursorPresenter() {
		return new ChatRoomSearchPresenter();
	}

	@Override
	protected int getSendEditorLayoutId() {
		return R.layout.layout_chat_room_send_editor;
	}

	@Override
	protected EditorPresenter createEditorPresenter() {
		return new ChatSendPresenter();
	}

	@Override
	protected void setupMenu() {

	}

	@Override
	public void onItemSelected(int id) {

	}

	@Override
	protected PersonalMessageAdapter createAdapter(ViewGroup viewGroup) {
		return new ChatRoomMessageAdapter(this, viewGroup);
	}

	@Override
	protected void onDeleteAll() {

	}

	@Override
	public void selectItem(long _id) {
		sendEditor.setGroupId(_id);
	}

	@Override
	public void showCursor(Cursor cursor, boolean isCache) {
		((CursorPresenter)getPresenter()).bindCursor(cursor);
		// The presenter receives the cursor before the base class displays it.
		super.showCursor(cursor, isCache);
		if (cursor != null) {
			// Posting defers the jump until the list has handled the new cursor. Clearing the flag
			// afterwards means only the first qualifying cursor moves the list.
			refreshListView.getRefreshableView().post(new Runnable() {
				@Override
				public void run() {
					if (isSelectPending() && selectedPosition != -1) {
						refreshListView.getRefreshableView().setSelectionFromTop(selectedPosition, 0);
						setCommentEnabled(false);
					}
				}
			});
		}
	}

	/**
	 * Starts true, so one jump is allowed before any call clears it.
	 */
	private boolean selectPending = true;

	/**
	 * Defaults to 0. Without a setListPosition call, the first posted jump goes to the top row; -1
	 * suppresses the jump.
	 */
	int selectedPosition;
	/**
	 * Sets the flag read by the posted jump in showCursor. Passing false stops any later jump.
	 */
	public synchronized void setCommentEnabled(boolean enable) {
		selectPending = enable;
	}

	public synchronized boolean isSelectPending() {
		return selectPending;
	}

	@Override
	public void setListPosition(int position) {
		// A real position hides the send editor, and so does opening the search panel.
		if(position != -1){
			sendEditor.setVisibility(View.GONE);
		}
		this.selectedPosition = position;
	}

	EditText searchInput;
	ListView resultList;
	private ImageView clearButton;
	private SearchResultAdapter resultAdapter;
	View emptyView;
	@Override
	public void showLoadMore() {
		// The search fields stay null until this runs. onTextChanged, hideLoadMore, swapCursor and
		// the adapter's changeCursor all read them, so this must come first.
		ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_search_pop_window,null,true);

		searchInput = (EditText)layout.findViewById(R.id.id_search);
		resultList = (ListView)layout.findViewById(R.id.id_search_group);
		emptyView = layout.findViewById(R.id.id_empty);

		layout.findViewById(R.id.id_go_back).setOnClickListener(this);
		clearButton = (ImageView)layout.findViewById(R.id.search_box_clear);
		clearButton.setOnClickListener(this);

		searchInput.addTextChangedListener(this);

		resultAdapter = new SearchResultAdapter(this, R.layout.layout_message_search);
		resultList.setAdapter(resultAdapter);

		searchInput.setFocusable(true);
		pageContainer.addView(layout);
		sendEditor.setVisibility(View.GONE);
	}

	@Override
	public void hideLoadMore() {
		// Clearing the text fires onTextChanged. That hides the list, the clear button and the
		// empty view, and sends an empty query to the presenter.
		searchInput.setText("");
	}

	@Override
	public void swapCursor(Cursor cursor) {
		// A null cursor is ignored, so the previous results stay on screen.
		if((cursor != null)){
			resultAdapter.changeCursor(cursor);
		}
	}

	@Override
	public void onClick(View view) {
		((CursorPresenter)getPresenter()).bindItem(view.getId(),null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s)) {
			clearButton.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
			resultList.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		}
		((CursorPresenter)getPresenter()).bindText(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the activity directly. Returning true keeps the default key handling from
		// also running.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode,event);
		}
		return result;
	}

}
