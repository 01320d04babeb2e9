/*
 * Shows a user's space header: cover photos, avatar, name, signature or log count, counters for
 * visitors, crushes, groups, gifts and praise, and a voice-intro player. initView sets a
 * SpacePresenter, every click goes to presenter.bindView, and the presenter sends data back
 * through SpaceProfileView callbacks such as setSpaceUserInfo and the counter setters. setUserId
 * must run first: it sets isSelf, and the views inflated from the ViewStub take their visibility
 * from it, as do several setters. Voice progress is polled every 300 ms by progressUpdater on this
 * view's message queue and drawn by three small runnables. The counter views share a width level
 * kept in currentLevel and in view tags.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.ActFragmentBase;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StudentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceProfileView;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentView;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.dialog.SpaceVoiceDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.List;

public class SpaceView extends BaseLayout<StudentPresenter<SpaceProfileView>> implements DialogInterface.OnDismissListener, View.OnClickListener, SpaceProfileView, PhotoChangeLoadableImageView.OnPhotoChangeListener {
    /**
     * Not assigned inside this class; it must be set before registerPhotoListener or
     * showSpacePhotos, which use it without a null check.
     */
    public PhotoChangeLoadableImageView photoView;

    private CropLoadableImageView avatarView;
    private VerifyNameTextView nameView;

    private TextView creditView;
    private TextView visitorView;
    private TextView crushView;
    private TextView signatureView;
    private TextView groupView;
    private TextView giftView;
    private TextView praiseView;
    private TextView emptyLogView;
    private View signatureContainer;

    private ViewStub controlStub;

    private SpaceVoiceDialog voiceDialog;
    private int pendingIndex = -1;

    private final int levelMax = 5;
    private final int levelMin = 4;
    /**
     * Shared width level for the counter texts. It starts at 4, and setModuleText only ever raises
     * it, so it stays at 4 or 5.
     */
    private int currentLevel = 4;
    ProgressBar voiceSeek;
    View voiceGroup;
    ImageView voiceIcon;

    /**
     * Written by setUserId. Setters called before that see false.
     */
    public boolean isSelf;

    public SpaceView(Context paramContext) {
        super(paramContext);
        initView(paramContext, null);
    }

    public SpaceView(Context paramContext, AttributeSet attrs) {
        super(paramContext, attrs);
        initView(paramContext, attrs);
    }

    public SpaceView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initView(paramContext, paramAttributeSet);
    }

    /**
     * Inflates the layout into this view itself. IDs come from several R classes, so each lookup
     * must use the class that defines that ID.
     */
    public void initView(Context paramContext, AttributeSet paramAttributeSet) {
        LayoutInflater.from(paramContext).inflate(com.teltano.loochadroid.college.R.layout.layout_space_view, this);
        voiceSeek = (ProgressBar) findViewById(R.id.id_message_item_voice_seek);
        voiceGroup = findViewById(com.teltano.loochadroid.college.R.id.id_message_item_voice_group);
        voiceIcon = (ImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_message_item_voice_icon);
        emptyLogView = (TextView) findViewById(com.teltano.loochadroid.college.R.id.id_text_space_log_empty);
        // Inflated later by initControls, not here.
        controlStub = (ViewStub) findViewById(com.teltano.loochadroid.vr.R.id.editor_emoflipper_stub);

        // The cover and the voice icon send their clicks to the presenter through the
        // null-skipping helper.
        setOnClickListener(findViewById(com.teltano.loochadroid.college.R.id.id_loocha_space_cover), voiceIcon);
        // On API 19+ full-screen activities, on devices DeviceUtils does not exclude, the voice
        // group is pushed down by the status bar height plus 45 dp so it is not drawn under the
        // status bar.
        if (Build.VERSION.SDK_INT >= 19 && paramContext instanceof ActFragmentBase && ((ActFragmentBase) paramContext).isFullScreen() && DeviceUtils.isNotSamsungA5009()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceGroup.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = ApplicationUtil.getStatusBarHeight(paramContext) + ConvertUtil.convertDpToPixel(45.0f);
            }
        }

        // Set after the view lookups; later calls such as setUserId rely on getPresenter()
        // returning it.
        setPresenter(new SpacePresenter());
    }

    public void registerPhotoListener() {
        photoView.setOnPhotoChangeListener(this);
    }

    /**
     * No click handling happens here; the presenter tells views apart by the View passed in.
     */
    @Override
    public void onClick(View view) {
        getPresenter().bindView(view);
    }

    /**
     * Only the voice dialog is handled. Result 1 with a non-empty path writes that path into the
     * self profile's audio_url and uploads it. The result is then reset to -1, so a later
     * dismissal does nothing unless the dialog sets 1 again.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialogInterface == voiceDialog) {
            switch (voiceDialog.getResult()) {
                case 1:
                    final String audioPath = voiceDialog.getAudioPath();
                    if (!TextUtils.isEmpty(audioPath)) {
                        CacheStudent student = CampusSettings.getSelfProfile();
                        student.audio_url = audioPath;
                        UploadManager.getInstance().updateMessage(student, null, new EmptyStatusListener() {
                            @Override
                            public void onResult(int paramInt) {
                                // Status 0 takes the uploaded branch: the presenter gets the path
                                // through removeStudent and a success toast is shown. Any other
                                // status shows the network error toast.
                                if (paramInt == 0) {
                                    getPresenter().removeStudent(audioPath);
                                    ToastHelper.showTextToastWithDuration(getContext(), getResources().getString(com.teltano.loochadroid.college.R.string.have_uploaded), 0, 1);
                                } else {
                                    ToastHelper.showTextToast(getContext(), getResources().getString(R.string.network_error_failed), 0);
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            voiceDialog.setResult(-1);
        }

    }

    @Override
    public void onPhotoChanged(PhotoChangeLoadableImageView.PhotoItem photoItem, boolean deleted) {
        // Redraws 500 ms later instead of at once.
        postInvalidateDelayed(500);
    }

    @Override
    public PhotoChangeLoadableImageView getPhotoView() {
        return photoView;
    }

    /**
     * Skips null entries, so IDs missing from the current layout do not crash the wiring.
     */
    private void setOnClickListener(View... paramArrayOfView) {
        for (View imageView : paramArrayOfView) {
            if (imageView != null) {
                imageView.setOnClickListener(this);
            }
        }
    }

    /**
     * The photo view is released before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (photoView != null) {
            photoView.release();
        }
        super.onDestroy();
    }

    public void setEmptyLogVisible(boolean visible) {
        emptyLogView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The counter views come from the main layout; the avatar, name, credit and signature views
     * come from the stub.
     */
    private void initControls() {
        visitorView = (TextView) findViewById(com.teltano.loochadroid.college.R.id.id_space_control_visitor);
        crushView = (TextView) findViewById(com.teltano.loochadroid.college.R.id.id_space_control_crush);
        groupView = (TextView) findViewById(com.teltano.loochadroid.college.R.id.id_space_control_group);
        giftView = (TextView) findViewById(com.teltano.loochadroid.college.R.id.id_space_control_gift);
        praiseView = (TextView) findViewById(com.teltano.loochadroid.college.R.id.id_space_control_praise);

        controlStub.setLayoutResource(com.teltano.loochadroid.college.R.layout.layout_myspace_control_blurview);
        // A ViewStub has no parent after its first inflate. A second call returns here, so the
        // stub fields keep their earlier views and the visibility and zeroed counters below are
        // not applied again.
        if (controlStub.getParent() == null) {
            return;
        }
        View view = controlStub.inflate();
        avatarView = (CropLoadableImageView) view.findViewById(com.teltano.loochadroid.college.R.id.id_loocha_item_avatar);
        avatarView.setUseInRecycleView(true);
        nameView = (VerifyNameTextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_loocha_item_name);
        creditView = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_campus_daily_record_credit);
        signatureContainer = view.findViewById(com.teltano.loochadroid.college.R.id.id_space_signature);
        signatureView = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_space_control_signature);

        // The owner sees crush and credit but no group counter; other users' spaces show the
        // reverse.
        if (isSelf) {
            groupView.setVisibility(View.GONE);
            crushView.setVisibility(View.VISIBLE);
            creditView.setVisibility(View.VISIBLE);
        } else {
            groupView.setVisibility(View.VISIBLE);
            crushView.setVisibility(View.GONE);
            creditView.setVisibility(View.GONE);
        }

        // Zeroes every counter and clears the presenter selection before new data arrives.
        setVisitorModule("0");
        setCrushModule("0");
        setPraiseCount("0");
        setGroupModule("0");
        setGiftModule("0");
        setLogsNum(0);
        getPresenter().clearSelection();

        setOnClickListener(new View[]{signatureContainer, groupView, praiseView, giftView, creditView, visitorView, crushView, avatarView});

        // Only the owner can tap the signature, which setSignature fills only for the owner.
        if(isSelf) {
            setOnClickListener(signatureView);
        }
    }

    @Override
    public void setLogsNum(int logsnum) {//动态信息数
        // For other users the signature slot shows the log count instead.
        if (signatureView != null) {
            if (!isSelf) {
                signatureView.setText(getContext().getString(com.teltano.loochadroid.college.R.string.str_user_logs_num, String.valueOf(logsnum)));
            }
        }
    }

    @Override
    public void setCrushModule(String count) {
        // The crush counter exists only in the owner's own space.
        if (!isSelf) {
            return;
        }
        if (crushView != null) {
            setModuleText(crushView, com.teltano.loochadroid.college.R.string.space_crush, count);
        }
    }

    @Override
    public void setVisitorModule(String count) {
        if (visitorView != null) {
            setModuleText(visitorView, com.teltano.loochadroid.college.R.string.space_visitor, count);
        }
    }

    /**
     * studentInfo must not be null. Data for other users is loaded through loadData only after
     * initControls. showStudent is skipped when user_id is empty.
     */
    public void setUserId(CacheStudent studentInfo) {
        getPresenter().searchStudent(studentInfo.user_id);
        // 先更新是否是自己，以便后续处理控件
        isSelf = TextUtils.equals(LoochaCookie.getLoochaUserId(), studentInfo.user_id);

        initControls();
        if (!isSelf) {
            getPresenter().loadData();
        }
        if (!TextUtils.isEmpty(studentInfo.user_id)) {
            getPresenter().showStudent(studentInfo);
        }
    }

    /**
     * Starts playback, then starts the polling loop that keeps the icon and progress bar in step.
     */
    @Override
    public void showSpaceLocation(String location, Context context) {
        AudioPlayer.getInstance().play(location, context);
        if (progressUpdater != null) {
            post(progressUpdater);
        }
    }

    @Override
    public void showSpacePhotos(List<PhotoChangeLoadableImageView.PhotoItem> itemList) {
        // A null or empty list leaves the current photos as they are.
        if (itemList != null && !itemList.isEmpty()) {
            PhotoChangeLoadableImageView.PhotoItem[] photoItems = itemList.toArray(new PhotoChangeLoadableImageView.PhotoItem[itemList.size()]);
            photoView.setPhotos(photoItems);
        }
    }

    public void setSpaceMessageStudentControlRef(StudentView studentControlRef) {
        getPresenter().attachTextView(studentControlRef);
    }

    @Override
    public void setSignature(String signature) {
        // Non-owners return early, so an empty signature always gets the owner default text.
        if (signatureView != null) {
            if (!isSelf) {
                return;
            }
            if (TextUtils.isEmpty(signature)) {
                signatureView.setText(isSelf ? com.teltano.loochadroid.college.R.string.str_space_signature_owner_default : com.teltano.loochadroid.college.R.string.str_space_signature_default);
            } else {
                signatureView.setText(signature);
            }
        }
    }

    /**
     * For an admin campus user a fixed launcher icon is shown and the presenter selection is left
     * unchanged. Otherwise the avatar is loaded and copied into the selection, with smallAvatar
     * falling back to avatar: an empty smallAvatar leaves both fields equal to avatar.
     */
    public void setAvatarImage(String userId, String avatar, String smallAvatar) {
        if (avatarView != null) {
            if (LoochaCookie.isAdminCampus(userId)) {
                avatarView.setImageResource(R.drawable.ic_launcher_admin);
            } else {
                avatarView.load(avatar);
                if (!TextUtils.isEmpty(avatar)) {
                    getPresenter().currentStudentSelection().avatar = avatar;
                    getPresenter().currentStudentSelection().smallAvatar = TextUtils.isEmpty(smallAvatar) ? avatar : smallAvatar;
                }
            }
        }
    }

    @Override
    public void showSpaceStats(String real_name, String name, String userId, String loochaNumber) {
        // A real name produces text like "A(b)" from real_name A and name b; otherwise CacheUser
        // picks the display name. The verify badge is applied in both cases.
        if (nameView != null) {
            if (!TextUtils.isEmpty(real_name)) {
                nameView.setText(real_name + "(" + name + ")");
            } else {
                CacheUser cacheUser = new CacheUser(userId, name, loochaNumber);
                nameView.setText(cacheUser.getDisplayName());
            }
            LoochaNavigation.setVerifyNameText(nameView, userId);
        }
    }

    /**
     * Stops when the player URL is empty, the selection has no audioUrl, or the URL does not end
     * with it ("x/y/v.amr" ends with "v.amr", so that pair keeps polling). States 1 and 3 stop the
     * loop. State 4 draws progress and state 2 draws buffering, each polling again after 300 ms.
     * Any other state ends the loop with no UI change.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            String location = AudioPlayer.getInstance().getUrl();
            if (TextUtils.isEmpty(location) || TextUtils.isEmpty(getPresenter().currentStudentSelection().audioUrl) || !location.endsWith(getPresenter().currentStudentSelection().audioUrl)) {
                post(stopRunnable);
                return;
            }
            int state = AudioPlayer.getInstance().getState();
            if (state == 1 || state == 3) {
                post(stopRunnable);
                return;
            }

            if (state == 4) {
                post(playingRunnable);
                postDelayed(this, 300);
                return;
            }

            if (state == 2) {
                post(bufferingRunnable);
                postDelayed(this, 300);
                return;
            }
        }

    };

    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            voiceSeek.setProgress(0);
            voiceIcon.setImageResource(R.drawable.ic_message_item_voice_play_my_space);
        }
    };

    Runnable playingRunnable = new Runnable() {

        @Override
        public void run() {
            voiceIcon.setImageResource(R.drawable.ic_message_item_voice_stop_my_space);
            voiceSeek.setVisibility(View.VISIBLE);
            voiceSeek.setIndeterminate(false);
            int currentPosition = AudioPlayer.getInstance().getCurrentPosition();
            int duration = AudioPlayer.getInstance().getDuration();

            // The long cast keeps position times max from overflowing int. Position 15000,
            // duration 60000 and max 100 give 25; a duration of 0 gives 0.
            voiceSeek.setProgress(duration > 0 ? (int) (((long) currentPosition * voiceSeek.getMax()) / duration) : 0);
        }
    };


    Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            voiceSeek.setVisibility(View.VISIBLE);
            voiceSeek.setIndeterminate(true);
        }
    };


    /**
     * The owner gets the intro icon and no playback wiring. For others, the URL is stored as a tag
     * for the click path, and polling resumes when the player already holds exactly this URL. This
     * test is exact equality, while progressUpdater uses endsWith.
     */
    public void setVoiceView(String audio_url) {
        if (isSelf) {
            voiceIcon.setImageResource(com.teltano.loochadroid.college.R.drawable.bg_voice_introduce);
        } else if (!CommonTextUtils.isBlank(audio_url)) {
            voiceIcon.setImageResource(R.drawable.ic_message_item_voice_play_my_space);
            voiceIcon.setTag(com.teltano.loochadroid.vr.R.id.indexPosition, audio_url);
            String location = AudioPlayer.getInstance().getUrl();
            if (progressUpdater != null && !CommonTextUtils.isBlank(location) && audio_url.equals(location)) {
                post(progressUpdater);
            }
        }
    }

    /**
     * The level is the text length clamped to 4..5 ("12" gives 4, "12345" gives 5, "1234567" gives
     * 5), then raised to currentLevel. The text and level are stored as tags so refreshModules can
     * redraw the view.
     */
    private void setModuleText(TextView textView, int resourceId, String text) {
        String content = String.format(getResources().getString(resourceId), text);
        int length = text.length();
        int countType = Math.max(4, Math.min(5, Math.max(4, length)));
        countType = Math.max(currentLevel, countType);

        textView.setText(content);
        textView.setTag(com.teltano.loochadroid.college.R.id.tag_first, text);
        textView.setTag(com.teltano.loochadroid.college.R.id.tag_second, countType);

        // refreshModules calls the setters again. currentLevel is already updated at that point,
        // so each repeated call computes a level equal to it and does not recurse further.
        if (countType != currentLevel) {
            currentLevel = countType;
            refreshModules();
        }
    }

    @Override
    public void setGroupModule(String count) {
        if (groupView != null) {
            setModuleText(groupView, com.teltano.loochadroid.college.R.string.space_group, count);
            // The raw count is also kept under its own tag, apart from tag_first.
            groupView.setTag(com.teltano.loochadroid.college.R.id.group_count, count);
        }
    }

    @Override
    public void setGiftModule(String count) {
        if (giftView != null) {
            setModuleText(giftView, com.teltano.loochadroid.college.R.string.space_handler_gift, count);
        }
    }

    /**
     * Redraws only the gift, group and praise views whose stored level is below the new
     * currentLevel. The Integer tag is unboxed for the comparison.
     */
    private void refreshModules() {
        String content = (String) giftView.getTag(com.teltano.loochadroid.college.R.id.tag_first);
        Integer type = (Integer) giftView.getTag(com.teltano.loochadroid.college.R.id.tag_second);
        if (content != null && type != null) {
            if (type != currentLevel) {
                setGiftModule(content);
            }
        }

        content = (String) groupView.getTag(com.teltano.loochadroid.college.R.id.tag_first);
        type = (Integer) groupView.getTag(com.teltano.loochadroid.college.R.id.tag_second);
        if (content != null && type != null) {
            if (type != currentLevel) {
                setGroupModule(content);
            }
        }

        content = (String) praiseView.getTag(com.teltano.loochadroid.college.R.id.tag_first);
        type = (Integer) praiseView.getTag(com.teltano.loochadroid.college.R.id.tag_second);
        if (content != null && type != null) {
            if (type != currentLevel) {
                setPraiseCount(content);
            }
        }
    }

    @Override
    public void setPraiseCount(String count) {
        if (praiseView != null) {
            // Made visible on every update, whatever its earlier visibility.
            praiseView.setVisibility(View.VISIBLE);
            setModuleText(praiseView, com.teltano.loochadroid.college.R.string.space_praise, count);
        }
    }

    @Override
    public SpaceVoiceDialog getSpaceVoiceDialog() {
        // Created lazily with this view as its dismiss listener, which is how onDismiss receives
        // the recording result.
        if (voiceDialog == null) {
            voiceDialog = new SpaceVoiceDialog(getContext());
            voiceDialog.setOnDismissListener(this);
        }
        return voiceDialog;
    }

    @Override
    public void setSpaceUserInfo(SpacePresenter.SpaceUserInfo userInfo) {
        // Sends one user record to the name, avatar, signature and voice views in turn.
        showSpaceStats(userInfo.realName, userInfo.name, userInfo.getUserId(), userInfo.avatar);
        setAvatarImage(userInfo.getUserId(), userInfo.avatar, userInfo.smallAvatar);
        setSignature(userInfo.signature);
        setVoiceView(userInfo.audioUrl);
    }
}
