package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltano.loochadroid.ActLoochaBase;

/**
 * Base of the college secondary screens: a head view made by a hook (createHeadView, createHeader
 * or getHeadView) above a content area that the content hooks fill. Head buttons act as tabs
 * (onTabSelected), head labels as actions (onHeadAction); back and home views close the screen.
 */
public abstract class BaseCampusActivity extends ActLoochaBase implements View.OnClickListener {
    /** The whole page: head on top, content below. */
    protected ViewGroup rootView;
    /** The area under the head that holds the body. */
    protected RelativeLayout contentLayout;
    /** The holder of the body set by setBodyView and its aliases. */
    protected ViewGroup bodyView;
    protected View headView;
    protected View[] headTabs;
    protected View[] headLabels;
    private View backView;
    private View homeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int[] animations = getActivityAnimations();
        if (animations != null && animations.length >= 2) {
            overridePendingTransition(animations[0], animations[1]);
        }
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        initLayout();
        initContent();
        createContent();
        createContentView();
        initContentView();
        createBodyView();
        setupContent();
        onCreateControls();
        bindKeyboardScroll();
    }

    /**
     * When the keyboard layout changes height (the soft keyboard opens or closes), scrolls the
     * body's scroll view to its end.
     */
    private void bindKeyboardScroll() {
        if (getKeyboardLayoutId() == 0 || getScrollViewId() == 0) {
            return;
        }
        View keyboardLayout = findViewById(getKeyboardLayoutId());
        final View scroll = findViewById(getScrollViewId());
        if (keyboardLayout == null || !(scroll instanceof ScrollView)) {
            return;
        }
        keyboardLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    scroll.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom((ScrollView) scroll);
                        }
                    });
                }
            }
        });
    }

    /** The id of the view that resizes with the soft keyboard; 0 for none. */
    protected int getKeyboardLayoutId() {
        return 0;
    }

    /** The id of the body's scroll view; 0 for none. */
    protected int getScrollViewId() {
        return 0;
    }

    protected void scrollToBottom(ScrollView body) {
        body.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Sets the activity up without building the page, for screens that finish at once.
     */
    protected void createWithoutContent(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the page: the head from its hook, then the content area, from getLayoutId when given.
     */
    protected void initLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        rootView = root;
        if (isHeadVisible()) {
            // a screen's own head (createHeadView) shows whether or not it has the title head
            headView = createHeadView();
            if (headView == null && hasTitle()) {
                headView = createHeader();
            }
            if (headView == null && hasTitle()) {
                headView = getHeadView();
            }
            if (headView != null && headView.getParent() == null) {
                root.addView(headView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        contentLayout = new RelativeLayout(this);
        FrameLayout holder = new FrameLayout(this);
        holder.setId(View.generateViewId());
        if (getLayoutId() != 0) {
            // The screen's layout holds the body holder at its top, under its own views.
            View layout = getLayoutInflater().inflate(getLayoutId(), contentLayout, false);
            contentLayout.addView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (layout instanceof ViewGroup) {
                ((ViewGroup) layout).addView(holder, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (holder.getParent() == null) {
            contentLayout.addView(holder, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bodyView = holder;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        if (isContentScrollable()) {
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(scroll, params);
        } else {
            root.addView(contentLayout, params);
        }
        setContentView(root);
    }

    protected boolean hasTitle() {
        return true;
    }

    /** Receives a message sent to this screen; true when it was handled. */
    protected boolean handleMessage(int handlerId, Object obj) {
        return false;
    }

    protected boolean isHeadVisible() {
        return true;
    }

    protected boolean isContentScrollable() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /** A layout put around the body; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    /** Enter and exit animations for the screen; null keeps the default. */
    protected int[] getActivityAnimations() {
        return null;
    }

    protected View createHeadView() {
        return null;
    }

    protected View createHeader() {
        return null;
    }

    protected View getHeadView() {
        return headView;
    }

    protected void initContent() {
    }

    protected void createContent() {
    }

    protected void createContentView() {
    }

    protected void initContentView() {
    }

    /** Shows the screen's first body, switchToBodyView(0, null). */
    protected void createBodyView() {
        switchToBodyView(0, null);
    }

    /** Shows the body of the given id, built on its first use; true when it is shown. */
    protected boolean switchToBodyView(int bodyViewId, Object attachment) {
        return false;
    }

    protected void setupContent() {
    }

    protected void onCreateControls() {
    }

    /** Replaces the body with the given view. */
    protected void setBodyView(View view) {
        setBodyWithParams(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setBodyWithParams(View view, ViewGroup.LayoutParams params) {
        bodyView.removeAllViews();
        addBodyView(view, params);
    }

    protected void setBody(View view) {
        setBodyView(view);
    }

    protected void setContent(View view) {
        setBodyView(view);
    }

    protected void setBodyControl(View view) {
        setBodyView(view);
    }

    protected void setFixedBody(View view) {
        setBodyView(view);
    }

    protected void attachBodyView(View view) {
        setBodyView(view);
    }

    /** Adds a view to the body, over the views already there. */
    protected void addBodyView(View view) {
        addBodyView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void addBodyView(View view, ViewGroup.LayoutParams params) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout.LayoutParams frameParams = params instanceof ViewGroup.MarginLayoutParams
                ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params)
                : new FrameLayout.LayoutParams(params);
        if (params instanceof FrameLayout.LayoutParams) {
            frameParams.gravity = ((FrameLayout.LayoutParams) params).gravity;
        }
        bodyView.addView(view, frameParams);
    }

    protected void addContent(View view) {
        addBodyView(view);
    }

    protected void addContent(View view, ViewGroup.LayoutParams params) {
        addBodyView(view, params);
    }

    protected void addContentControl(View view, ViewGroup.LayoutParams params) {
        addBodyView(view, params);
    }

    /** Views whose clicks go to onClick. */
    protected void registerClickViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void setClickViews(View... views) {
        registerClickViews(views);
    }

    protected void setBackView(View view) {
        backView = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void bindBackView(View view) {
        setBackView(view);
    }

    protected void setBackButton(View view) {
        setBackView(view);
    }

    protected void bindHomeView(View view) {
        homeView = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void setHomeButton(View view) {
        bindHomeView(view);
    }

    protected void setHomeView(View view) {
        bindHomeView(view);
    }

    /** Head buttons act as tabs: a click selects one and calls onTabSelected with its view id. */
    protected void setHeadButtons(View[] views) {
        headTabs = views;
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /** Head labels are actions: a click calls onHeadAction with its view id. */
    protected void setHeadLabels(View[] views) {
        headLabels = views;
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /** Returns true when the selection was handled. */
    protected boolean onTabSelected(int id, Object tag) {
        if (headTabs != null) {
            for (View tab : headTabs) {
                tab.setSelected(tab.getId() == id);
            }
        }
        return true;
    }

    /** Returns true when the action was handled. */
    protected boolean onHeadAction(int id, Object tag) {
        return false;
    }

    /** The back view cancels the screen. */
    protected void onHeadBackClick() {
        onCancel();
    }

    protected void onCancel() {
        finish();
    }

    protected void onHeadHomeClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == backView) {
            onHeadBackClick();
            return;
        }
        if (v == homeView) {
            onHeadHomeClick();
            return;
        }
        if (headTabs != null) {
            for (int i = 0; i < headTabs.length; i++) {
                if (headTabs[i] == v) {
                    onTabSelected(v.getId(), v.getTag());
                    return;
                }
            }
        }
        if (headLabels != null) {
            for (int i = 0; i < headLabels.length; i++) {
                if (headLabels[i] == v) {
                    onHeadAction(v.getId(), v.getTag());
                    return;
                }
            }
        }
    }
}
