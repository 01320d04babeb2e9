/*
 * Reacts to vertical pull offsets from a pull-to-refresh container by moving an inflated body view
 * and an optional cover view. At rest both are scrolled by the title bar height, and every later
 * scroll adds that height. A negative offset in onPullY scales both around their top centre and
 * scrolls them a matching amount. A positive offset, handled in onPullEndY, and a content scroll
 * in onContentScroll each shift them vertically. onPullY and onPullEndY hand offsets of the
 * opposite sign to each other, using mode flags and counters, while a progress bar follows the
 * pull percentage and refresh start and reset.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;

/**
 *  
 * 下拉扩散的视图控件
 * 
 */
public class PullToScaleView extends RelativeLayout implements PullToRefreshBase.PullYListener {

    private View coverView;
    private View bodyView;
    private ProgressBar progressBar;
    /**
     * Read from the body's height on the first scale attempt; while it stays 0, before the body is
     * laid out, no scaling happens.
     */
    private float bodyHeight = 0;
    /**
     * Scale set by the last scale animation; the next animation starts from it, so each step
     * continues from where the previous one stopped.
     */
    private float scale = 1;
    private int  titleBarHeight = 0;
    /**
     * Only ever set equal to titleBarHeight; it sizes the scroll correction applied while scaling.
     */
    private int baseOffset = 0;
    private int releaseOffset = 0;
    private int pullOffset = 0;
    /**
     * topPulling is true while onPullY forwards positive offsets to onPullEndY, and topCounter
     * counts the non-positive offsets ignored in that mode. The bottom pair mirrors this in
     * onPullEndY for negative offsets.
     */
    boolean topPulling = false;
    boolean bottomPulling = false;
    int topCounter = 0;
    int bottomCounter = 0;
    private ScaleAnimation bodyAnimation;
    private ScaleAnimation coverAnimation;
    /**
     * When false, the body keeps its current scroll and only the cover is scrolled; scaling still
     * applies to both.
     */
    private boolean scrollBodyEnabled = true;

    private PullingListener pullingListener;

    public PullToScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PullToScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToScaleView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The replacement cover is not scrolled here; the next onPullY, onPullEndY or onContentScroll call positions it.
     */
    public void setCover(View coverView) {
        this.coverView = coverView;
    }

