/*
 * Shows one topic: a header with its title, tags, big image, body text, publisher and a
 * four-per-page pager of related topics, placed above the comment tree that the base class runs.
 * getHeaderView builds the header and stores its views in fields, and bindDetail later fills them
 * from a CacheThemeDetail, so the header must exist before any binding. CommentAdapter can add one
 * extra last group that lists related topics; refreshAdapter sets showingRelevant, which switches
 * that group on or off. Related topics reach the header pager and that group through
 * showRelevantTopics, and reach only the group through updateRelevantTopics. Praise and share
 * clicks record the tapped topic in currentTheme so that the ThemeCountListener callbacks update
 * that same topic.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liu.hz.view.HorizontalAdapterView;
import com.liu.hz.view.HorizontalListView;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.model.ThemeCommentProcessor;
import com.teltano.loochadroid.college.mvp.view.TopicDetailView;
import com.teltano.loochadroid.college.mvp.presenter.CommentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TopicDetailPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.TopicDetailPresenterImpl;
import com.teltano.loochadroid.college.ui.adapter.CommentExpandableAdapter;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.ExpandableHeightListView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.ThemeShareHelper;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情
 */
public class ActTopicDetail extends ActTreeCommentBase implements HorizontalAdapterView.OnItemClickListener, TopicDetailView, ThemeShareHelper.ThemeCountListener  {

    private static final String TAG = ActTopicDetail.class.getSimpleName();

    /**
     * Header views, each assigned in getHeaderView; they are null until it runs, and bindDetail,
     * toggleRelevantTopics and both adapters dereference them.
     */
    TextView titleView;
    View classLabelArea;
    HorizontalListView labelView;
    BigLoadableImageView bigImageView;
    /**
     * Body text of the topic; a long press on it opens the copy menu in onLongClick.
     */
    TextView contentView3;
    View nameLabelView;
    View nameRegionView;
    TextView nameView;
    View editorFlagView;
    TextView timeView;
    TextView photoCountView;
    /**
     * Whole related-topic block in the header; showRelevantTopics hides it when the list is empty.
     */
    View relevantTopicRegionView;
    TextView more;
    ExpandableHeightListView relevantTopics;
    RelativeLayout changeRelevantTopic;
    TextView relevantTopicPageNum;
    Button relevantTopicpPrevious;
    Button relevantTopicNext;
    UserAvatarView avatarView;
    RelativeLayout userInfoGroup;
    TextView bigTitleView;
    LevelView levelView;
    TextView bigTimeView;
    VerifyNameTextView bigNameView;

    /**
     * Pager adapter for the header's related-topic list, also the click listener of the previous
     * and next buttons.
     */
    RelevantTopicsAdapter relevantTopicsAdapter;
    TagAdapter tagAdapter;
    /**
     * Starts true so that the single toggle in onCreate flips it to false and the related list
     * opens collapsed.
     */
    boolean expanded = true;
    /**
     * When true, CommentAdapter appends the related-topic group after the comment groups; only
     * refreshAdapter sets it.
     */
    boolean showingRelevant = false;
    /**
     * Set in onClick before a praise request or share dialog starts; setFavoriteCount and
     * setShareCount dereference it, so they need it set first.
     */
    private CacheTheme currentTheme;
    @Override
    public void bindSpaceBase(CacheSpaceBase object) {
        // The cast means only a CacheThemeDetail may arrive here. bindDetail calls
        // super.bindSpaceBase, so it reaches the base version and not this override.
        bindDetail((CacheThemeDetail) object);
    }

    @Override
    protected CommentPresenter createPresenter() {
        // Overriding createTopicPresenter changes the presenter used for both the comments and the
        // topic actions.
        return createTopicPresenter();
    }

    protected TopicDetailPresenter<TopicDetailView> createTopicPresenter(){
        return new TopicDetailPresenterImpl();
    }

