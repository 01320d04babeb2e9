package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.NewGuideControl;

/**
 * Base of the college screens that show one page fragment, made by createFragment.
 */
public abstract class BaseActivity extends ActLoochaBase implements MenuHost {
    protected Fragment fragment;
    private final SideMenu sideMenu = new SideMenu();
    /** The guide panel of the side menu; null on a screen with no side menu. */
    protected NewGuideControl guideControl;
    protected final RemindControl remindControl = new RemindControl();

    /** Brings the user's reminders and profile to the guide panel. */
    public class RemindControl {
        /** The reminders changed: the guide shows its state again. */
        public void updateRemind() {
            if (guideControl != null) {
                guideControl.onResume();
            }
        }

        /** The guide shows the user's profile again. */
        public void refresh() {
            if (guideControl != null) {
                guideControl.refreshProfile();
            }
        }
    }

    /** The guide panel shows its state again, and the side menu opens on it. */
    protected void refreshGuideState() {
        if (guideControl != null) {
            guideControl.onResume();
            if (!sideMenu.isOpen()) {
                sideMenu.toggle();
            }
        }
    }

    /** The side menu that holds the guide panel: open or closed, and whether a drag on the page opens it. */
    public class SideMenu implements MenuHost.SlideMenu {
        private boolean open;
        private int touchModeAbove;

        @Override
        public void toggle() {
            open = guideControl != null && !open;
            if (guideControl != null) {
                guideControl.setVisibility(open ? View.VISIBLE : View.GONE);
                guideControl.bringToFront();
            }
        }

        public boolean isOpen() {
            return open;
        }

        /** 1 lets a drag anywhere on the page open the menu, 0 only from its edge. */
        public void setTouchModeAbove(int mode) {
            this.touchModeAbove = mode;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int containerId = android.R.id.content;
        if (isHomePage()) {
            // The home page puts its own view into this frame.
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.content_frame);
            setContentView(frame);
        }
        if (hasDefaultHead()) {
            // A titled head above the fragment, with a back view that closes the screen.
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            CampusTitledHead head = new CampusTitledHead(this);
            head.initView();
            head.setTitle(String.valueOf(getTitle()));
            if (head.getHeadHomeView() != null) {
                head.getHeadHomeView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout container = new FrameLayout(this);
            // A framework id stays the same when the screen is made again from saved state.
            containerId = android.R.id.tabcontent;
            container.setId(containerId);
            root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        }
        if (isHomePage() || hasSideMenu()) {
            // The guide panel lies over the page, shown while the side menu is open.
            guideControl = new NewGuideControl(this);
            guideControl.initView(this);
            guideControl.setVisibility(View.GONE);
            addContentView(guideControl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A fragment restored with the saved state is kept; else a new one is made.
        fragment = restoreState(savedInstanceState) ? getSupportFragmentManager().findFragmentById(containerId) : null;
        if (fragment == null) {
            fragment = createFragment();
            if (fragment != null) {
                fragment.setRetainInstance(retainFragment());
                getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
            }
        }
    }

    /** Whether a fragment restored with the saved state is kept rather than made again. */
    protected boolean restoreState(Bundle savedInstanceState) {
        return true;
    }

    /** Whether the fragment is kept across configuration changes. */
    protected boolean retainFragment() {
        return false;
    }

    /** The page that the screen shows. */
    protected Fragment createFragment() {
        return null;
    }

    /** Whether the screen puts a titled head above its fragment; the pages mostly make their own. */
    protected boolean hasDefaultHead() {
        return showHeader();
    }

    protected boolean showHeader() {
        return isTitleShown();
    }

    protected boolean isTitleShown() {
        return false;
    }

    /** The type this page reports itself as; 0 for none. */
    protected int getPageType() {
        return 0;
    }

    /** Whether the fragment is the screen's only page, with no side menu. */
    protected boolean isSingleFragment() {
        return false;
    }

    @Override
    public MenuHost.SlideMenu getMenu() {
        return sideMenu;
    }

    public SideMenu getSlidingMenu() {
        return sideMenu;
    }

    /** Whether a screen other than the home page holds the guide panel as its side menu too. */
    protected boolean hasSideMenu() {
        return false;
    }

    /** The home page of the program, which shows its own view in content_frame. */
    protected boolean isHomePage() {
        return false;
    }

    /** The foot-bar tab this screen stands for; -1 for none. */
    protected int getTabIndex() {
        return -1;
    }

    /** The request code this screen is opened for. */
    protected int getRequestCode() {
        return 0;
    }

    /** Asks the screen to show its data again. */
    public void requestRefresh() {
    }

    /** Closes an open side menu instead of leaving; true when it did. */
    protected boolean interceptBack() {
        if (sideMenu.isOpen()) {
            sideMenu.toggle();
            return true;
        }
        return false;
    }

    /** Moves the page fragment's view down below what lies over it. */
    public void setContentTopMargin(int margin) {
        if (fragment != null && fragment.getView() != null
                && fragment.getView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragment.getView().getLayoutParams();
            params.topMargin = margin;
            fragment.getView().setLayoutParams(params);
        }
    }
}
