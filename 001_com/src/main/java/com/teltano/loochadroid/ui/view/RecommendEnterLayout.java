/*
 * Displays one recommended user as a card with an avatar, two tilted text lines and a button
 * tinted by recommendation type. setContent fills the child views from a RecommendUser.
 * startAnimations slides the four children in one after another, then posts message 0 on
 * dismissHandler after removeTime ms, and that message runs playFlashAnimation to slide the body
 * away and hide everything. hideWithAnimation runs the same exit, cancelling the pending message.
 * The pending message is dropped on detach and posted again on reattach. Child fields are set in
 * initViews, and the other methods assume it has run.
 */
package com.teltano.loochadroid.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

/*
 * Shows a recommended user; the texts depend on the recommendation type (0 to 5).
 */

@TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
public class RecommendEnterLayout extends RelativeLayout {

    TextView descriptionText;
    TextView timeText;
    TextView jumpButton;
    LoadableImageView imageView;
    LinearLayout bodyLayout;

    /**
     * Only read by initViews, where 0 selects the blue button background; setContent passes the
     * user's type straight to setType and never stores it here.
     */
    int type = 0;

    /**
     * Delay in ms from startAnimations to the automatic exit; a negative value disables the
     * automatic exit, and 0 still goes through the message queue.
     */
    int removeTime = 4000;

    public RecommendEnterLayout(Context context) {
        super(context);
    }

