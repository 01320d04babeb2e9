/*
 * Shows the comments of one post in a pull-to-refresh RecyclerView and lets the user praise, reply
 * to, report, resend or delete them. The intent's "type_detail" picks the comment kind once: 0 and
 * unknown values use the space-comment tree adapter, 1 and 2 the theme adapter, 3 the topic
 * adapter, and createCommentPresenter and bindCommentList branch on the same value. A single
 * CommentListPresenter is shared by the activity, the AdapterCommentAndRecommend that the
 * RecyclerView displays, and the theme or topic tree adapter. Cursors from the presenter reach the
 * list through showCursor, which turns each row into a comment object, while showComments loads
 * the tree adapter that feeds the hot-comment header. Taps and long presses from rows, adapters
 * and the comment bar end as calls on that presenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CommentListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeCommentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentListService;
import com.teltano.loochadroid.campuscloud.mvp.view.CommentListView;
import com.teltano.loochadroid.campuscloud.ui.adapter.BaseThemeCommentAdapter;
import com.teltano.loochadroid.campuscloud.ui.view.HotCommentRecommendView;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.actions.ResendSpaceCommentCommand;
import com.teltano.loochadroid.ui.adapter.AdapterCommentAndRecommend;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.SpaceCommentPresenter;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.CommentView2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/*
 * 评论和赞详细页
 */
public class ActCommentsDetail extends ActSlidingPullToRefreshRecyclerView<ThemeCommentPresenter<CommentListView>, RecyclerView> implements View.OnClickListener, View.OnLongClickListener, CommentListView, AdapterCommentAndRecommend.CommentActionListener, AdapterCommentAndRecommend.ThemeCommentListener {
    /**
     * Assigned in createPullRefreshView and returned to the base class; its refreshable view is
     * the RecyclerView that every list setting there applies to.
     */
    PullToRefreshRecyclerView refreshView;
    /**
     * The cursor tree adapter chosen by detailType; it is never attached to the RecyclerView
     * itself, it only receives cursors in showComments and is handed to hotRecommendView as its
     * data source.
     */
    ResourceCursorTreeAdapter commentAdapter;
    /**
     * Button that opens an empty comment bar; its clicks reach onClick under R.id.id_new_comment.
     */
    TextView newCommentView;
    /**
     * Header view found inside layout_head_hot_comment; bindCommentList toggles its all-comment
     * section, and each tree adapter repopulates it after its data changes or is invalidated.
     */
    HotCommentRecommendView hotRecommendView;
    /**
     * Comment kind from the "type_detail" extra: 1 and 2 mean theme comments, 3 topic comments, 0
     * and any other value space comments.
     */
    int detailType = 0;
    /**
     * From "can_list_item_click", default true; when false, replies through the recycler adapter
     * are disallowed and space-comment rows get no click listener, though long presses still work.
     */
    boolean canItemClick = true;
    /**
     * Counted by ThemeCommentAdapter as one extra group in front of the comment rows; its
     * countGroups subtracts it back out.
     */
    boolean hasHeaderItem = false;

