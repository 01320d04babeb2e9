/*
 * Shows a friend list as a cursor-backed ListView with an alphabetical selection bar, and leaves
 * the presenter and any header rows to subclasses. Every constructor runs initView. It inflates
 * the layout, lets addHeaders insert header views, attaches the inner adapter and hands the list
 * and adapter to the selection bar, then installs the presenter from getFriendListPresenter. The
 * presenter pushes rows in through showCursor and owns the loading state that the adapter reads in
 * getCount and bindView. Rows are grouped by the first character of the _pinyin column. The
 * selection bar jumps to a letter through the adapter's SectionIndexer, which binary-searches
 * those initials.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorSelectionView;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.OnlineTextView;
import com.teltano.loochadroid.ui.widget.SelectionBar;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.HashMap;

public abstract class FriendListBase<V extends CursorSelectionView, P extends FriendListPresenter<V>> extends BaseLayout<P> implements CursorSelectionView {
	/**
	 * Number of header views that addHeaders put in the list; adapter position p shows at list
	 * position p + headerCount.
	 */
	private int headerCount;
	/**
	 * initView reads this during construction; the initializer has already run by then, because
	 * field initializers run right after the BaseLayout constructor returns, so the bar starts
	 * with the search image shown.
	 */
	private boolean searchImageShown = true;
	public FriendListBase(Context context) {
		super(context);
		initView(context);
	}

	public FriendListBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FriendListBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Stores the flag for initView, and also applies it directly once the bar has been found.
	 */
	public void setShowSelectionBarSearchImg(boolean showSearchImg) {
		this.searchImageShown = showSearchImg;
		if (selectionBar != null) {
			selectionBar.setSearchShow(showSearchImg);
		}

	}

	/**
	 * Runs inside every constructor, so subclass overrides of addHeaders and
	 * getFriendListPresenter execute before the subclass's own field initializers. Headers go in
	 * before setAdapter, and the presenter comes last. getCount tolerates a null presenter, but
	 * newView and bindView call it directly.
	 */
	protected void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_friend_list, this);
		listView = (ListView) findViewById(R.id.id_list);
		selectionBar = (SelectionBar) findViewById(R.id.id_selection);
		selectionBar.setSearchShow(searchImageShown);

		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		headerCount = addHeaders(listView);
		adapter = new FriendListAdapter(context, R.layout.layout_friend_list_item);
		listView.setAdapter(adapter);
		selectionBar.setSectionSource(listView, adapter);

		setPresenter(getFriendListPresenter());
	}

	public int getHeaderCount() {
		return headerCount;
	}

	@Override
	public P getPresenter(){
		return super.getPresenter();
	}

	/**
	 * Passes the flag to the presenter's setEmpty, so the presenter from initView must already be
	 * set.
	 */
	public void setIncludeAdmin(boolean includeAdmin){
		getPresenter().setEmpty(includeAdmin);
	}

	/**
	 * Hook for subclasses: add header views to the list and return how many were added. The
	 * default adds none.
	 */
	protected int addHeaders(ListView listView) {
		return 0;
	}

	protected abstract P getFriendListPresenter();

	protected ListView listView;
	private FriendListAdapter adapter;
	private SelectionBar selectionBar;

	public ListView getListView() {
		return listView;
	}

	@Override
	public void setSelectionBarVisibility(int visibility) {
		selectionBar.setVisibility(visibility);
	}

	@Override
	public void showCursor(Cursor cursor, boolean checkable) {
		// changeCursor on the adapter also clears its section cache, and
		// CursorAdapter.changeCursor closes the previous cursor.
		adapter.setCheckable(checkable);
		adapter.changeCursor(cursor);
	}

	public void setSelection(int location) {
		getListView().setSelection(location);
	}

	@Override
	public void isLoading() {
		// Only re-renders, so that getCount and bindView read the presenter's loading state again
		// and add or drop the placeholder row.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the current cursor needs closing here, because earlier ones were closed when
		// changeCursor replaced them.
		Cursor result = adapter.getCursor();
		if (result != null && !result.isClosed()) {
			result.close();
		}
	}

	public void setSearchWord(String word) {
		getPresenter().search(word);
	}

	/**
	 * Binds cursor rows to friend items, decides where letter headers appear, handles clicks on
	 * rows and on the check control, and maps selection-bar letters to adapter positions.
	 */
	class FriendListAdapter extends ResourceCursorAdapter implements View.OnClickListener, SectionIndexer {
		private boolean checkable = false;
		/**
		 * Maps a section letter to the adapter position found for it, or to -1 when none was
		 * found. It is valid only for the current cursor, so changeCursor clears it.
		 */
		private HashMap<String, Integer> sectionIndex = new HashMap<String, Integer>();

		public FriendListAdapter(Context context, int layout) {
			// Starts with no cursor and no auto-requery; rows arrive through showCursor.
			super(context, layout, null, false);
		}

		public void setCheckable(boolean checkable) {
			this.checkable = checkable;
		}

		@Override
		public void changeCursor(Cursor cursor) {
			sectionIndex.clear();
			super.changeCursor(cursor);
		}

		@Override
		public int getCount() {
			int count = super.getCount();
			// While loading, or before a presenter exists, a missing or empty cursor still reports
			// one row so that a placeholder can be drawn. For example, 0 rows while loading gives
			// 1, and 0 rows once loading is over gives 0.
			return (getPresenter() == null || getPresenter().isLoading()) && count == 0 ? 1 : count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// CursorAdapter.getView throws when the cursor is missing or cannot move to the
			// position, as happens for the placeholder row. The fallback inflates or reuses a view
			// and binds it with whatever cursor exists, so bindView draws the empty state.
			try {
				return super.getView(position, convertView, parent);
			} catch (Exception ex) {
				Context context = getContext();
				Cursor cursor = this.getCursor();
				View view = convertView == null ? newView(context, cursor, parent) : convertView;
				if (cursor != null) {
					cursor.moveToPosition(position);
				}
				bindView(view, context, cursor);
				return view;
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// A reused row keeps its holder in the tag, so lookups, click listeners and the avatar
			// sub-presenter are set up once per inflated row.
			View view = super.newView(context, cursor, parent);
			FriendItemHolder holder = (FriendItemHolder) view.getTag();
			if (holder == null) {
				holder = new FriendItemHolder();
				holder.headerView = view.findViewById(R.id.id_item_head);
				holder.pinyinText = (TextView) view.findViewById(R.id.id_pinyin);
				holder.checkView = (TextView) view.findViewById(R.id.id_check);
				holder.countView = (OnlineTextView) view.findViewById(R.id.id_count);
				holder.dividerView = view.findViewById(R.id.id_divider);
				holder.itemView = view.findViewById(R.id.id_list_item);
				holder.avatarView = UserAvatarView.findAvatarView(view);
				holder.nameText = (TextView) view.findViewById(R.id.id_name);
				holder.emptyView = view.findViewById(R.id.id_empty);
				holder.selectionView = view.findViewById(R.id.id_selection);
				holder.nameDrawableView = (ImageView) view.findViewById(R.id.id_name_drawable);
				holder.countView.setMode(1);
				// Both click targets go to this adapter's onClick, which tells them apart by view
				// id.
				holder.checkView.setOnClickListener(this);
				holder.itemView.setOnClickListener(this);
				view.setTag(holder);
				// Registers each row's avatar presenter with the list presenter.
				getPresenter().addSubPresenter(holder.avatarView.getPresenter());
			}
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			FriendItemHolder holder = (FriendItemHolder) view.getTag();
			if (cursor != null && cursor.getCount() > 0) {
				CacheFriend cacheFriend = new CacheFriend();
				// The friend is read before the header check below, because that check moves the
				// shared cursor to the previous row and does not move it back.
				cacheFriend.fromCursor(cursor);
				int total_count = 0;
				int total_countIndex = cursor.getColumnIndex("_total_count");
				if (total_countIndex != -1) {
					total_count = cursor.getInt(total_countIndex);
				}
				int position = cursor.getPosition();
				// A header shows only on the first row of each initial: the letter is dropped when
				// the previous row has the same one. For example, initials a, a, b give headers on
				// rows 0 and 2.
				String group = getPinyinInitial(cursor);
				if (group != null && position != 0 && cursor.moveToPrevious()
						&& group.equals(getPinyinInitial(cursor))) {
					group = null;
				}
				if (group != null) {
					holder.headerView.setVisibility(View.VISIBLE);
					holder.dividerView.setVisibility(View.GONE);
					holder.pinyinText.setText(group.toUpperCase());
				} else {
					holder.headerView.setVisibility(View.GONE);
					holder.dividerView.setVisibility(View.VISIBLE);
				}
				CacheUser friendUser = cacheFriend.getCacheUser();
				holder.avatarView.setDefaultImage(R.drawable.ic_face_avatar);
				holder.avatarView.setCacheUser(friendUser);
				String name = friendUser.getDisplayName(true, 16);
				holder.nameText.setText(name);
				String loocha = String.valueOf(cacheFriend.getFriend_id());
				LoochaNavigation.setVerifyNameText(holder.nameText, loocha);
				holder.itemView.setVisibility(View.VISIBLE);
				// The friend is kept on the row view so that onClick can open it.
				holder.itemView.setTag(R.id.cache_element, cacheFriend);
				holder.emptyView.setVisibility(View.GONE);

				if (cacheFriend.getPmflag() == 10) {
					holder.nameDrawableView.setVisibility(View.VISIBLE);
				} else {
					holder.nameDrawableView.setVisibility(View.GONE);
				}

				// The subclass hook runs after the shared binding, so it can adjust the same
				// holder.
				bindItemExtras(holder, cacheFriend);

				// Once the presenter is not loading, the letter header is hidden again, overriding
				// the grouping above.
				if (!getPresenter().isLoading()) {
					holder.headerView.setVisibility(View.GONE);
				}
			} else if (getPresenter().isLoading()) {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.dividerView.setVisibility(View.GONE);
				holder.itemView.setVisibility(View.GONE);
				holder.pinyinText.setText("");
				holder.emptyView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returns the trimmed first character of _pinyin, with '~' turned into '#'. It returns
		 * null when the column is absent or the value is null or blank. For example, " zhang"
		 * gives "z".
		 */
		private String getPinyinInitial(Cursor cursor) {
			int group = cursor.getColumnIndex("_pinyin");
			if (group != -1) {
				String pinyinText = cursor.getString(group);
				if (pinyinText != null) {
					pinyinText = pinyinText.trim();
				}
				if (pinyinText != null && pinyinText.length() >= 1) {
					pinyinText = pinyinText.substring(0, 1);
					if ("~".equals(pinyinText)) {
						pinyinText = "#";
					}
					return pinyinText;
				}
			}
			return null;
		}

		@Override
		public void onClick(View v) {
			// Until friend sync has finished, a tap on the check control only shows a toast. After
			// that, it starts an OnlineFriends statistic and sets the presenter's loading flag to
			// the inverse of checkable.
			if (v.getId() == R.id.id_check) {
				if (LoochaCookie.friendSyncFinished) {
					StatisticManager.getInstance().onBegin(new SimpleStatisticModel("OnlineFriends"));
					getPresenter().setLoading(!this.checkable);
				} else {
					ToastHelper.showToastWithDuration(getContext(), R.string.id_sync_friends_running, Toast.LENGTH_SHORT, 1);
				}
			} else if (v.getId() == R.id.id_list_item) {
				CacheFriend cacheFriend = (CacheFriend) v.getTag(R.id.cache_element);
				if (cacheFriend != null) {
					getPresenter().showFriend(cacheFriend);
				}
			}
		}

		@Override
		public Object[] getSections() {
			return new String[0];
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			Cursor cursor = getCursor();
			if (null == cursor) {
				return -1;
			}
			// '#' (35) stands for entries whose pinyin starts with '~'
			if (sectionIndex == 35) {
				int position = findPositionOfLetter("~");
				if (position >= 0) {
					this.sectionIndex.put("~", position);
					return position;
				}
			}
			// search forward up to 'Z' (90) for the first non-empty section
			while (sectionIndex <= 90) {
				String sectionText = "" + (char) sectionIndex;
				// findPositionOfLetter returns the insertion point even when no row has the
				// letter, so the loop usually stops at its first try. For example, initials A, A,
				// B, D and 'C' give 3, the D row.
				int position = findPositionOfLetter(sectionText);
				if (position >= 0) {
					this.sectionIndex.put(sectionText, position);
					return position;
				}
				// Misses are cached as -1, so a repeat lookup for the same letter skips the
				// search.
				this.sectionIndex.put(sectionText, -1);
				sectionIndex++;
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 1;
		}

		/**
		 * Binary search for the first row whose uppercased first _pinyin character is not less
		 * than the letter, assuming rows are sorted by it. It returns count when every row sorts
		 * below the letter, and -1 when getItem yields nothing at position 0. Through getItem it
		 * moves the shared cursor.
		 */
		public int findPositionOfLetter(String letter) {
			if (this.sectionIndex.containsKey(letter)) {
				return sectionIndex.get(letter);
			}
			int count = getCount();
			int first = 0;
			int last = count;
			int mid = (first + last) / 2;
			while (first < last) {
				Cursor cursor = (Cursor) getItem(mid);
				// getItem gives null when the cursor is not valid; the search then steps mid back
				// toward 0 and gives up there.
				if (cursor == null) {
					if (mid == 0) {
						return -1;
					} else {
						mid--;
						continue;
					}
				}
				String groupText = "";
				try {
					int group = cursor.getColumnIndex("_pinyin");
					// A missing or blank _pinyin leaves groupText empty, and an empty string sorts
					// before every letter.
					groupText = cursor.getString(group).trim().substring(0, 1).toUpperCase();
				} catch (Exception e) {
				}
				int flag = groupText.compareTo(letter);
				if (flag < 0) {
					first = mid + 1;
					if (first >= count) {
						// Every row sorts before the letter, so the result is count, one past the
						// last row.
						return count;
					}
				} else if (flag > 0) {
					last = mid;
				} else {
					// On a match the range keeps shrinking leftward until mid equals first, so the
					// earliest row with the letter is returned.
					if (first == mid) {
						return mid;
					} else {
						last = mid;
					}
				}
				mid = (first + last) / 2;
			}
			// The loop ends with first == last, so mid is that position, the letter's insertion
			// point.
			return mid;
		}
	}

	/**
	 * Called from bindView for every friend row. The default hides the selection view, and
	 * subclasses override it for per-row extras.
	 */
	protected void bindItemExtras(FriendItemHolder holder, CacheFriend cacheFriend) {
		holder.selectionView.setVisibility(View.GONE);
	}

	/**
	 * View lookups for one row, created once in newView and stored as that row view's tag.
	 */
	public static class FriendItemHolder {
		public View headerView;
		public TextView pinyinText;
		public TextView checkView;
		public OnlineTextView countView;
		public View dividerView;
		public View itemView;
		public UserAvatarView avatarView;
		public TextView nameText;
		public View emptyView;
		public View selectionView;
		public ImageView nameDrawableView;

		protected FriendItemHolder() {
		}
	}

}
