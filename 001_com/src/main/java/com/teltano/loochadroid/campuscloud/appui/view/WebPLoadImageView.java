/*
 * An ImageView that can take its initial image from a custom webp_src attribute naming a drawable
 * resource. The two shorter constructors delegate to the three-argument one. That constructor
 * reads the attribute, resolves the name to a drawable id in the app package with getIdentifier,
 * and sets the drawable when one is returned.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.R;

/**
 * 实现WebPLoadImageView加载webp图片
 */
public class WebPLoadImageView extends ImageView{

    public WebPLoadImageView(Context context) {
        this(context,null);
    }

    public WebPLoadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebPLoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attrs is null for views built in code, and then the attribute lookup is skipped.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebPLoadImageView);
            final String value = a.getString(R.styleable.WebPLoadImageView_webp_src);
            if (!TextUtils.isEmpty(value)) {
                // The value is a bare resource name, for example "ic_logo", which resolves to the
                // id behind R.drawable.ic_logo.
                int resId = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
                Drawable backDrawable = getResources().getDrawable(resId);
                if (backDrawable != null) {
                    setImageDrawable(backDrawable);
                }
            }
            // The TypedArray is recycled whether or not a value was found, as the
            // styled-attributes API requires.
            a.recycle();
        }
    }
}