    @Override
    protected View getHeaderView() {
        // Inflated with no parent, so the header is returned detached for the base class to place.
        View header = getLayoutInflater().inflate(R.layout.layout_topic_detail_head, null);
        titleView = (TextView) header.findViewById(R.id.id_title);
        classLabelArea = header.findViewById(R.id.id_class_label_area);
        labelView = (HorizontalListView) header.findViewById(R.id.id_label);
        bigImageView = (BigLoadableImageView) header.findViewById(R.id.id_image);
        contentView3 = (TextView) header.findViewById(R.id.id_content);
        nameLabelView = header.findViewById(R.id.id_name_label);
        nameRegionView = header.findViewById(R.id.id_name_region);
        nameView = (TextView) header.findViewById(R.id.id_name);
        editorFlagView = header.findViewById(R.id.id_editor_flag);
        timeView = (TextView) header.findViewById(R.id.id_time);
        photoCountView = (TextView) header.findViewById(R.id.id_photo_count);
        // Clicks on the name and the image go to this activity's onClick, which tells them apart
        // by view id.
        nameView.setOnClickListener(this);
        contentView3.setOnLongClickListener(this);
        bigImageView.setOnClickListener(this);

        relevantTopicRegionView = header.findViewById(R.id.id_relative_topic_list_region);
        more = (TextView) header.findViewById(R.id.relevant_topics_head);
        relevantTopics = (ExpandableHeightListView) header.findViewById(R.id.relevant_topics_body);
        changeRelevantTopic = (RelativeLayout) header.findViewById(R.id.relevant_topics_foot);
        relevantTopicPageNum = (TextView) header.findViewById(R.id.id_page_num);
        relevantTopicpPrevious = (Button) header.findViewById(R.id.id_previous);
        relevantTopicNext = (Button) header.findViewById(R.id.id_next);
        relevantTopicsAdapter = new RelevantTopicsAdapter(this);
        relevantTopics.setExpanded(true);
        relevantTopics.setDividerHeight(0);
        relevantTopics.setSelector(R.drawable.transparent);
        relevantTopics.setAdapter(relevantTopicsAdapter);
        more.setOnClickListener(this);
        // Previous and next buttons carry no cache_element tag, so the adapter's onClick handles
        // them by id.
        relevantTopicpPrevious.setOnClickListener(relevantTopicsAdapter);
        relevantTopicNext.setOnClickListener(relevantTopicsAdapter);

        tagAdapter = new TagAdapter(this);
        labelView.setDividerWidth(StringUtils.dipToPx(this, 5));
        labelView.setAdapter(tagAdapter);
        labelView.setSelector(R.drawable.transparent);
        // Tag clicks go to onItemClick, which sends the tag's text to the presenter.
        labelView.setOnItemClickListener(this);

        userInfoGroup = (RelativeLayout) header.findViewById(R.id.id_user_info_group);
        avatarView = (UserAvatarView) header.findViewById(R.id.id_avatar_big);
        levelView = (LevelView) header.findViewById(R.id.id_level_big);
        bigTitleView = (TextView) header.findViewById(R.id.id_title_big);
        bigTimeView = (TextView) header.findViewById(R.id.id_time_big);
        bigNameView = (VerifyNameTextView) header.findViewById(R.id.id_name_big);
        return header;
    }

    @Override
    protected CommentExpandableAdapter<CacheThemeComment> createAdapter(){
        return new CommentAdapter(this, getPresenter(), R.layout.layout_topic_detail_comment_item_group, R.layout.layout_topic_detail_comment_item_child);
    }

    @Override
    public void onCommentChanged(String commentId, boolean notify) {
        adapter.clearChildren(commentId);
        adapter.markUpdated(commentId, true);
        if (notify) {
            adapter.notifyDataSetChanged(false);
        }
    }

    /**
     * Comment adapter whose group positions 0 to n-1 hold comments and, when showingRelevant is
     * true, position n holds the related topics, marked as type 1 for both groups and children.
     */
    public class CommentAdapter extends CommentExpandableAdapter<CacheThemeComment>{

        /**
         * Inside CommentAdapter this name means the topic list and hides the activity's ListView
         * field of the same name.
         */
        private List<CacheTheme> relevantTopics;

        public CommentAdapter(Context context, IPresenter presenter, int groupResourceId, int childResourceId) {
            super(context, presenter, groupResourceId, childResourceId);
        }

