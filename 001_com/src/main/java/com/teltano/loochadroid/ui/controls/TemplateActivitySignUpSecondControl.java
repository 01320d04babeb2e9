/*
 * A sign-up form view collects a declaration of at most 90 characters, a music or voice clip
 * picked through SelectMusicDialog (required for music templates and template 2), and a set of
 * share channels, then submits them through UploadManager. onAttach must run after the setters,
 * because setupInputs reads musicRequired to show or hide the clip picker. The clip lives in
 * cacheFile, and updateMusicOrVoice renders it both when the dialog closes and on each
 * MusicService state change. Share toggles write selectedShares, which publishShareLink reads
 * after a successful enroll. The two WeChat buttons take a separate path: FetchShareLinkTask
 * fetches shareLink, RemoteTextLoader fills shareUrl, and doShare sends the content to one
 * channel.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.login.LoginCallback;
import com.teltano.share.ShareCallback;
import com.teltano.share.ShareManager;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.EnrollInfo;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.a.RemoteTextLoader;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.SelectMusicDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Beyond being a layout, the view acts as the music dialog's dismiss listener, the click listener
 * for every button it wires, the ShareManager callback and a MusicService state listener; each
 * role is one of the overrides below.
 */
public class TemplateActivitySignUpSecondControl extends RCRelativeLayout implements DialogInterface.OnDismissListener, View.OnClickListener, ShareCallback, MusicService.MusicStateChangeListener {

    /**
     * Copied into EnrollInfo on submit; the loader also uses type when it requests share text.
     */
    String activityId;
    String activityTitle;
    String type;
    /**
     * Set only through setTemplate, which also derives musicRequired from it.
     */
    int template;
    private String mobile;
    /**
     * Gates three things: whether the picker container is shown, whether validateInput demands a
     * clip, and whether the clip is added to the upload extras.
     */
    private boolean musicRequired;
    protected EditText declarationInput;
    TextView lengthText;

    protected ViewGroup musicContainer;
    private ViewGroup voiceGroup;
    private ViewGroup musicGroup;

    private SelectMusicDialog selectMusicDialog;
    /**
     * Stays empty when no clip was picked, so submit then sends "" as music_name; onDismiss
     * replaces it with the picked file's syncFile.name.
     */
    private String musicName = "";

    /**
     * Channel keys currently ticked. loadSelectedShares, updateShareState and the check toggle
     * write it, and publishShareLink reads it; being a set, adding a key twice keeps a single
     * entry.
     */
    protected HashSet<String> selectedShares = new HashSet<String>();
    private TextView checkShareView;
    private View sinaShare;
    private View tencentShare;
    private View renrenShare;
    View weichatSessionShare;
    View weichatShare;

    private MessageItemHolder enrollHolder;

    /**
     * The clip picked in the dialog; null means none, which validateInput rejects when
     * musicRequired is true.
     */
    private CacheFile cacheFile;
    /**
     * Supplied from outside through setCachePhoto and appended to the upload extras after the
     * clip, only when non-null.
     */
    protected CacheFile cachePhoto;

    private CustomProgressDialog progressDialog;
    private Button positiveButton;
    protected Button negativeButton;
    /**
     * Last state and locale reported by MusicService, passed to bindMusic so the music row
     * reflects playback.
     */
    protected MusicService.State musicState;
    protected MusicService.Locale musicLocale;

    /**
     * Share text loaded by RemoteTextLoader; once non-empty, publishShareLink shares it directly
     * instead of loading it again.
     */
    String shareUrl;
    /**
     * Link from FetchShareLinkTask; once non-empty, shareTo skips the fetch and shares at once.
     */
    String shareLink;
    /**
     * Created lazily in showLinkProgress and closed by whichever comes first: the failure branch
     * of onShareLinkReady, doShare, onShareResult or onDestroy.
     */
    CustomProgressDialog linkProgressDialog;

    public TemplateActivitySignUpSecondControl(Context context) {
        super(context);
    }

    public TemplateActivitySignUpSecondControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateActivitySignUpSecondControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityTitle(String title) {
        this.activityTitle = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTemplate(int template) {
        this.template = template;
        // Template 2 makes a clip required even when isMusicTemplate(2) returns false. Calling
        // this after attach leaves the picker visibility chosen by setupInputs unchanged.
        musicRequired = ActivityProcessor.isMusicTemplate(template) || this.template == 2;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCachePhoto(CacheFile photo) {
        this.cachePhoto = photo;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_top_ten_sign_up_next;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViews();
        setupInputs();
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(this);
        }

    }

    @Override
    public void onDestroy() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(this);
        }
        if (linkProgressDialog != null && linkProgressDialog.isShowing()) {
            linkProgressDialog.dismiss();
        }
    }

    /**
     * Looks up every view used later and routes all clickable ones to onClick. The two dialog
     * buttons and the delete-music id come from the vr R class, so those ids must exist in the
     * inflated layout or findViewById returns null and setOnClickListener throws.
     */
    protected void initViews() {
        declarationInput = (EditText) findViewById(R.id.id_sign_up_input);
        lengthText = (TextView) findViewById(R.id.id_input_length);
        musicContainer = (ViewGroup) findViewById(R.id.id_music);
        checkShareView = (TextView) findViewById(R.id.id_check_share);
        renrenShare = findViewById(R.id.id_share_to_renren);
        sinaShare = findViewById(R.id.id_share_to_sina);
        weichatSessionShare = findViewById(R.id.id_share_to_weichat_session);
        weichatShare = findViewById(R.id.id_share_to_weichat);
        tencentShare = findViewById(R.id.id_share_to_tencent);

        musicContainer = (ViewGroup) findViewById(R.id.id_music);
        voiceGroup = (ViewGroup) findViewById(R.id.id_message_item_voice_group);
        musicGroup = (ViewGroup) findViewById(R.id.id_message_item_music_group);

        // The holder is built over the root view with -1 and is later driven through resetViews,
        // bindMusic, setVoice and stopPlayback.
        enrollHolder = new MessageItemHolder(-1, getRootView(), getContext());
        positiveButton = (Button) findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_custom_positive_btn);
        negativeButton = (Button) findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_custom_negative_btn);

        checkShareView.setOnClickListener(this);
        renrenShare.setOnClickListener(this);
        sinaShare.setOnClickListener(this);
        weichatSessionShare.setOnClickListener(this);
        weichatShare.setOnClickListener(this);
        tencentShare.setOnClickListener(this);
        voiceGroup.findViewById(R.id.id_delete_voice).setOnClickListener(this);
        musicGroup.findViewById(com.teltano.loochadroid.vr.R.id.id_delete_music).setOnClickListener(this);
        musicContainer.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    private void setupInputs() {
        // Depends on setTemplate having run first; with musicRequired false the picker stays
        // hidden and submit sends no clip.
        musicContainer.setVisibility(musicRequired ? View.VISIBLE : View.GONE);

        // Pre-ticks the channels already bound in ShareManager before the user touches anything.
        loadSelectedShares();

        // The filter caps the text at 90 characters, and the watcher rewrites the counter after
        // each edit; typing twelve characters, for example, shows "12/90".
        declarationInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
        declarationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                lengthText.setText(String.valueOf(len) + "/90");
            }
        });
    }

    /**
     * Only keys that getShareView maps to a view (Sina, Tecent, RenRen) are added, so other bound
     * channels are skipped. A null or empty list leaves the set unchanged, and existing entries
     * are never removed here.
     */
    public void loadSelectedShares() {
        List<String> channels = ShareManager.getInstance().getBoundChannels();
        if (channels != null && !channels.isEmpty()) {
            for (String channel : channels) {
                if (getShareView(channel) != null) {
                    selectedShares.add(channel);
                    updateShareState(getShareView(channel), true, channel);
                }
            }
        }
    }

    /**
     * Matching is exact and case sensitive, so the keys must be spelled as written here. The
     * WeChat views are not returned, which keeps them out of the toggle logic.
     */
    public View getShareView(String channel) {
        if ("Sina".equals(channel)) {
            return sinaShare;
        }
        if ("Tecent".equals(channel)) {
            return tencentShare;
        }
        if ("RenRen".equals(channel)) {
            return renrenShare;
        }
        return null;
    }

    /**
     * With true, renders the clip in cacheFile; with false, drops the clip and shows the empty
     * picker again. With true and a null cacheFile, only the holder views are reset.
     */
    private void updateMusicOrVoice(boolean selected) {
        if (selected) {
            enrollHolder.resetViews();
            if (cacheFile != null) {
                SyncFile syncFile = cacheFile.syncFile;
                // Missing ids are filled with the current thread time in milliseconds, so both ids
                // can end up with the same value.
                if (TextUtils.isEmpty(syncFile.file_id)) {
                    syncFile.file_id = String.valueOf(SystemClock.currentThreadTimeMillis());
                }
                if (TextUtils.isEmpty(syncFile.messageId)) {
                    syncFile.messageId = String.valueOf(SystemClock.currentThreadTimeMillis());
                }
                // Type "4" renders the music row and type "6" the voice row, as the inline notes
                // say.
                if (syncFile != null && String.valueOf(4).equals(syncFile.type)) {    //音乐
                    long sizes = 0L;
                    long timer = 0L;
                    try {
                        // meta_data is parsed as JSON. If parsing throws, sizes and timer stay 0
                        // and the row is still bound.
                        FileMetaData object = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
                        timer = object.duration;
                        sizes = object.fileSize;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Passing the last musicState and musicLocale lets the row match whatever
                    // MusicService last reported.
                    enrollHolder.bindMusic(1, "", sizes, musicState, musicLocale, cacheFile, syncFile, null);
                    voiceGroup.setVisibility(View.GONE);
                    musicGroup.setVisibility(View.VISIBLE);
                    String name = FileUtils.getMusicNameNoEx(cacheFile.fileName);
                    TextView tvName = (TextView) musicGroup.findViewById(R.id.id_message_item_music_name);
                    tvName.setText(name);
                } else if (syncFile != null && String.valueOf(6).equals(syncFile.type)) {  //语音
                    String timer = "";
                    try {
                        FileMetaData object = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
                        // A duration of 0 or less becomes an empty string rather than "0".
                        timer = object.duration > 0 ? String.valueOf(object.duration) : "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    enrollHolder.setVoice(syncFile.local_uri, timer, null);
                    voiceGroup.setVisibility(View.VISIBLE);
                    musicGroup.setVisibility(View.GONE);
                    String name = FileUtils.getMusicNameNoEx(cacheFile.fileName);
                    TextView tvName = (TextView) voiceGroup.findViewById(R.id.id_message_item_voice_name);
                    tvName.setText(name);
                }
                // Once any clip is set the picker is hidden, even when its type is neither "4" nor
                // "6" and so neither row was shown.
                musicContainer.setVisibility(View.GONE);
            }
        } else {
            cacheFile = null;
            voiceGroup.setVisibility(View.GONE);
            musicGroup.setVisibility(View.GONE);
            musicContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A bound channel just flips its tick. An unbound one starts a login and is ticked only on
     * onSuccess; cancel or error leave it unticked.
     */
    public void toggleShare(final View shareView, final String share) {
        boolean loggedIn = ShareManager.getInstance().isBound(share);
        if (loggedIn) {
            boolean wasSelected = selectedShares.contains(share);
            updateShareState(shareView, !wasSelected, share);
        } else {
            ShareManager.getInstance().login(getContext(), share, new LoginCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(String result) {
                    updateShareState(shareView, true, share);
                }

                @Override
                public void onError(String result) {
                }
            });
        }
    }

    /**
     * The icon reflects only whether the channel is bound, not whether it is selected. For
     * example, an unbound Sina with selected true gets the disabled icon yet is still added to the
     * set and shows its tick. Any key outside the three handled channels returns before the set
     * changes.
     */
    public void updateShareState(View shareView, boolean selected, String share) {

        boolean loggedIn = ShareManager.getInstance().getBoundChannels().contains(share);

        int imgRes = -1;
        if (TextUtils.equals(share, "RenRen")) {
            imgRes = loggedIn ? R.drawable.ic_sign_up_renren_normal : R.drawable.ic_sign_up_renren_disable;
        } else if (TextUtils.equals(share, "Sina")) {
            imgRes = loggedIn ? R.drawable.ic_sign_up_sina_normal : R.drawable.ic_sign_up_sina_disable;
        } else if (TextUtils.equals(share, "Tecent")) {
            imgRes = loggedIn ? R.drawable.ic_sign_up_tencent_normal : R.drawable.ic_sign_up_tencent_disable;
        } else {
            return;
        }
        if (imgRes != -1) {
            ImageView shareImage = (ImageView) shareView.findViewById(R.id.id_share_image);
            shareImage.setImageResource(imgRes);
        }

        if (selected) {
            selectedShares.add(share);
            shareView.findViewById(R.id.id_share_selected).setVisibility(View.VISIBLE);
        } else {
            selectedShares.remove(share);
            shareView.findViewById(R.id.id_share_selected).setVisibility(View.GONE);
        }

        // Refreshed after every change so the summary checkbox follows the set.
        updateCheckShareIcon();
    }

    /**
     * The unchecked icon shows only when no channel is selected.
     */
    private void updateCheckShareIcon() {
        checkShareView.setCompoundDrawablesWithIntrinsicBounds(
                selectedShares.isEmpty() ? R.drawable.ic_checkbox_home_green_nomal : R.drawable.ic_checkbox_home_green_checked, 0, 0, 0);
    }

    /**
     * Checks run in order, a required clip first and then a non-blank declaration after trim, and
     * only the first failure is shown. Returns true only when both pass.
     */
    protected boolean validateInput() {
        if (musicRequired && cacheFile == null) {
            ApplicationUtil.showToast(getContext().getString(R.string.top_ten_sign_up_select_music), 0, 1);
        } else if (TextUtils.isEmpty(declarationInput.getText().toString().trim())) {
            ApplicationUtil.showToast(getContext().getString(R.string.top_ten_sign_up_slogan_hint), 0, 1);
        } else {
            return true;
        }
        return false;
    }

    /**
     * The dialog is created once and reused, so this view registers as its dismiss listener only
     * once.
     */
    private void showSelectMusicDialog() {
        if (selectMusicDialog == null) {
            selectMusicDialog = new SelectMusicDialog(getContext());
            selectMusicDialog.setDismissListener(this);
        }
        selectMusicDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (selectMusicDialog.getSelectedFile() != null) {
            musicName = selectMusicDialog.getSelectedFile().syncFile.name;
            cacheFile = selectMusicDialog.getSelectedFile();
            updateMusicOrVoice(true);
        }
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile cacheFile) {
        this.musicState = state;
        this.musicLocale = locale;
        updateMusicOrVoice(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_share_to_renren:
                toggleShare(renrenShare, "RenRen");
                break;
            case R.id.id_share_to_sina:
                toggleShare(sinaShare, "Sina");
                break;
            case R.id.id_share_to_tencent:
                toggleShare(tencentShare, "Tecent");
                break;
            case R.id.id_share_to_weichat_session:
                StatisticsAgentUtil.onEvent(getContext(), "E_22_6_3");
                shareTo("WeiChatSession");
                break;
            case R.id.id_share_to_weichat:
                StatisticsAgentUtil.onEvent(getContext(), "E_22_6_4");
                shareTo("WeiChat");
                break;
            case R.id.id_check_share:
                // Works as select-all or clear-all. If anything is ticked, the three toggles are
                // cleared; otherwise the bound channels are re-ticked, and a toast appears when
                // none could be.
                if (!selectedShares.isEmpty()) {
                    StatisticsAgentUtil.onEvent(getContext(), "E_22_6_2");
                    updateShareState(renrenShare, false, "RenRen");
                    updateShareState(sinaShare, false, "Sina");
                    updateShareState(tencentShare, false, "Tecent");
                    updateShareState(weichatSessionShare, false, "WeiChat");
                } else {
                    loadSelectedShares();
                    if (selectedShares.isEmpty()) {
                        ApplicationUtil.showToast(getContext().getString(R.string.share_select), 0, 1);
                    }
                }
                break;
            // Both delete buttons clear the clip, restore the picker and stop any playback.
            case R.id.id_delete_voice:
            case com.teltano.loochadroid.vr.R.id.id_delete_music:
                updateMusicOrVoice(false);
                enrollHolder.stopPlayback();
                cacheFile = null;
                break;
            case R.id.id_music:
                showSelectMusicDialog();
                break;
            // This button submits. It stays unclickable until the upload result arrives or the
            // mobile check fails, which prevents a second enroll while one is in flight.
            case com.teltano.loochadroid.vr.R.id.id_dialog_custom_negative_btn:
                if (validateInput()) {
                    StatisticsAgentUtil.onEvent(getContext(), "E_22_6_5");
                    negativeButton.setClickable(false);
                    submitEnroll();
                }
                break;
            // This button leaves the screen, returning RESULT_OK with the extra set to 1.
            case com.teltano.loochadroid.vr.R.id.id_dialog_custom_positive_btn:
                Intent intent = new Intent();
                intent.putExtra("top_ten_sign_up_need_finish", 1);
                ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                ((Activity) getContext()).finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (selectMusicDialog != null && selectMusicDialog.isShowing()) {
            selectMusicDialog.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Created once and reused, with its message set only at creation.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(LoochaApplication.getInstance().getString(R.string.sending_sms_now));
        }
        progressDialog.show();
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A bound mobile is required first. Without one, the user is prompted, the bind intent is
     * prepared and the button is enabled again. Otherwise the enroll record and its file extras
     * are sent, and the result is handled on the main thread.
     */
    private void submitEnroll() {
        if (ApplicationUtil.isMobileBound() == false) {
            ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.R.string.need_bind_mobile), 0, 1);
            ApplicationUtil.prepareBindIntent();
            negativeButton.setClickable(true);
        } else {
            showProgress();
            EnrollInfo enrollInfo = new EnrollInfo();
            enrollInfo.activityId = activityId;
            enrollInfo.mobile = mobile;
            enrollInfo.declaration = declarationInput.getText().toString();
            enrollInfo.music_name = musicName;
            enrollInfo.template = template;
            List<Object> extras = new ArrayList<Object>();
            // With musicRequired false, the clip is left out of extras even if one was picked.
            if (musicRequired) {
                // validateInput has already ensured cacheFile is non-null when a clip is required.
                // The type is forced to "4" whether a music or voice clip was picked. The clip
                // goes into extras ahead of the photo, which is added only when one was picked.
                cacheFile.syncFile.type = String.valueOf(4);
                extras.add(cacheFile);
            }
            if (cachePhoto != null) {
                extras.add(cachePhoto);
            }
            // The status callback is not assumed to run on the main thread, so all UI work is
            // posted to the main looper.
            UploadManager.getInstance().sendMessage(enrollInfo, extras, new EmptyStatusListener() {
                @Override
                public void onResult(final int result) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            negativeButton.setClickable(true);
                            // 0 means success. The listed codes each map to their own toast, 994
                            // shows nothing, and any other code shows the generic sign-up failure.
                            switch (result) {
                                case 0:
                                    Intent intent = new Intent();
                                    // template 2 only enrolls and stays on this screen
                                    if (template != 2) {
                                        intent.setClass(getContext(), ActCampusTemplateHome.class);
                                        intent.putExtra("title", activityTitle);
                                        intent.putExtra("type", type);
                                        intent.putExtra("_template", template);
                                        intent.putExtra("back", true);
                                        CampusActivityManager.launchIntent(getContext(), intent);
                                        ApplicationUtil.showToast(getContext().getString(R.string.top_ten_sign_up_success), 0, 1);
                                        ((Activity) getContext()).setResult(Activity.RESULT_CANCELED, new Intent());
                                        ((Activity) getContext()).finish();

                                        // Runs after finish() has been requested and posts to
                                        // every channel still ticked in selectedShares.
                                        if (selectedShares.size() > 0) {
                                            publishShareLink();
                                        }
                                    }
                                    break;
                                case -2:
                                    ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.R.string.need_bind_mobile), 0, 1);
                                    break;
                                case -1:
                                    ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later));
                                    break;
                                case 650:
                                    ApplicationUtil.showToast(getContext().getString(R.string.error_telecom_activity_declaration_null), 0, 1);
                                    break;
                                case 651:
                                    ApplicationUtil.showToast(getContext().getString(R.string.error_telecom_activity_mobile), 0, 1);
                                    break;
                                case 652:
                                    ApplicationUtil.showToast(getContext().getString(R.string.error_telecom_activity_photo_null), 0, 1);
                                    break;
                                case 653:
                                    ApplicationUtil.showToast(getContext().getString(R.string.error_telecom_activity_music_null), 0, 1);
                                    break;
                                case 654:
                                    ApplicationUtil.showToast(getContext().getString(R.string.error_telecom_activity_has_enrolled), 0, 1);
                                    break;
                                case 665:
                                    ApplicationUtil.showToast(getContext().getString(R.string.un_enroll_time), 0, 1);
                                    break;
                                case 994:
                                    break;
                                default:
                                    ApplicationUtil.showToast(getContext().getString(R.string.error_telecom_sign_up_fail), 0, 1);
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Once shareUrl is known, it goes to all selected channels in a single call. Otherwise the
     * text for this type is loaded first, and this method runs again with the loaded url.
     */
    protected void publishShareLink() {
        if (!TextUtils.isEmpty(shareUrl)) {
            ShareManager.getInstance().share(shareUrl, null, null, null, null, selectedShares,
                    UUID.randomUUID().toString(), true, false, false, null, null);
        } else {
            RemoteTextLoader remoteTextLoader = new RemoteTextLoader(new RemoteTextLoader.TextLoadListener() {
                @Override
                public void onTextLoaded(int resultCode, String url, Object data) {
                    shareUrl = url;
                    publishShareLink();
                }
            });
            remoteTextLoader.load(type, 5);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (selectMusicDialog != null) {
            selectMusicDialog.stopRecordingIfActive();
        }
    }

    /**
     * Fetches the share link off the UI thread and continues on it. clickedShare carries the
     * tapped channel from doInBackground to onPostExecute.
     */
    class FetchShareLinkTask extends AsyncTask<String, Void, String> {
        String clickedShare;

        @Override
        protected String doInBackground(String... params) {
            return fetchShareLink(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onShareLinkReady(result);
        }

        protected String fetchShareLink(String... p) {
            clickedShare = p[0];
            String url = ActivityProcessor.getInstance().getShareUrl(String.valueOf(0), activityId, String.valueOf(1708));
            // An empty url becomes null, which onShareLinkReady replaces with the default share
            // url resource.
            return TextUtils.isEmpty(url) ? null : HttpClient2.buildUrl(url);
        }

        protected void onShareLinkReady(String result) {
            if (result == null) {
                result = getContext().getString(R.string.default_telcom_activity_share_url);
            }
            shareLink = result;

            // On an empty link, the toast tells a missing connection apart from a failed fetch,
            // and the progress dialog is closed because no share will follow.
            if (TextUtils.isEmpty(shareLink)) {
                if (NetworkUtils.isNetworkConnected(getContext()) == false) {
                    ToastHelper.showToast(getContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, 0, 0);
                } else {
                    ToastHelper.showToast(getContext(), R.string.get_link_fail, 0, 0);
                }
                linkProgressDialog.dismiss();
            } else {
                // Loads the share text, stores it in shareUrl for later shares, then shares to the
                // channel that was tapped.
                RemoteTextLoader remoteTextLoader = new RemoteTextLoader(new RemoteTextLoader.TextLoadListener() {
                    @Override
                    public void onTextLoaded(int resultCode, String url, Object data) {
                        shareUrl = url;
                        doShare(clickedShare);
                    }
                });
                remoteTextLoader.load(type, 5);
            }
        }
    }

    /**
     * The first WeChat tap fetches the link behind a progress dialog; later taps reuse shareLink
     * and share at once.
     */
    private void shareTo(String channel) {
        if (TextUtils.isEmpty(shareLink)) {
            showLinkProgress();
            new FetchShareLinkTask().execute(channel);
        } else {
            doShare(channel);
        }
    }

    /**
     * Created once, then shown again on later fetches.
     */
    private void showLinkProgress() {
        if (linkProgressDialog == null) {
            linkProgressDialog = new CustomProgressDialog(getContext());
            linkProgressDialog.setMessageRes(R.string.request_handling);
        }
        linkProgressDialog.show();
    }

    /**
     * Shares to the single given channel. It expects shareUrl to be non-null, which both callers
     * ensure by loading it first. This view is passed as the callback, so the result arrives in
     * onShareResult.
     */
    void doShare(String channel) {
        Set<String> shares = new HashSet<String>(1);
        shares.add(channel);
        String shareContent = shareUrl;

        // keep only the text in front of the embedded link
        int startIndex = shareUrl.indexOf("http://");
        if (startIndex != -1) {
            shareContent = shareUrl.substring(0, startIndex);
        }
        ShareManager.getInstance().share(shareContent, null, shareContent, shareContent, null, shares, UUID.randomUUID().toString(), true, false, true, null, shareLink, 17, this);
        if (linkProgressDialog != null && linkProgressDialog.isShowing()) {
            linkProgressDialog.dismiss();
        }
    }

    @Override
    public void onShareResult(String shareChannelKey, int progress) {
    }

    @Override
    public void onShareResult(String shareChannel, final Object result) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (linkProgressDialog != null && linkProgressDialog.isShowing()) {
                        linkProgressDialog.dismiss();
                    }
                    View targetShareView;
                    if (result != null && result instanceof String &&
                            TextUtils.equals((String) result, "WeiChat")) {
                        targetShareView = weichatShare;
                    } else if (result != null && result instanceof String &&
                            TextUtils.equals((String) result, "WeiChatSession")) {
                        targetShareView = weichatSessionShare;
                    } else {
                        return;
                    }

                    if (targetShareView.findViewById(R.id.id_share_selected) != null) {
                        targetShareView.findViewById(R.id.id_share_selected).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
