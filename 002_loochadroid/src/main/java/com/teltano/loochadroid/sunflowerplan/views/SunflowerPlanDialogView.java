/*
 * Full-screen overlay that shows one of three panels: a titled text panel (mLayout1), a spinning
 * progress panel (mLayout2) and a loaded big-image panel (mLayout3). Each show method hides and
 * stops the other panels, stores the request code and makes the overlay visible. Most then slide
 * their panel in after 200 ms through showDialog, which records it as mCurrentLayout. closeDialog
 * slides that panel out, hides the overlay and reports the request, response and result codes to
 * the listener. Button taps and back presses both end in closeDialog.
 */
package com.teltano.loochadroid.sunflowerplan.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.utils.SunflowerUtil;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class SunflowerPlanDialogView extends RelativeLayout implements View.OnClickListener{

    /**
     * Result code reported when the detail link is tapped. It is distinct from Activity.RESULT_OK
     * (-1) and Activity.RESULT_CANCELED (0), which the other close paths report.
     */
    public static final int RESULT_DETAIL = 0x01;
    public static final int RESULT_SYSTEM_CLOSE = 0x02;
    private View mLayout1;
    private View mLayout2;
    private View mLayout3;
    private RelativeLayout mTitleFrameText;
    private RelativeLayout mTitleFrameImage;
    private ImageView mTitleImageView;
    private LoadableImageView mTitleBigImageView;
    private TextView mProgressTextView;
    private ImageView mProgressImageView;
    private TextView mTitle;
    private TextView mText;
    private TextView mButton;
    private TextView mButton2;
    private TextView mDetail;
    private int mRequestCode;
    /**
     * Set only by showBigImage and showTextWithResponseCode, so the other show methods report
     * whatever value an earlier call left here.
     */
    private int mResponseCode;
    private int mResultCode;
    private OnSunflowerPlanDialogClosedListener mListener;
    /**
     * Panel most recently slid in by showDialog; closeDialog animates this view out, or closes at
     * once if it is null or not VISIBLE.
     */
    private View mCurrentLayout;
    /**
     * Ensures the big image is sized only on the first measure pass with a non-zero width; later
     * width changes do not resize it.
     */
    private boolean isBigImageResized;

    public interface OnSunflowerPlanDialogClosedListener {
        void onSunflowerPlanDialogClosed(int requestCode,int responseCode,int resultCode);
    }

    public void setOnClosedListener(OnSunflowerPlanDialogClosedListener listener){
        mListener = listener;
    }

    public SunflowerPlanDialogView(Context context) {
        super(context);
        init();
    }

    public SunflowerPlanDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SunflowerPlanDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * The overlay starts GONE and is clickable with itself as listener, so background taps are
     * consumed and never reach views underneath.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.sun_layout_sun_flower_plan_dialog, this);
        setBackgroundColor(getContext().getResources().getColor(R.color.sun_dialog_bg));
        setVisibility(View.GONE);
        setClickable(true);
        setOnClickListener(this);
        mLayout1 = findViewById(R.id.id_sun_layout_1);
        mTitle = (TextView)findViewById(R.id.id_sun_title);
        mText = (TextView)findViewById(R.id.id_sun_text);
        mButton = (TextView)findViewById(R.id.id_sun_btn_1);
        mDetail = (TextView)findViewById(R.id.id_sun_detail);

        mTitleFrameText = (RelativeLayout) findViewById(R.id.id_sun_title_frame_text);
        mTitleFrameImage = (RelativeLayout)findViewById(R.id.id_sun_title_frame_image);
        mTitleImageView = (ImageView)findViewById(R.id.id_sun_title_frame_image_view);
        mLayout2 = findViewById(R.id.id_sun_layout_2);
        mProgressImageView =(ImageView)findViewById(R.id.id_sun_flower_progress_image);
        mProgressTextView =(TextView)findViewById(R.id.id_sun_flower_progress_text);
        mLayout3 = findViewById(R.id.id_sun_layout_3);
        mTitleBigImageView = (LoadableImageView)findViewById(R.id.id_sun_title_frame_big_image_view);
        mButton2 = (TextView)findViewById(R.id.id_sun_btn_2);
        mButton.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mDetail.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Size the big image once, keeping a 1:1.4 aspect ratio
        if (!isBigImageResized && width > 0) {
            isBigImageResized = true;
            // Example: if the 70 sp margin converts to 140 px on a 1080 px wide view, the image
            // becomes 940 px wide and 1316 px tall (940 × 1.4).
            width = width - SunflowerUtil.getSpValue(getContext(),70);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,(int)(width * 1.4f));
            mTitleBigImageView.setLayoutParams(layoutParams);
        }
    }


    /**
     * The progress panel appears immediately with no slide-in and does not change mCurrentLayout.
     * Closing while it shows therefore finds the previous panel INVISIBLE and hides the overlay
     * without animation.
     */
    public void showProgress(int requestCode,String text) {
        mLayout1.clearAnimation();
        mLayout1.setVisibility(View.INVISIBLE);
        mLayout3.clearAnimation();
        mLayout3.setVisibility(View.INVISIBLE);
        mRequestCode = requestCode;
        mProgressTextView.setText(text);
        mLayout2.setVisibility(View.VISIBLE);

        // Spins the icon about its own centre, one full turn every 2 seconds, until a later show
        // method calls clearAnimation on it.
        RotateAnimation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        mProgressImageView.startAnimation(rotateAnimation);
        setVisibility(VISIBLE);
    }

    /**
     * An empty or null buttonText falls back to the default OK string. The image load starts
     * before the panel becomes visible.
     */
    public void showBigImage(int requestCode,int responseCode,String imagePath, String buttonText) {
        mResponseCode = responseCode;
        mLayout1.clearAnimation();
        mLayout1.setVisibility(View.INVISIBLE);
        mLayout2.setVisibility(View.INVISIBLE);
        mProgressImageView.clearAnimation();
        mRequestCode = requestCode;
        mTitleBigImageView.load(imagePath);
        if (!TextUtils.isEmpty(buttonText)) {
            mButton2.setText(buttonText);
        } else {
            mButton2.setText(R.string.sun_flower_plan_btn_ok);
        }
        mLayout3.clearAnimation();
        // Clearing the animation first matters because closeDialog's exit animation uses
        // fillAfter. Without this, a panel closed earlier would stay drawn off-screen.
        mLayout3.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
        // The 200 ms delay lets the dimmed overlay show first, then the panel slides in. The
        // runnable goes through the view's Handler rather than a post on the panel.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog(mLayout3);
            }
        },200);
    }

    /**
     * A backId of 0 selects the default header drawable. This path leaves the detail link's
     * visibility and mResponseCode as earlier calls left them.
     */
    public void showBigImageWithText(int requestCode,int backId, String rewardText, String confirmText) {
        mLayout2.setVisibility(View.INVISIBLE);
        mProgressImageView.clearAnimation();
        mLayout3.clearAnimation();
        mLayout3.setVisibility(View.INVISIBLE);
        mTitleFrameText.setVisibility(View.GONE);
        mTitleFrameImage.setVisibility(View.VISIBLE);

        mRequestCode = requestCode;

        if (backId != 0) {
            mTitleImageView.setImageResource(backId);
        } else {
            mTitleImageView.setImageResource(R.drawable.sun_img_open_plan);
        }

        mText.setText(rewardText);
        if (!TextUtils.isEmpty(confirmText)) {
            mButton.setText(confirmText);
        } else {
            mButton.setText(R.string.sun_flower_plan_btn_ok);
        }

        mLayout1.clearAnimation();
        mLayout1.setVisibility(View.INVISIBLE);

        setVisibility(View.VISIBLE);
        mLayout1.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog(mLayout1);
            }
        },200);
    }


    /**
     * Stores the response code, then delegates to the plain text flow.
     */
    public void showTextWithResponseCode(int requestCode, int responseCode,String title, String text,String buttonText){
        mResponseCode = responseCode;
        showText(requestCode,title,text,buttonText);
    }

    public void showText(int requestCode, String title, String text, String buttonText) {
        showTextWithDetailButton(requestCode,title,text,buttonText,false);
    }

    /**
     * A null or empty title or button text falls back to the default strings. The detail link is
     * shown only when detailBTNVisible is true.
     */
    public void showTextWithDetailButton(int requestCode, String title, String text, String buttonText, boolean detailBTNVisible) {
        mLayout2.setVisibility(View.INVISIBLE);
        mProgressImageView.clearAnimation();
        mLayout3.clearAnimation();
        mLayout3.setVisibility(View.INVISIBLE);

        mTitleFrameText.setVisibility(View.VISIBLE);
        mTitleFrameImage.setVisibility(View.GONE);
        mRequestCode = requestCode;
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        } else {
            mTitle.setText(R.string.sun_flower_plan_dialog_tip);
        }

        mText.setText(text);

        if (!TextUtils.isEmpty(buttonText)) {
            mButton.setText(buttonText);
        } else {
            mButton.setText(R.string.sun_flower_plan_btn_ok);
        }

        if(detailBTNVisible){
            mDetail.setVisibility(View.VISIBLE);
        }else{
            mDetail.setVisibility(View.GONE);
        }

        mLayout1.clearAnimation();
        mLayout1.setVisibility(View.INVISIBLE);

        setVisibility(View.VISIBLE);
        mLayout1.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog(mLayout1);
            }
        },200);
    }




    /**
     * Both confirm buttons close with Activity.RESULT_OK, and the detail link closes with
     * RESULT_DETAIL. Any other id, including the overlay background, falls through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_sun_btn_1:
            case R.id.id_sun_btn_2:
                closeDialog(Activity.RESULT_OK);
                break;
            case R.id.id_sun_detail:
                closeDialog(RESULT_DETAIL);
                break;
        }
    }

    /**
     * Returns true when it consumed the back press, so the caller can skip its own back handling.
     * Any state other than GONE, including INVISIBLE, counts as showing and closes with
     * Activity.RESULT_CANCELED.
     */
    public boolean onBackPressed() {
        if(View.GONE != getVisibility()){
            closeDialog(Activity.RESULT_CANCELED);
            return true;
        }
        return false;
    }

    /**
     * Starts the panel three times its own height above its resting place. It then settles with a
     * mild overshoot (tension 1) over 600 ms. fillBefore makes the panel draw at the start offset
     * before the first frame.
     */
    public void showDialog(final View layout){
        mCurrentLayout = layout;
        layout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-3.0f,
                Animation.RELATIVE_TO_SELF,0);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(new OvershootInterpolator(1));
        translateAnimation.setFillBefore(true);
        layout.startAnimation(translateAnimation);
    }

    /**
     * Records the result code first, because the animated path reads mResultCode later in a
     * callback.
     */
    public void closeDialog(int resultCode){
        mResultCode = resultCode;
        // If no panel is on screen, the close cannot animate, so the overlay is hidden and the
        // listener is notified right away.
        if(null == mCurrentLayout || View.VISIBLE != mCurrentLayout.getVisibility()){
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onSunflowerPlanDialogClosed(mRequestCode,mResponseCode,mResultCode);
            }
            return;
        }
        // Moves the panel down by three times its height. The anticipate-overshoot interpolator
        // first pulls it slightly up, then throws it past the end point and back.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,3);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        // Keeps the panel at its off-screen end position once the animation finishes, so it does
        // not flash back before the overlay is hidden.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers hiding the overlay and notifying the listener until after the
                // animation callback has returned.
                mLayout1.post(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                        if (mListener != null) {
                            mListener.onSunflowerPlanDialogClosed(mRequestCode,mResponseCode,mResultCode);
                        }
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCurrentLayout.startAnimation(translateAnimation);
    }
}
