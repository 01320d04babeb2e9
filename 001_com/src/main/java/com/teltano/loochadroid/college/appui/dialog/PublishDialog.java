/*
 * Shows a translucent publish menu whose option buttons fly out from the cancel button and fly
 * back into it on close. The first show() inflates the views. Later shows call restoreViews, which
 * undoes what the hide and PK animations changed, because the same dialog is shown again after
 * each dismissal. The animation is posted until after layout, so that view positions are known.
 * dismiss() does not close at once: a cancel-button animation chain ends in onAnimationEnd, which
 * calls dismissImmediately. Tapping PK runs a frame-by-frame margin animation through
 * pkAnimRunnable and then reveals the PK sub-options. The static helpers build the intents that
 * open the rich-media editor or the PK editor.
 */
package com.teltano.loochadroid.college.appui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActRecordVideo;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.task.GetSendPairLimitTask;
import com.teltano.loochadroid.campuscloud.appui.ActPKEditor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.StringUtils;

public class PublishDialog extends Dialog implements View.OnClickListener,
        Animation.AnimationListener {

    private Context context;
    /**
     * True until initViews has run once. show() uses it to choose between inflating the views and
     * restoring them.
     */
    private boolean needInit;

    View backgroundView;
    View pictureButton;
    View takePhotoButton;
    View videoMicroButton;
    View musicButton;
    View bollButton;
    View pkButton;
    private TextView pkText;
    View homepageTitleView;
    ImageView cancelButton;
    LinearLayout pkArea;
    /**
     * Set when the PK button is tapped. It changes what playHideAnimation animates, and
     * restoreViews clears it.
     */
    private boolean pkSelected = false;
    /**
     * Converted once from 5 and 25 dip. restoreViews puts them back on pkButton after
     * animatePkExpand has replaced its layout params.
     */
    private int marginTop;
    private int marginRight;

    private Animation showAnim;
    private Animation hideAnim;

    private Animation pushUpAnim;

    public PublishDialog(Context context) {
        super(context, R.style.CustomDialog_Translucent);
        this.context = context;
        // Loaded once and reused for every show and hide. hideAnim gets a new listener each time
        // playHideAnimation runs.
        showAnim = AnimationUtils.loadAnimation(context, R.anim.anim_show_out);
        hideAnim = AnimationUtils.loadAnimation(context, R.anim.anim_hide_off);
        pushUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_type_push_up_fade);
        marginTop = StringUtils.dipToPx(context, 5);
        marginRight = StringUtils.dipToPx(context, 25);
        needInit = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is set up here. The content view is set in initViews, which show() calls before
        // super.show().
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        // Called from show() rather than onCreate, so that the views exist before super.show() and
        // the posted show animation.
        setContentView(R.layout.layout_publish_dialog);
        backgroundView = findViewById(R.id.id_background);
        pictureButton = findViewById(R.id.id_publish_picture);
        takePhotoButton = findViewById(R.id.id_publish_take_photo);
        videoMicroButton = findViewById(R.id.id_publish_video_micro);
        musicButton = findViewById(R.id.id_publish_music);
        bollButton = findViewById(R.id.id_publish_boll);
        pkButton = findViewById(R.id.id_publish_pk);
        pkText = (TextView) findViewById(R.id.id_publish_pk_text);
        pkArea = (LinearLayout) findViewById(R.id.id_publish_pk_area);
        homepageTitleView = findViewById(R.id.id_share_homepage_title);
        cancelButton = (ImageView) findViewById(R.id.id_publish_cancel);
        View pkPicture = findViewById(R.id.id_publish_pk_picture);
        View pkVideo = findViewById(R.id.id_publish_pk_video);
        View pkMusic = findViewById(R.id.id_publish_pk_music);
        pictureButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        videoMicroButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        bollButton.setOnClickListener(this);

        pkButton.setOnClickListener(this);
        pkPicture.setOnClickListener(this);
        pkVideo.setOnClickListener(this);
        pkMusic.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The cancel button starts with the "show" icon. collapseCancelButton swaps it to
        // ic_publish_cancel halfway through the opening animation.
        cancelButton.setBackgroundResource(0);
        cancelButton.setImageResource(R.drawable.show);

        needInit = false;
    }

    public void show() {
        // The first call inflates and wires the views. Every later call resets the state that the
        // previous hide or PK expansion left behind.
        if (needInit)
            initViews();
        else
            restoreViews();
        super.show();
        // Posting delays the animation until after layout. createShowItemAnimation reads
        // getX/getY, which are 0 before the views are laid out.
        backgroundView.post(new Runnable() {
            public void run() {
                playShowAnimation();
            }
        });
    }

    private void restoreViews() {
        // Undoes the GONE set when the hide animation ended and the INVISIBLE set by
        // animatePkExpand. The PK sub-option area starts hidden again.
        backgroundView.setVisibility(View.VISIBLE);
        pictureButton.setVisibility(View.VISIBLE);
        takePhotoButton.setVisibility(View.VISIBLE);
        pkButton.setVisibility(View.VISIBLE);
        musicButton.setVisibility(View.VISIBLE);
        bollButton.setVisibility(View.VISIBLE);
        videoMicroButton.setVisibility(View.VISIBLE);
        homepageTitleView.setVisibility(View.VISIBLE);
        pkArea.setVisibility(View.GONE);
        pkSelected = false;
        View pkPicture = findViewById(R.id.id_publish_pk_picture);
        View pkVideo = findViewById(R.id.id_publish_pk_video);
        View pkMusic = findViewById(R.id.id_publish_pk_music);
        // onClick makes a tapped view unclickable. Setting a click listener makes a view clickable
        // again, which re-enables every button for this showing.
        pictureButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        videoMicroButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        bollButton.setOnClickListener(this);

        pkButton.setOnClickListener(this);
        pkPicture.setOnClickListener(this);
        pkVideo.setOnClickListener(this);
        pkMusic.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        cancelButton.setBackgroundResource(0);
        cancelButton.setImageResource(R.drawable.show);
        // 重新设置 布局
        RelativeLayout.LayoutParams marginLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(0, marginTop, marginRight, 0);
        marginLayoutParams.addRule(RelativeLayout.ABOVE, R.id.id_share_photowall_body);
        marginLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pkButton.setLayoutParams(marginLayoutParams);
        // Reverts the 16 dip black text that animatePkExpand applied.
        pkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        pkText.setTextColor(getContext().getResources().getColor(R.color.text_enable));
    }

    /**
     * Cancelling and closing play the hide animation instead of closing at once. The dialog really
     * closes about 400 ms later, when the cancel button's collapse-and-expand chain ends in
     * onAnimationEnd. A PK expansion still in progress is stopped first.
     */
    public void dismiss() {
        pkButton.removeCallbacks(pkAnimRunnable);
        playHideAnimation();
    }

    public void dismissImmediately() {
        // Skips all animation. The PK frame callback is removed so that it cannot keep changing
        // pkButton's layout after the dialog has closed.
        pkButton.removeCallbacks(pkAnimRunnable);
        super.dismiss();
    }

    /**
     * The item animations read View.getX/getY, which need API level 11.
     */
    private boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The cancel button turns and swaps its icon while the background fades in. Below Honeycomb
     * only the background and the cancel button animate.
     */
    void playShowAnimation() {
        collapseCancelButton();
        backgroundView.startAnimation(showAnim);

        if (isHoneycombOrLater()) {
            pictureButton.startAnimation(createShowItemAnimation(pictureButton));
            takePhotoButton
                    .startAnimation(createShowItemAnimation(takePhotoButton));
            videoMicroButton.startAnimation(createShowItemAnimation(videoMicroButton));
            musicButton.startAnimation(createShowItemAnimation(musicButton));
            bollButton.startAnimation(createShowItemAnimation(bollButton));
            pkButton.startAnimation(createShowItemAnimation(pkButton));
            homepageTitleView
                    .startAnimation(createShowItemAnimation(homepageTitleView));
        }
    }

    /**
     * The views are hidden when the background's fade ends. Closing the dialog is driven
     * separately by the cancel-button chain that collapseCancelButtonAndReset starts.
     */
    public void playHideAnimation() {
        collapseCancelButtonAndReset();
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundView.setVisibility(View.GONE);
                pictureButton.setVisibility(View.GONE);
                takePhotoButton.setVisibility(View.GONE);
                videoMicroButton.setVisibility(View.GONE);
                musicButton.setVisibility(View.GONE);
                bollButton.setVisibility(View.GONE);
                pkButton.setVisibility(View.GONE);
                homepageTitleView.setVisibility(View.GONE);
            }
        });
        backgroundView.startAnimation(hideAnim);

        // After a PK tap the other items are already invisible, so only pkButton fades out. It
        // gets its own freshly loaded hide animation instead of hideAnim, which is already running
        // on the background.
        if (pkSelected) {
            pkButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_off));
        } else if (isHoneycombOrLater()) {
            pictureButton.startAnimation(createHideItemAnimation(pictureButton));
            takePhotoButton.startAnimation(createHideItemAnimation(takePhotoButton));
            videoMicroButton.startAnimation(createHideItemAnimation(videoMicroButton));
            musicButton.startAnimation(createHideItemAnimation(musicButton));
            bollButton.startAnimation(createHideItemAnimation(bollButton));
            pkButton.startAnimation(createHideItemAnimation(pkButton));
            homepageTitleView
                    .startAnimation(createHideItemAnimation(homepageTitleView));
        }
    }

    /**
     * Scales the cancel button from 1 to 0 while it turns from -360 to -180 degrees over 200 ms.
     * It then shows the cancel icon and expands back. Over 400 ms the button turns half a turn
     * back to its start angle and changes its icon at the midpoint.
     */
    private void collapseCancelButton() {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        final RotateAnimation rotateAnimation = new RotateAnimation(-360, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setDuration(200);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelButton.setImageResource(R.drawable.ic_publish_cancel);
                expandCancelButton();
            }
        });
        cancelButton.startAnimation(animationSet);
    }

    /**
     * The second half of the opening turn: the button scales 0 to 1 and turns from -180 to 0
     * degrees in 200 ms.
     */
    void expandCancelButton() {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        final RotateAnimation rotateAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setDuration(200);
        cancelButton.startAnimation(animationSet);
    }

    /**
     * Mirrors collapseCancelButton but restores the "show" icon. It hands on to
     * expandCancelButtonAndFinish, whose end closes the dialog.
     */
    private void collapseCancelButtonAndReset() {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        final RotateAnimation rotateAnimation = new RotateAnimation(-360, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setDuration(200);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelButton.setImageResource(R.drawable.show);
                expandCancelButtonAndFinish();
            }
        });
        cancelButton.startAnimation(animationSet);
    }

    void expandCancelButtonAndFinish() {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        final RotateAnimation rotateAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setDuration(200);
        // This dialog is the listener, so the end of this 200 ms expansion reaches onAnimationEnd
        // and closes the dialog.
        animationSet.setAnimationListener(this);
        cancelButton.startAnimation(animationSet);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the animation from expandCancelButtonAndFinish registers this dialog as its
        // listener, so this is where an animated dismiss finally closes it.
        dismissImmediately();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // The three PK sub-options need a bound mobile number. Without one, the tap shows a toast,
        // prepares the bind flow and returns early, leaving the view clickable and the dialog
        // open.
        if ((v.getId() == R.id.id_publish_pk_picture
                || v.getId() == R.id.id_publish_pk_video
                || v.getId() == R.id.id_publish_pk_music)
                && !ApplicationUtil.isMobileBound()) {
            ToastUtil.show(getContext(), getContext().getString(R.string.need_bind_mobile),
                    Toast.LENGTH_SHORT, 1);
            ApplicationUtil.prepareBindIntent();
            return;
        }
        // Disabling the tapped view blocks a second tap while the launch runs. restoreViews
        // re-enables it on the next show.
        v.setClickable(false);
        // A tap on the cancel button skips every branch below and closes the dialog without the
        // hide animation.
        if (v.getId() != R.id.id_publish_cancel) {
            if (v.getId() == R.id.id_publish_video_micro) {
                Intent intent = new Intent(context, ActRecordVideo.class);
                CampusActivityManager.launchIntent(context, intent);
            } else if (v.getId() == R.id.id_publish_pk) {
                animatePkExpand();
                pkSelected = true;
                return;
            } else if (v.getId() == R.id.id_publish_pk_picture) {
                // Only image PK passes polling false, so type 6 maps to "selection_image" in
                // launchPkEditor. Type 7 maps to "selection_video" and type 5 to
                // "selection_music".
                launchPkEditor(context, 6, false);
            } else if (v.getId() == R.id.id_publish_pk_video) {
                launchPkEditor(context, 7, true);
            } else if (v.getId() == R.id.id_publish_pk_music) {
                launchPkEditor(context, 5, true);
            } else {
                // The tapped button plays pushUpAnim. The switch below then launches the matching
                // editor with its select_type before the dialog closes.
                v.startAnimation(pushUpAnim);

                switch (v.getId()) {
                    case R.id.id_publish_picture:
                        // The picture, take-photo and music buttons open the rich-media editor in
                        // multi mode with select_type 3, 5 and 4.
                        launchEditorQuick(context, true, 3);
                        break;
                    case R.id.id_publish_take_photo:
                        launchEditorQuick(context, true, 5);
                        break;
                    case R.id.id_publish_music:
                        launchEditorQuick(context, true, 4);
                        break;
                    case R.id.id_publish_boll:
                        new GetSendPairLimitTask(context).start(2, new String[0]);
                        break;
                }
            }

        }
        dismissImmediately();
    }

    // -----------------------------------------------------------------------------------------

    @SuppressLint("NewApi")
    private Animation createShowItemAnimation(View targetView) {
        // 动画集合
        ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        // The offset from the target to the cancel button. With the cancel button at x=500 and the
        // target at x=100, the item starts 400 px to the right and decelerates into its own place
        // while it scales up.
        float deltaX = cancelButton.getX() - targetView.getX();
        float deltaY = cancelButton.getY() - targetView.getY();
        TranslateAnimation translateXAnim = new TranslateAnimation(
                Animation.ABSOLUTE, deltaX, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, deltaY, Animation.ABSOLUTE, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(translateXAnim);
        animationSet.addAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_out));
        // The set's duration is applied to the scale, translate and fade children alike.
        animationSet.setDuration(200);
        return animationSet;
    }

    /**
     * 隐藏子Item动画
     */
    @SuppressLint("NewApi")
    private Animation createHideItemAnimation(View targetView) {
        // 动画集合
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        // The reverse of the show animation: the item accelerates from its place toward the cancel
        // button's position while it shrinks to nothing.
        float deltaX = cancelButton.getX() - targetView.getX();
        float deltaY = cancelButton.getY() - targetView.getY();
        TranslateAnimation translateXAnim = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaX,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaY);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(translateXAnim);
        animationSet.addAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_off));
        animationSet.setDuration(200);
        return animationSet;
    }

    // PK 动画处理 Begin
    long pkAnimEndTime = 0;
    /**
     * These fields hold the PK expansion state. pkAnimEndTime is the wall-clock end time, 250 ms
     * after the start. The margins are the button's starting side gaps, pkAnimDistance is how far
     * it rises, and pkTargetTop is its final top.
     */
    int pkMarginLeft = 0;
    int pkMarginRight = 0;
    int pkAnimDistance = 0;
    int pkTargetTop = 0;
    /**
     * Runs about every 17 ms, roughly 60 frames a second. Each frame scales the side margins and
     * the remaining rise by the fraction of time still left.
     */
    Runnable pkAnimRunnable = new Runnable() {
        @Override
        public void run() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkButton.getLayoutParams();
            long currentTime = System.currentTimeMillis();
            if (pkAnimEndTime > currentTime) {
                // The rate falls from about 1 to 0. With 125 ms left it is 0.5: the side margins
                // are half their starting values and the top sits halfway between the starting top
                // and pkTargetTop. The button widens to full width as it rises.
                double rate = (double) (pkAnimEndTime - currentTime) / 250;
                params.setMargins((int) (pkMarginLeft * rate), (int) (pkTargetTop + pkAnimDistance * rate), (int) (pkMarginRight * rate), 0);
                pkButton.requestLayout();
                pkButton.postDelayed(pkAnimRunnable, 17);
            } else {
                // The last frame pins the button full-width at pkTargetTop, then reveals the PK
                // sub-options with their layout animation.
                params.setMargins(0, pkTargetTop, 0, 0);
                pkButton.requestLayout();
                pkArea.setVisibility(View.VISIBLE);
                pkArea.startLayoutAnimation();
            }
        }
    };


    private void animatePkExpand() {
        // INVISIBLE rather than GONE, so the other items keep their layout space and pkButton's
        // neighbours do not shift during the expansion.
        pictureButton.setVisibility(View.INVISIBLE);
        takePhotoButton.setVisibility(View.INVISIBLE);
        videoMicroButton.setVisibility(View.INVISIBLE);
        musicButton.setVisibility(View.INVISIBLE);
        bollButton.setVisibility(View.INVISIBLE);
        homepageTitleView.setVisibility(View.INVISIBLE);
        pkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        pkText.setTextColor(Color.BLACK);
        Resources resources = getContext().getResources();
        pkMarginLeft = pkButton.getLeft();
        // The gap between the button's right edge and the background's right edge. It becomes the
        // right margin that lets the button start at its current width.
        pkMarginRight = backgroundView.getWidth() - pkButton.getRight();
        int pkButtonDiameter = resources.getDimensionPixelSize(R.dimen.dimen_circle);
        int pkTextViewHeight = resources.getDimensionPixelSize(R.dimen.dimen_publish_pk_text_height);
        // Integer division. With a 120 px circle and a 40 px text height the rise is (120 + 480) /
        // 4 = 150 px.
        pkAnimDistance = (pkButtonDiameter + pkTextViewHeight * 12) / 4;
        pkTargetTop = pkButton.getTop() - pkAnimDistance;
        // Full-width params with margins equal to the current left gap, top and right gap keep the
        // button where it is on the first frame. The original rules are dropped, so the top margin
        // now measures from the parent's top.
        RelativeLayout.LayoutParams marginLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(pkMarginLeft, pkButton.getTop(), pkMarginRight, 0);
        pkButton.setLayoutParams(marginLayoutParams);
        pkButton.requestLayout();
        // The first frame runs 17 ms later, with a rate just below 1.
        pkAnimEndTime = System.currentTimeMillis() + 250;
        pkButton.postDelayed(pkAnimRunnable, 17);
    }
    // PK 动画处理 End

    // 启动发布编辑页 --------------------------------------------------------------------------------------

    private static void launchEditorQuick(Context context, boolean bMutiMode, int defaultType) {
        // Leaves the owner, space type and message type empty, so launchEditorWithType falls back
        // to the current user and type 0.
        launchEditorWithType(context, null, null, null, bMutiMode, defaultType, null);
    }

    public static void launchEditor(Context context, String ownerId,
                                    String spaceType, String messageType, boolean bMutiMode, String intentData) {
        // Callers of this entry get select_type 0.
        launchEditorWithType(context, ownerId, spaceType, messageType, bMutiMode, 0, intentData);
    }

    public static void launchEditorWithType(Context context, String ownerId,
                                            String spaceType, String messageType, boolean bMutiMode, int defaultType, String intentData) {
        Intent intent = new Intent(context, ActRichMediaEditor.class);
        CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage(
                bMutiMode);
        // The space and message types arrive as strings and are parsed with DensityUtil.parseInt,
        // falling back to 0.
        cacheSpaceMessage.setSpace_type(DensityUtil.parseInt(spaceType, 0));
        cacheSpaceMessage.setMessage_type(DensityUtil.parseInt(messageType, 0));
        // A null owner means the message belongs to the signed-in account.
        cacheSpaceMessage.setOwner_id(ownerId == null ? AccountManager.getUserId() : ownerId);
        intent.putExtra("cache_element",
                cacheSpaceMessage);
        intent.putExtra("select_type",
                defaultType);
        // Without a caller-given title, the title resource depends on multi mode: the waterfall
        // write label in multi mode, the space content title otherwise.
        if (intentData == null)
            intentData = context
                    .getString(bMutiMode ? R.string.str_campus_waterfall_item_write_label
                            : R.string.str_campus_space_content_title);
        intent.putExtra("title", intentData);
        CampusActivityManager.launchIntent(context, intent);
    }

    public static void launchPkEditor(Context context, int pkMsgType,
                                      boolean polling) {
        Intent intent = new Intent();
        // selection stays null for types other than 4 to 7, and then no "send_selection" extra is
        // added.
        String selection = null;
        // Every PK type opens the one PK editor. Type 5 asks for music first, type 7 for a video,
        // and types 4 and 6 for a camera or image selection, by polling.
        switch (pkMsgType) {
            case 5:
                selection = "selection_music";
                break;
            case 7:
                selection = "selection_video";
                break;
            case 6:
            case 4:
                selection = polling ? "selection_camera"
                        : "selection_image";
                break;
        }
        intent.setClass(context, ActPKEditor.class);
        // Unlike the rich-media editor, the PK editor receives plain string extras. The space type
        // is "0" and the message type is "4000" for every PK kind.
        intent.putExtra("space_type",
                String.valueOf(0));
        intent.putExtra("message_type",
                String.valueOf(4000));
        intent.putExtra("owner_id", AccountManager.getUserId());
        if (selection != null)
            intent.putExtra("send_selection", selection);
        CampusActivityManager.launchIntent(context, intent);
    }
}
