/*
 * Waterfall variant whose header holds three large buttons that shrink into three small ones as
 * the user scrolls down. Each scroll position change turns the offset into a factor of t/200 and
 * passes it to three ViewMorpher instances. Each instance animates a big view toward its small
 * view and swaps their visibility once the factor reaches 1. Near the very top, the animated big
 * views are hidden and static fake copies are shown instead. Clicks on either the fakes or the
 * small views open the matching screens before the base click handling runs.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.college.mvp.view.WaterFallBollView;
import com.teltano.loochadroid.college.mvp.presenter.WaterFallBollPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WaterFallPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.WaterFallBollPresenterImpl;
import com.teltano.loochadroid.campuscloud.task.GetSendPairLimitTask;
import com.teltano.loochadroid.college.ui.ActCampusDoubleRank;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StringUtils;

public class WaterFallBoll extends WaterFallBaseNew implements WaterFallBollView {


    @Override
    protected WaterFallPresenter createPresenter() {
        return newPresenter();
    }

    public WaterFallBoll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterFallBoll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallBoll(Context context) {
        super(context);
    }

    /**
     * Header image whose asset URL ViewMorpher.morph switches according to how far the content has
     * scrolled.
     */
    LoadableImageView headImage;

    @Override
    protected void initExtraViews() {
        super.initExtraViews();
        headImage = (LoadableImageView) findViewById(R.id.id_pulltorefresh_head);
        headImage.setDefaultImage(0);
        headImage.setBrokenImage(0);
        headImage.setImageUrl("file:///android_asset/res/drawable/image_ball_area_h_t.jpg");
        bigView1 = findViewById(R.id.id_big_1);
        bigView2 = findViewById(R.id.id_big_2);
        bigView3 = findViewById(R.id.id_big_3);
        bigView1Fake = findViewById(R.id.id_big_1_fake);
        bigView2Fake = findViewById(R.id.id_big_2_fake);
        bigView3Fake = findViewById(R.id.id_big_3_fake);
        smallView1 = findViewById(R.id.id_small_1);
        smallView2 = findViewById(R.id.id_small_2);
        smallView3 = findViewById(R.id.id_small_3);
        bigView1Fake.setOnClickListener(this);
        bigView2Fake.setOnClickListener(this);
        bigView3Fake.setOnClickListener(this);
        smallView1.setOnClickListener(this);
        smallView2.setOnClickListener(this);
        smallView3.setOnClickListener(this);
        // Places the outer big buttons within their thirds of the screen. For a 1080 px width and
        // 50 dp = 150 px at density 3, margin = (360 - 150) / 2 = 105 px, which centers each 150
        // px button in its 360 px third. The fake copies reuse the real views' top margins so they
        // line up with them.
        int screenWidth = AppContext.getInstance().getScreenWidth();
        int size = StringUtils.dipToPx(getContext(), 50);
        int margin = (screenWidth / 3 - size) / 2;
        ((RelativeLayout.LayoutParams) bigView1.getLayoutParams()).setMargins(margin, ((RelativeLayout.LayoutParams) bigView1.getLayoutParams()).topMargin, 0, 0);
        ((RelativeLayout.LayoutParams) bigView3.getLayoutParams()).setMargins(0, ((RelativeLayout.LayoutParams) bigView3.getLayoutParams()).topMargin, margin, 0);
        ((RelativeLayout.LayoutParams) bigView1Fake.getLayoutParams()).setMargins(margin, ((RelativeLayout.LayoutParams) bigView1.getLayoutParams()).topMargin, 0, 0);
        ((RelativeLayout.LayoutParams) bigView3Fake.getLayoutParams()).setMargins(0, ((RelativeLayout.LayoutParams) bigView3.getLayoutParams()).topMargin, margin, 0);

    }

    /**
     * Created lazily on the first scroll event. Each ViewMorpher reads view positions and sizes
     * only once, in its constructor, and those are 0 until the views have been laid out.
     */
    private ViewMorpher animator1;
    private ViewMorpher animator2;
    private ViewMorpher animator3;

    private View bigView1;
    private View bigView2;
    private View bigView3;

    private View bigView1Fake;
    private View bigView2Fake;
    private View bigView3Fake;

    private View smallView1;
    private View smallView2;
    private View smallView3;

    /**
     * Moves and scales a large view towards the position and size of a small view
     * as the scroll progress goes from 0 to 1.
     */
    public class ViewMorpher {
        private View fromView;
        private View toView;
        private int fromTop;
        private int fromLeft;
        private int fromWidth;
        private int fromHeight;
        private int toTop;
        private int toLeft;
        private int toWidth;
        private int toHeight;
        /**
         * Distance in pixels from the big view's top-left corner to the small view's.
         */
        private float deltaX;
        private float deltaY;
        /**
         * Relative size change: for example, a width going from 150 to 60 gives (60 - 150) / 150 =
         * -0.6. fromWidth and fromHeight must be non-zero for these values to be finite.
         */
        private float scaleXFactor;
        private float scaleYFactor;
        /**
         * End values of the previous step, used as the start values of the next animation. This
         * way consecutive 100 ms steps continue from where the last one stopped instead of jumping
         * back to the layout position.
         */
        private float lastTranslateX;
        private float lastTranslateY;
        private float lastScaleX;
        private float lastScaleY;
        private TranslateAnimation translateAnim;
        private ScaleAnimation scaleAnim;
        private AnimationSet animSet;
        /**
         * finished is true while the small view is shown in place of the big one. firstRun forces
         * the starting visibilities on the first morph.
         */
        private boolean finished = false;
        private boolean firstRun = true;

        public ViewMorpher(View fromView, View toView) {
            this.fromView = fromView;
            this.toView = toView;
            this.fromView.setVisibility(View.VISIBLE);
            this.toView.setVisibility(View.INVISIBLE);
            fromTop = fromView.getTop();
            fromLeft = fromView.getLeft();
            fromWidth = fromView.getWidth();
            fromHeight = fromView.getHeight();
            toTop = toView.getTop();
            toLeft = toView.getLeft();
            toWidth = toView.getWidth();
            toHeight = toView.getHeight();
            deltaX = toLeft - fromLeft;
            deltaY = toTop - fromTop;
            scaleXFactor = (toWidth - fromWidth) * 1f / fromWidth;
            scaleYFactor = (toHeight - fromHeight) * 1f / fromHeight;
            lastTranslateX = 0f;
            lastTranslateY = 0f;
            lastScaleX = 1f;
            lastScaleY = 1f;
        }

        /**
         * Below a factor of 1 it animates. At 1 or above it switches once to the small view, and a
         * later factor below 1 switches back.
         */
        public void morph(float factor) {
            if (factor < 1f) {
                // The header image changes once the factor passes 0.01, which is more than 2 px of
                // scroll at the t/200 rate.
                if (factor > 1f / 100) {
                    headImage.setImageUrl("file:///android_asset/res/drawable/image_ball_area_h_t_e.jpg");
                } else {
                    headImage.setImageUrl("file:///android_asset/res/drawable/image_ball_area_h_t.jpg");
                }
                if (firstRun) {
                    fromView.setVisibility(View.VISIBLE);
                    toView.setVisibility(View.INVISIBLE);
                    firstRun = false;
                }
                if (finished) {
                    fromView.setVisibility(View.VISIBLE);
                    toView.setVisibility(View.INVISIBLE);
                    finished = false;
                }
                // Cancels the previous step so the new animation starts from the stored last
                // values on every scroll event.
                if (animSet != null) {
                    animSet.cancel();
                }
                // At factor 0.5 with scaleXFactor -0.6, the scale is 0.7. With deltaX -200, the
                // translation is -100 / 0.7, about -142.9.
                float scaleX = 1 + scaleXFactor * factor;
                float scaleY = 1 + scaleYFactor * factor;
                // translation is applied inside the scaled space, so divide by the scale
                float transX = deltaX * factor / scaleX;
                float transY = deltaY * factor / scaleY;

                // fillAfter keeps the transform after the 100 ms run. A view animation does not
                // move the view's real bounds, so the small view is swapped in at the end.
                translateAnim = new TranslateAnimation(lastTranslateX, transX, lastTranslateY, transY);
                translateAnim.setDuration(100);
                translateAnim.setFillAfter(true);
                // Scaling pivots on the view's own top-left corner (0, 0 relative to itself),
                // which matches the top-left based deltaX and deltaY.
                scaleAnim = new ScaleAnimation(lastScaleX, scaleX, lastScaleY, scaleY, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                scaleAnim.setDuration(100);
                scaleAnim.setFillAfter(true);
                animSet = new AnimationSet(true);
                animSet.setFillAfter(true);
                animSet.setDuration(100);
                animSet.addAnimation(translateAnim);
                animSet.addAnimation(scaleAnim);
                fromView.startAnimation(animSet);
                lastTranslateX = transX;
                lastTranslateY = transY;
                lastScaleX = scaleX;
                lastScaleY = scaleY;
            } else {
                // Runs once per pass through 1: it hides the big view, clears its animation and
                // shows the small view.
                if (!finished) {
                    fromView.setVisibility(View.INVISIBLE);
                    fromView.clearAnimation();
                    toView.setVisibility(View.VISIBLE);
                    finished = true;
                }
            }
        }
    }


    /**
     * t is the vertical scroll offset, so the morph completes after 200 px: t = 100 gives 0.5, and
     * t = 2 gives 0.01.
     */
    @Override
    public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
        super.onScrollPositionChanged(l, t, oldl, oldt);
        if (animator1 == null) {
            animator1 = new ViewMorpher(bigView1, smallView1);
        }
        if (animator2 == null) {
            animator2 = new ViewMorpher(bigView2, smallView2);
        }
        if (animator3 == null) {
            animator3 = new ViewMorpher(bigView3, smallView3);
        }
        float factor = t * 1f / 200;
        if (animator1 != null) animator1.morph(factor);
        if (animator2 != null) animator2.morph(factor);
        if (animator3 != null) animator3.morph(factor);
        // This runs after morph and overrides the big views' visibility. At a factor of 0.01 or
        // less, the animated views are hidden with their animations cleared, and the clickable
        // fakes take their place. Above 0.01 the fakes are set to GONE. At a factor of 1 or more,
        // nothing here changes.
        if (factor < 1f) {
            if (factor > 1f / 100) {
                bigView1.setVisibility(View.VISIBLE);
                bigView2.setVisibility(View.VISIBLE);
                bigView3.setVisibility(View.VISIBLE);
                bigView1Fake.setVisibility(View.GONE);
                bigView2Fake.setVisibility(View.GONE);
                bigView3Fake.setVisibility(View.GONE);
            } else {
                bigView1.setVisibility(View.INVISIBLE);
                bigView2.setVisibility(View.INVISIBLE);
                bigView3.setVisibility(View.INVISIBLE);
                bigView1.clearAnimation();
                bigView2.clearAnimation();
                bigView3.clearAnimation();
                bigView1Fake.setVisibility(View.VISIBLE);
                bigView2Fake.setVisibility(View.VISIBLE);
                bigView3Fake.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected PullToRefreshBase<LazyScrollView> getPullToRefreshBase() {
        PullToRefreshBase<LazyScrollView> pullToRefreshBase = super.getPullToRefreshBase();
        pullToRefreshBase.getRefreshableView().setOnScrollListener(this);
        return pullToRefreshBase;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_waterfall_boll;
    }

    protected WaterFallBollPresenter<WaterFallBollView> newPresenter() {
        return new WaterFallBollPresenterImpl();
    }

    @Override
    protected WaterFallAdapter getWaterFallAdapter() {
        WaterFallAdapter adapter = new WaterFallAdapter(getContext(), gridView);
        adapter.setSpanType(0);
        adapter.setMode(0);
        return adapter;
    }

    /**
     * Slot 1 runs GetSendPairLimitTask when logged in and otherwise opens the campus main screen.
     * Slot 2 opens ActCampusHomePKAreaInfo with type 2, and slot 3 opens ActCampusDoubleRank with
     * back set. The braces keep each intent variable local to its case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_big_1_fake:
            case R.id.id_small_1:
                if (AccountManager.isLoggedIn()) {
                    new GetSendPairLimitTask(getContext()).executeTask(2, new String[0]);
                } else {
                    CampusActivityManager.openCampusMain(getContext());
                }
                break;
            case R.id.id_big_2_fake:
            case R.id.id_small_2: {
                Intent intent = new Intent(getContext(), ActCampusHomePKAreaInfo.class);
                intent.putExtra("type", 2);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            }
            case R.id.id_big_3_fake:
            case R.id.id_small_3: {
                Intent intent = new Intent(getContext(), ActCampusDoubleRank.class);
                intent.putExtra("back", true);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            }
        }
        // Passed on afterwards so the base still handles its scroll-to-top id.
        super.onClick(v);
    }

}
