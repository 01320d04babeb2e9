/*
 * Inflates layout_simple_music with no parent when built, but the result is neither attached nor
 * kept, so the view draws only as a plain View.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.R;

public class SimpleMusicView extends View {

    public SimpleMusicView(Context context) {
        super(context);
        initView(context);
    }

    public SimpleMusicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
       LayoutInflater.from(context).inflate(R.layout.layout_simple_music,null);

    }
}
