/*
 * Shows one posted theme with a tree of comments below it: getHeaderView inflates and binds the
 * header widgets, showDetail fills them from a CacheThemeDetail, and CommentAdapter loads comments
 * as cursors from ThemeCommentProcessor. getHeaderView must have run before showDetail, since
 * showDetail writes straight into the fields it binds. The presenter is built by
 * createDetailPresenter and cast back to ThemeDetailPresenter wherever the detail, name clicks or
 * image clicks are needed. When the viewer owns the post, showDetail adds a delete item, and
 * confirmDelete asks first, then sends the detail to UploadManager and closes the screen on
 * success.
 */
package com.teltano.loochadroid.college.appui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.model.ThemeCommentProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeDetailView;
import com.teltano.loochadroid.college.mvp.presenter.CommentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeDetailPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.ThemeDetailPresenterImpl;
import com.teltano.loochadroid.college.ui.adapter.CommentExpandableAdapter;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ActTuCaoDetail extends ActTreeCommentBase implements ThemeDetailView {

    private static final String TAG = ActTuCaoDetail.class.getSimpleName();
    VerifyNameTextView bigNameText;
    TextView bigSchoolText;
    TextView photoCountText;
    ProgressDialog progressDialog;
    TextView titleText;
    View classLabelArea;
    BigLoadableImageView imageView;
    TextView contentText;
    View nameLabel;
    View nameRegion;
    TextView nameText;
    View editorFlag;
    TextView timeText;

    RelativeLayout userInfoGroup;
    UserAvatarView avatarView;
    LevelView levelView;
    TextView bigTitleText;
    TextView bigTimeText;

    @Override
    protected CommentPresenter createPresenter() {
        return createDetailPresenter();
    }

    /**
     * Subclasses may override this hook, but they must still return a ThemeDetailPresenter,
     * because confirmDelete and onClick cast getPresenter() to that type.
     */
    protected ThemeDetailPresenter<ThemeDetailView> createDetailPresenter(){
        return new ThemeDetailPresenterImpl();
    }

    @Override
    protected View getHeaderView() {
        // The header is inflated without a parent and then returned to the base class. Every field
        // used later by showDetail is bound here.
        View headView = getLayoutInflater().inflate(R.layout.layout_topic_detail_head, null);
        titleText = (TextView) headView.findViewById(R.id.id_title);
        classLabelArea = headView.findViewById(R.id.id_class_label_area);
        imageView = (BigLoadableImageView) headView.findViewById(R.id.id_image);
        contentText = (TextView) headView.findViewById(R.id.id_content);
        nameLabel = headView.findViewById(R.id.id_name_label);
        nameRegion = headView.findViewById(R.id.id_name_region);
        nameText = (TextView) headView.findViewById(R.id.id_name);
        editorFlag = headView.findViewById(R.id.id_editor_flag);
        timeText = (TextView) headView.findViewById(R.id.id_time);
        photoCountText = (TextView) headView.findViewById(R.id.id_photo_count);
        // Long-pressing the content opens the copy menu in onLongClick. Clicks on the name and the
        // image below reach onClick, which passes them to the presenter.
        contentText.setOnLongClickListener(this);
        userInfoGroup = (RelativeLayout)headView.findViewById(R.id.id_user_info_group);
        avatarView = (UserAvatarView)headView.findViewById(R.id.id_avatar_big);
        levelView = (LevelView)headView.findViewById(R.id.id_level_big);
        bigTitleText = (TextView)headView.findViewById(R.id.id_title_big);
        bigTimeText = (TextView)headView.findViewById(R.id.id_time_big);
        bigNameText = (VerifyNameTextView)headView.findViewById(R.id.id_name_big);
        bigSchoolText = (TextView)headView.findViewById(R.id.id_school_big);
        bigSchoolText.setVisibility(View.VISIBLE);
        nameText.setOnClickListener(this);
        imageView.setOnClickListener(this);
        return headView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only a long press on the content TextView is handled here. It consumes the event by
        // returning true. Any other view, or a content view that is not a TextView, falls through
        // to the base class.
        switch (v.getId()) {
            case R.id.id_content:
                if (v instanceof TextView) {
                    String text = ((TextView) v).getText().toString();
                    setMenuTitle(R.string.menu_dialog_default_title);
                    // The whole content text rides along as menu data; onItemSelected copies
                    // it when the copy item is picked.
                    addMenuItem(R.id.id_copy, getResources().getString(R.string.menu_message_copy), text);
                    showMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onLongClick(v);
    }

    @Override
    public void onItemSelected(int menuId, Object data) {
        // The copy item only acts when its data is the String attached in onLongClick. Every other
        // menu id, including ones this class never adds, goes to the base class.
        switch (menuId) {
            case R.id.id_copy:
                if (data instanceof String) {
                    CopyMessageCommand.copyText(this, (String) data);
                }
                break;
            default:
                super.onItemSelected(menuId, data);
                break;
        }
    }

    @Override
    protected boolean isAnonymousEnabled() {
        return true;
    }

    //==================多级评论列表适配器==========================
    public class  CommentAdapter extends CommentExpandableAdapter<CacheThemeComment> {

        public CommentAdapter(Context context, IPresenter presenter, int groupLayoutId, int childLayoutId) {
            super(context, presenter, groupLayoutId, childLayoutId);
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            for (int i = 0; i < getGroupCount(); i++) {
                ((ExpandableListView) listView.getRefreshableView()).expandGroup(i);
            }
        }

        @Override
        protected CacheThemeComment createItem() {
            return new CacheThemeComment();
        }

        @Override
        protected Cursor queryComments(CacheThemeComment comment, boolean refresh) {
            // Each cursor comes from ThemeCommentProcessor for the given comment, and the refresh
            // flag is passed along unchanged.
            return ProcessorFactory.getProcessor(ThemeCommentProcessor.class).query(comment, refresh);
        }
    }

    @Override
    protected CommentExpandableAdapter<CacheThemeComment> createAdapter() {
        return new CommentAdapter(this, getPresenter(), R.layout.layout_topic_detail_comment_item_group,
                R.layout.layout_topic_detail_comment_item_child);
    }

    @Override
    public void confirmDelete(int menuId) {
        if (menuId == R.id.id_delete) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            // The delete request only starts on the positive button. Cancel just closes the
            // dialog, and nothing is sent.
            builder.setTitle(R.string.alert_title).setMessage(R.string.sure_to_delete_posted_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The detail is read when the button is pressed, not when the dialog opens. If
                    // the presenter has no detail yet, pressing OK does nothing at all.
                    CacheThemeDetail detail = ((ThemeDetailPresenter) getPresenter()).getDetail();
                    if (detail != null) {
                        List<Object> objs = new ArrayList<>();
                        objs.add(detail);
                        // The progress dialog is kept in a field so the posted callback below can
                        // dismiss it and clear it to null.
                        progressDialog = new CustomProgressDialog(ActTuCaoDetail.this);
                        progressDialog.setMessage(getString(R.string.process_now));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        UploadManager.getInstance().deleteContents(objs, new EmptyStatusListener() {
                            @Override
                            public void onResult(final int result) {
                                // The thread of onResult isn't fixed here. Posting through a
                                // view runs the dialog and toast work on the UI thread.
                                userInfoGroup.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        // A result of 0 shows a success toast and finishes the
                                        // activity. A result of -1 only closes the dialog. Any
                                        // other value shows a failure toast and leaves the screen
                                        // open.
                                        if (result == 0) {
                                            ToastUtil.show(ActTuCaoDetail.this, R.string.delete_success, Toast.LENGTH_SHORT, 1);
                                            finish();
                                        } else if (result == -1) {
                                            return;
                                        } else {
                                            ToastUtil.show(ActTuCaoDetail.this, R.string.delete_fail, Toast.LENGTH_SHORT, 1);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * A null detail is ignored and the header keeps whatever it showed before. Popup items are
     * cleared before the delete item is considered, so each call rebuilds them.
     */
    public void showDetail(CacheThemeDetail detail) {
        if (detail != null) {
            super.showDetail(detail);
            clearPopupItems();
            if(AccountManager.isLoggedIn()) {
                // Delete is offered only to a logged-in user who either matches the publisher id
                // or whose content is flagged as their own.
                if (TextUtils.equals(AccountManager.getUserId(),detail.getPublisher().publisher_id)||detail.getCache_content().getExtraContent().isMine()) {
                    addPopupIconItem(R.id.id_delete, getString(R.string.delete), R.drawable.ic_delete, 0);
                }
            }
            String title = ((CacheThemeDetail.ThemeContent)detail.getMessage_content()).message_title;
          // titleText
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }

           // imageView
            CacheThemeDetail.ThemeContent content = detail.getMessage_content();
            // The image is shown only when a large image URL exists. Its source width and height
            // are set before loading, so the view can size itself in advance.
            if (!TextUtils.isEmpty(content.large_image)) {
                imageView.setImageSize(content.getSrcWidth(),content.getSrcHeight());
                imageView.load(content.large_image);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

          // photoCountText
            int photoCount = detail.getMessage_content().getPhoto_count();
            // The count is hidden first and shown only for more than one photo. One photo leaves
            // it hidden, while 3 photos show it with "3" in the multi_photo_count string.
            photoCountText.setVisibility(View.GONE);
            if(photoCount>1){
                photoCountText.setVisibility(View.VISIBLE);
                photoCountText.setText(getString(R.string.multi_photo_count,String.valueOf(photoCount)));
            }

            // contentText
            String conText = ((CacheThemeDetail.ThemeContent) detail.getMessage_content()).text_message;
            if (!TextUtils.isEmpty(conText)) {
                // The text is formatted into a SpannableString before display. The extra argument
                // is passed as true.
                SpannableString msg = TextFormatUtil.format(conText, this, true);
                contentText.setText(msg);
            }

           // editorFlag
            editorFlag.setVisibility(View.GONE);
            userInfoGroup.setVisibility(View.VISIBLE);

           // publisher info
            if(!detail.anonymous){
                // The friend display name for the publisher id is preferred. When it is empty, the
                // publisher_name from the post is used instead.
                String name = ProcessorFactory.getProcessor(FriendProcessor.class).getDisplayName(detail.getPublisher().publisher_id);
                if (!StringUtils.isEmpty(name)){
                    bigNameText.setText(name);
                }else{
                    bigNameText.setText(detail.getPublisher().publisher_name);
                }
                CachePublisher publisher = detail.getPublisher();
                avatarView.setCacheUser(new CacheUser(publisher.publisher_id, publisher.publisher_name, publisher.publisher_avatar));
                CacheThemeDetail.ExtraInfo extraInfo = detail.getExtraInfo();
                // The level arrives in extraInfo and is converted with DensityUtil.toInt before it
                // is passed to LevelView.
                levelView.setLevel(DensityUtil.toInt(extraInfo.level));
                // A null honorary title or school name is shown as an empty string, so old text is
                // overwritten rather than left behind.
                bigTitleText.setText(extraInfo.honoraryTitle != null ? extraInfo.honoraryTitle : "");
                levelView.setVisibility(View.VISIBLE);
                String schoolName = ((CacheThemeDetail)detail).getCache_content().getExtraContent().schoolName;
                bigSchoolText.setText(schoolName==null? "":schoolName);
                bigSchoolText.setVisibility(View.VISIBLE);
            }else {
                // An anonymous post shows a greyed anonymous label and a fixed face avatar. No
                // publisher data is read in this branch.
                bigNameText.setTextColor(getResources().getColor(R.color.text_disable));
                bigNameText.setText(R.string.anonymous);
                avatarView.setImageResource(R.drawable.ic_face_avatar);
            }
            // The creation time is set in both branches, so anonymous posts still show when they
            // were made.
            bigTimeText.setText(DateUtil.formatDateSmart(detail.getCreate_time()));

            // updateHeader is called only after every header view has been filled.
            updateHeader();
        }
    }

    @Override
    public void showDetail(CacheSpaceBase o) {
        // This bridges the ThemeDetailView overload to the typed method. Passing any object that
        // is not a CacheThemeDetail throws ClassCastException.
        showDetail((CacheThemeDetail) o);
    }

    @Override
    public void onClick(View v) {
        // Name and image clicks go to the presenter, and every other id goes to the base class.
        switch (v.getId()){
            case R.id.id_name:
                ((ThemeDetailPresenter) getPresenter()).onNameClicked();
                break;
            case R.id.id_image:
                ((ThemeDetailPresenter) getPresenter()).onImageClicked();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected int getThemeId() {
        return R.style.WhiteBgTheme;
    }
}
