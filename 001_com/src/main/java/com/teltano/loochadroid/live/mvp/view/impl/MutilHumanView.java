/*
 * Shows up to four user avatars in fixed slots, where an index in users matches a slot, and
 * animates users joining and leaving. setUsers compares an incoming list with the shown one by id
 * and fades everyone out when needed. It then posts each newcomer to the handler, 500 ms apart.
 * The handler skips ids already shown and calls addUser, which fills the next free slot, or rolls
 * the oldest user out once four are shown. Removals clear users at once and fade the slots; when
 * the fade ends, refreshImages redraws the slots from whatever users holds.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class MutilHumanView extends RelativeLayout {
    LoadableImageView firstImage, secondImage, thirdImage, fourthImage, animatedImage;
    ArrayList<UserInfo> users;

    public MutilHumanView(Context context) {
        super(context);
        initViews();
    }

    public MutilHumanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MutilHumanView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initViews() {
        // Uses software rendering while attached; onDetachedFromWindow resets the layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_mutilhuman_view,this,true);
        firstImage = (LoadableImageView) findViewById(R.id.id_image1);
        secondImage = (LoadableImageView) findViewById(R.id.id_image2);
        thirdImage = (LoadableImageView) findViewById(R.id.id_image3);
        fourthImage = (LoadableImageView) findViewById(R.id.id_image4);
        animatedImage = (LoadableImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_image);
        users = new ArrayList<>();
    }


    @Override
    protected void onDetachedFromWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        super.onDetachedFromWindow();
    }


    /**
     * The slot is chosen by the current count. slideIn offsets are multiples of the avatar's own
     * width, so the first slot starts three widths to the left and later slots start closer.
     */
    public void addUser(UserInfo urlString) {
        switch (users.size()) {
            case 0:
                users.add(urlString);
                firstImage.load(urlString.avatar);
                firstImage.setVisibility(View.VISIBLE);
                slideIn(firstImage, -3);
                break;
            case 1:
                users.add(urlString);
                secondImage.load(urlString.avatar);
                secondImage.setVisibility(View.VISIBLE);
                slideIn(secondImage, -2);
                break;
            case 2:
                users.add(urlString);
                thirdImage.load(urlString.avatar);
                thirdImage.setVisibility(View.VISIBLE);
                slideIn(thirdImage, -1);
                break;
            case 3:
                users.add(urlString);
                fourthImage.load(urlString.avatar);
                fourthImage.setVisibility(View.VISIBLE);
                slideIn(fourthImage, -1);
                break;
            // With four users shown, the oldest is dropped and the new one appended. The dropped
            // avatar is copied to animatedImage, which moves right by half its width while its
            // alpha goes to 0 over 800 ms. fillAfter holds that final frame, so it stays
            // invisible.
            case 4:
                animatedImage.load(users.get(0).avatar);
                animatedImage.setVisibility(View.VISIBLE);
                users.remove(0);
                users.add(urlString);
                // 向右淡出
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(800);
                animationSet.setFillAfter(true);
                animatedImage.startAnimation(animationSet);

                // 从左滑入
                firstImage.load(users.get(0).avatar);
                // The first three slots reload the shifted users and slide in from one width to
                // the left, starting 50, 100 and 150 ms late so they arrive in sequence. The
                // fourth slot gets the new user through the common slideIn.
                TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                        , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation1.setDuration(500);
                translateAnimation1.setStartOffset(50);
                firstImage.clearAnimation();
                firstImage.startAnimation(translateAnimation1);

                secondImage.load(users.get(1).avatar);
                secondImage.clearAnimation();
                TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                        , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation2.setDuration(500);
                translateAnimation2.setStartOffset(100);
                secondImage.startAnimation(translateAnimation2);

                thirdImage.load(users.get(2).avatar);
                thirdImage.clearAnimation();
                TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                        , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation3.setDuration(500);
                translateAnimation3.setStartOffset(150);
                thirdImage.startAnimation(translateAnimation3);

                fourthImage.load(users.get(3).avatar);
                fourthImage.clearAnimation();
                slideIn(fourthImage, -1);
                break;
        }
    }


    /**
     * Matches by UserInfo equality, unlike setUsers and the handler, which compare ids. Example:
     * with users [A, B, C], removing B copies [A, C], fades three slots while clearing users, then
     * refills users with [A, C]. When the fade ends, the first two slots show A and C and the
     * third is hidden.
     */
    public void removeUser(UserInfo userInfo) {
        if (users.indexOf(userInfo) != -1) {
            ArrayList<UserInfo> remaining = new ArrayList<>(users);
            remaining.remove(userInfo);
            // removeWithAnimation empties users, so the copied remaining users are added back
            // right after it.
            removeWithAnimation(users.size());
            users.addAll(remaining);
        }
    }


    /**
     * Fades the first position slots over 300 ms with one shared animation and clears users
     * immediately; refreshImages runs when the animation ends. A position of 0 or above 4 does
     * nothing and leaves users as it is.
     */
    private void removeWithAnimation(int position) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // refreshImages shows whatever users remain; after a plain clear it hides every slot.
                onRemoveAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(300);
        switch (position) {
            case 1:
                users.clear();
                firstImage.startAnimation(animation);
                break;
            case 2:
                users.clear();
                firstImage.startAnimation(animation);
                secondImage.startAnimation(animation);
                break;
            case 3:
                users.clear();
                firstImage.startAnimation(animation);
                secondImage.startAnimation(animation);
                thirdImage.startAnimation(animation);
                break;
            case 4:
                users.clear();
                firstImage.startAnimation(animation);
                secondImage.startAnimation(animation);
                thirdImage.startAnimation(animation);
                fourthImage.startAnimation(animation);
                break;
        }
    }


    private void onRemoveAnimationEnd() {
        refreshImages();
    }


    /**
     * Hides all four slots, then shows and reloads one slot per remaining user, in order.
     */
    private void refreshImages() {
        firstImage.setVisibility(View.INVISIBLE);
        secondImage.setVisibility(View.INVISIBLE);
        thirdImage.setVisibility(View.INVISIBLE);
        fourthImage.setVisibility(View.INVISIBLE);
        if (users.size() >= 1) {
            firstImage.setVisibility(View.VISIBLE);
            firstImage.load(users.get(0).avatar);
            if (users.size() >= 2) {
                secondImage.setVisibility(View.VISIBLE);
                secondImage.load(users.get(1).avatar);
            }
            if (users.size() >= 3) {
                thirdImage.setVisibility(View.VISIBLE);
                thirdImage.load(users.get(2).avatar);
            }
            if (users.size() >= 4) {
                fourthImage.setVisibility(View.VISIBLE);
                fourthImage.load(users.get(3).avatar);
            }
        }
    }


    /**
     * Moves from offset times the view's own width to its resting place while fading in, over 500
     * ms after a 200 ms delay. Clearing first stops any animation still running on that view.
     */
    private void slideIn(View view, float offset) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, offset, Animation.RELATIVE_TO_PARENT, 0.0f
                , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet set = new AnimationSet(true);
        set.setDuration(500);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setStartOffset(200);
        view.clearAnimation();
        view.startAnimation(set);
    }


    /**
     * Does nothing unless this view is visible. Example: with [A, B] shown and [B, C, D] incoming,
     * nothing is cleared because B is shared, and C and D are posted at 500 and 1000 ms. With [A,
     * B] shown and [C, D] incoming, no id is shared, so both slots fade, users empties, and C and
     * D are then posted as new.
     */
    public void setUsers(List<UserInfo> us) {
        if (getVisibility() == View.VISIBLE) {
            // A shorter incoming list fades out and clears every shown user; users who stay come
            // back through the posted adds.
            if (us.size() < users.size()) {
                removeWithAnimation(users.size());
            }
            // reload stays true only when no shown id appears in the incoming list.
            boolean reload = true;
            for (UserInfo user : users) {
                for (UserInfo user1 : us) {
                    if (TextUtils.equals(user1.id, user.id)) {
                        reload = false;
                        break;
                    }
                }
            }
            if (reload && !users.isEmpty()) {
                removeWithAnimation(users.size());
            }
            // Delays start at 500 ms, after the 300 ms fade, and grow by 500 ms per newcomer.
            // Users already shown are not posted.
            int index = 1;
            for (UserInfo user : us) {
                boolean newUser = true;
                for (UserInfo user1 : users) {
                    if (TextUtils.equals(user1.id, user.id)) {
                        newUser = false;
                    }
                }
                if (newUser) {
                    Message message = new Message();
                    message.obj = user;
                    message.what = 0;
                    handler.sendMessageDelayed(message, index * 500);
                    index++;
                }
            }
        }
    }


    /**
     * what 0 adds the user in obj unless its id is already shown, which covers the same user
     * queued by more than one setUsers call. what 1 removes the user in obj through removeUser.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                for (UserInfo user : users) {
                    if (TextUtils.equals(user.id, ((UserInfo) msg.obj).id)) {
                        return;
                    }
                }
                addUser((UserInfo) msg.obj);
            } else if (msg.what == 1) {
                removeUser((UserInfo) msg.obj);
            }
        }
    };
}
