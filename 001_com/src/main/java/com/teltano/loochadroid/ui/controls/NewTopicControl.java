/*
 * Shows topics in a pull-to-refresh list whose header holds the compose controls and three sort
 * tabs. Tab changes, popup sort choices and edit mode all end in a TopicPresenter.switchMode call.
 * The presenter hands back a cursor through onTopicsLoaded, and TopicListAdapter binds it row by
 * row into TopicViewHolder instances. Each bound row keeps its TopicCache in keyed view tags, so a
 * click can pass that topic to the presenter. boundHolders collects those holders so that
 * onDestroy can detach their listeners and tags before the superclass tears down.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CountCache;
import com.teltano.loochadroid.cachebean.NameCache;
import com.teltano.loochadroid.cachebean.ReplyCache;
import com.teltano.loochadroid.cachebean.ReplyContent;
import com.teltano.loochadroid.cachebean.TopicCache;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.appui.view.listener.TabScrollListener;
import com.teltano.loochadroid.college.mvp.presenter.TopicPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.TopicPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.TopicView;
import com.teltano.loochadroid.college.ui.view.SelectPopupView;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the view the presenter reports to, as the sort popup's listener and as a tab scroll
 * listener; the presenter itself is created in getPullToRefreshBase().
 */
public class NewTopicControl extends PullToRefreshLayout<TopicPresenter<TopicView>, ListView> implements TabScrollListener, TopicView, SelectPopupView.OnSortSelectListener {

    private ListView listView;
    private RadioGroup tabGroup;
    private RadioButton tabRadioHot;
    private RadioButton tabRadioTime;
    private RadioButton tabRadioComment;
    /**
     * Created in getPullToRefreshBase() with no cursor; each cursor arrives later through
     * onTopicsLoaded().
     */
    private TopicListAdapter adapter;
    /**
     * Swapped with headEditBigView by setEditMode(), which shows exactly one of the two.
     */
    View headEditView;
    View headEditBigView;
    // Presenter modes: 2 by comment, 3 by time, -1 by hot, 1 edit
    private int sortMode = 2;

    /**
     * Every holder bound since the last recycle, so onDestroy() can detach its listeners and drop
     * its topic references. A set, so a row bound many times is held once.
     */
    private Set<TopicViewHolder> boundHolders = new HashSet<>();

    String sortByTimeLabel = getResources().getString(R.string.sort_by_time);

    public NewTopicControl(Context context) {
        super(context);
    }

