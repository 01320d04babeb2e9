/*
 * Extends the inherited contestant control with editing actions: changing the declaration text,
 * asking for votes, inviting fans, uploading music and opening a strategy page. Clicks on the
 * views found in initView go to onClick, which opens a dialog or an activity or starts a
 * background task. Each task sends one request and shows a toast with its outcome in
 * onPostExecute. A successful declaration update writes the new text back through applyDeclaration
 * and refreshView, while picking music in the music dialog leads, on dismiss, to SaveMusicTask and
 * then an upload. A content observer, registered in initView and unregistered in onDestroy,
 * reloads the photos when the top-ten user data changes.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.appui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.college.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.SelectMusicDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as dismiss listener on the music dialog only, so onDismiss can start an upload once
 * the user has picked a file.
 */
public class TopTenEditorControl extends TopTenContestantControl implements DialogInterface.OnDismissListener{

    /**
     * Action views from the editor layout; all five get this control as click listener in
     * initView.
     */
    private View declarationEditView;
    private View getVotedView;
    private View inviteView;
    private View uploadNewView;
    private View favoriteMethodView;

    /**
     * The declaration and music dialogs are built once and reused on later clicks, while the
     * invite dialog is rebuilt on each call.
     */
    private ConfirmDialog inviteDialog;
    private ConfirmDialog declarationDialog;
    private SelectMusicDialog musicDialog;

    /**
     * Kept so that a second tap cannot start a task while the previous one of the same kind is
     * still running.
     */
    private VoteCampaignTask voteTask;
    private UpdateDeclarationTask updateTask;

    public TopTenEditorControl(Context context) {
        super(context);
    }

    public TopTenEditorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_top_ten_editor;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        // These ids come from the layout returned by getInflateLayout, so they are looked up after
        // super.initView has set up the inherited views.
        declarationEditView = findViewById(R.id.id_top_ten_declaration_edit);
        getVotedView = findViewById(R.id.id_top_ten_edit_get_voted);
        inviteView = findViewById(R.id.id_top_ten_edit_invite);
        uploadNewView = findViewById(R.id.id_top_ten_edit_upload_new);
        favoriteMethodView = findViewById(R.id.id_top_ten_edit_favorite_method);

        setOnClickListener(declarationEditView, getVotedView, inviteView, uploadNewView,favoriteMethodView);

