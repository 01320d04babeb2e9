/*
 * Shows a comment's pictures, audio player and voice player, each kept in a ViewStub and inflated
 * only when a setter first needs it. The picture stub holds three image slots, a count label, a
 * video icon and the group container. The two players are AudioPlayerView instances whose
 * presenters join this view's presenter as sub-presenters. Setters that only hide something never
 * inflate, and visibility is written only when it changes. Clicks on the picture slots send a slot
 * index to the presenter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CommentActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CommentContentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MediaView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.mvp.view.IView;

public class CommentContentView extends BaseLayout<CommentActionPresenter<MediaView>> implements View.OnClickListener, MediaView {
	public CommentContentView(Context context, AttributeSet attrs, int defStyleint) {
		super(context, attrs, defStyleint);
		initView(context, attrs);
	}

	public CommentContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs){
		LayoutInflater.from(context).inflate(R.layout.layout_comment_content_view, this);
		groupStub = (ViewStub)findViewById(R.id.id_comment_content_view_group_stub);
		audioStub = (ViewStub)findViewById(R.id.id_comment_content_audio_stub);
        voiceStub = (ViewStub)findViewById(R.id.id_comment_content_voice_stub);

		// The presenter is set after the stubs are found; the stubs themselves are inflated later,
		// on demand.
		setPresenter(new CommentContentPresenter<IView>());
	}

	private ViewStub groupStub;
	private LoadableImageView picture1,picture2,picture3;
	private AudioPlayerView audioPlayer;
	private ViewStub audioStub;
    private ViewStub voiceStub;
    private AudioPlayerView voicePlayer;

    private TextView pictureCountText;
    /**
     * Copied into each picture slot only at inflation, so setNotRecycle must be called before the
     * first inflation to take effect.
     */
    private boolean useInRecycleView;

	/**
	 * A ViewStub can be inflated only once, so callers call this only while the field they need is
	 * still null.
	 */
	public void inflatePictures(){
		if(groupStub != null){
			View group = groupStub.inflate();
			if(group != null){
				picture1 = (LoadableImageView)group.findViewById(R.id.id_comment_content_picture);
				picture1.setUseInRecycleView(useInRecycleView);
				picture2 = (LoadableImageView)group.findViewById(R.id.id_image1);
				picture2.setUseInRecycleView(useInRecycleView);
				picture3 = (LoadableImageView)group.findViewById(R.id.id_comment_image);
				picture3.setUseInRecycleView(useInRecycleView);
            	pictureCountText = (TextView)group.findViewById(R.id.id_comment_content_picture_number);
				videoIcon = (ImageView) group.findViewById(R.id.id_comment_content_video_icon);
				imageGroup = group.findViewById(R.id.id_comment_content_view_group);
				picture1.setOnClickListener(this);
				picture2.setOnClickListener(this);
				picture3.setOnClickListener(this);
                videoIcon.setOnClickListener(this);
				if(LoochaApplication.getInstance() != null){
					// Each slot becomes a square of (screen width − 96) / 4 px. Example: a 1080 px
					// wide screen gives 246 px.
					setPictureWidthHeight((LoochaApplication.getScreenWidth() - 96)/4);
				}
			}
		}
	}
	public void inflateAudio(){
		if(audioStub != null){
			View group = audioStub.inflate();
			if(group != null){
				audioPlayer = (AudioPlayerView) group.findViewById(R.id.id_comment_content_audio);
				// Links the player's presenter to this view's presenter so it follows this view's
				// lifecycle calls.
				getPresenter().addSubPresenter(audioPlayer.getPresenter());
			}
		}
	}

    public void inflateVoice(){
        if(voiceStub != null){
            View group = voiceStub.inflate();
            if(group != null){
                voicePlayer = (AudioPlayerView) group.findViewById(R.id.id_comment_content_voice);
                getPresenter().addSubPresenter(voicePlayer.getPresenter());
            }
        }
    }

	@Override
	public void setPicturePath(String path) {
		// The first slot is inflated on demand, and load runs only if the slot was found.
		if(picture1 == null){
			inflatePictures();
		}
		if(picture1 != null){
			picture1.load(path);
		}
	}

    @Override
    public void setVideoPath(String path) {
        // Loads the path into the second image slot.
        if(picture2 == null){
			inflatePictures();
		}
		if(picture2 != null){
			picture2.load(path);
		}

    }

    @Override
    public void setVoicePath(String path) {
        // Loads the path into the third image slot.
        if(picture3 == null){
			inflatePictures();
		}
		if(picture3 != null){
			picture3.load(path);
		}
    }


    @Override
    public void setPictrueVisibility(int visibility) {
        // Hiding before inflation needs no work, so only VISIBLE triggers inflation; the same
        // holds for every visibility setter below.
        if(visibility == View.VISIBLE && picture1 == null){
			inflatePictures();
		}
		if(picture1!= null && visibility != picture1.getVisibility()){
			picture1.setVisibility(visibility);
		}
    }

    @Override
    public void setPictrueSecVisibility(int visibility) {
        if(visibility == View.VISIBLE && picture2 == null){
            inflatePictures();
        }
        if(picture2!= null && visibility != picture2.getVisibility()){
            picture2.setVisibility(visibility);
        }

    }

    @Override
    public void setPictrueThridVisibility(int visibility) {
        if(visibility == View.VISIBLE && picture3 == null){
            inflatePictures();
        }
        if(picture3!= null && visibility != picture3.getVisibility()){
            picture3.setVisibility(visibility);
        }
    }


    @Override
	public void setPictureFile(String uuid, SyncFile syncFile) {
		// A null file does nothing. Otherwise the file is bound to audioPlayer first and its
		// presenter started afterwards.
		if(syncFile != null){
			if(syncFile != null && audioPlayer == null){
				inflateAudio();
			}
			if(audioPlayer!= null){
				audioPlayer.getPresenter().bindFile(uuid, syncFile);
				audioPlayer.getPresenter().onStart();
			}
		}
	}

    @Override
    public void setVideoFile(String uuid, SyncFile syncFile) {
        // Same as setPictureFile, but for voicePlayer.
        if(syncFile != null){
            if(syncFile != null && voicePlayer == null){
                inflateVoice();
            }
            if(voicePlayer!= null){
                voicePlayer.getPresenter().bindFile(uuid, syncFile);
                voicePlayer.getPresenter().onStart();
            }
        }
    }

    @Override
	public void setAudioVisibility(int visibility) {
		if(visibility == View.VISIBLE && audioPlayer == null){
			inflateAudio();
		}
		if(audioPlayer != null && visibility != audioPlayer.getVisibility()){
			audioPlayer.setVisibility(visibility);
		}
	}

    @Override
    public void setVoiceVisibility(int visibility) {
        if(visibility == View.VISIBLE && voicePlayer == null){
            inflateVoice();
        }
        if(voicePlayer != null && visibility != voicePlayer.getVisibility()){
            voicePlayer.setVisibility(visibility);
        }
    }


    @Override
    public void setPictureNumber(int picturenumber) {
        // More than 3 pictures shows the count label. Example: 5 fills multi_photo_count_total
        // with "5". Three or fewer hides the label, and a count of 0 or less before inflation
        // changes nothing.
        if(picturenumber > 0 && pictureCountText == null) {
            inflatePictures();
        }
        if(pictureCountText != null){
            if(picturenumber <= 3){
				if(View.GONE != pictureCountText.getVisibility()){
					pictureCountText.setVisibility(View.GONE);
				}
            }else{
				if(pictureCountText.getVisibility() != View.VISIBLE){
					pictureCountText.setVisibility(View.VISIBLE);
				}
                pictureCountText.setText(getContext().getString(R.string.multi_photo_count_total, String.valueOf(picturenumber)));
            }
        }
    }

	/**
	 * Requires all three slots to be found already; both sides of each slot get the same pixel
	 * value.
	 */
	public void setPictureWidthHeight(int widthHeightPx){
		picture1.getLayoutParams().width = widthHeightPx;
		picture1.getLayoutParams().height = widthHeightPx;
		picture2.getLayoutParams().width = widthHeightPx;
		picture2.getLayoutParams().height = widthHeightPx;
		picture3.getLayoutParams().width = widthHeightPx;
		picture3.getLayoutParams().height = widthHeightPx;
	}

    @Override
    public void onClick(View v) {
        // The first slot sends 0, the second 1, and the third slot and id_comment_image_more send
        // 2; the video icon resets the presenter instead.
        if(v.getId() == R.id.id_comment_content_picture){
            getPresenter().onCommentAction(0,v);
        }else if(v.getId() == R.id.id_comment_content_video_icon) {
			getPresenter().reset();
		}else if(v.getId() == R.id.id_image1){
            getPresenter().onCommentAction(1,v);
        }else if(v.getId() == R.id.id_comment_image_more){
            getPresenter().onCommentAction(2,v);
        }else if(v.getId() == R.id.id_comment_image) {
            getPresenter().onCommentAction(2, v);
        }
    }

	private ImageView videoIcon;
	@Override
	public void setVideoIconVisibility(int visibility) {
		if(visibility == View.VISIBLE && videoIcon == null){
			inflatePictures();
		}
		if(videoIcon != null && visibility != videoIcon.getVisibility()){
			videoIcon.setVisibility(visibility);
		}
	}

	private View imageGroup;
	@Override
	public void setImageGroupVisibility(int visibility) {
		if(visibility == View.VISIBLE && imageGroup == null){
			inflatePictures();
		}
		if(imageGroup != null && visibility != imageGroup.getVisibility()){
			imageGroup.setVisibility(visibility);
		}
	}

	@Override
	public void setAudioPlayerUUID(String uuid) {
		// Both players are inflated if needed, and both get the same uuid, only when both exist.
		if(audioPlayer == null){
			inflateAudio();
		}
		if(audioPlayer != null) {
            if (voicePlayer == null) {
                inflateVoice();
            }
            if (voicePlayer != null) {
                audioPlayer.setPlayerUUID(uuid);
                voicePlayer.setPlayerUUID(uuid);
            }
		}
	}

	public void setNotRecycle(boolean notRecycle) {
		// Must be called before the picture stub is inflated; later calls do not reach the slots.
		this.useInRecycleView=notRecycle;
	}
}
