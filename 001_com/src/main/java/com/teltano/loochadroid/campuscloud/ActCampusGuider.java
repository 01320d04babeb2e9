/*
 * Runs a full-screen, translucent guide screen that shows one of three guide pages at a time
 * inside a single container. onCreate takes the starting page from the "page_index" extra, builds
 * all three pages up front around one shared presenter, then shows the chosen page through
 * setLoverType. Each later switch goes through showGuider, which animates the new page in over the
 * old one and removes the old one after its exit animation ends. Lover and live-room results from
 * the presenter are passed to the matching page, and the jump button leaves through onBackPressed.
 */
package com.teltano.loochadroid.campuscloud;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.BasePresenterLayout;
import com.teltano.loochadroid.campuscloud.appui.view.GuiderOneView;
import com.teltano.loochadroid.campuscloud.appui.view.LiveGuideView;
import com.teltano.loochadroid.campuscloud.appui.view.LoverGuideView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GuidePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FirstSightLoverView;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusGuider extends ActSlidingBase<IdListPresenter<FirstSightLoverView>> implements View.OnClickListener, FirstSightLoverView {

    /**
     * Page to show first. It stays 1 unless the intent carries a "page_index" extra, whose value
     * then replaces it.
     */
    int pageIndex = 1;

    RelativeLayout loginRegisterLayout;
    TextView jumpButton;
    TextView nameView;
    RelativeLayout titleArea;


    GuiderOneView guiderOne;
    LoverGuideView loverGuide;
    LiveGuideView liveGuide;

    /**
     * Page currently attached to loginRegisterLayout. It is null only before the first showGuider
     * call, which is why that call adds its page without any transition.
     */
    BasePresenterLayout currentView;


    /**
     * One presenter instance, registered with setPresenter and passed to all three guide pages, so
     * they all share its state.
     */
    IdListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an enter animation is set for this screen; finish plays the matching bottom flip
        // out.
        overridePendingTransition(R.anim.anim_activity_bottom_flip_in, 0);
        setBodyLayout(R.layout.layout_guider);
        if (getIntent() != null && getIntent().hasExtra("page_index")) {
            pageIndex = getIntent().getIntExtra("page_index", 1);
        }
        // Runs after setBodyLayout, because initViews looks up views from that layout.
        initViews(pageIndex);
        setSlidingEnabled(true, true);
        setFullScreen(true);
        adjustBodyForStatusBar();
        ApplicationUtil.addActivity(this);
    }

    private void initViews(int page) {
        presenter = new GuidePresenter();
        setPresenter(presenter);
        loginRegisterLayout = (RelativeLayout) findViewById(R.id.id_loocha_login_register_layout);
        titleArea = (RelativeLayout) findViewById(R.id.id_campus_title_area);
        jumpButton = (TextView) findViewById(R.id.id_jump_btn);
        nameView = (TextView) findViewById(R.id.id_name);
        jumpButton.setOnClickListener(this);

        nameView.setVisibility(View.INVISIBLE);
        // The pages are built before setLoverType runs, so the first call finds a page to show for
        // numbers 1 to 3.
        initGuiders(presenter);

        setLoverType(page);

    }

    @Override
    protected View getPaddingTarget() {
        return titleArea;
    }

    @Override
    public int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    public boolean isTranslucentWindow() {
        return true;
    }


    private void initGuiders(IdListPresenter presenter) {

        guiderOne = new GuiderOneView(this, presenter);
        loverGuide = new LoverGuideView(this, presenter);
        // load runs after the intro and lover pages exist but before the live page is built, and
        // clear runs after the live page is built. Any results the presenter delivers
        // synchronously inside load reach showLovers with loverGuide set, but appendLiveRooms
        // still sees liveGuide as null and drops them.
        presenter.load();
        liveGuide = new LiveGuideView(this, presenter);
        presenter.clear();
    }


    /**
     * Shows guide page 1 to 3; the presenter passes the step a page reported as the next page's
     * number (2 after the intro, 3 after the lovers). Any other number changes nothing. Asking for the page already
     * shown returns before nameView is touched.
     */
    @Override
    public void setLoverType(int page) {
        BasePresenterLayout view = null;
        if (page == 1) {
            if (currentView instanceof GuiderOneView)
                return;
            view = guiderOne;
            nameView.setVisibility(View.VISIBLE);
        } else if (page == 2) {
            if (currentView instanceof LoverGuideView) {
                return;
            }
            view = loverGuide;

            nameView.setVisibility(View.INVISIBLE);
        } else if (page == 3) {
            if (currentView instanceof LiveGuideView)
                return;
            view = liveGuide;
            nameView.setVisibility(View.INVISIBLE);
        }
        if (view != null) {
            showGuider(view);
        }
    }

    public void showGuider(final BasePresenterLayout view) {
        // Captured before currentView is overwritten, so the delayed removal below still targets
        // the page being replaced.
        final BasePresenterLayout previous = currentView;
        if (currentView != null) {
            // Added while the old page is still attached, so both are on screen during the 600 ms
            // enter and 300 ms exit animations. The new page is added last, so it draws above the
            // old one.
            loginRegisterLayout.addView(view);
            // The new page slides up from the bottom while fading in
            TranslateAnimation animationInX = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet animationSetIn = new AnimationSet(true);
            animationSetIn.addAnimation(animationInX);
            animationSetIn.addAnimation(alphaAnimationIn);
            animationSetIn.setDuration(600);
            view.startAnimation(animationSetIn);


            // The old page moves up, shrinks and fades out, then is removed
            TranslateAnimation animationOutY = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -0.2f);
            ScaleAnimation scaleAnimationOut = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet animationSetOut = new AnimationSet(true);
            animationSetOut.addAnimation(animationOutY);
            animationSetOut.addAnimation(scaleAnimationOut);
            animationSetOut.addAnimation(alphaAnimationOut);
            animationSetOut.setDuration(300);

            // Keeps the old page at its faded, shrunken end state until it is removed. Without it,
            // the page would snap back into view for the 50 ms before removeView.
            animationSetOut.setFillAfter(true);
            animationSetOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loginRegisterLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginRegisterLayout.removeView(previous);
                        }
                    }, 50);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            previous.startAnimation(animationSetOut);
        } else {
            loginRegisterLayout.addView(view);
        }
        // Set right away rather than when the animation ends, so a setLoverType call during the
        // transition already compares against the new page.
        currentView = view;
    }


    @Override
    public void showLovers(List<FirstSightLover> displays, boolean empty) {
        // loverGuide is null only if this is called before initGuiders has built the lover page.
        if (loverGuide != null)
            loverGuide.setLovers(displays, empty);
    }

    @Override
    public void appendLiveRooms(final List<VideoRoomElement> liveRooms, boolean empty) {
        if (liveGuide != null) {
            liveGuide.setLiveList(liveRooms, empty);
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing. The exit animation is set after super.finish so
        // that it replaces the default closing transition.
        hideKeyboard();
        super.finish();
        overridePendingTransition(0, R.anim.anim_activity_bottom_flip_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_jump_btn) {
            // Leaving goes through onBackPressed rather than calling finish directly, so any back
            // handling in the base class applies.
            onBackPressed();
        }
    }
}