    public RecommendEnterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the inflated views become children of this layout, so initViews
        // can find them by id; inflation must come before initViews.
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_new, this, true);
        initViews();
    }

    public RecommendEnterLayout(Context context, AttributeSet attrs, int defStyle) {
        // Delegating to the two-argument constructor makes this path also inflate the layout and
        // bind the views.
        this(context, attrs);
    }

    private void setImage(String sImageURL) {
        imageView.load(sImageURL);
    }

    /**
     * Needs initViews to have run and user.user to be non-null. Type 1 shows school and distance,
     * 4 shows school and hometown, 5 shows school and group, and 0, 2, 3 and any other value show
     * name and school.
     */
    public void setContent(RecommendUser user) {
        setType(user.type);
        setImage(user.user.avatar);

        switch (user.type) {
            case 1:
                descriptionText.setText(user.user.schoolName);
                // user.distance goes through ConvertUtil.returnInt and getDistanceString, and the
                // result fills the str_spread_distance format string.
                timeText.setText(getContext().getString(R.string.str_spread_distance,ConvertUtil.getDistanceString(ConvertUtil.returnInt(user.distance))));
                break;
            case 2:
                descriptionText.setText(user.user.name);
                timeText.setText(user.user.schoolName);
                break;
            case 3:
                descriptionText.setText(user.user.name);
                timeText.setText(user.user.schoolName);
                break;
            case 4:
                descriptionText.setText(user.user.schoolName);
                timeText.setText(getContext().getString(R.string.str_spread_fellow_townsman, user.hometown));
                break;
            // String.valueOf turns a null group name into the text "null", and htmlEncode escapes
            // characters such as & and < so the name appears literally instead of being parsed as
            // markup.
            case 5:
                descriptionText.setText(user.user.schoolName);
                // the group name is shown in color, so the text is parsed as HTML
                timeText.setText(Html.fromHtml(new StringBuffer().append(getContext().getString(R.string.str_spread_from_group))
                                                  .append("<font color=\"#02b8cd\">#").append(TextUtils.htmlEncode(String.valueOf(user.groupName))).append("#</font>").toString()));
                break;
            case 0:
                descriptionText.setText(user.user.name);
                timeText.setText(user.user.schoolName);
                break;
            default:
                descriptionText.setText(user.user.name);
                timeText.setText(user.user.schoolName);
                break;
        }
    }

    public void setRemoveTime(int removeTime) {
        this.removeTime = removeTime;
    }

    /**
     * Only the button background changes: type 2 gets the pink rounded background, every other
     * value, including ones outside 0 to 5, the blue one.
     */
    private void setType(int typeIndex) {
        switch (typeIndex) {
            case 0:
                jumpButton.setBackgroundResource(R.drawable.bg_corner_16_blue);
                break;
            case 1:
                jumpButton.setBackgroundResource(R.drawable.bg_corner_16_blue);
                break;
            case 2:
                jumpButton.setBackgroundResource(R.drawable.bg_corner_16_pink);
                break;
            case 3:
                jumpButton.setBackgroundResource(R.drawable.bg_corner_16_blue);
                break;
            case 4:
                jumpButton.setBackgroundResource(R.drawable.bg_corner_16_blue);
                break;
            case 5:
                jumpButton.setBackgroundResource(R.drawable.bg_corner_16_blue);
                break;
            default:
                jumpButton.setBackgroundResource(R.drawable.bg_corner_16_blue);
                break;
        }

    }

    /**
     * Binds the inflated children by id. The same drawable serves as default and broken image, so
     * the avatar shows it while loading and after a failed load.
     */
    private void initViews() {
        descriptionText = (TextView) findViewById(R.id.id_description);
        timeText = (TextView) findViewById(R.id.id_time);
        jumpButton = (TextView) findViewById(R.id.id_jump_btn);
        imageView = (LoadableImageView) findViewById(R.id.id_image);
        imageView.setDefaultImage(R.drawable.ic_corner_face);
        imageView.setBrokenImage(R.drawable.ic_corner_face);
        bodyLayout = (LinearLayout) findViewById(R.id.id_body_stub);
        // Tilts the three texts 8 degrees counter-clockwise; View.setRotation exists from API 11,
        // matching the class's TargetApi.
        descriptionText.setRotation(-8);
        timeText.setRotation(-8);
        jumpButton.setRotation(-8);

        setType(type);
    }

    /**
     * Index 0 holds x and index 1 holds y in screen pixels; the values only mean something once
     * the view has been laid out.
     */
    public int[] getImageLocation() {
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        return location;
    }

    /**
     * Removing message 0 first keeps the timed exit from starting a second exit animation on top
     * of this one.
     */
    public void hideWithAnimation() {
        dismissHandler.removeMessages(0);
        // The body moves one of its own widths right and 0.3 of its height up over 320 ms after a
        // 300 ms offset, so it finishes 620 ms after the call.
        TranslateAnimation moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.3f);
        moveAnimation.setDuration(320);
        moveAnimation.setStartOffset(300);
        moveAnimation.setInterpolator(new AccelerateInterpolator());
        bodyLayout.startAnimation(moveAnimation);
        // The listener is attached after startAnimation but before the first animated frame, so
        // its callbacks still fire.
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the space in layout; bodyLayout itself stays visible, and
                // playFlashAnimation makes the children visible again when it starts.
                imageView.setVisibility(View.INVISIBLE);
                descriptionText.setVisibility(View.INVISIBLE);
                jumpButton.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Builds but does not start the animation, and makes this whole layout VISIBLE at once. The
     * given view becomes VISIBLE only when its animation starts, so with a start offset it stays
     * hidden until then. Each end calls locationListener.onLocated, four times per
     * startAnimations.
     */
    public TranslateAnimation createSlideInAnimation(final View view) {
        // Absolute offsets: the view starts 100 dp to the right and 50 pixels (not dp) above its
        // place and moves to it over 480 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(ConvertUtil.convertDpToPixel(100), 0, -50, 0);
        translateAnimation.setDuration(480);
        setVisibility(View.VISIBLE);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                locationListener.onLocated();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return translateAnimation;
    }

    /**
     * Clearing earlier animations and message 0 lets this be called again while a previous run is
     * still animating.
     */
    public void startAnimations() {
        imageView.clearAnimation();
        jumpButton.clearAnimation();
        descriptionText.clearAnimation();
        timeText.clearAnimation();
        dismissHandler.removeMessages(0);
        // Start offsets of 0, 100, 200 and 300 ms for image, button, description and time text;
        // with 480 ms each, the last one ends at 780 ms.
        TranslateAnimation imageAnimation = createSlideInAnimation(imageView);
        imageView.startAnimation(imageAnimation);

        TranslateAnimation buttomAnimation = createSlideInAnimation(jumpButton);
        buttomAnimation.setStartOffset(100);
        jumpButton.startAnimation(buttomAnimation);
        TranslateAnimation descriptionAnimation = createSlideInAnimation(descriptionText);
        descriptionAnimation.setStartOffset(200);
        descriptionText.startAnimation(descriptionAnimation);

        TranslateAnimation timeAnimation = createSlideInAnimation(timeText);
        timeAnimation.setStartOffset(300);
        timeText.startAnimation(timeAnimation);

        if (dismissHandler.hasMessages(0)) {
            dismissHandler.removeMessages(0);
        }
        // With removeTime 4000 the exit starts 4000 ms after this call, 3220 ms after the last
        // slide-in ends; a negative value leaves the card shown until hideWithAnimation.
        if (removeTime >= 0) {
            dismissHandler.sendEmptyMessageDelayed(0, removeTime);
        }
    }

    /**
     * Same motion as hideWithAnimation but 480 ms with no offset; it first makes bodyLayout and
     * the four children VISIBLE, so it also plays after they were hidden.
     */
    private void playFlashAnimation() {
        TranslateAnimation moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.3f);
        moveAnimation.setDuration(480);
        moveAnimation.setInterpolator(new AccelerateInterpolator());
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bodyLayout.setVisibility(View.VISIBLE);

                imageView.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                jumpButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.INVISIBLE);
                descriptionText.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                jumpButton.setVisibility(View.INVISIBLE);
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bodyLayout.startAnimation(moveAnimation);
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the view, so
     * handleMessage runs there and may touch views; any message triggers the exit, though the
     * class only sends what 0.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playFlashAnimation();
        }
    };


    // A dismissal dropped at detach is posted again when the view is attached again.
    private boolean dismissPending = false;

    @Override
    protected void onAttachedToWindow() {
        // The delay is posted again in full, so a detach and reattach restarts the countdown
        // instead of resuming it.
        super.onAttachedToWindow();
        if (dismissPending) {
            dismissPending = false;
            dismissHandler.removeMessages(0);
            dismissHandler.sendEmptyMessageDelayed(0, removeTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // hasMessages must be read before removeMessages, otherwise it would always report false
        // and the dismissal would be lost.
        dismissPending = dismissHandler.hasMessages(0);
        dismissHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Called from onAnimationEnd of each slide-in animation.
     */
    public interface LocationListener {
        public void onLocated();
    }

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocated() {
            int[] location = new int[2];
            imageView.getLocationOnScreen(location);
        }
    };

    /**
     * Replaces the listener used by createSlideInAnimation; passing null would throw a
     * NullPointerException when a slide-in ends.
     */
    private void setLayoutContentListener(LocationListener listener) {
        locationListener = listener;
    }
}
