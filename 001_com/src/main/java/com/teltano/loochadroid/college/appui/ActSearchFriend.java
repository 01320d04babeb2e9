/*
 * Runs a full-screen, transparent friend search. The search field passes each query to the
 * presenter, which delivers students through onStudentsLoaded to an inner adapter that either
 * replaces or extends its list. Each row shows an add button only for users who are neither the
 * current account nor already a friend. Tapping that button loads the student into a shared
 * add-friend dialog, and when the dialog is dismissed its result decides whether the presenter
 * sends a friend request, and with which flag. Cancelling the search, or a tap on the list that is
 * not a drag, closes the screen.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.SearchFriendView;
import com.teltano.loochadroid.college.mvp.presenter.SearchFriendPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.SearchFriendPresenterImpl;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActSearchFriend extends ActSlidingPullToRefreshListView<SearchFriendPresenter<SearchFriendView>, ListView>
        implements DialogInterface.OnDismissListener,View.OnClickListener, SearchFriendView, SearchEditText.SearchListener {

    /**
     * Set on ACTION_MOVE and cleared on ACTION_DOWN, so at ACTION_UP it tells a tap from a drag.
     */
    boolean touchMoved = false;
    private AddFriendWithVoiceDialog addFriendDialog;
    private SearchEditText searchEditText;
    private SearchResultAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentMode(true);
        setPageBackground(R.drawable.bg_friend_search);
        attachPresenter(new SearchFriendPresenterImpl());
    }

    @Override
    public int getThemeId() {
        return R.style.TransNoTitleBar;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.trans_gray;
    }

    @Override
    protected View createHeaderView() {
        // 11 dp, converted to pixels, pads the search field's left, right and bottom; its top
        // padding is the status bar height.
        int pad = StringUtils.dipToPx(this, 11);
        findViewById(R.id.id_search).setPadding(pad, ApplicationUtil.getStatusBarHeight(this), pad, pad);
        return null;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase createRefreshView() {
        searchEditText = (SearchEditText)findViewById(R.id.id_search);
        searchEditText.setOnSearchListener(this);
        findViewById(R.id.id_search).setOnClickListener(this);
        PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(R.id.id_list);
        refreshView.getRefreshableView().setDividerHeight(0);
        // This activity is the adapter's click listener, so each row's add button reports to
        // onClick.
        searchAdapter = new SearchResultAdapter(this,this);
        refreshView.getRefreshableView().setAdapter(searchAdapter);
        // A tap on the list (not a scroll) closes the search page
        refreshView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // For example, DOWN then UP with no MOVE finishes the activity, while DOWN, MOVE,
                // UP leaves it open.
                if (event.getAction() == MotionEvent.ACTION_UP && !touchMoved) {
                    if (v instanceof ListView) {
                        Logger.debug("onTouch", "touch on listview ");
                    }
                    Logger.debug("onTouch", v.getClass().getSimpleName());
                    Logger.debug("onTouch", "list action up");
                    finish();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchMoved = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchMoved = true;
                }
                // Returning false leaves the event to the list itself, so scrolling and row clicks
                // still work.
                return false;
            }
        });
        return refreshView;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_search_friend;
    }


    @Override
    public void onStudentsLoaded(List<Student> students,boolean append) {
        // append is true when more results are added to those already shown, and false when they
        // replace them.
        searchAdapter.setStudents(students, append);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only add buttons carry a Student under the id_friend tag; other clicks, such as on the
        // search field, get null and do nothing.
        Student s = (Student)v.getTag(R.id.id_friend);
        if (s != null) {
            ChatFriend f = new ChatFriend(s.user_id,s.name,s.avatar);
            f.official = false;
            // One dialog instance is shared, so reset runs before the next student is set.
            getAddFriendDialog().reset();
            getAddFriendDialog().setFriend(f);
        }
    }

    /**
     * Created and set up on first use; this activity is its dismiss listener, which is how
     * onDismiss receives the result.
     */
    private AddFriendWithVoiceDialog getAddFriendDialog(){
        if (addFriendDialog == null) {
            addFriendDialog = new AddFriendWithVoiceDialog(this);
            addFriendDialog.setup();
            addFriendDialog.setOnDismissListener(this);
        }
        return addFriendDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dialog == addFriendDialog) {
            // Results 1 and 3 both send the request and differ only in the last argument, false
            // versus true; any other result sends nothing.
            switch (addFriendDialog.getResult()) {
                case 1:
                    getPresenter().addFriend(addFriendDialog.getFriendId(), addFriendDialog.getVerifyText(), addFriendDialog.getVoiceFile(), false);
                    break;
                case 3:
                    getPresenter().addFriend(addFriendDialog.getFriendId(), addFriendDialog.getVerifyText(), addFriendDialog.getVoiceFile(), true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }
    @Override
    protected int[] getMargins() {
        return new int[]{0,0};
    }



    @Override
    public void onSearch(String key) {
        getPresenter().search(key);
    }

    @Override
    public void onCancel() {
        finish();
    }



    public static class FriendViewHolder {
        UserAvatarView avatarView;
        VerifyNameTextView nameView;
        Button addButton;
    }

    /**
     * Binds Student rows and holds the list behind the search results; it reads the outer
     * presenter and the friend processor while binding.
     */
    private class SearchResultAdapter extends BaseAdapter {

        private Context context;
        private View.OnClickListener clickListener;
        private List<Student> students;

        public SearchResultAdapter(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
            students = new ArrayList<Student>();
        }

        /**
         * A null list is ignored and nothing is notified. Without append, the given list is kept
         * by reference, so later appends add to that same list.
         */
        public void setStudents(List<Student> students, boolean append) {
            if (students != null) {
                if (append) {
                    this.students.addAll(students);
                } else {
                    this.students = students;
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return students == null ? 0 : students.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder;
            // ViewHolder pattern: a new row is inflated and wired only when there is no recycled
            // view, and its holder is stored as the row's tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_friend_item, null);
                holder = new FriendViewHolder();
                holder.avatarView = UserAvatarView.from(convertView);
                holder.nameView = (VerifyNameTextView) convertView.findViewById(R.id.id_name);
                holder.addButton = (Button) convertView.findViewById(R.id.id_add);
                holder.addButton.setOnClickListener(clickListener);
                // Each newly inflated row registers its avatar's presenter once; recycled rows
                // keep the one they already have.
                getPresenter().addSubPresenter(holder.avatarView.getPresenter());
                convertView.setTag(holder);
            } else {
                holder = (FriendViewHolder)convertView.getTag();
            }
            Student student = students.get(position);
            CacheUser user = new CacheUser(student.user_id,student.name,student.avatar);
            holder.avatarView.setCacheUser(user);
            if (!StringUtils.isEmpty(student.name)) {
                holder.nameView.setUserName(student.name,student.user_id);
                LoochaNavigation.setVerifyNameText(holder.nameView, student.user_id);
            }
            // Example: the signed-in user's own row, or a row for an existing friend, hides the
            // button; any other user shows it.
            if(!student.user_id.equals(AccountManager.getUserId())
                    && !ProcessorFactory.get(FriendProcessor.class).isFriend(student.user_id)){
                holder.addButton.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.GONE);
            }
            // The tag is refreshed on every bind, so a recycled button always points at the
            // student now shown in its row.
            holder.addButton.setTag(R.id.id_friend,student);
            // A row tap fetches the holder from the row's tag and forwards the tap to the avatar's
            // presenter, as if the avatar itself were tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendViewHolder holder = (FriendViewHolder)v.getTag();
                    if (holder != null) {
                        holder.avatarView.getPresenter().onClick(holder.avatarView);
                    }
                }
            });
            return convertView;
        }
    }
}
