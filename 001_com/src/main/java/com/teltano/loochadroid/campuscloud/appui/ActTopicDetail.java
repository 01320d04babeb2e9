/*
 * Shows one topic post with its comment tree. The header built by createHeaderView holds the
 * title, tag strip, content, publisher card, vote area and a paged box of related topics, while
 * the inner CommentAdapter renders comments and, while refreshing, one extra trailing group of
 * related topics. The presenter from newPresenter drives the page: it calls back through
 * ThemeDetailView methods such as setItem, showThemes, appendThemes and setFavoriteCount, and the
 * activity forwards clicks, tag taps, votes and copy requests to it. The refreshing flag, written
 * only by setEditMode, decides whether that extra group exists, and every binding method writes
 * into views that createHeaderView must already have assigned.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liu.hz.view.HorizontalAdapterView;
import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeDetailView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TopicDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeCommentPresenter2;
import com.teltano.loochadroid.campuscloud.ui.adapter.BaseThemeCommentAdapter;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.ui.view.BrowseRecyclerView;
import com.teltano.loochadroid.ui.widget.ExpandableHeightListView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ThemeShareHelper;
import com.teltano.loochadroid.util.VoteBinder;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.IPresenter;

import java.util.ArrayList;
import java.util.List;

public class ActTopicDetail extends ActTreeCommentBase<CacheThemeDetail, CacheThemeComment, TopicDetailPresenter<ThemeDetailView>> implements HorizontalAdapterView.c_2,
        ThemeDetailView,
        BrowseRecyclerView.ContentClickListener,
        ThemeShareHelper.ThemeCountListener,
        VoteBinder.VoteCallback {

    private static final String TAG4 = ActTopicDetail.class.getSimpleName();
    /**
     * Holds the child views of one related-topic row inflated from layout_topices_item, so a
     * recycled row is rebound without repeated findViewById calls; the holder is stored as the
     * row's tag.
     */
    static class ViewHolder {
        TextView titleView ;
        TextView contentView ;
        LoadableImageView photoView;
        TextView classifyView;
        TextView timeView;

        /**
         * The row root; it carries the click listener and, under R.id.cache_element, the bound
         * CacheTheme that onClick reads back.
         */
        View itemView;
    }

    /**
     * Builds the concrete presenter from the impl package; newPresenter delegates here, so
     * overriding this one method swaps the presenter.
     */
    protected TopicDetailPresenter<ThemeDetailView> createTopicPresenter() {
        return new com.teltano.loochadroid.campuscloud.mvp.presenter.impl.TopicDetailPresenter();
    }

    @Override
    protected TopicDetailPresenter<ThemeDetailView> newPresenter() {
        return createTopicPresenter();
    }

    /**
     * Pages through related topics four at a time inside the header; created in createHeaderView
     * and also the click listener of the previous and next buttons.
     */
    ActTopicDetail.RelatedTopicAdapter relatedTopicAdapter ;
    /**
     * Feeds the horizontal tag strip; its setTags also decides whether the strip and the class
     * label area are shown.
     */
    TagAdapter tagAdapter ;

    TextView titleView;
    View classLabelArea;
    HorizontalListView tagList;
    BrowseRecyclerView contentView;
    View nameLabel;
    View nameRegion;
    TextView nameView;
    View editorFlag;
    TextView timeView;
    View relatedTopicsRegion;
    TextView relatedTopicsHead;
    ExpandableHeightListView relatedTopicsBody;
    RelativeLayout relatedTopicsFoot;
    TextView pageNumView;
    Button previousButton;
    Button nextButton;
    RelativeLayout userInfoGroup;
    UserAvatarView avatarView;
    TextView timeBigView;
    VerifyNameTextView nameBigView;
    TextView schoolView;
    TextView constellationView;
    TextView ageView;
    ImageView genderView;
    TextView tagView;
    RelativeLayout tagLayout;

    /**
     * Created from the inflated header; bindThemeDetail fills it through bindVotes only when the
     * detail reports vote support.
     */
    VoteBinder voteHelper;

    /**
     * Current state of the related-topic box; toggleRelatedTopics flips it before applying, so
     * after each call the stored value matches what is shown.
     */
    boolean relatedTopicsExpanded = true;
    /**
     * Mirrors the mode passed to setEditMode; while true the CommentAdapter reports one extra
     * group at the end holding related topics.
     */
    boolean refreshing = false;
    /**
     * Set once the tag strip is hidden by hideLoading2 or by setTags getting no usable tag;
     * nothing in this class resets it, and while true later valid tags no longer make the strip
     * visible. isEditable returns it.
     */
    boolean tagsHidden = false ;
    /**
     * Read by bindThemeDetail; while true the title view stays gone even for a non-empty title.
     */
    boolean titleHidden = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the related topic list starts expanded, so toggling once collapses it
        toggleRelatedTopics();
    }

    /**
     * Returns a fixed page identifier string.
     */
    @Override
    public String getPageId() {
        return "P_36_5";
    }

    /**
     * Inflates the topic header, keeps a reference to each view the binding methods later write
     * to, and wires listeners: the small name, the related-topic head and the tag text go to this
     * activity's onClick, the content view gets this activity as content click listener, tag taps
     * go to a(...), and the previous and next buttons go to RelatedTopicAdapter.onClick.
     */
    @Override
    protected View createHeaderView() {

        // Inflated with a null parent, so the layout params of the layout's root are not resolved
        // against any container here.
        View head =  getLayoutInflater().inflate(R.layout.layout_topic_detail_head, null);
        titleView = (TextView)head.findViewById(R.id.id_title);
        classLabelArea = head.findViewById(R.id.id_class_label_area);
        tagList = (HorizontalListView)head.findViewById(R.id.id_label);
        contentView = (BrowseRecyclerView)head.findViewById(R.id.id_content);
        contentView.setOnContentClickListener(this);
        nameLabel = head.findViewById(R.id.id_name_label);
        nameRegion = head.findViewById(R.id.id_name_region);
        nameView =  (TextView)head.findViewById(R.id.id_name);
        editorFlag = head.findViewById(R.id.id_editor_flag);
        timeView = (TextView)head.findViewById(R.id.id_time);

        nameView.setOnClickListener(this);

        relatedTopicsRegion = head.findViewById(R.id.id_relative_topic_list_region);
        relatedTopicsHead = (TextView)head.findViewById(R.id.relevant_topics_head);
        relatedTopicsBody = (ExpandableHeightListView)head.findViewById(R.id.relevant_topics_body);
        relatedTopicsFoot = (RelativeLayout)head.findViewById(R.id.relevant_topics_foot);
        pageNumView = (TextView)head.findViewById(R.id.id_page_num);
        previousButton = (Button)head.findViewById(R.id.id_previous);
        nextButton = (Button)head.findViewById(R.id.id_next);
        // The adapter starts with an empty list, so the related-topic body shows no rows until
        // setTopics; it must exist before the two buttons below take it as their listener.
        relatedTopicAdapter = new RelatedTopicAdapter(this);
        relatedTopicsBody.setExpanded(true);
        relatedTopicsBody.setDividerHeight(0);
        relatedTopicsBody.setSelector(R.drawable.transparent);
        relatedTopicsBody.setAdapter(relatedTopicAdapter);
        relatedTopicsHead.setOnClickListener(this);
        previousButton.setOnClickListener(relatedTopicAdapter);
        nextButton.setOnClickListener(relatedTopicAdapter);

        // Tag items are spaced 5 dp apart, and taps come back through a(...), which passes the
        // tapped text to the presenter.
        tagAdapter = new TagAdapter(this);
       tagList.setDividerWidth(CommonTextUtils.dpToPx(this,5));
       tagList.setAdapter(tagAdapter);
       tagList.setSelector(R.drawable.transparent);
       tagList.setOnItemClickListener(this);

        userInfoGroup = (RelativeLayout) head.findViewById(R.id.id_user_info_group);
        avatarView  = (UserAvatarView)head.findViewById(R.id.id_avatar_big);
        constellationView = (TextView)head.findViewById(R.id.id_sign);
        ageView = (TextView)head.findViewById(R.id.id_age);
        timeBigView = (TextView)head.findViewById(R.id.id_time_big);
        nameBigView = (VerifyNameTextView)head.findViewById(R.id.id_name_big);
        genderView = (ImageView) head.findViewById(R.id.id_gender);
        schoolView = (TextView)head.findViewById(R.id.id_school_big);
        tagView = (TextView)head.findViewById(R.id.id_tag);
        tagView.setOnClickListener(this);
        tagLayout = (RelativeLayout) head.findViewById(R.id.id_layout_post_classification);

        // Created from the already inflated header; bindThemeDetail later fills it through
        // bindVotes.
        voteHelper = new VoteBinder(head);
        return head ;
    }


    /**
     * Returns true for a handled long press. A long press on id_content offers the copy menu only
     * when that view is a TextView; any other view, including a non-text id_content view, gets the
     * superclass result.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean result = true ;
        switch(v.getId()){

            case R.id.id_content:

                // Only text content gets the copy menu. The copied text travels as the menu cookie
                // to onItemSelected.
                if(v instanceof TextView){
                    String copyText = ((TextView)v).getText().toString();
                    setMenuTitleRes(R.string.menu_dialog_default_title);
                    addMenuItem(R.id.id_copy,getResources().getString(R.string.menu_message_copy),copyText);
                    showMenu();
                    break;
                }
                // other content views fall through to the default handling

            default:
                result = super.onLongClick(v);

        }

        return result ;
    }


    /**
     * Handles the copy item added in onLongClick: the cookie is the text captured at long-press
     * time, and a cookie that is not a String is ignored. Every other menu id goes to the
     * superclass.
     */
    @Override
    public void onItemSelected(int menu, Object cookie) {
        switch(menu){

            case R.id.id_copy:{
                if(cookie instanceof String) {
                    CopyMessageCommand.copyText(this, (String) cookie);
                }
                break;
            }


            default:
                super.onItemSelected(menu,cookie);
        }

    }

    /**
     * Builds the comment adapter with separate group and child layouts and starts it expanded.
     * Several callbacks below cast commentAdapter back to CommentAdapter, so this must keep
     * returning that type.
     */
    @Override
    protected BaseThemeCommentAdapter<CacheThemeComment> createAdapter() {
        CommentAdapter adapter = new CommentAdapter(this, getPresenter(),R.layout.layout_topic_detail_comment_item_group,
                R.layout.layout_topic_detail_comment_item_child);
        adapter.setExpanded(true);
        return adapter ;
    }

    /**
     * Clears the stored record for the floor and marks it expanded; the list is redrawn only when
     * isNew is true, otherwise the new state is used on the next redraw.
     */
    @Override
    public void setItemState(String floor,boolean isNew) {
        commentAdapter.removeExpandedFloor(floor);
        commentAdapter.putExpandState(floor,true);
        if(isNew) {
            commentAdapter.notifyDataSetChanged(false);
        }

    }

    /**
     * Presenter updates go through bindThemeDetail, which also passes non-null details to
     * super.setItem.
     */
    @Override
    public void setItem(CacheThemeDetail item) {
        bindThemeDetail(item);
    }

    /**
     * Binds the whole header from one detail in order: content items, title, tags, publisher card,
     * votes, then fadeInBody.
     */
    public void bindThemeDetail(CacheThemeDetail detail) {

        // A null detail or null content leaves the header untouched, and fadeInBody is not
        // called.
        if (detail != null) {

            super.setItem(detail);
            CacheThemeDetail.ThemeContent content = detail.getMessage_content();
            if (content != null) {
                List<Object> ps = content.getBrowseContents();
                contentView.setItems(detail.getMessage_id(), ps);


                String title = detail.getMessage_content().message_title;
                // Example: title "Exam tips" with titleHidden false shows the view; an empty
                // title, or titleHidden true, sets it GONE so it takes no space.
                if (!TextUtils.isEmpty(title) && !titleHidden) {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }

                //Tags
                List<String> tags = detail.getTags();
                // A null tag list leaves the strip as it was, while an empty list reaches setTags,
                // which hides the strip and sets tagsHidden.
                if (tags != null) {
                    tagAdapter.setTags(tags, false);
                }

                // The editor flag is hidden for every publisher.
                editorFlag.setVisibility(View.GONE);
                CachePublisher publisher = detail.getPublisher();
                CacheThemeDetail.ExtraInfo extraInfo  = detail.getExtraInfo();
                // An anonymous publisher skips the whole user card block, creation time included,
                // and the group's visibility is not changed on that path.
                if(!publisher.isAnonymous()){
                    userInfoGroup.setVisibility(View.VISIBLE);
                    CacheUser cu = publisher.getCacheUser();
                    nameBigView.setText(cu.getDisplayName());
                    LoochaNavigation.setVerifyNameText(nameBigView,cu.userId);
                    avatarView.setCacheUser(cu);


                    genderView.setVisibility(View.VISIBLE);
                    // Gender arrives as text: "1" picks the blue boy icon, "2" the red girl icon,
                    // and any other value, null included, makes the icon INVISIBLE so the row
                    // keeps its space.
                    if(TextUtils.equals(extraInfo.gender,String.valueOf(1))){
                        genderView.setImageResource(R.drawable.ic_boy_blue);
                    }else if(TextUtils.equals(extraInfo.gender,String.valueOf(2))){
                        genderView.setImageResource(R.drawable.ic_girl_red);
                    }else {
                        genderView.setVisibility(View.INVISIBLE);
                    }

                    if(!TextUtils.isEmpty(extraInfo.school)){
                        schoolView.setVisibility(View.VISIBLE);
                        schoolView.setText(extraInfo.school);
                    }else {
                        schoolView.setVisibility(View.GONE);
                    }

                    // Age shows only for a non-empty birthday whose computed age is above zero;
                    // getAgeInYears runs twice, once for the test and once for the text.
                    if(!TextUtils.isEmpty(extraInfo.birthday) && DateUtil.getAgeInYears(extraInfo.birthday)>0){
                        ageView.setVisibility(View.VISIBLE);
                        ageView.setText(getString(R.string.age_year, DateUtil.getAgeInYears(extraInfo.birthday)));
                    }else {
                        ageView.setVisibility(View.GONE);
                    }

                    if(!TextUtils.isEmpty(extraInfo.constellation)){
                        constellationView.setVisibility(View.VISIBLE);

                        // The constellation text is parsed as an index: a known index shows its
                        // name and an unknown one hides the view. A non-numeric string is only
                        // logged, leaving the view VISIBLE with whatever text it held before.
                        try{
                            Constellation c = Constellation.fromIndex(Integer.parseInt(extraInfo.constellation));
                            if(c!=null){
                                constellationView.setText(c.getName());
                            }else {
                                constellationView.setVisibility(View.GONE);
                            }
                        }catch (NumberFormatException nfe){
                            nfe.printStackTrace();
                        }
                    }else {
                        constellationView.setVisibility(View.GONE);
                    }



                    // The creation time goes only to the big time view; the small timeView in the
                    // name row is not set here.
                    timeBigView.setText(DateUtil.formatDateSmart(detail.getCreate_time()));
                }


                //voteInfo
                if (extraInfo.voteSupport) {
                    // Runs only when voteSupport is set, otherwise the vote widgets are left as
                    // they were; this activity is passed as the callback, so taps come back
                    // through onVote.
                    voteHelper.bindVotes(extraInfo.voteList, extraInfo.hasVote, this);
                }

                fadeInBody();
            }

        }
    }

    /**
     * Handles taps on the tag strip: the tapped TextView's text is wrapped in a one-element array
     * for the presenter's onTagClick, and taps on any other view type do nothing.
     */
    @Override
    public void a(HorizontalAdapterView<?> parent, View view, int position, long id) {
        if (view instanceof TextView) {
            String tag = ((TextView) view).getText().toString();
            ((TopicDetailPresenter) getPresenter()).onTagClick(new String[]{tag});
        }

    }

    /**
     * Result of the favorite count task started in onClick: stores the count on currentTheme,
     * marks it praised so later taps on its praise area send no request, and redraws the comment
     * list. currentTheme must have been set by that tap.
     */
    @Override
    public void setFavoriteCount(int count) {
        currentTheme.setPraise(count);
        currentTheme.setPraised(true);
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Result of a share: updates only currentTheme, which onClick set when the share area was
     * tapped, then redraws the comments.
     */
    @Override
    public void setShareCount(int count) {
        currentTheme.setShare(count);
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only SyncFile items whose type text converts to 3 are passed to the presenter's previewFile
     * along with the tapped view; every other type or object is ignored.
     */
    @Override
    public void onItemClickWithView(Object o, View view) {
        if (o instanceof SyncFile) {
            SyncFile media = (SyncFile) o;
            switch (ConvertUtil.stringToInt(media.type)) {
                case 3:
                    ((TopicDetailPresenter)getPresenter()).previewFile(
                            media, view);
                    break;
            }
        }
    }

    /**
     * For a tapped text paragraph, offers two choices: the first copies just that paragraph, the
     * second passes null to copyContent, the choice labelled with copy_full. Items that are not
     * strings are ignored.
     */
    @Override
    public void onItemClick2(Object item) {
        if(item instanceof String){
            final String text = (String)item ;
            String[] actions = new String[]{
                    getString(R.string.copy_paragraph),
                    getString(R.string.copy_full)
            };

            new CustomDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        ((TopicDetailPresenter) getPresenter()).copyContent(text);
                    } else if (which == 1) {
                        ((TopicDetailPresenter) getPresenter()).copyContent(null);

                    }
                }
            }).build().show();

        }

    }

    /**
     * Shows the header box when topics exist and hides it for an empty list; an empty list does
     * not reach setTopics, so the adapter keeps its old list. The header adapter keeps the list
     * object itself, while CommentAdapter copies its elements into its own list.
     */
    @Override
    public void showThemes(List<CacheTheme> topics) {
        if(topics.size() > 0){
            relatedTopicsRegion.setVisibility(View.VISIBLE);
            relatedTopicAdapter.setTopics(topics);
        }else {
            relatedTopicsRegion.setVisibility(View.GONE);
        }
        if(commentAdapter != null){
            ((CommentAdapter)commentAdapter).setRelatedTopics(topics,false);
        }
    }

    /**
     * Adds an optional trailing group of related topics to the comment tree. While refreshing,
     * getGroupCount reports one more group than the base class, that last group has type 1, and
     * its children come from relatedTopics rather than a cursor; with refreshing false each
     * position behaves as in the base adapter. Example: 5 comment groups while refreshing give 6
     * groups, with index 5 showing related topics.
     */
    class CommentAdapter extends BaseThemeCommentAdapter<CacheThemeComment> {

        /**
         * Filled by copying elements in setRelatedTopics, so later changes to the caller's list do
         * not reach it.
         */
        private List<CacheTheme> relatedTopics;

        public CommentAdapter(Context context, IPresenter presenter,
                              int groupLayout, int childLayout) {
            super(context, presenter, groupLayout, childLayout);
        }

        @Override
        protected void initCaches() {
            relatedTopics = new ArrayList<>();
            super.initCaches();
        }


        @Override
        protected CacheThemeComment createComment() {
            return new CacheThemeComment();
        }

        /**
         * After the base invalidation, expands every group position the adapter reports, the
         * related-topic group included while refreshing, so no group is left collapsed after a
         * reload.
         */
        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            for (int i = 0; i < this.getGroupCount(); i++) {
                refreshListView.getRefreshableView().expandGroup(i);
            }
        }

        /**
         * append false replaces the list, true adds to its end. The list is redrawn here only
         * while refreshing; otherwise the topics stay stored and are used the next time the list
         * is drawn with refreshing set.
         */
        public void setRelatedTopics(List<CacheTheme> topics,  boolean append) {
            if (!append) {
                relatedTopics.clear();
            }
            relatedTopics.addAll(topics);
            if (refreshing) {
                notifyDataSetChanged(false);
                notifyDataSetInvalidated();
            }
        }


        @Override
        public int getGroupTypeCount() {
            // Two group types keep recycled comment group views and the related-topic title view
            // apart.
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {

            // Type 1 applies only to the last position while refreshing; getGroupCount already
            // counts the extra group, so with 4 comment groups index 4 is type 1.
            return refreshing && groupPosition == getGroupCount() - 1 ? 1 : 0;
        }

        @Override
        public int getGroupCount() {
            // The base count covers comment groups only; the related-topic slot is added on top
            // while refreshing.
            int count = super.getGroupCount();
            return refreshing ? count + 1 : count;
        }

        /**
         * Takes back the slot added by getGroupCount, leaving the number of comment groups alone.
         */
        @Override
        protected int countGroups() {
            int count = getGroupCount();
            return refreshing ? count - 1 : count;
        }

        /**
         * For the related-topic group it inflates a title row and hides its header when the group
         * has no children, also turning the list background white; with children the header shows
         * over a transparent background. Comment groups use the base view.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (1 == getGroupType(groupPosition)) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_topic_detail_relative_group_title, null);
                }
                View head = convertView.findViewById(R.id.id_relative_topic_group_header);

                if (getChildrenCount(groupPosition) == 0) {
                    head.setVisibility(View.GONE);
                    refreshListView.setBackgroundColor(Color.WHITE);
                } else {
                    head.setVisibility(View.VISIBLE);
                    refreshListView.setBackgroundColor(Color.TRANSPARENT);
                }
                return convertView;
            } else {
                return super.getGroupView(groupPosition, isExpanded, convertView, parent);
            }

        }


        @Override
        public int getChildTypeCount() {
            return 2;
        }

        /**
         * Same rule as getGroupType: each child of the last group is type 1 while refreshing.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {

            return refreshing && groupPosition == getGroupCount() - 1 ? 1 : 0;

        }


        @Override
        public void onGroupCollapsed(int groupPosition) {
            if (1 != getGroupType(groupPosition)) {
                try {
                    super.onGroupCollapsed(groupPosition);
                } catch (Exception e) {

                }

            }
        }
        /**
         * The related-topic group has no cursor, so a cursor offered for it is dropped and the
         * list is redrawn instead.
         */
        @Override
        public void setChildrenCursor(int groupPosition, Cursor childrenCursor) {
            if (1 != getGroupType(groupPosition)) {
                super.setChildrenCursor(groupPosition, childrenCursor);
            }else {
                notifyDataSetChanged(false);
            }
        }

        /**
         * Related-topic children are not cursor rows and return null; their data is read from
         * relatedTopics by position.
         */
        @Override
        public Cursor getChild(int groupPosition, int childPosition) {

            return 1 != getChildType(groupPosition, childPosition) ? super.getChild(groupPosition, childPosition) : null;

        }

        /**
         * Related-topic child ids are the topic's messageId converted to a long through
         * ConvertUtil.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 1 != getChildType(groupPosition, childPosition) ? super.getChildId(groupPosition, childPosition) :
                    ConvertUtil.stringToLong(relatedTopics.get(childPosition).messageId);

        }

        /**
         * Always null: no child cursor is built from a group row here.
         */
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            return null;
        }

        /**
         * Fetches the cached replies of one comment from the TopicCommentService processor,
         * passing isSync on unchanged.
         */
        @Override
        protected Cursor queryReplies(CacheThemeComment cacheThemeComment, boolean isSync) {
            return ProcessorFactory.getProcessor(TopicCommentService.class).queryCachedComments(cacheThemeComment, isSync);
        }

        /**
         * The related-topic group has one child per stored topic; every other group uses the base
         * count.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 1 != getGroupType(groupPosition) ? super.getChildrenCount(groupPosition) : relatedTopics.size();

        }

        /**
         * Comment children are built by the base buildChildView; children of the last group while
         * refreshing come from getRelatedTopicChildView.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            return 1 != getChildType(groupPosition,childPosition) ? buildChildView(
                    groupPosition, childPosition, isLastChild,
                    convertView, parent):
                    this.getRelatedTopicChildView(groupPosition, childPosition, isLastChild,
                    convertView, parent);
        }

        /**
         * A new row gets a ViewHolder and the shared clickListener on its root. A recycled row is
         * expected to carry a holder from here, which getChildType ensures by keeping the two
         * child kinds in separate recycling types.
         */
        protected View getRelatedTopicChildView(int groupPosition, int childPosition,
                                                boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_topices_item, parent, false);
                holder.itemView = convertView;
                holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
                holder.photoView = (LoadableImageView) convertView.findViewById(R.id.id_photo);
                holder.classifyView = (TextView) convertView.findViewById(R.id.id_classify);
                holder.timeView = (TextView) convertView.findViewById(R.id.id_create_time);
                holder.itemView.setOnClickListener(clickListener);
                convertView.setTag(holder);

            }

            bindRelatedTopic(convertView, context, childPosition, isLastChild);
            return convertView;
        }

        /**
         * Writes one topic into the row. A missing image sets the default loading thumbnail so a
         * recycled row does not keep an earlier picture. Top value 1 or 3 shows the rank label in
         * hot style, 2 the newest label in new style, any other value hides the label. The topic
         * is stored on the root so the click listener knows which topic was tapped.
         */
        protected void bindRelatedTopic(View convertView, Context context, int childPosition, boolean isLastChild) {

            CacheTheme topic = relatedTopics.get(childPosition);
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.titleView.setText(TextFormatUtil.format(topic.title, context, true));

            if(!TextUtils.isEmpty(topic.image)){
                holder.photoView.load(topic.image);
            }else {
                holder.photoView.setImageResource(R.drawable.ic_thumb_loading_default);
            }

            holder.contentView.setText(topic.desc);

            String timeText = DateUtil.formatTimeAgoSpaced(context, topic.getTime(), false);

            if (topic.getTopValue() == 1 || topic.getTopValue() == 3) {
                holder.classifyView.setVisibility(View.VISIBLE);
                holder.classifyView.setText(R.string.ui_message_rank);
                holder.classifyView.setTextColor(getResources().getColor(R.color.color_topic_hot));
                holder.classifyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_tag_hot, 0, 0, 0);
            } else if (topic.getTopValue() == 2) {
                holder.classifyView.setVisibility(View.VISIBLE);
                holder.classifyView.setText(R.string.newest_spilt);
                holder.classifyView.setTextColor(getResources().getColor(R.color.color_topic_new));
                holder.classifyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_tag_new, 0, 0, 0);
            } else {
                holder.classifyView.setVisibility(View.GONE);
            }

            holder.timeView.setText(timeText);


            holder.itemView.setTag(R.id.cache_element, topic);

        }
    }

    /**
     * Shows related topics in pages of four and handles both row taps and the previous and next
     * buttons in one onClick. pageIndex is zero-based, and row position maps to topic index
     * pageIndex * 4 + position.
     */
    class RelatedTopicAdapter extends BaseAdapter implements View.OnClickListener {
        List<CacheTheme> topics;
        int pageIndex = 0;
        private Context context;


        public RelatedTopicAdapter(Context context) {
            this.context = context;
            initTopics();
        }

        private void initTopics() {
            topics = new ArrayList<CacheTheme>();
        }

        /**
         * Keeps the given list object and returns to the first page before redrawing, so an
         * earlier page index cannot point past a shorter list.
         */
        public void setTopics(List<CacheTheme> topics) {
            this.topics = topics;
            pageIndex = 0;
            updatePageIndicator() ;
            notifyDataSetChanged();
        }

        /**
         * Example: 10 topics with pageIndex 2 leave 10 - 8 = 2 rows; pages 0 and 1 show 4 each.
         */
        @Override
        public int getCount() {
            int count = 4;
            if (topics == null) {
                count = 0;
            } else {
                int left = topics.size() - pageIndex * 4;
                count = left < 4 ? left : count;
            }
            return count;
        }

        /**
         * Row data is carried as a view tag, not through getItem.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * New rows are single-line, centered TextViews with a right arrow and this adapter as
         * click listener; recycled rows keep their setup and only get new text and tag.
         */
        @Override
        public View getView(int position, View convert, ViewGroup parent) {


            TextView v = null;
            if (convert == null) {
                int padding = getResources().getDimensionPixelSize(R.dimen.dimens_5_dp);
                int padding2 = getResources().getDimensionPixelSize(R.dimen.dimens_10_dp);
                v = new TextView(context);
                v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_small, 0);
                v.setGravity(Gravity.CENTER);
                v.setPadding(padding2, padding, padding2, padding);
                v.setSingleLine();
                v.setEllipsize(TextUtils.TruncateAt.END);
                v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                v.setOnClickListener(this);
                v.setBackgroundResource(R.drawable.bg_more_topic_item_body);
                convert = v;
            } else {
                v = (TextView) convert;
            }

            CacheTheme topic = topics.get(pageIndex * 4 + position);
            v.setText(topic.title);
            // This tag is what makes onClick treat the view as a topic row rather than a page
            // button.
            convert.setTag(R.id.cache_element, topic);
            return convert;
        }

        /**
         * Tagged rows open their topic through the presenter. Untagged views are the page buttons:
         * next moves on only while a later page exists, previous only while pageIndex is above 0,
         * and each move redraws the rows and the indicator.
         */
        @Override
        public void onClick(View view) {
            CacheTheme topic = (CacheTheme) view.getTag(R.id.cache_element);
            if (topic != null) {
                ((TopicDetailPresenter) getPresenter()).onThemeClick(topic);

            } else {
                switch (view.getId()) {
                    case R.id.id_next: {
                        // Example: 9 topics give ceil(9 / 4) = 3 pages, last index 2, so next
                        // works from pageIndex 0 and 1 only.
                        if (topics != null && Math.round(Math.ceil(topics.size() / 4f)) - 1 > pageIndex) {
                            pageIndex += 1;
                            notifyDataSetChanged();
                            updatePageIndicator();
                        }
                        break;
                    }

                    case R.id.id_previous: {
                        if (pageIndex > 0) {
                            pageIndex -= 1;
                            notifyDataSetChanged();
                            updatePageIndicator();
                        }
                        break;
                    }
                }
            }

        }

        /**
         * Writes "page/pages" and enables each button only when it can move. With no topics the
         * text is 1/1 and both buttons turn black, but their enabled state is left as it was.
         * Example: 6 topics at pageIndex 0 show 1/2, previous black and disabled, next enabled in
         * the accent color.
         */
        public void updatePageIndicator() {
            if (topics == null || topics.size() == 0) {
                pageNumView.setText("1" + "/" + "1");
                previousButton.setTextColor(Color.BLACK);
                nextButton.setTextColor(Color.BLACK);

            } else {
                long p = pageIndex + 1;
                long pageSize = Math.round(Math.ceil(topics.size() * 1.0f / 4));
                pageNumView.setText(p + "/" + pageSize);

                if (1 == p) {
                    previousButton.setTextColor(Color.BLACK);
                    previousButton.setEnabled(false);
                } else {
                    previousButton.setTextColor(getResources().getColor(R.color.topic_detail_relavant_topic));
                    previousButton.setEnabled(true);
                }

                if (pageSize == p) {
                    nextButton.setTextColor(Color.BLACK);
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setTextColor(getResources().getColor(R.color.topic_detail_relavant_topic));
                    nextButton.setEnabled(true);
                }

            }

        }

    }

    /**
     * The topic whose praise or share was last started from onClick; setFavoriteCount and
     * setShareCount write their results to it.
     */
    private CacheTheme currentTheme;
    /**
     * The last share dialog opened; onActivityResult forwards results to its getQqShare object
     * when one is present.
     */
    ShareDialogNew shareDialog;

    /**
     * Known ids go straight to presenter actions or to the related-topic toggle; other views are
     * handled by their CacheTheme tag, and views without one go to the superclass.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.id_name:
                ((TopicDetailPresenter) getPresenter()).openPublisherProfile();
                break ;
            case R.id.relevant_topics_head:
                toggleRelatedTopics();
                break;


            case R.id.id_image:
                ((TopicDetailPresenter) getPresenter()).shareContents(view);
                break;

            case R.id.id_tag:
                ((TopicDetailPresenter) getPresenter()).openSchoolmateTopics();
                break;

            // Views tagged with a CacheTheme include related-topic rows and the praise and share
            // areas. A share, or a praise that sends a request, makes the tagged topic
            // currentTheme, which the count callbacks later update.
            default: {
                Object topicObj = view.getTag(R.id.cache_element);
                if (topicObj instanceof CacheTheme) {
                    if (view.getId() == R.id.id_share_area || (view.getId() == R.id.id_praise_area && !((CacheTheme) topicObj).isPraised()))
                        currentTheme = (CacheTheme) topicObj;
                    if (topicObj != null) {

                        switch (view.getId()) {

                            case R.id.id_praise_area:
                                if (!((CacheTheme) topicObj).isPraised()) {
                                    // The task gets the message id and the current praise count as
                                    // strings; its result returns through setFavoriteCount.
                                    new ThemeShareHelper.FavoriteCountTask(this, this).execute(((CacheTheme) topicObj).messageId, String.valueOf(((CacheTheme) topicObj).getPraise()));
                                }

                                break;
                            case R.id.id_share_area:
                                // The dialog is kept so onActivityResult can pass results to its
                                // share object.
                                shareDialog = ThemeShareHelper.showShareDialog(ActTopicDetail.this, ((CacheTheme) topicObj), this);
                                break;

                            default:
                                ((TopicDetailPresenter) getPresenter()).onThemeClick(((CacheTheme) topicObj));
                                break;
                        }

                    }
                } else {
                    super.onClick(view);
                }
            }
        }
    }

    /**
     * After the base handling, passes the result to the third-party share SDK together with the
     * dialog's share object, only while such a dialog and object exist.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(shareDialog!=null &&shareDialog.getQqShare() != null){
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data,shareDialog.getQqShare());
        }
    }

    /**
     * refreshing is set before the superclass runs, so adapter methods reached from
     * super.setEditMode already see the new group count.
     */
    @Override
    public void setEditMode(boolean isEdit) {
        refreshing = isEdit;
        super.setEditMode(isEdit);
    }

    /**
     * Unlike showThemes, this changes only the comment adapter's list and leaves the header box
     * alone; append chooses between adding and replacing.
     */
    @Override
    public void appendThemes(List<CacheTheme> topics, boolean append) {
        if (commentAdapter != null) {
            ((CommentAdapter) commentAdapter).setRelatedTopics(topics,  append);
        }
    }


    /**
     * Flips the state, then swaps the head's arrow and background and shows or hides body and
     * paging footer together; requestLayout makes the region measure its new height.
     */
    private void toggleRelatedTopics() {
        relatedTopicsExpanded = !relatedTopicsExpanded;
        if (relatedTopicsExpanded) {
            relatedTopicsHead.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_arrow_up, 0);
            relatedTopicsHead.setBackgroundResource(R.drawable.bg_more_topic_item_head);
            relatedTopicsBody.setVisibility(View.VISIBLE);
            relatedTopicsFoot.setVisibility(View.VISIBLE);
        } else {
            relatedTopicsHead.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_arrow_down, 0);
            relatedTopicsHead.setBackgroundResource(R.drawable.bg_more_topic_item);

            relatedTopicsBody.setVisibility(View.GONE);
            relatedTopicsFoot.setVisibility(View.GONE);
        }
        relatedTopicsRegion.requestLayout();
    }

    /**
     * Hides the tag strip and class label and sets tagsHidden, which also keeps later setTags
     * calls from showing them again.
     */
    @Override
    public void hideLoading2() {
        tagList.setVisibility(View.GONE);
        classLabelArea.setVisibility(View.GONE);
        tagsHidden = true ;
    }

    /**
     * True once the tag strip was hidden by hideLoading2 or by a tag list without a usable entry.
     */
    @Override
    public boolean isEditable() {
        return tagsHidden ;
    }

    /**
     * Puts the text on the classification tag view, not on titleView; an empty or null text hides
     * both the tag and its layout.
     */
    @Override
    public void showTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tagView.setText(title);
            tagView.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Vote callback from VoteBinder; the two values go to the presenter unchanged.
     */
    @Override
    public void onVote(long start, long end) {
        ((TopicDetailPresenter)getPresenter()).vote(start,end);
    }

    class TagAdapter extends BaseAdapter {
        List<String> tags;
        Context context;

        TagAdapter(Context context) {
            this.context = context;
        }

        /**
         * append false keeps the given list object; true copies its items onto the stored list,
         * creating it first. Visibility is judged from the given list alone: one non-empty string
         * shows the strip unless tagsHidden and asks the presenter for checkTagTip, while an empty
         * list or only empty strings hide the strip and set tagsHidden. Example: ["", "math"]
         * counts as valid, ["", null] does not.
         */
        public void setTags(List<String> tags, boolean append) {
            if (append) {
                if(this.tags == null){
                    this.tags = new ArrayList<String>();
                }
                this.tags.addAll(tags);
            } else {
                this.tags = tags;
            }

            if ((tags == null ? 0 : tags.size()) != 0) {
                boolean valid = false;
                for (String t : tags) {
                    if (!TextUtils.isEmpty(t)) {
                        valid = true;
                        break;
                    }
                }

                if (valid) {
                    if(!tagsHidden){
                        tagList.setVisibility(View.VISIBLE);
                        classLabelArea.setVisibility(View.VISIBLE);
                    }
                    notifyDataSetChanged();
                    ((TopicDetailPresenter) getPresenter()).checkTagTip();
                } else {
                    tagList.setVisibility(View.GONE);
                    classLabelArea.setVisibility(View.GONE);
                    tagsHidden = true ;
                    notifyDataSetChanged();
                }
            } else {
                tagList.setVisibility(View.GONE);
                classLabelArea.setVisibility(View.GONE);
                tagsHidden = true ;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Recycled views are TextViews from createTagView, so only the text changes per position.
         */
        @Override
        public View getView(int i, View convert, ViewGroup parent) {
            TextView tag;
            if (convert == null) {
                tag = createTagView();
                convert = tag;
            } else {
                tag = (TextView) convert;
            }
            tag.setText(tags.get(i));
            return convert;
        }

        /**
         * Builds one tag chip in code: white 11 sp text on the tag background, at least 50 dp
         * wide, centered, with dp padding converted to pixels.
         */
        public TextView createTagView() {
            TextView v = new TextView(context);
            v.setBackgroundResource(R.drawable.bg_topic_tags);
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            v.setTextColor(context.getResources().getColor(R.color.white));
            v.setMinWidth(CommonTextUtils.dpToPx(context,50));
            v.setGravity(Gravity.CENTER);
            v.setPadding(CommonTextUtils.dpToPx(context,10),CommonTextUtils.dpToPx(context,2),CommonTextUtils.dpToPx(context,10),CommonTextUtils.dpToPx(context,3));
            return v;
        }


    }

    /**
     * The video player manager sees the back press first; the activity handles it only when the
     * manager returns false.
     */
    @Override
    public void onBackPressed() {
        if (!VideoPlayerManager.getInstance().onBackPressed())
            super.onBackPressed();
    }


    /**
     * Clears the content view before base teardown; the null check covers destruction before
     * createHeaderView assigned it.
     */
    @Override
    protected void onDestroy() {
        if(contentView!=null)
            contentView.clear();
        super.onDestroy();
    }
}
