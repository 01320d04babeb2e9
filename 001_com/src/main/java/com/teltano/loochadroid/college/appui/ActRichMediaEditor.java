/*
 * Edits a rich-media message: text, faces and file attachments go into a BrowseEditView, while a
 * multi-media bar feeds faces, files and audio recording back through the listener interfaces this
 * activity implements. onCreate wires those listeners and registers the bar's presenter as a
 * sub-presenter of the editor presenter. showTopBar inflates either an at-friends bar or a
 * show-on-home checkbox into one stub. Publishing gathers the editor's contents plus any at-friend
 * id list and hands them to the presenter, and back press asks for confirmation when anything was
 * entered.
 */
package com.teltano.loochadroid.college.appui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltano.editor.input.FaceInput;
import com.teltano.editor.input.FileAttachments;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.AtFriendsView;
import com.teltano.loochadroid.campuscloud.appui.view.MultiMediaView;
import com.teltano.loochadroid.college.mvp.view.RichMediaEditorView;
import com.teltano.loochadroid.college.mvp.presenter.MediaBarPresenter;
import com.teltano.loochadroid.college.mvp.presenter.RichMediaEditorPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.RichMediaEditorPresenterImpl;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.view.BrowseEditView;
import com.teltano.loochadroid.ui.view.media.MediaBarCallback;

import java.util.List;

/**
 * 发送富媒体消息
 */
