/*
 * A floating button built from a label, a wave image and a shadow image inflated from
 * layout_float_button. A press shifts the label down 5dp and the shadow up and left by 5dp;
 * release moves them back and, unless needShowWave is false, restarts a pulsing wave that grows by
 * 40dp while it fades. The touch listener consumes every event and reports a click through
 * OnButtonClickListener only on ACTION_UP.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.StringUtils;

public class FloatButton extends RelativeLayout implements View.OnTouchListener {

    private TextView label;
    private ImageView waveView;
    private ImageView shadowView;
    private OnButtonClickListener clickListener;
    /**
     * When false, press and release leave the wave alone, so it is neither stopped nor restarted.
     */
    private boolean needShowWave = true;

    public FloatButton(Context context) {
        super(context);
        init(context, null);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setButtonClickListener(OnButtonClickListener listener){
        clickListener = listener;
    }

    public void setNeedShowWave(boolean isNeedShow){
        needShowWave = isNeedShow;
    }



    public void init(Context context,AttributeSet attrs){
        inflate(context, R.layout.layout_float_button, this);
        label = (TextView) findViewById(R.id.id_image);
        waveView = (ImageView) findViewById(R.id.id_wave);
        shadowView = (ImageView) findViewById(R.id.id_shadow);
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.FloatButton);
            if(typedArray == null){
                return;
            }
            // Attributes are read by styleable index: label background, label text, wave image and
            // shadow image. 0 means no resource.
            label.setBackgroundResource(typedArray.getResourceId(0,0));
            label.setText(typedArray.getString(1));
            waveView.setImageResource(typedArray.getResourceId(2,0));
            shadowView.setImageResource(typedArray.getResourceId(3,0));
            typedArray.recycle();
        }
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed. Both ACTION_UP and ACTION_CANCEL restore the pose; only
        // ACTION_UP reports a click to the listener.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                animatePress();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                animateRelease();
                if(event.getAction() == MotionEvent.ACTION_UP && clickListener !=null){
                    clickListener.onButtonClick(this);
                }
                break;
        }
        return true;
    }

    public void animatePress(){
        if(needShowWave){
            stopWave();
        }
        int dimen = StringUtils.dip2px(getContext(),5);
        // Moves the label down by 5dp; with no duration set, the shift applies at once and
        // fillAfter keeps it until release.
        TranslateAnimation translateYAnimation = new TranslateAnimation(0,0,0,dimen);
        translateYAnimation.setFillAfter(true);
        label.startAnimation(translateYAnimation);
        // Moves the shadow 5dp left and 5dp up, opposite to the label.
        TranslateAnimation translateXAnimation = new TranslateAnimation(0,-dimen,0,-dimen);
        translateXAnimation.setFillAfter(true);
        shadowView.startAnimation(translateXAnimation);
    }

    public void animateRelease(){
        if(needShowWave){
            startWave();
        }
        int dimen = StringUtils.dip2px(getContext(),5);
        // Reverses the press shifts, returning label and shadow from their offsets to their rest
        // positions.
        TranslateAnimation translateYAnimation = new TranslateAnimation(0,0,dimen,0);
        translateYAnimation.setFillAfter(true);
        label.startAnimation(translateYAnimation);
        TranslateAnimation translateXAnimation = new TranslateAnimation(-dimen,0,-dimen,0);
        translateXAnimation.setFillAfter(true);
        shadowView.startAnimation(translateXAnimation);
    }

    public void startWave(){
        // Grows the wave by 40dp on each axis. If the wave is 80px wide and 40dp is 80px, the x
        // scale goes from 1.0 to (80 + 80) / 80 = 2.0 about the center.
        float dimen = StringUtils.dip2px(this.getContext(), 40);
        float width = waveView.getWidth();
        float height = waveView.getHeight();
        // false lets each child animation keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, (width + dimen) / width, 1.0f, (height + dimen) / height, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(1512);
        // Repeats until stopWave clears the animation.
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        scaleAnimation.setRepeatMode(AlphaAnimation.RESTART);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(1512);
        alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
        alphaAnimation.setRepeatMode(AlphaAnimation.RESTART);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        // The wave is made visible before it starts, because stopWave leaves it invisible.
        waveView.setVisibility(View.VISIBLE);
        waveView.startAnimation(animationSet);
    }

    public void stopWave(){
        waveView.clearAnimation();
        // INVISIBLE keeps the wave's layout space, so the surrounding layout does not shift.
        waveView.setVisibility(View.INVISIBLE);
    }



    public interface OnButtonClickListener{
        public void onButtonClick(FloatButton btn);
    }
}
