/*
 * Full-screen translucent overlay for finding users to befriend, built on a pull-to-refresh list.
 * Typing a keyword asks RecommendStudentPresenter to filter, and the matches arrive through
 * showCursor into SearchFriendCommonAdapter. Clicking a view tagged with a Student opens the
 * add-friend dialog. When that dialog is dismissed its result code decides whether and how the
 * presenter adds the user. A tap on the list that is not a scroll, or an empty search, closes the
 * screen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UserListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecommendStudentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendStudentListView;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DeviceUtils;

import java.util.List;

/**
 * 搜索好友
 *
 */
public class ActSearchFriend extends ActSlidingPullToRefreshListView<UserListPresenter<RecommendStudentListView>, ListView>
        implements DialogInterface.OnDismissListener, View.OnClickListener, RecommendStudentListView, SearchEditText.SearchListener {
    private SearchFriendCommonAdapter adapter;
    private AddFriendWithVoiceDialog addFriendDialog;
    private SearchEditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentMode(true);
        setForegroundColor(getResources().getColor(R.color.trans_gray));
        setForegroundResource(R.drawable.bg_friend_search);
        setPresenter(new RecommendStudentPresenter());
    }

    @Override
    public int getThemeResId() {
        // TransNoTitleBar is used unless the DeviceUtils check returns false, in which case the
        // base theme applies.
        if (DeviceUtils.isNotSamsungA5009()) {
            return R.style.TransNoTitleBar;
        }
        return super.getThemeResId();
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.trans_gray;
    }

    @Override
    protected View createCustomHeadView() {
        // Pads the search box by 11 dp on the sides and bottom and by the status bar height on
        // top, so it clears the status bar in full-screen mode; no custom head view is returned.
        int padding = CommonTextUtils.dpToPx(this, 11);
        findViewById(R.id.id_search).setPadding(padding, ApplicationUtil.getStatusBarHeight(this), padding, padding);
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH enables pulling from the top and from the bottom.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase createPullRefreshView() {
        searchEdit = (SearchEditText) findViewById(R.id.id_search);
        searchEdit.setOnSearchListener(this);
        // Clicks on the search box go to onClick, which ignores views without a Student tag.
        findViewById(R.id.id_search).setOnClickListener(this);

        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.id_list);
        listView.getRefreshableView().setDividerHeight(0);
        adapter = new SearchFriendCommonAdapter(ActSearchFriend.this);
        listView.getRefreshableView().setAdapter(adapter);
        // Tap-to-close: ACTION_DOWN clears scrolling, any ACTION_MOVE sets it, and ACTION_UP with
        // no move in between finishes. Down then up closes the screen; down, move, up does not.
        // Returning false lets the list still scroll and handle clicks.
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction() && !scrolling) {
                    if (v instanceof ListView) {
                    }
                    finish();
                } else if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    scrolling = false;
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    scrolling = true;
                }
                return false;
            }
        });
        return listView;
    }

    /**
     * Set by any move event since the last touch down; read only by the list's touch listener.
     */
    boolean scrolling = false;

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_search_friend;
    }

    @Override
    public void showCursor(List<RecommendStudent> recommendStudents, boolean hasMore) {
        // hasMore tells the adapter whether more results can still be loaded.
        adapter.setItems(recommendStudents, hasMore);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                // Views that open the dialog carry their Student under the R.id.id_friend tag;
                // without one the click does nothing.
                Student student = (Student) v.getTag(R.id.id_friend);
                if (null != student) {
                    CacheUser cacheUser = new CacheUser(student.user_id, student.name, student.avatar);
                    // reset is called before each show, since one dialog instance is reused for
                    // every user.
                    getAddFriendDialog().reset();
                    getAddFriendDialog().showWithUser(cacheUser);
                }
                break;
        }
    }

    private AddFriendWithVoiceDialog getAddFriendDialog() {
        // Created once. create runs before first use, and the dismiss listener routes the result to
        // onDismiss.
        if (null == addFriendDialog) {
            addFriendDialog = new AddFriendWithVoiceDialog(ActSearchFriend.this);
            addFriendDialog.create();
            addFriendDialog.setOnDismissListener(ActSearchFriend.this);
        }
        return addFriendDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == addFriendDialog) {
            // Result code 1 adds the user with false as the last argument and 3 with true; any
            // other code adds nothing.
            switch (addFriendDialog.getResultCode()) {
                case 1:
                    getPresenter().addUserList(addFriendDialog.getUser(), addFriendDialog.getMessage(), addFriendDialog.getRecordings(), false);
                    break;
                case 3:
                    getPresenter().addUserList(addFriendDialog.getUser(), addFriendDialog.getMessage(), addFriendDialog.getRecordings(), true);
                    break;
            }
        }
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

    @Override
    public void onSearch(String keyword) {
        // The keyword goes to the presenter, whose results come back through showCursor.
        getPresenter().filterBy(keyword);
    }

    @Override
    public void onEmptySearch() {
        finish();
    }
}