        @Override
        protected void resetData() {
            // Reset empties the related topics together with the comment data.
            relevantTopics = new ArrayList<CacheTheme>();
            super.resetData();
        }

        @Override
        protected CacheThemeComment newComment() {
            return new CacheThemeComment();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            // Every group, the related one included, is expanded again after an invalidation, so
            // groups do not show collapsed after a reload.
            for(int i=0;i<getGroupCount();i++){
                ((ExpandableListView)listView.getRefreshableView()).expandGroup(i);
            }
        }

        /**
         * With isAddMore false the list is replaced, with true the topics are appended; the items
         * are copied into this adapter's own list.
         */
        public void updateRelevant(List<CacheTheme> topics,boolean isAddMore){
            if(!isAddMore)
                relevantTopics.clear();
            relevantTopics.addAll(topics);

            // With the group hidden the topics are only stored; they show once refreshAdapter
            // turns showingRelevant on. The invalidate after the change re-expands the new group.
            if(showingRelevant){
                super.notifyDataSetChanged(false);
                notifyDataSetInvalidated();
            }
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        // The relevant topics are shown as an extra last group
        @Override
        public int getGroupType(int groupPosition) {
            // With 5 comment groups and showingRelevant on, getGroupCount is 6 and position 5 is
            // type 1.
            if(showingRelevant && groupPosition == getGroupCount()-1)
                return 1;
            return 0;
        }

        @Override
        public int getGroupCount() {
            // Adds the related group on top of the comment groups counted by the base adapter.
            int count = super.getGroupCount();
            if(showingRelevant)
                count++;
            return count;
        }

        @Override
        protected int getCommentGroupCount() {
            // Undoes that extra group, so 6 groups with showingRelevant on give 5 comment groups.
            int count = getGroupCount();
            if(showingRelevant) count--;
            return count;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Two group types let recycled views stay with their own layout. The related header is
            // hidden and the list turns white when the group has no children; otherwise the header
            // shows and the list background is transparent.
            if(1 == getGroupType(groupPosition)){
                if(null == convertView ){
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_topic_detail_relative_group_title,null);
                }
                View view = convertView.findViewById(R.id.id_relative_topic_group_header);
                if(getChildrenCount(groupPosition) == 0){
                    view.setVisibility(View.GONE);
                    listView.setBackgroundColor(Color.WHITE);
                }else{
                    view.setVisibility(View.VISIBLE);
                    listView.setBackgroundColor(Color.TRANSPARENT);
                }
            }else{
                convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            }
            return convertView;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            if(showingRelevant && groupPosition == getGroupCount()-1)
                return 1;
            return 0;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            // Collapsing the related group is ignored; for comment groups any exception from the
            // base collapse is swallowed.
            if(1 != getGroupType(groupPosition)) {
                try {
                    super.onGroupCollapsed(groupPosition);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void setChildrenCursor(int groupPosition, Cursor childrenCursor) {
            // The related group has no cursor, so a cursor offered for it is dropped and the list
            // is only redrawn.
            if(1 != getGroupType(groupPosition))
                super.setChildrenCursor(groupPosition,childrenCursor);
            else{
                notifyDataSetChanged(false);
            }
        }

        @Override
        public Cursor getChild(int groupPosition, int childPosition) {
            // Related-topic children have no cursor row and return null.
            return 1 != getChildType(groupPosition,childPosition)?super.getChild(groupPosition, childPosition):null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // A related child's id is its topic's messageId parsed to a long.
            return 1 != getChildType(groupPosition,childPosition)?super.getChildId(groupPosition, childPosition):
                    DensityUtil.parseLong(relevantTopics.get(childPosition).messageId);
        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            return null;
        }

        @Override
        protected Cursor queryComments(CacheThemeComment parentComment, boolean fromCache) {
            // Replies of a parent comment are read through ThemeCommentProcessor, from cache or
            // not as fromCache says.
            return ProcessorFactory.get(ThemeCommentProcessor.class).queryComments(parentComment, fromCache);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The related group has one child per stored topic.
            return 1 == getGroupType(groupPosition)?relevantTopics.size():super.getChildrenCount(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return 1 != getChildType(groupPosition,childPosition)?getCommentChildView(groupPosition, childPosition, isLastChild, convertView, parent)
                :getRelevantItemView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        /**
         * Builds the holder once per inflated row; the third argument passed to bindRelevantItem
         * is the child position, which it uses as the index into relevantTopics.
         */
        protected View getRelevantItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TopicItemHolder holder = new TopicItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_topices_item, parent, false);
                holder.itemView = convertView;
                holder.titleText = (TextView) convertView.findViewById(R.id.id_title);
                holder.contentText = (TextView) convertView.findViewById(R.id.id_content);
                holder.photoView = (LoadableImageView) convertView.findViewById(R.id.id_photo);
                holder.classifyText = (TextView) convertView.findViewById(R.id.id_classify);
                holder.createTimeText = (TextView) convertView.findViewById(R.id.id_create_time);
                holder.praiseText = (TextView) convertView.findViewById(R.id.id_praise);
                holder.shareText = (TextView) convertView.findViewById(R.id.id_share);
                holder.praiseImage = (ImageView) convertView.findViewById(R.id.id_praise_image);
                holder.praiseArea = convertView.findViewById(R.id.id_praise_area);
                holder.shareArea = convertView.findViewById(R.id.id_share_area);
                // Row, praise and share areas share one listener; the topic behind each is found
                // from the cache_element tag set when binding.
                holder.praiseArea.setOnClickListener(clickListener);
                holder.shareArea.setOnClickListener(clickListener);
                holder.itemView.setOnClickListener(clickListener);
                convertView.setTag(holder);
            }
            bindRelevantItem(convertView, context, childPosition, isLastChild);
            return convertView;
        }

        /**
         * Fills a recycled row from the topic at that index; its holder must already be the row's
         * tag.
         */
        protected void bindRelevantItem(View convertView,Context context, int groupPosition,boolean update){
            CacheTheme cacheTheme = relevantTopics.get(groupPosition);
            TopicItemHolder holder = (TopicItemHolder) convertView.getTag();
            holder.titleText.setText(TextFormatUtil.format(cacheTheme.title, context, true));
            // Rows whose topic has no image hide the photo view, since recycled rows may still
            // show an older one.
            if (!TextUtils.isEmpty(cacheTheme.image)) {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.photoView.load(cacheTheme.image);
            } else
                holder.photoView.setVisibility(View.GONE);
            holder.contentText.setText(cacheTheme.desc);
            String time = DateUtil.formatTimeAgoSpaced(context, cacheTheme.getTime(),false);
            // Top values 1 and 3 both show the hot label, 2 shows the newest label, and any other
            // value hides the label.
            if(cacheTheme.getTopValue()==1||cacheTheme.getTopValue()==3){
                holder.classifyText.setVisibility(View.VISIBLE);
                holder.classifyText.setText(R.string.ui_message_rank);
                holder.classifyText.setTextColor(ActTopicDetail.this.getResources().getColor(R.color.color_topic_hot));
                holder.classifyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_tag_hot, 0, 0, 0);
            }else if(cacheTheme.getTopValue()==2){
                holder.classifyText.setVisibility(View.VISIBLE);
                holder.classifyText.setText(R.string.newest_spilt);
                holder.classifyText.setTextColor(ActTopicDetail.this.getResources().getColor(R.color.color_topic_new));
                holder.classifyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_tag_new, 0, 0, 0);
            }else holder.classifyText.setVisibility(View.GONE);
            holder.createTimeText.setText(time);
            // Counts of zero or below hide the number instead of showing "0".
            if (cacheTheme.getPraise() > 0) {
                holder.praiseText.setVisibility(View.VISIBLE);
                holder.praiseText.setText(String.valueOf(cacheTheme.getPraise()));
            } else
                holder.praiseText.setVisibility(View.GONE);
            if (cacheTheme.getShare() > 0) {
                holder.shareText.setVisibility(View.VISIBLE);
                holder.shareText.setText(String.valueOf(cacheTheme.getShare()));
            } else
                holder.shareText.setVisibility(View.GONE);
            if (cacheTheme.isPraised())
                holder.praiseImage.setImageResource(R.drawable.ic_topic_love_p);
            else
                holder.praiseImage.setImageResource(R.drawable.ic_topic_love_n);
            // These tags let onClick find the topic from whichever of the three views was tapped.
            holder.itemView.setTag(R.id.cache_element, cacheTheme);
            holder.praiseArea.setTag(R.id.cache_element, cacheTheme);
            holder.shareArea.setTag(R.id.cache_element, cacheTheme);
        }
    }

