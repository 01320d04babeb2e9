/*
 * Plays a two-step animation on this view. animationType picks a rotation (0) or one of two
 * vertical moves (1 and 2), and direction picks their sign or size. The first step is instant when
 * animationState is 0 and takes 336 ms otherwise; the second starts at delay + 588 ms and returns
 * the view toward its start pose. An optional bounce slides the view horizontally by two of its
 * widths, in for state 0 and out otherwise, and visibility is set before the set starts.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class FlyView extends RelativeLayout {

    public FlyView(Context context) {
        super(context);
    }

    public FlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void flyAnimation(int animationType,int animationState,int direction){
        // Same as flyAnimationWithDelay with a delay of 0.
        flyAnimationWithDelay(animationType,animationState,direction,0);
    }

    public void flyAnimationWithDelay(int animationType,int animationState,int direction,int dely){
        // Same as flyAnimationWithBounce with no bounce.
        flyAnimationWithBounce(animationType,animationState,direction,dely,false);
    }

    public void flyAnimationWithBounce(final int animationType, final int animationState, final int direction, int delay, boolean isBounce){
        // Child transformations are composed, so a later step adds to the pose that an earlier
        // step holds with fillAfter.
        AnimationSet animationSet = new AnimationSet(false);
        switch (animationType){
            case 0:
                // For direction 0 the view tilts to -8 degrees, and the later rotation adds up to
                // +8 degrees, bringing the combined angle back toward level; direction 1 mirrors
                // this.
                RotateAnimation fromRotateAnimation = new RotateAnimation(0.0f, direction == 0 ? -8.0f : 8.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                // State 0 jumps straight to the offset pose, while other states animate into it
                // over 336 ms.
                fromRotateAnimation.setDuration(animationState == 0 ? 0 : 336);
                fromRotateAnimation.setFillAfter(true);
                animationSet.addAnimation(fromRotateAnimation);
                RotateAnimation toRotateAnimation = new RotateAnimation(0f, direction == 0 ? 8.0f : -8.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                toRotateAnimation.setDuration(336);
                // With a delay of 100 the return step starts at 688 ms and ends at 1024 ms.
                toRotateAnimation.setStartOffset(delay + 588);
                fromRotateAnimation.setFillAfter(true);
                animationSet.addAnimation(toRotateAnimation);
                break;
            case 1:
                // Moves the view up by 0.2 of its height for direction 0, or 0.35 for direction 1,
                // and the next step moves it back by the same amount.
                TranslateAnimation fromMoveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, direction == 0 ? -0.2F : -0.35F);
                fromMoveAnimation.setDuration(animationState == 0 ? 0 : 336);
                fromMoveAnimation.setFillAfter(true);
                animationSet.addAnimation(fromMoveAnimation);
                TranslateAnimation toMoveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, direction == 0 ? 0.2F : 0.35F);
                toMoveAnimation.setDuration(336);
                toMoveAnimation.setStartOffset(delay + 588);
                toMoveAnimation.setFillAfter(true);
                animationSet.addAnimation(toMoveAnimation);
                break;
            case 2:
                // Uses the same moves as type 1 with the amounts swapped: 0.35 for direction 0 and
                // 0.2 for direction 1.
                TranslateAnimation toMoveAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, direction == 0 ? -0.35F : -0.2F);
                toMoveAnimation1.setDuration(animationState == 0 ? 0 : 336);
                toMoveAnimation1.setFillAfter(true);
                animationSet.addAnimation(toMoveAnimation1);
                TranslateAnimation toMoveAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, direction == 0 ? 0.35F : 0.2F);
                toMoveAnimation2.setDuration(336);
                toMoveAnimation2.setStartOffset(delay + 588);
                toMoveAnimation2.setFillAfter(true);
                animationSet.addAnimation(toMoveAnimation2);
                break;
        }
        if(isBounce){
            // State 0 slides in from two widths away (from the right for direction 0) to 0; other
            // states slide out from 0 to two widths (to the left for direction 0).
            TranslateAnimation bounceAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, animationState == 0 ? (direction == 0 ? 2.0F : -2.0F) : 0.0F, Animation.RELATIVE_TO_SELF, animationState == 0 ? 0.0F : (direction == 0 ? -2.0F : 2.0F), Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            // The bounce runs 756 ms from the delay, easing in and out.
            bounceAnimation.setDuration(756);
            bounceAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            bounceAnimation.setStartOffset(delay);
            bounceAnimation.setFillAfter(true);
            animationSet.addAnimation(bounceAnimation);
        }
        // State 0 shows the view and every other state hides it, before the set starts.
        setVisibility(animationState == 0 ? View.VISIBLE : View.GONE);
        startAnimation(animationSet);
    }
}
