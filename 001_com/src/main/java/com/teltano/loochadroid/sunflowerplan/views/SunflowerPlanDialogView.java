/*
 * A full-screen overlay that shows one of three panels: a text or image message dialog
 * (mainLayout), a spinning progress panel (progressLayout) or a large image panel (resultLayout).
 * Each show method hides the other panels, records the request id and makes the overlay visible.
 * The text, image and big-image methods then slide their panel in from above after 200 ms. dismiss
 * slides the last animated panel down, hides the overlay and reports requestId, extraValue and the
 * close action to the OnDialogClosedListener. The show and dismiss methods share these fields, so
 * the last call's values are the ones reported.
 */
package com.teltano.loochadroid.sunflowerplan.views;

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
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

public class SunflowerPlanDialogView extends RelativeLayout implements View.OnClickListener {
	
	private View mainLayout;
	private TextView titleView;
	private TextView contentView;
	private TextView confirmButton;
	private TextView detailView;
	private View progressLayout;
	private RelativeLayout titleTextFrame;
	private RelativeLayout titleImageFrame;
	private ImageView titleImageView;
	private LoadableImageView bigImageView;
	private View resultLayout;
	private TextView okButton;
	private ImageView progressImage;
	private TextView progressText;
	/**
	 * Echoed back to the listener on close, so the caller can tell which show call the close
	 * belongs to.
	 */
	private int requestId;
	/**
	 * Only showBigImage and showTextDialogWithCode set this. The other show methods leave the
	 * earlier value, and that value is what onClosed receives.
	 */
	private int extraValue;
	private OnDialogClosedListener closeListener;
	/**
	 * Close code passed to the listener: -1 from either button, 1 from the detail view, 0 from
	 * dismissIfShowing. It is kept in a field because the animated close reports it only after the
	 * exit animation ends, and a later dismiss call before that overwrites it.
	 */
	private int action;
	/**
	 * The panel last slid in by animateInView. dismiss animates it out only while it is still
	 * VISIBLE.
	 */
	private View animatingView;
	
	public static interface OnDialogClosedListener {
		void onClosed(int requestId, int extra, int action);
	}
	
	public SunflowerPlanDialogView(Context context) {
		super(context);
		initViews();
	}

    public SunflowerPlanDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SunflowerPlanDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    
    public void setOnClosedListener(OnDialogClosedListener listener) {
    	this.closeListener = listener;
    }
    
    protected void initViews() {
    	// Inflates into this view, so every findViewById below relies on these ids existing in
    	// that layout.
    	LayoutInflater.from(getContext()).inflate(R.layout.sun_layout_sun_flower_plan_dialog, this);
    	setBackgroundColor(getContext().getResources().getColor(R.color.sun_dialog_bg));
    	// The overlay starts hidden. Being clickable with its own listener makes it absorb taps,
    	// so views behind it are not reached while it shows.
    	setVisibility(View.GONE);
    	setClickable(true);
    	setOnClickListener(this);
    	mainLayout = findViewById(R.id.id_sun_layout_1);
    	titleView = (TextView) findViewById(R.id.id_sun_title);
    	contentView = (TextView) findViewById(R.id.id_sun_text);
    	confirmButton = (TextView) findViewById(R.id.id_sun_btn_1);
    	detailView = (TextView) findViewById(R.id.id_sun_detail);
    	titleTextFrame = (RelativeLayout) findViewById(R.id.id_sun_title_frame_text);
    	titleImageFrame = (RelativeLayout) findViewById(R.id.id_sun_title_frame_image);
    	titleImageView = (ImageView) findViewById(R.id.id_sun_title_frame_image_view);
    	progressLayout = findViewById(R.id.id_sun_layout_2);
    	progressImage = (ImageView) findViewById(R.id.id_sun_flower_progress_image);
    	progressText = (TextView) findViewById(R.id.id_sun_flower_progress_text);
    	resultLayout = findViewById(R.id.id_sun_layout_3);
    	bigImageView = (LoadableImageView) findViewById(R.id.id_sun_title_frame_big_image_view);
    	okButton = (TextView) findViewById(R.id.id_sun_btn_2);
    	confirmButton.setOnClickListener(this);
    	okButton.setOnClickListener(this);
    	detailView.setOnClickListener(this);
    }
    
