/*
 * Builds a pull-to-refresh list of comments under an optional header, with a bar of comment, share
 * and praise buttons below it. onCreate reads the row-click flag from the intent, runs the base
 * setup, wires the bar and attaches the presenter from createPresenter. The createRefreshView
 * override installs the header from createHeaderView and a CommentAdapter. The presenter delivers
 * cursors through onDataLoaded, and the adapter turns each row into a CacheSpaceComment. A tap or
 * long press on a row reaches the adapter, which either opens an action menu or passes the comment
 * to the onCommentClick hook.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.CursorListener;
import com.teltano.mvp.view.ListLoadingView;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.adapter.BaseCursorAdapter2;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * P is the presenter type, tied to a view that can show list loading. The activity is the cursor
 * listener that receives comment pages and the click listener for the three bar buttons.
 */
public abstract class ActSpaceCommentsBase<P extends BasePresenter<? extends ListLoadingView>>
        extends ActSlidingPullToRefreshListView<P, ListView> implements View.OnClickListener, CursorListener<Cursor> {

    protected PullToRefreshListView listView;
    protected TextView newCommentView;
    protected TextView shareView;
    protected TextView praiseView;
    protected View commentBar;
    /**
     * Comes from the "can_list_item_click" extra and defaults to true. When false, rows get no
     * click listener and canClickComment refuses every comment, but long-press menus still work.
     */
    protected boolean canListItemClick = true;
    /**
     * Assigned in createRefreshView and null before that, so onDataLoaded and refreshComments must
     * not run earlier.
     */
    protected ActSpaceCommentsBase<P>.CommentAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is read before super.onCreate so it is already set when the base setup builds
        // the list.
        if (getIntent() != null) {
            canListItemClick = getIntent().getBooleanExtra("can_list_item_click", true);
        }
        super.onCreate(savedInstanceState);
        // The bar views come from the body layout, so they are looked up only after the base setup
        // has run.
        initViews();
        // The presenter is attached after the views exist; newView later registers each row's
        // content presenter with it.
        attachPresenter(createPresenter());
    }

    @Override
    protected int getThemeId() {
        return R.style.WhiteBgTheme;
    }

    private void initViews() {
        commentBar = findViewById(R.id.id_comment_bar);
        newCommentView = (TextView) findViewById(R.id.id_new_comment);
        shareView = (TextView) findViewById(R.id.id_new_share);
        praiseView = (TextView) findViewById(R.id.id_new_praise);
        newCommentView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        praiseView.setOnClickListener(this);
    }

    /**
     * A praised state shows the filled icon and disables the button, so a second praise can't be
     * sent. For example, count 5 with isPraised true shows "5" on a disabled button with the
     * praised icon.
     */
    public void updatePraiseShare(int count, boolean isPraised, int status, int shareCount) {
        int iconRes = isPraised ? R.drawable.icon_new_praised : R.drawable.icon_new_praise;
        praiseView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        praiseView.setText(String.valueOf(count));
        praiseView.setEnabled(!isPraised);
        shareView.setText(String.valueOf(shareCount));
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH lets the user pull down to refresh and pull up at the end to load more.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        // List dividers are removed because rows draw their own id_divider, which bindView hides
        // on the last row.
        listView.getRefreshableView().setDivider(null);
        listView.getRefreshableView().setDividerHeight(0);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setVerticalScrollBarEnabled(false);
        // A null header leaves a list of comments only. Row tags store cursor positions, so the
        // header does not shift them.
        View headerView = createHeaderView();
        if (headerView != null) {
            listView.getRefreshableView().addHeaderView(headerView);
        }
        setCommentBarTouchDismissView(listView.getRefreshableView());
        // getItemLayoutId lets a subclass choose the row layout.
        commentAdapter = new CommentAdapter(this, getItemLayoutId());
        listView.getRefreshableView().setAdapter(commentAdapter);
        return listView;
    }

    /**
     * A replacement layout must contain every id newView looks up. Only the divider may be
     * missing, since bindView checks it for null.
     */
    protected int getItemLayoutId() {
        return R.layout.layout_space_message_detail_comment_item;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.college_layout_space_message_detail_base;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        // Records a start mark with StatisticManager for this activity on every pull-down refresh.
        StatisticManager.getInstance().markStart(ActSpaceCommentsBase.this);
    }

    @Override
    public void onDataLoaded(Cursor cursor, boolean refresh) {
        // Every page replaces the adapter's whole cursor.
        commentAdapter.setCursor(cursor);
    }

    public void refreshComments() {
        // Redraws the rows from the current cursor without replacing it.
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the adapter's onClick only for someone else's comment, and only when
     * canClickComment allows it.
     */
    protected void onCommentClick(CacheComment comment) {

    }

    /**
     * Runs at the start of showCommentMenu, before any items are chosen, so a subclass can attach
     * data to the comment first.
     */
    protected void onCommentPrepare(CacheComment comment) {

    }

    /**
     * Receives the list of string-resource ids after the copy, delete and resend entries are
     * added. A subclass may add or remove ids here.
     */
    protected void onCommentMenuBuild(CacheComment comment, Integer position, ArrayList<Integer> items) {

    }

    /**
     * In showCommentMenu, a user id equal to this value may delete any posted comment, not just
     * their own.
     */
    protected String getOwnerId() {
        return "";
    }

    /**
     * Own comments never reach onCommentClick this way, because onClick sends them to the menu
     * instead.
     */
    protected boolean canClickComment(CacheSpaceComment comment) {
        return canListItemClick && !AccountManager.getUserId().equals(comment.publisher.publisher_id);
    }

    public void showCommentBar() {
        commentBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadStart() {
        showLoadingFooter();
    }

    @Override
    public void onRefreshCompleted() {
        // showEmpty is the base's completion: it ends the loading state and the pull.
        showEmpty();
    }

    @Override
    public void onLoadCompleted() {
        // A load-more finishes the same way a refresh does.
        showEmpty();
    }

    @Override
    public void showNoMoreData(String message) {
        // The end-of-list text is shown through the base's message display.
        showMessage(message);
    }

    @Override
    public void clearNoMoreData() {
        // hideLoading lets the end of the list load more again.
        hideLoading();
    }

    /**
     * Called from createRefreshView. Returning null adds no header.
     */
    protected abstract View createHeaderView();

    /**
     * Called once in onCreate, after the bar views are wired.
     */
    protected abstract P createPresenter();

    /**
     * Bar clicks do nothing here. Subclasses dispatch them by view id.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * The views of one row, found once in newView and kept as that row's tag.
     */
    public static final class CommentHolder {
        public View dividerView;
        public View itemGroup;
        public UserAvatarView avatarView;
        public TextView floorText;
        public TextView timeText;
        public TextView nameText;
        public CommentContentView commentContentView;
        public TextView bodyText;
    }

    /**
     * Maps each cursor row to a CacheSpaceComment through toElement and binds it. It also listens
     * for clicks and long presses on every row's item group. The long-press handler is inherited
     * from BaseCursorAdapter2, since this class declares none.
     */
    public class CommentAdapter extends BaseCursorAdapter2 implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Horizontal padding in pixels. bindView reapplies it after changing the background,
         * because setting a background drawable can replace a view's padding.
         */
        private int padding;

        public CommentAdapter(Context context, int layoutId) {
            super(context, layoutId);
            padding = context.getResources().getDimensionPixelSize(R.dimen.comment_padding_leftright);
        }

        @Override
        public int getViewTypeCount() {
            // Text rows and media rows are recycled separately, so a view holding media is never
            // reused for a text-only comment.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            CacheSpaceComment comment = (CacheSpaceComment) getCacheElement(Integer.valueOf(position));
            if (comment != null && comment.message_content != null) {
                // For example, 2 photos and 0 videos give a count of 2, which is type 1.
                int count = comment.message_content.getPhoto_count() + comment.message_content.getVideo_count();
                if (count > 0) {
                    return 1;// 带图片或视频
                } else {
                    return 0;// 文字
                }
            } else {
                // The base type used here must still be 0 or 1, the range getViewTypeCount allows.
                return super.getItemViewType(position);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View result = super.newView(context, cursor, parent);
            CommentHolder holder = (CommentHolder) result.getTag();
            // The holder is built only for a freshly inflated view. A view that already carries a
            // holder keeps its lookups and listeners.
            if (holder == null) {
                holder = new CommentHolder();
                result.setTag(holder);
                holder.dividerView = result.findViewById(R.id.id_divider);
                holder.itemGroup = result.findViewById(R.id.id_space_comment_item_group);
                holder.avatarView = (UserAvatarView) result.findViewById(R.id.id_space_comment_item_avatar);
                holder.floorText = (TextView) result.findViewById(R.id.id_space_comment_item_floor);
                holder.timeText = (TextView) result.findViewById(R.id.id_space_comment_item_time);
                holder.nameText = (TextView) result.findViewById(R.id.id_space_comment_item_name);
                holder.bodyText = (TextView) result.findViewById(R.id.id_text);
                holder.commentContentView = (CommentContentView) result.findViewById(R.id.id_comment_content_view);
                // Each row's comment content presenter joins the activity presenter once, when the
                // row is created, not on every bind.
                getPresenter().addSubPresenter(holder.commentContentView.getPresenter());
                // Without row clicks only the long press stays active.
                if (canListItemClick) {
                    holder.itemGroup.setOnClickListener(this);
                }
                holder.itemGroup.setOnLongClickListener(this);
            }
            return result;
        }

        /**
         * Subclasses can override this to build their own comment type. toElement always goes
         * through it.
         */
        public CacheSpaceComment toComment(Cursor cursor) {
            return new CacheSpaceComment(cursor);
        }

        @Override
        public CacheElement toElement(Cursor cursor) {
            return toComment(cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CommentHolder holder = (CommentHolder) view.getTag();
            // Views that didn't come from newView carry no holder and are left unbound.
            if (holder != null) {
                // Uses the same position lookup as getItemViewType, so the bound comment matches
                // the view type chosen for it.
                CacheSpaceComment comment = (CacheSpaceComment) getCacheElement(Integer.valueOf(cursor.getPosition()));
                if (comment != null) {
                    MessageContent messageContent = comment.message_content;
                    if (messageContent != null) {
                        // A null result from formatting the comment text hides the body line.
                        SpannableString text = TextFormatUtil.format(null, comment.getCommentText(), mContext);
                        if (text != null) {
                            holder.bodyText.setText(text);
                            holder.bodyText.setVisibility(View.VISIBLE);
                        } else {
                            holder.bodyText.setVisibility(View.GONE);
                        }
                        // Rows replying to the current user get the highlighted background.
                        if (TextUtils.equals(messageContent.repliedUserId, AccountManager.getUserId())) {
                            holder.itemGroup.setBackgroundResource(R.drawable.bg_common_reply_item);
                        } else {
                            holder.itemGroup.setBackgroundResource(R.drawable.bg_common_item);
                        }
                        holder.itemGroup.setPadding(padding, 0, padding, 0);
                    }
                    // The content view receives the comment on every bind, even when
                    // message_content is null.
                    holder.commentContentView.getPresenter().replyComment(comment);
                    CachePublisher publisher = comment.publisher;
                    if (publisher != null) {
                        holder.avatarView.setCacheUser(publisher.getCacheUser());
                        holder.nameText.setText(publisher.getCacheUser().getDisplayName());
                    }
                    // Stays empty if create_time can't be parsed as a number. A posted comment
                    // then shows a blank time.
                    String timeText = "";
                    try {
                        timeText = DateUtil.formatTimeAgo(mContext, Long.valueOf(comment.create_time));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Status -1 shows "posting" and status 1 shows "post failed"; any other status
                    // shows the relative time. showCommentMenu uses the same codes for resend and
                    // delete.
                    if (comment.getStatus() == -1) {
                        holder.timeText.setText(mContext.getString(R.string.sp_posting));
                    } else if (comment.getStatus() == 1) {
                        holder.timeText.setText(mContext.getString(R.string.sp_post_fail));
                    } else {
                        holder.timeText.setText(timeText);
                    }
                    int floor = comment.getFloor();
                    // For example, floor 3 fills floor_number with "3". A floor of 0 or less
                    // becomes INVISIBLE rather than GONE, so the row keeps its layout space.
                    if (floor > 0) {
                        holder.floorText.setVisibility(View.VISIBLE);
                        holder.floorText.setText(mContext.getString(R.string.floor_number, String.valueOf(floor)));
                    } else {
                        holder.floorText.setVisibility(View.INVISIBLE);
                    }
                    if (null != holder.dividerView) {
                        // Hides the divider under the final row.
                        holder.dividerView.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
                    }
                    // onClick reads these tags back. The position is the cursor position, not the
                    // list position, so the header is not counted.
                    holder.itemGroup.setTag(R.id.cache_element, comment);
                    holder.itemGroup.setTag(R.id.position, cursor.getPosition());
                }
            }
        }

        @Override
        public boolean showContextMenu(CacheElement element, Integer position) {
            return showCommentMenu((CacheSpaceComment) element, position);
        }

        /**
         * Returns true only when the menu opens. Copy is offered if the comment has text. A posted
         * comment (status 0) can be deleted by its publisher or the owner. A failed comment
         * (status 1) offers resend and delete, and a posting one (-1) offers neither. For example,
         * your own failed text comment gives copy, resend and delete.
         */
        public boolean showCommentMenu(CacheSpaceComment comment, Integer position) {
            if (null != comment && null != comment.message_content) {
                // Created on first use and reused afterwards.
                if (adminActionDialog == null) {
                    adminActionDialog = new AdminActionMenu();
                }
                onCommentPrepare(comment);
                ArrayList<Integer> items = new ArrayList<Integer>();
                if (!TextUtils.isEmpty(comment.message_content.text_message)) {
                    items.add(R.string.menu_message_copy);
                }
                String currentUserId = getOwnerId();
                if (comment.getStatus() == 0 && (TextUtils.equals(AccountManager.getUserId(), comment.publisher.publisher_id) || TextUtils.equals(AccountManager.getUserId(), currentUserId))) {
                    items.add(R.string.menu_space_comment_delete);
                }

                if (comment.getStatus() == 1) {
                    items.add(R.string.menu_space_comment_resend);
                    items.add(R.string.menu_space_comment_delete);
                }
                onCommentMenuBuild(comment, position, items);
                // The admin entries go to the menu as well. Whenever fromActions returns a
                // non-null set, the menu opens even with no items.
                EnumSet<AdminAction> adminActions = AdminActionMenu.fromActions(AdminAction.COMMENT_DELETE,
                        AdminAction.USER_FORBID, AdminAction.DEVICE_FORBID, AdminAction.DELETE_USER);
                if (items.size() != 0 || adminActions != null) {
                    // Carries the comment and its text to the menu for the chosen action.
                    Intent contextData = new Intent();
                    contextData.putExtra("cache_element", comment);
                    contextData.putExtra("message_text", comment.message_content.text_message);
                    adminActionDialog.show(mContext, items, adminActions, null, contextData);
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // Any row tap by a logged-out user goes to the login page first.
            if (!AccountManager.isLoggedIn()) {
                CampusActivityManager.startLoginPage(mContext);
            } else {
                CacheSpaceComment comment = (CacheSpaceComment) v.getTag(R.id.cache_element);
                Integer position = (Integer) v.getTag(R.id.position);
                CachePublisher currentPublisher = comment != null ? comment.publisher : null;
                // A tap on your own comment opens the same menu as a long press. Other comments go
                // to the click hook.
                if (null != currentPublisher && AccountManager.getUserId().equals(currentPublisher.publisher_id)) {
                    if (adminActionDialog == null) {
                        adminActionDialog = new AdminActionMenu();
                    }
                    showCommentMenu(comment, position);
                } else if (comment != null) {
                    if (canClickComment(comment)) {
                        onCommentClick(comment);
                    }
                }
            }
        }
    }

}
