/*
 * Shows recommended users in a horizontal list and asks the presenter for more as the user scrolls
 * forward. init inflates the layout, binds a UserAdapter to the list and attaches a
 * RecommendUsersPresenter; results come back through showUsers into UserAdapter.addUsers. The
 * scroll callback and addUsers share the canLoadMore flag: a request clears it, and the next
 * addUsers call sets it again, with or without users, so the scroll handler starts no new load
 * until results arrive. Taps on an avatar pass the row's type and CacheUser to the presenter's
 * onUserClick.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MemePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecommendUsersPresenter;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.ui.controls.download.SelectableRoundedImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class MemeUserView extends BaseLayout<MemePresenter<MemeView>> implements AbsHorizontalListView.g,
        MemeView {
    /**
     * Hidden while the adapter holds no users and made visible once any arrive; see addUsers.
     */
    View emptyView;
    HorizontalListView memesList;
    UserAdapter adapter;
    int scrollState;
    /**
     * Position and screen X of the first visible child from the previous scroll callback, compared
     * with the current ones to tell the scroll direction.
     */
    private int lastFirstVisible = 0;
    private int lastTop = 0;
    /**
     * Cleared when a load is requested and set again by addUsers; while false the scroll handler
     * requests nothing.
     */
    boolean canLoadMore = true;

    public MemeUserView(Context context) {
        super(context);
        init(context);
    }

    public MemeUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemeUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_meme_user, this);
        emptyView = findViewById(R.id.id_area);
        memesList = (HorizontalListView) findViewById(R.id.id_memes_list);
        adapter = new UserAdapter(context);
        memesList.setAdapter(adapter);
        // Attaches the presenter that serves loadRecommendations and onUserClick and feeds
        // showUsers.
        setPresenter(new RecommendUsersPresenter());
    }

    @Override
    public void showUsers(List<RecommendUser> users, boolean append) {
        // With append false the current list is replaced and with true the users are added to its
        // end; a null or empty list changes no rows but re-enables loading.
        adapter.addUsers(users, append);
    }

    @Override
    public void scrollToFirst() {
        memesList.b(0);
    }

    @Override
    public void a(AbsHorizontalListView absListView, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void a(AbsHorizontalListView absListView, int first, int visibleItem, int totalItem) {
        // isScrollUp is true when the first visible position has grown, or the first stays put and
        // its screen X has dropped.
        boolean isScrollUp = false;
        // last is one past the final visible position: first 3 with 2 visible gives 5, which with
        // totalItem 10 meets the totalItem / 2 test below.
        int last = first + visibleItem;
        // With no children there is no X to compare, so nothing is tracked and no load is
        // requested.
        if (memesList.getChildCount() > 0) {
            View view = memesList.getChildAt(0);
            int location[] = new int[2];
            // A null child leaves location at {0, 0}.
            if (view != null) {
                view.getLocationOnScreen(location);
            }
            // A new first position decides the direction on its own and resets the stored X to the
            // new first child's.
            if (first != lastFirstVisible) {
                isScrollUp = (first > lastFirstVisible);
                lastFirstVisible = first;
                lastTop = location[0];
            } else {
                isScrollUp = lastTop > location[0];
                isScrollUp = lastTop < location[0] ? false : isScrollUp;
                lastTop = location[0];
            }
            // Request more items when the end or the middle of the list comes into view
            if (isScrollUp && totalItem >= 5 && (last == totalItem / 2 || last == totalItem)) {
                // The flag is cleared before requesting, so later callbacks in the same scroll
                // send no second request until addUsers sets it back. Lists under 5 items never
                // trigger; for 7 items the tests are last == 3 or last == 7.
                if (canLoadMore) {
                    canLoadMore = false;
                    getPresenter().loadRecommendations();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a press or drag the parent is told not to intercept, so horizontal drags stay
        // with this view and its list; release or cancel hands interception back.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        // The interception decision itself is left to the superclass.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Backs the list with its own users list, and addUsers also updates the outer view's emptyView
     * and canLoadMore.
     */
    private class UserAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<RecommendUser> users;

        public UserAdapter(Context context) {
            this.context = context;
            users = new ArrayList<RecommendUser>();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are the positions, so they change meaning when the list is replaced.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and recycled; the click listener is attached at inflation,
            // while the per-row data it needs is stored again in tags on every bind below.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_memes_item, null);
                holder = new ViewHolder();
                holder.cover = (SelectableRoundedImageView) view.findViewById(R.id.id_cover);
                holder.description = (TextView) view.findViewById(R.id.id_description);
                holder.typeText = (TextView) view.findViewById(R.id.id_type);
                holder.cover.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RecommendUser item = (RecommendUser) getItem(i);

            holder.cover.load(item.user.avatar);
            CacheUser cacheUser = new CacheUser(item.user);
            holder.description.setText(cacheUser.getDisplayName(true, 8));

            // A type outside 0 to 5 keeps the empty string, which hides the label below.
            String typeDescription = "";
            switch (item.type) {
                case 0: {
                    typeDescription = getResources().getString(R.string.str_online);
                    break;
                }
                case 1: {
                    typeDescription = getResources().getString(R.string.str_near_online);
                    break;
                }
                case 2: {
                    typeDescription = getResources().getString(R.string.str_sight_lover);
                    break;
                }
                case 3: {
                    typeDescription = getResources().getString(R.string.str_same_school);
                    break;
                }
                case 4: {
                    typeDescription = getResources().getString(R.string.str_hometown);
                    break;
                }
                case 5: {
                    typeDescription = getResources().getString(R.string.str_new_member);
                    break;
                }
            }

            if (!TextUtils.isEmpty(typeDescription)) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(typeDescription);
            } else {
                holder.typeText.setVisibility(View.GONE);
            }

            // Tags are rewritten on each bind because a recycled row may now show a different
            // user; onClick reads both back.
            holder.cover.setTag(R.id.id_key, item.type);
            holder.cover.setTag(R.id.id_cache_data, cacheUser);
            return view;
        }

        public void addUsers(List<RecommendUser> users, boolean append) {
            // An empty result hides emptyView only when nothing has been loaded yet, so existing
            // rows stay shown, and it still re-enables loading so a later scroll can try again.
            if (users == null || users.isEmpty()) {
                if (this.users.isEmpty()) {
                    emptyView.setVisibility(GONE);
                }
                canLoadMore = true;
                return;
            }
            emptyView.setVisibility(VISIBLE);
            if (!append) this.users.clear();

            this.users.addAll(users);
            notifyDataSetChanged();
            // Set again after a successful load so the next scroll threshold can request another
            // batch.
            canLoadMore = true;
        }


        /**
         * Called when a view has been clicked.
         *
         * @param view The view that was clicked.
         */
        @Override
        public void onClick(View view) {
            // Both tags are set in getView before the cover can be tapped; the type is unboxed
            // from the Integer stored there.
            int type = (Integer)view.getTag(R.id.id_key);
            CacheUser cacheUser = (CacheUser)view.getTag(R.id.id_cache_data);
            getPresenter().onUserClick(type, cacheUser);
        }

        class ViewHolder {
            SelectableRoundedImageView cover;
            TextView description;
            TextView typeText;
        }
    }

}
