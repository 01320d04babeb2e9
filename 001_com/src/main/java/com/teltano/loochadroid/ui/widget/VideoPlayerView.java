/*
 * A RelativeLayout that inflates a video view, a content area and a thumbnail image, and forces
 * the video view to a square as wide as the screen. Callers can then load a blurred or sharp
 * thumbnail, toggle the content area and reach the VideoView directly.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;

public class VideoPlayerView extends RelativeLayout {

	VideoView videoView;
	View contentArea;
	SimpleLoadableImageView thumbView;

	public VideoPlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public VideoPlayerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public VideoPlayerView(final Context context) {
		super(context);
		initViews(context);
	}

	public void initViews(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_video_player_view, this);
		videoView = (VideoView) findViewById(R.id.id_video_view);
		contentArea = findViewById(R.id.id_content_area);
		thumbView = (SimpleLoadableImageView)findViewById(R.id.id_thumb);
		// Width and height both take the screen width, so the video view is square, for example
		// 1080 by 1080.
		LayoutParams params = (LayoutParams)videoView.getLayoutParams();
		params.width = LoochaApplication.getScreenWidth();
		params.height = LoochaApplication.getScreenWidth();
		videoView.setLayoutParams(params);
	}

	public void setThumb(String thumbPath, boolean isDownloaded) {
		// Null or empty paths are ignored, leaving any earlier thumbnail and blur in place.
		if (!TextUtils.isEmpty(thumbPath)) {
			// Videos not yet downloaded get a blur of 2; downloaded ones have the blur cleared to
			// 0.
			if (!isDownloaded) {
				thumbView.setBlur(2f);
			} else {
				thumbView.setBlur(0f);
			}
			thumbView.load(thumbPath);
		}
	}

	public void setThumbVisibility(int visibility) {
		// The null check covers layouts without this id, where findViewById returns null.
		if (contentArea != null) {
			contentArea.setVisibility(visibility);
		}
	}

	public VideoView getVideoView() {
		return videoView;
	}
}
