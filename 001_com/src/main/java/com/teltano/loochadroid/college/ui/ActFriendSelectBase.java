/*
 * Base activity for choosing friends: a search box, a horizontal strip of avatars for friends
 * already picked, and a subclass-supplied select list inflated into a ViewStub. The select list
 * calls back through onFriendSelected, onFriendUnselected and onFriendsSelected, and these update
 * FriendListAdapter, whose friends list is the selection. Text typed into the search box is pushed
 * to the select list as its search word. Pressing delete on an empty box first marks the last
 * avatar and then, on a second press, unselects it. Subclasses provide the layout ids and the
 * presenter; onCreate must set the body layout and attach the presenter before initViews, which
 * looks up the views and reads the presenter.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.liu.hz.view.AbsHorizontalListView;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.FriendSelectView;
import com.teltano.loochadroid.college.mvp.presenter.FriendSelectPresenter;
import com.teltano.loochadroid.campuscloud.ui.control.FriendsSelectListView;
import com.teltano.loochadroid.ui.view.AutoWidthHorizontalListView;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ActFriendSelectBase<V extends FriendSelectView, P extends FriendSelectPresenter<V>, F extends FriendsSelectListView>
        extends ActSlidingBase<P> implements FriendSelectView {

    private EditText searchEdit;
    /**
     * Length of the search text just before the latest edit, set in beforeTextChanged; onKey uses
     * it to tell "the text just became empty" apart from "the text was already empty".
     */
    private int lastTextLength = 0;
    private AutoWidthHorizontalListView friendsListView;
    private FriendListAdapter friendAdapter;
    F friendsSelectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(getLayoutId());
        // The presenter is attached before initViews because initViews calls getPresenter() to
        // link it with the select list's own presenter.
        P presenter = createPresenter();
        attachPresenter(presenter);
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract int getSearchEditId();

    protected abstract int getListViewId();

    protected abstract int getSelectLayoutId();

    protected abstract P createPresenter();

    protected void initViews() {
        searchEdit = (EditText) findViewById(getSearchEditId());
        searchEdit.setOnKeyListener(this);
        searchEdit.addTextChangedListener(this);

        friendsListView = (AutoWidthHorizontalListView) findViewById(getListViewId());
        friendAdapter = new FriendListAdapter(this);
        friendsListView.setAdapter(friendAdapter);

        ViewStub friendListStub = (ViewStub) findViewById(R.id.id_view_stub);
        friendListStub.setLayoutResource(getSelectLayoutId());
        // The stub's layout resource must be a view of type F; the cast is unchecked, so another
        // layout type would fail only when F's methods are used.
        F contentView = (F) friendListStub.inflate();
        friendsSelectList = contentView;
        configureSelectList(friendsSelectList);
        P pres = getPresenter();
        // Links this screen's presenter to the presenter owned by the inflated select list.
        pres.setSelectListPresenter(contentView.getPresenter());
    }

    protected void configureSelectList(F friendsSelectList) {
        friendsSelectList.setShowSelectionBarSearchImg(false);
        friendsSelectList.setOnSampleSelectedListener(this);
        friendsSelectList.setIncludeAdmin(false);
    }

    protected F getFriendsSelectList() {
        return friendsSelectList;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Worked case: with "a" in the box, delete empties it and beforeTextChanged had stored 1,
        // so this press only resets lastTextLength and the mark. The next delete finds both zero
        // and marks the last avatar, and a third delete unselects that friend.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {//删除
                Editable searchWord = searchEdit.getText();
                if (searchWord.length() == 0) {
                    if (lastTextLength != 0) {
                        lastTextLength = 0;
                        friendAdapter.resetExpanded();
                    } else {
                        if (friendAdapter.getCount() > 0) {
                            friendAdapter.toggleExpanded();
                        }
                    }
                }
            }
        }
        // Returning false leaves the key event unconsumed, so the EditText still performs its own
        // deletion.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastTextLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Typing the first character into an empty box cancels a pending delete mark on the last
        // avatar and redraws the strip.
        if (lastTextLength == 0 && s.length() > 0) {
            friendAdapter.resetExpanded();
            friendAdapter.notifyDataSetChanged();
        }
        // Every text change, including clearing to "", is forwarded, so the select list always
        // filters by the box's current content.
        friendsSelectList.setSearchWord(s.toString());
    }


    @Override
    public void onFriendsSelected(List<CacheFriend> friends) {
        friendAdapter.resetExpanded();
        // Unlike addFriend, the bulk add performs no duplicate check and does not clear the search
        // box.
        friendAdapter.addFriends(friends);
        refreshList();
    }

    @Override
    public void onFriendSelected(CacheFriend friend) {
        friendAdapter.resetExpanded();
        friendAdapter.addFriend(friend);
        refreshList();
    }

    @Override
    public void onFriendUnselected(String friend_id) {
        friendAdapter.resetExpanded();
        friendAdapter.removeFriend(friend_id);
        refreshList();
    }

    public void refreshList() {
        friendAdapter.notifyDataSetChanged();
        updateSearchIcon();
        int count = friendAdapter.getCount();
        // Scrolling to the last index keeps the most recently added avatar in view at the right
        // end of the strip.
        friendsListView.setSelection(count - 1);//选中数量更新后,force显示靠右
        setViewText(R.id.id_count, getString(R.string.commit_count, count));
    }

    public void updateSearchIcon() {
        // The inline search icon is shown only while no friend is picked; once avatars fill the
        // strip it is removed along with its padding.
        if (friendAdapter.getCount() == 0) {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_room_search, 0, 0, 0);
            searchEdit.setCompoundDrawablePadding(StringUtils.dipToPx(this, 3));
        } else {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            searchEdit.setCompoundDrawablePadding(0);
        }
    }

    public void clearSearch() {
        // Setting the text fires the text watcher, so afterTextChanged also runs and forwards the
        // empty search word; the explicit resets here happen after that.
        searchEdit.setText("");
        lastTextLength = 0;
        friendAdapter.resetExpanded();
        friendsSelectList.setSearchWord("");
    }

    /**
     * 选中的好友
     */
    @Override
    public List<CacheFriend> getSelectedFriends() {
        // Returns the adapter's own list object, not a copy, so changes made by a caller change
        // the avatar strip too.
        return friendAdapter.friends;
    }
    class FriendListAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        List<CacheFriend> friends;
        /**
         * True while the last avatar is marked for deletion by a delete press on an empty search
         * box; getView fades that avatar to half opacity.
         */
        private boolean expanded = false;

        @Override
        public Object getItem(int position) {
            return getFriend(position);
        }

        public FriendListAdapter(Context context) {
            this.context = context;
            friends = new ArrayList<CacheFriend>();
        }

        public void toggleExpanded() {
            expanded = !expanded;
            // On the second press the mark is consumed: the last friend is unselected through the
            // select list instead of being removed here, and the adapter itself is not redrawn in
            // this branch.
            if (!expanded) {
                CacheFriend friend = getFriend(getCount() - 1);
                ActFriendSelectBase.this.friendsSelectList.unselect(String.valueOf(friend.getFriend_id()));
            } else {
                notifyDataSetChanged();
            }
        }

        public void resetExpanded() {
            expanded = false;
        }

        public void addFriends(List<CacheFriend> listFriends) {
            friends.addAll(listFriends);
        }

        public void addFriend(CacheFriend friend) {
            // Uses CacheFriend.equals for the duplicate check; a newly added friend clears the
            // search so the box is ready for the next name.
            if (!friends.contains(friend)) {
                friends.add(friend);
                clearSearch();
            }
        }

        public void removeFriend(String friendId) {
            if (!friends.isEmpty()) {
                // Iterates a copy so removing from friends cannot disturb the loop; only the first
                // friend whose id matches the parsed friendId is removed.
                for (CacheFriend friend : new ArrayList<CacheFriend>(friends)) {
                    if (DensityUtil.parseLong(friendId) == friend.getFriend_id()) {
                        friends.remove(friend);
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        public CacheFriend getFriend(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserAvatarView imageView;
            if (convertView == null) {
                imageView = new UserAvatarView(context);
                // Each avatar cell is a 40dp square; recycled cells keep their size, listener and
                // gravity and only get new user data and tag.
                AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(StringUtils.dipToPx(context, 40), StringUtils.dipToPx(context, 40));
                imageView.setLayoutParams(params);
                imageView.setGravity(15);
                imageView.setOnClickListener(this);
                convertView = imageView;
            } else {
                imageView = (UserAvatarView) convertView;
            }

            CacheFriend friend = getFriend(position);
            imageView.setCacheUser(friend.getCacheUser());
            // Only the last position can carry the fade, and only while expanded; every other
            // bound cell clears any leftover animation from reuse.
            if (expanded && position == getCount() - 1) {
                AlphaAnimation fade = new AlphaAnimation(1, 0.5f);
                fade.setDuration(100);
                fade.setFillAfter(true);
                imageView.startAnimation(fade);
            } else {
                imageView.clearAnimation();
            }
            // The friend is stored as the view's tag so onClick can find which friend was tapped
            // without tracking positions.
            convertView.setTag(friend);
            return convertView;
        }
        @Override
        public void onClick(View v) {
            CacheFriend friend = (CacheFriend) v.getTag();
            // Tapping an avatar unselects that friend through the select list, the same path as
            // the second delete press.
            ActFriendSelectBase.this.friendsSelectList.unselect(String.valueOf(friend.getFriend_id()));
        }
    }

    /**
     * 已存在成员与选中好友的id列表
     */
    @Override
    public ArrayList<String> getSelectedIds() {
        // The result holds the select list's existing member ids first, then the picked friends'
        // ids; no duplicates are removed between the two lists.
        ArrayList<String> selectedFriends = new ArrayList<String>();
        List<String> selectedList = friendsSelectList.getExistenceList();
        if (selectedList != null) {
            selectedFriends.addAll(selectedList);
        }
        for (CacheFriend friend : getSelectedFriends()) {
            selectedFriends.add(String.valueOf(friend.getFriend_id()));
        }
        return selectedFriends;
    }
}
