/*
 * Lays out a row of up to three square thumbnail images. The row is inflated into this
 * RelativeLayout. loadThumbs hides all three, then shows and loads only those with a non-empty
 * URL. onMeasure sets each thumbnail's side from the width it is given, so the images stay square
 * as the row width changes. The thumbnails must exist in the inflated layout, since onMeasure
 * reads their layout params without a null check.
 */
package com.teltano.loochadroid.circle.view.imp;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

public class TaskThumbView extends RelativeLayout {
    LoadableImageView thumb1;
    LoadableImageView thumb2;
    LoadableImageView thumb3;

    public TaskThumbView(Context context) {
        super(context);
        initView(context);
    }

    public TaskThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TaskThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_task_thumb_view,this);
        thumb1 = (LoadableImageView)findViewById(R.id.id_content_thumb_1);
        thumb2 = (LoadableImageView)findViewById(R.id.id_content_thumb_2);
        thumb3 = (LoadableImageView)findViewById(R.id.id_content_thumb_3);
    }

    public void loadThumbs(String url1,String url2,String url3)
    {
        // All three are hidden first, so an image from an earlier call never stays on screen when
        // its new URL is empty; INVISIBLE still keeps each slot's space.
        thumb1.setVisibility(INVISIBLE);
        thumb2.setVisibility(INVISIBLE);
        thumb3.setVisibility(INVISIBLE);
        if(!TextUtils.isEmpty(url1) && thumb1 !=null)
        {
            thumb1.setVisibility(VISIBLE);
            thumb1.load(url1);
        }
        if(!TextUtils.isEmpty(url2) && thumb2 !=null)
        {
            thumb2.setVisibility(VISIBLE);
            thumb2.load(url2);
        }
        if(!TextUtils.isEmpty(url3) && thumb3 !=null)
        {
            thumb3.setVisibility(VISIBLE);
            thumb3.load(url3);
        }
    }

    // Three square thumbnails share the width minus the gaps
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured with their old sizes in this call. They are measured again
        // below once their new sizes are set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The 12 dp covers the gaps between the thumbnails; for example, with a 1080 px width and
        // 12 dp converting to 36 px, each side is (1080 - 36) / 3 = 348 px.
        int thumbLength = (MeasureSpec.getSize(widthMeasureSpec)- ConvertUtil.convertDpToPixel(12.0F))/3;
        // Inside a RelativeLayout subclass, LayoutParams means RelativeLayout.LayoutParams; the
        // existing params object is changed in place and then set back on the view.
        LayoutParams params = (LayoutParams)thumb1.getLayoutParams();
        params.width = thumbLength;
        params.height = thumbLength;
        thumb1.setLayoutParams(params);

        params = (LayoutParams)thumb2.getLayoutParams();
        params.width = thumbLength;
        params.height = thumbLength;
        thumb2.setLayoutParams(params);

        params = (LayoutParams)thumb3.getLayoutParams();
        params.width = thumbLength;
        params.height = thumbLength;
        thumb3.setLayoutParams(params);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
