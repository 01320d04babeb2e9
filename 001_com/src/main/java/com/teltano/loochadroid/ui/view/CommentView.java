/*
 * Drives the comment composer. The show methods first clear the presenter's pending state, the
 * editor, the photo strip, the voice player and the panels. They then hand the target to the
 * presenter (a space post, or a user id with a publisher type, plus an optional comment being
 * replied to), make the view visible and force the soft keyboard up. showPhotos rebuilds the photo
 * row from a list of attachments, reusing existing child views by position and adding the
 * add-photo button while under the presenter's attachment limit. It also swaps between the photo
 * panel with the send button and the function pager with the function button. The file submit and
 * retry callbacks both resend the whole comment through the presenter's doSend.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.AudioPlayerPresenter;
import com.teltano.mvp.presenter.CommentPresenter;
import com.teltano.mvp.view.CommentView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论界面，显示评论发布图文界面
 */
public class CommentView<P extends CommentPresenter> extends CommentBase<P> implements CommentView2 {

    public CommentView(Context context) {
        super(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null space does nothing; otherwise the composer opens for that space with no replied
     * comment.
     */
    public void show(CacheSpaceBase cacheSpaceBase) {
        if (cacheSpaceBase != null) {
            showReply(cacheSpaceBase,null);
        }
    }

    /**
     * No space is passed, so showInternal acts only when targetUserID is non-empty.
     */
    public void showText(String targetUserID, int publisherType) {
        showInternal(null, targetUserID, publisherType, null);
    }

    public void showTextReply(String targetUserID, int publisherType, CacheComment cacheComment) {
        showInternal(null, targetUserID, publisherType, cacheComment);
    }

    public void showReply(CacheSpaceBase cacheSpaceBase, CacheComment cacheComment) {
        // A publisher type of -1 is passed because the target here is the space, not a user id.
        showInternal(cacheSpaceBase, null, -1, cacheComment);
    }

    private void showInternal(CacheSpaceBase cacheSpaceBase, String targetUserID, int publisherType, CacheComment cacheComment) {
        // With neither a space nor a user id the whole call is ignored and the view keeps its
        // current state.
        if (cacheSpaceBase != null || !TextUtils.isEmpty(targetUserID)) {
            // Old state is cleared before the new target is set, so text, photos or voice from a
            // previous target do not carry over.
            getPresenter().clearPending();
            editor.setText("");
            editor.setHint("");
            // onReset calls showPhotos with an empty list, which also selects the function pager
            // and the function button.
            onReset();
            hideVoicePlayer();
            hidePanels();
            // All three setters run on every call, so values not given this time overwrite the
            // earlier target with null or -1.
            getPresenter().setSpaceBase(cacheSpaceBase);
            getPresenter().setCommentTarget(targetUserID, publisherType);
            getPresenter().setReplyComment(cacheComment);
            setVisibility(View.VISIBLE);
            this.bringToFront();
            if (cacheComment != null) {
                // The hint was cleared above, so only a reply gets a hint, built from the replied
                // comment publisher's display name.
                editor.setHint(getContext().getString(R.string.replied, cacheComment.publisher.getCacheUser().getDisplayName()));
            }
            editor.setFocusable(true);
            editor.setFocusableInTouchMode(true);
            editor.requestFocus();
            // The editor is made focusable and focused first, so the forced keyboard opens for it.
            inputMethodManager.showSoftInput(editor, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected void onReset() {
        showPhotos(new ArrayList<CacheFile>());
    }

    @Override
    protected void hideVoicePlayer() {
        // Once the base class hides the player, the function button takes the place of the send
        // button.
        super.hideVoicePlayer();
        showFunctionButton();
    }

    @Override
    public void showPhotos(List<CacheFile> photoFiles) {
        // The add button is detached first so that child indices match photoFiles indices; it is
        // re-added at the end if there is room.
        photosContainer.removeView(addPhotoButton);
        photoScrollView.clearItems();
        // The hint gets the count and the slots left; e.g. 3 photos with a limit of 9 gives "3"
        // and "6".
        photosHint.setText(getResources().getString(R.string.comment_view_photos_hint, String.valueOf(photoFiles.size())
                , String.valueOf(getPresenter().getMaxAttachments() - photoFiles.size())));
        for (int i = 0; i < photoFiles.size(); i++) {
            CacheFile cacheFile = photoFiles.get(i);
            // A child at index i is kept as is when its tag already holds the same CacheFile
            // object (reference comparison); otherwise it is reloaded, retagged and reset.
            if (i < photosContainer.getChildCount()) {
                View view = photosContainer.getChildAt(i);
                if (view.getTag(R.id.photo) == cacheFile) {
                    photoScrollView.addItem((CommentViewPhotoHorizontalScrollView.HorizontalScrollItem) view);
                } else {
                    ((CommentViewPhoto) view).loadImage(cacheFile.localPath);
                    view.setTag(R.id.photo, cacheFile);
                    // The view id is the list index; CommentViewPhoto reports this id when
                    // deleted, so it must follow the position.
                    view.setId(i);
                    ((CommentViewPhoto) view).reset();
                    ((CommentViewPhoto) view).setOnPhotoDeleteCallBacks(this);
                    photoScrollView.addItem((CommentViewPhotoHorizontalScrollView.HorizontalScrollItem) view);
                }
            } else {
                // When the list is longer than the existing children, a new tile is created and
                // appended.
                CommentViewPhoto commentViewPhoto = new CommentViewPhoto(getContext());
                commentViewPhoto.loadImage(cacheFile.localPath);
                commentViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                commentViewPhoto.setTag(R.id.photo, cacheFile);
                photosContainer.addView(commentViewPhoto, getPhotoParams());
                commentViewPhoto.setId(i);
                commentViewPhoto.setOnPhotoDeleteCallBacks(this);
                photoScrollView.addItem(commentViewPhoto);
            }
        }
        // Extra children are removed from the end; e.g. 5 children and 2 photos removes indices 4,
        // 3 and 2.
        for (int i = photosContainer.getChildCount() - 1; i >= photoFiles.size(); i--) {
            photosContainer.removeViewAt(i);
        }
        // The add button appears only while under the limit; at exactly the limit it stays out.
        if(getPresenter().getMaxAttachments()>photoFiles.size()){
            photosContainer.addView(addPhotoButton,getPhotoParams());
        }
        // Having photos means there is something to send, so the photo panel and send button are
        // shown.
        if (photoFiles != null && photoFiles.size() > 0) {
            showPanel(photosPanel);
            showSendButton();
        } else {
            showPanel(functionPager);
            showFunctionButton();
        }

    }

    private LinearLayout.LayoutParams getPhotoParams() {
        Context context = getContext();
        // The fixed 108 by 140 dp size is only a request; CommentViewPhoto sets its own width to
        // 0.7 of the measured height.
        int width = CommonTextUtils.dpToPx(context, 108);
        int height = CommonTextUtils.dpToPx(context, 140);
        return new LinearLayout.LayoutParams(width, height);
    }

    @Override
    public void onSyncFileSelected(CacheFile cacheFile) {
        ((AudioPlayerPresenter) voicePlayer.getPresenter()).bindFile(cacheFile.messageId, cacheFile.syncFile);
        ((AudioPlayerPresenter) voicePlayer.getPresenter()).onStart();
        // With a voice file attached, the player and its delete button show, recording is hidden,
        // and the send button appears.
        voicePlayer.setVisibility(View.VISIBLE);
        voiceDeleteButton.setVisibility(VISIBLE);
        voiceRecordButton.setVisibility(GONE);
        showSendButton();
    }

    @Override
    public void onFileSubmit(CacheFile cacheFile) {
        // Submitting or retrying a single file resends the full comment with the current editor
        // text and goods items.
        getPresenter().doSend(editor.getText().toString(), goodsItems);
    }

    @Override
    public void onFileRetry(CacheFile cacheFile) {
        getPresenter().doSend(editor.getText().toString(), goodsItems);
    }
}
