/*
 * Shows the friend list from FriendListBase with a check mark on each row, driven by a
 * FriendSelectPresenter, and exposes the presenter's selection both as friends and as ids. Callers
 * change the selection through addSelectedFriend and deselectFriend. The FriendListView2 callbacks
 * setFriends, addFriend and removeFriend draw nothing; they only pass each change on to the
 * FriendListCallback, so no one hears about a change while no listener is set.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.FriendListBase;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendListView2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FriendSelectPresenter;

import java.util.List;

/**
 * A friend list with a selection mark on each item. Selection changes are
 * forwarded to the listener set by setOnSampleSelectedListener.
 */
public class FriendsSelectListView extends FriendListBase<FriendListView2, FriendListPresenter2<FriendListView2>>
    implements FriendListView2 {

  public FriendsSelectListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public FriendsSelectListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FriendsSelectListView(Context context) {
    super(context);
  }
  
  /**
   * Null until setOnSampleSelectedListener is called, and each forwarding method checks for that
   * before calling it.
   */
  private FriendListCallback callback;

  public void setOnSampleSelectedListener(FriendListCallback callback) {
    this.callback = callback;
  }

  public void setChoiceLimit(int choiceLimit) {
    getPresenter().removeFriendAt(choiceLimit);
  }  

  @Override
  protected FriendListPresenter2<FriendListView2> getFriendListPresenter() {
    // Builds the presenter for the base class, a new FriendSelectPresenter on every call.
    return new FriendSelectPresenter();
  }

  @Override
  protected void bindItemExtras(FriendItemHolder holder, CacheFriend friend) {
    super.bindItemExtras(holder, friend);

    // Official accounts are locked only once the presenter holds at least one friend; while it is
    // empty they go through the normal checks below.
    if (!getPresenter().isEmpty() && friend.getCacheUser().isOfficial) {
      holder.itemView.setEnabled(false);
    } else {
      // With exactly one friend in the presenter only the enabled state changes and the check mark
      // is left alone; with none, or with two or more, the mark is shown and drawn in the branch
      // below.
      if (getPresenter().getFriendCount() == 1) {
        String selectedId = String.valueOf(friend.getFriend_id());
        if (getPresenter().isFriendIdSelected(selectedId)) {
          holder.itemView.setEnabled(false);
        } else {
          holder.itemView.setEnabled(true);
        }
      } else {
        holder.selectionView.setVisibility(View.VISIBLE);
        String selectedId = String.valueOf(friend.getFriend_id());
        // An id that isFriendIdSelected reports locks the row and shows the unusable mark;
        // otherwise the row stays tappable and the mark follows isFriendSelected, checked or
        // normal.
        if (getPresenter().isFriendIdSelected(selectedId)) {
          holder.itemView.setEnabled(false);
          holder.selectionView.setBackgroundResource(R.drawable.bg_check_buzzing_unuse);
        } else {
          holder.itemView.setEnabled(true);
          holder.selectionView.setBackgroundResource(getPresenter().isFriendSelected(friend)
              ? R.drawable.bg_check_buzzing_checked : R.drawable.bg_check_buzzing_normal);
        }
      }


    }
  }

  @Override
  public void setFriends(List<CacheFriend> friends) {
    if (null != callback) {
      callback.onFriendsSelected(friends);
    }
  }

  @Override
  public void addFriend(CacheFriend cacheFriend) {
    if (null != callback) {
      callback.onFriendSelected(cacheFriend);
    }
  }

  @Override
  public void removeFriend(CacheFriend cacheFriend) {
    if (null != callback) {
      callback.onFriendRemoved(cacheFriend);
    }
  }

  public void addSelectedFriend(CacheFriend friend) {
    getPresenter().addFriend(friend);
  }

  public void deselectFriend(CacheFriend friend) {
    // indexOf relies on CacheFriend equality; a friend not in the selection gives -1, and nothing
    // is removed.
    int index = getSelectedFriends().indexOf(friend);
    if (index >= 0) {
      getPresenter().removeFriendAt(index);
    }
  }

  public List<CacheFriend> getSelectedFriends() {
    return this.getPresenter().getFriends();
  }

  public List<String> getExistenceList() {
    // Ids of the friends the presenter currently holds, as strings.
    return this.getPresenter().getFriendIds();
  }
}