    /**
     * The adapter the RecyclerView actually displays, with the hot-comment header added as its
     * first item; bindCommentList fills it with comment objects.
     */
    AdapterCommentAndRecommend recyclerAdapter;
    /**
     * Presenter callback; isNeedAddHistoryItem is passed on as the toBottom flag of
     * bindCommentList.
     */
    @Override
    public void showCursor(Cursor data, boolean isNeedAddHistoryItem) {
        bindCommentList(data, isNeedAddHistoryItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Both extras are read before super.onCreate, so any overridden hook the base class calls
        // during its setup already sees the intent's values; without an intent the defaults 0 and
        // true stay.
        if(intent!=null){
            detailType = intent.getIntExtra("type_detail", 0);
            canItemClick = intent.getBooleanExtra("can_list_item_click",true);
        }

        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_comments_detail);

    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Both pull directions are enabled, so pulls from the top and from the bottom both reach
        // the base class's refresh handling.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<RecyclerView> createPullRefreshView() {

        refreshView = (PullToRefreshRecyclerView)findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
        // Vertical and not reversed: items appear top to bottom in adapter order.
        refreshView.getRefreshableView().setLayoutManager(new WrapLinearLayoutManager(this, WrapLinearLayoutManager.VERTICAL,false));
        // Keeps up to five off-screen rows bound before they go back to the shared recycled pool.
        refreshView.getRefreshableView().setItemViewCacheSize(5);
        // Zeroing every animation duration and disabling change animations makes the full
        // notifyDataSetChanged in setCommentLoading rebind rows in place, with no cross-fade.
        refreshView.getRefreshableView().getItemAnimator().setAddDuration(0);
        refreshView.getRefreshableView().getItemAnimator().setChangeDuration(0);
        refreshView.getRefreshableView().getItemAnimator().setMoveDuration(0);
        refreshView.getRefreshableView().getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator)refreshView.getRefreshableView().getItemAnimator()).setSupportsChangeAnimations(false);
        newCommentView = (TextView)findViewById(R.id.id_new_comment);
        newCommentView.setOnClickListener(this);

        setCommentBarTouchDismissView(refreshView.getRefreshableView());


        recyclerAdapter = new AdapterCommentAndRecommend(this);
        recyclerAdapter.setCollapsed(true);


        // Inflated with no parent, so the header's root gets no layout params from a parent; it is
        // then placed as the recycler adapter's first item.
        View headView = getLayoutInflater().inflate(R.layout.layout_head_hot_comment,null);

        hotRecommendView = (HotCommentRecommendView) headView.findViewById(R.id.id_show_recommend);
        recyclerAdapter.addHeader(headView);

        // The one presenter instance shared by the theme and topic adapters and the recycler
        // adapter, and also made the activity's own presenter at the end of this method.
        CommentListPresenter commentListPresenter = new CommentListPresenter();
        // Same mapping bindCommentList uses: 0 and any unknown type fall to the space-comment
        // adapter with all groups shown, 1 and 2 get the theme adapter and 3 the topic adapter,
        // both set expanded.
        if (detailType == 0) {
            // Child layout 0 is passed; SpaceCommentAdapter's getChildrenCursor returns null, so
            // no child view is ever inflated.
            commentAdapter = new SpaceCommentAdapter(this, R.layout.layout_space_message_detail_comment_item, 0);
            ((SpaceCommentAdapter) commentAdapter).setShowAllGroups(true);
        } else if (detailType == 1 || detailType == 2) {
            commentAdapter = new ThemeCommentAdapter(this, commentListPresenter, R.layout.layout_topic_detail_comment_item_group, R.layout.layout_topic_detail_comment_item_child);
            ((ThemeCommentAdapter) commentAdapter).setExpanded(true);
        } else if (detailType == 3) {
            commentAdapter = new TopicCommentAdapter(this, commentListPresenter, R.layout.layout_topic_detail_comment_item_group, R.layout.layout_topic_detail_comment_item_child);
            ((TopicCommentAdapter) commentAdapter).setExpanded(true);
        } else {
            commentAdapter = new SpaceCommentAdapter(this, R.layout.layout_space_message_detail_comment_item, 0);
            ((SpaceCommentAdapter) commentAdapter).setShowAllGroups(true);
        }

        // Only the theme and topic adapters route their clicks and long presses to this activity's
        // onClick and onLongClick; SpaceCommentAdapter is its own listener.
        if (commentAdapter instanceof BaseThemeCommentAdapter) {
            ((BaseThemeCommentAdapter) commentAdapter).setClickListener(this);
            ((BaseThemeCommentAdapter) commentAdapter).setLongClickListener(this);
        }

        recyclerAdapter.setAllowReply(canItemClick);

        recyclerAdapter.setCommentListener(this);
        recyclerAdapter.setThemeCommentListener(this);
        recyclerAdapter.setPresenter(commentListPresenter);
        refreshView.getRefreshableView().setAdapter(recyclerAdapter);
        this.setPresenter(commentListPresenter);

        return refreshView;
    }

    @Override
    public void showComments(Cursor cursor, boolean toBottom) {
        // A null cursor is ignored and the adapter keeps its old one; a new cursor replaces the
        // previous one, which CursorTreeAdapter.changeCursor closes, and hotRecommendView is given
        // the adapter again.
        if (cursor != null) {
            commentAdapter.changeCursor(cursor);
            hotRecommendView.setTreeAdapter(commentAdapter);
        }
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_comments_list;
    }

    /**
     * Copies every cursor row into a comment object and replaces the recycler adapter's items. For
     * a cursor of three rows and detailType 3, three CacheThemeComment objects are built; with a
     * null or empty cursor the all-comment section is hidden and an empty list is still passed to
     * updateItems. The cursor is left after its last row and is not closed here.
     */
    public void bindCommentList(Cursor cursor, boolean toBottom) {
        if (cursor != null && cursor.getCount() > 0) {
            hotRecommendView.setAllCommentVisible(true);
        } else {
            hotRecommendView.setAllCommentVisible(false);

        }
        List<Object> objects = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The per-row type test matches the adapter choice in createPullRefreshView: 1, 2
                // and 3 are read as theme comments, everything else as space comments.
                if (detailType == 1 || detailType == 2 || detailType == 3) {
                    CacheThemeComment item = new CacheThemeComment();
                    item.fromCursor(cursor);
                    objects.add(item);
                } else {
                    CacheSpaceComment item = new CacheSpaceComment();
                    item.fromCursor(cursor);
                    objects.add(item);
                }

            } while (cursor.moveToNext());
        }

        recyclerAdapter.updateItems(objects,toBottom);

    }

    /**
     * True only for type 3; it selects the post presenter in createCommentPresenter and is the
     * only case where CommentPostPresenter enables anonymous posting.
     */
    protected boolean isTopicDetail() {
        return detailType == 3;
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from views wired by the theme and topic adapters and from the new-comment
        // button; any other id does nothing.
        switch (v.getId()) {
            case R.id.id_comment_add_parise:
                // The praise icon carries the comment id as a String under R.id.id_comment; that
                // id goes to the presenter's setDraft.
                String statusId = (String) v.getTag(R.id.id_comment);
                getPresenter().setDraft(statusId);
                break;
            case R.id.id_new_comment:
                // The bar opens for a new top-level comment, and pinComment receives null in place
                // of a comment.
                showCommentBar();
                getPresenter().pinComment(null);
                break;
            case R.id.resend: {
                // Only a CacheComment tag is resent, wrapped in an Intent under "cache_element";
                // any other tag makes the tap a no-op.
                Object data = v.getTag(R.id.cache_element);
                if (data instanceof CacheComment) {
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", (CacheComment) data);
                    new ResendSpaceCommentCommand().execute(intent, this, null);
                }

            }
            break;
            case R.id.id_report: {
                // The report tag is read as a CacheThemeComment; when present, the comment view is
                // hidden before the comment goes to the presenter's likeComment.
                CacheThemeComment time = (CacheThemeComment) v.getTag(R.id.cache_element);
                if (time != null) {
                    hideCommentView();
                    getPresenter().likeComment(time);
                }
            }
            break;
            case R.id.id_floor_view:
                // A floor view tagged with a true R.id.id_expand_floor is an expand-floor button;
                // its plain tag holds the parent comment id and R.id.id_floor the child id, and
                // this branch ends at the break below without reaching the reply code.
                if (ConvertUtil.returnBoolean((Boolean) v.getTag(R.id.id_expand_floor))) {
                    String parentId = (String) v.getTag();
                    String child = (String) v.getTag(R.id.id_floor);
                    if (parentId != null && child != null) {
                        // Only when addExpandedFloor returns true does the label switch to its
                        // loading text and the presenter get the saveDraft request; otherwise the
                        // tap changes nothing.
                        if (((BaseThemeCommentAdapter) commentAdapter).addExpandedFloor(parentId)) {
                            TextView tv = (TextView) v.findViewById(R.id.id_expand_floor);
                            if (tv != null) {
                                // The spinner drawable is stored as the label's own tag; if
                                // absent, the label shows the loading text with no drawable and
                                // nothing is started.
                                com.aviary.android.feather.graphics.AnimatedRotateDrawable progress = (com.aviary.android.feather.graphics.AnimatedRotateDrawable) tv.getTag();
                                // 设置文字加载中显示
                                tv.setText(R.string.id_expanding_floor);
                                tv.setCompoundDrawablesWithIntrinsicBounds(progress, null, null, null);
                                if (progress != null) {
                                    progress.start();
                                }
                            }
                            getPresenter().saveDraft(parentId, child);
                        }
                    }
                    break;
                }
                // Otherwise the tap is a reply: views without a cache element tag are ignored, and
                // the tag is read as a CacheThemeComment.
                Object data = v.getTag(R.id.cache_element);
                if (data == null)
                    break;
                CacheThemeComment item = (CacheThemeComment) data;
                // A comment with an empty create_time gets no reply bar.
                if (!TextUtils.isEmpty(item.create_time)) {

                    // Deleted comments are recognised by their text equalling the localised
                    // "deleted" string; they show a toast and cannot be replied to.
                    if (getResources().getString(R.string.this_comment_is_deleted).equals(item.getCommentText())) {
                        ToastHelper.showToast(this, R.string.this_comment_is_deleted_not_replay, Toast.LENGTH_SHORT);
                        break;
                    }
                    // The replied comment is given to the presenter before the bar opens.
                    getPresenter().showThemeComment(item);
                    showCommentBar();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A comment for which showAdminCommentMenu showed the admin menu gets no other menu, and
        // the long press is reported as handled. Only views without a CacheThemeComment tag
        // return false.
        boolean processed = true;
        Object obj = view.getTag(R.id.cache_element);
        if (obj instanceof CacheThemeComment) {
            // Ownership is granted three ways: the logged-in user id equals the publisher id, the
            // comment reports isMine(), or the user id equals the presenter's lastInput(); owners
            // get a delete entry, everyone else a report entry.
            CacheThemeComment item = (CacheThemeComment) obj;
            if (!getPresenter().showAdminCommentMenu(item)) {
                resetMenu();
                if ((LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(item.publisher.publisher_id)) || item.isMine() || TextUtils.equals(LoochaCookie.getLoochaUserId(), getPresenter().lastInput())) {
                    addMenuItem(R.id.id_delete, getString(R.string.menu_delete_comment_post), item);
                } else {
                    addMenuItem(R.id.id_report, getString(R.string.group_chat_report), item);
                }
                // Status 1 comments also get resend and delete entries, added after the owner or
                // report entry.
                if (item.getStatus() == 1) {
                    addMenuItem(R.id.id_resend_sms, getString(R.string.menu_space_comment_resend), item);
                    addMenuItem(R.id.id_delete, getString(R.string.menu_delete_comment_post), item);
                }
                setMenuTitleRes(R.string.menu_dialog_default_title);
                showMenu();
            }
        } else
            processed = false;
        return processed;
    }

    /**
     * From here to onLoadMore the AdapterCommentAndRecommend callbacks each forward to one
     * presenter call, except onSeeMore and onLoadMore, which do nothing.
     */
    @Override
    public void onSpaceCommentSelected(CacheSpaceComment comment) {
        getPresenter().showComment(comment);
    }

    @Override
    public boolean canReply(CacheComment comment, boolean isSelected) {
        // The answer is whatever updateComment returns for the comment and its selection state;
        // SpaceCommentAdapter.onClick makes the same call with canItemClick in place of
        // isSelected.
        return getPresenter().updateComment(comment, isSelected);
    }

    @Override
    public void onCommentSelected(CacheComment comment) {
        // Same deleteComment call that SpaceCommentAdapter.onClick makes after updateComment
        // agrees.
        getPresenter().deleteComment(comment);
    }

    @Override
    public void onPraiseSelected(String mtcPraise) {
        // Same path as the praise icon in onClick: the comment id goes to setDraft, as it also
        // does for onPraiseComment.
        getPresenter().setDraft(mtcPraise);
    }

    @Override
    public void onSeeMore(int position, boolean this_is_last_one) {

    }

    @Override
    public String getOwnerUserId() {
        // The owner id comes from the presenter's draftText, the same value showCommentMenu
        // accepts as an owner id.
        return getPresenter().draftText();
    }

    @Override
    public void onPraiseComment(String comment) {
        getPresenter().setDraft(comment);
    }

    @Override
    public void onReportComment(CacheThemeComment t) {
        // Same likeComment call the report tag in onClick makes, but without hiding the comment
        // view first.
        getPresenter().likeComment(t);
    }

    @Override
    public void onReplyComment(CacheThemeComment t) {
        // Unlike the tap in onClick, this neither checks for deleted text nor opens the comment
        // bar.
        getPresenter().showThemeComment(t);
    }

    @Override
    public void onExpandFloor(String comment, String child) {
        // Same request the floor button in onClick sends, without the addExpandedFloor check or
        // the loading label.
        getPresenter().saveDraft(comment, child);
    }

    @Override
    public String getCurrentUserId() {
        // Same lastInput value that onLongClick accepts as an owner id.
        return getPresenter().lastInput();
    }

    @Override
    public boolean isCommentBlocked(CacheThemeComment comment) {
        // Answers with the same showAdminCommentMenu call onLongClick uses to decide whether the
        // admin menu took the press.
        return getPresenter().showAdminCommentMenu(comment);
    }

    @Override
    public void onLoadMore(int position, boolean this_is_last_one) {

    }

    /**
     * Caches the child views of one space-comment group row; newGroupView creates it once per
     * inflated view and stores it as the view's tag, and bindGroupView reads it back.
     */
    static final class CommentViewHolder {
        View itemContainer;
        TextView timeText;
        TextView floorText;
        TextView nameText;
        UserAvatarView avatarView;
        TextView contentText;
        CommentContentView contentView;
        View dividerView;
        TextView reportText;
        public TextView schoolText;
        public TextView praiseCountText;
        public ImageView praiseIcon;
        public TextView resendText;
        public TextView seeMoreText;
    }

    @Override
    public void showThemeComment(CacheSpaceBase spaceBase, CacheThemeComment reply){
        // Presenter callback that hands the post and the reply target on to the base class's
        // showCommentReply.
        super.showCommentReply(spaceBase,reply);
    }

    @Override
    public void setCommentLoading(String commentId, boolean updated) {
        // Only the recycler adapter is touched: the comment leaves its expanded set, its floor is
        // marked expanded, and a full rebind redraws the rows. Before createPullRefreshView has
        // built the adapter the call is ignored.
        if (recyclerAdapter != null) {
            recyclerAdapter.removeExpandedComment(commentId);
            recyclerAdapter.setFloorExpanded(commentId, true);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Theme and topic pages (types 1 to 3) post through CommentPostPresenter; space pages use an
     * anonymous SpaceCommentPresenter that only adjusts buildComment.
     */
    @Override
    protected com.teltano.mvp.presenter.CommentPresenter createCommentPresenter() {
        // The page's comment bar shows from the start: a comment written before a tap on Comment
        // goes to the page's post, whose upload info the page's presenter gives it.
        if(isTopicDetail() || detailType == 1 || detailType == 2) {
            return new CommentPostPresenter();
        } else {
            return new SpaceCommentPresenter<Context, CommentView2>() {
                @Override
                protected CacheComment buildComment() {
                    // The cast further down relies on super.buildComment returning a
                    // CacheSpaceComment.
                    CacheComment comment = super.buildComment();
                    if (spaceBase == null) {
                        ActCommentsDetail.this.getPresenter().showComment(comment);
                        // The comment takes the kind the page lists (CommentListPresenter's _type).
                        ((CacheSpaceComment) comment).type = getIntent().getIntExtra("comment_id", 0);
                    }
                    return comment;
                }
            };
        }
    }

    /**
     * Comment-bar presenter for theme and topic pages: it builds CacheThemeComment objects and
     * decides which parts of a message are sent.
     */
    class CommentPostPresenter extends SpaceCommentPresenter<Context, CommentView2> {

        @Override
        protected void onInitAttachments() {
            // The emotion panel, voice and photo buttons and function panel are offered on every
            // such page; the anonymous switch is enabled only on topic pages.
            getView().showEmotionPanel();
            getView().showButtons(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO);
            getView().showFunctionPanel();
            getView().setAnonymousEnabled(isTopicDetail());
        }

        @Override
        protected CacheComment buildComment() {
            CacheThemeComment result = new CacheThemeComment(spaceBase);
            if (spaceBase == null) {
                ActCommentsDetail.this.getPresenter().showComment(result);
            }
            // A reply records the replied comment's id as repCommentId; a new top-level comment
            // leaves it unset.
            if (replyComment != null) {
                result.repCommentId = replyComment.comment_id;
            }
            // The view's anonymous switch is sent as the string "1" or "0".
            result.anonymous = getView().isAnonymous() ? "1" : "0";
            return result;
        }

        /**
         * Collects the parts of one message in a fixed order: trimmed text, audio, cached files,
         * the pending file, then a reply mention. For the text " hi " with no audio or files,
         * replying to a floor 7 comment by publisher p, the list is "hi" followed by a type 20
         * MContent whose item is p and whose object data is UserEntity(p, "7").
         */
        @Override
        protected List<Object> buildSendItems(String audioMessage, String textMessage) {
            List<Object> result = new ArrayList<>();
            // Emptiness is checked before trimming, so text of only spaces is added as an empty
            // string.
            if (!TextUtils.isEmpty(textMessage)) {
                result.add(textMessage.trim());
            }
            if (!TextUtils.isEmpty(audioMessage)) {
                MContent audioContent = new MContent();
                // The audio message travels in an MContent of type 12.
                audioContent.setType(String.valueOf(12));
                audioContent.setMessage(audioMessage);
                result.add(audioContent);
            }
            // Cached files come before the pending file, so the pending file, when there is one,
            // is the last attachment.
            result.addAll(getCachedFiles());
            if (getPendingFile() != null) {
                result.add(getPendingFile());
            }
            if (replyComment != null) {
                MContent content = new MContent();
                content.setType(String.valueOf(20));
                content.setItem(replyComment.publisher.publisher_id);
                content.setObject_data(new UserEntity(replyComment.publisher.publisher_id, String.valueOf(replyComment.getFloor())));
                result.add(content);
            }
            return result;
        }
    }

    class SpaceCommentAdapter extends ResourceCursorTreeAdapter implements View.OnClickListener, View.OnLongClickListener {
        protected com.teltano.loochadroid.ui.dialog.AdminActionMenu actionDialog;
        /**
         * Used only when showAllGroups is false: at most groupLimit groups are counted, and
         * hasMoreGroup with hideMoreGroup decides whether the last counted group is drawn as a
         * "more" row.
         */
        int groupLimit = 2;
        int childLimit = 5;
        boolean hasMoreGroup = false;
        boolean showAllGroups = false;
        boolean hideMoreGroup = false;
        private int paddingLeftRight;
        /**
         * The two group view types returned by getGroupType; getGroupTypeCount reports two to
         * match.
         */
        public int groupTypeNormal = 0;
        public int groupTypeMore = 1;

        public void setShowAllGroups(boolean showAllGroups) {
            this.showAllGroups = showAllGroups;
        }

        protected Context context;

        public SpaceCommentAdapter(Context context, int groupLayout, int childLayout) {
            // Starts with no cursor; showComments supplies one through changeCursor.
            super(context, null, groupLayout, childLayout);
            this.context = context;
            // Reapplied after each background change in bindGroupView, since a new background can
            // bring its own padding.
            paddingLeftRight =  context.getResources().getDimensionPixelSize(R.dimen.comment_padding_leftright);
        }

        @Override
        public void notifyDataSetChanged() {
            // Every data change also repopulates the hot-comment header from this adapter.
            super.notifyDataSetChanged();

            hotRecommendView.populateAllComments();

        }

        @Override
        protected Cursor getChildrenCursor(Cursor cursor) {
            // Returning null leaves every group without children, so only group rows are drawn and
            // bindChildView has nothing to do.
            return null;
        }

        @Override
        public int getGroupCount() {
            // With showAllGroups true the cursor count is used as is. Otherwise, with groupLimit
            // 2: 5 rows give 2 and hasMoreGroup false; 2 rows give 2 and false; 1 row gives 1 and
            // true; 0 rows give 1 while hideMoreGroup is false, an extra row for the "more" view.
            int size;
            if (showAllGroups) {
                size = super.getGroupCount();
            } else {
                size = super.getGroupCount();
                if (size > groupLimit) {
                    hasMoreGroup = false;
                    size = groupLimit;
                } else if (size == 2 && (groupLimit == 2)) {
                    hasMoreGroup = false;
                } else {
                    hasMoreGroup = true;
                    if (hideMoreGroup == false && size < 1) {
                        size++;
                    }
                }
            }

            return size;
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {

            int viewType = groupTypeNormal;
            // The last counted group becomes the "more" row unless all groups are shown or
            // hideMoreGroup and hasMoreGroup are both set. With 5 rows and groupLimit 2, position
            // 1 is the last group and hasMoreGroup is false, so the second row becomes a "more"
            // row.
            if ((groupPosition == getGroupCount() - 1) && showAllGroups == false) {
                if ((hideMoreGroup == true) && hasMoreGroup) {
                    viewType = groupTypeNormal;
                } else {
                    viewType = groupTypeMore;
                }
            }
            return viewType;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            int groupViewType = getGroupType(groupPosition);
            // A "more" row is inflated fresh on every call with no cursor, keeping its default
            // see-more state, so it is never rebound from a reused view.
            if (groupViewType == groupTypeMore) {
                convertView = newGroupView(context, null, false, parent);
            } else {
                convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            }
            return convertView;
        }

        @Override
        public View newGroupView(Context context,
                                 Cursor cursor, boolean isExpanded, ViewGroup parent) {

            // The holder stays on the view, so the lookups and wiring below run once per inflated
            // view, not on every bind.
            View v = super.newGroupView(context, cursor, isExpanded, parent);
            CommentViewHolder holder = (CommentViewHolder) v.getTag();
            if (holder == null) {
                holder = new CommentViewHolder();
                v.setTag(holder);
                holder.itemContainer = v.findViewById(R.id.id_space_comment_item_group);
                holder.avatarView = (UserAvatarView) v.findViewById(R.id.id_space_comment_item_avatar);
                holder.avatarView.setUseNotRecycler(true);
                holder.floorText = (TextView) v.findViewById(R.id.id_space_comment_item_floor);
                holder.timeText = (TextView) v.findViewById(R.id.id_space_comment_item_time);
                holder.nameText = (TextView) v.findViewById(R.id.id_space_comment_item_name);
                holder.contentText = (TextView) v.findViewById(R.id.id_text);
                holder.contentView = (CommentContentView) v.findViewById(R.id.id_comment_content_view);
                holder.contentView.setNotRecycle(true);
                // Each new row's content-view presenter joins the page presenter as a
                // sub-presenter.
                getPresenter().addSubPresenter(holder.contentView.getPresenter());
                holder.dividerView = v.findViewById(R.id.id_divider);
                holder.reportText = (TextView) v.findViewById(R.id.id_report);
                holder.reportText.setOnClickListener(this);
                holder.schoolText = (TextView) v.findViewById(R.id.id_school);
                holder.praiseCountText = (TextView) v.findViewById(R.id.id_comment_parise_count);
                holder.resendText = (TextView) v.findViewById(R.id.resend);
                holder.praiseIcon = (ImageView) v.findViewById(R.id.id_comment_add_parise);

                holder.praiseIcon.setOnClickListener(this);

                holder.resendText.setOnClickListener(this);
                holder.seeMoreText = (TextView) v.findViewById(R.id.id_see_more);

               if(canItemClick){
                   holder.itemContainer.setOnClickListener(this);
               }
                holder.itemContainer.setOnLongClickListener(this);

                holder.seeMoreText.setText(R.string.str_more_comment);
                // New rows start as see-more rows; bindGroupView switches them to comment display.
                holder.itemContainer.setVisibility(View.GONE);
                holder.seeMoreText.setVisibility(View.VISIBLE);
            }
            return v;
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor,
                                     boolean isExpanded) {
            CommentViewHolder holder = (CommentViewHolder) view.getTag();
            if (holder != null) {
                // Shows the comment unless this is the last group while neither hasMoreGroup nor
                // showAllGroups is set, in which case the row is left as a see-more row.
                if (hasMoreGroup || showAllGroups || cursor.getPosition() != getGroupCount() - 1) {
                    holder.itemContainer.setVisibility(View.VISIBLE);
                    holder.seeMoreText.setVisibility(View.GONE);
                    CacheSpaceComment comment = new CacheSpaceComment();
                    comment.fromCursor(cursor);
                    MessageContent info = comment.message_content;
                    if (info != null) {
                        String contentText = comment.getCommentText();
                        SpannableString text = TextFormatUtil.format(null, Build.VERSION.SDK_INT < Build.VERSION_CODES.M && contentText != null ? contentText.replaceAll("\\]\\[", "\\]\u200b\\[") : contentText, context);
                        if (text != null) {
                            holder.contentText.setText(text);
                            holder.contentText.setVisibility(View.VISIBLE);
                        } else {
                            holder.contentText.setVisibility(View.GONE);
                        }
                        // Rows replying to the logged-in user get the reply background, others the
                        // normal one.
                        if (TextUtils.equals(info.repliedUserId, LoochaCookie.getLoochaUserId())) {
                            holder.itemContainer.setBackgroundResource(R.drawable.bg_common_reply_item);
                        } else {
                            holder.itemContainer.setBackgroundResource(R.drawable.bg_common_item);
                        }
                        holder.itemContainer.setPadding(paddingLeftRight,0,paddingLeftRight,0);

                        // The report link is shown only for text matching ConvertUtil's report
                        // pattern, and it carries the comment for onClick.
                        if (ConvertUtil.isMatchReportRegex(comment.message_content.text_message)) {
                            holder.reportText.setVisibility(View.VISIBLE);
                            holder.reportText.setTag(R.id.cache_element, comment);
                        } else {
                            holder.reportText.setVisibility(View.GONE);
                        }
                    }
                    holder.contentView.getPresenter().replyComment(comment);
                    String timeString = "";
                    CachePublisher publisher = comment.publisher;
                    if (publisher != null) {
                        holder.avatarView.setCacheUser(publisher.getCacheUser());
                        holder.nameText.setText(publisher.getCacheUser().getDisplayName());
                    }
                    try {
                        // create_time is parsed as a Long; a value that fails to parse has its
                        // stack trace printed and leaves the time text empty.
                        timeString = DateUtil.formatTimeAgo(context, Long.valueOf(comment.create_time));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reset on every bind because rows are reused; status -1 shows the posting
                    // text, 1 the failure text with a visible resend button tagged with the
                    // comment, and any other status the relative time.
                    holder.resendText.setVisibility(View.INVISIBLE);
                    if (comment.getStatus() == -1) {
                        holder.timeText.setText(context.getString(R.string.sp_posting));
                    } else if (comment.getStatus() == 1) {
                        holder.timeText.setText(context.getString(R.string.sp_post_fail));
                        holder.resendText.setVisibility(View.VISIBLE);
                        holder.resendText.setTag(R.id.cache_element, comment);
                    } else {
                        holder.timeText.setText(timeString);
                    }

                    // Floor numbers above 0 are shown; otherwise the label stays INVISIBLE so it
                    // keeps its space in the layout.
                    if (comment.getFloor() > 0) {
                        holder.floorText.setVisibility(View.VISIBLE);
                        holder.floorText.setText(context.getString(R.string.floor_number, String.valueOf(comment.getFloor())));
                    } else {
                        holder.floorText.setVisibility(View.INVISIBLE);
                    }
                    if (holder.dividerView != null) {
                        // The last cursor row gets no divider under it.
                        holder.dividerView.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
                    }
                    // These tags are what onClick, onLongClick and showCommentMenu read back: the
                    // comment, its cursor position, and the comment id on the praise icon.
                    holder.itemContainer.setTag(R.id.cache_element, comment);
                    holder.itemContainer.setTag(R.id.position, Integer.valueOf(cursor.getPosition()));
                    holder.praiseIcon.setTag(R.id.id_comment, (comment).comment_id);
                    // A comment counts as praised when praised converts to true or equals "1"; a
                    // praised icon is not clickable, so the row cannot praise it twice.
                    holder.praiseIcon.setImageResource(ConvertUtil.stringToBoolean(comment.praised) || TextUtils.equals(comment.praised, "1")?R.drawable.icon_praise:R.drawable.icon_unpraise);
                    holder.praiseIcon.setClickable(!(ConvertUtil.stringToBoolean(comment.praised) || TextUtils.equals(comment.praised, "1")));

                    // The count is shown only when it parses above zero, in one colour when
                    // praised and another otherwise; else the text is cleared and the colour stays
                    // as the last bind left it.
                    if(!TextUtils.isEmpty(comment.praiseCount) && ConvertUtil.stringToLong(comment.praiseCount)>0){
                        holder.praiseCountText.setText(comment.praiseCount);
                        if(ConvertUtil.stringToBoolean(comment.praised) || TextUtils.equals(comment.praised, "1")){
                            holder.praiseCountText.setTextColor(Color.parseColor("#f45151"));
                        }else{
                            holder.praiseCountText.setTextColor(Color.parseColor("#727272"));
                        }
                    }else{
                        holder.praiseCountText.setText("");
                    }

                    // The school label shows only when the publisher has a non-empty school.
                    if(comment.publisher!=null &&!TextUtils.isEmpty(comment.publisher.publisher_school)){
                        holder.schoolText.setText(comment.publisher.publisher_school);
                        holder.schoolText.setVisibility(View.VISIBLE);
                    }else{
                        holder.schoolText.setVisibility(View.GONE);
                    }

                } else {
                    holder.itemContainer.setVisibility(View.GONE);
                    holder.seeMoreText.setText(R.string.str_more_comment);
                    holder.seeMoreText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor,
                                     boolean isLastChild) {

        }

        @Override
        public void onClick(View v) {
            // Any tap while logged out opens the login page instead of acting.
            if (LoochaCookie.isLoggedIn() == false) {
                CampusActivityManager.startLoginPage(context);
            } else if (v.getId() == R.id.id_comment_add_parise) {
                String statusId = (String) v.getTag(R.id.id_comment);
                getPresenter().setDraft(statusId);
            } else if (v.getId() == R.id.resend) {
                Object data = v.getTag(R.id.cache_element);
                if (data instanceof CacheComment) {
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", (CacheComment) data);
                    new ResendSpaceCommentCommand().execute(intent, context, null);
                }

            } else {
                // The remaining taps are the report link or the row itself, both tagged with the
                // comment.
                CacheSpaceComment comment = (CacheSpaceComment) v.getTag(R.id.cache_element);
                if (v.getId() == R.id.id_report) {
                    if (comment != null) {
                        hideCommentView();
                        Intent intent = new Intent();
                        // The comment goes to the presenter before the report action receives it
                        // under "cache_element".
                        getPresenter().showComment(comment);
                        intent.putExtra("cache_element", comment);
                        new CommentReportAction().handleIntent(intent, context, null);
                    }
                } else {
                    // Tapping one's own comment opens the comment menu; tapping someone else's
                    // asks updateComment with canItemClick and deletes through deleteComment only
                    // when it returns true.
                    Integer position = (Integer) v.getTag(R.id.position);
                    CachePublisher cachePublisher = comment.publisher;
                    if (cachePublisher != null && LoochaCookie.getLoochaUserId().equals(cachePublisher.publisher_id)) {
                        if (actionDialog == null) {
                            actionDialog = new AdminActionMenu();
                        }
                        showCommentMenu(comment, position);
                    } else if (comment != null) {
                        if (getPresenter().updateComment(comment, canItemClick))
                            getPresenter().deleteComment(comment);

                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (actionDialog == null) {
                actionDialog = new AdminActionMenu();
            }
            // The long press counts as handled only when showCommentMenu actually opened a menu.
            return showCommentMenu((CacheSpaceComment) view.getTag(R.id.cache_element), (Integer) view.getTag(R.id.position));
        }

        /**
         * Builds and shows the action menu for one space comment and returns whether it opened.
         * For a sent own comment with text the list is copy then delete; for another user's
         * comment copy then report; a failed comment (status 1) adds resend and delete at the end.
         * A null comment or one without message content opens nothing.
         */
        public boolean showCommentMenu(CacheSpaceComment comment, Integer position) {
            boolean ret = false;

            if (comment != null && comment.message_content != null) {
                if (actionDialog == null) {
                    actionDialog = new AdminActionMenu();
                }
                getPresenter().showComment(comment);

                ArrayList<Integer> menuList = new ArrayList<Integer>();

                if (!TextUtils.isEmpty(comment.message_content.text_message)) {
                    menuList.add(R.string.menu_message_copy);
                }
                // The presenter's draftText counts as an owner id for delete, alongside the
                // publisher id.
                String tempId = getPresenter().draftText();
                String publisherId = comment.publisher != null ? comment.publisher.publisher_id : null;
                if (comment.getStatus() == 0) {
                    if (TextUtils.equals(LoochaCookie.getLoochaUserId(), publisherId) || TextUtils.equals(LoochaCookie.getLoochaUserId(), tempId)) {
                        menuList.add(R.string.menu_space_comment_delete);
                    }
                }
                if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), publisherId)) {
                    menuList.add(R.string.group_chat_report);
                }
                if (comment.getStatus() == 1) {
                    menuList.add(R.string.menu_space_comment_resend);
                    menuList.add(R.string.menu_space_comment_delete);

                }
                // The admin actions are passed every time; the menu opens when menuList is
                // non-empty or fromActions returns a set.
                EnumSet<AdminAction> adminActionEnumSet = AdminActionMenu.fromActions(AdminAction.COMMENT_DELETE, AdminAction.USER_FORBID,
                        AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);

                if (menuList.size() != 0 || adminActionEnumSet != null) {
                    ret = true;
                    // The dialog receives the comment, its id, the message type from spaceInfo and
                    // its text as intent extras.
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", comment);
                    intent.putExtra("message_id", comment.comment_id);
                    intent.putExtra("message_type", comment.spaceInfo.messageType);
                    intent.putExtra("message_text", comment.message_content.text_message);
                    actionDialog.showMenu(context, menuList, adminActionEnumSet, null, intent);
                }
            }
            return ret;
        }

    }

    /**
     * Topic-comment tree adapter that shows a page of groups and ends with a see-more row while
     * more remain. It reads base-class fields: expanded, visibleGroupCount, pageStep, allLoaded,
     * showDivider, and the group types mode and state, where state marks the see-more row.
     */
    class TopicCommentAdapter extends BaseThemeCommentAdapter<CacheThemeComment> {
        int expandLimit = 0;

        public TopicCommentAdapter(Context context, IPresenter presenter, int groupLayout, int childLayout) {
            super(context, presenter, groupLayout, childLayout);
        }

        @Override
        public void notifyDataSetInvalidated() {
            // Every invalidation, including the one from the see-more button, repopulates the
            // hot-comment header.
            super.notifyDataSetInvalidated();

            hotRecommendView.populateAllComments();

        }

        @Override
        protected CacheThemeComment createComment() {
            return new CacheThemeComment();
        }

        @Override
        protected Cursor queryReplies(CacheThemeComment comment, boolean replyDeleted) {
            // Replies are read from TopicCommentListService's cached comments, with replyDeleted
            // passed through.
            return ProcessorFactory.getProcessor(TopicCommentListService.class).queryCachedComments(comment, replyDeleted);
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {

            int viewType = mode;
            // When not expanded, the last counted group becomes the state (see-more) row unless
            // showDivider and allLoaded are both true; all other groups use mode.
            if (!expanded && (groupPosition == getGroupCount() - 1)) {
                if ((showDivider == true) && allLoaded == true) {
                    viewType = mode;
                } else {
                    viewType = state;
                }
            } else {
                viewType = mode;
            }
            return viewType;
        }

        @Override
        public int getGroupCount() {
            // Example with visibleGroupCount 2, not expanded: 5 groups give 2 with allLoaded
            // false; 2 give 2 with allLoaded false; 1 gives 1 with allLoaded true; 0 give 1 while
            // showDivider is false. When expanded, the full count is returned and allLoaded is
            // left as it was.
            int size = super.getGroupCount();

            if (expanded == false) {
                if (size > visibleGroupCount) {
                    size = visibleGroupCount;
                    allLoaded = false;
                } else if (size == 2 && (visibleGroupCount == 2)) {
                    allLoaded = false;
                } else {
                    allLoaded = true;
                    if ((showDivider == false) && size < 1) {
                        size++;
                    }
                }
            }
            return size;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int result = 0;
            int groupType = getGroupType(groupPosition);
            // The see-more row has no children, and while groups are cut off, the last counted
            // group's replies are hidden too.
            if (groupType != state) {
                int childCount = super.getChildrenCount(groupPosition);
                if (allLoaded || expanded || (groupPosition != getGroupCount() - 1)) {
                    result = childCount;
                }
            }
            return result;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            int groupViewType = getGroupType(groupPosition);
            if (groupViewType == state) {
                // The see-more row is built only when there is no view to reuse, so its listener
                // is attached once per view.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_topic_detail_comment_item_group, null);
                    View itemGroup = convertView.findViewById(R.id.id_space_comment_item_group);
                    TextView seeMoreView = (TextView) convertView.findViewById(R.id.id_see_more);
                    seeMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap shows pageStep more groups, and getGroupCount is recomputed
                            // after the increase: with 7 groups, 2 visible and a step of 3 it
                            // returns 5, allLoaded stays false and the list is invalidated to show
                            // 5; once visibleGroupCount passes the real count or allLoaded is set,
                            // the click goes on to clickListener instead.
                            visibleGroupCount += pageStep;// 每点击一次更多，变增加pageStep条数据
                            if (visibleGroupCount > getGroupCount() || allLoaded) {
                                clickListener.onClick(view);
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    });
                    itemGroup.setVisibility(View.GONE);
                    seeMoreView.setVisibility(View.VISIBLE);
                }
            } else {
                convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            }
            return convertView;
        }

    }

    /**
     * Theme-comment tree adapter with the same paging and see-more row as TopicCommentAdapter,
     * plus room for an optional header group counted through hasHeaderItem.
     */
    class ThemeCommentAdapter extends BaseThemeCommentAdapter<CacheThemeComment> {
        private int expandLimit = 0;

        public ThemeCommentAdapter(Context context, IPresenter presenter, int groupLayout, int childLayout) {
            super(context, presenter, groupLayout, childLayout);
        }

        @Override
        protected CacheThemeComment createComment() {
            return new CacheThemeComment();
        }

        @Override
        public void notifyDataSetInvalidated() {
            // Every invalidation also repopulates the hot-comment header from this adapter.
            super.notifyDataSetInvalidated();
            hotRecommendView.populateAllComments();
        }

        @Override
        protected Cursor queryReplies(CacheThemeComment comment, boolean replyDeleted) {
            return ProcessorFactory.getProcessor(TopicCommentListService.class).queryCachedComments(comment, replyDeleted);
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {

            int viewType = mode;
            if (!expanded && (groupPosition == getGroupCount() - 1)) {
                if ((showDivider == true) && allLoaded == true) {
                    viewType = mode;
                } else {
                    viewType = state;
                }
            } else {
                viewType = mode;
            }
            return viewType;
        }

        @Override
        public int getGroupCount() {
            // Example with hasHeaderItem true, not expanded, visibleGroupCount 2: 5 rows count as
            // 6, above 2, so 3 groups (header plus 2) are returned and allLoaded becomes false.
            // Expanded, the same rows give 6.
            int size = 0;

            if (expanded == false) {
                size = super.getGroupCount();
                if (hasHeaderItem) {
                    size++;
                }
                if (size > visibleGroupCount) {
                    if (hasHeaderItem) {
                        size = visibleGroupCount + 1;
                    } else {
                        size = visibleGroupCount;
                    }
                    allLoaded = false;
                } else if (size == 2 && (visibleGroupCount == 2)) {
                    allLoaded = false;
                } else {
                    allLoaded = true;
                    if ((showDivider == false) && size < 1) {
                        size++;
                    }
                }
            } else {
                size = super.getGroupCount();
                if (hasHeaderItem) {
                    size++;
                }
            }
            return size;
        }

        @Override
        protected int countGroups() {
            // Gives the comment groups without the header, based on the capped count: 3 counted
            // groups with a header give 2.
            int realGroups = getGroupCount();
            if (hasHeaderItem) {
                return realGroups - 1;
            } else {
                return realGroups;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int result = 0;
            int groupType = getGroupType(groupPosition);
            if (groupType != state) {
                // Reads as allLoaded, or expanded, or ((no header or not the second-to-last group)
                // and not the last group): while groups are cut off, the last group's replies are
                // hidden, and with a header also those of the group before it.
                if (allLoaded || expanded || (!hasHeaderItem || groupPosition != getGroupCount() - 2) && groupPosition != getGroupCount() - 1) {
                    result = super.getChildrenCount(groupPosition);
                }
            }
            return result;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            int groupViewType = getGroupType(groupPosition);
            if (groupViewType == state) {
                // Built only when there is no view to reuse, so the see-more listener is attached
                // once per view.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_topic_detail_comment_item_group, null);
                    View itemGroup = convertView.findViewById(R.id.id_space_comment_item_group);
                    TextView seeMoreView = (TextView) convertView.findViewById(R.id.id_see_more);
                    seeMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same paging as TopicCommentAdapter, except that getGroupCount,
                            // recomputed after the step is added, here also counts any header
                            // group.
                            visibleGroupCount += pageStep;// 每点击一次更多，变增加pageStep条数据

                            if (visibleGroupCount > getGroupCount() || allLoaded) {
                                clickListener.onClick(view);
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    });
                    itemGroup.setVisibility(View.GONE);
                    seeMoreView.setVisibility(View.VISIBLE);
                }
            } else {
                convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            }
            return convertView;
        }

    }
}
