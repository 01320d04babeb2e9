/*
 * Shows a recorded video for preview and publishes it with a comment and mentioned friends. The
 * launching intent supplies the video path, thumbnail path and rotation. onCreate wires the views
 * and attaches a SendVideoPresenterImpl, which attachPresenter links to the at-friends view's
 * presenter. The player is loaded on every resume, paused on pause and released on destroy. The
 * play button hides the cover shadow, and the player's status callbacks show it again. The publish
 * menu item packs the file and text for the presenter, and back asks for confirmation before
 * finishing.
 */
package com.teltano.loochadroid.college.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.model.PublishInfo;
import com.teltano.loochadroid.college.appui.view.AtFriendsView;
import com.teltano.loochadroid.college.mvp.view.SendVideoView;
import com.teltano.loochadroid.college.mvp.presenter.SendVideoPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.SendVideoPresenterImpl;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.SimpleVideoPlayerView;

import java.util.ArrayList;
import java.util.List;

public class ActSendVideo extends ActSlidingBase<SendVideoPresenter<SendVideoView>> implements DialogInterface.OnClickListener,
        View.OnClickListener, SendVideoView, SimpleVideoPlayerView.StatusChangeListener {

    private String filePath;
    private String thumbPath;
    EditText commentEdit;
    protected AtFriendsView atFriendsView;
    private SimpleVideoPlayerView videoPlayer;
    private View coverShadow;
    private View playButton;
    private View retakeButton;

    private CustomDialog noticeDialog;

    private int rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_send_video);
        setTitle(getString(R.string.str_micro_video));
        Intent data = getIntent();
        if (data != null) {
            // The "file_path" and "thumb" extras may be absent and stay null; loadVideo skips
            // whichever is missing.
            filePath = data.getStringExtra("file_path");
            thumbPath = data.getStringExtra("thumb");
            // When the extra is missing, the rotation defaults to 1. It is later sent as text in
            // the sync file's rotate field.
            rotation = data.getIntExtra("rotation", 1);
            // Selecting this popup item arrives at onItemSelected with R.id.id_send, which this
            // class overrides instead of the base's editor routing.
            addPopupTextItem(R.id.id_send, getResources().getString(R.string.publish));
            videoPlayer = (SimpleVideoPlayerView) findViewById(R.id.id_simple_video_player);
            // A transparent play icon keeps the player's own icon out of view, so the separate
            // play button below starts playback.
            videoPlayer.setPlayIcon(R.drawable.transparent);
            coverShadow = findViewById(R.id.id_pk_video_cover_shadow);
            atFriendsView = (AtFriendsView) findViewById(R.id.id_at_friend_editor);
            atFriendsView.updateLayoutMargins();
            commentEdit = (EditText) findViewById(R.id.id_comment);
            playButton = findViewById(R.id.id_pk_play);
            retakeButton = findViewById(R.id.id_re_take);
            View musk = findViewById(R.id.id_video_play_musk);
            ((RelativeLayout.LayoutParams)musk.getLayoutParams()).setMargins(0, Math.round(AppContext.getInstance().getScreenHeight() * 0.75F), 0, 0);
            musk.requestLayout();
            ((RelativeLayout.LayoutParams)coverShadow.getLayoutParams()).height = Math.round(AppContext.getInstance().getScreenHeight() * 0.75F);
            coverShadow.requestLayout();
            // Posting defers the focus request to a later pass of the UI thread, after the view
            // has been attached.
            commentEdit.post(new Runnable() {
                @Override
                public void run() {
                    commentEdit.requestFocus();
                }
            });
            videoPlayer.setStatusChangeListener(this);
            retakeButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            // The presenter is attached only after atFriendsView is assigned, because
            // attachPresenter binds the friends presenter only when that field is non-null.
            attachPresenter(new SendVideoPresenterImpl());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The video is loaded on every resume, so the player gets the path and thumbnail again
        // after each pause.
        loadVideo();
    }

    private void loadVideo(){
        if (!TextUtils.isEmpty(filePath))
            videoPlayer.setVideoPath(filePath);
        if(thumbPath != null){
            videoPlayer.setThumbPath(thumbPath);
        }
    }

    @Override
    public void attachPresenter(SendVideoPresenter<SendVideoView> presenter) {
        super.attachPresenter(presenter);
        if (atFriendsView != null) {
            // This lets the send presenter work with the friend list kept by the at-friends
            // editor.
            presenter.bindFriendsPresenter(atFriendsView.getPresenter());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (filePath != null) {
            outState.putString("file_path", filePath);
        }
        if (thumbPath != null) {
            outState.putString("thumb", thumbPath);
        }
        // The rotation is always saved, while the paths are saved only when non-null.
        outState.putInt("rotation", rotation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_re_take:
                // Retaking is left entirely to the presenter.
                getPresenter().retake();
                break;
            case R.id.id_pk_play:
                // The shadow is hidden before playback and shown again by showCover or
                // showCoverOnError.
                coverShadow.setVisibility(View.GONE);
                videoPlayer.play();
                break;
        }
    }

    @Override
    public void onItemSelected(int action) {
        switch (action) {
            case R.id.id_send: {
                // The cached file's sync record carries the thumbnail as sub_uri, the video as
                // local_uri and the rotation as a string.
                CacheFile file = CacheFile.createLocalCacheFile(filePath, 5, null);
                file.syncFile.sub_uri = thumbPath;
                file.syncFile.local_uri = filePath;
                file.syncFile.rotate = String.valueOf(rotation);
                List<CacheFile> files = new ArrayList<CacheFile>();
                files.add(file);
                // The comment is trimmed, and the at-info is appended directly after it with no
                // separator. For example, "hi " becomes "hi" followed by the at-info text.
                String comment = commentEdit.getText().toString().trim();
                PublishInfo publishInfo = new PublishInfo();
                publishInfo.video = true;
                publishInfo.files = files;
                publishInfo.atFriends = getFriendIds();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(comment);
                String atInfo = atFriendsView.getAtInfo();
                if(!TextUtils.isEmpty(atInfo)){
                    stringBuilder.append(atInfo);
                }
                getPresenter().publish("",stringBuilder.toString(),publishInfo);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public void showExitDialog() {
        // The dialog is built once and reused on later back presses. Only the confirm button
        // reports to this activity's click handler.
        if (noticeDialog == null) {
            noticeDialog = new CustomDialog.Builder(this)
                    .setTitle(R.string.conversation_notice)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(getResources().getString(R.string.confirm), this)
                    .setMessage(R.string.string_sure_to_quite_message_editor)
                    .create();
        }
        noticeDialog.show();
    }

    private IdList getFriendIds() {
        return atFriendsView.getFriendList();
    }

    @Override
    protected void onPause() {
        // Playback is paused before the base class's pause handling runs.
        videoPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void showCover() {
        coverShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCoverOnError() {
        coverShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the exit dialog's confirm click closes the screen; the cancel button has no
        // listener here.
        if (dialog == noticeDialog)
            finish();
    }
}
