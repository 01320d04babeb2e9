/*
 * Shows a bell icon with an optional count beside it, built by inflating its own layout into this
 * RelativeLayout. It starts with a still bell image. Each non-empty setText call swaps in the
 * animated bell and starts it, and shows the count text; empty or null text hides the count.
 */
package com.teltano.loochadroid.circle.view.imp;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.circle.R;

public class RightNoticeView extends RelativeLayout {
    ImageView avatar;
    TextView countView;

    AnimationDrawable animation;
    public RightNoticeView(Context context) {
        this(context,null);
    }

    public RightNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs){
        // Passing this as the root attaches the inflated children to this view, which is why
        // findViewById on the next lines can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_right_notice_view,this);
        avatar = (ImageView)findViewById(R.id.id_avatar);
        countView = (TextView)findViewById(R.id.id_count);
        avatar.setImageResource(R.drawable.bell_0);
    }

    public void setText(String text)
    {
        if(!TextUtils.isEmpty(text))
        {
            // The cast below needs anim_bell to load as an AnimationDrawable; each call sets the
            // resource again before reading the drawable back.
            avatar.setImageResource(R.drawable.anim_bell);
            animation = (AnimationDrawable) avatar.getDrawable();
            // Checking isRunning avoids calling start again on an animation that is already
            // playing.
            if(!animation.isRunning())
                animation.start();
        }
        // GONE rather than INVISIBLE, so an empty count takes no room in the layout.
        countView.setVisibility(TextUtils.isEmpty(text)?GONE:VISIBLE);
        countView.setText(text);
    }

}