    /**
     * Cached child views of one related-topic row, stored as the row's tag.
     */
    private static class TopicItemHolder {
        View itemView;
        TextView titleText;
        TextView contentText;
        LoadableImageView photoView;
        TextView classifyText;
        TextView createTimeText;
        TextView praiseText;
        ImageView praiseImage;
        TextView shareText;
        View praiseArea;
        View shareArea;
    }

    /**
     * Supplies plain TextViews for the horizontal tag strip; items carry no object or id, so
     * clicks read the view's text.
     */
    class TagAdapter extends BaseAdapter {

        List<String> tags;
        Context context;

        TagAdapter(Context context) {
            this.context = context;
        }

        /**
         * With isRemoveAll true the tags are appended to the stored list, creating it when needed;
         * with false the given list is kept by reference. Visibility follows the size of the
         * argument, not of the stored list.
         */
        public void setTags(List<String> tags, boolean isRemoveAll) {
            if (isRemoveAll) {
                if (this.tags == null)
                    this.tags = new ArrayList<String>();
                this.tags.addAll(tags);
            } else
                this.tags = tags;
            if ((tags == null ? 0 : tags.size()) == 0) {
                labelView.setVisibility(View.GONE);
                classLabelArea.setVisibility(View.GONE);
            } else {
                labelView.setVisibility(View.VISIBLE);
                classLabelArea.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as no tags.
            return tags == null ? 0 : tags.size();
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
            TextView view;
            if (convertView == null) {
                // Tag views are built in code instead of inflated; a recycled view is reused as is
                // and only its text changes.
                convertView = view = createTagView();
            } else {
                view = (TextView) convertView;
            }
            view.setText(tags.get(position));
            return convertView;
        }

        public TextView createTagView() {
            TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.bg_topic_tags);
            // 11sp white centered text, at least 50dp wide, on the tag background.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setMinWidth(StringUtils.dipToPx(context, 50));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(StringUtils.dipToPx(context, 10), StringUtils.dipToPx(context, 2), StringUtils.dipToPx(context, 10), StringUtils.dipToPx(context, 3));
            return textView;
        }
    }