public class ActRichMediaEditor extends ActSlidingBase<RichMediaEditorPresenter<RichMediaEditorView>> implements DialogInterface.OnClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        FaceInput.FaceListener, FileAttachments.FileAddListener,FileAttachments.FileRemoveListener,
        RichMediaEditorView, MediaBarPresenter.MediaBarListener, DialogAudioRecord.RecordListener, MediaBarCallback {

    private CustomDialog exitDialog;
    private ViewStub topStub;
    /**
     * Holds the message body; its span counts drive the show-on-home checkbox and getSpanCount.
     */
    BrowseEditView contentEdit;
    CheckBox showCheckBox;
    private View topView;
    private AtFriendsView atFriendsView;
    private MultiMediaView mediaBar;
    /**
     * True until the user clicks the show-on-home checkbox; while true, every text change sets the
     * box from the content. Saved and restored under the key "flag".
     */
    boolean autoCheckEnabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_rich_media_editor);
        topStub = (ViewStub) findViewById(R.id.id_top_group);
        contentEdit = (BrowseEditView) findViewById(R.id.id_content);
        contentEdit.setOnClickListener(this);
        mediaBar = (MultiMediaView) findViewById(R.id.id_media_bar);
        // Each cast selects which of the implemented interfaces the bar's presenter calls back on.
        mediaBar.getPresenter().setMediaBarCallback((MediaBarCallback) this);
        mediaBar.getPresenter().setFaceListener((FaceInput.FaceListener) this);
        mediaBar.getPresenter().setFileAddListener((FileAttachments.FileAddListener) this);
        mediaBar.getPresenter().setFileRemoveListener((FileAttachments.FileRemoveListener) this);
        mediaBar.getPresenter().setAudioRecordListener((DialogAudioRecord.RecordListener) this);
        mediaBar.getPresenter().setMediaBarListener((MediaBarPresenter.MediaBarListener) this);
        mediaBar.setSoftInputView(contentEdit);
        // The keyboard starts hidden, and the window resizes rather than pans when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        addPopupTextItem(R.id.id_send, getString(R.string.publish));
        // createPresenter is a protected hook, so a subclass can supply its own presenter. The
        // next line runs after attachPresenter, so getPresenter refers to the presenter just
        // attached.
        attachPresenter(createPresenter());
        getPresenter().addSubPresenter(mediaBar.getPresenter());
    }

    protected RichMediaEditorPresenter<RichMediaEditorView> createPresenter() {
        return new RichMediaEditorPresenterImpl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", autoCheckEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getBoolean gives false when the key is absent.
        autoCheckEnabled = savedInstanceState.getBoolean("flag");
    }

    @Override
    public void showTopBar(boolean atFriend, boolean showHome) {
        // At most one bar is inflated: atFriend takes priority over showHome. A ViewStub can only
        // be inflated once, so a second call with either flag would throw.
        if (atFriend) {
            topStub.setLayoutResource(R.layout.layout_rich_media_top_at);
            topView = topStub.inflate();
            atFriendsView = (AtFriendsView) topView.findViewById(R.id.id_rich_top_view_at);
            // The at-friends view's presenter is linked to the editor presenter, in the same way
            // as the media bar's presenter in onCreate.
            getPresenter().addSubPresenter(atFriendsView.getPresenter());
        } else if (showHome) {
            topStub.setLayoutResource(R.layout.layout_rich_media_top_show);
            topView = topStub.inflate();
            showCheckBox = (CheckBox) topView.findViewById(R.id.id_rich_top_view_show_home);
            showCheckBox.setOnCheckedChangeListener(this);
            showCheckBox.setOnClickListener(this);
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Until the user touches the checkbox, keep it in sync with the content
                    if (autoCheckEnabled) {
                        // With autoCheckEnabled, the box is checked while at least one span of
                        // type 3 is present and cleared when none remain.
                        if (contentEdit.getSpanCount(3) > 0) {
                            showCheckBox.setChecked(true);
                        } else {
                            showCheckBox.setChecked(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void insertFile(CacheFile file) {
        contentEdit.insertFile(file);
    }

    @Override
    public void appendFile(CacheFile file) {
        contentEdit.addFile(file);
    }

    @Override
    public void replaceFile(CacheFile file) {
        contentEdit.replaceFile(file);
    }

    public void removeFile(CacheFile file) {
        contentEdit.removeFile(file);
    }

    @Override
    public void onItemSelected(int id) {
        super.onItemSelected(id);
        if (id == R.id.id_send) {
            // Stays empty when there is no at-friends bar and is passed as-is to getContents.
            String atInfo = "";
            IdList idList = null;
            if (atFriendsView != null) {
                idList = atFriendsView.getFriendList();
                atInfo = atFriendsView.getAtInfo();
            }
            List<Object> result = contentEdit.getContents(atInfo);
            if(idList != null){
                // The id list is appended after the content items, so the presenter receives it as
                // the last element.
                result.add(idList);
            }
            getPresenter().publish(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Passing null for the at-info only probes for content: a null or empty result closes the
        // screen without asking.
        List<Object> rawResult = contentEdit.getContents(null);
        if (rawResult == null || rawResult.isEmpty()) {
            finish();
        } else {
            showExitDialog();
        }
    }

    public void showExitDialog() {
        // Built on first use and reused afterwards; only the confirm button has a listener, which
        // is this activity.
        if (exitDialog == null) {
            exitDialog = new CustomDialog.Builder(ActRichMediaEditor.this)
                    .setTitle(R.string.conversation_notice)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.confirm), this)
                    .setMessage(R.string.string_sure_to_quite_message_editor)
                    .create();
        }
        exitDialog.show();
    }

    @Override
    public void onFileSelected(CacheFile cacheFile) {
        // Selected files go through insertFile, whereas insertFiles and insertFileItem use
        // addFile.
        insertFile(cacheFile);
    }

    @Override
    public void insertFiles(List<CacheFile> files) {
        for (CacheFile file : files) {
            contentEdit.addFile(file);
        }
    }

    @Override
    public void insertFileItem(CacheFile file) {
        appendFile(file);
    }

    @Override
    public void onFileRemoved(CacheFile file) {
        replaceFile(file);
    }

    @Override
    public void insertFileAt(CacheFile file, int index) {
        removeFile(file);
    }

    @Override
    public void onMediaAction(int event) {

    }

    @Override
    public void insertFace(FaceObject face) {
        contentEdit.insertFace(face);
    }

    @Override
    public void onClick(View v) {
        // Tapping the text area hides the media bar's panel.
        if (v.getId() == R.id.id_content) {
            mediaBar.hidePanel();
        } else if (v.getId() == R.id.id_rich_top_view_show_home) {
            // Any click on the show-on-home box stops the automatic syncing for good, so the
            // user's choice is kept.
            autoCheckEnabled = false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both automatic and manual check changes are passed to the presenter.
        getPresenter().setShowOnHome(isChecked);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the exit dialog's confirm button is wired to this listener, so confirming it
        // finishes the editor.
        if (dialog == exitDialog) finish();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * Delegates to the edit view, the same count the show-on-home watcher reads.
     */
    @Override
    public int getSpanCount(int type) {
        return contentEdit.getSpanCount(type);
    }

    @Override
    public void startMedia() {
        mediaBar.getPresenter().startMedia();
    }

    @Override
    public void stopMedia() {
        mediaBar.getPresenter().stopMedia();
    }

    @Override
    public void cancelMedia() {
        mediaBar.getPresenter().cancelMedia();
    }
}