        // The null check keeps registration from failing if the observer field has not been
        // assigned when initView runs.
        if(contentObserver != null){
            // With notifyForDescendants set to true, changes to any URI under the top-ten user URI
            // also trigger a reload.
            getContext().getContentResolver().registerContentObserver(ProviderUris.CAMPUS_TOP_TEN_USER_URI, true, contentObserver);
        }
    }

    /**
     * The Handler is tied to the looper of the thread that builds the control, so onChange and
     * loadPhotos run on that thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            loadPhotos();
        }
    };

    /**
     * Unregisters before super.onDestroy so the resolver stops calling loadPhotos on a control
     * that is being torn down.
     */
    @Override
    public void onDestroy() {
        if(contentObserver != null){
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        super.onDestroy();
    }

    @Override
    public void refreshView() {
        // Does nothing until the inherited telecomUser is set; once it is, the displayed
        // declaration always mirrors its current value.
        if(telecomUser != null){
            declarationView.setText(telecomUser.getDeclaration());
        }
    }

    /**
     * Activity results are only forwarded once showVoteDialog has created the music dialog; before
     * that they are dropped.
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if(musicDialog != null){
            musicDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_top_ten_contestant_photo){
            // The photo click builds a message of type "200" with an empty remark and hands it to
            // the photo wall editor with the owner id.
            SpaceMessage spaceMessage = createMessage(String.valueOf(200));
            spaceMessage.setRemark("");
            Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
            intent.putExtra("userId", ownerId);
            intent.putExtra("space_message", spaceMessage);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.id_top_ten_declaration_edit) {
            // The declaration edit view opens the declaration input dialog through
            // dismissProgress.
            dismissProgress();
        } else if (v.getId() == R.id.id_top_ten_edit_get_voted) {
            voteCampaign();
        } else if (v.getId() == R.id.id_top_ten_edit_invite) {
            showInviteDialog();
        } else if (v.getId() == R.id.id_top_ten_edit_upload_new) {
            // The upload-new view opens the music picker rather than a vote dialog.
            showVoteDialog();
        } else if (v.getId() == R.id.id_top_ten_edit_favorite_method) {
            Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
            intent.putExtra("title", getContext().getString(R.string.top_ten_favorite_method));
            // The URL is passed as a relative path; the launched activity receives it under
            // "intent_url" together with the page title.
            intent.putExtra("intent_url", "/telecom/strategy/strategy.html");
            CampusActivityManager.launchIntent(getContext(), intent);
        } else
            super.onClick(v);
    }

    /**
     * Creates the music dialog lazily on first use and sets this control as its dismiss listener,
     * so later calls reuse the same dialog and its selection.
     */
    public void showVoteDialog(){
        if(musicDialog == null){
            musicDialog = new SelectMusicDialog(getContext());
            musicDialog.setDismissListener(this);
        }
        musicDialog.show();
    }

    /**
     * Updates the local copy and redraws, so the new text appears without reloading the contestant
     * from the server.
     */
    private void applyDeclaration(String slogan){
        if(telecomUser != null){
            telecomUser.setDeclaration(slogan);
            refreshView();
        }
    }

    /**
     * Despite its name, builds and shows the declaration input dialog; the first call inflates it
     * and later calls reuse it, so text typed earlier is still in the field.
     */
    public void dismissProgress() {
        if(declarationDialog==null){
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_slogan_input, null);
            final EditText inputView = (EditText) contentView.findViewById(R.id.id_sign_up_input);
            final TextView countView = (TextView) contentView.findViewById(R.id.id_input_length);
            // Input is capped at 90 characters, matching the denominator shown in the counter.
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    // For example, after typing 12 characters the counter reads "12/90".
                    countView.setText(String.valueOf(length) + "/90");
                }
            });
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getContext());
            declarationDialog = builder.
                    setTitle(R.string.top_ten_update_declaration_title).
                    setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The input is trimmed before the check, so text made only of spaces
                            // counts as empty and shows the empty-declaration toast instead of
                            // sending a request.
                            if (declarationDialog != null && inputView != null &&
                                    !StringUtils.isEmpty(inputView.getText().toString().trim())) {
                                updateDeclaration(inputView.getText().toString().trim());
                            } else {
                                Toast.makeText(AppContext.getContext(), R.string.top_ten_update_declaration_null, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            builder.setView(contentView);
        }

        declarationDialog.show();
    }

    /**
     * Starts a vote request only when the contestant is loaded and no earlier vote task is still
     * pending; taps during a running request are ignored.
     */
    public void voteCampaign() {
        if (telecomUser != null && (voteTask == null || voteTask.getStatus() == TaskUtils.AsyncTaskBase.Status.FINISHED)) {
            // The message text is the formatted vote string with the contestant's name filled in.
            String desc = getResources().getString(R.string.top_ten_campaign_vote_message, telecomUser.getEntity().getName());
            voteTask = new VoteCampaignTask(competeId, desc);
            voteTask.execute(2, new Void[0]);
        }
    }

    /**
     * Like voteCampaign, ignores calls while a previous update is still running, so a double
     * confirm sends only one request.
     */
    public void updateDeclaration(String declaration) {
        if (updateTask == null || updateTask.getStatus() == TaskUtils.AsyncTaskBase.Status.FINISHED) {
            // The control is passed in so the task can hold it weakly and apply the new text on
            // success.
            updateTask = new UpdateDeclarationTask(TopTenEditorControl.this, competeId, declaration);
            updateTask.execute(2, new Void[0]);
        }
    }

    // Result codes: 0 success, 1 network error, otherwise the server's error code or -1
    private static class VoteCampaignTask extends TaskUtils.AsyncTaskBase<Void, Void, Integer> {
        /**
         * Static nested class, so the task holds no reference to the control and shows its result
         * only by toast.
         */
        private String activityId;
        private String description;

        public VoteCampaignTask(String activityId, String description) {
            this.activityId = activityId;
            this.description = description;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays -1 when the description or activity id is empty, so no request is sent and the
            // fail toast is shown.
            int errorCode = -1;
            if(!StringUtils.isEmpty(description) && !StringUtils.isEmpty(activityId)) {
                Map<String, String> parasMap = new HashMap<>();
                parasMap.put("user_id", AccountManager.getUserId());
                parasMap.put("activity_id", activityId);
                List<ParamEntity> paramsList = new ArrayList<>();
                ParamSendEntity param = new ParamSendEntity();
                param.setParaName("desc");
                param.setContenBody(description);
                paramsList.add(param);

                try {
                    // Any non-null response counts as success; the response body itself is not
                    // inspected.
                    ServerResponse e = TelecomProcessor.getInstance().requestWithBodyAndParams(parasMap, ApiUrlConstants.telecomUserPm, null, paramsList, ServerResponse.class);
                    if (e != null) {
                        errorCode = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A status error is turned into its numeric status code, which onPostExecute
                    // compares against specific values.
                    if (e instanceof HttpRequestStatusException) {
                        errorCode = Integer.parseInt(((HttpRequestStatusException) e).getStatusCode());
                    } else if (e instanceof ConnectException || e instanceof HttpException) {
                        errorCode = 1;
                    }
                }
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            int messageId;
            // The fail message is the default and is replaced below for certain codes; for
            // example, a result of 56 starts as fail and ends as top_ten_end_ticker_toast.
            if (result == 0)
                messageId = R.string.top_ten_campaign_vote_success;
            else {
                messageId = R.string.top_ten_campaign_vote_fail;
            }
            if (result == 660)
                messageId = R.string.top_ten_campaign_vote_busy;
            else if (result == 1)
                messageId = R.string.network_error_try_later;
            else if (result == 56) {
                messageId = R.string.top_ten_end_ticker_toast;
            }

            // Uses the application context, so the toast does not depend on the control still
            // being attached.
            Toast.makeText(AppContext.getContext(), messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the new declaration and, on success, writes it back into the control if the control
     * still exists.
     */
    private static class UpdateDeclarationTask extends TaskUtils.AsyncTaskBase<Void, Void, Integer> {
        private String activityId;
        private String declaration;
        /**
         * A weak reference lets the control be collected while the request runs; onPostExecute
         * then only shows the toast.
         */
        private WeakReference<TopTenEditorControl> controlRef;

        public UpdateDeclarationTask(TopTenEditorControl control, String activityId, String declaration) {
            this.controlRef = new WeakReference<>(control);
            this.activityId = activityId;
            this.declaration = declaration;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Same result scheme as the vote task: 0 success, 1 connection or HTTP failure, a
            // parsed status code, or -1 otherwise.
            int errorCode = -1;
            if(!StringUtils.isEmpty(declaration) && !StringUtils.isEmpty(activityId)) {
                Map<String, String> parasMap = new HashMap<>();
                parasMap.put("user_id", AccountManager.getUserId());
                parasMap.put("activity_id", activityId);
                List<ParamEntity> paramsList = new ArrayList<>();
                ParamSendEntity param = new ParamSendEntity();
                param.setParaName("declaration");
                param.setContenBody(declaration);
                paramsList.add(param);
                try {
                    // Same request shape as the vote task but sent to the update endpoint with the
                    // text under the "declaration" parameter.
                    ServerResponse e = TelecomProcessor.getInstance().requestWithBodyAndParams(parasMap, ApiUrlConstants.telecomUserUpdate, null, paramsList, ServerResponse.class);
                    if (e != null) {
                        errorCode = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof HttpRequestStatusException) {
                        errorCode = Integer.parseInt(((HttpRequestStatusException) e).getStatusCode());
                    } else if (e instanceof ConnectException || e instanceof HttpException) {
                        errorCode = 1;
                    }
                }
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            int messageId;
            if (result == 0) {
                // The local value changes only after the server accepted it, so a failed request
                // leaves the displayed declaration as it was.
                if (controlRef != null && controlRef.get() != null) {
                    controlRef.get().applyDeclaration(declaration);
                }
                messageId = R.string.top_ten_update_declaration_success;
            } else {
                messageId = R.string.top_ten_update_declaration_fail;
            }
            // Network failure overrides the generic fail message; any other non-zero code keeps
            // it.
            if (result == 1) {
                messageId = R.string.network_error_try_later;
            }
            Toast.makeText(AppContext.getContext(), messageId, Toast.LENGTH_SHORT).show();
        }
    }

    private void showInviteDialog() {
        // A fresh dialog is built on each call, so the list items always come from the current
        // string resources.
        inviteDialog = new ConfirmDialog.Builder(getContext()).
                setTitle(R.string.top_ten_invite_fans).
                setItems(new String[]{
                        getContext().getString(R.string.top_ten_invite_fans_contact),
                        getContext().getString(R.string.top_ten_invite_fans_tencent),
                        getContext().getString(R.string.top_ten_invite_fans_sina),
                        getContext().getString(R.string.top_ten_invite_fans_renren)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0, contacts, opens the invite activity directly; items 1 to
                                // 3 go to the bound-accounts screen.
                                if (which == 0) {
                                    Intent intent = new Intent(getContext(), ActCampusInvite.class);
                                    intent.putExtra("title", getContext().getString(R.string.top_ten_invite_fans_contact));
                                    intent.putExtra("invite_message", getContext().getString(R.string.top_ten_invite_fans_message));
                                    getContext().startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
                                    if (which == 1)
                                        intent.putExtra("title", getResources().getString(R.string.top_ten_invite_fans_tencent));
                                    else if (which == 2)
                                        intent.putExtra("title", getResources().getString(R.string.top_ten_invite_fans_sina));
                                    else if (which == 3)
                                        intent.putExtra("title", getResources().getString(R.string.top_ten_invite_fans_renren));
                                    // The list position becomes the tab index, so picking item 2
                                    // sends tab_index 2 with the matching title.
                                    intent.putExtra("tab_index", which);
                                    // Every invite sent through the bound-accounts screen uses
                                    // type "20" and the same invite message string.
                                    intent.putExtra("type", "20");
                                    intent.putExtra("invite_message", getContext().getString(R.string.top_ten_invite_fans_message_other));
                                    CampusActivityManager.launchIntent(getContext(), intent);
                                }
                            }
                        }).create();
        inviteDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs each time the music dialog closes; nothing is uploaded if no file was selected.
        if (musicDialog.getSelectedFile() != null) {
            // the picker's file, as the upload takes it
            CacheFile cacheFile = new CacheFile(musicDialog.getSelectedFile().localPath, musicDialog.getSelectedFile().syncFile, CacheFile.LOCAL);
            // A message of type "201" is created for the music, and the remark carries the cache
            // file's name.
            SpaceMessage message = createMessage(String.valueOf(201));
            message.setRemark(cacheFile.getName());
            new SaveMusicTask(cacheFile, message).execute(1, new Void[0]);
        }
    }

    /**
     * Prepares the picked file off the main thread, then hands it and the message to
     * UploadManager. A null result means nothing is sent.
     */
    private static class SaveMusicTask extends TaskUtils.AsyncTaskBase<Void, Void, Boolean> {
        /**
         * Reassigned in doInBackground when a copy is made, so sendMessage uploads the copy
         * instead of the picked file.
         */
        private CacheFile file;
        private SpaceMessage message;
        private SaveMusicTask(CacheFile file, SpaceMessage message) {
            this.file = file;
            this.message = message;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            if (file != null) {
                // Files of any type other than 6 are copied under their display name; type 6 files
                // only have their sync file type changed.
                if (file.getType() != 6) {
                    // Copy the file so that its local name matches the file's display name
                    File src = new File(file.getLocalPath());
                    // The copy goes into the same folder as the source, named after the cache
                    // file's display name.
                    File dst = new File(src.getParent() + "/" + file.getName());
                    // When the source already has that name, no copy is made and the picked file
                    // is kept.
                    if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
                        try {
                            FileUtils.copy(src, dst);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy returns null, which onPostExecute treats as failure,
                            // so no message is sent.
                            return null;
                        }
                        // Replaces the picked file with a local cache file for the copied path,
                        // created with -1 and type 4.
                        file = CacheFile.createLocalCacheFile(dst.getAbsolutePath(), -1L, 4);
                    }
                }else{
                    file.getSyncFile().setType(String.valueOf(4));
                }

                // A non-null file always reaches here unless the copy failed; only a null file or
                // a failed copy stops the upload.
                return true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            // Boolean.TRUE.equals handles a null result without unboxing it.
            if (Boolean.TRUE.equals(succeed)) {
                sendMessage();
            }
        }

        /**
         * Wraps the prepared file in the extra list that UploadManager sends along with the
         * message.
         */
        private void sendMessage() {
            List<Object> extra = new ArrayList<>();
            extra.add(file);
            UploadManager.getInstance().sendMessage(message, extra, new UploadListener() {
                @Override
                public void onResult(int what) {
                    // Only result 0 shows a toast; other results and progress updates produce no
                    // feedback here.
                    if(what == 0){
                        // Posting to the main looper lets the toast be shown even when the
                        // listener is called on another thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.getContext(),R.string.top_ten_update_music_success,Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                @Override
                public void onProgress(int msg) {

                }
            });
        }
    }

}
