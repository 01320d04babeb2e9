/*
 * Editor screen for a PK post built around one video. inflateStubs fills the camera stub with a
 * selector that shows either an add-video prompt or a cover preview with play and delete buttons.
 * showVideo switches to the preview state and resetVideo switches back to the prompt. The delete
 * button removes the video from the presenter before resetting the views. submit refuses to
 * continue while the presenter holds no video.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.ToastUtil;

/**
 * pk视频编辑界面。
 *
 * @see ActSpaceMessageEditorBase
 */
public class ActPKEditorForVideo extends ActPKEditorBase {

    /**
     * 添加视频
     */
    private TextView addVideoText;
    /**
     * 视频封面预览
     */
    private LoadableImageView coverImage;
    /**
     * 预览图片的阴影
     */
    private View coverShadow;
    /**
     * 预览播放
     */
    private ImageView playButton;
    /**
     * 删除
     */
    private ImageView deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.string_pk_video);
    }

    @Override
    public void inflateStubs(ViewStub cameraStub, ViewStub locationStub, ViewStub audioEditorStub, ViewStub imageEditorStub, ViewStub tagEditorStub) {
        super.inflateStubs(cameraStub, locationStub, audioEditorStub, imageEditorStub, tagEditorStub);
        inflateVideoEditor(cameraStub);
    }

    private void inflateVideoEditor(ViewStub mViewStub) {
        mViewStub.setLayoutResource(R.layout.layout_pk_editor_video_selector);
        View view = mViewStub.inflate();
        //LinearLayout 里边 video section 的 margin 需要定制
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ((LinearLayout.LayoutParams) params).bottomMargin = 0;
        addVideoText = (TextView) view.findViewById(R.id.id_pk_add_video);
        coverImage = (LoadableImageView) view.findViewById(R.id.id_pk_video_cover);
        coverShadow = view.findViewById(R.id.id_pk_video_cover_shadow);
        playButton = (ImageView) view.findViewById(R.id.id_pk_play);
        deleteButton = (ImageView) view.findViewById(R.id.id_pk_delete);
        // All three clickable views route to onClick below.
        addVideoText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void showVideo(CacheFile videoFile) {
        // The prompt becomes GONE so the cover preview takes its place. The cover comes from the
        // file's sub URI.
        addVideoText.setVisibility(View.GONE);
        coverImage.load(videoFile.getSubUri());
        coverImage.setVisibility(View.VISIBLE);
        coverShadow.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    private void resetVideo() {
        addVideoText.setVisibility(View.VISIBLE);
        // Loading null clears any earlier cover before it is hidden.
        coverImage.load((String) null);
        coverImage.setVisibility(View.GONE);
        coverShadow.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void submit(int sendNoticeResId) {
        // A null video from the presenter blocks sending and shows a toast.
        if (getPresenter().getVideo() == null) {
            ToastUtil.show(ActPKEditorForVideo.this, R.string.string_pleast_insert_video, 0, 1);
            return;
        }
        super.submit(sendNoticeResId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_pk_add_video: {
                // The presenter starts adding a video; the preview appears when showVideo is
                // called with the file.
                getPresenter().addVideo();
            }
            break;
            case R.id.id_pk_play: {
                getPresenter().playVideo();
            }
            break;
            case R.id.id_pk_delete: {
                // The presenter drops the video first, then the views return to the prompt.
                // Resetting the views alone would leave the video that submit checks for.
                getPresenter().removeVideo();
                resetVideo();
            }
            break;
            default:
                // Any other id falls back to the base click handler.
                super.onClick(v);
        }
    }
}
