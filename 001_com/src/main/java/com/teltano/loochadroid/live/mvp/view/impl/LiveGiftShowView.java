/*
 * Shows incoming gift notices in a two-row overlay, each row holding a large gift image, a small
 * image or bitmap, the message text and a "+N" count badge. Callers push gifts through addGift or
 * addGiftWithImage into showGift, which keeps a list of at most two GiftItems matched by sender.
 * For each gift it either updates a row's count, fills the free row, or moves the older gift into
 * row 1 and slides the new one into row 2. Each shown row gets a delayed Handler message (what 1
 * for row 1, what 2 for row 2) that, 3000 ms later, drops that sender from the list and slides the
 * row out. Whether a hide is pending for a row is read back with hasMessages and serves as the
 * record of which row a single remaining gift occupies.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.ui.view.StrokeText;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;

/**
 * Row 1 is tempLine1 with giftImage1, giftImage3, nameText1 and giftCount1; row 2 is tempLine2
 * with giftImage2, giftImage4, nameText2 and giftCount2. The first gift to arrive into an empty
 * view goes to row 2, not row 1.
 */
public class LiveGiftShowView extends RelativeLayout {

    /**
     * Lets a host react when a row finishes appearing or updating (onGiftShown) and when a row
     * finishes sliding out (onGiftHidden); both are called from animation end callbacks.
     */
    public interface GiftAnimationListener {
        public void onGiftShown();
        public void onGiftHidden();
    }
    LoadableImageView giftImage1;
    LoadableImageView giftImage2;
    LoadableImageView giftImage3;
    LoadableImageView giftImage4;
    StrokeText giftCount1;
    StrokeText giftCount2;
    TextView nameText1;
    TextView nameText2;
    RelativeLayout tempLine1;
    RelativeLayout tempLine2;
    /**
     * The three animation objects are built once and shared by every showGift call; each call
     * replaces their listener with setAnimationListener before starting them, so a later call
     * rewires the end callback of an animation that may still be running.
     */
    ScaleAnimation textAnimation;
    Animation giftLayoutAnimation;
    TranslateAnimation translateAnimation;
    /**
     * Gifts currently on screen, never more than two; when two are held, index 0 is in row 1 and
     * index 1 in row 2, while a single item may sit in either row.
     */
    ArrayList<GiftItem> gifts;
    /**
     * Optional; every notification checks it for null first.
     */
    GiftAnimationListener listener;

