/*
 * Shows a translucent, animation-free comment screen for a space message, built on a
 * pull-to-refresh list that can refresh from both ends. The list's own adapter shows recommended
 * info, and a header view holds two comment adapters: one for hot comments, which shows every row,
 * and one for all comments, which pages its rows locally and asks the presenter for more. The
 * presenter pushes cursors in through the SpaceMessageView2 callbacks, which swap them into the
 * matching adapter and toggle header sections. Taps on rows route back to the presenter for praise
 * and report, to a resend command, or to the bottom comment view for replies. Tapping the outer
 * content area closes the screen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WebCommentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageDetailPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageView2;
import com.teltano.loochadroid.campuscloud.ui.view.HotCommentRecommendView;
import com.teltano.loochadroid.ui.actions.ResendSpaceCommentCommand;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.adapter.CacheElementAdapter;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.mvp.presenter.content.SpaceCommentPresenter;

import java.util.ArrayList;
import java.util.EnumSet;

public class ActWebViewComment extends ActSlidingPullToRefreshListView<WebCommentPresenter<SpaceMessageView2>,ListView> implements View.OnClickListener,SpaceMessageView2 {
    CommentView commentView;

    HotCommentRecommendView hotCommentRecommendView;
    private CommentAdapter allCommentAdapter;
    private CommentAdapter hotCommentAdapter;
    private AdapterRecommendInfo recommendInfoAdapter;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data loading starts only after the base class's onCreate has returned.
        loadData();
    }

    @Override
    public int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // The list view id comes from the college R class, while every other id in this class
        // comes from this module's R class.
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
        pullToRefreshListView.getRefreshableView().setDividerHeight(0);
        commentView = (CommentView)findViewById(R.id.id_comment_view);
        // Passing false to setNeedInVisiblieAtFirstTime on the comment view is kept as the code
        // sets it.
        commentView.setNeedInVisiblieAtFirstTime(false);
        commentView.setPresenter(new SpaceCommentPresenter());
        hotCommentRecommendView = new HotCommentRecommendView(this);
        hotCommentRecommendView.setShowAllComment(true);
        pullToRefreshListView.getRefreshableView().addHeaderView(hotCommentRecommendView);
        // Both comment adapters inflate the same item layout; the hot adapter is set to show all
        // rows, so it never adds a see-more row.
        allCommentAdapter = new CommentAdapter(this, R.layout.layout_space_message_detail_comment_item);
        allCommentAdapter.setItemClickable(true);
        hotCommentAdapter = new CommentAdapter(this, R.layout.layout_space_message_detail_comment_item);
        hotCommentAdapter.setItemClickable(true);
        hotCommentAdapter.setShowAll(true);
        SpaceMessageDetailPresenter3 presenter = new SpaceMessageDetailPresenter3();
        recommendInfoAdapter = new AdapterRecommendInfo(this);
        // The cast throws at runtime if the presenter stops implementing OnMessageActionListener.
        recommendInfoAdapter.setActionListener((AdapterRecommendInfo.OnMessageActionListener) presenter);
        recommendInfoAdapter.setPresenter(presenter);
        pullToRefreshListView.setAdapter(recommendInfoAdapter);
        // setPresenter must come before getPresenter(), which returns this presenter so the
        // comment view's presenter can be attached to it as a sub-presenter.
        setPresenter(presenter);
        getPresenter().addSubPresenter(commentView.getPresenter());
        // Taps on the content area reach onClick, which finishes the activity.
        findViewById(R.id.id_content_area).setOnClickListener(this);
        return pullToRefreshListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_web_view_comment;
    }


    @Override
    public void appendCursorData(Cursor data,boolean append) {
        if (data != null &&hotCommentRecommendView!=null) {
            allCommentAdapter.changeCursor(data);
            hotCommentRecommendView.setAllCommentAdapter(allCommentAdapter);
        }
        if(hotCommentRecommendView!=null){
            if (data != null && data.getCount() > 0) {
                hotCommentRecommendView.setAllCommentVisible(true);
            } else {
                hotCommentRecommendView.setAllCommentVisible(false);
            }
        }
    }

    @Override
    public void setSpaceBase(CacheSpaceBase cacheSpaceBase) {
        commentView.show(cacheSpaceBase);
    }

    @Override
    public void showCursor(Cursor data,boolean append) {
        if (data != null) {
            hotCommentAdapter.changeCursor(data);
            hotCommentRecommendView.setCursorAdapter(hotCommentAdapter);
        }
    }

    /**
     * The see-more rows call this once the local page limit passes the loaded rows, so the
     * presenter fetches further comments.
     */
    public void loadMoreComments() {
        getPresenter().refresh();
    }

    @Override
    public void setCursorData(Cursor cursor) {
        if (recommendInfoAdapter != null && cursor != null) {
            recommendInfoAdapter.changeCursor(cursor);
        }
        if (cursor != null && cursor.getCount() > 0) {
            hotCommentRecommendView.setLoveAreaVisible(true);
        } else {
            hotCommentRecommendView.setLoveAreaVisible(false);
        }

    }

    @Override
    public void clearList() {
        if (allCommentAdapter != null) {
            allCommentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRefreshing(boolean loadingmore) {
        if(!loadingmore) {
            hotCommentRecommendView.setAllCommentVisible(true);
        }
        if (allCommentAdapter != null) {
            allCommentAdapter.setMoreViewAttached(loadingmore);
        }
    }

    /**
     * The dialog is created on first use and then reused. Back can cancel it, but touching outside
     * does not.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = AppDelegate.getInstance().createProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_content_area) {
            finish();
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

    /**
     * Comment list adapter with local paging. Unless showAll is set, it exposes at most
     * visibleCount rows and uses the last one as a see-more row. Each click on that row raises the
     * limit by pageSize, or asks the presenter for more once the limit passes the loaded rows.
     */
    class CommentAdapter extends CacheElementAdapter<CacheSpaceComment> implements View.OnClickListener {
        private boolean itemClickable = true;
        // 在父评论数
        int visibleCount = 2;
        // 分页数
        int pageSize = 5;
        // 是否获取了所有父评论，true：获取了所有，false：只获取了部分
        boolean allLoaded = false;
        // 是否显示全部评论
        boolean showAll = false;
        // 更多评论
        protected boolean moreViewAttached = false;
        /**
         * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle the
         * see-more row.
         */
        public int moreViewType = -1;

        public CommentAdapter(Context mContext, int layoutId) {
            super(mContext, layoutId);
        }

        public void setItemClickable(boolean show) {
            itemClickable = show;
        }

        public void setShowAll(boolean show) {
            showAll = show;
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            if (!showAll) {
                if (count > visibleCount) {
                    allLoaded = false;
                    count = visibleCount;
                } else {
                    // This case applies only while visibleCount is still 2. After one click on
                    // see-more, two rows count as fully loaded.
                    if (count == 2 && visibleCount == 2) {
                        allLoaded = false;
                    } else {
                        allLoaded = true;
                    }
                    if (count < 1 && moreViewAttached == false) {
                        count++;
                    }
                }
            }
            return count;
        }

        public void setMoreViewAttached(boolean isMoreViewAttached) {
            moreViewAttached = isMoreViewAttached;
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (!showAll
              && (position == getCount() - 1)
              && (!moreViewAttached || !allLoaded)) {
                return moreViewType;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retValue = convertView;
            // The see-more row is inflated from the comment item layout with the comment body
            // hidden. It does not go through the cursor path, so it works even when the cursor is
            // empty.
            if (getItemViewType(position) == moreViewType) {
                if (convertView == null) {
                    retValue = LayoutInflater.from(mContext).inflate(R.layout.layout_space_message_detail_comment_item, null);
                    View mainArea = retValue.findViewById(R.id.id_space_comment_item_group);
                    TextView mTextViewMore = (TextView) retValue.findViewById(R.id.id_see_more);
                    mTextViewMore.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Example with a 10-row cursor: visibleCount becomes 7, getCount()
                            // returns 7, and 7 > 7 is false, so the list just redraws with 6
                            // comments and a see-more row. On the next click visibleCount becomes
                            // 12, getCount() returns 10, and 12 > 10, so the presenter loads more.
                            visibleCount += pageSize;
                            if (visibleCount > getCount() || allLoaded) {
                                loadMoreComments();
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    mainArea.setVisibility(View.GONE);
                    mTextViewMore.setVisibility(View.VISIBLE);
                }
            } else {
                retValue = super.getView(position, convertView, parent);
            }
            return retValue;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View retValue = super.newView(context, cursor, parent);
            ViewHolder holder = (ViewHolder) retValue.getTag();
            if (null == holder) {
                holder = new ViewHolder();
                retValue.setTag(holder);
                holder.itemGroup = retValue.findViewById(R.id.id_space_comment_item_group);
                holder.avatar = (UserAvatarView) retValue.findViewById(R.id.id_space_comment_item_avatar);
                holder.floor = (TextView) retValue.findViewById(R.id.id_space_comment_item_floor);
                holder.time = (TextView) retValue.findViewById(R.id.id_space_comment_item_time);
                holder.name = (TextView) retValue.findViewById(R.id.id_space_comment_item_name);
                holder.text = (TextView) retValue.findViewById(R.id.id_text);
                holder.commentContentView = (CommentContentView) retValue.findViewById(R.id.id_comment_content_view);
                holder.report = (TextView) retValue.findViewById(R.id.id_report);
                // The adapter itself handles report, praise, resend and item clicks, telling them
                // apart by view id in onClick.
                holder.report.setOnClickListener(this);
                holder.divider = retValue.findViewById(R.id.id_divider);
                holder.school = (TextView) retValue.findViewById(R.id.id_school);
                holder.praiseCount = (TextView) retValue.findViewById(R.id.id_comment_parise_count);
                holder.resend = (TextView) retValue.findViewById(R.id.resend);
                holder.praiseButton = (ImageView) retValue.findViewById(R.id.id_comment_add_parise);
                holder.praiseButton.setOnClickListener(this);
                holder.resend.setOnClickListener(this);
                holder.seeMore = (TextView) retValue.findViewById(R.id.id_see_more);
                // Same paging rule as the see-more row in getView; this handler serves a
                // cursor-backed row that bindView turns into a see-more link.
                holder.seeMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        visibleCount += pageSize;
                        if (visibleCount > getCount() || allLoaded) {
                            loadMoreComments();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                });
                // Item taps are wired only when itemClickable is true. Long clicks are always
                // wired, with the adapter itself as listener.
                if (itemClickable) {
                    holder.itemGroup.setOnClickListener(this);
                }
                holder.itemGroup.setOnLongClickListener(this);
            }
            return retValue;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                // Mirrors getItemViewType: while not all rows are loaded, the last counted row
                // shows only the see-more text.
                if (!allLoaded && !showAll && cursor.getPosition() == getCount() - 1) {
                    holder.seeMore.setText(R.string.str_more_comment);
                    holder.itemGroup.setVisibility(View.GONE);
                    holder.seeMore.setVisibility(View.VISIBLE);
                } else {
                    holder.itemGroup.setVisibility(View.VISIBLE);
                    holder.seeMore.setVisibility(View.GONE);
                    CacheSpaceComment comment = new CacheSpaceComment(cursor);
                    // The comment and its cursor position are stored on the item group, so onClick
                    // can later read the comment for reply or menu.
                    holder.itemGroup.setTag(R.id.cache_element, comment);
                    holder.itemGroup.setTag(R.id.position, cursor.getPosition());
                    MessageContent messageContent = comment.message_content;
                    if (messageContent != null) {
                        // Text that formats to null hides the text view instead of showing an
                        // empty line.
                        SpannableString span = TextFormatUtil.format(null, messageContent.text_message, mContext);
                        if (span != null) {
                            holder.text.setText(span);
                            holder.text.setVisibility(View.VISIBLE);
                        } else {
                            holder.text.setVisibility(View.GONE);
                        }
                    } else {
                        holder.text.setVisibility(View.GONE);
                    }
                    holder.commentContentView.getPresenter().replyComment(comment);
                    CachePublisher publisher = comment.publisher;
                    if (publisher != null) {
                        holder.avatar.setVisibility(View.VISIBLE);
                        // A missing publisher leaves the avatar's space reserved with INVISIBLE,
                        // so the row layout does not shift.
                        holder.avatar.setCacheUser(new CacheUser(publisher.publisher_id,
                          publisher.publisher_name,
                          publisher.publisher_avatar));
                        holder.name.setText(publisher.publisher_name);
                    } else {
                        holder.avatar.setVisibility(View.INVISIBLE);
                        holder.name.setText("");
                    }
                    String formatTime = "";
                    try {
                        // create_time is parsed as a long; if parsing fails, the stack trace is
                        // printed and the time text stays empty.
                        formatTime = DateUtil.formatTimeAgo(mContext, Long.valueOf(comment.create_time).longValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Resend is reset on every bind because rows are recycled; only failed
                    // comments show it again.
                    holder.resend.setVisibility(View.INVISIBLE);
                    // Status -1 shows a posting label and status 1 a failure label with the resend
                    // button. Any other status shows the relative time.
                    if (comment.getStatus() == -1) {
                        holder.time.setText(mContext.getString(R.string.sp_posting));
                    } else if (comment.getStatus() == 1) {
                        holder.time.setText(mContext.getString(R.string.sp_post_fail));
                        holder.resend.setVisibility(View.VISIBLE);
                        holder.resend.setTag(R.id.cache_element, comment);
                    } else {
                        holder.time.setText(formatTime);
                    }
                    if (comment.getFloor() > 0) {
                        holder.floor.setVisibility(View.VISIBLE);
                        holder.floor.setText(mContext.getString(R.string.floor_number,
                          String.valueOf(comment.getFloor())));
                    } else {
                        holder.floor.setVisibility(View.INVISIBLE);
                    }
                    if (holder.divider != null) {
                        // The divider is hidden under the last cursor row.
                        holder.divider.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
                    }

                    // The report link appears only when the comment text matches ConvertUtil's
                    // report pattern. The comment is tagged on it so onClick can pass it to the
                    // presenter.
                    if (comment.message_content != null
                      && ConvertUtil.isMatchReportRegex(comment.message_content.text_message)) {
                        holder.report.setVisibility(View.VISIBLE);
                        holder.report.setTag(R.id.cache_element, comment);
                    } else {
                        holder.report.setVisibility(View.GONE);
                    }

                    holder.praiseButton.setTag(R.id.id_comment, comment.comment_id);
                    // A comment counts as praised when praised converts to true or equals "1". A
                    // praised comment shows the praised icon and its button stops taking clicks.
                    holder.praiseButton.setImageResource((ConvertUtil.stringToBoolean(comment.praised) || TextUtils.equals(comment.praised, "1"))
                      ? R.drawable.icon_praise
                      : R.drawable.icon_unpraise);
                    holder.praiseButton.setClickable(!ConvertUtil.stringToBoolean(comment.praised) && !TextUtils.equals(comment.praised, "1"));
                    // The praise count is shown only when it is non-empty and parses above zero.
                    // Its color is one of two, chosen by the same praised test.
                    if (!TextUtils.isEmpty(comment.praiseCount) && ConvertUtil.stringToLong(comment.praiseCount) > 0) {
                        holder.praiseCount.setText(comment.praiseCount);
                        holder.praiseCount.setTextColor((ConvertUtil.stringToBoolean(comment.praised) || TextUtils.equals(comment.praised, "1"))
                          ? Color.parseColor("#f45151")
                          : Color.parseColor("#727272"));
                    } else {
                        holder.praiseCount.setText("");
                    }
                    if (comment.publisher == null || TextUtils.isEmpty(comment.publisher.publisher_school)) {
                        holder.school.setVisibility(View.GONE);
                    } else {
                        holder.school.setText(comment.publisher.publisher_school);
                        holder.school.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public boolean showMenu(CacheSpaceComment item, final Integer position) {
            boolean retValue = false;
            if (item != null && item.message_content != null) {
                if (menuDialog == null) {
                    menuDialog = new AdminActionMenu();
                }
                // Attaches the presenter's current space to the comment before it goes into the
                // menu's intent.
                item.setUploadInfo(ActWebViewComment.this.getPresenter().getSpace());
                ArrayList<Integer> stringList = new ArrayList<Integer>();
                if (!TextUtils.isEmpty(item.message_content.text_message))
                    stringList.add(R.string.menu_message_copy);
                if (item.getStatus() == 0
                  && TextUtils.equals(LoochaCookie.getLoochaUserId(), item.publisher.publisher_id)) {
                    stringList.add(R.string.menu_space_comment_delete);
                }
                if (item.getStatus() == 1) {
                    stringList.add(R.string.menu_space_comment_resend);
                    stringList.add(R.string.menu_space_comment_delete);
                }

                EnumSet<AdminAction> actions = AdminActionMenu.fromActions(AdminAction.COMMENT_DELETE,
                  AdminAction.USER_FORBID,
                  AdminAction.ACCOUNT_FORBID,
                  AdminAction.FUNCTION_FORBID);

                if (stringList.size() != 0 || actions != null) {
                    retValue = true;
                    Intent data = new Intent();
                    data.putExtra("cache_element", item);
                    data.putExtra("message_text", item.message_content.text_message);
                    menuDialog.show(mContext, stringList, actions, null, data);
                }
            }
            return retValue;
        }

        @Override
        public void onClick(View v) {
            // Praise passes the comment id tagged in bindView to the presenter.
            if (v.getId() == R.id.id_comment_add_parise) {
                String commentId = (String) v.getTag(R.id.id_comment);
                ActWebViewComment.this.getPresenter().setContent(commentId);
            } else if (v.getId() == R.id.resend) {
                Object object = v.getTag(R.id.cache_element);
                // Resend runs only when the tag holds a CacheComment, which bindView sets only for
                // failed comments.
                if (object instanceof CacheComment) {
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", (CacheComment) object);
                    new ResendSpaceCommentCommand().execute(intent, mContext, null);
                }
            } else {
                CacheSpaceComment item = (CacheSpaceComment) v.getTag(R.id.cache_element);
                if (v.getId() == R.id.id_report) {
                    if (item != null) {
                        // A report shows the progress dialog, then hands the comment to the
                        // presenter.
                        ActWebViewComment.this.showProgressDialog();
                        ActWebViewComment.this.getPresenter().setComment(item);
                    }
                } else {
                    Integer position = (Integer) v.getTag(R.id.position);
                    CachePublisher publisher = item.publisher;
                    // A tap on the user's own comment opens the action menu; a tap on anyone
                    // else's opens a reply in the bottom comment view.
                    if (publisher != null && LoochaCookie.getLoochaUserId().equals(publisher.publisher_id)) {
                        showMenu(item, position);
                    } else if(item!=null){
                        commentView.showReply(ActWebViewComment.this.getPresenter().getSpace(), item);
                    }
                }
            }
        }

    }

    /**
     * Holds one comment row's child views. newView creates it and stores it as the row's tag, and
     * bindView reads it back.
     */
    static final class ViewHolder {
        public View itemGroup;
        public UserAvatarView avatar;
        public TextView floor;
        public TextView time;
        public TextView name;
        public TextView text;
        public CommentContentView commentContentView;
        public View divider;
        public TextView report;
        public TextView school;
        public TextView praiseCount;//赞的人数
        public ImageView praiseButton;
        public TextView resend;
        public TextView seeMore;
    }

}
