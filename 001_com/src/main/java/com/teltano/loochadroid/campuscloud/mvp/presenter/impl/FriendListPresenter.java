/*
 * Loads the friend list through a background loader and reloads it whenever the filter changes,
 * the network returns or the friends URI changes. With the online filter on, it also reloads when
 * a mutual friend's presence changes. With an empty search word the query filters by online state,
 * current online ids and excluded users; otherwise it searches by text. The online flag is saved
 * into the host's intent on stop and read back on start. Subclasses may supply users to exclude
 * and may inspect each loaded cursor.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendFilterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorSelectionView;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class FriendListPresenter<V extends CursorSelectionView> extends ConnectivityAwarePresenter<V> implements FriendFilterPresenter<V>, Observer {

	/**
	 * When true, loadFriends subscribes to presence updates and passes the current online ids to
	 * the query.
	 */
	private boolean online = false;
	/**
	 * Returned by isEmpty and passed unchanged as a flag to both friend queries.
	 */
	private boolean selectable = true;
	private String searchWord;

	public static boolean refreshing = false;
	public static long lastLoadTime = 0;
	public static int loadCount = 0;

	/**
	 * Built with the constructing thread's looper, so update can hand reloads from the presence
	 * notifier's thread over to this one through message 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				loadFriends();
			}
		};
	};

	@Override
	public void search(String searchWord) {
		this.searchWord = searchWord;
		// The selection bar shows only while no search word is set.
		getView().setSelectionBarVisibility(TextUtils.isEmpty(searchWord) ? View.VISIBLE : View.GONE);
		loadFriends();
	}

	@Override
	public boolean isLoading() {
		// True when there is no search word, which makes FriendsLoader use the filtered query
		// instead of the text search.
		return TextUtils.isEmpty(searchWord);
	}

	@Override
	protected void onNetworkRestored() {
		loadFriends();
	}

	@Override
	public void initUIData() {
		super.initUIData();
		loadFriends();
		registerContentObserver(ProviderUris.FRIENDS_URI);
		registerContentObserver(ProviderUris.BUDDY_MESSAGES_ITEM_URI);
		registerContentObserver(CampusUris.contactQueryUri);
	}

	@Override
	public void setLoading(boolean isOnline) {
		// Reloads only on a real change, so repeated calls with the same value start no query.
		if (this.online != isOnline) {
			this.online = isOnline;
			loadFriends();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
            String from = data.toString();
            // The sender string must contain '@', e.g. "1024@host" gives "1024". Without an '@',
            // indexOf returns -1 and substring throws.
            String userId = from.substring(0, from.indexOf("@"));
            // Only presence changes of mutual friends trigger a reload.
            if (ProcessorFactory.getProcessor(FriendProcessor.class)
                        .isMutualFriend(userId)) {
                handler.sendEmptyMessage(1);
            }
		}
	}

	protected List<String> getExcludeUsers() {
		return null;
	}

	void loadFriends() {
		Bundle args = new Bundle();
		args.putBoolean("online", online);
		args.putString("searchWord", searchWord);
		List<String> excludeUsers = getExcludeUsers();
		// An empty exclusion list is left out, so the loader reads null for this key.
		if (excludeUsers != null && !excludeUsers.isEmpty()) {
			args.putStringArrayList("key_exclude_users", new ArrayList<String>(excludeUsers));
		}
		if (online) {
			// Observable ignores an observer that is already added, so repeated loads register
			// this presenter only once.
			PushToTalkPresence.getInstance().addObserver(this);
			Collection<String> ids = PushToTalkPresence.getInstance().getOnlineUserId();
			// A snapshot of the ids at request time; later changes arrive through update.
			args.putStringArrayList("key_online_users", new ArrayList<String>(ids));

		} else {
			PushToTalkPresence.getInstance().deleteObserver(this);
		}
		// Reuses one loader id, so a new request replaces any query still pending.
		restartLoader(R.id.query_friends_list, args, new FriendsLoader(getContext(), this));
	}

	@Override
	public void onStop() {
		Intent intent = getContext().getIntent();
		if (intent == null) {
			super.onStop();
			return;
		}
		// Saved so that onStart can restore the online filter when the presenter starts again with
		// the same intent.
		intent.putExtra("online", online);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = getContext().getIntent();
		if (intent == null) {
			return;
		}
		// A missing extra resets the filter to false.
		online = intent.getBooleanExtra("online", false);
	}

	@Override
	protected void onContentChange(Uri uri) {
		// Compares by reference, so only the FRIENDS_URI instance itself triggers a reload. The
		// messages and contacts URIs registered in initUIData do nothing here.
		if (uri == ProviderUris.FRIENDS_URI) {
			loadFriends();
		}
	}

	@Override
	public void onDestroy() {
		// Also drops the presence subscription, since loadFriends may have added it.
		PushToTalkPresence.getInstance().deleteObserver(this);
		unregisterAllContentObservers();
		super.onDestroy();
	}

	@Override
	public void setEmpty(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public boolean isEmpty() {
		return selectable;
	}

	/**
	 * Hook for subclasses, called on the loader's background side with the cursor, which may be
	 * null.
	 */
	protected void onCursorLoaded(Cursor cursor) {

	}

	protected void onQueryFinished(Loader<Cursor> loader, Cursor cursor) {
		getView().showCursor(cursor, online);
		// Destroying the loader after delivery lets the next restart run a new query.
		destroyLoader(loader.getId());
	}

	static class FriendsLoader extends PresenterDataLoader {
		public FriendsLoader(Context ctx, FriendListPresenter presenter) {
			super(ctx, presenter);
		}

		@Override
		public Object loadInBackground() {
			return loadFriendCursor();
		}

		public Cursor loadFriendCursor() {
            Cursor cursor = null;
			FriendListPresenter presenter = (FriendListPresenter) getPresenter();
			if (presenter != null) {
				Bundle bundle = getBundleArgs();
				// The empty flag and the query mode come from the presenter at load time, while
				// the search word and the ids come from the request bundle.
				boolean empty = presenter.isEmpty();
				if (presenter.isLoading()) {
					boolean online = bundle.getBoolean("online");
					ArrayList<String> ids = bundle.getStringArrayList("key_online_users");
					ArrayList<String> excludes = bundle.getStringArrayList("key_exclude_users");
                    cursor = ProcessorFactory.getProcessor(
                            FriendProcessor.class).queryFriendsFiltered(online, ids, empty, excludes);
				} else {
					String searchWord = bundle.getString("searchWord");
                    cursor = ProcessorFactory.getProcessor(
                            FriendProcessor.class).queryFriends(searchWord, empty);
				}
				presenter.onCursorLoaded(cursor);
			}
			return cursor;
		}

		@Override
		public void onLoadFinished(Loader loader, Object o) {
			deliverResult(loader, (Cursor) o);
		}

		public void deliverResult(Loader<Cursor> loader, Cursor cursor) {
			// If the presenter is gone, the cursor is not delivered.
			if (getPresenter() != null) {
				((FriendListPresenter) getPresenter()).onQueryFinished(loader, cursor);
			}
		}
	}
}
