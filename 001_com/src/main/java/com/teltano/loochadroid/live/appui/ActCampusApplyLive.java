/*
 * Runs the live-stream application screen: the user adds identity photos and personal photos in
 * two picker grids, may attach one video, then submits. Views are bound before the presenter is
 * set. Each picker's own presenter is then registered as a sub-presenter, so picker events pass
 * through the screen's presenter. Clicks go to the presenter (submit, or choose, preview or clear
 * the video), which updates the screen through showVideo, showVideoApply and showFiles and reads
 * the current picks through getIdentifyFiles and getPersonalFiles.
 */
package com.teltano.loochadroid.live.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.ApplyLivePresenter;
import com.teltano.loochadroid.live.mvp.view.ApplyLiveView;
import com.teltano.loochadroid.ui.view.GalleryPickerGridView;
import com.teltano.loochadroid.ui.widget.SimpleVideoPlayerView;
import com.teltano.mvp.presenter.IPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  直播申请界面<p>
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusApplyLive extends ActSlidingBase<ApplyLivePresenter<ApplyLiveView>> implements View.OnClickListener,ApplyLiveView{

    GalleryPickerGridView photoIdentifyPicker;
    GalleryPickerGridView personalPicker;
    TextView confirmButton;
    TextView videoApplyButton;
    SimpleVideoPlayerView videoPlayer;
    View videoDescView;
    ImageView videoPlayButton;
    ImageView deleteButton;
    View coverMaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.apply_live);
        setBodyLayout(R.layout.layout_live_apply);
        // Views must be bound first, because the sub-presenter registration below reads the two
        // pickers' presenters.
        initViews();
        setPresenter(LivePresenterProvider.getInstance().getGiftPresenter());
        getPresenter().addSubPresenter(photoIdentifyPicker.getPresenter());
        getPresenter().addSubPresenter(personalPicker.getPresenter());
    }

    private void initViews(){
        photoIdentifyPicker = (GalleryPickerGridView)findViewById(R.id.id_photo_identify_upload);
        personalPicker = (GalleryPickerGridView)findViewById(R.id.id_photo_personal_upload);
        confirmButton = (TextView)findViewById(R.id.id_confirm_apply);
        videoApplyButton = (TextView)findViewById(R.id.id_video_apply);
        videoPlayer = (SimpleVideoPlayerView)findViewById(R.id.id_content);
        videoDescView = findViewById(R.id.id_video_desc);
        videoPlayButton = (ImageView)findViewById(R.id.id_video_play_2);
        deleteButton = (ImageView)findViewById(R.id.id_delete);
        coverMaskView = findViewById(R.id.id_cover);

        deleteButton.setOnClickListener(this);
        videoPlayButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        videoApplyButton.setOnClickListener(this);
        // Both grids accept photos only; the video is picked through the separate video controls.
        personalPicker.setVideoEnabled(false);
        photoIdentifyPicker.setVideoEnabled(false);
        personalPicker.setOnClickListener(this);
        photoIdentifyPicker.setOnClickListener(this);
        videoPlayer.setOnClickListener(this);
        coverMaskView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_confirm_apply){
            // The casts assume getFiles returns ArrayList instances; any other List type would
            // throw ClassCastException here.
            getPresenter().submitApplication((ArrayList<CacheFile>) photoIdentifyPicker.getFiles(), (ArrayList<CacheFile>) personalPicker.getFiles());
        }else if(v.getId() == R.id.id_video_apply || ((View)v.getParent()).getId() == R.id.id_content || v.getId() == R.id.id_cover ){
            getPresenter().chooseVideo();
        }else if(v.getId() == R.id.id_video_play_2){
            getPresenter().previewVideo();
        }else if(v.getId() == R.id.id_delete){
            getPresenter().clearVideo();
        }
    }

    @Override
    public void showVideo(CacheFile files) {
        // Null input leaves the screen unchanged.
        if(files != null){
            // A non-empty local path is preferred over the file's URI, so a freshly picked video
            // plays from disk.
            if(!TextUtils.isEmpty(files.localPath)) {
                videoPlayer.setVideoPath(files.localPath);
            }else{
                videoPlayer.setVideoPath(files.getUri());
            }
            videoPlayer.setPlayIcon(R.drawable.transparent);
            videoPlayer.setThumbPath(files.syncFile.sub_uri);
            videoPlayer.setVisibility(View.VISIBLE);
            // These visibility changes are the reverse of showVideoApply, and the player stops
            // taking clicks while a video is shown.
            videoApplyButton.setVisibility(View.GONE);
            coverMaskView.setVisibility(View.GONE);
            videoDescView.setVisibility(View.VISIBLE);
            videoPlayer.setClickable(false);

        }
    }

    @Override
    public IPresenter getPickerPresenter() {
        // Returns the presenter of whichever picker has its add cell flagged, checking the
        // identity picker first, or null when neither flag is set.
        if(photoIdentifyPicker.addClicked){
            return photoIdentifyPicker.getPresenter();
        }else if(personalPicker.addClicked){
            return personalPicker.getPresenter();
        }
        return null;
    }

    @Override
    public void showVideoApply() {
        // Puts the video area back in its empty state and undoes what showVideo changed.
        videoApplyButton.setVisibility(View.VISIBLE);
        coverMaskView.setVisibility(View.VISIBLE);
        videoDescView.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.GONE);
    }

    @Override
    public void showFiles(List<CacheFile> errorDesc, List<CacheFile> personal) {
        // Either list may be null and is then skipped, which leaves that picker untouched.
        if(errorDesc!=null){
            photoIdentifyPicker.addFiles(errorDesc,false);
        }
        if(personal!=null){
            personalPicker.addFiles(personal,false);
        }
    }

    @Override
    public List<CacheFile> getIdentifyFiles() {
        return photoIdentifyPicker.getFiles();
    }

    @Override
    public List<CacheFile> getPersonalFiles() {
        return personalPicker.getFiles();
    }
}
