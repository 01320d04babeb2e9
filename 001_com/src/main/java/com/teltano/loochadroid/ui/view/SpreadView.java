/*
 * A card overlay built around a RecommendUser. Tapping the root view plays a staggered exit
 * animation. Tapping any other clickable part logs an event chosen by `from`, opens a screen
 * picked by recommendUser.type and hides the card. initialize inflates the layout, tilts the text
 * views and the button, and registers this view as the click listener. The exit sequence moves the
 * views upward while fading them, one after another, then fades the root and finally sets the
 * whole view GONE.
 */
package com.teltano.loochadroid.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class SpreadView extends LinearLayout implements View.OnClickListener {
    View spreadRoot;
    LoadableImageView avatarView;
    View avatarShadow;
    View firstTextLayout;
    TextView nameView;
    TextView descriptionView;
    TextView timeView;
    View secondTextLayout;
    View jumpButton;
    View buttonShadow;
    LoadableImageView pictureView;
    RecommendUser recommendUser;
    float radius;
    float skewOffset;

    /**
     * Degrees applied to every view in getRotationViews on API 12 and above.
     */
    float rotationAngle = -8;
    long rotationDuration = 360;
    long fadeInDuration = 200;
    long fadeDelay = 40;
    /**
     * Length of the avatar's first downward step. staggerDelay then spaces out the start of each
     * following view.
     */
    long enterDuration = 200;
    /**
     * Set in initialize. The avatar first drops by 25dp, and then every animated view rises to
     * -123dp.
     */
    float enterTranslation;
    float hiddenTranslation;
    long animationDuration = 240;
    long staggerDelay = 40;
    float offsetX = 0;
    float offsetY = 0;
    /**
     * Selects the statistics event in onClick. Values other than 0, 1 and 2 log nothing.
     */
    int from;

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Must run first, because getRotationViews and getClickViews read the fields it assigns. A
        // null there would fail inside setRotation or setClick.
        inflateLayout(context, attrs);
        setRotation(getRotationViews());
        setClick(getClickViews());
        enterTranslation = ConvertUtil.convertDpToPixel(25);
        hiddenTranslation = -ConvertUtil.convertDpToPixel(123);
        radius = ConvertUtil.convertDpToPixel(30);
        skewOffset = -(float) Math.tan(10.0) * radius;
    }

    /**
     * Subclasses may override this method, but they must still assign every field that the view
     * arrays reference.
     */
    protected void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_spread_view, this, true);
        spreadRoot = findViewById(R.id.id_spread_view);
        avatarView = (LoadableImageView) findViewById(R.id.id_avatar);
        avatarShadow = findViewById(R.id.id_avatar_shadow);
        firstTextLayout = findViewById(R.id.id_text1);
        nameView = (TextView) findViewById(R.id.id_name);
        descriptionView = (TextView) findViewById(R.id.id_description);
        timeView = (TextView) findViewById(R.id.id_time);
        secondTextLayout = findViewById(R.id.id_text2);
        jumpButton = findViewById(R.id.id_jump_btn);
        buttonShadow = findViewById(R.id.id_btn_shadow);
        pictureView = (LoadableImageView) findViewById(R.id.id_image);
    }

    public void setClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public void setVisible(View... views) {
        for (View view : views) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Overloads View.setRotation(float) with a varargs form. Below API 12 the views stay
     * unrotated.
     */
    @SuppressLint("NewApi")
    public void setRotation(View... views) {
        if (Build.VERSION.SDK_INT >= 12) {
            for (View view : views) {
                view.setRotation(rotationAngle);
            }
        }
    }

    protected View[] getEnterAnimationViews() {
        return new View[]{firstTextLayout, nameView, descriptionView, timeView, jumpButton, buttonShadow, secondTextLayout};
    }

    protected View[] getClickViews() {
        return new View[]{spreadRoot, avatarView, avatarShadow, firstTextLayout, nameView, descriptionView, timeView, jumpButton, buttonShadow, secondTextLayout};
    }

    protected View[] getVisibleViews() {
        return new View[]{spreadRoot, avatarView, avatarShadow, firstTextLayout, nameView, descriptionView, timeView, jumpButton, buttonShadow, secondTextLayout};
    }

    protected View[] getRotationViews() {
        return new View[]{firstTextLayout, nameView, descriptionView, timeView, jumpButton, buttonShadow, secondTextLayout};
    }

    /**
     * On API 12 and above, the avatar shadow disappears at once and the animated exit follows.
     * Older devices hide the card immediately.
     */
    public void hide() {
        if (Build.VERSION.SDK_INT >= 12) {
            avatarShadow.setVisibility(GONE);
            startEnterAnimation();
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Start delays with the defaults are: avatar 0, first text 240, name 280, description 320,
     * time 360, button and shadow 400, and second text 440. The root fade also starts at 440.
     */
    protected void startEnterAnimation() {
        long delay = 0;
        animateViewIn(avatarView, delay, true);
        delay += enterDuration + staggerDelay;
        animateViewIn(firstTextLayout, delay, false);
        delay += staggerDelay;
        animateViewIn(nameView, delay, false);
        delay += staggerDelay;
        animateViewIn(descriptionView, delay, false);
        delay += staggerDelay;
        animateViewIn(timeView, delay, false);
        delay += staggerDelay;
        animateViewIn(jumpButton, delay, false);
        animateViewIn(buttonShadow, delay, false);
        delay += staggerDelay;
        animateViewIn(secondTextLayout, delay, false);
        fadeOut(delay);
    }

    @SuppressLint("NewApi")
    protected void animateViewIn(View view, long delay, boolean isTop) {
        AccelerateInterpolator animateInterpolator = new AccelerateInterpolator();
        ObjectAnimator transOut = ObjectAnimator.ofFloat(view, "translationY", isTop ? enterTranslation : 0, hiddenTranslation);
        transOut.setDuration(animationDuration);
        transOut.setStartDelay(delay);
        ObjectAnimator transOutFA = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        transOutFA.setDuration(animationDuration);
        AnimatorSet set = new AnimatorSet();
        if (isTop) {
            ObjectAnimator transIn = ObjectAnimator.ofFloat(view, "translationY", 0, enterTranslation);
            transIn.setDuration(enterDuration);
            transIn.setStartDelay(delay);
            set.play(transOut).with(transOutFA).after(transIn);
        } else
            set.play(transOut).with(transOutFA);
        // The interpolator set on the AnimatorSet applies to all of its child animators.
        set.setInterpolator(animateInterpolator);
        set.start();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Clearing the listener makes a second tap on this view do nothing. The other views keep
        // their listeners.
        v.setOnClickListener(null);
        if (v.getId() == R.id.id_spread_view) {
            hide();
        } else {
            if (from == 0)
                StatisticsAgentUtil.onEvent(getContext(), "E_36_6_3");
            else if (from == 1)
                StatisticsAgentUtil.onEvent(getContext(), "E_36_6_6");
            else if (from == 2)
                StatisticsAgentUtil.onEvent(getContext(), "E_36_6_9");
            // Type 5 dispatches a framework event and builds no intent. An unknown type also
            // leaves the intent null, so the card is only hidden.
            if (recommendUser.type == 0) {
                intent = new Intent(getContext(), AppDelegate.getInstance().getOrderActivity());
            } else if (recommendUser.type == 1) {
                intent = new Intent(getContext(), AppDelegate.getInstance().getShareActivity());
                intent.putExtra("is_show_map", false);
            } else if (recommendUser.type == 3) {
                intent = new Intent(getContext(), AppDelegate.getInstance().getMessageActivity());
                intent.putExtra("back", true);
                intent.putExtra("title", getContext().getString(R.string.str_find_friend_by_school));
                intent.putExtra("type", String.valueOf(0));
            } else if (recommendUser.type == 4) {
                intent = new Intent(getContext(), AppDelegate.getInstance().getMessageActivity());
                intent.putExtra("back", true);
                intent.putExtra("title", getContext().getString(R.string.str_find_friend_by_place));
                intent.putExtra("page_name", "P_26_4");
                intent.putExtra("type", String.valueOf(1));
            } else if (recommendUser.type == 5) {
                AppFramework.dispatchEvent(10, getContext(), String.valueOf(recommendUser.groupId));
            } else if (recommendUser.type == 2) {
                intent = new Intent(getContext(), AppDelegate.getInstance().getAdvertActivity());
                intent.putExtra("friendUserId", recommendUser.user.id);
                intent.putExtra("from_notice", true);
                intent.putExtra("_from", 4);
            }
            if (intent != null)
                getContext().startActivity(intent);
            setVisibility(GONE);
        }
    }

    /**
     * Fades the root from half opacity to transparent, starting after the given delay. fillAfter
     * keeps it transparent until onAnimationEnd sets the whole card GONE.
     */
    protected void fadeOut(long delay) {
        AlphaAnimation fadeOutAnim = new AlphaAnimation(0.5f, 0);
        fadeOutAnim.setDuration(animationDuration);
        fadeOutAnim.setStartOffset(delay);
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        spreadRoot.startAnimation(fadeOutAnim);
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
