/*
 * Shows two title tabs side by side and swaps which one is in front as a page scroll completes.
 * The tabs list keeps its original order (index 0 is the view with id tab1, index 1 the view with
 * id tab2), while the tab1 and tab2 fields swap, so tab1 always names the front tab and tab2 the
 * back one. The front tab rests at full scale and alpha 1, and the back tab at 0.845 scale and
 * alpha 0.8. Cached animation sets with fill-after hold these states. Scroll offsets reaching 1
 * trigger a swap and replay the animations, and click and popup checks go through the
 * RollTitleListener.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.utils.PageScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RollTitle extends LinearLayout implements InfiniteTabSwitchView.MoveAllowListener, TitleMenu.TitleMenuListener {
    private List<RollTitleItem> tabs;

    private RollTitleItem tab1;
    private RollTitleItem tab2;

    private AnimationSet tab2GrowAnim;
    private AnimationSet tab1ShrinkAnim;
    private AnimationSet tab2ShrinkAnim;
    private AnimationSet tab1ResetAnim;


    /**
     * Read by the click, popup and move-allowed checks; onScrollOffset clears it in the same call
     * that sets it.
     */
    private boolean animating;

    private Handler handler;

    private RollTitleListener itemClickListener;

    private final float fullScale = 1f;
    private final float shrunkScale = 0.845f;
    /**
     * Offset from the previous onScrollOffset call, reset to 0 after each swap; the next call
     * compares against it to decide when to disable or re-enable the front tab's menu items.
     */
    private float lastOffset;

    public interface RollTitleListener {
        int getCurrentPopItemIndex();

        boolean canShowPopup(int position);

        void onTabClick(int position);
    }

    public RollTitle(Context context) {
        super(context);
        initViews();
    }

    public RollTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_roll_title, this);
        tab1 = (RollTitleItem) findViewById(R.id.tab1);
        tab2 = (RollTitleItem) findViewById(R.id.tab2);
        tab1.titleMenu.setTitleMenuOnItemClickListener(this);
        tab2.titleMenu.setTitleMenuOnItemClickListener(this);
        // The tab that starts in back begins with its menu items disabled.
        tab2.titleMenu.setDisableItems(true);
        tabs = new ArrayList<RollTitleItem>();
        tabs.add(tab1);
        tabs.add(tab2);

        handler = new Handler();
        // After 1500 ms both tabs are snapped to their resting states: front at full size, back
        // shrunk and faded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTab1(0);
                animateTab2(0);
            }
        }, 1500);
    }

    public void setTabTexts(int position, int type, CharSequence normalTitle, CharSequence normalTitle2, CharSequence popItemText, int defaultColorId, int popColorId) {
        if (null != tabs.get(position)) {
            tabs.get(position).titleMenu.setTitleItems(type, normalTitle, normalTitle2, popItemText, defaultColorId, popColorId);
        }
    }

    public void setTabTexts(int position, CharSequence normalTitle, CharSequence normalTitle2) {
        if (null != tabs.get(position)) {
            tabs.get(position).titleMenu.setTitleAndSubtitle(normalTitle, normalTitle2);
            // Retitling resets both tabs to their resting scales with zero-delay animations.
            animateTab1(0);
            animateTab2(0);
        }
    }

    public void collapseTab(int position) {
        if (null != tabs.get(position)) {
            tabs.get(position).setNoticeVisible(false);
            // Collapsing hides the tab's notice badge and clears its menu items.
            tabs.get(position).titleMenu.clearItems();
        }
    }

    public void showPopupForTab(int position) {
        if (null != tabs.get(position)) {
            // Comparing with tab1 asks whether this position is currently the front tab;
            // onTabClick fires only for the back tab.
            if (!animating && !(tabs.get(position) == tab1)) {
                itemClickListener.onTabClick(position);
            }
        }
    }

    public void onTabOffset(int position, PageScrollListener offsetListener, boolean anim, float offset) {
        if (null != tabs.get(position)) {
            // For the back tab, anim routes the offset through onScrollOffset with a 300 ms swap
            // duration, and otherwise swaps at once with instant animations. For the front tab,
            // nothing happens unless animating is set; in that case it first swaps back and clears
            // the state, then does the same.
            if (!(tabs.get(position) == tab1)) {
                if (anim) {
                    this.onScrollOffset(offsetListener, 300, offset);
                } else {
                    this.swapTabs(false, 0);
                }
            } else {
                if (animating) {
                    swapTabs(true, 0);
                    animating = false;
                    lastOffset = 0;
                    if (anim) {
                        this.onScrollOffset(offsetListener, 300, offset);
                    } else {
                        this.swapTabs(false, 0);
                    }
                }
            }
        }
    }

    public void setTabNoticeIds(int position, int[] noticeIds) {
        if (null != tabs.get(position)) {
            // The observer is unregistered while the old ids are still in place and registered
            // again after the change, since getObserverTypes reports noticeIds.
            MessageNoticeManager.getInstance().unregisterObserver(tabs.get(position));
            tabs.get(position).noticeIds = noticeIds;
            MessageNoticeManager.getInstance().registerObserver(tabs.get(position));
        }
    }

    public boolean canShowPopup(int position) {
        // False when no listener is set or animating is set; otherwise the listener decides.
        return itemClickListener != null && !animating ? itemClickListener.canShowPopup(position) : false;
    }

    @Override
    public boolean shouldInterceptItemClick(int id) {
        // A chosen popup item only retitles its tab; no listener takes the click over.
        return false;
    }

    @Override
    public void onTitleClick(View clicked) {
        if (itemClickListener != null && !animating) {
            if (tab2.titleMenu.getMenuBtn() == clicked) {
                // Maps the back tab back to its fixed index in tabs: if tab2 currently refers to
                // the view with id tab1 the index is 0, else 1. Only a click on the back tab's
                // menu button reaches the listener.
                int index = tab2.getId() == R.id.tab1 ? 0 : 1;
                itemClickListener.onTabClick(index);
            }
        }
    }

    public void onScrollOffset(PageScrollListener offsetListener, int offsetDelay, float offset) {
        // An offset of 1 or more completes the page change, so the tabs swap with animations
        // lasting offsetDelay ms and lastOffset restarts at 0.
        if (1f <= offset) {
            animating = true;
        }
        if (animating && 1f <= offset) {
            swapTabs(true, offsetDelay);
            animating = false;
            lastOffset = 0;
        }
        // Trace: with lastOffset 0 and offset 0.3 the front tab's items are disabled. At 0.6
        // (lastOffset 0.3) neither branch runs. At 0 (lastOffset 0.6) the items are enabled again.
        // An offset of 0 while lastOffset is 0 takes the first branch and disables them.
        if(0 == lastOffset && lastOffset <= offset){
            tab1.titleMenu.setDisableItems(true);
        } else if(0 == offset){
            tab1.titleMenu.setDisableItems(false);
        }
        lastOffset = offset;
    }

    /**
     * Exchanging the two references lets the same animation sets act on the other view; then both
     * tabs replay with the given delay.
     */
    private synchronized void swapTabs(boolean animate, long delay) {
        RollTitleItem swap = tab1;
        tab1 = tab2;
        tab2 = swap;

        animateTab1(delay);
        animateTab2(delay);
    }

    /**
     * A delay of 0 snaps the front tab to full scale and alpha 1. Any other delay scales it from
     * 0.845 to 1 and fades it from 0.8 to 1 over delay ms. Scaling pivots on the view's center,
     * and fill-after keeps the end state.
     */
    void animateTab1(long delay) {
        if (delay == 0) {
            if (tab1ResetAnim == null) {
                tab1ResetAnim = new AnimationSet(true);
                tab1ResetAnim.setFillAfter(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(fullScale, fullScale, fullScale, fullScale,
                        ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                scaleAnim.setDuration(0);
                scaleAnim.setFillAfter(true);
                tab1ResetAnim.addAnimation(scaleAnim);

                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 1f);
                alphaAnim.setDuration(0);
                tab1ResetAnim.addAnimation(alphaAnim);


            } else {
                // A cached set is cancelled and reset so that startAnimation replays it from the
                // beginning.
                tab1ResetAnim.cancel();
                tab1ResetAnim.reset();
            }
            tab1.startAnimation(tab1ResetAnim);
        } else {
            if (tab1ShrinkAnim == null) {
                tab1ShrinkAnim = new AnimationSet(true);
                tab1ShrinkAnim.setFillAfter(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(shrunkScale, fullScale, shrunkScale, fullScale,
                        ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                scaleAnim.setDuration(0);
                scaleAnim.setFillAfter(true);
                tab1ShrinkAnim.addAnimation(scaleAnim);

                AlphaAnimation alphaAnim = new AlphaAnimation(0.8f, 1f);
                alphaAnim.setDuration(0);
                tab1ShrinkAnim.addAnimation(alphaAnim);
                // Setting the duration on the set carries it to the child animations, so their own
                // 0 is replaced by delay.
                tab1ShrinkAnim.setDuration(delay);
            } else {
                tab1ShrinkAnim.cancel();
                // The duration is set again on each call because the delay can differ between
                // swaps.
                tab1ShrinkAnim.setDuration(delay);
                tab1ShrinkAnim.reset();
            }
            tab1.startAnimation(tab1ShrinkAnim);
        }
    }

    /**
     * Mirrors animateTab1 for the back tab. A delay of 0 holds it at 0.845 scale and alpha 0.8;
     * any other delay shrinks it from 1 to 0.845 and fades it from 1 to 0.8 over delay ms.
     */
    void animateTab2(long delay) {
        if (delay == 0) {
            if (tab2ShrinkAnim == null) {
                tab2ShrinkAnim = new AnimationSet(true);
                tab2ShrinkAnim.setFillAfter(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(shrunkScale, shrunkScale, shrunkScale, shrunkScale,
                        ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                scaleAnim.setDuration(0);
                scaleAnim.setFillAfter(true);
                tab2ShrinkAnim.addAnimation(scaleAnim);
                AlphaAnimation alphaAnim = new AlphaAnimation(0.8f, 0.8f);
                alphaAnim.setDuration(0);
                tab2ShrinkAnim.addAnimation(alphaAnim);
            } else {
                tab2ShrinkAnim.cancel();
                tab2ShrinkAnim.reset();
            }
            tab2.startAnimation(tab2ShrinkAnim);
        } else {
            if (tab2GrowAnim == null) {
                tab2GrowAnim = new AnimationSet(true);
                tab2GrowAnim.setFillAfter(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(fullScale, shrunkScale, fullScale, shrunkScale,
                        ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                scaleAnim.setDuration(0);
                scaleAnim.setFillAfter(true);
                tab2GrowAnim.addAnimation(scaleAnim);
                AlphaAnimation alphaAnim = new AlphaAnimation(1f, .8f);
                alphaAnim.setDuration(0);
                tab2GrowAnim.addAnimation(alphaAnim);
                tab2GrowAnim.setDuration(delay);
            } else {
                tab2GrowAnim.cancel();
                tab2GrowAnim.setDuration(delay);
                tab2GrowAnim.reset();
            }
            tab2.startAnimation(tab2GrowAnim);
        }
    }

    @Override
    public boolean isMoveAllowed() {
        // Page moves are refused while animating is set.
        return !animating;
    }

    public RollTitleListener getOnRollTitleItemClickListener() {
        return itemClickListener;
    }

    public void setOnRollTitleItemClickListener(RollTitleListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