    public void setOnGiftAnimationListener(GiftAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread
     * constructing the view and hide messages run there. A message's obj is the GiftItem that row
     * showed. Removal is by sender id, not object identity, so the list entry from that sender
     * goes even if its count was updated after the message was queued.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The list is pruned before the row animates out, so a gift from the same sender
            // arriving during the 200 ms slide-out finds no match and is treated as a new sender.
            removeGiftsBySender(((GiftItem) msg.obj).senderId);
            if (msg.what == 1) {
                hideFirstGift();
            }
            if (msg.what == 2) {
                hideSecondGift();
            }
        }
    };

    public LiveGiftShowView(Context context) {
        super(context);
        initViews();
    }

    public LiveGiftShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * defStyle is not forwarded; the view is built exactly as by the two-argument constructor,
     * which already calls initViews.
     */
    public LiveGiftShowView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Inflates the layout with attachToRoot true, so the rows become children of this view, then
     * looks up both rows' child views and builds the shared animations.
     */
    private void initViews() {
        // Software layer rendering from API 11 onward; onDetachedFromWindow resets the layer type
        // to none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_gift_show_view, this, true);
        giftImage1 = (LoadableImageView) findViewById(R.id.id_image1);
        giftImage2 = (LoadableImageView) findViewById(R.id.id_image2);
        giftImage3 = (LoadableImageView) findViewById(R.id.id_image3);
        giftImage4 = (LoadableImageView) findViewById(R.id.id_image4);
        giftCount1 = (StrokeText) findViewById(R.id.id_live_gift_count1);
        giftCount2 = (StrokeText) findViewById(R.id.id_live_gift_count2);
        nameText1 = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_text1);
        nameText2 = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_text2);
        tempLine1 = (RelativeLayout) findViewById(com.teltano.loochadroid.R.id.id_temp_line1);
        tempLine2 = (RelativeLayout) findViewById(R.id.id_temp_line2);
        gifts = new ArrayList<GiftItem>() {
        };
        // Both giftLayoutAnimation and translateAnimation come from getTranslateAnimation as
        // separate instances, which the row-shift paths need because they hold different listeners
        // at once and chain one into the other.
        giftLayoutAnimation = getGiftLayoutAnimation();
        textAnimation = getTextAnimation();
        translateAnimation = getTranslateAnimation();
    }

    /**
     * Recycles the bitmaps of gifts still in the list when the view leaves the window; after
     * Bitmap.recycle those bitmaps cannot be drawn, so those GiftItems must not be shown again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

        for (GiftItem gift : gifts) {
            if (gift.bitmap != null)
                gift.bitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Used when the caller already has the small image as a Bitmap; the small-image URL is passed
     * empty, so the row's small image comes from the bitmap unless setImageBitmap throws.
     */
    public void addGiftWithImage(String sender_id, String count, String icon_url, Bitmap bitmap, String message) {
        showGift(sender_id, count, icon_url, "", bitmap, message);
    }

    /**
     * URL-only variant: bitmap is null, so showGiftSlot loads smallImageUrl into the small image
     * view.
     */
    public void addGift(String sender_id, String count, String icon_url, String icon_url_small, String message) {
        showGift(sender_id, count, icon_url, icon_url_small, null, message);
    }

    /**
     * Chooses a path from how many gifts are held and whether the sender is already among them
     * (findGiftIndex). Each path fills the row views with showGiftSlot, sets the shared
     * animation's listener, then starts it, and posts the row's 3000 ms hide from onAnimationEnd,
     * so a row's timer starts only after it has finished appearing. Example: A then B one second
     * apart puts A in row 2, then moves A to row 1 and slides B into row 2.
     */
    public void showGift(String sender_id, final String count, final String icon_url, final String icon_url_small, final Bitmap bitmap, final String message) {
        // Empty list: the gift goes straight to row 2 with the slide-up entry animation.
        if (gifts.size() == 0) {
            final GiftItem gift = createGift(sender_id, count, message, icon_url, icon_url_small, bitmap);
            showGiftSlot(2, gift, true);
            gifts.add(gift);
            giftLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tempLine2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Message message = handler.obtainMessage();
                    message.obj = gift;
                    message.what = 2;
                    handler.sendMessageDelayed(message, 3000);
                    if (listener != null) {
                        listener.onGiftShown();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tempLine2.clearAnimation();
            tempLine2.startAnimation(giftLayoutAnimation);
        } else if (gifts.size() == 1) {
            final GiftItem gift = createGift(sender_id, count, message, icon_url, icon_url_small, bitmap);
            int sameIndex = findGiftIndex(gift);
            // Same sender again: the stored count is replaced, not added to, by the incoming count
            // passed through ConvertUtil.stringToInt, and the row is refilled from the new item,
            // so name and images follow the latest gift.
            if (sameIndex == 0) {
                gifts.get(0).count = "" + ConvertUtil.stringToInt(count);
                gift.count = gifts.get(0).count;
                // Row 1 case: its pending hide is cancelled and posted again only after the
                // count's bounce-in ends, which restarts the 3000 ms window; onAnimationStart
                // makes tempLine1 visible.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    showGiftSlot(1, gift, false);
                    textAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tempLine1.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Message message = handler.obtainMessage();
                            message.obj = gift;
                            message.what = 1;
                            // Skips posting if a what-1 message is already queued, so a hide
                            // posted in the meantime is not doubled.
                            if (!handler.hasMessages(1))
                                handler.sendMessageDelayed(message, 3000);
                            if (listener != null) {
                                listener.onGiftShown();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    tempLine1.clearAnimation();
                    giftCount1.clearAnimation();
                    giftCount1.startAnimation(textAnimation);
                } else {
                    // Row 2 case: same steps with what 2, giftCount2 and tempLine2.
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2);
                    }
                    showGiftSlot(2, gift, false);
                    textAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!handler.hasMessages(2)) {
                                Message message = handler.obtainMessage();
                                message.obj = gift;
                                message.what = 2;
                                handler.sendMessageDelayed(message, 3000);
                            }
                            if (listener != null) {
                                listener.onGiftShown();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    tempLine2.clearAnimation();
                    giftCount2.clearAnimation();
                    // This listener's onAnimationStart does nothing, so row 2 is forced visible
                    // here before the count animation is attached and started.
                    if (tempLine2.getVisibility() != View.VISIBLE) {
                        tempLine2.setVisibility(View.VISIBLE);
                    }
                    giftCount2.setAnimation(textAnimation);
                    textAnimation.start();
                }
            } else {
                // Different sender while the held gift is in row 1: row 2 is free, so the newcomer
                // slides into it and is appended as index 1.
                if (handler.hasMessages(1)) {
                    showGiftSlot(2, gift, true);
                    gifts.add(gift);
                    giftLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tempLine2.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Message message = handler.obtainMessage();
                            message.obj = gift;
                            message.what = 2;
                            handler.sendMessageDelayed(message, 3000);
                            if (listener != null) {
                                listener.onGiftShown();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    tempLine2.clearAnimation();
                    tempLine2.startAnimation(giftLayoutAnimation);
                } else {
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2);
                    }
                    final GiftItem nextGift = gifts.get(0);
                    showGiftSlot(1, nextGift, true);
                    showGiftSlot(2, gift, true);
                    gifts.add(gift);
                    giftLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tempLine2.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Message message = handler.obtainMessage();
                            message.obj = gift;
                            message.what = 2;
                            handler.sendMessageDelayed(message, 3000);
                            if (listener != null) {
                                listener.onGiftShown();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Chained entry: row 1 slides up first while row 2 is kept invisible; when
                    // that ends, row 2 starts giftLayoutAnimation and row 1's hide is posted for
                    // the moved gift, whose earlier what-2 message was cancelled above.
                    // onGiftShown fires once, from row 2's animation end.
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tempLine1.setVisibility(VISIBLE);
                            tempLine2.setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tempLine2.clearAnimation();
                            tempLine2.startAnimation(giftLayoutAnimation);
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = nextGift;
                            handler.sendMessageDelayed(message, 3000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    tempLine1.clearAnimation();
                    tempLine1.startAnimation(translateAnimation);
                }
            }
        } else if (gifts.size() == 2) {
            GiftItem gift = createGift(sender_id, count, message, icon_url, icon_url_small, bitmap);
            int sameIndex = findGiftIndex(gift);
            switch (sameIndex) {
                // Row 1 update: the hide is cancelled before the count bounce and posted again
                // when it ends, restarting row 1's 3000 ms.
                case 0:
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    gifts.get(0).count = "" + ConvertUtil.stringToInt(count);
                    gift.count = gifts.get(0).count;
                    showGiftSlot(1, gift, false);
                    textAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tempLine1.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Message message = handler.obtainMessage();
                            message.obj = gift;
                            message.what = 1;
                            if (!handler.hasMessages(1))
                                handler.sendMessageDelayed(message, 3000);
                            if (listener != null) {
                                listener.onGiftShown();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    giftCount1.clearAnimation();
                    giftCount1.startAnimation(textAnimation);
                    break;
                // Row 2 update, mirroring case 0 with what 2, giftCount2 and tempLine2.
                case 1:
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2);
                    }
                    gifts.get(1).count = "" + ConvertUtil.stringToInt(count);
                    gift.count = gifts.get(1).count;
                    showGiftSlot(2, gift, false);
                    textAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tempLine2.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Message message = handler.obtainMessage();
                            message.obj = gift;
                            message.what = 2;
                            if (!handler.hasMessages(2))
                                handler.sendMessageDelayed(message, 3000);
                            if (listener != null) {
                                listener.onGiftShown();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    giftCount2.clearAnimation();
                    giftCount2.startAnimation(textAnimation);
                    break;
                // New sender with both rows full: row 2's pending hide is cancelled because row 2
                // is reused in either branch below.
                case -1:
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2);
                    }
                    // When the row 1 gift's sender id contains the id from getLoochaUserId() and
                    // the newcomer's does not, row 1 stays and only row 2 is replaced; otherwise
                    // both rows shift. The test is contains, not equals, so a sender id that
                    // merely includes that id also matches.
                    if (gifts.get(0).senderId.contains(LoochaCookie.getLoochaUserId()) && !sender_id.contains(LoochaCookie.getLoochaUserId())) {
                        // Makes sure the kept row 1 gift still has a hide queued so it eventually
                        // leaves.
                        if (!handler.hasMessages(1)) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = gifts.get(0);
                            handler.sendMessageDelayed(msg, 3000);
                        }
                        // Drops index 1, the gift in row 2, so adding the newcomer keeps the list
                        // at two.
                        gifts.remove(gifts.size() - 1);
                        showGiftSlot(2, gift, true);
                        gifts.add(gift);
                        // Row 2 re-enters with translateAnimation; this listener posts the what-2
                        // hide and notifies onGiftShown.
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                tempLine2.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.obj = gift;
                                handler.sendMessageDelayed(message, 3000);
                                if (listener != null) {
                                    listener.onGiftShown();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        tempLine2.clearAnimation();
                        tempLine2.startAnimation(translateAnimation);
                    } else {
                        // Shift branch: row 1's gift is dropped without a slide-out, the row 2
                        // gift moves to row 1 and the newcomer takes row 2, using the same chained
                        // entry as the one-gift shift.
                        if (handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                        final GiftItem nextGift = gifts.get(1);
                        showGiftSlot(1, nextGift, true);
                        showGiftSlot(2, gift, true);
                        gifts.remove(0);
                        gifts.add(gift);
                        giftLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                tempLine2.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Message message = handler.obtainMessage();
                                message.obj = gift;
                                message.what = 2;
                                handler.sendMessageDelayed(message, 3000);
                                if (listener != null) {
                                    listener.onGiftShown();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                tempLine1.setVisibility(VISIBLE);
                                tempLine2.setVisibility(INVISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tempLine2.clearAnimation();
                                tempLine2.startAnimation(giftLayoutAnimation);
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = nextGift;
                                handler.sendMessageDelayed(message, 3000);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        tempLine1.clearAnimation();
                        tempLine1.startAnimation(translateAnimation);
                    }
                    break;
            }
        }
    }

    /**
     * Acts only while row 1 is visible, so a hide for a row already hidden does nothing; the count
     * badge is hidden at once and the row then slides out.
     */
    private void hideFirstGift() {
        if (tempLine1.getVisibility() == View.VISIBLE) {
            giftCount1.clearAnimation();
            giftCount1.setVisibility(INVISIBLE);
            slideOutView(tempLine1);
        }
    }

    /**
     * Same as hideFirstGift, for row 2.
     */
    private void hideSecondGift() {
        if (tempLine2.getVisibility() == View.VISIBLE) {
            giftCount2.clearAnimation();
            giftCount2.setVisibility(INVISIBLE);
            slideOutView(tempLine2);
        }
    }

    /**
     * Returns a new instance from getTranslateAnimation, separate from the translateAnimation
     * field, so each can carry its own listener.
     */
    private Animation getGiftLayoutAnimation() {
        AlphaAnimation animation1 = new AlphaAnimation(0, 1); // 渐变
        TranslateAnimation animation2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        return getTranslateAnimation();
    }

    /**
     * Slides a view from half its own height below its place up into place in 200 ms with
     * deceleration; a 120 px row starts 60 px down.
     */
    private TranslateAnimation getTranslateAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        return translateAnimation;
    }


    /**
     * Shrinks a view from 4x to 1x around its centre over 400 ms with a bounce; used on the count
     * badges when a sender's count changes.
     */
    private ScaleAnimation getTextAnimation() {
        ScaleAnimation textAnimation = new ScaleAnimation(4, 1, 4, 1, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        textAnimation.setDuration(400);
        textAnimation.setInterpolator(new BounceInterpolator());
        return textAnimation;
    }

    /**
     * Slides the view left by its own width in 200 ms (a 300 px row ends at -300 px), then sets it
     * INVISIBLE and notifies onGiftHidden. A new animation is built per call, so both rows can
     * slide out independently.
     */
    private void slideOutView(final View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(INVISIBLE);
                if (listener != null) {
                    listener.onGiftHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }

    /**
     * Copies the raw arguments; message goes into name and is shown as the row's text. Nothing is
     * parsed here, so count keeps the caller's string until a same-sender update replaces it.
     */
    private GiftItem createGift(String sender_id, String count, String message, String icon_url, String icon_url_small, Bitmap bitmap) {
        GiftItem gift = new GiftItem();
        gift.senderId = sender_id;
        gift.count = count;
        gift.name = message;
        gift.imageUrl = icon_url;
        gift.smallImageUrl = icon_url_small;
        gift.bitmap = bitmap;
        return gift;
    }

    /**
     * Fills one row's views from a gift; slot numbers other than 1 and 2 do nothing. The small
     * image takes the bitmap when present and falls back to loading smallImageUrl if
     * setImageBitmap throws; the large image always loads imageUrl. A count converting to 1 or
     * less shows an empty badge, a larger one shows "+" and the stored string, so "3" gives "+3".
     */
    private void showGiftSlot(int slotNumer, GiftItem gift, boolean insertNewImage) {
        switch (slotNumer) {
            case 1:
                showFirstSlot();
                giftCount1.setVisibility(View.VISIBLE);
                if (gift.bitmap != null) {
                    try {
                        giftImage3.setImageBitmap(gift.bitmap);
                    } catch (Exception e) {
                        giftImage3.load(gift.smallImageUrl);
                    }
                } else {
                    giftImage3.load(gift.smallImageUrl);
                }
                nameText1.setText(gift.name);
                if (ConvertUtil.stringToInt(gift.count) <= 1) {
                    giftCount1.setText("");
                } else {
                    giftCount1.setText("+" + gift.count, TextView.BufferType.NORMAL);
                }
                giftImage1.load(gift.imageUrl);
                break;
            case 2:
                showSecondSlot();
                giftCount2.setVisibility(View.VISIBLE);
                if (gift.bitmap != null) {
                    try {
                        giftImage4.setImageBitmap(gift.bitmap);
                    } catch (Exception e) {
                        giftImage4.load(gift.smallImageUrl);
                    }
                } else {
                    giftImage4.load(gift.smallImageUrl);
                }
                nameText2.setText(gift.name);
                if (ConvertUtil.stringToInt(gift.count) <= 1) {
                    giftCount2.setText("");
                } else {
                    giftCount2.setText("+" + gift.count, TextView.BufferType.NORMAL);
                }
                giftImage2.load(gift.imageUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Makes row 1's image and name views visible; the row container itself is made visible by the
     * animation listeners.
     */
    private void showFirstSlot() {
        giftImage1.setVisibility(View.VISIBLE);
        nameText1.setVisibility(View.VISIBLE);
        giftImage3.setVisibility(View.VISIBLE);
    }

    private void showSecondSlot() {
        giftImage2.setVisibility(View.VISIBLE);
        nameText2.setVisibility(View.VISIBLE);
        giftImage4.setVisibility(View.VISIBLE);
    }

    /**
     * Linear search for the first entry with the same sender id; TextUtils.equals treats two nulls
     * as equal. Returns -1 when none matches, which showGift's size-2 switch handles as a new
     * sender.
     */
    private int findGiftIndex(GiftItem gift) {
        int i, index;
        index = -1;
        for (i = 0; i < gifts.size(); i++) {
            if (TextUtils.equals(gift.senderId, gifts.get(i).senderId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Walks backwards so removing an entry does not shift indices still to be visited.
     */
    private void removeGiftsBySender(String senderId) {
        for (int i = gifts.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(gifts.get(i).senderId, senderId)) {
                gifts.remove(i);
            }
        }
    }

    /**
     * One gift notice; senderId is the only field used for matching, and count is a string that
     * showGiftSlot converts for the badge.
     */
    class GiftItem {
        public String senderId;
        String count;
        String name;
        String imageUrl;
        String smallImageUrl;
        Bitmap bitmap;
    }
}
