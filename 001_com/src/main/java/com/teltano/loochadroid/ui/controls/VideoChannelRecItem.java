/*
 * Relative layout for one recommended video channel item. The constructor inflates the item layout
 * into this view, then looks up the cover image and the name text view. The cover shows the same
 * default drawable while loading and when loading fails.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;

public class VideoChannelRecItem extends RelativeLayout{
	private BigLoadableImageView coverImage;
	private TextView nameView;
	
	public VideoChannelRecItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		// Inflated with this view as root, so the children attach here and the findViewById calls
		// below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.campus_video_channel_rec_item, this);
		coverImage = (BigLoadableImageView)findViewById(R.id.id_campus_video_cover);
		coverImage.setDefaultImage(R.drawable.default_video_rec);
		coverImage.setBrokenImage(R.drawable.default_video_rec);
		nameView = (TextView)findViewById(R.id.id_campus_video_name);
	}

}
