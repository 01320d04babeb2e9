/*
 * Base activity for a detail screen that lists comments on a space post in a pull-to-refresh
 * RecyclerView, with a bottom bar of comment, share and praise counters. A subclass supplies the
 * presenter, header view and praise/load-more actions; the presenter pushes a Cursor into
 * showCursor, which copies one page of rows into CacheSpaceComment objects for the
 * AdapterCommentAndRecommend attached to the list. Row taps, praise, resend, report and long-press
 * menus run through the inner CommentAdapter or through the CommentActionListener callbacks, which
 * forward to protected hooks subclasses override. Lifecycle methods keep the shared video player
 * paused, resumed or released, and register the accelerometer only while a player is in full
 * screen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.PraiseTextView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.actions.ResendSpaceCommentCommand;
import com.teltano.loochadroid.ui.adapter.AdapterCommentAndRecommend;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.adapter.CacheElementAdapter;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.CursorView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * P is the presenter type; it must drive a CursorView of Cursor, because comment data reaches this
 * screen as a Cursor through showCursor.
 */
public abstract class ActSpaceCommentsBase<P extends BasePresenter<? extends CursorView<Cursor>>>
        extends ActSlidingPullToRefreshRecyclerView<P,RecyclerView> implements View.OnClickListener,
        AdapterCommentAndRecommend.CommentActionListener{
    /**
     * Read once from the "can_list_item_click" intent extra in onCreate, defaulting to true; when
     * false, rows get no click listener and canReply is always false, so replying from the list is
     * off.
     */
    protected boolean canListItemClick = true;
    protected PullToRefreshRecyclerView listView;
    /**
     * Built with the comment item layout in createPullRefreshView, but the RecyclerView is given
     * the separate AdapterCommentAndRecommend instead.
     */
    protected ActSpaceCommentsBase<P>.CommentAdapter commentAdapter;
    protected TextView commentButton;
    protected View commentBar;
    protected TextView shareButton;
    protected PraiseTextView praiseButton ;

    /**
     * Subclasses may override to use another row layout; it must still hold the ids looked up in
     * CommentAdapter.newView, because views are found and cast without null checks.
     */
    protected int getCommentItemLayoutId() {
        return R.layout.layout_space_message_detail_comment_item;
    }

    protected abstract P createPresenter();

    protected abstract LoaderPresenter getCommentActionPresenter();

    protected void onAdapterAttached(CursorAdapter adapter){}

    protected abstract AdapterRecommendInfo.OnMessageActionListener getRecommendInfoCallback();

    /**
     * Set from getHeaderView once per createPullRefreshView call; may be null, in which case no
     * header is added and finishRefreshAnim skips it.
     */
    View headerView;

    protected abstract View getHeaderView();

    /**
     * Entry point for cursor data from the presenter; fullyShown is passed through unchanged.
     */
    public void showCursor(Cursor data, boolean fullyShown) {
        showCursorComments(data, fullyShown);
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_space_message_detail_base;
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    /**
     * Created by createPresenter in onCreate and handed both to the base class and to the list
     * adapter.
     */
    P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra must be read before any list setup so setAllowReply and the row listeners see
        // the final value.
        if(getIntent() != null){
            canListItemClick = getIntent().getBooleanExtra("can_list_item_click",true);
        }
        // Assigned before super.onCreate so the field is already non-null if the base setup
        // reaches createPullRefreshView, which passes it to the adapter.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
        // findViews looks up the comment bar by id, so it runs only after super.onCreate has the
        // layout in place.
        findViews();
        setPresenter(presenter);
        // The listener and sensor manager are created here but registered only when the player
        // reports full screen.
        sensorListener = new NiceVideoPlayer.SimpleOrientationListener();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }
    NiceVideoPlayer.SimpleOrientationListener sensorListener;
    SensorManager sensorManager;
    /**
     * True while the accelerometer listener should be active; onPause unregisters the listener
     * without clearing this flag, so onResume can re-register it.
     */
    boolean sensorListening;

    @Override
    protected void onResume() {
        super.onResume();
        // The screen-change listener is set on resume and cleared in onPause, so full-screen
        // events only reach a visible activity.
        NiceVideoPlayer.setOnScreenChangeListener(this::updateSensorListening);
        if (sensorListening) {
            // Restores the registration that onPause dropped when the player was still in full
            // screen.
            updateSensorListening(11);
        }
    }

    // 11: player entered full screen, 10: player left it
    void updateSensorListening(int action){
        // Any action other than 11 or 10 leaves the registration and the flag unchanged.
        if(action == 11){
            Sensor gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // SENSOR_DELAY_NORMAL is the slowest standard rate, enough for orientation changes.
            sensorManager.registerListener(sensorListener, gSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorListening = true;
        }else if(action == 10){
            sensorManager.unregisterListener(sensorListener);
            sensorListening = false;
        }
    }

    /**
     * The adapter actually attached to the RecyclerView; holds the header, the comment rows and
     * the footer.
     */
    AdapterCommentAndRecommend adapter;

    /**
     * Clicks on the three bar buttons go to this activity's onClick, which does nothing here, so
     * subclasses override it to act on them.
     */
    private void findViews() {
        commentBar = findViewById(R.id.id_comment_bar);
        commentButton = (TextView) findViewById(R.id.id_new_comment);
        shareButton = (TextView) findViewById(R.id.id_new_share);
        praiseButton = (PraiseTextView) findViewById(R.id.id_new_praise);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
    }

    /**
     * Refreshes the bottom bar; once the user has praised, the praised icon is shown and the
     * praise button is disabled so a second praise cannot be sent from it.
     */
    public void updateCounts(int praises, boolean isPraised, int comments, int shares) {
        praiseButton.setDrawables(isPraised ? R.drawable.icon_new_praised : R.drawable.icon_new_praise, 0, 0, 0);
        praiseButton.setText(String.valueOf(praises));
        praiseButton.setEnabled(!isPraised);
        commentButton.setText(String.valueOf(comments));
        shareButton.setText(String.valueOf(shares));
    }


    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH allows pull-down to refresh and pull-up at the end of the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<RecyclerView> createPullRefreshView() {
        // The list id comes from a different R class than the rest of this file, so the body
        // layout must define it under that id.
        listView = (PullToRefreshRecyclerView) findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
        listView.getRefreshableView().setVerticalScrollBarEnabled(false);
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        listView.getRefreshableView().setLayoutManager(layoutManager);
        // A cache size of 0 makes every row scrolled back into view go through the adapter's bind
        // again rather than reuse an off-screen cached view.
        listView.getRefreshableView().setItemViewCacheSize(0);
        adapter = new AdapterCommentAndRecommend(this);
        // The header is fetched once and added before any comment rows exist, so it stays first in
        // the list.
        headerView = getHeaderView();
        if (headerView != null) {
            adapter.addHeader(headerView);
        }
        setCommentBarTouchDismissView(listView.getRefreshableView());
        commentAdapter = new CommentAdapter(this, getCommentItemLayoutId());
        // Expanded mode makes CommentAdapter.getCount return every row, with no see-more row.
        commentAdapter.setExpanded(true);
        // Reply permission must be set before the adapter is attached, since rows bound earlier
        // would not see it.
        adapter.setAllowReply(canListItemClick);
        adapter.setCommentListener(this);
        adapter.setPresenter(presenter);
        adapter.setRecommendListener(getRecommendInfoCallback());
        adapter.setMessagePresenter(getCommentActionPresenter());
        // The adapter is attached only after all listeners and presenters are set, so the first
        // bind has everything it needs.
        listView.getRefreshableView().setAdapter(adapter);
        return listView;
    }

    public abstract void loadMore();

    @Override
    public boolean isRefreshAnimEnabled() {
        // With the animation disabled here, the two hooks below only matter if a subclass enables
        // it.
        return false;
    }

    @Override
    public void onRefreshAnimShow() {
        // INVISIBLE keeps the list's layout space while the animation plays, so nothing jumps when
        // it is shown again.
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void finishRefreshAnim() {
        super.finishRefreshAnim();
        listView.setVisibility(View.VISIBLE);
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        // Marks the start of a refresh for the statistics manager each time the user pulls down.
        StatisticManager.getInstance().onBegin(this);
    }

    public void showCursorComments(Cursor cursor, boolean fullyShown) {
        // Subclasses are told about emptiness first, using the full cursor count, before any page
        // limit is applied.
        onHasCommentsChanged(cursor != null && cursor.getCount() > 0);
        List<Object> list = new ArrayList<>();
        // moveToFirst returns false for an empty cursor, so an empty or null cursor goes to the
        // else branch and shows no footer.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CacheSpaceComment comment = new CacheSpaceComment();
                comment.fromCursor(cursor);
                list.add(comment);

            } while (list.size() < adapter.pageSize && cursor.moveToNext());
            // The footer (load-more row) stays visible only when the cursor holds more rows than
            // one page; with a page size of 10 and 15 rows, 10 comments are shown and the footer
            // remains.
            adapter.setFooterHidden(list.size() < cursor.getCount() ? false : true);
        } else {
            adapter.setFooterHidden(true);
        }
        // The whole list is replaced on every call, so the adapter always reflects the cursor's
        // first page.
        adapter.updateItems(list,false);
    }

    public void showEmptyNews() {
        // Redraws the current items without changing them.
        adapter.notifyDataSetChanged();
    }

    /**
     * The empty hooks below do nothing here; subclasses override the ones they need.
     */
    protected void onHasCommentsChanged(boolean hasComments) {
    }

    protected void onLoadMoreStateChanged(boolean isVisible) {
    }

    protected void onCommentPrepared(CacheComment comment) {
    }

    protected void onReplyComment(CacheComment comment) {
    }

    protected void onPraiseChanged(int position, boolean isPraise) {
    }

    /**
     * menuItems already holds the default entries when this runs; an override may add or remove
     * string resource ids before the dialog is shown.
     */
    protected void buildCommentMenu(CacheComment comment, Integer position, ArrayList<Integer> menuItems) {
    }

    public abstract void onPraise(String comment_id);


    public void showCommentBar() {
        commentBar.setVisibility(View.VISIBLE);
    }

    /**
     * A comment can be replied to only when list clicks are allowed and its publisher is not the
     * signed-in user; tapping one's own comment opens its menu instead.
     */
    protected boolean canReply(CacheSpaceComment comment) {
        return canListItemClick && !LoochaCookie.getLoochaUserId().equals(comment.publisher.publisher_id);
    }

    /**
     * Empty by default, so unless overridden no one gets owner rights to delete others' comments.
     */
    protected String getSpaceOwnerId(){
        return "";
    }
    /**
     * Caches the row's child views in the view tag so bindView does not search by id on every
     * bind.
     */
    static final class CommentHolder {
        TextView seeMoreText;
        public View itemGroup;
        public UserAvatarView avatarView;
        public TextView floorText;
        public TextView timeText;
        public TextView nameText;
        public TextView contentText;
        public TextView reportButton;
        public CommentContentView contentView;
        public View divider;
        public TextView schoolText;
        public TextView praiseCountText;
        public ImageView praiseIcon;
        public TextView resendButton;
    }

    /**
     * A cursor-backed comment list that can be collapsed to a few rows, with the last visible row
     * turned into a see-more entry until all rows are shown.
     */
    class CommentAdapter extends CacheElementAdapter implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Rows shown when collapsed; each see-more tap adds pageStep (5), so the counts go 2, 7,
         * 12 and so on.
         */
        int visibleCount = 2;
        int pageStep = 5;
        /**
         * Written as a side effect of getCount; true once every row is shown, which switches
         * see-more taps from expanding to loading more.
         */
        boolean fullyShown = false;
        boolean expanded = false;
        private int paddingHorizontal;

        public CommentAdapter(Context context, int resource) {
            super(context, resource);
            paddingHorizontal = context.getResources()
                    .getDimensionPixelSize(R.dimen.comment_padding_leftright);
        }

        /**
         * When true and the list is empty, no placeholder row is added in collapsed mode.
         */
        protected boolean emptyHidden = false;

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * In collapsed mode with 10 rows and visibleCount 2 this returns 2 and the second row
         * becomes see-more; with 1 row it returns 1 and marks fullyShown; with 0 rows it returns 1
         * unless emptyHidden, giving one extra row.
         */
        @Override
        public int getCount() {
            int itemCount = super.getCount();
            if (expanded) {
                return super.getCount();
            } else if (itemCount > visibleCount) {
                fullyShown = false;
                return visibleCount;
            } else {
                // Exactly two rows with visibleCount still 2 are treated as not fully shown, so
                // the second row still renders as see-more.
                if (itemCount == 2 && visibleCount == 2) {
                    fullyShown = false;
                } else {
                    fullyShown = true;
                }
                return itemCount >= 1 || emptyHidden ? itemCount : (itemCount + 1);
            }
        }

        public CacheSpaceComment createComment(Cursor cursor) {
            return new CacheSpaceComment(cursor);
        }

        @Override
        public CacheElement toElement(Cursor cursor) {
            return createComment(cursor);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        public int seeMoreViewType = -1;

        @Override
        public int getItemViewType(int position) {
            // Every position is a normal row when expanded; otherwise only the last counted
            // position is see-more, except when an empty list is hidden and everything is shown.
            if (expanded || position != this.getCount() - 1 || (emptyHidden && fullyShown)) {
                CacheSpaceComment comment = (CacheSpaceComment) getCacheElement(position);
                if (comment != null && comment.message_content != null) {
                    // Comments carrying any photo or video get type 1 and plain ones type 0, so
                    // media and text rows are not recycled into each other.
                    return (comment.message_content.getPhoto_count()
                            + comment.message_content.getVideo_count() > 0) ? 1 : 0;
                }
                return super.getItemViewType(position);
            } else {
                return seeMoreViewType;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The see-more row is inflated from the normal item layout with its comment group
            // hidden; a reused convertView already has its listener and visibility set.
            if (getItemViewType(position) == seeMoreViewType) {
                if (convertView == null) {
                    LayoutInflater inflate = LayoutInflater.from(mContext);
                    convertView = inflate.inflate(getCommentItemLayoutId(), null);
                    View commentView = convertView.findViewById(R.id.id_space_comment_item_group);
                    TextView showMoreTextView = (TextView) convertView
                            .findViewById(R.id.id_see_more);
                    showMoreTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // After adding pageStep, getCount is read with the new limit: with 4
                            // rows and visibleCount raised from 2 to 7 it returns 4 and sets
                            // fullyShown, so loadMore runs; with 10 rows it returns 7, so the list
                            // just redraws with more rows.
                            visibleCount += pageStep;
                            if (visibleCount > CommentAdapter.this.getCount() || fullyShown) {
                                loadMore();
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    commentView.setVisibility(View.GONE);
                    showMoreTextView.setVisibility(View.VISIBLE);
                }
                return convertView;
            } else {
                return super.getView(position, convertView, parent);
            }
        }

        @Override
        public boolean showMenu(CacheElement cacheElement, Integer position) {
            // Long-press and other menu requests from the base adapter end in showCommentMenu.
            return showCommentMenu((CacheSpaceComment) cacheElement, position);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            CommentHolder holder = (CommentHolder) view.getTag();
            // The holder and listeners are created only once per view; bindView later only changes
            // data and tags.
            if (holder == null) {
                holder = new CommentHolder();
                view.setTag(holder);
                holder.itemGroup = view.findViewById(R.id.id_space_comment_item_group);
                holder.avatarView = (UserAvatarView) view.findViewById(R.id.id_space_comment_item_avatar);
                holder.avatarView.setUseNotRecycler(true);
                holder.floorText = (TextView) view.findViewById(R.id.id_space_comment_item_floor);
                holder.timeText = (TextView) view.findViewById(R.id.id_space_comment_item_time);
                holder.nameText = (TextView) view.findViewById(R.id.id_space_comment_item_name);
                holder.contentText = (TextView) view.findViewById(R.id.id_text);
                holder.contentView = (CommentContentView) view
                        .findViewById(R.id.id_comment_content_view);
                holder.contentView.setNotRecycle(true);
                ((BasePresenter) ActSpaceCommentsBase.this.getPresenter()).addSubPresenter(holder.contentView.getPresenter());
                holder.divider = view.findViewById(R.id.id_divider);
                holder.reportButton = (TextView) view.findViewById(R.id.id_report);
                holder.reportButton.setOnClickListener(this);
                holder.schoolText = (TextView) view.findViewById(R.id.id_school);
                holder.praiseCountText = (TextView) view.findViewById(R.id.id_comment_parise_count);
                holder.resendButton = (TextView) view.findViewById(R.id.resend);
                holder.praiseIcon = (ImageView) view.findViewById(R.id.id_comment_add_parise);
                holder.praiseIcon.setOnClickListener(this);
                holder.resendButton.setOnClickListener(this);
                holder.seeMoreText = (TextView) view.findViewById(R.id.id_see_more);
                // Same expand-or-load rule as the standalone see-more row, for when a normal row
                // is bound as see-more.
                holder.seeMoreText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        visibleCount += pageStep;
                        if (visibleCount > CommentAdapter.this.getCount() || fullyShown) {
                            loadMore();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                });
                // Without this listener, taps on a row do nothing, which is how the intent extra
                // disables replies and menus from taps.
                if (canListItemClick) {
                    holder.itemGroup.setOnClickListener(this);
                }
                holder.itemGroup.setOnLongClickListener(this);
            }
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CommentHolder holder = (CommentHolder) view.getTag();
            if (holder != null) {
                // In collapsed mode the last counted row only shows the see-more text and returns
                // before any comment data is bound.
                if (!fullyShown && !expanded && cursor.getPosition() == this.getCount() - 1) {
                    holder.seeMoreText.setText(R.string.str_more_comment);
                    holder.itemGroup.setVisibility(View.GONE);
                    holder.seeMoreText.setVisibility(View.VISIBLE);
                    return;
                } else {
                    holder.itemGroup.setVisibility(View.VISIBLE);
                    holder.seeMoreText.setVisibility(View.GONE);
                }
                CacheSpaceComment comment = (CacheSpaceComment) getCacheElement(cursor.getPosition());
                if (comment != null) {
                    MessageContent messageContent = comment.message_content;
                    if (messageContent != null) {
                        String text = comment.getCommentText();
                        // Below Android M, a zero-width space is inserted between each adjacent
                        // "][" pair before the text is formatted.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && text != null) {
                            text = text.replaceAll("\\]\\[", "\\]\u200B\\[");
                        }
                        SpannableString spannableString = TextFormatUtil.format(null, text, mContext);
                        // A null result from the formatter hides the text view, so comments with
                        // only media show no empty text line.
                        if (spannableString != null) {
                            holder.contentText.setText(spannableString);
                            holder.contentText.setVisibility(View.VISIBLE);
                        } else {
                            holder.contentText.setVisibility(View.GONE);
                        }
                        // Comments replying to the signed-in user get a different background from
                        // the rest.
                        if (TextUtils.equals(messageContent.repliedUserId, LoochaCookie.getLoochaUserId())) {
                            holder.itemGroup.setBackgroundResource(R.drawable.bg_common_reply_item);
                        } else {
                            holder.itemGroup.setBackgroundResource(R.drawable.bg_common_item);
                        }
                        // Setting a background resource can replace the view's padding with the
                        // drawable's own, so the horizontal padding is set again afterwards.
                        holder.itemGroup.setPadding(paddingHorizontal,0,paddingHorizontal,0);
                        // The report button appears only when the text matches the report pattern;
                        // the comment is stored on it for the click handler.
                        if (ConvertUtil.isMatchReportRegex(comment.message_content.text_message)) {
                            holder.reportButton.setVisibility(View.VISIBLE);
                            holder.reportButton.setTag(R.id.cache_element, comment);
                        } else {
                            holder.reportButton.setVisibility(View.GONE);
                        }
                    }
                    // The content view is bound through its presenter even when message_content is
                    // null.
                    holder.contentView.getPresenter().replyComment(comment);
                    CachePublisher publisher = comment.publisher;
                    if (publisher != null) {
                        holder.avatarView.setCacheUser(publisher.getCacheUser());
                        holder.nameText.setText(publisher.getCacheUser().getDisplayName());
                    }
                    String timeText = "";
                    try {
                        // create_time must parse as a long; if parsing or formatting throws, the
                        // exception is logged and the time text stays empty.
                        timeText = DateUtil.formatTimeAgo(mContext, Long.valueOf(comment.create_time));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Hidden by default on every bind so a reused row from a failed comment does
                    // not keep showing the resend button.
                    holder.resendButton.setVisibility(View.INVISIBLE);
                    // status -1: sending, 1: failed
                    if (comment.getStatus() == -1) {
                        holder.timeText.setText(mContext.getString(R.string.sp_posting));
                    } else if (comment.getStatus() == 1) {
                        holder.timeText.setText(mContext.getString(R.string.sp_post_fail));
                        holder.resendButton.setVisibility(View.VISIBLE);
                        holder.resendButton.setTag(R.id.cache_element, comment);
                    } else {
                        holder.timeText.setText(timeText);
                    }

                    // Floors of 0 or below hide the label; INVISIBLE keeps its space so the row
                    // layout does not shift.
                    if (comment.getFloor() > 0) {
                        holder.floorText.setVisibility(View.VISIBLE);
                        holder.floorText.setText(mContext.getString(R.string.floor_number,
                                String.valueOf(comment.getFloor())));
                    } else {
                        holder.floorText.setVisibility(View.INVISIBLE);
                    }
                    if (holder.divider != null) {
                        // No divider under the cursor's last row.
                        holder.divider.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
                    }
                    // Tags carry the comment and its position to onClick, since the listeners are
                    // shared by all rows.
                    holder.itemGroup.setTag(R.id.cache_element, comment);
                    holder.itemGroup.setTag(R.id.position, cursor.getPosition());
                    holder.praiseIcon.setTag(R.id.id_comment, comment.comment_id);
                    // A comment counts as praised when the field converts to true or equals "1"; a
                    // praised icon is made non-clickable so the same comment cannot be praised
                    // again from it.
                    holder.praiseIcon
                            .setImageResource(ConvertUtil.stringToBoolean(comment.praised)
                                    || TextUtils.equals(comment.praised, "1") ? R.drawable.icon_praise
                                    : R.drawable.icon_unpraise);
                    holder.praiseIcon
                            .setClickable(!ConvertUtil.stringToBoolean(comment.praised)
                                    && !TextUtils.equals(comment.praised, "1"));
                    // The count shows only when it parses to a positive number, in one of two
                    // colors depending on whether it was praised; otherwise the text is cleared.
                    if (!TextUtils.isEmpty(comment.praiseCount)
                            && ConvertUtil.stringToLong(comment.praiseCount) > 0) {
                        holder.praiseCountText.setText(comment.praiseCount);
                        holder.praiseCountText
                                .setTextColor((ConvertUtil.stringToBoolean(comment.praised) || TextUtils
                                        .equals(comment.praised, "1")) ? Color
                                        .parseColor("#f45151") : Color.parseColor("#727272"));
                    } else {
                        holder.praiseCountText.setText("");
                    }
                    if (comment.publisher != null
                            && !TextUtils.isEmpty(comment.publisher.publisher_school)) {
                        holder.schoolText.setText(comment.publisher.publisher_school);
                        holder.schoolText.setVisibility(View.VISIBLE);
                    } else {
                        holder.schoolText.setVisibility(View.GONE);
                    }
                }

            }
        }

        /**
         * Returns false without showing anything when there is no comment or content, otherwise
         * builds the menu and shows it with the comment attached to the intent.
         */
        public boolean showCommentMenu(CacheSpaceComment comment, Integer position) {
            if (comment == null || comment.message_content == null) {
                return false;
            }
            // The menu dialog is created once and reused for later menus.
            if (menuDialog == null) {
                menuDialog = new AdminActionMenu();
            }
            EnumSet<AdminAction> admins;
            onCommentPrepared(comment);
            ArrayList<Integer> menuItems = new ArrayList<>();

            // Copy appears only when there is text to copy.
            if (!TextUtils.isEmpty(comment.message_content.text_message)) {
                menuItems.add(R.string.menu_message_copy);
            }
            // the owner of the post may delete its comments
            String ownerId = getSpaceOwnerId();
            // Only a sent comment (status 0) can be deleted by its publisher or by the owner id; a
            // failed own comment with text gets copy, resend and delete, with delete added only
            // once by the status-1 branch below.
            if (comment.getStatus() == 0
                && (TextUtils.equals(LoochaCookie.getLoochaUserId(),
                    comment.publisher.publisher_id) || TextUtils
                    .equals(LoochaCookie.getLoochaUserId(), ownerId))) {
                menuItems.add(R.string.menu_space_comment_delete);
            }
            if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), comment.publisher.publisher_id)) {
                menuItems.add(R.string.group_chat_report);
            }
            if (comment.getStatus() == 1) {
                menuItems.add(R.string.menu_space_comment_resend);
                menuItems.add(R.string.menu_space_comment_delete);
            }

            buildCommentMenu(comment, position, menuItems);
            // Admin actions for comment delete and user, account and function bans are offered on
            // top of menuItems; the dialog is skipped only when both are empty.
            admins = AdminActionMenu.fromActions(AdminAction.COMMENT_DELETE,
                    AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID,
                    AdminAction.FUNCTION_FORBID);
            if (menuItems.size() == 0 && admins == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.putExtra("cache_element", comment);
            intent.putExtra("message_id", comment.comment_id);
            intent.putExtra("message_type", comment.spaceInfo.messageType);
            intent.putExtra("message_text", comment.message_content.text_message);
            menuDialog.show(mContext, menuItems, admins, null, intent);
            return true;
        }

        @Override
        public void onClick(View v) {
            // Every row action requires a signed-in user; otherwise the login page opens and
            // nothing else happens.
            if (!LoochaCookie.isLoggedIn()) {
                CampusActivityManager.startLoginPage(mContext);
                return;
            }
            if (v.getId() == R.id.id_comment_add_parise) {
                String commentId = (String) v.getTag(R.id.id_comment);
                onPraise(commentId);
                return;
            } else if (v.getId() == R.id.resend) {
                Object obj = v.getTag(R.id.cache_element);
                if (obj instanceof CacheComment) {
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", (CacheComment) obj);
                    new ResendSpaceCommentCommand().execute(intent, mContext, null);
                }
                return;
            }
            CacheSpaceComment comment = (CacheSpaceComment) v.getTag(R.id.cache_element);
            // Report hides the keyboard first, tells subclasses the comment is selected, then
            // opens the report flow.
            if (v.getId() == R.id.id_report) {
                if (comment != null) {
                    ActSpaceCommentsBase.this.hideKeyboard();
                    Intent intent = new Intent();
                    onCommentPrepared(comment);
                    intent.putExtra("cache_element", comment);
                    new CommentReportAction().handleIntent(intent, ActSpaceCommentsBase.this, null);
                }
                return;
            }
            Integer position = (Integer) v.getTag(R.id.position);
            CachePublisher publisher = comment != null ? comment.publisher : null;
            // Tapping one's own comment opens its menu instead of starting a reply.
            if (publisher != null && LoochaCookie.getLoochaUserId().equals(publisher.publisher_id)) {
                if (menuDialog == null) {
                    menuDialog = new AdminActionMenu();
                }
                showCommentMenu(comment, position);
                return;
            }
            // Any other tap starts a reply when canReply allows it.
            if (comment != null && canReply(comment)) {
                onReplyComment(comment);
            }
            return;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSpaceCommentSelected(CacheSpaceComment comment) {
        onCommentPrepared(comment);
    }

    /**
     * The isDetail flag is ignored; the same rule applies everywhere, and the comment must be a
     * CacheSpaceComment for the cast to pass.
     */
    @Override
    public boolean canReply(CacheComment comment,boolean isDetail) {
        return canReply((CacheSpaceComment)comment);
    }

    @Override
    public void onCommentSelected(CacheComment comment) {
        onReplyComment(comment);
    }

    @Override
    public void onPraiseSelected(String commentId) {
        onPraise(commentId);
    }

    /**
     * The see-more event is forwarded to onPraiseChanged with the same two values.
     */
    @Override
    public void onSeeMore(int position,boolean fullShown) {
        onPraiseChanged(position,fullShown);
    }

    /**
     * Gives the attached adapter the same owner id used for delete rights in showCommentMenu.
     */
    @Override
    public String getOwnerUserId() {
        return getSpaceOwnerId();
    }

    @Override
    public void onBackPressed() {
        // The video player manager gets the back press first; the activity closes only if it
        // reports not handling it.
        if (!VideoPlayerManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Pausing the video, clearing the screen-change listener and dropping the sensor go
        // together so nothing plays or senses while the activity is not in front.
        VideoPlayerManager.getInstance().pauseCurrent();
        NiceVideoPlayer.setOnScreenChangeListener(null);
        sensorManager.unregisterListener(sensorListener);
        super.onPause();
    }

    @Override
    protected void onStop() {
        VideoPlayerManager.getInstance().pauseCurrent();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        // Resumes the video paused in onStop when the activity comes back after being stopped.
        VideoPlayerManager.getInstance().resumeCurrent();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Releases the current player so it does not outlive the activity.
        VideoPlayerManager.getInstance().releaseCurrent();
        super.onDestroy();
    }


}
