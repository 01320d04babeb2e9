/*
 * Adds owner-only editing to a contestant's template page: changing the declaration, asking for
 * votes, uploading photos, videos, voice or music, and opening the strategy page. Clicks open
 * pickers or dialogs. Picker results come back through onActivityResult, and a music pick comes
 * back when the music dialog is dismissed; each becomes a CacheSpaceMessage handed to
 * UploadManager. Declaration and vote requests run in static background tasks that turn the server
 * reply into an integer code and choose a toast from it. The telecomUser, templateId, activityId
 * and singerId inherited from the parent drive most steps, and a receiver registered in initView
 * and unregistered in onDestroy reloads photos after matching uploads or deletions.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNetPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.a.RemoteTextLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.SelectMusicDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.MediaPicker;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the music dialog's dismiss listener, which is how a picked music or voice file reaches
 * the upload path in onDismiss.
 */
public class TemplateEditorControl extends TemplateContestantControl implements DialogInterface.OnDismissListener, RemoteTextLoader.TextLoadListener {

    /**
     * The four clickable entries found in initView; onClick tells them apart by view id.
     */
    private View declarationEdit;
    private View voteEntryView;
    private View uploadNewView;
    private View favoriteMethodView;
    /**
     * Created on the first showMusicDialog call and kept afterwards, so onResume and onDismiss act
     * on the same instance.
     */
    private SelectMusicDialog musicDialog;
    /**
     * Kept so that a new request starts only after the previous task of the same kind has reached
     * FINISHED.
     */
    private VoteTask voteTask;
    private DeclarationTask declarationTask;
    /**
     * Last known declaration text; updateView and setDeclaration keep it equal to
     * telecomUser.declaration, and showDeclarationDialog preloads the input with it.
     */
    private String declaration;
    protected CustomProgressDialog uploadProgressDialog;
    protected CustomDialog uploadDialog, declarationDialog;
    /**
     * Set when the declaration dialog is first built and null until then, which is why the dialog
     * code checks it before use.
     */
    EditText declarationInput;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, the largest video file onActivityResult accepts; a
     * 21,000,000-byte file is refused with a toast.
     */
    private final long maxVideoSize = 20 * 1024 * 1024;

    public TemplateEditorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateEditorControl(Context context) {
        super(context);
    }

