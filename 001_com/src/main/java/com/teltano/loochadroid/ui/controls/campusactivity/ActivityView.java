/*
 * Renders the body of the activity dialogs: background, item or avatar image, needed-prop icon
 * with count, type label, name, title and HTML message. Network images come from NetIconLoader,
 * which may not return a drawable yet. For those images the view stores the URL in the target
 * view's tag and registers itself as the download listener. When a download completes, onComplete
 * re-runs the setters on the UI thread from those tags, so images appear once they are available.
 */
package com.teltano.loochadroid.ui.controls.campusactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.download.resource.NetIconLoader;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.io.File;

public class ActivityView extends LinearLayout implements DownloadListener2 {

	private TextView typeView;
	LoadableImageView srcImage;
    LoadableImageView needImage;
    TextView countView;
	private TextView nameView;
	private TextView titleView;
	private TextView messageView;
	ImageView background;

	public ActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}


	public ActivityView(Context context) {
		super(context);
		initViews(context);
	}


	private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_activity_view, this,true);
		setOrientation(VERTICAL);
		background = (ImageView)view.findViewById(R.id.id_activity_dialog_background);

		nameView = (TextView)view.findViewById(R.id.id_activity_dialog_name);
		srcImage = (LoadableImageView)view.findViewById(R.id.id_activity_dialog_src);
		typeView = (TextView) view.findViewById(R.id.id_activity_dialog_type);
		needImage = (LoadableImageView)view.findViewById(R.id.id_activity_dialog_need);
		countView = (TextView)view.findViewById(R.id.id_activity_dialog_count);
		titleView = (TextView)view.findViewById(R.id.id_activity_dialog_title);
		messageView = (TextView)view.findViewById(R.id.id_activity_dialog_message);
	}

	/**
	 * Blank text hides the view. Otherwise the text is parsed as HTML, so markup such as a font
	 * colour is rendered.
	 */
	public void setMessage(String message){
		if(!CommonTextUtils.isBlank(message)) {
			messageView.setText(Html.fromHtml(message));
			messageView.setVisibility(VISIBLE);
		} else {
			messageView.setVisibility(GONE);
		}
	}

	public TextView getMessageView(){
		return messageView;
	}

	/**
	 * A blank URL leaves the image unchanged. The tag is set even when no drawable is returned
	 * yet, so onComplete can retry.
	 */
	public void setBackground(String url){
		if(background != null){
			if(!CommonTextUtils.isBlank(url)){
				Drawable drawable = NetIconLoader.loadDrawableWithListener(url, url, this);
				background.setTag(url);
				if (drawable != null) {
					background.setImageDrawable(drawable);
				}
			}
		}
	}

	public void setBackground(int resId){
		if(background != null){
			background.setImageResource(resId);
		}
	}

	/**
	 * A count of 0 or less dims the icon to alpha 75 out of 255. The count is kept as an Integer
	 * tag so onComplete can cast it back. Example: count 12 shows "9+", count 3 shows "3".
	 */
	public void setCount(String url,int count){
        if(needImage != null) {
			needImage.setVisibility(VISIBLE);
            Drawable drawable = NetIconLoader.loadDrawableWithListener(url, url, this);
			if(drawable != null) {
				if(count<=0){
					drawable.setAlpha(75);
				} else {
					drawable.setAlpha(255);
				}
			}
            needImage.setTag(url);
            needImage.setImageDrawable(drawable);
            needImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if(countView != null) {
            countView.setVisibility(VISIBLE);
			countView.setTag(count);
            countView.setText(count>9 ? "9+" : String.valueOf(count));
        }
	}

	public void setTypeName(String title){
		typeView.setVisibility(VISIBLE);
		typeView.setText(title);
	}

	/**
	 * When isDrawable is true it uses the listener-driven loader and tags the URL; false delegates
	 * to LoadableImageView.load without a tag. Any non-blank URL also sets the name view's layout
	 * height to 0.
	 */
	public void setSrc(String url,boolean isDrawable){
		if(srcImage != null){
			if(!CommonTextUtils.isBlank(url)){
				if(isDrawable) {
					Drawable drawable = NetIconLoader.loadDrawableWithListener(url, url, this);
					srcImage.setTag(url);
					if(drawable != null) {
						srcImage.setImageDrawable(drawable);
					}
				} else {
					srcImage.load(url);
				}
				ViewGroup.LayoutParams lp = nameView.getLayoutParams();
				if(lp != null){
					lp.height = 0;
				}
			}
		}
	}

	/**
	 * Loads the avatar directly and sets no tag, so onComplete does not reload it.
	 */
	public void setName(String url,String name){
		srcImage.load(url);
		srcImage.setBackgroundResource(R.drawable.ic_face_frame_bg);
		nameView.setText(name);
	}

	/**
	 * A blank title keeps the previous text, but the left drawable is always replaced, even by
	 * null.
	 */
	public void setTitle(String title,Drawable drawable){
		if(!CommonTextUtils.isBlank(title)){
			titleView.setText(title);
		}
		titleView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
	}

	@Override
	public void onComplete(String name, File result) {
		post(new Runnable() {
			@Override
			public void run() {
				if(background != null) {
					String backgroundUrl = (String) background.getTag();
					setBackground(backgroundUrl);
				}
				if(needImage != null && countView != null){
					String url = (String) needImage.getTag();
					Integer number = (Integer)countView.getTag();
					if(url != null && number != null){
						setCount(url,number);
					}
				}
				if(srcImage != null){
					String url = (String) srcImage.getTag();
					setSrc(url, true);
				}
			}
		});

	}

	@Override
	public void onError(String name, Exception e) {

	}

	@Override
	public void onProgress(String name, int progress) {

	}
}
