/*
 * An abstract base screen for picking friends. onCreate loads the subclass layout, installs the
 * subclass presenter and then runs initViews. initViews inflates the subclass friend list into the
 * view stub, links that list's presenter as a sub-presenter, and binds a horizontal avatar strip
 * to the list's selected friends. Search text is forwarded to the list as a search word, and each
 * selection callback from the list redraws the strip, the count label and the search icon. On an
 * empty search box, the first delete press fades the last selected avatar and a second press
 * deselects that friend.
 */
package com.teltano.loochadroid.campuscloud.ui;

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
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.InputWatcherView;
import com.teltano.loochadroid.campuscloud.ui.control.FriendsSelectListView;
import com.teltano.loochadroid.ui.view.AutoWidthHorizontalListView;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * V and P tie the presenter to this view type, and F is the concrete friend list that subclasses
 * inflate through getListLayoutId.
 */
public abstract class ActFriendSelectBase<V extends InputWatcherView, P extends ListPresenter<V>, F extends FriendsSelectListView> extends ActSlidingBase<P> implements InputWatcherView {
    private EditText searchEdit;
    private AutoWidthHorizontalListView selectedListView;
    private SelectedFriendsAdapter selectedAdapter;
    /**
     * Holds the search text length from just before the latest edit. beforeTextChanged sets it and
     * onKey clears it, so onKey can tell a delete that emptied the box from a delete on a box that
     * was already empty.
     */
    private int lastTextLength = 0;
    F friendsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(getLayoutId());
        // The presenter must be set before initViews, because initViews calls getPresenter() to
        // attach the friend list's presenter.
        setPresenter(createPresenter());
        initViews();
    }

    /**
     * 获取界面布局 id
     */
    protected abstract int getLayoutId();

    /**
     * 获取 listview 布局 id，即界面布局中 id_view_stub 这个 ViewStub 的 layout
     */
    protected abstract int getListLayoutId();

    /**
     * 已选好友水平列表的 id
     */
    protected abstract int getSelectedListId();

    /**
     * 搜索输入框的 id
     */
    protected abstract int getSearchEditId();

    /**
     * 创建 presenter
     */
    protected abstract P createPresenter();

    /**
     * 初始化 view
     */
    protected void initViews() {
        searchEdit = (EditText) findViewById(getSearchEditId());
        // This activity is both the key listener and the text watcher for the search box.
        searchEdit.setOnKeyListener(this);
        searchEdit.addTextChangedListener(this);
        int layoutId = getListLayoutId();
        // The layout from getLayoutId must contain id_view_stub. The cast below is checked only
        // against FriendsSelectListView, so a list layout whose root is another type throws
        // ClassCastException.
        ViewStub stub = (ViewStub) findViewById(R.id.id_view_stub);
        stub.setLayoutResource(layoutId);
        friendsView = (F) stub.inflate();
        // Subclasses adjust the list here, before its presenter is linked and before its selection
        // feeds the strip.
        configureFriendsView(friendsView);
        getPresenter().addSubPresenter(friendsView.getPresenter());
        selectedListView = (AutoWidthHorizontalListView) findViewById(getSelectedListId());
        // The strip adapter reads this list on every getCount, so a notifyDataSetChanged is enough
        // to pick up new selections.
        selectedAdapter = new SelectedFriendsAdapter(this, friendsView.getSelectedFriends());
        selectedListView.setAdapter(selectedAdapter);
    }

    /**
     * 配置好友 view 的属性，子类可以在这里配置对应的属性
     */
    protected void configureFriendsView(F view) {
        view.setShowSelectionBarSearchImg(false);
        view.setOnSampleSelectedListener(this);
        view.setIncludeAdmin(false);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-up of DEL on an empty search box is handled. Returning false in every case lets
        // the EditText still process the key.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_DEL && searchEdit.getText().length() == 0) {
                // Example: the text is "a" and delete is pressed. beforeTextChanged records 1, the
                // box empties, and this branch clears the length and only exits edit mode. The
                // next delete reaches the toggle branch instead.
                if (lastTextLength != 0) {
                    lastTextLength = 0;
                    selectedAdapter.exitEditMode();
                } else if (selectedAdapter.getCount() > 0) {
                    selectedAdapter.toggleEditMode();
                }
                return false;
            }
        }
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
        // Typing into an empty box cancels a pending delete and redraws, so the faded avatar is
        // restored.
        if (lastTextLength == 0 && s.length() > 0) {
            selectedAdapter.exitEditMode();
            selectedAdapter.notifyDataSetChanged();
        }
        // Each change, clearing included, is passed on as the list's search word.
        friendsView.setSearchWord(s.toString());
    }

    @Override
    public void onFriendsSelected(List<CacheFriend> friends) {
        // All three selection callbacks cancel a pending delete before redrawing, so a stale fade
        // never points at the wrong last avatar.
        selectedAdapter.exitEditMode();
        refreshSelection();
    }

    @Override
    public void onFriendSelected(CacheFriend userInfo) {
        selectedAdapter.exitEditMode();
        refreshSelection();
    }

    @Override
    public void onFriendRemoved(CacheFriend userInfo) {
        selectedAdapter.exitEditMode();
        refreshSelection();
    }

    public void refreshSelection() {
        selectedAdapter.notifyDataSetChanged();
        updateSearchIcon();
        int count = selectedAdapter.getCount();
        // Scrolls the strip to its newest avatar. With no selection this passes -1.
        selectedListView.setSelection(count - 1);
        setViewText(R.id.id_count, getString(R.string.commit_count, count));
    }

    public void updateSearchIcon() {
        // The search drawable with 3dp padding shows only while nothing is selected. Otherwise the
        // avatars sit right up against the input.
        if (selectedAdapter.getCount() == 0) {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_room_search, 0, 0, 0);
            searchEdit.setCompoundDrawablePadding(CommonTextUtils.dpToPx(this, 3));
        } else {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            searchEdit.setCompoundDrawablePadding(0);
        }
    }

    public List<CacheFriend> getSelectedFriends() {
        return friendsView.getSelectedFriends();
    }

    /**
     * Builds the existence list entries first, then the ids of the selected friends as strings.
     * Example: existence ["7"] plus a selected friend with id 12 gives ["7", "12"].
     */
    @Override
    public ArrayList<String> getSelectedNames() {
        ArrayList<String> selectedNames = new ArrayList<String>();
        if (friendsView.getExistenceList() != null) {
            selectedNames.addAll(friendsView.getExistenceList());
        }
        for (CacheFriend friend : getSelectedFriends()) {
            selectedNames.add(String.valueOf(friend.getFriend_id()));
        }
        return selectedNames;
    }

    class SelectedFriendsAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        final List<CacheFriend> friends;
        /**
         * While true, the last avatar is drawn faded and the next delete press will deselect it.
         */
        private boolean expanded = false; // 输入框按退格键编辑模式

        public SelectedFriendsAdapter(Context context, List<CacheFriend> friends) {
            this.context = context;
            this.friends = friends;
        }

        /**
         * Turning the mode off deselects the last friend through the list. Turning it on only
         * redraws so getView can apply the fade. The caller must ensure there is at least one
         * friend.
         */
        public void toggleEditMode() {
            expanded = !expanded;
            if (!expanded) {
                CacheFriend info = getFriend(getCount() - 1);
                friendsView.deselectFriend(info);
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * Does not redraw by itself, so callers call notifyDataSetChanged or refreshSelection
         * afterwards.
         */
        public void exitEditMode() {
            expanded = false;
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        public CacheFriend getFriend(int position) {
            return friends.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getFriend(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserAvatarView avatarView;
            if (convertView == null) {
                avatarView = new UserAvatarView(context);
                // Each avatar is a fixed 40dp square. The click listener is attached only once,
                // when the view is created.
                avatarView.setLayoutParams(new AbsHorizontalListView.LayoutParams(CommonTextUtils.dpToPx(context, 40), CommonTextUtils.dpToPx(context, 40)));
                avatarView.setGravity(15);
                avatarView.setOnClickListener(this);
                convertView = avatarView;
            } else {
                avatarView = (UserAvatarView) convertView;
            }
            CacheFriend userInfo = getFriend(position);
            avatarView.setCacheUser(userInfo.getCacheUser());
            // Recycled views may still carry a fade, so every item except the last one in edit
            // mode has its animation cleared.
            if (!expanded || position != getCount() - 1) {
                avatarView.clearAnimation();
            } else {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
                animation.setDuration(100);
                // Fill-after keeps the avatar at half opacity once the 100ms fade ends.
                animation.setFillAfter(true);
                avatarView.startAnimation(animation);
            }
            // The friend is stored on the view so onClick knows whom to deselect. Tapping any
            // avatar removes it from the selection.
            convertView.setTag(userInfo);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            CacheFriend info = (CacheFriend) v.getTag();
            friendsView.deselectFriend(info);
        }
    }
}