    @Override
    public int getInflateLayout() {
        // The layout the parent inflates; it has to contain every id that initView and the dialogs
        // look up.
        return R.layout.layout_learn_pa_editor;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        declarationEdit = findViewById(R.id.id_top_ten_declaration_edit);
        voteEntryView = findViewById(R.id.id_top_ten_edit_get_voted);
        uploadNewView = findViewById(R.id.id_top_ten_edit_upload_new);
        favoriteMethodView = findViewById(R.id.id_top_ten_edit_favorite_method);
        setOnClickListener(declarationEdit, voteEntryView, uploadNewView, favoriteMethodView);
        // Listens for upload results and deletions; this registration is paired with the
        // unregister call in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.spaceMessageUploadResultAction);
        intentFilter.addAction(BroadcastActions.spaceMessageDeleteAction);
        getContext().registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the catch lets super.onDestroy run even in that case.
        try {
            getContext().unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when the music dialog exists and the stored value read here is non-empty is the
        // dialog told that a recording was saved.
        if (musicDialog != null && !TextUtils.isEmpty(ApplicationUtil.getString(getContext(), "select_music_name", "music_ack", ""))) {
            musicDialog.onRecordSaved();
        }
    }

    @Override
    public void updateView() {
        // Does nothing until telecomUser is loaded, since every field below is read from it.
        if (telecomUser != null) {
            declarationView.setText(telecomUser.declaration);
            declaration = telecomUser.declaration;
            if (telecomUser.entity != null) {
                // Builds one CacheUser from the entity so the avatar and the display name come
                // from the same values; the verification text is then applied to the name view.
                CacheUser cacheUser = new CacheUser(telecomUser.entity.id, telecomUser.entity.name, telecomUser.entity.avatar);
                avatarView.setCacheUser(cacheUser);
                nameView.setText(cacheUser.getDisplayName());
                LoochaNavigation.setVerifyNameText(nameView, telecomUser.entity.id);
            }
            // The title bar changes only when hosted in ActCampusTemplateParticipant: the current
            // user's own page gets the personal-home title, and anyone else's gets a title built
            // from their name, or from an empty string when the name is null.
            if (telecomUser.entity != null && (Activity) getContext() instanceof ActCampusTemplateParticipant) {
                if (TextUtils.equals(telecomUser.entity.id, LoochaCookie.getLoochaUserId())) {
                    ((ActCampusTemplateParticipant) getContext()).getTitleBar().setTitleText(R.string.personal_home);
                } else {
                    ((ActCampusTemplateParticipant) getContext()).getTitleBar().setTitleText(getContext().getString(R.string.user_home
                            , telecomUser.entity.name != null ? telecomUser.entity.name : ""));
                }
            }
            // Gender "1" shows the boy icon and "2" the girl icon; any other value leaves whatever
            // drawable the name view already had.
            if (String.valueOf(1).equals(telecomUser.gender)) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
            } else if (String.valueOf(2).equals(telecomUser.gender)) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
            }
            collegeView.setText(telecomUser.school_name);
            if (!CommonTextUtils.isEmpty(telecomUser.depart_name)) {
                departView.setText(telecomUser.depart_name);
            }
            // Both rounds are parsed with 1 as the second argument, and setPromotionIcon compares
            // the contestant's round with the activity's round.
            int userRealRound = ConvertUtil.stringToInt(telecomUser.round, 1);
            int currentRound = ConvertUtil.stringToInt(telecomUser.activity_round, 1);
            setPromotionIcon(remindView, userRealRound, currentRound);
            if (voteCountView != null) {
                // An empty count shows "0" without touching visibility; a non-empty count also
                // makes the view visible.
                if (TextUtils.isEmpty(telecomUser.vote_count)) {
                    setVoteCount("0");
                } else {
                    voteCountView.setVisibility(View.VISIBLE);
                    setVoteCount(telecomUser.vote_count);
                }
            }
            // The judge view is shown only for a positive count; a count of 0 leaves its
            // visibility unchanged.
            int judgedCount = ConvertUtil.stringToInt(telecomUser.judgedCount);
            if (judgedCount > 0) {
                judgeCountView.setVisibility(View.VISIBLE);
                judgeCountView.setText(getResources().getString(R.string.judge_support_count, judgedCount));
            }
            // The four tabs are looked up inside tabGroup so their labels can carry counts.
            RadioButton uploadTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_upload);
            RadioButton commentTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_List_comment);
            RadioButton giftTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_gift);
            RadioButton fansTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_fans);
            // The upload count comes from getUploadCount for this template, while missing comment,
            // gift and fan counts fall back to "0".
            setTabLabel(uploadTab, R.string.learn_pa_upload_list, String.valueOf(telecomUser.getUploadCount(templateId)));
            if (!TextUtils.isEmpty(telecomUser.leave_count)) {          // 留言
                setTabLabel(commentTab, R.string.learn_pa_comment_list, telecomUser.leave_count);
            } else {
                setTabLabel(commentTab, R.string.learn_pa_comment_list, "0");
            }
            if (!TextUtils.isEmpty(telecomUser.gift_count)) {           //礼物
                setTabLabel(giftTab, R.string.learn_pa_gift_list, telecomUser.gift_count);
            } else {
                setTabLabel(giftTab, R.string.learn_pa_gift_list, "0");
            }
            if (!TextUtils.isEmpty(telecomUser.follow_count)) {         //粉丝
                setTabLabel(fansTab, R.string.learn_pa_fans_list, telecomUser.follow_count);
            } else {
                setTabLabel(fansTab, R.string.learn_pa_fans_list, "0");
            }
            // INVISIBLE keeps the flag's space in the layout, whereas the credits group uses GONE
            // and collapses.
            originalFlagView.setVisibility(telecomUser.isOriginal() ? View.VISIBLE : View.INVISIBLE);
            creditsGroup.setVisibility(telecomUser.getCredits() > 0 ? View.VISIBLE : View.GONE);
            creditsView.setText(String.valueOf(telecomUser.getCredits()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            // Request 45 belongs to the music dialog and is simply passed on to it.
            if (requestCode == 45) {
                if (musicDialog != null) {
                    musicDialog.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 32) {
                ArrayList<CacheFile> photoList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (photoList != null && !photoList.isEmpty()) {
                    List<Object> photoFileList = new ArrayList<>();
                    photoFileList.add(photoList.get(0));
                    CacheSpaceMessage photoMessage = new CacheSpaceMessage(false);
                    photoMessage.setSpace_type(0);
                    photoMessage.setMessage_type(210);
                    photoMessage.setOwner_id(telecomUser.activity_type);
                    photoMessage.uploadInfo.activityId = activityId;
                    // No status listener is passed, so this upload shows no toast of its own.
                    UploadManager.getInstance().sendMessage(photoMessage, photoFileList, null);
                }
            } else if (requestCode == 3 || requestCode == 6) {
                showProgressDialog();
                ArrayList<CacheFile> cacheFileList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (cacheFileList != null && !cacheFileList.isEmpty()) {
                    CacheFile file = cacheFileList.get(0);
                    // The size check runs before anything is queued: an oversized file hides the
                    // spinner, shows a toast and returns.
                    if (FileUtils.getFileSize(file.localPath) > maxVideoSize) {
                        hideProgressDialog();
                        ToastHelper.showToast(getContext(), R.string.learn_pa_video_too_lardge, 0, 1);
                        return;
                    }
                    List<Object> photoFileList = new ArrayList<>();
                    photoFileList.add(file);
                    CacheSpaceMessage photoMessage = new CacheSpaceMessage(false);
                    photoMessage.setSpace_type(0);
                    photoMessage.setMessage_type(212);
                    photoMessage.setOwner_id(telecomUser.activity_type);
                    photoMessage.uploadInfo.activityId = activityId;
                    sendMessage(photoMessage, photoFileList);
                }
                // Runs right after the message is queued, so this spinner only covers the size
                // check and queuing; the listener in sendMessage hides it again when the upload
                // ends.
                hideProgressDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The photo area opens the photo wall editor for singerId, passing this template's id and
        // a fresh message object.
        if (v.getId() == R.id.id_top_ten_contestant_photo) {
            if (telecomUser != null) {
                Intent intent = new Intent(getContext(), ActCampusNetPhotoWallEdit.class);
                intent.putExtra("userId", singerId);
                intent.putExtra("title", getContext().getString(R.string.learn_pa_manager));
                intent.putExtra("cache_element", getNewCacheSpaceMessage());
                intent.putExtra("templateId", templateId);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        } else if (v.getId() == R.id.id_top_ten_edit_upload_new) {
            if (telecomUser != null) {
                showUploadDialog();
            }
        } else if (v.getId() == R.id.id_top_ten_declaration_edit) {
            showDeclarationDialog();
        } else if (v.getId() == R.id.id_top_ten_edit_get_voted) {
            // Returns silently until telecomUser is loaded.
            if (telecomUser == null) {
                return;
            }
            int userRealRound = ConvertUtil.stringToInt(telecomUser.round, 1);
            int currentRound = ConvertUtil.stringToInt(telecomUser.activity_round, 1);
            // A contestant whose round is behind the activity's cannot ask for votes: round "2"
            // against activity round "3" gives 2 < 3 and a toast, while equal rounds start the
            // vote task.
            if (userRealRound < currentRound) {
                ToastHelper.showToast(getContext(), R.string.top_ten_canot_inivite, 0, 1);
            } else {
                startVoteTask();
            }
        } else if (v.getId() == R.id.id_top_ten_edit_favorite_method) {
            if (telecomUser != null) {
                Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
                intent.putExtra("title", getContext().getString(R.string.top_ten_favorite_method));
                // The path is built from activity_type, so activity_type "x" gives
                // "/telecom/x/strategy/strategy.html".
                intent.putExtra("intent_url", "/telecom/" + telecomUser.activity_type + "/strategy/strategy.html");
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        } else {
            // Any other id is handled by the parent.
            super.onClick(v);
        }
    }

    /**
     * isVoice true opens the record tab and false the upload tab; the dismiss listener set when
     * the dialog is created hands any picked file to onDismiss.
     */
    public void showMusicDialog(boolean isVoice) {
        if (musicDialog == null) {
            musicDialog = new SelectMusicDialog(getContext());
            musicDialog.setDismissListener(this);
        }
        if (isVoice) {
            musicDialog.showRecordTab();
        } else {
            musicDialog.showUploadTab();
        }
    }

    /**
     * Package-private so DeclarationTask can apply a saved declaration; ignored while telecomUser
     * is null, otherwise it updates both copies of the text and redraws.
     */
    void setDeclaration(String declaration) {
        if (telecomUser != null) {
            this.declaration = declaration;
            telecomUser.declaration = declaration;
            updateView();
        }
    }

    @Override
    public void showEmptyView(boolean empty, int type) {
        super.showEmptyView(empty, type);
        // emptyView is used only after the parent's showEmptyView has run.
        TextView emptyDetail = (TextView) emptyView.findViewById(R.id.empty_detail);
        TextView emptyAction = (TextView) emptyView.findViewById(R.id.id_campus_activity_to_signup);
        // Type 1 selects the upload text, 2 the comment text, 4 the gift text and 8 the fans text;
        // other values keep the parent's text.
        switch (type) {
            case 1:
                emptyDetail.setText(R.string.learn_pa_empty_upload_mine);
                break;
            case 2:
                emptyDetail.setText(R.string.learn_pa_empty_comment_mine);
                emptyAction.setText(R.string.learn_pa_empty_btn_comment);
                break;
            case 4:
                emptyDetail.setText(R.string.learn_pa_empty_gift_mine);
                emptyAction.setText(R.string.learn_pa_empty_btn_gift);
                break;
            case 8:
                emptyDetail.setText(R.string.learn_pa_empty_fans_mine);
                emptyAction.setText(R.string.learn_pa_empty_btn_fans);
                break;
            default:
                break;
        }
        // Runs after the switch, so the action view ends hidden for every type, including those
        // whose button text was just set.
        emptyAction.setVisibility(GONE);
    }

    protected void showUploadDialog() {
        // Clearing the field makes every call inflate and build a new dialog, so the visible rows
        // always follow the current templateId.
        uploadDialog = null;
        if (uploadDialog == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.learn_pa_photo_gallery) {
                        MediaPicker.openCropImageSelect((Activity) getContext(), 6, 5, null, 32);
                    } else if (v.getId() == R.id.learn_pa_upload_from_file) {
                        MediaPicker.openImageSelect((Activity) getContext(), 6);
                    } else if (v.getId() == R.id.template_upload_voice) {
                        showMusicDialog(true);
                    } else if (v.getId() == R.id.template_upload_music) {
                        showMusicDialog(false);
                    }
                    // Every row closes the dialog after starting its action.
                    uploadDialog.dismiss();
                }
            };
            View v = inflater.inflate(R.layout.layout_campus_learn_pa_fetcg_dialog, null);
            View gallery = v.findViewById(R.id.learn_pa_photo_gallery);
            View divide1 = v.findViewById(R.id.learn_pa_divide);
            View uploadFromFile = v.findViewById(R.id.learn_pa_upload_from_file);
            View divide2 = v.findViewById(R.id.learn_pa_divide2);
            View uploadVoice = v.findViewById(R.id.template_upload_voice);
            View musicDivider = v.findViewById(R.id.learn_pa_music_divide);
            View uploadMusic = v.findViewById(R.id.template_upload_music);
            gallery.setOnClickListener(listener);
            uploadFromFile.setOnClickListener(listener);
            uploadVoice.setOnClickListener(listener);
            uploadMusic.setOnClickListener(listener);
            // These three flags decide which rows appear and whether the dialog is skipped.
            boolean photo = ActivityProcessor.isPhotoTemplate(templateId);
            boolean video = ActivityProcessor.isVideoTemplate(templateId);
            boolean music = ActivityProcessor.isMusicTemplate(templateId);
            // With only one upload kind available, open its picker directly instead of the dialog
            if (photo) {
                gallery.setVisibility(View.VISIBLE);
                if (!video && !music) {
                    MediaPicker.openCropImageSelect((Activity) getContext(), 6, 5, null, 32);
                    return;
                }
            }
            if (video) {
                uploadFromFile.setVisibility(View.VISIBLE);
                if (!photo && !music) {
                    MediaPicker.openImageSelect((Activity) getContext(), 6);
                    return;
                }
            }
            // Music always shows the voice and music rows with their divider and never opens a
            // picker directly, so a music-only template still gets the dialog.
            if (music) {
                uploadVoice.setVisibility(View.VISIBLE);
                musicDivider.setVisibility(View.VISIBLE);
                uploadMusic.setVisibility(View.VISIBLE);
            }
            // All three kinds show both dividers; photo with video, or photo with music, shows
            // divide1; video with music shows divide2; a single kind shows none.
            if (photo && video && music) {
                divide1.setVisibility(View.VISIBLE);
                divide2.setVisibility(View.VISIBLE);
            } else if (photo && video) {
                divide1.setVisibility(View.VISIBLE);
            } else if (video && music) {
                divide2.setVisibility(View.VISIBLE);
            } else if (photo && music) {
                divide1.setVisibility(View.VISIBLE);
            }
            uploadDialog = new CustomDialog.Builder(getContext()).setCustomViewWithMargins(v).build();
        }
        uploadDialog.show();
    }

    public void showDeclarationDialog() {
        // Built once and cached; later calls only reset the input and show the dialog again.
        if (declarationDialog == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_slogan_input, null);
            declarationInput = (EditText) view.findViewById(R.id.id_sign_up_input);
            final TextView lengthView = (TextView) view.findViewById(R.id.id_input_length);
            // LengthFilter caps input at 90 characters, and the watcher below shows the current
            // length, for example "5/90" after typing "hello".
            declarationInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
            declarationInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int i = s.length();
                    lengthView.setText(String.valueOf(i) + "/90");
                }
            });
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setCustomViewWithMargins(view);
            // The words head the dialog as its title, so the input below is its content.
            declarationDialog = builder.setTitleRes(R.string.top_ten_update_declaration_title)
                    .setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Text is trimmed before the empty check and before sending, so "  hi
                            // " is submitted as "hi" and whitespace-only input only shows the
                            // empty toast.
                            if (declarationDialog != null && declarationInput != null && !CommonTextUtils.isEmpty(declarationInput.getText().toString().trim()))
                                submitDeclaration(declarationInput.getText().toString().trim());
                            else {
                                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.top_ten_update_declaration_null, 0, 1);
                            }
                        }
                    }).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).build();
        }
        // Resets the input to the saved declaration on each opening, dropping any unsaved edits
        // from the last one.
        if (declarationInput != null) {
            declarationInput.setText(declaration);
        }
        declarationDialog.show();
    }

    protected void showProgressDialog() {
        // Created lazily with the sending message and reused by every later upload.
        if (uploadProgressDialog == null) {
            uploadProgressDialog = new CustomProgressDialog(getContext());
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            uploadProgressDialog.setMessage(LoochaApplication.getInstance().getString(R.string.sending_sms_now));
        }
        uploadProgressDialog.show();
    }

    protected void hideProgressDialog() {
        // A call made before the dialog exists does nothing.
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
        }
    }

    public void startVoteTask() {
        // Taps while a vote request is pending or running are ignored; a new task starts only when
        // none exists or the last one has FINISHED.
        if (telecomUser != null && (voteTask == null || voteTask.getStatus() == AsyncTasks.LoochaAsyncTask.Status.FINISHED)) {
            voteTask = new VoteTask(activityId);
            voteTask.execute(2);
        }
    }

    public void submitDeclaration(String declaration) {
        // Same single-request rule as startVoteTask, but without the telecomUser check; the task
        // holds this control only weakly.
        if (declarationTask == null || declarationTask.getStatus() == AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
            declarationTask = new DeclarationTask(this, activityId, declaration);
            declarationTask.execute(2);
        }
    }

    /**
     * Static, so it keeps only the activity id and no reference to the control; its result only
     * picks a toast.
     */
    static class VoteTask extends AsyncTasks.LoochaAsyncTask<Void, Void, Integer> {

        private String activityId;

        public VoteTask(String activityId) {
            this.activityId = activityId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return sendVote(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        /**
         * Result codes: 0 when the server returns a response, 1 for connection or HTTP failures,
         * the status code carried by HttpRequestStatusException, and -1 for an empty activity id,
         * a null response or any other exception.
         */
        protected Integer sendVote(Void... params) {
            if (CommonTextUtils.isEmpty(activityId)) {
                return -1;
            }
            try {
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("user_id", LoochaCookie.getLoochaUserId());
                requestParams.put("activity_id", activityId);
                List<ParamEntity> second = new ArrayList<ParamEntity>();
                ParamSendEntity paramEntity = new ParamSendEntity();
                // The request sends a "desc" part with an empty body alongside the user and
                // activity ids.
                paramEntity.setParaName("desc");
                paramEntity.setContenBody("");
                second.add(paramEntity);
                // A non-null response counts as success whatever it contains.
                ServerResponse response = TelecomProcessor.getInstance().requestWithBodyAndParams(requestParams, ApiUrlConstants.telecomUserPm, null, second, ServerResponse.class);
                if (response != null) {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof HttpRequestStatusException) {
                    return Integer.parseInt(((HttpRequestStatusException) e).getStatusCode());
                } else if (e instanceof ConnectException || e instanceof HttpException) {
                    return 1;
                }
            }
            return -1;
        }

        protected void showResult(Integer result) {
            // Any non-zero code starts with the failure text, and three specific server codes then
            // replace it with their own messages.
            int id = result == 0 ? R.string.top_ten_campaign_vote_success : R.string.top_ten_campaign_vote_fail;
            if (result == 660) {
                id = R.string.top_ten_campaign_vote_busy;
            } else if (result == 56) {
                id = R.string.top_ten_end_ticker_toast;
            } else if (result == 68) {
                id = R.string.top_ten_vote_gift_finish;
            }
            // 1 marks a network failure
            if (result == 1) {
                ToastHelper.showToast(LoochaApplication.getInstance(), com.teltano.loochadroid.vr.R.string.network_error_try_later, 0);
            } else {
                ToastHelper.showToast(LoochaApplication.getInstance(), id, 0, 1);
            }
        }
    }

    static class DeclarationTask extends AsyncTasks.LoochaAsyncTask<Void, Void, Integer> {
        private String declaration;
        private String activityId;
        private WeakReference<TemplateEditorControl> controlRef;

        /**
         * The WeakReference lets the control be garbage-collected while the request runs, in which
         * case showResult skips the local update.
         */
        public DeclarationTask(TemplateEditorControl control, String activityId, String declaration) {
            this.controlRef = new WeakReference<TemplateEditorControl>(control);
            this.activityId = activityId;
            this.declaration = declaration;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return sendDeclaration(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected Integer sendDeclaration(Void... params) {
            // An empty declaration or activity id returns -1 without a request; the other codes
            // follow the same scheme as VoteTask.sendVote.
            if (CommonTextUtils.isEmpty(declaration) || CommonTextUtils.isEmpty(activityId)) {
                return -1;
            }
            try {
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("user_id", LoochaCookie.getLoochaUserId());
                requestParams.put("activity_id", activityId);
                List<ParamEntity> second = new ArrayList<ParamEntity>();
                ParamSendEntity paramEntity = new ParamSendEntity();
                paramEntity.setParaName("declaration");
                paramEntity.setContenBody(declaration);
                second.add(paramEntity);
                ServerResponse response = TelecomProcessor.getInstance().requestWithBodyAndParams(requestParams, ApiUrlConstants.telecomUserUpdate, null, second, ServerResponse.class);
                if (response != null) {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof HttpRequestStatusException) {
                    return Integer.parseInt(((HttpRequestStatusException) e).getStatusCode());
                } else if (e instanceof ConnectException || e instanceof HttpException) {
                    return 1;
                }
            }
            return -1;
        }

        protected void showResult(Integer result) {
            int id = R.string.top_ten_update_declaration_fail;
            // Only success updates the control's declaration, and only while the control is still
            // reachable; every other code except 1 gets the failure toast.
            if (result == 0) {
                if (controlRef != null && controlRef.get() != null) {
                    controlRef.get().setDeclaration(declaration);
                }
                id = R.string.top_ten_update_declaration_success;
            }
            // 1 marks a network failure
            if (result == 1) {
                ToastHelper.showToast(LoochaApplication.getInstance(), com.teltano.loochadroid.vr.R.string.network_error_try_later, 0);
            } else {
                ToastHelper.showToast(LoochaApplication.getInstance(), id, 0, 1);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Called when the music dialog closes; nothing happens unless a file was picked and
        // telecomUser is loaded. The message uses type 211 and carries the file's display name in
        // otherInfo.
        if (musicDialog.getSelectedFile() != null && telecomUser != null) {
            CacheFile file = musicDialog.getSelectedFile();
            CacheSpaceMessage messageEntity = new CacheSpaceMessage(false);
            messageEntity.setSpace_type(0);
            messageEntity.setMessage_type(211);
            messageEntity.setOwner_id(telecomUser.activity_type);
            messageEntity.uploadInfo.activityId = activityId;
            messageEntity.uploadInfo.otherInfo = file.fileName;
            new MusicUploadTask(file, messageEntity, getContext()).execute(1);
        }
    }

    /**
     * Prepares the picked audio file in the background, then shows a spinner and queues the
     * upload; the spinner is dismissed from the upload's status callback.
     */
    static class MusicUploadTask extends AsyncTasks.LoochaAsyncTask<Void, Void, Boolean> {
        private CacheFile file;
        private Context context;
        private CacheSpaceMessage message;
        /**
         * Shown only once the file is ready, from handleResult on the main thread.
         */
        CustomProgressDialog progressDialog;

        private MusicUploadTask(CacheFile file, CacheSpaceMessage entity, Context context) {
            this.file = file;
            this.message = entity;
            this.context = context;
            if (progressDialog == null) {
                progressDialog = new CustomProgressDialog(context);
                progressDialog.setMessage("");
            }
        }

        /**
         * Returns true when the file is ready and null when there is no file or the copy fails.
         */
        protected Boolean prepareFile(Void... params) {
            Boolean result = null;
            if (file != null) {
                // Files of type 6 are not copied; their sync type is set to "4" instead.
                if (file.getType() != 6) {
                    // Copy the file so that it carries its display name before upload
                    File fromFile = new File(file.localPath);
                    // The copy goes next to the source under fileName, so dir/rec.tmp with
                    // fileName song.mp3 becomes dir/song.mp3; when both paths are the same nothing
                    // is copied and the original CacheFile is kept.
                    File toFile = new File(fromFile.getParent() + "/" + file.fileName);
                    if (!fromFile.getAbsolutePath().equals(toFile.getAbsolutePath())) {
                        try {
                            FileUtils.copy(fromFile, toFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return result;
                        }
                        // The copy replaces the file field as a new local cache file of type 4, so
                        // the upload sends the renamed copy.
                        file = CacheFile.createLocalCacheFile(toFile.getAbsolutePath(), 4, null);
                    }
                } else {
                    file.syncFile.type = String.valueOf(4);
                }
                result = true;
            }
            return result;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return prepareFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean isOk) {
            // Boolean.TRUE.equals treats null as failure without unboxing; on failure no dialog or
            // toast appears.
            if (Boolean.TRUE.equals(isOk)) {
                if (progressDialog == null) {
                    progressDialog = new CustomProgressDialog(context);
                    progressDialog.setMessage("");
                }
                progressDialog.show();
                uploadRecord();
            }
        }

        private void uploadRecord() {
            List<Object> list = new ArrayList<Object>();
            list.add(file);
            // The list holds the prepared file, which may be the renamed copy made in prepareFile.
            UploadManager.getInstance().sendMessage(message, list, new EmptyStatusListener() {
                @Override
                public void onResult(final int status) {
                    // Dialog and toast calls go through a Handler on the main looper, the thread
                    // Android views have to be touched from.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    final int result = status;
                    // Only status 0 shows the success toast; any other status just closes the
                    // spinner.
                    if (result == 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.top_ten_update_music_success, 0, 1);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Queues an upload and maps its final status to a toast; onActivityResult uses it for the
     * video path.
     */
    private void sendMessage(CacheSpaceMessage message, List<Object> objects) {
        UploadManager.getInstance().sendMessage(message, objects, new EmptyStatusListener() {
            @Override
            public void onResult(final int status) {
                // UI work is posted to the main looper. Statuses 650 to 654 map to specific
                // contest errors, and every other non-zero status shows the generic upload
                // failure.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // Hides the spinner first in case it is still showing, then shows the
                        // toast for the status.
                        hideProgressDialog();
                        switch (status) {
                            case 0:
                                ToastHelper.showToast(getContext(), R.string.learn_pa_upload_success, 0, 1);
                                break;
                            case 650:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_declaration_null, 0, 1);
                                break;
                            case 651:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_mobile, 0, 1);
                                break;
                            case 652:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_photo_null, 0, 1);
                                break;
                            case 653:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_music_null, 0, 1);
                                break;
                            case 654:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_has_enrolled, 0, 1);
                                break;
                            default:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_upload_fail, 0, 1);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads the photos when an upload or deletion of this contestant's template photo or video is broadcast.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.spaceMessageUploadResultAction.equals(action)
                    || BroadcastActions.spaceMessageDeleteAction.equals(action)) {
                CacheSpaceMessage messageEntity = (CacheSpaceMessage) intent.getSerializableExtra("cache_element");
                if (messageEntity != null) {
                    int type = messageEntity.getMessage_type();
                    // Reloads only for messages published by this page's singer whose type fits
                    // the template: a photo template reacts to 210 and a video template to 212, so
                    // a 212 upload on a photo-only template is ignored.
                    if (singerId != null && singerId.equals(messageEntity.getPublisher().publisher_id)
                            && ((ActivityProcessor.isPhotoTemplate(templateId) && 210 == type)
                            || (ActivityProcessor.isVideoTemplate(templateId) && 212 == type))) {
                        loadPhotos();
                    }
                }
            }
        }
    };

}
