/*
 * Drives one RecyclerView that shows a post's comments first and recommended posts after them,
 * using the header/footer base class for the outer rows. Data positions run in this order: the
 * comment list `items`, then one "see more comments" row, then one recommendation title row, then
 * the `messages` list. getDataCount2, getViewType and getItem all rely on that same arithmetic, so
 * any change to the layout must be made in all three. Theme comments also show nested child
 * comments, read from a database cursor into reused child views. Clicks and long presses go back
 * out through CommentActionListener, ThemeCommentListener, the recommend listener, or menus opened
 * on the hosting activity, which the code casts to ActSlidingBase or ActSlidingFrame.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.graphics.AnimatedRotateDrawable;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.AdvertGDTNativeView;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.actions.ResendSpaceCommentCommand;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.FloorLayout;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.ui.view.MainPageRecommendView;
import com.teltano.loochadroid.ui.view.NineGridView;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.AudioMessageController;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.IPresenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 空间详情评论和空间详情推荐列表，据此适配器
 */
public class AdapterCommentAndRecommend extends HeaderFooterAdapter implements MusicService.MusicStateChangeListener,
        InterceptableRelativeLayout.InterceptListener {
    /**
     * When true, getDataCount2 reports only the comment rows. The see-more row, the title row and
     * every recommended message drop out of the list.
     */
    protected boolean collapsed = false;

    /**
     * Only stores the flag and triggers no redraw. The caller must call refreshData, or another
     * method that redraws, before the row count changes on screen.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Combined with expanded, this hides the see-more row and the divider of the last comment once
     * every comment has been shown.
     */
    protected boolean footerHidden = false;
    /**
     * Passed back to onSeeMore/onLoadMore together with pageSize, and read by bindSpaceComment to
     * decide whether the see-more row and the last divider stay visible.
     */
    public boolean expanded = false;
    /**
     * Read only when a type-1 ItemViewHolder is built, to decide whether tapping a comment
     * replies. Holders that already exist keep the value they were created with.
     */
    public boolean allowReply = true;
    /**
     * Passed unchanged to the load-more callbacks when the see-more row is tapped.
     */
    public int pageSize = 3;
    private AdapterRecommendInfo.OnMessageActionListener recommendListener;
    private CommentActionListener commentListener;
    private ThemeCommentListener themeCommentListener;
    protected AdminActionMenu actionMenuDialog;
    /**
     * Latest player state from onStateChanged. It is handed to each audio controller on bind, so
     * audio rows show whether their file is the one playing.
     */
    protected MusicService.State musicState;
    protected MusicService.Locale musicLocale;
    protected CacheFile cacheFile;
    /**
     * Comment rows, each a CacheSpaceComment or a CacheThemeComment. They occupy data positions 0
     * to size-1, ahead of the see-more row.
     */
    List<Object> items;
    /**
     * Recommended messages. They sit after the comments, the see-more row and the title row, so
     * the first message is at data position items.size() + 2.
     */
    List<CacheSpeakMessage> messages;

    /**
     * Ids of parent comments whose hidden child floors are currently being loaded. While an id is
     * here, the expand row shows a spinning "expanding" state, and further taps on it do not issue
     * another request.
     */
    private Set<String> expandedCommentIds = new HashSet<String>();
    /**
     * Per parent comment id, whether all child comments are shown. A missing entry or false caps
     * the children at four rows, one of which becomes the expand row.
     */
    private Map<String, Boolean> floorExpandStates = new HashMap<>();

    /**
     * Callbacks for theme-comment rows. isCommentBlocked gates the long-press menu, and
     * getCurrentUserId is compared with the logged-in user to decide whether delete is offered.
     */
    public interface ThemeCommentListener {
        public void onReportComment(CacheThemeComment comment);

        public void onExpandFloor(String communityId, String originId);

        public void onLoadMore(int pageSize, boolean expanded);

        public void onReplyComment(CacheThemeComment comment);

        public void onPraiseComment(String id);

        public boolean isCommentBlocked(CacheThemeComment themeComment);

        public String getCurrentUserId();
    }

    /**
     * Returns true only when the id was not already present. The floor click handler depends on
     * this: it starts the spinner and calls onExpandFloor only on a true result, so repeated taps
     * during a load are ignored.
     */
    public boolean addExpandedComment(String topicCommentId) {
        boolean result = false;
        if (!expandedCommentIds.contains(topicCommentId)) {
            expandedCommentIds.add(topicCommentId);
            result = true;
        }
        return result;
    }

    /**
     * Clears the loading mark for a parent comment so its expand row can be tapped again. Returns
     * false if the id was not marked.
     */
    public boolean removeExpandedComment(String topicCommentId) {
        return expandedCommentIds.remove(topicCommentId);
    }

    /**
     * Both lists start empty, so before any update the list shows only the see-more row and a
     * title row, which stays hidden while messages is empty (unless collapsed).
     */
    public AdapterCommentAndRecommend(Context context) {
        this.context = context;
        items = new ArrayList<Object>();
        messages = new ArrayList<CacheSpeakMessage>();
    }

    public void setRecommendListener(AdapterRecommendInfo.OnMessageActionListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    public void setCommentListener(CommentActionListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setThemeCommentListener(ThemeCommentListener listener) {
        themeCommentListener = listener;
    }

    /**
     * Collects the presenters of comment media views as sub-presenters. It is read when holders
     * are created and again on each child-comment bind.
     */
    IPresenter presenter;

    /**
     * Must be called before the list creates its first type-1 holders. The ItemViewHolder
     * constructor registers comment media presenters only if this is already set.
     */
    public void setPresenter(IPresenter presenter) {
        this.presenter = presenter;
    }

    public void setAllowReply(boolean allowReply) {
        this.allowReply = allowReply;
    }

    public void setFooterHidden(boolean footerHidden) {
        this.footerHidden = footerHidden;
    }

    /**
     * The recommended messages are reloading while refreshing is true; when it ends the list is
     * redrawn with what the reload brought.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            refreshData();
        }
    }

    /**
     * A replace clears the list, copies the new items (a null list leaves it empty) and redraws
     * everything. An append adds them at the end and announces only the inserted range. A null or
     * empty append does nothing.
     */
    public void updateItems(List<Object> items, boolean append) {
        if (!append) {
            this.items.clear();
            if (items != null)
                this.items.addAll(items);
            refreshData();
        } else {
            if (items != null && items.size() > 0) {
                // The old size is the data position of the first appended item. For example, with
                // 3 comments, appending 2 announces an insert of 2 starting at position 3.
                int position = this.items.size();
                this.items.addAll(items);
                notifyItemRangeInserted(position, items.size());
            }
        }
    }

    /**
     * Only records the state, which bindThemeComment reads on the next bind. The caller must
     * trigger a redraw for the change to appear.
     */
    public void setFloorExpanded(String id, boolean isExpand) {
        floorExpandStates.put(id, isExpand);
    }

    /**
     * Redraws at once, because the see-more row and the last divider both depend on this flag.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        refreshData();
    }

    /**
     * Works like updateItems, but for messages. The append offset must skip the comments and the
     * two fixed rows that come before the messages.
     */
    public void updateMessages(List<CacheSpeakMessage> messages, boolean append) {
        if (!append) {
            this.messages.clear();
            if (messages != null) {
                this.messages.addAll(messages);
            }
            refreshData();
        } else {
            if (messages != null && messages.size() > 0) {
                // Insert position = existing messages + comments + see-more row + title row. For
                // example, 3 comments and 5 messages give 10, just after the last message at
                // position 9.
                int d = this.messages.size() + items.size() + 2;
                this.messages.addAll(messages);
                notifyItemRangeInserted(d, messages.size());
            }
        }
    }

    /**
     * getViewType only produces 0, 1, 2, 4 to 8, 11 and 12, and each has a view here. Types 5 and
     * 6 inflate the same layout. Layouts are inflated against the list, so the layout_* attributes
     * on their root views apply.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
                                                        int viewType) {
        View v = null;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(context).inflate(R.layout.layout_recomendtitle, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.layout_space_message_detail_comment_item, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.layout_themecomment_item, parent, false);
                break;
            case 4:
                v = LayoutInflater.from(context).inflate(R.layout.layout_schoolmate_topic, parent, false);
                break;
            case 5:
                v = LayoutInflater.from(context).inflate(R.layout.layout_schoolmate_invitation, parent, false);
                break;
            case 6:
                v = LayoutInflater.from(context).inflate(R.layout.layout_schoolmate_invitation, parent, false);
                break;
            case 7:
                v = LayoutInflater.from(context).inflate(R.layout.layout_schoolmate_theme, parent, false);
                break;
            case 8:
                v = LayoutInflater.from(context).inflate(R.layout.layout_schoolmate_test, parent, false);
                break;
            case 11:
                v = new AdvertGDTNativeView(context);
                break;
            case 12:
                v = new MainPageRecommendView(context);
                break;
            default:
                break;
        }
        // The holder finds its child views and attaches listeners according to viewType, so the
        // type given here must match the layout inflated above.
        return new ItemViewHolder(v, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder,
                                   int position) {
        // The position here is a data position, the same one getViewType and getItem use. Each
        // type is cast to the class that getItem returns for it.
        int viewType = getViewType(position);
        if (viewType == 1) {
            CacheSpaceComment cacheSpaceComment = (CacheSpaceComment) getItem(position);
            bindSpaceComment((ItemViewHolder) holder, cacheSpaceComment);
        } else if (viewType >= 4
                && viewType <= 12) {
            CacheSpeakMessage message = (CacheSpeakMessage) getItem(position);
            bindMessage((ItemViewHolder) holder, message, viewType);
        } else if (viewType == 0) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The recommendation title is shown only when there is at least one recommended
            // message.
            if (itemViewHolder.groupView != null)
                itemViewHolder.groupView
                        .setVisibility(messages.size() > 0 ? View.VISIBLE
                                : View.GONE);
        } else if (viewType == 2) {
            CacheThemeComment comment = (CacheThemeComment) getItem(position);
            bindThemeComment((ItemViewHolder) holder, comment);
        }
    }


    /**
     * Fills a theme comment row: the author, the send state or relative time, the floor number,
     * the report link, the praise state, and up to a capped number of nested child comments taken
     * from the cached-comments cursor.
     */
    private void bindThemeComment(ItemViewHolder holder, CacheThemeComment cacheThemeComment) {
        CacheUser publisher = cacheThemeComment.publisher.getCacheUser();
        holder.avatarView.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
        holder.userNameText.setText(publisher.getDisplayName());
        holder.avatarView.setCacheUser(publisher);
        // A user id of "0" makes the avatar not clickable. Every other id, including an empty one,
        // leaves it clickable.
        if (!android.text.TextUtils.equals("0", publisher.getUserId())) {
            holder.avatarView.setClickable(true);
        } else {
            holder.avatarView.setClickable(false);
        }
        holder.resendView.setVisibility(View.INVISIBLE);
        // Status -1 means sending and 1 means failed. Only a failed comment shows the resend view,
        // tagged with the comment for the click handler. Any other status shows the relative time,
        // parsed from create_time as epoch milliseconds.
        if (cacheThemeComment.getStatus() == -1) {
            holder.dateText.setText(R.string.pm_sending);
        } else if (cacheThemeComment.getStatus() == 1) {
            holder.dateText.setText(R.string.pm_send_fail);
            holder.resendView.setVisibility(View.VISIBLE);
            holder.resendView.setTag(R.id.cache_element, cacheThemeComment);
        } else {
            if (!TextUtils.isEmpty(cacheThemeComment.create_time)) {
                holder.dateText.setText(DateUtil.formatTimeAgo(context, Long.parseLong(cacheThemeComment.create_time)));
            } else {
                holder.dateText.setText("");
            }
        }

        if (cacheThemeComment.getFloor() > 0) {
            holder.floorText.setText(context.getString(R.string.floor_number, String.valueOf(cacheThemeComment.getFloor())));
        } else {
            holder.floorText.setText("");
        }
        // The report link appears only when the comment text matches ConvertUtil's report pattern.
        // Its tag carries the comment to commentClickListener.
        boolean matchReport = ConvertUtil
                .isMatchReportRegex(cacheThemeComment.message_content.text_message);
        if (matchReport) {
            holder.reportView.setVisibility(View.VISIBLE);
            holder.reportView.setOnClickListener(commentClickListener);
            holder.reportView.setTag(R.id.cache_element, cacheThemeComment);
        } else {
            holder.reportView.setVisibility(View.GONE);
        }
        if (holder.dividerView != null) {
            // Adapter positions include the header row when there is one. The first comment is
            // therefore at position 1 with a header and 0 without, and its top divider is hidden.
            boolean isFirstItem = holder.getAdapterPosition() == (getHeader() == null ? 0 : 1);
            holder.dividerView.setVisibility(isFirstItem ? View.INVISIBLE : View.VISIBLE);
        }
        holder.itemView.setTag(R.id.cache_element, cacheThemeComment);
        if (!android.text.TextUtils.isEmpty(cacheThemeComment.praiseCount) && ConvertUtil.stringToLong(cacheThemeComment.praiseCount) > 0) {
            holder.praiseCountText.setText(cacheThemeComment.praiseCount);
        } else {
            holder.praiseCountText.setText("");
        }
        if (cacheThemeComment.publisher != null
                && !TextUtils.isEmpty(cacheThemeComment.publisher.publisher_school)) {
            holder.schoolText.setText(cacheThemeComment.publisher.publisher_school);
            holder.schoolText.setVisibility(View.VISIBLE);
        } else {
            holder.schoolText.setVisibility(View.GONE);
        }
        // A comment counts as praised when `praised` converts to true or equals "1". An unpraised
        // comment gets the outline icon, grey text and a clickable icon. A praised one gets the
        // filled icon, red text and a non-clickable icon, so it cannot be praised twice.
        holder.praiseIcon.setImageResource(!ConvertUtil.stringToBoolean(cacheThemeComment.praised) && !TextUtils.equals(cacheThemeComment.praised, "1") ? R.drawable.icon_unpraise : R.drawable.icon_praise);
        holder.praiseCountText.setTextColor(!ConvertUtil.stringToBoolean(cacheThemeComment.praised) && !TextUtils.equals(cacheThemeComment.praised, "1") ? Color.parseColor("#727272") : Color.parseColor("#f45151"));
        holder.praiseIcon.setClickable(!ConvertUtil.stringToBoolean(cacheThemeComment.praised) && !TextUtils.equals(cacheThemeComment.praised, "1"));
        holder.praiseIcon.setTag(R.id.id_comment, cacheThemeComment.comment_id);

        // The child-comment area is inflated from the stub only on the first bind of this holder.
        // Later binds reuse the same container, so its child views carry over between comments.
        if (holder.innerContainer == null) {
            holder.innerStub.setLayoutResource(R.layout.layout_comment_inner);
            holder.innerLayout = (LinearLayout) holder.innerStub.inflate();
            holder.innerContainer = (LinearLayout) holder.innerLayout.findViewById(com.teltano.loochadroid.vr.R.id.id_content);
        }
        holder.innerContainer.setOrientation(LinearLayout.VERTICAL);

        //recycle the child comment layout
        int count = 0;//the count of child comments
        boolean hasMore = false;
        count = countChildComments(cacheThemeComment, true);
        // More than four children with no expanded state recorded cuts the display to four rows
        // and sets hasMore. bindChildComment then turns one row into the "expand floors" row.
        // Example: 10 children, not expanded, gives 4 rows with hasMore true.
        if (count > 4 && (floorExpandStates.get(cacheThemeComment.comment_id) == null || !floorExpandStates.get(cacheThemeComment.comment_id))) {
            hasMore = true;
            count = 4;
        }
        for (int i = 0; i < count; i++) {
            boolean isLast = i == count - 1;
            bindChildComment(holder.innerContainer, cacheThemeComment, i, isLast, hasMore);
        }
        // Leftover child views from a comment with more children are hidden rather than removed,
        // so bindChildComment can reuse them by index next time.
        if (holder.innerContainer.getChildCount() > count) {
            for (int i = count; i < holder.innerContainer.getChildCount(); i++) {
                holder.innerContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds child row `index` of a parent comment into the container, reusing the view already at
     * that index or inflating and adding a new one. `padding` is true for the last displayed row.
     * `cutMaxCount` is the hasMore flag: with it set, one row becomes the expand placeholder and
     * the last rows are taken from the end of the cursor.
     */
    protected View bindChildComment(ViewGroup container, CacheThemeComment parentComment, int index, boolean   padding, boolean    cutMaxCount) {
        ChildViewHolder childHolder = null;
        // Reusing by index works because bindThemeComment always binds indices 0..count-1 in
        // order, so a missing child view can only be the next one to append.
        View v = container.getChildAt(index);
        if (v == null) {
            childHolder = new ChildViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.layout_topic_detail_comment_item_child, null);
            childHolder.emptyView = v.findViewById(com.teltano.loochadroid.vr.R.id.id_empty);
            childHolder.floorLayout = (FloorLayout) v.findViewById(R.id.id_floor_view);
            childHolder.nameView = (TextView) v.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
            childHolder.floorNumberView = (TextView) v.findViewById(R.id.id_floor);
            childHolder.contentView = (TextView) v.findViewById(com.teltano.loochadroid.vr.R.id.id_content);
            childHolder.mediaContent = (CommentContentView) v.findViewById(R.id.id_comment_media_content);
            childHolder.expandFloorView = (TextView) v.findViewById(R.id.id_expand_floor);
            childHolder.loadingDrawable = new AnimatedRotateDrawable(context.getResources(), R.drawable.ic_progress_small);
            childHolder.mediaContent.setNotRecycle(true);
            v.setTag(childHolder);
            container.addView(v);
        } else {
            childHolder = (ChildViewHolder) v.getTag();
            v.setVisibility(View.VISIBLE);
        }
        // The loading drawable is stored as the expand view's plain tag so that
        // commentClickListener, which only has the floor view, can find and start it.
        childHolder.expandFloorView.setTag(childHolder.loadingDrawable);

        if (presenter != null && childHolder.mediaContent != null) {
            presenter.addSubPresenter(childHolder.mediaContent.getPresenter());
        }
        // The plain tag holds the parent id. The click handler reads it as the topic comment id
        // and sends it with the child's own id in onExpandFloor.
        childHolder.floorLayout.setTag(parentComment.comment_id);
        Cursor cursor = queryChildComments(parentComment, true);
        // A new cursor is opened for each child row and closed at the end. If it is null, or has
        // no row at this index, the view is returned with whatever content it held before.
        if (cursor != null && cursor.moveToPosition(index)) {
            if (childHolder.emptyView != null) {
                // The blank spacer shows only under the final cursor row, and only when the cursor
                // holds more than one row.
                if (cursor.isLast() && 1 < cursor.getCount()) {
                    childHolder.emptyView.setVisibility(View.VISIBLE);
                } else {
                    childHolder.emptyView.setVisibility(View.GONE);
                }
            }
            // This count uses the query without the praise compose, unlike the caller's count, and
            // is capped at 3 when rows are cut. That puts the expand row at index 1 (count - 2)
            // and the second-to-last cursor row at index 2.
            int count = countChildComments(parentComment, false);
            if(count > 3 && cutMaxCount){
                count = 3;
            }
            // Trace for 10 children, cut: index 0 reads row 0; index 1 reads row 1 and becomes the
            // expand row; index 2 (count - 1) moves to the second-to-last row; index 3 (padding)
            // moves to the last row. The collapsed view thus shows the first and the two newest
            // floors around the expand row.
            if (cutMaxCount) {
                if (index == count - 1) {
                    cursor.moveToLast();
                    cursor.moveToPrevious();
                } else if (padding) {
                    cursor.moveToLast();
                }
            } 

            

            CacheThemeComment cacheThemeComment = new CacheThemeComment();
            cacheThemeComment.fromCursor(cursor);
            // Stopped on every bind, so a reused view does not keep spinning. It is restarted
            // below only while its parent is marked as loading.
            childHolder.loadingDrawable.stop();
            int expandIndex = count - 2;
            // The expand row hides the author, floor number, text and media, and shows only the
            // expand label. Its floor layout is tagged with the expand flag true, so a click loads
            // the hidden floors instead of replying.
            if (index == expandIndex && cutMaxCount) {
                childHolder.nameView.setVisibility(View.GONE);
                childHolder.floorNumberView.setVisibility(View.GONE);
                childHolder.contentView.setVisibility(View.GONE);
                childHolder.mediaContent.setVisibility(View.GONE);

                // A parent marked in expandedCommentIds shows the "expanding" text with the
                // spinner on the left. Otherwise the view shows the expand text with a down arrow
                // on the right.
                if (expandedCommentIds.contains(parentComment.comment_id)) {
                    childHolder.expandFloorView.setText(R.string.id_expanding_floor);
                    childHolder.expandFloorView.setCompoundDrawablesWithIntrinsicBounds(childHolder.loadingDrawable, null, null, null);
                    childHolder.loadingDrawable.start();
                } else {
                    childHolder.expandFloorView.setText(R.string.id_expand_floor);
                    childHolder.expandFloorView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_arrow_down, 0);
                }
                childHolder.expandFloorView.setVisibility(View.VISIBLE);
                // With the cursor at position 1 in the trace above, this passes floors 2 and 3 to
                // the floor layout.
                childHolder.floorLayout.setFloors(cursor.getPosition() + 1, cursor.getPosition() + 2);
                childHolder.floorLayout.setTag(R.id.id_floor, cacheThemeComment.comment_id);
                childHolder.floorLayout.setTag(R.id.id_expand_floor, true);
                childHolder.floorLayout.setOnClickListener(commentClickListener);
            } else {
                childHolder.nameView.setVisibility(View.VISIBLE);
                childHolder.floorNumberView.setVisibility(View.VISIBLE);
                childHolder.contentView.setVisibility(View.VISIBLE);
                childHolder.expandFloorView.setVisibility(View.GONE);

                childHolder.floorLayout.setTag(R.id.id_floor, cacheThemeComment.comment_id);
                childHolder.floorLayout.setTag(R.id.id_expand_floor, false);
                childHolder.floorLayout.setOnClickListener(commentClickListener);
                childHolder.floorLayout.setOnLongClickListener(commentLongClickListener);

                // The last displayed row hides its name and floor number and passes floors 0, 0.
                // Every other row shows its floor as cursor position + 1, for example "floor 3"
                // for position 2.
                if (padding) {
                    childHolder.floorNumberView.setVisibility(View.GONE);
                    childHolder.nameView.setVisibility(View.GONE);
                    childHolder.floorLayout.setFloors(0, 0);
                } else {
                    childHolder.floorNumberView.setVisibility(View.VISIBLE);
                    childHolder.nameView.setVisibility(View.VISIBLE);
                    childHolder.floorNumberView.setText(context.getString(R.string.floor_number, String.valueOf(cursor.getPosition() + 1)));
                    childHolder.floorLayout.setFloors(1, 1);
                }

                // 优先显示昵称。
                String pubNickname = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(cacheThemeComment.publisher.publisher_id);
                if (!android.text.TextUtils.isEmpty(pubNickname)) {
                    childHolder.nameView.setText(pubNickname);
                } else if (!android.text.TextUtils.isEmpty(cacheThemeComment.publisher.publisher_name)) {
                    childHolder.nameView.setText(cacheThemeComment.publisher.publisher_name);
                }
                String text = cacheThemeComment.message_content.text_message;
                if (!TextUtils.isEmpty(text)) {

                    SpannableString spannable = TextFormatUtil.format(text, context, true);
                    childHolder.contentView.setText(spannable);
                    childHolder.contentView.setVisibility(View.VISIBLE);
                } else {
                    childHolder.contentView.setVisibility(View.GONE);
                }
                childHolder.mediaContent.setVisibility(View.VISIBLE);
                // The audio player id is built from the child comment id, so each child comment
                // gets its own id.
                childHolder.mediaContent.setAudioPlayerUUID("uuid_topic_comment_" + cacheThemeComment.comment_id);
                childHolder.mediaContent.getPresenter().replyComment(cacheThemeComment);
                childHolder.floorLayout.setTag(R.id.cache_element, cacheThemeComment);
            }
        }
        // Closes the cursor on every path, including the one where moveToPosition failed.
        if (cursor != null) {
            cursor.close();
        }
        return v;
    }

    /**
     * Counts rows by opening and closing a query. A null cursor counts as zero, so a comment
     * without cached children shows no child rows.
     */
    private int countChildComments(CacheThemeComment comment, boolean hasPraiseCompose) {
        int result = 0;
        Cursor cursor = queryChildComments(comment, hasPraiseCompose);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * The one place that reads child comments from the cache. Both the count and the row binding
     * go through it, so an override changes both together.
     */
    protected Cursor queryChildComments(CacheThemeComment comment, boolean hasPraiseCompose) {
        return ProcessorFactory.getProcessor(TopicCommentService.class).queryCachedComments(comment, hasPraiseCompose);
    }

    /**
     * Fills a space comment row, or turns it into the see-more row when it sits just after the
     * last comment. Both share one layout, in which only groupView or seeMoreView is visible.
     */
    private void bindSpaceComment(ItemViewHolder holder,
                                  CacheSpaceComment cacheSpaceComment) {
        // The see-more row keeps showing unless both expanded and footerHidden are set, meaning
        // all comments are loaded and the footer is suppressed.
        if (isMoreCommentPosition(holder.getAdapterPosition())) {
            holder.seeMoreView.setText(R.string.str_more_comment);
            holder.groupView.setVisibility(View.GONE);
            if (expanded && footerHidden) {
                holder.seeMoreView.setVisibility(View.GONE);
            } else
                holder.seeMoreView.setVisibility(View.VISIBLE);
        } else {
            holder.groupView.setVisibility(View.VISIBLE);
            holder.seeMoreView.setVisibility(View.GONE);
            String timeAgo = "";
            MessageContent com = cacheSpaceComment.message_content;
            if (com != null) {
                String content = cacheSpaceComment.getCommentText();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // put a zero-width space between adjacent "][" pairs
                    if (content != null) {
                        content = content.replaceAll("\\]\\[", "\\]\u200B\\[");
                    }
                }
                SpannableString ss = TextFormatUtil.format(null, content, context);
                if (ss != null) {
                    holder.contentText.setText(ss);
                    holder.contentText.setVisibility(View.VISIBLE);
                } else {
                    holder.contentText.setVisibility(View.GONE);
                }
                // A comment that replies to the logged-in user gets the reply background. Any
                // other comment gets the normal item background.
                if (TextUtils.equals(com.repliedUserId, LoochaCookie.getLoochaUserId())) {
                    holder.groupView.setBackgroundResource(R.drawable.bg_common_reply_item);
                } else {
                    holder.groupView.setBackgroundResource(R.drawable.bg_common_item);
                }
                // The padding is set again after the background is set, because
                // setBackgroundResource can replace the view's padding with the drawable's own
                // padding.
                int padding12 = ConvertUtil.convertDpToPixel(12);
                holder.groupView.setPadding(padding12, 0, padding12, 0);
                boolean matchReport = ConvertUtil
                        .isMatchReportRegex(cacheSpaceComment.message_content.text_message);
                if (matchReport) {
                    holder.reportView.setVisibility(View.VISIBLE);
                    holder.reportView.setTag(R.id.cache_element, cacheSpaceComment);
                } else {
                    holder.reportView.setVisibility(View.GONE);
                }
            }
            holder.commentContent.getPresenter().replyComment(cacheSpaceComment);
            CachePublisher pub = cacheSpaceComment.publisher;
            if (pub != null) {
                holder.avatarView.setCacheUser(pub.getCacheUser());
                holder.nameText.setText(pub.getCacheUser().getDisplayName());
            }
            // A null or non-numeric create_time throws inside the try. The exception is printed
            // and timeAgo stays empty, so the row shows no time instead of crashing.
            try {
                timeAgo = DateUtil.formatTimeAgo(context, Long.valueOf(cacheSpaceComment.create_time));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.resendView.setVisibility(View.INVISIBLE);
            // Status -1 shows "posting". Status 1 shows "post failed" and the tagged resend view.
            // Any other status shows the relative time computed above.
            if (cacheSpaceComment.getStatus() == -1) {
                holder.timeText.setText(context.getString(R.string.sp_posting));
            } else if (cacheSpaceComment.getStatus() == 1) {
                holder.timeText.setText(context.getString(R.string.sp_post_fail));
                holder.resendView.setVisibility(View.VISIBLE);
                holder.resendView.setTag(R.id.cache_element, cacheSpaceComment);
            } else {
                holder.timeText.setText(timeAgo);
            }

            if (cacheSpaceComment.getFloor() > 0) {
                holder.floorText.setVisibility(View.VISIBLE);
                holder.floorText.setText(context.getString(R.string.floor_number, String.valueOf(cacheSpaceComment.getFloor())));
            } else {
                // A missing floor uses INVISIBLE, so the row keeps the same layout as numbered
                // rows.
                holder.floorText.setVisibility(View.INVISIBLE);
            }
            if (holder.dividerView != null) {
                // With a header, the last comment of a 3-item list is at adapter position 3;
                // without one it is at 2. Its divider is hidden only when the list is also
                // expanded and the footer hidden.
                boolean isLastItem = holder.getAdapterPosition() == (getHeader() == null ? this.items.size() - 1 : this.items.size());
                holder.dividerView.setVisibility(isLastItem && expanded && footerHidden ? View.GONE : View.VISIBLE);
            }
            // The comment and its adapter position are tagged on the row, because
            // footerClickListener and spaceCommentLongClickListener receive only the view.
            holder.groupView.setTag(R.id.cache_element, cacheSpaceComment);
            holder.groupView.setTag(R.id.position, holder.getAdapterPosition());
            holder.praiseIcon.setTag(R.id.id_comment, cacheSpaceComment.comment_id);
            // Uses the same praised test as theme comments. The count colour is only changed when
            // there is a positive count to show.
            holder.praiseIcon.setImageResource(!ConvertUtil.stringToBoolean(cacheSpaceComment.praised) && !TextUtils.equals(cacheSpaceComment.praised, "1") ? R.drawable.icon_unpraise : R.drawable.icon_praise);
            holder.praiseIcon.setClickable(!ConvertUtil.stringToBoolean(cacheSpaceComment.praised) && !TextUtils.equals(cacheSpaceComment.praised, "1"));
            if (!android.text.TextUtils.isEmpty(cacheSpaceComment.praiseCount) && ConvertUtil.stringToLong(cacheSpaceComment.praiseCount) > 0) {
                holder.praiseCountText.setText(cacheSpaceComment.praiseCount);
                holder.praiseCountText.setTextColor(!ConvertUtil.stringToBoolean(cacheSpaceComment.praised) && !TextUtils.equals(cacheSpaceComment.praised, "1") ? Color.parseColor("#727272") : Color.parseColor("#f45151"));
            } else {
                holder.praiseCountText.setText("");
            }
            if (cacheSpaceComment.publisher != null
                    && !TextUtils.isEmpty(cacheSpaceComment.publisher.publisher_school)) {
                holder.schoolText.setText(cacheSpaceComment.publisher.publisher_school);
                holder.schoolText.setVisibility(View.VISIBLE);
            } else {
                holder.schoolText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Compares an adapter position, so a header row shifts the see-more row by one. For example, 3
     * comments with a header put it at adapter position 4.
     */
    private boolean isMoreCommentPosition(int position) {
        boolean isMore = false;
        int count = items.size();
        isMore = position == count + (getHeader() == null ? 0 : 1);
        return isMore;
    }

    /**
     * Fills a recommended message row according to its view type. The ad and recommend-list types
     * hand the message to their custom views, and the others fill fields the holder looked up for
     * that type. The message is tagged on the item view last, for the tap and long-press handlers.
     */
    private void bindMessage(ItemViewHolder holder, CacheSpeakMessage message, int viewType) {
        CacheUser user = new CacheUser(message.userId, message.getName(),
                message.getAvatar());
        if (holder.itemLayout != null) {
            holder.itemLayout.setVisibility(View.VISIBLE);
        }
        switch (viewType) {
            case 4:
                bindMessageContent(holder, message);
                holder.imageView.load(message.getBigImgUrl());
                holder.schoolmateTitleView.setText(message.getTitle());
                break;
            case 5:
            case 6:
                bindMessageContent(holder, message);
                if (message.isAnonymous()) {
                    holder.avatarImage.load(FileUtils.getOuterAssertsFilePath() + File.separator + "res/drawable/ic_face_avatar.png");
                } else {
                    if (LoochaCookie.isAdminCampus(user.userId)) {
                        holder.avatarImage.load(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
                    } else {
                        holder.avatarImage
                                .load(message.getAvatar());
                    }
                }
                if (holder.schoolNameText != null) {
                    if (TextUtils.isEmpty(message.getDesc())) {
                        holder.schoolNameText.setVisibility(View.GONE);
                    } else {
                        holder.schoolNameText.setText(message.getDesc());
                        holder.schoolNameText.setVisibility(View.VISIBLE);
                    }
                }
                holder.userNameView.setText(message.isAnonymous() ? context
                        .getResources().getString(R.string.anonymous) : user
                        .getDisplayName());
                if (TextUtils.equals(message.verifyState,
                        String.valueOf(2))) {
                    holder.realNameIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.realNameIcon.setVisibility(View.GONE);
                }
                holder.imagesGrid.setVisibility(View.GONE);
                holder.playerView.setVisibility(View.GONE);
                // Media type 5 is video. It hides audio and shows the player only when a download
                // URL can be built. With an empty URL both player and grid stay hidden.
                if (message.getMediaType() == 5) {
                    holder.audioPlayer.setAudioVisible(false);
                    String videoUri = FileUtils.getDownloadUrlSimple(message.getPlayUrl());
                    if (!TextUtils.isEmpty(videoUri)) {
                        holder.playerView.setVisibility(View.VISIBLE);
                        // A local video with a file URI gets a thumbnail made from the file on the
                        // spot. Otherwise the thumbnail image is loaded from the video URL with
                        // ".jpg" appended.
                        if (message.isLocal() && "file".equals(Uri.parse(videoUri).getScheme())) {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Uri.parse(videoUri).getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                            holder.playerBgImage.setImageBitmap(bitmap);
                        } else {
                            holder.playerBgImage.load(videoUri + ".jpg");
                        }
                        holder.playerBgImage.setTag(R.id.cache_element, message);
                    }
                } else {
                    // The grid is given the URLs, the first photo's size and the photo count. When
                    // there are no photos it stays hidden, as set above.
                    if (message.getPhotoCount() > 0) {
                        holder.imagesGrid.setVisibility(View.VISIBLE);
                        holder.imagesGrid.setData(message.getImgeUrls(),
                                ConvertUtil.stringToInt(message.mediaContent.photo_1_w),
                                ConvertUtil.stringToInt(message.mediaContent.photo_1_h),
                                message.getPhotoCount(), message.getMessageId(),
                                String.valueOf(message.getType()));
                    }

                    // An audio attachment is wrapped in a SyncFile, with the message id as file id
                    // and the play URL as both remote and local URI. The controller is bound with
                    // the current player state, so it can show whether this file is playing.
                    if (null != message.getPlayUrl()) {
                        SyncFile syncFile = new SyncFile();
                        syncFile.uri = message.getPlayUrl();
                        syncFile.type = String.valueOf(4);
                        syncFile.name = message.getPlayName();
                        syncFile.messageId = message.getMessageId();
                        syncFile.local_uri = message.getPlayUrl();
                        syncFile.file_id = message.getMessageId();
                        holder.audioPlayer.bind(message.getPlayName(), message.getDuration(), musicState, musicLocale, cacheFile, syncFile);
                    } else {
                        holder.audioPlayer.setAudioVisible(false);
                    }
                }
                // The hot/top/essence flags exist only on these two layouts, which is why only
                // these types call bindMessageFlags.
                bindMessageFlags(holder, message);
                holder.avatarImage.setTag(R.id.cache_element, message);
                break;
            case 7:
                holder.imageView.load(message.getBigImgUrl());
                holder.schoolmateTitleView.setText(message.getTitle());
                break;
            case 8:
                bindMessageContent(holder, message);
                if (message.isAnonymous()) {
                    holder.avatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
                    holder.userNameView.setText(context
                            .getResources().getString(R.string.anonymous));
                } else {
                    if (LoochaCookie.isAdminCampus(user.userId)) {
                        holder.avatarImage.load(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
                    } else {
                        holder.avatarImage
                                .load(message.getAvatar());
                    }
                    holder.userNameView.setText(user.getDisplayName());
                }
                holder.realNameIcon
                        .setVisibility(TextUtils.equals(message.verifyState, String
                                .valueOf(2)) ? View.VISIBLE : View.GONE);
                holder.schoolNameText
                        .setVisibility(TextUtils.isEmpty(message.getDesc()) ? View.GONE : View.VISIBLE);
                holder.schoolNameText.setText(message.getDesc());

                holder.imageView.load(message.getBigImgUrl());
                // Message type 3 shows a test count in place of the like and read counts. A null
                // or zero test count shows as empty text.
                if (message.getType() == 3) {
                    holder.loveCountText.setVisibility(View.GONE);
                    holder.readCountText.setVisibility(View.GONE);
                    if (holder.testCountText != null) {
                        holder.testCountText.setVisibility(View.VISIBLE);
                        if (message.testCount == null || message.testCount == 0) {
                            holder.testCountText.setText("");
                        } else {
                            holder.testCountText.setText(String
                                    .valueOf(message.testCount));
                        }
                    }
                } else {
                    holder.loveCountText.setVisibility(View.VISIBLE);
                    holder.readCountText.setVisibility(View.VISIBLE);
                    if (holder.testCountText != null) {
                        holder.testCountText.setVisibility(View.GONE);
                    }
                }
                break;
            case 11:
                // The ad view is given 7 inside the main activity and 8 elsewhere, plus the
                // numeric message and ad ids. A non-numeric id is turned into a number by
                // stringToLong.
                if (holder.itemView instanceof AdvertGDTNativeView) {
                    ((AdvertGDTNativeView) holder.itemView).viewType = getSchoolmateViewType();
                    ((AdvertGDTNativeView) holder.itemView).messageId = ConvertUtil.stringToLong(message.getMessageId());
                    ((AdvertGDTNativeView) holder.itemView).bindAd(message.msgId, ConvertUtil.stringToLong(message.id), message.getBigImgUrl(), message.redirect);
                }
                break;
            case 12:
                if (holder.itemView instanceof MainPageRecommendView)
                    ((MainPageRecommendView) holder.itemView).setData(message);
                break;
        }
        // Every type ends with the message on the item view tag, which shouldShowDoubleTap and the
        // long-press listener read back.
        holder.itemView.setTag(R.id.cache_element, message);
    }

    /**
     * Fills the text, send state, counters and delete buttons shared by the schoolmate layouts. It
     * expects the views found by initHolderViews.
     */
    private void bindMessageContent(ItemViewHolder holder,
                                    CacheSpeakMessage message) {
        holder.tagView.setVisibility(View.GONE);
        holder.tagView.setTag(R.id.cache_element, message);

        SpannableString ss;
        // NBSPs are stripped from the title, and a space after a newline is removed from the body.
        // Types 2 and 3 show the title and fall back to the body when it is empty. Every other
        // type always shows the body.
        String finalText = message.getTitle().replace(CommonTextUtils.NBSP, "");
        String finalText1 = message.getMessage().replace("\n ", "\n");
        if (message.getType() == 2
                || message.getType() == 3) {
            if (TextUtils.isEmpty(finalText)) {
                finalText = finalText1;
            }
        } else {
            finalText = finalText1;
        }


        // Mentions are parsed first, and the chosen text is replaced with the parsed plain text,
        // so the formatter receives matching spans and string.
        ss = AtMentionUtils.parseMentions(finalText);
        if(ss != null){
            finalText = ss.toString();
        }
        ss = TextFormatUtil.format(ss, finalText, context, true);
        // If formatting gives nothing, the plain text is still set (null becomes empty) but the
        // view is hidden.
        if (ss != null) {
            holder.messageText.setText(ss);
            holder.messageText.setVisibility(View.VISIBLE);
        } else {
            if (finalText == null) {
                finalText = "";
            }
            holder.messageText.setText(finalText);
            holder.messageText.setVisibility(View.GONE);
        }
        // Status 0 prints the message's getStatus() value as text. Status -1 shows "sending", and
        // any other value shows "failed".
        if (message.status == 0) {
            holder.stateText.setText(String.valueOf(message.getStatus()));
        } else if (message.status == -1) {
            holder.stateText.setText(R.string.pm_sending);
        } else {
            holder.stateText.setText(R.string.pm_send_fail);
        }
        // A null or zero like, comment or read count is shown as empty text rather than "0".
        if (message.getLoveCount() == null || message.getLoveCount() == 0) {
            holder.loveCountText.setText("");
        } else {
            holder.loveCountText.setText(String.valueOf(message.getLoveCount()));
        }
        if (message.getCommentCount() == null || message.getCommentCount() == 0) {
            holder.commentCountText.setText("");
        } else {
            holder.commentCountText.setText(String
                    .valueOf(message.getCommentCount()));
        }
        if (message.getReadCount() == null || message.getReadCount() == 0) {
            holder.readCountText.setText("");
        } else {
            holder.readCountText.setText(String
                    .valueOf(message.getReadCount()));
        }
        // When the message's userId differs from the logged-in user, the delete button is shown
        // and both delete buttons get the message tag. For the user's own message the button is
        // hidden and both tags are cleared, so messageClickListener's null check makes taps do
        // nothing.
        if (!TextUtils
                .equals(message.userId, LoochaCookie.getLoochaUserId())) {
            if (holder.deleteButton != null) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setTag(R.id.cache_element, message);
            }
            if (holder.deleteHideFooterButton != null) {
                holder.deleteHideFooterButton.setTag(R.id.cache_element,
                        message);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setTag(R.id.cache_element, null);
            holder.deleteHideFooterButton.setTag(R.id.cache_element, null);
        }
        holder.itemLayout.setTag(R.id.cache_element, message);
    }

    /**
     * Shows the owner, top and essence markers when the listener allows the hot area; the hot
     * marker itself always stays hidden. A listener that refuses hides the whole status bar.
     */
    private void bindMessageFlags(ItemViewHolder holder, CacheSpeakMessage message) {
        if (holder.statusLayout != null) {
            if (recommendListener != null && !recommendListener.showHotArea()) {
                holder.statusLayout.setVisibility(View.GONE);
            } else {
                // Inside ActNewMain this branch changes nothing, so the status bar keeps whatever
                // visibility the layout or an earlier bind left.
                if (!(context instanceof ActNewMain)) {

                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.hotIcon.setVisibility(View.GONE);
                    if (message.isMaster()) {
                        holder.ownerIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.ownerIcon.setVisibility(View.GONE);
                    }
                    if (message.isTop()) {
                        holder.dingIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.dingIcon.setVisibility(View.GONE);
                    }
                    if (message.isHot()) {
                        holder.jingIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.jingIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Tells the ad view whether it sits in the main activity (7) or elsewhere (8).
     */
    private int getSchoolmateViewType() {
        return (context instanceof ActNewMain) ? 7 : 8;
    }

    /**
     * Stores the new player state and redraws every row, so audio controllers rebind with it.
     */
    @Override
    public void onStateChanged(MusicService.State state,
                               MusicService.Locale locale, CacheFile cacheFile) {
        this.musicState = state;
        this.musicLocale = locale;
        this.cacheFile = cacheFile;
        refreshData();
    }

    /**
     * Follows the position layout. For example, with 3 comments and 5 messages: 0 to 2 are
     * comments, 3 is a new blank CacheSpaceComment for the see-more row, 4 is Integer 0 for the
     * title, and 5 to 9 map to messages 0 to 4. Any other position returns null.
     */
    private Object getItem(int position) {
        Object result = null;
        if (position < items.size()) {
            result = items.get(position);
        } else if (position == items.size()) {
            result = new CacheSpaceComment();
        } else if (position == items.size() + 1) {
            result = 0;
        } else if (position < getDataCount2()) {
            position = messages.size() - (getDataCount2() - position);
            result = messages.get(position);
        }
        return result;

    }

    /**
     * When not collapsed, the count adds the see-more and title rows to both lists, for example 3
     * + 5 + 2 = 10. When collapsed, only the comment rows are counted.
     */
    @Override
    public int getDataCount2() {
        if (collapsed) {
            return items.size();
        } else {
            return items.size() + messages.size() + 1 + 1;
        }
    }

    /**
     * Comments map to 1 or 2 by class. The row right after them is the see-more row (type 1), and
     * the next is the title (type 0). Later positions are resolved from the message there.
     */
    @Override
    public int getViewType(int position) {
        if (position < items.size()) {
            Object obj = items.get(position);
            if (obj instanceof CacheSpaceComment) {
                return 1;
            } else if (obj instanceof CacheThemeComment) {
                return 2;
            }
        } else if (position == items.size()) {
            return 1;
        } else if (position == items.size() + 1) {
            return 0;
        }
        // Turns the data position into a message index counted back from the end. For example,
        // position 7 with a count of 10 and 5 messages gives 5 - (10 - 7) = 2.
        position = messages.size() - (getDataCount2() - position);
        CacheSpeakMessage message = messages.get(position);
        return getMessageViewType(message);
    }

    /**
     * Ads and recommend lists take priority over the template. Only other messages go through the
     * template mapping.
     */
    public int getMessageViewType(CacheSpeakMessage message) {
        if (message.isYouGDTAdvertise()) {
            return 11;
        }
        if (message.isRecommendList()) {
            return 12;
        }
        return getViewTypeByTemplate(message.getTemplate(), message.getClassifyId());
    }

    /**
     * Templates 1, 2, 5, 4, 3 and 6 map to 4, 5, 6, 7, 8 and 5. Any other template is decided by
     * classify id: "3003" and "0" give 6, everything else gives 8. A null classify id gives 8.
     */
    public int getViewTypeByTemplate(int template, String classify_id) {
        int viewType = 8;
        if (template == 1) {
            viewType = 4;
        } else if (template == 2) {
            viewType = 5;
        } else if (template == 5) {
            viewType = 6;
        } else if (template == 4) {
            viewType = 7;
        } else if (template == 3) {
            viewType = 8;
        } else if (template == 6) {
            viewType = 5;
        } else {
            if (TextUtils.equals(classify_id, "3003") ||
                    TextUtils.equals(classify_id, "0")) {
                viewType = 6;
            } else {
                viewType = 8;
            }
        }
        return viewType;
    }

    /**
     * Holds every view any row type can need. The constructor fills only the fields for its type,
     * so the others stay null for that holder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView seeMoreView;
        public TextView resendView;
        public UserAvatarView avatarView;
        public TextView floorText;

        //common view
        public SimpleLoadableImageView imageView;
        public TextView timeText;
        public TextView dateText;
        public TextView userNameText;
        public TextView nameText;
        public TextView contentText;
        public CommentContentView commentContent;
        public TextView reportView;
        public InterceptableRelativeLayout itemLayout;
        public TextView schoolText;
        public TextView praiseCountText;
        public ImageView praiseIcon;
        public LinearLayout innerLayout; 
        public ViewStub innerStub;
        public LinearLayout innerContainer;

        public View dividerView;
        //end

        //schoolmate topic view
        public TextView schoolmateTitleView;
        //end

        // schoolmate message view
        public CropLoadableImageView avatarImage;
        public TextView tagView;
        public TextView messageText;
        public TextView stateText;
        public TextView loveCountText; // 点赞数量
        public TextView commentCountText; // 评论数量
        public ImageView deleteButton; // 删除按钮
        public ImageView deleteHideFooterButton; // 删除按钮，不显示底部按钮
        public TextView userNameView;
        public TextView schoolNameText;
        public SimpleLoadableImageView playerBgImage;
        public ImageView realNameIcon; // 认证标识
        public NineGridView imagesGrid;
        public View playerView;
        public TextView readCountText;
        public View statusLayout;
        public ImageView ownerIcon;
        public ImageView dingIcon; // 是置顶的
        public ImageView jingIcon; // 是精华的
        public ImageView hotIcon; // 是热门的
        // end
        public AudioMessageController audioPlayer;
        //end
        public View groupView;
        //schoolmate test view
        public TextView testCountText;

        /**
         * Looks up the views for the given type and attaches the shared listeners once, here, so
         * binding only updates content and tags.
         */
        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    groupView = itemView
                            .findViewById(com.teltano.loochadroid.vr.R.id.id_title);
                    break;
                case 1:
                    groupView = itemView
                            .findViewById(R.id.id_space_comment_item_group);
                    avatarView = (UserAvatarView) itemView
                            .findViewById(R.id.id_space_comment_item_avatar);
                    avatarView.setUseNotRecycler(true);
                    floorText = (TextView) itemView
                            .findViewById(R.id.id_space_comment_item_floor);
                    timeText = (TextView) itemView
                            .findViewById(R.id.id_space_comment_item_time);
                    nameText = (TextView) itemView
                            .findViewById(R.id.id_space_comment_item_name);
                    contentText = (TextView) itemView
                            .findViewById(com.teltano.loochadroid.vr.R.id.id_text);
                    commentContent = (CommentContentView) itemView
                            .findViewById(R.id.id_comment_content_view);
                    // Registered only if a presenter was set before this holder was created. Its
                    // media view is also marked not to be recycled.
                    if (presenter != null && commentContent != null) {
                        commentContent.setNotRecycle(true);
                        presenter.addSubPresenter(commentContent.getPresenter());
                    }
                    dividerView = itemView.findViewById(com.teltano.loochadroid.R.id.id_divider);
                    reportView = (TextView) itemView
                            .findViewById(R.id.id_report);
                    reportView.setOnClickListener(footerClickListener);
                    schoolText = (TextView) itemView
                            .findViewById(R.id.id_school);
                    praiseCountText = (TextView) itemView
                            .findViewById(R.id.id_comment_parise_count);
                    resendView = (TextView) itemView
                            .findViewById(R.id.resend);
                    praiseIcon = (ImageView) itemView
                            .findViewById(R.id.id_comment_add_parise);
                    praiseIcon.setOnClickListener(footerClickListener);
                    resendView.setOnClickListener(footerClickListener);
                    seeMoreView = (TextView) itemView
                            .findViewById(R.id.id_see_more);
                    seeMoreView.setOnClickListener(footerClickListener);
                    // Tap-to-reply is wired only when replies were allowed at creation. The
                    // long-press menu is wired in every case.
                    if (allowReply) {
                        groupView.setOnClickListener(footerClickListener);
                    }
                    groupView.setOnLongClickListener(spaceCommentLongClickListener);
                    seeMoreView.setText(R.string.str_more_comment);
                    // A new type-1 holder starts as a see-more row. bindSpaceComment switches it
                    // to the comment group when needed.
                    groupView.setVisibility(View.GONE);
                    seeMoreView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    avatarView = (UserAvatarView) itemView
                            .findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
                    avatarView.setUseNotRecycler(true);
                    dateText = (TextView) itemView
                            .findViewById(R.id.id_date);
                    userNameText = (TextView) itemView
                            .findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                    floorText = (TextView) itemView
                            .findViewById(R.id.id_floor);
                    reportView = (TextView) itemView
                            .findViewById(R.id.id_report);
                    avatarView.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
                    schoolText = (TextView) itemView
                            .findViewById(R.id.id_school);
                    praiseCountText = (TextView) itemView
                            .findViewById(R.id.id_comment_parise_count);
                    resendView = (TextView) itemView
                            .findViewById(R.id.resend);
                    praiseIcon = (ImageView) itemView
                            .findViewById(R.id.id_comment_add_parise);
                    praiseIcon.setOnClickListener(commentClickListener);
                    resendView.setOnClickListener(commentClickListener);
                    dividerView = itemView.findViewById(com.teltano.loochadroid.R.id.id_divider);
                    groupView = itemView
                            .findViewById(R.id.id_space_comment_item_group);
                    innerStub = (ViewStub) itemView
                            .findViewById(R.id.id_view_stub);
                    itemView.setOnClickListener(commentClickListener);
                    itemView.setOnLongClickListener(commentLongClickListener);
                    break;
                case 4:
                    // No click listener is passed, so the tag and delete buttons of a type-4 row
                    // react to nothing.
                    initHolderViews(this, itemView, null);
                    imageView = (SimpleLoadableImageView) itemView
                            .findViewById(R.id.id_img_1);
                    imageView.setUseInRecycleView(true);
                    itemView.setOnLongClickListener(messageLongClickListener);
                    break;
                case 5:
                case 6:
                    // initHolderViews must run before the avatar listener below, because it is
                    // where avatarImage is assigned.
                    audioPlayer = new AudioMessageController(context, itemView);
                    initHolderViews(this, itemView, messageClickListener);
                    playerView = itemView
                            .findViewById(R.id.id_light_player);
                    playerBgImage = (SimpleLoadableImageView) itemView
                            .findViewById(R.id.id_light_player_bg);
                    playerBgImage.setUseInRecycleView(true);
                    schoolNameText = (TextView) itemView
                            .findViewById(R.id.id_school);
                    realNameIcon = (ImageView) itemView
                            .findViewById(R.id.id_real_name);
                    imagesGrid = (NineGridView) itemView
                            .findViewById(R.id.id_schoolmate_imgs);
                    imagesGrid.setUseInRecycleView(true);
                    imagesGrid.setExtraMargin(ConvertUtil.convertDpToPixel(30));
                    userNameView = (TextView) itemView
                            .findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                    statusLayout = itemView
                            .findViewById(R.id.id_post_status_layout);
                    jingIcon = (ImageView) itemView
                            .findViewById(R.id.id_post_jing);
                    dingIcon = (ImageView) itemView
                            .findViewById(R.id.id_post_ding);
                    hotIcon = (ImageView) itemView
                            .findViewById(R.id.id_post_hot);
                    ownerIcon = (ImageView) itemView
                            .findViewById(R.id.id_post_owner);
                    avatarImage.setOnClickListener(messageClickListener);
                    playerBgImage.setOnClickListener(messageClickListener);
                    itemView.setOnLongClickListener(messageLongClickListener);
                    break;
                case 7:
                    imageView = (SimpleLoadableImageView) itemView
                            .findViewById(R.id.id_img_1);
                    imageView.setUseInRecycleView(true);
                    schoolmateTitleView = (TextView) itemView
                            .findViewById(R.id.id_schoolmate_title);
                    itemView.setOnLongClickListener(messageLongClickListener);
                    break;
                case 8:
                    imageView = (SimpleLoadableImageView) itemView
                            .findViewById(R.id.id_img_1);
                    imageView.setUseInRecycleView(true);
                    userNameView = (TextView) itemView
                            .findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                    realNameIcon = (ImageView) itemView
                            .findViewById(R.id.id_real_name);
                    schoolNameText = (TextView) itemView
                            .findViewById(R.id.id_school);
                    initHolderViews(this, itemView,
                            messageClickListener);
                    testCountText = (TextView) itemView
                            .findViewById(R.id.id_schoolmate_test_count);
                    itemView.setOnLongClickListener(messageLongClickListener);
                    break;
                // These types only get the message long-press handler. Their content views are
                // custom views bound in bindMessage.
                case 10:
                case 11:
                case 12:
                    itemView.setOnLongClickListener(messageLongClickListener);
                    break;
            }
        }

        /**
         * Finds the views shared by the schoolmate layouts. The given listener handles the tag and
         * both delete buttons.
         */
        private void initHolderViews(ItemViewHolder holder, View itemView,
                                     View.OnClickListener click) {
            holder.itemLayout = (InterceptableRelativeLayout) itemView
                    .findViewById(R.id.id_schoolmate_item_layout);
            // The item layout sends taps, double taps and long presses back to this adapter's
            // InterceptListener methods, which read the message from the view tag.
            holder.itemLayout
                    .setInterceptListener(AdapterCommentAndRecommend.this);

            holder.avatarImage = (CropLoadableImageView) itemView
                    .findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
            holder.avatarImage.setUseInRecycleView(true);

            holder.tagView = (TextView) itemView.findViewById(R.id.id_tag);
            holder.tagView.setOnClickListener(click);

            holder.schoolmateTitleView = (TextView) itemView
                    .findViewById(R.id.id_schoolmate_title);
            holder.messageText = (TextView) itemView
                    .findViewById(R.id.id_schoolmate_msg);
            holder.messageText.setLinkTextColor(Color.parseColor("#02b8cd"));

            holder.stateText = (TextView) itemView
                    .findViewById(com.teltano.loochashareutil.R.id.id_time);
            holder.loveCountText = (TextView) itemView
                    .findViewById(R.id.id_schoolmate_love_count);
            holder.commentCountText = (TextView) itemView

                    .findViewById(R.id.id_schoolmate_comment_count);
            holder.readCountText = (TextView) itemView
                    .findViewById(R.id.id_schoolmate_read_count);

            holder.deleteButton = (ImageView) itemView
                    .findViewById(R.id.id_delete);
            holder.deleteButton.setOnClickListener(click);

            holder.deleteHideFooterButton = (ImageView) itemView
                    .findViewById(R.id.id_delete_hide_footer);
            holder.deleteHideFooterButton.setOnClickListener(click);
        }
    }

    /**
     * Handles clicks in theme comment rows and their child floors. It branches on view id and
     * reads its data from the view's tags.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_report:
                    CacheThemeComment cacheThemeComment = (CacheThemeComment) v
                            .getTag(R.id.cache_element);
                    // Casts context to ActSlidingBase to hide the keyboard, so this row type
                    // expects such a host activity.
                    if (cacheThemeComment != null) {
                        ((ActSlidingBase) context).hideKeyboard();
                        if (themeCommentListener != null) {
                            themeCommentListener.onReportComment(cacheThemeComment);
                        }
                    }
                    break;
                case R.id.resend:
                    Object object = v.getTag(R.id.cache_element);
                    // Resends only when the tag is a CacheComment. It reuses the space-comment
                    // resend command with the comment in the "cache_element" extra.
                    if (object instanceof CacheComment) {
                        Intent intent = new Intent();
                        intent.putExtra("cache_element", (CacheComment) object);
                        new ResendSpaceCommentCommand().execute(intent, context, null);
                    }
                    break;
                case R.id.id_comment_add_parise:
                    String sid = (String) v.getTag(R.id.id_comment);
                    if (themeCommentListener != null) {
                        themeCommentListener.onPraiseComment(sid);
                    }
                    break;
                // A floor row is either an expand placeholder (expand tag true) or a real child
                // comment. A missing tag counts as a child comment.
                case R.id.id_floor_view:
                    Boolean isExpandFloor = (Boolean) v.getTag(R.id.id_expand_floor);
                    if (ConvertUtil.returnBoolean(isExpandFloor)) {
                        String topicCommentId = (String) v.getTag();
                        String originId = (String) v.getTag(R.id.id_floor);
                        if (topicCommentId != null && originId != null) {
                            // The first tap marks the parent as loading, shows the spinner and
                            // asks the listener to load the floors. Further taps find the id
                            // already marked and return early until removeExpandedComment is
                            // called.
                            boolean added = addExpandedComment(topicCommentId);
                            if (added) {
                                TextView expandFloorView = (TextView) v.findViewById(R.id.id_expand_floor);
                                AnimatedRotateDrawable loadingDrawable = (AnimatedRotateDrawable) expandFloorView.getTag();
                                if (expandFloorView != null) {
                                    expandFloorView.setText(R.string.id_expanding_floor);
                                    expandFloorView.setCompoundDrawablesWithIntrinsicBounds(loadingDrawable, null, null, null);
                                    loadingDrawable.start();
                                }
                                if (themeCommentListener != null) {
                                    themeCommentListener.onExpandFloor(topicCommentId, originId);
                                }
                            }
                        }
                    } else {
                        // Tapping a child comment starts a reply. A comment without create_time is
                        // skipped, and one whose text equals the "deleted" string shows a toast
                        // instead.
                        Object tag = v.getTag(R.id.cache_element);
                        if (tag != null) {
                            CacheThemeComment comment = (CacheThemeComment) tag;
                            if (TextUtils.isEmpty(comment.create_time)) {
                                return;
                            }
                            if (context.getResources().getString(R.string.this_comment_is_deleted).equals(comment.getCommentText())) {
                                ToastHelper.showToast(context, R.string.this_comment_is_deleted_not_replay, Toast.LENGTH_SHORT);
                                return;
                            }

                            if (themeCommentListener != null) {
                                themeCommentListener.onReplyComment(comment);
                            }

                            ((ActSlidingBase) context).showSoftInput();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds the comment menu on the host activity, cast to ActSlidingFrame. The press is consumed
     * whenever a theme listener is set, even if the comment is blocked and no menu shows.
     */
    private View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Object object = view.getTag(R.id.cache_element);
            if (object instanceof CacheThemeComment) {
                CacheThemeComment selectedComment = (CacheThemeComment) object;
                if (themeCommentListener != null) {
                    if (!themeCommentListener.isCommentBlocked(selectedComment)) {
                        ((ActSlidingFrame) context).resetMenu();
                        String ownerId = themeCommentListener != null ? themeCommentListener.getCurrentUserId() : "0";
                        // Delete is offered when the logged-in user wrote the comment, when
                        // isMine() is true, or when the user's id equals the listener's current
                        // user id. Every other case offers report.
                        if ((LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(selectedComment.publisher.publisher_id))
                                || selectedComment.isMine()
                                ||  android.text.TextUtils.equals(LoochaCookie.getLoochaUserId(),ownerId)) {
                            ((ActSlidingFrame) context).addMenuItem(R.id.id_delete, context.getResources().getString(R.string.menu_delete_comment_post), selectedComment);
                        } else {
                            ((ActSlidingFrame) context).addMenuItem(R.id.id_report, context.getResources().getString(R.string.group_chat_report), selectedComment);
                        }

                        // A failed comment also gets resend and delete, so delete can appear twice
                        // for one's own failed comment.
                        if (selectedComment.getStatus() == 1) {
                            ((ActSlidingFrame) context).addMenuItem(R.id.id_resend_sms, context.getResources().getString(R.string.menu_space_comment_resend), selectedComment);
                            ((ActSlidingFrame) context).addMenuItem(R.id.id_delete, context.getResources().getString(R.string.menu_delete_comment_post), selectedComment);
                        }
                        ((ActSlidingFrame) context).setMenuTitleRes(com.teltano.loochadroid.R.string.menu_dialog_default_title);
                        ((ActSlidingFrame) context).showMenu();
                    }
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Handles taps on recommended messages. A tap is ignored unless the view carries a message and
     * a recommend listener is set.
     */
    private View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CacheSpeakMessage msg = (CacheSpeakMessage) v
                    .getTag(R.id.cache_element);
            if (msg == null || recommendListener == null)
                return;
            switch (v.getId()) {
                case R.id.id_delete:
                case R.id.id_delete_hide_footer:
                    // The delete buttons only send a logged-out user to the login page. A
                    // logged-in tap does nothing here.
                    if (!LoochaCookie.isLoggedIn())
                        CampusActivityManager
                                .startLoginPage(context);

                    break;
                case R.id.id_tag:
                    StatisticsAgentUtil.onEvent(context, "E_36_1_2");
                    recommendListener.jumpToHead(msg);
                    break;
                case R.id.id_light_player_bg:
                    String videoUri = FileUtils.getDownloadUrlSimple(msg.getPlayUrl());
                    if (!TextUtils.isEmpty(videoUri)) {
                        GalleryLauncher.playVideo(context, Uri.parse(videoUri), msg.getPlayUrl(), false);
                    }
                    break;
                case R.id.id_head_layout:
                case R.id.id_schoolmate_item_layout:
                    // A message whose status is not 0 asks for confirmation, then resends the
                    // failed job. Its id is captured as a final local for the dialog callback.
                    if (msg.status != 0) {
                        final long failJobId = msg.fail_job_id;
                        new CustomDialog.Builder(context)
                                .setTextContentRes(R.string.str_resend_again).setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                CommandManager manager = CommandManager.getInstance(context);
                                Intent intent = new Intent();
                                intent.putExtra("task_id", failJobId);
                                manager.execute(R.string.menu_speak_message_resend, intent, context, null);
                                di.dismiss();
                            }
                        })
                                .setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel,
                                        null).build().show();
                    } else {
                        if (context instanceof ActNewMain) {
                            StatisticsAgentUtil.onEvent(context, "E_13_1_1");
                        } else {
                            StatisticsAgentUtil.onEvent(context, "E_36_1_1");
                        }
                        recommendListener.jumpToDetail(msg);
                    }
                    break;
                case com.teltano.loochadroid.vr.R.id.id_avatar:
                    StatisticsAgentUtil.onEvent(context, "E_36_1_5");
                    recommendListener.jumpToUserProfile(msg);
                    break;
            }
        }
    };
    /**
     * Creates the admin menu the first time it is needed, then shows the message menu for the
     * tagged message.
     */
    private View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (actionMenuDialog == null) {
                actionMenuDialog = new AdminActionMenu();
            }
            CacheSpeakMessage msg = (CacheSpeakMessage) v.getTag(R.id.cache_element);
            Integer position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
            return showMessageMenu(msg, position);
        }
    };

    /**
     * Ads are not handled. Other messages ask the loader presenter to request data for the message
     * id, and the tap is reported as handled only if that presenter is still reachable.
     */
    @Override
    public boolean shouldShowDoubleTap(View view) {
        CacheSpeakMessage message = (CacheSpeakMessage) view.getTag(R.id.cache_element);
        if (message.isAdvert()) {
            return false;
        } else if (presenterRef != null) {
            if (presenterRef.get() instanceof LoaderPresenter) {
                ((LoaderPresenter) presenterRef.get()).requestData(message.getMessageId(), false, SpeakMessageService.class);
                return true;
            }
        }
        return false;
    }

    /**
     * Held weakly, so the adapter does not keep the presenter alive. Once it is collected, double
     * taps are no longer handled.
     */
    WeakReference<IPresenter> presenterRef;

    public void setMessagePresenter(LoaderPresenter presenter) {
        presenterRef = new WeakReference<IPresenter>(presenter);
    }

    /**
     * A single tap from the item layout is routed to the same handler as a normal click on that
     * view.
     */
    @Override
    public void onSingleTap(View view) {
        if (messageClickListener != null)
            messageClickListener.onClick(view);
    }

    @Override
    public void onLongPressView(View view) {
        if (messageLongClickListener != null)
            messageLongClickListener.onLongClick(view);
    }

    /**
     * Returns true in every case, so the long press is always consumed. Recommend lists, ads and
     * messages still sending (-1) get no menu.
     */
    private boolean showMessageMenu(CacheSpeakMessage message, Integer position) {
        if (message.isRecommendList())
            return true;
        if (message.isAdvert())
            return true;
        ArrayList<Integer> items = new ArrayList<Integer>();
        // Failed messages (status 1 or -2) get resend and delete, with the failed job id in the
        // "task_id" extra. Other messages get only admin actions, with an empty item list.
        if (message.status == -1) {
            // no menu while the message is still being sent
        } else if (message.status == 1
                || message.status == -2) {
            items.add(R.string.menu_speak_message_resend);
            items.add(R.string.menu_speak_message_delete);
            Intent i = new Intent();
            i.putExtra("task_id", message.fail_job_id);
            actionMenuDialog.show(context, items, null,
                    null, i);
        } else {
            // fromActions may return null, and the checks below allow for it. With a null set, the
            // menu is shown with no admin actions.
            EnumSet<AdminAction> adminActions = AdminActionMenu
                    .fromActions(
                            AdminAction.SCHOOLMATE_CHANGE_TYPE,
                            AdminAction.SCHOOLMATE_HEAVY_STICK,
                            AdminAction.USER_FORBID,
                            AdminAction.ACCOUNT_FORBID,
                            AdminAction.FUNCTION_FORBID,
                            AdminAction.SPACE_DELETE);
            // Only in the ad version are the top and essence toggles added, each offering the
            // opposite of the message's current flag (1 means set).
            if (adminActions != null && LoochaNavigation.isAdVersion()) {
                if (message.top == 1) {
                    adminActions.add(AdminAction.SET_THEME_TOP_REMOVE);
                } else {
                    adminActions.add(AdminAction.SET_THEME_TOP);
                }
                if (message.hot == 1) {
                    adminActions.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
                } else {
                    adminActions.add(AdminAction.SET_THEME_ESSENCE);
                }
            }
            // Classify ids -1, 3003 and 0, or an empty tag, get the remove-from-hot action. Every
            // other message gets essence removal.
            if (adminActions != null) {
                if (TextUtils.equals(message.getClassifyId(), String
                        .valueOf(-1))
                        || TextUtils.equals(message.getClassifyId(), String
                        .valueOf(3003))
                        || TextUtils.equals(message.getClassifyId(), String
                        .valueOf(0))
                        || TextUtils.isEmpty(message.getTag())) {
                    adminActions
                            .add(AdminAction.DELETE_SPACE_TO_HOT);
                } else {
                    adminActions
                            .add(AdminAction.SET_THEME_ESSENCE_REMOVE);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("cache_element", message);
            actionMenuDialog.show(context, items, adminActions, null, intent);
        }
        return true;
    }

    /**
     * Tells the listener which comment was selected, then offers copy, delete, report, resend and
     * admin actions as they apply. Returns false only for a comment without content, or when no
     * item and no admin set result.
     */
    private boolean showCommentMenu(CacheSpaceComment spaceComment,
                                    Integer position) {
        if (spaceComment == null || spaceComment.message_content == null)
            return false;
        if (actionMenuDialog == null) {
            actionMenuDialog = new AdminActionMenu();
        }
        if (commentListener != null) {
            commentListener.onSpaceCommentSelected(spaceComment);
        }
        ArrayList<Integer> items = new ArrayList<Integer>();
        if (!TextUtils.isEmpty(spaceComment.message_content.text_message)) {
            items.add(com.teltano.loochadroid.R.string.menu_message_copy);
        }
        String ownerId = commentListener != null ? commentListener.getOwnerUserId() : "0";
        // Delete is offered on a sent comment (status 0) when the logged-in user wrote it or is
        // the owner reported by the listener. Without a listener the owner id is "0".
        if (spaceComment.getStatus() == 0
                && (android.text.TextUtils.equals(LoochaCookie.getLoochaUserId(),spaceComment.publisher.publisher_id)
                ||  android.text.TextUtils.equals(LoochaCookie.getLoochaUserId(),ownerId))) {
            items.add(R.string.menu_space_comment_delete);
        }
        if (!android.text.TextUtils.equals(LoochaCookie.getLoochaUserId(),spaceComment.publisher.publisher_id)) {
            items.add(R.string.group_chat_report);
        }
        // A failed comment adds resend and delete after any items added above.
        if (spaceComment.getStatus() == 1) {
            items.add(R.string.menu_space_comment_resend);
            items.add(R.string.menu_space_comment_delete);
        }
        EnumSet<AdminAction> adminActions = AdminActionMenu
                .fromActions(AdminAction.COMMENT_DELETE,
                        AdminAction.USER_FORBID,
                        AdminAction.ACCOUNT_FORBID,
                        AdminAction.FUNCTION_FORBID);
        // With no menu items and no admin actions there is nothing to show, so the press is not
        // consumed.
        if (items.size() == 0 && adminActions == null) {
            return false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("cache_element", spaceComment);
            intent.putExtra("message_id", spaceComment.comment_id);
            intent.putExtra("message_type", spaceComment.spaceInfo.messageType);
            intent.putExtra("message_text",
                    spaceComment.message_content.text_message);
            actionMenuDialog.show(context, items, adminActions,
                    null, intent);
            return true;
        }
    }

    /**
     * Handles clicks in space comment rows, including the see-more row. Only see-more works
     * without login; every other click needs a logged-in user.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The space-comment listener takes priority. The theme listener is used only when no
            // space-comment listener is set.
            if (v.getId() == R.id.id_see_more) {
                if (commentListener != null) {
                    commentListener.onSeeMore(pageSize, expanded);
                } else if (themeCommentListener != null) {
                    themeCommentListener.onLoadMore(pageSize, expanded);
                }
                return;
            }
            if (!LoochaCookie.isLoggedIn()) {
                CampusActivityManager
                        .startLoginPage(context);
                return;
            }
            if (v.getId() == R.id.id_comment_add_parise) {
                String id = (String) v.getTag(R.id.id_comment);
                if (commentListener != null) {
                    commentListener.onPraiseSelected(id);
                }

            } else if (v.getId() == R.id.resend) {
                Object object = v.getTag(R.id.cache_element);
                if (object instanceof CacheComment) {
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", (CacheComment) object);
                    new ResendSpaceCommentCommand().execute(intent, context, null);
                }
            } else {
                CacheSpaceComment spaceComment = (CacheSpaceComment) v
                        .getTag(R.id.cache_element);
                if (v.getId() == R.id.id_report) {
                    if (spaceComment != null) {
                        ((ActSlidingBase) context).hideKeyboard();
                        Intent intent = new Intent();
                        if (commentListener != null) {
                            commentListener.onSpaceCommentSelected(spaceComment);
                        }
                        intent.putExtra("cache_element", spaceComment);
                        new CommentReportAction().handleIntent(intent, context,
                                null);
                    }
                } else {
                    Integer position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
                    CachePublisher publisher = spaceComment.publisher;
                    // A tap on one's own comment opens the comment menu. A tap on anyone else's
                    // replies only when the listener's canReply allows it.
                    if (publisher != null && LoochaCookie
                            .getLoochaUserId().equals(
                                    publisher.publisher_id)) {
                        if (actionMenuDialog == null) {
                            actionMenuDialog = new AdminActionMenu();
                        }
                        showCommentMenu(spaceComment, position);
                    } else if (spaceComment != null && commentListener != null) {
                        if (commentListener.canReply(spaceComment, allowReply))
                            commentListener.onCommentSelected((CacheComment) spaceComment);
                    }
                }
            }
        }
    };

    /**
     * Shows the same comment menu as tapping one's own comment, but for any author. Returns false
     * when there is nothing to show.
     */
    private View.OnLongClickListener spaceCommentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (actionMenuDialog == null) {
                actionMenuDialog = new AdminActionMenu();
            }
            CacheSpaceComment spaceComment = (CacheSpaceComment) v
                    .getTag(R.id.cache_element);
            Integer position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
            return showCommentMenu(spaceComment, position);
        }
    };


    /**
     * Cached on each child comment view's tag, so bindChildComment finds the views again without
     * repeated lookups.
     */
    static class ChildViewHolder {
        AnimatedRotateDrawable loadingDrawable;
        TextView expandFloorView;
        TextView floorNumberView;
        TextView nameView;
        FloorLayout floorLayout;
        TextView contentView;
        CommentContentView mediaContent;
        View emptyView;

    }

    /**
     * Callbacks for space comment rows. getOwnerUserId and canReply decide which menu items and
     * replies are allowed.
     */
    public interface CommentActionListener {
        void onSeeMore(int page_size, boolean expanded);

        void onCommentSelected(CacheComment cacheComment);

        void onSpaceCommentSelected(CacheSpaceComment spaceComment);

        void onPraiseSelected(String commentId);

        String getOwnerUserId();

        boolean canReply(CacheComment comment,boolean allowReply);
    }

    /**
     * With a header, every row after position 0 is marked changed, so the header is not rebound.
     * Without one, the whole list is redrawn.
     */
    public void refreshData() {
        if (getHeader() != null) {
            notifyItemRangeChanged(1, getItemCount() - 1);
        } else {
            this.notifyDataSetChanged();
        }
    }
}
