package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.AnimationStyle;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.teltano.loochadroid.R;

/**
 * The header or footer that a pull reveals: an indicator image, a spinner shown while refreshing,
 * a label for the state and a smaller label for the last update. The views are built in code.
 */
public class LoadingLayout extends FrameLayout {

    private final LinearLayout innerLayout;
    private final ImageView headerImage;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final TextView subHeaderText;
    private final Mode mode;
    private final AnimationStyle animationStyle;

    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;
    /** Set by setWaterfallLoading: the image stays in place of the spinner and animates. */
    private boolean waterfallLoading = false;

    public LoadingLayout(Context context, Mode mode, Orientation scrollDirection, AnimationStyle animationStyle, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.animationStyle = animationStyle;
        final float density = context.getResources().getDisplayMetrics().density;
        final int padding = Math.round(10 * density);

        innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setPadding(padding, padding, padding, padding);

        FrameLayout indicator = new FrameLayout(context);
        headerImage = new ImageView(context);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        indicator.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        indicator.addView(headerProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        innerLayout.addView(indicator);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, 0, 0, 0);
        headerText = new TextView(context);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subHeaderText = new TextView(context);
        subHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subHeaderText.setVisibility(View.GONE);
        texts.addView(headerText);
        texts.addView(subHeaderText);
        if (scrollDirection == Orientation.VERTICAL) {
            innerLayout.addView(texts);
        }
        addView(innerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                mode == Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM));

        Drawable drawable = null;
        if (attrs != null) {
            Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
            if (background != null) {
                setBackground(background);
            }
            ColorStateList textColor = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
            if (textColor != null) {
                headerText.setTextColor(textColor);
                subHeaderText.setTextColor(textColor);
            }
            drawable = attrs.getDrawable(mode == Mode.PULL_FROM_END ? R.styleable.PullToRefresh_ptrDrawableEnd
                    : R.styleable.PullToRefresh_ptrDrawableStart);
            if (drawable == null) {
                drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
            }
        }
        if (drawable == null) {
            drawable = context.getResources().getDrawable(mode == Mode.PULL_FROM_END ? android.R.drawable.arrow_up_float
                    : android.R.drawable.arrow_down_float);
        }
        headerImage.setImageDrawable(drawable);

        pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        reset();
    }

    /** The height (or width) that the layout takes when fully shown. */
    public final int getContentSize() {
        if (innerLayout.getHeight() > 0) {
            return innerLayout.getHeight();
        }
        innerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return innerLayout.getMeasuredHeight();
    }

    /** Gives the layout a fixed height, as a custom header height asks. */
    public final void setSize(int height) {
        ViewGroup.LayoutParams lp = innerLayout.getLayoutParams();
        lp.height = height;
        innerLayout.requestLayout();
    }

    /** Shows the given drawable as the loading image; an animation-list plays while refreshing. */
    public final void setWaterfallLoading(int drawableId) {
        waterfallLoading = true;
        headerImage.setImageResource(drawableId);
        headerImage.setRotation(0);
        headerImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
    }

    public final void onPull(float scaleOfLayout) {
        if (!waterfallLoading && animationStyle == AnimationStyle.ROTATE) {
            headerImage.setRotation(Math.min(1f, scaleOfLayout) * 180f);
        }
    }

    public final void pullToRefresh() {
        headerText.setText(pullLabel);
        if (!waterfallLoading && animationStyle == AnimationStyle.FLIP) {
            headerImage.setRotation(0);
        }
    }

    public final void releaseToRefresh() {
        headerText.setText(releaseLabel);
        if (!waterfallLoading && animationStyle == AnimationStyle.FLIP) {
            headerImage.setRotation(180);
        }
    }

    public final void refreshing() {
        headerText.setText(refreshingLabel);
        if (waterfallLoading) {
            if (headerImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) headerImage.getDrawable()).start();
            }
        } else {
            headerImage.setVisibility(View.INVISIBLE);
            headerProgress.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subHeaderText.getText())) {
            subHeaderText.setVisibility(View.GONE);
        }
    }

    public final void reset() {
        headerText.setText(pullLabel);
        headerImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
        if (waterfallLoading) {
            if (headerImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) headerImage.getDrawable()).stop();
            }
        } else {
            headerImage.setRotation(0);
        }
        subHeaderText.setVisibility(TextUtils.isEmpty(subHeaderText.getText()) ? View.GONE : View.VISIBLE);
    }

    /** Hides the contents but keeps the layout's size, while another loading view shows. */
    public final void hideAllViews() {
        innerLayout.setVisibility(View.INVISIBLE);
    }

    public final void showInvisibleViews() {
        innerLayout.setVisibility(View.VISIBLE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        subHeaderText.setText(label);
        subHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        if (headerProgress.getVisibility() != View.VISIBLE) {
            headerText.setText(pullLabel);
        }
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public final Mode getMode() {
        return mode;
    }
}
