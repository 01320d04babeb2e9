/*
 * Editor screen for a PK post that pairs a picked music track with pictures. inflateStubs fills
 * the audio stub with an add-music button and a player view, and the image stub with a photo-only
 * picker. Tapping the add button launches a music picker activity for a result. showMusic and
 * onDelete swap which of the button and the player is visible, and keep the presenter's music in
 * step. submit requires both a music track and at least one picture before storing the pictures on
 * the presenter and passing control to the base submit.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.EditorPresenter;
import com.teltano.loochadroid.college.mvp.view.EditorView;
import com.teltano.loochadroid.college.ui.view.PhotoVideoGalleryPickerView;
import com.teltano.loochadroid.ui.view.DeleteListener;
import com.teltano.loochadroid.ui.view.PKMusicPlayerView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

/**
 * pk音乐编辑界面。
 *
 * @see ActSpaceMessageEditorBase
 */
public class ActPKEditorForMusic extends ActPKEditorBase implements DeleteListener {

    /**
     * Visible while no music is chosen. showMusic and onDelete swap it with musicPlayerView.
     */
    private ImageView addMusicButton;
    /**
     * 播放声音的View
     */
    private PKMusicPlayerView musicPlayerView;
    /**
     * 照片选择组建
     */
    private PhotoVideoGalleryPickerView galleryPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.string_pk_music);
    }

    @Override
    public void inflateStubs(ViewStub cameraStub, ViewStub locationStub, ViewStub audioEditorStub, ViewStub imageEditorStub, ViewStub tagEditorStub) {
        super.inflateStubs(cameraStub, locationStub, audioEditorStub, imageEditorStub, tagEditorStub);
        inflateMusicEditor(audioEditorStub);
        inflateImageEditor(imageEditorStub);
    }

    private void inflateMusicEditor(ViewStub stub) {
        stub.setLayoutResource(R.layout.layout_pkeditor_for_music);
        View view = stub.inflate();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ((LinearLayout.LayoutParams) params).height = StringUtils.dipToPx(ActPKEditorForMusic.this, 60);
        addMusicButton = (ImageView) view.findViewById(R.id.id_add_music);
        // Clicks arrive in onClick below, which routes this id to openMusicPicker.
        addMusicButton.setOnClickListener(this);
        musicPlayerView = (PKMusicPlayerView) view.findViewById(R.id.id_music_group);
        // Deleting from the player calls back into onDelete.
        musicPlayerView.setOnDeleteListener(this);
    }

    private void inflateImageEditor(ViewStub stub) {
        stub.setLayoutResource(R.layout.layout_pkeditor_for_image);
        View view = stub.inflate();
        galleryPicker = (PhotoVideoGalleryPickerView) view.findViewById(R.id.id_gallery);
        galleryPicker.setPhotoEnabled(true);
        galleryPicker.setVideoEnabled(false);
        galleryPicker.setNoCameraPhoto(false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ((LinearLayout.LayoutParams) params).height = StringUtils.dipToPx(ActPKEditorForMusic.this, 80);
    }

    @Override
    public void bindPresenter(EditorPresenter<EditorView> editorPresenter) {
        super.bindPresenter(editorPresenter);
        // This reads galleryPicker, so inflateStubs must have run before binding.
        editorPresenter.setGalleryPresenter(galleryPicker.getPresenter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_add_music:
                openMusicPicker();
                break;
            default:
                // Any other id falls back to the base click handler.
                super.onClick(v);
        }
    }

    @Override
    public void onDelete() {
        addMusicButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the player's space in the row, so the row does not
        // collapse.
        musicPlayerView.setVisibility(View.INVISIBLE);
        // The presenter drops its music as well. Without that, submit would still find music after
        // the player is hidden.
        getPresenter().removeMusic();
    }

    private void openMusicPicker() {
        Intent intent = new Intent(this, ActCampusMusicPick.class);
        // The picker receives the current user as space owner, type codes of 0 and an enterprise
        // id of 1, all as strings.
        intent.putExtra("space_owner_id", AccountManager.getUserId());
        intent.putExtra("space_type", String.valueOf(0));
        intent.putExtra("message_type", String.valueOf(0));
        intent.putExtra("enterprise_id", "1");
        // Request code 45 identifies this pick when the result comes back.
        CampusActivityManager.launchIntentForResult(this, intent, 45);
    }

    /**
     * 发送之前的验证，音乐不能为空。
     */
    @Override
    public void submit(int sendNoticeResId) {

        List<CacheFile> galleryFiles = galleryPicker.getFiles();

        //验证
        if (getPresenter().getMusic() == null) {
            ToastUtil.show(ActPKEditorForMusic.this, R.string.string_pleast_insert_music, 0, 1);
            return;
        } else if (galleryFiles == null || galleryFiles.isEmpty()) {
            ToastUtil.show(ActPKEditorForMusic.this, R.string.please_add_pic, 0, 1);
            return;
        }

        ((EditorPresenter<EditorView>) getPresenter()).setImageFiles(galleryFiles);

        //调转到父类
        super.submit(sendNoticeResId);
    }

    @Override
    public void showMusic(CacheFile cacheSpaceMessageMusic) {
        // This is the reverse of onDelete: the add button hides and the player shows.
        addMusicButton.setVisibility(View.INVISIBLE);
        musicPlayerView.setVisibility(View.VISIBLE);
        // The player is loaded with the file's message id and its synced file.
        musicPlayerView.getPresenter().setMusic(cacheSpaceMessageMusic.messageId, cacheSpaceMessageMusic.syncFile);
    }
}
