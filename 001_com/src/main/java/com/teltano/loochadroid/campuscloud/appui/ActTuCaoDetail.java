/*
 * Shows one post in full, with its comment tree under it. createHeaderView finds the header views,
 * and showThemeDetail fills them, so the header must be created before any item arrives through
 * setItem. showThemeDetail also rebuilds the popup menu. The delete entry runs a confirm dialog,
 * then UploadManager.deleteContents; on success it calls SpeakMessageService.restoreSpeakMessage
 * and closes the page. The collect entry calls the presenter. Taps on the post body come back from
 * BrowseRecyclerView through onItemClickWithView and onItemClick2. The nested adapter keeps every
 * group expanded and reads replies from the TopicCommentService cache.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeCommentPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter4;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeCommentView;
import com.teltano.loochadroid.campuscloud.ui.adapter.BaseThemeCommentAdapter;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.BrowseRecyclerView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.mvp.presenter.IPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class owns the comment list and the header slot; this class supplies the header, the
 * adapter and the presenter, and takes view callbacks from the presenter through ThemeCommentView.
 */
public class ActTuCaoDetail extends ActTreeCommentBase<CacheThemeDetail, CacheThemeComment, ThemeViewPresenter<ThemeCommentView>> implements ThemeCommentView, BrowseRecyclerView.ContentClickListener {

    private static final String TAG = ActTuCaoDetail.class.getSimpleName();
    BrowseRecyclerView contentView;
    TextView timeText;
    TextView headAtText;

    RelativeLayout userInfoGroup;
    UserAvatarView avatarView;
    TextView bigTimeText;
    VerifyNameTextView nameView;
    TextView schoolText;
    TextView signText;
    TextView ageText;
    ImageView genderView;
    ProgressDialog progressDialog;
    ViewGroup classifyGroup;
    TextView tagText;

    @Override
    protected ThemeViewPresenter<ThemeCommentView> newPresenter() {
        // Goes through createPresenter5 so that a subclass can return a different
        // ThemeViewPresenter without overriding newPresenter.
        return createPresenter5();
    }

