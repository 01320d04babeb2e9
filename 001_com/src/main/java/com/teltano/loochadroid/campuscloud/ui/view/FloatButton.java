/*
 * Round button with a pulsing wave behind it. It fires OnButtonClickListener when a touch both
 * starts and ends inside the view. Press and release move the label 3 dp down and back. While wave
 * display is enabled, the wave stops during the press and restarts on release. The background,
 * label and wave image come from the FloatButton XML attributes, read by index.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.ConvertUtil;

public class FloatButton extends RelativeLayout implements View.OnTouchListener {
    private ImageView waveView;
    private TextView buttonText;
    private OnButtonClickListener clickListener;
    private boolean showWave = true;
    /**
     * Starting at -1 puts the point outside the hit rectangle, so an up with no earlier down never
     * clicks.
     */
    int downX = -1;
    int downY = -1;
    int upY;
    int upX;
    /**
     * Built with the size at construction, which is 0 by 0 before layout; onMeasure sets the real
     * bounds.
     */
    Rect hitRect;

    public FloatButton(Context context) {
        super(context);
        initView(context, null);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setButtonClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNeedShowWave(boolean showWave) {
        this.showWave = showWave;
    }

    public void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_float_button, this);
        buttonText = (TextView) findViewById(R.id.id_image);
        waveView = (ImageView) findViewById(R.id.id_wave);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatButton);
            if (typedArray == null) {
                return;
            }
            // Indexes 0, 1 and 2 follow the attribute order of the FloatButton styleable; a
            // missing resource reads as 0.
            buttonText.setBackgroundResource(typedArray.getResourceId(0, 0));
            buttonText.setText(typedArray.getString(1));
            waveView.setImageResource(typedArray.getResourceId(2, 0));
        }
        hitRect = new Rect(0, 0, getWidth(), getHeight());
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is not masked, so only single-pointer down, up and cancel match; other
        // actions fall through.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onPressDown();
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onPressUp();
                upX = (int) event.getX();
                upY = (int) event.getY();
                // A click needs an up, not a cancel, with both points inside the view-relative hit
                // area. With a 100 by 140 area, a down at 50,60 and an up at 50,150 gives no
                // click.
                if (event.getAction() == MotionEvent.ACTION_UP && hitRect.contains(downX, downY)) {
                    if (hitRect.contains(upX, upY)) {
                        if (clickListener != null) {
                            clickListener.onButtonClick(this);
                        }
                    }
                }

                break;
        }
        // The touch is always consumed, so the up and cancel events keep arriving here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        hitRect.left = 0;
        hitRect.top = 0;
        hitRect.right = width;
        // The hit area covers the whole measured view. A 100 x 140 view gets 0,0,100,140.
        hitRect.bottom = getMeasuredHeight();

    }

    public void onPressDown() {
        if (showWave) {
            stopWaveAnimation();
        }
        int offset = ConvertUtil.convertDpToPixel(3f);
        // No duration is set, so the label jumps 3 dp down at once, and fill-after holds it there
        // until onPressUp moves it back.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, offset);
        translateAnimation.setFillAfter(true);
        buttonText.startAnimation(translateAnimation);
    }

    public void onPressUp() {
        if (showWave) {
            startWaveAnimation();
        }
        int offset = ConvertUtil.convertDpToPixel(3f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, offset, 0f);
        translateAnimation.setFillAfter(true);
        buttonText.startAnimation(translateAnimation);
    }

    public void startWaveAnimation() {
        float offset = ConvertUtil.convertDpToPixel(36f);
        float width = waveView.getWidth();
        float height = waveView.getHeight();
        AnimationSet animationSet = new AnimationSet(false);
        // Each side grows by 36 dp: 36 dp is 108 px at 3x density, so a 120 px wave scales by
        // 228/120 = 1.9 about its center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, (offset + width) / width, 1f, (offset + height) / height
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1512);
        // Each 1512 ms cycle restarts from the small, opaque state, so the wave keeps expanding
        // and fading until stopWaveAnimation clears it.
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(1512);
        alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        waveView.setVisibility(View.VISIBLE);
        waveView.startAnimation(animationSet);
    }

    public void stopWaveAnimation() {
        waveView.clearAnimation();
        waveView.setVisibility(View.INVISIBLE);
    }

    public interface OnButtonClickListener {
        public void onButtonClick(FloatButton floatButton);
    }
}