    public NewTopicControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pulling is enabled from both the start and the end of the list.
     */
    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_ptr_list_view;
    }

    /**
     * The header is added before setAdapter, an order ListView requires on older platforms. The
     * presenter is also created here, so the header's listeners, which call getPresenter(), depend
     * on this method having run.
     */
    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        final PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list_view);

        listView = pullToRefreshListView.getRefreshableView();
        adapter = new TopicListAdapter(getContext());
        listView.addHeaderView(getHeadView());
        listView.setAdapter(adapter);

        setPresenter(new TopicPresenterImpl());
        setNeedScrollToTop(true);
        return pullToRefreshListView;
    }

    /**
     * Besides building the header, this assigns the tab and edit-view fields, so setEditMode() and
     * setCheckedTab() need it to have run first.
     */
    public View getHeadView() {
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_topic_head, null);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onSendClick();
            }
        };
        headView.findViewById(R.id.id_send).setOnClickListener(clickListener);

        headEditView = headView.findViewById(R.id.id_edit);
        headEditBigView = headView.findViewById(R.id.id_edit_big);

        // The big edit view shares the send button's listener, so in edit mode a tap on it also
        // reaches onSendClick().
        headEditBigView.setOnClickListener(clickListener);

        tabGroup = (RadioGroup) headView.findViewById(R.id.id_tab_area);
        tabRadioHot = (RadioButton) tabGroup.findViewById(R.id.id_tab_radio1);
        tabRadioTime = (RadioButton) tabGroup.findViewById(R.id.id_tab_radio2);
        tabRadioComment = (RadioButton) tabGroup.findViewById(R.id.id_tab_radio3);

        // Stores the chosen tab's mode in sortMode before switching, so that leaving edit mode
        // returns to it. The first tab gives 2, the second 3 and the third -1; any other id is
        // ignored.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == tabRadioHot.getId()) {
                    tabGroup.invalidate();
                    sortMode = 2;
                    getPresenter().switchMode(2);
                } else if (checkedId == tabRadioTime.getId()) {
                    tabGroup.invalidate();
                    sortMode = 3;
                    getPresenter().switchMode(3);
                } else if (checkedId == tabRadioComment.getId()) {
                    tabGroup.invalidate();
                    sortMode = -1;
                    getPresenter().switchMode(-1);
                }
            }
        });

        return headView;
    }

    /**
     * Entering edit mode moves the presenter to mode 1. Leaving it restores sortMode, which stays
     * 2 until a tab is picked.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            headEditView.setVisibility(GONE);
            headEditBigView.setVisibility(VISIBLE);
            getPresenter().switchMode(1);
        } else {
            headEditView.setVisibility(VISIBLE);
            headEditBigView.setVisibility(GONE);
            getPresenter().switchMode(sortMode);
        }
    }

    /**
     * The append flag is not read, so the new cursor always replaces the adapter's data.
     * CursorAdapter.changeCursor also closes the previous cursor, so the presenter must not keep
     * using it.
     */
    @Override
    public void onTopicsLoaded(Cursor cursor, boolean append) {
        adapter.changeCursor(cursor);
    }

    /**
     * Requests the next page from the presenter and then raises loadingMore, which isLoadingMore()
     * returns.
     */
    @Override
    public void onLoadStart() {
        getPresenter().loadMore();
        loadingMore = true;
    }

    @Override
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Creates one TopicViewHolder per inflated row in newView() and refills it in bindView() each
     * time a cursor position is shown, recycled rows included. The adapter is also the click
     * listener for every row.
     */
    private class TopicListAdapter extends ResourceCursorAdapter implements View.OnClickListener {

        /**
         * Starts with a null cursor and autoRequery false, so data arrives only through
         * changeCursor().
         */
        public TopicListAdapter(Context context, int layout) {
            super(context, layout, null, false);
        }

        public TopicListAdapter(Context context) {
            this(context, R.layout.layout_home_topic_list);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // super.newView inflates the layout given to the constructor, and the holder caches
            // the child views so that bindView needs no lookups.
            View convertView = super.newView(context, cursor, parent);
            TopicViewHolder holder = new TopicViewHolder();
            holder.itemView = convertView;
            holder.classifyIcon = (ImageView) convertView.findViewById(R.id.id_classify);
            holder.titleText = (TextView) convertView.findViewById(R.id.id_title);
            holder.thumbImage = (LoadableImageView) convertView.findViewById(R.id.id_thumb);
            holder.msgContent = (TextView) convertView.findViewById(R.id.id_msg_content);
            holder.titleWithoutImg = (TextView) convertView.findViewById(R.id.id_title_without_img);
            holder.titleWithoutImgDivider = convertView.findViewById(R.id.id_title_without_img_divider);
            holder.tagsContainer = (LinearLayout) convertView.findViewById(R.id.id_tags);
            holder.timeText = (TextView) convertView.findViewById(R.id.id_time);
            holder.praiseText = (TextView) convertView.findViewById(R.id.id_praise);
            holder.shareText = (TextView) convertView.findViewById(R.id.id_share);
            holder.commentText = (TextView) convertView.findViewById(R.id.id_comment);
            holder.divider = convertView.findViewById(R.id.id_divider);
            holder.commentRegion = convertView.findViewById(R.id.id_comment_region);
            holder.commentAvatar = (UserAvatarView) convertView.findViewById(R.id.id_comment_user_avatar);
            holder.commentMsgText = (TextView) convertView.findViewById(R.id.id_comment_msg_content);

            // Listeners are set once per inflated view. The keyed tag written in bindView tells
            // onClick which topic a click belongs to.
            holder.praiseText.setOnClickListener(this);
            holder.shareText.setOnClickListener(this);
            holder.itemView.setOnClickListener(this);

            // This is the view's plain tag. The topic goes in the tag keyed by R.id.cache_element,
            // so both can live on itemView without clashing.
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A new TopicCache is built on every bind from the row the cursor is positioned on.
            // The click tags then keep a reference to it.
            TopicCache topicCache = new TopicCache();
            topicCache.fromCursor(cursor);

            TopicCache.Content content = (TopicCache.Content) topicCache.getContent();
            CountCache countCache = topicCache.getCounts();
            ReplyCache.ReplyList replys = topicCache.getReplies();

            TopicViewHolder holder = (TopicViewHolder) view.getTag();
            // Adding a holder that is already in the set changes nothing, so a recycled row is
            // held only once.
            boundHolders.add(holder);

            // Every row gets the same icon; a classify value of zero only hides it.
            int tag = topicCache.getClassify();
            holder.classifyIcon.setVisibility(tag == 0 ? View.GONE : View.VISIBLE);
            holder.classifyIcon.setImageResource(R.drawable.ic_tag_excellent);

            // Rows without a thumbnail use the full-width title and its divider, and rows with one
            // use the title beside the image. Both branches set all four views because a recycled
            // row may still carry the other layout.
            if (TextUtils.isEmpty(content.thumbUrl)) {
                holder.titleText.setVisibility(View.GONE);
                holder.thumbImage.setVisibility(View.GONE);
                holder.titleWithoutImg.setVisibility(View.VISIBLE);
                holder.titleWithoutImgDivider.setVisibility(View.VISIBLE);
                holder.titleWithoutImg.setText(content.title);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.thumbImage.setVisibility(View.VISIBLE);
                holder.titleWithoutImg.setVisibility(View.GONE);
                holder.titleWithoutImgDivider.setVisibility(View.GONE);

                holder.titleText.setText(content.title);
                holder.thumbImage.setDefaultImage(R.drawable.bg_topic_default);
                holder.thumbImage.load(null);
                holder.thumbImage.load(content.thumbUrl);
            }

            SpannableString msgContent = TextFormatUtil.format(content.text, getContext());
            holder.msgContent.setText(msgContent);

            // Recycled rows keep their old tag views, so the container is emptied first. A
            // non-empty list adds the label and then at most three tags: five tags give the label
            // plus three views, while an empty or null list adds nothing.
            holder.tagsContainer.removeAllViews();
            if (topicCache.getTags() != null) {
                List<String> tags = topicCache.getTags();
                if (tags.size() > 0) {
                    holder.tagsContainer.addView(createTagLabel());
                }
                for (int i = 0; i < (tags.size() > 3 ? 3 : tags.size()); ++i) {
                    holder.tagsContainer.addView(createTagView(tags.get(i)));
                }
            }

            holder.timeText.setText(DateUtil.formatWithPattern(getContext(), topicCache.getCreateTime()));

            // Each count is capped for display, so 999 shows as "999" and 1000 or more shows as
            // "999+".
            String countStr;
            countStr = countCache.getPraiseCount() > 999 ? "999+" : String.valueOf(countCache.getPraiseCount());
            holder.praiseText.setText(countStr);
            // The icon is drawn above the text and switches with isPraised().
            int drawableId = countCache.isPraised() ? R.drawable.icon_praised_with_circle : R.drawable.icon_praise_with_circle;
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);

            countStr = countCache.getShareCount() > 999 ? "999+" : String.valueOf(countCache.getShareCount());
            holder.shareText.setText(countStr);

            countStr = countCache.getCommentCount() > 999 ? "999+" : String.valueOf(countCache.getCommentCount());
            holder.commentText.setText(countStr);

            // Only the first reply is previewed. Without replies the divider becomes INVISIBLE
            // rather than GONE, so it keeps its space while the comment region collapses.
            if (replys.size() > 0) {
                ReplyCache replyCache = (ReplyCache) replys.get(0);
                CacheUser userCache = new CacheUser(replyCache.publisher.id, replyCache.publisher.name, replyCache.publisher.avatar);
                SpannableString replyContent = buildReplyText(replyCache);
                holder.commentAvatar.setCacheUser(userCache);
                holder.commentMsgText.setText(replyContent);
                holder.commentRegion.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.commentRegion.setVisibility(View.GONE);
                holder.divider.setVisibility(View.INVISIBLE);
            }

            // onClick() reads the topic back from these tags, and onDestroy() clears them.
            holder.praiseText.setTag(R.id.cache_element, topicCache);
            holder.shareText.setTag(R.id.cache_element, topicCache);
            holder.itemView.setTag(R.id.cache_element, topicCache);
        }

        /**
         * Builds the label placed before a row's tags. Sizes are given in dip and converted to
         * pixels for the current screen.
         */
        public View createTagLabel() {
            TextView label = new TextView(getContext());
            label.setText(R.string.topic_title_tag);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            label.setTextColor(getResources().getColor(com.teltano.loochadroid.R.color.theme_color_other_text));
            label.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, StringUtils.dipToPx(getContext(), 3), 0);
            label.setLayoutParams(params);
            return label;
        }

        /**
         * Each tag is a single-line text view at least 30dip wide, with 3dip margins on both
         * sides.
         */
        public View createTagView(String name) {
            TextView tv = new TextView(getContext());
            tv.setText(name);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            tv.setTextColor(getResources().getColor(R.color.title_tab_normal));
            tv.setMinWidth(StringUtils.dipToPx(getContext(), 30));
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setSingleLine(true);
            tv.setPadding(0, StringUtils.dipToPx(getContext(), 4), StringUtils.dipToPx(getContext(), 4), StringUtils.dipToPx(getContext(), 4));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(StringUtils.dipToPx(getContext(), 3), 0, StringUtils.dipToPx(getContext(), 3), 0);
            tv.setLayoutParams(params);
            return tv;
        }

        /**
         * Praise sends only the topic id, while share and open pass the whole TopicCache. Any
         * click that is not from the praise or share view comes from the row itself.
         */
        @Override
        public void onClick(View v) {
            TopicCache cache = (TopicCache) v.getTag(R.id.cache_element);

            if (v.getId() == R.id.id_praise) {
                getPresenter().praise(cache.getId());
            } else if (v.getId() == R.id.id_share) {
                getPresenter().share(cache);
            } else {
                getPresenter().openTopic(cache);
            }
        }

        /**
         * Joins the resolved name, ": " and one part of the reply. That part is the text if it has
         * any; otherwise it is a line for the first attachment present, checked in the order
         * photo, music, video, voice. With none of these, only the name and the colon remain.
         */
        private SpannableString buildReplyText(ReplyCache replyCache) {
            NameCache name = replyCache.publisher;
            ReplyContent replyContent = replyCache.content;

            String content = resolveName(name) + ": ";
            if (!TextUtils.isEmpty(replyContent.text)) {
                content += replyContent.text;
            } else if (replyContent.getPhotoCount() > 0) {
                content += getResources().getString(R.string.reply_with_photo);
            } else if (replyContent.getMusicCount() > 0) {
                content += getResources().getString(R.string.reply_with_music);
            } else if (replyContent.getVideoCount() > 0) {
                content += getResources().getString(R.string.reply_with_video);
            } else if (!TextUtils.isEmpty(replyContent.voice)) {
                content += getResources().getString(R.string.reply_with_voice);
            }

            // The colour starts at the space after the colon. For the name "Tom" and the text
            // "hi", "Tom: hi" is coloured from index 4, which leaves " hi". When the publisher's
            // name resolves to empty the index is 1.
            int fromIndex = 1;
            // resolveName() is called again at each use, and each call queries FriendProcessor
            // anew.
            if (!TextUtils.isEmpty(resolveName(name))) {
                fromIndex = resolveName(name).length() + 1;
            }

            SpannableString replySpannable = TextFormatUtil.format(content, getContext());
            int toIndex = replySpannable.length();
            replySpannable.setSpan(new ForegroundColorSpan(getResources().getColor(com.teltano.loochadroid.R.color.theme_color_other_text)), fromIndex, toIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return replySpannable;
        }
    }

    /**
     * Prefers the remark name given to the friend, then the publisher's own name. Returns "" rather than
     * null.
     */
    private String resolveName(NameCache name) {
        String displayName;
        displayName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(name.id);
        if (StringUtils.isEmpty(displayName)) {
            if (!TextUtils.isEmpty(name.name)) {
                displayName = name.name;
            } else {
                displayName = "";
            }
        }
        return displayName;
    }

    /**
     * Runs before the superclass teardown. For each bound holder it marks the holder released,
     * detaches the three click listeners and clears the keyed topic tags, so the rows no longer
     * hold TopicCache objects. The holder itself stays on as each view's plain tag.
     */
    @Override
    public void onDestroy() {
        for (TopicViewHolder holder : boundHolders) {
            holder.released = true;
            holder.praiseText.setOnClickListener(null);
            holder.shareText.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);

            holder.praiseText.setTag(R.id.cache_element, null);
            holder.shareText.setTag(R.id.cache_element, null);
            holder.itemView.setTag(R.id.cache_element, null);
        }
        // Clearing the set drops this control's own references to the holders.
        boundHolders.clear();
        super.onDestroy();
    }

    /**
     * Maps the popup's ids to presenter modes: hot to -1, time to 3 and comment to 2. It leaves
     * sortMode and the checked tab unchanged, so a later setEditMode(false) returns to the last
     * tab's mode, not to this choice.
     */
    @Override
    public void onSortSelected(int id) {
        if (id == R.id.id_sort_by_hot) {
            getPresenter().switchMode(-1);
        } else if (id == R.id.id_sort_by_time) {
            getPresenter().switchMode(3);
        } else if (id == R.id.id_sort_by_comment) {
            getPresenter().switchMode(2);
        }
    }

    /**
     * released is set by onDestroy(). The view fields are filled once in newView().
     */
    public static class TopicViewHolder {
        public View itemView;
        public ImageView classifyIcon;
        public TextView titleText;
        public LoadableImageView thumbImage;
        public TextView titleWithoutImg;
        public View titleWithoutImgDivider;
        public LinearLayout tagsContainer;
        public TextView timeText;
        public TextView msgContent;
        public TextView praiseText;
        public TextView shareText;
        public TextView commentText;
        public View divider;
        public View commentRegion;
        public UserAvatarView commentAvatar;
        public TextView commentMsgText;
        public boolean released = false;
        public boolean pendingUpdate = false;

        public Runnable emptyTask = new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Mode -1 checks the third tab, 2 the first and 3 the second. RadioGroup.check() fires the tab
     * listener when the checked id changes, and that listener sets sortMode and calls switchMode
     * again. Mode 1 enters edit mode instead, and any other value does nothing.
     */
    @Override
    public void setCheckedTab(int mode) {
        switch (mode) {
            case -1:
                tabGroup.check(R.id.id_tab_radio3);
                break;
            case 1:
                setEditMode(true);
                break;
            case 2:
                tabGroup.check(R.id.id_tab_radio1);
                break;
            case 3:
                tabGroup.check(R.id.id_tab_radio2);
                break;
            default:
                break;
        }
    }
}