    public void bindDetail(CacheThemeDetail themeDetail) {
        // A null detail leaves the header unchanged and skips onDetailLoaded.
        if (themeDetail != null) {
            super.bindSpaceBase(themeDetail);
            String title = themeDetail.getMessage_content().message_title;
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // A null tag list keeps whatever tags were shown before.
            List<String> classes = themeDetail.getTags();
            if (classes != null) {
                tagAdapter.setTags(classes, false);
            }
            CacheThemeDetail.ThemeContent content = themeDetail.getMessage_content();
            // When a content of type 41 exists, its item is the main file id. The loop shows the
            // first type "7" content with a different item whose parsed SyncFile has type "3"; if
            // none matches, the image view's visibility is left as it was.
            MContent mContent = content.getMContentByType(41);
            if (mContent != null) {
                String mainFileId = mContent.getItem();
                List<MContent> contents = content.getContents();
                // Show the first image file that is not the main file
                for (MContent temp : contents) {
                    String type = temp.getType();
                    if (String.valueOf(7).equals(type)) {
                        String itemId = temp.getItem();
                        if (TextUtils.equals(itemId, mainFileId)) {
                            continue;
                        } else {
                            String objectData = temp.getObject_data();
                            // Entries whose object data parses to null are skipped and the loop
                            // goes on.
                            SyncFile syncFile = JsonUtil.getObject(objectData, SyncFile.class);
                            if (syncFile != null) {
                                if (TextUtils.equals(String.valueOf(3), syncFile.type)) {
                                    // Without metadata the image is loaded with no source size
                                    // set.
                                    FileMetaData metaData = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
                                    if (metaData != null) {
                                        bigImageView.setSourceSize(metaData.srcWidth, metaData.srcHeight);
                                    }

                                    bigImageView.load(syncFile.uri,syncFile.sub_uri);
                                    bigImageView.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no type 41 content, the large image field decides, and an empty value hides
                // the image view.
                String image = content.large_image;
                if (!TextUtils.isEmpty(image)) {
                    bigImageView.setSourceSize(content.getSrcWidth(),content.getSrcHeight());
                    bigImageView.load(image);
                    bigImageView.setVisibility(View.VISIBLE);
                } else bigImageView.setVisibility(View.GONE);
            }

            int photoCount = content.getPhoto_count();
            // Hidden first so that a rebind with one photo clears an earlier count; 3 photos
            // format the multi_photo_count string with "3".
            photoCountView.setVisibility(View.GONE);
            if (photoCount > 1) {
                photoCountView.setVisibility(View.VISIBLE);
                photoCountView.setText(this.getString(R.string.multi_photo_count, String.valueOf(photoCount)));
            }
            String spanBody = ((CacheThemeDetail.ThemeContent) themeDetail.getMessage_content()).text_message;
            // An empty body leaves the previous text in place.
            if (!TextUtils.isEmpty(spanBody)) {
                SpannableString content2 = TextFormatUtil.format(spanBody, this, true);
                contentView3.setText(content2);
            }

            editorFlagView.setVisibility(View.GONE);
            CachePublisher publisher = themeDetail.getPublisher();
            // Anonymous topics fill the small name row with the anonymous string and the date;
            // named ones fill the large user group with name, avatar, level, title and date. Each
            // branch touches only its own views.
            if (publisher.isAnonymous()) {
                nameLabelView.setVisibility(View.VISIBLE);
                nameRegionView.setVisibility(View.VISIBLE);
                nameView.setText(R.string.anonymous);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(DateUtil.formatDateOnly(themeDetail.getCreate_time()));
            } else {
                userInfoGroup.setVisibility(View.VISIBLE);
                CacheUser user = publisher.getCacheUser();
                bigNameView.setText(user.getDisplayName());
                avatarView.setCacheUser(user);
                CacheThemeDetail.ExtraInfo extraInfo = themeDetail.getExtraInfo();
                // A null honorary title shows as an empty string.
                levelView.setLevel(DensityUtil.parseInt(extraInfo.level));
                bigTitleView.setText(extraInfo.honoraryTitle != null ? extraInfo.honoraryTitle : "");
                bigTimeView.setText(DateUtil.formatDateOnly(themeDetail.getCreate_time()));
            }
            // Runs only after every header view has been filled.
            onDetailLoaded();
        }
    }

    @Override
    public void onItemClick(HorizontalAdapterView<?> parent, View view, int position, long id) {
        // Only TextView items, the views TagAdapter builds, send their text to the presenter.
        if (view instanceof TextView) {
            String userCommand = ((TextView) view).getText().toString();
            ((TopicDetailPresenter) getPresenter()).onTagClick(userCommand);
        }
    }

    @Override
    public void setFavoriteCount(int praisedCount) {
        // Callback for the praise request started in onClick; it also marks the topic as praised,
        // and the redraw updates its row.
        currentTheme.setPraise(praisedCount);
        currentTheme.setPraised(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setShareCount(int shareCount) {
        // Callback given to the share dialog in onClick; updates the recorded topic's share count
        // and redraws.
        currentTheme.setShare(shareCount);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flips expanded from true to false, so the related list starts collapsed; the header
        // fields must already be set when super.onCreate returns.
        toggleRelevantTopics();
    }

    @Override
    public void showRelevantTopics(List<CacheTheme> topics) {
        // A non-empty list goes to the header pager by reference and resets it to page one; an
        // empty one hides the block but leaves the pager's old list.
        if (topics.size() > 0) {
            relevantTopicRegionView.setVisibility(View.VISIBLE);
            relevantTopicsAdapter.setTopics(topics);
        }else{
            relevantTopicRegionView.setVisibility(View.GONE);
        }
        // The comment adapter always receives the list, replacing its related topics.
        if(adapter!=null){
            ((CommentAdapter)adapter).updateRelevant(topics,false);
        }
    }

    private void toggleRelevantTopics() {
        // Flips the arrow, the background and the visibility of the list and its pager, then asks
        // for a new layout so the block is measured again.
        expanded = !expanded;
        if (expanded) {
            more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_arrow_up, 0);
            more.setBackgroundResource(R.drawable.bg_more_topic_item_head);
            relevantTopics.setVisibility(View.VISIBLE);
            changeRelevantTopic.setVisibility(View.VISIBLE);
        } else {
            more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_arrow_down, 0);
            more.setBackgroundResource(R.drawable.bg_more_topic_item);
            relevantTopics.setVisibility(View.GONE);
            changeRelevantTopic.setVisibility(View.GONE);
        }
        relevantTopicRegionView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Header views are matched by id; any other view is handled through its cache_element tag
        // or passed to the base class.
        switch (v.getId()) {
            case R.id.id_image:
                ((TopicDetailPresenter) getPresenter()).showImage();
                break;
            case R.id.id_name:
                ((TopicDetailPresenter) getPresenter()).showPublisher();
                break;
            case R.id.relevant_topics_head:
                toggleRelevantTopics();
                //更多关联话题
                break;
            default:
                Object cache = v.getTag(R.id.cache_element);
                if (cache instanceof CacheTheme) {
                    // A share, or a praise that sends a request, records the topic before the action so
                    // that setFavoriteCount and setShareCount later update this same topic.
                    if (v.getId() == R.id.id_share_area || (v.getId() == R.id.id_praise_area && !((CacheTheme) cache).isPraised()))
                        currentTheme = (CacheTheme)cache;
                    if (cache != null)
                        switch (v.getId()) {
                            // An already praised topic sends nothing; otherwise the task gets the
                            // topic's messageId and current praise count as strings.
                            case R.id.id_praise_area:
                                CacheTheme theme = (CacheTheme) cache;
                                if (!theme.isPraised()) {
                                    ThemeShareHelper.FavoriteCountTask task = new ThemeShareHelper.FavoriteCountTask(this, this);
                                    task.execute(theme.messageId, String.valueOf(theme.getPraise()));
                                }
                                break;
                            case R.id.id_share_area:
                                // This activity is the dialog's count listener, so the new count
                                // comes back through setShareCount.
                                ThemeShareHelper.showShareDialog(this, (CacheTheme) cache, this);
                                break;
                            default:
                                ((TopicDetailPresenter) getPresenter()).openTopic((CacheTheme) cache);
                                break;
                        }
                } else
                    super.onClick(v);
        }
    }

    /**
     * Pages the related topics four at a time with a zero-based page index; rows open their topic
     * and the two buttons move between pages.
     */
    public class RelevantTopicsAdapter extends BaseAdapter implements View.OnClickListener {

        List<CacheTheme> topics;
        int page = 0;
        private Context context;

        public RelevantTopicsAdapter(Context context) {
            this.context = context;
            // Starts with an empty list so getCount is 0 before any topics arrive.
            initTopics();
        }

        private void initTopics() {
            topics = new ArrayList<CacheTheme>();
        }

        public void setTopics(List<CacheTheme> topics) {
            // The given list is kept by reference and page goes back to the first one.
            this.topics = topics;
            page = 0;
            refreshPager();
            notifyDataSetChanged();
        }

        // Four topics per page
        @Override
        public int getCount() {
            if(topics == null)
                return 0;
            // With 10 topics, page 0 gives 4 and page 2 gives 10 - 8 = 2.
            int count = topics.size() - page * 4;
            if (count >= 4)
                return 4;
            return count;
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
            TextView itemView;
            if (convertView == null) {
                // Padding is read once per new row: 5dp top and bottom, 10dp at the sides.
                int paddtingVertical = getResources().getDimensionPixelSize(R.dimen.dimens_5_dp);
                int paddtingHorizontal = getResources().getDimensionPixelSize(R.dimen.dimens_10_dp);
                itemView = new TextView(context);
                itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_small, 0);
                itemView.setGravity(Gravity.CENTER);
                itemView.setPadding(paddtingHorizontal, paddtingVertical, paddtingHorizontal, paddtingVertical);
                itemView.setSingleLine();
                itemView.setEllipsize(TextUtils.TruncateAt.END);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                itemView.setOnClickListener(this);
                itemView.setBackgroundResource(R.drawable.bg_more_topic_item_body);
                convertView = itemView;
            } else {
                itemView = (TextView) convertView;
            }
            // Page 1, position 2 reads topic 1*4+2 = 6.
            CacheTheme theme = topics.get(page * 4 + position);
            itemView.setText(theme.title);
            // Rows carry a topic tag and the pager buttons do not, which is how onClick tells them
            // apart.
            convertView.setTag(R.id.cache_element, theme);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            CacheTheme theme = (CacheTheme) v.getTag(R.id.cache_element);
            if (theme != null) {
                ((TopicDetailPresenter) getPresenter()).openTopic(theme);
            } else switch (v.getId()) {
                case R.id.id_previous:
                    // Stops at the first page.
                    if (page > 0) {
                        page--;
                        notifyDataSetChanged();
                        refreshPager();
                    }
                    break;
                case R.id.id_next:
                    // The last page index is ceil(size / 4) - 1; with 10 topics that is 2, so next
                    // moves only while page is below 2.
                    if (topics != null && (Math.round(Math.ceil(topics.size() / 4f)) - 1) > page) {
                        page++;
                        notifyDataSetChanged();
                        refreshPager();
                    }
                    break;
            }

        }

        /**
         * Shows "page/pages" and disables a button at either end; 10 topics on page 1 show "2/3"
         * with both enabled. An empty list shows "1/1" with black text but leaves the buttons'
         * enabled state as it was.
         */
        public void refreshPager() {
            if (topics != null && topics.size() != 0) {
                long number = page + 1;
                long pageCount = Math.round(Math.ceil(topics.size() * 1f / 4f));
                relevantTopicPageNum.setText("" + number + "/" + pageCount);
                if (1 == number) {
                    relevantTopicpPrevious.setTextColor(Color.BLACK);
                    relevantTopicpPrevious.setEnabled(false);
                } else {
                    relevantTopicpPrevious.setTextColor(getResources().getColor(R.color.topic_detail_relavant_topic));
                    relevantTopicpPrevious.setEnabled(true);
                }

                if (pageCount == number) {
                    relevantTopicNext.setTextColor(Color.BLACK);
                    relevantTopicNext.setEnabled(false);
                } else {
                    relevantTopicNext.setTextColor(getResources().getColor(R.color.topic_detail_relavant_topic));
                    relevantTopicNext.setEnabled(true);
                }
            } else {
                relevantTopicPageNum.setText("1/1");
                relevantTopicpPrevious.setTextColor(Color.BLACK);
                relevantTopicNext.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void refreshAdapter(boolean update) {
        // Set before the base refresh so that group counts read during it already include or
        // exclude the related group.
        showingRelevant = update;
        super.refreshAdapter(update);
    }

    @Override
    public void updateRelevantTopics(List<CacheTheme> topics, boolean isAddMore) {
        // Updates only the comment adapter's group, not the header pager; with no adapter the
        // topics are dropped.
        if(adapter!=null) ((CommentAdapter)adapter).updateRelevant(topics,isAddMore);
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        // A content view that is not a TextView has no break and falls through to the base
        // handling.
        switch (v.getId()) {
            case R.id.id_content:
                if (v instanceof TextView) {
                    String content = ((TextView) v).getText().toString();
                    setMenuDialogTitle(R.string.menu_dialog_default_title);
                    // The copied text travels as the menu item's object and comes back to
                    // onItemSelected.
                    addMenuItem(R.id.id_copy, getResources().getString(R.string.menu_message_copy), content);
                    showMenuDialog();
                    result = true;
                    break;
                }
            default:
                result = super.onLongClick(v);
                break;
        }
        return result;
    }

    @Override
    public void onItemSelected(int itemId, Object object) {
        switch (itemId) {
            case R.id.id_copy:
                if (object instanceof String)
                    CopyMessageCommand.copyText(this, (String) object);
                break;
            default:
                super.onItemSelected(itemId, object);
                break;
        }
    }
}
