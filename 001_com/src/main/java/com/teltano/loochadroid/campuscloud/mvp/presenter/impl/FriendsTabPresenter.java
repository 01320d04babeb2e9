/*
 * Drives the friends tab. On top of the inherited friend list it runs two one-shot loaders: one
 * builds a name suggestion from the first row of the personal messages cursor, and one checks
 * whether any contacts exist. A buddy-request change reruns the suggestion loader, a contacts
 * change reruns the contact check, and other changes go to the friend list logic. Taps on the
 * tab's entry rows, identified by view id, log a statistics event and open the matching screen,
 * with login and profile checks before the new-friends list.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActBuzzingFriends;
import com.teltano.loochadroid.campuscloud.appui.ActMyChatRoomList;
import com.teltano.loochadroid.campuscloud.appui.ActMyFriendsSearch;
import com.teltano.loochadroid.campuscloud.appui.ActNewFriends;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ContactFriendView;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.Observer;

public class FriendsTabPresenter extends FriendListPresenter<ContactFriendView> implements FriendPresenter<ContactFriendView>, Observer {
	/**
	 * Result of the suggestion loader: the names split from one comma-separated column and the
	 * title from the next column.
	 */
	private static class FriendSuggestion {
		String[] names;
		String title;
	}

	@Override
	public void initUIData() {
		super.initUIData();
		restartRecommendLoader();
		restartContactLoader();
        // Changes on these URIs come back through onContentChange below.
        registerContentObserver(ProviderUris.BUDDY_REQUESTS_ITEM_URI);
        registerContentObserver(CampusUris.contactQueryUri);
	}

	@Override
	public void selectIndex(int index) {
		// The index is a view id, and an id matching no branch does nothing.
		if (index == R.id.id_search) {
			Intent intent = new Intent(getContext(), ActMyFriendsSearch.class);
            CampusActivityManager.launchIntent(getContext(),
                    intent);
            return;
        } else if (index == R.id.id_new || index == R.id.id_new_friends) {
			// Not logged in goes to login. A logged-in campus admin whose profile needs completing goes
			// to profile completion. Anyone else reaches the new-friends list only after friend
			// sync has finished, and otherwise sees a toast.
			if (!LoochaCookie.isLoggedIn()) {
                CampusActivityManager.startLoginPage(getContext());
            } else if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                CampusActivityManager.openProfileCompletion();
            } else {
				StatisticsAgentUtil.onEvent(getContext(),
						"E_12_1_1");
				// A static flag read at tap time; while sync is still running, only a toast is
				// shown.
				if (LoochaCookie.friendSyncFinished) {
					Intent intent = new Intent(getContext(), ActNewFriendsList.class);
                    CampusActivityManager.launchIntent(getContext(),
                            intent);
                } else {
					ToastHelper.showToastWithDuration(getContext(), R.string.id_sync_friends_running,
							Toast.LENGTH_SHORT, 1);
				}
			}
		} else if (index == R.id.id_recommend) {
			StatisticsAgentUtil.onEvent(getContext(),
					"E_12_1_2");
			Intent intent = new Intent(getContext(), ActNewFriends.class);
            CampusActivityManager.launchIntent(getContext(),
                    intent);
		} else if (index == R.id.id_buzzing_friends) {
			StatisticsAgentUtil.onEvent(getContext(),
					"E_12_1_3");
			Intent intent = new Intent(getContext(), ActBuzzingFriends.class);
            CampusActivityManager.launchIntent(getContext(),
                    intent);
		} else if (index == R.id.id_my_chat_room_list) {
			StatisticsAgentUtil.onEvent(getContext(),
					"E_12_1_4");
			Intent intent = new Intent(getContext(), ActMyChatRoomList.class);
            CampusActivityManager.launchIntent(getContext(),
                    intent);
		}
	}

	@Override
	protected void onContentChange(Uri uri) {
		// The contacts URI is handled here and never reaches the base handler, which reloads the
		// list only for the friends URI.
		if (uri == ProviderUris.BUDDY_REQUESTS_ITEM_URI) {
			restartRecommendLoader();
		} else if (uri == CampusUris.contactQueryUri) {
			restartContactLoader();
		} else {
			super.onContentChange(uri);
		}
	}

	private void restartRecommendLoader() {
		// Each restart replaces any suggestion query still pending under this id.
		restartLoader(R.id.id_query_rec_friends, null, new RecommendFriendsLoader(getContext(), this));
	}

	static class RecommendFriendsLoader extends PresenterDataLoader {

		public RecommendFriendsLoader(Context cxt, FriendsTabPresenter presenter) {
			super(cxt, presenter);
		}

		@Override
		public Object loadInBackground() {
			return queryRecommend();
		}

		@Override
		public void onLoadFinished(Loader loader, Object names) {
			deliverResult(loader, (FriendSuggestion) names);
		}

		public void deliverResult(Loader<FriendSuggestion> loader, FriendSuggestion suggestion) {
			((FriendsTabPresenter) getPresenter()).onRecommendLoaded(loader, suggestion);
		}

		/**
		 * Only the first row is read: column 0 holds the comma-separated names and column 1 holds
		 * the title. A null or empty cursor gives null, which onRecommendLoaded ignores, leaving
		 * the previous suggestion on screen.
		 */
		public FriendSuggestion queryRecommend() {
			Cursor cursor = null;
            try {
                cursor = ProcessorFactory.getProcessor(
                        PersonalMessageProcessor.class).getMessagesCursor();
				if (cursor == null) {
					return null;
				}
				if (!cursor.moveToFirst()) {
					return null;
				}
                String text = cursor.getString(0);
				String title = cursor.getString(1);
                // A null name list becomes a single space, so the view still gets one entry.
                if (text == null) {
                    text = " ";
                }
				// Worked through: "a,b" becomes "a, b" and then splits into "a" and " b", so every
				// name after the first keeps a leading space.
				text = text.replaceAll(",", ", ");
				String[] names = text.split(",");
				FriendSuggestion suggestion = new FriendSuggestion();
				suggestion.names = names;
				suggestion.title = title;
				return suggestion;
			} finally {
                if (cursor != null) {
                    cursor.close();
                }
			}
		}
	}

	@Override
	public void showFriend(CacheFriend friend) {
		// Opens the profile of the friend's cached user.
		AvatarPresenterImpl.openProfile(getContext(), friend.getCacheUser());
	}

	private void restartContactLoader() {
		restartLoader(R.id.id_query_contact, null, new ContactFriendLoader(getContext(), this));
	}

	static class ContactFriendLoader extends PresenterDataLoader {

		public ContactFriendLoader(Context cxt, FriendsTabPresenter presenter) {
			super(cxt, presenter);
		}

		@Override
		public Object loadInBackground() {
			return queryContactFriend();
		}

		@Override
		public void onLoadFinished(Loader loader, Object hasContacts) {
			deliverResult(loader, (Boolean) hasContacts);
		}

		public void deliverResult(Loader<Boolean> loader, Boolean hasContacts) {
			((FriendsTabPresenter) getPresenter()).onContactFriendLoaded(loader, hasContacts);
		}

		public Boolean queryContactFriend() {
            // Runs on the loader's background side, and the result only toggles the contacts
            // entry.
            return InviteProcessor.getInstance().hasContacts();
		}
	}

	void onContactFriendLoaded(Loader<Boolean> loader, Boolean hasContacts) {
		// The loader is destroyed first so that the next restart runs a fresh check.
		destroyLoader(loader.getId());
		// Null counts as no contacts and hides the entry.
		getView().setContactFriendVisibility(hasContacts != null && hasContacts ? View.VISIBLE : View.GONE);
	}

	void onRecommendLoaded(Loader<FriendSuggestion> loader, FriendSuggestion suggestion) {
		// Destroyed first for the same reason; a null suggestion leaves the view unchanged.
		destroyLoader(loader.getId());
		if (suggestion != null) {
			getView().showContactFriends(suggestion.names, suggestion.title);
		}
	}

}