    @Override
    public void setItem(CacheThemeDetail base) {
        // A null value is ignored by showThemeDetail.
        showThemeDetail(base);
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    protected ThemeViewPresenter<ThemeCommentView> createPresenter5() {
        return new MessageDetailPresenter4();
    }

    @Override
    public String getPageId() {
        return "P_36_5";
    }

    @Override
    protected View createHeaderView() {
        // With a null parent, the root's layout_ attributes have no parent to resolve against when
        // the header is inflated.
        View headerView = getLayoutInflater().inflate(R.layout.layout_tucao_detail_head, null);
        contentView = (BrowseRecyclerView) headerView.findViewById(R.id.id_content);
        // Item taps inside the post body come back to onItemClickWithView (files) and onItemClick2
        // (text paragraphs).
        contentView.setOnContentClickListener(this);
        timeText = (TextView) headerView.findViewById(R.id.id_time);
        headAtText = (TextView) headerView.findViewById(R.id.id_head_at);

        userInfoGroup = (RelativeLayout) headerView.findViewById(R.id.id_user_info_group);
        avatarView = (UserAvatarView) headerView.findViewById(R.id.id_avatar_big);
        signText = (TextView) headerView.findViewById(R.id.id_sign);
        ageText = (TextView) headerView.findViewById(R.id.id_age);
        bigTimeText = (TextView) headerView.findViewById(R.id.id_time_big);
        genderView = (ImageView) headerView.findViewById(R.id.id_gender);
        nameView = (VerifyNameTextView) headerView.findViewById(R.id.id_name_big);
        schoolText = (TextView) headerView.findViewById(R.id.id_school_big);
        // Visible by default; showThemeDetail hides it for a named author with no school and does
        // not touch it for anonymous posts.
        schoolText.setVisibility(View.VISIBLE);

        classifyGroup = (ViewGroup) headerView.findViewById(R.id.id_layout_post_classification);
        tagText = (TextView) headerView.findViewById(R.id.id_tag);
        // Handled in onClick, which asks the presenter to open the post's small classify.
        tagText.setOnClickListener(this);

        // Without LinkMovementMethod, the clickable spans built by MentionParser would show but
        // not respond to taps.
        headAtText.setMovementMethod(LinkMovementMethod.getInstance());
        return headerView;
    }

    @Override
    protected boolean isAnonymousEnabled() {
        return true;
    }

    @Override
    protected BaseThemeCommentAdapter<CacheThemeComment> createAdapter() {
        // The two layout ids are the row layouts for top-level comments (groups) and replies
        // (children).
        TopicCommentAdapter adapter = new TopicCommentAdapter(this, getPresenter(), R.layout.layout_topic_detail_comment_item_group, R.layout.layout_topic_detail_comment_item_child);
        adapter.setExpanded(true);
        return adapter;
    }

    @Override
    public void onItemSelected(int featureId) {
        // Only two menu ids are handled here; any other featureId does nothing.
        if (featureId == R.id.id_delete) {
            new CustomDialog.Builder(this).setTextContentRes(R.string.sure_to_delete_posted_message).setPositiveButtonRes(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The detail is read from the presenter when the user confirms, not
                            // when the menu was built; if the presenter has none, the dialog just
                            // closes.
                            final CacheThemeDetail messageDetail = ((ThemeViewPresenter) getPresenter()).getThemeDetail();
                            if (messageDetail != null) {
                                List<Object> models = new ArrayList<Object>();
                                models.add(messageDetail);
                                // Kept in a field so the result callback can dismiss it;
                                // setCanceledOnTouchOutside(false) stops a tap outside from
                                // closing it while the delete runs.
                                progressDialog = new CustomProgressDialog(ActTuCaoDetail.this);
                                progressDialog.setMessage(getString(R.string.str_process_now));
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                // deleteContents takes a list, and here it holds just this one
                                // post.
                                UploadManager.getInstance().deleteContents(models, new EmptyStatusListener() {
                                    @Override
                                    public void onResult(final int code) {
                                        // Posting through a view runs the dialog, toast and finish
                                        // work on the UI thread, whatever thread the listener is
                                        // called on.
                                        userInfoGroup.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Nulling the field after dismiss means a second
                                                // result callback will not dismiss it again.
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                                // Code 0 counts as success; -1 shows no toast; any
                                                // other code shows the failure toast and leaves the
                                                // page open.
                                                if (code == 0) {
                                                    ToastHelper.showToastWithDuration(ActTuCaoDetail.this, R.string.delete_success, Toast.LENGTH_SHORT, 1);
                                                    // Runs after the toast and before finish, using the
                                                    // message id of the detail captured at confirm time
                                                    // and the fixed value String.valueOf(1).
                                                    ProcessorFactory.getProcessor(SpeakMessageService.class).restoreSpeakMessage(messageDetail.getMessage_id(), String.valueOf(1));
                                                    finish();
                                                } else if (code != -1) {
                                                    ToastHelper.showToastWithDuration(ActTuCaoDetail.this, R.string.delete_fail, Toast.LENGTH_SHORT, 1);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }).setNegativeButtonRes(R.string.cancel,
                    null).build().show();
        } else if (featureId == R.id.id_collection) {
            ((ThemeViewPresenter) getPresenter()).collectMessage();
        }
    }

    /**
     * Fills the header, then fades in the body. A null detail is ignored. A detail with null
     * content is still stored through super.setItem, but the header, menu and fade-in are all
     * skipped.
     */
    public void showThemeDetail(CacheThemeDetail detail) {
        if (detail != null) {
            // The base stores the item before any view here is touched.
            super.setItem(detail);
            final CacheThemeDetail.ThemeContent content = detail.getMessage_content();
            if (content != null) {
                // The body items are keyed by message id; onDestroy releases them through
                // contentView.clear.
                contentView.setItems(detail.getMessage_id(), content.getBrowseContents());

                SpannableString ss = MentionParser.toSpannableFromAt(content.text_message);
                // When the parser returns null, headAtText keeps whatever text and visibility it
                // already had.
                if (ss != null) {
                    headAtText.setText(ss);
                    headAtText.setVisibility(View.VISIBLE);
                }
                // Clearing first means the collect and delete entries are not added twice when the
                // detail is delivered again.
                clearPopupItems();
                // A logged-out user gets an empty popup menu.
                if (LoochaCookie.isLoggedIn()) {
                    // The label depends on whether the presenter reports this message id as
                    // collected; the item id, icon and other arguments are the same either way.
                    if (((ThemeViewPresenter) getPresenter()).checkCollected(detail.getMessage_id())) {
                        addPopupStyledItem(R.id.id_collection, getString(R.string.str_collected), R.drawable.ic_collection, 0, -1, true);
                    } else {
                        addPopupStyledItem(R.id.id_collection, getString(R.string.str_collection), R.drawable.ic_collection, 0, -1, true);
                    }
                    // Delete is offered when the logged-in user id equals the publisher id, or
                    // when the cached content's extra data reports isMine.
                    if (TextUtils.equals(LoochaCookie.getLoochaUserId(), detail.getPublisher().publisher_id) || detail.getCache_content().getExtraContent().isMine()) {
                        addPopupIconItem(R.id.id_delete, getString(R.string.delete), R.drawable.ic_delete, 0);
                    }
                }
                userInfoGroup.setVisibility(View.VISIBLE);
                // For anonymous posts only the name and avatar change; gender, school, age and
                // sign are left as they were.
                if (detail.anonymous) {
                    nameView.setTextColor(getResources().getColor(R.color.text_disable));
                    nameView.setText(R.string.anonymous);
                    avatarView.setImageResource(R.drawable.ic_face_avatar);
                } else {
                    // A friend nickname from FriendProcessor wins over the publisher's own name,
                    // unless CommonTextUtils finds it blank.
                    FriendProcessor friendProcessor = ProcessorFactory.getProcessor(FriendProcessor.class);
                    final String friendNickname = friendProcessor.getFriendNickname(detail.getPublisher().publisher_id);
                    if (!CommonTextUtils.isBlank(friendNickname)) {
                        nameView.setText(friendNickname);
                    } else {
                        nameView.setText(detail.getPublisher().publisher_name);
                    }
                    // Called after the text is set, with the publisher id.
                    LoochaNavigation.setVerifyNameText(nameView, detail.getPublisher().publisher_id);
                    CachePublisher publisher = detail.getPublisher();
                    avatarView.setCacheUser(new CacheUser(publisher.publisher_id, publisher.publisher_name, publisher.publisher_avatar));
                    CacheThemeDetail.ExtraInfo extraInfo = detail.getExtraInfo();
                    genderView.setVisibility(View.VISIBLE);
                    // Gender "1" selects ic_boy_blue and "2" ic_girl_red; any other value, null
                    // included, makes the icon INVISIBLE so it still holds its place.
                    if (TextUtils.equals(extraInfo.gender, String.valueOf(1))) {
                        genderView.setImageResource(R.drawable.ic_boy_blue);
                    } else if (TextUtils.equals(extraInfo.gender, String.valueOf(2))) {
                        genderView.setImageResource(R.drawable.ic_girl_red);
                    } else {
                        genderView.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(extraInfo.school)) {
                        schoolText.setVisibility(View.VISIBLE);
                        schoolText.setText(extraInfo.school);
                    } else {
                        schoolText.setVisibility(View.GONE);
                    }
                    // Age shows only for a non-empty birthday that gives more than 0 years. For
                    // example, a getAgeInYears result of 0 hides the field just as an empty
                    // birthday does.
                    if (!TextUtils.isEmpty(extraInfo.birthday)) {
                        int age = DateUtil.getAgeInYears(extraInfo.birthday);
                        if (age > 0) {
                            ageText.setVisibility(View.VISIBLE);
                            // Fills the age_year format string with the year count.
                            ageText.setText(getString(R.string.age_year, DateUtil.getAgeInYears(extraInfo.birthday)));
                        } else {
                            ageText.setVisibility(View.GONE);
                        }
                    } else {
                        ageText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(extraInfo.constellation)) {
                        signText.setVisibility(View.VISIBLE);
                        try {
                            // The constellation is held as a numeric string and turned into an
                            // index for Constellation.fromIndex. A null result hides the view. A
                            // non-numeric string throws NumberFormatException, which is caught and
                            // printed.
                            int consts = Integer.parseInt(extraInfo.constellation);
                            Constellation constellation = Constellation.fromIndex(consts);
                            if (constellation != null) {
                                signText.setText(constellation.getName());
                            } else {
                                signText.setVisibility(View.GONE);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        signText.setVisibility(View.GONE);
                    }
                }
                // Set for both anonymous and named posts. the body fades in only after the whole
                // header is filled.
                bigTimeText.setText(DateUtil.formatDateSmart(detail.getCreate_time()));
                // Called last, so the body becomes visible only after every header field above has
                // been set.
                fadeInBody();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base handles its own views first; this override adds only the classify tag.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.id_tag) {
            ((ThemeViewPresenter) getPresenter()).openSmallClassify();
        }
    }

    @Override
    public void setClassify(SmallClassify classify) {
        // The classify group stays hidden until the presenter supplies a classify.
        classifyGroup.setVisibility(View.VISIBLE);
        tagText.setText(classify.name);
    }

    @Override
    public void setCommentEnabled(boolean enabled) {
        // Adds the collection item under the same id that showThemeDetail uses: true gives the
        // str_collected label and false gives str_collection.
        addPopupStyledItem(R.id.id_collection, enabled ? getString(R.string.str_collected) : getString(R.string.str_collection), R.drawable.ic_collection, 0, -1, true);
    }

    @Override
    public void onItemClickWithView(Object dataModel, View view) {
        if (dataModel instanceof SyncFile) {
            SyncFile syncFile = (SyncFile) dataModel;
            // The file type is stored as a string and converted with ConvertUtil.stringToInt; only
            // type value 3 opens a preview, and every other type is ignored.
            int type = ConvertUtil.stringToInt(syncFile.type);
            if (3 == type) {
                ((ThemeViewPresenter) getPresenter()).showFilePreview(syncFile, view);
            }
        }
    }

    @Override
    public void onItemClick2(final Object dataModel) {
        // Only String models, the text paragraphs, open the copy dialog; any other model is
        // ignored.
        if (dataModel instanceof String) {
            final String text = (String) dataModel;
            String[] actions = new String[]{getString(R.string.copy_paragraph), getString(R.string.copy_full)};
            new CustomDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 copies only the tapped paragraph; item 1 passes null to
                    // copyMessageText, the case paired with the copy-full label.
                    if (which == 0) {
                        ((ThemeViewPresenter) getPresenter()).copyMessageText(text);
                    } else if (which == 1) {
                        ((ThemeViewPresenter) getPresenter()).copyMessageText(null);
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void onBackPressed() {
        // the video player gets the back press first
        if (!VideoPlayerManager.getInstance().onBackPressed()) {
            // The normal back handling runs only when VideoPlayerManager.onBackPressed returns
            // false.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a page destroyed before its header was created; the body is
        // released before the base teardown runs.
        if (contentView != null) {
            contentView.clear();
        }
        super.onDestroy();
    }

    /**
     * Inner class so that notifyDataSetInvalidated can reach the activity's refreshListView.
     */
    class TopicCommentAdapter extends BaseThemeCommentAdapter<CacheThemeComment> {

        public TopicCommentAdapter(Context context, IPresenter presenter, int groupid, int childl) {
            super(context, presenter, groupid, childl);
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            // keep every comment group expanded
            for (int i = 0; i < getGroupCount(); i++) {
                // Groups are expanded again after each invalidation, so replies stay visible as
                // the data changes.
                refreshListView.getRefreshableView().expandGroup(i);
            }
        }

        @Override
        protected CacheThemeComment createComment() {
            return new CacheThemeComment();
        }

        @Override
        protected Cursor queryReplies(CacheThemeComment cacheThemeComment, boolean subComment) {
            // Replies come from TopicCommentService's cached comments; subComment is passed
            // straight through to it.
            return ProcessorFactory.getProcessor(TopicCommentService.class).queryCachedComments(cacheThemeComment, subComment);
        }
    }
}
