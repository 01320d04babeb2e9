/*
 * Drives a friend picker. initUIData reads the choice mode, ids that are already chosen, excluded
 * ids, preselected "at all" ids and an include_admin flag from the launching Intent, and only then
 * runs the superclass setup. When the friend cursor loads, onCursorLoaded turns the preselected
 * ids into CacheFriend entries in selectedFriends, and onQueryFinished then pushes them to the
 * view. showFriend and addFriend add friends to selectedFriends or remove them and keep the view
 * in step; existFriendIds counts toward the selection limit.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendListView2;
import com.teltano.loochadroid.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectPresenter extends FriendListPresenter<FriendListView2> implements FriendListPresenter2<FriendListView2>{
	/**
	 * These ids are only checked and counted. They are never turned into CacheFriend entries here.
	 */
	private List<String> existFriendIds = new ArrayList<String>();
	private List<String> excludeFriendIds = new ArrayList<String>();
	/**
	 * onCursorLoaded uses up this list: each id is removed when it matches, and any leftovers are
	 * dropped after one pass.
	 */
	private List<String> atAllInfoList = new ArrayList<String>();
	private List<CacheFriend> selectedFriends = new ArrayList<CacheFriend>();
	/**
	 * Defaults to 1 when the extra is missing. removeFriendAt overwrites it and getFriendCount
	 * returns it.
	 */
	private int choiceMode = 1;
	private boolean includeAdmin = false;

	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		if(intent !=null){
			if(intent.hasExtra("friend_choice_mode")){
				choiceMode = intent.getIntExtra("friend_choice_mode", 1);
			}
			if(intent.hasExtra("exist_friend_ids")){
				ArrayList<String> arrayList = intent.getStringArrayListExtra("exist_friend_ids");
				existFriendIds.addAll(arrayList);
			}
			if(intent.hasExtra("exclude_friend_ids")){
				ArrayList<String> arrayList = intent.getStringArrayListExtra("exclude_friend_ids");
				excludeFriendIds.addAll(arrayList);
			}
			if(intent.hasExtra("at_all_info_list")){
				ArrayList<String> arrayList = intent.getStringArrayListExtra("at_all_info_list");
				atAllInfoList.addAll(arrayList);
			}
			includeAdmin = intent.getBooleanExtra("include_admin", false);
		}
		// Runs after the extras are read, so any call the superclass makes into getExcludeUsers or
		// the choice mode already sees them.
		super.initUIData();
	}
	
	@Override
	public boolean isEmpty() {
		// Returns the include_admin extra, which is false by default.
		return includeAdmin ;
	}

	@Override
	public void removeFriendAt(int pos) {
		choiceMode = pos;
	}

	@Override
	public int getFriendCount() {
		return choiceMode;
	}
	
	@Override
	protected void onCursorLoaded(Cursor cursor) {
		// friends passed in the "at all" list are moved into the selection once their rows are loaded
		if(!atAllInfoList.isEmpty() && cursor != null && cursor.moveToFirst()){
			do{
				String fid = cursor.getString(cursor.getColumnIndex("_friend_id"));
				// remove takes away one occurrence for each matching row, and the loop stops as
				// soon as every listed id has matched.
				if(atAllInfoList.remove(fid)){
					CacheFriend cacheFriend = new CacheFriend();
					cacheFriend.fromCursor(cursor);
					selectedFriends.add(cacheFriend);
				}
			}while(!atAllInfoList.isEmpty() && cursor.moveToNext());
			// Ids with no matching row are thrown away, so a later cursor load does not look for
			// them again.
			atAllInfoList.clear();
		}
	}

	@Override
	protected void onQueryFinished(Loader<Cursor> loader, Cursor data) {
		super.onQueryFinished(loader, data);
		// The view gets the list only when it is non-empty, for example after onCursorLoaded
		// matched preselected friends.
		if(selectedFriends != null && !selectedFriends.isEmpty()){
			getView().setFriends(selectedFriends);
		}
	}

	@Override
	protected List<String> getExcludeUsers() {
		return excludeFriendIds;
	}
	
	@Override
	public List<CacheFriend> getFriends(){
		return selectedFriends;
	}
	
	@Override
	public List<String> getFriendIds(){
		return existFriendIds;
	}

	@Override
	public boolean isFriendIdSelected(String id) {
		return existFriendIds.contains(id);
	}
	
	@Override
	public boolean isFriendSelected(CacheFriend cacheFriend){
		return selectedFriends.contains(cacheFriend);
	}

	@Override
	public void showFriend(CacheFriend cacheFriend) {
		// a choice mode of 1 is single choice, any other value is the selection limit
		if (choiceMode == 1) {
			selectedFriends.add(cacheFriend);
			getView().addFriend(cacheFriend);
		} else {
			// Tapping a friend who is already selected unselects them through addFriend.
			if (isFriendSelected(cacheFriend)) {
				addFriend(cacheFriend);
			} else {
				// Ids chosen earlier count toward the limit. With choiceMode 5, 3 existing ids and
				// 2 selected friends, 2+3 >= 5, so the toast shows and nothing is added.
				if((selectedFriends.size()+existFriendIds.size()) >= choiceMode){
					ToastUtil.showToast(getContext(), getContext().getString(R.string.friends_select_limit,choiceMode),0,1);
				}else{
					// The view's isLoading is called only when add reports a change, but addFriend
					// on the view runs either way.
					if(selectedFriends.add(cacheFriend)) getView().isLoading();
					getView().addFriend(cacheFriend);
				}
			}
		} 
	}

	@Override
	public void addFriend(CacheFriend cacheFriend) {
		 // The view is told to remove the friend even if the friend was not in the list.
		 if(selectedFriends.remove(cacheFriend)) getView().isLoading();
		 getView().removeFriend(cacheFriend);
	}

}