    /**
     * 初始化内容
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_pull_to_scale_view,this);
        progressBar = (ProgressBar) findViewById(R.id.id_custom_progress);
        progressBar.setVisibility(View.GONE);
        bodyView = findViewById(R.id.id_pull_to_scale_body);
        coverView = findViewById(R.id.id_pull_to_scale_cover);
        titleBarHeight = Math.round(getResources().getDimension(R.dimen.theme_dimen_title_bar_height));
        baseOffset = titleBarHeight;
        if(bodyView!=null && scrollBodyEnabled){
            // Sets the baseline scroll; scrollBodyEnabled still holds its initial true at this
            // point.
            bodyView.scrollTo(0,titleBarHeight);
        }
        if(coverView!=null){
            coverView.scrollTo(0,titleBarHeight);
        }
    }

    @Override
    public void onPullPercent(float percent) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        // Progress is clamped: 0.42 shows 42, and anything above 1 shows 100.
        if(percent<=1){
            progressBar.setProgress(Math.round(percent*100f));
        }else{
            progressBar.setProgress(100);
        }
    }

    @Override
    public void onPullY(int offset) {
        if(pullingListener!=null){
            // Fires on every onPullY call, including offsets forwarded from onPullEndY; zero
            // reports false and any other offset true.
            if(offset == 0){
                pullingListener.onPullingChanged(false);
            }else{
                pullingListener.onPullingChanged(true);
            }
        }
        if(bodyView!=null) {
            // In forwarding mode, offsets 5, -3, -4, -6 send 5 to onPullEndY and ignore -3 and -4;
            // -6 then clears the mode and is scaled. A zero offset clears the mode at once.
            if(0 == offset || topCounter>1){
                topPulling = false;
                topCounter = 0;
            }else if(topPulling || offset>0){
                topPulling = true;
            }
            if(topPulling){
                if(offset>0) {
                    topCounter = 0;
                    // onPullY forwards only positive offsets to onPullEndY, and onPullEndY forwards only negative
                    // ones back. Each ignores the opposite sign while in its mode, so the two
                    // never recurse endlessly.
                    onPullEndY(offset);
                }else{
                    topCounter ++;
                }
            }else{
                if (0f == bodyHeight) {
                    bodyHeight = bodyView.getHeight();
                }
                if (0f != bodyHeight) {
                    float scale = 1f;
                    // Only negative offsets enlarge: height 400 and offset -100 give 500/400 =
                    // 1.25, while zero or positive keeps 1.
                    if (offset < 0) {
                        scale = (bodyHeight-offset) / bodyHeight;
                    }
                    if (bodyAnimation!=null){
                        bodyAnimation.cancel();
                    }
                    // A zero-duration animation with fill after applies the scale at once; pivot x
                    // 0.5, y 0 keeps the top edge fixed.
                    bodyAnimation = new ScaleAnimation(this.scale,scale,this.scale,scale, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.0f);
                    bodyAnimation.setDuration(0);
                    bodyAnimation.setFillAfter(true);
                    bodyView.startAnimation(bodyAnimation);
                    if (coverView!=null) {
                        if (coverAnimation!=null){
                            coverAnimation.cancel();
                        }
                        coverAnimation = new ScaleAnimation(this.scale,scale,this.scale,scale, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.0f);
                        coverAnimation.setDuration(0);
                        coverAnimation.setFillAfter(true);
                        coverView.startAnimation(coverAnimation);
                    }
                    this.scale = scale;
                    int coverOffset = titleBarHeight;
                    // The scroll shrinks as the scale grows: title 48 and scale 1.25 give 48 - 12
                    // = 36, and the clamp reaches 0 once scale is 2.
                    coverOffset += Math.round(baseOffset*(1.0f-scale));
                    if (scrollBodyEnabled){
                        bodyView.scrollTo(0,coverOffset>=0?coverOffset:0);
                    }
                    if (coverView!=null){
                        coverView.scrollTo(0,coverOffset>=0?coverOffset:0);
                    }
                }
            }
        }
    }

    @Override
    public void onPullEndY(int offset) {
        if(bodyView==null) {
            bodyView = findViewById(R.id.id_pull_to_scale_body);
        }
        if(bodyView!=null) {
            if(0 == offset || bottomCounter>1){
                bottomPulling = false;
                bottomCounter = 0;
            }else if(bottomPulling || offset<0){
                bottomPulling = true;
            }
            if(bottomPulling){
                if(offset<0) {
                    bottomCounter = 0;
                    onPullY(offset);
                }else{
                    bottomCounter ++;
                }
            }else{
                // Offset 30 with a title height of 48 scrolls both views to 78.
                pullOffset = offset;
                if(scrollBodyEnabled) {
                    bodyView.scrollTo(0, pullOffset+titleBarHeight);
                }
                if(coverView!=null){
                    coverView.scrollTo(0, pullOffset+titleBarHeight);
                }
            }
        }
    }

    @Override
    public void onContentScroll(int offset) {
        if(bodyView==null) {
            bodyView = findViewById(R.id.id_pull_to_scale_body);
        }
        if(bodyView!=null) {
            // The content offset is negated: offset 20 with a title height of 48 gives a scroll of
            // 28.
            releaseOffset = -offset;
            if(scrollBodyEnabled) {
                bodyView.scrollTo(0, releaseOffset+titleBarHeight);
            }
            if(coverView!=null){
                coverView.scrollTo(0, releaseOffset+titleBarHeight);
            }
        }
    }

    @Override
    public void onRefreshStart() {
        progressBar.setIndeterminate(true);
    }

    @Override
    public void onRefreshReset() {
        // Progress is reset and made determinate so the next onPullPercent starts from zero.
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        animation.setDuration(150);
        progressBar.startAnimation(animation);
    }

    /**
     * Affects only later offsets; the body's current scroll is left unchanged.
     */
    public void setScrollBodyEnable(boolean scrollBodyEnabled) {
        this.scrollBodyEnabled = scrollBodyEnabled;
    }

    public PullingListener getOnPullToScaleViewPullingListener() {
        return pullingListener;
    }

    public void setOnPullToScaleViewPullingListener(PullingListener pullingListener) {
        this.pullingListener = pullingListener;
    }

    /**
     * Receives true for each nonzero onPullY offset and false for zero.
     */
    public interface PullingListener{
        public void onPullingChanged(boolean pulling);
    }
}
