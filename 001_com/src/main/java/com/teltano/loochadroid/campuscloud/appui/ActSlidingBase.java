package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.SlidingBackgroundContentView;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IViewDataLoading;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the campus screens. On top of the sliding frame it keeps the presenter, the full-screen
 * and swipe-back flags, the side panel (the user's menu behind the sliding foreground), the page
 * container and the app-wide exit event. A screen opened from a notification goes back to the
 * main screen instead of closing the app.
 */
public class ActSlidingBase<P extends IPresenter<? extends Context, ? extends IViewDataLoading>> extends ActSlidingFrame<P> {
    static final String MAIN_SCREEN_CLASS = "com.teltano.loochadroid.campuscloud.appui.ActNewMain";
    protected boolean fromNotice = false;
    /**
     * The foreground pane as a container, as the college base has it: pages are added beside the
     * head region (below it, or under it for a page with its own header) and looked up by tag.
     */
    protected ViewGroup pageContainer;
    /** The layer over the body (the frame's overlay view), when the layout has one. */
    protected View overlayView;
    private SlidingBackgroundContentView contentView;
    private boolean fullScreen = false;
    private boolean swipeEnabled = false;
    private boolean animationRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageContainer = foregroundPane;
        overlayView = findViewById(R.id.overlay);
        if (isTranslucentWindow()) {
            // The screen behind stays visible while this one's content comes in.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (!showsDefaultTitle()) {
            hideHead();
        }
        if (showsDefaultFootBar()) {
            showFootBar();
        }
        int[] padding = getPadding();
        if (padding != null && body != null) {
            body.setPadding(padding[0], body.getPaddingTop(), padding[1], body.getPaddingBottom());
        }
        int[] margins = getMargins();
        if (margins != null && foregroundPane != null && foregroundPane.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) foregroundPane.getLayoutParams();
            params.leftMargin = margins[0];
            params.rightMargin = margins[1];
        }
        int backgroundColorId = getBackgroundColorId();
        if (backgroundColorId != 0) {
            setForegroundResource(backgroundColorId);
        }
        Intent intent = getIntent();
        if (intent != null) {
            fromNotice = intent.getBooleanExtra("is_from_notice", false);
        }
    }

    /**
     * With isLoadingEmpty the loading view of an empty list sits at the top of the body.
     */
    public void onLoadingStateChanged(boolean isLoadingEmpty, boolean isEmpty) {
        if (isLoadingEmpty) {
            RelativeLayout.LayoutParams layoutParams = null;
            // The stub is found only while it is still uninflated. Clearing the margins and the
            // BELOW rule lets the empty-state loading view sit at the top of the parent.
            ViewStub stub = (ViewStub) findViewById(R.id.id_data_loading_stub);
            if (stub != null) {
                layoutParams = (RelativeLayout.LayoutParams) stub.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                stub.requestLayout();
            }
        }
    }

    public void setPresenter(P presenter) {
        setPresenter2(presenter);
    }

    @Override
    public void setPresenter2(P presenter) {
        super.setPresenter2(presenter);
        // The side panel's presenter follows the screen's, once the panel exists.
        if (contentView != null && contentView.getPresenter() != null) {
            getPresenter().addSubPresenter(contentView.getPresenter());
        }
    }

    /** Whether the screen shows the frame's own title head. */
    protected boolean showsDefaultTitle() {
        return true;
    }

    /** Whether the frame's own foot bar is shown when it has items. */
    protected boolean showsDefaultFootBar() {
        return true;
    }

    /** Full screen draws under a translucent status bar (see adjustBodyForStatusBar). */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * paneEnabled puts the side panel behind the sliding foreground; swipeEnabled lets a fling
     * from the left edge close the screen.
     */
    public void setSlidingEnabled(boolean paneEnabled, boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        setBackgroundPaneEnabled(paneEnabled);
    }

    public void setSlidingEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /** A translucent window lets the screen behind show through; screens with a translucent theme say so. */
    public boolean isTranslucentWindow() {
        return false;
    }

    /** While an entry animation runs the screen takes no touches. */
    public void setAnimationRunning(boolean running) {
        animationRunning = running;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return animationRunning || super.dispatchTouchEvent(ev);
    }

    /** Opens the keyboard on the focused view, else on the comment bar (after a reply was chosen). */
    public void showSoftInput() {
        View view = getCurrentFocus();
        if (view == null) {
            view = commentView;
        }
        if (view != null) {
            showSoftKeyboard(view);
        }
    }

    /** Shows or hides the head's navigation (left) button and its right area. */
    public void showTitleButtons(boolean showLeft, boolean showRight) {
        if (navigationButton != null) {
            navigationButton.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        }
        View rightArea = findViewById(R.id.head_right_area);
        if (rightArea != null) {
            rightArea.setVisibility(showRight ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** With home enabled the head shows the navigation button that leads back. */
    public void setHomeEnabled(boolean enabled) {
        showHead();
        if (navigationButton != null) {
            navigationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With overlay the body starts at the top and the head, on a transparent background, is drawn
     * over it; showDivider keeps the line under the head.
     */
    public void setTitleBarOverlay(boolean overlay, boolean showDivider) {
        if (!overlay) {
            setHeadVisible(showDivider);
            return;
        }
        if (headRegion != null) {
            headRegion.setBackgroundResource(R.drawable.transparent);
        }
        if (headView != null) {
            headView.setBackgroundResource(R.drawable.transparent);
        }
        if (body != null && body.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) body.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.BELOW, 0);
            body.requestLayout();
        }
        setHeadVisible(showDivider);
        if (headRegion != null) {
            headRegion.bringToFront();
        }
    }

    /** Transparent mode lets the screen behind show through the window and the frame. */
    public void setTransparentMode(boolean transparent) {
        if (transparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setForegroundColor(Color.TRANSPARENT);
            if (slidingPaneLayout != null) {
                slidingPaneLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /** A floating screen has no margins around its body and no background of its own. */
    public void setFloating(boolean floating) {
        if (floating) {
            setTransparentMode(true);
            if (body != null) {
                body.setPadding(0, 0, 0, 0);
            }
            if (foregroundPane != null && foregroundPane.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) foregroundPane.getLayoutParams()).setMargins(0, 0, 0, 0);
                foregroundPane.requestLayout();
            }
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return isSwipeEnabled();
    }

    @Override
    protected View createBackgroundContentView() {
        if (contentView == null) {
            contentView = new SlidingBackgroundContentView(this);
            if (getPresenter() != null && contentView.getPresenter() != null) {
                getPresenter().addSubPresenter(contentView.getPresenter());
            }
        }
        return contentView;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /** A short toast with the message. */
    public void showToast(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The statistics id of the page; null leaves the page tracked by its class name. */
    public String getPageId() {
        return null;
    }

    @Override
    public String getPageName() {
        String pageId = getPageId();
        return pageId != null ? pageId : super.getPageName();
    }

    @Override
    public void reload() {
        super.reload();
        onRefreshRequested();
    }

    /** The body's left and right padding; null keeps the layout's (dialog-like screens give 0, 0). */
    protected int[] getPadding() {
        return null;
    }

    /** The colour resource behind the body; 0 keeps the frame's. */
    protected int getBackgroundColorId() {
        return 0;
    }

    /** The foreground's left and right margins; null keeps the layout's. */
    protected int[] getMargins() {
        return null;
    }

    /** Called when the app's theme changes; screens re-apply their colours. */
    public void onThemeChanged(int theme) {
        refreshTitleBar();
    }

    /** Called when the page is asked to reload its content. */
    protected void onRefreshRequested() {
    }

    @Override
    public void onTitleClick(View view) {
        onTitleClick();
    }

    /** A click on the title bar; list screens scroll back to the top. */
    protected void onTitleClick() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // The exit event finishes every open campus screen.
        if (TextUtils.equals(event, getApplicationContext().getPackageName() + ".ExitApplication")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fromNotice) {
            // Opened from a notification: back leads to the main screen, not out of the app.
            // Named, not referenced: the main screen pulls in the whole app, every screen this base.
            Intent intent = new Intent();
            intent.setClassName(this, MAIN_SCREEN_CLASS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
