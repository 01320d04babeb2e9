/*
 * A grid item that inflates an icon-and-label layout, fills it from four styled attributes, and on
 * tap plays a push-up animation and then opens a campus page for its type. Clicks are disabled
 * while the animation runs and re-enabled in onAnimationEnd just before navigating, so a single
 * tap leads to a single page open.
 */
package com.teltano.loochadroid.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.StyleableResources;
import com.teltano.loochadroid.util.LoochaNavigation;

public class SelectTypeItemView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

	private String text;
	private Drawable backgroundDrawable;
	private Drawable imageDrawable;
	private ImageView iconView;
	private TextView textView;
	private Animation pushUpAnimation;
	private int type;

	public SelectTypeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initAnimation();
	}

	public SelectTypeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initAnimation();
	}

	/**
	 * This constructor skips readAttributes, so nothing is inflated and the attribute fields stay
	 * empty.
	 */
	public SelectTypeItemView(Context context) {
		super(context);
		initAnimation();
	}

	private void initAnimation() {
		pushUpAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.anim_type_push_up_fade);
		pushUpAnimation.setAnimationListener(this);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Indexes 0 to 3 hold the background, icon, label and type; type defaults to -1 when the
		// attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs,StyleableResources.Styleable.SelectType, 0, 0);
		this.backgroundDrawable = a.getDrawable(0);
		this.imageDrawable = a.getDrawable(1);
		this.text = a.getString(2);
		this.type = a.getInt(3, -1);
		a.recycle();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the item layout's children to this view; onFinishInflate later looks them up.
		inflater.inflate(R.layout.layout_message_type_grid_item, this, true);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.id_message_type_grid_item_icon);
		textView = (TextView) findViewById(R.id.id_message_type_grid_item_txt);
		iconView.setBackgroundDrawable(backgroundDrawable);
		iconView.setImageDrawable(imageDrawable);
		textView.setText(text);
		iconView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		iconView.startAnimation(pushUpAnimation);
		iconView.setClickable(false);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		iconView.setClickable(true);
		// The context must be an Activity for this cast to work.
		LoochaNavigation.openCampusPage((Activity) getContext(),type, text);
	}

}
