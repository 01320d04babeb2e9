/*
 * Shows two users' avatars with a tip naming the second user, hearts and two buttons. The
 * launching intent must carry two serialized CacheUser extras: the first fills the first avatar,
 * and the second fills the other avatar, the tip text and the chat target. 300 ms after creation a
 * staggered entrance sequence of view animations reveals every piece. A tap on either button first
 * flies every piece upward off screen, then 840 ms later either opens a personal chat with the
 * second user or just closes. Timing comes partly from animation start offsets and partly from
 * postDelayed runnables on the views.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.LoadingDataView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActDuang extends ActSlidingBase implements View.OnClickListener, View.OnTouchListener, LoadingDataView {

    private View heart;
    View heartTrans1;
    View heartTrans2;
    private View duang;
    private LoadableImageView avatar1;
    private LoadableImageView avatar2;
    private TextView startChatButton;
    private TextView seeMoreButton;
    private TextView duangTip;
    private TextView duangTip2;
    /**
     * Receives the touch listener at the end of onCreate, so an early finish there leaves it
     * without one.
     */
    View contentArea;

    /**
     * Source of the first avatar only.
     */
    private CacheUser cacheUser;
    /**
     * Source of the second avatar, the tip text and the chat partner built in onClick.
     */
    CacheUser cacheElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHead();
        setBodyLayout(R.layout.layout_duang);

        contentArea = findViewById(R.id.id_content_area);
        heart = findViewById(R.id.id_duang_heart);
        heartTrans1 = findViewById(R.id.id_duang_heart_trans_1);
        heartTrans2 = findViewById(R.id.id_duang_heart_trans_2);
        duang = findViewById(R.id.id_duang);
        avatar1 = (LoadableImageView) findViewById(R.id.id_avatar_1);
        avatar2 = (LoadableImageView) findViewById(R.id.id_avatar_2);
        startChatButton = (TextView) findViewById(R.id.id_start_chat);
        seeMoreButton = (TextView) findViewById(R.id.id_see_more);
        duangTip = (TextView) findViewById(R.id.id_duang_tip);
        duangTip2 = (TextView) findViewById(R.id.id_duang_tip_2);

        startChatButton.setOnClickListener(this);
        seeMoreButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            cacheUser = (CacheUser) intent.getSerializableExtra("cache_user");
            cacheElement = (CacheUser) intent.getSerializableExtra("cache_element");
        }
        // Both extras are required; without either, the activity closes before any avatar is
        // loaded, any animation is scheduled or the touch listener is set.
        if (cacheUser == null || cacheElement == null) {
            finish();
            return;
        }

        loadFirstAvatar(cacheUser);
        bindElement(cacheElement);

        // Offsets in the animate methods count from this post, so the first avatar, for example,
        // starts moving at 300 + 160 = 460 ms after onCreate.
        heart.postDelayed(new Runnable() {
            @Override
            public void run() {
                playEntranceAnimations();
            }
        }, 300);

        contentArea.setOnTouchListener(this);
    }

    @Override
    public String getPageId() {
        return "P_15_4";
    }

    @Override
    public int getThemeResId() {
        // The platform translucent theme lets whatever lies beneath this activity show through the
        // areas it does not paint.
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    /**
     * All ten animations are started in the same call and differ only by start offset or post
     * delay. Measured from here: heart 0-640 ms, avatars 160-400, start chat 160-480, duang view
     * 240-680, see more 240-560, first trans heart 280-640, tips 400-800, and second trans heart
     * 560-920. The sequence therefore settles at 920 ms.
     */
    public void playEntranceAnimations() {
        animateHeart();
        animateAvatar1();
        animateAvatar2();
        animateTip();
        animateTip2();
        animateTransHeart1();
        animateTransHeart2();
        animateDuang();
        animateStartChat();
        animateSeeMore();
    }


    public void animateHeart() {
        // Scales from zero to full size about its own centre (pivot 0.5, 0.5 relative to itself).
        // The overshoot interpolator carries it briefly past full size before it settles.
        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(640);
        heart.setVisibility(View.VISIBLE);
        heart.startAnimation(anim);
    }

    public void animateAvatar1() {
        // Starts two of its own widths to the left and slides to its laid-out place. With default
        // fill-before behaviour it is held at that starting offset during the 160 ms wait.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(240);
        translateAnimation.setStartOffset(160);
        avatar1.setVisibility(View.VISIBLE);
        avatar1.startAnimation(translateAnimation);
    }

    public void animateAvatar2() {
        // Mirror of animateAvatar1, starting two widths to the right.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(240);
        translateAnimation.setStartOffset(160);
        avatar2.setVisibility(View.VISIBLE);
        avatar2.startAnimation(translateAnimation);
    }

    public void animateTip() {
        // Same timing as animateTip2, so both tips fade in together from 400 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setStartOffset(400);
        duangTip.setVisibility(View.VISIBLE);
        duangTip.startAnimation(alphaAnimation);
    }

    public void animateTip2() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setStartOffset(400);
        duangTip2.setVisibility(View.VISIBLE);
        duangTip2.startAnimation(alphaAnimation);
    }

    public void animateTransHeart1() {
        // Delayed with postDelayed rather than a start offset, so setVisibility(VISIBLE) also
        // waits 280 ms. Until then the view keeps whatever visibility the layout gave it.
        heartTrans1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts a tenth of its own width to the right and a tenth of its height below its
                // place, then settles there over 360 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(360);
                heartTrans1.setVisibility(View.VISIBLE);
                heartTrans1.startAnimation(translateAnimation);
            }
        }, 280);
    }

    public void animateTransHeart2() {
        // The 560 ms delay makes this the last entrance piece to start; it ends at 560 + 360 = 920
        // ms.
        heartTrans2.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts a tenth of its width to the left and a tenth of its height below,
                // mirroring the first trans heart.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(360);
                heartTrans2.setVisibility(View.VISIBLE);
                heartTrans2.startAnimation(translateAnimation);
            }
        }, 560);
    }

    public void animateDuang() {
        // Drops from five of its own heights above its place and bounces on arrival.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -5, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setInterpolator(new BounceInterpolator());
        translateAnimation.setDuration(440);
        translateAnimation.setStartOffset(240);
        duang.setVisibility(View.VISIBLE);
        duang.startAnimation(translateAnimation);
    }

    public void animateStartChat() {
        // Rises from five of its own heights below its place.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 5, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(320);
        translateAnimation.setStartOffset(160);
        startChatButton.setVisibility(View.VISIBLE);
        startChatButton.startAnimation(translateAnimation);
    }

    public void animateSeeMore() {
        // Same path as the start-chat button but 80 ms later.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 5, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(320);
        translateAnimation.setStartOffset(240);
        seeMoreButton.setVisibility(View.VISIBLE);
        seeMoreButton.startAnimation(translateAnimation);
    }

    /**
     * Every hide starts at once and moves its view 1500 px upward over 480 ms, staggered by
     * offset. Duang view runs 0-480 ms; heart, trans hearts, avatars and tips run 120-600; start
     * chat runs 240-720; see more runs 360-840. The last one ending at 840 ms matches the wait
     * onClick uses before leaving.
     */
    public void exitAll() {
        hideDuang();
        hideHeart();
        hideHeartTrans1();
        hideHeartTrans2();
        hideAvatar1();
        hideAvatar2();
        hideDuangTip();
        hideDuangTip2();
        hideStartChat();
        hideSeeMore();
    }

    public void hideDuang() {
        // ABSOLUTE units make the Y delta 1500 pixels, not a multiple of the view's size as in the
        // entrance animations.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        duang.startAnimation(translateAnimation);
        // Hiding right after starting the animation still lets it play, because a parent draws a
        // child that has an animation attached. When the animation ends the view stays hidden.
        duang.setVisibility(View.INVISIBLE);
    }

    public void hideHeart() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(120);
        heart.startAnimation(translateAnimation);
        heart.setVisibility(View.INVISIBLE);
    }

    public void hideHeartTrans1() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(120);
        heartTrans1.startAnimation(translateAnimation);
        heartTrans1.setVisibility(View.INVISIBLE);
    }

    public void hideHeartTrans2() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(120);
        heartTrans2.startAnimation(translateAnimation);
        heartTrans2.setVisibility(View.INVISIBLE);
    }


    public void hideAvatar1() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(120);
        avatar1.startAnimation(translateAnimation);
        avatar1.setVisibility(View.INVISIBLE);
    }

    public void hideAvatar2() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(120);
        avatar2.startAnimation(translateAnimation);
        avatar2.setVisibility(View.INVISIBLE);
    }


    public void hideDuangTip() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(120);
        duangTip.startAnimation(translateAnimation);
        duangTip.setVisibility(View.INVISIBLE);
    }

    public void hideDuangTip2() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(120);
        duangTip2.startAnimation(translateAnimation);
        duangTip2.setVisibility(View.INVISIBLE);
    }


    public void hideStartChat() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(240);
        startChatButton.startAnimation(translateAnimation);
        startChatButton.setVisibility(View.INVISIBLE);
    }

    public void hideSeeMore() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1500);
        translateAnimation.setDuration(480);
        translateAnimation.setStartOffset(360);
        seeMoreButton.startAnimation(translateAnimation);
        seeMoreButton.setVisibility(View.INVISIBLE);
    }

    public void loadFirstAvatar(CacheUser user) {
        // No null check; onCreate only calls this after confirming the user is non-null.
        avatar1.load(user.avatar);
    }

    public void bindElement(CacheUser user) {
        avatar2.load(user.avatar);
        // Formats the string resource with the second user's name as its single argument.
        duangTip.setText(getString(R.string.chat_one_see_love_with, user.name));
    }

    @Override
    public void onClick(View v) {
        // Either button starts the exit sequence before the switch decides what follows; only
        // these two buttons are registered with this listener.
        exitAll();
        switch (v.getId()) {
            case R.id.id_start_chat:
                // Waits 840 ms, when the last hide animation ends, then logs the event, opens the
                // chat and closes. The runnable is posted on heart, which is invisible by then but
                // still part of the layout.
                heart.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatisticsAgentUtil.onEvent(ActDuang.this, "E_15_4_1");
                        // The chat partner is built from the second user's id, name and avatar.
                        ChatFriend chatfriend = new ChatFriend(cacheElement.userId, cacheElement.name, cacheElement.avatar);
                        Intent intent = new Intent();
                        intent.setClass(ActDuang.this, ActPersonalChat.class);
                        intent.putExtra("chat_friend", chatfriend);
                        intent.putExtra("message_type", 0);
                        CampusActivityManager.launchIntent(ActDuang.this, intent);
                        // Finishing after the launch removes this screen, so leaving the chat does
                        // not come back to it.
                        finish();
                    }
                }, 840);
                break;
            case R.id.id_see_more:
                heart.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatisticsAgentUtil.onEvent(ActDuang.this, "E_15_4_2");
                        // Same 840 ms wait as the chat path, but only logs the event and closes.
                        ActDuang.this.finish();
                    }
                }, 840);
                break;
        }
    }

    // Consume all touches on the content area
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