    /**
     * Ensures the big image is sized only on the first measure with a nonzero width, so later
     * width changes do not resize it.
     */
    private boolean sizeMeasured;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int mWidth = MeasureSpec.getSize(widthMeasureSpec);
    	if (!sizeMeasured && mWidth > 0) {
    		sizeMeasured = true;
			// Example: a 1080 px width at 3 px per dp gives 1080 - 210 = 870 px wide and (int)(870
			// * 1.4) = 1218 px high.
			mWidth = mWidth - ConvertUtil.convertDpToPixel(70.0F);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, (int) (mWidth * 1.4f));
			bigImageView.setLayoutParams(params);
		}
    }
    
    /**
     * animatingView is not updated here. Both panels become INVISIBLE, so a dismiss while the
     * progress shows takes the immediate path without an exit animation.
     */
    public void showProgress(int requestId, String text) {
    	mainLayout.clearAnimation();
    	mainLayout.setVisibility(View.INVISIBLE);
    	resultLayout.clearAnimation();
    	resultLayout.setVisibility(View.INVISIBLE);
    	this.requestId = requestId;
    	progressText.setText(text);
    	progressLayout.setVisibility(View.VISIBLE);
    	RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        // A repeat count of -1 spins forever, one turn per 2000 ms around the image centre, until
        // a later show method calls clearAnimation on progressImage.
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        progressImage.startAnimation(rotateAnimation);
    	setVisibility(View.VISIBLE);
    }
    
    public void showBigImage(int requestId, int extraValue, String imageUrl, String buttonText) {
    	this.extraValue = extraValue;
    	mainLayout.clearAnimation();
    	mainLayout.setVisibility(View.INVISIBLE);
    	progressLayout.setVisibility(View.INVISIBLE);
    	progressImage.clearAnimation();
    	this.requestId = requestId;
    	// The load starts before the panel is visible, so the image can arrive during the 200 ms
    	// delay and the slide-in.
    	bigImageView.load(imageUrl);
    	if (!TextUtils.isEmpty(buttonText)) {
			okButton.setText(buttonText);
		} else {
			okButton.setText(R.string.sun_flower_plan_btn_ok);
		}
    	resultLayout.clearAnimation();
    	resultLayout.setVisibility(View.INVISIBLE);
    	setVisibility(View.VISIBLE);
    	// Waits 200 ms after the overlay becomes visible before sliding the panel in.
    	getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animateInView(resultLayout);
			}
		}, 200);
    }
    
    public void showImageDialog(int requestId, int imageResId, String content, String negativeText) {
    	progressLayout.setVisibility(View.INVISIBLE);
    	progressImage.clearAnimation();
    	resultLayout.clearAnimation();
    	resultLayout.setVisibility(View.INVISIBLE);
    	titleTextFrame.setVisibility(View.GONE);
    	titleImageFrame.setVisibility(View.VISIBLE);
    	this.requestId = requestId;
    	// A resource id of 0 falls back to the default drawable.
    	if (imageResId != 0) {
			titleImageView.setImageResource(imageResId);
		} else {
			titleImageView.setImageResource(R.drawable.sun_img_open_plan);
		}
    	contentView.setText(content);
    	if (!TextUtils.isEmpty(negativeText)) {
    		confirmButton.setText(negativeText);
		} else {
			confirmButton.setText(R.string.sun_flower_plan_btn_ok);
		}
    	mainLayout.clearAnimation();
    	mainLayout.setVisibility(View.INVISIBLE);
    	setVisibility(View.VISIBLE);
    	mainLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateInView(mainLayout);
			}
		}, 200);
    }
    
    /**
     * Stores the extra value first, then shows a plain text dialog with the detail view hidden.
     */
    public void showTextDialogWithCode(int requestId, int extraValue, String title, String content, String negativeText) {
    	this.extraValue = extraValue;
    	showTextDialogWithDetail(requestId, title, content, negativeText, false);
    }
    
    /**
     * Leaves extraValue untouched, so the listener gets whatever an earlier call stored.
     */
    public void showTextDialog(int requestId, String title, String content, String negativeText) {
    	showTextDialogWithDetail(requestId, title, content, negativeText, false);
    }
    
    public void showTextDialogWithDetail(int requestId, String title, String content, String negativeText, boolean isOpenPlan) {
    	progressLayout.setVisibility(View.INVISIBLE);
    	progressImage.clearAnimation();
    	resultLayout.clearAnimation();
    	resultLayout.setVisibility(View.INVISIBLE);
    	titleTextFrame.setVisibility(View.VISIBLE);
    	titleImageFrame.setVisibility(View.GONE);
    	this.requestId = requestId;
    	// An empty or null title or button text falls back to default string resources.
    	if (!TextUtils.isEmpty(title)) {
    		titleView.setText(title);
		} else {
			titleView.setText(R.string.sun_flower_plan_dialog_tip);
		}
    	contentView.setText(content);
    	if (!TextUtils.isEmpty(negativeText)) {
    		confirmButton.setText(negativeText);
		} else {
			confirmButton.setText(R.string.sun_flower_plan_btn_ok);
		}
    	// The detail view appears only for isOpenPlan, and tapping it closes the dialog with
    	// action 1.
    	if (isOpenPlan) {
    		detailView.setVisibility(View.VISIBLE);
		} else {
			detailView.setVisibility(View.GONE);
		}
    	mainLayout.clearAnimation();
    	mainLayout.setVisibility(View.INVISIBLE);
    	setVisibility(View.VISIBLE);
    	mainLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateInView(mainLayout);
			}
		}, 200);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both buttons close with action -1 and the detail view with 1. Taps on the overlay
		// backdrop match neither branch and do nothing.
		if (id == R.id.id_sun_btn_1 || id == R.id.id_sun_btn_2) {
			dismiss(-1);
		} else if (id == R.id.id_sun_detail) {
			dismiss(1);
		}
	}
    
    /**
     * Returns true and starts a dismiss with action 0 whenever the overlay is not GONE, including
     * during a running exit animation, which is then restarted. Otherwise it returns false and no
     * callback fires.
     */
    public boolean dismissIfShowing() {
		boolean dimissed = false;
		if (View.GONE != getVisibility()) {
			dimissed = true;
			dismiss(0);
		}
		return dimissed;
	}
	
	public void animateInView(View animateView) {
		animatingView = animateView;
		animateView.setVisibility(View.VISIBLE);
		// Moves the panel from three of its own heights above its place down to 0 over 600 ms,
		// slightly overshooting.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,	0, 
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -3.0f, 
				Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(600);
		ta.setInterpolator(new OvershootInterpolator(1.0f));
		// Applies the start offset before the animation runs, so the panel is drawn off-screen
		// from the first frame.
		ta.setFillBefore(true);
		animateView.startAnimation(ta);
	}

	/**
	 * Two paths: if the last animated panel is visible, it slides down three of its heights and
	 * then closes. Otherwise the overlay hides and the listener is called at once.
	 */
	public void dismiss(int pAction) {
		action = pAction;
		if (animatingView != null && animatingView.getVisibility() == View.VISIBLE) {
			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,	0, 
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, 
					Animation.RELATIVE_TO_SELF, 3.0f);
			ta.setDuration(600);
			ta.setInterpolator(new AnticipateOvershootInterpolator());
			// Keeps the panel at its off-screen end position until the overlay is hidden; without
			// it the panel would snap back for a frame.
			ta.setFillAfter(true);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Posted so hiding and the listener call run after the animation callback
					// returns, not inside it.
					mainLayout.post(new Runnable() {
						@Override
						public void run() {
							setVisibility(View.GONE);
							if (closeListener != null) {
								closeListener.onClosed(requestId, extraValue, action);
							}
						}
					});
				}
			});
			animatingView.startAnimation(ta);
		} else {
			setVisibility(View.GONE);
			if (closeListener != null) {
				closeListener.onClosed(requestId, extraValue, action);
			}
		}
	}
}
